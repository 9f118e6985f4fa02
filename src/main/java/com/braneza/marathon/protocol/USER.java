/*
 * Maps a user record between JSON and a table row through DataBaseModel: fromJson fills the
 * profile fields and builds a PHOTO from the nested avatar object, and toJson writes them back.
 * Two fields use a column name that differs from their JSON key, so renaming either side needs
 * care.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "USER")
public class USER extends DataBaseModel {

    /**
     * Stored in column group_id but read from and written to the JSON key group.
     */
    @Column(name = "group_id")
    public int group;
    @Column(name = "age")
    public String age;
    @Column(name = "avatar")
    public PHOTO avatar;
    @Column(name = "joined_at")
    public String joined_at;
    @Column(name = "credits")
    public String credits;
    @Column(name = "gender")
    public int gender;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "username")
    public String username;
    /**
     * Column USER_id, JSON key id; kept as a string, so a numeric id in the JSON is turned into
     * its text form by optString.
     */
    @Column(name = "USER_id")
    public String id;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        id = jsonObject.optString("id");
        username = jsonObject.optString("username");
        nickname = jsonObject.optString("nickname");
        age = jsonObject.optString("age");
        joined_at = jsonObject.optString("joined_at");
        credits = jsonObject.optString("credits");
        gender = jsonObject.optInt("gender");

        // A fresh PHOTO replaces avatar on every parse, whether or not the avatar key is present.
        PHOTO avatar = new PHOTO();
        avatar.fromJson(jsonObject.optJSONObject("avatar"));
        this.avatar = avatar;
        group = jsonObject.optInt("group");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("id", id);
        localItemObject.put("username", username);
        localItemObject.put("nickname", nickname);
        localItemObject.put("age", age);
        localItemObject.put("joined_at", joined_at);
        localItemObject.put("credits", credits);
        localItemObject.put("gender", gender);
        if (avatar != null) {
            localItemObject.put("avatar", avatar.toJson());
        }
        localItemObject.put("group", group);
        return localItemObject;
    }

}
