/*
 * Main screen that starts or stops Baidu push according to the "push" flag in the "user_info"
 * preferences, and reacts to push-service broadcasts that arrive as intents. onCreate loads the
 * layout, sets up Umeng analytics, gathers device identifiers and sends the launch intent through
 * handleIntent. onNewIntent sends later intents the same way, and onStart re-applies the push flag
 * each time the screen becomes visible. A successful bind result stores the returned channel id,
 * while a failed bind re-applies the push flag. The back key needs two presses within three
 * seconds to finish, tracked by mIsExit and a delayed Handler message.
 */
package com.braneza.marathon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.android.pushservice.PushManager;
import com.braneza.marathon.R;
import com.umeng.analytics.MobclickAgent;

import framework.helper.ToastUtil;
import framework.network.wrapper.BeeQuery;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    /**
     * True between a first back press and the handler reset three seconds later; while it is true,
     * the next back press finishes the activity.
     */
    private boolean mIsExit = false;
    /**
     * Both are opened in onCreate on the "user_info" file, so handleIntent and onStart rely on
     * onCreate having run first.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    /**
     * Intent actions and extra keys matched in handleIntent; each branch there reads only the
     * extras that belong to its own action.
     */
    protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
    protected static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
    public static final String ACTION_SHOW_MESSAGE_LIST = "ACTION_SHOW_MESSAGE_LIST";
    public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
    public static final String ACTION_PUSHCLICK = "bccsclient.action.PUSHCLICK";
    public static final String EXTRA_MESSAGE = "message";
    public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";

    /**
     * Extra keys read from an ACTION_RESPONSE intent: the method name, an int error code where 0
     * means success, and the JSON content.
     */
    public static final String RESPONSE_METHOD = "method";
    public static final String RESPONSE_ERRCODE = "errcode";
    public static final String RESPONSE_CONTENT = "content";

    public static final String CUSTOM_CONTENT = "CustomContent";


    /**
     * Any message clears the exit flag. onKeyDown posts an empty message delayed by 3000 ms, so a
     * second back press must come within that window.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mIsExit = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // MODE_PRIVATE keeps the file to this app; RecordListActivity opens the same "user_info"
        // name for its cached records.
        shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();

        // Turns on Umeng debug logging, turns off its automatic per-activity duration tracking and
        // fetches its online configuration.
        MobclickAgent.setDebugMode( true );
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        getDeviceInfo(this);
        // The launch intent takes the same path as the intents later delivered to onNewIntent.
        handleIntent(getIntent());

    }

    /**
     * Builds a JSON string with keys "mac" and "device_id". The device id comes from
     * TelephonyManager; if that is null or empty the Wi-Fi MAC is used, and if that is also empty
     * the Settings.Secure ANDROID_ID. The "mac" key holds the raw MAC from before any fallback.
     * Any exception, such as a missing permission or a null service, is printed and the method
     * returns null.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }
            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dispatches on the intent action. Each comparison calls equals on the constant, so a null or
     * unknown action matches nothing and has no effect.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();

        if (ACTION_RESPONSE.equals(action)) {
            String method = intent.getStringExtra(RESPONSE_METHOD);
            if ("method_bind".equals(method)) {
                // A missing error code defaults to 0 and is treated as success.
                int errorCode = intent.getIntExtra(RESPONSE_ERRCODE,
                        0);
                if (errorCode == 0) {
                    String content = intent.getStringExtra(RESPONSE_CONTENT);
                    try {
                        // Expects content shaped as {"response_params": {"appid", "channel_id",
                        // "user_id"}}. A missing key or malformed text throws JSONException, which
                        // is swallowed, so nothing is written.
                        JSONObject jsonContent = new JSONObject(content);
                        JSONObject params = jsonContent
                                .getJSONObject("response_params");
                        String appid = params.getString("appid");
                        String channelId = params.getString("channel_id");
                        String userId = params.getString("user_id");

                        // commit writes synchronously; the value stored under this key is the
                        // channel id.
                        editor.putString("baidu_userid", channelId);
                        editor.commit();

                    } catch (org.json.JSONException e) {
                    }
                }
                else {
                    // A missing "push" entry reads as 0, so push stays stopped until the flag is
                    // set to a non-zero value. onStart makes the same decision.
                    if (shared.getInt("push", 0) == 0) {
                        PushManager.stopWork(getApplicationContext());
                    }
                    else {
                        if (BeeQuery.environment() == BeeQuery.ENVIRONMENT_PRODUCTION) {
                            PushManager.startWork(getApplicationContext(),
                                    0,
                                    "YOUR_BAIDU_PUSH_API_KEY_DEV");
                        } else {
                            PushManager.startWork(getApplicationContext(),
                                    0,
                                    "YOUR_BAIDU_PUSH_API_KEY");
                        }
                    }
                }
            }
        } else if (ACTION_LOGIN.equals(action)) {
            String accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
            // Login binding passes type 1 with the access token, unlike the type 0 calls that pass
            // a key.
            PushManager.startWork(getApplicationContext(),
                    1,
                    accessToken);
        } else if (ACTION_MESSAGE.equals(action)) {
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            // When the message parses as a JSON object it is pretty-printed with a four-space
            // indent; otherwise the raw text is appended after the prefix.
            String showMsg = "Receive message from server:\n\t";
            try {
                JSONObject obj = new JSONObject(message);
                showMsg += obj.toString(4);
            } catch (JSONException e) {
                showMsg += message;
            }

        } else if (ACTION_PUSHCLICK.equals(action)) {
            String custom_content = intent.getStringExtra(CUSTOM_CONTENT);
        }

    }

    /**
     * Runs on every return to the foreground, so a change to the "push" flag takes effect the next
     * time this screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (shared.getInt("push", 0) == 0) {
            PushManager.stopWork(getApplicationContext());
        }
        else {
            // Only ENVIRONMENT_PRODUCTION selects the first key. Every other value uses the second.
            if (BeeQuery.environment() == BeeQuery.ENVIRONMENT_PRODUCTION) {
                PushManager.startWork(getApplicationContext(),
                        0,
                        "YOUR_BAIDU_PUSH_API_KEY_DEV");
            } else {
                PushManager.startWork(getApplicationContext(),
                        0,
                        "YOUR_BAIDU_PUSH_API_KEY");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted. Returning true consumes it so the default finish does
        // not run, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mIsExit) {
                mIsExit = true;
                ToastUtil.toastShow(this.getApplicationContext(), "再按一次退出");
                // 利用handler延迟发送更改状态信息
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
