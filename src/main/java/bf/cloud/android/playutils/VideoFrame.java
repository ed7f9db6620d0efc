/*
 * Keeps one video view as its managed child and replaces it when the render mode crosses between
 * NORMAL and a panorama mode. Listeners and decode mode are stored here as well as passed on, so
 * updateVrMode can hand them to a fresh view; render, eye and control modes are pushed to the view
 * on every change. When the frame is also a BasePlayer, playback carries over: the new view
 * restarts the old source, at the old position for VOD.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.components.mediaplayer.VideoViewTextureView;
import bf.cloud.android.components.mediaplayer.proxy.MediaPlayerProxy;

/**
 * 播放器的画面: 普通模式用 VideoViewTextureView, 全景模式用 VideoViewSurfaceView.
 * 监听和解码方式保存在这里, 换画面时交给新的画面.
 */
public class VideoFrame extends FrameLayout {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Not null after construction, since every constructor calls updateVrMode.
     */
    protected IVideoView mVideoView = null;
    protected DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;
    protected boolean mForceStartFlag = false;

    private BFVRConst.RenderMode mRenderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
    private BFVRConst.EyeNum mEyesMode = BFYConst.DEFAULT_EYES_MODE;
    private BFVRConst.ControlMode mControlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;

    private MediaPlayerProxy.StateChangedListener mStateChangedListener = null;
    private MediaPlayerProxy.MediaPlayerErrorListener mErrorListener = null;

    public VideoFrame(Context context) {
        super(context);
        // Builds the first view from the defaults; the setters below rely on it existing.
        updateVrMode();
    }

    public VideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateVrMode();
    }

    public VideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateVrMode();
    }

    public void registMediaPlayerStateChangedListener(MediaPlayerProxy.StateChangedListener listener) {
        mStateChangedListener = listener;
        // 播放器每次开始播放都注册监听: 换画面时给的开始位置只用于那次接着播
        mVideoView.setStartTime(0);
        mVideoView.registMediaPlayerStateChangedListener(listener);
    }

    public void registMediaPlayerErrorListener(MediaPlayerProxy.MediaPlayerErrorListener listener) {
        mErrorListener = listener;
        mVideoView.registMediaPlayerErrorListener(listener);
    }

    public void setDecodeMode(DecodeMode decodeMode) {
        mDecodeMode = decodeMode;
        // Saved first so a view built by a later mode change gets the same decode mode.
        mVideoView.setDecodeMode(decodeMode);
    }

    public void setRenderMode(BFVRConst.RenderMode renderMode) {
        mRenderMode = renderMode;
        // Crossing between NORMAL and any panorama mode replaces the view; between panorama modes
        // only the settings change.
        updateVrMode();
    }

    public void setEyesMode(BFVRConst.EyeNum eyesMode) {
        mEyesMode = eyesMode;
        updateVrMode();
    }

    public void setControlMode(BFVRConst.ControlMode controlMode) {
        mControlMode = controlMode;
        updateVrMode();
    }

    /**
     * 停止画面并去掉监听
     */
    public void release() {
        // The view itself is kept, and the listeners stored here remain and are re-registered if
        // the view is later replaced.
        mVideoView.stop();
        mVideoView.unregistMediaPlayerStateChangedListener();
        mVideoView.unregistMediaPlayerErrorListener();
    }

    /**
     * 按渲染模式换上需要的画面, 再把渲染, 眼睛和控制方式交给它.
     * 播放中换了画面时, 新画面从原来的位置接着播同一地址.
     */
    protected void updateVrMode() {
        boolean normal = mRenderMode == BFVRConst.RenderMode.NORMAL;
        String playing = null;
        long position = 0;
        // Rebuild when there is no view or its type is wrong: a TextureView is needed exactly when
        // the mode is NORMAL.
        if (mVideoView == null || (mVideoView instanceof VideoViewTextureView) != normal) {
            if (mVideoView != null) {
                // 播放器的状态在 PREPARED 之后 (PLAYING, PAUSED) 时画面在播; 直播从当前接着播
                BasePlayer player = this instanceof BasePlayer ? (BasePlayer) this : null;
                // E.g. a VOD player PAUSED at 65000 ms restarts the new view at 65000; a live one
                // restarts at 0; a player still PREPARING restarts nothing.
                if (player != null && player.getState().compareTo(BasePlayer.STATE.PREPARED) >= 0) {
                    playing = mVideoView.getDataSource();
                    position = player.getPlayTaskType() == PlayTaskType.VOD ? mVideoView.getCurrentPosition() : 0;
                }
                // Stopped before removal so only the new view plays.
                mVideoView.stop();
                removeView((View) mVideoView);
            }
            mVideoView = normal ? new VideoViewTextureView(getContext()) : new VideoViewSurfaceView(getContext());
            addView((View) mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mVideoView.setDecodeMode(mDecodeMode);
            // Listeners registered earlier move to the new view; without them the player would
            // hear nothing from it.
            if (mStateChangedListener != null) {
                mVideoView.registMediaPlayerStateChangedListener(mStateChangedListener);
            }
            if (mErrorListener != null) {
                mVideoView.registMediaPlayerErrorListener(mErrorListener);
            }
        }
        // Applied to both a new and a kept view.
        mVideoView.setRenderMode(mRenderMode);
        mVideoView.setEyesMode(mEyesMode);
        mVideoView.setControlMode(mControlMode);
        mVideoView.updateHeadTrack();
        // playing stays null on the first build and when the old view was not showing video, so
        // nothing starts.
        if (playing != null) {
            mVideoView.setDataSource(playing);
            mVideoView.setStartTime(position);
            mVideoView.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 全景模式下由画面处理拖动和缩放
        mVideoView.onTouch(event);
        // Panorama modes always report the event handled; NORMAL gives FrameLayout's own result.
        return mRenderMode != BFVRConst.RenderMode.NORMAL || super.onTouchEvent(event);
    }
}
