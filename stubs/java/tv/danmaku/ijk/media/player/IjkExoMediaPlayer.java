package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the outside media player library's stream player (not served): plays through the
 * platform player and keeps the last buffered percentage it reported.
 */
public class IjkExoMediaPlayer extends AndroidMediaPlayer {
    private int mBufferedPercentage = 0;

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    @Override
    protected void notifyOnBufferingUpdate(int percent) {
        mBufferedPercentage = percent;
        super.notifyOnBufferingUpdate(percent);
    }
}
