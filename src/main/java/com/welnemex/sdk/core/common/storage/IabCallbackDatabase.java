/*
 * Stores order callback records in a local SQLite table; each row holds an order id, a request
 * count and the insert time in epoch milliseconds. insertCallback adds a row. queryCallback folds
 * all rows of one order into the highest count and the latest time. deleteCallback removes one row
 * by _id. Each method opens the shared database field and closes it again before returning.
 */
package com.welnemex.sdk.core.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;

import java.util.Date;
import java.util.HashMap;

public class IabCallbackDatabase extends SQLiteOpenHelper {
	private final static String TAG = "IabCallbackDB";

	public IabCallbackDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private static final String DB_NAME = "vsdk_iab.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "iab_callback";
	public static final String COLUMN_ID  = "_id";
	public static final String COLUMN_SDK_ORDER_ID = "sdk_order_id";
	public static final String COLUMN_REQUEST_FREQUENCY = "request_frequency";
	public static final String COLUMN_REQUEST_TIME = "request_time";

	public static final int REQUEST_LIMIT = 7;

	private SQLiteDatabase database;

	private void closeDatabase() {
		if(database != null) {
			StreamUtils.closeStream(database);
		}
	}

	private boolean openDatabase() {
		// closeDatabase leaves the field set, so this isOpen check is what makes the database
		// reopen after a close.
		if(database == null || !database.isOpen()) {
			database = getReadableDatabase();
		}
		return ((database == null) || !database.isOpen()) ? false : true;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ "("
				+ COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_SDK_ORDER_ID
				+ " VARCHAR, "
				+ COLUMN_REQUEST_FREQUENCY
				+ " VARCHAR, "
				+ COLUMN_REQUEST_TIME
				+ " INTEGER "
				+ ");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// A version change drops the table, so stored records are lost rather than migrated.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	/*
	    插入订单记录
	 */
	public boolean insertCallback(String sdkOrderId, int requestFrequency){
		boolean result = false;
		long nowTime = new Date().getTime();
		BlackLog.showLogD(TAG, "insert" + " -> sdkOrderId:" + sdkOrderId + " requestFrequency:" + requestFrequency + " nowTime:" + nowTime);
		if(openDatabase()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_SDK_ORDER_ID, sdkOrderId);
			values.put(COLUMN_REQUEST_FREQUENCY, requestFrequency);
			values.put(COLUMN_REQUEST_TIME, nowTime);
			long row = database.insert(TABLE_NAME, null , values);
			closeDatabase();
			// insert returns -1 on failure and autoincrement ids start at 1, so only a real new
			// row passes this check.
			if(row > 0) {
				result = true;
			}
		}
		return result;
	}

	/*
	    查询订单记录
	 */
	public HashMap<String, Object> queryCallback(String sdkOrderId) {
		HashMap<String, Object> result =  null;
		BlackLog.showLogD(TAG, "query" + " -> sdkOrderId:" + sdkOrderId);
		if (openDatabase()) {
			Cursor cursor = null;
			try{
				// An aggregate without GROUP BY always yields exactly one row, even when no order
				// matches; in that case every column is NULL. The two MAX values are taken
				// separately and can come from different rows.
				cursor = database.rawQuery("SELECT " + COLUMN_SDK_ORDER_ID + " AS " + COLUMN_SDK_ORDER_ID
						+" , MAX(" + COLUMN_REQUEST_FREQUENCY + ")" + " AS " + COLUMN_REQUEST_FREQUENCY
						+" , MAX(" + COLUMN_REQUEST_TIME + ")" + " AS " + COLUMN_REQUEST_TIME
						+ " FROM " + TABLE_NAME
						+ " WHERE " + COLUMN_SDK_ORDER_ID + "=?", new String[] { sdkOrderId });

				cursor.moveToFirst();

				String sdkOrderId1 = cursor.getString(cursor.getColumnIndex(COLUMN_SDK_ORDER_ID));
				int requestFrequency = cursor.getInt(cursor.getColumnIndex(COLUMN_REQUEST_FREQUENCY));
				long requestTime = cursor.getLong(cursor.getColumnIndex(COLUMN_REQUEST_TIME));
				String log = "query sdkOrderId:" + sdkOrderId + " -> sdkOrderId1:" + sdkOrderId1 + " requestFrequency:" + requestFrequency + " requestTime:" + requestTime;
				// For an unmatched order, the NULL id reads as empty and the numbers read as 0, so
				// this branch logs and the method returns null. It also returns null when opening
				// or the query fails.
				if(TextUtils.isEmpty(sdkOrderId1) || requestFrequency < 0 || requestTime < 0) {
					BlackLog.showLogW(TAG, log);
				} else {
					// The map carries no _id, so it cannot be passed to deleteCallback directly.
					result = new HashMap<String, Object>();
					result.put(COLUMN_SDK_ORDER_ID, sdkOrderId1);
					result.put(COLUMN_REQUEST_FREQUENCY, requestFrequency);
					result.put(COLUMN_REQUEST_TIME, requestTime);
					BlackLog.showLogD(TAG, log);
				}
			} catch (Exception e) {
				BlackLog.showLogE("query Cursor Error -> " + e.toString());
			}
			StreamUtils.closeStream(cursor);
			closeDatabase();
		}
		return result;
	}

	/*
	    删除订单记录
	 */
	public boolean deleteCallback(int id) {
		boolean result = false;
		BlackLog.showLogD(TAG, "delete" + " -> id:" + id);
		if(openDatabase()) {
			// Matches the autoincrement _id, not the order id, so it removes one row while other
			// rows of the same order remain.
			int row = database.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { id + "" });
			closeDatabase();
			if(row > 0) {
				result = true;
			}
		}
		return result;
	}

}
