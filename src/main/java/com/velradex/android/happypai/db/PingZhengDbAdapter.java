/*
 * Reads and writes the pingzheng voucher table, matched for sync on the pair pz_id and username.
 * createPZ and update share values() for eleven columns. Only createPZ sets isown and ispaied, so
 * update leaves them as stored. Every call goes through db(), so open must have run first.
 */
package com.velradex.android.happypai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 凭证库，表 pingzheng。每次调用都从 helper 取数据库，关闭后再调用会重新打开。
 */
public class PingZhengDbAdapter {
	private static final String TABLE = "pingzheng";

	private final Context mCtx;
	/**
	 * Null until open is called.
	 */
	private DbHelper mDbHelper;

	public PingZhengDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public PingZhengDbAdapter open() {
		mDbHelper = new DbHelper(mCtx);
		mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	private SQLiteDatabase db() {
		return mDbHelper.getWritableDatabase();
	}

	public Cursor fetch(long id) {
		Cursor cursor = db().query(TABLE, null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/** 某账户的凭证，usable 为 true 时取状态为1的，否则取其余的 */
	public Cursor fetchAll(String username, boolean usable) {
		// usable true gives "username=? and pz_state=1", false gives "pz_state<>1". A row with a
		// null pz_state matches neither, since SQL comparisons with NULL are never true.
		return db().query(TABLE, null, "username=? and pz_state" + (usable ? "=1" : "<>1"),
				new String[] { username }, null, null, "_id desc");
	}

	/**
	 * Closes its own cursor. For example, it is true for ("A1", "u") once createPZ has stored
	 * pz_id A1 for username u.
	 */
	public boolean exsit(String pzcode, String username) {
		Cursor cursor = db().query(TABLE, new String[] { "_id" }, "pz_id=? and username=?",
				new String[] { pzcode, username }, null, null, null);
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}

	public long createPZ(String username, String pubdate, int isown, int ispaied, String pzcode,
			String pzname, String deadline, byte[] qrcode, String remark, int state,
			String validtime, byte[] hrcode, String urls) {
		// Parameter names differ from the columns: pzcode is stored as pz_id and hrcode as
		// hercode.
		ContentValues values = values(username, pubdate, pzcode, pzname, deadline, qrcode, remark,
				state, validtime, hrcode, urls);
		values.put("isown", isown);
		values.put("ispaied", ispaied);
		return db().insert(TABLE, null, values);
	}

	public boolean update(String username, String pubdate, String pzcode, String pzname,
			String deadline, byte[] qrcode, String remark, int state, String validtime,
			byte[] hrcode, String urls) {
		ContentValues values = values(username, pubdate, pzcode, pzname, deadline, qrcode, remark,
				state, validtime, hrcode, urls);
		// False when no row has this pz_id and username. Nothing is inserted then, so callers
		// choose between createPZ and update, for instance with exsit.
		return db().update(TABLE, values, "pz_id=? and username=?", new String[] { pzcode, username }) > 0;
	}

	private ContentValues values(String username, String pubdate, String pzcode, String pzname,
			String deadline, byte[] qrcode, String remark, int state, String validtime,
			byte[] hrcode, String urls) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("pubdate", pubdate);
		values.put("pz_id", pzcode);
		values.put("pz_name", pzname);
		values.put("deadline", deadline);
		values.put("qrcode", qrcode);
		values.put("pz_remark", remark);
		values.put("pz_state", state);
		values.put("validtime", validtime);
		values.put("hercode", hrcode);
		values.put("urls", urls);
		return values;
	}

	/** 临时账户的凭证转到正式账户 */
	public boolean updateuserTempTOuse(String user, String tempuser) {
		ContentValues values = new ContentValues();
		values.put("username", user);
		// Moves every row of tempuser to user. It returns false when the temporary account had no
		// rows.
		return db().update(TABLE, values, "username=?", new String[] { tempuser }) > 0;
	}
}
