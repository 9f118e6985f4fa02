// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Marker: a marker added to the map,
// keeping the options it was added with.
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private Object object;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    // The app gives its markers no title or snippet.
    public String getTitle() {
        return null;
    }

    public String getSnippet() {
        return null;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
