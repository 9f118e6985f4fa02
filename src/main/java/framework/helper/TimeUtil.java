package framework.helper;

import com.braneza.marathon.protocol.SPLASH;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeUtil {

    /**
     * Seconds as "HH:MM:SS", e.g. 3725 gives "01:02:05".
     */
    public static String cal(int seconds) {
        return two(seconds / 3600) + ":" + two(seconds / 60 % 60) + ":" + two(seconds % 60);
    }

    /**
     * Seconds as "MM:SS" (pace per km, splits, differences), e.g. 341 gives "05:41"; an hour or
     * more gives "HH:MM:SS" like cal.
     */
    public static String formatSeconds(int seconds) {
        if (seconds >= 3600) {
            return cal(seconds);
        }
        return two(seconds / 60) + ":" + two(seconds % 60);
    }

    /**
     * Minutes as "HH:MM", e.g. 245 gives "04:05".
     */
    public static String formatMins(int minutes) {
        return two(minutes / 60) + ":" + two(minutes % 60);
    }

    /**
     * Epoch milliseconds as a local date and time, e.g. "2015-10-18 08:30".
     */
    public static String getDateToString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /**
     * Epoch milliseconds as a local clock time, e.g. "08:30".
     */
    public static String getDateToMinutesString(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /**
     * Whole days from now until millis, truncated toward zero: positive while more than a day
     * lies ahead, negative once more than a day has passed, 0 within a day either way.
     */
    public static long getTimeAgo(long millis) {
        return (millis - System.currentTimeMillis()) / (24 * 3600 * 1000L);
    }

    /**
     * The large photo URL of the first entry whose begin_time..end_time (epoch seconds) holds
     * now, or "" when none does.
     */
    public static String getShowSplashURL(ArrayList<SPLASH> list) {
        long now = System.currentTimeMillis() / 1000;
        for (SPLASH splash : list) {
            try {
                if (Long.parseLong(splash.begin_time) <= now && now <= Long.parseLong(splash.end_time)) {
                    return splash.photo.large;
                }
            } catch (NumberFormatException e) {
                // An entry without times (a reply with no current splash) is never shown.
            }
        }
        return "";
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
