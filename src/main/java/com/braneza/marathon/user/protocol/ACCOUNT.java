/*
 * Holds a third-party login account as a stored table row and converts it to and from the JSON
 * object sent with an auth request. fromJson fills each field from the key of the same name, and
 * toJson writes the fields back under those keys.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ACCOUNT")
public class ACCOUNT  extends DataBaseModel {

	@Column(name="expires")  
	public String expires; //  OAuth2 acess_token 过期时间

	@Column(name = "vendor")  
	public long vendor;//  供应商

	@Column(name = "user_id")  
	public String user_id; //  开放平台用户Id

	@Column(name = "auth_token")  
	public String auth_token; //  OAuth2 的auth_token

	@Column(name = "auth_key")  
	public String auth_key; //  SSO服务器用来验证的key


	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// A null object leaves all fields at their defaults: null strings and vendor 0.
		if (jsonObject != null) {
			this.expires = jsonObject.optString("expires");
			this.vendor = jsonObject.optLong("vendor");
			this.user_id = jsonObject.optString("user_id");
			this.auth_token = jsonObject.optString("auth_token");
			this.auth_key = jsonObject.optString("auth_key");
			

		}

	}

	/**
	 * vendor is always written. A null string field is left out, because JSONObject.put with a
	 * null value removes the key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("expires", this.expires);
		localItemObject.put("vendor", this.vendor);
		localItemObject.put("user_id", this.user_id);
		localItemObject.put("auth_token", this.auth_token);
		localItemObject.put("auth_key", this.auth_key);

		return localItemObject;
	}

}
