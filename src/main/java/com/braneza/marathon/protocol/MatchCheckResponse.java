/*
 * Reads the server's succeed flag, error code and error text for a match check into plain fields,
 * and can write them back to JSON.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchCheckResponse extends DataBaseModel {

	public int succeed;
	public int error_code;
	public String error_desc;



	public void fromJson(JSONObject response) throws JSONException {
		if (response != null) {
			// A missing succeed or error_code reads as 0, and a missing error_desc reads as "".
			succeed = response.optInt("succeed");
			error_code = response.optInt("error_code");
			error_desc = response.optString("error_desc");

		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("succeed", succeed);
		localItemObject.put("error_code", error_code);
		localItemObject.put("error_desc", error_desc);


		return localItemObject;
	}

}
