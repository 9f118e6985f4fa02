/*
 * A database model with no columns: its fromJson ignores its input, and its toJson always returns
 * an empty JSON object.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="model")
public class model extends DataBaseModel{

    public void fromJson(JSONObject jsonObject) throws JSONException {
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        return obj;
    }
}
