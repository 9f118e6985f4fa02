package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the message list, cached per user in table HISTORY. userId is set locally, not by
 * the server.
 */
@Table(name = "HISTORY")
public class HISTORY extends DataBaseModel {

    /**
     * Column HISTORY_id while the JSON key is "id". With userId the row's key, so saving a message
     * again for the same user replaces its row instead of adding a second one.
     */
    @Column(name = "HISTORY_id", unique = true)
    public String id;
    @Column(name = "userId", unique = true)
    public String userId;
    @Column(name = "created_at")
    public String created_at;
    @Column(name = "title")
    public String title;
    @Column(name = "url")
    public String url;
    @Column(name = "keyword")
    public String keyword;
    @Column(name = "type")
    public int type;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.created_at = jsonObject.optString("created_at");
            this.title = jsonObject.optString("title");
            this.url = jsonObject.optString("url");
            this.keyword = jsonObject.optString("keyword");
            this.type = jsonObject.optInt("type");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("id", this.id);
        localItemObject.put("created_at", this.created_at);
        localItemObject.put("title", this.title);
        localItemObject.put("url", this.url);
        localItemObject.put("keyword", this.keyword);
        localItemObject.put("type", this.type);
        return localItemObject;
    }
}
