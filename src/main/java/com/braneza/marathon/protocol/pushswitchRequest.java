/*
 * Carries a push on/off value together with user id, session, device uuid and version. The values
 * are kept in the annotated columns and mapped to JSON by fromJson and toJson.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="pushswitchRequest")
public class pushswitchRequest extends DataBaseModel{

    @Column(name="push_switch")
    public int push_switch;

    @Column(name="uid")
    public String uid;

    @Column(name="sid")
    public String sid;

    /**
     * The Java field is named UUID, but both the column and the JSON key are lowercase uuid. Code
     * must use the field name UUID, while the JSON keeps the key uuid.
     */
    @Column(name="uuid")
    public String UUID;

    @Column(name="ver")
    public int ver;


    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        push_switch = jsonObject.optInt("push_switch");
        uid = jsonObject.optString("uid");
        sid = jsonObject.optString("sid");
        UUID = jsonObject.optString("uuid");
        ver = jsonObject.optInt("ver");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("push_switch", push_switch);
        obj.put("uid", uid);
        obj.put("sid", sid);
        obj.put("uuid", UUID);
        obj.put("ver", ver);

        return obj;
    }
}
