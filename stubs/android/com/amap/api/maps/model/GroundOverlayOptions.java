// Stand-in for AMap's GroundOverlayOptions (map SDK not served).
package com.amap.api.maps.model;

/**
 * Each setter drops its value in this stub, unlike AMap, which keeps it.
 */
public class GroundOverlayOptions {
    public GroundOverlayOptions anchor(float u, float v) {
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        return this;
    }
}
