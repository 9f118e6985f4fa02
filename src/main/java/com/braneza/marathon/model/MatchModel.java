/*
 * Sends check and uncheck requests for an event together with the device's last stored
 * coordinates. A successful reply goes to the HttpApiResponse the caller passed in. Each call
 * builds a fresh api object holding the request, the response and that listener, stores it in a
 * field, and lets its callback keep its own copy. A call whose apiURI is reported as in flight
 * returns before sending. Only succeed == 1 reaches the caller's listener; failures and null
 * bodies go only through the base-class callback.
 */
package com.braneza.marathon.model;

import android.content.Context;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.LOCATION;
import com.braneza.marathon.protocol.MatchCheckApi;
import com.braneza.marathon.protocol.MatchUncheckApi;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.HttpApiResponse;
import framework.network.wrapper.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchModel extends BaseModel {

    /**
     * Each callback keeps the MatchCheckApi of its own check() call, so a reply reaches the
     * listener that asked for it even after a later call has replaced this field.
     */
    private MatchCheckApi checkApi;

    public MatchModel(Context context) {
        super(context);
    }

    public void check(HttpApiResponse businessResponse, int event_id){

        // The field and its listener are replaced before the in-flight check, so even a call that
        // returns early swaps them; a pending callback keeps its own.
        checkApi = new MatchCheckApi();
        checkApi.request.event_id = event_id;
        checkApi.request.uid =  SESSION.getInstance().uid;
        checkApi.request.sid =  SESSION.getInstance().sid;

        LOCATION location = new LOCATION();
        // Coordinates come from the shared preferences keys latitude and longitude. When none were
        // stored, 0 is sent for both.
        location.lat = shared.getFloat("latitude",0);
        location.lon = shared.getFloat("longitude",0);

        checkApi.request.location =location;

        checkApi.httpApiResponse = businessResponse;

        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            private final MatchCheckApi checkApi = MatchModel.this.checkApi;

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    // Base handling runs first; the caller's listener is invoked only after the
                    // reply parses with succeed == 1.
                    MatchModel.this.callback(this, url, jo, status);

                    if (jo != null) {
                        // The reply is parsed into the captured api object's response, so the
                        // listener reads results from the object it receives rather than from the
                        // raw JSON.
                        checkApi.response.fromJson(jo);
                        if(checkApi.response.succeed == 1){
                            checkApi.httpApiResponse.OnHttpResponse(checkApi);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        if (isSendingMessage(checkApi.apiURI)) {
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        try {
            // If serialisation fails, the POST goes out with an empty parameter map.
            params = Utils.transformJsonToMap(checkApi.request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 1 = POST
        cb.url(checkApi.apiURI).method(1).type(JSONObject.class).params(params);
        ajaxProgress(cb);
    }


    /**
     * Replaced by each uncheck() call; as with checkApi, the callback copies the current value
     * into its own final field when the callback is created.
     */
    private MatchUncheckApi uncheckApi;
    public void uncheck(HttpApiResponse businessResponse, int event_id){

        // The field and its listener are swapped before the isSendingMessage check below, so even
        // a call that returns early replaces them.
        uncheckApi = new MatchUncheckApi();
        uncheckApi.request.event_id = event_id;
        uncheckApi.request.uid =  SESSION.getInstance().uid;
        uncheckApi.request.sid =  SESSION.getInstance().sid;

        LOCATION location = new LOCATION();
        location.lat = shared.getFloat("latitude",0);
        location.lon = shared.getFloat("longitude",0);
        uncheckApi.request.location =location;

        uncheckApi.httpApiResponse = businessResponse;

        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            private final MatchUncheckApi uncheckApi = MatchModel.this.uncheckApi;

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    MatchModel.this.callback(this, url, jo, status);

                    if (jo != null) {
                        uncheckApi.response.fromJson(jo);
                        if(uncheckApi.response.succeed == 1){
                            uncheckApi.httpApiResponse.OnHttpResponse(uncheckApi);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        if (isSendingMessage(uncheckApi.apiURI)) {
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        try {
            params = Utils.transformJsonToMap(uncheckApi.request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 1 = POST
        cb.url(uncheckApi.apiURI).method(1).type(JSONObject.class).params(params);
        // Goes out through ajaxProgress with the api object's own URI, the same as check.
        ajaxProgress(cb);
    }


}
