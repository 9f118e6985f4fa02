/*
 * Holds a titled point with latitude, longitude, a distance string and content text, mapped to and
 * from JSON. It is Serializable rather than a table model, and EVENT and MatchCheckRequest hold it
 * inside their own objects.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LOCATION implements Serializable
{

    public String title;

    public double lon;

    public String distance;

    public double lat;

    public String content;

    public void fromJson(JSONObject response) throws JSONException
    {
        if (response != null)
        {
            content = response.optString("content");
            // optDouble yields NaN, not 0, when lon or lat is absent or not numeric.
            lon = response.optDouble("lon");
            distance = response.optString("distance");
            title = response.optString("title");
            lat = response.optDouble("lat");

        }
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("content", content);
        localItemObject.put("lon", lon);
        localItemObject.put("distance", distance);
        localItemObject.put("title", title);
        localItemObject.put("lat", lat);

        return localItemObject;
    }
}
