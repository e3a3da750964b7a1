package com.velradex.android.happypai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 扫描历史，表 history：datetime, body, type。
 */
public class HistoryDbAdapter {
	private static final String DATABASE_NAME = "history.db";
	private static final String TABLE = "history";

	private final Context mCtx;
	private DatabaseHelper mDbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE
					+ " (_id integer primary key autoincrement, datetime text, body text, type integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists " + TABLE);
			onCreate(db);
		}
	}

	public HistoryDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public HistoryDbAdapter open() {
		mDbHelper = new DatabaseHelper(mCtx);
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
		return mDbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	public Cursor fetchAll() {
		return mDbHelper.getWritableDatabase().query(TABLE, null, null, null, null, null, "_id desc");
	}

	public Cursor fetch(long id) {
		Cursor cursor = mDbHelper.getWritableDatabase().query(TABLE, null, "_id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public boolean deleteHistory(long id) {
		return mDbHelper.getWritableDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}
}
