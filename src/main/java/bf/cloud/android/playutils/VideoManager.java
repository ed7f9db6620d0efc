package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import bf.cloud.android.modules.bfp2p.BfP2pCenter;
import bf.cloud.android.modules.bfp2p.BfP2pLiveTask;
import bf.cloud.android.modules.bfp2p.BfP2pTask;
import bf.cloud.android.modules.bfp2p.BfP2pVodTask;
import bf.cloud.android.modules.p2p.BFStream;
import bf.cloud.android.modules.p2p.Video;
import bf.cloud.android.utils.BFYSysUtils;

/**
 * 云视频管理: asks the cloud's query server about a data source, plays its streams through P2P
 * tasks, downloads streams into the data cache path and keeps the list of local videos. Every
 * callback reaches its listener on the main looper.
 */
public class VideoManager {
    private static final String TAG = VideoManager.class.getSimpleName();
    private static final String QUERY_URL = "http://query.vendor.example:18004/query?";
    private static final int ERROR_QUERY_FAILED = 1008; // the query server did not answer
    private static final int ERROR_VIDEO_NOT_FOUND = 1009; // the cloud has no such video
    private static final int ERROR_TASK_FAILED = 1010; // the P2P task failed
    /**
     * Sent when a stream's play URL is ready. Errors travel the same path as negative codes.
     */
    static final int EVENT_STREAM_READY = 104;

    public enum StreamType {
        STREAM_FOR_PLAY,
        STREAM_FOR_DOWNLOAD // always the cloud's stream, never a downloaded file
    }

    /**
     * Which definition to take when the named one is missing: the lowest or the highest.
     */
    public enum ExpectedDefinitionMode {
        /**
         * lOWER takes the first of the definitions and HIGHER the last.
         */
        lOWER,
        HIGHER
    }

    public interface PlayListener {
        void onPlayError(BFStream stream, int errorCode);

        void onPlayEvent(BFStream stream, int eventCode);
    }

    /**
     * Events are the BfP2pTask download states: downloading, completed, and idle once stopped.
     */
    public interface DownloadListener {
        void onDownloadError(BFStream stream, int errorCode);

        void onDownloadEvent(BFStream stream, int eventCode);
    }

    public interface LocalVideoListener {
        void onChanged(List<Video> list);
    }

    private static VideoManager sInstance = null;
    /**
     * Every callback is posted here, so listeners run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Downloads are stored as mCacheDir/uid/fid/definition.ext.
     */
    private File mCacheDir;
    private ExpectedDefinitionMode mExpectedDefinitionMode = ExpectedDefinitionMode.lOWER;
    private boolean mEnableUpload = false;
    private PlayListener mPlayListener = null;
    private DownloadListener mDownloadListener = null;
    private LocalVideoListener mLocalVideoListener = null;
    /** Videos not destroyed; a query answer for any other video is dropped. */
    private final Set<Video> mVideos = Collections.newSetFromMap(new ConcurrentHashMap<Video, Boolean>());
    /** Streams playing, with their task (none for a downloaded file). */
    private final Map<BFStream, BfP2pTask> mPlaying = Collections.synchronizedMap(new HashMap<BFStream, BfP2pTask>());
    /**
     * The thread doing each download. It keeps copying only while it is still the mapped thread,
     * so removing or replacing the entry stops it.
     */
    private final Map<BFStream, Thread> mDownloading = new ConcurrentHashMap<BFStream, Thread>();
    /**
     * Downloads stopped by stopAllDownloadingTask, waiting for startAllPendingDownloadTask.
     */
    private final CopyOnWriteArrayList<BFStream> mPending = new CopyOnWriteArrayList<BFStream>();
    /**
     * Cleared and refilled on each reload; iterating it sees a snapshot.
     */
    private final CopyOnWriteArrayList<Video> mLocalVideos = new CopyOnWriteArrayList<Video>();

    private VideoManager(Context context) {
        mCacheDir = new File(context.getFilesDir(), "bfcloud");
        // Scans the default cache path at once; setDataCacheFilePath scans again.
        loadLocalVideos();
    }

    public static synchronized VideoManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the singleton from holding an activity.
            sInstance = new VideoManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registPlayListener(PlayListener listener) {
        mPlayListener = listener;
    }

    public void registDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    public void registLocalVideoListener(LocalVideoListener listener) {
        mLocalVideoListener = listener;
    }

    public void setExpectedDefinitionMode(ExpectedDefinitionMode mode) {
        mExpectedDefinitionMode = mode;
    }

    public void enableUpload(boolean enable) {
        mEnableUpload = enable;
    }

    /**
     * Asks the query server about the data source on a worker thread. A downloaded video answers
     * even when the server does not (qfrom 1).
     */
    public Video createVideo(String dataSource, final String token, final Video.VideoListener listener) {
        final Video video = new Video(dataSource, BFYSysUtils.getFidFromVk(dataSource));
        // Added before the thread starts, so an answer arriving after destoryVideo can be dropped.
        mVideos.add(video);
        // starts the engine, or again after a stop or a failed start, while the query runs
        BfP2pCenter.startP2p();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = query(video, token);
                boolean local = addLocalFiles(video);
                // A video with downloaded files counts as prepared even when the query failed. The
                // query error is then not reported.
                final int code = local ? 0 : error;
                // qfrom is 1 whenever the query failed, e.g. 1008 with local files gives code 0
                // and qfrom 1.
                final int qfrom = (error == 0) ? 0 : 1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when destoryVideo ran meanwhile.
                        if (!mVideos.contains(video)) {
                            return;
                        }
                        if (code != 0) {
                            listener.onQueryError(video, code);
                        } else {
                            listener.onVideoPrepared(video, qfrom);
                        }
                    }
                });
            }
        }).start();
        return video;
    }

    private int query(Video video, String token) {
        try {
            // The data source is appended as is; only the token is encoded. A null token throws
            // inside the try and ends as 1008.
            HttpURLConnection conn = (HttpURLConnection) new URL(QUERY_URL + video.getDataSource()
                    + "&token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // 404 means the cloud has no such video. Any other failure, including a malformed
            // reply, gives 1008.
            if (conn.getResponseCode() == 404) {
                return ERROR_VIDEO_NOT_FOUND;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, null, null);
            JSONObject reply = new JSONObject(out.toString("UTF-8"));
            JSONArray streams = reply.getJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                // Definitions keep the server's order, lowest first.
                video.putUrl(stream.getString("definition"), stream.getString("url"));
            }
            // A missing duration gives 0.
            video.setDuration(reply.optLong("duration"));
            // An empty list counts as not found, though the duration is still set.
            return streams.length() > 0 ? 0 : ERROR_VIDEO_NOT_FOUND;
        } catch (Exception e) {
            Log.d(TAG, "query failed: " + e);
            return ERROR_QUERY_FAILED;
        }
    }

    /**
     * The named definition if the video has it, else the lowest or highest by the expected mode.
     * A play stream of download playback (posPercent 0) reads the downloaded file when there is
     * one, as does any play stream of a video known only from its files.
     */
    public BFStream getStream(Video video, String definition, StreamType type, int posPercent) {
        ArrayList<String> definitions = video.getDefinitions();
        // With no URL and no file there is nothing to play.
        if (definitions.isEmpty()) {
            return null;
        }
        // A null or unknown name falls back by the expected mode, e.g. [sd, hd, 4k] gives sd for
        // lOWER and 4k for HIGHER.
        if (definition == null || !definitions.contains(definition)) {
            definition = definitions.get(mExpectedDefinitionMode == ExpectedDefinitionMode.HIGHER
                    ? definitions.size() - 1 : 0);
        }
        File file = video.getFile(definition);
        String url = video.getUrl(definition);
        // The file wins for download playback (posPercent 0), or when the cloud has no URL for
        // this definition.
        if (type == StreamType.STREAM_FOR_PLAY && file != null && (posPercent == 0 || url == null)) {
            url = file.getPath();
        }
        return new BFStream(video, definition, url);
    }

    /**
     * A downloaded file is ready at once; a cloud stream runs through a live or VOD task, by the
     * data source's servicetype, and is ready when the task's stream is.
     */
    public void startPlay(final BFStream stream) {
        // A null source, or one not starting with http, is a local path: it is ready at once, with
        // no task.
        if (stream.getSource() == null || !stream.getSource().startsWith("http")) {
            mPlaying.put(stream, null);
            stream.setStreamUrl(stream.getSource());
            sendPlayEvent(stream, EVENT_STREAM_READY);
            return;
        }
        String serviceType = BFYSysUtils.getValueFromVk(stream.getVideo().getDataSource(), "servicetype");
        // servicetype must be all digits. Otherwise, or when it is missing, the VOD task is used.
        boolean live = serviceType != null && serviceType.matches("\\d+")
                && PlayTaskType.valueOf(Integer.parseInt(serviceType)) == PlayTaskType.LIVE;
        final BfP2pTask task = live ? new BfP2pLiveTask(stream.getSource()) : new BfP2pVodTask(stream.getSource());
        // Put before taskStart so that the ready event, checked against mPlaying on the main
        // thread, is not dropped.
        mPlaying.put(stream, task);
        task.registTaskListener(new BfP2pTask.BfP2pTaskListener() {
            @Override
            public void onTaskError() {
                // A negative event, which sendPlayEvent reports as error 1010.
                sendPlayEvent(stream, -ERROR_TASK_FAILED);
            }

            @Override
            public void onTaskStreamReady() {
                stream.setStreamUrl(task.getPlayUrl());
                sendPlayEvent(stream, EVENT_STREAM_READY);
            }
        });
        task.taskStart();
    }

    /**
     * Posts an event (an error when negative) unless the stream stopped meanwhile.
     */
    private void sendPlayEvent(final BFStream stream, final int event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Events of a stream stopped before this runs are dropped.
                if (!mPlaying.containsKey(stream) || mPlayListener == null) {
                    return;
                }
                if (event < 0) {
                    mPlayListener.onPlayError(stream, -event);
                } else {
                    mPlayListener.onPlayEvent(stream, event);
                }
            }
        });
    }

    public int stopPlay(BFStream stream) {
        // -1 for a stream not playing or already stopped, 0 otherwise.
        if (!mPlaying.containsKey(stream)) {
            return -1;
        }
        BfP2pTask task = mPlaying.remove(stream);
        if (task != null) {
            // Any event still posted for this task is dropped, since the stream has left mPlaying.
            task.unregistTaskListener();
            task.taskDestory();
            BfP2pCenter.getInstance().unregistTaskStateListener(task);
        }
        return 0;
    }

    /**
     * Stops the video's streams still playing and drops its query answer if it has none yet.
     */
    public void destoryVideo(Video video) {
        mVideos.remove(video);
        // Iterates a copy, since stopPlay removes entries during the loop.
        for (BFStream stream : new ArrayList<BFStream>(mPlaying.keySet())) {
            if (stream.getVideo() == video) {
                stopPlay(stream);
            }
        }
    }

    public void setDataCacheFilePath(String path) {
        // Reloads the local list without calling the local video listener.
        mCacheDir = new File(path);
        loadLocalVideos();
    }

    private File localDir(Video video) {
        String vk = video.getDataSource();
        return new File(new File(mCacheDir, BFYSysUtils.getUidFromVk(vk)), BFYSysUtils.getFidFromVk(vk));
    }

    /**
     * Adds the video's downloaded files, from smallest to largest, as the server orders its
     * definitions. Their names are "definition.ext".
     */
    private boolean addLocalFiles(Video video) {
        // Null when the folder does not exist, i.e. nothing has been downloaded.
        File[] files = localDir(video).listFiles();
        if (files == null) {
            return false;
        }
        // Smallest first, matching the server's lowest-first definition order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.length(), b.length());
            }
        });
        boolean found = false;
        for (File file : files) {
            String name = file.getName();
            // Skips folders and unfinished .part files. E.g. "hd.mp4" becomes definition "hd"; a
            // name with no dot, or only a leading one, is kept whole.
            if (file.isFile() && !name.endsWith(".part")) {
                int dot = name.lastIndexOf('.');
                video.putFile(dot > 0 ? name.substring(0, dot) : name, file);
                found = true;
            }
        }
        return found;
    }

    /**
     * Reads the local videos from the cache path: a folder per uid holding a folder per fid.
     */
    private void loadLocalVideos() {
        ArrayList<Video> videos = new ArrayList<Video>();
        File[] uids = mCacheDir.listFiles();
        for (int i = 0; uids != null && i < uids.length; i++) {
            File[] fids = uids[i].listFiles();
            for (int j = 0; fids != null && j < fids.length; j++) {
                // The data source is rebuilt from the folder names, and the name is the fid.
                Video video = new Video("uid=" + uids[i].getName() + "&fid=" + fids[j].getName(), fids[j].getName());
                if (addLocalFiles(video)) {
                    videos.add(video);
                }
            }
        }
        mLocalVideos.clear();
        mLocalVideos.addAll(videos);
    }

    public CopyOnWriteArrayList<Video> getLocalVideoList() {
        // The list itself, not a copy; each reload refills it in place.
        return mLocalVideos;
    }

    public int getLocalVideoCount() {
        return mLocalVideos.size();
    }

    public void removeLocalVideo(String videoName) {
        for (Video video : mLocalVideos) {
            // Every local video with that name loses all of its files.
            if (video.getVideoName().equals(videoName)) {
                for (String definition : video.getDefinitions()) {
                    video.getFile(definition).delete();
                }
                // File.delete removes the fid folder only once it is empty.
                localDir(video).delete();
            }
        }
        onLocalVideosChanged();
    }

    private void onLocalVideosChanged() {
        loadLocalVideos();
        if (mLocalVideoListener != null) {
            // Gets the list itself. From removeLocalVideo this runs on the caller's thread; from a
            // download event it runs on the main thread.
            mLocalVideoListener.onChanged(mLocalVideos);
        }
    }

    /**
     * Saves the stream's cloud video as "definition.ext" under the cache path, through a ".part"
     * file, on a worker thread.
     */
    public void startDownload(final BFStream stream) {
        // BFStream keeps Object equality, so this only catches the same stream object.
        if (mDownloading.containsKey(stream)) {
            return;
        }
        // Always the cloud URL, never a downloaded file.
        final String url = stream.getVideo().getUrl(stream.getCurrentDefinition());
        // The extension comes from the last path part, e.g. .../hd.mp4 gives ".mp4"; no dot or no
        // URL gives none.
        String ext = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        ext = ext.contains(".") ? ext.substring(ext.lastIndexOf('.')) : "";
        final File file = new File(localDir(stream.getVideo()), stream.getCurrentDefinition() + ext);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(stream, url, file);
            }
        });
        // Taken from pending and mapped before the thread starts, since copy checks the mapped
        // thread.
        mPending.remove(stream);
        mDownloading.put(stream, thread);
        sendDownloadEvent(stream, BfP2pTask.BFP2P_TASK_DOWNLOADING, null);
        thread.start();
    }

    private void download(BFStream stream, String url, File file) {
        // a part file of this thread's own, so a stopped download can't touch its restart's file
        File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        int event = BfP2pTask.BFP2P_TASK_DOWNLOAD_COMPLETED;
        try {
            file.getParentFile().mkdirs();
            // A null url throws here and ends as a failed event.
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(part);
            copy(in, out, stream, Thread.currentThread());
            out.close();
            in.close();
            // Renamed only if this is still the current download. A stopped one just deletes its
            // part file.
            if (mDownloading.get(stream) == Thread.currentThread() && !part.renameTo(file)) {
                event = -BfP2pTask.BFP2P_TASK_FAILED;
            }
        } catch (Exception e) {
            Log.d(TAG, "download failed: " + e);
            event = -BfP2pTask.BFP2P_TASK_FAILED;
        }
        // After a successful rename the part no longer exists, so this only cleans up otherwise.
        part.delete();
        // Passing the thread lets the event be dropped if this download was stopped or restarted.
        sendDownloadEvent(stream, event, Thread.currentThread());
    }

    /**
     * Copies until the end, or until the download of stream is no longer done by thread.
     */
    private void copy(InputStream in, OutputStream out, BFStream stream, Thread thread) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Checked before each read, so a stop takes effect within one 8 KiB block. With no stream,
        // as for the query, it copies to the end.
        while ((stream == null || mDownloading.get(stream) == thread) && (n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Posts a download event (an error when negative). The end of a download done by thread is
     * dropped when it was stopped meanwhile; a completed one joins the local videos.
     */
    private void sendDownloadEvent(final BFStream stream, final int event, final Thread thread) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removes the entry only if it still belongs to this thread. Otherwise the end of
                // a stopped or restarted download is dropped; stopDownload reports IDLE instead.
                if (thread != null && !mDownloading.remove(stream, thread)) {
                    return;
                }
                if (event == BfP2pTask.BFP2P_TASK_DOWNLOAD_COMPLETED) {
                    // Reloads the local list so the new file appears in it.
                    onLocalVideosChanged();
                }
                if (mDownloadListener == null) {
                    return;
                }
                if (event < 0) {
                    mDownloadListener.onDownloadError(stream, -event);
                } else {
                    mDownloadListener.onDownloadEvent(stream, event);
                }
            }
        });
    }

    /**
     * Stops the stream's download and forgets it.
     */
    public void stopDownload(BFStream stream) {
        mPending.remove(stream);
        // Removing the entry also stops the thread at its next block. IDLE is sent only if it was
        // running.
        if (mDownloading.remove(stream) != null) {
            sendDownloadEvent(stream, BfP2pTask.BFP2P_TASK_IDLE, null);
        }
    }

    /**
     * Stops every download; they wait as pending until startAllPendingDownloadTask.
     */
    public void stopAllDownloadingTask() {
        for (BFStream stream : new ArrayList<BFStream>(mDownloading.keySet())) {
            stopDownload(stream);
            // Added after stopDownload, which removes it from pending.
            mPending.add(stream);
        }
    }

    public void startAllPendingDownloadTask() {
        // startDownload removes entries from mPending during this loop. The copy-on-write list
        // keeps the loop on its snapshot.
        for (BFStream stream : mPending) {
            startDownload(stream);
        }
    }
}
