/*
 * Represents a track with its summary values and an ordered list of RECORD_ITEM entries,
 * converting the whole tree to and from JSON; TrackCreateResponse and TrackInfoResponse parse
 * their track key into it. Field initializers give empty strings and id "0" until fromJson runs.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRACK_RECORD implements Serializable {

	public String event_id = "";
	public String distance = "";
	public String created = "";
	public String calorie = "";
	public String goal_speed = "";
	/**
	 * fromJson overwrites this with optString, so a JSON object without id leaves it empty, not
	 * "0".
	 */
	public String id="0";
	public String time = "";
	public int state;
	public String title = "";
	public int type;
    /**
     * Never null; fromJson appends to it and toJson always writes an items array, empty when the
     * list is.
     */
    public ArrayList<RECORD_ITEM> items = new ArrayList<RECORD_ITEM>();
	public String speed = "";

    public void fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
    		this.event_id = jsonObject.optString("event_id");
    		this.distance = jsonObject.optString("distance");
    		this.created = jsonObject.optString("created");
    		this.calorie = jsonObject.optString("calorie");
    		this.goal_speed = jsonObject.optString("goal_speed");
    		this.id = jsonObject.optString("id");
    		this.time = jsonObject.optString("time");
    		// state and type are ints that fall back to 0; the other scalar fields are strings.
    		this.state = jsonObject.optInt("state");
    		this.title = jsonObject.optString("title");
    		this.type = jsonObject.optInt("type");
			JSONArray jsonAarry = jsonObject.optJSONArray("items");
			if(jsonAarry != null){
				// Items keep their JSON order; a second fromJson call on the same object appends
				// rather than replaces, and a non-object element throws JSONException.
				for(int i=0;i<jsonAarry.length();i++){
					JSONObject itemObject = jsonAarry.getJSONObject(i);
					RECORD_ITEM item = new RECORD_ITEM();
					item.fromJson(itemObject);
                    this.items.add(item);
					}
			}
    		this.speed = jsonObject.optString("speed");
		}
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("event_id", this.event_id);
        localItemObject.put("distance", this.distance);
        localItemObject.put("created", this.created);
        localItemObject.put("calorie", this.calorie);
        localItemObject.put("goal_speed", this.goal_speed);
        localItemObject.put("id", this.id);
        localItemObject.put("time", this.time);
        localItemObject.put("state", this.state);
        localItemObject.put("title", this.title);
        localItemObject.put("type", this.type);
        JSONArray itemJSONArray = new JSONArray();
        for (int i = 0; i < this.items.size(); ++i)
        {
            RECORD_ITEM itemData = this.items.get(i);
            JSONObject itemJSONObject = itemData.toJson();
            itemJSONArray.put(itemJSONObject);
        }
        localItemObject.put("items", itemJSONArray);
        localItemObject.put("speed", this.speed);
        return localItemObject;
    }

}
