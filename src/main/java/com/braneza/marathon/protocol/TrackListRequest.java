/*
 * Holds the parameters of a track list call: fromJson copies uid, ver and sid from a parsed JSON
 * object, and toJson builds a new object from the current values. The PAGING block is nested
 * through its own fromJson and toJson.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackListRequest implements Serializable {
    public String uid;
    public int ver;
    public PAGING paging;
    public String sid;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        uid = jsonObject.optString("uid");
        ver = jsonObject.optInt("ver");

        // A new PAGING is made on every parse and given whatever optJSONObject returns, which is
        // null when the key is absent or not an object, so paging is set even then.
        PAGING paging = new PAGING();
        paging.fromJson(jsonObject.optJSONObject("paging"));
        this.paging = paging;
        sid = jsonObject.optString("sid");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", uid);
        localItemObject.put("ver", ver);
        if (paging != null) {
            localItemObject.put("paging", paging.toJson());
        }
        localItemObject.put("sid", sid);
        return localItemObject;
    }

}
