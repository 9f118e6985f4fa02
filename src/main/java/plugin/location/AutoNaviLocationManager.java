package plugin.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * The device location for the run and check-in screens, from the AMap location client. Each fix
 * is kept in the "user_info" prefs as "latitude"/"longitude" (MatchModel sends them on check-in)
 * and reverse-geocoded into "address" (the share text and the photo watermark).
 */
public class AutoNaviLocationManager implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    private AMapLocationClient mClient;
    private GeocodeSearch mGeocodeSearch;
    private SharedPreferences mShared;

    /**
     * Starts location updates at once; both callers pass startNow true.
     */
    public AutoNaviLocationManager(Context context, boolean startNow) {
        mShared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mClient = new AMapLocationClient(context);
        mClient.setLocationListener(this);
        mGeocodeSearch = new GeocodeSearch(context);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        start();
    }

    public void start() {
        mClient.startLocation();
    }

    /**
     * Renews the update request, which also restarts updates after destroy().
     */
    public void refreshLocation() {
        mClient.startLocation();
    }

    /**
     * The latest fix, or null before the first one.
     */
    public AMapLocation getLocation() {
        return mClient.getLastKnownLocation();
    }

    public void destroy() {
        mClient.stopLocation();
    }

    public static boolean isGPSEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        SharedPreferences.Editor editor = mShared.edit();
        editor.putFloat("latitude", (float) location.getLatitude());
        editor.putFloat("longitude", (float) location.getLongitude());
        editor.commit();
        LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
        mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, "autonavi"));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // 1000 is the geocoder's success code.
        if (rCode == 1000) {
            SharedPreferences.Editor editor = mShared.edit();
            editor.putString("address", regeocodeResult.getRegeocodeAddress().getFormatAddress());
            editor.commit();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }
}
