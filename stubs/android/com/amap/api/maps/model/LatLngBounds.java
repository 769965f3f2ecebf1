// Stand-in for AMap's LatLngBounds (map SDK not served): the box around the included points.
package com.amap.api.maps.model;

/**
 * Lacks contains and including, which AMap's LatLngBounds offers.
 */
public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {
        private double mSouth = Double.NaN, mWest, mNorth, mEast;

        public Builder include(LatLng p) {
            if (p == null) return this;
            if (Double.isNaN(mSouth)) {
                mSouth = mNorth = p.latitude;
                mWest = mEast = p.longitude;
            } else {
                mSouth = Math.min(mSouth, p.latitude);
                mNorth = Math.max(mNorth, p.latitude);
                mWest = Math.min(mWest, p.longitude);
                mEast = Math.max(mEast, p.longitude);
            }
            return this;
        }

        // With no point included the corners are null.
        public LatLngBounds build() {
            if (Double.isNaN(mSouth)) return new LatLngBounds(null, null);
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
