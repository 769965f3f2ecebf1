/*
 * Manages offline map packages under the app's files directory, where each map id owns an <id>.zip
 * archive and an <id> folder holding jingqu.json and jingdian.json. A call to download queues a
 * URL, and only one DownloadTask runs at a time: it downloads to a _tmp file, renames it to the
 * archive, extracts into a _tmp folder, renames that to the final folder and deletes the archive.
 * Every state change is published through AsyncTask progress, so queue advancement and listener
 * calls happen on the main thread. A single cached DownloadState per id is shared by the queue,
 * its listeners and callers of getState.
 */
package com.android.suitaqu.utils;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import ashy.earl.imageloader.IoUtil;
import ashy.earl.util.L;

import com.android.suitaqu.app.App;
import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.JingdianInfo;
import com.android.suitaqu.data.JingquInfo;
import com.android.suitaqu.ui.FragmentMyMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图管理
 */

public class MapManager {
    private static final String JSON_JINGQU = "jingqu.json";
    private static final String JSON_JINGDIAN = "jingdian.json";

    /**
     * Minimum gap in milliseconds between downloading progress updates, measured with
     * SystemClock.elapsedRealtime.
     */
    private static final int MIN_UPDATE_TIME = 500;// ms

    private static final String TAG = "Map~";

    /**
     * Mutable progress record for one map; updateState writes its fields and then calls each
     * registered listener in turn.
     */
    public static class DownloadState {
        @IntDef({STATE_INITED, STATE_DOWNLOADING, STATE_DOWNLOAD_FAILED, STATE_EXTRACTING,
                STATE_EXTRACT_FAILED, STATE_FINISH, STATE_WAITING})
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.PARAMETER})
        public @interface State {
        }

        public static final int STATE_INITED = 0;
        public static final int STATE_DOWNLOADING = 1;
        public static final int STATE_DOWNLOAD_FAILED = 2;
        public static final int STATE_EXTRACTING = 3;
        public static final int STATE_EXTRACT_FAILED = 4;
        public static final int STATE_FINISH = 5;
        public static final int STATE_WAITING = 6;

        public int progress;
        public int state = STATE_INITED;
        public Exception error;
        public String url;

        public final long id;
        public final File downloadTo;
        public final File extractTo;

        List<DownloadListener> listeners;

        public DownloadState(String url, long id, File downloadTo, File extractTo) {
            this.url = url;
            this.id = id;
            this.downloadTo = downloadTo;
            this.extractTo = extractTo;

            // A map whose extract folder already exists counts as finished without any download.
            state = extractTo.exists() ? STATE_FINISH : STATE_INITED;
        }

        /**
         * The list is created on first use; null and duplicate listeners are ignored.
         */
        void addDownloadListener(DownloadListener listener) {
            if (listeners == null) {
                listeners = new ArrayList<>(2);
            }

            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        void removeDownloadListener(DownloadListener listener) {
            if (listeners != null && listener != null) {
                listeners.remove(listener);
            }
        }

        void updateState(@State int newState) {
            updateState(newState, 0, null);
        }

        void updateState(@State int newState, int progress) {
            updateState(newState, progress, null);
        }

        /**
         * When reached from DownloadTask.onProgressUpdate this runs on the main thread, so
         * listeners may touch views. Progress and error are overwritten on every call, so a plain
         * state change resets them to 0 and null.
         */
        void updateState(@State int newState, int progress, Exception error) {
            this.state = newState;
            this.progress = progress;
            this.error = error;

            if (L.loggable(TAG, Log.DEBUG)) {
                L.d(TAG, "updateState, state:%s, progress:%d, error:%s",
                        stateToString(newState), progress, Log.getStackTraceString(error));
            }

            if (listeners != null) {
                for (DownloadListener listener : listeners) {
                    listener.onStateChanged(this);
                }
            }
        }

        public static String stateToString(@State int state) {
            String res;
            switch (state) {
                case STATE_INITED:
                    res = "inited";
                    break;
                case STATE_DOWNLOADING:
                    res = "downloading";
                    break;
                case STATE_DOWNLOAD_FAILED:
                    res = "download_failed";
                    break;
                case STATE_EXTRACTING:
                    res = "extracting";
                    break;
                case STATE_EXTRACT_FAILED:
                    res = "extract_failed";
                    break;
                case STATE_FINISH:
                    res = "finish";
                    break;
                case STATE_WAITING:
                    res = "waiting";
                    break;
                default:
                    res = "unknow-" + state;
                    break;
            }
            return res;
        }
    }

    /**
     * Snapshot built on the worker thread for each update and handed to onProgressUpdate, so the
     * worker never writes the shared DownloadState itself.
     */
    private static class TempState {
        @DownloadState.State
        public int state = DownloadState.STATE_INITED;
        public int progress;
        public Exception error;
    }

    public interface DownloadListener {
        void onStateChanged(DownloadState state);
    }

    private static MapManager sSelf;

    /**
     * One DownloadState per map id, created on demand by getState and never evicted, so listeners
     * persist across downloads.
     */
    private LongSparseArray<DownloadState> mStates;
    /**
     * Waiting and running tasks keyed by URL; the running entry stays here until
     * itemDownloadFinish removes it.
     */
    private HashMap<String, DownloadState> mTaskQueue;
    private final File mSaveDir;
    /**
     * True while a DownloadTask is in flight; it stops advanceNext from starting a second one.
     */
    private boolean mWorking;

    private MapManager() {
        mStates = new LongSparseArray<>();
        mTaskQueue = new HashMap<>();
        mWorking = false;
        mSaveDir = new File(App.getApp().getFilesDir(), "mapOffline");
    }

    public static MapManager getInstance() {
        MapManager res;
        if (sSelf != null) {
            res = sSelf;
        } else {
            synchronized (MapManager.class) {
                if (sSelf == null) {
                    sSelf = new MapManager();
                }
            }
            res = sSelf;
        }
        return res;
    }

    /**
     * Returns null rather than an empty list when the folder is missing or empty.
     */
    public List<FragmentMyMap.MapInfo> getAllMapInfos() {
        File[] files = mSaveDir.listFiles();

        List<FragmentMyMap.MapInfo> res = null;
        if (files != null && files.length != 0) {
            res = new ArrayList<>();
            FragmentMyMap.MapInfo info;
            for (File file : files) {
                // Plain files such as archives and temp downloads are skipped, as are _tmp
                // extraction folders, so only completed map folders are read.
                if (!file.isFile() && !file.getName().endsWith("_tmp")) {
                    info = getMapInfo(file);
                    if (info != null) {
                        res.add(info);
                    }
                }
            }
        }

        return res;
    }

    private FragmentMyMap.MapInfo getMapInfo(File dir) {
        FragmentMyMap.MapInfo res = new FragmentMyMap.MapInfo();
        File jingquFile = new File(dir, JSON_JINGQU);
        try {
            JSONObject jo = new JSONObject(readAsString(jingquFile));
            JingquInfo info = Data.parseApi(jo, JingquInfo.class);

            if (info == null) {
                res = null;
            } else {
                res.name = info.name;
                res.previewImage = info.icon;
                // The download time is read from the folder's last-modified time.
                res.downloadTime = dir.lastModified();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    public void download(String mapUrl, long mapId) {
        // A URL that is already waiting or running is ignored. Otherwise the cached state for the
        // id takes the URL and is marked waiting before the queue is advanced.
        DownloadState state = mTaskQueue.get(mapUrl);
        if (state == null) {
            state = getState(mapId);
            state.url = mapUrl;
            mTaskQueue.put(mapUrl, state);

            state.updateState(DownloadState.STATE_WAITING);

            if (!mWorking) {
                advanceNext();
            }
        }
    }

    private void advanceNext() {
        if (!mWorking && !mTaskQueue.isEmpty()) {
            mWorking = true;
            // HashMap iteration order is unspecified, so waiting maps are not necessarily started
            // in the order they were requested.
            DownloadState state = mTaskQueue.values().iterator().next();
            new DownloadTask(state).start();
        }
    }

    /**
     * Runs on the main thread from onProgressUpdate. The entry is removed before advancing so
     * advanceNext cannot pick the same state again.
     */
    private void itemDownloadFinish(DownloadState state) {
        mWorking = false;
        mTaskQueue.remove(state.url);
        advanceNext();
    }

    public void addDownloadListener(long id, DownloadListener listener) {
        getState(id).addDownloadListener(listener);
    }

    public void removeDownloadListener(long id, DownloadListener listener) {
        getState(id).removeDownloadListener(listener);
    }

    /**
     * Example: id 42 gives the archive mapOffline/42.zip and the extract folder mapOffline/42.
     */
    private DownloadState genInitState(long id) {
        File donwloadTo = new File(mSaveDir, id + ".zip");
        File extractTo = new File(mSaveDir, String.valueOf(id));

        return new DownloadState(null, id, donwloadTo, extractTo);
    }

    @NonNull
    public DownloadState getState(long id) {
        DownloadState state = mStates.get(id);
        if (state == null) {
            state = genInitState(id);
            mStates.put(id, state);
        }
        return state;
    }

    /**
     * Throws if the map has not been extracted yet or the JSON is malformed.
     */
    public JingquInfo loadJingquInfo(DownloadState state) throws Exception {
        File jingquFile = new File(state.extractTo, JSON_JINGQU);
        JSONObject jo = new JSONObject(readAsString(jingquFile));
        return Data.parseApi(jo, JingquInfo.class);
    }

    public List<JingdianInfo> loadJingdianInfos(DownloadState state) throws Exception {
        File jingdianFile = new File(state.extractTo, JSON_JINGDIAN);
        JSONArray ja = new JSONArray(readAsString(jingdianFile));
        return Data.parseApi(ja, JingdianInfo.class);
    }

    /**
     * Allocates a buffer of the file's length, fills it with a single read call and decodes it
     * with the platform default charset.
     */
    private String readAsString(File file) throws IOException {
        byte[] buf = new byte[(int) file.length()];
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            fis.read(buf);
        } finally {
            IoUtil.closeQuitly(fis);
        }
        return new String(buf);
    }

    private class DownloadTask extends AsyncTask<Object, TempState, Object> {
        private final DownloadState mState;

        private DownloadTask(DownloadState state) {
            mState = state;
        }

        /**
         * The task runs on AsyncTask's default executor; each DownloadTask instance can be
         * executed only once.
         */
        public void start() {
            execute((Object[]) null);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // This order lets work resume. An existing folder means done, and a leftover archive,
            // for example after a failed extraction, is only re-extracted. Otherwise the map is
            // fetched from the URL.
            if (mState.extractTo.exists()) {
                updateState(DownloadState.STATE_FINISH);
            } else if (mState.downloadTo.exists()) {
                extract();
            } else {
                downloadAndExtract();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(TempState... values) {
            int newState = values[0].state;
            // Only a finished or failed task frees the queue for the next one
            if (newState == DownloadState.STATE_FINISH
                    || newState == DownloadState.STATE_DOWNLOAD_FAILED
                    || newState == DownloadState.STATE_EXTRACT_FAILED) {
                MapManager.this.itemDownloadFinish(mState);
            }
            // Copies the snapshot into the shared state and notifies its listeners, after the
            // queue has already moved on for terminal states.
            mState.updateState(values[0].state, values[0].progress, values[0].error);
        }

        private void downloadAndExtract() {
            updateState(DownloadState.STATE_DOWNLOADING);

            byte[] buffer = new byte[8192];
            InputStream is = null;
            FileOutputStream fos = null;
            // Starting at -1 means the first chunk normally publishes an update at once.
            long lastTime = -1;

            // Bytes go to <id>.zip_tmp, so doInBackground never mistakes a partial download for a
            // complete archive; any stale temp file is deleted first.
            File tempDownloadTo = new File(mState.downloadTo.getParentFile(), mState.downloadTo.getName() + "_tmp");
            tempDownloadTo.delete();
            // The save folder does not exist before the first download.
            tempDownloadTo.getParentFile().mkdirs();

            try {
                URL url = new URL(mState.url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                is = conn.getInputStream();
                fos = new FileOutputStream(tempDownloadTo);

                int readCount = 0;
                long totalRead = 0;
                // getContentLength returns -1 when the server sends no length header.
                int contentLength = conn.getContentLength();
                while ((readCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readCount);
                    totalRead += readCount;

                    // Throttles updates so the main thread gets at most one downloading update per
                    // 500 ms, however small the chunks.
                    long cur = SystemClock.elapsedRealtime();
                    if (cur - lastTime > MIN_UPDATE_TIME) {
                        lastTime = cur;
                        // Percent of the content length. Example: 3,000,000 of 12,000,000 bytes
                        // gives 25. Without a content length (-1) it stays 0.
                        updateState(DownloadState.STATE_DOWNLOADING, contentLength > 0 ? (int) (totalRead * 100 / contentLength) : 0);
                    }
                }

                // The archive is only extracted from its final location
                fos.close();
                tempDownloadTo.renameTo(mState.downloadTo);
                extract();
            } catch (IOException e) {
                // Any network or file error, including a malformed URL, reports download failed,
                // which frees the queue for the next map.
                updateState(DownloadState.STATE_DOWNLOAD_FAILED, 0, e);
            } finally {
                IoUtil.closeQuitly(is);
                IoUtil.closeQuitly(fos);
            }
        }

        private void extract() {
            updateState(DownloadState.STATE_EXTRACTING);
            InputStream is = null;
            FileOutputStream fos = null;
            byte[] buffer = new byte[8192];

            // Entries are unpacked into <id>_tmp, so the final folder appears, by rename, only
            // after every entry has been written.
            File tempExtractTo = new File(mState.extractTo.getParentFile(), mState.extractTo.getName() + "_tmp");
            tempExtractTo.mkdirs();
            // Deletes leftover files from an earlier failed run but keeps its subfolders.
            clearDir(tempExtractTo);

            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(mState.downloadTo);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                // The trailing separator makes the prefix check exact. With root /x/5_tmp/, an
                // entry ../5_tmpX/a resolves to /x/5_tmpX/a and is rejected even though the paths
                // share the folder name.
                String extractRoot = tempExtractTo.getCanonicalPath() + File.separator;
                ZipEntry entry;
                while (entries.hasMoreElements()) {
                    entry = entries.nextElement();

                    File outFile = new File(tempExtractTo, entry.getName());
                    // Reject entries that would be written outside the extract directory
                    if (!outFile.getCanonicalPath().startsWith(extractRoot)) {
                        throw new IOException("Invalid zip entry: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                        continue;
                    }
                    outFile.getParentFile().mkdirs();

                    is = zipFile.getInputStream(entry);
                    fos = new FileOutputStream(outFile);

                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    // Streams are closed per entry; the finally block only handles those left open
                    // when an exception interrupts an entry.
                    IoUtil.closeQuitly(is);
                    IoUtil.closeQuitly(fos);
                }

                tempExtractTo.renameTo(mState.extractTo);
                // The archive is deleted only after the rename. A failure before this point leaves
                // it on disk, so the next attempt re-extracts without downloading.
                mState.downloadTo.delete();

                updateState(DownloadState.STATE_FINISH);
            } catch (IOException e) {
                updateState(DownloadState.STATE_EXTRACT_FAILED, 0, e);
            } finally {
                IoUtil.closeQuitly(is);
                IoUtil.closeQuitly(fos);
                IoUtil.closeQuitly(zipFile);
            }
        }

        /**
         * Recursively deletes files at every depth while keeping the directories themselves.
         */
        private void clearDir(File dir) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        clearDir(file);
                    } else if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }

        void updateState(@DownloadState.State int newState) {
            updateState(newState, 0, null);
        }

        void updateState(@DownloadState.State int newState, int progress) {
            updateState(newState, progress, null);
        }

        /**
         * publishProgress hands the snapshot to onProgressUpdate on the main thread; worker code
         * never touches DownloadState directly.
         */
        void updateState(@DownloadState.State int newState, int progress, Exception error) {
            TempState s = new TempState();
            s.error = error;
            s.progress = progress;
            s.state = newState;
            publishProgress(s);
        }
    }
}
