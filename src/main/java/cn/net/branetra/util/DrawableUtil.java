/*
 * Builds drawables in code rather than XML. It makes either a filled rounded rectangle, or a state
 * list that shows one drawable when a view is checked or pressed and another otherwise.
 */
package cn.net.branetra.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {
    /** 纯色圆角矩形 */
    public static Drawable generateDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels and is applied to all four corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /** 选中或按下时用 checked，否则用 normal */
    public static Drawable generateSelector(Drawable checked, Drawable normal) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, checked);
        selector.addState(new int[]{android.R.attr.state_pressed}, checked);
        // The empty state set matches every state, and StateListDrawable uses the first entry that
        // matches. This fallback must therefore be added last; added first, it would hide the
        // checked and pressed entries.
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
