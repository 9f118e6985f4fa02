/*
 * Carries uid, ver, event_id, title, sid, type and goal_speed for the track create endpoint,
 * converting them to and from JSON under matching key names.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackCreateRequest implements Serializable {

	public String uid;
	public int ver;
	/**
	 * event_id is a string here, whereas MatchUncheckRequest holds it as an int; optString turns a
	 * JSON number 7 into "7".
	 */
	public String event_id;
	public String title;
	public String sid;
	public int type;
	public String goal_speed;

    /**
     * A null argument changes nothing; absent strings become empty and an absent ver or type
     * becomes 0.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.uid = jsonObject.optString("uid");
    		this.ver = jsonObject.optInt("ver");
    		this.event_id = jsonObject.optString("event_id");
    		this.title = jsonObject.optString("title");
    		this.sid = jsonObject.optString("sid");
    		this.type = jsonObject.optInt("type");
    		this.goal_speed = jsonObject.optString("goal_speed");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", this.uid);
        localItemObject.put("ver", this.ver);
        localItemObject.put("event_id", this.event_id);
        localItemObject.put("title", this.title);
        localItemObject.put("sid", this.sid);
        localItemObject.put("type", this.type);
        localItemObject.put("goal_speed", this.goal_speed);
        return localItemObject;
    }

}
