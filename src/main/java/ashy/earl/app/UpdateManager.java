/*
 * Runs the update cycle as a small state machine. checkUpdate moves from checking to new version,
 * no new version or check failed, and startDownloadNewVersion moves from downloading to downloaded
 * or back to new version. Network and file work runs on App's background loop, and each result is
 * posted to the main loop before info, progress or state change. The two dialog fragments read the
 * single instance and redraw from it. Progress dialogs register while started, and each progress
 * or state change refreshes them.
 */
package ashy.earl.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import ashy.earl.data.UpdateInfo;
import ashy.earl.imageloader.IoUtil;
import ashy.earl.net.ApiCheckUpdate;
import ashy.earl.net.ApiHelper;
import ashy.earl.task.Task;
import ashy.earl.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Checks the update server for a newer version, shows it, downloads and opens the package.
 * State is kept and changed on the main thread only; listeners hear every change there.
 */
public class UpdateManager {
    /**
     * Values of mState; STATE_INIT holds only until the first check, since no call sets it again.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_NEW_VERSION = 2;
    public static final int STATE_NO_NEW_VERSION = 3;
    public static final int STATE_CHECK_FAILED = 4;
    public static final int STATE_DOWNLOADING = 5;
    public static final int STATE_DOWNLOADED = 6;
    private static final String TAG = "UpdateManager";
    private static final String TAG_INFO = "UpdateInfoDialog";
    private static final String TAG_PROGRESS = "UpdateProgressDialog";

    /**
     * Must be implemented by the Application class: the constructor casts the application context
     * to it and fails with ClassCastException otherwise.
     */
    public interface OnUpdateInfoProvider {
        String getCheckupdateBaseUrl();

        String getProjectName();
    }

    /**
     * Called with the new state on every setState, even when it equals the old one.
     */
    public interface OnUpdateLinstener {
        void onUpdateStateChange(int state);
    }

    private static UpdateManager sSelf;
    private final Context mAppContext;
    private final String mProjectName;
    private final OkHttpClient mHttp = new OkHttpClient();
    private final List<OnUpdateLinstener> mListeners = new ArrayList<>();
    /**
     * Progress dialogs between onStart and onStop; each is told to redraw after every state or
     * progress change.
     */
    private final List<UpdateProgressDialog> mProgressDialogs = new ArrayList<>();
    private int mState = STATE_INIT;
    private int mProgress;
    /**
     * Result of the last successful check; null before any check or when the server names no newer
     * version, and a failed check leaves it as it was.
     */
    private UpdateInfo mInfo;

    public static synchronized UpdateManager getInstance(Context context) {
        // Keeps the application context rather than the caller's, so the instance holds no
        // activity.
        if (sSelf == null) sSelf = new UpdateManager(context.getApplicationContext());
        return sSelf;
    }

    private UpdateManager(Context appContext) {
        mAppContext = appContext;
        OnUpdateInfoProvider provider = (OnUpdateInfoProvider) appContext;
        ApiCheckUpdate.setCheckUpdateBaseUrl(provider.getCheckupdateBaseUrl());
        mProjectName = provider.getProjectName();
    }

    public void addOnUpdateLinstener(OnUpdateLinstener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeOnUpdateLinstener(OnUpdateLinstener listener) {
        mListeners.remove(listener);
    }

    public int getUpdateState() {
        return mState;
    }

    public UpdateInfo getUpdateInfo() {
        return mInfo;
    }

    /** 0..100 while downloading. */
    public int getDownloadProgress() {
        return mProgress;
    }

    /** Checks once per process run. */
    public void checkUpdateIfNeed() {
        // Once the first check has started the state never returns to STATE_INIT, so later calls
        // do nothing.
        if (mState == STATE_INIT) checkUpdate();
    }

    public void checkUpdate() {
        // A check or a download already runs.
        if (mState == STATE_CHECKING || mState == STATE_DOWNLOADING) return;
        // Set before posting, so a second call made before the check ends sees STATE_CHECKING and
        // returns.
        setState(STATE_CHECKING);
        App.getBgLoop().postTask(new Task() {
            @Override
            protected void onRun() {
                UpdateInfo info = null;
                Exception error = null;
                try {
                    // Runs on the background thread; any exception, including one thrown while
                    // parsing, makes the check count as failed.
                    info = ApiHelper.getInstance().execute(new ApiCheckUpdate(mAppContext, mProjectName));
                } catch (Exception e) {
                    error = e;
                    L.e(TAG, "check failed: %s", e);
                }
                final UpdateInfo finalInfo = info;
                final boolean failed = error != null;
                App.getMainLoop().postTask(new Task() {
                    @Override
                    protected void onRun() {
                        if (failed) {
                            setState(STATE_CHECK_FAILED);
                        } else {
                            mInfo = finalInfo;
                            // A null result with no error means the server named no newer version.
                            setState(finalInfo == null ? STATE_NO_NEW_VERSION : STATE_NEW_VERSION);
                        }
                    }
                });
            }
        });
    }

    public void showUpdateInfo(FragmentManager fm) {
        // Needs a check result; the fragment tag keeps a second info dialog from opening over the
        // first.
        if (mInfo == null || fm.findFragmentByTag(TAG_INFO) != null) return;
        new UpdateInfoDialog().show(fm, TAG_INFO);
    }

    public void showProgressDialog(FragmentManager fm) {
        // Shown only while downloading; the tag check allows one progress dialog per fragment
        // manager.
        if (mState != STATE_DOWNLOADING || fm.findFragmentByTag(TAG_PROGRESS) != null) return;
        new UpdateProgressDialog().show(fm, TAG_PROGRESS);
    }

    /** Downloads the new version and opens the installer; once downloaded, only opens it again. */
    public void startDownloadNewVersion() {
        if (mState == STATE_DOWNLOADED) {
            openInstaller();
            return;
        }
        // Needs a check result, and a download that is already running is not started twice.
        if (mState == STATE_DOWNLOADING || mInfo == null) return;
        final String url = mInfo.downloadUrl;
        final File file = apkFile();
        // Reset before the state changes, so listeners and dialogs reacting to STATE_DOWNLOADING
        // see 0 rather than the last download's value.
        mProgress = 0;
        setState(STATE_DOWNLOADING);
        App.getBgLoop().postTask(new Task() {
            @Override
            protected void onRun() {
                final boolean ok = download(url, file);
                App.getMainLoop().postTask(new Task() {
                    @Override
                    protected void onRun() {
                        // On failure the state returns to STATE_NEW_VERSION, so the download can
                        // be started again.
                        setState(ok ? STATE_DOWNLOADED : STATE_NEW_VERSION);
                        if (ok) openInstaller();
                    }
                });
            }
        });
    }

    private File apkFile() {
        // Named after the version code: code 42 gives update/42.apk under the app's files
        // directory. openInstaller rebuilds the same path from mInfo.
        return new File(mAppContext.getFilesDir(), "update/" + mInfo.versionCode + ".apk");
    }

    /** Runs on the bg loop; writes to a temporary file and renames it when complete. */
    private boolean download(String url, File file) {
        // The final name exists only for a complete file; a broken download leaves at most the
        // .tmp file, and the catch deletes it.
        File tmp = new File(file.getPath() + ".tmp");
        Response response = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            file.getParentFile().mkdirs();
            response = mHttp.newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx answer becomes an exception, so it takes the same failure path as an I/O
            // error.
            if (!response.isSuccessful()) throw new IllegalStateException("HTTP " + response.code());
            ResponseBody body = response.body();
            // This is -1 when the server sends no length; progress then stays 0 until the final
            // 100.
            long total = body.contentLength();
            is = body.byteStream();
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = 0;
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                done += n;
                // Percent of bytes read: 500,000 of 2,000,000 gives 25. Multiplying before
                // dividing keeps the fraction, and the long type keeps the product from
                // overflowing on large files.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                // Posts only when the whole percent changes, so the main loop gets about a hundred
                // progress tasks rather than one per buffer.
                if (progress != last) {
                    last = progress;
                    postProgress(progress);
                }
            }
            os.close();
            // Removes an earlier file of the same name so the rename target is free.
            file.delete();
            if (!tmp.renameTo(file)) throw new IllegalStateException("rename failed");
            // Posted before the completion task that the caller posts, so on the main loop dialogs
            // show 100 before the state becomes STATE_DOWNLOADED.
            postProgress(100);
            return true;
        } catch (Exception e) {
            L.e(TAG, "download failed: %s", e);
            tmp.delete();
            return false;
        } finally {
            IoUtil.closeQuitly(is);
            IoUtil.closeQuitly(os);
            IoUtil.closeQuitly(response);
        }
    }

    private void postProgress(final int progress) {
        App.getMainLoop().postTask(new Task() {
            @Override
            protected void onRun() {
                mProgress = progress;
                updateProgressDialogs();
            }
        });
    }

    private void openInstaller() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive");
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mAppContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a handler for the package type this only logs; the state stays
            // STATE_DOWNLOADED, so startDownloadNewVersion tries again.
            L.e(TAG, "no installer: %s", e);
        }
    }

    private void setState(int state) {
        mState = state;
        // Iterates a copy, so a listener can add or remove listeners during its callback.
        for (OnUpdateLinstener listener : new ArrayList<>(mListeners)) {
            listener.onUpdateStateChange(state);
        }
        // Progress dialogs check the new state and dismiss themselves once it is no longer
        // STATE_DOWNLOADING.
        updateProgressDialogs();
    }

    private void updateProgressDialogs() {
        // Iterates a copy again, because update may dismiss a dialog, and the dialog's onStop
        // removes it from the list.
        for (UpdateProgressDialog dialog : new ArrayList<>(mProgressDialogs)) {
            dialog.update();
        }
    }

    /** Shows the new version; "更新" downloads it; a forced update can't be dismissed. */
    public static class UpdateInfoDialog extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored in a new process: nothing to show.
            if (getInstance(getActivity()).getUpdateInfo() == null) {
                // Turning the dialog off before dismissing keeps onCreateDialog, which reads the
                // info, from running with null.
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final UpdateManager manager = getInstance(getActivity());
            UpdateInfo info = manager.getUpdateInfo();
            // A forced update can't be cancelled by back or an outside touch, and it gets no
            // negative button.
            setCancelable(!info.forceUpdate);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("发现新版本 " + info.versionName)
                    .setMessage(info.description)
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            manager.startDownloadNewVersion();
                        }
                    });
            if (!info.forceUpdate) builder.setNegativeButton("取消", null);
            return builder.create();
        }
    }

    /** Follows the download progress; dismisses itself when the download is over. */
    public static class UpdateProgressDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            UpdateInfo info = getInstance(getActivity()).getUpdateInfo();
            // Without info, as after the process was recreated, the dialog stays cancelable.
            setCancelable(info == null || !info.forceUpdate);
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle("正在下载新版本");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            // Starts at the current progress, so a dialog opened mid-download doesn't begin at 0.
            dialog.setProgress(getInstance(getActivity()).getDownloadProgress());
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registered only while started, so a stopped dialog gets no updates; calling update
            // at once picks up any change made while it was stopped.
            getInstance(getActivity()).mProgressDialogs.add(this);
            update();
        }

        @Override
        public void onStop() {
            super.onStop();
            getInstance(getActivity()).mProgressDialogs.remove(this);
        }

        void update() {
            UpdateManager manager = getInstance(getActivity());
            // Any state other than downloading ends the dialog, whether the download finished or
            // failed.
            if (manager.getUpdateState() != STATE_DOWNLOADING) {
                dismissAllowingStateLoss();
            } else if (getDialog() != null) {
                ((ProgressDialog) getDialog()).setProgress(manager.getDownloadProgress());
            }
        }
    }
}
