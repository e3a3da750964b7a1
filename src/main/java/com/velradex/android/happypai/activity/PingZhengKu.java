/*
 * Lists the current account's vouchers from the local pingzheng table, with two buttons switching
 * between status 1 and every other status. On each resume it runs LoginActivity.GetPZTask with the
 * account, its userkey and this activity's db adapter. The list is filled only in that task's
 * onPostExecute. The account is the saved "user", or "tempuser" when that is empty. Tapping a row
 * opens ShowPZActivity with the row id and the current mode.
 */
package com.velradex.android.happypai.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.activity.user.LoginActivity;
import com.velradex.android.happypai.db.PingZhengDbAdapter;
import com.velradex.android.happypai.utils.Common;

/**
 * 凭证库：当前账户（用户，否则临时账户）的凭证。我的凭证为状态1的，历史凭证为其余的。
 */
public class PingZhengKu extends ListActivity {

	private PingZhengDbAdapter mDbHelper;
	// 1 我的凭证，2 历史凭证
	private int pzstatic = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingzheng);
		mDbHelper = new PingZhengDbAdapter(this);
		// Opened once for the activity's life and closed in onDestroy. The task and every cursor
		// use this one adapter.
		mDbHelper.open();
		findViewById(R.id.btn_mypz).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pzstatic = 1;
				fillData();
			}
		});
		findViewById(R.id.btn_lishipz).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pzstatic = 2;
				fillData();
			}
		});
	}

	/** 先把当前账户的凭证从服务器取到数据库，再列出 */
	@Override
	protected void onResume() {
		super.onResume();
		String user = account();
		// Null when no userkey has been saved.
		String userkey = getSharedPreferences("HappyPai", MODE_PRIVATE).getString("userkey", null);
		new LoginActivity.GetPZTask(user, userkey, mDbHelper) {
			@Override
			protected void onPostExecute(Long res) {
				fillData();
			}
		}.execute(user, Common.getAndroidId(this), "", "");
	}

	private String account() {
		SharedPreferences pref = getSharedPreferences("HappyPai", MODE_PRIVATE);
		String user = pref.getString("user", "");
		// With both keys empty the account is "", so only rows whose username is '' would be
		// listed.
		if ("".equals(user)) {
			user = pref.getString("tempuser", "");
		}
		return user;
	}

	private void fillData() {
		// The account is read again on every fill, so a login between fills lists the new account.
		Cursor cur = mDbHelper.fetchAll(account(), pzstatic == 1);
		// Each fill makes a new cursor. Managing it ties it to the activity's lifecycle.
		startManagingCursor(cur);
		// The adapter is still set when the cursor is empty, so the list is cleared as well as the
		// toast shown.
		if (cur.getCount() == 0) {
			Common.showToast(this, R.string.msg_no_pingzheng);
		}
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cur,
				new String[] { "pz_name", "deadline" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ShowPZActivity.class);
		// The id is the row's _id, which SimpleCursorAdapter takes from the cursor's _id column.
		intent.putExtra("id", id);
		intent.putExtra("pzstatic", pzstatic);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (mDbHelper != null)
			mDbHelper.close();
		super.onDestroy();
	}
}
