/*
 * Holds a verification-code request, made of the code purpose, the mobile number and a version,
 * and converts it to and from JSON under the same key names.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "usercodeRequest")
public class usercodeRequest extends DataBaseModel {

	@Column(name="type")  
	public long type;
	
	@Column(name = "mobile")  
	public String mobile;
	
	@Column(name = "ver")  
	public int ver;
	

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// A null object leaves type and ver at 0 and mobile null.
		if (jsonObject != null) {
			this.ver = jsonObject.optInt("ver");
			this.type = jsonObject.optLong("type");
			this.mobile = jsonObject.optString("mobile");
			
			
		}

	}

	/**
	 * A null mobile is left out of the output, because put with a null value removes the key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("ver", this.ver);
		localItemObject.put("type", this.type);
		localItemObject.put("mobile", this.mobile);
		
		return localItemObject;
	}
}
