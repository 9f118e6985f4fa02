/*
 * Parses the reply to a push switch request: a success flag, an error code and description, and
 * the user's CONFIG. PushModel reads succeed to choose between storing config and reporting the
 * error.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "userprofileResponse")
public class userpushSwitchResponse extends DataBaseModel {

	@Column(name="succeed")  
	public int succeed; //  是否请求成功


	@Column(name="error_code")  
	public long error_code; //  错误码

	
	@Column(name="config")  
	public CONFIG config; //  用户设置信息

	
	
	@Column(name="error_desc")  
	public String error_desc; //  错误描述


	

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			// PushModel counts only 1 as success. A missing key reads as 0, which PushModel treats
			// as failure.
			this.succeed = jsonObject.optInt("succeed");
			this.error_code = jsonObject.optLong("error_code");
			// config is always set after a non-null parse, and with no config key its push is 0.
			CONFIG configObject = new CONFIG();
			configObject.fromJson(jsonObject.optJSONObject("config"));
			this.config = configObject;
			this.error_desc = jsonObject.optString("error_desc");
			

		}

	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("succeed", this.succeed);
		localItemObject.put("error_code", this.error_code);
		if (config != null) {
			localItemObject.put("config", this.config.toJson());
		}
		localItemObject.put("error_desc", this.error_desc);
		return localItemObject;
	}

}
