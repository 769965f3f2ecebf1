// Stand-in for AMap's TextureMapView (map SDK not served): a plain view that keeps its AMap; draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final AMap mMap = new AMap(this);

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return mMap;
    }

    // Nothing is rendered, so there is no state to create, save or free.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        mMap.onLoaded();
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
