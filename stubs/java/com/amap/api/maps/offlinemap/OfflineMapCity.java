// Stand-in for the AMap 3D map SDK's com.amap.api.maps.offlinemap.OfflineMapCity: one city of the
// offline map list.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

    private final String city;

    OfflineMapCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
