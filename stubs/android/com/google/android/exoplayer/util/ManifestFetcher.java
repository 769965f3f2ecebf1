// Stand-in for ExoPlayer r1's ManifestFetcher (not served): there is no HLS, so a load reports an error.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

public class ManifestFetcher<T> {
    public interface Parser<T> {
    }

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    public ManifestFetcher(String manifestUri, DataSource dataSource, Parser<T> parser) {
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        new Handler(callbackLooper).post(new Runnable() {
            @Override
            public void run() {
                callback.onSingleManifestError(new IOException("no HLS in the stand-in"));
            }
        });
    }
}
