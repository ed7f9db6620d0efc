/*
 * Drives a reset-password or change-password screen. The user enters a phone number and a new
 * password, onClick validates both, and on success it posts the phone number through AsyncLoadApi.
 * The reply comes back as a message to the handler: what 9 opens the nickname registration screen
 * with the phone and password, and what 10 shows that the account does not exist. The activity
 * also watches both inputs to toggle the clear buttons and the next button. It reads its theme
 * colors from the "commoninfo" preferences.
 */
package cn.net.branetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.net.branetra.AsyncUtil.AsyncLoadApi;
import cn.net.branetra.util.MyApplication;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Rest_passwordActivity extends BackActivity implements TextWatcher {
    @Bind(R.id.title_tx)
    TextView titleTx;
    @Bind(R.id.title_bg)
    RelativeLayout titleBg;
    @Bind(R.id.phone)
    EditText phone;
    @Bind(R.id.password)
    EditText password;
    @Bind(R.id.btn_next)
    Button btnNext;
    @Bind(R.id.phone_clear)
    Button phoneClear;
    @Bind(R.id.password_clear)
    Button passwordClear;

    private String mobile;
    private String pass;
    /**
     * Theme colors loaded in onCreate; each one stays 0 when its preference key is missing.
     */
    private int Fontcolor_7 = 0;
    private int Bgcolor_1 = 0;
    private int Bgcolor_2 = 0;
    private int Color_3 = 0;
    private SharedPreferences sharedPreferences;

    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);

        // A non-empty extra means the phone number is already known, so it is shown and locked
        // along with its clear button, and the title becomes "change password". Otherwise the
        // number stays editable and the title reads "reset password".
        String updata_password = getIntent().getStringExtra("updata_password");
        if (!TextUtils.isEmpty(updata_password)) {
            phone.setText(updata_password);
            phone.setEnabled(false);
            phoneClear.setEnabled(false);
            titleTx.setText("修改密码");
        } else {
            phone.setEnabled(true);
            phoneClear.setEnabled(true);
            titleTx.setText("重设密码");
        }
        sharedPreferences = getSharedPreferences("commoninfo", Activity.MODE_PRIVATE);
        Fontcolor_7 = sharedPreferences.getInt("fontcolor_7", 0);
        Bgcolor_1 = sharedPreferences.getInt("bgcolor_1", 0);
        Bgcolor_2 = sharedPreferences.getInt("bgcolor_2", 0);
        Color_3 = sharedPreferences.getInt("color_3", 0);
        application = (MyApplication) getApplicationContext();
        // Must follow ButterKnife.bind and the color reads, because it uses both the bound views
        // and the loaded colors.
        initID();
    }

    private void initID() {
        titleBg.setBackgroundColor(Bgcolor_1);
        btnNext.setBackgroundDrawable(MyFlg.setViewRaduisAndTouch(Bgcolor_2, Bgcolor_1,
                Bgcolor_2, 1, 10));
        // One watcher serves both fields, so onTextChanged rechecks both lengths whichever field
        // changed.
        phone.addTextChangedListener(this);
        password.addTextChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from the next screen, so
        // a typed password is not kept. Since initID has already registered the watcher, this also
        // sets the clear buttons and the next button for the first time.
        password.setText("");
    }


    @OnClick({R.id.btn_next, R.id.phone_clear, R.id.password_clear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_clear://清理手机
                phone.setText("");
                break;
            case R.id.password_clear://清理密码
                password.setText("");
                break;

            case R.id.btn_next://下一步
                // Kept in fields because the handler reads them later, when the server answers.
                mobile = phone.getText().toString().trim();
                pass = password.getText().toString().trim();
                // The checks run in order, and the first failure shows its toast and stops the
                // click. For example, "13800000000" passes the phone check, while "1380000000"
                // (ten digits) does not.
                if (TextUtils.isEmpty(mobile) || !isMobileNO(mobile)) {
                    Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (pass.length() <= 0) {
                    Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Length is counted after trim, so "  abc12  " counts as 5 characters and is
                // rejected.
                if (pass.length() > 16 || pass.length() < 6) {
                    Toast.makeText(this, "密码应为6-16位字符", Toast.LENGTH_SHORT).show();
                    break;
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("a", MyFlg.a));
                params.add(new BasicNameValuePair("ver", MyFlg.android_version));
                params.add(new BasicNameValuePair("clientcode", MyFlg.getclientcode(this)));
                params.add(new BasicNameValuePair("mobile", mobile));
                // The 9 and 10 passed here match the what values that myHandler handles.
                AsyncLoadApi asyncLoadApi = new AsyncLoadApi(this, handler,
                        params,
                        "forget_password_verificationcode", 9, 10,
                        MyFlg.get_API_URl(
                                application.getCommonInfo_API_functions(this)
                                        .getForget_password_verificationcode(),
                                this));
                asyncLoadApi.execute();
                break;
        }

    }


    /**
     * Accepts exactly 11 digits starting with 1, with no spaces and no prefix such as "+86". The
     * pattern is compiled again on every call.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        phoneClear.setVisibility(phone.getText().length() == 0 ? View.GONE : View.VISIBLE);
        passwordClear.setVisibility(password.getText().length() == 0 ? View.GONE : View.VISIBLE);
        // Next is enabled only while both fields hold text; the full phone and length rules are
        // checked only on click.
        if (phone.getText().length() > 0 && password.getText().length() > 0) {
            btnNext.setTextColor(Color.WHITE);
            btnNext.setEnabled(true);
        } else {
            btnNext.setTextColor(Fontcolor_7);
            btnNext.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs on the UI thread,
     * where starting activities and showing toasts is allowed.
     */
    private myHandler handler = new myHandler();

    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than 9 and 10 are ignored.
            switch (msg.what) {

                case 9://可以重设密码
                    Intent intent = new Intent(Rest_passwordActivity.this,
                            Registered_nickNameActivity.class);
                    // pass and mobile hold the values copied when next was clicked.
                    intent.putExtra("password", pass);
                    intent.putExtra("mobile", mobile);
                    // SINGLE_TOP reuses the nickname screen if it is already on top, instead of
                    // stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 10://账号不存在
                    Toast.makeText(Rest_passwordActivity.this, "账号不存在", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
