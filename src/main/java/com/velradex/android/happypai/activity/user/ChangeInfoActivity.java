/*
 * Lets a logged-in user edit their username, real name, mobile and email, and sends the changes to
 * the server. onCreate reads the saved account and key from the HappyPai preferences and sends the
 * user to LoginActivity when the empty check on either one holds. Otherwise it fills the fields
 * from Intent extras when a username extra is present, or loads them through checkInfoTask.
 * Pressing save runs the checks in onClick; if all pass, changeInfoTask posts the four values
 * through ImplApiHandler with the stored key, and showResult reports the outcome.
 */
package com.velradex.android.happypai.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.net.ImplApiHandler;
import com.velradex.android.happypai.utils.Common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeInfoActivity extends Activity implements View.OnClickListener {

	private EditText etUsername;
	private EditText etTruename;
	private EditText etMobile;
	private EditText etEmail;
	
	/**
	 * Account name read from preferences in onCreate; it is the single argument passed to
	 * checkInfo.
	 */
	private String user;
	
	/**
	 * Key set on the shared ImplApiHandler before each request, in both tasks.
	 */
	private String userKey;
	
	/**
	 * Trimmed copies of the four fields, taken again on each save press and handed to
	 * changeInfoTask.
	 */
	private String username;
	private String truename;
	private String mobile;
	private String email;
	/**
	 * Returns true if any character of a appears anywhere in b, comparing one-character substrings
	 * in a nested loop that keeps scanning after a match; an empty a gives false. Example: a =
	 * "Li3" and b = "1234567890" give true on the '3'.
	 */
	private boolean checkTwostr(String a,String b){
		boolean flag = false;
		for(int i=0;i<a.length();i++){//a是待鉴别字符串，b是鉴别条件字符串
			for(int j=0;j<b.length();j++){
				if(a.substring(i, i+1).equals(b.substring(j, j+1))){
					flag=true;
				}
			}	
		}
		return flag;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfochange);
		
		etUsername = (EditText)findViewById(R.id.etUsername);
		etTruename = (EditText)findViewById(R.id.etTruename);
		etMobile = (EditText)findViewById(R.id.etMobile);
		etEmail = (EditText)findViewById(R.id.etEmail);
		
		Button btnSave = (Button) findViewById(R.id.btnSave);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		
		
		user = getSharedPreferences("HappyPai", Context.MODE_PRIVATE)
				.getString("user", "");	// 账号
		userKey = getSharedPreferences("HappyPai", Context.MODE_PRIVATE)
				.getString("userkey", "");
		
		// In this case no request is made: the user is told to log in, LoginActivity opens, and
		// the return stops onCreate before the fields are filled.
		if(user=="" || userKey==""){
			Common.showToast(this,"请先登陆!");
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
			return;
		}
		
		// When launched from CheckInfoActivity the four values arrive as extras, so no fetch is
		// needed; otherwise they are requested by account name.
		if (this.getIntent().hasExtra("username")) {
			Bundle b = this.getIntent().getExtras();
			etUsername.setText(b.getString("username"));
			etTruename.setText(b.getString("truename"));
			etMobile.setText(b.getString("mobile"));
			etEmail.setText(b.getString("email"));
		}else{
			new checkInfoTask().execute(user);	
		}
	}

	public static boolean isEmail(String strEmail) {
	//可以匹配大部分的：如aa.bb.cc@netlab-cs.aa.bb这种形式的，并且@左边可以为数字，含-的二级域名  
	    String strPattern = "[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9][@][\\w\\-]{1,}([.]([\\w\\-]{1,})){1,3}$";		
		Pattern p = Pattern.compile(strPattern);  
        Matcher m = p.matcher(strEmail);  
        return m.matches();  
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:							  
			 
			username = etUsername.getText().toString().trim();
			truename = etTruename.getText().toString().trim();
			mobile = etMobile.getText().toString().trim();
			email = etEmail.getText().toString().trim(); 
			// Checks run in this order, and the first failure shows a toast and breaks out of the
			// switch without sending anything. The real name may not contain any of ! @ # $ % ^ &
			// ? *.
			if(truename.indexOf("!") != -1 || truename.indexOf("@") != -1 || truename.indexOf("#") != -1 
					|| truename.indexOf("$") != -1 || truename.indexOf("%") != -1 || truename.indexOf("^") != -1 
					|| truename.indexOf("&") != -1 || truename.indexOf("?") != -1 || truename.indexOf("*") != -1 ){
				Common.showToast(this,"保存失败，提示姓名不能包含特殊字符");
				break;
			}
			// An empty mobile is allowed. A nonempty one passes only at exactly 11 characters: 10
			// gets the first message and 12 the second.
			if (mobile.length() > 0){
				if(mobile.length() < 11){
					Common.showToast(this,"手机号码至少11位，格式不正确");
					break;
				}else if(mobile.length() > 11){
					Common.showToast(this,"手机号码超过11位，格式不正确");
					break;
				}
			}
			// A nonempty real name needs at least two characters and no digit; checkTwostr does
			// the digit check.
			if (!truename.equals("")) {
				if(truename.length() < 2){
					Common.showToast(this,"真实姓名至少2个字符,格式不正确");
					break;
				}else{
					 if(checkTwostr(truename, "1234567890")){
						Common.showToast(this,"真实姓名不能包含数字"); 
						break;	
					 }
				}
			}
		// A nonempty email must contain @ and then match isEmail; both failures give the same
		// message.
		if (!email.equals("")) {
				if(email.indexOf("@")==-1){
					Common.showToast(this,"保存失败，提示邮箱格式不正确");
					break;
				}else{
					if(isEmail(email)==false){
						Common.showToast(this,"保存失败，提示邮箱格式不正确");
						break;
					}	
				}
			 }
			// At least one of real name, mobile or email must be filled; a username alone is
			// rejected.
			if (truename.equals("") && mobile.equals("") && email.equals("")) {
				Common.showToast(this,R.string.preferences_mustinput);
				break;
			}
				
			// Values are sent in the order username, real name, mobile, email.
			new changeInfoTask().execute(username, truename, mobile, email);	
				
			break;
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Fetches the profile for the account passed to execute and fills the four fields, with a
	 * spinner dialog shown during the request.
	 */
	private class checkInfoTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ChangeInfoActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在获取信息...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any exception from the call is printed and leaves data null, which onPostExecute
			// treats as a server error.
			ImplApiHandler.getInstance().setUserKey(userKey);
			JSONObject data = null;
			try {
				data = ImplApiHandler.getInstance().checkInfo(params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return data;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {
				try {
					// Keys "3" to "6" fill username, real name, mobile and email. If one is
					// absent, the JSONException is printed and fields already set keep their new
					// text.
					etUsername.setText(result.getString("3"));
					etTruename.setText(result.getString("4"));
					etMobile.setText(result.getString("5"));
					etEmail.setText(result.getString("6"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// The screen stays open, so the user can still type values and save.
				Common.serverErrorToast(ChangeInfoActivity.this);
			}
		}

	}

	private class changeInfoTask extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ChangeInfoActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在修改信息...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ImplApiHandler.getInstance().setUserKey(userKey);
			JSONObject data = null;
			try {
				data = ImplApiHandler.getInstance().changeInfo(params);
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
	 * Shows the server message under key "2" and closes the screen whatever the reply reports. A
	 * null result shows the generic server error toast and leaves the screen open for another try.
	 */
	private void showResult(JSONObject result) {
		if (result != null) {
			try {
				Common.showToast(this, result.getString("2"));
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Common.serverErrorToast(this);
		}
	}
}
