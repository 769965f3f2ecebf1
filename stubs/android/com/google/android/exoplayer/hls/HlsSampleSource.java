// Stand-in for ExoPlayer r1's HlsSampleSource (not served).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.LoadControl;

public class HlsSampleSource {
    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution) {
    }
}
