// Stand-in for ExoPlayer r1's HlsChunkSource (not served): loads no chunks.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

public class HlsChunkSource {
    /**
     * Every argument is dropped, so no playlist or chunk is fetched, unlike ExoPlayer.
     */
    public HlsChunkSource(boolean isMaster, DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
            DefaultHlsTrackSelector trackSelector, DefaultBandwidthMeter bandwidthMeter,
            PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
    }
}
