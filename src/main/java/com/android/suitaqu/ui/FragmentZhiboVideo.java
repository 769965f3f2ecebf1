/*
 * Plays the URL passed through newInstance in a VideoView and shows the given name as the title,
 * with a back button that pops the fragment. When the device id is positive, it also requests two
 * data sets for that id and fills the msg and msgMap text views with formatted readings. Each
 * request carries a Closure whose Method descriptor is routed by a static invoker, keyed by method
 * id, back to didGotWsInfo or didGotWsInfoMap. The ExoPlayer listener callbacks hide the progress
 * bar once the player reports it is ready.
 */
package com.android.suitaqu.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import ashy.earl.net.ApiBase.RequestException;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;

import com.android.suitaqu.R;
import com.android.suitaqu.data.WsInfo;
import com.android.suitaqu.data.WsInfoMap;
import com.android.suitaqu.net.ApiGetWsInfo;
import com.android.suitaqu.net.ApiGetWsInfoMap;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import java.util.Locale;

public class FragmentZhiboVideo extends BaseTrackerFragment implements ExoPlayer.Listener, View.OnClickListener {
    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentZhiboVideo";
    private static final boolean USE_EXOPLAYER = false;

    private static final String KEY_NAME = "NAME";
    private static final String KEY_URL = "URL";
    private static final String KEY_DEV_ADDR_ID = "DEV_ADDR_ID";

    private String mName;
    private String mUrl;
    /**
     * A value of zero or below disables both data requests and keeps the message views hidden; the
     * two-argument newInstance stores -1.
     */
    private long mDevAddrId;

    private View mPlayerView;
    private View mProgressView;

    private TextView mMsg;
    private TextView msgMap;

    /**
     * Uses -1 as the device id, so no readings are requested for this instance.
     */
    public static FragmentZhiboVideo newInstance(String name, String url) {
        return newInstance(name, url, -1);
    }

    public static FragmentZhiboVideo newInstance(String name, String url, long devAddrId) {
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putString(KEY_URL, url);
        args.putLong(KEY_DEV_ADDR_ID, devAddrId);

        FragmentZhiboVideo frag = new FragmentZhiboVideo();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the three keys that newInstance always writes, so the -1 device id default
        // survives recreation.
        Bundle args = getArguments();
        mName = args.getString(KEY_NAME);
        mUrl = args.getString(KEY_URL);
        mDevAddrId = args.getLong(KEY_DEV_ADDR_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhibo_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the VideoView path is driven here: the view with id player is hidden and player2 is
        // shown instead.
        $(R.id.player).setVisibility(View.GONE);
        VideoView vv = $(R.id.player2);
        vv.setVisibility(View.VISIBLE);
        vv.setVideoURI(Uri.parse(mUrl));
        // Playback starts only after the MediaPlayer has prepared the stream; mProgressView is
        // assigned further down, and this callback reads it only once preparation has finished.
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mProgressView.setVisibility(View.INVISIBLE);
                // The msg view is shown only for a positive device id, matching the visibility
                // rule applied at the end of this method.
                if (mDevAddrId > 0) {
                    getView().findViewById(R.id.msg).setVisibility(View.VISIBLE);
                }
            }
        });

        mMsg = $(R.id.msg);
        msgMap = $(R.id.msgMap);
        mProgressView = $(R.id.progressBar);
        TextView title = $(R.id.title);
        title.setText(mName);
        $(R.id.back).setOnClickListener(this);

        // Both loaders return without sending anything when the device id is not positive.
        loadWsInfo();
        loadWsInfoMap();
        // Sets the initial visibility; a successful callback later sets its own view to VISIBLE
        // again.
        if (mDevAddrId <= 0) {
            mMsg.setVisibility(View.INVISIBLE);
            msgMap.setVisibility(View.INVISIBLE);
        } else {
            mMsg.setVisibility(View.VISIBLE);
            msgMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Closure binds this fragment to the didGotWsInfo descriptor, so the response is delivered
     * as a (WsInfo, RequestException) pair.
     */
    private void loadWsInfo() {
        if (mDevAddrId > 0) {
            requestApiAndTracked(new ApiGetWsInfo(mDevAddrId), new Closure(this, didGotWsInfo));
        }
    }
    private void loadWsInfoMap() {
        if (mDevAddrId > 0) {
            requestApiAndTracked(new ApiGetWsInfoMap(mDevAddrId), new Closure(this, didGotWsInfoMap));
        }
    }

    /**
     * Routes by method id: didGotWsInfo is registered with id 0, so case 0 casts the params and
     * calls it; any other id does nothing and returns null.
     */
    private static final EarlInvoke<FragmentZhiboVideo> INVOKER = new
            EarlInvoke<FragmentZhiboVideo>() {
        @Override
        public Object invoke(FragmentZhiboVideo receiver, int methodId, Params params) {
            switch (methodId) {
                case 0: {
                    P2<WsInfo, RequestException> p = (P2<WsInfo, RequestException>) params;
                    receiver.didGotWsInfo(p.p1, p.p2);
                    break;
                }
            }
            return null;
        }
    };
    /**
     * Has its own dispatch table, so didGotWsInfoMap can also use id 0 without clashing with
     * didGotWsInfo.
     */
    private static final EarlInvoke<FragmentZhiboVideo> INVOKERMAP = new
            EarlInvoke<FragmentZhiboVideo>() {
                @Override
                public Object invoke(FragmentZhiboVideo receiver, int methodId, Params params) {
                    switch (methodId) {
                        case 0: {
                            P2<WsInfoMap, RequestException> p = (P2<WsInfoMap, RequestException>) params;
                            receiver.didGotWsInfoMap(p.p1, p.p2);
                            break;
                        }
                    }
                    return null;
                }
            };

    /**
     * Each descriptor's id must match the case in its invoker's switch; a mismatch would leave the
     * callback unmatched.
     */
    private static final Method<FragmentZhiboVideo, Void, P2<WsInfo, RequestException>>
            didGotWsInfo =  new Method<FragmentZhiboVideo, Void, P2<WsInfo, RequestException>>
            (INVOKER, CLASS_NAME, "didGotWsInfo", 0);
    private static final Method<FragmentZhiboVideo, Void, P2<WsInfoMap, RequestException>>
            didGotWsInfoMap =  new Method<FragmentZhiboVideo, Void, P2<WsInfoMap, RequestException>>
            (INVOKERMAP, CLASS_NAME, "didGotWsInfoMap", 0);

    /**
     * Errors are ignored and leave the current visibility unchanged; with no error but a null
     * info, the view is shown and keeps its existing text.
     */
    private void didGotWsInfo(WsInfo info, RequestException e) {
        if (e == null) {
            mMsg.setVisibility(View.VISIBLE);

            if (info != null) {
                // Builds three lines from wendu, shidu and co2, with units °C, percent and ppm,
                // and inserts each value through %s.
                String msg = String.format(Locale.CHINA,
                        "温度：%s °C\n"
                        + "湿度：%s ％\n"
                        + "二氧化碳：%s ppm", info.wendu, info.shidu, info.co2);
                mMsg.setText(msg);
            }
        }
    }

    /**
     * Loops over the length of getDay() and indexes the day, wendu, shidu and co2 arrays together,
     * so the other three arrays must be at least as long as the day array.
     */
    private void didGotWsInfoMap(WsInfoMap info, RequestException e) {
        if (e == null) {
            msgMap.setVisibility(View.VISIBLE);

            if (info != null) {
                String msg = "";
                for (int i = 0; i < info.getDay().length; i++) {
                    // Each entry adds two lines, a day line and a readings line. For example, two
                    // entries produce four lines.
                    msg = msg + String.format(Locale.CHINA,
                            "日期：%s \n"
                            + "温度：%s °C "
                            + " 湿度：%s ％ "
                            + " 二氧化碳：%s ppm\n",
                            info.day[i], info.wendu[i], info.shidu[i], info.co2[i]);
                }
                msgMap.setText(msg);
            }
        }
    }

    /**
     * Only STATE_READY is handled here; it shows msg without checking the device id.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY) {
            mProgressView.setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.msg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    /**
     * Playback errors are only printed, and the UI is left as it is.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;
        }
    }
}
