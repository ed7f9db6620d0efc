/*
 * Activity base that wires the title bar's linear_Left view to close the page whenever a content
 * view is set.
 */
package cn.net.branetra.ui;

import android.app.Activity;
import android.view.View;

import cn.net.tiku.shikaobang.chongqing.R;

/**
 * 带标题栏返回键的页面基类：标题栏的 linear_Left 关闭页面
 */
public class BackActivity extends Activity {

    @Override
    public void onContentChanged() {
        // The framework calls this after each setContentView, so subclasses need no extra call.
        super.onContentChanged();
        View back = findViewById(R.id.linear_Left);
        // Layouts without linear_Left are left alone.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
