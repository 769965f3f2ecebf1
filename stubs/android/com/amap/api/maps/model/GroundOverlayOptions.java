// Stand-in for AMap's GroundOverlayOptions (map SDK not served).
package com.amap.api.maps.model;

public class GroundOverlayOptions {
    private float mAnchorU, mAnchorV;
    private float mTransparency;
    private BitmapDescriptor mImage;
    private LatLngBounds mBounds;

    public GroundOverlayOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        mTransparency = transparency;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        mImage = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        mBounds = bounds;
        return this;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public float getTransparency() {
        return mTransparency;
    }

    public BitmapDescriptor getImage() {
        return mImage;
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }
}
