/*
 * Parses and rebuilds a profile-update reply: an error description, a succeed flag, an error code
 * and a nested USER. It is Serializable rather than table-mapped.
 */
package com.braneza.marathon.user.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class userupdate_profileResponse implements Serializable {
    public String error_desc;
    public int succeed;
    public int error_code;
    public USER user;


    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null){
            error_desc = jsonObject.optString("error_desc");
            succeed = jsonObject.optInt("succeed");
            error_code = jsonObject.optInt("error_code");
            // A new USER replaces user on every non-null parse, even when the "user" key is
            // missing. In that case optJSONObject hands null to USER.fromJson.
            USER newUser = new USER();
            newUser.fromJson(jsonObject.optJSONObject("user"));
            user = newUser;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("error_desc", error_desc);
        localItemObject.put("succeed", succeed);
        localItemObject.put("error_code", error_code);

        // When user is null the "user" key is left out, so the output holds only the three status
        // fields.
        if (user != null) {
            localItemObject.put("user", user.toJson());
        }

        return localItemObject;
    }
}
