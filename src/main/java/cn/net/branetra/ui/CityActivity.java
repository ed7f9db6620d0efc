/*
 * Lets the user pick an exam region from a city list built from a cached common-info JSON, and
 * records the choice in the city_data preferences under keyCity and keyCounty. Row 0 of the list
 * shows a news page, and each later row shows the counties of one city in the fl_county container
 * through a fragment. Those preferences are the shared state: initData, the list click handler,
 * the saved-position lookup and the next button read or write them, and the back arrow restores
 * the values captured at creation. Confirming a choice either returns the keys to the caller or,
 * when started with flag or homeFlag, updates the user profile and then opens the home screen
 * through myHandler messages.
 */
package cn.net.branetra.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.branetra.AsyncUtil.AsyncGet_user_baseinfo;
import cn.net.branetra.AsyncUtil.UpdateUserAsync;
import cn.net.branetra.Bean.CityBean;
import cn.net.branetra.adpater.CityAdapter;
import cn.net.branetra.myView.FYuanTikuDialog;
import cn.net.branetra.util.MyApplication;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends FragmentActivity {
    @Bind(R.id.title_tx)
    TextView titleTx;
    @Bind(R.id.title_bg)
    RelativeLayout titleBg;
    @Bind(R.id.lv_city)
    ListView lvCity;
    @Bind(R.id.fl_county)
    FrameLayout flCounty;
    @Bind(R.id.linear_Left)
    LinearLayout linearLeft;
    /**
     * Holds alternating entries: a news title String, then a ContentBean that carries only that
     * item's content.
     */
    public ArrayList<Object> newChildList;
    /**
     * Read by CityCountyFragment through getActivity(); list row p corresponds to city_list[p - 1]
     * because row 0 is the news title.
     */
    public ArrayList<CityBean.CityListBean> city_list;
    public ArrayList<String> listCity;
    /**
     * Maps each city key to the k values of its counties, built in initData.
     */
    public HashMap<String, ArrayList<String>> map;


    public TextView next;

    private Fragment fragment;


    private SharedPreferences sp;
    private SharedPreferences sharedPreferences;
    /**
     * Preference values as they stood after initData, written back when the back arrow is used.
     */
    private String saveKeyCity;
    private String saveKeyCounty;

    private boolean flag = false;//标记是否隐藏返回键，并启用退出提示


    private boolean homeFlag=false;//标记完成后是否进入首页


    /**
     * Receives both the async tasks' messages and the delayed exit reset; it is created with the
     * activity, so it runs on the main thread's looper.
     */
    private myHandler handler = new myHandler();
    private int type = 0;//0:更新用户    1：获取用户信息

    private int bgcolor_1, bgcolor_2, bgcolor_8;
    private MyApplication application;


    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 is AsyncGet_user_baseinfo's ok after the region was saved: the
                    // home screen opens.
                    Intent intent = new Intent(CityActivity.this, HomeActivity2.class);
                    intent.putExtra("isLoadHome", true);
                    intent.putExtra("isShowLeft", true);

                    // finish() only marks the activity to close, so the intent is still started
                    // below with this activity as context.
                    CityActivity.this.finish();
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(intent);

                    CityActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;

                //handler的取消对话框
                case 1:
                    // Closes the loading dialog that startHomeActivity shows.
                    dialog.dismiss();
                    break;

                case 2:
                    // exit() sends message 2 after 2 seconds: the double press is disarmed.
                    MyFlg.isExit = false;
                    break;

                case 6:
                    // Starts the user-info fetch with this handler; 6 is also the value
                    // startHomeActivity passes to UpdateUserAsync, and this fetch's result arrives
                    // as case 0.
                    AsyncGet_user_baseinfo asyncGet_user_baseinfo = new AsyncGet_user_baseinfo(CityActivity.this, handler, false, 0, 1);
                    asyncGet_user_baseinfo.execute();
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district);
        ButterKnife.bind(this);
        application = ((MyApplication) getApplicationContext());
        // This activity is registered so exit() can finish every tracked activity at once;
        // onDestroy removes it again.
        MyFlg.all_activitys.add(this);
        next = (TextView) findViewById(R.id.next);
        dialog=new FYuanTikuDialog(this,R.style.DialogStyle,"正在加载");
        // init must run before initData, because it assigns sp and the colours that initData and
        // its click listener use.
        init();
        initData();
        // Read after initData, so these hold any city from the user profile that initData just
        // stored, not necessarily what was saved before the screen opened.
        saveKeyCity = sp.getString("keyCity", "");
        saveKeyCounty = sp.getString("keyCounty", "");
    }

    private void init() {
        // city_data holds the current selection keys; commoninfo below holds the theme colours and
        // the night flag.
        sp = MyApplication.mContext.getSharedPreferences("city_data", MODE_PRIVATE);


        flag = getIntent().getBooleanExtra("flag", false);
        homeFlag=getIntent().getBooleanExtra("homeFlag", false);

        if (flag) {
            linearLeft.setVisibility(View.GONE);
        }

        sharedPreferences=getSharedPreferences("commoninfo", MODE_PRIVATE);
        // Missing colours default to 0, which is fully transparent as an ARGB int.
        bgcolor_1 = sharedPreferences.getInt("bgcolor_1", 0x0000);
        bgcolor_2 = sharedPreferences.getInt("bgcolor_2", 0x0000);
        bgcolor_8 = sharedPreferences.getInt("bgcolor_8", 0x0000);

        Boolean isNight=sharedPreferences.getBoolean("isNight", false);
        if (!isNight) {
            application.setWindowBrightness(this, application.getScreenBrightness(this), isNight);
        } else {
            // Night mode halves the brightness, e.g. 200 becomes 100.
            application.setWindowBrightness(this, (int) (application.getScreenBrightness(this) * 0.5), isNight);
        }

        titleTx.setText("选择报考地区");
        titleBg.setBackgroundColor(bgcolor_1);
        next.setBackgroundColor(Color.GRAY);
    }

    private void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences("get_commoninfo", MODE_PRIVATE);
        // With no stored JSON the default "0" is not an object, so new JSONObject throws; the
        // catch below swallows it and the list stays empty with no fragment shown.
        String str = sharedPreferences.getString("get_commoninfo", "0");
        try {
            JSONObject jobj = new JSONObject(str);

            // data.city is itself a JSON string that Gson maps to CityBean.
            String is_city = jobj.getJSONObject("data").getString("city");

            Gson gson = new Gson();
            CityBean bean = gson.fromJson(is_city, CityBean.class);

            if (bean != null) {
                newChildList = new ArrayList<>();
                ArrayList<CityBean.NewsBean.ContentBean> newChile= bean.news.content;
                for (CityBean.NewsBean.ContentBean newChileBean : newChile) {
                    newChildList.add(newChileBean.title);
                    CityBean.NewsBean.ContentBean timpBean = new CityBean.NewsBean.ContentBean();
                    timpBean.content=newChileBean.content;
                    newChildList.add(timpBean);
                }

                // Row 0 is the news title and row i + 1 is city_list[i]; every position
                // calculation below undoes this offset.
                listCity = new ArrayList<>();
                listCity.add(bean.news.title);
                city_list = bean.city_list;
                for (CityBean.CityListBean cityListBean : city_list) {
                    listCity.add(cityListBean.name);
                }
                // The profile city may name either a city key or a county k; each match is
                // committed at once, and a later match overwrites an earlier one.
                String city = MyApplication.getuserInfoBean(CityActivity.this).getCity();
                map = new HashMap<>();
                for (int i = 0; i < city_list.size(); i++) {
                    ArrayList<String> value = new ArrayList<>();
                    ArrayList<CityBean.CityListBean.ContentBean2> content = city_list.get(i).content;
                    if (!TextUtils.isEmpty(city) && city.equals(city_list.get(i).key)) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("keyCity", city);
                        edit.putString("keyCounty", "");
                        edit.commit();
                    }
                    for (CityBean.CityListBean.ContentBean2 contentBean2 : content) {
                        value.add(contentBean2.k);
                        // A county match stores its parent city key too, e.g. a county k under
                        // city_list[3] writes keyCity = city_list[3].key and keyCounty = that k.
                        if (!TextUtils.isEmpty(city) && city.equals(contentBean2.k)) {
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putString("keyCity", city_list.get(i).key);
                            edit.putString("keyCounty", city);
                            edit.commit();
                        }
                    }
                    map.put(city_list.get(i).key, value);
                }

                lvCity.setAdapter(new CityAdapter(listCity));
                lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SharedPreferences.Editor edit = sp.edit();
                        // Picking row 0 writes null for keyCity, and picking any row clears
                        // keyCounty, so an earlier county choice is dropped.
                        edit.putString("keyCity", position == 0 ? null : city_list.get(position - 1).key);
                        edit.putString("keyCounty", "");
                        edit.commit();
                        next.setBackgroundColor(position == 0 ? Color.GRAY : bgcolor_2);
                        lvCity.setSelection(position);
                        newFragment(position);
                    }
                });

                String keyCity = sp.getString("keyCity", "");
                next.setBackgroundColor(TextUtils.isEmpty(keyCity) ? Color.GRAY : bgcolor_2);
                // Restores the list highlight and fragment for whatever keyCity now holds,
                // including a value just taken from the profile.
                getSavePosition(keyCity);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 根据保存的城市选中对应位置
     *
     * @param keyCity
     */
    private void getSavePosition(String keyCity) {
        // Each non-matching row before a match checks row 0 and shows the news fragment, and a
        // match then overrides that. Example: with keyCity equal to city_list[2].key, the fragment
        // is replaced with news at i = 0 and i = 1, then row 3 is checked and the counties of
        // city_list[2] are shown. An empty city_list shows no fragment at all.
        for (int i = 0; i < city_list.size(); i++) {
            if (keyCity != null && city_list.get(i).key.equals(keyCity)) {
                lvCity.setItemChecked(i + 1, true);
                lvCity.setSelection(i + 1);
                newFragment(i + 1);
                break;
            } else {
                lvCity.setItemChecked(0, true);
                newFragment(0);
            }
        }
    }

    /**
     * 创建fragment对象
     */
    private void newFragment(int position) {
        // Row 0 gets the news fragment; other rows pass position - 1 so the fragment can index
        // city_list directly, e.g. row 4 becomes 3.
        if (position == 0) {
            fragment = new CityNewFragment();
        } else {
            fragment = new CityCountyFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position - 1);
            fragment.setArguments(bundle);
        }

        //事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops the previous child of fl_county, so one fragment is shown at a time.
        transaction.replace(R.id.fl_county, fragment);
        transaction.commit();
    }

    @OnClick({R.id.linear_Left, R.id.next})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.linear_Left:
                // The back arrow discards any choice made here by writing back the keys captured
                // in onCreate.
                HomeActivity2.tag = false;


                SharedPreferences.Editor edit = sp.edit();
                edit.putString("keyCity", saveKeyCity);
                edit.putString("keyCounty", saveKeyCounty);
                edit.commit();

                finish();
                break;
            case R.id.next:
                String keyCity = sp.getString("keyCity", "");
                String keyCounty = sp.getString("keyCounty", "");
                // Both keys empty means nothing was chosen, e.g. row 0 was picked last.
                if (TextUtils.isEmpty(keyCity) && TextUtils.isEmpty(keyCounty)) {
                    Toast.makeText(CityActivity.this, "请选择一个城市", Toast.LENGTH_SHORT).show();
                    return;
                }

                SharedPreferences.Editor edit2 = sp.edit();
                edit2.putString("keyCity", keyCity);
                edit2.putString("keyCounty", keyCounty);
                edit2.commit();


                Intent intent = new Intent();
                // A county takes precedence: when both keys are set, the county key is the one
                // sent to startHomeActivity.
                if (!TextUtils.isEmpty(keyCounty)) {
                    intent.putExtra("keyCounty", keyCounty);
                    intent.putExtra("keyCity", keyCity);

                    if (flag||homeFlag) {
                        startHomeActivity(keyCounty);
                    } else {
                        // The caller reads keyCity and keyCounty from the result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else if (!TextUtils.isEmpty(keyCity)) {
                    intent.putExtra("keyCity", keyCity);

                    if (flag||homeFlag) {
                        startHomeActivity(keyCity);
                    } else {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    private void startHomeActivity(String keyCity) {
        // type 0 shows the loading dialog and runs UpdateUserAsync with the dialog, the handler,
        // the client code and the region key; the 6 it passes matches the handler case that
        // fetches user info, whose result then opens the home screen as case 0.
        if (type == 0) {
            dialog.show();
            UpdateUserAsync async = new UpdateUserAsync(dialog, handler,
                    CityActivity.this, MyFlg.getclientcode(CityActivity.this),
                    null, null, null, null, null, null, null,
                    null, true, 6, null, null, keyCity, null, null);
            async.execute();
        } else if (type == 1) {
            AsyncGet_user_baseinfo asyncGet_user_baseinfo = new AsyncGet_user_baseinfo(CityActivity.this, handler, false, 0, 1);
            asyncGet_user_baseinfo.execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to exit() only when flag hid the back arrow; super.onKeyDown is skipped,
        // so the default back handling does not run for that press.
        if (flag && keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出程序
     */
    private void exit() {
        // The first press arms MyFlg.isExit for 2 seconds and shows the hint. A second press
        // within them finishes all tracked activities.
        if (!MyFlg.isExit) {
            MyFlg.isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(2, 2000);
        } else {
            finish();
            // This activity is removed first so the loop below does not finish it a second time.
            MyFlg.all_activitys.remove(this);//移除集合
            for (int i = 0; i < MyFlg.all_activitys.size(); i++) {
                if (MyFlg.all_activitys.get(i) != null) {
                    MyFlg.all_activitys.get(i).finish();
                }
            }
            // The other activities' onDestroy would remove them later; clearing now leaves the
            // list empty at once.
            MyFlg.all_activitys.clear();
        }
    }

    @Override
    public void onBackPressed() {
        // Resets HomeActivity2.tag as the back arrow does, but leaves the preference keys as this
        // screen last wrote them.
        HomeActivity2.tag = false;

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Keeps MyFlg.all_activitys from holding a destroyed activity.
        MyFlg.all_activitys.remove(this);
        super.onDestroy();
    }

    //对话框
    private FYuanTikuDialog dialog;
}
