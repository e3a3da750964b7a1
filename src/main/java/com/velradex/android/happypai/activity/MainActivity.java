/*
 * Hosts four activities as tabs of a TabHost, backed by the ActivityGroup's local activity
 * manager. Four radio buttons switch between the tabs, since the tab indicators are empty. The
 * fourth button reads the stored user and key from the "HappyPai" preferences. If both are present
 * it shows the user tab; otherwise it launches LoginActivity for a result, and any result then
 * selects the user tab. An options menu entry opens PrefActivity.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.activity.user.LoginActivity;
import com.velradex.android.happypai.activity.user.UserManage;
import com.velradex.android.happypai.utils.Constant;

public class MainActivity extends ActivityGroup  {

	/**
	 * The tags "saomiao", "pingzheng", "history" and "user" are added in that order as tabs 0 to
	 * 3. The radio listeners and onCreate select tabs by these tags.
	 */
	private TabHost mtabHost;
	private RadioButton mrb1;
	private RadioButton mrb2;
	private RadioButton mrb3;
	private RadioButton mrb4;
	private String user;
	private String userKey;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.main);
		mtabHost = (TabHost) findViewById(R.id.tabhost);
		// The radios are wired before the tabs exist. Their listeners only run on a check change,
		// and onCreate makes that change after setupIntent has added the tabs.
		initRadios();
		setupIntent();
		// "memu_item" picks the first tab: ITEM_CERT pingzheng, ITEM_HISTORY history, ITEM_CENTER
		// user. Any other value stays on tab 0 (saomiao).
		int itemid=getIntent().getIntExtra("memu_item", 0);
		switch (itemid) {
		case Constant.ITEM_CERT:
			mtabHost.setCurrentTabByTag("pingzheng");
			// setChecked fires the radio listener, which selects the same tab again. For ITEM_CENTER it also
			// runs the login check and may open LoginActivity.
			mrb2.setChecked(true);
			break;
		case Constant.ITEM_HISTORY:
			mtabHost.setCurrentTabByTag("history");
			mrb3.setChecked(true);
			break;
		case Constant.ITEM_CENTER:
			mtabHost.setCurrentTabByTag("user");
			mrb4.setChecked(true);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		mtabHost.setCurrentTabByTag("user");
	}

	private void setupIntent() {
		 // setup must be given the local activity manager before addTab, because each tab's
		 // content is an Intent that launches an embedded activity.
		 mtabHost.setup(getLocalActivityManager());


		mtabHost.addTab(mtabHost
				.newTabSpec("saomiao")
				.setIndicator("")
				.setContent(new Intent(this, Saomiao.class)));//设置点击后跳转的activity


		mtabHost.addTab(mtabHost
				.newTabSpec("pingzheng")
				.setIndicator("")
				.setContent(new Intent(this, PingZhengKu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));//设置点击后跳转的activity
		mtabHost.addTab(mtabHost
				.newTabSpec("history")
				.setIndicator("")
				.setContent(new Intent(this, HistoryActivity.class)));//设置点击后跳转的activity
		mtabHost.addTab(mtabHost
				.newTabSpec("user")
				.setIndicator("")
				.setContent(new Intent(this, UserManage.class)));//设置点击后跳转的activity

		// Tab 0 is shown by default unless onCreate selects another tab afterwards.
		mtabHost.setCurrentTab(0);
	}

	private void initRadios() {
		mrb1 = (RadioButton) findViewById(R.id.rb1);
		mrb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mtabHost.setCurrentTabByTag("saomiao");
				}
			}
		});

		mrb2 = (RadioButton) findViewById(R.id.rb2);
		mrb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					mtabHost.setCurrentTabByTag("pingzheng");
				}
			}
		});

		mrb3 = (RadioButton) findViewById(R.id.rb3);
		mrb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mtabHost.setCurrentTabByTag("history");
				}
			}
		});
		mrb4 = (RadioButton) findViewById(R.id.rb4);
		mrb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both values are read on every check change, but they are only used when the
				// button becomes checked. An empty string is the default for a missing key, so a
				// missing user or key counts as not logged in.
				user = getSharedPreferences("HappyPai", MODE_PRIVATE).getString("user", "");
				userKey = getSharedPreferences("HappyPai", MODE_PRIVATE).getString(
						"userkey", "");
				if (isChecked) {
					// 已登陆
					if (!"".equals(user) && !"".equals(userKey)) {
						mtabHost.setCurrentTabByTag("user");
						// 未登录 
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						Bundle bundle =new Bundle();
						bundle.putString("from", "2");
						intent.putExtras(bundle);
						// RESULT_FIRST_USER serves here as the request code. onActivityResult in
						// this class does not look at it.
						startActivityForResult(intent, Activity.RESULT_FIRST_USER);
					}
				}
			}

		});
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 设置菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the item with group 0, id 1 and order 1. onOptionsItemSelected matches on id 1 to
		// open PrefActivity.
		menu.add(0, 1, 1, "设置");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			startActivity(new Intent(this, PrefActivity.class));
			break;

		}
		return super.onOptionsItemSelected(item);
	}
}
