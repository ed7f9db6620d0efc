/*
 * Shows one name in a CheckedTextView whose background is a selector of two plain theme colours
 * from the commoninfo preferences: bgcolor_4 for the checked look and bgcolor_3 otherwise.
 */
package cn.net.branetra.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.net.branetra.util.DrawableUtil;
import cn.net.branetra.util.MyApplication;
import cn.net.tiku.shikaobang.chongqing.R;

public class CityHolder extends BasicHolder<String> {

    @Bind(R.id.tv_name)
    CheckedTextView tvName;
    private SharedPreferences sharedPreferences;

    @Override
    public View createHolderView() {
        View view = View.inflate(MyApplication.mContext, R.layout.item_city_city, null);
        ButterKnife.bind(this, view);
        // The preferences are opened once per holder, but the colours are read again on every
        // loadData, so a changed theme shows on the next bind.
        sharedPreferences = MyApplication.mContext.getSharedPreferences("commoninfo", Context.MODE_PRIVATE);

        return view;
    }

    @Override
    public void loadData(String s) {
        sharedPreferences.getInt("bgcolor_2", 0);
        // A missing colour key gives 0.
        int bgcolor_3 = sharedPreferences.getInt("bgcolor_3", 0);
        int bgcolor_4 = sharedPreferences.getInt("bgcolor_4", 0);
        tvName.setText(s);
        // With radius 0 the drawables have square corners; check shows while the cell is checked
        // or pressed, uncheck otherwise.
        Drawable check = DrawableUtil.generateDrawable(bgcolor_4, 0);
        Drawable uncheck = DrawableUtil.generateDrawable(bgcolor_3, 0);

        Drawable llframe = DrawableUtil.generateSelector(check, uncheck);
        tvName.setBackgroundDrawable(llframe);
    }
}
