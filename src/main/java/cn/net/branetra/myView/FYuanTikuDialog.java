/*
 * Builds a loading dialog in code: a centered vertical panel holding a spinner and one line of
 * white text.
 */
package cn.net.branetra.myView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：转圈和一行文字
 */
public class FYuanTikuDialog extends Dialog {

    public FYuanTikuDialog(Context context, int theme, String text) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The color is black in ARGB with alpha 0xcc, so the panel is mostly opaque.
        layout.setBackgroundColor(0xcc000000);
        // This converts 20 dp to pixels; at a density of 3.0 it gives 60 px of padding on each
        // side.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(0xffffffff);
        layout.addView(textView);
        setContentView(layout);
        // Only outside touches are blocked; the back key can still cancel, since a Dialog is
        // cancelable by default.
        setCanceledOnTouchOutside(false);
    }
}
