// Stand-in for AMap's location options (location SDK not served).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;
    boolean mNeedAddress = true;
    boolean mOnceLocation;
    long mInterval = 2000;

    // The client always asks the GPS provider before the network one.
    public void setGpsFirst(boolean gpsFirst) {
    }

    public void setLocationMode(AMapLocationMode mode) {
        mMode = mode;
    }

    public void setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    public void setOnceLocation(boolean once) {
        mOnceLocation = once;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }
}
