/*
 * Asks the server whether a newer client exists by sending the platform code and the app's version
 * to the update-check endpoint. The handler reports success through OnMessageResponse, or passes
 * the error code and description to the inherited callback. The model keeps no parsed result, so
 * only the raw reply goes on to OnMessageResponse.
 */
package com.braneza.marathon.user.model;

import android.content.Context;

import com.braneza.marathon.protocol.check_updateRequest;
import com.braneza.marathon.protocol.check_updateResponse;
import com.braneza.marathon.user.protocol.ApiInterface;
import com.braneza.marathon.user.protocol.ENUM_PLATFORM;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateModel extends BaseModel{
	
	public CheckUpdateModel(Context context) {
		super(context);
	}
	
	public void checkUpdate(){
		check_updateRequest request = new check_updateRequest();
		// ANDROID is sent as 2, its value in ENUM_PLATFORM.
		request.client_type = ENUM_PLATFORM.ANDROID.value();
		request.client_ver = Utils.getVersion(mContext);
		
		NetworkCallback<JSONObject> callback = new NetworkCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status){
				try {
					CheckUpdateModel.this.callback(this, url, jo, status);
					// A null body stops here after the base callback, so neither the success path
					// nor the error path runs.
					if (jo ==null) {
						return;
					}
					check_updateResponse response = new check_updateResponse();
					response.fromJson(jo);
					
					if (response.succeed == 1) {
						CheckUpdateModel.this.OnMessageResponse(url, jo, status);
					}else {
						CheckUpdateModel.this.callback(url, response.error_code, response.error_desc);
					}
				} catch (JSONException e) {
					// A parse failure is only printed, and no listener call follows it.
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("client_type", request.client_type);
		params.put("client_ver", request.client_ver);
		callback.url(ApiInterface.VERSION_UPDATE).type(JSONObject.class).params(params);
		CheckUpdateModel.this.ajax(callback);
	}

}
