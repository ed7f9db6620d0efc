package tv.danmaku.ijk.media.player;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the outside media player library's own decoding player (not served): options are
 * kept by category and name; playback is handed on to android.media.MediaPlayer. It starts by
 * itself when prepared unless the player option "start-on-prepared" is 0.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_ERROR = Log.ERROR;
    // four-character code "RV32"
    public static final int SDL_FCC_RV32 = 'R' | ('V' << 8) | ('3' << 16) | ('2' << 24);

    private static int sLogLevel = Log.INFO;
    private final HashMap<String, String> mOptions = new HashMap<>();

    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * Options are only stored; only start-on-prepared takes effect here, unlike the library's
     * native player.
     */
    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    @Override
    protected void notifyOnPrepared() {
        super.notifyOnPrepared();
        if (!"0".equals(mOptions.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) {
            start();
        }
    }

    @Override
    protected boolean notifyOnError(int what, int extra) {
        if (sLogLevel <= IJK_LOG_ERROR) Log.e("IjkMediaPlayer", "error " + what + "/" + extra);
        return super.notifyOnError(what, extra);
    }
}
