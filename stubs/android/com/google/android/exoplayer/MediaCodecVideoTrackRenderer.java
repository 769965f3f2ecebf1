// Stand-in for ExoPlayer r1's video renderer (not served): decodes and draws nothing.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.hls.HlsSampleSource;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);

        void onDecoderInitializationError(DecoderInitializationException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onCryptoError(MediaCodec.CryptoException e);
    }

    /**
     * Every argument is ignored here, so the event listener never gets the size, frame or decoder
     * events ExoPlayer sends.
     */
    public MediaCodecVideoTrackRenderer(Context context, HlsSampleSource source, MediaCodecSelector selector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
    }
}
