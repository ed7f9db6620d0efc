/*
 * Converts dp values to whole pixels using the display density.
 */
package cn.net.branetra.util;

import android.content.Context;

/**
 * dp与px的换算
 */
public class DensityUtil {
    /** dp转px，四舍五入 */
    public static int DipToPixels(Context context, int dip) {
        // Adding 0.5 before the int cast rounds instead of truncating: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
