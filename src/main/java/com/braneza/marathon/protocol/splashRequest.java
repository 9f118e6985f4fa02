/*
 * A one-field request carrying only the version, stored in table splashRequest and converted to
 * and from JSON under the key ver; a missing key reads as 0.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="splashRequest")
public class splashRequest extends DataBaseModel{

    @Column(name="ver")
    public int ver;


    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        ver = jsonObject.optInt("ver");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("ver", ver);

        return obj;
    }
}
