/*
 * Holds one entry of a track record (duration, distance, location, time, speed and timestamp) and
 * converts it to and from JSON; TRACK_RECORD builds its items list from these. It is Serializable
 * rather than a database model.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RECORD_ITEM implements Serializable {

	public String duration;
	public String distance;
	public LOCATION location;
	public String time;
	public String speed;
	public String timestamp;

    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		// Every value except location is kept as a string, so a JSON number 12.5 becomes
    		// "12.5" and an absent key becomes empty.
    		this.duration = jsonObject.optString("duration");
    		this.distance = jsonObject.optString("distance");
    		// A new LOCATION is assigned even when the key is missing, so toJson's null check only
    		// applies to entries not filled by fromJson.
    		LOCATION location = new LOCATION();
    		location.fromJson(jsonObject.optJSONObject("location"));
    		this.location = location;
    		this.time = jsonObject.optString("time");
    		this.speed = jsonObject.optString("speed");
    		this.timestamp = jsonObject.optString("timestamp");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("duration", this.duration);
        localItemObject.put("distance", this.distance);

        if(this.location != null)
        {
            localItemObject.put("location",this.location.toJson());
        }

        
        localItemObject.put("time", this.time);
        localItemObject.put("speed", this.speed);
        localItemObject.put("timestamp", this.timestamp);
        return localItemObject;
    }

}
