/*
 * Reads the outcome of the track end call as a succeed flag, an error code and an error
 * description, and can write them back to JSON.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEndResponse implements Serializable {

	public String error_desc;
	public int succeed;
	public int error_code;

    /**
     * Absent numeric keys become 0 and an absent error_desc becomes an empty string; null input
     * changes nothing.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.error_desc = jsonObject.optString("error_desc");
    		this.succeed = jsonObject.optInt("succeed");
    		this.error_code = jsonObject.optInt("error_code");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("error_desc", this.error_desc);
        localItemObject.put("succeed", this.succeed);
        localItemObject.put("error_code", this.error_code);
        return localItemObject;
    }

}
