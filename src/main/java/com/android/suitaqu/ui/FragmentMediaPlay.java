/*
 * Drives a playback control panel from the shared player's state. onViewCreated binds the views,
 * registers this fragment as a state listener and applies the player's current state at once.
 * After that, every onStateChanged call re-runs updateUiByState, which sets the panel button, the
 * play icon, the percentage text and the progress bar. In state 2 the bar is refreshed every 500
 * ms by a task that posts itself again on the main loop, and other states cancel that task.
 * onDestroyView unregisters the listener and cancels any pending refresh.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ashy.earl.app.App;
import ashy.earl.task.MessageLoop;
import ashy.earl.task.Task;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.Params;

import com.android.suitaqu.R;
import com.android.suitaqu.utils.SuitaquMediaPlayer;
import com.android.suitaqu.widgets.EarlArcLayout;
import com.android.suitaqu.widgets.EarlProgressView;

/**
 * 播放器控制面板
 */
public class FragmentMediaPlay extends BaseTrackerFragment implements SuitaquMediaPlayer.StateListener, View.OnClickListener {
    /**
     * Delay in milliseconds between progress refreshes, so the bar updates twice a second while
     * refreshing.
     */
    private static final int PROGRESS_UPDATE_TIME = 500;

    /**
     * The player is a process-wide singleton: this fragment only listens to it and sends commands.
     */
    private SuitaquMediaPlayer mPlayer = SuitaquMediaPlayer.getInstance();
    private MessageLoop mMainLoop = App.getMainLoop();
    private AppCompatImageButton mButton;
    private TextView mProgress;
    private EarlProgressView mPlayProgress;
    private AppCompatImageButton mControlPlay;
    private View mControlRewind;
    private View mControlForward;
    private View mControlStop;
    private EarlArcLayout mArcLayout;

    /**
     * Pending refresh task. It is non-null only while a refresh is scheduled, so it can be
     * cancelled before a new one is posted or when the view goes away.
     */
    private Task mPlayProgressUpdateTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mediaplay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mButton = $(R.id.play);
        mButton.setOnClickListener(this);
        mProgress = $(R.id.progress);
        mPlayProgress = $(R.id.playProgress);

        mControlPlay = $(R.id.controlPlay);
        mControlPlay.setOnClickListener(this);
        mControlRewind = $(R.id.controlRewind);
        mControlRewind.setOnClickListener(this);
        mControlForward = $(R.id.controlForward);
        mControlForward.setOnClickListener(this);
        mControlStop = $(R.id.controlStop);
        mControlStop.setOnClickListener(this);
        mArcLayout = $(R.id.arcLayout);

        // The current state is applied right away so the panel matches the player without waiting
        // for the next change. This registration is paired with the removal in onDestroyView.
        mPlayer.addStateListener(this);
        updateUiByState(mPlayer.getCurrentState());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SuitaquMediaPlayer.getInstance().removeStateListener(this);

        // Cancels the self-reposting refresh so no scheduled task keeps running after the view is
        // destroyed.
        updatePlayProgress(false, false);
    }

    @Override
    public void onClick(View v) {
        // The state is read once per click, so every branch acts on the same snapshot.
        SuitaquMediaPlayer.StateInfo state = mPlayer.getCurrentState();
        switch (v.getId()) {
            case R.id.play:
                // Toggles the arc of control items open or closed.
                mArcLayout.showItems(!mArcLayout.isItemShow(), true);
                break;
            case R.id.controlPlay:
                // In state 2 the play control pauses, in 6 it resumes, and in 5 it starts the
                // stored URL again as new media. In any other state the tap does nothing.
                if (state.state == 2) {
                    mPlayer.pause();
                } else if (state.state == 6) {
                    mPlayer.resume();
                } else if (state.state == 5) {
                    mPlayer.playNewMedia(state.url);
                }
                break;
            case R.id.controlRewind:
                mPlayer.rewind();
                break;
            case R.id.controlForward:
                mPlayer.forward();
                break;
            case R.id.controlStop:
                // Stop acts only in the two states the play control can pause or resume.
                if (state.state == 2 || state.state == 6) {
                    mPlayer.stopPlay();
                }
                break;
        }
    }

    @Override
    public void onStateChanged(@NonNull SuitaquMediaPlayer.StateInfo state) {
        updateUiByState(state);
    }

    private void updateUiByState(SuitaquMediaPlayer.StateInfo info) {
        // The whole panel is hidden in state 1 and shown in every other state, including values
        // the switch below does not handle.
        getView().setVisibility(info.state == 1 ? View.INVISIBLE : View.VISIBLE);
        switch (info.state) {
            case 1:
                mButton.setEnabled(true);
                mControlPlay.setImageResource(R.drawable.vector_mediaplay_play);

                mProgress.setVisibility(View.INVISIBLE);

                // Collapses the arc so it does not stay open while the panel is hidden.
                mArcLayout.showItems(false, false);
                updatePlayProgress(false, false);
                break;

            case 2:
                mButton.setEnabled(true);
                // Loading (4) cleared the panel's icon.
                mButton.setImageResource(R.drawable.ic_panel_audio);
                mControlPlay.setImageResource(R.drawable.vector_mediaplay_pause);

                mProgress.setVisibility(View.INVISIBLE);

                // Only state 2 starts the repeating refresh. State 6 keeps the bar visible but
                // frozen at its last value.
                updatePlayProgress(true, true);
                break;
            case 3:
                // State 3 only disables the button and stops the refresh. The icons and the
                // percentage text keep whatever the previous state set.
                mButton.setEnabled(false);
                updatePlayProgress(false, false);
                break;
            case 4:
                mButton.setEnabled(false);
                // The image is cleared so the percentage text shows alone; playing (2) and an
                // error (5) put it back. For example, progress 42 reads "42%".
                mButton.setImageDrawable(null);

                mProgress.setVisibility(View.VISIBLE);
                mProgress.setText(info.progress + "%");

                updatePlayProgress(false, false);
                break;
            case 5:
                mButton.setEnabled(true);
                mButton.setImageResource(R.drawable.ic_panel_audio);
                mControlPlay.setImageResource(R.drawable.vector_mediaplay_error);
                mProgress.setVisibility(View.INVISIBLE);
                updatePlayProgress(false, false);
                break;
            case 6:
                mButton.setEnabled(true);
                mControlPlay.setImageResource(R.drawable.vector_mediaplay_play);
                mProgress.setVisibility(View.INVISIBLE);
                updatePlayProgress(true, false);
                break;
        }
    }

    /**
     * show sets the bar's visibility. startCount true starts updateProgress, which keeps
     * rescheduling itself; false cancels any pending refresh and clears the field so it can be
     * rescheduled later.
     */
    private void updatePlayProgress(boolean show, boolean startCount) {
        mPlayProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        if (startCount) {
            updateProgress();
        } else {
            if (mPlayProgressUpdateTask != null) {
                mPlayProgressUpdateTask.cancel();
                mPlayProgressUpdateTask = null;
            }
        }
    }

    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentMediaPlay";
    /**
     * Closure dispatcher: method number 0 calls updateProgress, so the Method below must use the
     * same number.
     */
    private static final EarlInvoke<FragmentMediaPlay> INVOKER = new EarlInvoke<FragmentMediaPlay>() {
        @Override
        public Object invoke(FragmentMediaPlay that, int methodNum, Params params) {
            switch (methodNum) {
                case 0:
                    that.updateProgress();
                    break;
            }
            return null;
        }
    };
    private static final Method<FragmentMediaPlay, Void, Params> updateProgress = new Method<>(INVOKER, CLASS_NAME, "updateProgress", 0);
    /**
     * Sets the bar from the player's progress, then schedules itself again 500 ms later. Any
     * earlier task is cancelled first, so at most one is pending. Repeated state 2 events
     * therefore don't speed up the refresh rate.
     */
    private void updateProgress() {
        mPlayProgress.setProgress(mPlayer.getPlayProgress());
        if (mPlayProgressUpdateTask != null) {
            mPlayProgressUpdateTask.cancel();
        }
        mPlayProgressUpdateTask = new Closure<>(this, updateProgress).task();
        mMainLoop.postTaskDelayed(mPlayProgressUpdateTask, PROGRESS_UPDATE_TIME);
    }

}
