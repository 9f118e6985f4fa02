/*
 * Holds the parameters of an update check both as a table row and as JSON: fromJson reads five
 * keys, each named like its column, and toJson writes them back into a new object. client_ver is a
 * string, while client_type is an int.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "check_updateRequest")
public class check_updateRequest extends DataBaseModel {

    @Column(name = "client_type")
    public int client_type;
    @Column(name = "client_ver")
    public String client_ver;
    @Column(name = "sid")
    public String sid;
    @Column(name = "ver")
    public int ver;
    @Column(name = "uid")
    public String uid;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        // optString falls back to an empty string and optInt to 0, so after parsing a non-null
        // object these fields hold no null.
        uid = jsonObject.optString("uid");
        sid = jsonObject.optString("sid");
        client_type = jsonObject.optInt("client_type");
        client_ver = jsonObject.optString("client_ver");
        ver = jsonObject.optInt("ver");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("uid", uid);
        localItemObject.put("sid", sid);
        localItemObject.put("client_type", client_type);
        localItemObject.put("client_ver", client_ver);
        localItemObject.put("ver", ver);
        return localItemObject;
    }

}
