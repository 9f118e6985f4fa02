/*
 * Holds the reply to a track list call: fromJson copies the summary strings, status codes and
 * PAGED block from a parsed JSON object, then turns each element of the tracks array into a
 * TRACK_RECORD, and toJson rebuilds the same shape. Missing keys come back through the opt getters
 * as empty strings or 0 rather than as errors.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackListResponse implements Serializable {
    /**
     * Created empty with the object, so toJson can always loop over it; fromJson appends without
     * clearing, so a second call adds to the records already held.
     */
    public ArrayList<TRACK_RECORD> tracks = new ArrayList<TRACK_RECORD>();
    public String average;
    public String total;
    public PAGED paged;
    public String distance;
    public String error_desc;
    public int succeed;
    public String count;
    public int error_code;
    public String time;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        average = jsonObject.optString("average");
        total = jsonObject.optString("total");

        PAGED paged = new PAGED();
        paged.fromJson(jsonObject.optJSONObject("paged"));
        this.paged = paged;
        distance = jsonObject.optString("distance");
        error_desc = jsonObject.optString("error_desc");
        succeed = jsonObject.optInt("succeed");
        count = jsonObject.optString("count");
        error_code = jsonObject.optInt("error_code");
        time = jsonObject.optString("time");

        JSONArray subItemArray = jsonObject.optJSONArray("tracks");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which stops
                // the parse after all the scalar fields above are already set.
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                TRACK_RECORD subItem = new TRACK_RECORD();
                subItem.fromJson(subItemObject);
                tracks.add(subItem);
            }
        }

    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("average", average);
        localItemObject.put("total", total);
        if (paged != null) {
            localItemObject.put("paged", paged.toJson());
        }
        localItemObject.put("distance", distance);
        localItemObject.put("error_desc", error_desc);
        localItemObject.put("succeed", succeed);
        localItemObject.put("count", count);
        localItemObject.put("error_code", error_code);
        localItemObject.put("time", time);

        // The tracks array is always written, as [] when the list is empty, while null string
        // fields are left out because put with a null value stores nothing.
        JSONArray itemJSONArray = new JSONArray();
        for (int i = 0; i < tracks.size(); i++) {
            TRACK_RECORD itemData = tracks.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("tracks", itemJSONArray);

        return localItemObject;
    }

}
