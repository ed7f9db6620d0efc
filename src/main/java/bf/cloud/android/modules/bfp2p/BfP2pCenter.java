/*
 * Runs one process-wide P2P engine and links task objects to it. startP2p loads the two native
 * libraries once and starts a background HandlerThread, then queues an init message whose handler
 * calls native startUp on that thread; stopP2p queues a shutdown the same way. The engine state,
 * the thread and the listener list are static, so every caller shares them, and the singleton
 * instance only carries the per-task native methods. taskStateCallback passes each task status
 * change to every registered listener. Messages sent before the thread's looper exists are held
 * and replayed in order once it is ready.
 */
package bf.cloud.android.modules.bfp2p;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import bf.cloud.android.base.BFYConst;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BfP2pCenter {

    private static final String TAG = BfP2pCenter.class.getSimpleName();

    /**
     * Receives every task's status change from taskStateCallback; listeners must filter by task id
     * themselves.
     */
    public interface TaskStateListener {
        void onStateChanged(int task, int oldStatus, int newStatus, int code);
    }

    public  enum BfP2pState{
        NOT_INIT(0),
        INITED(1);

        private BfP2pState(int state){
            this.state = state;
        }
        private int state = 0;
    }

    static private BfP2pCenter mInstance = null;

    static private BfP2pHandlerThread mP2pHandlerThread = null;

    /**
     * Becomes INITED only when native startUp returns 0, and returns to NOT_INIT on a failed
     * startUp or after shutdown.
     */
    static private BfP2pState mP2pState = BfP2pState.NOT_INIT;

    /**
     * Copy-on-write lets taskStateCallback iterate over a snapshot while tasks register or
     * unregister, without a ConcurrentModificationException.
     */
    static private CopyOnWriteArrayList<TaskStateListener> mListeners = new CopyOnWriteArrayList<TaskStateListener>();

    private static native int startUp(String dataPath, String cachePath, int logLevel);
    private static native void shutdown();

    /**
     * Lazily created under the class lock; the instance has no fields of its own, so all callers
     * share the static state above.
     */
    public static BfP2pCenter getInstance(){
        synchronized (BfP2pCenter.class) {
            if (mInstance == null) {
                mInstance = new BfP2pCenter();
            }
        }
        return mInstance;
    }

    private BfP2pCenter(){

    }


    /**
     * Library load errors are printed and swallowed, so the thread still starts; a later native
     * call then fails instead. The thread is created only on the first call and reused afterwards.
     * An init message is queued whenever the state reads NOT_INIT, so a failed startUp is retried
     * on the next call, and a duplicate init is dropped by the handler once the state is INITED.
     */
    public static void startP2p(){
        if (mP2pHandlerThread == null) {
            try {
                System.loadLibrary("bfp2p");
                System.loadLibrary("nativebfp2p");
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            mP2pHandlerThread = new BfP2pHandlerThread(TAG, -2);
            mP2pHandlerThread.start();
        }
        if (mP2pHandlerThread != null && mP2pState == BfP2pState.NOT_INIT) {
            mP2pHandlerThread.sendMessageOnLooperPrepared(BfP2pHandlerThread.INIT_BFP2P);
        }
    }

    /**
     * Needs a prior startP2p: with no handler thread this throws a NullPointerException. The
     * thread keeps running, so a later startP2p reuses it.
     */
    public void stopP2p(){

        mP2pHandlerThread.sendMessageOnLooperPrepared(BfP2pHandlerThread.UNINIT_BFP2P);
    }



    /**
     * Listeners run on whichever thread calls this method, one after another.
     */
    public static void taskStateCallback(int taskId, int oldStatus, int newStatus, int code){
        for (TaskStateListener listener:mListeners) {
            listener.onStateChanged(taskId, oldStatus, newStatus, code);
        }
    }

    public void registTaskStateListener(TaskStateListener listener){
        mListeners.add(listener);
    }

    public void unregistTaskStateListener(TaskStateListener listener){
        mListeners.remove(listener);
    }

    public static void setParams(){

    }

    /**
     * Returns the native task id that every other task call takes; BfP2pTask treats negative ids
     * as no task.
     */
    public native int vodTaskCreate(String url, int task_type, long cache_size, int cache_type, int headerLen);

    public native int liveTaskCreate(String url, int cache_size, int cache_type);

    public native int taskStart(int task);

    public native int vodStreamStart(int task, int port);

    public native int liveStreamStart(int task, int port);

    public native int vodSetStreamPlayTime(int task, int playTime);

    public native int vodStreamStop(int task);

    public native int liveStreamStop(int task);

    public native int taskStop(int task);

    public native void taskDestory(int task);

    /**
     * Buffers messages in mList until its looper is prepared, then delivers them through a Handler
     * bound to this thread.
     */
    private static class BfP2pHandlerThread extends HandlerThread {

        private static final int INIT_BFP2P = 1;

        private static final int UNINIT_BFP2P = 2;

        private Handler handler = null;

        /**
         * Guarded by this thread object's lock, like mIsLooperPrepared.
         */
        private List<Message> mList = new ArrayList<>();

        private boolean mIsLooperPrepared = false;

        public BfP2pHandlerThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        protected void onLooperPrepared() {
            handler = new Handler(getLooper(), callback);

            // Under the same lock as sendMessageOnLooperPrepared, so a message sent meanwhile
            // waits for the replay and then goes straight to the handler.
            synchronized (this) {
                for (Message message : mList) {
                    handler.sendMessage(message);
                }
                mList.clear();
                mIsLooperPrepared = true;
            }
            super.onLooperPrepared();
        }

        /**
         * Synchronized with the replay in onLooperPrepared, so a message is either queued before
         * the replay or sent after it, never lost between the two.
         */
        public synchronized void sendMessageOnLooperPrepared(int what){
            Message message = new Message();
            message.what = what;
            if (mIsLooperPrepared) {
                handler.sendMessage(message);
            }else{
                mList.add(message);
            }
        }

        private Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Runs on the handler thread, so startUp and shutdown never run at the same time.
                switch (message.what) {
                    case INIT_BFP2P:
                        if (mP2pState == BfP2pState.INITED) {
                            return true;
                        }
                        // The same directory is passed as both the data and the cache path.
                        if (BfP2pCenter.startUp(BFYConst.BF_P2P_USE_PATH, BFYConst.BF_P2P_USE_PATH, 2) == 0) {
                            mP2pState = BfP2pState.INITED;
                        } else {
                            mP2pState = BfP2pState.NOT_INIT;
                        }
                        break;
                    case UNINIT_BFP2P:
                        // Back to NOT_INIT, so a later startP2p starts the engine again.
                        shutdown();
                        mP2pState = BfP2pState.NOT_INIT;
                        break;
                    default:
                        break;
                }

                // Returning false lets Handler's own handleMessage run as well; it does nothing
                // here.
                return false;
            }
        };

    }
}
