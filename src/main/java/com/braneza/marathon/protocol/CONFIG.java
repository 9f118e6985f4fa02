/*
 * Keeps one integer push setting in the CONFIG table, copied to and from a JSON object under the
 * key "push".
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CONFIG")
public class CONFIG extends DataBaseModel {
	@Column(name = "push")
	public int push;


	public void fromJson(JSONObject response) throws JSONException {
		if (response != null) {
			// A missing or non-numeric push value reads as 0. A null object keeps the current
			// value.
			push = response.optInt("push");
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();

		localItemObject.put("push", push);
		return localItemObject;
	}

}
