/*
 * Holds the user's settings as returned by the push switch call, a single push flag, and converts
 * it to and from JSON under the key push.
 */
package com.braneza.marathon.user.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CONFIG")
public class CONFIG extends DataBaseModel {

	@Column(name = "push")
	public int push;	// 推送开关

	// 根据JSONObject 生成 Item对象

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {

		// With no object, push keeps its default of 0.
		if (jsonObject != null) {
			this.push = jsonObject.optInt("push");
		}

	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("push", this.push);

		return localItemObject;
	}

}
