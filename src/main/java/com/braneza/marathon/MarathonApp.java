package com.braneza.marathon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.ElephantApp;

import com.braneza.marathon.model.DataCenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The application: restores the session and the last run state at start.
 */
public class MarathonApp extends ElephantApp {

    // 头像
    public static DisplayImageOptions options_head = optionsImage;

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SESSION.getInstance().uid = shared.getString("uid", "");
        SESSION.getInstance().sid = shared.getString("sid", "");

        // The cached current event stays in the cache after a delete, so the flag decides.
        DataCenter.getInstance().loadLastRace();
        if (!shared.getBoolean("currentEvent", true)) {
            DataCenter.getInstance().setCurrentEvent(null);
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
