/*
 * Holds a status reply made of a success flag, an error code and an error text, and converts it to
 * and from an org.json object with the same three keys.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class eventunfavouriteResponse implements Serializable {
    public String error_desc;
    public int succeed;
    public int error_code;

    public void fromJson(JSONObject responseJson) throws JSONException {
        if (responseJson == null) {
            return;
        }

        // optString and optInt never throw here: a missing key yields an empty string or 0, so an
        // absent succeed reads as 0.
        error_desc = responseJson.optString("error_desc");
        succeed = responseJson.optInt("succeed");
        error_code = responseJson.optInt("error_code");

    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("error_desc", error_desc);

        obj.put("succeed", succeed);

        obj.put("error_code", error_code);

        return obj;
    }
}
