package com.welnemex.sdk.core.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Queue of reports that failed to send, kept for a later resend.
 */
public class ReportStorage extends SQLiteOpenHelper {
	private static final String DB_NAME = "vsdk_report.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "report";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_URL = "request_url";
	private static final String COLUMN_PARAMS = "re_encoded_request_params";
	private static final String COLUMN_FREQUENCY = "frequency";

	public ReportStorage(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_URL + " VARCHAR, " + COLUMN_PARAMS + " VARCHAR, " + COLUMN_FREQUENCY + " INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	public synchronized long save(String url, String encodedParams) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URL, url);
		values.put(COLUMN_PARAMS, encodedParams);
		values.put(COLUMN_FREQUENCY, 0);
		return getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	public synchronized List<HashMap<String, String>> loadAll() {
		List<HashMap<String, String>> rows = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<>();
				for (String column : new String[]{COLUMN_ID, COLUMN_URL, COLUMN_PARAMS, COLUMN_FREQUENCY}) {
					row.put(column, cursor.getString(cursor.getColumnIndex(column)));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** Counts one more failed resend. */
	public synchronized boolean updateFrequency(int id, int frequency) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FREQUENCY, frequency + 1);
		return getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(id)}) > 0;
	}

	public synchronized boolean delete(int id) {
		return getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)}) > 0;
	}
}
