// Stand-in for AMap's TileOverlayOptions (map SDK not served): the cache settings, accepted and dropped.
package com.amap.api.maps.model;

public class TileOverlayOptions {
    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        return this;
    }
}
