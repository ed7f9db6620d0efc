/*
 * Wraps one native video-on-demand task. The constructor creates it as a download-type task with a
 * 20 MiB memory cache and registers it for engine status callbacks. startStream serves the stream
 * on a local port, trying up to 50 ports. setPlayTime passes a play time to the native stream.
 */
package bf.cloud.android.modules.bfp2p;

import android.util.Log;

public class BfP2pVodTask extends BfP2pTask{

    public BfP2pVodTask(String url){
        mBfP2pCenter = BfP2pCenter.getInstance();
        mBfP2pCenter.registTaskStateListener(this);

        // A header length of 0 is passed; the cache size is 20*1024*1024 = 20971520 bytes.
        mTask = mBfP2pCenter.vodTaskCreate(url, BFP2P_TASK_TYPE_DOWNLOAD, 20*1024*1024, BFP2P_TASK_CACHE_MEMORY, 0);
        mState = BfP2pTaskState.IDLE;
    }

    @Override
    public int taskGetType() {
        return 0;
    }

    @Override
    public String taskGetGcid() {
        return null;
    }

    @Override
    public int taskGetCacheType() {
        return 0;
    }

    @Override
    public long taskGetCacheSize() {
        return 0;
    }

    @Override
    public int taskGetDownloadSpeed() {
        return 0;
    }

    @Override
    public long taskGetDownloadedSize() {
        return 0;
    }


    @Override
    public void taskSetDownloadSpeedLimit(int speedLimit) {

    }

    @Override
    public long taskGetHeadSize() {
        return 0;
    }

    @Override
    protected void startStream() {

        Log.d(TAG, "startStream mport:" + mPort);
        if (mState != BfP2pTaskState.TASK_STARTING) {
            Log.d(TAG, "mState is not idle");
            return;
        }
        mState = BfP2pTaskState.STREAM_STARTING;

        // Same port walk as the live task: 8080, 8081, 8083, 8086, and so on. mPort is carried
        // over from earlier calls and reset near 65400.
        for (int i = 0; i < 50; i++) {
            int ret = -1;
            if (mPort > 65400) {
                mPort = 8080 + i;
            }
            mPort += i;
            ret = mBfP2pCenter.vodStreamStart(mTask, mPort);
            // Only a zero return counts as success; if all 50 ports fail taskStart tells the
            // listener of the error, and taskStop still stops the task from STREAM_STARTING.
            if (ret == 0) {
                mState = BfP2pTaskState.STREAM_STARTED;
                if (mTaskListner != null) {
                    mTaskListner.onTaskStreamReady();
                }
                break;
            }
        }
    }


    @Override
    protected int stopStream() {
        return mBfP2pCenter.vodStreamStop(mTask);
    }

    /**
     * Returns 0 without calling native code; setPlayTime is the method that reaches the engine.
     */
    public int setStreamPlayTime(){
        return 0;
    }

    /**
     * Returns the native result unchanged; the task must still hold a valid id, that is,
     * taskDestory must not have run.
     */
    public int setPlayTime(int time){
        return mBfP2pCenter.vodSetStreamPlayTime(mTask, time);
    }
}
