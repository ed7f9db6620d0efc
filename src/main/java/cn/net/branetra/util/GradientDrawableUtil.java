/*
 * Builds rounded rectangle backgrounds in code. One overload takes border width, border color,
 * fill color and corner radius. The other draws only a border, in the bgcolor_2 resource color,
 * over a transparent fill.
 */
package cn.net.branetra.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cn.net.tiku.shikaobang.chongqing.R;

public class GradientDrawableUtil {
    /**
     * 动态创建一个shape背景
     *
     * @param Stronkewidth 边框的宽
     * @param Stronkecolor 边框的颜色
     * @param BgColor      背景颜色
     * @param Radius       圆角
     * @return
     */
    public static GradientDrawable setGradientDrawable(int Stronkewidth, int Stronkecolor, int BgColor, int Radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);//矩形
        /*
             *
             * 参数一：边框的宽，单位为px
             * 参数二：边框的颜色
             */
        gradientDrawable.setStroke(Stronkewidth, Stronkecolor);
        gradientDrawable.setColor(BgColor);
        gradientDrawable.setCornerRadius(Radius);
        return gradientDrawable;
    }


    /**
     * 动态创建一个shape背景
     *
     * @param context
     * @param Stronkewidth 边框的宽
     * @param Radius       圆角
     * @return
     */
    public static GradientDrawable setGradientDrawable(Context context, int Stronkewidth, int Radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The context is needed only to resolve this color resource.
        gradientDrawable.setStroke(Stronkewidth, context.getResources().getColor(R.color.bgcolor_2));
        // The transparent fill leaves whatever is behind the view visible inside the border.
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setCornerRadius(Radius);
        return gradientDrawable;
    }

}
