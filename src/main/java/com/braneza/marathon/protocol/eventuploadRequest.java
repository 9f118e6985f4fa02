/*
 * Carries one upload of target and actual speed, duration and distance for an event, plus user id,
 * session and version, as a row whose table and column names come from the annotations. fromJson
 * fills every field from the key of the same name, and toJson writes each field back under that
 * name.
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "eventuploadRequest")
public class eventuploadRequest extends DataBaseModel{
    @Column(name="uid")
    public int uid;
    @Column(name="sid")
    public String sid;
    @Column(name="real_speed")
    public String real_speed;
    /**
     * Stored as a double while speed and distance are strings, so only the two durations travel as
     * JSON numbers.
     */
    @Column(name="real_duration")
    public double real_duration;
    @Column(name="target_speed")
    public String target_speed;
    @Column(name="event_id")
    public int event_id;
    @Column(name="ver")
    public int ver;
    @Column(name="real_distance")
    public String real_distance;
    @Column(name="target_duration")
    public  double target_duration;

     public void fromJson(JSONObject responseJson) throws JSONException {
        if (responseJson == null) {
            return;
        }

        uid = responseJson.optInt("uid");

        sid = responseJson.optString("sid");

        real_speed = responseJson.optString("real_speed");

        // optDouble gives NaN for a missing or non-numeric key. toJson would then throw
        // JSONException at put, because org.json rejects NaN, so both durations must hold real
        // numbers before serialising.
        real_duration = responseJson.optDouble("real_duration");

        target_speed = responseJson.optString("target_speed");

         event_id = responseJson.optInt("event_id");

         ver = responseJson.optInt("ver");

         real_distance = responseJson.optString("real_distance");

         target_duration = responseJson.optDouble("target_duration");

    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("uid", uid);
        obj.put("sid", sid);
        obj.put("real_speed", real_speed);
        obj.put("real_duration", real_duration);
        obj.put("target_speed", target_speed);
        obj.put("event_id",event_id);
        obj.put("ver", ver);
        obj.put("real_distance", real_distance);
        obj.put("target_duration", target_duration);
        return obj;
    }
}
