/*
 * Runs a cloud video player session through a bound VideoService. The constructor binds the
 * service. start() queues a start message, which is held until the service connects if needed. The
 * start path either plays the data source directly (simple player) or creates a Video; when that
 * Video is prepared, a BFStream is opened and started. When the stream reports ready, its local
 * URL becomes the play URL and event 4007 goes to the listener. Player state callbacks fill
 * StatInfo timings, which subclasses send through the two abstract report methods. Both handlers
 * are built on the constructing thread's Looper, so their messages run later, one at a time, in
 * queue order.
 */
package bf.cloud.android.playutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.modules.p2p.BFStream;
import bf.cloud.android.modules.p2p.Video;
import bf.cloud.android.modules.stat.StatInfo;
import bf.cloud.android.utils.BFYNetworkUtil;
import bf.cloud.android.utils.BFYSysUtils;

public abstract class BFCloudGeneralPlayer extends GeneralPlayer implements VideoManager.PlayListener{
    public static long baseTime = 0, time = 0;
    private boolean mIsSeeking = false;
    protected Context mContext = null;
    protected boolean mLowLatencyFlag = false;
    protected boolean mIsChangingDefinition = false;//记录是否正在切换清晰度
    private boolean mForceStartFlag = false;//是否强制开始播放,用于3g和wifi网络切换
    private String mLocalPlayUrl = null;
    /**
     * True from onStatePreparing until the first onStateReady; while it is set, buffering end is
     * not counted as a break, and stopAsync records fbufqtm.
     */
    private boolean mIsFirstBuffering = false;
    protected StatInfo mStatInfo = null;
    private boolean mIsDownload = false;
    protected String mCurrentDefinition = null;
    private BFStream mStream = null;
    /**
     * Stream data mode given to each new stream, default 4; stats map modes 0, 2 and 4 to pmode 0,
     * 1 and 2.
     */
    private int mStreamDataMode = 4;
    private DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;
    private boolean mEnableUpload = false;
    /**
     * Codes 5006, 5007, 5008, 5014 and 5015 are handled by mHandler; 5009 to 5012 by
     * mAsyncHandler.
     */
    private static final int MSG_VIDEO_SERVICE_READY = 5006;
    private static final int MSG_VIDEO_READY_TO_PLAY = 5007;
    private static final int MSG_VIDEO_COMPLETED = 5008; //播放器通知播放器　completed
    private static final int MSG_VIDEO_INFO_PREPARED = 5009; //回调线程通知异步线程 video　prepared.
    private static final int MSG_PLAYER_START = 5010;//SDK 通知异步线程start
    private static final int MSG_PLAYER_STOP = 5011;//SDK 通知异步线程stop
    private static final int MSG_PLAYER_SET_DECODE_MODE = 5012;//SDK 通知异步线程设置解码模式
    private static final  int MSG_ON_EVENT = 5014;
    private static final int MSG_ON_ERROR = 5015;
    protected Video mVideo = null;
    private Handler mAsyncHandler = null;
    protected VideoService mVideoService = null;
    protected VideoManager.ExpectedDefinitionMode mExpectedDefinitionMode
            = VideoManager.ExpectedDefinitionMode.lOWER;
    private ServiceConnection mConnection = null;
    /**
     * Start message held while mVideoService is null; MSG_VIDEO_SERVICE_READY forwards it to
     * mAsyncHandler and clears it, so only the latest deferred start survives.
     */
    private Message mStoreMsg = null;
    protected BFYVideoInfo mBFYVideoInfo = null;
    protected String mToken = "";

    protected abstract void reportPlayExperienceStatInfo();
    protected abstract void reportPlayProcessStatInfo();

    /**
     * Delivers service readiness and listener callbacks; it is created during field
     * initialisation, so it uses the Looper of the thread running the constructor.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIDEO_SERVICE_READY:
                    if(mStoreMsg != null) {
                        // Replays a start() that was made before the service connected.
                        mAsyncHandler.sendMessage(mStoreMsg);
                        mStoreMsg = null;
                    }
                    break;
                case MSG_VIDEO_READY_TO_PLAY:
                    // 4007 reaches the listener through MSG_ON_EVENT on both the simple path and
                    // the stream-ready path.
                    sendEventToHandler(4007);
                    break;
                case MSG_ON_EVENT:
                    if(mPlayEventListener != null) {
                        mPlayEventListener.onEvent(msg.arg1);
                    }
                    break;
                case MSG_ON_ERROR:
                    if (mPlayErrorListener != null) {
                        mPlayErrorListener.onError(msg.arg1);
                    }
                    if (mStatInfo != null) {
                        // Recording errcode before the reports puts the error in them, and
                        // stopAsync then skips its experience report because it only reports when
                        // errcode is 0.
                        mStatInfo.errcode = msg.arg1;
                    }
                    reportPlayExperienceStatInfo();
                    reportPlayProcessStatInfo();
                    break;
                case MSG_VIDEO_COMPLETED:
                    // Completion goes through stop(), so teardown runs on mAsyncHandler like any
                    // other stop.
                    stop();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public BFCloudGeneralPlayer(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // The binder is cast to VideoBinder, and the expected definition mode set before
                // connection is applied here.
                mVideoService = ((VideoService.VideoBinder) service).getService();
                mVideoService.setExpectedDefinitionMode(mExpectedDefinitionMode);
                mHandler.sendEmptyMessage(MSG_VIDEO_SERVICE_READY);
            }
        };

        //绑定后台service
        Intent intent = new Intent();
        intent.setClass(mContext, VideoService.class);
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later on the
        // main thread, so mVideoService stays null until then.
        mContext.bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
        // Serialises start, stop, decode mode and stream setup, all on the current thread's
        // Looper.
        mAsyncHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_VIDEO_INFO_PREPARED:
                        Video video = (Video)msg.obj;
                        // A video prepared after a newer start or a stop no longer matches mVideo,
                        // so it is destroyed instead of played.
                        if (video != mVideo) {
                            mVideoService.destoryVideo(video);
                            break;
                        }
                        if (mPlayEventListener != null) {
                            mPlayEventListener.onEvent(4012);
                        }
                        // Download mode passes 0 as the last getStream argument; playback passes
                        // 1.
                        if (mIsDownload) {
                            mStream = mVideoService.getStream(mVideo, mCurrentDefinition,
                                    VideoManager.StreamType.STREAM_FOR_PLAY, 0);
                        } else {
                            mStream = mVideoService.getStream(mVideo, mCurrentDefinition,
                                    VideoManager.StreamType.STREAM_FOR_PLAY, 1);
                        }
                        if (mStream != null) {
                            mStream.setStreamDataMode(mStreamDataMode);
                            // The stream may settle on a different definition than the one
                            // requested, so the current one is read back from it.
                            mCurrentDefinition = mStream.getCurrentDefinition();
                            if (mStatInfo != null) {
                                mStatInfo.filetm = mStream.getDuration();
                                // map the stream data mode to the stat play mode
                                switch (mStream.getStreamDataMode()) {
                                    case 0 :
                                        mStatInfo.pmode = 0;
                                        break;
                                    case 2 :
                                        mStatInfo.pmode = 1;
                                        break;
                                    case 4 :
                                        mStatInfo.pmode = 2;
                                        break;
                                }
                            }
                            // The low-latency and changing-definition flags are read only here, so
                            // changes made after this take effect on the next stream.
                            mStream.setLowLatency(mLowLatencyFlag);
                            mStream.setIsChangingStream(mIsChangingDefinition);
                            mVideoService.startPlay(mStream);
                        }
                        break;
                    case MSG_PLAYER_START:
                        startAsync();
                        break;
                    case MSG_PLAYER_STOP:
                        stopAsync();
                        break;
                    case MSG_PLAYER_SET_DECODE_MODE:
                        setDecodeModeAsync((DecodeMode)msg.obj);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public void setDataSource(String url, String token) {
        if (url == null || token == null)
            throw new NullPointerException("url or token must not be null");
        mDataSource = url;
        mToken = token;
    }

    public void setDecodeMode(DecodeMode decodeMode) {
        // A start that is queued but has not yet run is dropped, and the decode mode change is
        // queued behind any earlier messages.
        mAsyncHandler.removeMessages(MSG_PLAYER_START);
        Message msg = new Message();
        msg.what = MSG_PLAYER_SET_DECODE_MODE;
        msg.obj = decodeMode;
        mAsyncHandler.sendMessage(msg);
    }

    private void setDecodeModeAsync(DecodeMode decodeMode) {
        mDecodeMode = decodeMode;
    }

    public void start() {
        // Only an IDLE player starts; STARTING is set later, inside startAsync, so a repeat call
        // before that runs passes this check and replaces the pending start through
        // removeMessages.
        if (mState != GENERAL_STATE.IDLE) {
            Log.d(TAG, "mState is not idle");
            return ;
        }
        mAsyncHandler.removeMessages(MSG_PLAYER_START);
        Message msg = new Message();
        msg.what = MSG_PLAYER_START;
        if (mVideoService == null) {
            // deferred until the service is connected
            mStoreMsg = msg;
        } else {
            mStoreMsg = null;
            mAsyncHandler.sendMessage(msg);
        }
    }

    private void startAsync() {
        mState = GENERAL_STATE.STARTING;
        // Each start creates a new StatInfo, which pause, resume, seek and the state callbacks
        // then write into.
        mStatInfo = new StatInfo();
        mStatInfo.sysTimeWhenStartClick = System.currentTimeMillis();//start onclick time
        mStatInfo.sysTimeWhenStartWatching = System.currentTimeMillis(); //play time
        try {
            // Any failure reading ANDROID_ID is swallowed, and uid is left unset.
            mStatInfo.uid = Settings.Secure.getString(mContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        if (mVideoService != null) {
            mVideoService.registPlayListener(this);
        }
        // The simple player skips the video query and uses mDataSource itself as the local play
        // URL.
        if (mIsSimplePlayer) {
            int networkState = 0;
            try {
                networkState = BFYNetworkUtil.detectNetwork(mContext.getApplicationContext());
            } catch (Exception e) {
                return;
            }
            // Network state 4 is reported as error 1014. State 2 is reported as 1015 unless the
            // force flag was set, and the flag is consumed by one start. After either error the
            // player is idle again, so start() can be retried.
            if(networkState == 4) {
                mState = GENERAL_STATE.IDLE;
                sendErrorToHandler(1014);
                return;
            }
            if(networkState== 2 ) {
                if(!mForceStartFlag) {
                    mState = GENERAL_STATE.IDLE;
                    sendErrorToHandler(1015);
                    Log.d(TAG, "network is mobile, you must set setForceStartFlag(true)");
                    return;
                } else {
                    mForceStartFlag = false;
                }
            }
            mLocalPlayUrl = mDataSource;
            mHandler.sendEmptyMessage(MSG_VIDEO_READY_TO_PLAY);

        } else {
            // The lock is the GeneralPlayer class object, so it is shared by all player instances;
            // download mode skips the network check entirely.
            synchronized (GeneralPlayer.class) {
                if (!mIsDownload) {
                    int networkState = BFYNetworkUtil.detectNetwork(mContext);
                    if (networkState == 4) {
                        mState = GENERAL_STATE.IDLE;
                        sendErrorToHandler(1014);
                        return;
                    } else if (networkState == 2) {
                        if(!mForceStartFlag) {
                            mState = GENERAL_STATE.IDLE;
                            sendErrorToHandler(1015);
                            Log.d(TAG, "network is mobile, you must set setForceStartFlag(true)");
                            return;
                        } else {
                            mForceStartFlag = false;
                            // A forced start on network state 2 also turns upload off, overriding
                            // an earlier enableUpload(true).
                            mEnableUpload = false;
                            if (mVideoService != null) {
                                mVideoService.enableUpload(mEnableUpload);
                            }
                        }
                    }
                }
            }
            // The force flag is consumed by this start whether or not it was needed.
            mForceStartFlag = false;
            mBFYVideoInfo = new BFYVideoInfo(mDataSource);
            // mVideoService is non-null here because start() defers the message until the service
            // connects.
            mVideo = mVideoService.createVideo(mDataSource, mToken, new Video.VideoListener() {
                @Override
                public void onVideoPrepared(Video mvideo, int qfrom) {
                    // The callback only posts the video; stream setup waits for
                    // MSG_VIDEO_INFO_PREPARED, which checks the video is still mVideo.
                    Message msg = new Message();
                    msg.what = MSG_VIDEO_INFO_PREPARED;
                    msg.obj = mvideo;
                    mAsyncHandler.sendMessage(msg);


                    if (mStatInfo != null) {
                        mStatInfo.stchflg = true;
                        mStatInfo.qfrom = qfrom;
                        // stchtm is the time from click to query; for example, a click at 1000 ms
                        // and success at 1400 ms gives 400.
                        mStatInfo.stchtm = System.currentTimeMillis()
                                - mStatInfo.sysTimeWhenStartClick;
                        mStatInfo.sysTimeWhenQuerySuccess = System.currentTimeMillis();
                    }
                }

                @Override
                public void onQueryError(Video mvideo, int errcode) {
                    Log.d(TAG, "onQueryError error:" + errcode);
                    // The failed video is destroyed, and the error reaches the listener through
                    // mHandler.
                    mVideoService.destoryVideo(mvideo);
                    sendErrorToHandler(errcode);
                    mStatInfo.stchflg = false;
                }
            });
        }
    }

    public void enableUpload(boolean enableUpload) {
        mEnableUpload = enableUpload;
        if (mVideoService != null) {
            mVideoService.enableUpload(mEnableUpload);
        }
    }

    public void stop() {
        mAsyncHandler.sendEmptyMessage(MSG_PLAYER_STOP);
    }

    private void stopAsync() {
        // Stopping an idle player does nothing, so repeated stops have no effect.
        if (mState == GENERAL_STATE.IDLE) {
            return;
        }
        if (mStream != null) {
            mVideoService.stopPlay(mStream);
            mStream = null;
        }
        if (mVideo != null) {
            mVideoService.destoryVideo(mVideo);
            mVideo = null;
        }
        // If stop comes before the first buffering has finished, fbufqtm records the time since
        // the click.
        if (mIsFirstBuffering && mStatInfo!=null) {
            mStatInfo.fbufqtm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartClick;
        }

        // Example: watching from 10000 ms and stopping at 70000, with breaktm 5000 and pausetm
        // 15000, gives playtm 40000; zeroing the start time prevents a second computation.
        if (mStatInfo.sysTimeWhenStartWatching != 0) {
            mStatInfo.playtm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartWatching;
            mStatInfo.playtm -= mStatInfo.breaktm;
            mStatInfo.playtm -= mStatInfo.pausetm;

            mStatInfo.sysTimeWhenStartWatching = 0;
        }
        // An errored session has already been reported through the MSG_ON_ERROR path.
        if(mStatInfo.errcode == 0){
            reportPlayExperienceStatInfo();
        }
        mState = GENERAL_STATE.IDLE;
    }



    public void release() {
        // Posting to mAsyncHandler runs release after any stop already queued, so stop() followed
        // by release() finds the player idle.
        mAsyncHandler.post(new Runnable(){
            @Override
            public void run(){
                releaseAsync();
            }
        });
    }

    private void releaseAsync() {
        if (mState != GENERAL_STATE.IDLE) {
            // Release requires the IDLE state and throws otherwise.
            throw new RuntimeException("release: mState is not idle");
        }
        if (mHandler != null) {
            try {
                mHandler.removeCallbacksAndMessages(null);
            } catch(Exception e) {
            }
        }
        try {
            mVideoService.unregistPlayListener();
        } catch(Exception e) {
        }

        mContext.unbindService(mConnection);
        mContext = null;

        mPlayEventListener = null;
        mPlayErrorListener = null;
    }


    public void pause () {
        // Counts a pause and stamps its start; resume adds the elapsed time to pausetm. This
        // relies on the StatInfo created by startAsync.
        mStatInfo.pausetms++;
        mStatInfo.sysTimeWhenStartPause = System.currentTimeMillis();
    }

    private void sendEventToHandler(int event) {
        Message msg = new Message();
        msg.what = MSG_ON_EVENT;
        msg.arg1 = event;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    private void sendErrorToHandler(int errcode) {
        Message msg = new Message();
        msg.what = MSG_ON_ERROR;
        msg.arg1 = errcode;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    public void resume() {
        // A resume without a pause finds the stamp at 0 and adds nothing; a pause at 30000 ms and
        // a resume at 36000 adds 6000.
        if(mStatInfo.sysTimeWhenStartPause != 0) {
            mStatInfo.pausetm += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartPause;
            mStatInfo.sysTimeWhenStartPause = 0;
        }
    }

    public void seekTo(int time) {
        Log.d(TAG, "seekTo ms:" + time);
        // mIsSeeking makes the next buffering count toward sekbuftm instead of as a break;
        // onStateBufferEnd clears it.
        mIsSeeking = true;
        mStatInfo.sektms++;
        mStatInfo.sysTimeWhenStartSeek = System.currentTimeMillis();
    }

    public String getVideoName() {
        return (mVideo!=null) ? mVideo.getVideoName():null;
    }

    public void setForceStartFlag(boolean forceStartFlag) {
        mForceStartFlag = forceStartFlag;
    }

    protected boolean canReportStatInfo() {
        return true;
    }

    protected void prepareBaseStatInfo(StatInfo statInfo) {
        // gcid and user are derived from the data source URL, so mBFYVideoInfo must exist; only
        // the non-simple start path sets it.
        statInfo.gcid = BFYSysUtils.getFidFromVk(mBFYVideoInfo.getUrl());
        statInfo.user = BFYSysUtils.getUidFromVk(mBFYVideoInfo.getUrl());
        // HARD, SOFT and MEDIAPLYAER map to dcode 1, 0 and 2; any other mode leaves dcode
        // unchanged.
        if(mDecodeMode == DecodeMode.HARD) {
            statInfo.dcode = 1;
        } else if(mDecodeMode == DecodeMode.SOFT) {
            statInfo.dcode = 0;
        } else if(mDecodeMode == DecodeMode.MEDIAPLYAER) {
            statInfo.dcode = 2;
        }
    }



    public void setIsDownload(boolean isDownload) {
        mIsDownload = isDownload;
    }

    public boolean getIsDownload() {
        return mIsDownload;
    }

    @Override
    public void onPlayError(BFStream stream, int errcode) {
        // The error is recorded before stop, so stopAsync skips the experience report and the
        // MSG_ON_ERROR path sends it instead.
        mStatInfo.errcode = errcode;
        sendErrorToHandler(errcode);
        stop();
    }

    @Override
    public void onPlayEvent(BFStream stream, int event) {
        // An event from a stream that is no longer current is answered by stopping that stream and
        // destroying its video.
        if (stream != mStream) {
            mVideoService.stopPlay(stream);
            if (stream.getVideo() != null) {
                mVideoService.destoryVideo(stream.getVideo());
            }
        } else {
            switch (event) {
                // A ready stream moves STARTING to STARTED and publishes the stream's local URL for
                // playback.
                case VideoManager.EVENT_STREAM_READY:
                    if (mState == GENERAL_STATE.STARTING) {
                        mState = GENERAL_STATE.STARTED;
                        mLocalPlayUrl = stream.getStreamUrl();
                        mHandler.sendEmptyMessage(MSG_VIDEO_READY_TO_PLAY);
                    } else {
                        // A ready event outside STARTING only prints a stack trace; the state and
                        // the URL are left unchanged.
                        try {
                            throw new Exception("STATE is inVailid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }



    public void setStreamDataMode(int mode) {
        // Stored for future streams and applied at once to the current stream.
        mStreamDataMode = mode;
        if (mStream != null) {
            mStream.setStreamDataMode(mode);
        }
    }

    public int getStreamDataMode() {
        // Prefers the current stream's mode, which may differ from the one requested.
        return (mStream != null) ? mStream.getStreamDataMode() : mStreamDataMode;
    }

    @Override
    protected String getLocalPlayUrl() {
        // Holds mDataSource on the simple path, or the stream's URL once it is ready; it is null
        // before either.
        return mLocalPlayUrl;
    }

    @Override
    public void onStatePreparing() {
        Log.d(TAG, "MediaPlyaerProxy onStatePreparing");
        if (mStatInfo != null) {
            mStatInfo.chttpflg = true;
            // chttptm is the time from query success to local connection; success at 1400 ms and
            // preparing at 1900 gives 500.
            mStatInfo.chttptm = System.currentTimeMillis() - mStatInfo.sysTimeWhenQuerySuccess;
            mStatInfo.sysTimeWhenConnectLocalHttp = System.currentTimeMillis();
        }
        mIsFirstBuffering = true;
    }

    @Override
    public void onStateBuffering() {
        Log.d(TAG, "MediaPlyaerProxy onStateBuffering");
        // Seek buffering is not a break; otherwise each stall is counted, and the first stall
        // after the first frame sets fstplaytm once.
        if (!mIsSeeking) {
            mStatInfo.breaktms++;
            mStatInfo.sysTimeWhenBufferingStart = System.currentTimeMillis();
            if (mStatInfo.sysTimeWhenStartShowing != 0) {
                mStatInfo.fstplaytm = System.currentTimeMillis()
                                                - mStatInfo.sysTimeWhenStartShowing;
                mStatInfo.sysTimeWhenStartShowing = 0;
            }
        }
    }
    @Override
    public void onStateBufferEnd() {
        // Example: a seek at 50000 ms with buffering ending at 52000 adds 2000 to sekbuftm.
        if (mStatInfo.sysTimeWhenStartSeek != 0 && mIsSeeking) {
            mStatInfo.sekbuftm += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartSeek;
            mStatInfo.sysTimeWhenStartSeek = 0;
        }

        // The first buffering is timed by onStateReady rather than as a break; a stall from 20000
        // ms to 23000 adds 3000 to breaktm.
        if (mStatInfo.sysTimeWhenBufferingStart != 0 && !mIsFirstBuffering && !mIsSeeking) {
            mStatInfo.breaktm += System.currentTimeMillis() - mStatInfo.sysTimeWhenBufferingStart;
            mStatInfo.sysTimeWhenBufferingStart = 0;
        }
        // The seek ends with its buffering; later buffering counts as breaks again.
        mIsSeeking = false;
    }

    @Override
    public void onStateReady() {
        Log.d(TAG, "MediaPlyaerProxy onStateReady");
        // Only the first ready after preparing is timed: fstbuftm runs from the local connection,
        // so 1900 ms to 2600 gives 700, and the process report is sent then.
        if (mIsFirstBuffering) {
            mStatInfo.fstbufflg = true;
            // 精确到毫秒
            mStatInfo.fstbuftm = System.currentTimeMillis()
                                            - mStatInfo.sysTimeWhenConnectLocalHttp;
            mStatInfo.sysTimeWhenStartShowing = System.currentTimeMillis();
            mIsFirstBuffering = false;


            mStatInfo.fbuftm = mStatInfo.fstbuftm;
            reportPlayProcessStatInfo();
        }
    }


    @Override
    public void onStateEnded() {
        Log.d(TAG, "MediaPlyaerProxy onStateEnded");
        // Completion is posted, so stop runs from the handler rather than inside the player
        // callback.
        mHandler.sendEmptyMessage(MSG_VIDEO_COMPLETED);
    }

    @Override
    public void onError(final DecodeMode decodeMode, final int error) {
        if (mStatInfo == null) {
            Log.d(TAG, "there is no mStatInfo, so return");
        } else {
            // Every decode error is recorded as 1013, whatever the error value, and both reports
            // are sent; the listener is not called here.
            mStatInfo.errcode = 1013;
            reportPlayExperienceStatInfo();
            reportPlayProcessStatInfo();
        }
    }

}
