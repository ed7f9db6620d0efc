/*
 * Connects the reset-password screen's layout to its activity. bind looks up seven views by id,
 * casts each one to the type of its matching field and stores it. It also gives the next button
 * and the two clear buttons a click listener that forwards to the activity's onClick. unbind later
 * drops those seven references. bind must run after the layout is set, or the lookups fail.
 */
package cn.net.branetra.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.net.tiku.shikaobang.chongqing.R;

public class Rest_passwordActivity$$ViewBinder<T extends Rest_passwordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object whose views are searched (the activity here). Each findRequiredView fails
   * with the quoted description if its id is absent, so a layout missing any of these seven ids
   * cannot be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tx, "field 'titleTx'");
    target.titleTx = finder.castView(view, R.id.title_tx, "field 'titleTx'");
    view = finder.findRequiredView(source, R.id.title_bg, "field 'titleBg'");
    target.titleBg = finder.castView(view, R.id.title_bg, "field 'titleBg'");
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = finder.castView(view, R.id.btn_next, "field 'btnNext'");
    // The debouncing listener drops repeat clicks that come in quick succession. All three buttons
    // share the activity's single onClick, which tells them apart by view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.phone_clear, "field 'phoneClear' and method 'onClick'");
    target.phoneClear = finder.castView(view, R.id.phone_clear, "field 'phoneClear'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.password_clear, "field 'passwordClear' and method 'onClick'");
    target.passwordClear = finder.castView(view, R.id.password_clear, "field 'passwordClear'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.titleTx = null;
    target.titleBg = null;
    target.phone = null;
    target.password = null;
    target.btnNext = null;
    target.phoneClear = null;
    target.passwordClear = null;
  }
}
