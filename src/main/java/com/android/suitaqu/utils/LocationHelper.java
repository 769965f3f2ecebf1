/*
 * Lazily creates one shared AMap location client configured for GPS-first, high-accuracy fixes
 * with address lookup, and fans each successful fix out to registered listeners. A request starts
 * with refreshLocation. The first fix with error code 0 is cached and delivered to every listener,
 * and then the client is stopped and its internal listener unregistered, so each refresh delivers
 * at most one fix. Until then, getLastLocation returns whatever the client reported as its last
 * known location at construction.
 */
package com.android.suitaqu.utils;

import ashy.earl.app.App;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位信息获取
 */

public class LocationHelper {

    private List<AMapLocationListener> mLocationListeners;
    private AMapLocation mLastLocation;
    private AMapLocationClient mLocationClient;
    private AMapLocationListener mMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Null results and results with a non-zero error code are dropped while the client
            // keeps running, so it retries at the configured interval.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mLastLocation = aMapLocation;

                for (AMapLocationListener listener : mLocationListeners) {
                    listener.onLocationChanged(aMapLocation);
                }

                LocationHelper.this.stopLocation();
            }
        }
    };

    private static LocationHelper sSelf;

    private LocationHelper() {
        mLocationListeners = new ArrayList<>(2);
        mLocationClient = new AMapLocationClient(App.getAppContext());
        mLastLocation = mLocationClient.getLastKnownLocation();

        mLocationClient.setLocationListener(mMapLocationListener);

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setGpsFirst(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // Continuous mode with a 5000 ms interval only matters until the first good fix, because
        // the callback then stops the client.
        option.setOnceLocation(false);
        option.setInterval(5000);

        mLocationClient.setLocationOption(option);
    }

    public static LocationHelper getInstance() {
        LocationHelper res;
        if (sSelf != null) {
            res = sSelf;
        } else {
            synchronized (LocationHelper.class) {
                if (sSelf == null) {
                    sSelf = new LocationHelper();
                }
            }
            res = sSelf;
        }

        return res;
    }

    public void addListener(AMapLocationListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per fix.
        if (listener != null && !mLocationListeners.contains(listener)) {
            mLocationListeners.add(listener);
        }
    }

    public void removeListener(AMapLocationListener listener) {
        if (listener != null) {
            mLocationListeners.remove(listener);
        }
    }

    public void refreshLocation() {
        // Re-registering is required because stopLocation unregistered the internal listener after
        // the previous fix.
        mLocationClient.setLocationListener(mMapLocationListener);

        if (!mLocationClient.isStarted()) {
            mLocationClient.startLocation();
        }
    }

    public AMapLocation getLastLocation() {
        return mLastLocation;
    }

    private void stopLocation() {
        mLocationClient.unRegisterLocationListener(mMapLocationListener);
        mLocationClient.stopLocation();
    }
}
