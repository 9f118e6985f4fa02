/*
 * Lets a user ask the server to reset a forgotten password by entering a login name, choosing a
 * security question from a dialog and typing its answer. The question dialog stores the chosen
 * position in mProblemId and shows its text. The commit handler checks that each field is
 * non-empty, in a fixed order, and then passes the name, the index and the answer to
 * UserModel.forgetPassword. Replies come back through OnMessageResponse because onCreate registers
 * this activity as a listener on the model.
 */
package com.braneza.marathon.user.acitvity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.user.model.UserModel;

import framework.foundation.BaseActivity;
import framework.helper.ToastUtil;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFindPasswordActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private LinearLayout mBack;
	private TextView mTitle;
	private TextView mProblem;
	private EditText mAnswer;
	private Button mCommit;
	private EditText mUsername;
	private TextView mTips;

	private UserModel mUserModel;
	private String mUsernameStr;
	private String mAnswerStr;
	/**
	 * Position of the question chosen in the dialog. It stays 0 until a choice is made.
	 */
	private int mProblemId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_find_password);
		
		mBack = (LinearLayout) findViewById(R.id.top_view_back);
		mTitle = (TextView) findViewById(R.id.top_view_title);
		mTips = (TextView) findViewById(R.id.user_find_password_tips);
		mUsername = (EditText) findViewById(R.id.user_find_password_username);
		mProblem = (TextView) findViewById(R.id.user_find_password_problem);
		mAnswer =(EditText) findViewById(R.id.user_find_password_answer);
		mCommit = (Button) findViewById(R.id.user_find_password_commit);
		
		mTitle.setText("密码查询");
		mBack.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		// Html.fromHtml renders the font and u tags, so the contact address inside the help text
		// shows green and underlined.
		mTips.setText(Html.fromHtml("如您忘记密码提示问题、登录账号名称或其他相关信息，请将您的身份证扫描件（拍照亦可）、报过名的赛事及相关项目一并发送至"
								+ "<font color='green'><u>info@runsite.example</u></font>"
								+ "并附上您的联系方式，我们会在3个工作日内进行核实并由后台恢复至初始密码，完成后主动与您联系告知，谢谢"));
		
		mProblem.setOnClickListener(this);
		mUserModel = new UserModel(this);
		mUserModel.addResponseListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.user_find_password_problem:
			showPasswordProblem();
			break;
		case R.id.user_find_password_commit:
			mUsernameStr = mUsername.getText().toString().trim();
			mAnswerStr = mAnswer.getText().toString().trim();
			// The question's displayed text, not mProblemId, is what shows that a question has
			// been chosen, because the index defaults to 0 either way.
			String problemStr = mProblem.getText().toString().trim();
			// Checks stop at the first empty field and show a toast and move focus there. For
			// example, an empty name with a filled answer reports only the name.
			if(mUsernameStr == null || mUsernameStr.length() == 0){
				ToastUtil.toastShow(this, "请输入登录名");
				mUsername.requestFocus();
			}else if(problemStr == null || problemStr.length() == 0){
				ToastUtil.toastShow(this, "请选择密码问题");
				mProblem.requestFocus();
			}else if(mAnswerStr == null || mAnswerStr.length() == 0){
				ToastUtil.toastShow(this, "请输入问题答案");
				mAnswer.requestFocus();
			}else{
				mUserModel.forgetPassword(mUsernameStr, mProblemId, mAnswerStr);
			}
			break;
		default:
			break;
		}
	}

	private void showPasswordProblem() {
		// The array order defines the ids. Picking the third entry sets mProblemId to 2, and that
		// index is what reaches the server, so reordering the resource changes what each id means.
		final String[] array = getResources().getStringArray(R.array.password_problem);
        
        Dialog dialog = new AlertDialog.Builder(this)
                .setItems(array, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProblem.setText(array[which]);
						mProblemId = which;
					}
				}).create();
        
        dialog.show();
        
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Replies are told apart by the end of the URL. On a match the screen closes and a toast
		// reports the reset.
		if(url.endsWith("/user/forget_password")){
			finish();
			ToastUtil.toastShow(this, "密码重置成功为123456");
		}
	}
}
