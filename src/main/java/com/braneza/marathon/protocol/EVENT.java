/*
 * Models a race event with scalar details persisted as EVENT columns, plus lists of packages,
 * track strings, map points and cover photos that exist only in memory and JSON. fromJson copies a
 * server object field by field, building nested PHOTO, LOCATION, PACKAGE_GROUP and CITY objects,
 * and toJson writes them back as nested objects and arrays. Lists are appended to and never
 * cleared, so an EVENT should be filled once, because reusing it doubles every list. The time and
 * path fields are touched by neither method.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "EVENT")
public class EVENT extends DataBaseModel {
    /**
     * Strings start as "", so a fresh, unparsed event never exposes null text.
     */
    @Column(name = "official_web")
    public String official_web = "";
    @Column(name = "recover")
    public String recover = "";
    @Column(name = "raceday")
    public String raceday = "";
    @Column(name = "length")
    public String length = "";
    @Column(name = "icon")
    public PHOTO icon = new PHOTO();
    @Column(name = "begin_time")
    public String begin_time = "";
    @Column(name = "scale")
    public int scale;
    @Column(name = "time")
    public long time;
    public ArrayList<PACKAGE_GROUP> packages = new ArrayList<PACKAGE_GROUP>();
    public ArrayList<String> track_list = new ArrayList<String>();
    public ArrayList<LOCATION> water = new ArrayList<LOCATION>();
    public ArrayList<LOCATION> tips = new ArrayList<LOCATION>();
    public ArrayList<LOCATION> cheer = new ArrayList<LOCATION>();
    public ArrayList<PHOTO> cover = new ArrayList<PHOTO>();
    @Column(name = "signin_time")
    public String signin_time = "";
    @Column(name = "signin_end")
    public String signin_end = "";
    /**
     * event_id is a unique column, so two rows cannot share an id. It reads as 0 when the server
     * omits it.
     */
    @Column(name = "event_id", unique = true)
    public int event_id;
    public ArrayList<LOCATION> route = new ArrayList<LOCATION>();
    @Column(name = "name")
    public String name = "";
    @Column(name = "course")
    public String course = "";
    public LOCATION location = new LOCATION();
    @Column(name = "enroll")
    public String enroll = "";
    /**
     * The column is named range but the JSON key is signin_range.
     */
    @Column(name = "range")
    public double signin_range;

    public ArrayList<LOCATION> aid = new ArrayList<LOCATION>();
    @Column(name = "desc")
    public String desc = "";
    @Column(name = "update_time")
    public String update_time = "";

    @Column(name = "city")
    public CITY city = new CITY();

    /**
     * The Java name path maps to the column file_path.
     */
    @Column(name = "file_path")
    public String path = "";


    /**
     * 活动详情
     */
    public void fromJson(JSONObject response) throws JSONException {
        if (response != null) {
            official_web = response.optString("official_web");
            recover = response.optString("recover");
            raceday = response.optString("raceday");
            length = response.optString("length");
            // icon, location and city are replaced by new objects on every non-null call, whereas
            // the lists below are added to.
            PHOTO icon = new PHOTO();
            icon.fromJson(response.optJSONObject("icon"));
            this.icon = icon;
            begin_time = response.optString("begin_time");

            // scale and signin_range default to 0 when absent, so a real 0 cannot be told apart
            // from a missing value.
            scale = response.optInt("scale", 0);
            signin_range = response.optDouble("signin_range", 0);
            // itemArray is reused for each array key. A null result means the key is absent or not
            // an array, and that list is left as it was.
            JSONArray itemArray = response.optJSONArray("packages");
            if (itemArray != null) {
                for (int i = 0; i < itemArray.length(); i++) {
                    // getJSONObject throws JSONException if an element is not an object, which
                    // stops the rest of fromJson with the earlier fields already set.
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    PACKAGE_GROUP item = new PACKAGE_GROUP();
                    item.fromJson(itemObject);
                    packages.add(item);
                }
            }
            itemArray = response.optJSONArray("track_list");
            if (itemArray != null) {
                for (int i = 0; i < itemArray.length(); i++) {
                    // optString turns a non-string element into text instead of throwing, unlike
                    // the object arrays.
                    String itemObject = itemArray.optString(i);
                    track_list.add(itemObject);
                }
            }

            itemArray = response.optJSONArray("water");
            if (itemArray != null) {
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    LOCATION item = new LOCATION();
                    item.fromJson(itemObject);
                    water.add(item);
                }
            }
            itemArray = response.optJSONArray("tips");
            if (itemArray != null) {
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    LOCATION item = new LOCATION();
                    item.fromJson(itemObject);
                    tips.add(item);
                }
            }
            itemArray = response.optJSONArray("cheer");
            if (itemArray != null) {
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    LOCATION item = new LOCATION();
                    item.fromJson(itemObject);
                    cheer.add(item);
                }
            }
            itemArray = response.optJSONArray("cover");
            if (itemArray != null) {
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    PHOTO item = new PHOTO();
                    item.fromJson(itemObject);
                    cover.add(item);
                }
            }
            signin_time = response.optString("signin_time");
            signin_end = response.optString("signin_end");
            // event_id is read after several arrays, so a malformed earlier array leaves it at its
            // previous value.
            event_id = response.optInt("event_id", 0);
            itemArray = response.optJSONArray("route");
            if (itemArray != null) {
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    LOCATION item = new LOCATION();
                    item.fromJson(itemObject);
                    route.add(item);
                }
            }
            name = response.optString("name");
            course = response.optString("course");
            LOCATION location = new LOCATION();
            // A missing "location" still yields a new LOCATION, whose lat and lon stay 0.0 because
            // its fromJson ignores null.
            location.fromJson(response.optJSONObject("location"));
            this.location = location;
            enroll = response.optString("enroll");
            // aid is read like water, tips, cheer and route: one new LOCATION per element,
            // appended in server order.
            itemArray = response.optJSONArray("aid");
            if (itemArray != null) {
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject itemObject = itemArray.getJSONObject(i);
                    LOCATION item = new LOCATION();
                    item.fromJson(itemObject);
                    aid.add(item);
                }
            }
            update_time = response.optString("update_time");
            desc = response.optString("desc");
            // A missing "city" still gives a new CITY whose name and id stay null.
            JSONObject city_obj = response.optJSONObject("city");
            CITY city = new CITY();
            city.fromJson(city_obj);
            this.city = city;


        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("official_web", official_web);
        localItemObject.put("recover", recover);
        localItemObject.put("raceday", raceday);
        localItemObject.put("length", length);
        localItemObject.put("update_time",update_time);
        // These null checks only matter if a caller set icon, location or city to null, since both
        // the initializers and fromJson assign non-null objects.
        if (icon != null) {
            localItemObject.put("icon", icon.toJson());
        }
        localItemObject.put("begin_time", begin_time);
        localItemObject.put("scale", scale);
        localItemObject.put("signin_range", signin_range);

        // Every list is written even when empty, giving [] rather than omitting the key, so the
        // output always carries all eight array keys.
        JSONArray itemJSONArray = new JSONArray();
        for (int i = 0; i < packages.size(); i++) {
            PACKAGE_GROUP itemData = packages.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("packages", itemJSONArray);

        // A separate array holds plain strings, added as they are rather than as objects.
        JSONArray stringJSONArray = new JSONArray();
        for (int i = 0; i < track_list.size(); i++) {
            String itemData = track_list.get(i);
            stringJSONArray.put(itemData);
        }
        localItemObject.put("track_list", stringJSONArray);

        // itemJSONArray is reassigned to a new array before each list, because reusing the old one
        // would merge several lists under one key.
        itemJSONArray = new JSONArray();
        for (int i = 0; i < water.size(); i++) {
            LOCATION itemData = water.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("water", itemJSONArray);
        itemJSONArray = new JSONArray();
        for (int i = 0; i < tips.size(); i++) {
            LOCATION itemData = tips.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("tips", itemJSONArray);
        itemJSONArray = new JSONArray();
        for (int i = 0; i < cheer.size(); i++) {
            LOCATION itemData = cheer.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("cheer", itemJSONArray);

        itemJSONArray = new JSONArray();
        for (int i = 0; i < cover.size(); i++) {
            PHOTO itemData = cover.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("cover", itemJSONArray);
        localItemObject.put("signin_time", signin_time);
        localItemObject.put("signin_end", signin_end);
        localItemObject.put("event_id", event_id);
        itemJSONArray = new JSONArray();
        for (int i = 0; i < route.size(); i++) {
            LOCATION itemData = route.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("route", itemJSONArray);
        localItemObject.put("name", name);
        localItemObject.put("course", course);
        if (location != null) {
            localItemObject.put("location", location.toJson());
        }
        localItemObject.put("enroll", enroll);
        itemJSONArray = new JSONArray();
        for (int i = 0; i < aid.size(); i++) {
            LOCATION itemData = aid.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("aid", itemJSONArray);
        localItemObject.put("desc", desc);
        // A city with null name and id comes out as an empty object, since put drops null values.
        if (city != null) {
            localItemObject.put("city", city.toJson());
        }
        return localItemObject;
    }


}
