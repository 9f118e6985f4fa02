package com.braneza.marathon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braneza.marathon.activity.SlidingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the Baidu push broadcasts and hands them to SlidingActivity: method replies (such as
 * the bind reply after PushManager.startWork) as ACTION_RESPONSE, tapped notifications as
 * ACTION_PUSHCLICK. A successful bind also stores its channel_id as pref "baidu_channelid".
 */
public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent it;
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            String method = intent.getStringExtra("method");
            int errorCode = intent.getIntExtra("error_msg", 0);
            String content = intent.getStringExtra("content");
            if ("method_bind".equals(method) && errorCode == 0) {
                try {
                    String channelId = new JSONObject(content).getJSONObject("response_params").getString("channel_id");
                    context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                            .putString("baidu_channelid", channelId).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            it = new Intent(SlidingActivity.ACTION_RESPONSE);
            it.putExtra(SlidingActivity.RESPONSE_METHOD, method);
            it.putExtra(SlidingActivity.RESPONSE_ERRCODE, errorCode);
            it.putExtra(SlidingActivity.RESPONSE_CONTENT, content);
        } else if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            it = new Intent(SlidingActivity.ACTION_PUSHCLICK);
            it.putExtra(SlidingActivity.CUSTOM_CONTENT, intent.getStringExtra("extra_extra_custom_content"));
        } else {
            return;
        }
        it.setClass(context, SlidingActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
