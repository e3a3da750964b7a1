/*
 * Lists saved history records from a database adapter that is opened in onCreate and closed in
 * onDestroy, showing each row's time and body. Tapping a row reads it again by id and opens
 * ResultActivity with its body, its type and a false "save" flag. A long press offers one delete
 * item, which removes the row and rebuilds the list. Pressing back asks for confirmation, then
 * sends the user to the home screen and ends the process.
 */
package com.velradex.android.happypai.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velradex.android.happypai.R;
import com.velradex.android.happypai.db.HistoryDbAdapter;

public class HistoryActivity extends ListActivity {
	private static final String TAG = "HistoryActivitys";
	private HistoryDbAdapter mDbHelper;
	private boolean doubleBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		mDbHelper = new HistoryDbAdapter(this);
		mDbHelper.open();
		filldata();
		registerForContextMenu(getListView());
		Log.d(TAG, "创建activity");
	}

	/**
	 * Builds a new cursor and adapter on every call, so it also refreshes the list after a delete.
	 * The three columns map in order to the time text, the body text and the go-button view.
	 */
	private void filldata() {
		Cursor historyCursor = mDbHelper.fetchAll();
		// Ties the cursor to the activity's lifecycle, so this method does not close it by hand.
		startManagingCursor(historyCursor);

		String[] from = new String[] { "datetime",
				"body", "type" };
		int[] to = new int[] { R.id.tvTime, R.id.tvBody, R.id.btnGo };

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.history_item, historyCursor, from, to);
		adapter.setViewBinder(new ItemBinder());
		setListAdapter(adapter);
	}

	/**
	 * Returns true for every view, including the go button, which tells the adapter to skip its
	 * default binding. Only the two text views receive values.
	 */
	private class ItemBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			int viewId = view.getId();
			switch (viewId) {
			case R.id.tvTime:
				TextView tv = (TextView) view;
				tv.setText(cursor.getString(columnIndex));
				break;
			case R.id.tvBody:
				TextView tv2 = (TextView) view;
				tv2.setText(cursor.getString(columnIndex));
				break;
			default:
				break;
			}
			return true;
		}

		private int getTypeImg(int type) {
			int id = 0;
			switch (type) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			default:
				break;
			}
			return id;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	@Override
	// 点击，显示该条记录的结果
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The id is the row id the cursor adapter reports for the tapped item, and fetch uses it
		// to read that record again.
		Cursor cursor = mDbHelper.fetch(id);
		Intent intent = new Intent();
		intent.putExtra("qrcode",
				cursor.getString(cursor.getColumnIndex("body")));
		intent.putExtra("save", false);
		intent.putExtra("type", cursor.getInt(cursor.getColumnIndex("type")));
		// This cursor is not managed, so it is closed as soon as its values have been copied into
		// the intent.
		cursor.close();
		intent.setClass(this, ResultActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	// 长按item 删除
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(R.string.button_delete);
	}

	@Override
	// 长按item后选择删除
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Log.d(TAG, "selected item: id[" + info.id + "]; position["
				+ info.position + "] ");
		// Deletes the row whose id belongs to the long-pressed item. filldata then swaps in a
		// fresh cursor so the list no longer shows it.
		mDbHelper.deleteHistory(info.id);
		filldata();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		doubleBack = false;
	}

	@Override
	public void onBackPressed() {
		Log.d("main", "tap back");
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Launching the home category as a new task puts the app in the background
						// before System.exit stops the process.
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
