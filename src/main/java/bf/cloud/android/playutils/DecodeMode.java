package bf.cloud.android.playutils;

/**
 * 解码方式: 硬解, 软解, 系统播放器
 */
public enum DecodeMode {
    HARD,
    SOFT,
    /**
     * Any mode other than HARD and SOFT makes MediaPlayerProxy use the system player.
     */
    MEDIAPLYAER
}
