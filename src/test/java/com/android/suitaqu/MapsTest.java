/*
 * Exercises the map screens opened from a scenic's detail page: spot markers, info windows and
 * voice playback, the area's ground overlay, offline packages handled by MapManager, and the
 * navigation screen that hands a destination to installed map apps. Each test starts the app
 * against the test server, reaches a screen through links tapped on a fragment's web page, and
 * then works on the AMap behind the screen's TextureMapView. MapManager is a singleton whose
 * per-id DownloadState objects change while a download runs, so a test takes the state object
 * first and then polls its fields with waitFor. Several tests stop the server to show what still
 * works from local files.
 */
package com.android.suitaqu;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentDetail;
import com.android.suitaqu.ui.FragmentMain;
import com.android.suitaqu.ui.FragmentMapTest;
import com.android.suitaqu.ui.FragmentMe;
import com.android.suitaqu.ui.FragmentMyMap;
import com.android.suitaqu.ui.FragmentNav;
import com.android.suitaqu.ui.MapChoiceDialog;
import com.android.suitaqu.utils.MapManager;
import com.android.suitaqu.utils.SuitaquMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static com.android.suitaqu.TestSupport.idle;
import static com.android.suitaqu.TestSupport.tapLink;
import static com.android.suitaqu.TestSupport.top;
import static com.android.suitaqu.TestSupport.view;
import static com.android.suitaqu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The discovery tab is the main screen's first child; the detail link for scenic 101 in area
     * 35 opens FragmentDetail on top.
     */
    private static FragmentDetail openDetail(ActivityMain activity) {
        Fragment discovery = ((FragmentMain) top(activity)).getChildFragmentManager().getFragments().get(0);
        tapLink(discovery, "file:///android_asset/web/detail.html#scenic_id=101&area_id=35");
        return (FragmentDetail) top(activity);
    }

    /** Taps the detail page's map link and waits until the spots are on the map. */
    private static AMap openMap(ActivityMain activity, FragmentDetail detail, String id) throws Exception {
        tapLink(detail, "stqnative://mapview?scenic_id=101&id=" + id + "&area_id=35");
        final AMap map = ((TextureMapView) view(top(activity), R.id.map)).getMap();
        waitFor(() -> map.getMapScreenMarkers().size() == 3);
        return map;
    }

    /**
     * A 1e-9 tolerance makes any shift of the expected coordinates fail.
     */
    private static void assertAt(double lat, double lng, LatLng ll) {
        assertEquals(lat, ll.latitude, 1e-9);
        assertEquals(lng, ll.longitude, 1e-9);
    }

    @Test
    public void scenicMapShowsSpotsOverlayAndPlaysAVoiceFromTheWindow() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();
        final AMap map = openMap(activity, openDetail(activity), "1011");

        // Index 0 is the spot with voice entries and carries the jingdian_yuyin icon; index 2 has
        // none and gets a different icon.
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals("湖心岛", markers.get(0).getTitle());
        assertAt(31.885, 109.5281, markers.get(0).getPosition());
        assertEquals("游客中心", markers.get(2).getTitle());
        assertAt(31.8815, 109.523, markers.get(2).getPosition());
        Bitmap voice = BitmapFactory.decodeResource(activity.getResources(), R.drawable.jingdian_yuyin);
        // sameAs compares pixels, so the check holds whichever Bitmap instance the marker keeps.
        assertTrue(voice.sameAs(markers.get(0).getOptions().getIcon().getBitmap()));
        assertFalse(voice.sameAs(markers.get(2).getOptions().getIcon().getBitmap()));

        // the spot named by id: camera on it at the scenic's zoom_min (10), its window open
        assertAt(31.885, 109.5281, map.getCameraPosition().target);
        assertEquals(10f, map.getCameraPosition().zoom, 0);
        View window = map.getInfoWindowView();
        assertEquals("湖心岛", ((TextView) window.findViewById(R.id.name)).getText().toString());

        // the area's overlay, shown only between zoom 7 and 13
        waitFor(() -> map.getGroundOverlays().size() == 1);
        assertTrue(map.getGroundOverlays().get(0).isVisible());
        // Together with the start at 10, the checks show both bounds are excluded: visible at 10
        // and 8, hidden at exactly 13 and exactly 7.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.9, 109.5), 13));
        assertFalse(map.getGroundOverlays().get(0).isVisible());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.9, 109.5), 8));
        assertTrue(map.getGroundOverlays().get(0).isVisible());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.9, 109.5), 7));
        assertFalse(map.getGroundOverlays().get(0).isVisible());

        String url = TestSupport.server().baseUrl() + "/files/voice/1.mp3";
        // MediaInfo(95000, 100) gives the fake player a 95 s duration and a 100 ms preparation
        // delay; the shadow player needs this registered for the URL before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 100));
        window.findViewById(R.id.playAudio).performClick();
        SuitaquMediaPlayer.StateInfo state = SuitaquMediaPlayer.getInstance().getCurrentState();
        // Right after the click the state is 3 with the voice's URL; idle(200) outlasts the 100 ms
        // preparation and the state becomes 2.
        assertEquals(3, state.state);
        assertEquals(url, state.url);
        idle(200);
        assertEquals(2, SuitaquMediaPlayer.getInstance().getCurrentState().state);

        // a tap on the spot without voices opens its window, whose play button is off
        map.clickMarker(markers.get(2));
        window = map.getInfoWindowView();
        assertEquals("游客中心", ((TextView) window.findViewById(R.id.name)).getText().toString());
        assertFalse(window.findViewById(R.id.playAudio).isEnabled());
    }

    @Test
    public void downloadedMapOpensWithoutTheServerAndIsListedWithToday() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();
        FragmentDetail detail = openDetail(activity);
        // With id -1 the camera goes to 31.8842, 109.5265, which is not any marker's position.
        AMap map = openMap(activity, detail, "-1");
        Fragment f = top(activity);
        assertAt(31.8842, 109.5265, map.getCameraPosition().target);
        assertEquals(10f, map.getCameraPosition().zoom, 0);

        view(f, R.id.download).performClick();
        // getState(101) returns the object the download updates, so waitFor can poll its state
        // field.
        final MapManager.DownloadState state = MapManager.getInstance().getState(101);
        waitFor(() -> state.state == MapManager.DownloadState.STATE_FINISH);
        assertEquals("离线地图已下载", ((TextView) view(f, R.id.progressInfo)).getText().toString());
        // A finished download leaves the package extracted into extractTo and deletes the file at
        // downloadTo.
        assertTrue(new File(state.extractTo, "jingdian.json").isFile());
        assertFalse(state.downloadTo.exists());

        // With the server stopped, the reopened map can only work from the extracted files, and
        // the download button is hidden because the package is present.
        TestSupport.stopServer();
        view(f, R.id.back).performClick();
        idle(500);
        map = openMap(activity, detail, "-1");
        f = top(activity);
        assertEquals(View.INVISIBLE, view(f, R.id.download).getVisibility());
        assertAt(31.885, 109.5281, map.getMapScreenMarkers().get(0).getPosition());
        assertAt(31.8842, 109.5265, map.getCameraPosition().target);

        // the me tab's offline list
        view(f, R.id.back).performClick();
        idle(500);
        // Back left the map; popping the back stack leaves the detail page, so FragmentMain is on
        // top again.
        activity.getSupportFragmentManager().popBackStack();
        idle(500);
        FragmentMain main = (FragmentMain) top(activity);
        main.getView().findViewById(R.id.me).performClick();
        idle(500);
        FragmentMe me = null;
        for (Fragment tab : main.getChildFragmentManager().getFragments()) {
            if (tab instanceof FragmentMe) {
                me = (FragmentMe) tab;
            }
        }
        tapLink(me, "stqnative://mymap");
        final FragmentMyMap myMap = (FragmentMyMap) top(activity);
        final RecyclerView list = view(myMap, R.id.list);
        // One row per downloaded package; child 1 holds the scenic's name and child 2 the download
        // day as yyyy-MM-dd, which is why today's date is expected.
        waitFor(() -> list.getChildCount() == 1);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("南江湖", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()),
                ((TextView) row.getChildAt(2)).getText().toString());
    }

    @Test
    public void downloadTapBeforeTheScenicLoadedStartsNothing() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();
        FragmentDetail detail = openDetail(activity);
        // Stopping the server before the map opens leaves the scenic unloaded, so the download tap
        // must do nothing: the map screen stays and state 101 stays STATE_INITED.
        TestSupport.stopServer();
        tapLink(detail, "stqnative://mapview?scenic_id=101&id=-1&area_id=35");
        Fragment map = top(activity);
        view(map, R.id.download).performClick();
        idle(1000);
        assertTrue(top(activity) instanceof FragmentMapTest);
        assertEquals(MapManager.DownloadState.STATE_INITED, MapManager.getInstance().getState(101).state);
    }

    @Test
    public void downloadFailuresEndInTheirStatesAndListNothing() throws Exception {
        // Only the app's start is needed; downloads are driven through MapManager directly.
        TestSupport.startApp();
        MapManager mm = MapManager.getInstance();
        String base = TestSupport.server().baseUrl();

        // an address the server does not know
        final MapManager.DownloadState failed = mm.getState(901);
        // A path the server does not serve ends in STATE_DOWNLOAD_FAILED with error set.
        mm.download(base + "/shuitaqu/map/offline/901.zip", 901);
        waitFor(() -> failed.state == MapManager.DownloadState.STATE_DOWNLOAD_FAILED);
        assertNotNull(failed.error);

        // a served file that is no zip
        final MapManager.DownloadState notZip = mm.getState(902);
        // An mp3 downloads but cannot be unzipped, so it ends in STATE_EXTRACT_FAILED.
        mm.download(base + "/files/voice/1.mp3", 902);
        waitFor(() -> notZip.state == MapManager.DownloadState.STATE_EXTRACT_FAILED);

        // a package left on disk whose entry points outside its folder
        final MapManager.DownloadState evil = mm.getState(903);
        // The test expects the zip written at downloadTo before download is called to be the one
        // extracted, although the URL names a valid package; its one entry "../x" climbs above the
        // extract folder.
        evil.downloadTo.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(evil.downloadTo));
        zip.putNextEntry(new ZipEntry("../x"));
        zip.write(1);
        zip.close();
        mm.download(base + "/shuitaqu/map/offline/101.zip", 903);
        waitFor(() -> evil.state == MapManager.DownloadState.STATE_EXTRACT_FAILED);
        // Extraction must fail without writing x beside extractTo.
        assertFalse(new File(evil.extractTo.getParentFile(), "x").exists());

        // No failed case leaves an extract folder, and getAllMapInfos, which may return null or
        // empty, lists none of them.
        assertFalse(failed.extractTo.exists() || notZip.extractTo.exists() || evil.extractTo.exists());
        List<FragmentMyMap.MapInfo> infos = mm.getAllMapInfos();
        assertTrue(infos == null || infos.isEmpty());
    }

    @Test
    public void aPackageWithFoldersIsExtractedWhole() throws Exception {
        TestSupport.startApp();
        final MapManager.DownloadState state = MapManager.getInstance().getState(904);
        state.downloadTo.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(state.downloadTo));
        // Only tiles/ has a folder entry, so extraction must create tiles/10 itself before writing
        // 1.png.
        zip.putNextEntry(new ZipEntry("tiles/"));
        zip.putNextEntry(new ZipEntry("tiles/10/1.png"));
        zip.write(1);
        zip.close();
        MapManager.getInstance().download(TestSupport.server().baseUrl() + "/shuitaqu/map/offline/101.zip", 904);
        waitFor(() -> state.state == MapManager.DownloadState.STATE_FINISH);
        assertTrue(new File(state.extractTo, "tiles/10/1.png").isFile());
    }

    @Test
    public void mapsOfAreasWithoutAnOverlayAndOfArea32() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();
        FragmentDetail detail = openDetail(activity);
        // area 30 has no overlay image: its spots at the scenic's zoom_min
        tapLink(detail, "stqnative://mapview?scenic_id=16&id=-1&area_id=30");
        final AMap xian = ((TextureMapView) view(top(activity), R.id.map)).getMap();
        waitFor(() -> xian.getMapScreenMarkers().size() == 2);
        assertEquals(14f, xian.getCameraPosition().zoom, 0);
        assertTrue(xian.getGroundOverlays().isEmpty());
        view(top(activity), R.id.back).performClick();
        idle(500);

        // area 32 cycles its spots in one window; a second window stops the first one's cycle
        tapLink(detail, "stqnative://mapview?scenic_id=52216&id=-1&area_id=32");
        final AMap dali = ((TextureMapView) view(top(activity), R.id.map)).getMap();
        waitFor(() -> dali.getInfoWindowView() != null);
        View first = dali.getInfoWindowView();
        dali.clickMarker(dali.getMapScreenMarkers().get(0));
        assertNotSame(first, dali.getInfoWindowView());
        // The first window's image1 visibility is sampled and read again 2500 ms later; an
        // unchanged value is what shows its cycle stopped.
        int shown = first.findViewById(R.id.image1).getVisibility();
        idle(2500);
        assertEquals(shown, first.findViewById(R.id.image1).getVisibility());
    }

    /**
     * Registers a package with the shadow package manager so the app's installed-app check finds
     * it with that name and label.
     */
    private static void install(ActivityMain activity, String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).installPackage(p);
    }

    @Test
    public void navOffersTheInstalledMapAppsAndStartsThePickedOne() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();
        tapLink(openDetail(activity), "stqnative://nav?lat=31.885&lng=109.5281&name=湖心岛&address=南江湖湖心");
        final FragmentNav nav = (FragmentNav) top(activity);
        AMap map = ((TextureMapView) view(nav, R.id.map)).getMap();
        assertAt(31.885, 109.5281, map.getMapScreenMarkers().get(0).getPosition());
        assertAt(31.885, 109.5281, map.getCameraPosition().target);
        assertEquals("湖心岛", ((TextView) view(nav, R.id.name)).getText().toString());
        assertEquals("南江湖湖心", ((TextView) view(nav, R.id.address)).getText().toString());

        // Drains the activities started during app start, so later getNextStartedActivity calls
        // return the navigation intents.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the app's start opened
        }
        view(nav, R.id.nav).performClick();
        // With no map app installed a toast appears and nothing is started.
        waitFor(() -> "没有安装任何地图软件！".equals(ShadowToast.getTextOfLatestToast()));

        // one app: its route at once
        install(activity, "com.autonavi.minimap", "高德地图");
        view(nav, R.id.nav).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent amap = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // Coordinates appear with six decimals, 31.885 as 31.885000 and 109.5281 as 109.528100.
        assertTrue(amap.getDataString(), amap.getDataString().startsWith(
                "androidamap://route?sourceApplication=com.android.suitaqu&dlat=31.885000&dlon=109.528100&dname="));
        // The name is read decoded from the query, so its percent-encoding in the URI does not
        // matter.
        assertEquals("湖心岛", amap.getData().getQueryParameter("dname"));

        // two apps: the choice, Baidu first; its pick gets Baidu's converted coordinates
        install(activity, "com.baidu.BaiduMap", "百度地图");
        view(nav, R.id.nav).performClick();
        // The dialog is looked up by the tag it is shown with; rows hold the app's label at child
        // 1, Baidu's map first.
        waitFor(() -> nav.getChildFragmentManager().findFragmentByTag("") != null);
        idle(500);
        MapChoiceDialog dialog = (MapChoiceDialog) nav.getChildFragmentManager().findFragmentByTag("");
        RecyclerView list = (RecyclerView) dialog.getView();
        assertEquals(2, list.getChildCount());
        assertEquals("百度地图", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("高德地图", ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getText().toString());
        list.getChildAt(0).performClick();
        idle(500);
        Intent baidu = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Baidu's intent carries converted coordinates, 31.891027,109.534585 instead of
        // 31.885,109.5281, and the choice dialog is gone after the pick.
        assertEquals("latlng:31.891027,109.534585|name:湖心岛", baidu.getData().getQueryParameter("destination"));
        assertTrue(nav.getChildFragmentManager().findFragmentByTag("") == null);
    }
}
