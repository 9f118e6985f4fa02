// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.LatLngBounds. The app builds one but
// does not use it, so it keeps nothing.
package com.amap.api.maps.model;

public final class LatLngBounds {

    public static final class Builder {

        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
