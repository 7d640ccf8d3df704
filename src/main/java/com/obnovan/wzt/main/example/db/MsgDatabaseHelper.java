/*
 * Keeps one row per read message in msg.db. insert adds a (uid, infoId) pair, and select returns
 * every row as a cursor for the caller to scan and close.
 */
package com.obnovan.wzt.main.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已读消息: 表 unread 中有某条消息的 infoId 即表示已看过
 */
public class MsgDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "msg.db";
	private static final String TABLE = "unread";

	public MsgDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no unique key, so inserting the same pair twice adds a second row.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, infoId TEXT)");
	}

	/**
	 * Empty, so raising the version above 1 leaves the table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor select() {
		// Rows of all users are returned; filtering by uid is left to the caller.
		return getReadableDatabase().query(TABLE, null, null, null, null, null, null);
	}

	public void insert(String uid, String infoId) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("infoId", infoId);
		getWritableDatabase().insert(TABLE, null, values);
	}
}
