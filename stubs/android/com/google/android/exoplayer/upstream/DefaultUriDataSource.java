// Stand-in for ExoPlayer r1's DefaultUriDataSource (not served): reads nothing.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource implements DataSource {
    public DefaultUriDataSource(Context context, String userAgent) {
    }

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
    }
}
