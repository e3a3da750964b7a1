/*
 * One shared client for the server API. Each public method posts its arguments as a form to
 * C.server() plus the method name, then parses the reply as a JSON object, or as an array for
 * getPingzheng. After a non-null setUserKey, every request also carries userkey. The calls block,
 * and network and parse errors go to the caller.
 */
package com.velradex.android.happypai.net;

import com.velradex.android.happypai.utils.NetworkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器接口：参数以表单字段 p1…pN 提交到 服务器地址+方法名，返回JSON。
 */
public class ImplApiHandler {
	private static ImplApiHandler instance;
	private String userKey;

	public static synchronized ImplApiHandler getInstance() {
		if (instance == null) {
			instance = new ImplApiHandler();
		}
		return instance;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	/**
	 * Arguments become p1, p2, … in order: ("u1", "pw") gives "p1=u1&p2=pw", plus "&userkey=…"
	 * when a key is set. A null argument is sent as an empty value.
	 */
	private String post(String method, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			body.append(i == 0 ? "" : "&").append("p").append(i + 1).append("=")
					.append(URLEncoder.encode(params[i] == null ? "" : params[i], "UTF-8"));
		}
		if (userKey != null) {
			body.append("&userkey=").append(URLEncoder.encode(userKey, "UTF-8"));
		}
		// The method name is appended directly, so server() has to end with "/".
		HttpURLConnection conn = (HttpURLConnection) new URL(C.server() + method).openConnection();
		// Waits 5 s to connect and 10 s for each read, and throws SocketTimeoutException when
		// either runs out.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(body.toString().getBytes("UTF-8"));
		os.close();
		// A non-2xx status makes getInputStream throw, so only successful bodies are parsed.
		return new String(NetworkUtils.read(conn.getInputStream()), "UTF-8");
	}

	public JSONObject checkUpdate(String... params) throws Exception {
		return new JSONObject(post("checkUpdate", params));
	}

	public JSONObject applyTemp(String... params) throws Exception {
		return new JSONObject(post("applyTemp", params));
	}

	public JSONObject login(String... params) throws Exception {
		return new JSONObject(post("login", params));
	}

	public JSONObject reg(String... params) throws Exception {
		return new JSONObject(post("reg", params));
	}

	public JSONObject getPassword(String... params) throws Exception {
		return new JSONObject(post("getPassword", params));
	}

	public JSONObject changePassword(String... params) throws Exception {
		return new JSONObject(post("changePassword", params));
	}

	public JSONObject checkInfo(String... params) throws Exception {
		return new JSONObject(post("checkInfo", params));
	}

	public JSONObject changeInfo(String... params) throws Exception {
		return new JSONObject(post("changeInfo", params));
	}

	public JSONArray getPingzheng(String... params) throws Exception {
		return new JSONArray(post("getPingzheng", params));
	}
}
