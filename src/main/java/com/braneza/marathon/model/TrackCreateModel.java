/*
 * Starts a track on the server by posting one request object that this model keeps for its whole
 * life. create fills in the version and session fields, attaches the caller's listener and sends.
 * The reply is parsed back into that same object before the listener sees it.
 */
package com.braneza.marathon.model;

import android.content.Context;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.TrackCreateApi;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.HttpApiResponse;
import framework.network.wrapper.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackCreateModel extends BaseModel {

    /**
     * Public and reused for every create, so callers can set other request fields on it beforehand
     * and read the response from it afterwards.
     */
    public TrackCreateApi trackCreateApi = new TrackCreateApi();

    public TrackCreateModel(Context context) {
        super(context);
    }

    public void create(HttpApiResponse businessResponse){
        trackCreateApi.request.ver = 1;
        trackCreateApi.request.uid = SESSION.getInstance().uid;
        trackCreateApi.request.sid = SESSION.getInstance().sid;
        trackCreateApi.httpApiResponse = businessResponse;
        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>(){
            @Override
            public void callback(String url,JSONObject jo, AjaxStatus status){
                // The inherited callback runs first for every reply. The listener is called only
                // after a successful parse with succeed equal to 1.
                TrackCreateModel.this.callback(this, url, jo, status);
                if (jo != null) {
                    try {
                        trackCreateApi.response.fromJson(jo);
                        if (trackCreateApi.response.succeed == 1){
                            trackCreateApi.httpApiResponse.OnHttpResponse(trackCreateApi);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        };
        // When isSendingMessage reports this URI busy, nothing is sent and the listener just
        // attached is not called for this call.
        if (!isSendingMessage(TrackCreateApi.apiURI)) {
            Map<String,Object> params = new HashMap<String,Object>();
            try {
                params = Utils.transformJsonToMap(trackCreateApi.request.toJson());
            } catch (JSONException e) {

                e.printStackTrace();
            }
            cb.url(TrackCreateApi.apiURI).type(JSONObject.class).params(params);
            ajax(cb);
        }
    }
}
