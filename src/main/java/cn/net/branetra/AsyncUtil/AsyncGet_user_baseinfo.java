/*
 * Posts the client's a, ver and clientcode values to get_user_baseinfo on a background thread, and
 * parses the reply back on the main thread. The parsed subjects array replaces the global
 * UtilBean.list_Get_baseinfoBean, and the raw user object is written to the USERINFO preferences.
 * Only after both are stored does the handler receive ok. Any JSON error sends fail instead. The
 * optional loading dialog is created in the constructor, shown in onPreExecute and dismissed first
 * thing in onPostExecute.
 */
package cn.net.branetra.AsyncUtil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import cn.net.branetra.Bean.Get_baseinfoBean;
import cn.net.branetra.Bean.UtilBean;
import cn.net.branetra.myView.FYuanTikuDialog;
import cn.net.branetra.util.JSONUtil;
import cn.net.branetra.util.MyApplication;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取用户基本信息（接口 get_user_baseinfo）：保存用户（user），科目分组（subjects）放进
 * UtilBean.list_Get_baseinfoBean，然后发送 ok；失败发送 fail。showDialog 时自己显示加载框。
 */
public class AsyncGet_user_baseinfo extends AsyncTask<Void, Void, String> {
    public static final String FUNCTION = "get_user_baseinfo";

    private Context context;
    private Handler handler;
    private int ok;
    private int fail;
    /**
     * This stays null when showDialog is false, so the null checks below skip showing and
     * dismissing it.
     */
    private FYuanTikuDialog dialog;

    public AsyncGet_user_baseinfo(Context context, Handler handler, boolean showDialog, int ok, int fail) {
        this.context = context;
        this.handler = handler;
        this.ok = ok;
        this.fail = fail;
        if (showDialog) {
            dialog = new FYuanTikuDialog(context, R.style.DialogStyle, "正在加载");
        }
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("a", MyFlg.a));
        params.add(new BasicNameValuePair("ver", MyFlg.android_version));
        params.add(new BasicNameValuePair("clientcode", MyFlg.getclientcode(context)));
        // AsyncLoadApi.post catches its own exceptions and returns an empty string on a network
        // error, so the background thread never throws from here.
        return AsyncLoadApi.post(MyFlg.get_API_URl(FUNCTION, context), params);
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is dismissed before parsing, so it closes on the failure path as well.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The text returned by JSONUtil.isNormalBoolen is expected to be an object with a subjects
        // array and a user object.
        String data = JSONUtil.isNormalBoolen(context, result);
        try {
            JSONObject obj = new JSONObject(data);
            List<Get_baseinfoBean> groups = new Gson().fromJson(obj.getString("subjects"),
                    new TypeToken<List<Get_baseinfoBean>>() {}.getType());
            // The global list is replaced, not appended to. If the user key is then missing, the
            // catch sends fail, but the new groups stay in place.
            UtilBean.list_Get_baseinfoBean = groups;
            // The user object is stored as raw JSON text under the USERINFO key of the USERINFO
            // file; commit writes it synchronously before the handler is told.
            context.getSharedPreferences(MyApplication.USERINFO, Context.MODE_PRIVATE).edit()
                    .putString(MyApplication.USERINFO, obj.getString("user")).commit();
            // Sent last, so a handler that reads the stored user or the global groups sees the new
            // values.
            handler.sendEmptyMessage(ok);
        } catch (JSONException e) {
            handler.sendEmptyMessage(fail);
        }
    }
}
