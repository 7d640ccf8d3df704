/*
 * Reads the msg field of a JSON response, shows a toast for six known codes, and returns msg.
 */
package com.obnovan.wzt.tool;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class States {

	public static String getNetStates(Context context, String response) {
		String msg = null;
		// Invalid JSON or a missing msg key throws JSONException, which is caught, so null is
		// returned; unknown codes are returned with no toast.
		try {
			JSONObject json = new JSONObject(response);
			msg = json.getString("msg");
			if (msg.equals("101")) {
				Toast.makeText(context, "当前无网络", 500).show();
			} else if (msg.equals("404")) {
				Toast.makeText(context, "服务异常请重试", 500).show();
			} else if (msg.equals(Constant.FAIL)) {
				Toast.makeText(context, "失败", 500).show();
			} else if (msg.equals("112")) {
				Toast.makeText(context, "手机已经注册", 500).show();
			} else if (msg.equals("107")) {
				Toast.makeText(context, "验证码错误", 500).show();
			} else if (msg.equals("103")) {
				Toast.makeText(context, "参数错误", 500).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

}
