// Stand-in for the AMap SDK's com.amap.api.maps.AMapException (thrown for a bad offline-map city name).
package com.amap.api.maps;

public class AMapException extends Exception {

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
