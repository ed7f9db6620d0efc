/*
 * Wraps one native live task. The constructor creates it with a 20 MiB segmented-file cache and
 * registers it for engine status callbacks. startStream serves the stream on a local port, trying
 * up to 50 ports. The getters return fixed zero or null values.
 */
package bf.cloud.android.modules.bfp2p;

import android.util.Log;

public class BfP2pLiveTask extends BfP2pTask{

    public BfP2pLiveTask(String url){
        mBfP2pCenter = BfP2pCenter.getInstance();
        mBfP2pCenter.registTaskStateListener(this);

        // 20*1024*1024 = 20971520 bytes; the live call takes the size as an int.
        mTask = mBfP2pCenter.liveTaskCreate(url, 20*1024*1024, BFP2P_TASK_CACHE_FILE_SEGMENT);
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

        // mPort grows by i on each try, so from 8080 the ports are 8080, 8081, 8083, 8086, and so
        // on; after k tries it is 8080 + k(k-1)/2, reaching 9256 at the 50th. mPort keeps its
        // value across calls, and when it passes 65400 it is reset to 8080+i and then becomes
        // 8080+2i.
        for (int i = 0; i < 50; i++) {
            int ret = -1;
            if (mPort > 65400) {
                mPort = 8080 + i;
            }
            mPort += i;
            ret = mBfP2pCenter.liveStreamStart(mTask, mPort);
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
        return mBfP2pCenter.liveStreamStop(mTask);
    }
}
