// Stand-in for AMap's location client (location SDK not served): hands on to the platform's
// LocationManager (GPS, else network) and Geocoder; delivers on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * AMap's client also has onDestroy, which this one lacks, so stopLocation is the only call here
 * that removes the platform listener.
 */
public class AMapLocationClient {
    private static final int ERROR_NO_FIX = 12;
    private static Geocoder sGeocoder;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> mListeners = new ArrayList<>();
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;
    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mStarted) deliver(toAMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The one platform Geocoder the stand-in asks (a host sets its answers, e.g. shadowOf(it)). */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (sGeocoder == null) sGeocoder = new Geocoder(context);
        return sGeocoder;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public AMapLocation getLastKnownLocation() {
        Location fix = lastFix();
        return fix == null ? null : toAMapLocation(fix);
    }

    public void startLocation() {
        if (mStarted) return;
        mStarted = true;
        for (String provider : providers()) {
            try {
                mLocationManager.requestLocationUpdates(provider, mOption.mInterval, 0, mUpdates,
                        Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: no updates from it.
            }
        }
        final Location fix = lastFix();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) return;
                if (fix != null) {
                    deliver(toAMapLocation(fix));
                } else {
                    AMapLocation error = new AMapLocation("lbs");
                    error.setErrorCode(ERROR_NO_FIX);
                    error.setErrorInfo("no location fix from any provider");
                    deliver(error);
                }
            }
        });
    }

    public void stopLocation() {
        mStarted = false;
        mLocationManager.removeUpdates(mUpdates);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>(2);
        if (mOption.mMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mOption.mMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private Location lastFix() {
        for (String provider : providers()) {
            try {
                Location fix = mLocationManager.getLastKnownLocation(provider);
                if (fix != null) return fix;
            } catch (SecurityException | IllegalArgumentException e) {
                // Treated as no fix from this provider.
            }
        }
        return null;
    }

    private AMapLocation toAMapLocation(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        if (!mOption.mNeedAddress) return location;
        try {
            List<Address> addresses = getGeocoder(mContext).getFromLocation(fix.getLatitude(),
                    fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                location.setCity(address.getLocality() == null ? "" : address.getLocality());
                location.setDistrict(address.getSubLocality() == null ? "" : address.getSubLocality());
            }
        } catch (Exception e) {
            // Geocoder unavailable or failed: the place names stay empty.
        }
        return location;
    }

    private void deliver(AMapLocation location) {
        for (AMapLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onLocationChanged(location);
        }
        if (mOption.mOnceLocation) stopLocation();
    }
}
