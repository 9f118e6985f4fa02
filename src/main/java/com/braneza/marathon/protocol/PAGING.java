/*
 * Holds the per_page and page values for a paged request and converts them to and from JSON under
 * the same keys.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PAGING")
public class PAGING extends DataBaseModel {

    /**
     * Absent or non-numeric values become 0, and a null object leaves both fields as they were.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.per_page = jsonObject.optInt("per_page");
    		this.page = jsonObject.optInt("page");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("per_page", this.per_page);
        localItemObject.put("page", this.page);
        return localItemObject;
    }
    @Column(name = "per_page")
	public int per_page;
    @Column(name = "page")
	public int page;
}
