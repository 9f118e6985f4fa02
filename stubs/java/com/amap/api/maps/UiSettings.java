// Stand-in for the AMap 3D map SDK's com.amap.api.maps.UiSettings: on-map controls, which this
// stand-in does not draw.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
