/*
 * Fills a flow layout with one outlined chip per entry of the bound bean's content list, each
 * labelled with the entry's n. A chip whose key matches the stored keyCounty starts highlighted in
 * bgcolor_2, and the others are grey. Clicking a chip stores its key in the city_data preferences,
 * or clears it when that chip was already selected, and moves the highlight. The selected chip is
 * kept in the static CityCountyAdapter.preView, which every holder shares, so a choice in one row
 * greys the previous chip even in another row.
 */
package cn.net.branetra.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.net.branetra.Bean.CityBean;
import cn.net.branetra.adpater.CityCountyAdapter;
import cn.net.branetra.myView.FlowLayout;
import cn.net.branetra.util.CommonUtil;
import cn.net.branetra.util.DrawableUtil;
import cn.net.branetra.util.MyApplication;
import cn.net.tiku.shikaobang.chongqing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CityCountyNameHolder extends BasicHolder<Object> {

    @Bind(R.id.flow)
    FlowLayout flow;

    private int hPadding;
    private int vPadding;
    /**
     * Preferences file city_data, where a click stores the chosen keyCity and keyCounty;
     * sharedPreferences below is commoninfo, read for the theme colours.
     */
    private SharedPreferences sp;
    private SharedPreferences sharedPreferences;
    private int bgcolor_1;
    private int bgcolor_2;
    private int bgcolor_3;
    private TextView next;
    /**
     * Maps each city key to its county keys; a click on a NewsBean.ContentBean chip looks its key
     * up here so both keys can be stored.
     */
    private HashMap<String, ArrayList<String>> map;
    private int bgcolor_8;

    /**
     * The super constructor has already run createHolderView, so flow and both preference files
     * are ready before next and map are set here.
     */
    public CityCountyNameHolder(TextView next, HashMap<String, ArrayList<String>> map) {
        this.next = next;
        this.map = map;
    }

    @Override
    public View createHolderView() {

        View view = View.inflate(MyApplication.mContext, R.layout.item_city_county_name, null);
        ButterKnife.bind(this, view);
        sharedPreferences = MyApplication.mContext.getSharedPreferences("commoninfo", Context.MODE_PRIVATE);
        sp = MyApplication.mContext.getSharedPreferences("city_data", Context.MODE_PRIVATE);

        return view;
    }

    @Override
    public void loadData(final Object o) {


        // Chip padding in pixels: 6 dp above and below the text, 16 dp at the sides.
        vPadding = CommonUtil.getDimens(R.dimen.dp6);
        hPadding = CommonUtil.getDimens(R.dimen.dp16);

        int padding = CommonUtil.getDimens(R.dimen.dp14);
        flow.setPadding(padding, padding, padding, padding);
        flow.setHorizontalSpacing(padding);
        flow.setVerticalSpacing(padding);


        // Theme colours default to 0 when the key was never stored.
        bgcolor_1 = sharedPreferences.getInt("bgcolor_1", 0);
        bgcolor_2 = sharedPreferences.getInt("bgcolor_2", 0);
        bgcolor_3 = sharedPreferences.getInt("bgcolor_3", 0);
        bgcolor_8 = sharedPreferences.getInt("bgcolor_8", 0);
        ArrayList<CityBean.CityListBean.ContentBean2> mList = null;

        // Either bean type supplies the same ContentBean2 list; the click handler checks the type
        // again to decide which keys to write.
        if (o instanceof CityBean.CityListBean) {
            CityBean.CityListBean bean = (CityBean.CityListBean) o;
            mList = bean.content;
        } else if (o instanceof CityBean.NewsBean.ContentBean) {

            CityBean.NewsBean.ContentBean bean = (CityBean.NewsBean.ContentBean) o;
            mList = bean.content;
        }

        for (int i = 0; i < mList.size(); i++) {
            TextView textView = new TextView(MyApplication.mContext);
            textView.setTextSize(13);
            textView.setGravity(Gravity.CENTER);
            // The tag carries the entry, so the click handler can read its key k from the view it
            // receives.
            textView.setTag(mList.get(i));
            textView.setText(mList.get(i).n);
            GradientDrawable drawable = (GradientDrawable) DrawableUtil.generateDrawable(bgcolor_3, 32);
            String keyCounty = sp.getString("keyCounty", "");
            // Only a chip whose k equals the stored keyCounty starts highlighted and is remembered
            // as preView; when keyCounty is empty or absent, none is.
            if (!TextUtils.isEmpty(keyCounty) && mList.get(i).k.equals(keyCounty)) {

                textView.setTextColor(bgcolor_2);
                drawable.setStroke(1, bgcolor_2);
                CityCountyAdapter.preView = textView;
            } else {
                textView.setTextColor(Color.GRAY);
                drawable.setStroke(1,  Color.GRAY);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView currentTv = (TextView) v;
                    CityBean.CityListBean.ContentBean2 timpTag = (CityBean.CityListBean.ContentBean2) currentTv.getTag();
                    String tag = timpTag.k;
                    SharedPreferences.Editor edit = sp.edit();

                    GradientDrawable drawable = (GradientDrawable) DrawableUtil.generateDrawable(bgcolor_3, 32);

                    // Clicking the chip that is already selected deselects it: it turns grey and
                    // its key is removed, since putString with null removes a key. For a
                    // NewsBean.ContentBean, keyCity is cleared and next turns grey.
                    if (currentTv.equals(CityCountyAdapter.preView)) {
                        CityCountyAdapter.preView.setTextColor( Color.GRAY);
                        drawable.setStroke(1,  Color.GRAY);
                        currentTv.setBackgroundDrawable(drawable);
                        if (o instanceof CityBean.CityListBean) {

                            edit.putString("keyCounty", null);
                        } else if (o instanceof CityBean.NewsBean.ContentBean) {
                            edit.putString("keyCity", null);
                            next.setBackgroundColor( Color.GRAY);

                        }
                        // commit writes synchronously before preView is cleared and the handler
                        // returns.
                        edit.commit();
                        CityCountyAdapter.preView = null;
                        return;
                    }

                    // Otherwise the clicked chip becomes the selection, with bgcolor_2 text and
                    // outline.
                    currentTv.setTextColor(bgcolor_2);
                    drawable.setStroke(1, bgcolor_2);
                    currentTv.setBackgroundDrawable(drawable);


                    // Example: with map {A=[a1,a2]}, clicking a2 stores keyCity A and keyCounty
                    // a2, while clicking A stores keyCity A and removes keyCounty.
                    if (o instanceof CityBean.CityListBean) {

                        edit.putString("keyCounty", tag);
                    } else if (o instanceof CityBean.NewsBean.ContentBean) {
                        //给shareprferences赋值
                        Set<String> strings = map.keySet();
                        // The tag may be a city key, saved with the county cleared, or a county
                        // listed under a city, saved with its city. The inner break only leaves the county
                        // loop, so the search goes on through the remaining cities.
                        for (String str : strings) {
                            if (str.equals(tag)){
                                edit.putString("keyCity", str);
                                edit.putString("keyCounty", null);
                                break;
                            }
                            ArrayList<String> list = map.get(str);
                            for (String s : list) {
                                if (s.equals(tag)) {
                                    edit.putString("keyCity", str);
                                    edit.putString("keyCounty", s);
                                    break;
                                }
                            }
                        }
                    }
                    edit.commit();

                    // The previous selection is reset to grey with a new drawable of its own.
                    // Because preView is static, that chip may belong to another row.
                    if (CityCountyAdapter.preView != null) {
                        GradientDrawable drawable1 = (GradientDrawable) DrawableUtil.generateDrawable(bgcolor_3, 32);

                        CityCountyAdapter.preView.setTextColor( Color.GRAY);
                        drawable1.setStroke(1,  Color.GRAY);
                        CityCountyAdapter.preView.setBackgroundDrawable(drawable1);
                    }
                    // next turns bgcolor_2 to show that something is chosen.
                    if (next != null) {
                        next.setBackgroundColor(bgcolor_2);
                    }


                    //记录当前选中的view
                    CityCountyAdapter.preView = currentTv;


                }
            });

            textView.setBackgroundDrawable(drawable);
            textView.setPadding(hPadding, vPadding, hPadding, vPadding);
            flow.addView(textView);
        }

    }
}
