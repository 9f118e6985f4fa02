/*
 * Carries uid, ver, track_id and sid for the track info endpoint, converting them to and from JSON
 * under the same keys.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfoRequest implements Serializable {

	public String uid;
	public int ver;
	/**
	 * Held as a string, so a JSON number 42 is read as "42"; TrackEndRequest keeps the same key as
	 * an int.
	 */
	public String track_id;
	public String sid;

    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.uid = jsonObject.optString("uid");
    		this.ver = jsonObject.optInt("ver");
    		this.track_id = jsonObject.optString("track_id");
    		this.sid = jsonObject.optString("sid");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", this.uid);
        localItemObject.put("ver", this.ver);
        localItemObject.put("track_id", this.track_id);
        localItemObject.put("sid", this.sid);
        return localItemObject;
    }

}
