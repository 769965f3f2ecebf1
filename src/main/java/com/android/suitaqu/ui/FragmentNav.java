/*
 * Shows one destination from a NavInfo argument on an AMap map view, with a marker, its name and
 * its address, and hands navigation off to an installed external map app. The fragment forwards
 * its lifecycle calls to the TextureMapView, which exists only between onViewCreated and
 * onDestroyView. Tapping the nav button posts a RarTask to the background loop. The task runs
 * getMapInfo to list the installed map apps and passes the list to didGotMapInfos. That method
 * opens the single app directly, or shows a MapChoiceDialog whose pick comes back through
 * onItemClick. INVOKER dispatches both task steps by number through the Method descriptors.
 */
package com.android.suitaqu.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ashy.earl.app.App;
import ashy.earl.task.RarTask;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.util.ui.ArrayBindingAdapter;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.android.suitaqu.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentNav extends BaseTrackerFragment
        implements View.OnClickListener, ArrayBindingAdapter.OnItemClickListener<MapChoiceDialog.MapInfo>,
        LocationSource {

    /**
     * Valid only between onViewCreated and onDestroyView; it is set to null afterwards so
     * onSaveInstanceState can skip it.
     */
    private TextureMapView mMapView;
    /**
     * Read from the arguments in onCreate, so every later callback relies on the fragment having
     * been built by newInstance.
     */
    private MapChoiceDialog.NavInfo mNavInfo;

    private static final String KEY_NAV_INFO = "NAV_INFO";
    /**
     * Passed to each Method descriptor below, together with a method name and number.
     */
    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentNav";

    /**
     * Stores the destination under KEY_NAV_INFO in the arguments, where the framework keeps it
     * across fragment re-creation; constructing the fragment directly leaves getArguments null,
     * and onCreate then fails.
     */
    public static FragmentNav newInstance(MapChoiceDialog.NavInfo navInfo) {

        Bundle b = new Bundle();
        b.putParcelable(KEY_NAV_INFO, navInfo);
        FragmentNav f = new FragmentNav();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavInfo = getArguments().getParcelable(KEY_NAV_INFO);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nav, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapView = $(R.id.map);
        // The map view gets the saved state before getMap and the setup calls below. Later it
        // receives onResume, onPause, onDestroy and onSaveInstanceState from the matching fragment
        // callbacks.
        mMapView.onCreate(savedInstanceState);
        AMap map = mMapView.getMap();
        LatLng ll = new LatLng(mNavInfo.lat, mNavInfo.lng);

        // Centers on the destination at zoom level 18.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 18));
        // Registers this fragment as the location source, so the map calls activate and deactivate
        // on it.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);

        MarkerOptions options = new MarkerOptions()
                .position(ll)
                .title(mNavInfo.name);
        map.addMarker(options);

        UiSettings settings = map.getUiSettings();
        // The built-in location button is hidden; the layout's own myLocation view is wired to
        // this fragment instead.
        settings.setMyLocationButtonEnabled(false);
        settings.setScaleControlsEnabled(false);

        $(R.id.myLocation).setOnClickListener(this);
        $(R.id.nav).setOnClickListener(this);
        $(R.id.back).setOnClickListener(this);

        TextView name = $(R.id.name);
        name.setText(mNavInfo.name);

        TextView address = $(R.id.address);
        address.setText(mNavInfo.address);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the map view, paired with its onCreate in onViewCreated; a fresh view and map
        // view are built if the fragment comes back from the back stack.
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mMapView is null once the view is destroyed.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myLocation:
                jumpToMyLocation();
                break;

            case R.id.nav:
                // get map list, if only one, navigate, otherwise show a choice dialog
                nav();
                break;

            case R.id.back:
                // Leaves this screen by popping the fragment manager's back stack.
                getFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
    }

    @Override
    public void deactivate() {

    }

    private void jumpToMyLocation() {

    }

    private void openInBaidu() {
        double lat = mNavInfo.lat;
        double lng = mNavInfo.lng;
        // convert GCJ-02 coordinates to Baidu's BD-09
        double z = Math.sqrt(lat * lat + lng * lng) + 0.00002 * Math.sin(lat * Math.PI);
        // Worked example at lat 0, lng 0: z is 0 and theta is 0.000003, so bd_lon comes out as
        // 0.0065 and bd_lat as 0.006, and only the fixed offsets remain.
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * Math.PI);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;

        // Locale.CHINA keeps '.' as the decimal separator in each %f, which prints six decimals.
        // The name is URI-encoded so spaces or '&' cannot break the query. The converted latitude
        // comes first in the latlng pair.
        String url = String.format(Locale.CHINA, "intent://map/direction?" +
                "destination=latlng:%f,%f|name:%s&mode=driving&" +
                "region=西安&src=yourCompanyName|yourAppName" +
                "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", bd_lat, bd_lon, Uri.encode(mNavInfo.name));
        try {
            // Intent.getIntent parses the intent: URI, including the scheme and package after
            // #Intent; a malformed URI is only logged and nothing opens.
            Intent intent = Intent.getIntent(url);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void openAmap() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Unlike openInBaidu, this passes the raw lat and lng without conversion; the name is
        // encoded the same way.
        String url = String.format(Locale.CHINA, "androidamap://route?sourceApplication=com.android.suitaqu"
                + "&dlat=%f&dlon=%f&dname=%s&dev=0&m=0&t=2", mNavInfo.lat, mNavInfo.lng, Uri.encode(mNavInfo.name));
        intent.setData(Uri.parse(url));
        // Limiting the intent to this package sends the URL only to that app; startActivity is not
        // guarded here, so it relies on getMapInfo having found the package installed.
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    @Override
    public void onItemClick(MapChoiceDialog.MapInfo mapInfo) {
        // The types match those set in getMapInfo: 1 calls openInBaidu, 2 calls openAmap, and any
        // other type does nothing.
        switch (mapInfo.type) {
            case 1:
                openInBaidu();
                break;

            case 2:
                openAmap();
                break;

            default:
                break;
        }
    }

    private void nav() {

        // The callback receives the list and any exception packed as a P2 and reaches
        // didGotMapInfos through method number 0.
        Closure<FragmentNav, Void, P2<List<MapChoiceDialog.MapInfo>, Exception>> callback =
                new Closure<>(this, didGotMapInfos);
        // The RarTask runs the getMapInfo closure, method number 1, and hands its result to the
        // callback.
        RarTask<List<MapChoiceDialog.MapInfo>, Params> infoTask =
                new RarTask<>(new Closure<>(this, getMapInfo), callback);
        App.getBgLoop().postTask(infoTask);
    }

    private static final EarlInvoke<FragmentNav> INVOKER = new EarlInvoke<FragmentNav>() {
        @Override
        public Object invoke(FragmentNav fragmentNav, int methodNum, Params parameters) {
            // These numbers must match those given to the Method fields below. Case 0 unpacks the
            // P2 into didGotMapInfos and returns null; case 1 returns the list from getMapInfo.
            // Unknown numbers return null.
            switch (methodNum) {
                case 0: {
                    P2<List<MapChoiceDialog.MapInfo>, Exception> p
                            = (P2<List<MapChoiceDialog.MapInfo>, Exception>) parameters;
                    fragmentNav.didGotMapInfos(p.p1, p.p2);
                } break;

                case 1: {
                    return fragmentNav.getMapInfo();
                }

                default:
                    break;
            }

            return null;
        }
    };

    private static final Method<FragmentNav, Void, P2<List<MapChoiceDialog.MapInfo>, Exception>> didGotMapInfos =
            new Method<>(INVOKER, CLASS_NAME, "didGotMapInfos", 0);


    private static final Method<FragmentNav, List<MapChoiceDialog.MapInfo>, Params> getMapInfo =
            new Method<>(INVOKER, CLASS_NAME, "getMapInfo", 1);

    private void didGotMapInfos(List<MapChoiceDialog.MapInfo> infoList, Exception e) {
        // A null list is treated like an empty one, meaning no map app was found, and a toast says
        // so; the exception e is not examined.
        if (infoList == null || infoList.isEmpty()) {
            Toast.makeText(getActivity(), "没有安装任何地图软件！", Toast.LENGTH_SHORT).show();
        } else {
            if (infoList.size() == 1) {
                // With exactly one app, the chooser is skipped and that app opens as if it had
                // been picked.
                onItemClick(infoList.get(0));
            } else {
                MapChoiceDialog dialog = MapChoiceDialog.newInstance((ArrayList<MapChoiceDialog.MapInfo>) infoList);
                // Shown through this fragment's child fragment manager, with an empty tag.
                dialog.show(getChildFragmentManager(), "");
            }
        }
    }

    private List<MapChoiceDialog.MapInfo> getMapInfo() {
        // The order of the checks sets the list order: type 1 first, then type 2. A capacity of 2
        // matches the two candidates.
        List<MapChoiceDialog.MapInfo> eligible = new ArrayList<>(2);
        PackageManager pm = getActivity().getPackageManager();

        // 百度
        MapChoiceDialog.MapInfo bMap = getMapInfo("com.baidu.BaiduMap", 1, pm);
        if (bMap != null) {
            eligible.add(bMap);
        }

        // 高德
        MapChoiceDialog.MapInfo gMap = getMapInfo("com.autonavi.minimap", 2, pm);
        if (gMap != null) {
            eligible.add(gMap);
        }

        return eligible;
    }

    /**
     * Returns null when PackageManager reports the package missing with NameNotFoundException;
     * otherwise the entry carries the package, the app's displayed label and the given type.
     */
    private MapChoiceDialog.MapInfo getMapInfo(String pkg, int type, PackageManager pm) {
        MapChoiceDialog.MapInfo mapInfo;
        try {
            mapInfo = new MapChoiceDialog.MapInfo();
            mapInfo.pkgName = pkg;
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            mapInfo.name = info.loadLabel(pm).toString();
            mapInfo.type = type;
        } catch (PackageManager.NameNotFoundException e) {
            mapInfo = null;
        }

        return mapInfo;
    }
}
