/*
 * Holds a password reset request, made of the mobile number, the password, a verification code and
 * a version, and converts it to and from JSON under the same key names.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "userreset_passwordRequest")
public class userreset_passwordRequest extends DataBaseModel {

	@Column(name="mobile")  
	public String mobile;
	
	@Column(name = "password")  
	public String password;
	
	@Column(name = "ver")  
	public int ver;
	
	@Column(name = "code")  
	public String code;

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// A null object leaves ver at 0 and the strings null. Missing keys in a present object
		// give empty strings and ver 0.
		if (jsonObject != null) {
			this.code = jsonObject.optString("code");
			this.ver = jsonObject.optInt("ver");
			this.password = jsonObject.optString("password");
			this.mobile = jsonObject.optString("mobile");
		}

	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("code", this.code);
		localItemObject.put("ver", this.ver);
		localItemObject.put("password", this.password);
		localItemObject.put("mobile", this.mobile);
		
		return localItemObject;
	}
}
