/*
 * Carries the four parameters of an event favourite call, uid, ver, event and sid, to and from
 * JSON under keys of the same names; event is an int, so a missing key reads as 0.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class eventfavouriteRequest implements Serializable {
    public String uid;
    public int ver;
    public int event;
    public String sid;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        uid = jsonObject.optString("uid");
        ver = jsonObject.optInt("ver");
        event = jsonObject.optInt("event");
        sid = jsonObject.optString("sid");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", uid);
        localItemObject.put("ver", ver);
        localItemObject.put("event", event);
        localItemObject.put("sid", sid);
        return localItemObject;
    }

}
