/*
 * Title row for CityCountyAdapter, which inflates a one-text layout and sets the title string on
 * each bind.
 */
package cn.net.branetra.holder;

import android.view.View;
import android.widget.TextView;

import cn.net.branetra.util.MyApplication;
import cn.net.tiku.shikaobang.chongqing.R;

/**
 * CityCountyAdapter 的标题行
 */
public class CityCountyTitleHolder extends BasicHolder<String> {
    private TextView tvTitle;

    @Override
    public View createHolderView() {
        // Inflated with the application context and no parent.
        View view = View.inflate(MyApplication.mContext, R.layout.item_city_county_title, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        return view;
    }

    @Override
    public void loadData(String s) {
        tvTitle.setText(s);
    }
}
