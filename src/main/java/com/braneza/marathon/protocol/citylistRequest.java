/*
 * Wraps the single ver parameter of a city list call; fromJson leaves ver unchanged on a null
 * object, and toJson always writes it, as 0 if unset.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class citylistRequest implements Serializable {
    public int ver;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        ver = jsonObject.optInt("ver");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("ver", ver);
        return localItemObject;
    }

}
