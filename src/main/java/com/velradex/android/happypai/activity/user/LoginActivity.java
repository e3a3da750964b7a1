/*
 * Signs a user in against the server and, on success, saves the account name and the returned key
 * in the "HappyPai" preferences. It returns RESULT_OK to the caller with the incoming "from" extra
 * echoed back, and starts a background download of that account's vouchers. A login click checks
 * the trimmed fields, then LoginTask calls ImplApiHandler.login off the UI thread and reads the
 * JSON reply on it: "1" is the status, "2" the message and "3" the key. GetPZTask sets that key on
 * the shared ImplApiHandler, fetches the voucher list and inserts or updates each entry through
 * the PingZhengDbAdapter opened in onCreate.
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
import android.widget.EditText;
import android.widget.TextView;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.activity.MainActivity;
import com.velradex.android.happypai.db.PingZhengDbAdapter;
import com.velradex.android.happypai.net.C;
import com.velradex.android.happypai.net.ImplApiHandler;
import com.velradex.android.happypai.utils.Common;
import com.velradex.android.happypai.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText etUsername;
	private EditText etPassword;
	private TextView getpass;
	private PingZhengDbAdapter mDbHelper;
	private String user;
	
	private String statics;
	private String userkey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Opened here and closed in onDestroy; GetPZTask is handed this same instance after a
		// successful login.
		mDbHelper = new PingZhengDbAdapter(this);
		mDbHelper.open();
		Intent intent=getIntent();
		// The "from" extra may be missing (null then). After a successful login it is returned
		// unchanged as "static" in the result intent.
		statics=intent.getStringExtra("from");
		etUsername = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		getpass=(TextView)findViewById(R.id.getpasstxt);
		
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);
		
		getpass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			String username = etUsername.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			Log.d("login", username);
			if (valid(username, password)) {
				// Argument order for login: username, an empty string, the device's Android id,
				// then the password.
				new LoginTask().execute(
						username, "",Common.getAndroidId(LoginActivity.this),password);
			}
			break;
		case R.id.btnReg:
			Intent intent = new Intent(this, RegActivity.class);
			startActivity(intent);
			// Finishing here lets the registration screen take this one's place instead of
			// stacking on top of it.
			finish();
			break;
		case R.id.getpasstxt:
		    Intent intent2=new Intent(this,GetPassword.class);
		    Bundle myBundle=new Bundle();
		    // The untrimmed field text is passed as "username", presumably so the next screen can
		    // prefill it.
		    myBundle.putString("username",etUsername.getText().toString());
		    intent2.putExtras(myBundle);
		    startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private boolean valid(String username, String password) {
		boolean status = true;
		// The values are already trimmed, so a field of only spaces also fails this check.
		if (username.equals("") || password.equals("")) {
			status = false;
			Log.d("login", "false");
			Common.showToast(this, "用户名或密码不能为空");
		}
		return status;
	}

	@Override
	protected void onDestroy() {
		if (mDbHelper != null)
			mDbHelper.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
		// it, so Back does not simply return to the caller.
		Intent intent=new Intent(this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		this.startActivity(intent);
		this.finish();
	}

	private class LoginTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LoginActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.msg_login));
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports with the server
				// error toast.
				result = ImplApiHandler.getInstance().login(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {
				try {
					// The server message is shown for success and failure alike; only status "00"
					// counts as signed in.
					Common.showToast(LoginActivity.this, result.getString("2"));
					if (result.getString("1").equals("00")) {
						SharedPreferences.Editor editor = getSharedPreferences("HappyPai",
								MODE_PRIVATE).edit();
						editor.putString("user", etUsername.getText()
								.toString());
						user=etUsername.getText().toString();
						userkey=result.getString("3");
						editor.putString("userkey", userkey);
						// commit writes synchronously, so the name and key are stored before the
						// voucher download starts and the activity finishes.
						editor.commit();
						Intent intent=new Intent();
						Bundle myBundle = new Bundle();
						myBundle.putString("static",statics);
						intent.putExtras(myBundle);
						setResult(RESULT_OK, intent);
						// The download parameters are the username, the Android id and two empty
						// strings, forwarded to getPingzheng.
						GetPZTask task=new GetPZTask(user,userkey,mDbHelper);
						task.execute(etUsername.getText().toString(),Common.getAndroidId(LoginActivity.this),"","");
						C.PAIED=true;
						LoginActivity.this.finish();
					}
				} catch (JSONException e) {
					// A missing key in the reply is only printed, and the screen stays open.
					e.printStackTrace();
				}
			} else {
				Common.serverErrorToast(LoginActivity.this);
			}
		}

	}
	/**
	 * Fetches an account's vouchers and stores them; PingZhengKu runs it for the current account.
	 */
	public static class GetPZTask extends AsyncTask<String, Void, Long> {
		private final String user;
		private final String userkey;
		private final PingZhengDbAdapter mDbHelper;

		public GetPZTask(String user, String userkey, PingZhengDbAdapter mDbHelper) {
			this.user = user;
			this.userkey = userkey;
			this.mDbHelper = mDbHelper;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected Long doInBackground(String... params) {
			// Stays -1 if the request throws or the first element's status is not "00".
			long res=-1;
			// The key is set on the shared handler before the request so the fetch is made for
			// this account.
			ImplApiHandler.getInstance().setUserKey(userkey);
			try {
				JSONArray result = ImplApiHandler.getInstance().getPingzheng(params);
				// Only element 0 carries the status checked here; savePZ still walks every
				// element, including element 0.
				if(result.getJSONObject(0).getString("1").equals("00")){
					res=savePZ(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		/**
		 * Starts at -1 and adds each createPZ return value, while updates add nothing. For
		 * example, two new rows for which createPZ returns 5 and 6 give -1 + 5 + 6 = 10.
		 */
		private long savePZ(JSONArray result) throws Exception {
		
			long res = -1;
			for (int i = 0; i < result.length(); i++) {
				byte[] qrcode = null,hrcode=null;
				Log.d("insert", result.length() + "");
				try {
					JSONObject jsonObj = result.getJSONObject(i);
					// An empty owner in field "3" falls back to the account the task was built
					// for.
					String username=jsonObj.getString("3");
					if(username.equals("")){
						//username为空时，默认是当前用户
						username=user;
					}
					String pubdate = jsonObj.getString("4");
					int isown = jsonObj.getInt("5");
					int ispaied = jsonObj.getInt("6");
					String pzcode = jsonObj.getString("7");
					String pzname = jsonObj.getString("8");
					String deadline = jsonObj.getString("9");
				
					try{
						// A failed image download is logged and leaves qrcode null, so the row is
						// still stored without the image.
						qrcode = NetworkUtils.getImgFromServer(jsonObj.getString("10"));
					}catch(Exception e){
						Log.v("paipai", "获取图片失败");
					}
				
					try{
						String actionMa=jsonObj.getString("15");
						// An empty field "15" skips the second download, which leaves hrcode null.
						if(!"".equals(actionMa)){
							hrcode=NetworkUtils.getImgFromServer(actionMa);
						}
					
					}catch(Exception e){
						Log.v("paipai", "获取图片失败");
					}
					String urls=jsonObj.getString("14");
			

					String remark = jsonObj.getString("11");
					int state = jsonObj.getInt("12");
					String validtime = jsonObj.getString("13");
					// 先看看数据库有没有这个凭证
					if (mDbHelper.exsit(pzcode, user)) {
						// 如果存在凭证，更新数据库
						mDbHelper.update(username,pubdate, pzcode, pzname,
								deadline, qrcode, remark, state,
								 validtime,hrcode,urls);
					} else {
						res += mDbHelper
								.createPZ(username,pubdate, isown, ispaied, pzcode,
										pzname, deadline, qrcode, remark, state,
										validtime,hrcode,urls);
					}
				} catch (JSONException e) {
					// A malformed element is skipped; the loop goes on with the next index.
					e.printStackTrace();
				}

			}
			return res;
		}
	}
	
	
}
