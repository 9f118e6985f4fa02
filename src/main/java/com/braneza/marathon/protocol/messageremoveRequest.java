/*
 * Wraps the fields for removing one message (user id, session, version and message id) and copies
 * them between the object and a JSON object with matching keys.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class messageremoveRequest implements Serializable {
    public String uid;
    public int ver;
    public String message_id;
    public String sid;

    public void fromJson(JSONObject responseJson) throws JSONException {
        if (responseJson == null) {
            return;
        }

        uid = responseJson.optString("uid");

        ver = responseJson.optInt("ver");

        message_id = responseJson.optString("message_id");

        sid = responseJson.optString("sid");

    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("ver", ver);
        // message_id is a string; if it is null, org.json's put removes the key instead of writing
        // null.
        obj.put("message_id", message_id);
        obj.put("sid", sid);
        return obj;
    }
}
