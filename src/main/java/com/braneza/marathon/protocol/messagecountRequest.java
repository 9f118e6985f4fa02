package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * lastid is the id of the newest cached message, "0" when none is cached.
 */
public class messagecountRequest implements Serializable {
    public String sid;
    public String uid;
    public int ver;
    public String lastid;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        sid = jsonObject.optString("sid");
        uid = jsonObject.optString("uid");
        ver = jsonObject.optInt("ver");
        lastid = jsonObject.optString("lastid");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("sid", sid);
        localItemObject.put("uid", uid);
        localItemObject.put("ver", ver);
        localItemObject.put("lastid", lastid);
        return localItemObject;
    }

}
