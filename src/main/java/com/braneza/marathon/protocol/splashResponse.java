/*
 * Parses a splash reply made of status fields plus a nested SPLASH object, which is decoded by
 * SPLASH.fromJson and written back by SPLASH.toJson.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name="splashResponse")
public class splashResponse extends DataBaseModel{

    @Column(name="succeed")
    public int succeed;

    /**
     * A column of the SPLASH type. fromJson assigns a new instance on every non-null input, so
     * after parsing the field is non-null even if the reply had no splash key.
     */
    @Column(name="splash")
    public SPLASH splash;

    @Column(name="error_code")
    public int error_code;

    @Column(name="error_desc")
    public String error_desc;


    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        succeed = jsonObject.optInt("succeed");

        SPLASH splash = new SPLASH();
        splash.fromJson(jsonObject.optJSONObject("splash"));
        this.splash = splash;

        error_code = jsonObject.optInt("error_code");
        error_desc = jsonObject.optString("error_desc");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("succeed", succeed);
        // The check matters only when fromJson has not run, was given null, or the field was
        // cleared afterwards.
        if (splash != null) {
            obj.put("splash", splash.toJson());
        }
        obj.put("error_code", error_code);
        obj.put("error_desc", error_desc);

        return obj;
    }
}
