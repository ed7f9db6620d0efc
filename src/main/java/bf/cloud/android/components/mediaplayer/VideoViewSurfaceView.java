/*
 * Plays one video URL into an OpenGL texture and draws it through a renderer, either as a flat
 * picture or as a panorama steered by touch drag, pinch zoom and head tracking. start() checks
 * that the view is idle and marks it preparing. It then queues texture preparation on the GL
 * thread, which posts openVideo() back to the handler thread. openVideo() releases any old player,
 * builds an ijk or Android player, points it at a Surface wrapping the renderer's texture and
 * prepares it asynchronously; onPrepared then seeks and starts. mCurrentState gates pause, resume,
 * seek and duration, and stop() or release() always return it to idle.
 */
package bf.cloud.android.components.mediaplayer;

import vr.toolkit.sensors.head.tracker.HeadTracker;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;

import bf.cloud.render.VideoRenderer;
import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.proxy.MediaPlayerProxy;
import bf.cloud.android.playutils.BFCloudGeneralPlayer;
import bf.cloud.android.playutils.DecodeMode;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoViewSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback, IVideoView {
    private final String TAG = VideoViewSurfaceView.class.getSimpleName();
    //播放器
    private  IMediaPlayer mMediaPlayer = null;
    /**
     * Single slot for the state listener (preparing, ready, buffering, buffer end, ended); every
     * call site checks for null, so unregistering just silences callbacks.
     */
    private  MediaPlayerProxy.StateChangedListener mMediaPlayerStateChangedListener = null;
    /**
     * Receives the decode mode plus either the player's framework error code or 1 when building or
     * opening the player throws in openVideo().
     */
    private  MediaPlayerProxy.MediaPlayerErrorListener mMediaPlayerErrorListener = null;
    /**
     * Requested width/height ratio for normal render mode: any positive value forces that ratio,
     * -2 selects fill mode, and the default -1 falls back to the video's own ratio in onMeasure().
     */
    private float mUserVideoAspectRatio = -1;
    /**
     * True from onScaleBegin to onScaleEnd; onTouch() skips drag rotation while it is set.
     */
    private boolean mIsPerformingScaleGesture = false;
    /**
     * Set by openVideo() when the holder surface does not exist yet; surfaceCreated() consumes it
     * to call start() again, and stop() and surfaceDestroyed() clear it.
     */
    private boolean mStartWhenViewPrepared = false;
    /**
     * Holder surface, used only as a readiness check in openVideo(); the player draws into
     * mPlayerSurface instead.
     */
    private Surface mSurface = null;
    // 播放器输出到渲染器纹理的 Surface, 播放器释放时一起释放
    private Surface mPlayerSurface = null;
    /**
     * First set from surfaceChanged(), then replaced by the decoded video size in
     * onVideoSizeChanged(); openVideo() uses them as the texture's default buffer size.
     */
    private int mSurfaceWidth, mSurfaceHeight;
    /**
     * Lifecycle: idle, then preparing in start(), prepared and playing in onPrepared(), playing
     * and paused via pause()/resume(), and back to idle through release().
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * An empty or null path makes openVideo() return after release() without building a player.
     */
    private String mPath = "";
    private Context mContext = null;
    private BFVRConst.RenderMode mRenderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
    private BFVRConst.EyeNum mEyesMode = BFYConst.DEFAULT_EYES_MODE;
    private VideoRenderer mVideoRenderer = null;
    private BFVRConst.ControlMode mControlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private IVideoView.DegreeChangedListener mDegreeChangedListener = null;
    /**
     * Pushed to the renderer by its setter and again after every open attempt.
     */
    private boolean mIfUsingHeadtrack = true;
    private HeadTracker mHeadTracker = null;
    /**
     * Position handed to the player's seekTo once, in the first onPrepared() after it is set; only
     * values above 0 are used, and it is reset to -1 afterwards.
     */
    private long mStartTime = 0;
    /**
     * Held only for setRotation()/getRotationXYZ() in this class; the renderer keeps its own
     * angles for touch drag.
     */
    private float rotationX = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[0];
    private float rotationY = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[1];
    private float rotationZ = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[2];
    /**
     * Last value from the buffering-update callback, reset to 0 for each new player.
     */
    private int mCurrentBufferPercentage = 0;
    /**
     * Decoded video width/height, -1 until the first size callback; onMeasure() uses it in normal
     * mode.
     */
    private float mOriginalVideoRatio = -1;
    private boolean mAccurateSeekFlag = false;
    private DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;
    private float[] m4lookAt;
    private float[] m4Rotate;
    private float[] m4RotateBack;
    private float[] m4Perspective;

    /**
     * Bound to the looper of the thread that builds the view; posted Runnables run there, and a
     * plain message reaches this callback, which requests layout and returns false.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "handleMessage ");
            requestLayout();
            return false;
        }
    });
    /**
     * Last touch point of a drag; onScaleBegin() sets both to -1 so moves are skipped until the
     * next ACTION_DOWN records a real point.
     */
    private float mx;
    private float my;
    /**
     * True between ACTION_DOWN and ACTION_UP.
     */
    private boolean down = false;
    //拖动开始时忽略的ACTION_MOVE事件数
    private static final int IGNORE_ACTION_NUMS = 5;
    /**
     * Counts ACTION_MOVE events since the last down; reset on both down and up.
     */
    private int mIgnoreActionNums = 0;

    /**
     * Both constructors store the context before initVideoView(), because the head tracker is
     * created from it.
     */
    public VideoViewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }

    public VideoViewSurfaceView(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    /**
     * setEGLContextClientVersion() must come before setRenderer(), which GLSurfaceView requires;
     * the renderer gets the head tracker before it is installed.
     */
    private void initVideoView() {
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        //》》》》GL
        //1.设置版本
        setEGLContextClientVersion(2);
        //2. 初始化传感器
        if (null == mHeadTracker) {
            // Only creates the tracker; tracking starts just when updateHeadTrack() runs in
            // gyroscope mode.
            mHeadTracker = HeadTracker.create(mContext.getApplicationContext());
        }
        //3. 创建渲染器(就是绘制什么东西)
        mVideoRenderer = new VideoRenderer();
        //传入headtracker
        mVideoRenderer.setHeadTracker(mHeadTracker);
        //4. 设置绘制回调
        setRenderer(mVideoRenderer);
        //《《《《

        //缩放手势
        ScaleGestureListener scaleGestureListener = new ScaleGestureListener();
        // onScale forwards each incremental factor to the renderer, and onScaleEnd commits the
        // final one.
        scaleGestureListener.setMyListener(new ScaleGestureListener.MyListener() {
            @Override
            public void onScale(float scaleFactor) {
                if (mVideoRenderer != null) {
                    mVideoRenderer.updateScale(scaleFactor);
                }
            }

            @Override
            public void onScaleBegin() {
                mIsPerformingScaleGesture = true;
                // -1 makes onTouch()'s negative check skip drag moves, so rotation does not jump
                // from the pre-pinch point once the pinch ends.
                mx = -1;
                my = -1;
            }

            @Override
            public void onScaleEnd(float scaleFactor) {
                mIsPerformingScaleGesture = false;
                if (mVideoRenderer != null) {
                    mVideoRenderer.finishScale(scaleFactor);
                }
            }
        });

        mScaleGestureDetector = new ScaleGestureDetector(
                mContext, scaleGestureListener);

        // start() throws unless the state is idle, so construction leaves it there.
        mCurrentState = STATE_IDLE;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // Recorded before the deferred start below, since openVideo() only builds the player once
        // this is non-null.
        mSurface = getHolder().getSurface();

        if (mStartWhenViewPrepared) {
            // Cleared before start() so that a further deferral inside openVideo() can set it
            // again.
            mStartWhenViewPrepared = false;
            start();
        }
        // Passing the event on lets GLSurfaceView hand the new surface to its rendering thread.
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Kept as the texture buffer size for the next openVideo() until a video size arrives.
        mSurfaceWidth = w;
        mSurfaceHeight = h;
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Only the pending deferred start is dropped; the player keeps running until stop().
        mStartWhenViewPrepared = false;

        super.surfaceDestroyed(holder);
    }

    @Override
    public void setDataSource(String path) {
        Log.d(TAG, "setDataSource url:" + path);
        // Only stored; it takes effect at the next start().
        mPath = path;
    }

    @Override
    public String getDataSource() {
        return mPath;
    }

    /**
     * Runs on the handler thread after the GL thread has prepared the texture. If anything in the
     * try block throws, the error listener gets code 1, the state stays preparing, and start()
     * keeps throwing until stop() resets it.
     */
    private void openVideo() {
        release();

        if (mPath == null || mPath.length() == 0) {
            return;
        }

        // With no surface yet, opening is deferred: surfaceCreated sees mStartWhenViewPrepared and
        // calls start() again. Because start() set the state to preparing and release() just reset
        // it to idle, that second start() does not throw.
        if (null == mSurface) {
            mStartWhenViewPrepared = true;
        } else {
            // preparing: a second start() before stop() throws
            mCurrentState = STATE_PREPARING;
            try {
                mMediaPlayer = createPlayer(mDecodeMode);
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mCompletionListener);
                mMediaPlayer.setOnErrorListener(mErrorListener);
                mMediaPlayer.setOnInfoListener(mInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mCurrentBufferPercentage = 0;

                // Relies on prepareSurfaceTexture() having run on the GL thread first, which the
                // two-hop chain in start() ensures.
                SurfaceTexture surfaceTexture = mVideoRenderer.getSurfaceTexture();
                surfaceTexture.setDefaultBufferSize(mSurfaceWidth, mSurfaceHeight);

                mMediaPlayer.setDataSource(mPath);
                // Frames go into the renderer's texture through this wrapper, which release()
                // frees together with the player.
                mPlayerSurface = new Surface(surfaceTexture);
                mMediaPlayer.setSurface(mPlayerSurface);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                // Returns at once; playback continues in mPreparedListener.onPrepared().
                mMediaPlayer.prepareAsync();
            } catch (Exception exception) {
                exception.printStackTrace();
                if (mMediaPlayerErrorListener != null) {
                    mMediaPlayerErrorListener.onError(mDecodeMode, 1);
                }
            }
            // Runs even when opening failed, so the renderer always gets the current head-track
            // flag.
            mVideoRenderer.setUsingHeadTrack(mIfUsingHeadtrack);
        }
    }

    /**
     * Tears down in order: reset and release the player, free its output surface, queue the
     * renderer notice on the GL thread, then abandon audio focus. The state becomes idle even when
     * no player exists.
     */
    private void release() {
        if (mMediaPlayer != null) {

            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (mPlayerSurface != null) {
                mPlayerSurface.release();
                mPlayerSurface = null;
            }
            // Queued so the renderer handles the released player on its GL thread rather than on
            // this one.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mVideoRenderer.onPlayerReleased();
                }
            });
            AudioManager audioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }

        mCurrentState = STATE_IDLE;
    }

    @Override
    public void setVideoAspectRatio(float ratio) {
        // Read by onMeasure(); the layout request is posted so it runs on the handler's thread.
        mUserVideoAspectRatio = ratio;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();

            }
        });
    }

    @Override
    public void start() {
        Log.d(TAG, "VideoView start. mCurrentState:" + mCurrentState);
        // start() is only legal from idle; calling it twice without stop() throws. openVideo()
        // calls release(), which resets the state to idle, and sets preparing again when it builds
        // the player.
        if (mCurrentState != STATE_IDLE) {
            // A second start() without stop() in between lands here.
            throw new RuntimeException("start: mCurrentState is not idle");
        }
        mCurrentState = STATE_PREPARING;

        // Listeners hear preparing at once, before any player exists.
        if (mMediaPlayerStateChangedListener != null) {
            mMediaPlayerStateChangedListener.onStatePreparing();
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                //先在GL线程准备纹理，再在主线程打开播放器
                mVideoRenderer.prepareSurfaceTexture();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openVideo();
                    }
                });
            }
        });
    }

    @Override
    public void setStartTime(long startTime) {
        // Consumed once by onPrepared().
        mStartTime = startTime;
    }

    @Override
    public void stop() {
        mStartWhenViewPrepared = false;
        // Tracking stops here; updateHeadTrack() restarts it in gyroscope mode.
        if (mHeadTracker != null) {
            mHeadTracker.stopTracking();
        }
        release();
    }

    @Override
    public void pause() {
        // pause and resume only act in the playing and paused states; any other state is ignored
        // without error.
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
    }

    @Override
    public void resume() {
        if (mCurrentState == STATE_PAUSED) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
    }

    @Override
    public long getDuration() {
        // -1 while there is no player or it is still idle or preparing.
        return mMediaPlayer == null || mCurrentState == STATE_PREPARING ||
                mCurrentState == STATE_IDLE ? -1L : mMediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        // Unlike getDuration(), this asks any existing player regardless of state.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : -1L;
    }

    @Override
    public void seekTo(long pos) {
        // Seeks requested while idle or preparing are dropped, not queued; use setStartTime() for
        // an initial position.
        if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_PLAYING ||
                mCurrentState == STATE_PREPARED) {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(pos);
            }
        }
    }

    @Override
    public int getBufferPercentage() {
        // The Exo-backed player reports its own buffered percentage; the other players report the
        // last buffering callback value.
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkExoMediaPlayer) {
            return ((IjkExoMediaPlayer) mMediaPlayer).getBufferedPercentage();
        }

        return mCurrentBufferPercentage;
    }

    @Override
    public void registMediaPlayerStateChangedListener(MediaPlayerProxy.StateChangedListener listener) {
        // One listener at a time; registering replaces the previous one.
        mMediaPlayerStateChangedListener = listener;
    }

    @Override
    public void unregistMediaPlayerStateChangedListener() {
        mMediaPlayerStateChangedListener = null;
    }

    @Override
    public void registMediaPlayerErrorListener(MediaPlayerProxy.MediaPlayerErrorListener listener) {
        mMediaPlayerErrorListener = listener;
    }

    @Override
    public void unregistMediaPlayerErrorListener() {
        mMediaPlayerErrorListener = null;
    }

    @Override
    public void setRenderMode(BFVRConst.RenderMode renderMode) {
        mRenderMode = renderMode;
        // The renderer is told at once; the layout request follows because onMeasure() branches on
        // normal versus panoramic mode.
        if (mVideoRenderer != null) {
            mVideoRenderer.setRenderMode(mRenderMode);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public void setEyesMode(BFVRConst.EyeNum eyesMode) {
        mEyesMode = eyesMode;
        // Posted relayout lets the renderer receive the view size again for the new eye layout.
        if (mVideoRenderer != null) {
            mVideoRenderer.setEyesMode(mEyesMode);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public void setControlMode(BFVRConst.ControlMode controlMode) {
        // Only forwarded; head tracking itself changes only when updateHeadTrack() is called.
        mControlMode = controlMode;
        if (mVideoRenderer != null) {
            mVideoRenderer.setControlMode(mControlMode);
        }
    }

    @Override
    public void updateHeadTrack() {
        if (mHeadTracker != null) {
            // Gyroscope mode runs the tracker, and every other mode stops it.
            if (mControlMode == BFVRConst.ControlMode.GYROSCOPE) {
                mHeadTracker.startTracking();
            } else {
                mHeadTracker.stopTracking();
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        //1.ScaleGestureDetector
        if (mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
        }

        //2.非全景模式或者正在进行缩放手势(mx或者my中间被清空)
        if (mRenderMode == BFVRConst.RenderMode.NORMAL || mIsPerformingScaleGesture) {
            return false;
        }

        //3.触摸事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                mx = event.getX();
                my = event.getY();
                mIgnoreActionNums = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves after an up or before any down are ignored.
                if (down) {
                    mIgnoreActionNums++;
                    // The sixth move after a down is the first one applied. Earlier moves do not
                    // update mx/my, so that first step applies the whole distance moved since the
                    // down point.
                    if (mIgnoreActionNums > IGNORE_ACTION_NUMS) {
                        if (!(mx < 0 || my < 0)) {
                            float x = event.getX();
                            float y = event.getY();
                            if (mVideoRenderer != null) {
                                // Each pixel of drag turns the view by 0.2 against the finger: a
                                // 50-pixel drag to the right lowers angle X by 50 × 0.2 = 10.
                                mVideoRenderer.setAngles(
                                        mVideoRenderer.getAngleX() - (x - mx) * 0.2f,
                                        mVideoRenderer.getAngleY() - (y - my) * 0.2f
                                );
                            }
                            mx = x;
                            my = y;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                down = false;
                mIgnoreActionNums = 0;
                break;
        }
        return false;
    }

    @Override
    public void setRotation(float rotationX, float rotationY, float rotationZ) {
        // Java's % keeps the sign, so 370 becomes 10 and -370 becomes -10; Y and Z are stored
        // unchanged.
        this.rotationX = rotationX % 360;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
    }

    @Override
    public void setRotation(float[] rotateBack) {
        // Locks on an interned string literal, which is the same object for every block in the
        // process that synchronizes on that literal; the array reference itself is stored, not a
        // copy.
        synchronized ("m4RotateBack") {
            m4RotateBack = rotateBack;
        }
    }

    @Override
    public void setIfUsingHeadtrack(boolean usingHeadtrack) {
        mIfUsingHeadtrack = usingHeadtrack;
        if (mVideoRenderer != null) {
            mVideoRenderer.setUsingHeadTrack(mIfUsingHeadtrack);
        }
    }

    @Override
    public void getRotationXYZ(float[] rotationXYZ) {
        // Caller's array must hold at least three elements.
        rotationXYZ[0] = rotationX;
        rotationXYZ[1] = rotationY;
        rotationXYZ[2] = rotationZ;
    }

    @Override
    public void registDegreeChangedListener(IVideoView.DegreeChangedListener listener) {
        mDegreeChangedListener = listener;
        // Forwarded at once; the renderer reports the view angle changes to this listener.
        if (mVideoRenderer != null) {
            mVideoRenderer.setDegreeChangedListener(mDegreeChangedListener);
        }
    }

    @Override
    public void setAccurateSeekFlag(boolean accurateSeekFlag) {
        mAccurateSeekFlag = accurateSeekFlag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (mRenderMode != BFVRConst.RenderMode.NORMAL) {
            if (mVideoRenderer != null) {
                mVideoRenderer.setViewSize(width, height);
            }
        } else {
            float surfaceViewRatio = (float)width / height;

            if (mUserVideoAspectRatio > 0) {
                float ratio = mUserVideoAspectRatio / surfaceViewRatio - 1;
                if (ratio > 0.01f) {
                    height = (int) (width / mUserVideoAspectRatio);
                } else if (ratio < -0.01f) {
                    width = (int) (height * mUserVideoAspectRatio);
                }
            } else if (Math.abs(mUserVideoAspectRatio - -2.0f) < 0.001f) {
                float videoViewRatio = (float)width / height;
                if (mOriginalVideoRatio > 0) {
                    if (mOriginalVideoRatio > videoViewRatio) {
                        width = (int) (height * mOriginalVideoRatio);
                    } else {
                        height = (int) (width / mOriginalVideoRatio);
                    }
                }
            } else if (mOriginalVideoRatio > 0) {
                float r = mOriginalVideoRatio / surfaceViewRatio - 1;
                if (r > 0.01f) {
                    height = (int) (width / mOriginalVideoRatio);
                } else if (r < -0.01f) {
                    width = (int) (height * mOriginalVideoRatio);
                }
            } else {
                // No requested or known ratio: super.onMeasure() has already set the dimensions.
                return;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void setDecodeMode(DecodeMode decodeMode) {
        mDecodeMode = decodeMode;
    }

    /**
     * SOFT and HARD both use the ijk player and differ only in the mediacodec option; any other
     * mode gets the Android player.
     */
    private IMediaPlayer createPlayer(DecodeMode decodeMode) {
        AbstractMediaPlayer mediaPlayer = null;
        if (decodeMode == DecodeMode.SOFT || decodeMode == DecodeMode.HARD) {
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
            mediaPlayer = ijkMediaPlayer;
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);

            //打开mediacodec
            if (decodeMode == DecodeMode.HARD) {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            } else {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
            }

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
            // TextUtils.isEmpty(null) returns true, so the RV32 overlay format is the branch
            // taken.
            if (TextUtils.isEmpty(null))
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            else
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", null);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            // With start-on-prepared off, the ijk player waits for the explicit start() issued in
            // onPrepared().
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        } else {
            mediaPlayer = new AndroidMediaPlayer();
        }
        return mediaPlayer;
    }

    /**
     * A prepare callback from a player that has since been replaced is ignored, so stale callbacks
     * cannot change the state.
     */
    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Log.d(TAG, "onPrepared called");
            if (mMediaPlayer != mp) {
                Log.e(TAG, "mp is not what I want");
                return;
            }
            mCurrentState = STATE_PREPARED;

            if (mMediaPlayerStateChangedListener != null) {
                // Listeners hear ready while the state is prepared, before any start seek.
                mMediaPlayerStateChangedListener.onStateReady();
            }

            if (mStartTime > 0) {
                mMediaPlayer.seekTo(mStartTime);
                mStartTime = -1;
            }

            // The state goes prepared then playing in the same call; listeners see onStateReady while
            // the state is prepared.
            mCurrentState = STATE_PLAYING;
            mMediaPlayer.start();
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    Log.d(TAG, "onVideoSizeChanged:" + mp.getVideoWidth() + "/" + mp.getVideoHeight());
                    // Takes the size from the player rather than the callback's width/height
                    // arguments. These values also become the texture buffer size at the next
                    // open, and the ratio feeds onMeasure() through the relayout.
                    mSurfaceWidth = mp.getVideoWidth();
                    mSurfaceHeight = mp.getVideoHeight();
                    mOriginalVideoRatio = (float)mSurfaceWidth / mSurfaceHeight;
                    requestLayout();
                }
            };
    private IMediaPlayer.OnCompletionListener mCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Only notifies listeners; the state stays playing, so pause() and seekTo()
                    // still act after the end.
                    if (mMediaPlayerStateChangedListener != null){
                        mMediaPlayerStateChangedListener.onStateEnded();
                    }
                }
            };

    private IMediaPlayer.OnErrorListener mErrorListener =
            new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                    if (mMediaPlayerErrorListener != null) {
                        // Forwards the framework error code with the decode mode in use.
                        mMediaPlayerErrorListener.onError(mDecodeMode, framework_err);
                    }
                    return false;
                }
            };

    private IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                            if (mMediaPlayerStateChangedListener != null){
                                mMediaPlayerStateChangedListener.onStateBuffering();
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                            if (mMediaPlayerStateChangedListener != null){
                                mMediaPlayerStateChangedListener.onStateBufferEnd();
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                            Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            Log.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                            Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                            // Logs the elapsed milliseconds since two static timestamps kept by
                            // BFCloudGeneralPlayer.
                            Log.d("shijian", "开始渲染数据: "+(System.currentTimeMillis()-BFCloudGeneralPlayer.baseTime));
                            Log.d("shijian", "总时间："+ (System.currentTimeMillis()-BFCloudGeneralPlayer.time));
                            break;
                        }
                        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                            Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                            break;
                    }
                    return true;
                }
            };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    // getBufferPercentage() returns this for every player except the Exo-backed
                    // one.
                    mCurrentBufferPercentage = percent;
                }
            };
}
