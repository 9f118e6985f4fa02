/*
 * Parses a message-list reply made of a PAGED block, the status fields and an array of HISTORY
 * entries, each decoded by its own fromJson. toJson reverses the mapping.
 */
package com.braneza.marathon.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class messagelistResponse implements Serializable {
    public PAGED paged;
    public String error_desc;
    /**
     * Created once with the object. fromJson appends to this list and never clears it, so parsing
     * two replies into one instance joins both lists.
     */
    public ArrayList<HISTORY> messages = new ArrayList<HISTORY>();
    public int succeed;
    public int error_code;

    public void fromJson(JSONObject responseJson) throws JSONException {
        if (responseJson == null) {
            return;
        }

        PAGED paged = new PAGED();
        paged.fromJson(responseJson.optJSONObject("paged"));
        this.paged = paged;

        error_desc = responseJson.optString("error_desc");

        succeed = responseJson.optInt("succeed");

        JSONArray jsonArray = responseJson.optJSONArray("messages");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException if an array element is not an object. The
                // parse then stops with the earlier items already added and error_code not yet
                // read.
                JSONObject subItemObject = jsonArray.getJSONObject(i);
                HISTORY subItem = new HISTORY();
                subItem.fromJson(subItemObject);
                messages.add(subItem);
            }
        }

        error_code = responseJson.optInt("error_code");

    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if (paged != null) {
            obj.put("paged", paged.toJson());
        }
        obj.put("error_desc", error_desc);
        obj.put("succeed", succeed);
        // The array is written even when messages is empty, so the output always has a messages
        // key.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {
            HISTORY message = messages.get(i);
            JSONObject jsonObject = message.toJson();
            jsonArray.put(jsonObject);
        }
        obj.put("messages", jsonArray);
        obj.put("error_code", error_code);
        return obj;
    }
}
