/*
 * Registration screen that collects a login name, a nickname, a password with its confirmation, a
 * security question and its answer, plus agreement to the terms, and then calls UserModel.signup.
 * The question dialog writes the chosen index into questionId and the question text into its view.
 * Tapping the agreement image flips isSelected and swaps the image. verifyContent checks the
 * fields in a fixed order, reports the first failure with a toast, and sends the request only when
 * all checks pass. OnMessageResponse closes the screen when the signup reply arrives.
 */
package com.braneza.marathon.user.acitvity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.user.model.UserModel;

import framework.foundation.BaseActivity;
import framework.foundation.WebViewActivity;
import framework.helper.ToastUtil;
import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	
	/**
	 * Agreement starts as checked.
	 */
	private boolean isSelected = true;

	private LinearLayout mBack;
	private TextView mTitle;
	private ImageView mSelected;
	private EditText mUserName;
	private TextView mPasswordProblem;
	private EditText mNickname;
	private EditText mPassword;
	private EditText mPasswordConfirm;
	private Button mConfirm;
	private ImageView mProtocol;
	private TextView mLawyer;
	private EditText mAnswer;
	
	private UserModel mUserModel;
	
	private String mUserNameStr;
	private String mAnswerStr;
	private String mNicknameStr;
	private String mPasswordStr;
	/**
	 * Index into the password_problem array. It stays 0 until a question is picked.
	 */
	private int questionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		
		mBack = (LinearLayout) findViewById(R.id.top_view_back);
		mTitle = (TextView) findViewById(R.id.top_view_title);
		mSelected = (ImageView) findViewById(R.id.user_register_protocol_select);
		mUserName = (EditText) findViewById(R.id.user_register_username);
		mPasswordProblem = (TextView) findViewById(R.id.user_register_password_problem);
		mNickname = (EditText) findViewById(R.id.user_register_nickname);
		mPassword = (EditText) findViewById(R.id.user_register_password);
		mPasswordConfirm = (EditText) findViewById(R.id.user_register_password_confirm);
		mConfirm = (Button) findViewById(R.id.user_register_confirm);
		// This uses the same view id as mSelected, so both fields hold the same ImageView, and its
		// clicks land in the protocol_select case.
		mProtocol = (ImageView) findViewById(R.id.user_register_protocol_select);
		mLawyer = (TextView) findViewById(R.id.user_register_lawyer);
		mAnswer = (EditText) findViewById(R.id.user_register_answer);
		
		mTitle.setText("注册益跑网");
		mBack.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mProtocol.setOnClickListener(this);
		mPasswordProblem.setOnClickListener(this);
		mProtocol.setOnClickListener(this);
		mLawyer.setOnClickListener(this);
		
		mUserModel = new UserModel(this);
		mUserModel.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.user_register_password_problem:
			showPasswordProblem();
			break;
		case R.id.user_register_protocol_select:
			// The flag is flipped before the image is chosen, so the image always shows the new
			// state.
			isSelected = !isSelected;
			if(isSelected){
				mSelected.setImageResource(R.drawable.check_selected);
			}else{
				mSelected.setImageResource(R.drawable.check_unselected);
			}
			break;
		case R.id.user_register_lawyer:
			Intent intent = new Intent(this, WebViewActivity.class);
			// The terms page address is passed to WebViewActivity under the "weburl" extra key.
			intent.putExtra("weburl", "http://www.runsite.example/channels/about/lawyer.aspx");
			startActivity(intent);
			break;
		case R.id.user_register_confirm:
			verifyContent();
			break;
		default:
			break;
		}
	}
	
	private void showPasswordProblem() {
		// The position picked in this array becomes questionId and is sent as is, so the array
		// order fixes the meaning of each id.
		final String[] array = getResources().getStringArray(R.array.password_problem);
        
        Dialog dialog = new AlertDialog.Builder(this)
                .setItems(array, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPasswordProblem.setText(array[which]);
						questionId = which;
					}
				}).create();
        
        dialog.show();
        
	}

	private void verifyContent() {
		mUserNameStr = mUserName.getText().toString().trim();
		mNicknameStr = mNickname.getText().toString().trim();
		mPasswordStr = mPassword.getText().toString().trim();
		mAnswerStr = mAnswer.getText().toString().trim();
		String passwordConfirmStr = mPasswordConfirm.getText().toString().trim();
		String passwordProblemStr = mPasswordProblem.getText().toString().trim();
		// Order of checks: a non-empty name that looks like an email or a number, a nickname of at
		// least 4 characters, a password of at least 6, a confirmation equal to the password after
		// trimming, a chosen question, an answer, and agreement. For example, "secret1" confirmed
		// as "secret2" passes the length check and then stops at the mismatch.
		if(mUserNameStr == null || mUserNameStr.length() == 0){
			ToastUtil.toastShow(this, "请输入登录名");
			mUserName.requestFocus();
		}else if(!Utils.isEmail(mUserNameStr) && !Utils.isNumber(mUserNameStr)){
			ToastUtil.toastShow(this, "请输入正确的手机号或者邮箱");
			mUserName.requestFocus();
		}else if(mNicknameStr == null || mNicknameStr.length() == 0){
			ToastUtil.toastShow(this, "请输入昵称");
			mNickname.requestFocus();
		}else if(mNicknameStr.length() < 4){
			ToastUtil.toastShow(this, "昵称长度为4-32位");
			mNickname.requestFocus();
		}else if(mPasswordStr == null || mPasswordStr.length() == 0){
			ToastUtil.toastShow(this, "请输入密码");
			mPassword.requestFocus();
		}else if(mPasswordStr.length() < 6){
			ToastUtil.toastShow(this, "密码长度为6-18位");
			mPassword.requestFocus();
		}else if(passwordConfirmStr == null || passwordConfirmStr.length() == 0){
			ToastUtil.toastShow(this, "请输入确认密码");
			mPasswordConfirm.requestFocus();
		}else if(!mPasswordStr.equals(passwordConfirmStr)){
			ToastUtil.toastShow(this, "两次密码输入不一致");
			mPasswordConfirm.requestFocus();
		}else if(passwordProblemStr == null || passwordProblemStr.length() == 0){
			ToastUtil.toastShow(this, "请选择密码问题");
			mPasswordProblem.requestFocus();
		}else if(mAnswerStr == null || mAnswerStr.length() == 0){
			ToastUtil.toastShow(this, "请填写问题答案");
			mAnswer.requestFocus();
		}else if(!isSelected){
			ToastUtil.toastShow(this, "未同意《益跑网服务使用协议》");
		}else{
			// questionId is sent as the question's index, not its text.
			mUserModel.signup(mUserNameStr, mPasswordStr, mNicknameStr, questionId, mAnswerStr);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The reply is matched by URL suffix. On a match the screen closes and a toast reports
		// success.
		if(url.endsWith("/user/signup")){
			finish();
			ToastUtil.toastShow(this, "注册成功");
		}
	}
}
