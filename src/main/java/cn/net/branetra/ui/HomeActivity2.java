/*
 * Startup screen that doubles as the home page. It posts get_commoninfo, and the reply handler
 * saves the raw reply and theme colors, then starts AsyncGet_user_baseinfo without its own dialog.
 * When the user loads, an empty city sends the user to CityActivity, while a set city shows
 * FramentHome under the theme-colored title bar. Messages 1, 2 and 3 move this sequence forward.
 * Launching with isLoadHome skips all loading.
 */
package cn.net.branetra.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.net.branetra.AsyncUtil.AsyncGet_user_baseinfo;
import cn.net.branetra.AsyncUtil.AsyncLoadApi;
import cn.net.branetra.myView.FYuanTikuDialog;
import cn.net.branetra.util.MyApplication;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页兼首页：从接口取公共信息存入 get_commoninfo 和主题色 commoninfo，再取用户信息；
 * 用户还没有报考地区时打开 CityActivity（flag=true），否则显示 FramentHome。
 * CityActivity 选完后带 isLoadHome 回到这里，数据已取好，直接显示首页。
 */
public class HomeActivity2 extends FragmentActivity {
    public static final String FUNCTION = "get_commoninfo";

    /** 从首页打开了地区选择时为 true，CityActivity 返回时清除 */
    public static boolean tag = false;

    private FYuanTikuDialog dialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://公共信息
                    saveCommonInfo((String) msg.obj);
                    // The activity's own dialog is still showing, so the user load gets none
                    // (false). Its ok is 3 and its fail is 2.
                    new AsyncGet_user_baseinfo(HomeActivity2.this, handler, false, 3, 2).execute();
                    break;
                case 2://失败
                    // Either load failing only closes the dialog; the page stays with no fragment.
                    dialog.dismiss();
                    break;
                case 3://用户信息
                    dialog.dismiss();
                    // This reads back the user that AsyncGet_user_baseinfo has just stored.
                    if (TextUtils.isEmpty(MyApplication.getuserInfoBean(HomeActivity2.this).getCity())) {
                        tag = true;
                        Intent intent = new Intent(HomeActivity2.this, CityActivity.class);
                        intent.putExtra("flag", true);
                        startActivity(intent);
                        // finish removes this screen, so back from CityActivity does not return to
                        // an empty home.
                        finish();
                    } else {
                        showHome();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The activity is registered in the shared MyFlg.all_activitys list.
        MyFlg.all_activitys.add(this);
        // As the first screen, it hides the back button on the title bar.
        findViewById(R.id.linear_Left).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_tx)).setText(R.string.app_name);
        dialog = new FYuanTikuDialog(this, R.style.DialogStyle, "正在加载");
        // CityActivity returns with this extra once the data is already stored, so the network
        // loading is skipped.
        if (getIntent().getBooleanExtra("isLoadHome", false)) {
            showHome();
        } else {
            dialog.show();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("a", MyFlg.a));
            params.add(new BasicNameValuePair("ver", MyFlg.android_version));
            params.add(new BasicNameValuePair("clientcode", MyFlg.getclientcode(this)));
            // Message 1 carries the reply in msg.obj for saveCommonInfo; message 2 reports a
            // failure.
            new AsyncLoadApi(this, handler, params, FUNCTION, 1, 2, MyFlg.get_API_URl(FUNCTION, this)).execute();
        }
    }

    /**
     * 整个回复存入 get_commoninfo；data.theme 的颜色以 int 存入 commoninfo
     */
    private void saveCommonInfo(String reply) {
        // The whole reply is stored as text, so later screens parse what they need from it.
        getSharedPreferences("get_commoninfo", MODE_PRIVATE).edit().putString("get_commoninfo", reply).commit();
        SharedPreferences.Editor edit = getSharedPreferences("commoninfo", MODE_PRIVATE).edit();
        try {
            JSONObject theme = new JSONObject(reply).getJSONObject("data").getJSONObject("theme");
            for (Iterator<String> keys = theme.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each theme value is parsed from a color string; "#ff0000" is stored as
                // 0xffff0000.
                edit.putInt(key, Color.parseColor(theme.getString(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        edit.commit();
    }

    private void showHome() {
        // If bgcolor_1 was never saved, the default 0 is a fully transparent color.
        findViewById(R.id.title_bg).setBackgroundColor(getSharedPreferences("commoninfo", MODE_PRIVATE).getInt("bgcolor_1", 0));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in home_content instead of stacking another.
        transaction.replace(R.id.home_content, new FramentHome());
        transaction.commit();
    }
}
