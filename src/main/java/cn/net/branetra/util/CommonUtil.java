/*
 * Static lookups of pixel dimensions and colors through MyApplication.mContext, so they only work
 * after MyApplication.onCreate has run.
 */
package cn.net.branetra.util;

public class CommonUtil {
    /** 尺寸资源的像素值 */
    public static int getDimens(int id) {
        return MyApplication.mContext.getResources().getDimensionPixelSize(id);
    }

    public static int getColor(int id) {
        return MyApplication.mContext.getResources().getColor(id);
    }
}
