// Stand-in for ExoPlayer r1's PtsTimestampAdjusterProvider (not served).
package com.google.android.exoplayer.hls;

public class PtsTimestampAdjusterProvider {
}
