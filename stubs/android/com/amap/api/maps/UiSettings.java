// Stand-in for AMap's UiSettings (map SDK not served): takes the values, draws no controls.
package com.amap.api.maps;

public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
