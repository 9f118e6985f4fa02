/*
 * Reads the default display's metrics once, in the constructor. getHeight then returns the pixel
 * height as it was at that moment and ignores later changes.
 */
package uiComponent.timepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display, in pixels.
 */
public class ScreenInfo {

    private DisplayMetrics mMetrics = new DisplayMetrics();

    public ScreenInfo(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    public int getHeight() {
        return mMetrics.heightPixels;
    }
}
