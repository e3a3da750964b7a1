/*
 * Runs the startup screen: it opens and closes the local database, runs the cell-location lookup,
 * warns when there is no network and asks the server about updates using the installed version
 * name. The update reply picks the next step: offer a download, register a temporary user on first
 * run, or go straight to launchMain. A download runs on a worker thread that reports the size, the
 * progress and the finish to the main-thread handler. It then checks the archive's package name
 * and signatures against the installed app before handing it to the package installer.
 */
package com.velradex.android.happypai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velradex.android.happypai.activity.HelpActivity;
import com.velradex.android.happypai.activity.MainActivity;
import com.velradex.android.happypai.db.PingZhengDbAdapter;
import com.velradex.android.happypai.net.CellLaction;
import com.velradex.android.happypai.net.ImplApiHandler;
import com.velradex.android.happypai.utils.Common;
import com.velradex.android.happypai.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StartingActivity extends Activity {
	private static final String TAG = "StartingActivity";
	/**
	 * Only getFileFromServer and the upgrade worker post to this handler, and they start after the
	 * user taps upgrade, so onCreate has assigned it by then.
	 */
	private Handler handler;
	/**
	 * Created in upgrade; the handler's three cases assume it exists.
	 */
	private ProgressDialog pd;
	/**
	 * Holds "first" (true until a temporary user is stored), "notip" (picks MainActivity over
	 * HelpActivity) and "tempuser".
	 */
	private SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starting);
		PingZhengDbAdapter mDbHelper = new PingZhengDbAdapter(this);
		mDbHelper.open();
		mDbHelper.close();

		CellLaction cell = new CellLaction(this);
		cell.excute();

		pref = getSharedPreferences("HappyPai", MODE_PRIVATE);
		// The toast is only a warning; startup carries on and the update check still runs.
		if (!NetworkUtils.checkNetWork(getApplication())) {

			Common.showToast(this, R.string.msg_no_network);

		}
		new CheckUpdateTask().execute(getCurVersion());
		// Drives the download progress dialog: 0 = max, 1 = progress, 2 = done
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:

					pd.setMax(msg.arg1);
					break;
				case 1:
					pd.setProgress(msg.arg1);
					break;
				case 2:
					pd.dismiss();
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Returns null when the package lookup fails, and that null is passed as the only argument to
	 * checkUpdate.
	 */
	private String getCurVersion() {
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private class CheckUpdateTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = ImplApiHandler.getInstance().checkUpdate(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			showResult(result);
		}
	}

	/**
	 * A null result or a JSONException still ends in launchMain, so a server failure here never
	 * blocks startup.
	 */
	private void showResult(JSONObject result) {
		if (result != null) {
			try {
				// The download URL is read from field "4" only in this branch.
				if (result.getString("1").equals("00")) {
					final String apkurl = result.getString("4");
					new AlertDialog.Builder(this)
							.setTitle(R.string.msg_dialog_title)
							.setMessage(R.string.msg_upgrade)
							.setPositiveButton(R.string.button_upgrade,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The APK is written to external storage, so without
											// mounted media the upgrade is skipped and startup
											// continues.
											if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
												upgrade(apkurl);
											} else {
												Common.noSDCardToast(StartingActivity.this);
												launchMain();
											}
										}
									})
							.setNegativeButton(R.string.button_cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Cancel follows the same first-run rule as the branch
											// where field "1" is not "00".
											if (pref.getBoolean("first", true)) {
												new ApplyTempTask().execute(Common.getAndroidId(StartingActivity.this));
											} else {
												launchMain();
											}
										}
									}).show();

				} else {
					if (pref.getBoolean("first", true)) {
						new ApplyTempTask().execute(Common.getAndroidId(this));
					} else {
						launchMain();
					}
					Log.d(TAG, result.getString("2"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				launchMain();
			}
		} else {
			Common.serverErrorToast(this);
			launchMain();
		}
	}

	private void launchMain() {
		// finish removes this screen from the back stack.
		Intent intent = new Intent(this, pref.getBoolean("notip", false) ? MainActivity.class : HelpActivity.class);
		startActivity(intent);
		finish();
	}

	private void upgrade(final String apkurl) {
		// The thread is built before the dialog so that the dismiss listener can interrupt it. An
		// interrupt during the two-second sleep throws into the catch, which closes the dialog and
		// launches main.
		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File file = getFileFromServer(apkurl);
					boolean sameSigner = hasOwnSignature(file);
					Thread.sleep(2000);
					// An archive that fails the signature check is deleted, and startup continues
					// as if no update were offered.
					if (!sameSigner) {
						file.delete();
						launchMain();
						handler.sendEmptyMessage(2);
						return;
					}
					handler.sendEmptyMessage(2);
					installAPK(file);
					// This activity finishes once the installer intent has started.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
					launchMain();
				}
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getString(R.string.msg_donwloading));
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				t.interrupt();
			}
		});
		pd.show();
		t.start();
	}

	/**
	 * Message 0 carries the content length, which can be -1 when the server sends none. Each chunk
	 * then posts the running total as message 1. For example, a 2500-byte body read in full chunks
	 * posts 1024, 2048 and 2500.
	 */
	public File getFileFromServer(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = conn.getContentLength();
		handler.sendMessage(msg);
		InputStream is = conn.getInputStream();
		// The same file name is used every time, so each download overwrites the previous one.
		File file = new File(Environment.getExternalStorageDirectory(), "temp_happypai_updata.apk");
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		try {
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				Message msg1 = new Message();
				msg1.what = 1;
				msg1.arg1 = total;
				handler.sendMessage(msg1);
			}
		} finally {
			fos.close();
			bis.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}

	/**
	 * Returns false for an unreadable archive, for missing or empty signatures, for a different
	 * package name, or when the app's own info cannot be found. Otherwise it compares the two
	 * signature arrays element by element, in order.
	 */
	private boolean hasOwnSignature(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installAPK(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Registers a temporary user with the Android ID. Unlike the update check, every failure path
	 * here exits the app instead of launching main.
	 */
	private class ApplyTempTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				object = ImplApiHandler.getInstance().applyTemp(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("1").equals("00")) {
						SharedPreferences.Editor ed = pref.edit();
						// Field "3" is stored as tempuser and "first" is cleared, so later starts
						// skip this task.
						ed.putString("tempuser", result.getString("3"));
						System.out.println("tempuser:" + result.getString("3"));
						ed.putBoolean("first", false);
						// commit writes synchronously, so the activity started next reads the
						// updated values.
						ed.commit();
						launchMain();
					} else {
						Log.d(TAG, result.getString("2"));
						Common.showToast(StartingActivity.this, result.getString("2"));
						Common.exit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Common.serverErrorToast(StartingActivity.this);
					Common.exit();
				}
			} else {
				Common.serverErrorToast(StartingActivity.this);
				Common.exit();
			}
		}
	}
}
