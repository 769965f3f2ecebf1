/*
 * Drives the local tab's location flow with Robolectric's fake permissions, location manager and
 * geocoder against the test server. Without a fix the tab waits two seconds and loads its page
 * with fallback coordinates; with a fix it loads at once, and when the geocoded city belongs to
 * another listed area it offers a switch in a QueryDialog whose acceptance is kept across activity
 * starts. The helpers select the tab, wait for the fragment's pending API calls, find the showing
 * dialog and press its buttons, and are used in that order after each start or restart.
 */
package com.android.suitaqu;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ashy.earl.ui.BaseFragment;
import ashy.earl.ui.QueryDialog;

import com.amap.api.location.AMapLocationClient;
import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentChangeArea;
import com.android.suitaqu.ui.FragmentLocal;
import com.android.suitaqu.ui.FragmentMain;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.android.suitaqu.TestSupport.idle;
import static com.android.suitaqu.TestSupport.lastUrl;
import static com.android.suitaqu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalTabTest {
    /**
     * Formatted with Locale.CHINA, %f gives six decimals with a dot: page(35, 34.5, 109.5) yields
     * ...area_id=35&area_name=&lat=34.500000&lng=109.500000&subapp=YES.
     */
    private static final String PAGE = "file:///android_asset/web/jingqu.html#area_id=%d&area_name=&lat=%f&lng=%f&subapp=YES";
    private static final String RELOAD = "javascript:location.reload()";

    private static String page(int area, double lat, double lng) {
        return String.format(Locale.CHINA, PAGE, area, lat, lng);
    }

    /** Grants the location permission, gives GPS a fix and lets the geocoder name its city. */
    private static void fix(double lat, double lng, String city) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    private static FragmentLocal selectLocal(ActivityMain activity) {
        FragmentMain main = (FragmentMain) TestSupport.top(activity);
        main.getView().findViewById(R.id.local).performClick();
        // The wait lets the click handler and pager switch run before the child fragments are
        // searched.
        idle(100);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentLocal) {
                return (FragmentLocal) f;
            }
        }
        throw new AssertionError("no local tab");
    }

    /** Waits until the fragment's tracked API calls have answered. */
    private static void settle(final BaseFragment f) throws Exception {
        // Reads BaseFragment's private mTrackedApis list by reflection, so renaming that field
        // makes this throw NoSuchFieldException; after the list empties, 100 ms more lets
        // callbacks posted by the last answer run.
        final java.lang.reflect.Field tracked = BaseFragment.class.getDeclaredField("mTrackedApis");
        tracked.setAccessible(true);
        waitFor(() -> ((List<?>) tracked.get(f)).isEmpty());
        idle(100);
    }

    private static QueryDialog offer(FragmentLocal local) {
        List<Fragment> fragments = local.getChildFragmentManager().getFragments();
        // getFragments can return null before any child fragment exists, so the loop then runs
        // over an empty list.
        for (Fragment f : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            // Only a dialog whose window is showing counts; a dismissed QueryDialog still held by
            // the manager is ignored.
            if (f instanceof QueryDialog && ((QueryDialog) f).getDialog() != null
                    && ((QueryDialog) f).getDialog().isShowing()) {
                return (QueryDialog) f;
            }
        }
        return null;
    }

    private static void answer(QueryDialog dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle(100);
    }

    @Test
    public void withoutAFixThePageLoadsAfterTwoSecondsWithTheFallback() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();
        FragmentLocal local = selectLocal(activity);
        assertNull(lastUrl(local));
        // Before two seconds pass nothing is loaded; after them the fallback coordinates
        // 34.239354, 108.902792 with area 35 are used and no offer appears.
        idle(2000);
        assertEquals(page(35, 34.239354, 108.902792), lastUrl(local));
        assertNull(offer(local));
    }

    @Test
    public void aFixInAnotherAreaIsOfferedAndAcceptingSwitchesAndIsKept() throws Exception {
        fix(34.5, 109.5, "渭南");
        ActivityMain activity = TestSupport.startApp().get();
        FragmentLocal local = selectLocal(activity);
        // With a fix the page loads at once with the fix's coordinates but still area 35; the
        // offer only comes once the area lookup has settled.
        assertEquals(page(35, 34.5, 109.5), lastUrl(local));
        settle(local);
        QueryDialog dialog = offer(local);
        assertTrue(dialog != null);
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        // the page for area 31 is loaded, then reloaded (the host's web view keeps only the last load)
        assertEquals(RELOAD, lastUrl(local));
        settle(local);
        assertNull(offer(local));

        // A fresh activity starts in area 31, which shows the accepted choice was stored.
        activity = TestSupport.startApp().get();
        local = selectLocal(activity);
        assertEquals(page(31, 34.5, 109.5), lastUrl(local));
    }

    @Test
    public void pickingAnAreaOnTheChangeScreenSwitchesAndIsKept() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();
        FragmentLocal local = selectLocal(activity);
        idle(2000);
        // The change link puts FragmentChangeArea on top; settle waits for its area list before
        // the rows are read.
        assertTrue(TestSupport.tapLink(local, "stqnative://change"));
        final FragmentChangeArea change = (FragmentChangeArea) TestSupport.top(activity);
        settle(change);
        ViewGroup areas = TestSupport.view(change, R.id.areas);
        View weinan = null;
        // Rows are matched by their text; if no 渭南 row exists, weinan stays null and the click
        // throws.
        for (int i = 0; i < areas.getChildCount(); i++) {
            if ("渭南".equals(((TextView) areas.getChildAt(i)).getText().toString())) {
                weinan = areas.getChildAt(i);
            }
        }
        weinan.performClick();
        idle(500);
        assertTrue(TestSupport.top(activity) instanceof FragmentMain);
        // Picking a row returns to the main screen and the local tab reloads.
        assertEquals(RELOAD, lastUrl(local));

        activity = TestSupport.startApp().get();
        local = selectLocal(activity);
        idle(2000);
        // Without a fix the stored pick gives area 31 while the fallback coordinates stay.
        assertEquals(page(31, 34.239354, 108.902792), lastUrl(local));
    }

    @Test
    public void theOfferNeedsAnotherListedAreaAnAnswerAndComesOncePerActivity() throws Exception {
        fix(32.0, 109.5, "镇坪");
        ActivityController<ActivityMain> controller = TestSupport.startApp();
        FragmentLocal local = selectLocal(controller.get());
        settle(local);
        // A city inside the current area brings no offer.
        assertNull("same area", offer(local));

        // Each restart of the activity's fragments asks for a new fix.
        fix(40.0, 116.4, "北京");
        // Each pause, stop, restart and resume makes the same FragmentLocal ask for a new fix, so
        // the local reference stays valid.
        controller.pause().stop().restart().resume();
        settle(local);
        assertEquals(page(35, 40.0, 116.4), lastUrl(local));
        // An unlisted city loads its coordinates in area 35 and brings no offer.
        assertNull("not a listed area", offer(local));

        // With the server down the area fetch fails, so no offer appears; the finally block brings
        // the server back for the later steps even if an assert fails.
        TestSupport.stopServer();
        try {
            fix(34.5, 109.5, "渭南");
            controller.pause().stop().restart().resume();
            settle(local);
            assertEquals(page(35, 34.5, 109.5), lastUrl(local));
            assertNull("fetch error", offer(local));
        } finally {
            TestSupport.server();
        }

        controller.pause().stop().restart().resume();
        settle(local);
        QueryDialog dialog = offer(local);
        assertTrue(dialog != null);
        // Declining keeps area 35 and leaves the page as it was.
        answer(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(page(35, 34.5, 109.5), lastUrl(local));

        controller.pause().stop().restart().resume();
        settle(local);
        // After one answer, later restarts of the same activity make no offer, even for the same
        // city.
        assertNull("once per activity", offer(local));
    }
}
