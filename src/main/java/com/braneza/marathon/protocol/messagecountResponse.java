/*
 * Reads the status of a message-count reply into error_desc, succeed and error_code, with "" or 0
 * for absent keys. A null object leaves the fields unchanged.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class messagecountResponse implements Serializable {
    public String error_desc;
    public int succeed;
    public int error_code;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        error_desc = jsonObject.optString("error_desc");
        succeed = jsonObject.optInt("succeed");
        error_code = jsonObject.optInt("error_code");
    }
}
