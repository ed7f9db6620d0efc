/*
 * Defaults a player starts with: cloud P2P playback, hardware decoding, and a flat single-eye
 * picture with touch control. VideoFrame reads its decode, render, eye and control modes from
 * here.
 */
package bf.cloud.android.base;

import android.os.Environment;

import bf.cloud.android.playutils.DecodeMode;
import bf.cloud.android.playutils.P2pType;

/**
 * SDK 的默认设置
 */
public class BFYConst {
    public static final P2pType DEFAULT_P2P_TYPE = P2pType.BAOFENG_CLOUD;
    /**
     * In MediaPlayerProxy, HARD selects an IjkMediaPlayer with the mediacodec option set to 1.
     */
    public static final DecodeMode DEFAULT_DECODE_MODE = DecodeMode.HARD;

    /**
     * NORMAL makes VideoFrame build a VideoViewTextureView rather than the panorama
     * VideoViewSurfaceView.
     */
    public static final BFVRConst.RenderMode DEFAULT_VIDEO_RENDER_MODE = BFVRConst.RenderMode.NORMAL;
    public static final BFVRConst.EyeNum DEFAULT_EYES_MODE = BFVRConst.EyeNum.SINGLE;
    public static final BFVRConst.ControlMode DEFAULT_FULL_SIGHT_CONTROL_MODE = BFVRConst.ControlMode.TOUCH;

    // 全景的初始角度 x, y, z
    public static final float[] DEFAULT_FULL_SIGHT_DEGREE = {0f, 0f, 0f};
    // 全景的初始模型矩阵(单位矩阵)
    public static final float[] DEFAULT_FULL_SIGHT_DATA_ARRAY = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f};

    // P2P 引擎的数据和缓存目录
    public static final String BF_P2P_USE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/bfcloud/";
}
