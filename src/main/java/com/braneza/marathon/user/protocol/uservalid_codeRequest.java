/*
 * Carries a request to check a code sent to a mobile number (code, ver, type and mobile) as a
 * table-mapped model. It converts to and from a JSONObject with the same keys.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "uservalid_codeRequest")
public class uservalid_codeRequest extends DataBaseModel {
    @Column(name = "code")
    public String code;
    @Column(name = "ver")
    public int ver;
    @Column(name = "type")
    public long type;
    @Column(name = "mobile")
    public String mobile;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        // A null argument leaves the fields untouched. Missing keys yield "" for strings and 0 for
        // ver and type.
        if (jsonObject != null){
            code = jsonObject.optString("code");
            ver = jsonObject.optInt("ver");
            type = jsonObject.optLong("type");
            mobile = jsonObject.optString("mobile");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        // org.json drops a key whose value is null, so a null code or mobile is absent from the
        // result.
        localItemObject.put("code", code);
        localItemObject.put("ver", ver);
        localItemObject.put("type", type);
        localItemObject.put("mobile", mobile);

        return localItemObject;
    }
    
 
}
