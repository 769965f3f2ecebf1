package com.android.suitaqu.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import ashy.earl.util.L;

import com.amap.api.location.AMapLocation;
import com.android.suitaqu.utils.LocationHelper;

public class FragmentNormalWeb extends FragmentWebView2 {

    /**
     * notJump is stored under KEY_NOT_JUMP for the parent class; the one-argument factory below
     * leaves that key unset.
     */
    public static FragmentNormalWeb newInstance(String url, boolean notJump) {
        Bundle b = new Bundle();
        b.putString(KEY_URL, url);
        b.putBoolean(KEY_NOT_JUMP, notJump);
        FragmentNormalWeb f = new FragmentNormalWeb();
        f.setArguments(b);

        return f;
    }

    public static FragmentNormalWeb newInstance(String url) {
        Bundle b = new Bundle();
        b.putString(KEY_URL, url);
        FragmentNormalWeb f = new FragmentNormalWeb();
        f.setArguments(b);

        return f;
    }

    @Override
    protected boolean handleStanative(String url) {

        ActivityMain activity = (ActivityMain) getActivity();

        if (url.startsWith("stqnative://mapview")) {
            Uri u = Uri.parse(url);
            String jingquIdStr = u.getQueryParameter("scenic_id");
            String jingdianIdStr = u.getQueryParameter("id");
            String jingquAreaIdStr = u.getQueryParameter("area_id");

            long jingquId = parseLong(jingquIdStr, -1);
            long jingdianId = parseLong(jingdianIdStr, -1);
            long jingquAreaId = parseLong(jingquAreaIdStr, -1);

            // Without a usable scenic_id nothing opens, and the method returns true without
            // reaching the parent's handling.
            if (jingquId == -1) {
                L.e("", "Jingqu id should not be -1");
                return true;
            }

            activity.showFragment(FragmentMapTest.newInstance(jingquId, jingdianId, jingquAreaId));
        }
        // Reached after the map fragment is shown and for every other URL, so the parent still
        // sees mapview links.
        return super.handleStanative(url);
    }

    /**
     * Returns defaultValue for null, empty or non-numeric text: "abc" gives -1 while "42" gives
     * 42. A value outside the long range also throws NumberFormatException and falls back.
     */
    private static long parseLong(String longStr, long defaultValue) {
        long result = defaultValue;
        if (!TextUtils.isEmpty(longStr)) {
            try {
                result = Long.valueOf(longStr);
            } catch (NumberFormatException e) {
                // just ignore
            }
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the page reloads whenever the fragment becomes visible again.
        if (getUrl().contains("zhuti.html") || getUrl().contains("bukecuoguo.html")) {

            AMapLocation amap = LocationHelper.getInstance().getLastLocation();
            // fall back to a fixed position when no location is known yet
            double lat = amap == null ? 34.239354 : amap.getLatitude();
            double lng = amap == null ? 108.90279199999999 : amap.getLongitude();
            // The parameters are joined with '&', so these pages' URLs must already carry a query
            // string.
            loadUrl(getUrl() + "&lat=" + lat + "&lng=" + lng);
        } else {
            loadUrl(getUrl());
        }
    }
}
