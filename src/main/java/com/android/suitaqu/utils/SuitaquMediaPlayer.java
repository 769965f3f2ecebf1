/*
 * Single shared audio player that plays one url at a time and reports each state change to
 * registered listeners. playNewMedia releases any old MediaPlayer, builds a new one with this
 * object as all four callbacks, and prepares it asynchronously. onPrepared starts playback, and
 * buffering updates count as loading only until then. Completion, an error or stopPlay release the
 * player again. Callbacks from a MediaPlayer that is no longer mPlayer are ignored, so a replaced
 * player cannot change the state.
 */
package com.android.suitaqu.utils;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音播放器，一次播放一个地址。
 * States: 1 idle, 2 playing, 3 preparing, 4 loading (progress = buffered %), 5 error, 6 paused.
 * Used on the main thread, where its MediaPlayer also calls back, so listeners hear every change there.
 */
public class SuitaquMediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {
    /**
     * Seek step for rewind and forward, in milliseconds, the unit of MediaPlayer positions.
     */
    private static final int SEEK_STEP = 10000;
    private static SuitaquMediaPlayer sSelf;

    private final List<StateListener> mListeners = new ArrayList<>();
    private MediaPlayer mPlayer;
    /**
     * Starts idle (1).
     */
    private int mState = 1;
    private String mUrl;
    /**
     * Buffered percent while loading (4); 0 in every other state.
     */
    private int mProgress;

    /**
     * Creates the shared instance lazily; synchronized so two threads cannot each create one.
     */
    public static synchronized SuitaquMediaPlayer getInstance() {
        if (sSelf == null) {
            sSelf = new SuitaquMediaPlayer();
        }
        return sSelf;
    }

    public interface StateListener {
        void onStateChanged(@NonNull StateInfo info);
    }

    public static class StateInfo {
        public int state;
        public String url;
        public int progress;
    }

    public void playNewMedia(String url) {
        // Drops any current player whatever its state, so its late callbacks no longer match
        // mPlayer.
        release();
        mUrl = url;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        try {
            mPlayer.setDataSource(url);
        } catch (IOException e) {
            // If the data source is refused, the new player is released and the state becomes
            // error (5), with mUrl kept.
            release();
            setState(5, 0);
            return;
        }
        // Preparing (3) is announced before prepareAsync, so listeners see it before any buffering
        // update.
        setState(3, 0);
        mPlayer.prepareAsync();
    }

    public void pause() {
        if (mState == 2) {
            mPlayer.pause();
            setState(6, 0);
        }
    }

    public void resume() {
        if (mState == 6) {
            mPlayer.start();
            setState(2, 0);
        }
    }

    public void stopPlay() {
        // Only a started player, playing or paused, is released here; preparing or loading are
        // left running.
        if (mState == 2 || mState == 6) {
            release();
            setState(1, 0);
        }
    }

    public void rewind() {
        seekBy(-SEEK_STEP);
    }

    public void forward() {
        seekBy(SEEK_STEP);
    }

    private void seekBy(int delta) {
        if (mState == 2 || mState == 6) {
            // Example: at 5000 ms, rewind gives -5000, which is clamped to 0; near the end,
            // forward is clamped to getDuration().
            int position = mPlayer.getCurrentPosition() + delta;
            mPlayer.seekTo(Math.max(0, Math.min(mPlayer.getDuration(), position)));
        }
    }

    /**
     * The played share in percent, 0 when nothing plays or the length is unknown.
     */
    public int getPlayProgress() {
        if (mState != 2 && mState != 6) return 0;
        int duration = mPlayer.getDuration();
        // Long arithmetic keeps position * 100 from overflowing int on long media. Example: 30000
        // of 120000 ms gives 25.
        return duration > 0 ? (int) (mPlayer.getCurrentPosition() * 100L / duration) : 0;
    }

    public StateInfo getCurrentState() {
        // A fresh object each time, so a listener changing it cannot alter the player's fields.
        StateInfo info = new StateInfo();
        info.state = mState;
        info.url = mUrl;
        info.progress = mProgress;
        return info;
    }

    public void addStateListener(StateListener listener) {
        // Duplicates are not checked: a listener added twice is told twice, and remove takes out
        // one entry.
        mListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a player that was already replaced or released.
        if (mp != mPlayer) return;
        mp.start();
        setState(2, 0);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only loading before the start is shown.
        if (mp == mPlayer && (mState == 3 || mState == 4)) {
            // Moves preparing (3) or loading (4) to loading with the buffered percent. Once
            // onPrepared sets playing (2), later updates are ignored.
            setState(4, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mPlayer) return;
        // Released before the idle notice, so listeners calling back into the player already find
        // none.
        release();
        setState(1, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mPlayer) {
            // The url stays, so the panel can start it again.
            release();
            setState(5, 0);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Every change passes through here, so state and progress always reach listeners together.
     */
    private void setState(int state, int progress) {
        mState = state;
        mProgress = progress;
        notifyListeners(getCurrentState());
    }

    private void notifyListeners(StateInfo info) {
        // A copy, so a listener may remove itself while told.
        for (StateListener listener : new ArrayList<>(mListeners)) {
            listener.onStateChanged(info);
        }
    }
}
