/*
 * Declares the contract for a video playback view: lifecycle state codes, playback control (data
 * source, start, pause, resume, stop, seek, duration, buffering), VR display options (render mode,
 * eye mode, head tracking, control mode, rotation) and registration of orientation, error and
 * state-change listeners. It also nests a pinch-scale adapter that forwards ScaleGestureDetector
 * callbacks to an optional MyListener.
 */
package bf.cloud.android.components.mediaplayer;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.components.mediaplayer.proxy.MediaPlayerProxy;
import bf.cloud.android.playutils.DecodeMode;

/**
 * The VideoView that can play a video file.
 */
public interface IVideoView {
	/**
	 * Playback state codes. Error is the only negative value, and the rest run from 0 (idle) to 5
	 * (completed) in lifecycle order.
	 */
	public final static int STATE_ERROR = -1;
	public final static int STATE_IDLE = 0;
	public final static int STATE_PREPARING = 1;
	public final static int STATE_PREPARED = 2;
	public final static int STATE_PLAYING = 3;
	public final static int STATE_PAUSED = 4;
	public final static int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * 获取当前播放窗口的旋转角度
     * @param rotationXYZ 存放角度信息的float数组
     */
    public void getRotationXYZ(float[] rotationXYZ);

    /**
     * 接收手机姿态变化监听
     */
	public interface DegreeChangedListener{
		/**
		 * Gyroscope updates pass rotation as an array, while touch updates pass the three
		 * components separately.
		 */
		void onGyroscopeChanged(float[] rotationXYZ);
		void onTouchChanged(float x, float y, float z);
	}

    /**
     * 设置播放视频的数据源
     * 方式1： "http://127.0.0.1:" + BFYVideoClientEntry.HTTP_PROXY_PORT + "/3865D0676F029972/123.ts"
     * 方式2： "android.resource://" + packageName + "/" + R.raw.test_vr1
     * 方式3： 视频文件绝对路径 /mnt/sdcard/download/123.mp4
     * @param path
     */
	void setDataSource(String path);

	/**
	 * 取得setDataSource设置的数据源
	 */
	String getDataSource();
	
	void setStartTime(long startTime);

	/**
	 * 开始播放.
	 */
	void start();

	/**
	 * 暂停播放.
	 */
	void pause();

	/**
	 * 恢复播放
	 */
	void resume();
    /**
     *立即停止播放释放资源，但资源可以重用
     */
	void stop();

	/**
	 * 取得视频总时间
	 */
	long getDuration();

	/**
	 * 获取当前播放时间
	 */
	long getCurrentPosition();

	/**
	 * Seek拖动到指定时间
	 * @param millisecond 需要设置到的时间值
	 */
	void seekTo(long millisecond);

	/**
	 * 取得当前流媒体缓冲百分比
	 * @return 返回流媒体资源缓冲百分比
	 */
	int getBufferPercentage();

    /**
     * 设置播放窗口在竖屏状态下的高度
     * @param aspectRatio
     */
	void setVideoAspectRatio(float aspectRatio);

    /**
     * 设置是否开启精准SEEK的开关
     * @param isAccurateSeek
     */
	void setAccurateSeekFlag(boolean isAccurateSeek);

    /**
     * 设置窗口渲染模式，分为窗口和全景模式
     * 窗口模式下，对360度视频场景无效
     * @param renderMode
     */
	void setRenderMode(BFVRConst.RenderMode renderMode);

    /**
     * 设置左右眼模式
     * @param eyesModel
     */
	void setEyesMode(BFVRConst.EyeNum eyesModel);

    /**
     * 设置手机姿态切换改变Unity3D旋转角
     * 该方法与updateHeadTrack()配合使用
     * @param bUseHeadTrack
     */
	void setIfUsingHeadtrack(boolean bUseHeadTrack);

    /**
     * 开启手机姿态切换，改变Unity旋转角度
     */
	void updateHeadTrack();

    /**
     * 设置手机控制方式，分为陀螺仪和触屏两种模式
     * @param mode
     */
	void setControlMode(BFVRConst.ControlMode mode);


	/**
	 * 设置窗口旋转角度方法一
	 * @param x.
	 * @param y.
	 * @param z.
     */
    void setRotation(float x, float y, float z);
    /**
     * Array form of the three-component setter, matching the float array that getRotationXYZ
     * fills.
     */
    void setRotation(float []rotation);

    /**
     * 是否使用内部解码
     */
    void setDecodeMode(DecodeMode mode);

    /**
     * 注册角度变化监听
     */
	void registDegreeChangedListener(DegreeChangedListener registListener);

    /**
     * 注册MediaPlayer的错误回调函数
     * @param listener
     */
    void registMediaPlayerErrorListener(MediaPlayerProxy.MediaPlayerErrorListener listener);
    /**
     * Takes no listener argument, so it removes whatever error listener was registered rather than
     * a chosen one.
     */
    void unregistMediaPlayerErrorListener();

    /**
     * 注册MediaPlayer播放状态改变监听
     * @param listener
     */
    void registMediaPlayerStateChangedListener(MediaPlayerProxy.StateChangedListener listener);
    void unregistMediaPlayerStateChangedListener();

    boolean onTouch(MotionEvent event);

    /**
     * Adapter that turns Android scale-gesture callbacks into MyListener calls.
     */
    public static class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{
        /**
         * Stays null until setMyListener is called. Each callback checks it, so scale events are
         * dropped while no listener is set.
         */
        private MyListener listener = null;
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float res = detector.getScaleFactor();
            if(listener!=null){
                listener.onScale(res);
            }
            // Returning false marks the event as unhandled, so the detector keeps accumulating
            // span change. The reported factor is then relative to the gesture start: spans
            // 100→110→121 give 1.1, then 1.21 rather than 1.1.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if(listener!=null){
                listener.onScaleBegin();
            }
            // Returning true lets the detector keep tracking the gesture; false would stop onScale
            // and onScaleEnd from arriving.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if(listener!=null){
                // Forwards the final accumulated factor, so the listener can apply the total zoom
                // once.
                listener.onScaleEnd(detector.getScaleFactor());
            }
        }

        /**
         * Replaces any earlier listener; passing null turns forwarding off.
         */
        public void setMyListener(MyListener listener){
            this.listener = listener;
        }
        public interface MyListener {

            void onScale(float scaleFactor);
            void onScaleBegin();
            void onScaleEnd(float scaleFactor);
        }
    }
    
}
