/*
 * Plays a video through a MediaPlayerProxy drawn onto this TextureView's SurfaceTexture, and sizes
 * the view to the video's aspect ratio. A player can only be opened once the surface texture
 * exists, so a start requested earlier is remembered and run from onSurfaceTextureAvailable. Each
 * start creates a fresh proxy and re-registers the stored listeners on it, and mCurrentState gates
 * pause, resume and seek. Aspect-ratio changes from the caller or the player post to mHandler,
 * which requests a layout so onMeasure recomputes the size. Touch input is fed to a scale detector
 * and, in sphere render mode, tracks the last touch point.
 */
package bf.cloud.android.components.mediaplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.proxy.MediaPlayerProxy;
import bf.cloud.android.playutils.DecodeMode;
import bf.cloud.android.playutils.VideoFrame;

/**
 * VideoView
 *
 */

public class VideoViewTextureView extends TextureView implements
        TextureView.SurfaceTextureListener, IVideoView {
    private final String TAG = VideoViewTextureView.class.getSimpleName();

    private SurfaceTexture mSurfaceTexture = null;

    private MediaPlayerProxy mMediaPlayerProxy = null;
    private MediaPlayerProxy.StateChangedListener mMediaPlayerStateChangedListener = null;
    private MediaPlayerProxy.MediaPlayerErrorListener mMediaPlayerErrorListener = null;

    //Control Widgets
    private VideoFrame mVideoFrame = null;

    /**
     * Caller-chosen aspect ratio: a positive value is used directly in NORMAL render mode, -2
     * selects the fill-and-crop branch of onMeasure, and the initial -1 defers to the
     * player-reported ratio.
     */
    private float mUserVideoAspectRatio = -1f;

    private boolean mIsPerformingScaleGesture = false;
    /**
     * Set when a start is attempted before the surface texture exists, consumed by
     * onSurfaceTextureAvailable, and cleared by stop and by surface destruction so a later surface
     * does not start playback.
     */
    private boolean mStartWhenViewPrepared = false;
    /**
     * Moves IDLE to PREPARING in openVideo, to PLAYING in start, between PLAYING and PAUSED in
     * pause/resume, and back to IDLE on release or stop.
     */
    private int mCurrentState = STATE_IDLE;

    private String mPath = "";
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private Context mContext = null;

    // render mode
    private BFVRConst.RenderMode mRenderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
    private BFVRConst.ControlMode mControlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;

    private ScaleGestureDetector mScaleGestureDetector = null;

    /**
     * Last touch coordinates in sphere mode; onScaleBegin sets both to -1, which blocks move
     * updates until the next ACTION_DOWN resets them.
     */
    private float mx, my;

    private IVideoView.DegreeChangedListener mDegreeChangedListener = null;
    private boolean mIfUsingHeadtrack = true;

    /**
     * Handed to the proxy on every start, so it applies to each later start until changed.
     */
    private long mStartTime = 0;

    private boolean mAccurateSeekFlag = false;

    /**
     * Ratio reported by the player's size callback; stays -1 in SOFT decode mode because that
     * callback ignores it there.
     */
    private float mVideoAspectRatio = -1f;

    private DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;

    /**
     * Move events after a touch-down are counted, and the first five are skipped; updates begin
     * with the sixth.
     */
    private static final int IGNORE_ACTION_NUMS = 5;

    /**
     * Uses the looper of the constructing thread, so requestLayout runs there rather than inside
     * the proxy's size callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "handleMessage ");
            // The parent is looked up lazily because the view has no parent yet during
            // construction; a failing cast throws before requestLayout, so that layout request is
            // skipped.
            try {
                if (mVideoFrame == null) {
                    mVideoFrame = (VideoFrame) getParent();
                }
                requestLayout();
            } catch (Exception e) {
            }
            return false;
        }
    });

    public VideoViewTextureView(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initVideoView();
    }

    public VideoViewTextureView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }

    public VideoViewTextureView(final Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    private void initVideoView() {
        // Normally null here since the view is not yet attached; the handler fills it in later.
        mVideoFrame = (VideoFrame) (getParent());
        // Registering this view makes the four surface callbacks below drive the player's
        // lifetime.
        setSurfaceTextureListener(this);
        mScaleGestureDetector =
                new ScaleGestureDetector(mContext, new ScaleGestureListener());
        mCurrentState = STATE_IDLE;
    }

    @Override
    public void setDataSource(String url) {
        Log.d(TAG, "setDataSource url:" + url);
        mPath = url;
    }

    @Override
    public String getDataSource() {
        return mPath;
    }

    private int openVideo() {
        // Any previous proxy is released first, so each open starts from a new player and audio
        // focus is not requested twice.
        release(false);
        int retval = -1;

        // Opening needs a non-empty path, else it returns -1. Without a surface texture yet, the
        // start waits for onSurfaceTextureAvailable.
        if (mPath == null || mPath.length() == 0) {
            return retval;
        }

        if (mSurfaceTexture == null) {
            mStartWhenViewPrepared = true;
        } else {
            retval = 0;

            // Focus is requested only when a player is actually created, matching the abandon in
            // release, which runs only if a proxy exists.
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // Any mode other than HARD or MEDIAPLYAER, including null, falls through to SOFT.
            if (mDecodeMode == DecodeMode.HARD) {
                mMediaPlayerProxy = new MediaPlayerProxy(DecodeMode.HARD);
            } else if (mDecodeMode == DecodeMode.MEDIAPLYAER) {
                mMediaPlayerProxy = new MediaPlayerProxy(DecodeMode.MEDIAPLYAER);
            } else {
                mMediaPlayerProxy = new MediaPlayerProxy(DecodeMode.SOFT);
            }

            // Seek accuracy, source and surface size are configured before the display is attached
            // at the end of this block.
            mMediaPlayerProxy.setAccurateSeekFlag(mAccurateSeekFlag);

            mMediaPlayerProxy.setDataSource(mPath);
            mMediaPlayerProxy.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);

            mMediaPlayerProxy.registSizeChangedListener(new MediaPlayerProxy.SizeChangedListener() {

                @Override
                public void onSizeChanged(float ratio) {
                    Log.d(TAG, "onSizeChanged ratio:" + ratio);
                    // Only non-SOFT decoding feeds the reported ratio into layout; the message
                    // triggers a re-measure through mHandler.
                    if (mDecodeMode != DecodeMode.SOFT) {
                        mVideoAspectRatio = ratio;
                        mHandler.sendEmptyMessage(0);
                    }
                }

            });

            // Listeners stored earlier are re-registered here because every open builds a new
            // proxy.
            if (null != mMediaPlayerStateChangedListener) {
                mMediaPlayerProxy.registStateChangedListener(mMediaPlayerStateChangedListener);
            }

            if (null != mMediaPlayerErrorListener) {
                mMediaPlayerProxy.registMediaPlayerErrorListener(mMediaPlayerErrorListener);
            }

            mMediaPlayerProxy.setDisplay(mSurfaceTexture);

            mCurrentState = STATE_PREPARING;
        }

        return retval;
    }


    private void release(boolean cleartargetstate) {
        if (mMediaPlayerProxy != null) {
            // The state listener is detached before release so the released player does not report
            // to it.
            mMediaPlayerProxy.unregistStateChangedListener();
            mMediaPlayerProxy.release();
            mMediaPlayerProxy = null;
            mCurrentState = STATE_IDLE;
            AudioManager am = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    @Override
    public void setVideoAspectRatio(float aspectRatio) {
        mUserVideoAspectRatio = aspectRatio;
        // Posting through the handler re-measures the view with the new ratio.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void start() {
        Log.d(TAG, "VideoView start");
        // openVideo leaves mMediaPlayerProxy null when the path is empty or the surface is
        // missing; in the latter case the deferred flag makes onSurfaceTextureAvailable call start
        // again.
        openVideo();
        if (mMediaPlayerProxy != null) {
            // The fresh proxy is stopped and given the source again, then the start offset, before
            // starting.
            mMediaPlayerProxy.stop();
            mMediaPlayerProxy.setDataSource(mPath);
            mMediaPlayerProxy.setStartTime(mStartTime);

            mMediaPlayerProxy.start();
            mCurrentState = STATE_PLAYING;
        }
    }

    @Override
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public void stop() {
        // Clearing the flag first prevents a pending deferred start from firing after this stop.
        mStartWhenViewPrepared = false;
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.stop();
        }
        release(false);
        mCurrentState = STATE_IDLE;
    }

    @Override
    public void pause() {
        // Calls in any other state are ignored, so the proxy is only touched while it exists.
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayerProxy.pause();
            mCurrentState = STATE_PAUSED;
        }
    }

    @Override
    public void resume() {
        if (mCurrentState == STATE_PAUSED) {
            mMediaPlayerProxy.resume();
            mCurrentState = STATE_PLAYING;
        }
    }

    @Override
    public long getDuration() {
        // Without a player this returns -1 rather than a real duration.
        return (mMediaPlayerProxy != null) ? mMediaPlayerProxy.getDuration()
                : -1;
    }

    @Override
    public long getCurrentPosition() {
        return (mMediaPlayerProxy != null) ? mMediaPlayerProxy
                .getCurrentPosition() : -1;
    }

    @Override
    public void seekTo(long msec) {
        // Seeks made while IDLE or PREPARING are dropped, not queued.
        boolean isValidState = mCurrentState == STATE_PAUSED || mCurrentState == STATE_PLAYING;
        if (isValidState && (mMediaPlayerProxy != null)) {
            mMediaPlayerProxy.seekTo(msec);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Without a player the buffered percentage reads as 0.
        return (mMediaPlayerProxy != null) ? mMediaPlayerProxy
                .getBufferedPercentage() : 0;
    }

    @Override
    public void registMediaPlayerStateChangedListener(
            MediaPlayerProxy.StateChangedListener listener) {
        // Stored so the next openVideo registers it on the new proxy, and also applied to the
        // current one.
        mMediaPlayerStateChangedListener = listener;
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.registStateChangedListener(listener);
        }
    }

    @Override
    public void unregistMediaPlayerStateChangedListener() {
        mMediaPlayerStateChangedListener = null;
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.unregistStateChangedListener();
        }
    }

    @Override
    public void registMediaPlayerErrorListener(
            MediaPlayerProxy.MediaPlayerErrorListener listener) {
        // Same store-then-apply rule as the state listener, so the listener survives reopening.
        mMediaPlayerErrorListener = listener;
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.registMediaPlayerErrorListener(mMediaPlayerErrorListener);
        }
    }

    @Override
    public void unregistMediaPlayerErrorListener() {
        mMediaPlayerErrorListener = null;
        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.unregistMediaPlayerErrorListener();
        }

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable width:" + width + "/height:" + height);
        // Recording the size here lets a later openVideo pass it to the new proxy.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mSurfaceTexture = surface;

        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
        }

        // Runs the start that openVideo deferred for lack of a surface.
        if (mStartWhenViewPrepared) {
            mStartWhenViewPrepared = false;
            start();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        mStartWhenViewPrepared = false;
        mSurfaceTexture = null;

        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.onSurfaceDestoryed();
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged width:" + width + "/height:" + height);

        // Keeps the stored size current for any player opened later, and updates the running one.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mSurfaceTexture = surface;

        if (mMediaPlayerProxy != null) {
            mMediaPlayerProxy.setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (mScaleGestureDetector != null) {
            // The detector sees every event first, so onScaleBegin can set the gesture flag before
            // the switch below reads it.
            mScaleGestureDetector.onTouchEvent(event);
        }

        if (mRenderMode == BFVRConst.RenderMode.NORMAL) {
            return false;
        }

        if (mRenderMode == BFVRConst.RenderMode.SPHERE && !mIsPerformingScaleGesture) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    down = true;
                    mx = event.getX();
                    my = event.getY();
                    mIgnoreActionNums = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    down = false;
                    mIgnoreActionNums = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (down) {
                        mIgnoreActionNums++;
                        // Updates only after the skip count is exceeded and while mx and my have
                        // not been set to -1 by a scale gesture; e.g. the sixth move after a down
                        // is the first to update.
                        if (mIgnoreActionNums > IGNORE_ACTION_NUMS && !(mx < 0) && !(my < 0)) {
                            mx = event.getX();
                            my = event.getY();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Always reports the event as unhandled.
        return false;
    }

    /**
     * Touch state shared by the sphere-mode branches of onTouch: whether a finger is down and how
     * many moves have been counted since.
     */
    private boolean down = false;
    private int mIgnoreActionNums = 0;

    @Override
    public void setRenderMode(BFVRConst.RenderMode vrMode) {

    }

    @Override
    public void setEyesMode(BFVRConst.EyeNum eyNum) {

    }

    @Override
    public void setControlMode(BFVRConst.ControlMode mode) {

    }

    @Override
    public void setRotation(float x, float y, float z) {

    }

    @Override
    public void setRotation(float[] angles) {

    }

    @Override
    public void setIfUsingHeadtrack(boolean ifUsingHeadtrack) {
        this.mIfUsingHeadtrack = ifUsingHeadtrack;
    }

    @Override
    public void updateHeadTrack() {

    }

    @Override
    public void getRotationXYZ(float[] angles) {
        // Fills the first three entries with the default angles, so the array needs at least three
        // slots.
        angles[0] = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[0];
        angles[1] = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[1];
        angles[2] = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[2];
    }

    @Override
    public void registDegreeChangedListener(IVideoView.DegreeChangedListener listener) {
        mDegreeChangedListener = listener;
    }

    @Override
    public void setAccurateSeekFlag(boolean open) {
        mAccurateSeekFlag = open;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = getMeasuredWidth();
        int maxHeight = getMeasuredHeight();

        Log.d(TAG, "onMeasure width:" + maxWidth + "/height:" + maxHeight);
        int width = maxWidth;
        int height = maxHeight;
        // Example: user ratio 16/9 in a 1080x1920 view gives viewRatio 0.5625 and r about 2.16, so
        // width stays 1080 and height becomes 1080/1.778 = 607; when r is within plus or minus
        // 0.01 the measured size is kept.
        if (mUserVideoAspectRatio > 0 && mRenderMode == BFVRConst.RenderMode.NORMAL) {
            float viewRatio = maxWidth / (float) maxHeight;

            float r = mUserVideoAspectRatio / viewRatio - 1;
            if (r > 0.01f) {
                width = maxWidth;
                height = (int) (width / mUserVideoAspectRatio);
            } else if (r < -0.01f) {
                height = maxHeight;
                width = (int) (height * mUserVideoAspectRatio);
            }
        } else if (Math.abs(mUserVideoAspectRatio - (-2)) < 0.001f && mVideoAspectRatio > 0) {
            float viewRatio = maxWidth / (float) maxHeight;

            // Before any size report, mVideoAspectRatio is still -1, and the view keeps its
            // measured size until the player reports one.
            if (mVideoAspectRatio > viewRatio) {
                height = maxHeight;
                width = (int) (height * mVideoAspectRatio);
            } else {
                width = maxWidth;
                height = (int) (width / mVideoAspectRatio);
            }
        } else if (mVideoAspectRatio > 0 && mRenderMode == BFVRConst.RenderMode.NORMAL) {
            float viewRatio = maxWidth / (float) maxHeight;

            float r = mVideoAspectRatio / viewRatio - 1;
            if (r > 0.01f) {
                width = maxWidth;
                height = (int) (width / mVideoAspectRatio);
            } else if (r < -0.01f) {
                height = maxHeight;
                width = (int) (height * mVideoAspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * onScaleBegin returns true so the detector follows the gesture; while it runs, sphere-mode
     * touch tracking is paused.
     */
    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mIsPerformingScaleGesture = true;
            mx = -1;
            my = -1;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mIsPerformingScaleGesture = false;
        }
    }

    @Override
    public void setDecodeMode(DecodeMode mode) {
        // Only read by openVideo, so a change applies from the next start.
        mDecodeMode = mode;
    }
}
