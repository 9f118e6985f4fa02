/*
 * Sends the device's push-notification settings to the server. pushSwitch turns push on or off for
 * the signed-in session, and on success it keeps the returned CONFIG in config. pushUpdate reads
 * the stored push channel and user ids from the user_info preferences and sends them with the
 * session and device id. Both methods build a request object and copy its fields into the
 * parameter map. Both then hand a callback to the inherited ajax call, which reports success
 * through OnMessageResponse and failure through the inherited error callback.
 */
package com.braneza.marathon.user.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneza.marathon.MarathonApp;
import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.pushupdateRequest;
import com.braneza.marathon.protocol.pushupdateResponse;
import com.braneza.marathon.user.protocol.ApiInterface;
import com.braneza.marathon.user.protocol.CONFIG;
import com.braneza.marathon.user.protocol.ENUM_PLATFORM;
import com.braneza.marathon.user.protocol.userpushSwitchRequest;
import com.braneza.marathon.user.protocol.userpushSwitchResponse;

import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushModel extends BaseModel{
	
	/**
	 * Null until pushSwitch succeeds. After that it holds the CONFIG parsed from the reply, whose
	 * push is 0 when the reply has no config object.
	 */
	public CONFIG config;
	/**
	 * Both fields are assigned on each pushUpdate call, not in the constructor.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	public PushModel(Context context) {
		super(context);
	}
	
	public void pushSwitch(boolean isChecked){
		userpushSwitchRequest request = new userpushSwitchRequest();
		// ver and uid are set on the request but are not among the parameters sent.
		request.ver = 1;
		request.uid = SESSION.getInstance().uid;
		request.sid = SESSION.getInstance().sid;
		request.uuid = MarathonApp.getDeviceId(mContext);
		// true sends push_switch 1, and false sends 0.
		if (isChecked == true) {
			request.push_switch = 1;
		}else {
			request.push_switch = 0;
		}
		
		NetworkCallback<JSONObject> callback = new NetworkCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status){
				try {
					PushModel.this.callback(this, url, jo, status); // 父类处理回调
					if (jo == null) {
						return;
					}
					userpushSwitchResponse response = new userpushSwitchResponse();
					response.fromJson(jo);
					if (response.succeed == 1) {
						config = response.config;
						PushModel.this.OnMessageResponse(url, jo, status);
					}else {
						PushModel.this.callback(url, response.error_code, response.error_desc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sid", request.sid);
		params.put("uuid", request.uuid);
		params.put("push_switch", request.push_switch);
		callback.url(ApiInterface.PUSH_SWITCH).type(JSONObject.class).params(params);
		PushModel.this.ajax(callback);
	}
	
	public void pushUpdate(){
		shared = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		editor = shared.edit();
		
		pushupdateRequest request = new pushupdateRequest();
		request.sid = SESSION.getInstance().sid;
		request.uuid = MarathonApp.getDeviceId(mContext);
		// An id that was never saved under these keys is sent as an empty string.
		request.channel_id =shared.getString("baidu_channelid", "");
		// The platform is sent as 2, the ANDROID value.
		request.platform = ENUM_PLATFORM.ANDROID.value();
		request.token = shared.getString("baidu_userid", "");
		
		NetworkCallback<JSONObject> callback = new NetworkCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status){
				try {
					PushModel.this.callback(this, url, jo, status);
					if (jo == null) {
						return;
					}
					pushupdateResponse response = new pushupdateResponse();
					response.fromJson(jo);
					if (response.succeed == 1) {
						PushModel.this.OnMessageResponse(url, jo, status);
					}else {
						PushModel.this.callback(url, response.error_code, response.error_desc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sid", request.sid);
		params.put("uuid", request.uuid);
		params.put("channel_id", request.channel_id);
		params.put("platform", request.platform);
		params.put("token", request.token);
		callback.url(ApiInterface.PUSH_UPDATE).type(JSONObject.class).params(params);
		PushModel.this.ajax(callback);
	}
	
	
}
