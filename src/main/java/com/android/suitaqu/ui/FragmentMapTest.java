/*
 * Shows a scenic area's spots on an AMap view. The area and its spot list come either from a
 * finished offline download held by MapManager or from two network requests, and the results meet
 * in showMap, which draws only once both are present. onViewCreated binds the views, registers for
 * download state and calls fetchInfo, so mMapView exists before any result is drawn; onDestroyView
 * nulls it so late results are dropped. Markers get custom info windows: for area 32 a carousel
 * (ViewHolder2) that cycles through every spot on a 2-second handler loop, otherwise a single-spot
 * card (ViewHolder). Both kinds of window can start audio through SuitaquMediaPlayer.
 */
package com.android.suitaqu.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ashy.earl.net.ApiBase;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.widget.LoadingLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.android.suitaqu.R;
import com.android.suitaqu.app.App;
import com.android.suitaqu.data.JingdianInfo;
import com.android.suitaqu.data.JingquInfo;
import com.android.suitaqu.net.ApiGetJingdianInfos;
import com.android.suitaqu.net.ApiGetJingquInfo;
import com.android.suitaqu.utils.MapManager;
import com.android.suitaqu.utils.SuitaquMediaPlayer;
import com.android.suitaqu.widgets.EarlProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class FragmentMapTest extends BaseTrackerFragment implements SelectListener, View.OnClickListener,MapManager.DownloadListener {

    private static final String TAG = "FragmentMapTest";

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * keys.
     */
    private static final String KEY_JINGQU_ID = "JINGQU_ID";
    private static final String KEY_JINGDIAN_ID = "JINGDIAN_ID";
    private static final String KEY_AREA_ID = "AREA_ID";
    private static final String KEY_SHOW_AUDIO = "SHOW_AUDIO";

    /**
     * Tags passed with each tracked request in loadFromNetwork, one per request type.
     */
    private static final int API_GET_JINGQU = 1;
    private static final int API_GET_JINGDIAN = 2;
    private long mAreaId;
    private long mJingquId;
    private TextureMapView mMapView;
    private LoadingLayout mLoadingLayout;
    private JingquInfo mJingquInfo;
    private List<JingdianInfo> mJingdianInfo;
    private long mJingdianId;
    private boolean mPageLoaded;
    private boolean mShowAudio;
    private ViewHolder2 mViewHolder2;
    private MapManager mMapManager;
    private EarlProgressView mDownloadProgress;
    private TextView mProgressInfo;
    private ImageButton mDownlaod;
    private boolean mLoadFromLocal;

    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentMapTest";
    // Dispatches closure callbacks by method id: 0 = didGotJingquInfo, 1 = didGotJingdianInfo
    private static final  EarlInvoke<FragmentMapTest> INVOKER= new EarlInvoke<FragmentMapTest>() {
        @Override
        public Object invoke(FragmentMapTest target, int id, Params params) {
                // Each case id must match the id given to one of the Method constants below; an
                // unknown id does nothing and the call returns null.
                switch (id) {
                    case 0:{
                        final P2<JingquInfo, ApiBase.RequestException> param = (P2<JingquInfo, ApiBase.RequestException>) params;
                        target.didGotJingquInfo(param.p1,param.p2);
                        break;
                    }
                    case 1:{
                        final P2<List<JingdianInfo>,ApiBase.RequestException> param = (P2<List<JingdianInfo>,ApiBase.RequestException>) params;
                        target.didGotJingdianInfo(param.p1,param.p2);
                        break;
                    }
                }


            return null;
        }
    };
    /**
     * Adding a callback means adding a new Method here with a fresh id and a matching case in
     * INVOKER.
     */
    private final static Method<FragmentMapTest,Void,P2<JingquInfo,ApiBase.RequestException>> didGotJingquInfo = new Method<> (INVOKER,CLASS_NAME,"didGotJingquInfo",0);
    private final static Method<FragmentMapTest,Void,P2<List<JingdianInfo>,ApiBase.RequestException>> didGotJingdianInfo = new Method<> (INVOKER,CLASS_NAME,"didGotJingdianInfo",1);

    /**
     * Overlay image location, overridable through the system property and otherwise the built-in
     * default; showMap loads it for areas 32 and 35.
     */
    private static final String OVERLAY_URL = System.getProperty("suitaqu.map.overlay", "http://203.0.113.10/shuitaqu/map/zhenping.png");
    private static final String URl = "http://203.0.113.10/shuitaqu/map/%d/%d/preImage_%d_%d.png";
    private ImageLoader imageLoader;
    /**
     * Set asynchronously when the overlay image finishes loading, so checkZoom and the camera
     * listener null-check it: zoom changes can arrive before the image does.
     */
    private GroundOverlay groundoverlay;


    /**
     * Packs the ids and the audio flag into the arguments Bundle so they survive fragment
     * re-creation; onCreate reads them back.
     */
    public static  FragmentMapTest newInstance(long jingquId,long jingdianId,long areaId,boolean showAudio) {
        final Bundle args = new Bundle();
        args.putLong(KEY_JINGQU_ID,jingquId);
        args.putLong(KEY_JINGDIAN_ID,jingdianId);
        args.putLong(KEY_AREA_ID,areaId);
        args.putBoolean(KEY_SHOW_AUDIO,showAudio);
        final FragmentMapTest fragment = new FragmentMapTest();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the four-argument form, with the audio button shown.
     */
    public static  FragmentMapTest newInstance(long jingquId,long jingdianId,long areaId) {
    return newInstance(jingquId,jingdianId,areaId,true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance. mAreaId is only a starting value here; a network load replaces it with the
        // server's areaId.
        final Bundle bundle = getArguments();
        mJingdianId = bundle.getLong(KEY_JINGDIAN_ID);
        mJingquId= bundle.getLong(KEY_JINGQU_ID);
        mAreaId = bundle.getLong(KEY_AREA_ID);
        mShowAudio = bundle.getBoolean(KEY_SHOW_AUDIO);
        mMapManager = MapManager.getInstance();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Chooses the data source by download state. Anything short of STATE_FINISH shows the download
     * button, hides the progress views and goes to the network. A finished download is read from
     * disk synchronously, and any failure there falls back to the network through
     * didGotLocalInfos.
     */
    private void fetchInfo() {
        mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.loadingView);
         MapManager.DownloadState state = mMapManager.getState(mJingquId);
        // Offline map fully downloaded and extracted
        if(state.state != MapManager.DownloadState.STATE_FINISH) {
            mDownlaod.setVisibility(View.VISIBLE);
            mProgressInfo.setVisibility(View.INVISIBLE);
            mDownloadProgress.setVisibility(View.INVISIBLE);
            loadFromNetwork();
        }else {
            Object[] local = null;
            Exception error = null;
            try {
                local = loadMapInfoFromLocal(state);
            } catch (RuntimeException e) {
                error = e;
            }
            didGotLocalInfos(local, error);
        }
    }

    /**
     * Starts the area request and the spot-list request side by side. Each result arrives through
     * its Closure, which INVOKER routes to the matching didGot method by Method id. Both requests
     * must succeed before showMap draws anything.
     */
    private void loadFromNetwork() {
        cancelAllTrackedApi();
        requestApiAndTracked(new ApiGetJingquInfo(mJingquId),
                API_GET_JINGQU, new Closure<FragmentMapTest,Void, P2<JingquInfo,ApiBase.RequestException>> (FragmentMapTest.this,didGotJingquInfo));

        requestApiAndTracked(new ApiGetJingdianInfos(mJingquId),
                API_GET_JINGDIAN, new Closure<FragmentMapTest,Void, P2<List<JingdianInfo>,ApiBase.RequestException>> (FragmentMapTest.this,didGotJingdianInfo));
    }

    /**
     * Returns [area info, spot list] in that order, which is the order didGotLocalInfos casts them
     * back in. Any exception from MapManager is wrapped in a RuntimeException so the catch in
     * fetchInfo picks it up.
     */
    private Object[] loadMapInfoFromLocal(MapManager.DownloadState state) {
        try {
            Object[] objects = new Object[2];
            objects[0] = mMapManager.loadJingquInfo(state);
            objects[1] = mMapManager.loadJingdianInfos(state);
            return objects;
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An error means the offline copy could not be read, so the page loads both parts from the
     * network instead of showing an error.
     */
    private void didGotLocalInfos(Object[] result, Exception e) {
        if(e != null) {
            loadFromNetwork();
        }else {
            mLoadFromLocal = true;
            mJingquInfo = (JingquInfo) result[0];
            mJingdianInfo = (List<JingdianInfo>) result[1];
            showMap();
        }
    }

    /**
     * Any request error switches the whole page to the error view. On success the server's areaId
     * replaces the one from the arguments, and that value drives the zoom, overlay and info-window
     * choices in showMap. showMap is skipped once the view is destroyed and mMapView is null.
     */
    private void didGotJingquInfo(JingquInfo result, ApiBase.RequestException e) {
        if(e != null) {
            mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.errorView);
        }else {
            mJingquInfo = result;
            mAreaId = result.areaId;
            if(mMapView != null) {
                showMap();
            }
        }
    }

    /**
     * Follows the same pattern as didGotJingquInfo; whichever of the two callbacks arrives second
     * is the one whose showMap call actually draws.
     */
    private void didGotJingdianInfo(List<JingdianInfo> result, ApiBase.RequestException e) {
        if(e != null) {
            mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.errorView);
        }else {
            mJingdianInfo = result;
            if(mMapView != null) {
                showMap();
            }
        }
    }

    private void showMap() {
        // Both halves are needed, so the first callback to arrive returns here and waits for the
        // other.
        if(mJingquInfo == null || mJingdianInfo == null) {
            return;
        }
        mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.mainView);
        // Sets the initial zoom: areas 32 and 35 use a fixed level 10 and any other area uses its
        // zoomMin. For example, area 7 with zoomMin 14 opens at level 14, centred on the area's
        // lat/lng.
        mMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mJingquInfo.lat,
                mJingquInfo.lng), mAreaId!= 32L&& mAreaId != 35L ? mJingquInfo.zoomMin:10));
        final AMap amap =  mMapView.getMap();
       amap.getUiSettings().setRotateGesturesEnabled(false);
        amap.getUiSettings().setScaleControlsEnabled(true);

        LatLng leftlatLng = null;
        LatLng rightlatLng = null;
        String url = null;
        // Areas 32 and 35 share the same overlay corners and image; the corners become the
        // overlay's bounds below.
        if(mAreaId == 32L) {
            leftlatLng = new LatLng(31.705060,109.191410);
            rightlatLng = new LatLng(32.225229,109.638220);
            url = OVERLAY_URL;
        }else if(mAreaId == 35L) {
            leftlatLng = new LatLng(31.705060,109.191410);
            rightlatLng = new LatLng(32.225229,109.638220);
            url = OVERLAY_URL;
        }

        // Only areas 32 and 35 have an overlay image; other areas show the map without one.
        if(url != null) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(leftlatLng)
                    .include(rightlatLng).build();
            // The overlay is added only when the image load completes; if the load starts, fails
            // or is cancelled, the map keeps no overlay. checkZoom runs right after the overlay is
            // added so it takes the right visibility for the current camera instead of waiting for
            // the next camera move.
            imageLoader.loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    groundoverlay = amap.addGroundOverlay(new GroundOverlayOptions()
                            .anchor(0.5f, 0.5f)
                            .transparency(0.1f)
                            .image(BitmapDescriptorFactory.fromBitmap(loadedImage)).positionFromBounds(bounds));
                    checkZoom(amap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }



        // Re-applies the overlay zoom rule after every finished camera move; updates in the middle
        // of a move are ignored.
        amap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The ground overlay is only shown between zoom levels 7 and 13
                if(cameraPosition.zoom > 7 && cameraPosition.zoom<13) {
                    if(groundoverlay!= null) {
                        groundoverlay.setVisible(true);
                    }
                }else {
                    if(groundoverlay!= null) {
                        groundoverlay.setVisible(false);
                    }

                }
            }
        });


        // Runs the zoom check again once the map reports that it has loaded.
        amap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                checkZoom(amap);
            }
        });

        String cacheDir = new File(getActivity().getCacheDir(), "amapCache").getAbsolutePath();
        // Both cache sizes come to 10 * 1024 = 10240. The disk cache lives in an amapCache folder
        // under the app's cache directory.
        TileOverlayOptions options = new TileOverlayOptions().memoryCacheEnabled(true).memCacheSize(10 * 1024).diskCacheDir(cacheDir).diskCacheEnabled(true).diskCacheSize(10 * 1024);
        amap.addTileOverlay(options);
        // Markers and info windows are set up only when audio is shown; with mShowAudio false the
        // map has no spot markers.
        if(mShowAudio && mJingdianInfo != null) {
            // Keeps at most one info window open: the previous marker's window is hidden before
            // the clicked one opens. mFocusMarker lives in this listener instance, and returning
            // true marks the click as handled here.
            amap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                private Marker mFocusMarker;
                @Override
                public boolean onMarkerClick(Marker marker) {
                        if(mFocusMarker != null) {
                            mFocusMarker.hideInfoWindow();
                        }
                    marker.showInfoWindow();
                    mFocusMarker = marker;
                    return true;
                }
            });
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            amap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                private ViewHolder mViewHolder;

                @Override
                public View getInfoWindow(Marker marker) {
                    // For area 32 the window ignores which marker was tapped and shows the
                    // carousel of all spots. mViewHolder2 is a fragment field so that
                    // onDestroyView can stop its handler loop.
                    if(mAreaId == 32L) {
                        // The window shown before stops its cycle.
                        if(mViewHolder2 != null) {
                            mViewHolder2.release();
                        }
                        mViewHolder2 = new  ViewHolder2(getActivity());
                        mViewHolder2.bindData(mJingdianInfo,mShowAudio);
                        return mViewHolder2.getRootView();
                    }else {
                        // Other areas read the spot attached to the marker by setObject in the
                        // loop below, and a new holder is built for every window.
                        JingdianInfo jingdianInfo = (JingdianInfo) marker.getObject();
                        mViewHolder = new ViewHolder(getActivity());
                        mViewHolder.bindData(jingdianInfo,mShowAudio);
                        return mViewHolder.getRootView();
                    }
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            // Builds one marker per spot, using the audio icon when the spot has at least one
            // audio entry. For area 32 the loop stops after the first spot: only that marker is
            // added, its window is opened and the camera moves to it at level 10. For other areas,
            // the spot whose id equals mJingdianId (-1 meaning none) opens its window and gets the
            // camera.
            for (JingdianInfo info : mJingdianInfo) {
                MarkerOptions options1 = new MarkerOptions();
                if(info.audioInfos != null && !info.audioInfos.isEmpty()) {
                    options1.position(new LatLng(info.lat,info.lng)).title(info.name).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jingdian_yuyin)));
                }else {
                    options1.position(new LatLng(info.lat,info.lng)).title(info.name).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jingdian)));
                }

                // setObject must follow addMarker so that getInfoWindow can read the spot back
                // from the marker.
                Marker marker = amap.addMarker(options1);
                marker.setObject(info);
                if(mAreaId == 32L) {
                    marker.showInfoWindow();
                    amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info.lat,
                            info.lng), 10f));
                    checkZoom(amap);
                    break;
                }else if(mJingdianId != -1 &&  mJingdianId == info.id) {
                    marker.showInfoWindow();
                    // A zoomMin below 5 is replaced by 15: zoomMin 3 gives level 15, while zoomMin
                    // 12 stays 12.
                    amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info.lat,
                            info.lng), mJingquInfo.zoomMin<5? 15:mJingquInfo.zoomMin));
                    checkZoom(amap);
                }
            }
        }



    }

    /**
     * Applies the same rule as the camera listener, on demand: zoom 10 shows the overlay, while 7
     * and 13 hide it because both bounds are excluded. It does nothing before the overlay image
     * has loaded.
     */
    public void checkZoom( AMap amap) {
        float zoom = amap.getCameraPosition().zoom;
        if(zoom > 7 && zoom<13) {
            if(groundoverlay!= null) {
                groundoverlay.setVisible(true);
            }
        }else {
            if(groundoverlay!= null) {
                groundoverlay.setVisible(false);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_test,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapView = $(R.id.map);
        // The MapView gets the lifecycle calls forwarded here and in onResume, onPause,
        // onDestroyView and onSaveInstanceState.
        mMapView.onCreate(savedInstanceState);
        mLoadingLayout = $(R.id.loading);
        mLoadingLayout.setEnableRefresh(false);
        $(R.id.back).setOnClickListener(this);

        mDownloadProgress = $(R.id.progress);
        mProgressInfo = $(R.id.progressInfo);
        mDownlaod = $(R.id.download);
        mDownlaod.setOnClickListener(this);
        // Registered before fetchInfo so that download progress for this area updates the progress
        // views; onDestroyView removes it again.
        mMapManager.addDownloadListener(mJingquId,this);
        // Must come last: the offline path of fetchInfo calls showMap at once and needs mMapView
        // and mLoadingLayout already bound.
        fetchInfo();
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
        // After the map is destroyed, mMapView is nulled so pending network callbacks skip
        // showMap. The carousel's handler loop is also stopped so it no longer reschedules itself.
        mMapView.onDestroy();
        App.addWatch(mMapView.getMap());
        mMapView = null;
        mMapManager.removeDownloadListener(mJingquId,this);
        if(mViewHolder2 != null)  {
            mViewHolder2.release();
            mViewHolder2 = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mMapView is null once the view is destroyed.
        if(mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;
            case R.id.download:
                download();
                break;
        }
    }

    private void download() {
        // mJingquInfo is set only by a successful load; a click before that does nothing.
        if(mJingquInfo == null) return;
        mMapManager.addDownloadListener(mJingquId,this);
        // The map is downloaded from the address in the loaded area info and keyed by mJingquId;
        // progress comes back through onStateChanged.
        mMapManager.download(mJingquInfo.address,mJingquId);
    }

    @Override
    public  void onStateChanged(MapManager.DownloadState state) {
        switch (state.state) {
            case MapManager.DownloadState.STATE_INITED:
                mProgressInfo.setText(getString(R.string.mymap_waiting));
                break;

            case MapManager.DownloadState.STATE_DOWNLOADING:
                mProgressInfo.setText(getString(R.string.mymap_downloading,state.progress));
                break;
            case MapManager.DownloadState.STATE_DOWNLOAD_FAILED:
                mProgressInfo.setText(getString(R.string.mymap_download_failed));
                break;
            case MapManager.DownloadState.STATE_EXTRACTING:
                mProgressInfo.setText(getString(R.string.mymap_extracting));
                break;
            case MapManager.DownloadState.STATE_EXTRACT_FAILED:
                mProgressInfo.setText(getString(R.string.mymap_extrct_failed));
                break;
            case MapManager.DownloadState.STATE_FINISH:
                mProgressInfo.setText(getString(R.string.mymap_offline_finish));
                break;
            case MapManager.DownloadState.STATE_WAITING:
                mProgressInfo.setText(getString(R.string.mymap_waiting));
                break;
        }
        mDownlaod.setVisibility(View.INVISIBLE);
        mDownloadProgress.setVisibility(state.state == MapManager.DownloadState.STATE_DOWNLOADING
                ? View.VISIBLE : View.INVISIBLE);
        mDownloadProgress.setProgress(state.progress);
        mProgressInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map view is made visible only after the page has been selected once; a selection
        // that came while the fragment was not resumed takes effect here on the next start.
        if(mPageLoaded) {
            mMapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageSelected() {
        // Acts only on the first selection. If the fragment is not resumed yet, onStart shows the
        // map later.
        if(!mPageLoaded) {
            mPageLoaded = true;
            if(isResumed()) {
                mMapView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the memory cache and the disk cache of the shared ImageLoader singleton, not
        // only the images this fragment loaded.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * Carousel window: two stacked image/name slots take turns sliding in, and each turn shows the
     * next spot in the list. It owns a main-thread Handler loop that keeps running until release()
     * is called; the fragment calls it before replacing the holder and in onDestroyView.
     */
    private static class ViewHolder2  implements View.OnClickListener{
        private static ImageLoader sImageLoader = ImageLoader.getInstance();
        private ImageView image1,image2;
        private TextView name1,name2;
        private View mRoot;
        private List<JingdianInfo> mJingdianInfos;
        private Handler mMainHandler = new Handler(Looper.getMainLooper());
        private int mPlayIndex;
        private Button mPlayAudio;

        public View getRootView() {
            return mRoot;
        }

        public ViewHolder2(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.map_info_window_dali,null,false);
            image1 = (ImageView) view.findViewById(R.id.image1);
            name1 = (TextView) view.findViewById(R.id.name1);
            image2 = (ImageView) view.findViewById(R.id.image2);
            // Slot 2 starts hidden so that slot 1 is the visible one when bindData starts the
            // cycle.
            image2.setVisibility(View.INVISIBLE);
            name2 = (TextView) view.findViewById(R.id.name2);
            name2.setVisibility(View.INVISIBLE);

            mRoot = view;
            mPlayAudio = (Button) mRoot.findViewById(R.id.playAudio);
            mPlayAudio.setOnClickListener(this);
        }

        /**
         * Resets to the first spot and makes slot 1 visible, so the first tick hides slot 1 and
         * brings spot 0 in through slot 2. The audio button is enabled only when the first spot
         * has audio, because onClick always plays the first spot's first audio, whichever spot is
         * on screen.
         */
        public void bindData(List<JingdianInfo> infos,boolean showAudio) {
            mPlayIndex = 0;
            image1.setVisibility(View.VISIBLE);
            image1.clearAnimation();
            name1.setVisibility(View.VISIBLE);
            name1.clearAnimation();
            mJingdianInfos = infos;
            startDelayAnimation();

            mPlayAudio.setVisibility(showAudio ? View.VISIBLE:View.GONE);
            mPlayAudio.setEnabled(infos != null && !infos.isEmpty()?
                    (infos.get(0).audioInfos != null && !infos.get(0).audioInfos.isEmpty()) :false);

        }

        // Alternates the two image/name slots every 2 seconds, cycling through the infos
        private void startDelayAnimation() {
            if(mJingdianInfos == null || mJingdianInfos.isEmpty()) {
                return;
            }

            // The modulo keeps the index in range as it grows: with 3 spots the ticks show spots
            // 0, 1, 2, 0 and so on. A null or empty list returns above without rescheduling, which
            // ends the loop.
            JingdianInfo info = mJingdianInfos.get(mPlayIndex %mJingdianInfos.size());
            if(image1.getVisibility() == View.VISIBLE) {
                image1.setVisibility(View.INVISIBLE);
                name1.setVisibility(View.INVISIBLE);
                image2.setVisibility(View.VISIBLE);
                sImageLoader.displayImage(info.icon, image2);
                name2.setVisibility(View.VISIBLE);
                name2.setText(info.name);
                startAnimation(image1,true);
                startAnimation(name1,true);
                startAnimation(image2,false);
                startAnimation(name2,false);
            }else {
                image1.setVisibility(View.VISIBLE);
                sImageLoader.displayImage(info.icon, image1);
                name1.setVisibility(View.VISIBLE);
                name1.setText(info.name);
                image2.setVisibility(View.INVISIBLE);
                name2.setVisibility(View.INVISIBLE);
                startAnimation(image1,false);
                startAnimation(name1,false);
                startAnimation(image2,true);
                startAnimation(name2,true);
            }

            mPlayIndex++;
            // Reschedules itself every 2000 ms on the main looper; only removeCallbacksAndMessages
            // in release stops it.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDelayAnimation();
                }
            },2000);
        }

        private void release() {
            mMainHandler.removeCallbacksAndMessages(null);
        }



        /**
         * Outgoing views slide from their place to one own-width to the left, and incoming views
         * slide in from one own-width to the right. The vertical position stays fixed and each
         * slide lasts 300 ms.
         */
        private void startAnimation(View view,boolean out) {
            TranslateAnimation animation = null;
            if(out) {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,-1,TranslateAnimation.ABSOLUTE,0,TranslateAnimation.ABSOLUTE,0);
            }else {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,1,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.ABSOLUTE,0,TranslateAnimation.ABSOLUTE,0);
            }

            animation.setDuration(300);
            view.startAnimation(animation);
        }

        @Override
        public void onClick(View v) {
            if(mJingdianInfos != null && !mJingdianInfos.isEmpty()) {
                SuitaquMediaPlayer.getInstance().playNewMedia(mJingdianInfos.get(0).audioInfos.get(0).url);
            }
        }
    }



    /**
     * Single-spot info window: shows one spot's icon, name and description, with an audio button
     * that plays the spot's first audio entry. The button is enabled only when the spot has audio.
     */
    private static  class ViewHolder implements View.OnClickListener{
        private static ImageLoader sImageLoader = ImageLoader.getInstance();
        private ImageView image;
        private TextView name,address;
        private View mRoot;
        private JingdianInfo mInfo;

        private Button mPlayAudio;

        public ViewHolder(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.map_info_window, null, false);
            image = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView)view.findViewById(R.id.address);

            mRoot = view;

            mPlayAudio = (Button) mRoot.findViewById(R.id.playAudio);
            mPlayAudio.setOnClickListener(this);
        }
        public void bindData(JingdianInfo info,boolean showAudio) {
            sImageLoader.displayImage(info.icon,image);
            name.setText(info.name);
            address.setText(info.desc);
            mInfo = info;

            mPlayAudio.setVisibility(showAudio ? View.VISIBLE :View.GONE);
            mPlayAudio.setEnabled(info.audioInfos != null && !info.audioInfos.isEmpty());
        }

        public View getRootView() {
            return mRoot;
        }

        @Override
        public void onClick(View v) {
            if(mInfo != null) {
                SuitaquMediaPlayer.getInstance().playNewMedia(mInfo.audioInfos.get(0).url);
            }
        }
    }
}
