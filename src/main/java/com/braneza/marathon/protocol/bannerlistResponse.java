/*
 * Parses a banner-list reply into the status fields error_desc, succeed and error_code, plus one
 * BANNER per element of banners, each filled by BANNER.fromJson. Missing keys read as "" or 0, and
 * a null object leaves every field as it was.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bannerlistResponse implements Serializable {
    public String error_desc;
    public int succeed;
    public int error_code;
    public ArrayList<BANNER> banners = new ArrayList<BANNER>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        error_desc = jsonObject.optString("error_desc");
        succeed = jsonObject.optInt("succeed");
        error_code = jsonObject.optInt("error_code");

        // Appended without clearing the list.
        JSONArray subItemArray = jsonObject.optJSONArray("banners");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                BANNER subItem = new BANNER();
                // An element that is not an object throws JSONException, leaving the banners
                // before it in the list.
                subItem.fromJson(subItemArray.getJSONObject(i));
                banners.add(subItem);
            }
        }
    }
}
