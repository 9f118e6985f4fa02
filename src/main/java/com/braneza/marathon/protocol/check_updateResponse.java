/*
 * Maps the reply of an update check to a table row and to JSON. Seven fields, each with the same
 * name as column and as key, carry the status codes, an alert title and body, a type code and a
 * url. fromJson returns early on null, leaving earlier values in place.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "check_updateResponse")
public class check_updateResponse extends DataBaseModel {

    @Column(name = "succeed")
    public int succeed;
    @Column(name = "alert_body")
    public String alert_body;
    @Column(name = "error_code")
    public int error_code;
    @Column(name = "alert_title")
    public String alert_title;
    @Column(name = "type")
    public int type;
    @Column(name = "url")
    public String url;
    @Column(name = "error_desc")
    public String error_desc;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        // Absent ints become 0 and absent strings empty strings, so a reply without succeed reads
        // the same as one with succeed 0.
        succeed = jsonObject.optInt("succeed");
        alert_body = jsonObject.optString("alert_body");
        error_code = jsonObject.optInt("error_code");
        alert_title = jsonObject.optString("alert_title");
        type = jsonObject.optInt("type");
        url = jsonObject.optString("url");
        error_desc = jsonObject.optString("error_desc");
    }

    /**
     * Null strings such as url are left out of the output rather than written as JSON null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("succeed", succeed);
        localItemObject.put("alert_body", alert_body);
        localItemObject.put("error_code", error_code);
        localItemObject.put("alert_title", alert_title);
        localItemObject.put("type", type);
        localItemObject.put("url", url);
        localItemObject.put("error_desc", error_desc);
        return localItemObject;
    }

}
