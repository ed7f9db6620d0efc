package cn.net.branetra.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.net.tiku.shikaobang.chongqing.R;

/**
 * 注册/重设密码的下一步（extras：tag 注册、mobile 手机号、password 新密码）
 */
public class Registered_nickNameActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_nickname);
        findViewById(R.id.title_bg).setBackgroundColor(getSharedPreferences("commoninfo", MODE_PRIVATE).getInt("bgcolor_1", 0));
        ((TextView) findViewById(R.id.title_tx)).setText(getIntent().getStringExtra("password") == null ? "手机号注册" : "重设密码");
        ((TextView) findViewById(R.id.tv_mobile)).setText("验证码已发送至 " + getIntent().getStringExtra("mobile"));
    }
}
