/*
 * Enums that VideoFrame stores and passes to its video view to pick the panorama surface, eye
 * split and input.
 */
package bf.cloud.android.base;

/**
 * 全景播放的模式常量
 */
public class BFVRConst {
    /**
     * 渲染模式：普通窗口，球面，天空盒，半球
     */
    public enum RenderMode {
        NORMAL, SPHERE, SKY_BOX, SEMI_SPHERE
    }

    /**
     * 单眼，或左右分屏的双眼
     */
    public enum EyeNum {
        SINGLE, DOUBLE
    }

    /**
     * 控制方式：触屏或陀螺仪
     */
    public enum ControlMode {
        TOUCH, GYROSCOPE
    }
}
