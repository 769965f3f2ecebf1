// Stand-in for AMap's GroundOverlay (map SDK not served): an image over bounds, with visibility.
package com.amap.api.maps.model;

public class GroundOverlay {
    private boolean mVisible = true;

    public GroundOverlay(GroundOverlayOptions options) {
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
