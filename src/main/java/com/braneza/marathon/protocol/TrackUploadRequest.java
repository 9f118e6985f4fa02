/*
 * Carries an uploaded track: fromJson copies the scalar fields and builds a RECORD_ITEM from the
 * nested item object, and toJson writes them back, nesting item only when it is set. Distance,
 * time and speed travel as strings, while track_id is an int.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackUploadRequest implements Serializable {
    public String uid;
    public int ver;
    public RECORD_ITEM item;
    public String distance;
    public int track_id;
    public String time;
    public String speed;
    public String sid;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        uid = jsonObject.optString("uid");
        ver = jsonObject.optInt("ver");

        // item is replaced by a new RECORD_ITEM on every call, even when the key is absent and
        // optJSONObject passes null.
        RECORD_ITEM item = new RECORD_ITEM();
        item.fromJson(jsonObject.optJSONObject("item"));
        this.item = item;
        distance = jsonObject.optString("distance");
        track_id = jsonObject.optInt("track_id");
        time = jsonObject.optString("time");
        speed = jsonObject.optString("speed");
        sid = jsonObject.optString("sid");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", uid);
        localItemObject.put("ver", ver);
        if (item != null) {
            localItemObject.put("item", item.toJson());
        }
        localItemObject.put("distance", distance);
        localItemObject.put("track_id", track_id);
        localItemObject.put("time", time);
        localItemObject.put("speed", speed);
        localItemObject.put("sid", sid);
        return localItemObject;
    }

}
