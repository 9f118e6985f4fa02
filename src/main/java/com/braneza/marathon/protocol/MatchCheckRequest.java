/*
 * Carries the uid, sid, event id and current LOCATION sent with a match check, converted to and
 * from JSON.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchCheckRequest extends DataBaseModel {

	public String uid;
	public String sid;
	public int event_id;
	public LOCATION location;



	public void fromJson(JSONObject response) throws JSONException {
		if (response != null) {
			uid = response.optString("uid");
			sid = response.optString("sid");
			event_id = response.optInt("event_id");
			// A non-null object always sets a new LOCATION, even when "location" is missing,
			// leaving its strings null and its coordinates 0.0.
			LOCATION location = new LOCATION();
			location.fromJson(response.optJSONObject("location"));
			this.location = location;

		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("uid", uid);
		localItemObject.put("sid", sid);
		localItemObject.put("event_id", event_id);
		// location starts null, so the key is left out until it is assigned or fromJson has run.
		if (location != null) {
			localItemObject.put("location", location.toJson());
		}


		return localItemObject;
	}

}
