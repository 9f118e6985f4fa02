/*
 * Ends a track on the server through one TrackEndApi held for the model's lifetime. end stamps
 * version, uid and sid onto its request, attaches the listener and posts it. The reply fills the
 * same object's response before the listener is given it.
 */
package com.braneza.marathon.model;

import android.content.Context;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.TrackEndApi;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.HttpApiResponse;
import framework.network.wrapper.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEndModel extends BaseModel {

    /**
     * Shared by every end call: a second call before the first reply replaces the listener, and
     * both replies parse into this one response.
     */
    public TrackEndApi trackEndApi = new TrackEndApi();

    public TrackEndModel(Context context) {
        super(context);
    }

    public void end(HttpApiResponse businessResponse){
        trackEndApi.request.ver = 1;
        trackEndApi.request.uid = SESSION.getInstance().uid;
        trackEndApi.request.sid = SESSION.getInstance().sid;
        trackEndApi.httpApiResponse = businessResponse;
        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>(){
            @Override
            public void callback(String url,JSONObject jo, AjaxStatus status){
                // A reply that is null, fails to parse or has another succeed value reaches only
                // this inherited callback, not the listener.
                TrackEndModel.this.callback(this, url, jo, status);
                if (jo != null) {
                    try {
                        trackEndApi.response.fromJson(jo);
                        if (trackEndApi.response.succeed == 1){
                            trackEndApi.httpApiResponse.OnHttpResponse(trackEndApi);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        };
        if (!isSendingMessage(TrackEndApi.apiURI)) {
            Map<String,Object> params = new HashMap<String,Object>();
            try {
                params = Utils.transformJsonToMap(trackEndApi.request.toJson());
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // No method() is set here, unlike the list requests.
            cb.url(TrackEndApi.apiURI).type(JSONObject.class).params(params);
            ajax(cb);
        }
    }
}
