package bf.cloud.android.playutils;

/**
 * 播放方式: 直接播放数据源, 或经云加速(P2P)播放
 */
public enum P2pType {
    /**
     * NONE plays the data source directly; BAOFENG_CLOUD is the default.
     */
    NONE,
    BAOFENG_CLOUD
}
