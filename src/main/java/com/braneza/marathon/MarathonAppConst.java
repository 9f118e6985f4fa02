package com.braneza.marathon;

import android.os.Environment;

/**
 * App-wide constants: the folder for files on external storage, and new image file names.
 */
public class MarathonAppConst {

    public static String FILEPATH = Environment.getExternalStorageDirectory() + "/.Marathon/.cache/";

    /**
     * A new image file name without a leading "/", from the current time.
     */
    public static String imageName() {
        return System.currentTimeMillis() + ".jpg";
    }
}
