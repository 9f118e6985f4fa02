/*
 * Carries a password-change request (uid, sid, old password, new password and ver) as a
 * table-mapped model. It reads and writes these fields through a JSONObject keyed by the column
 * names.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "userupdate_passwordRequest")
public class userupdate_passwordRequest extends DataBaseModel {
    @Column(name = "uid")
    public String uid;
    @Column(name = "sid")
    public String sid;
    @Column(name = "old_password")
    public String old_password;
    @Column(name = "ver")
    public int ver;
    @Column(name = "password")
    public String password;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        // With a null argument the fields keep their previous values. Absent keys become "" or,
        // for ver, 0.
        if (jsonObject != null){
            uid = jsonObject.optString("uid");
            sid = jsonObject.optString("sid");
            old_password = jsonObject.optString("old_password");
            ver = jsonObject.optInt("ver");
            password = jsonObject.optString("password");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        // A null uid, sid or password is not written at all, since org.json's put with null
        // removes the key.
        localItemObject.put("uid", uid);
        localItemObject.put("sid", sid);
        localItemObject.put("old_password", old_password);
        localItemObject.put("ver", ver);
        localItemObject.put("password", password);

        return localItemObject;
    }
    
 
}
