// Stand-in for ExoPlayer r1's MediaCodecTrackRenderer (not served): only its decoder error.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {
    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }
}
