/*
 * Shows a local attractions web page from the app assets, with the current area and a location
 * passed in the URL fragment. The page loads only when three things are true: the pager has
 * selected this tab, the view exists, and a location fix or the 2-second timeout has arrived. Each
 * of these events calls showWebpage, which checks all three. When a fix exists, the area list is
 * fetched, and the user may be offered a switch to the area named like the fix's city or district.
 * Area changes posted on EventBus are saved and reload the page.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import ashy.earl.app.App;
import ashy.earl.net.ApiBase;
import ashy.earl.task.Task;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.ui.QueryDialog;
import ashy.earl.util.L;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.suitaqu.BuildConfig;
import com.android.suitaqu.data.Area;
import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.net.ApiGetAreas;
import com.android.suitaqu.utils.LocationHelper;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentLocal
        extends FragmentWebView2
        implements SelectListener, AMapLocationListener {
    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentLocal";
    private static final String TAG = "FragmentLocal";

    /**
     * Dispatches the ids held by the Method fields below: 0 runs didLocateTimeout and 1 runs
     * didGotAreas with the reply pair. Each call returns null.
     */
    private static final EarlInvoke<FragmentLocal> INVOKER = new EarlInvoke<FragmentLocal>() {
        @Override
        public Object invoke(FragmentLocal that, int method, Params params) {
            switch (method) {
                case 0: {
                    that.didLocateTimeout();
                    break;
                }
                case 1: {
                    P2<List<Area>, ApiBase.RequestException> rst = (P2<List<Area>, ApiBase.RequestException>) params;
                    that.didGotAreas(rst.p1, rst.p2);
                    break;
                }
            }
            return null;
        }
    };
    private static final Method<FragmentLocal, Void, Params>
            didLocateTimeout = new Method<>(INVOKER, CLASS_NAME, "didLocateTimeout", 0);
    private static final Method<FragmentLocal, Void, P2<List<Area>, ApiBase.RequestException>>
            didGotAreas = new Method<>(INVOKER, CLASS_NAME, "didGotAreas", 1);

    /**
     * How long onStart waits for a first fix before loading the page anyway, in milliseconds.
     */
    private static final int LOCATE_TIME_OUT = 2 * 1000; // 2 seconds

    private LocationHelper mLocationHelper = LocationHelper.getInstance();

    /**
     * Set on the first pager selection and never cleared; it is one of the three conditions in
     * showWebpage.
     */
    private boolean mPageSelected;
    private boolean mViewCreated;
    /**
     * Makes only the first selection trigger a load; later selections only set mPageSelected.
     */
    private boolean mSelectLoaded;
    private Area mArea;
    /**
     * Non-null only while a timeout is pending, so onStop can cancel it.
     */
    private Task mLocationTimeoutTask;
    private boolean mLocated;
    /**
     * Holds the fix while the area list request is in flight, for didGotAreas to compare against.
     */
    private AMapLocation mLocation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no area has been saved, the build-time default area is saved so that later reads
        // find it.
        mArea = SuitaquData.getInstance().getArea();

        // fall back to a default area when none has been saved yet
        if (mArea == null) {
            mArea = new Area();
            mArea.id = BuildConfig.AREA_ID;
            mArea.name = BuildConfig.AREA_NAME;
            SuitaquData.getInstance().saveArea(mArea);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared again in onDestroyView, so showWebpage never loads into a view that is gone.
        mViewCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
    }

    /**
     * The listener is added before the refresh so that the result is not missed. A timeout is
     * scheduled only when no earlier fix exists. With a cached fix, mLocated stays false until
     * onLocationChanged fires.
     */
    @Override public void onStart() {
        super.onStart();
        mLocationHelper.addListener(this);
        mLocationHelper.refreshLocation();
        EventBus.getDefault().register(this);

        AMapLocation lastLocation = mLocationHelper.getLastLocation();
        if (lastLocation == null) {
            mLocationTimeoutTask = new Closure<>(this, didLocateTimeout).task();
            App.getMainLoop().postTaskDelayed(mLocationTimeoutTask, LOCATE_TIME_OUT);
        }
    }

    /**
     * The listener, the pending timeout and the EventBus registration are undone, so no callback
     * runs while the fragment is stopped.
     */
    @Override public void onStop() {
        super.onStop();
        mLocationHelper.removeListener(this);
        if (mLocationTimeoutTask != null) {
            mLocationTimeoutTask.cancel();
            mLocationTimeoutTask = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for each posted Area, and didGotAreas calls it after the dialog. The
     * area is saved, and the page is loaded if all conditions hold. The running page is also told
     * to reload.
     */
    @Subscribe
    public void onAreaChanged(Area area) {
        mArea = area;
        SuitaquData.getInstance().saveArea(mArea);
        showWebpage();
        loadUrl("javascript:location.reload()");
    }

    @Override
    public void onPageSelected() {
        mPageSelected = true;
        if (!mSelectLoaded) {
            mSelectLoaded = true;

            showWebpage();
        }
    }

    /**
     * Every native URL counts as handled. Only the change link does something, opening the area
     * picker; any other is dropped.
     */
    @Override
    protected boolean handleStanative(String url) {
        // stqnative://change

        if (url.startsWith("stqnative://change")) {
            ActivityMain activity = (ActivityMain) getActivity();
            activity.showFragment(new FragmentChangeArea());
        }
        return true;

    }

    /**
     * URLs containing "jingqu" return false without consulting the superclass; all others get its
     * normal handling.
     */
    @Override
    protected boolean handleNormalLoad(String url) {
        if (!url.contains("jingqu")) {
            return super.handleNormalLoad(url);
        }

        return false;
    }

    /**
     * Builds the same URL as showWebpage. %f writes six decimals, so 34.5 becomes "34.500000", and
     * area_name is left empty.
     */
    private void showUi(double lat, double lng) {
        String url = String.format(Locale.CHINA,
                "file:///android_asset/web/jingqu.html#area_id=%d&area_name=&lat=%f&lng=%f&subapp=YES",
                mArea.id,
                lat,
                lng);
        loadUrl(url);
    }

    /**
     * A timeout counts as located, so the page can load with fixed fallback coordinates.
     */
    private void didLocateTimeout() {
        mLocationTimeoutTask = null;
        mLocated = true;
        L.e(TAG, "didLocateTimeout");
        showWebpage();
    }

    /**
     * Any fix only marks the fragment as located. showWebpage reads LocationHelper's last
     * location, not this argument.
     */
    @Override public void onLocationChanged(AMapLocation location) {
        mLocated = true;
        showWebpage();
    }

    /**
     * Each call that passes the three checks loads the URL again and may start another area
     * request.
     */
    private void showWebpage() {
        if (mPageSelected && mViewCreated && mLocated) {
            AMapLocation location = LocationHelper.getInstance().getLastLocation();
            // With no fix, fixed fallback coordinates are used.
            double lat = location == null ? 34.239354 : location.getLatitude();
            double lng = location == null ? 108.90279199999999 : location.getLongitude();
            Log.d(TAG, "showWebpage() called with: " + location);
            showChangeArea(location);

            String url = String.format(Locale.CHINA,
                    "file:///android_asset/web/jingqu.html#area_id=%d&area_name=&lat=%f&lng=%f&subapp=YES",
                    mArea.id,
                    lat,
                    lng);
            loadUrl(url);
        }
    }

    /**
     * Asks for the area list only when a fix exists and the host reports that the location was not
     * yet asked. The fix is kept for the reply.
     */
    private void showChangeArea(AMapLocation location) {
        if (location != null && !((ActivityMain) getActivity()).isLocationAsked()) {
            mLocation = location;
            requestApiAndTracked(new ApiGetAreas(), new Closure<>(this, didGotAreas));
        }
    }

    /**
     * On error the stored fix is dropped. Nothing happens if the current area already matches the
     * fix's city or district. Otherwise the first listed area named like the city or district is
     * chosen. For example, with district "B", current area "C" and areas [A, B], the choice is B.
     * The dialog appears only if queryAndResetLocation returns true, and OK applies the area
     * through onAreaChanged.
     */
    private void didGotAreas(List<Area> areas, ApiBase.RequestException exception) {
        if (exception != null) {
            // ignore
            mLocation = null;
        } else {
            if (areas == null || areas.isEmpty() || mLocation == null ||
                    mLocation.getCity().equals(mArea.name) || mLocation.getDistrict().equals(mArea.name)) {
                return;
            }

            Area changeTo = null;
            for (Area a : areas) {
                if (a.name.equals(mLocation.getCity()) || a.name.equals(mLocation.getDistrict())){
                    changeTo = a;
                    break;
                }
            }

            if (changeTo != null) {
                final Area finalChangeTo = changeTo;
                ActivityMain activityMain = (ActivityMain) getActivity();
                if (activityMain.queryAndResetLocation()){
                    QueryDialog dialog = QueryDialog.newInstance(
                            "当前定位到：" + changeTo.name + ", 是否立即切换？", "定位信息", new QueryDialog.OnQueryListener() {
                                @Override
                                public void onQuery(boolean isOk) {
                                    if (isOk) {
                                        onAreaChanged(finalChangeTo);
                                    }
                                }
                            });
                    dialog.show(getChildFragmentManager(), "");
                }
            }
        }
    }
}
