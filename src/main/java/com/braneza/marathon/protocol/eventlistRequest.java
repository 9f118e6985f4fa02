/*
 * Holds the query of an event list call as a table row and as JSON: filter, sort, city, keyword
 * and a nested PAGING block, plus uid, ver and sid. fromJson always rebuilds paging, and toJson
 * nests it only when set, so an object that was never parsed and has no paging is written without
 * that key.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "eventlistRequest")
public class eventlistRequest extends DataBaseModel {

    /**
     * filter and sort are ints, so absent keys parse as 0 and are always written back.
     */
    @Column(name = "filter")
    public int filter;
    @Column(name = "uid")
    public String uid;
    @Column(name = "ver")
    public int ver;
    @Column(name = "city")
    public String city;
    @Column(name = "paging")
    public PAGING paging;
    @Column(name = "sort")
    public int sort;
    @Column(name = "keyword")
    public String keyword;
    @Column(name = "sid")
    public String sid;

    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        filter = jsonObject.optInt("filter");
        uid = jsonObject.optString("uid");
        ver = jsonObject.optInt("ver");

        // A new PAGING is made even when the key is absent, which passes null to its fromJson.
        PAGING paging = new PAGING();
        paging.fromJson(jsonObject.optJSONObject("paging"));
        this.paging = paging;
        sort = jsonObject.optInt("sort");
        city = jsonObject.optString("city");
        keyword = jsonObject.optString("keyword");
        sid = jsonObject.optString("sid");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("filter", filter);
        localItemObject.put("uid", uid);
        localItemObject.put("ver", ver);
        localItemObject.put("city", city);
        if (paging != null) {
            localItemObject.put("paging", paging.toJson());
        }
        localItemObject.put("sort", sort);
        localItemObject.put("keyword", keyword);
        localItemObject.put("sid", sid);
        return localItemObject;
    }

}
