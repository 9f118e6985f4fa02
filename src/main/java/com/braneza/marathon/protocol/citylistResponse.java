/*
 * Holds a city list reply: fromJson turns each element of the cities array into a CITY and then
 * reads the status fields, and toJson writes the array first, then the status. A missing or
 * non-array cities key leaves the list as it was.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class citylistResponse implements Serializable {
    public String error_desc;
    /**
     * Starts empty and is only appended to, so parsing two replies into one object joins their
     * cities.
     */
    public ArrayList<CITY> cities = new ArrayList<CITY>();
    public int succeed;
    public int error_code;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        JSONArray subItemArray = jsonObject.optJSONArray("cities");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                // A non-object element makes getJSONObject throw, and the status fields after the
                // loop are then not read.
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                CITY subItem = new CITY();
                subItem.fromJson(subItemObject);
                cities.add(subItem);
            }
        }

        error_desc = jsonObject.optString("error_desc");
        succeed = jsonObject.optInt("succeed");
        error_code = jsonObject.optInt("error_code");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        JSONArray itemJSONArray = new JSONArray();
        for (int i = 0; i < cities.size(); i++) {
            CITY itemData = cities.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("cities", itemJSONArray);

        localItemObject.put("error_desc", error_desc);
        localItemObject.put("succeed", succeed);
        localItemObject.put("error_code", error_code);
        return localItemObject;
    }

}
