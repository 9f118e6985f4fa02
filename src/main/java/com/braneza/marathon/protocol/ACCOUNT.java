/*
 * Holds a signed-in account's expiry, vendor code, user id and token pair as a persisted ACCOUNT
 * row. fromJson and toJson read and write the same five keys.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户数据
 */
@Table(name = "ACCOUNT")
public class ACCOUNT extends DataBaseModel
{

    @Column(name = "expires")
    public String expires;

    @Column(name = "vendor")
    public int vendor;

    @Column(name = "user_id")
    public String user_id;

    @Column(name = "auth_token")
    public String auth_token;

    @Column(name = "auth_key")
    public String auth_key;

    public void fromJson(JSONObject response) throws JSONException {
        // A null object leaves every field unchanged. Missing keys become "" for the strings and 0
        // for vendor.
        if(response != null)
        {
            expires = response.optString("expires");
            vendor = response.optInt("vendor");
            user_id = response.optString("user_id");
            auth_token = response.optString("auth_token");
            auth_key = response.optString("auth_key");

        }

    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();

        // put with a null value removes the key, so a field that was never filled is left out of
        // the object.
        localItemObject.put("expires", expires);
        localItemObject.put("vendor", vendor);
        localItemObject.put("user_id", user_id);
        localItemObject.put("auth_token", auth_token);
        localItemObject.put("auth_key", auth_key);

        return localItemObject;
    }
}
