/*
 * Shows the change-password form, validates its three fields when Save is tapped and passes the
 * old and new password to a UserModel, whose success reply closes the screen. onCreate binds the
 * views and registers this activity as the model's response listener before any click can send a
 * request. onClick sends Back to finish and Save to updatePassword, and OnMessageResponse finishes
 * the activity once the server accepts the change.
 */
package com.braneza.marathon.user.acitvity;

import android.os.Bundle;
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

/**
 * Changes the password: the old one, then the new one twice. Passwords are trimmed and need at
 * least 6 characters, as at sign in.
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    private LinearLayout mBack;
    private TextView mTitle;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mRepeatPassword;
    private Button mSave;

    private UserModel mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);

        mBack = (LinearLayout) findViewById(R.id.top_view_back);
        mTitle = (TextView) findViewById(R.id.top_view_title);
        mOldPassword = (EditText) findViewById(R.id.update_password_old);
        mNewPassword = (EditText) findViewById(R.id.update_password_new);
        mRepeatPassword = (EditText) findViewById(R.id.update_password_repeat);
        mSave = (Button) findViewById(R.id.update_password_save);

        mTitle.setText("修改密码");
        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);

        // The model belongs to this activity, and the activity registers as its listener, so
        // replies to updatePassword come back to OnMessageResponse below.
        mUserModel = new UserModel(this);
        mUserModel.addResponseListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.update_password_save:
                updatePassword();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, which shows a toast and focuses that
     * field, so an empty old password reports the empty case rather than the length case. Lengths
     * are taken after trimming, so "  abc12  " counts as 5 characters and is rejected. The repeat
     * field is compared with the new one after both are trimmed, and the request is sent only when
     * every check passes.
     */
    private void updatePassword() {
        String oldPwd = mOldPassword.getText().toString().trim();
        String newPwd = mNewPassword.getText().toString().trim();
        String repeatPwd = mRepeatPassword.getText().toString().trim();
        if (oldPwd.length() == 0) {
            ToastUtil.toastShow(this, "请输入原密码");
            mOldPassword.requestFocus();
        } else if (oldPwd.length() < 6) {
            ToastUtil.toastShow(this, "密码长度为6-18位");
            mOldPassword.requestFocus();
        } else if (newPwd.length() == 0) {
            ToastUtil.toastShow(this, "请输入新密码");
            mNewPassword.requestFocus();
        } else if (newPwd.length() < 6) {
            ToastUtil.toastShow(this, "密码长度为6-18位");
            mNewPassword.requestFocus();
        } else if (!newPwd.equals(repeatPwd)) {
            ToastUtil.toastShow(this, "两次密码输入不一致");
            mRepeatPassword.requestFocus();
        } else {
            mUserModel.updatePassword(oldPwd, newPwd);
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith("/user/update_password")) {
            ToastUtil.toastShow(this, "修改成功");
            this.finish();
        }
    }
}
