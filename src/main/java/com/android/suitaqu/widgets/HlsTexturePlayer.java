/*
 * A TextureView that plays an HLS video stream through an ExoPlayer single-renderer pipeline.
 * Playback depends on two independent asynchronous events: the surface texture becoming available
 * and the playlist at the url being fetched. Each callback sets its flag and then calls
 * startPlayWhenReady, which builds the player only once both flags are set and the view is not
 * released. Video size reports from the renderer are stored and used by onMeasure to shrink one
 * dimension so the video keeps its aspect ratio. Destroying the surface texture calls
 * stopAndRelease, and after that fetching and starting do nothing.
 */
package com.android.suitaqu.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

public class HlsTexturePlayer extends TextureView implements TextureView.SurfaceTextureListener,
        ManifestFetcher.ManifestCallback<HlsPlaylist>,MediaCodecVideoTrackRenderer.EventListener {

    private final static String USER_AGENT = "AshyEarl";

    private final static int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * The allocator hands out 64 KiB segments, and the sample source buffer is 256 of them: 256 *
     * 65536 = 16,777,216 bytes (16 MiB).
     */
    private final static int MAIN_BUFFER_SEGMENTS = 256;

    private String mPlayUrl;
    private ExoPlayer mPlayer;
    /**
     * This is true only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed, and it is
     * one of the two conditions checked by startPlayWhenReady.
     */
    private boolean mSurfaceOk;
    private Surface mSurface;
    private ExoPlayer.Listener mListener;
    /**
     * Set by a successful fetch, and cleared on a fetch error and on every startPlay, so a new url
     * must be fetched before playback can begin.
     */
    private boolean mPlayListFetched;
    private HlsPlaylist mPlayList;
    /**
     * This class never resets the flag, so once it is released the view cannot start playback
     * again.
     */
    private boolean mReleased;

    public HlsTexturePlayer(Context context) {
        super(context);
        init();
    }

    public HlsTexturePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HlsTexturePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
    }

    public void startPlay(String playUrl, ExoPlayer.Listener listener) {
        // A player started for an earlier url is stopped before the new one is fetched.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer.removeListener(mListener);
            mPlayer = null;
        }
        mPlayUrl = playUrl;
        mPlayListFetched = false;
        mListener = listener;
        fetchHlsPlayList();
    }

    public void stopAndRelease() {
        // The guard turns repeated calls, such as an explicit call followed by surface
        // destruction, into no-ops.
        if (!mReleased) {
            mReleased = true;
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer.removeListener(mListener);
                mPlayer = null;
            }
            mPlayList = null;
            mPlayUrl = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceOk = true;
        // The Surface wraps the texture and is handed to the video renderer in startPlayWhenReady.
        mSurface = new Surface(surface);
        // If the playlist has already arrived, playback starts here; otherwise onSingleManifest
        // starts it later.
        startPlayWhenReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceOk = false;
        // The player is stopped and released before the surface it renders into is released.
        stopAndRelease();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the framework release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void fetchHlsPlayList() {
        // Without a url, or after release, nothing is fetched, so playback never starts.
        if (TextUtils.isEmpty(mPlayUrl) || mReleased) {
            return;
        }

        HlsPlaylistParser parser = new HlsPlaylistParser();
        ManifestFetcher<HlsPlaylist> playlistFetcher = new ManifestFetcher<>(mPlayUrl,
                new DefaultUriDataSource(getContext(), USER_AGENT), parser);
        // The result is delivered on the main looper, the same thread as the surface callbacks, so
        // the shared flags are read and written from one thread.
        playlistFetcher.singleLoad(Looper.getMainLooper(), this);
    }

    @Override
    public void onSingleManifest(HlsPlaylist manifest) {
        mPlayListFetched = true;
        mPlayList = manifest;
        startPlayWhenReady();
    }

    @Override
    public void onSingleManifestError(IOException e) {
        // No retry is made, so playback stays pending until startPlay is called again.
        mPlayListFetched = false;
    }

    private void startPlayWhenReady() {
        // Both events must have happened, in either order; whichever arrives second triggers the
        // build.
        if (!(mSurfaceOk && mPlayListFetched) || mReleased) {
            return;
        }
        // The player is created with one renderer slot, which matches the single video renderer
        // passed to prepare.
        mPlayer = ExoPlayer.Factory.newInstance(1);
        mPlayer.addListener(mListener);

        Context context = getContext();
        LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, USER_AGENT);
        HlsChunkSource chunkSource = new HlsChunkSource(true /* isMaster */, dataSource, mPlayUrl,
                mPlayList, DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter,
                timestampAdjusterProvider, 1);
        HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,
                MAIN_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE);
        // Passing this listener with a main-looper handler delivers onVideoSizeChanged on the UI
        // thread, where requestLayout can be called.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                0, new Handler(Looper.getMainLooper()), this, -1);

        // The surface is sent to the renderer before prepare, so decoded frames have somewhere to
        // go.
        mPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, mSurface);
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare(videoRenderer);
    }

    // 解决因为Surface大小问题，导致视频画面被拉伸的问题.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the first size report, both dimensions are 0 and the view measures normally.
        if (mVideoHeight == 0 || mVideoWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 1080x1920 view has a ratio of 0.5625 and a 1280x720 video has a ratio of
        // about 1.778. The view ratio is not the greater one, so the width stays 1080 and the
        // height becomes (int)(1080 / 1.778) = 607.
        float viewWHRatio = (float) width / height;
        float videWHRatio = (float) mVideoWidth / mVideoHeight;
        if (viewWHRatio > videWHRatio) {
            width = (int) (height * videWHRatio);
        } else {
            height = (int) (width / videWHRatio);
        }
        setMeasuredDimension(width, height);
    }

    /*** EventListener ***/

    @Override
    public void onDroppedFrames(int count, long elapsed) {
    }

    /**
     * Both stay 0 until the renderer reports a size, and onMeasure relies on that 0 to fall back
     * to default measuring.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        mVideoWidth = width;
        mVideoHeight = height;
        // Requesting layout makes onMeasure run again with the new video dimensions.
        requestLayout();
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
    }

    @Override
    public void onDecoderInitializationError(
            MediaCodecTrackRenderer.DecoderInitializationException e) {
    }

    @Override
    public void onDecoderInitialized(String decoderName,
                                     long elapsedRealtimeMs, long initializationDurationMs) {
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
    }
}
