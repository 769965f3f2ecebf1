/*
 * Sets up process-wide services when the application starts: the shared app library, the HTTP log
 * level, logging, leak watching and the image loader. It keeps itself and the leak watcher in
 * static fields so that static helpers can reach them. It also gives the update check its base URL
 * and project name.
 */
package com.android.suitaqu.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.webkit.WebView;

import ashy.earl.app.UpdateManager;
import ashy.earl.net.ApiHelper;
import ashy.earl.net.HttpLoggingInterceptor;
import ashy.earl.util.L;

import com.android.suitaqu.BuildConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.IOException;
import java.io.InputStream;

public class App extends Application implements UpdateManager.OnUpdateInfoProvider {

    /**
     * Set in onCreate; getApp returns null and getPm throws a NullPointerException if either is
     * called before then.
     */
    private static App sSelf;
    private static RefWatcher sRefWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code run during the rest of onCreate can already use the static
        // accessors.
        sSelf = this;

        ashy.earl.app.App.appOnCreate(this);

        ApiHelper.getInstance().setLogLevel(HttpLoggingInterceptor.Level.NONE);
        L.setupLogger(new L.AndroidLog());

        sRefWatcher = LeakCanary.install(this);

        // Default options keep images in memory and on disk, and clear the target view before each
        // load so a reused view shows no stale image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDecoder(new BaseImageDecoder(false) {
                    // Fetched once when the decoder is built and reused for every package icon
                    // lookup.
                    private PackageManager mPm = getPackageManager();

                    @Override
                    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
                        final String uri = decodingInfo.getImageUri();
                        Bitmap btp = null;
                        // "package://<name>" loads the icon of an installed application
                        if (uri.startsWith("package://")) {
                            String packageName = decodingInfo.getImageUri().substring("package://".length());
                            try {
                                // An unknown package is caught below and leaves btp null, so the
                                // loader gets no bitmap instead of an exception.
                                ApplicationInfo info = mPm.getApplicationInfo(packageName, 0);
                                Drawable d = info.loadIcon(mPm);
                                if (d instanceof BitmapDrawable) {
                                    btp = ((BitmapDrawable) d).getBitmap();
                                } else {
                                    // Adaptive and vector icons are drawn into a bitmap of their own size.
                                    btp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                    // Bounds must be set before drawing, or the drawable has no
                                    // area to paint into the new bitmap.
                                    d.setBounds(0, 0, btp.getWidth(), btp.getHeight());
                                    d.draw(new Canvas(btp));
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                        } else {
                            // Every other URI goes through the standard decoding.
                            btp = super.decode(decodingInfo);
                        }
                        return btp;
                    }
                })
                .imageDownloader(new BaseImageDownloader(getApplicationContext()) {
                    @Override
                    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
                        return super.getStreamFromOtherSource(imageUri, extra);
                    }
                })
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);

        // Remote WebView debugging is switched on only for debug builds on API 19 and up, where
        // the method exists.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Does nothing until onCreate has installed the watcher.
     */
    public static void addWatch(Object obj) {
        if (sRefWatcher != null) {
            sRefWatcher.watch(obj);
        }
    }

    public static PackageManager getPm() {
        return sSelf.getPackageManager();
    }

    public static App getApp() {
        return sSelf;
    }

    @Override
    public String getCheckupdateBaseUrl() {
        // A system property can override the update server; otherwise a fixed default address is
        // used.
        return System.getProperty("suitaqu.update.base", "http://203.0.113.10:8081");
    }

    @Override
    public String getProjectName() {
        return BuildConfig.PROJECT_NAME;
    }


    /**
     * Per-call options for images that must be reloaded each time, skipping both caches.
     */
    public static DisplayImageOptions sNoCacheOption = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .resetViewBeforeLoading(true)
            .build();
}
