/*
 * Persists and serializes the parameters of a banner list call: three columns, uid, sid and ver,
 * each read from and written to the JSON key of the same name.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "bannerlistRequest")
public class bannerlistRequest extends DataBaseModel {

    @Column(name = "uid")
    public int uid;
    @Column(name = "sid")
    public String sid;
    @Column(name = "ver")
    public int ver;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        // uid is an int here; a missing or non-numeric value reads as 0, and a missing sid as an
        // empty string.
        uid = jsonObject.optInt("uid");
        sid = jsonObject.optString("sid");
        ver = jsonObject.optInt("ver");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", uid);
        localItemObject.put("sid", sid);
        localItemObject.put("ver", ver);
        return localItemObject;
    }

}
