/*
 * Shows the logged-in user's profile read-only and passes it on for editing. onCreate wires the
 * buttons, reads the stored account and key, and either starts checkInfoTask or redirects to
 * LoginActivity. showResult fills the four text views when the status under key "1" is "00";
 * otherwise it shows the message and closes. The edit button passes the displayed values as extras
 * to ChangeInfoActivity, which then skips its own fetch, and closes this screen.
 */
package com.velradex.android.happypai.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.net.ImplApiHandler;
import com.velradex.android.happypai.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInfoActivity  extends Activity {

	private TextView tvUsername;
	private TextView tvTruename;
	private TextView tvMobile;
	private TextView tvEmail;
	
	private String user;
	
	private String userKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);

		// The text views are read only at click time, after onCreate has assigned them below.
		findViewById(R.id.btnChangeInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(
						CheckInfoActivity.this,
						ChangeInfoActivity.class
				);
				// The username extra is the one ChangeInfoActivity tests to decide whether to use
				// these values instead of fetching.
				intent.putExtra("username", tvUsername.getText().toString());
				intent.putExtra("truename", tvTruename.getText().toString());
				intent.putExtra("mobile", tvMobile.getText().toString());
				intent.putExtra("email", tvEmail.getText().toString());
				startActivity(intent);
				CheckInfoActivity.this.finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvUsername = (TextView)findViewById(R.id.tvUsername);
		tvTruename = (TextView)findViewById(R.id.tvTruename);
		tvMobile = (TextView)findViewById(R.id.tvMobile);
		tvEmail = (TextView)findViewById(R.id.tvEmail);
		
		user = getSharedPreferences("HappyPai", Context.MODE_PRIVATE)
				.getString("user", "");	// 账号
		userKey = getSharedPreferences("HappyPai", Context.MODE_PRIVATE)
				.getString("userkey", "");
		
		// The fetch starts only in this branch; otherwise the user is told to log in,
		// LoginActivity opens and this screen closes.
		if(user!="" && userKey!=""){
			new checkInfoTask().execute(user);
		}else{
			Common.showToast(this,"请先登陆!");
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
		}
	
	}
	
	private class checkInfoTask extends AsyncTask<String, Void, JSONObject> {
		
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CheckInfoActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在获取信息...");
			pd.show();
		}
 
		@Override
		protected JSONObject doInBackground(String... params) {
			ImplApiHandler.getInstance().setUserKey(userKey);
			JSONObject data = null;
			try {
				data = ImplApiHandler.getInstance().checkInfo(params);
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
	 * A null result and a non-"00" status both close the screen, after a generic or
	 * server-supplied message. A JSONException is only printed and leaves the screen open with
	 * empty views.
	 */
	private void showResult(JSONObject result) {
		if (result != null) {
			try {
				if(result.getString("1").equals("00")){
                    tvUsername.setText(result.getString("3"));
                    tvTruename.setText(result.getString("4"));
                    tvMobile.setText(result.getString("5"));
                    tvEmail.setText(result.getString("6"));
				}else{
					Common.showToast(this, result.getString("2"));
					finish(); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Common.serverErrorToast(this);
			finish();
		}
	}
}
