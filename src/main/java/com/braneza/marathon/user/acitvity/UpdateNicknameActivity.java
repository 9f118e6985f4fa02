/*
 * Shows one edit box, checks its text by field type and sends it through UserModel.updateProfile
 * as the only filled field of a new USER. The reply for /user/update_profile then shows a success
 * toast and closes the screen. The type, title and prefilled text come from the starting intent
 * and are read once in onCreate. mType chooses both the check applied and the USER field that is
 * set.
 */
package com.braneza.marathon.user.acitvity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.user.model.UserModel;
import com.braneza.marathon.user.protocol.USER;

import framework.foundation.BaseActivity;
import framework.helper.ToastUtil;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one profile field: the nickname or a body measurement, picked by the _TYPE extra. The
 * type is passed on to UserModel.updateProfile (gender uses 2, in ChangeGenderActivity).
 */
public class UpdateNicknameActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    public static final String _TITLE = "title";
    public static final String _TYPE = "type";
    public static final String _TEXT = "text";

    /**
     * Each value picks one USER field in save. A type not listed here still goes through the
     * number check and is sent with no field filled.
     */
    public static final int _CHANGE_NICKNAME_TYPE = 1;
    public static final int _CHANGE_HEIGHT_TYPE = 3;
    public static final int _CHANGE_WEIGHT_TYPE = 4;
    public static final int _CHANGE_BUST_TYPE = 5;
    public static final int _CHANGE_WAIST_TYPE = 6;
    public static final int _CHANGE_HIPLINE_TYPE = 7;
    public static final int _CHANGE_FOOT_LONG_TYPE = 8;
    public static final int _CHANGE_FOOT_WIDTH_TYPE = 9; // 脚宽

    private LinearLayout mBack;
    private TextView mTitle;
    private EditText mText;
    private Button mSave;

    private int mType;
    private UserModel mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_nickname);

        mBack = (LinearLayout) findViewById(R.id.top_view_back);
        mTitle = (TextView) findViewById(R.id.top_view_title);
        mText = (EditText) findViewById(R.id.update_nickname_text);
        mSave = (Button) findViewById(R.id.update_nickname_save);

        // A missing extra falls back to the nickname type, so text input and the nickname checks
        // apply.
        mType = getIntent().getIntExtra(_TYPE, _CHANGE_NICKNAME_TYPE);
        // A missing title extra shows as "修改null", because string concatenation writes a null as
        // "null".
        mTitle.setText("修改" + getIntent().getStringExtra(_TITLE));
        if (mType != _CHANGE_NICKNAME_TYPE) {
            // Measurements get a number keypad with a decimal point; save still checks the text
            // itself.
            mText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        String text = getIntent().getStringExtra(_TEXT);
        if (text != null) {
            mText.setText(text);
            // Puts the cursor after the prefilled text, so typing continues from its end.
            mText.setSelection(text.length());
        }

        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);

        mUserModel = new UserModel(this);
        // Registers this screen, so OnMessageResponse receives the reply to updateProfile.
        mUserModel.addResponseListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.update_nickname_save:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        // The text is trimmed, so a box holding only spaces counts as empty for the nickname
        // check.
        String text = mText.getText().toString().trim();
        if (mType == _CHANGE_NICKNAME_TYPE) {
            if (text.length() == 0) {
                ToastUtil.toastShow(this, "请输入昵称");
                return;
            } else if (text.length() < 4) {
                ToastUtil.toastShow(this, "昵称长度为4-32位");
                return;
            }
        } else if (!text.matches("\\d+(\\.\\d+)?")) {
            ToastUtil.toastShow(this, "请输入正确的数字");
            return;
        }

        // A fresh USER carries only the edited field; every other field stays at its default.
        USER user = new USER();
        switch (mType) {
            case _CHANGE_NICKNAME_TYPE:
                user.nickname = text;
                break;
            case _CHANGE_HEIGHT_TYPE:
                user.height = text;
                break;
            case _CHANGE_WEIGHT_TYPE:
                user.weight = text;
                break;
            case _CHANGE_BUST_TYPE:
                user.bust = text;
                break;
            case _CHANGE_WAIST_TYPE:
                user.waist = text;
                break;
            case _CHANGE_HIPLINE_TYPE:
                user.hips = text;
                break;
            case _CHANGE_FOOT_LONG_TYPE:
                user.foot_length = text;
                break;
            case _CHANGE_FOOT_WIDTH_TYPE:
                user.foot_width = text;
                break;
            default:
                break;
        }
        // mType goes along with the user so the model knows which single field is being changed.
        mUserModel.updateProfile(user, mType);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Matched by URL suffix, so other replies reaching this listener are ignored. The screen
        // closes only here, after a reply arrives, not when save is tapped.
        if (url.endsWith("/user/update_profile")) {
            ToastUtil.toastShow(this, "修改成功");
            this.finish();
        }
    }
}
