/*
 * Carries a password change with user id, session, old and new password, and version. The values
 * are kept in annotated columns and mapped to and from JSON keys of the same names.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="userupdate_passwordRequest")
public class userupdate_passwordRequest extends DataBaseModel{

    @Column(name="uid")
    public String uid;

    @Column(name="sid")
    public String sid;

    @Column(name="old_password")
    public String old_password;

    @Column(name="ver")
    public int ver;

    @Column(name="password")
    public String password;


    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        uid = jsonObject.optString("uid");
        sid = jsonObject.optString("sid");
        // The old value is read from old_password and the new one from password, so the two keys
        // must not be swapped when the JSON is built.
        old_password = jsonObject.optString("old_password");
        ver = jsonObject.optInt("ver");
        password = jsonObject.optString("password");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("sid", sid);
        obj.put("old_password", old_password);
        obj.put("ver", ver);
        obj.put("password", password);

        return obj;
    }
}
