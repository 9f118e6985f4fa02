/*
 * Holds the track values sent to the track end endpoint (distance, calorie, goal and actual speed,
 * time, type) along with uid, sid and ver, and converts them to and from JSON under the same keys.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEndRequest implements Serializable {

	public String uid;
	public int ver;
	public String distance;
	/**
	 * track_id is an int here but a string in TrackInfoRequest and TRACK_RECORD; optInt parses a
	 * JSON "42" to 42 and falls back to 0 for a non-numeric value.
	 */
	public int track_id;
	public String calorie;
	public String goal_speed;
	public String time;
	public int type;
	public String speed;
	public String sid;

    /**
     * A null object leaves all fields unchanged; absent strings become empty and absent ints
     * become 0.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.uid = jsonObject.optString("uid");
    		this.ver = jsonObject.optInt("ver");
    		this.distance = jsonObject.optString("distance");
    		this.track_id = jsonObject.optInt("track_id");
    		this.calorie = jsonObject.optString("calorie");
    		this.goal_speed = jsonObject.optString("goal_speed");
    		this.time = jsonObject.optString("time");
    		this.type = jsonObject.optInt("type");
    		this.speed = jsonObject.optString("speed");
    		this.sid = jsonObject.optString("sid");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", this.uid);
        localItemObject.put("ver", this.ver);
        localItemObject.put("distance", this.distance);
        localItemObject.put("track_id", this.track_id);
        localItemObject.put("calorie", this.calorie);
        localItemObject.put("goal_speed", this.goal_speed);
        localItemObject.put("time", this.time);
        localItemObject.put("type", this.type);
        localItemObject.put("speed", this.speed);
        localItemObject.put("sid", this.sid);
        return localItemObject;
    }

}
