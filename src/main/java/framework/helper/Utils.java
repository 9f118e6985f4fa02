/*
 * Small static helpers: flattening a JSON request into form parameters, dp-to-pixel conversion,
 * number formatting, the distance between coordinates, the app version lookup and simple text
 * checks.
 */
package framework.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {

    /**
     * Flattens a request into form parameters: nested objects give PHP-style keys
     * "parent[child]" and arrays "parent[0]". The map is mutable.
     */
    public static Map<String, Object> transformJsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        flatten(map, null, json);
        return map;
    }

    private static void flatten(Map<String, Object> map, String key, Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // Top-level names stay bare and nested ones are wrapped in brackets, e.g.
                // {"a":{"b":1}} gives key "a[b]" with value 1.
                flatten(map, key == null ? name : key + "[" + name + "]", object.get(name));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                // key is never null here because the root is always a JSONObject. Array indices
                // become the suffix, e.g. {"l":[5,6]} gives l[0]=5 and l[1]=6.
                flatten(map, key + "[" + i + "]", array.get(i));
            }
        } else {
            // Leaves such as strings and numbers are stored unchanged.
            map.put(key, value);
        }
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The integer part of a number, e.g. "5.02" gives "5".
     */
    public static String formatInteger(String number) {
        int dot = number.indexOf('.');
        // Input with no dot is returned unchanged, e.g. "42" stays "42".
        return dot < 0 ? number : number.substring(0, dot);
    }

    /**
     * A number with two decimals, e.g. "10.456" gives "10.46".
     */
    public static String formatNumber(String number) {
        // Building the BigDecimal from the string avoids binary rounding, so "2.345" gives "2.35".
        // toPlainString keeps exponent notation out. A non-numeric string throws
        // NumberFormatException.
        return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Great-circle distance between two points in kilometres, e.g. "12.34".
     */
    public static String getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula with an Earth radius of 6371 km, e.g. two points one degree of
        // latitude apart give about 111.19 km.
        double km = 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // String.valueOf can give exponent form such as "1.0E-4" for tiny distances, which
        // BigDecimal still parses.
        return formatNumber(String.valueOf(km));
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version.
            return "";
        }
    }

    public static boolean isEmail(String text) {
        // The whole text must match: word characters, dots, plus or minus before the @, then a
        // domain with at least one dot.
        return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isNumber(String text) {
        // Matches one or more ASCII digits with no sign or decimal point; the empty string fails.
        return text.matches("\\d+");
    }
}
