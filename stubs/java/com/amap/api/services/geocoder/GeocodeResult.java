// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (forward
// geocoding, which nothing here asks for).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
