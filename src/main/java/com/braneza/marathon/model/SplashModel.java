/*
 * Fetches the current launch image description from the server and compares its update_time with
 * the reply saved from the previous run. It downloads the image into the app's splash folder when
 * the image is new or unchanged. getSplashUpdate saves each successful reply under SPLASH_LIST in
 * the user_info preferences, so the next run compares against it, and loadImage records
 * SPLASH_REFRESH_TIME each time it is called.
 */
package com.braneza.marathon.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import app.ElephantApp;

import com.braneza.marathon.MarathonAppConst;
import com.braneza.marathon.protocol.SPLASH;
import com.braneza.marathon.protocol.splashRequest;
import com.braneza.marathon.protocol.splashResponse;

import framework.helper.ImageUtil;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.NetworkCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashModel extends BaseModel {

	// 从服务端获取到的启动页列表(目前只使用其中一个)
	public ArrayList<SPLASH> splashList = new ArrayList<SPLASH>();
	/**
	 * Process-wide Universal Image Loader instance; its loadImage downloads asynchronously and
	 * finishes in the listener below.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Context context;

	public SplashModel(Context aContext) {
		super(aContext);
		this.context = aContext;
		// Preferences that hold the saved splash reply and the refresh time; the editor is kept
		// for both writes.
		shared = aContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		editor = shared.edit();
	}

	// 获取最新启动画面
	public void getSplashUpdate() {
		splashRequest request = new splashRequest();
		request.ver = 1;

		NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					if (jo != null) {
						splashResponse response = new splashResponse();
						response.fromJson(jo);
						// The list is reset to the one new splash before succeed is checked, so it
						// holds that entry even on a failed reply.
						splashList.clear();
						splashList.add(response.splash);

						// Read before the new reply is saved below, so the comparison is against
						// the previous run's data.
						String temp_splashList = shared.getString("SPLASH_LIST",
								"");
						splashResponse sp_response = null;
						if (!"".equals(temp_splashList)
								&& temp_splashList.length() > 0) {
							sp_response = new splashResponse();
							sp_response.fromJson(new JSONObject(temp_splashList));
						}

						if (response.succeed == 1) {
							if (response.splash != null
									&& response.splash.update_time != null) {
								// 因为目前只有一张(暂时不用循环)
								for (int i = 0; i < splashList.size(); i++) {
									SPLASH splash = splashList.get(i);
									// Download when nothing older is stored or the stored time is
									// not later than the new one. For example, stored 1000 and new
									// 1000 loads again, while stored 1200 and new 1000 skips.
									if (sp_response == null
											|| sp_response.splash == null
											|| sp_response.splash.update_time == null
											|| Long.parseLong(sp_response.splash.update_time) <= Long
													.parseLong(splash.update_time)) {
										// 先加载图片，判断是否有更新
										loadImage(splash);
									}
								}
							}
							// 将最新启动画面更新时间set进来
							editor.putString("SPLASH_LIST", jo.toString());
							editor.commit();

							// Reached only when succeed is 1, and only after the reply has been
							// saved.
							OnMessageResponse(url, jo, status);
						}
					}

				} catch (JSONException e) {

				}
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ver", 1);
		cb.url("/splash").type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	private void loadImage(SPLASH splash) {
		if (splash != null && splash.photo != null
				&& splash.photo.large != null) {
			imageLoader.loadImage(splash.photo.large, ElephantApp.options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							File file_dir = new File(MarathonAppConst.FILEPATH
									+ "splash");
							if (!file_dir.exists()) {
								file_dir.mkdirs();
							}
							// substring from the last slash keeps the slash, so for a URI ending
							// in /a.jpg the path becomes the splash folder followed by /a.jpg.
							File file = new File(
									file_dir
											+ imageUri.substring(imageUri
													.lastIndexOf("/")));

							// An image already saved under that name is not written again.
							if (!file.exists()) {
								ImageUtil.saveMyBitmap(
										MarathonAppConst.FILEPATH
												+ "splash"
												+ imageUri
														.substring(imageUri
																.lastIndexOf("/")),
										loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		// Written even when there is no image URL to load, and at the moment the download starts
		// rather than when it completes.
		editor.putLong("SPLASH_REFRESH_TIME", new Date().getTime());
		editor.apply();
	}
}
