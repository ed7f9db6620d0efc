/*
 * Screen for entering a verification code. It posts the code with the mobile number from the
 * intent to check_verificationcode, and adds the new password when the intent has one. The
 * password extra also sets the title and the success toast. A reply that passes JSONUtil's check
 * sends message 1, which shows a toast and closes the screen.
 */
package cn.net.branetra.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.branetra.AsyncUtil.AsyncLoadApi;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册/重设密码的下一步（extras：tag 注册、mobile 手机号、password 新密码）：
 * 输入发到手机的验证码，交给接口核对；重设密码时新密码随之保存
 */
public class Registered_nickNameActivity extends BackActivity {
    public static final String FUNCTION = "check_verificationcode";

    /**
     * A non-null password means the password-reset flow; null means sign-up.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_nickname);
        password = getIntent().getStringExtra("password");
        // The title color comes from the theme that HomeActivity2 saved, with 0 as the default.
        findViewById(R.id.title_bg).setBackgroundColor(getSharedPreferences("commoninfo", MODE_PRIVATE).getInt("bgcolor_1", 0));
        ((TextView) findViewById(R.id.title_tx)).setText(password == null ? "手机号注册" : "重设密码");
        ((TextView) findViewById(R.id.tv_mobile)).setText("验证码已发送至 " + getIntent().getStringExtra("mobile"));
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // The code is trimmed, so an input of only spaces counts as empty.
        String code = ((EditText) findViewById(R.id.code)).getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("a", MyFlg.a));
        params.add(new BasicNameValuePair("ver", MyFlg.android_version));
        params.add(new BasicNameValuePair("clientcode", MyFlg.getclientcode(this)));
        // The mobile number is read from the intent again for each request, so it matches the
        // number shown on screen.
        params.add(new BasicNameValuePair("mobile", getIntent().getStringExtra("mobile")));
        params.add(new BasicNameValuePair("code", code));
        if (password != null) {
            params.add(new BasicNameValuePair("password", password));
        }
        // 1：验证码正确；2：接口的错误已由 JSONUtil 提示，留在本页
        new AsyncLoadApi(this, handler, params, FUNCTION, 1, 2, MyFlg.get_API_URl(FUNCTION, this)).execute();
    }

    /**
     * This field is set when the object is built, before onCreate runs, so the handler exists by
     * the time any click can send a request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 is ignored, so the user stays here to retry.
            if (msg.what == 1) {
                Toast.makeText(Registered_nickNameActivity.this, password == null ? "注册成功" : "密码已重设",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };
}
