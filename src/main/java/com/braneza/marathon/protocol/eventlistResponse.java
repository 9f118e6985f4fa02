/*
 * Maps the reply of an event list call: a PAGED block, status fields and an events array whose
 * elements become SIMPLE_EVENT objects. fromJson reads them in that order, and toJson writes the
 * same keys back, with the array always present, empty or not.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "eventlistResponse")
public class eventlistResponse extends DataBaseModel {

    @Column(name = "paged")
    public PAGED paged;
    @Column(name = "succeed")
    public int succeed;
    public ArrayList<SIMPLE_EVENT> events = new ArrayList<SIMPLE_EVENT>();
    @Column(name = "error_code")
    public int error_code;
    @Column(name = "error_desc")
    public String error_desc;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        PAGED paged = new PAGED();
        paged.fromJson(jsonObject.optJSONObject("paged"));
        this.paged = paged;
        succeed = jsonObject.optInt("succeed");

        JSONArray subItemArray = jsonObject.optJSONArray("events");
        if (subItemArray != null) {
            for (int i = 0; i < subItemArray.length(); i++) {
                // An element that is not an object throws here, after paged and succeed are set
                // but before error_code and error_desc are read.
                JSONObject subItemObject = subItemArray.getJSONObject(i);
                SIMPLE_EVENT subItem = new SIMPLE_EVENT();
                subItem.fromJson(subItemObject);
                events.add(subItem);
            }
        }

        error_code = jsonObject.optInt("error_code");
        error_desc = jsonObject.optString("error_desc");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        if (paged != null) {
            localItemObject.put("paged", paged.toJson());
        }
        localItemObject.put("succeed", succeed);
        JSONArray itemJSONArray = new JSONArray();
        for (int i = 0; i < events.size(); i++) {
            SIMPLE_EVENT itemData = events.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("events", itemJSONArray);

        localItemObject.put("error_code", error_code);
        localItemObject.put("error_desc", error_desc);
        return localItemObject;
    }

}
