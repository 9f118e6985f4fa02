/*
 * Maps a single event detail reply to a table row and to JSON, nesting one EVENT between the
 * status fields: fromJson builds it from the event key, and toJson writes it only when the field
 * is set.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "eventdetailResponse")
public class eventdetailResponse extends DataBaseModel {

    @Column(name = "succeed")
    public int succeed;
    @Column(name = "event")
    public EVENT event;
    @Column(name = "error_code")
    public int error_code;
    @Column(name = "error_desc")
    public String error_desc;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        succeed = jsonObject.optInt("succeed");

        // event gets a new EVENT on every parse, built from null when the key is missing, so the
        // field is set even for a reply without it.
        EVENT event = new EVENT();
        event.fromJson(jsonObject.optJSONObject("event"));
        this.event = event;
        error_code = jsonObject.optInt("error_code");
        error_desc = jsonObject.optString("error_desc");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("succeed", succeed);
        if (event != null) {
            localItemObject.put("event", event.toJson());
        }
        localItemObject.put("error_code", error_code);
        localItemObject.put("error_desc", error_desc);
        return localItemObject;
    }

}
