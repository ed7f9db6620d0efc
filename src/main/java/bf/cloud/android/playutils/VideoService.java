/*
 * Android bound service that wraps the VideoManager returned by getInstance(this) and forwards its
 * video, stream, download, playback and local-video calls to it. In onCreate the service registers
 * itself as VideoManager's download, play and local-video listener. It then relays each callback
 * to at most one client listener of that kind, kept in the fields set by the regist/unregist
 * methods. Clients bind, obtain this instance from VideoBinder and call the pass-through methods.
 * onDestroy clears the client listeners so that later callbacks reach no client.
 */
package bf.cloud.android.playutils;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import bf.cloud.android.modules.p2p.BFStream;
import bf.cloud.android.modules.p2p.Video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video服务，负责统一处理视频的相关业务。
 * 
 */
public class VideoService extends Service implements VideoManager.DownloadListener, VideoManager.LocalVideoListener, VideoManager.PlayListener {
	
	private static final String TAG = VideoService.class.getSimpleName();
	
	/**
	 * Null until onCreate assigns it; every pass-through method below dereferences it without a
	 * check.
	 */
	private VideoManager mVideoManager = null;
		
	/**
	 * Each listener field is a single slot: registering replaces the previous listener instead of
	 * adding to a list, and null means callbacks of that kind are dropped.
	 */
	private VideoManager.DownloadListener mDownloadListener = null;
	
	private VideoManager.LocalVideoListener mVideoListener = null;
	
	private VideoManager.PlayListener mPlayListener = null;
	
	public VideoService() {
		
	}

	/**
	 * Binder returned from onBind; getService hands clients the enclosing service object so they
	 * can call its public methods directly.
	 */
	public class VideoBinder extends Binder {
		
		/**
		 * 获取当前Service的实例。
		 */
		public VideoService getService() {
			return VideoService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		// A fresh binder is created on each bind, but every one returns the same enclosing
		// service.
		return new VideoBinder();
	}
	
	@Override
	public void onCreate() {
		mVideoManager = VideoManager.getInstance(this);
		
		// Registering the service itself routes VideoManager's callbacks into the relay methods at
		// the end of this class, which then pick the current client listener.
		mVideoManager.registDownloadListener(this);
		mVideoManager.registPlayListener(this);
		mVideoManager.registLocalVideoListener(this);
		Log.d(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// After these assignments, any callback still arriving from VideoManager stops at the null
		// checks in the relay methods.
		mPlayListener = null;
		mDownloadListener = null;
		mVideoListener = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d(TAG, "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG, "onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory");
		super.onTrimMemory(level);
	}

	public Video createVideo(String dataSource, String token, Video.VideoListener listener) {
		return mVideoManager.createVideo(dataSource, token, listener);
	}
	
	public BFStream getStream(Video video, String definition, VideoManager.StreamType type, int posPercent) {
		return mVideoManager.getStream(video, definition, type, posPercent);
	}

	public int getLocalVideoCount() {
		return mVideoManager.getLocalVideoCount();
	}
	
	public void startDownload(BFStream stream) {
		mVideoManager.startDownload(stream);
	}
	
	public void stopDownload(BFStream stream) {
		mVideoManager.stopDownload(stream);
	}
	
	public void startPlay(BFStream stream) {
		mVideoManager.startPlay(stream);
	}
	
	/**
	 * Returns VideoManager's result unchanged; its meaning is defined there.
	 */
	public int stopPlay(BFStream stream) {
		return mVideoManager.stopPlay(stream);
	}
	
	public void stopAllDownloadingTask() {
		mVideoManager.stopAllDownloadingTask();
	}
	
	public void startAllPendingDownloadTask() {
		mVideoManager.startAllPendingDownloadTask();
	}
	
	public void enableUpload(boolean enable) {
		mVideoManager.enableUpload(enable);
	}
	
	public void destoryVideo(Video video) {
		mVideoManager.destoryVideo(video);
	}

	public CopyOnWriteArrayList<Video> getLocalVideoList() {
		return mVideoManager.getLocalVideoList();
	}

	public void removeLocalVideo(String videoName) {
		mVideoManager.removeLocalVideo(videoName);
	}
	
	public void setExpectedDefinitionMode(VideoManager.ExpectedDefinitionMode mode) {
		mVideoManager.setExpectedDefinitionMode(mode);
	}
	
	public void setDataCacheFilePath(String path) {
		mVideoManager.setDataCacheFilePath(path);
	}
	
	/**
	 * Overwrites any listener registered earlier, so only the latest caller receives download
	 * callbacks.
	 */
	public void registDownloadListener(VideoManager.DownloadListener listener) {
		mDownloadListener = listener;
	}
	
	/**
	 * Clears the slot whoever registered it, so one client can silence another's listener.
	 */
	public void unregistDownloadListener() {
		mDownloadListener = null;
	}
	
	public void registPlayListener(VideoManager.PlayListener listener) {
		mPlayListener = listener;
	}
	
	public void unregistPlayListener() {
		mPlayListener = null;
	}
	
	public void registLocalVideoListener(VideoManager.LocalVideoListener listener) {
		mVideoListener = listener;
	}
	
	public void unregistLocalVideoListener() {
		mVideoListener = null;
	}

	/**
	 * Relays local-video list changes, passing the list object received from VideoManager straight
	 * to the client.
	 */
	@Override
	public void onChanged(List<Video> list) {
		if (mVideoListener != null) {
			mVideoListener.onChanged(list);
		}
	}

	/**
	 * Play errors and events follow the same rule: forwarded with the stream and code unchanged,
	 * or dropped when no play listener is set.
	 */
	@Override
	public void onPlayError(BFStream stream, int errorCode) {
		if (mPlayListener != null) {
			mPlayListener.onPlayError(stream, errorCode);
		}
	}

	@Override
	public void onPlayEvent(BFStream stream, int eventCode) {
		if (mPlayListener != null) {
			mPlayListener.onPlayEvent(stream, eventCode);
		}
	}

	/**
	 * Download callbacks go only to mDownloadListener, independent of the play slot, so one client
	 * can watch downloads while another watches playback.
	 */
	@Override
	public void onDownloadError(BFStream stream, int errorCode) {
		if (mDownloadListener != null) {
			mDownloadListener.onDownloadError(stream, errorCode);
		}
	}

	@Override
	public void onDownloadEvent(BFStream stream, int eventCode) {
		if (mDownloadListener != null) {
			mDownloadListener.onDownloadEvent(stream, eventCode);
		}
	}
}
