/*
 * Reads the track info result (succeed flag, error code and description) plus a full TRACK_RECORD
 * with its items, which toJson writes back when present.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfoResponse implements Serializable {

	public String error_desc;
	public int succeed;
	public int error_code;
	public TRACK_RECORD track;

    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.error_desc = jsonObject.optString("error_desc");
    		this.succeed = jsonObject.optInt("succeed");
    		this.error_code = jsonObject.optInt("error_code");
    		// track is always replaced by a new TRACK_RECORD, so a response without a track key
    		// yields one holding the default empty strings and id "0".
    		TRACK_RECORD track = new TRACK_RECORD();
    		track.fromJson(jsonObject.optJSONObject("track"));
    		this.track = track;
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("error_desc", this.error_desc);
        localItemObject.put("succeed", this.succeed);
        localItemObject.put("error_code", this.error_code);

        if(this.track != null)
        {
            localItemObject.put("track",this.track.toJson());
        }

        return localItemObject;
    }

}
