/*
 * Holds the state and listeners shared by both stream sides and declares what a player calls on
 * them: lifecycle, pause, resume and seek controls, the local URL for the video view, and onState
 * and onError callbacks whose parameters match MediaPlayerProxy's listeners so a player can
 * forward them.
 */
package bf.cloud.android.playutils;

/**
 * 流的一侧: 给出本地播放地址, 并跟随播放器状态. SimpleGeneralPlayer 直接播放数据源,
 * BFCloudGeneralPlayer 经云加速播放.
 */
public abstract class GeneralPlayer {
    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    public enum GENERAL_STATE {
        IDLE,
        STARTING,
        STARTED
    }

    /**
     * Every new instance starts IDLE.
     */
    protected GENERAL_STATE mState = GENERAL_STATE.IDLE;
    protected String mDataSource = null;
    protected BasePlayer.PlayEventListener mPlayEventListener = null;
    protected BasePlayer.PlayErrorListener mPlayErrorListener = null;
    protected boolean mIsSimplePlayer = false;
    /**
     * Private unlike the other flags, so subclasses read it through getIsDownload().
     */
    private boolean mIsDownload = false;

    public abstract void setDataSource(String dataSource, String token);

    public abstract void setDecodeMode(DecodeMode mode);

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(int time);

    public abstract String getVideoName();

    public abstract void setForceStartFlag(boolean isForce);

    protected abstract String getLocalPlayUrl();

    /**
     * Same parameters as MediaPlayerProxy.MediaPlayerErrorListener.onError.
     */
    public abstract void onError(DecodeMode mode, int error);

    public abstract void onStatePreparing();

    public abstract void onStateBuffering();

    public abstract void onStateBufferEnd();

    public abstract void onStateReady();

    public abstract void onStateEnded();

    public abstract void enableUpload(boolean isEnable);

    /**
     * Replaces any earlier listener; one of each kind is kept.
     */
    public void registPlayEventListener(BasePlayer.PlayEventListener listener) {
        mPlayEventListener = listener;
    }

    public void registPlayErrorListener(BasePlayer.PlayErrorListener listener) {
        mPlayErrorListener = listener;
    }

    public void setIsSimplePlayer(boolean isSimplePlayer) {
        mIsSimplePlayer = isSimplePlayer;
    }

    public void setIsDownload(boolean isDownload) {
        mIsDownload = isDownload;
    }

    public boolean getIsDownload() {
        return mIsDownload;
    }
}
