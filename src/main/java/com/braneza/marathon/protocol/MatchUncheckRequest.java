/*
 * Holds the uid, sid, event_id and location sent to the match uncheck endpoint, and converts them
 * to and from JSON under the same key names in both directions.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchUncheckRequest extends DataBaseModel
{

	public String uid;
	public String sid;
    public int event_id;
	public LOCATION location;
    public MatchUncheckRequest(){
    }

	/**
	 * A null argument leaves every field unchanged; otherwise an absent uid or sid becomes an
	 * empty string and an absent event_id becomes 0.
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			JSONArray jsonAarry = new JSONArray();
            this.uid = jsonObject.optString("uid");
            this.sid = jsonObject.optString("sid");
            this.event_id = jsonObject.optInt("event_id");
            // A new LOCATION is assigned even when the location key is absent or not an object,
            // and null is then passed to its fromJson.
            LOCATION location = new LOCATION();
            location.fromJson(jsonObject.optJSONObject("location"));
            this.location = location;
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        JSONArray jsonAarry = new JSONArray();
        localItemObject.put("uid", this.uid);
        localItemObject.put("sid", this.sid);
        localItemObject.put("event_id", this.event_id);
        if (this.location != null) {
            localItemObject.put("location", this.location.toJson());
        }
        return localItemObject;
    }

}
