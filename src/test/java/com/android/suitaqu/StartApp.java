package com.android.suitaqu;

import android.support.v4.app.Fragment;

import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentMain;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the server replacement on the port that the pages'
 * src/main/assets/web/config.js names, launches App and ActivityMain in Robolectric, lets the
 * launcher hand over and prints the screen shown. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server replacement listens on the port of the pages' server setting.
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/web/config.js")),
                StandardCharsets.UTF_8);
        Matcher port = Pattern.compile("STQ_SERVER = \"http://[^:]+:(\\d+)\"").matcher(config);
        if (port.find()) {
            TestSupport.sPort = Integer.parseInt(port.group(1));
        }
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
