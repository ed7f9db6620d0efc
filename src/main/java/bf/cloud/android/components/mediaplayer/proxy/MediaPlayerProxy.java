/*
 * Wraps one IMediaPlayer at a time, built anew by each start() for the decode mode fixed at
 * construction, and turns its prepare, info, completion and error callbacks into
 * StateChangedListener and MediaPlayerErrorListener calls. The Surface made from the current
 * SurfaceTexture outlives players, so a player started later outputs to it. Pause, resume, seek
 * and position calls reach the player only once it is prepared; before that they are kept in
 * mPaused and mStartTime and applied in onPrepared. The prepared, completion, error and info
 * callbacks ignore any player but the current one, so late calls from a stopped player are
 * dropped.
 */
package bf.cloud.android.components.mediaplayer.proxy;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.Log;
import android.view.Surface;

import bf.cloud.android.playutils.DecodeMode;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * VideoViewTextureView 使用的播放器: 按解码方式选择 IMediaPlayer, 把它的回调转成播放状态.
 * start() 打开并准备, 准备完成后开始播放; stop() 释放底层播放器, 之后可以再次 start().
 */
public class MediaPlayerProxy {
    private final String TAG = MediaPlayerProxy.class.getSimpleName();

    /**
     * Call order: onStatePreparing from start(), onStateReady once prepared, the buffering pair on
     * info events, and onStateEnded on completion.
     */
    public interface StateChangedListener {
        void onStatePreparing();

        void onStateBuffering();

        void onStateBufferEnd();

        void onStateReady();

        void onStateEnded();
    }

    public interface MediaPlayerErrorListener {
        /**
         * errorCode is 1 when opening the source throws, otherwise the player's what code.
         */
        void onError(DecodeMode decodeMode, int errorCode);
    }

    public interface SizeChangedListener {
        /**
         * ratio is width over height, e.g. 1920x1080 gives about 1.78; zero or negative sizes are
         * not reported.
         */
        void onSizeChanged(float ratio);
    }

    private final DecodeMode mDecodeMode;
    private IMediaPlayer mMediaPlayer = null;
    private StateChangedListener mStateChangedListener = null;
    private MediaPlayerErrorListener mErrorListener = null;
    private SizeChangedListener mSizeChangedListener = null;
    private String mPath = null;
    /**
     * Milliseconds to seek to once prepared; cleared after use, so a later restart begins at 0
     * unless set again.
     */
    private long mStartTime = 0;
    /**
     * Read only when start() creates an IjkMediaPlayer, so a change takes effect on the next
     * start().
     */
    private boolean mAccurateSeekFlag = false;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    /**
     * Last size asked for; reapplied as the buffer size when a new SurfaceTexture arrives.
     */
    private int mSurfaceWidth, mSurfaceHeight;
    /**
     * True from onPrepared of the current player until stop(); guards every call that needs a
     * prepared player.
     */
    private boolean mPrepared = false;
    /**
     * Wanted pause state; a pause() while preparing keeps onPrepared from starting playback.
     */
    private boolean mPaused = false;
    private int mBufferPercentage = 0;

    public MediaPlayerProxy(DecodeMode decodeMode) {
        mDecodeMode = decodeMode;
    }

    public void setAccurateSeekFlag(boolean accurateSeek) {
        mAccurateSeekFlag = accurateSeek;
    }

    public void setDataSource(String path) {
        mPath = path;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setSurfaceSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // Zero or negative sizes, such as before layout, are only stored.
        if (mSurfaceTexture != null && width > 0 && height > 0) {
            mSurfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    public void setDisplay(SurfaceTexture surfaceTexture) {
        // The previous texture's Surface is released before the new one is wrapped.
        releaseSurface();
        mSurfaceTexture = surfaceTexture;
        if (surfaceTexture != null) {
            mSurface = new Surface(surfaceTexture);
            setSurfaceSize(mSurfaceWidth, mSurfaceHeight);
        }
        // A running player switches at once; with a null texture mSurface is already null, so it
        // gets no surface.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    public void onSurfaceDestoryed() {
        // 画面没有了, 播放器不再输出到它
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        releaseSurface();
        // The stored size is kept, so the next setDisplay applies it to the new texture.
        mSurfaceTexture = null;
    }

    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * 打开数据源并异步准备; 已在播放或没有数据源时不做任何事.
     */
    public void start() {
        if (mMediaPlayer != null || mPath == null || mPath.length() == 0) {
            return;
        }
        // Resets per-play state, so a pause() given before this start no longer holds playback.
        mPrepared = false;
        mPaused = false;
        mBufferPercentage = 0;
        mMediaPlayer = createPlayer(mDecodeMode);
        // These listener fields are shared by every player this proxy creates, which is why most
        // of them compare mp with mMediaPlayer.
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListenerInner);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);

        if (mStateChangedListener != null) {
            // Sent before opening, so on a failed open the listener sees onStatePreparing and then
            // error code 1.
            mStateChangedListener.onStatePreparing();
        }
        try {
            mMediaPlayer.setDataSource(mPath);
            // Without a Surface yet, a later setDisplay() attaches one to this player.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation ends in mPreparedListener, which starts playback itself.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.d(TAG, "open " + mPath + " failed: " + e);
            if (mErrorListener != null) {
                mErrorListener.onError(mDecodeMode, 1);
            }
        }
    }

    private IMediaPlayer createPlayer(DecodeMode decodeMode) {
        // 软解和硬解用 IjkMediaPlayer, 只差 mediacodec 选项; 其余用系统播放器
        if (decodeMode == DecodeMode.SOFT || decodeMode == DecodeMode.HARD) {
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decodeMode == DecodeMode.HARD ? 1 : 0);
            // Only Ijk players get this option; the system player ignores mAccurateSeekFlag.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", mAccurateSeekFlag ? 1 : 0);
            // Keeps Ijk from starting on its own, so onPrepared can seek to mStartTime and respect
            // mPaused first.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            return ijkMediaPlayer;
        }
        return new AndroidMediaPlayer();
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Null lets the next start() build a fresh player and makes callbacks still queued
            // from this one fail the mp == mMediaPlayer check.
            mMediaPlayer = null;
        }
        // mStartTime is kept, so a seek stored before preparing still applies on the next start().
        mPrepared = false;
        mPaused = false;
    }

    public void release() {
        stop();
        releaseSurface();
        mSurfaceTexture = null;
        mErrorListener = null;
        mSizeChangedListener = null;
    }

    public void pause() {
        // Stored even before preparing, so onPrepared then leaves the player stopped.
        mPaused = true;
        if (mPrepared) {
            mMediaPlayer.pause();
        }
    }

    public void resume() {
        mPaused = false;
        // Before preparing this only clears the flag; onPrepared then starts playback.
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    /**
     * 准备完成前的 seek 记为开始位置.
     */
    public void seekTo(long msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            mStartTime = msec;
        }
    }

    public long getDuration() {
        // -1 means unknown: not yet prepared, or stopped.
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : -1;
    }

    public int getBufferedPercentage() {
        // An IjkExoMediaPlayer is asked directly; any other player's value comes from
        // mBufferingUpdateListener.
        if (mMediaPlayer instanceof IjkExoMediaPlayer) {
            return ((IjkExoMediaPlayer) mMediaPlayer).getBufferedPercentage();
        }
        return mBufferPercentage;
    }

    public void registStateChangedListener(StateChangedListener listener) {
        mStateChangedListener = listener;
    }

    public void unregistStateChangedListener() {
        mStateChangedListener = null;
    }

    public void registMediaPlayerErrorListener(MediaPlayerErrorListener listener) {
        mErrorListener = listener;
    }

    public void unregistMediaPlayerErrorListener() {
        mErrorListener = null;
    }

    public void registSizeChangedListener(SizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Drops the callback of a player already stopped or replaced.
            if (mp != mMediaPlayer) {
                return;
            }
            // Set before onStateReady so the listener can already pause, seek or read the
            // duration.
            mPrepared = true;
            if (mStateChangedListener != null) {
                mStateChangedListener.onStateReady();
            }
            // 监听者可能已经停止了播放
            if (mp != mMediaPlayer) {
                return;
            }
            // 0 plays from the start; e.g. 90000 seeks to 1:30 and is then cleared so a restart
            // does not seek again.
            if (mStartTime > 0) {
                mp.seekTo(mStartTime);
                mStartTime = 0;
            }
            // Left stopped after a pause(); resume() then starts it.
            if (!mPaused) {
                mp.start();
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (mSizeChangedListener != null && width > 0 && height > 0) {
                mSizeChangedListener.onSizeChanged((float) width / height);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (mp == mMediaPlayer && mStateChangedListener != null) {
                mStateChangedListener.onStateEnded();
            }
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListenerInner = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Logged for any player, but only the current one's error reaches the listener, with
            // the proxy's decode mode so the caller knows which decoder failed.
            Log.d(TAG, "onError " + what + "/" + extra);
            if (mp == mMediaPlayer && mErrorListener != null) {
                mErrorListener.onError(mDecodeMode, what);
            }
            // 已处理, 不再回调播放完成
            return true;
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Returns true in every case; only buffering start and end map to listener calls,
            // other info codes are ignored.
            if (mp != mMediaPlayer || mStateChangedListener == null) {
                return true;
            }
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mStateChangedListener.onStateBuffering();
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mStateChangedListener.onStateBufferEnd();
            }
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored for whichever player calls; start() zeroes it.
            mBufferPercentage = percent;
        }
    };
}
