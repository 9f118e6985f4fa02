/*
 * Application subclass that, on startup, clears DataCenter, the user_info preferences and the
 * Marathon.db database whenever the app's version code is higher than the one stored, records the
 * new code, then initializes ActiveAndroid. onTerminate disposes ActiveAndroid.
 */
package framework.database.vender.activeandroid.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneza.marathon.MarathonApp;
import com.braneza.marathon.model.DataCenter;

import framework.database.vender.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();

        this.shared = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        this.editor = shared.edit();
        // With no stored code the default 0 is compared, so any positive version code takes the
        // reset branch.
        if (MarathonApp.getAppVersionCode(this) > shared.getInt("versioncode", 0)){
            DataCenter.getInstance().clearAll();
            // SharedPreferences applies clear() before the puts at commit, so the new versioncode
            // written below survives the clear.
            this.editor.clear();
            this.deleteDatabase("Marathon.db");

            this.editor.putInt("versioncode", MarathonApp.getAppVersionCode(this));
            this.editor.commit();
        }
        ActiveAndroid.initialize(this);
    }

    @Override
     public void onTerminate() {
         super.onTerminate();
         ActiveAndroid.dispose();
     }
}
