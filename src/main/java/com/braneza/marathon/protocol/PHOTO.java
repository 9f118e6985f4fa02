/*
 * Holds a thumbnail URL and a large image URL, read from and written to JSON under the keys thumb
 * and large.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image URLs. A null object leaves both fields null.
 */
@Table(name = "PHOTO")
public class PHOTO extends DataBaseModel {

    @Column(name = "thumb")
    public String thumb;
    @Column(name = "large")
    public String large;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // optString gives an empty string for a missing key, not null. Only a null object
            // leaves the fields null.
            this.thumb = jsonObject.optString("thumb");
            this.large = jsonObject.optString("large");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("thumb", this.thumb);
        localItemObject.put("large", this.large);
        return localItemObject;
    }
}
