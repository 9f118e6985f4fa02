/*
 * Stores a city's name and id in the CITY table and maps them to and from JSON under "name" and
 * "id".
 */
package com.braneza.marathon.protocol;

import framework.database.vender.activeandroid.DataBaseModel;
import framework.database.vender.activeandroid.annotation.Column;
import framework.database.vender.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CITY")
public class CITY extends DataBaseModel
{
    @Column(name = "name")
    public String name;
    /**
     * The Java field is id but the column is CITY_id, so SQL against the table sees CITY_id. The
     * JSON key stays "id".
     */
    @Column(name = "CITY_id")
    public String id;

    public void fromJson(JSONObject response) throws JSONException
    {
        if (response != null)
        {
            name = response.optString("name");
            id = response.optString("id");

        }
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("name", name);
        localItemObject.put("id", id);

        return localItemObject;
    }
}
