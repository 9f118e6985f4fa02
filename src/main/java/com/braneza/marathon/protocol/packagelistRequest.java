/*
 * Holds the event id and version for a package-list request, stored under table packagelistRequest
 * and converted to and from JSON with the keys event_id and ver.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="packagelistRequest")
public class packagelistRequest extends DataBaseModel{

    @Column(name="event_id")
    public int event_id;

    @Column(name="ver")
    public int ver;


    /**
     * Declares no JSONException because only opt getters run here, and a missing or non-numeric
     * value reads as 0.
     */
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        event_id = jsonObject.optInt("event_id");
        ver = jsonObject.optInt("ver");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("ver", ver);
        obj.put("event_id", event_id);

        return obj;
    }
}
