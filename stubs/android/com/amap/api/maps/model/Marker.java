// Stand-in for AMap's Marker (map SDK not served): its options, an attached object and its info window.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap mMap;
    private final MarkerOptions mOptions;
    private Object mObject;

    public Marker(AMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mMap.hideInfoWindow(this);
    }
}
