/*
 * Opens happypai.db at version 1 and creates the pingzheng and history tables on first creation.
 * Each adapter in this package builds its own helper on it. onUpgrade is empty, so a higher
 * version number changes no table.
 */
package com.velradex.android.happypai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库 happypai.db：凭证表 pingzheng 和扫描历史表 history。
 */
class DbHelper extends SQLiteOpenHelper {
	DbHelper(Context context) {
		super(context, "happypai.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// qrcode and hercode are blobs, written from byte[] by PingZhengDbAdapter. The
		// autoincrement _id is the column cursor adapters key on.
		db.execSQL("create table pingzheng (_id integer primary key autoincrement, username text,"
				+ " pubdate text, isown integer, ispaied integer, pz_id text, pz_name text, deadline text,"
				+ " qrcode blob, pz_remark text, pz_state integer, validtime text, hercode blob, urls text)");
		db.execSQL("create table history (_id integer primary key autoincrement, datetime text, body text, type integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
