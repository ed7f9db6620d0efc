package bf.cloud.android.modules.p2p;

/**
 * One definition of a video as it is played or downloaded. The source is a media URL or a
 * downloaded file; the stream URL is where the player reads it once the stream is ready.
 */
public class BFStream {
    private final Video mVideo;
    private final String mDefinition;
    private final String mSource;
    /**
     * Null until VideoManager.startPlay makes it ready. For a downloaded file it is the path
     * itself, otherwise the task's play URL.
     */
    private String mStreamUrl = null;
    private int mStreamDataMode = 4;
    private boolean mLowLatency = false;
    private boolean mIsChangingStream = false;

    /**
     * source is null when the video has no URL for the definition; startPlay then treats it as a
     * local file.
     */
    public BFStream(Video video, String definition, String source) {
        mVideo = video;
        mDefinition = definition;
        mSource = source;
    }

    public Video getVideo() {
        return mVideo;
    }

    public String getSource() {
        return mSource;
    }

    public String getCurrentDefinition() {
        return mDefinition;
    }

    /**
     * 0 until the query server gives a duration.
     */
    public long getDuration() {
        return mVideo.getDuration();
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    public int getStreamDataMode() {
        return mStreamDataMode;
    }

    public void setStreamDataMode(int streamDataMode) {
        mStreamDataMode = streamDataMode;
    }

    public void setLowLatency(boolean lowLatency) {
        mLowLatency = lowLatency;
    }

    public void setIsChangingStream(boolean isChangingStream) {
        mIsChangingStream = isChangingStream;
    }
}
