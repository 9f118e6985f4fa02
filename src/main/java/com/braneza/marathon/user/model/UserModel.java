/*
 * Builds the parameters for each account call, sends them through BaseModel and, on a successful
 * reply, writes the returned data into SESSION, the preferences and the user field before passing
 * the reply on to listeners. Sign in, sign up, password reset and password change fill a request
 * object and turn its JSON into a map. Profile and avatar changes build the map directly from
 * sessionParams. Calls made after sign in read uid and sid from SESSION, so they depend on a
 * session that saveLogin or other code has already set.
 */
package com.braneza.marathon.user.model;

import android.content.Context;

import com.braneza.marathon.MarathonApp;
import com.braneza.marathon.SESSION;
import com.braneza.marathon.user.acitvity.UpdateNicknameActivity;
import com.braneza.marathon.user.protocol.ApiInterface;
import com.braneza.marathon.user.protocol.CONFIG;
import com.braneza.marathon.user.protocol.ENUM_DEVICE;
import com.braneza.marathon.user.protocol.ENUM_PLATFORM;
import com.braneza.marathon.user.protocol.USER;
import com.braneza.marathon.user.protocol.userforget_passwordRequest;
import com.braneza.marathon.user.protocol.usersigninRequest;
import com.braneza.marathon.user.protocol.usersignupRequest;
import com.braneza.marathon.user.protocol.userupdate_passwordRequest;
import com.braneza.marathon.user.protocol.userupdate_profileResponse;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.NetworkCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls: sign in, sign up, password reset and profile changes. A successful sign in
 * stores the session in SESSION and the prefs; profile and avatar changes store the returned user
 * in user and in pref "user".
 */
public class UserModel extends BaseModel {

	/**
	 * Holds the last user returned by sign in or by a profile or avatar change; it stays null on
	 * this instance until one of those succeeds.
	 */
	public USER user;

	public UserModel(Context context) {
		super(context);
	}

	/**
	 * Besides the credentials, sends the platform and device type, the device id from MarathonApp
	 * and protocol version 1. A JSONException while building the map is printed, and nothing is
	 * sent.
	 */
	public void login(String username, String password) {
		usersigninRequest request = new usersigninRequest();
		request.username = username;
		request.password = password;
		request.platform_type = ENUM_PLATFORM.ANDROID.value();
		request.device_type = ENUM_DEVICE.APHONE.value();
		request.device_uuid = MarathonApp.getDeviceId(mContext);
		request.ver = 1;
		try {
			send(ApiInterface.USER_SIGNIN, Utils.transformJsonToMap(request.toJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void signup(String username, String password, String nickname, int question, String answer) {
		usersignupRequest request = new usersignupRequest();
		request.username = username;
		request.password = password;
		request.nickname = nickname;
		request.question = question;
		request.answer = answer;
		try {
			send(ApiInterface.USER_SIGNUP, Utils.transformJsonToMap(request.toJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void forgetPassword(String username, int question, String answer) {
		userforget_passwordRequest request = new userforget_passwordRequest();
		request.username = username;
		request.question = question;
		request.answer = answer;
		try {
			send(ApiInterface.USER_FORGET_PASSWORD, Utils.transformJsonToMap(request.toJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only the field that type picks, under its USER json key. Type 2 (gender) comes from
	 * ChangeGenderActivity, the others from UpdateNicknameActivity.
	 */
	public void updateProfile(USER user, int type) {
		// Starts from sid, uid and ver and adds at most one field, so an unknown type falls to
		// default and sends only the session fields.
		Map<String, Object> params = sessionParams();
		switch (type) {
			case UpdateNicknameActivity._CHANGE_NICKNAME_TYPE:
				params.put("nickname", user.nickname);
				break;
			// Gender uses the literal 2, so no UpdateNicknameActivity type constant may equal 2,
			// or the duplicate case label would not compile.
			case 2:
				params.put("gender", user.gender);
				break;
			case UpdateNicknameActivity._CHANGE_HEIGHT_TYPE:
				params.put("height", user.height);
				break;
			case UpdateNicknameActivity._CHANGE_WEIGHT_TYPE:
				params.put("weight", user.weight);
				break;
			case UpdateNicknameActivity._CHANGE_BUST_TYPE:
				params.put("bust", user.bust);
				break;
			case UpdateNicknameActivity._CHANGE_WAIST_TYPE:
				params.put("waist", user.waist);
				break;
			case UpdateNicknameActivity._CHANGE_HIPLINE_TYPE:
				params.put("hips", user.hips);
				break;
			case UpdateNicknameActivity._CHANGE_FOOT_LONG_TYPE:
				params.put("foot_length", user.foot_length);
				break;
			case UpdateNicknameActivity._CHANGE_FOOT_WIDTH_TYPE:
				params.put("foot_width", user.foot_width);
				break;
			default:
				break;
		}
		send(ApiInterface.USER_UPDATE_PROFILE, params);
	}

	/**
	 * A File param makes the request multipart, with the part named "avatar".
	 */
	public void updateAvatar(File file) {
		// Sends the same session fields as updateProfile plus the image file; the reply takes the
		// profile branch in send and replaces the stored user.
		Map<String, Object> params = sessionParams();
		params.put("avatar", file);
		send(ApiInterface.USER_UPDATE_AVATAR, params);
	}

	public void updatePassword(String oldPassword, String newPassword) {
		userupdate_passwordRequest request = new userupdate_passwordRequest();
		// uid and sid come from the session set at sign in; UpdatePasswordActivity trims and
		// checks both passwords before calling.
		request.uid = SESSION.getInstance().uid;
		request.sid = SESSION.getInstance().sid;
		request.old_password = oldPassword;
		request.password = newPassword;
		request.ver = 1;
		try {
			send(ApiInterface.USER_UPDATE_PASSWORD, Utils.transformJsonToMap(request.toJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh map on each call, so fields added for one request never leak into another.
	 */
	private Map<String, Object> sessionParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sid", SESSION.getInstance().sid);
		params.put("uid", SESSION.getInstance().uid);
		params.put("ver", 1);
		return params;
	}

	/**
	 * succeed == 1 stores what the reply carries and notifies the listeners; anything else goes to
	 * the error callback.
	 */
	private void send(String path, Map<String, Object> params) {
		// BaseModel's callback(this, ...) runs first for every reply, a null body included, before
		// any success handling below.
		NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				UserModel.this.callback(this, url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					// optInt gives 0 when succeed is absent, so such a reply counts as an error
					// and goes out with error_code and error_desc, which become 0 and the empty
					// string when missing.
					if (jo.optInt("succeed") == 1) {
						if (url.endsWith(ApiInterface.USER_SIGNIN)) {
							saveLogin(jo);
						} else if (url.endsWith(ApiInterface.USER_UPDATE_PROFILE) || url.endsWith(ApiInterface.USER_UPDATE_AVATAR)) {
							userupdate_profileResponse response = new userupdate_profileResponse();
							response.fromJson(jo);
							saveUser(response.user);
						}
						// Listeners are told only after the session and user have been stored, so
						// a listener that reads SESSION or the prefs sees the new values.
						UserModel.this.OnMessageResponse(url, jo, status);
					} else {
						UserModel.this.callback(url, jo.optLong("error_code"), jo.optString("error_desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The reply URL is checked with endsWith against the same ApiInterface constants used here
		// as the request path.
		cb.url(path).type(JSONObject.class).params(params);
		ajaxProgress(cb);
	}

	/**
	 * Copies uid and sid into the in-memory SESSION and into the editor, sets isLogin and stores
	 * config.push; saveUser then commits all of these together with the user JSON.
	 */
	private void saveLogin(JSONObject jo) throws JSONException {
		JSONObject session = jo.optJSONObject("session");
		SESSION.getInstance().uid = session.optString("uid");
		SESSION.getInstance().sid = session.optString("sid");

		USER user = new USER();
		user.fromJson(jo.optJSONObject("user"));
		CONFIG config = new CONFIG();
		config.fromJson(jo.optJSONObject("config"));

		editor.putString("uid", SESSION.getInstance().uid);
		editor.putString("sid", SESSION.getInstance().sid);
		editor.putBoolean("isLogin", true);
		editor.putInt("push", config.push);
		saveUser(user);
	}

	/**
	 * This is the only place in the class that commits the editor, so values that saveLogin puts
	 * are written to the preferences here.
	 */
	private void saveUser(USER user) throws JSONException {
		this.user = user;
		editor.putString("user", user.toJson().toString());
		editor.commit();
	}
}
