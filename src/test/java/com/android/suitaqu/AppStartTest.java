/*
 * Starts the app under Robolectric and checks the hand-over from the launcher screen to the tabbed
 * main screen, where each tab's fragment loads a bundled web page. Tabs and the ViewPager are
 * checked in both directions: a tab tap moves the pager, and a page change marks the tab.
 */
package com.android.suitaqu;

import android.support.v4.view.ViewPager;

import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentDiscovery;
import com.android.suitaqu.ui.FragmentLauncher;
import com.android.suitaqu.ui.FragmentMain;
import com.android.suitaqu.ui.FragmentMe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.android.suitaqu.TestSupport.idle;
import static com.android.suitaqu.TestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherHandsOverToTheTabsAndTheSelectedTabLoadsItsPage() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();

        assertTrue(TestSupport.top(activity) instanceof FragmentMain);
        // By the time startApp returns, the launcher fragment has been removed from the manager,
        // not just covered.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentLauncher.class.getName()));
        FragmentMain main = (FragmentMain) TestSupport.top(activity);
        // The discovery tab is the first child fragment and loads its page without any tap.
        FragmentDiscovery discovery = (FragmentDiscovery) main.getChildFragmentManager().getFragments().get(0);
        assertEquals("file:///android_asset/web/index.html#area_id=35", lastUrl(discovery));

        // a tap on the "me" tab selects its page, which then loads
        main.getView().findViewById(R.id.me).performClick();
        // The wait lets the pager's page change and the tab's load run before they are read.
        idle(500);
        ViewPager pager = TestSupport.view(main, R.id.fragmentContent);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.getView().findViewById(R.id.me).isSelected());
        FragmentMe me = null;
        // The me page is found by type rather than by its index in the child fragment list.
        for (Object f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentMe) {
                me = (FragmentMe) f;
            }
        }
        assertEquals("file:///android_asset/web/me.html#area_id=35", lastUrl(me));

        // a swipe (the pager's page change) selects the tab
        pager.setCurrentItem(1);
        // Page 1 is the local tab, so its button becomes selected and the me button loses its
        // selection.
        idle(100);
        assertTrue(main.getView().findViewById(R.id.local).isSelected());
        assertTrue(!main.getView().findViewById(R.id.me).isSelected());
    }
}
