// Stand-in for ExoPlayer r1's HLS track selector (not served).
package com.google.android.exoplayer.hls;

import android.content.Context;

public class DefaultHlsTrackSelector {
    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector();
    }
}
