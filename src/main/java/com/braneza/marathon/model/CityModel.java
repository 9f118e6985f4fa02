/*
 * Fetches the city list for the event filter and keeps it in cities. cityList sends a version-1
 * request to CITY_LIST. Its callback first passes the reply to the base callback; on success it
 * rebuilds the list and tells the listeners through OnMessageResponse, and on failure it reports
 * the error code and description.
 */
package com.braneza.marathon.model;

import android.content.Context;

import com.braneza.marathon.protocol.ApiInterface;
import com.braneza.marathon.protocol.CITY;
import com.braneza.marathon.protocol.citylistRequest;
import com.braneza.marathon.protocol.citylistResponse;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.NetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the city list for the event filter. cities starts with "全部" (id "0", no city), followed
 * by the cities of the last successful reply.
 */
public class CityModel extends BaseModel {

    /**
     * Listeners read this list once OnMessageResponse fires; it stays empty until the first
     * successful reply.
     */
    public ArrayList<CITY> cities = new ArrayList<CITY>();

    public CityModel(Context context) {
        super(context);
    }

    public void cityList() {
        citylistRequest request = new citylistRequest();
        request.ver = 1;

        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // The base callback always runs first, even when jo is null or the reply reports a
                // failure.
                CityModel.this.callback(this, url, jo, status);

                if (jo != null) {
                    try {
                        citylistResponse response = new citylistResponse();
                        response.fromJson(jo);
                        // The list is cleared only on success, so a failed reply keeps the
                        // previous cities. Example: a reply with three cities leaves four entries,
                        // with "全部" at index 0.
                        if (response.succeed == 1) {
                            CITY all = new CITY();
                            all.name = "全部";
                            all.id = "0";
                            cities.clear();
                            cities.add(all);
                            cities.addAll(response.cities);
                            CityModel.this.OnMessageResponse(url, jo, status);
                        } else {
                            // Error replies go to the error callback instead of OnMessageResponse,
                            // so listeners hear nothing new on a failure.
                            CityModel.this.callback(url, response.error_code, response.error_desc);
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged; cities stays as it was and no listener is
                        // told.
                        e.printStackTrace();
                    }
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();
        try {
            // If toJson fails, the request goes out with the empty map instead.
            params = Utils.transformJsonToMap(request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cb.url(ApiInterface.CITY_LIST).type(JSONObject.class).params(params);
        ajax(cb);
    }
}
