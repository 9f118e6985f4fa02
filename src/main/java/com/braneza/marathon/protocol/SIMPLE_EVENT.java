/*
 * Converts an event summary between JSON and annotated fields, handing icon and cover to PHOTO and
 * city to CITY. fromJson sets every field from the given object, while toJson leaves out icon,
 * cover and city when they are null. city is the one field without a column annotation.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "SIMPLE_EVENT")
public class SIMPLE_EVENT extends DataBaseModel {

    /**
     * A null argument leaves all fields untouched; otherwise absent strings become empty and
     * absent ints become 0.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		// icon, cover and city each get a fresh object even when their key is absent, so after
    		// fromJson none of them is null and the null guards in toJson only apply to instances
    		// never filled this way.
    		PHOTO icon = new PHOTO();
    		icon.fromJson(jsonObject.optJSONObject("icon"));
    		this.icon = icon;
    		PHOTO cover = new PHOTO();
    		cover.fromJson(jsonObject.optJSONObject("cover"));
    		this.cover = cover;
    		this.update_time = jsonObject.optString("update_time");
    		this.begin_time = jsonObject.optString("begin_time");
    		this.download_url = jsonObject.optString("download_url");
    		this.name = jsonObject.optString("name");
    		// The flags are read with optInt, so only numbers or numeric strings count; a JSON
    		// true reads as 0.
    		this.isRecommended = jsonObject.optInt("isRecommended");
    		this.event_id = jsonObject.optInt("event_id");
    		this.isFavourited = jsonObject.optInt("isFavourited");
			JSONObject city_obj = jsonObject.optJSONObject("city");
			CITY city = new CITY();
			city.fromJson(city_obj);
			this.city = city;
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        if(this.icon != null)
        {
            localItemObject.put("icon",this.icon.toJson());
        }

        if(this.cover != null)
        {
            localItemObject.put("cover",this.cover.toJson());
        }

        
        localItemObject.put("update_time", this.update_time);
        localItemObject.put("begin_time", this.begin_time);
        localItemObject.put("download_url", this.download_url);
        localItemObject.put("name", this.name);
        localItemObject.put("isRecommended", this.isRecommended);
        localItemObject.put("event_id", this.event_id);
        localItemObject.put("isFavourited", this.isFavourited);
        if (this.city != null) {
			localItemObject.put("city", this.city.toJson());
        }
        return localItemObject;
    }
    @Column(name = "icon")
	public PHOTO icon;
    @Column(name = "cover")
	public PHOTO cover;
    @Column(name = "update_time")
	public String update_time;
    @Column(name = "begin_time")
	public String begin_time;
    @Column(name = "download_url")
	public String download_url;
    @Column(name = "name")
	public String name;
    @Column(name = "isRecommended")
	public int isRecommended;
    @Column(name = "event_id")
	public int event_id;
	public CITY city;
    @Column(name = "isFavourited")
	public int isFavourited;
}
