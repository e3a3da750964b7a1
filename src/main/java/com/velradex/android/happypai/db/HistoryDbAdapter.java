/*
 * Wraps the history table. open creates a DbHelper and opens the database, every later call gets
 * the writable database from that helper, and close closes it. open must come before any other
 * call.
 */
package com.velradex.android.happypai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 扫描历史，表 history：datetime, body, type。
 */
public class HistoryDbAdapter {
	private static final String TABLE = "history";

	private final Context mCtx;
	private DbHelper mDbHelper;

	public HistoryDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public HistoryDbAdapter open() {
		mDbHelper = new DbHelper(mCtx);
		mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long createHistory(String datetime, String body, int type) {
		ContentValues values = new ContentValues();
		values.put("datetime", datetime);
		values.put("body", body);
		values.put("type", type);
		// Returns the new row id, or -1 if the insert failed.
		return mDbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	public Cursor fetchAll() {
		// Newest first by _id. The caller owns and closes the cursor.
		return mDbHelper.getWritableDatabase().query(TABLE, null, null, null, null, null, "_id desc");
	}

	public Cursor fetch(long id) {
		Cursor cursor = mDbHelper.getWritableDatabase().query(TABLE, null, "_id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		// Already on the first row, so columns can be read at once. For an unknown id the cursor
		// is empty and this returns false.
		cursor.moveToFirst();
		return cursor;
	}

	public boolean deleteHistory(long id) {
		// True only when a row was removed, so an unknown id gives false.
		return mDbHelper.getWritableDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}
}
