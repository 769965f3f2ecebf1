// Stand-in for AMap's map controller (map SDK not served): keeps camera, markers, overlays and listeners.
package com.amap.api.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final TextureMapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10);
    private boolean mLoaded;
    private OnCameraChangeListener mCameraListener;
    private OnMapLoadedListener mLoadedListener;
    private OnMarkerClickListener mMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Marker mInfoMarker;
    private View mInfoView;

    AMap(TextureMapView view) {
        mView = view;
    }

    void onLoaded() {
        if (!mLoaded) {
            mLoaded = true;
            if (mLoadedListener != null) mLoadedListener.onMapLoaded();
        }
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.mTarget, update.mZoom);
        if (mCameraListener != null) {
            mCameraListener.onCameraChange(mCamera);
            mCameraListener.onCameraChangeFinish(mCamera);
        }
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    // Enabling hands the source a listener for the device position; disabling deactivates it.
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) return;
        mMyLocationEnabled = enabled;
        if (mLocationSource == null) return;
        if (enabled) {
            // The listener given to the source drops each location in this stub, while AMap draws
            // the position as its my-location dot.
            mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            });
        } else {
            mLocationSource.deactivate();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Every added marker is returned here, while AMap gives only the markers in the visible
     * region.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options);
        mGroundOverlays.add(overlay);
        return overlay;
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(mGroundOverlays);
    }

    /**
     * Draws no tiles and returns nothing in this stub; AMap's addTileOverlay returns the
     * TileOverlay it adds.
     */
    public void addTileOverlay(TileOverlayOptions options) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** A tap on a marker: the listener gets it; if none consumes it, the marker's window opens. */
    public boolean clickMarker(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) return true;
        marker.showInfoWindow();
        return false;
    }

    /** Called by Marker: one window at a time, shown as a child of the map view. */
    public void showInfoWindow(Marker marker) {
        hideInfoWindow(mInfoMarker);
        // With no adapter this stub shows nothing, unlike AMap, which shows its default window
        // with the marker's title.
        if (mInfoWindowAdapter == null) return;
        View view = mInfoWindowAdapter.getInfoWindow(marker);
        if (view == null) view = mInfoWindowAdapter.getInfoContents(marker);
        if (view == null) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        // The window is centred in the map view here, where AMap places it above the marker.
        mView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoMarker = marker;
        mInfoView = view;
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == null || marker != mInfoMarker) return;
        mView.removeView(mInfoView);
        mInfoMarker = null;
        mInfoView = null;
    }

    /** The view of the open info window, or null. */
    public View getInfoWindowView() {
        return mInfoView;
    }
}
