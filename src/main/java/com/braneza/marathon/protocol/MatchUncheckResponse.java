/*
 * Carries the succeed flag, error code and error description returned by the match uncheck
 * endpoint, read from and written back to JSON under the same three keys.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchUncheckResponse extends DataBaseModel
{

	public int succeed;
	public int error_code;
	public String error_desc;

	public MatchUncheckResponse(){
    }

	/**
	 * With a null argument nothing changes; an absent succeed or error_code reads as 0 and an
	 * absent error_desc as an empty string.
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			JSONArray jsonAarry = new JSONArray();
            this.succeed = jsonObject.optInt("succeed");
            this.error_code = jsonObject.optInt("error_code");
            this.error_desc = jsonObject.optString("error_desc");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        JSONArray jsonAarry = new JSONArray();
        localItemObject.put("succeed", this.succeed);
        localItemObject.put("error_code", this.error_code);
        localItemObject.put("error_desc", this.error_desc);
        return localItemObject;
    }

}
