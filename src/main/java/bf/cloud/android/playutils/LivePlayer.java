/*
 * Wraps a live stream in a view: start() builds a fresh BFCloudGeneralPlayerLive, copies the
 * settings cached in this object's fields into it, hands it the source and token, and starts it.
 * Callbacks from that player and from the media player proxy update mState, pass state changes
 * back to the player, and are reposted to the user's event and error listeners through one
 * Handler. When the player raises event 4007, the video view is pointed at the player's local URL
 * and started. stop() releases the player and returns to IDLE, so a definition change or a hard
 * decode error 2 is handled as a stop followed by a new start.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.proxy.MediaPlayerProxy;

import java.util.ArrayList;

public class LivePlayer extends VideoFrame implements BasePlayer
{
    /**
     * Created only in init() and set to null in stop(), so null means no session; each setter
     * caches its value in a field and forwards it only while this is non-null.
     */
    private GeneralPlayer mGeneralPlayer = null;
    /**
     * Becomes the cloud type once setDataSource gets a non-empty trimmed source; the definition
     * and stream-mode methods act on the player only for that type.
     */
    private P2pType mP2pType = BFYConst.DEFAULT_P2P_TYPE;
    private Context mContext = null;
    private PlayEventListener mPlayEventListener = null;
    private PlayErrorListener mPlayErrorListener = null;
    /**
     * Never null after setDataSource, which turns a null token into an empty one.
     */
    private String mToken = "";
    private String mDataSource = null;
    /**
     * Goes IDLE to PREPARING in start(), to PREPARED on event 4007, to PLAYING on the proxy's
     * preparing callback, and back to IDLE in stop(); start() throws unless it is IDLE.
     */
    private STATE mState = STATE.IDLE;
    /**
     * Created while the view is constructed, so it uses that thread's looper, and listener
     * callbacks run there rather than on the thread that raised them.
     */
    private Handler mHandler = new Handler();
    
    private boolean mIsEnableP2P = false;
    
    private boolean mLowLatency = false;
    /**
     * Only ever set to true here, by setDefinition just before its restart; init() copies it into
     * each new player.
     */
    private boolean mIsChangingDefinition = false;
    private String mDefinition = null;
    private VideoManager.ExpectedDefinitionMode mExpectedDefinitionMode = VideoManager.ExpectedDefinitionMode.lOWER;
    /**
     * Copied into each new player; getStreamDataMode reports 0 instead of this while there is no
     * cloud player.
     */
    private int mStreamDataMode = 4;

    public LivePlayer(Context context) 
    {
        super(context);
        
        mContext = context;
    }
    
    public LivePlayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        mContext = context;
    }
    
    public LivePlayer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        mContext = context;
    }
    
    // call this function will create a new GeneralPlayer
    private void init()
    {
        // A new player for each start(), so every cached setting below has to be reapplied;
        // setters called while idle only change the fields.
        mGeneralPlayer = new BFCloudGeneralPlayerLive(mContext);
        ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).setLowLatency( mLowLatency );
        ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).setDefinition( mDefinition, mExpectedDefinitionMode );
        ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).setStreamDataMode( mStreamDataMode );
        ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).setIsChangingDefinition( mIsChangingDefinition );
        mGeneralPlayer.setForceStartFlag(mForceStartFlag);
        mGeneralPlayer.enableUpload(mIsEnableP2P);
        //need to call setForceStartFlag every time while
        //create a new BFCloudGeneralPlayer
        
        // 将BFYlib.PlayEventListener的回调函数转发出去
        // 转发到主类的PlayEventListener的用户回调函数
        mGeneralPlayer.registPlayEventListener(
            new PlayEventListener() {
                
                @Override
                public void onEvent(int event) {
                    // Only 4007 needs extra work: the player's local URL is now playable, so the
                    // view gets it and starts; every event, 4007 included, is still forwarded
                    // below.
                    switch (event) {
                        case 4007 :
                            Log.d(TAG, "本地http创建完成");
                            mState = STATE.PREPARED;
                            
                            if (null != mVideoView) {
                                mVideoView.setDataSource(mGeneralPlayer.getLocalPlayUrl());
                                mVideoView.start();
                            }
                            break;
                        default:
                            break;
                    }
                    sendEventToHandler(event);
                }
            }
        );
        
        // 将BFYlib.PlayErrorListener的回调函数转发出去
        // 转发到主类的PlayErrorListener的用户回调函数
        mGeneralPlayer.registPlayErrorListener(
            new PlayErrorListener() {
                
                @Override
                public void onError(int error) {
                    // The session is torn down before the error is posted, so the user's listener
                    // runs with the state already IDLE.
                    stop();
                    sendErrorToHandler(error);
                }
            }
        );
        
        // call functions of GeneralPlayer.StateChangedListener
        // will then call functions of BFCloudGeneralPlayer.StateChangedListener
        registMediaPlayerStateChangedListener(
            new MediaPlayerProxy.StateChangedListener() {
                
                @Override
                public void onStatePreparing() {
                    // The proxy's preparing callback is where this class counts playback as
                    // PLAYING, the state setDefinition checks before restarting.
                    mState = STATE.PLAYING;
                    if (null != mGeneralPlayer) {
                        mGeneralPlayer.onStatePreparing();
                    }
                    
                    sendEventToHandler(4003);
                }
                @Override
                public void onStateBuffering() {
                    Log.d(TAG, "onStateBuffering");
                    if (null != mGeneralPlayer) {
                        mGeneralPlayer.onStateBuffering();
                    }
                    
                    sendEventToHandler(4001);
                }
                
                @Override
                public void onStateBufferEnd() {
                    Log.d(TAG, "onStateBufferEnd");
                    if (null != mGeneralPlayer) {
                        mGeneralPlayer.onStateBufferEnd();
                    }
                    
                    sendEventToHandler(4013);
                }

                @Override
                public void onStateReady() {
                    if (null != mGeneralPlayer) {
                        mGeneralPlayer.onStateReady();
                    }
                    
                    sendEventToHandler(4004);
                }

                @Override
                public void onStateEnded() {
                    if (null != mGeneralPlayer) {
                        mGeneralPlayer.onStateEnded();
                    }
                    
                    // sendEventToHandler also calls stop() for 4000, so the end of the stream
                    // releases the player.
                    sendEventToHandler(4000);
                }
            }
        );
        
        // hard decode error 2 restarts playback, any other error stops it and is reported
        registMediaPlayerErrorListener(new MediaPlayerProxy.MediaPlayerErrorListener() {

            @Override
            public void onError(DecodeMode decodeMode, int error) {
                if ( DecodeMode.HARD == decodeMode
                        && 2 == error ) {
                    stop();
                    start();
                    
                    return;
                }
                
                // Other errors map the decode mode to a code: 1012 for hard, 1013 for soft, 1016
                // for any other mode.
                stop();
                
                if ( DecodeMode.HARD == decodeMode ) {
                    sendErrorToHandler(1012);
                } else if ( DecodeMode.SOFT == decodeMode ){
                    sendErrorToHandler(1013);
                } else {
                    sendErrorToHandler(1016);
                }
                Log.d(TAG, "onError : " + decodeMode + "/" + error);
            }
        });
        // Posted, so updateVrMode runs on the handler's thread after init() returns.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                updateVrMode();
            }
        });
    }

    public String getVideoName()
    {
        return mGeneralPlayer.getVideoName();
    }
    
    /**
     * @param lowLatency true to lower the live latency, false for standard buffering
     */
    public void setLowLatency(boolean lowLatency)
    {
        mLowLatency = lowLatency;
        if (null != mGeneralPlayer) {
            ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).setLowLatency(lowLatency);
        }
    }
    
    public boolean getLowLatency()
    {
        // Reads the player's value while one exists and the cached field otherwise, so a value set
        // before start() is reported as given.
        return null != mGeneralPlayer
                ? ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).getLowLatency()
                : mLowLatency;
    }
    
    private void setIsChangingDefinition(boolean isChangingDefinition)
    {
        mIsChangingDefinition = isChangingDefinition;
        if (null != mGeneralPlayer) {
            ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).setIsChangingDefinition(isChangingDefinition);
        }
    }

    @Override
    public STATE getState() 
    {
        return mState;
    }

    @Override
    public PlayTaskType getPlayTaskType() 
    {
        return PlayTaskType.LIVE;
    }

    @Override
    public void start() 
    {
        BFCloudGeneralPlayer.time = System.currentTimeMillis();
        // One session at a time: a second start() without stop() throws instead of creating
        // another player.
        if ( STATE.IDLE != mState ) {
            throw new RuntimeException("start: mState is not idle");
        }
        
        // init() must come first, since it creates the player and registers the callbacks that
        // drive mState.
        init();
        mGeneralPlayer.setDataSource(mDataSource, mToken);
        // The state is set before the player starts so that callbacks raised by start() overwrite
        // it rather than being overwritten.
        mState = STATE.PREPARING;
        sendEventToHandler(4005);
        mGeneralPlayer.start();
    }

    @Override
    public void stop() 
    {
        // Makes repeated calls harmless, such as the stop() that event 4000 triggers after an
        // error has already stopped playback.
        if (STATE.IDLE == mState ) {
            Log.d(TAG, "stop: mState is idle, so return");
            return;
        }
        
        // The view stops before the player that serves its local URL; the player is then released
        // and dropped so the next start() builds a new one.
        mVideoView.stop();
        mGeneralPlayer.stop();                              // calls GeneralPlayer stop
        mGeneralPlayer.release();
        mGeneralPlayer = null;
        
        mState = STATE.IDLE;
    }
    
    @Override
    public void setForceStartFlag(boolean isForce)
    {
        mForceStartFlag = isForce;
        if (null != mGeneralPlayer) {
            mGeneralPlayer.setForceStartFlag(isForce);
        }
    }

    public void enableUpload(boolean isEnable) 
    {
        mIsEnableP2P = isEnable;
        if (null != mGeneralPlayer) {
            mGeneralPlayer.enableUpload(isEnable);
        }
    }

    public boolean getUploadState() 
    {
        return mIsEnableP2P;
    }

    @Override
    public void setDataSource(String dataSource) 
    {
        setDataSource(dataSource, "");
    }
    
    @Override
    public void setDataSource(String dataSource, String token)
    {
        // Trims surrounding spaces, so " a " and "a" are the same source; a null, empty or blank
        // source leaves mP2pType as it was.
        mDataSource = null != dataSource ? dataSource.trim() : null;
        mToken = token;
        if (null == mToken) {
            mToken = "";
        }
        if (null != mDataSource && mDataSource.length() != 0) {
            mP2pType = P2pType.BAOFENG_CLOUD;
        }
        
        requestLayout();
        invalidate();
    }

    @Override
    public void release() 
    {
        super.release();
    }
    
    @Override
    public void setDefinition(String definition)
    {
        // Cached for the next init(); with no player or a non-cloud type nothing else happens.
        mDefinition = definition;
        if ( P2pType.BAOFENG_CLOUD != mP2pType 
                || null == mGeneralPlayer ) {
            return;
        }
        
        // Only an active session restarts: stop() drops the player, the flag becomes true, and
        // start() builds a player that reads mDefinition in init(); in PREPARING or PREPARED the
        // value waits for the next start.
        if (STATE.PLAYING == mState 
                || STATE.PAUSED == mState ) {
            stop();
            setIsChangingDefinition(true);
            this.start();
        } 
    }
    
    @Override
    public void setDefinition(String expectDefinition, VideoManager.ExpectedDefinitionMode mode)
    {
        mDefinition = expectDefinition;
        mExpectedDefinitionMode = mode;
        if ( P2pType.BAOFENG_CLOUD != mP2pType 
                || null == mGeneralPlayer ) {
            return;
        }
        
        ( (BFCloudGeneralPlayerLive)mGeneralPlayer )
                .setDefinition(expectDefinition, mode);
        
        // The player gets the value and mode first; the one-argument overload then restarts an
        // active session, whose new player reads both cached fields again.
        setDefinition(expectDefinition);
    }
    
    @Override
    public String getCurrentDefinition()
    {
        return P2pType.BAOFENG_CLOUD == mP2pType 
                && null != mGeneralPlayer
                ? ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).getCurrentDefinition()
                : null;
    }
    
    @Override
    public ArrayList<String> getAllDefinitions()
    {
        return P2pType.BAOFENG_CLOUD == mP2pType 
                && null != mGeneralPlayer
                ? ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).getAllDefinitions()
                : null ;
    }
    
    @Override
    public void setStreamDataMode(int dataMode)
    {
        mStreamDataMode = dataMode;
        if (P2pType.BAOFENG_CLOUD == mP2pType 
                && null != mGeneralPlayer ) {
            ( (BFCloudGeneralPlayerLive)mGeneralPlayer )
                    .setStreamDataMode(dataMode);
        } 
    }
    
    @Override
    public int getStreamDataMode()
    {
        // Falls back to 0, not the cached mode, unlike getLowLatency, which falls back to its
        // field.
        return P2pType.BAOFENG_CLOUD == mP2pType 
               && null != mGeneralPlayer ? 
                    ( (BFCloudGeneralPlayerLive)mGeneralPlayer ).getStreamDataMode()
                    : 0;
    }

    @Override
    public void registPlayEventListener(PlayEventListener listener) 
    {
        // One listener is kept; registering replaces the previous one.
        mPlayEventListener = listener;
    }

    @Override
    public void unregistPlayEventListener() 
    {
        mPlayEventListener = null;
    }

    @Override
    public void registPlayErrorListener(PlayErrorListener listener) 
    {
        mPlayErrorListener = listener;
    }

    @Override
    public void unregistPlayErrorListener() 
    {
        mPlayErrorListener = null;
    }
    
    private void sendEventToHandler(final int event)
    {
        // Logs the time between stages, each time resetting the shared baseTime: 4005 starts the
        // query, 4012 ends it and starts the local HTTP setup, 4007 ends that, 4004 marks the
        // player ready; a 4012 arriving 300 ms after 4005 logs 300.
        switch (event) {
        case 4004:
            Log.d("shijian", "播放器准备成功，开始等待数据，并且进行渲染" + " :" + (System.currentTimeMillis() - BFCloudGeneralPlayer.baseTime));
            BFCloudGeneralPlayer.baseTime = System.currentTimeMillis();
            break;
        case 4000:
            // The end event stops playback before the user is told, whichever source reports it.
            stop();
            break;
        case 4005:
            BFCloudGeneralPlayer.baseTime = System.currentTimeMillis();
            Log.d("shijian", "开始query");
            break;
        case 4012:
            Log.d("shijian", "query完成，开始建立http: " + (System.currentTimeMillis() - BFCloudGeneralPlayer.baseTime));
            BFCloudGeneralPlayer.baseTime = System.currentTimeMillis();
            break;
        case 4007:
            Log.d("shijian", "http建立完成，开始启动播放器: " + (System.currentTimeMillis() - BFCloudGeneralPlayer.baseTime));
            BFCloudGeneralPlayer.baseTime = System.currentTimeMillis();
            break;
        default:
            break;
        }
        
        // The listener field is read when the runnable runs, so a listener removed in between
        // receives nothing.
        mHandler.post(
            new Runnable() {
                
                @Override
                public void run() {
                    if ( null != mPlayEventListener ) {
                        mPlayEventListener.onEvent(event);
                    }
                }
            }
        );
    }
    
    private void sendErrorToHandler(final int error)
    {
        // Posted like events, so errors reach the user's listener on the handler's thread after
        // the callers have already called stop().
        mHandler.post(
            new Runnable() {
                
                @Override
                public void run() {
                    if ( null != mPlayErrorListener ) {
                        mPlayErrorListener.onError(error);
                    }
                }
            }
        );
    }
}
