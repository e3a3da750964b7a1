/*
 * Asks the server to recover the password for an account. The account name arrives as the username
 * extra and is prefilled. Save checks its length and starts getPwdTask with the name and the
 * device's Android ID. showResult shows the server message in a dialog that closes the screen on
 * status "00", or as a toast that leaves the screen open.
 */
package com.velradex.android.happypai.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.net.ImplApiHandler;
import com.velradex.android.happypai.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPassword extends Activity{
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getuserpassword);
		
		Intent intent = getIntent();
		// getExtras() throws on a null result here, so callers must start this screen with a
		// username extra.
		String name=intent.getExtras().getString("username");
		EditText names = (EditText)findViewById(R.id.etUsername);
		 names.setText(name);
		findViewById(R.id.btnSave).setOnClickListener(
				new View.OnClickListener() {

					@Override
							public void onClick(View v) {		
									
							username = ((EditText)findViewById(R.id.etUsername)).getText().toString();
							
							// The text is not trimmed, and lengths 6 to 30 pass; 5 and 31
							// characters both get the same message.
							if(username.length() < 6 || username.length() > 30) { // 不能少填
								Common.showToast(GetPassword.this, "帐号长度不能少于6位");
								return;
							}	
							
							// The device's Android ID is sent as the second argument after the
							// name.
							String androidid= Common.getAndroidId(GetPassword.this);
								
							new getPwdTask().execute(username,androidid);
										
									}
								});
	}
	
	private class getPwdTask extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(GetPassword.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在查询密码...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// No user key is set before this call, unlike the other tasks; an exception is printed
			// and gives null.
			JSONObject data = null;
			try {
				data = ImplApiHandler.getInstance().getPassword(params);														
				} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pd.dismiss();
			showResult(result);
		}
	}
	
	/**
	 * On "00" the message appears in a dialog whose OK button closes the screen. Any other status
	 * shows it as a toast and keeps the screen open for another try.
	 */
	private void showResult(JSONObject result) {
		if (result != null) {
			try {
				Log.v("pass", result.getString("1"));
				if(result.getString("1").equals("00")){
					new AlertDialog.Builder(this)
						.setTitle("提示")
						 .setMessage(result.getString("2"))
						 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GetPassword.this.finish();
							}
						}).show();
					
				}else{
					Common.showToast(this, result.getString("2"));					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Common.serverErrorToast(this);
		}
	}
}
