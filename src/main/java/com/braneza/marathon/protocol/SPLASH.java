/*
 * Converts a splash entry (begin, end and update times, photo, url and splash_id) between JSON and
 * annotated column fields, with the nested photo handled by PHOTO.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "SPLASH")
public class SPLASH extends DataBaseModel {

    /**
     * Times are stored as the strings optString returns, with no parsing; absent ones become empty
     * strings and an absent splash_id becomes 0.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.begin_time = jsonObject.optString("begin_time");
    		this.end_time = jsonObject.optString("end_time");
    		this.update_time = jsonObject.optString("update_time");
    		// A new PHOTO is assigned even when photo is missing, so toJson's null check only
    		// applies to instances not filled by fromJson.
    		PHOTO photo = new PHOTO();
    		photo.fromJson(jsonObject.optJSONObject("photo"));
    		this.photo = photo;
    		this.url = jsonObject.optString("url");
    		this.splash_id = jsonObject.optInt("splash_id");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("begin_time", this.begin_time);
        localItemObject.put("end_time", this.end_time);
        localItemObject.put("update_time", this.update_time);

        if(this.photo != null)
        {
            localItemObject.put("photo",this.photo.toJson());
        }

        
        localItemObject.put("url", this.url);
        localItemObject.put("splash_id", this.splash_id);
        return localItemObject;
    }
    @Column(name = "begin_time")
	public String begin_time;
    @Column(name = "end_time")
	public String end_time;
    @Column(name = "update_time")
	public String update_time;
    @Column(name = "photo")
	public PHOTO photo;
    @Column(name = "url")
	public String url;
    @Column(name = "splash_id")
	public int splash_id;
}
