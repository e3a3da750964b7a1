/*
 * Network helpers: a connectivity check that is true only when an active network exists and is
 * connected, and a blocking HTTP GET whose whole response body is collected into a byte array by
 * read.
 */
package com.velradex.android.happypai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 取得url处的数据 */
	public static byte[] getImgFromServer(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Only connecting is limited to 5 seconds; reading the body keeps the connection's default
		// timeout.
		conn.setConnectTimeout(5000);
		return read(conn.getInputStream());
	}

	/** 读完并关闭输入流 */
	public static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Copies up to 4096 bytes at a time until read returns -1 at end of stream; an empty body
		// yields an empty array.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toByteArray();
	}
}
