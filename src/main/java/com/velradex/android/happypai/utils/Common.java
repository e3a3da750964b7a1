/*
 * Static helpers shared by the app's screens: short toasts from a string or a string resource, the
 * fixed server-error and no-SD-card toasts built on them, the device's Settings.Secure.ANDROID_ID,
 * and ending the app by killing its own process.
 */
package com.velradex.android.happypai.utils;

import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.velradex.android.happypai.R;

public class Common {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void serverErrorToast(Context context) {
		showToast(context, R.string.msg_discon_server);
	}

	public static void noSDCardToast(Context context) {
		showToast(context, "没有SD卡，无法下载");
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 结束整个应用 */
	public static void exit() {
		// Kills the current process at once, so no further activity lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
