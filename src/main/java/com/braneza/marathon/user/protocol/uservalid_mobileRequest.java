/*
 * Carries a request to check a mobile number (ver, type and mobile) as a table-mapped model. It
 * converts to and from a JSONObject keyed by the column names.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "uservalid_mobileRequest")
public class uservalid_mobileRequest extends DataBaseModel {
    @Column(name = "ver")
    public int ver;
    @Column(name = "type")
    public long type;
    @Column(name = "mobile")
    public String mobile;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        // A null argument keeps the current values. Missing keys give 0 for ver and type and ""
        // for mobile.
        if (jsonObject != null){
            ver = jsonObject.optInt("ver");
            type = jsonObject.optLong("type");
            mobile = jsonObject.optString("mobile");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        // If mobile is null, the "mobile" key is removed rather than written.
        localItemObject.put("ver", ver);
        localItemObject.put("type", type);
        localItemObject.put("mobile", mobile);

        return localItemObject;
    }
    
 
}
