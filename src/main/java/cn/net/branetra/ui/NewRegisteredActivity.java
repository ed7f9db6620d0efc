/*
 * Runs the phone-number sign-up screen, which checks a nickname, mobile number and password and
 * then asks the server to send a verification code to that number. onCreate loads colours and
 * placeholder text from SharedPreferences before wiring the views, because the view setup reads
 * those colours. A text watcher on all three fields shows the clear buttons and enables the submit
 * button. The submit click launches AsyncLoadApi, and its result comes back to myHandler as
 * message 9 or 10. On 9 the handler starts UpdateUserAsync with the submitted values and opens
 * Registered_nickNameActivity; on 10 it reports that the account already exists.
 */
package cn.net.branetra.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.branetra.AsyncUtil.AsyncLoadApi;
import cn.net.branetra.AsyncUtil.UpdateUserAsync;
import cn.net.branetra.Bean.Placeholder_textBean;
import cn.net.branetra.myView.FYuanTikuDialog;
import cn.net.branetra.util.MyApplication;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRegisteredActivity extends BackActivity implements
		View.OnClickListener, TextWatcher {

	private MyApplication application;
	private SharedPreferences sharedPreferences;
	private SharedPreferences sp_commoninfo;
	/**
	 * Each colour defaults to 0, which is fully transparent, when its preference key is absent.
	 */
	private int Bgcolor_1 = 0;
	private int Bgcolor_2 = 0;
	private int Fontcolor_1 = 0;
	private int Fontcolor_7 = 0;
	private FYuanTikuDialog dialog;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private myHandler handler = new myHandler();
	private EditText nickName;
	private EditText mobileTel;
	private EditText password;
	private Button phone_clear;
	private Button password_clear;
	private Button btn_next;
	private Placeholder_textBean placeholder_textBean;

	/**
	 * These are filled only when the submit button passes validation, and the handler reads them
	 * later, so they hold the values sent with the request.
	 */
	private String name;
	private String pass;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_registered);
		// The dialog is created here because onStart dismisses it, and onStart runs after
		// onCreate.
		dialog = new FYuanTikuDialog(this, R.style.DialogStyle, "正在加载");
		application=(MyApplication) getApplicationContext();
		// Must run before initID, which paints the title bar and button with these colours.
		InitColor();
		initID();

	}

	private void InitColor() {
		sharedPreferences = getSharedPreferences("commoninfo", MODE_PRIVATE);
		Bgcolor_1 = sharedPreferences.getInt("bgcolor_1", 0);
		Bgcolor_2 = sharedPreferences.getInt("bgcolor_2", 0);
		Fontcolor_1 = sharedPreferences.getInt("Fontcolor_1", 0);
		Fontcolor_7 = sharedPreferences.getInt("fontcolor_7", 0);
		sp_commoninfo = getSharedPreferences("get_commoninfo", MODE_PRIVATE);
		Gson gson = new Gson();
		// If nothing is stored, the default "0" is not a JSON object, so JSONException is caught
		// and placeholder_textBean stays null.
		try {
			JSONObject obj = new JSONObject(sp_commoninfo.getString(
					"get_commoninfo", "0"));
			obj = obj.getJSONObject("data");
			placeholder_textBean = gson.fromJson(
					obj.getString("placeholder_text"),
					Placeholder_textBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initID() {
		findViewById(R.id.title_bg).setBackgroundColor(Bgcolor_1);
		TextView t = (TextView) findViewById(R.id.title_tx);
		t.setText("手机号注册");
		nickName = (EditText) findViewById(R.id.nickName);
		mobileTel = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		phone_clear = (Button) findViewById(R.id.phone_clear);
		password_clear = (Button) findViewById(R.id.password_clear);

		nickName.addTextChangedListener(this);
		mobileTel.addTextChangedListener(this);
		password.addTextChangedListener(this);
		phone_clear.setOnClickListener(this);
		password_clear.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setBackgroundDrawable(MyFlg.setViewRaduisAndTouch(Bgcolor_2,
				Bgcolor_1, Bgcolor_2, 1, 10));
		btn_next.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen becomes visible again, the loading dialog is closed and the
		// password is wiped, so it must be typed again.
		dialog.dismiss();
		password.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_clear:// 清空手机号码
			mobileTel.setText("");
			break;
		case R.id.password_clear:// 清空密码框
			password.setText("");
			break;
		case R.id.btn_next:
			// Values are trimmed before checking, so input made only of spaces counts as empty.
			name = nickName.getText().toString().trim();
			pass = password.getText().toString().trim();
			mobile = mobileTel.getText().toString().trim();
			// Checks run in order and only the first failure shows a toast; for example, the
			// nickname "A" passes this check but fails the 2–12 length check below.
			if (name.length() <= 0) {
				Toast.makeText(NewRegisteredActivity.this, "请填写昵称",
						Toast.LENGTH_SHORT).show();
			} else if (name.length() < 2 || name.length() > 12) {
				Toast.makeText(NewRegisteredActivity.this, "请填写正确的昵称（2-12字符之间）",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mobile) || !isMobileNO(mobile)) {
				Toast.makeText(NewRegisteredActivity.this, "请填写正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else if (pass.length() <= 0) {
				Toast.makeText(NewRegisteredActivity.this, "请填写密码",
						Toast.LENGTH_SHORT).show();
			} else if (pass.length() > 16 || pass.length() < 6) {
				Toast.makeText(NewRegisteredActivity.this, "密码应为6-16位字符",
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog stays up until message 10 dismisses it or onStart runs; on message 9
				// it is handed to UpdateUserAsync.
				dialog.show();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("a", MyFlg.a));
				list.add(new BasicNameValuePair("ver", MyFlg.android_version));// version
				list.add(new BasicNameValuePair("clientcode",
						MyFlg.getclientcode(this)));
				list.add(new BasicNameValuePair("mobile", mobile));
				// The 9 and 10 passed here are the message codes that myHandler switches on.
				AsyncLoadApi asyncLoadApi = new AsyncLoadApi(this, handler,
						list, "send_mobile_verificationcode", 9, 10,
						MyFlg.get_API_URl(application.getCommonInfo_API_functions(this)
								.getSend_mobile_verificationcode(), this));
				asyncLoadApi.execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Watching all three fields with one listener means every edit re-evaluates every field,
		// not just the one that changed.
		phone_clear
				.setVisibility(mobileTel.getText().length() == 0 ? View.GONE
						: View.VISIBLE);
		password_clear
				.setVisibility(password.getText().length() == 0 ? View.GONE
						: View.VISIBLE);
		// Only non-emptiness is required here; the length and format rules are checked on click.
		if (mobileTel.getText().length() > 0 && password.getText().length() > 0
				&& nickName.getText().length() > 0) {
			btn_next.setTextColor(Color.WHITE);
			btn_next.setEnabled(true);
		} else {
			btn_next.setTextColor(Fontcolor_7);
			btn_next.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	class myHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The user update is started and the next screen is opened at once, without waiting
			// for the update to finish.
			case 9:
				UpdateUserAsync updateUser = new UpdateUserAsync(dialog,
						handler, NewRegisteredActivity.this,
						MyFlg.getclientcode(NewRegisteredActivity.this), null,
						name, mobile, null, null, null, pass, null, true,
						5, null, null, null, null, null);
				updateUser.execute();
				Intent intent = new Intent(NewRegisteredActivity.this,
						Registered_nickNameActivity.class);
				// The next screen receives tag "1" and the submitted mobile number.
				intent.putExtra("tag", "1");
				intent.putExtra("mobile", mobile);
				// SINGLE_TOP reuses the target activity if it is already at the top of the task
				// instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case 10:
				// 号码已经存在
				dialog.dismiss();
				Toast.makeText(NewRegisteredActivity.this, "账号已存在",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A touch that reaches the activity itself (not consumed by a child view) hides the keyboard
	 * on finger-down; both the focused view and its window token must be non-null first.
	 */
	public boolean onTouchEvent(MotionEvent me) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (me.getAction() == MotionEvent.ACTION_DOWN) { // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			if (NewRegisteredActivity.this.getCurrentFocus() != null)
				if (NewRegisteredActivity.this.getCurrentFocus()
						.getWindowToken() != null) {
					imm.hideSoftInputFromWindow(NewRegisteredActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
		}
		return super.onTouchEvent(me);
	}

	/**
	 * 验证手机格式：以1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// The pattern is compiled on every call, and matches() tests the whole string.
		String telRegex = "^(1)\\d{10}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

}
