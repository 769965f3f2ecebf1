package com.android.suitaqu;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;

import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentWebView2;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.SuitaquServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one server replacement per JVM, the app started as the host starts it, and
 * waiting for work that ends on the main loop.
 */
public final class TestSupport {
    private static SuitaquServer sServer;
    /** The port of the server replacement; 0 takes a free one. */
    static int sPort;

    private TestSupport() {
    }

    /** Starts the server replacement once and points the app's settings at it. */
    public static synchronized SuitaquServer server() {
        if (sServer == null) {
            sServer = SuitaquServer.start(sPort);
            sPort = Integer.parseInt(sServer.baseUrl().substring(sServer.baseUrl().lastIndexOf(':') + 1));
            System.setProperty("suitaqu.api.base", sServer.baseUrl() + "/shuitaqu/");
            System.setProperty("suitaqu.update.base", sServer.baseUrl());
            System.setProperty("suitaqu.map.overlay", sServer.baseUrl() + "/shuitaqu/map/zhenping.png");
        }
        return sServer;
    }

    /** Stops the server; the next {@link #server()} starts a fresh one on the same port. */
    public static synchronized void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Forgets the app's singletons so that each test starts like a new process. */
    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.android.suitaqu.data.SuitaquData",
                "com.android.suitaqu.utils.MapManager", "com.android.suitaqu.utils.LocationHelper",
                "com.android.suitaqu.utils.SuitaquMediaPlayer", "ashy.earl.app.UpdateManager"}) {
            java.lang.reflect.Field f = Class.forName(name).getDeclaredField("sSelf");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Starts App and ActivityMain and lets the launcher hand over to the main tabs. */
    public static ActivityController<ActivityMain> startApp() throws Exception {
        server();
        resetSingletons();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        idle(1000);
        return controller;
    }

    /** Runs the main loop for the given time of the host's clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main loop until the condition holds, for at most 15 seconds of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The fragment shown on top of the content container. */
    public static Fragment top(ActivityMain activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();
        return n > 0 ? fm.findFragmentByTag(fm.getBackStackEntryAt(n - 1).getName())
                : fm.findFragmentById(R.id.fragmentContent);
    }

    /** The URL the web view of a web fragment loaded last. */
    public static String lastUrl(Fragment webFragment) {
        WebView web = (WebView) webFragment.getView().findViewById(R.id.web);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Lets the fragment's web view report a tap on a link, as the WebView does. */
    public static boolean tapLink(Fragment webFragment, String url) {
        WebView web = (WebView) webFragment.getView().findViewById(R.id.web);
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle(500);
        return handled;
    }

    /** The web view reports the start of page, as the WebView does, and that page says msg to the bridge. */
    public static void say(FragmentWebView2 webFragment, String page, String msg) {
        WebView web = (WebView) webFragment.getView().findViewById(R.id.web);
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        webFragment.say(msg);
    }

    public static <V extends View> V view(Fragment f, int id) {
        @SuppressWarnings("unchecked")
        V v = (V) f.getView().findViewById(id);
        return v;
    }

    /** Waits until the background loop has run what was posted to it so far (API calls); their replies wait on the main loop. */
    public static void awaitBg() throws Exception {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        ashy.earl.app.App.getBgLoop().postTask(new ashy.earl.task.Task() {
            @Override
            protected void onRun() {
                done.countDown();
            }
        });
        done.await(15, java.util.concurrent.TimeUnit.SECONDS);
    }
}
