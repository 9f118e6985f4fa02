/*
 * Moves the parameters of a track removal call to and from JSON; unlike the track list and upload
 * requests, uid is an int here and track_id a string.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackRemoveRequest implements Serializable {
    public int uid;
    public int ver;
    public String track_id;
    public String sid;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        // optInt yields 0 when uid is missing or not numeric, so a bad value cannot be told apart
        // from zero.
        uid = jsonObject.optInt("uid");
        ver = jsonObject.optInt("ver");
        track_id = jsonObject.optString("track_id");
        sid = jsonObject.optString("sid");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", uid);
        localItemObject.put("ver", ver);
        localItemObject.put("track_id", track_id);
        localItemObject.put("sid", sid);
        return localItemObject;
    }

}
