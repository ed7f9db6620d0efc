/*
 * Parses a server reply in one of two shapes and returns its "data" string. On a failed status or
 * an unparsable reply, it shows a toast and returns "".
 */
package cn.net.branetra.util;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * 判断是否是正常的JSON数据，并且key值是Boolen
	 * @param context
	 * @param result
     * @return
     */
	public static String isNormalBoolen(Context context, String result){
		String resultInfo;
		try {
			JSONObject jsonObject = new JSONObject(result);
			Boolean status = jsonObject.getBoolean("status");
			// Read before status is checked, so a reply without an "error" string fails here even
			// when status is true, and ends in the catch.
			String msg = jsonObject.getString("error");
			if (!status) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				resultInfo="";
			}else{
				resultInfo=jsonObject.getString("data");
			}
			return resultInfo;
		} catch (JSONException e) {
			// Any missing key, wrong type or malformed JSON ends here with a generic data-error
			// toast.
			Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
			return  "";
		}
	}

	/**
	 * 判断是否是正常的JSON数据，并且key值是String
	 * @param context
	 * @param result
	 * @return
	 */
	public static String isNormalString(Context context, String result){
		String resultInfo;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			String msg = jsonObject.getString("info");
			// Matched by suffix before the "1" case, so both "0" and "10" take this branch. Any
			// other status, such as "2", returns "" without a toast.
			if (status.endsWith("0")) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				resultInfo="";
			}else if(status.equals("1")){
				resultInfo=jsonObject.getString("data");
			}else
			{
				resultInfo="";
			}
			return resultInfo;
		} catch (JSONException e) {
			Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
			return  "";
		}
	}

}
