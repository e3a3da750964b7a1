/*
 * Lets a logged-in user change their password. onCreate reads the stored account and key,
 * redirects to LoginActivity when the empty check holds, and shows the account in the username
 * field. Save validates the three password fields and starts changePwdTask, which sends account,
 * old password and new password through ImplApiHandler with the stored key. showResult shows the
 * server message and closes the screen only when the status under key "1" is "00".
 */
package com.velradex.android.happypai.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class ChangePwdActivity extends Activity {

	private EditText etUsername;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etreNewPwd;
	private String user;
	private String userKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userpwdchange);

		user = getSharedPreferences("HappyPai", Context.MODE_PRIVATE)
				.getString("user", "");	// 账号
		userKey = getSharedPreferences("HappyPai", Context.MODE_PRIVATE)
				.getString("userkey", "");
		
		if(user=="" || userKey==""){
			Common.showToast(this,"请先登陆!");
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
		}
		
		etUsername = (EditText)findViewById(R.id.etUsername);
		etOldPwd = (EditText)findViewById(R.id.etOldPwd);
		etNewPwd = (EditText)findViewById(R.id.etNewPwd);
		etreNewPwd = (EditText)findViewById(R.id.etreNewPwd);
	
		// The field only displays the account; the value sent to the server is user, not this
		// field's text.
		etUsername.setText(user);
		
		
		findViewById(R.id.btnSave).setOnClickListener(

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							
						
						String oldPwd = etOldPwd.getText().toString().trim();
						String newPwd = etNewPwd.getText().toString().trim();
						String renewPwd = etreNewPwd.getText().toString().trim();
						
						// Both passwords must be 6 to 16 characters after trimming, so 5 or 17
						// characters are rejected. Each check returns at its first failure without
						// sending anything.
						if(oldPwd.length() < 6 || oldPwd.length() > 16) {
							Common.showToast(ChangePwdActivity.this, "旧密码长度不正确");
							return;
						}
						
						if(newPwd.length() < 6 || newPwd.length() > 16) {
							Common.showToast(ChangePwdActivity.this, "新密码长度不正确");
							return;
							
						}
						// The confirmation must equal the new password exactly, and the new
						// password must differ from the old one.
						if(!newPwd.equals(renewPwd)){
							Common.showToast(ChangePwdActivity.this, "新密码两次录入不一致");
							return;
						}
						if(newPwd.equals(oldPwd)){
							Common.showToast(ChangePwdActivity.this, "提示新密码跟旧密码不能一样");
							return;
						}
										
						// Parameters go to changePassword in the order account, old password, new
						// password.
						new changePwdTask().execute(user, oldPwd, newPwd);
					}
				});
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class changePwdTask extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ChangePwdActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在修改密码...");
			pd.show();
		}
 
		@Override
		protected JSONObject doInBackground(String... params) {
			// The stored key must be set on the shared handler before the call; an exception is
			// printed and yields null.
			ImplApiHandler.getInstance().setUserKey(userKey);
			JSONObject data = null;
			try {
				data = ImplApiHandler.getInstance().changePassword(params);
			}catch (Exception e) {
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
	 * Any status other than "00" keeps the screen open after the toast so the input can be
	 * corrected. A JSONException is only printed, and nothing closes.
	 */
	private void showResult(JSONObject result) {
		if (result != null) {
			try {
				Common.showToast(this, result.getString("2"));
				Log.v("pass", result.getString("1"));
				if(result.getString("1").equals("00")){	
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Common.serverErrorToast(this);
		}
	}
}
