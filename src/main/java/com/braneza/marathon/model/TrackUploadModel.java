/*
 * Uploads track data to the server using a single TrackUploadApi per model. upload fills the
 * version and session fields on its request, flattens the request to a parameter map and posts it.
 * A reply with succeed equal to 1 is parsed into the same object and handed to the caller's
 * listener.
 */
package com.braneza.marathon.model;

import android.content.Context;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.TrackUploadApi;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.HttpApiResponse;
import framework.network.wrapper.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackUploadModel extends BaseModel {

    /**
     * Fields other than ver, uid and sid come from whatever callers put on this public object
     * before upload, since upload sets only those three.
     */
    public TrackUploadApi trackUploadApi = new TrackUploadApi();

    public TrackUploadModel(Context context) {
        super(context);
    }

    public void upload(HttpApiResponse businessResponse){
        trackUploadApi.request.ver = 1;
        trackUploadApi.request.uid = SESSION.getInstance().uid;
        trackUploadApi.request.sid = SESSION.getInstance().sid;
        trackUploadApi.httpApiResponse = businessResponse;
        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>(){
            @Override
            public void callback(String url,JSONObject jo, AjaxStatus status){
                TrackUploadModel.this.callback(this, url, jo, status);
                if (jo != null) {
                    try {
                        trackUploadApi.response.fromJson(jo);
                        if (trackUploadApi.response.succeed == 1){
                            trackUploadApi.httpApiResponse.OnHttpResponse(trackUploadApi);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        };
        if (!isSendingMessage(TrackUploadApi.apiURI)) {
            Map<String,Object> params = new HashMap<String,Object>();
            try {
                // A JSONException here leaves params as the empty map, and the request is still
                // sent.
                params = Utils.transformJsonToMap(trackUploadApi.request.toJson());
            } catch (JSONException e) {

                e.printStackTrace();
            }
            cb.url(TrackUploadApi.apiURI).type(JSONObject.class).params(params);
            ajax(cb);
        }
    }
}
