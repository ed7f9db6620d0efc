/*
 * Plays an on-demand video by pairing a GeneralPlayer, which opens the stream and yields a local
 * play URL, with the inherited video view that renders it. start(int) stops any current play,
 * builds and wires a fresh GeneralPlayer in init(), and sets mState to PREPARING. The stream-open
 * event then makes it PREPARED and feeds the URL to the view, whose preparing callback makes it
 * PLAYING. Settings are kept in fields so each new GeneralPlayer gets them, and setters also push
 * them into a live one. Events and errors reach the app's listeners only through runnables posted
 * on mHandler.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.proxy.MediaPlayerProxy;

import java.util.ArrayList;

public class VodPlayer extends VideoFrame implements BasePlayer {
    private GeneralPlayer mGeneralPlayer = null;
    /**
     * Decides whether the definition and stream-mode getters and setters treat mGeneralPlayer as
     * the cloud VOD player; only setDataSource and setIsSimplePlayer change it.
     */
    private P2pType mP2pType = BFYConst.DEFAULT_P2P_TYPE;

    private Context mContext = null;

    private PlayEventListener mPlayEventListener = null;
    private PlayErrorListener mPlayErrorListener = null;

    private String mToken = null;
    private String mDataSource = null;

    /**
     * Moves IDLE to PREPARING (start), PREPARED (stream open), PLAYING (view preparing) and
     * between PLAYING and PAUSED; only stop() returns it to IDLE. pause, resume, seekTo and stop
     * all check it first.
     */
    private STATE mState = STATE.IDLE;
    /**
     * Resume position in ms; -1 and 0 both mean no seek, since onStateReady seeks only when it is
     * above zero and then resets it to -1.
     */
    private long mHistoryPosition = -1;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this view, and the app's listeners are called on that thread.
     */
    private Handler mHandler = new Handler();

    private boolean mIsSimplePlayer = false;
    private boolean mIsDownload = false;
    private boolean mIsEnableP2P = false;

    private String mDefinition = null;
    private VideoManager.ExpectedDefinitionMode mExpectedDefinitionMode = VideoManager.ExpectedDefinitionMode.lOWER;

    /**
     * Held until init() copies it into a cloud player; getStreamDataMode reports the live player's
     * value, not this field.
     */
    private int mStreamDataMode = 4;

    public VodPlayer(Context context) {
        super(context);
        mContext = context;
    }

    public VodPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public VodPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Only a PLAYING player pauses; a call in any other state is silently ignored.
     */
    public void pause() {
        Log.d(TAG, "pause");

        if (mState == STATE.PLAYING) {
            mVideoView.pause();
            mState = STATE.PAUSED;

            if (mGeneralPlayer != null) {
                mGeneralPlayer.pause();
            }
            
            sendEventToHandler(4010);
        }
    }

    public void resume() {
        Log.d(TAG, "resume");

        if (mState == STATE.PAUSED) {
            mVideoView.resume();
            mState = STATE.PLAYING;

            if (mGeneralPlayer != null) {
                mGeneralPlayer.resume();
            }
            
            sendEventToHandler(4011);
        }
    }

    /**
     * Reaches both the GeneralPlayer and the view so the stream side and the renderer move to the
     * same ms; before PAUSED or PLAYING the call is only logged.
     */
    public void seekTo(int ms) {
        Log.d(TAG, "seekTo ms:" + ms);

        if (mState == STATE.PAUSED || mState == STATE.PLAYING) {
            if (mGeneralPlayer != null) {
                mGeneralPlayer.seekTo(ms);
            }

            mVideoView.seekTo(ms);

            sendEventToHandler(4009);
        } else {
            Log.d(TAG, "Player state is not PAUSED or PLAYING");
        }
    }

    /**
     * Called only from start(int) right after stop(), so mGeneralPlayer is null on entry. The
     * simple flag picks the player type, and only the cloud player gets the definition and stream
     * data mode.
     */
    private void init() {
        if (mIsSimplePlayer) {
            mGeneralPlayer = new SimpleGeneralPlayer();
            mGeneralPlayer.setIsSimplePlayer(mIsSimplePlayer);
        } else {
            mGeneralPlayer = new BFCloudGeneralPlayerVod(mContext);
            ((BFCloudGeneralPlayerVod) mGeneralPlayer).setDefinition(mDefinition, mExpectedDefinitionMode);
            ((BFCloudGeneralPlayerVod) mGeneralPlayer).setStreamDataMode(mStreamDataMode);
        }

        mGeneralPlayer.setDecodeMode(mDecodeMode);

        mGeneralPlayer.setIsDownload(mIsDownload);
        mGeneralPlayer.setForceStartFlag(mForceStartFlag);

        mGeneralPlayer.enableUpload(mIsEnableP2P);

        mGeneralPlayer.registPlayEventListener(new PlayEventListener() {
            @Override
            public void onEvent(final int event) {
                switch (event) {
                    // Stream-open is acted on only while PREPARING; in any other state the early
                    // return drops it, so a late or repeated one neither restarts the view nor
                    // reaches the app.
                    case 4007:
                        // 流已打开，开始播放本地地址
                        if (mState == STATE.PREPARING) {
                            mState = STATE.PREPARED;

                            if (mVideoView != null && mGeneralPlayer != null) {
                                mVideoView.setDataSource(mGeneralPlayer.getLocalPlayUrl());
                                mVideoView.start();
                            }
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }

                sendEventToHandler(event);
            }
        });

        mGeneralPlayer.registPlayErrorListener(new PlayErrorListener() {
            @Override
            public void onError(final int error) {
                // Any GeneralPlayer error ends the play before the error is posted, so the app's
                // listener sees the player already IDLE.
                VodPlayer.this.stop();
                sendErrorToHandler(error);
            }
        });

        registMediaPlayerStateChangedListener(new MediaPlayerProxy.StateChangedListener() {

            @Override
            public void onStatePreparing() {
                // 开始播放
                Log.d(TAG, "onStatePreparing");
                // PLAYING is set here, before onStateReady, which is why the history seek in
                // onStateReady passes seekTo's state check.
                mState = STATE.PLAYING;
                if (mGeneralPlayer != null) {
                    mGeneralPlayer.onStatePreparing();
                }
                
                sendEventToHandler(4003);
                
            }

            @Override
            public void onStateBuffering() {
                // 开始缓冲
                Log.d(TAG, "onStateBuffering");
                if (mGeneralPlayer != null) {
                    mGeneralPlayer.onStateBuffering();
                }
                
                sendEventToHandler(4001);
            }

            @Override
            public void onStateBufferEnd() {
                // 缓冲完成
                Log.d(TAG, "onStateBufferEnd");
                if (mGeneralPlayer != null) {
                    mGeneralPlayer.onStateBufferEnd();
                }
                
                sendEventToHandler(4013);
            }

            @Override
            public void onStateReady() {
                //准备完成,真正可以播放
                if (mGeneralPlayer != null) {
                    mGeneralPlayer.onStateReady();
                }
                
                // 跳转到历史播放位置
                if (mHistoryPosition > 0) {
                    // Example: start(90000) stores 90000, so once ready this seeks to 90 s a
                    // single time and resets to -1; start() passes 0 and skips the seek.
                    seekTo((int) mHistoryPosition);
                    mHistoryPosition = -1;
                }
                
                sendEventToHandler(4004);
            }

            @Override
            public void onStateEnded() {
                //播放完成
                if (mGeneralPlayer != null) {
                    mGeneralPlayer.onStateEnded();
                }
                
                sendEventToHandler(4000);
            }
        });

        registMediaPlayerErrorListener(new MediaPlayerProxy.MediaPlayerErrorListener() {
            @Override
            public void onError(final DecodeMode decodeMode, final int errorCode) {
                // stop() makes the state IDLE so start() is accepted, but start() calls start(0),
                // so this restart begins from the start of the video rather than the last
                // position.
                if (decodeMode == DecodeMode.HARD && errorCode == 2) {
                    // 硬解错误码为2时重新启动播放
                    VodPlayer.this.stop();
                    VodPlayer.this.start();
                } else {

                    // The GeneralPlayer is told first, while it still exists, because stop() below
                    // releases it and sets it to null.
                    if (mGeneralPlayer != null) {
                        mGeneralPlayer.onError(decodeMode, errorCode);
                    }

                    VodPlayer.this.stop();

                    //发送播放错误给上层应用
                    int internalErrorCode;
                    // The app gets a code chosen only by decode mode: HARD gives 1012, SOFT gives
                    // 1013, any other mode 1016; the raw errorCode is only logged.
                    if (decodeMode == DecodeMode.HARD) {
                        internalErrorCode = 1012;
                    } else if (decodeMode == DecodeMode.SOFT) {
                        internalErrorCode = 1013;
                    } else {
                        internalErrorCode = 1016;
                    }

                    sendErrorToHandler(internalErrorCode);
                    Log.d(TAG, "onError : " + decodeMode + "/" + errorCode);
                }
            }
        });
        
        // 更新VR模式
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called, so the VR mode update runs on mHandler's thread after
                // start(int) has finished.
                updateVrMode();
            }
        });
    }

    /**
     * Returns null unless the source is a cloud one and a player exists, so before start() or
     * after stop() the result is null.
     */
    public ArrayList<String> getAllDefinitions() {
        if (mP2pType == P2pType.BAOFENG_CLOUD) {
            if (mGeneralPlayer != null) {
                return ((BFCloudGeneralPlayerVod) mGeneralPlayer).getAllDefinitions();
            }
        }

        return null;
    }

    public void setDataSource(String fid) {
        setDataSource(fid, "");
    }

    /**
     * fid must be non-null because trim() is called on it. Example: " abc " with a null token
     * stores "abc" and ""; an empty fid leaves mP2pType as it was, and the simple flag forces NONE
     * regardless.
     */
    public void setDataSource(String fid, String token) {
        mDataSource = fid.trim();
        mToken = token;

        if (mToken == null) {
            mToken = "";
        }

        if (mIsSimplePlayer) {
            mP2pType = P2pType.NONE;
        } else if (mDataSource != null && mDataSource.length() != 0) {
            // 接入暴风雲加速
            mP2pType = P2pType.BAOFENG_CLOUD;
        }

        requestLayout();
        invalidate();
    }

    public void start(final int historyPosition) {
        BFCloudGeneralPlayer.time = System.currentTimeMillis();
        // A play still running is stopped first. init() builds a fresh GeneralPlayer and
        // re-registers every listener on each start, so any setting changed while idle is picked
        // up here; stop() always discards the GeneralPlayer again.
        stop();
        init();

        mGeneralPlayer.setDataSource(mDataSource, mToken);

        // The position is stored before the GeneralPlayer starts so onStateReady can seek to it,
        // and PREPARING is set first so the stream-open event is accepted.
        mHistoryPosition = historyPosition;
        mState = STATE.PREPARING;

        sendEventToHandler(4005);

        mGeneralPlayer.start();
    }
    
    /**
     * Refuses to start unless IDLE, so a second start() while playing is ignored; start(int)
     * stops the current play instead.
     */
    public void start() {
        BFCloudGeneralPlayer.time = System.currentTimeMillis();
        if (mState != STATE.IDLE) {
            Log.d(TAG, "mState is not idle");
            return;
        }

        start(0);
    }

    /**
     * Returns early when IDLE, which lets the error paths, end of play and start(int) call it
     * without checking the state themselves.
     */
    public void stop() {
        if (mState == STATE.IDLE) {
            Log.d(TAG, "stop: mState is idle, so return");
            return;
        }

        // The view stops first, then the GeneralPlayer is stopped, released and set to null; the
        // callbacks' null checks and the setters rely on that null to tell there is no live
        // player.
        mVideoView.stop();
        mHistoryPosition = -1;

        mGeneralPlayer.stop();
        mGeneralPlayer.release();
        mGeneralPlayer = null;

        mState = STATE.IDLE;
    }
    
    @Override
    public void release() {
        super.release();
    }
    
    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    public int getBufferPercentage() {
        return mVideoView.getBufferPercentage();
    }

    public String getVideoName() {
        if (mGeneralPlayer != null) {
            return mGeneralPlayer.getVideoName();
        }

        return null;
    }

    public void registPlayErrorListener(PlayErrorListener listener) {
        mPlayErrorListener = listener;
    }

    public void unregistPlayErrorListener() {
        mPlayErrorListener = null;
    }

    public void registPlayEventListener(PlayEventListener listener) {
        mPlayEventListener = listener;
    }

    public void unregistPlayEventListener() {
        mPlayEventListener = null;
    }

    /**
     * Stores the name for the next player; during a cloud play that is PLAYING or PAUSED it also
     * restarts at the current position. Example: at 42000 ms it stops, then start(42000) builds a
     * new player with the new definition and seeks back once ready.
     */
    public void setDefinition(String definition) {
        mDefinition = definition;
        if (mP2pType == P2pType.BAOFENG_CLOUD) {
            if (mGeneralPlayer != null && (mState == STATE.PLAYING || mState == STATE.PAUSED)) {
                // 获取当前进度
                long historyPosition = getCurrentPosition();

                stop();
                start((int) historyPosition);
            }
        }
    }

    /**
     * Also stores the expected mode. With a live cloud player it pushes both into it and goes
     * through setDefinition(String), which restarts if playing or paused; with no player only the
     * fields change.
     */
    public void setDefinition(String definition, VideoManager.ExpectedDefinitionMode expectedDefinitionMode) {
        mDefinition = definition;
        mExpectedDefinitionMode = expectedDefinitionMode;

        if (mP2pType == P2pType.BAOFENG_CLOUD) {
            if (mGeneralPlayer != null) {
                ((BFCloudGeneralPlayerVod) mGeneralPlayer).setDefinition(definition, expectedDefinitionMode);

                setDefinition(definition);
            }
        }
    }

    public String getCurrentDefinition() {
        if (mP2pType == P2pType.BAOFENG_CLOUD) {
            if (mGeneralPlayer != null) {
                return ((BFCloudGeneralPlayerVod) mGeneralPlayer).getCurrentDefinition();
            }
        }

        return null;
    }

    public long getDuration() {
        return mVideoView.getDuration();
    }

    public void setForceStartFlag(boolean forceStart) {
        mForceStartFlag = forceStart;

        if (mGeneralPlayer != null) {
            mGeneralPlayer.setForceStartFlag(forceStart);
        }
    }

    public void enableUpload(boolean enable) {
        mIsEnableP2P = enable;

        if (mGeneralPlayer != null) {
            mGeneralPlayer.enableUpload(enable);
        }
    }

    /**
     * Returns the stored flag, not the live player's, unlike getIsDownload.
     */
    public boolean getUploadState() {
        return mIsEnableP2P;
    }

    public STATE getState() {
        return mState;
    }

    public void setIsDownload(boolean download) {
        mIsDownload = download;

        if (mGeneralPlayer != null) {
            mGeneralPlayer.setIsDownload(download);
        }
    }

    /**
     * Reports the live player's flag, so it is false before start() or after stop() even if
     * setIsDownload(true) was called.
     */
    public boolean getIsDownload() {
        boolean ret = false;

        if (mGeneralPlayer != null) {
            ret = mGeneralPlayer.getIsDownload();
        }

        return ret;
    }

    public void setStreamDataMode(int mode) {
        mStreamDataMode = mode;
        if (mP2pType == P2pType.BAOFENG_CLOUD) {
            if (mGeneralPlayer != null) {
                ((BFCloudGeneralPlayerVod) mGeneralPlayer).setStreamDataMode(mode);
            }
        }
    }

    /**
     * Returns 0 when no cloud player is live, not the stored mStreamDataMode.
     */
    public int getStreamDataMode() {
        if (mP2pType == P2pType.BAOFENG_CLOUD) {
            if (mGeneralPlayer != null) {
                return ((BFCloudGeneralPlayerVod) mGeneralPlayer).getStreamDataMode();
            }
        }

        return 0;
    }

    /**
     * Setting true forces mP2pType to NONE, so the cloud getters return their defaults; setting
     * false leaves the type as it was until the next setDataSource.
     */
    public void setIsSimplePlayer(boolean isSimplePlayer) {
        mIsSimplePlayer = isSimplePlayer;

        if (mIsSimplePlayer) {
            mP2pType = P2pType.NONE;
        }

        if (mGeneralPlayer != null) {
            mGeneralPlayer.setIsSimplePlayer(isSimplePlayer);
        }
    }
    
    public PlayTaskType getPlayTaskType() {
        return PlayTaskType.VOD;
    }

    public void setAccurateSeekFlag(final boolean seekFlag) {
        if (mVideoView != null) {
            mVideoView.setAccurateSeekFlag(seekFlag);
        }
    }

    @Override
    public void setDecodeMode(DecodeMode decodeMode) {
        // Stored in the inherited field so init() applies it to the next GeneralPlayer, pushed
        // into any live one, then passed up to the frame.
        mDecodeMode = decodeMode;

        if (mGeneralPlayer != null) {
            mGeneralPlayer.setDecodeMode(decodeMode);
        }

        super.setDecodeMode(decodeMode);
    }

    /**
     * Runs its own reactions synchronously on the caller's thread, then posts the event so the
     * app's listener is called later on mHandler's thread; for 4000 the player is therefore
     * already stopped when the listener sees it.
     */
    private void sendEventToHandler(final int event) {
        switch (event) {
            case 4000:
                // 播放结束后停止
                stop();
                break;
            // 4005 sets the time mark; 4007 and 4004 log the ms since the last mark and reset it,
            // so each start-up step is timed separately.
            case 4004:
            	Log.d("shijian", "播放器准备成功，开始等待数据，并且进行渲染 :" + (System.currentTimeMillis() - BFCloudGeneralPlayer.baseTime));
            	BFCloudGeneralPlayer.baseTime = System.currentTimeMillis();
            	break;
            case 4005:
            	BFCloudGeneralPlayer.baseTime = System.currentTimeMillis();
            	Log.d("shijian", "开始启动p2p 和 流");
            	break;
            case 4007:
            	Log.d("shijian", "流启动成功，开始启动播放器: " + (System.currentTimeMillis() - BFCloudGeneralPlayer.baseTime));
            	BFCloudGeneralPlayer.baseTime = System.currentTimeMillis();
            	break;
            default:
                break;
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The listener is read when the runnable runs, so unregistering before then drops
                // events already queued.
                if (mPlayEventListener != null) {
                    mPlayEventListener.onEvent(event);
                }
            }
        });
    }

    /**
     * Same deferral as events; errors from both the GeneralPlayer and the media player pass
     * through here after stop() has run.
     */
    private void sendErrorToHandler(final int error) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mPlayErrorListener != null) {
                    mPlayErrorListener.onError(error);
                }
            }
        });
    }
}
