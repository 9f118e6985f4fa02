/*
 * Holds the fields of a sign-in request and converts them to and from a flat JSONObject with the
 * same keys. The class is a table-mapped model whose columns match the JSON keys one to one.
 * fromJson fills the fields and toJson writes them back.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "usersigninRequest")
public class usersigninRequest extends DataBaseModel {
    @Column(name = "platform_type")
    public long platform_type;
    @Column(name = "device_type")
    public long device_type;
    @Column(name = "device_uuid")
    public String device_uuid;
    @Column(name = "ver")
    public int ver;
    @Column(name = "password")
    public String password;
    @Column(name = "username")
    public String username;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        // A null argument leaves every field as it was. The opt getters do not throw on a missing
        // key: they give 0 for the numbers and "" for the strings.
        if (jsonObject != null){
            platform_type = jsonObject.optLong("platform_type");
            device_type = jsonObject.optLong("device_type");
            device_uuid = jsonObject.optString("device_uuid");
            ver = jsonObject.optInt("ver");
            password = jsonObject.optString("password");
            username = jsonObject.optString("username");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        // With org.json, putting a null value removes the key. So a null device_uuid, password or
        // username is left out of the output.
        localItemObject.put("platform_type", platform_type);
        localItemObject.put("device_type", device_type);
        localItemObject.put("device_uuid", device_uuid);
        localItemObject.put("ver", ver);
        localItemObject.put("password", password);
        localItemObject.put("username", username);

        return localItemObject;
    }
    
}
