/*
 * Tests the app's update check and download under Robolectric against the server replacement that
 * TestSupport starts. The tests that expect a check either clear ActivityMain's sUpdateChecked
 * flag and cycle the activity through stop and restart (resumeAndCheck), or just pause and resume
 * it; both first advance the main-loop clock past five minutes, then run the loop until the
 * UpdateManager state passes 1. The states pinned down are 0 before the check, 2 with a newer
 * version (the "UpdateInfoDialog" is shown), 3 with none, 4 when the server is unreachable, 5
 * while downloading and 6 once downloaded. Changes to the server's data are made under the server
 * object's lock and undone in finally, so later tests see the original data.
 */
package com.android.suitaqu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import ashy.earl.app.UpdateManager;

import com.android.suitaqu.ui.ActivityMain;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Starts the app, goes to the background for five minutes on the host's clock, comes back and waits for the check to end. */
    private static ActivityController<ActivityMain> resumeAndCheck() throws Exception {
        ActivityController<ActivityMain> controller = TestSupport.startApp();
        // The flag is static, so it can keep the value set by an earlier test in this JVM; it is
        // cleared through reflection.
        Field f = ActivityMain.class.getDeclaredField("sUpdateChecked");
        f.setAccessible(true);
        f.set(null, false);
        final UpdateManager manager = UpdateManager.getInstance(controller.get());
        // State 0 is checked before the background trip, so any later state comes from the check
        // that the resume starts.
        assertEquals(0, manager.getUpdateState());
        controller.pause().saveInstanceState(new Bundle()).stop();
        // 5 * 60 * 1000 + 1000 = 301000 ms on the looper's clock, one second past five minutes.
        TestSupport.idle(5 * 60 * 1000 + 1000);
        controller.restart().start().resume();
        // Any state above 1 means the check has ended, whatever its result; waitFor keeps running
        // the main loop so that the reply posted there is handled.
        TestSupport.waitFor(() -> manager.getUpdateState() > 1);
        // The extra 100 ms lets the dialog's fragment transaction run before callers look it up by
        // tag.
        TestSupport.idle(100);
        return controller;
    }

    /**
     * Gives null when no fragment with that tag was added, which is how the tests assert that no
     * dialog appeared.
     */
    private static DialogFragment dialog(ActivityMain activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void newerVersionShowsItsNameAndDescription() throws Exception {
        ActivityMain activity = resumeAndCheck().get();
        UpdateManager manager = UpdateManager.getInstance(activity);
        assertEquals(2, manager.getUpdateState());
        // Version code 30 and the name 1.5.25 below come from the server replacement's "versions"
        // data.
        assertEquals(30, manager.getUpdateInfo().versionCode);
        AlertDialog d = (AlertDialog) dialog(activity, "UpdateInfoDialog").getDialog();
        assertTrue(d.isShowing());
        TextView message = (TextView) d.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("1. 景区地图支持离线下载"));
        TextView title = (TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertTrue(title.getText().toString().contains("1.5.25"));
    }

    @Test
    public void noNewerVersionGivesState3AndNoDialog() throws Exception {
        // The array is swapped for an empty one and put back in finally; without the restore,
        // later tests in this JVM would find no newer version.
        JSONObject data = TestSupport.server().data();
        JSONArray versions;
        synchronized (TestSupport.server()) {
            versions = data.getJSONArray("versions");
            data.put("versions", new JSONArray());
        }
        try {
            ActivityMain activity = resumeAndCheck().get();
            assertEquals(3, UpdateManager.getInstance(activity).getUpdateState());
            assertNull(UpdateManager.getInstance(activity).getUpdateInfo());
            assertNull(dialog(activity, "UpdateInfoDialog"));
        } finally {
            synchronized (TestSupport.server()) {
                data.put("versions", versions);
            }
        }
    }

    @Test
    public void unreachableServerGivesState4() throws Exception {
        ActivityController<ActivityMain> controller = TestSupport.startApp();
        // The server is stopped only after the app has started; the server() call in finally
        // starts a fresh one for the tests that follow.
        TestSupport.stopServer();
        try {
            UpdateManager manager = UpdateManager.getInstance(controller.get());
            TestSupport.idle(5 * 60 * 1000 + 1000);
            // Unlike resumeAndCheck, here the flag is not cleared and only a pause and resume
            // follow the idle.
            controller.pause().resume();
            TestSupport.waitFor(() -> manager.getUpdateState() > 1);
            assertEquals(4, manager.getUpdateState());
            TestSupport.idle(100);
            assertNull(dialog(controller.get(), "UpdateInfoDialog"));
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void updateDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        ActivityController<ActivityMain> controller = resumeAndCheck();
        ActivityMain activity = controller.get();
        final UpdateManager manager = UpdateManager.getInstance(activity);
        AlertDialog info = (AlertDialog) dialog(activity, "UpdateInfoDialog").getDialog();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog posts the click; run only it and the dialog's commit, before the download ends
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Committing now, rather than letting the loop run, shows state 5 and the progress dialog
        // before the download can finish.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(5, manager.getUpdateState());
        Dialog progress = dialog(activity, "UpdateProgressDialog").getDialog();
        assertTrue(progress.isShowing());

        // waitFor runs the main loop until the download ends and state 6 is set.
        TestSupport.waitFor(() -> manager.getUpdateState() == 6);
        TestSupport.idle(100);
        assertNull(dialog(activity, "UpdateProgressDialog"));
        // The file name matches the version code 30 of the offered update.
        File apk = new File(activity.getFilesDir(), "update/30.apk");
        // 300 * 1024 = 307200 bytes, the full size of the file the server replacement serves.
        assertEquals(300 * 1024, apk.length());
        // getNextStartedActivity removes the intent from the queue, so the check after the resume
        // below sees only an intent started by that resume.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk.getAbsolutePath(), intent.getData().getPath());

        // a resume once downloaded opens the installer again without downloading
        controller.pause().resume();
        // The state stays 6: no new download starts, and the installer intent is started again for
        // the same file.
        assertEquals(6, manager.getUpdateState());
        assertEquals(apk.getAbsolutePath(), shadowOf(activity.getApplication()).getNextStartedActivity()
                .getData().getPath());
    }
}
