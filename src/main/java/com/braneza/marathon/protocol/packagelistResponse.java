/*
 * Parses a package-list reply into its status fields and a list of PACKAGE_GROUP objects, one per
 * element of groups, each filled by PACKAGE_GROUP.fromJson. Absent status keys read as "" or 0,
 * and a null object returns with nothing changed.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class packagelistResponse implements Serializable {
    public String error_desc;
    public int succeed;
    public int error_code;
    public ArrayList<PACKAGE_GROUP> groups = new ArrayList<PACKAGE_GROUP>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        error_desc = jsonObject.optString("error_desc");
        succeed = jsonObject.optInt("succeed");
        error_code = jsonObject.optInt("error_code");

        // Appended without clearing the list.
        JSONArray subItemArray = jsonObject.optJSONArray("groups");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                PACKAGE_GROUP subItem = new PACKAGE_GROUP();
                // An element that is not an object throws JSONException partway through, keeping
                // the groups added so far.
                subItem.fromJson(subItemArray.getJSONObject(i));
                groups.add(subItem);
            }
        }
    }
}
