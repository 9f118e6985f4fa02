/*
 * Maps one packing-list row between JSON and the PACKAGE table. fromJson fills name, subtitle and
 * ready, builds a PHOTO, and adds a PACKAGE_ITEM for each element of list; toJson writes the same
 * keys back. The item list has no column, so only the JSON carries it.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the packing list; list holds its items (empty = nothing to open). ready is the
 * default tick state, 0 or 1.
 */
@Table(name = "PACKAGE")
public class PACKAGE extends DataBaseModel {

    @Column(name = "name")
    public String name;
    @Column(name = "subtitle")
    public String subtitle;
    @Column(name = "photo")
    public PHOTO photo;
    @Column(name = "ready")
    public int ready;
    /**
     * Not a column, so items come only from fromJson or direct adds. fromJson appends without
     * clearing, so a second call on the same object duplicates the items.
     */
    public ArrayList<PACKAGE_ITEM> list = new ArrayList<PACKAGE_ITEM>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            this.name = jsonObject.optString("name");
            this.subtitle = jsonObject.optString("subtitle");
            // A PHOTO is built even when the key is absent, because PHOTO.fromJson(null) just
            // leaves thumb and large null. After this call photo is therefore never null.
            PHOTO photo = new PHOTO();
            photo.fromJson(jsonObject.optJSONObject("photo"));
            this.photo = photo;
            this.ready = jsonObject.optInt("ready");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    PACKAGE_ITEM item = new PACKAGE_ITEM();
                    // An element that is not an object makes getJSONObject throw JSONException,
                    // which ends the parse with the earlier items already added.
                    item.fromJson(jsonArray.getJSONObject(i));
                    this.list.add(item);
                }
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("name", this.name);
        localItemObject.put("subtitle", this.subtitle);
        // photo is null only on an object that fromJson never filled; the photo key is then left
        // out of the output.
        if (this.photo != null) {
            localItemObject.put("photo", this.photo.toJson());
        }
        localItemObject.put("ready", this.ready);
        JSONArray itemJSONArray = new JSONArray();
        for (int i = 0; i < this.list.size(); i++) {
            itemJSONArray.put(this.list.get(i).toJson());
        }
        localItemObject.put("list", itemJSONArray);
        return localItemObject;
    }
}
