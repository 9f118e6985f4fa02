/*
 * Converts one item's title, subtitle, detail, price, id, photo and link between JSON and
 * annotated column fields, handing the nested photo object to PHOTO's fromJson and toJson.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PACKAGE_ITEM")
public class PACKAGE_ITEM extends DataBaseModel {

    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.title = jsonObject.optString("title");
    		this.subtitle = jsonObject.optString("subtitle");
    		this.detail = jsonObject.optString("detail");
    		// price is read as a string, so a JSON number 9.5 becomes "9.5" and an absent key
    		// becomes an empty string.
    		this.price = jsonObject.optString("price");
    		// The JSON key id is stored in item_id and written back as id.
    		this.item_id = jsonObject.optString("id");
    		// photo gets a new PHOTO even when the key is missing, so the null check in toJson
    		// only matters for items not filled by fromJson.
    		PHOTO photo = new PHOTO();
    		photo.fromJson(jsonObject.optJSONObject("photo"));
    		this.photo = photo;
    		this.link = jsonObject.optString("link");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("title", this.title);

        localItemObject.put("subtitle", this.subtitle);
        localItemObject.put("detail", this.detail);
        localItemObject.put("price", this.price);
        localItemObject.put("id", this.item_id);

        if(this.photo != null)
        {
            localItemObject.put("photo",this.photo.toJson());
        }
        localItemObject.put("link", this.link);
        return localItemObject;
    }
    @Column(name = "title")
	public String title;
    @Column(name = "subtitle")
	public String subtitle;
    @Column(name = "detail")
	public String detail;
    @Column(name = "price")
	public String price;
    @Column(name = "item_id")
	public String item_id;
    @Column(name = "photo")
	public PHOTO photo;
    @Column(name = "link")
	public String link;
}
