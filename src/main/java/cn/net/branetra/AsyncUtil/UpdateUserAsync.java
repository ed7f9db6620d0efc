/*
 * Builds the update_user form in the constructor, always starting with a and ver, then adding each
 * remaining field only when it is non-null. doInBackground posts it through AsyncLoadApi.post.
 * onPostExecute closes the caller's dialog, stores the extracted user text under USERINFO, and, if
 * asked, sends the handler the what code. A failed reply stores nothing and sends no message.
 */
package cn.net.branetra.AsyncUtil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import cn.net.branetra.myView.FYuanTikuDialog;
import cn.net.branetra.util.JSONUtil;
import cn.net.branetra.util.MyApplication;
import cn.net.branetra.util.MyFlg;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改用户信息：把不为 null 的字段发给接口 update_user，保存接口返回的用户（MyApplication.getuserInfoBean 读取）。
 * 参数按位置（1 起）：1 dialog 加载框，2 handler，3 context，4 clientcode，
 * 5 username，6 nickname 昵称，7 mobile 手机号，8 email，9 sex，10 headimg 头像，11 password 密码，12 qq，
 * 13 sendMsg：成功后是否向 handler 发送 what，14 what，
 * 15 birthday，16 province，17 city 报考地区（城市或区县的键），18 subject 科目的键，19 signature。
 * 完成后（成功或失败）都关闭 dialog。
 */
public class UpdateUserAsync extends AsyncTask<Void, Void, String> {
    public static final String FUNCTION = "update_user";

    /**
     * This may be null, as when FramentHome changes the subject with no dialog.
     */
    private FYuanTikuDialog dialog;
    private Handler handler;
    private Context context;
    private boolean sendMsg;
    private int what;
    /**
     * Filled once in the constructor and only read in the background, so the list is not shared
     * between threads while it is being changed.
     */
    private List<NameValuePair> params = new ArrayList<NameValuePair>();

    public UpdateUserAsync(FYuanTikuDialog dialog, Handler handler, Context context, String clientcode,
                           String username, String nickname, String mobile, String email, String sex,
                           String headimg, String password, String qq, boolean sendMsg, int what,
                           String birthday, String province, String city, String subject, String signature) {
        this.dialog = dialog;
        this.handler = handler;
        this.context = context;
        this.sendMsg = sendMsg;
        this.what = what;
        // sendMsg and what control only the reply handling; they are never sent as parameters.
        add("a", MyFlg.a);
        add("ver", MyFlg.android_version);
        add("clientcode", clientcode);
        add("username", username);
        add("nickname", nickname);
        add("mobile", mobile);
        add("email", email);
        add("sex", sex);
        add("headimg", headimg);
        add("password", password);
        add("qq", qq);
        add("birthday", birthday);
        add("province", province);
        add("city", city);
        add("subject", subject);
        add("signature", signature);
    }

    private void add(String name, String value) {
        // An empty string is still sent as name=, while null drops the field. When FramentHome
        // passes only a clientcode and a subject, the body holds just a, ver, clientcode and
        // subject.
        if (value != null) {
            params.add(new BasicNameValuePair(name, value));
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return AsyncLoadApi.post(MyFlg.get_API_URl(FUNCTION, context), params);
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // An empty or null result is the failure case: nothing is stored, and no message is sent
        // even when sendMsg is true.
        String user = JSONUtil.isNormalBoolen(context, result);
        if (!TextUtils.isEmpty(user)) {
            context.getSharedPreferences(MyApplication.USERINFO, Context.MODE_PRIVATE).edit()
                    .putString(MyApplication.USERINFO, user).commit();
            if (sendMsg) {
                handler.sendEmptyMessage(what);
            }
        }
    }
}
