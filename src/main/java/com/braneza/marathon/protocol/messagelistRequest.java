/*
 * Builds a request for a page of messages from a string user id, version, platform, session and a
 * nested PAGING object, and maps these fields to and from JSON. toJson writes paging only when the
 * field is set.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class messagelistRequest implements Serializable {
    public String uid;
    public PAGING paging;
    public int ver;
    public int platform;
    public String sid;

    public void fromJson(JSONObject responseJson) throws JSONException {
        if (responseJson == null) {
            return;
        }

        uid = responseJson.optString("uid");

        ver = responseJson.optInt("ver");

        // A fresh PAGING replaces the field even when the key is missing, since optJSONObject then
        // passes null to its fromJson.
        PAGING paging = new PAGING();
        paging.fromJson(responseJson.optJSONObject("paging"));
        this.paging = paging;

        platform = responseJson.optInt("platform");

        sid = responseJson.optString("sid");

    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("ver", ver);
        if (paging != null) {
            obj.put("paging", paging.toJson());
        }
        obj.put("platform", platform);
        obj.put("sid", sid);
        return obj;
    }
}
