/*
 * Holds the sign-up payload: username, nickname, password, avatar, a question number and its
 * answer, platform and device type codes, device uuid and version. Each field has its own column
 * named by the annotations. fromJson and toJson copy all ten fields one to one to and from a JSON
 * object with the same keys.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="usersignupRequest")
public class usersignupRequest extends DataBaseModel{

    @Column(name="username")
    public String username;

    @Column(name="nickname")
    public String nickname;

    @Column(name="platform_type")
    public int platform_type;

    @Column(name="device_type")
    public int device_type;

    @Column(name="device_uuid")
    public String device_uuid;

    @Column(name="answer")
    public String answer;

    @Column(name="question")
    public int question;

    @Column(name="ver")
    public int ver;

    /**
     * avatar is kept as a string and passed through unchanged; nothing in this class loads or
     * checks it.
     */
    @Column(name="avatar")
    public String avatar;

    @Column(name="password")
    public String password;


    /**
     * Returns early on null and keeps the earlier values. Otherwise all ten fields are
     * overwritten, with absent strings becoming empty strings and absent numbers becoming 0.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        username = jsonObject.optString("username");
        nickname = jsonObject.optString("nickname");
        platform_type = jsonObject.optInt("platform_type");
        device_type = jsonObject.optInt("device_type");
        device_uuid = jsonObject.optString("device_uuid");
        answer = jsonObject.optString("answer");
        question = jsonObject.optInt("question");
        ver = jsonObject.optInt("ver");
        avatar = jsonObject.optString("avatar");
        password = jsonObject.optString("password");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("username", username);
        obj.put("nickname", nickname);
        obj.put("platform_type", platform_type);
        obj.put("device_type", device_type);
        obj.put("device_uuid", device_uuid);
        obj.put("answer", answer);
        obj.put("question", question);
        obj.put("ver", ver);
        obj.put("avatar", avatar);
        obj.put("password", password);

        return obj;
    }
}
