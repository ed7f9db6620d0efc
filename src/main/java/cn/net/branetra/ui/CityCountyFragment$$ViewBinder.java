/*
 * Binds the lv list of CityCountyFragment from the inflated view in bind, and sets it back to null
 * in unbind, which the fragment calls from onDestroyView.
 */
package cn.net.branetra.ui;

import android.view.View;

import butterknife.ButterKnife;

import cn.net.tiku.shikaobang.chongqing.R;

public class CityCountyFragment$$ViewBinder<T extends CityCountyFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
        target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    }

    @Override
    public void unbind(T target) {
        target.lv = null;
    }
}
