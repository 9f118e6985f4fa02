// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch. Reverse
// geocoding answers, on the main looper with code 1000 (success), the nearest city of its own table.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    // city, province, latitude, longitude
    private static final String[][] CITIES = {
            {"北京市", "北京市", "39.9042", "116.4074"},
            {"上海市", "上海市", "31.2304", "121.4737"},
            {"天津市", "天津市", "39.3434", "117.3616"},
            {"重庆市", "重庆市", "29.5630", "106.5516"},
            {"广州市", "广东省", "23.1291", "113.2644"},
            {"深圳市", "广东省", "22.5431", "114.0579"},
            {"杭州市", "浙江省", "30.2741", "120.1551"},
            {"南京市", "江苏省", "32.0603", "118.7969"},
            {"武汉市", "湖北省", "30.5928", "114.3055"},
            {"成都市", "四川省", "30.5728", "104.0668"},
            {"西安市", "陕西省", "34.3416", "108.9398"},
            {"厦门市", "福建省", "24.4798", "118.0894"},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        String[] nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        // The nearest table city wins however far away the point is, so any point, even one
        // outside China, gets one of these twelve cities with code 1000, whereas the SDK looks up
        // the point itself.
        for (String[] city : CITIES) {
            Location.distanceBetween(query.getPoint().getLatitude(), query.getPoint().getLongitude(),
                    Double.parseDouble(city[2]), Double.parseDouble(city[3]), distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = city;
            }
        }
        // A municipality is its own province, so its address is the city name alone.
        String address = nearest[1].equals(nearest[0]) ? nearest[0] : nearest[1] + nearest[0];
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(nearest[0], address));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(result, 1000);
            }
        });
    }
}
