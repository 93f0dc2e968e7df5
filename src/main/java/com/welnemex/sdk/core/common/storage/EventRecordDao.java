package com.welnemex.sdk.core.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Login and online-time records per user, for the achievement events. Each call opens and closes
 * the database.
 */
public class EventRecordDao extends SQLiteOpenHelper {
	private static final String DB_NAME = "vsdk_event_record.db";
	private static final int DB_VERSION = 1;

	public EventRecordDao(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS login_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, user VARCHAR, time INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS online_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, user VARCHAR, start_time INTEGER, end_time INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS login_record");
		db.execSQL("DROP TABLE IF EXISTS online_record");
		onCreate(db);
	}

	public synchronized int queryLoginCount(String user, long from, long to) {
		try {
			Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM login_record WHERE user=? AND time>=? AND time<=?",
					new String[]{String.valueOf(user), String.valueOf(from), String.valueOf(to)});
			try {
				return cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} finally {
				cursor.close();
			}
		} finally {
			close();
		}
	}

	public synchronized void insertLoginRecord(String user, long time) {
		ContentValues values = new ContentValues();
		values.put("user", String.valueOf(user));
		values.put("time", time);
		try {
			getWritableDatabase().insert("login_record", null, values);
		} finally {
			close();
		}
	}

	/** An end time of 0 marks the session as still open. */
	public synchronized void insertOnlineRecord(String user, long start, long end) {
		ContentValues values = new ContentValues();
		values.put("user", String.valueOf(user));
		values.put("start_time", start);
		values.put("end_time", end);
		try {
			getWritableDatabase().insert("online_record", null, values);
		} finally {
			close();
		}
	}

	/** Closes the user's open sessions. */
	public synchronized void updateOnlineEndTime(String user, long end) {
		ContentValues values = new ContentValues();
		values.put("end_time", end);
		try {
			getWritableDatabase().update("online_record", values, "user=? AND end_time=0", new String[]{String.valueOf(user)});
		} finally {
			close();
		}
	}

	/** Sum in ms of the user's closed sessions, clipped to [from, to]. */
	public synchronized long queryOnlineTime(String user, long from, long to) {
		long total = 0;
		try {
			Cursor cursor = getReadableDatabase().rawQuery("SELECT start_time, end_time FROM online_record WHERE user=? AND end_time>? AND start_time<?",
					new String[]{String.valueOf(user), String.valueOf(from), String.valueOf(to)});
			try {
				while (cursor.moveToNext()) {
					long start = Math.max(cursor.getLong(0), from);
					long end = Math.min(cursor.getLong(1), to);
					if (end > start) total += end - start;
				}
			} finally {
				cursor.close();
			}
		} finally {
			close();
		}
		return total;
	}
}
