/*
 * Keeps an activity's window and turns on system bar background drawing and sets the status bar
 * colour. Both setters do nothing below API 21, where these Window calls are not available.
 */
package com.braneza.marathon.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity's window (API 21 and up; earlier systems keep theirs).
 */
public class SystemBarTintManager {

    private Window mWindow;

    public SystemBarTintManager(Activity activity) {
        mWindow = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= 21 && enabled) {
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * res is a colour resource id, resolved through the window's own context.
     */
    public void setStatusBarTintResource(int res) {
        if (Build.VERSION.SDK_INT >= 21) {
            mWindow.setStatusBarColor(mWindow.getContext().getResources().getColor(res));
        }
    }
}
