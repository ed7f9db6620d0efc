/*
 * Sends form parameters by HTTP POST and returns the reply text. The static post method does the
 * network work, and other tasks call it directly from their own doInBackground. As a task, it runs
 * post in the background and then passes the raw reply to the handler as msg.obj. ok or fail is
 * chosen by whether JSONUtil.isNormalBoolen yields non-empty text.
 */
package cn.net.branetra.AsyncUtil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.net.branetra.util.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 把参数 POST 到接口 url；回复的 status 为成功时发送 ok（msg.obj 为整个回复），否则发送 fail
 */
public class AsyncLoadApi extends AsyncTask<Void, Void, String> {
    private Context context;
    private Handler handler;
    private List<NameValuePair> params;
    /**
     * Used only as the log tag for the reply.
     */
    private String name;
    private int ok;
    private int fail;
    private String url;

    public AsyncLoadApi(Context context, Handler handler, List<NameValuePair> params, String name, int ok, int fail, String url) {
        this.context = context;
        this.handler = handler;
        this.params = params;
        this.name = name;
        this.ok = ok;
        this.fail = fail;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return post(url, params);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(name, "reply: " + result);
        // An empty or null result from isNormalBoolen selects fail; this includes the empty string
        // that post returns on a network error. Either way, msg.obj carries the reply as received.
        Message msg = handler.obtainMessage(TextUtils.isEmpty(JSONUtil.isNormalBoolen(context, result)) ? fail : ok);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * POST 表单参数，返回回复文本；网络出错返回空串
     */
    public static String post(String url, List<NameValuePair> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : params) {
                // The & goes before every pair except the first, giving, for example, a=x&ver=y.
                if (body.length() > 0) body.append('&');
                // Both names and values are URL-encoded as UTF-8, so the pair (mobile, "138 000")
                // becomes mobile=138+000.
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 seconds. A connect or read timeout throws, and the catch turns it
            // into an empty result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A status of 400 or above is read from the error stream, so the body of an error
            // reply still comes back as text.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The in != null guard covers an error stream that returns null, which yields an empty
            // string. Reading stops when read returns -1 at the end of the stream.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            conn.disconnect();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e("AsyncLoadApi", url, e);
            // An empty string, not null, signals failure, so callers can test it with
            // TextUtils.isEmpty.
            return "";
        }
    }
}
