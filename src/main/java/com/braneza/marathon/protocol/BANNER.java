/*
 * Models a promotional banner row with text, a PHOTO, a target url or keyword and an integer type,
 * read from and written to JSON. The type field has no @Column, so it travels in JSON but is not
 * stored in the BANNER table.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "BANNER")
public class BANNER extends DataBaseModel
{

    @Column(name = "desc")
    public String desc;

    @Column(name = "photo")
    public PHOTO photo;

    /*
 * 广告类型
 */
    public int type;

    @Column(name = "url")
    public String url;

    @Column(name = "keyword")
    public String keyword;


    public void fromJson(JSONObject response) throws JSONException
    {
        if (response != null)
        {
            desc = response.optString("desc");
            // Every non-null call replaces photo with a new PHOTO, built from the nested object,
            // or from null when "photo" is absent.
            PHOTO photo   = new PHOTO();
            photo.fromJson(response.optJSONObject("photo"));
            this.photo = photo;
            url = response.optString("url");
            keyword = response.optString("keyword");
            // A missing type reads as 0, and no ENUM_BANNER_TYPE constant uses 0.
            type = response.optInt("type",0);

        }
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("desc", desc);
        if (photo != null){
            localItemObject.put("photo", photo.toJson());}

        localItemObject.put("url", url);
        localItemObject.put("keyword", keyword);
        localItemObject.put("type", type);

        return localItemObject;
    }

}
