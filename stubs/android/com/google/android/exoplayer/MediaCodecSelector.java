// Stand-in for ExoPlayer r1's MediaCodecSelector (not served).
package com.google.android.exoplayer;

public class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();
}
