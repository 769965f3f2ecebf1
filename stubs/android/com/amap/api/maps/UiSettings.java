// Stand-in for AMap's UiSettings (map SDK not served): keeps the values, draws no controls.
package com.amap.api.maps;

public class UiSettings {
    private boolean mRotateGesturesEnabled = true;
    private boolean mScaleControlsEnabled;
    private boolean mMyLocationButtonEnabled;

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
    }

    public boolean isScaleControlsEnabled() {
        return mScaleControlsEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
