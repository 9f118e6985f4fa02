/*
 * Gathers the fields of a password-reset request: user id, session, username, name, birthday,
 * gender, a question number with its answer, and version. fromJson and toJson map each field one
 * to one onto a JSON key of the same name, and the annotations give each field a column in table
 * userforget_passwordRequest.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="userforget_passwordRequest")
public class userforget_passwordRequest extends DataBaseModel{

    @Column(name="uid")
    public String uid;

    @Column(name="birthday")
    public String birthday;

    @Column(name="sid")
    public String sid;

    @Column(name="username")
    public String username;

    @Column(name="name")
    public String name;

    @Column(name="answer")
    public String answer;

    @Column(name="gender")
    public int gender;

    /**
     * question is an int while answer is free text, so the question travels as a number and the
     * answer as a string.
     */
    @Column(name="question")
    public int question;

    @Column(name="ver")
    public int ver;


    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        uid = jsonObject.optString("uid");
        birthday = jsonObject.optString("birthday");
        sid = jsonObject.optString("sid");
        username = jsonObject.optString("username");
        name = jsonObject.optString("name");
        answer = jsonObject.optString("answer");
        // gender and question fall back to 0 when a key is absent or not numeric, so a 0 cannot be
        // told apart from a missing value.
        gender = jsonObject.optInt("gender");
        question = jsonObject.optInt("question");
        ver = jsonObject.optInt("ver");

    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("birthday", birthday);
        obj.put("sid", sid);
        obj.put("username", username);
        obj.put("name", name);
        obj.put("answer", answer);
        obj.put("gender", gender);
        obj.put("question", question);
        obj.put("ver", ver);

        return obj;
    }
}
