package com.braneza.marathon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushConstants;
import com.braneza.marathon.activity.SlidingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the Baidu push broadcasts and hands them to SlidingActivity: method replies (such as
 * the bind reply after PushManager.startWork) as ACTION_RESPONSE, tapped notifications as
 * ACTION_PUSHCLICK. A successful bind also stores its channel_id as pref "baidu_channelid"; a bind
 * that brings the user id already stored changes nothing, so it is not handed on (SlidingActivity
 * is singleTask and would close the screens above it).
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent it;
        if (PushConstants.ACTION_RECEIVE.equals(intent.getAction())) {
            String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
            int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
            String content = intent.getStringExtra(PushConstants.EXTRA_CONTENT);
            if ("method_bind".equals(method) && errorCode == 0) {
                try {
                    JSONObject params = new JSONObject(content).getJSONObject("response_params");
                    SharedPreferences shared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    shared.edit().putString("baidu_channelid", params.getString("channel_id")).commit();
                    if (params.getString("user_id").equals(shared.getString("baidu_userid", ""))) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            it = new Intent(SlidingActivity.ACTION_RESPONSE);
            it.putExtra(SlidingActivity.RESPONSE_METHOD, method);
            it.putExtra(SlidingActivity.RESPONSE_ERRCODE, errorCode);
            it.putExtra(SlidingActivity.RESPONSE_CONTENT, content);
        } else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(intent.getAction())) {
            it = new Intent(SlidingActivity.ACTION_PUSHCLICK);
            it.putExtra(SlidingActivity.CUSTOM_CONTENT, intent.getStringExtra(PushConstants.EXTRA_EXTRA));
        } else {
            return;
        }
        it.setClass(context, SlidingActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
