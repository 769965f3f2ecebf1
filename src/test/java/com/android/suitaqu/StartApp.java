package com.android.suitaqu;

import android.support.v4.app.Fragment;

import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the server replacement, launches App and ActivityMain in
 * Robolectric, lets the launcher hand over and prints the screen shown. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityMain activity = TestSupport.startApp().get();
        System.out.println("server replacement: " + TestSupport.server().baseUrl());
        Fragment top = TestSupport.top(activity);
        System.out.println("screen shown: " + top.getClass().getSimpleName());
        if (top instanceof FragmentMain) {
            for (Fragment tab : top.getChildFragmentManager().getFragments()) {
                String url = TestSupport.lastUrl(tab);
                System.out.println("  tab " + tab.getClass().getSimpleName() + ": "
                        + (url == null ? "(not loaded until selected)" : url));
            }
        }
    }
}
