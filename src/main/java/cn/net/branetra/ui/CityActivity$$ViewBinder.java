/*
 * Connects CityActivity's annotated fields and its click handler to the views in the inflated
 * layout. bind looks up each required id in source and casts the view into the matching field. It
 * also attaches debouncing listeners so that both linear_Left and next call target.onClick. unbind
 * clears the same fields so the activity no longer holds the views.
 */
package cn.net.branetra.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.net.tiku.shikaobang.chongqing.R;

public class CityActivity$$ViewBinder<T extends CityActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_tx, "field 'titleTx'");
        target.titleTx = finder.castView(view, R.id.title_tx, "field 'titleTx'");
        view = finder.findRequiredView(source, R.id.title_bg, "field 'titleBg'");
        target.titleBg = finder.castView(view, R.id.title_bg, "field 'titleBg'");
        view = finder.findRequiredView(source, R.id.lv_city, "field 'lvCity'");
        target.lvCity = finder.castView(view, R.id.lv_city, "field 'lvCity'");
        view = finder.findRequiredView(source, R.id.fl_county, "field 'flCounty'");
        target.flCounty = finder.castView(view, R.id.fl_county, "field 'flCounty'");
        view = finder.findRequiredView(source, R.id.linear_Left, "field 'linearLeft' and method 'onClick'");
        target.linearLeft = finder.castView(view, R.id.linear_Left, "field 'linearLeft'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // next has no bound field, only the click method, so the activity fetches that TextView
        // itself with findViewById.
        view = finder.findRequiredView(source, R.id.next, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the five bound fields are cleared; the click listeners stay on the views.
        target.titleTx = null;
        target.titleBg = null;
        target.lvCity = null;
        target.flCounty = null;
        target.linearLeft = null;
    }
}
