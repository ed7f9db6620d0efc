/*
 * Base for P2P playback tasks. It holds a native task id, the local HTTP port the stream is served
 * on, and a state moving IDLE, TASK_STARTING, STREAM_STARTING, STREAM_STARTED. taskStart starts
 * the native task and then the subclass's startStream; taskStop unwinds according to the current
 * state; taskDestory stops and then frees the native id. A FAILED status from BfP2pCenter for this
 * task's id stops the task.
 */
package bf.cloud.android.modules.bfp2p;

import android.os.Handler;
import android.util.Log;

public abstract class BfP2pTask implements BfP2pCenter.TaskStateListener{

    public static final String TAG = BfP2pTask.class.getSimpleName();

    public static final int BFP2P_TASK_TYPE_VOD = 0;

    public static final int BFP2P_TASK_TYPE_PREDOWNLOAD = 1;

    public static final int BFP2P_TASK_TYPE_DOWNLOAD = 2;

    public static final int BFP2P_TASK_TYPE_LIVE = 3;

    public static final int BFP2P_TASK_CACHE_FILE_SEGMENT = 0;

    public static final int BFP2P_TASK_CACHE_FILE_SINGLE = 1;

    public static final int BFP2P_TASK_CACHE_MEMORY = 2;

    public static final int BFP2P_PLAY_MP4 = 0;

    public static final int BFP2P_PLAY_FLV = 1;

    public static final int BFP2P_PLAY_HLS = 2;

    public static final int BFP2P_TASK_IDLE = 0;

    public static final int BFP2P_TASK_DOWNLOADING = 1;

    public static final int BFP2P_TASK_DOWNLOAD_COMPLETED = 2;

    public static final int BFP2P_TASK_FAILED = 3;

    /**
     * The order is fixed: taskStart moves out of IDLE, startStream only proceeds from
     * TASK_STARTING, and taskStop returns every state to IDLE.
     */
    public enum BfP2pTaskState{
        IDLE(0),
        TASK_STARTING(1),
        STREAM_STARTING(2),
        STREAM_STARTED(3);

        private BfP2pTaskState(int state){
            this.state = state;
        }

        private int state = 0;
    }

    public interface BfP2pTaskListener{

        void onTaskError();

        void onTaskStreamReady();
    }

    /**
     * Holds one listener; each registTaskListener replaces the previous one.
     */
    protected BfP2pTaskListener mTaskListner = null;

    protected BfP2pTaskState mState = BfP2pTaskState.IDLE;

    protected int mCacheType = BFP2P_TASK_CACHE_MEMORY;

    protected int mPlayMode = BFP2P_PLAY_HLS;

    /**
     * Advanced by startStream while it searches for a free port; getPlayUrl reads whatever value
     * is left.
     */
    protected int mPort = 8080;

    protected BfP2pCenter mBfP2pCenter = null;

    /**
     * -1 means no native task; taskDestory resets the id to -1 after freeing it.
     */
    protected int mTask = -1;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper; building
     * a task on a thread with no Looper throws.
     */
    protected Handler mHandler = new Handler();

    public abstract int taskGetType();

    public abstract String taskGetGcid();

    public abstract int taskGetCacheType();

    public abstract long taskGetCacheSize();

    public abstract int taskGetDownloadSpeed();

    public abstract long taskGetDownloadedSize();

    public abstract void taskSetDownloadSpeedLimit(int speedLimit);

    public abstract long taskGetHeadSize();

    protected abstract void startStream();

    protected abstract int stopStream();

    /**
     * Runs only from IDLE. The native taskStart result is not acted on, and startStream runs
     * synchronously, so the state checked after it is final.
     */
    public void taskStart(){
        if (mState != BfP2pTaskState.IDLE) {
            Log.d(TAG, "mState is not idle");
            return;
        }
        mState = BfP2pTaskState.TASK_STARTING;

        int ret = mBfP2pCenter.taskStart(mTask);
        if(ret != 0){
        }

        startStream();
        // no port could be used for the stream: the listener is told of the error
        if (mState == BfP2pTaskState.STREAM_STARTING && mTaskListner != null) {
            mTaskListner.onTaskError();
        }

    }

    /**
     * From STREAM_STARTED the stream is stopped before the task; from the two starting states only
     * the task is stopped. Each path ends in IDLE, so taskStart can be called again.
     */
    public void taskStop() {
        if (mState == BfP2pTaskState.IDLE) {
            return;
        }

        if(mState == BfP2pTaskState.TASK_STARTING || mState == BfP2pTaskState.STREAM_STARTING){

            int ret = mBfP2pCenter.taskStop(mTask);
            if(ret != 0){
            }

            mState = BfP2pTaskState.IDLE;

            return;
        }

        if(mState == BfP2pTaskState.STREAM_STARTED){

            int ret = stopStream();
            Log.d(TAG, "stopStream ret:" + ret);
            ret = mBfP2pCenter.taskStop(mTask);
            Log.d(TAG, "taskStop ret:" + ret);
            mState = BfP2pTaskState.IDLE;
            return;
        }

    }

    /**
     * A repeated call makes no native calls, since the state is IDLE and mTask is -1.
     */
    public void taskDestory() {

        taskStop();

        if (mTask >= 0) {
            mBfP2pCenter.taskDestory(mTask);
            mTask = -1;
        }
    }


    public void registTaskListener(BfP2pTaskListener listener){
        mTaskListner = listener;
    }

    public void unregistTaskListener(){
        mTaskListner = null;
    }

    public String getPlayUrl() {
        String url = null;

        if (mPlayMode == BFP2P_PLAY_HLS) {
            url = "http://127.0.0.1:" + mPort + "/test.m3u8";
        }else if(mPlayMode == BFP2P_PLAY_MP4){
            url = "http://127.0.0.1:" + mPort;
        }else{
            url = "http://127.0.0.1:" + mPort;
        }
        return url;
    }

    @Override
    public void onStateChanged(int task, int oldStatus, int newStatus, int code) {
        Log.d(TAG, "onStateChanged oldStatus:" + oldStatus + "/newStatus:" + newStatus + "/code:" + code);
        if(mTask != task){
            return;
        }

        switch (newStatus){
            case BFP2P_TASK_FAILED:{
                taskStop();
                break;
            }

            default:
                break;
        }
    }
}
