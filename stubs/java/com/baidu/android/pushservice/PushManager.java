// Stand-in for the Baidu Push SDK's com.baidu.android.pushservice.PushManager. There is no push
// server: startWork answers at once (on the main looper) with the bind reply broadcast
// ACTION_RECEIVE to the app's own package, carrying ids made once per install and kept in the
// SharedPreferences file "baidu_push".
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class PushManager {

    // loginType 0 binds with an API key, 1 with an access token; both bind the same way here.
    public static void startWork(final Context context, int loginType, String apiKeyOrToken) {
        SharedPreferences prefs = context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
        if (!prefs.contains("user_id")) {
            Random random = new Random();
            prefs.edit().putString("appid", String.valueOf(1000000 + random.nextInt(9000000)))
                    .putString("channel_id", String.valueOf(Math.abs(random.nextLong())))
                    .putString("user_id", String.valueOf(Math.abs(random.nextLong()))).commit();
        }
        prefs.edit().putBoolean("started", true).commit();
        final Intent intent = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, "method_bind");
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        try {
            JSONObject params = new JSONObject();
            params.put("appid", prefs.getString("appid", ""));
            params.put("channel_id", prefs.getString("channel_id", ""));
            params.put("user_id", prefs.getString("user_id", ""));
            intent.putExtra(PushConstants.EXTRA_CONTENT, new JSONObject().put("response_params", params).toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE).edit().putBoolean("started", false).commit();
    }
}
