/*
 * Carries a sign-up request (nickname, answer, password, username and a numeric question) as a
 * table-mapped model. It converts to and from a JSONObject whose keys match the column names.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "usersignupRequest")
public class usersignupRequest extends DataBaseModel {
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "answer")
    public String answer;
    @Column(name = "password")
    public String password;
    @Column(name = "username")
    public String username;
    @Column(name = "question")
    public int question;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        // A null argument changes nothing. A missing key gives "", and for question it gives 0.
        if (jsonObject != null){
            answer = jsonObject.optString("answer");
            nickname = jsonObject.optString("nickname");
            password = jsonObject.optString("password");
            username = jsonObject.optString("username");
            // optInt returns 0 when the value is absent or not a number, so 0 cannot be told apart
            // from "no question".
            question = jsonObject.optInt("question");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        // A null string field is dropped from the output object, because org.json's put removes a
        // key when given null.
        localItemObject.put("nickname", nickname);
        localItemObject.put("answer", answer);
        localItemObject.put("password", password);
        localItemObject.put("username", username);
        localItemObject.put("question", question);

        return localItemObject;
    }
    
 
}
