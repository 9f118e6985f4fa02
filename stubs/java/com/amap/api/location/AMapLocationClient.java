// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient. Fixes come from
// Android's LocationManager (GPS, plus network when enabled, every 1000 ms) and reach the listener
// as AMapLocation on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class AMapLocationClient {

    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocation last;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            last = new AMapLocation(location);
            if (listener != null) listener.onLocationChanged(last);
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    // Calling it again renews the same request. Without the location permission the SDK reports
    // no fixes instead of failing.
    public void startLocation() {
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, fixes, Looper.getMainLooper());
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, fixes, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w("AMapLocationClient", "no location permission", e);
        }
    }

    public void stopLocation() {
        manager.removeUpdates(fixes);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    // The latest fix of this client, else the system's last GPS fix, else null.
    public AMapLocation getLastKnownLocation() {
        if (last == null) {
            try {
                Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) last = new AMapLocation(location);
            } catch (SecurityException e) {
                Log.w("AMapLocationClient", "no location permission", e);
            }
        }
        return last;
    }
}
