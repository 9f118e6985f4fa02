/*
 * Holds the fields of a push update request: user id, platform, token, channel id, device uuid,
 * session and version. Each field has its own annotated column and is copied one to one to and
 * from a JSON object with the same names.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="pushupdateRequest")
public class pushupdateRequest extends DataBaseModel{

    @Column(name="uid")
    public String uid;

    @Column(name="platform")
    public int platform;

    @Column(name="sid")
    public String sid;

    @Column(name="token")
    public String token;

    @Column(name="uuid")
    public String uuid;

    @Column(name="ver")
    public int ver;

    @Column(name="channel_id")
    public String channel_id;


    /**
     * Leaves all fields untouched on null input. Otherwise every field is overwritten, with absent
     * string keys becoming empty strings and absent numbers becoming 0.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        uid = jsonObject.optString("uid");
        platform = jsonObject.optInt("platform");
        sid = jsonObject.optString("sid");
        token = jsonObject.optString("token");
        uuid = jsonObject.optString("uuid");
        ver = jsonObject.optInt("ver");
        channel_id = jsonObject.optString("channel_id");
    }

    /**
     * Null string fields, such as an unset token, are left out of the output, because org.json's
     * put removes a key given null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("platform", platform);
        obj.put("sid", sid);
        obj.put("token", token);
        obj.put("uuid", uuid);
        obj.put("ver", ver);
        obj.put("channel_id",channel_id);

        return obj;
    }
}
