// Stand-in for AMap's TileOverlayOptions (map SDK not served): the cache settings, kept.
package com.amap.api.maps.model;

public class TileOverlayOptions {
    private boolean mMemoryCacheEnabled;
    private int mMemCacheSize;
    private String mDiskCacheDir;
    private boolean mDiskCacheEnabled;
    private int mDiskCacheSize;

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        mMemoryCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        mMemCacheSize = size;
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        mDiskCacheDir = dir;
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        mDiskCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        mDiskCacheSize = size;
        return this;
    }

    public boolean getMemoryCacheEnabled() {
        return mMemoryCacheEnabled;
    }

    public int getMemCacheSize() {
        return mMemCacheSize;
    }

    public String getDiskCacheDir() {
        return mDiskCacheDir;
    }

    public boolean getDiskCacheEnabled() {
        return mDiskCacheEnabled;
    }

    public int getDiskCacheSize() {
        return mDiskCacheSize;
    }
}
