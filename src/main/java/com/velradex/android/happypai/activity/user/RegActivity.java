/*
 * Collects registration details, checks them locally, and sends them with the stored temporary
 * account and the Android id through regTask. On a "00" reply it passes the new name and the
 * temporary account to PingZhengDbAdapter.updateuserTempTOuse, saves the name and key in the
 * "HappyPai" preferences, and clears the temporary account. It then starts ApplyTempTask for a
 * fresh temporary account and returns RESULT_OK with "static" set to "2". ApplyTempTask stores the
 * new temporary name and sets "first" to false on success; otherwise it shows a toast and calls
 * Common.exit. A focus listener on each input field clears that field's hint.
 */
package com.velradex.android.happypai.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.db.PingZhengDbAdapter;
import com.velradex.android.happypai.net.ImplApiHandler;
import com.velradex.android.happypai.utils.Common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener{

	private EditText etUsername;
	private EditText etPassword;
	private EditText etTruename;
	private EditText etMobile;
	private EditText etEmail;
	private Button btnDone;
	private PingZhengDbAdapter PingHelper;
	private SharedPreferences pref;

	/**
	 * Returns true as soon as any single character of frontstr also appears in backstr. For
	 * example, "Li3" against "1234567890" matches on '3'. An empty string on either side gives
	 * false.
	 */
	private boolean checkTwostr(String frontstr,String backstr){
		for (int i = 0; i < frontstr.length(); i++) {
            for (int j = 0; j < backstr.length(); j++) {
                if (frontstr.substring(i, i + 1).equals(backstr.substring(j, j + 1))) {
                    return true;
                }
            }
        }
       return false;
	}
	public static boolean isEmail(String strEmail) {
		String strPattern = "[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9][@][\\w\\-]{1,}([.]([\\w\\-]{1,})){1,3}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);

		// Kept as a field because ApplyTempTask writes the new temporary account through it.
		pref=getSharedPreferences("HappyPai", MODE_PRIVATE);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etUsername.requestFocus();
		PingHelper = new PingZhengDbAdapter(this);
		PingHelper.open();
		etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
			public void onFocusChange(View v, boolean hasFocus) {
				EditText eText=(EditText)v;
				// The hint is cleared only when this field gains focus; the other listeners clear
				// theirs on any focus change, gain or loss.
				if(eText.hasFocus()){
					eText.setHint("");
				}
				 
			}
		});
		etPassword = (EditText) findViewById(R.id.etPassword);

		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				EditText eText=(EditText)v;
					eText.setHint("");
				 
			}
		});
		etTruename=(EditText)findViewById(R.id.etTruename);
		etTruename.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				EditText eText=(EditText)v;
					eText.setHint("");
				 
			}
		});
		etMobile=(EditText)findViewById(R.id.etMobile);
		etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				EditText eText=(EditText)v;
					eText.setHint("");
				 
			}
		});
		etEmail=(EditText)findViewById(R.id.etEmail);
		etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				EditText eText=(EditText)v;
					eText.setHint("");
				 
			}
		});
		btnDone = (Button) findViewById(R.id.btnReg);
		btnDone.setFocusable(true);
		// This request comes after the username's, so the button holds focus when the screen
		// opens.
		btnDone.requestFocus();
		btnDone.setOnClickListener(this);
		
	}

	@Override
	protected void onDestroy() {
		if (PingHelper != null)
			PingHelper.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
		case R.id.etUsername:
			EditText uText=(EditText)v;
			uText.setHint("");
		case R.id.etPassword:
			EditText pText=(EditText)v;
			pText.setHint("");
			break;
		case R.id.btnReg:
			String account = etUsername.getText().toString();
			String pass=  etPassword.getText().toString();
			String truename=etTruename.getText().toString();
			String mobile=etMobile.getText().toString();
			String email=etEmail.getText().toString();
			
			// The checks run in this order, and the first failure shows a toast and breaks out of
			// the switch before anything is sent. The username is not trimmed and must be 6 to 30
			// characters.
			if (account.length() >= 6&&account.length()<=30) {
				// The real name is optional, but if given it needs at least 2 characters and no
				// ASCII digit.
				if(!truename.equals("")){
					if(truename.length()<2){
						Common.showToast(this, "真实姓名至少2个字符,格式不正确");
						// setFocusable only makes the field focusable; it does not move focus to
						// it.
						etTruename.setFocusable(true);
						break;
					}else{
						if(checkTwostr(truename,"1234567890")){
							Common.showToast(this, "真实姓名不能包含数字");
							etTruename.setFocusable(true);
							break;
						}
					}
				}
				if(!email.equals("")){
					// The email is optional. Text without "@" is rejected early, with the same
					// message isEmail gives.
					if(email.indexOf("@")==-1){
						 Common.showToast(this, "保存失败，提示邮箱格式不正确");
					     break;
					}
					else if(!isEmail(email)){
						 Common.showToast(this, "保存失败，提示邮箱格式不正确");
						 break;
					}
				}
				// The mobile number is optional, but if given it must be exactly 11 characters;
				// its content is not checked.
				if(mobile.length()>0){
					if(mobile.length() < 11){
						Common.showToast(this, "手机号码至少11位，格式不正确");
						etMobile.setFocusable(true);
						break;
					}else if(mobile.length()>11){
						Common.showToast(this, "手机号码超过11位，格式不正确");
						etMobile.setFocusable(true);
						break;
					}
				}
				// The password length, 6 to 16, is checked last.
				if (pass.length() >= 6&&pass.length()<=16) {
					//获得临时账户
					SharedPreferences pref=getSharedPreferences("HappyPai", MODE_PRIVATE);
					// Empty when no temporary account has been stored.
					String tempAccount=pref.getString("tempuser", "");
					String androidid=Common.getAndroidId(RegActivity.this);
					regTask task=new regTask();
					// Argument order for reg: account, password, real name, mobile, email,
					// temporary account, Android id.
					task.execute(account, pass,truename,mobile,email,tempAccount,androidid);
				} else {
					Common.showToast(this, "密码长度不正确");
					etPassword.setFocusable(true);
					break;
				}
			} else {
				Common.showToast(this, "帐号长度不能少于6位");
				etUsername.setFocusable(true);
				break;
			}
			break;
		case R.id.etTruename:
			EditText nText=(EditText)v;
			nText.setHint("");
			break;
		case R.id.etMobile:
			EditText mText=(EditText)v;
			mText.setHint("");	
			break;
		case R.id.etEmail:
			EditText eText=(EditText)v;
		    eText.setHint("");
		    break;
		}
		
	}

	private class regTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(RegActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在注册...");
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// Any exception leaves result null, so showResult shows the server error toast.
				result = ImplApiHandler.getInstance().reg(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pd.dismiss();
			showResult(result);
		}

	}
	
	private void showResult(JSONObject result){
		if (result != null) {
			try {
				Common.showToast(RegActivity.this, result.getString("2"));
				// When the message is exactly this fixed text, the other fields are made
				// unfocusable and only the username stays focusable.
				if(result.getString("2").equals("会员名存在")){
					etTruename.setFocusable(false);
					etPassword.setFocusable(false);
					etMobile.setFocusable(false);
					etEmail.setFocusable(false);
					etUsername.setFocusable(true);
				}
					if (result.getString("1").equals("00")) {
						//这里从SharedPreferences中得到保存的临时账户
						SharedPreferences preferences=getSharedPreferences("HappyPai", MODE_PRIVATE);
		                String tempuser=preferences.getString("tempuser", "");
		                String usname=etUsername.getText().toString();
		                Log.v("name",usname);
		                //更新临时账户到使用的账户
		                boolean bo=PingHelper.updateuserTempTOuse(etUsername.getText().toString(), tempuser);
		                System.out.println("PingHelper.updateuserTempTOuse():"+bo);
		                //保存用户信息，保存用户名、userkey
						SharedPreferences.Editor editor = getSharedPreferences("HappyPai", MODE_PRIVATE).edit();
						editor.putString("user", etUsername.getText().toString());
						editor.putString("userkey", result.getString("3"));
						editor.putString("tempuser", "");
						// "first" stays true until ApplyTempTask succeeds and sets it back to
						// false.
						editor.putBoolean("first", true);
						editor.commit();
						//申请新的临时账户
						new ApplyTempTask().execute(Common.getAndroidId(RegActivity.this));
						Intent intent=new Intent();
						Bundle myBundle = new Bundle();
						// Unlike login, which echoes its "from" extra, registration always reports
						// "2".
						myBundle.putString("static","2");
						intent.putExtras(myBundle);
						RegActivity.this.setResult(RESULT_OK, intent);

						RegActivity.this.finish();
					
					}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Common.serverErrorToast(RegActivity.this);
		}
	}
	private class ApplyTempTask extends AsyncTask<String, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = ImplApiHandler.getInstance().applyTemp(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}


		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("1").equals("00")) {
						SharedPreferences.Editor editor =pref.edit();
						editor.putString("tempuser", result.getString("3"));
						editor.putBoolean("first", false);
						editor.commit();
					}else{
						Common.showToast(RegActivity.this, result.getString("2"));
						// A failed status or a null reply ends with Common.exit after the toast.
						Common.exit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Common.serverErrorToast(RegActivity.this);
				Common.exit();
			}
		}
		
	}
}
