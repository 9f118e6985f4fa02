/*
 * Serves two roles from the same onCreate. When WeChat starts it with a reply, handleIntent passes
 * the reply to onResp, which shows the outcome as a toast and closes; otherwise the share panel is
 * shown. A click on friends or Moments builds the message from the launching intent and sends it.
 * Every panel click then finishes the activity, so WeChat's answer arrives in a new instance.
 */
package com.braneza.marathon.wxapi;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.braneza.marathon.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The share panel and the WeChat callback. Opened by the app with SHARE_TITLE, SHARE_CONTENT and
 * SHARE_URL (a web page), or with type 1 and photo_path (a photo), it offers WeChat friends or
 * Moments. WeChat answers by starting this activity again; the answer is shown as a toast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

    // Placeholder: the real WeChat open platform app id goes here.
    public static final String APP_ID = "wx0000000000000000";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
        // handleIntent returns false for an intent that did not come from WeChat; that is how the
        // app's own share request is told apart from a WeChat reply.
        if (!api.handleIntent(getIntent(), this)) {
            setContentView(R.layout.wx_share_panel);
            findViewById(R.id.wx_share_session).setOnClickListener(this);
            findViewById(R.id.wx_share_timeline).setOnClickListener(this);
            findViewById(R.id.wx_share_cancel).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wx_share_session) {
            share(SendMessageToWX.Req.WXSceneSession);
        } else if (v.getId() == R.id.wx_share_timeline) {
            share(SendMessageToWX.Req.WXSceneTimeline);
        }
        // Finishes after any button, cancel included, because WeChat's reply comes back as a new
        // launch.
        finish();
    }

    private void share(int scene) {
        Intent intent = getIntent();
        WXMediaMessage message;
        // Type 1 shares the file at photo_path; any other value, a missing extra included, shares
        // a web page from SHARE_URL with its title and description.
        if (intent.getIntExtra("type", 0) == 1) {
            WXImageObject image = new WXImageObject();
            image.imagePath = intent.getStringExtra("photo_path");
            message = new WXMediaMessage(image);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = intent.getStringExtra("SHARE_URL");
            message = new WXMediaMessage(webpage);
            message.title = intent.getStringExtra("SHARE_TITLE");
            message.description = intent.getStringExtra("SHARE_CONTENT");
        }
        // The launcher icon is the thumbnail for both kinds of message.
        message.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        // Any error code other than success or user cancel is reported as a failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            result = "分享成功";
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            result = "分享取消";
        } else {
            result = "分享失败";
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        finish();
    }
}
