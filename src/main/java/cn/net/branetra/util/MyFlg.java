/*
 * Shared app state and request helpers. It holds a static list of open activities with an exit
 * flag, the app key and version taken from BuildConfig, the API base address, and a per-install
 * client code. It also builds a rounded background that changes fill when pressed. The client code
 * is generated once and kept in SharedPreferences, so every later call returns the same value
 * until the app data is cleared.
 */
package cn.net.branetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import cn.net.eldatia.liantigou.futures.BuildConfig;

import java.util.ArrayList;
import java.util.UUID;

public class MyFlg {
    /** 打开的 Activity，退出程序时全部关闭 */
    public static ArrayList<Activity> all_activitys = new ArrayList<>();
    public static boolean isExit = false;
    /** 每次请求接口都带的参数 a（应用）和 ver（版本） */
    public static String a = BuildConfig.MYAPP_KEY;
    public static String android_version = BuildConfig.MYAPP_VERSION;

    /** 接口地址 */
    public static final String API_HOST = "http://api.vendor.example:18001/api/";

    /**
     * 本机安装的固定标识（首次调用时生成并保存），接口凭它识别用户
     */
    public static String getclientcode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("clientcode", Context.MODE_PRIVATE);
        String code = sp.getString("clientcode", null);
        if (code == null) {
            // A random UUID with its dashes removed gives 32 hex characters.
            code = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the code is stored before it is returned and the
            // next call reads it back.
            sp.edit().putString("clientcode", code).commit();
        }
        return code;
    }

    /** 接口 function 的地址 */
    public static String get_API_URl(String function, Context context) {
        // The function name is appended directly after API_HOST, which already ends in a slash, so
        // "login" yields the host's api/login path.
        return API_HOST + function;
    }

    /**
     * 带按下状态的圆角背景
     *
     * @param normalColor  平时的填充色
     * @param pressedColor 按下时的填充色
     * @param strokeColor  边框颜色
     * @param strokeWidth  边框宽 px
     * @param radius       圆角 px
     */
    public static Drawable setViewRaduisAndTouch(int normalColor, int pressedColor, int strokeColor, int strokeWidth, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must come before the empty state set, because StateListDrawable takes
        // the first match. Both layers share the stroke and radius and differ only in fill color.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                GradientDrawableUtil.setGradientDrawable(strokeWidth, strokeColor, pressedColor, radius));
        drawable.addState(new int[]{},
                GradientDrawableUtil.setGradientDrawable(strokeWidth, strokeColor, normalColor, radius));
        return drawable;
    }
}
