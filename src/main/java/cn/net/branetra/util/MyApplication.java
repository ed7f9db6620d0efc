/*
 * Application subclass that stores itself in a static context for code that has none. It also
 * offers helpers that read saved data and set brightness. Saved user info and the saved
 * common-info response are read from SharedPreferences and parsed with Gson, and an empty bean is
 * returned when nothing usable is stored. Brightness is read from system settings and applied to
 * one activity's window.
 */
package cn.net.branetra.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import cn.net.branetra.Bean.API_functionsBean;
import cn.net.branetra.Bean.UserInfoBean;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    public static Context mContext;

    /** 保存用户信息的 SharedPreferences 名和键 */
    public static final String USERINFO = "userinfo";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any activity starts, so static helpers such as CommonUtil can use it
        // from then on.
        mContext = this;
    }

    /**
     * 读取 AsyncGet_user_baseinfo / UpdateUserAsync 保存的用户；没有时返回空用户
     */
    public static UserInfoBean getuserInfoBean(Context context) {
        String str = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE).getString(USERINFO, null);
        // A missing key skips Gson, and a stored JSON null also makes Gson return null. Both cases
        // end as a new empty bean, so callers do not get null.
        UserInfoBean bean = str == null ? null : new Gson().fromJson(str, UserInfoBean.class);
        return bean == null ? new UserInfoBean() : bean;
    }

    /** 系统屏幕亮度 0-255 */
    public int getScreenBrightness(Activity activity) {
        // 255 is returned when the setting is absent.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** 按亮度 0-255 设置当前窗口亮度（isNight 时调用方已减半） */
    public void setWindowBrightness(Activity activity, int brightness, boolean isNight) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // screenBrightness takes a fraction from 0 to 1, so the 0 to 255 value is divided by 255.
        // Clamping to at least 1 means 0 becomes 1/255 rather than 0, and 128 becomes about 0.5.
        lp.screenBrightness = Math.max(brightness, 1) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /** 公共信息中的接口名 data.API_functions */
    public API_functionsBean getCommonInfo_API_functions(Context context) {
        // The default "0" is not a JSON object, so when nothing is saved the JSONObject
        // constructor throws and the catch returns an empty bean. A saved response without data or
        // API_functions ends the same way.
        String str = context.getSharedPreferences("get_commoninfo", Context.MODE_PRIVATE).getString("get_commoninfo", "0");
        try {
            String functions = new JSONObject(str).getJSONObject("data").getString("API_functions");
            return new Gson().fromJson(functions, API_functionsBean.class);
        } catch (JSONException e) {
            return new API_functionsBean();
        }
    }
}
