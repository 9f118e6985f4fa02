/*
 * Marks or unmarks an event as a favourite for the current session by sending a serialised request
 * to the server. favorite and unfavorite are symmetrical: each fills a request with version 1, the
 * event id and the SESSION sid and uid, converts it to a parameter map and sends it through
 * ajaxProgress. Their callbacks run the base-class handling first. They then call
 * OnMessageResponse only on succeed == 1, and otherwise report the server's error code and
 * description. No local state is kept, so callers learn the outcome only from these notifications.
 */
package com.braneza.marathon.model;

import android.content.Context;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.eventfavouriteRequest;
import com.braneza.marathon.protocol.eventfavouriteResponse;
import com.braneza.marathon.protocol.eventunfavouriteRequest;
import com.braneza.marathon.protocol.eventunfavouriteResponse;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteModel extends BaseModel {

    public FavoriteModel(Context context) {
        super(context);
    }

    public void favorite(int event_id) {
        eventfavouriteRequest request = new eventfavouriteRequest();

        request.ver = 1;
        request.event = event_id;
        request.sid = SESSION.getInstance().sid;
        request.uid = SESSION.getInstance().uid;

         NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // This runs for every reply. A null body stops after this line, so neither
                // OnMessageResponse nor the error callback fires for it.
                FavoriteModel.this.callback(this, url, jo, status);

                if (jo != null) {
                    try {
                        eventfavouriteResponse response = new eventfavouriteResponse();
                        response.fromJson(jo);
                        if (response.succeed == 1) {
                            FavoriteModel.this.OnMessageResponse(url, jo, status);
                        } else {
                            FavoriteModel.this.callback(url, response.error_code, response.error_desc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();

        try {
            // If toJson fails, the parameter map stays empty and the request is still sent.
            params = Utils.transformJsonToMap(request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends the relative path through ajaxProgress; unfavorite does the same with
        // /event/unfavourite.
        cb.url("/event/favourite").type(JSONObject.class).params(params);
        ajaxProgress(cb);
    }

    /**
     * Same flow as favorite; only the request and response types and the endpoint path differ.
     */
    public void unfavorite(int event_id) {
        eventunfavouriteRequest request = new eventunfavouriteRequest();
        request.ver = 1;
        request.event = event_id;
        request.sid = SESSION.getInstance().sid;
        request.uid = SESSION.getInstance().uid;
        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                FavoriteModel.this.callback(this, url, jo, status);

                if (jo != null) {
                    try {
                        eventunfavouriteResponse response = new eventunfavouriteResponse();
                        response.fromJson(jo);
                        if (response.succeed == 1) {
                            FavoriteModel.this.OnMessageResponse(url, jo, status);
                        } else {
                            FavoriteModel.this.callback(url, response.error_code, response.error_desc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();

        try {
            params = Utils.transformJsonToMap(request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cb.url("/event/unfavourite").type(JSONObject.class).params(params);
        ajaxProgress(cb);
    }
}
