/*
 * Login screen that checks a name and password, signs in through UserModel and then asks PushModel
 * for a push update. Both models report to the same OnMessageResponse, which tells their replies
 * apart by URL suffix. As a result, the push update starts only after the sign-in reply arrives,
 * and the screen then closes. The screen also opens the find-password and register activities.
 */
package com.braneza.marathon.user.acitvity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.user.model.PushModel;
import com.braneza.marathon.user.model.UserModel;

import framework.foundation.BaseActivity;
import framework.helper.ToastUtil;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private LinearLayout mBack;
	private TextView mTitle;
	private EditText mUserName;
	private EditText mPassword;
	private Button mLoginBtn;
	private TextView mFindPassword;
	private TextView mRegisterNew;

	private UserModel mUserModel;
	private PushModel mPushModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		
		mBack = (LinearLayout) findViewById(R.id.top_view_back);
		mTitle = (TextView) findViewById(R.id.top_view_title);
		mUserName = (EditText) findViewById(R.id.user_login_username);
		mPassword = (EditText) findViewById(R.id.user_login_password);
		mLoginBtn = (Button) findViewById(R.id.user_login_btn);
		mFindPassword = (TextView) findViewById(R.id.user_login_find_password);
		mRegisterNew = (TextView) findViewById(R.id.user_login_register_new);

		mFindPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRegisterNew.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		mTitle.setText("登录益跑网");
		mBack.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mFindPassword.setOnClickListener(this);
		mRegisterNew.setOnClickListener(this);
		
		mUserModel = new UserModel(this);
		mUserModel.addResponseListener(this);
		
		// A second model shares this activity as its listener, so its replies arrive in the same
		// callback as the login replies.
		mPushModel = new PushModel(this);
		mPushModel.addResponseListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.user_login_find_password:
			// The login screen is not finished here, so it stays below the opened screen and is
			// shown again on return.
			Intent intent = new Intent(this, UserFindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.user_login_register_new:
			intent = new Intent(this, UserRegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.user_login_btn:
			//验证username和password
			userLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Both values are trimmed before checking and sending, so leading or trailing spaces never
	 * count toward the password length.
	 */
	private void userLogin() {
		String username = mUserName.getText().toString().trim();
		String pwd = mPassword.getText().toString().trim();
		// Checks run in order: an empty name, then an empty password, then a password shorter than
		// 6 characters. For example, a 5-character password stops at the length check. Only the
		// lower bound is checked here.
		if(username == null || username.length() == 0){
			ToastUtil.toastShow(this, "请输入登录名");
			mUserName.requestFocus();
		}else if(pwd == null || pwd.length() == 0){
			ToastUtil.toastShow(this, "请输入密码");
			mPassword.requestFocus();
		}else if(pwd.length() < 6){
			ToastUtil.toastShow(this, "密码长度为6-18位");
			mPassword.requestFocus();
		}else{
			mUserModel.login(username, pwd);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The push update is issued before finish(), while the activity is still alive. The branch
		// for the push reply does nothing.
		if(url.endsWith("/user/signin")){
			mPushModel.pushUpdate();
			finish();
		}else if(url.endsWith("/push/update")){
			
		}
	}
}
