/*
 * A personal-center menu of five fixed rows, with each tap dispatched by position to the info,
 * edit, password or help screen, or to logout. Logout removes "user" and "userkey" from "HappyPai"
 * and goes back to MainActivity.
 */
package com.velradex.android.happypai.activity.user;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.activity.HelpActivity;
import com.velradex.android.happypai.activity.MainActivity;

/**
 * 个人中心：查看资料、修改资料、修改密码、帮助、注销
 */
public class UserManage extends ListActivity {

	/**
	 * Positions here match the switch cases below, so reordering one means reordering the other.
	 */
	private static final String[] ITEMS = { "查看资料", "修改资料", "修改密码", "帮助", "注销" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.useritem, R.id.title, ITEMS));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch (position) {
		case 0:
			startActivity(new Intent(this, CheckInfoActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, ChangeInfoActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		case 3:
			Intent help = new Intent(this, HelpActivity.class);
			help.putExtra("notip", false);
			startActivity(help);
			break;
		case 4:
			// 注销：清除用户名和userkey，回到主界面第一页
			SharedPreferences.Editor editor = getSharedPreferences("HappyPai", MODE_PRIVATE).edit();
			editor.remove("user");
			editor.remove("userkey");
			// commit writes synchronously, so MainActivity starts with the keys already gone.
			editor.commit();
			Intent main = new Intent(this, MainActivity.class);
			// Finishes any activities above an existing MainActivity in the task. Without
			// SINGLE_TOP, that MainActivity is recreated too.
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
			break;
		}
	}
}
