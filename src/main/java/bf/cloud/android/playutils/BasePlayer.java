/*
 * Calls both the VOD and live players offer: lifecycle, data source, definitions, stream data
 * mode, and one event and one error listener each.
 */
package bf.cloud.android.playutils;

import java.util.ArrayList;

/**
 * 点播和直播播放器的公共接口
 */
public interface BasePlayer {
    /**
     * Order matters: VideoFrame treats any state from PREPARED on (PLAYING, PAUSED) as showing
     * video.
     */
    enum STATE {
        IDLE,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED
    }

    interface PlayEventListener {
        void onEvent(int event);
    }

    interface PlayErrorListener {
        void onError(int error);
    }

    STATE getState();

    PlayTaskType getPlayTaskType();

    void start();

    void stop();

    void release();

    void setForceStartFlag(boolean isForce);

    void setDataSource(String dataSource);

    void setDataSource(String dataSource, String token);

    void setDefinition(String definition);

    /**
     * mode picks the lowest or highest definition when the named one is missing.
     */
    void setDefinition(String definition, VideoManager.ExpectedDefinitionMode mode);

    String getCurrentDefinition();

    ArrayList<String> getAllDefinitions();

    void setStreamDataMode(int dataMode);

    int getStreamDataMode();

    void registPlayEventListener(PlayEventListener listener);

    void unregistPlayEventListener();

    void registPlayErrorListener(PlayErrorListener listener);

    void unregistPlayErrorListener();
}
