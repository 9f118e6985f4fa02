/*
 * Holds the parameters of a third-party login request and converts them to and from JSON. These
 * are the platform and device codes, the device id, the linked ACCOUNT and a version. toJson nests
 * the account's own JSON under the key account, and fromJson rebuilds the account the same way.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "userauthRequest")
public class userauthRequest extends DataBaseModel {

	@Column(name="platform_type")  
	public long platform_type;
	
	@Column(name="device_type")  
	public long device_type;
	
	@Column(name = "device_uuid")  
	public String device_uuid;
	
	@Column(name = "account")  
	public ACCOUNT account;
	
	@Column(name = "ver")  
	public int ver;
	

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			this.platform_type = jsonObject.optLong("platform_type");
			this.device_type = jsonObject.optLong("device_type");
			this.device_uuid = jsonObject.optString("device_uuid");
			// A new ACCOUNT is built even when the account key is absent. ACCOUNT.fromJson ignores
			// the null, so that account ends up with null strings and vendor 0.
			ACCOUNT mAccount = new ACCOUNT();
			mAccount.fromJson(jsonObject.optJSONObject("account"));
			this.account = mAccount;
			this.ver = jsonObject.optInt("ver");
			
		}

	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("platform_type", this.platform_type);
		localItemObject.put("device_type", this.device_type);
		localItemObject.put("device_uuid", this.device_uuid);
		if (this.account != null) {
			localItemObject.put("account", this.account.toJson());
		}
		localItemObject.put("ver", this.ver);
		return localItemObject;
	}
}
