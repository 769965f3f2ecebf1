// Stand-in for AMap's AMapLocation (location SDK not served): a platform Location with an error code and place names.
package com.amap.api.location;

import android.location.Location;

/**
 * Only city and district are kept; AMap's class also carries province, street, address and more.
 */
public class AMapLocation extends Location {
    private int mErrorCode;
    private String mErrorInfo = "success";
    private String mCity = "";
    private String mDistrict = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }
}
