/*
 * Holds the sign-in payload: username, password, platform and device type codes, device uuid and
 * version. Table and column names come from the annotations, and fromJson and toJson copy each
 * field to and from a JSON key of the same name.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="usersigninRequest")
public class usersigninRequest extends DataBaseModel{

    @Column(name="username")
    public String username;

    @Column(name="platform_type")
    public int platform_type;

    /**
     * Both type fields are int codes, and fromJson reads a missing or non-numeric value as 0.
     */
    @Column(name="device_type")
    public int device_type;

    @Column(name="device_uuid")
    public String device_uuid;

    @Column(name="ver")
    public int ver;

    @Column(name="password")
    public String password;


    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        username = jsonObject.optString("username");
        platform_type = jsonObject.optInt("platform_type");
        device_type = jsonObject.optInt("device_type");
        device_uuid = jsonObject.optString("device_uuid");
        ver = jsonObject.optInt("ver");
        password = jsonObject.optString("password");
    }

    /**
     * A null username, device_uuid or password is left out of the result, because org.json's put
     * removes a key whose value is null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("username", username);
        obj.put("platform_type", platform_type);
        obj.put("device_type", device_type);
        obj.put("device_uuid", device_uuid);
        obj.put("ver", ver);
        obj.put("password", password);

        return obj;
    }
}
