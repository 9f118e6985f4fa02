/*
 * Holds a forgotten-password request, made of a username, a security question number and its
 * answer, and converts it to and from JSON under the same key names.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "userforget_passwordRequest")
public class userforget_passwordRequest extends DataBaseModel {

	@Column(name="username")  
	public String username;
	
	@Column(name = "question")  
	public int question;
	
	@Column(name = "answer")  
	public String answer;
	

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// A null object leaves question at 0 and both strings null. A present object with missing
		// keys gives empty strings and question 0.
		if (jsonObject != null) {
			this.username = jsonObject.optString("username");
			this.question = jsonObject.optInt("question");
			this.answer = jsonObject.optString("answer");
			
		}

	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("username", this.username);
		localItemObject.put("question", this.question);
		localItemObject.put("answer", this.answer);
		
		return localItemObject;
	}
}
