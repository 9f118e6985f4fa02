/*
 * Holds the paging values of a result (total, more, count, page) as ints and copies them to and
 * from JSON under identical key names.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PAGED")
public class PAGED extends DataBaseModel {

    /**
     * Each value falls back to 0 when absent or not numeric, so {"total":25} leaves more, count
     * and page at 0, while a numeric string such as "3" parses to 3.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.total = jsonObject.optInt("total");
    		this.more = jsonObject.optInt("more");
    		this.count = jsonObject.optInt("count");
    		this.page = jsonObject.optInt("page");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("total", this.total);
        localItemObject.put("more", this.more);
        localItemObject.put("count", this.count);
        localItemObject.put("page", this.page);
        return localItemObject;
    }
    @Column(name = "total")
	public int total;
    @Column(name = "more")
	public int more;
    @Column(name = "count")
	public int count;
    @Column(name = "page")
	public int page;
}
