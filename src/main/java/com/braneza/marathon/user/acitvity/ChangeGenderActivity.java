/*
 * Lets the user choose one of three gender values and send the choice to the server. The starting
 * value comes from the _GENDER extra, with the secret value as the default. mGender tracks the
 * current choice, and the three icons mirror it. Confirm sends a USER holding only that gender
 * through UserModel.updateProfile. The reply for the update_profile URL shows a toast and closes
 * the screen.
 */
package com.braneza.marathon.user.acitvity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.protocol.ENUM_GENDER;
import com.braneza.marathon.user.model.UserModel;
import com.braneza.marathon.user.protocol.USER;

import framework.foundation.BaseActivity;
import framework.helper.ToastUtil;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeGenderActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    /**
     * Intent extra key for the starting gender value, passed as an int.
     */
    public static final String _GENDER = "gender";

    private ImageView mClose;
    private TextView mTitle;
    private ImageView mConfirm;

    private LinearLayout mSecret;
    private LinearLayout mMale;
    private LinearLayout mFemale;

    private ImageView mSecretIcon;
    private ImageView mMaleIcon;
    private ImageView mFemaleIcon;

    /**
     * The current choice; row taps change it, and it is sent only when confirm is tapped.
     */
    private int mGender;

    private UserModel mUserModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.change_gender);

        mTitle = (TextView) findViewById(R.id.profile_change_title);
        mClose = (ImageView) findViewById(R.id.profile_change_close);
        mConfirm = (ImageView) findViewById(R.id.profile_change_confirm);


        mSecret = (LinearLayout) findViewById(R.id.change_gender_secret);
        mSecretIcon = (ImageView) findViewById(R.id.change_gender_secret_icon);
        mMale = (LinearLayout) findViewById(R.id.change_gender_male);
        mMaleIcon = (ImageView) findViewById(R.id.change_gender_male_icon);
        mFemale = (LinearLayout) findViewById(R.id.change_gender_female);
        mFemaleIcon = (ImageView) findViewById(R.id.change_gender_female_icon);

        mTitle.setText("修改性别");
        mGender = this.getIntent().getIntExtra(_GENDER, ENUM_GENDER.SECRET.value());
        // Exactly one icon is marked selected here. A value that matches none of the three leaves
        // every icon as the layout set it.
        if (mGender == ENUM_GENDER.SECRET.value()) {
            mSecretIcon.setImageResource(R.drawable.list_item_selected_v2);
            mMaleIcon.setImageResource(R.drawable.list_item_normal);
            mFemaleIcon.setImageResource(R.drawable.list_item_normal);

        } else if (mGender == ENUM_GENDER.MALE.value()) {

            mSecretIcon.setImageResource(R.drawable.list_item_normal);
            mMaleIcon.setImageResource(R.drawable.list_item_selected_v2);
            mFemaleIcon.setImageResource(R.drawable.list_item_normal);

        } else if (mGender == ENUM_GENDER.FEMALE.value()) {
            mSecretIcon.setImageResource(R.drawable.list_item_normal);
            mMaleIcon.setImageResource(R.drawable.list_item_normal);
            mFemaleIcon.setImageResource(R.drawable.list_item_selected_v2);
        }

        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mSecret.setOnClickListener(this);
        mMale.setOnClickListener(this);
        mFemale.setOnClickListener(this);

        mUserModel = new UserModel(this);
        mUserModel.addResponseListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_change_close:
                // Closing discards the choice without contacting the server.
                this.finish();
                break;
            case R.id.profile_change_confirm:
                // A fresh USER carries only the chosen gender into updateProfile.
                USER user = new USER();
                user.gender = mGender;
                mUserModel.updateProfile(user, 2);

                break;
            case R.id.change_gender_secret:
                // Each row tap sets mGender and moves the selected icon to that row; nothing is
                // saved until confirm is tapped.
                mGender = ENUM_GENDER.SECRET.value();
                mSecretIcon.setImageResource(R.drawable.list_item_selected_v2);
                mMaleIcon.setImageResource(R.drawable.list_item_normal);
                mFemaleIcon.setImageResource(R.drawable.list_item_normal);
                break;
            case R.id.change_gender_male:
                mGender = ENUM_GENDER.MALE.value();
                mSecretIcon.setImageResource(R.drawable.list_item_normal);
                mMaleIcon.setImageResource(R.drawable.list_item_selected_v2);
                mFemaleIcon.setImageResource(R.drawable.list_item_normal);
                break;
            case R.id.change_gender_female:
                mGender = ENUM_GENDER.FEMALE.value();
                mSecretIcon.setImageResource(R.drawable.list_item_normal);
                mMaleIcon.setImageResource(R.drawable.list_item_normal);
                mFemaleIcon.setImageResource(R.drawable.list_item_selected_v2);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The toast and finish run only for a reply whose URL ends with /user/update_profile.
        if(url.endsWith("/user/update_profile")) {
            ToastUtil.toastShow(this,"修改成功");
            this.finish();

        }
    }
}
