/*
 * Carries a profile change of nickname and gender with user id, session and version. The values
 * are stored in table userupdate_profileRequest and copied to and from JSON under the same key
 * names.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="userupdate_profileRequest")
public class userupdate_profileRequest extends DataBaseModel{

    @Column(name="uid")
    public String uid;

    @Column(name="sid")
    public String sid;

    @Column(name="nickname")
    public String nickname;

    @Column(name="gender")
    public int gender;

    @Column(name="ver")
    public int ver;


    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        uid = jsonObject.optString("uid");
        sid = jsonObject.optString("sid");
        nickname = jsonObject.optString("nickname");
        // gender is a number, so a missing or non-numeric value reads as 0, and toJson then writes
        // 0 instead of leaving the key out.
        gender = jsonObject.optInt("gender");
        ver = jsonObject.optInt("ver");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("sid", sid);
        obj.put("nickname", nickname);
        obj.put("gender", gender);
        obj.put("ver", ver);

        return obj;
    }
}
