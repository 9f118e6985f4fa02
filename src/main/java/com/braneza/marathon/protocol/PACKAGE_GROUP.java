/*
 * Maps a titled group of PACKAGE entries to and from JSON, using each PACKAGE's own fromJson and
 * toJson for the packages array; title and group_id carry column annotations, the list does not.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PACKAGE_GROUP")
public class PACKAGE_GROUP extends DataBaseModel {

    @Column(name = "title")
	public String title;
    @Column(name = "group_id")
	public String group_id;
	public ArrayList<PACKAGE> packages = new ArrayList<PACKAGE>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.title = jsonObject.optString("title");
    		// The JSON key is id, kept in group_id; toJson writes it back under id.
    		this.group_id = jsonObject.optString("id");
			JSONArray jsonAarry = jsonObject.optJSONArray("packages");
			if(jsonAarry != null){
				// Entries are appended, not replaced, so calling fromJson twice on one instance
				// doubles the list; getJSONObject throws JSONException if an element is not an
				// object.
				for(int i=0;i<jsonAarry.length();i++){
					JSONObject itemObject = jsonAarry.getJSONObject(i);
					PACKAGE item = new PACKAGE();
					item.fromJson(itemObject);
                    this.packages.add(item);
					}
			}
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("title", this.title);
        localItemObject.put("id", this.group_id);
        JSONArray itemJSONArray = new JSONArray();
        for (int i = 0; i < this.packages.size(); ++i)
        {
            PACKAGE itemData = this.packages.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("packages", itemJSONArray);
        return localItemObject;
    }

}
