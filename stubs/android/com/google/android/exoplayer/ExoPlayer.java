// Stand-in for ExoPlayer r1's player (not served): keeps its listeners and state; plays nothing.
package com.google.android.exoplayer;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_READY = 4;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final List<Listener> mListeners = new ArrayList<>();
    private boolean mPlayWhenReady;

    private ExoPlayer() {
    }

    public void addListener(Listener listener) {
        if (listener != null) mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    // Nothing renders, so messages to renderers (the surface) have nowhere to go.
    public void sendMessage(MediaCodecVideoTrackRenderer target, int messageType, Object message) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        for (Listener l : new ArrayList<>(mListeners)) l.onPlayWhenReadyCommitted();
    }

    /**
     * Only STATE_PREPARING is reported in this stub; ExoPlayer goes on to STATE_READY once its
     * renderers are prepared.
     */
    public void prepare(MediaCodecVideoTrackRenderer... renderers) {
        setState(STATE_PREPARING);
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        mListeners.clear();
    }

    private void setState(int state) {
        for (Listener l : new ArrayList<>(mListeners)) l.onPlayerStateChanged(mPlayWhenReady, state);
    }
}
