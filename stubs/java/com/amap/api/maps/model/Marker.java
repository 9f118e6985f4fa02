// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Marker: a marker added to the map,
// keeping the options it was added with.
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private boolean visible;
    private Object object;

    public Marker(MarkerOptions options) {
        this.options = options;
        visible = options.visible;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
