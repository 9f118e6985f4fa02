/*
 * Fetches the banner list for the current session by sending its sid to /banner through the
 * inherited ajax call. On a successful reply the handler stores the banners in bannerlist and then
 * calls OnMessageResponse. On a failed reply it passes the server's error code and description to
 * the inherited callback instead.
 */
package com.braneza.marathon.user.model;

import android.content.Context;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.BANNER;
import com.braneza.marathon.protocol.bannerlistRequest;
import com.braneza.marathon.protocol.bannerlistResponse;

import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.NetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerModel extends BaseModel {
	
	/**
	 * Stays null until a reply with succeed 1 arrives, and each later success replaces the whole
	 * list.
	 */
	public ArrayList<BANNER> bannerlist;
	
	public BannerModel(Context context) {
		super(context);
		
	}
	
	public void getBannerList(){
		bannerlistRequest request = new bannerlistRequest();
		request.sid = SESSION.getInstance().sid;
		
		NetworkCallback<JSONObject> callback = new NetworkCallback<JSONObject>(){
			@Override
			public void callback(String url,JSONObject jo,AjaxStatus status){
				// Runs for every reply, a null body included, before any parsing.
				BannerModel.this.callback(this, url, jo, status);
				try {
					if (jo == null) {
						return;
					}
					bannerlistResponse response = new bannerlistResponse();
					response.fromJson(jo);
					// Any succeed value other than 1 goes to the error path and leaves bannerlist
					// unchanged.
					if (response.succeed == 1) {
						bannerlist = response.banners;
						BannerModel.this.OnMessageResponse(url, jo, status); // 请求成功
					}else {
						/* 请求失败 */
						BannerModel.this.callback(url, response.error_code, response.error_desc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("sid", request.sid);
		callback.url("/banner").type(JSONObject.class).params(params);
		BannerModel.this.ajax(callback);
	}
	

}
