// Stand-in for the AMap 3D map SDK's com.amap.api.maps.LocationSource: the app feeds the map's
// my-location layer through it.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
