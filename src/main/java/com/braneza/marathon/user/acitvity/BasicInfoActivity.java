/*
 * Shows the signed-in user's profile fields, lets each one be edited, and replaces the avatar with
 * a picked or photographed picture. Each time the screen returns to the front, onResume loads the
 * user stored as JSON in the "user_info" preferences into mUserModel.user, and initData fills the
 * rows from it. Tapping a text row opens UpdateNicknameActivity with a title, a field type and the
 * current value, and the gender row opens ChangeGenderActivity. The avatar path runs through
 * choosePicture, then a gallery or camera result, then a crop, then a downscale and
 * mUserModel.updateAvatar. The reply to that upload redraws the head image in OnMessageResponse.
 */
package com.braneza.marathon.user.acitvity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.MarathonApp;
import com.braneza.marathon.MarathonAppConst;
import com.braneza.marathon.R;
import com.braneza.marathon.protocol.ENUM_GENDER;
import com.braneza.marathon.user.model.UserModel;
import com.braneza.marathon.user.protocol.USER;

import framework.foundation.BaseActivity;
import framework.helper.ImageUtil;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import uiComponent.commView.RoundedWebImageView;

/**
 * Acts as the click handler for every row and as the listener for replies from its own UserModel.
 */
public class BasicInfoActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    private LinearLayout mNicknameView;
    private LinearLayout mGenderView;
    private LinearLayout mHeightView;
    private LinearLayout mWeightView;
    private LinearLayout mBustView;
    private LinearLayout mWaistView;
    private LinearLayout mHiplineView;
    private LinearLayout mFootLongView;
    private LinearLayout mFootWidthView;
    private LinearLayout mPassword;
    private LinearLayout mHeadImg;

    private LinearLayout mBack;
    private TextView mTitle;

    private TextView mNickName;
    private TextView mGender;
    private TextView mHeight;
    private TextView mWeight;
    private TextView mBust;
    private TextView mWaist;
    private TextView mHipline;
    private TextView mFootLong;
    private TextView mFootWidth;
    private SharedPreferences mShared;

    private RoundedWebImageView mHead;
    private UserModel mUserModel;

    /**
     * Folder for camera shots, created on first use and then kept for the life of the activity.
     */
    private File mPhotographDir;
    /**
     * Folder where the crop output is written; it is the same img folder as mPhotographDir but is
     * created separately.
     */
    private File mAlbumFile;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery pick,
     * a camera shot and a finished crop apart.
     */
    private static final int AVATAR_ALBUM = 1;
    private static final int AVATAR_PHOTOGRAPH = 2;
    private static final int AVATAR_ZOOM = 3;
    /**
     * Path of the image as it moves through the avatar steps: first the camera file, then the crop
     * output, then the downscaled copy that is uploaded.
     */
    private String mImagePath;
    /**
     * Where the camera is told to save its picture; it is kept in a field because onActivityResult
     * reads the picture from this path, not from the returned intent.
     */
    private String mPhotographPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_basic_info);

        mBack = (LinearLayout) findViewById(R.id.top_view_back);
        mTitle = (TextView) findViewById(R.id.top_view_title);

        mNicknameView = (LinearLayout) findViewById(R.id.basic_info_nickname_view);
        mNickName = (TextView) findViewById(R.id.basic_info_nickname);

        mGenderView = (LinearLayout) findViewById(R.id.basic_info_gender_view);
        mGender = (TextView) findViewById(R.id.basic_info_gender);

        mHeightView = (LinearLayout) findViewById(R.id.basic_info_height_view);
        mHeight = (TextView) findViewById(R.id.basic_info_height);

        mWeightView = (LinearLayout) findViewById(R.id.basic_info_weight_view);
        mWeight = (TextView) findViewById(R.id.basic_info_weight);

        mBustView = (LinearLayout) findViewById(R.id.basic_info_bust_view);
        mBust = (TextView) findViewById(R.id.basic_info_bust);

        mWaistView = (LinearLayout) findViewById(R.id.basic_info_waist_view);
        mWaist = (TextView) findViewById(R.id.basic_info_waist);

        mHiplineView = (LinearLayout) findViewById(R.id.basic_info_hipline_view);
        mHipline = (TextView) findViewById(R.id.basic_info_hipline);

        mFootLongView = (LinearLayout) findViewById(R.id.basic_info_foot_long_view);
        mFootLong = (TextView) findViewById(R.id.basic_info_foot_long);

        mFootWidthView = (LinearLayout) findViewById(R.id.basic_info_foot_weight_view);
        mFootWidth = (TextView) findViewById(R.id.basic_info_foot_weight);

        mPassword = (LinearLayout) findViewById(R.id.basic_info_password);

        mHead = (RoundedWebImageView) findViewById(R.id.basic_info_round_head);
        mHeadImg = (LinearLayout) findViewById(R.id.basic_info_update_head);

        // Private preferences file from which onResume reads the stored user as JSON.
        mShared = getSharedPreferences("user_info", MODE_PRIVATE);

        mUserModel = new UserModel(this);
        // Registers this activity so that OnMessageResponse receives the model's network replies.
        mUserModel.addResponseListener(this);

        mBack.setOnClickListener(this);
        mTitle.setText("基本信息");

        mNicknameView.setOnClickListener(this);
        mGenderView.setOnClickListener(this);
        mHeightView.setOnClickListener(this);
        mWeightView.setOnClickListener(this);
        mBustView.setOnClickListener(this);
        mWaistView.setOnClickListener(this);
        mHiplineView.setOnClickListener(this);
        mFootLongView.setOnClickListener(this);
        mFootWidthView.setOnClickListener(this);
        mPassword.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.basic_info_nickname_view:
                Intent updateNicknameIntent = new Intent(this, UpdateNicknameActivity.class);
                // The nickname, height, weight, bust, waist, hip and foot rows all reuse
                // UpdateNicknameActivity; _TYPE tells it which field is edited and _TEXT carries
                // the current value.
                updateNicknameIntent.putExtra(UpdateNicknameActivity._TITLE, "昵称");
                updateNicknameIntent.putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_NICKNAME_TYPE);
                updateNicknameIntent.putExtra(UpdateNicknameActivity._TEXT, mUserModel.user.nickname);
                startActivity(updateNicknameIntent);
                break;
            case R.id.basic_info_password:
                startActivity(new Intent(this, UpdatePasswordActivity.class));
                break;
            case R.id.basic_info_gender_view:
                Intent updateGenderIntent = new Intent(this, ChangeGenderActivity.class);
                // Gender travels as an int, and ChangeGenderActivity falls back to the secret
                // value when the extra is absent.
                updateGenderIntent.putExtra(ChangeGenderActivity._GENDER, mUserModel.user.gender);
                startActivity(updateGenderIntent);
                break;
            case R.id.basic_info_height_view:

                Intent updateHeightIntent = new Intent(this, UpdateNicknameActivity.class);
                updateHeightIntent.putExtra(UpdateNicknameActivity._TITLE, "身高");
                updateHeightIntent.putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_HEIGHT_TYPE);
                updateHeightIntent.putExtra(UpdateNicknameActivity._TEXT, mUserModel.user.height);
                startActivity(updateHeightIntent);
                break;
            case R.id.basic_info_weight_view:
                Intent updateWeightIntent = new Intent(this, UpdateNicknameActivity.class);
                updateWeightIntent.putExtra(UpdateNicknameActivity._TITLE, "体重");
                updateWeightIntent.putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_WEIGHT_TYPE);
                updateWeightIntent.putExtra(UpdateNicknameActivity._TEXT, mUserModel.user.weight);
                startActivity(updateWeightIntent);
                break;
            case R.id.basic_info_bust_view:
                Intent updateBustIntent = new Intent(this, UpdateNicknameActivity.class);
                updateBustIntent.putExtra(UpdateNicknameActivity._TITLE, "胸围");
                updateBustIntent.putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_BUST_TYPE);
                updateBustIntent.putExtra(UpdateNicknameActivity._TEXT, mUserModel.user.bust);
                startActivity(updateBustIntent);
                break;
            case R.id.basic_info_waist_view:
                Intent updateWaistIntent = new Intent(this, UpdateNicknameActivity.class);
                updateWaistIntent.putExtra(UpdateNicknameActivity._TITLE, "腰围");
                updateWaistIntent.putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_WAIST_TYPE);
                updateWaistIntent.putExtra(UpdateNicknameActivity._TEXT, mUserModel.user.waist);
                startActivity(updateWaistIntent);
                break;
            case R.id.basic_info_hipline_view:
                Intent updateHiplineIntent = new Intent(this, UpdateNicknameActivity.class);
                updateHiplineIntent.putExtra(UpdateNicknameActivity._TITLE, "臀围");
                updateHiplineIntent.putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_HIPLINE_TYPE);
                updateHiplineIntent.putExtra(UpdateNicknameActivity._TEXT, mUserModel.user.hips);
                startActivity(updateHiplineIntent);
                break;
            case R.id.basic_info_foot_long_view:
                Intent updatefootLongIntent = new Intent(this, UpdateNicknameActivity.class);
                updatefootLongIntent.putExtra(UpdateNicknameActivity._TITLE, "脚长");
                updatefootLongIntent.putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_FOOT_LONG_TYPE);
                updatefootLongIntent.putExtra(UpdateNicknameActivity._TEXT, mUserModel.user.foot_length);
                startActivity(updatefootLongIntent);
                break;
            case R.id.basic_info_foot_weight_view:
                Intent updatefootWidthIntent = new Intent(this, UpdateNicknameActivity.class);
                updatefootWidthIntent.putExtra(UpdateNicknameActivity._TITLE, "脚宽");
                updatefootWidthIntent.putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_FOOT_WIDTH_TYPE);
                updatefootWidthIntent.putExtra(UpdateNicknameActivity._TEXT, mUserModel.user.foot_width);
                startActivity(updatefootWidthIntent);
                break;
            case R.id.basic_info_update_head:
                choosePicture();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not just the first, so the rows show whatever is stored at
        // the moment this screen comes back.
        String userJson = mShared.getString("user", "");
        USER user = new USER();
        try {
            // If the stored text fails to parse, the exception is printed and mUserModel.user
            // keeps whatever it held before.
            user.fromJson(new JSONObject(userJson));
            mUserModel.user = user;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // initData reads the user's fields directly, so it runs only once a user object is
        // present.
        if (mUserModel.user != null) {
            initData();
        }

    }

    private void initData() {
        // The avatar is loaded only when both the avatar and its thumb URL exist; otherwise the
        // head view keeps its current image.
        if (mUserModel.user.avatar != null && mUserModel.user.avatar.thumb != null) {
            ImageLoader.getInstance().displayImage(mUserModel.user.avatar.thumb, mHead, MarathonApp.options_head);
        }


        mNickName.setText(mUserModel.user.nickname);

        // Any gender value other than male or female, including the secret value, shows the
        // undisclosed label.
        if (mUserModel.user.gender == ENUM_GENDER.MALE.value()) {
            mGender.setText("男");
        } else if (mUserModel.user.gender == ENUM_GENDER.FEMALE.value()) {
            mGender.setText("女");
        } else {
            mGender.setText("保密");
        }

        // Each measurement is shown with its unit when it is non-empty: a height of "175" becomes
        // "175cm" and a weight of "60" becomes "60kg". An empty string shows the not-set label
        // instead.
        if (mUserModel.user.height.length() > 0) {
            mHeight.setText(mUserModel.user.height + "cm");
        } else {
            mHeight.setText("未设置");
        }

        if (mUserModel.user.weight.length() > 0) {
            mWeight.setText(mUserModel.user.weight + "kg");
        } else {
            mWeight.setText("未设置");
        }

        if (mUserModel.user.bust.length() > 0) {
            mBust.setText(mUserModel.user.bust + "cm");
        } else {
            mBust.setText("未设置");
        }

        if (mUserModel.user.waist.length() > 0) {
            mWaist.setText(mUserModel.user.waist + "cm");
        } else {
            mWaist.setText("未设置");
        }

        if (mUserModel.user.hips.length() > 0) {
            mHipline.setText(mUserModel.user.hips + "cm");
        } else {
            mHipline.setText("未设置");
        }

        if (mUserModel.user.foot_length.length() > 0) {
            mFootLong.setText(mUserModel.user.foot_length + "cm");
        } else {
            mFootLong.setText("未设置");
        }

        if (mUserModel.user.foot_width.length() > 0) {
            mFootWidth.setText(mUserModel.user.foot_width + "cm");
        } else {
            mFootWidth.setText("未设置");
        }
    }

    private void choosePicture() {
        // The dialog's root view is widened to the full screen width before the dialog is shown,
        // so the choice sheet spans the display.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.user_avatar_dialog, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams dialogParams = view.getLayoutParams();
        dialogParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(dialogParams);
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();

        // The three options are looked up after show(), from the dialog's own view tree.
        TextView album = (TextView) dialog.findViewById(R.id.avatar_album);
        TextView photograph = (TextView) dialog.findViewById(R.id.avatar_photograph);
        TextView cancel = (TextView) dialog.findViewById(R.id.avatar_cancel);

        album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Gallery pick: the chosen image's content URI comes back as the data of the
                // result intent.
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, AVATAR_ALBUM);
            }
        });

        photograph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                dialog.dismiss();
                // The img folder is created on the first camera tap only; later taps reuse
                // mPhotographDir.
                if (mPhotographDir == null) {
                    mPhotographDir = new File(MarathonAppConst.FILEPATH + "/img/");
                    if (!mPhotographDir.exists()) {
                        mPhotographDir.mkdirs();
                    }
                }

                // A new file name from MarathonAppConst.imageName() is stored before the camera is
                // launched, so that onActivityResult can find the picture.
                mPhotographPath = mPhotographDir + MarathonAppConst.imageName();
                File files = new File(mPhotographPath);

                Uri imageuri = Uri.fromFile(files);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full picture to that file instead of
                // returning it in the intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
                intent.putExtra("return-data", false);
                startActivityForResult(intent, AVATAR_PHOTOGRAPH);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and mImagePath is left as it was.
        if (resultCode == RESULT_OK) {
            Uri selectedImage;
            if (requestCode == AVATAR_PHOTOGRAPH) {

                File files = new File(mPhotographPath);
                // Only a camera shot that actually landed on disk is passed on to cropping.
                if (files.exists()) {

                    mImagePath = mPhotographPath;
                    File f = new File(mImagePath);
                    selectedImage = Uri.fromFile(f);
                    // startPhotoZoom returns at once with the path the crop will write, so
                    // mImagePath already names the crop output when the AVATAR_ZOOM result
                    // arrives.
                    mImagePath = startPhotoZoom(selectedImage);
                }
            } else if (requestCode == AVATAR_ALBUM) {

                // Gallery results go straight to cropping, using the content URI returned by the
                // picker.
                selectedImage = data.getData();
                mImagePath = startPhotoZoom(selectedImage);

            } else if (requestCode == AVATAR_ZOOM) {

                // The crop result carries no image itself; the file at mImagePath is the input. A
                // null or empty path means no crop was started, and nothing is uploaded.
                if (mImagePath != null && mImagePath.length() > 0) {

                    // The cropped image is scaled with a size argument of 400 before upload, and
                    // mImagePath is replaced by the path that ImageUtil returns.
                    mImagePath = ImageUtil.zoomImage(mImagePath, 400);
                    File file = new File(mImagePath);
                    mUserModel.updateAvatar(file);
                }
            }
        }
    }

    /**
     * Launches the system crop screen on the given image and returns the path the crop was told to
     * write, without waiting for the crop to finish.
     */
    private String startPhotoZoom(Uri uri) {

        if (mAlbumFile == null) {
            mAlbumFile = new File(MarathonAppConst.FILEPATH + "/img/");
            if (!mAlbumFile.exists()) {
                mAlbumFile.mkdirs();
            }
        }
        // The crop always writes to one fixed temp.jpg in the img folder, so each new crop
        // overwrites the previous one.
        String fileName = "/temp.jpg";
        String filePath = mAlbumFile + fileName;

        File loadingFile = new File(filePath);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect values give a square crop frame.
        intent.putExtra("aspectX", 400);
        intent.putExtra("aspectY", 400);
        intent.putExtra("output", Uri.fromFile(loadingFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        // Setting return-data to false keeps the bitmap out of the result intent; the image is
        // read from the output file instead.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, AVATAR_ZOOM);

        return filePath;
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Only the reply to the avatar upload is handled here. The thumb is read from
        // mUserModel.user after the reply, so the head shows whatever avatar the model now holds.
        if (url.endsWith("/user/update_avatar")) {
            if (mUserModel.user.avatar != null && mUserModel.user.avatar.thumb != null) {
                ImageLoader.getInstance().displayImage(mUserModel.user.avatar.thumb, mHead, MarathonApp.options_head);
            }
        }

    }
}
