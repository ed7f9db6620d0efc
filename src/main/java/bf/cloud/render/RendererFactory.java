/*
 * Returns a new renderer for the given mode; a mode with no case throws a RuntimeException, and a
 * null mode throws NullPointerException from the enum switch.
 */
package bf.cloud.render;

import bf.cloud.android.base.BFVRConst;

public class RendererFactory {
    public static BaseRenderer createRenderer(BFVRConst.RenderMode mode) {
        BaseRenderer ret;
        switch (mode) {
            case NORMAL:
                ret = new NormalRenderer();
                break;
            case SPHERE:
                ret = new SphereRenderer();
                break;
            case SKY_BOX:
                ret = new SkyBoxRenderer();
                break;
            case SEMI_SPHERE:
                ret = new SemiSphereRenderer();
                break;
            default:
                throw new RuntimeException("没有这个类型");
        }
        return ret;
    }
}
