/*
 * Keeps saved login accounts, each with a password and a time string, in a users table behind one
 * shared instance. getInstance records the first non-null context before constructing, because
 * open() builds the database helper from that stored context. Every public method opens the
 * database, runs one query or change, then closes both the database and the helper. When opening
 * fails, it returns a default instead.
 */
package com.welnemex.sdk.core.common.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.black.tools.log.BlackLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountStorage {
	private static AccountStorage instance;
	/**
	 * Assigned outside the lock and never replaced once set.
	 */
	private static Context appContext;
	private SQLiteDatabase database;
	private AccountDatabaseHelper dbHelper;
	private static final String TABLE_USERS = "users";
	private static final String COLUMN_ACCOUNT = "account";
	private static final String COLUMN_PWD = "pwd";
	private static final String COLUMN_TIME = "time";

	private AccountStorage(Context context) {
		// Can fail quietly while appContext is still null; each later method call tries the open
		// again.
		open();
	}

	/*
	 * 단일 대상을 돌려준다. 처음 받은 context 를 보관한다.
	 */
	public static AccountStorage getInstance(Context context) {
		if (appContext == null) {
			appContext = context;
		}
		if (instance == null) {
			synchronized (AccountStorage.class) {
				if (instance == null) {
					instance = new AccountStorage(context);
				}
			}
		}
		return instance;
	}

	/*
	 * 등록정보를 수정, 보충하거나 불러올 때 쓰는 database 대상을 닫는다.
	 */
	private void close() {
		if (database != null) {
			database.close();
			// Nulling both makes the next open() build a new helper and database, so the next call
			// starts fresh.
			database = null;
		}
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	/*
	 * 사용자 등록정보를 수정, 보충하거나 불러들기 위하여 대상 database 를 개통한다.
	 */
	private boolean open() {
		if (appContext != null && dbHelper == null) {
			dbHelper = new AccountDatabaseHelper(appContext);
		}
		if (dbHelper != null) {
			if (database == null || !database.isOpen()) {
				database = dbHelper.getReadableDatabase();
			}
		}
		// True only with an open database; otherwise callers skip their work and return their
		// default.
		return ((database == null) || !database.isOpen()) ? false : true;
	}

	/*
	 * 해당 계정의 기록이 있는지 확인한다.
	 */
	public boolean hasAccount(String account) {
		boolean result = false;
		if (open()) {
			Cursor cursor = database.query(TABLE_USERS, null, " account = ? ", new String[] { account }, null, null, null);
			// A new cursor sits before the first row, and there isAfterLast is true only when the
			// query matched nothing.
			if(!cursor.isAfterLast()) {
				result = true;
			}
			cursor.close();
			close();
		}
		return result;
	}

	/*
	 *   사용자 자원을 갱신한다.
	 */
	public boolean updateAccount(String account, String pwd, String time) {
		boolean result = false;
		if (open()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_ACCOUNT, account);
			values.put(COLUMN_PWD, pwd);
			values.put(COLUMN_TIME, time);
			if(database.update(TABLE_USERS, values, "account = ? ", new String[]{ account }) > 0) {
				result = true;
			}
			close();
		}
		return result;
	}

	/*
	 * 사용자들의 등록된 정보에서 등록시간을 불러들인다.
	 */
	public String getTime(String account) {
		// Stays "0" when the account is absent or the database cannot be opened.
		String time = "0";
		if (open()) {
			Cursor cursor = database.query(TABLE_USERS, null, " account = ? ", new String[] { account }, null, null,
					null);
			if (cursor.moveToFirst()) {
				// The query selects all columns, so index 3 relies on the column order of the
				// users table from AccountDatabaseHelper. getPassword and getAllAccounts rely on
				// the same order with indexes 2 and 1.
				time = cursor.getString(3);
			}
			cursor.close();
			close();
		}
		return time;
	}

	/*
	 * 사용자 정보들을 창구에 보낸다.
	 */
	public long insertAccount(String account, String pwd, String time) {
		long id = -1;
		if (open()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_ACCOUNT, account);
			values.put(COLUMN_PWD, pwd);
			values.put(COLUMN_TIME, time);
			// insert returns the new row id, or -1 on failure. -1 is also what remains when open
			// fails.
			id = database.insert(TABLE_USERS, null, values);
			close();
		}
		return id;
	}

	/*
	 * 등록된 사용자의 등록정보로부터 사용자암호를 불러들인다
	 */
	public String getPassword(String account) {
		String pwd = "";
		if (open()) {
			Cursor cursor = database.query(TABLE_USERS, null, " account = ? ", new String[] { account }, null, null,
					null);
			if (cursor.moveToFirst()) {
				pwd = cursor.getString(2);
			}
			cursor.close();
			close();
		}
		return pwd;
	}

	/*
	 * 등록자 사용자와 관련된 등록정보를 삭제한다.
	 */
	public int deleteAccount(String account) {

		int result = 0;
		if (open()) {
			// Returns the number of rows removed; 0 covers both no match and a failed open.
			result = database.delete(TABLE_USERS, " account = ?", new String[] { account });
			close();
		}
		return result;
	}

	/*
	 * 저장된 계정들을 등록시간의 역순으로 불러들인다.
	 * database 를 열지 못한 경우 null 을 돌려준다.
	 */
	public List<Map<String, String>> getAllAccounts() {
		List<Map<String, String>> accountList = null;

		if (open()) {
			accountList = new ArrayList<Map<String, String>>();
			Cursor cursor = null;
			try {
				cursor = database.query(TABLE_USERS, null, null, null, null, null, "time DESC");
				cursor.moveToFirst();

				// The loop ends at the first null account, so any later rows are dropped. Each map
				// holds only the account, not the password or time.
				while (!cursor.isAfterLast() && cursor.getString(1) != null) {
					Map<String, String> map = new HashMap<>();
					map.put(COLUMN_ACCOUNT, cursor.getString(1));
					accountList.add(map);
					cursor.moveToNext();
				}
				cursor.close();
			} catch (Exception e) {
				BlackLog.showLogE("getAllAccount Cursor Error -> " + e.toString());
				if (cursor != null) {
					cursor.close();
				}
			}
			close();
		}
		return accountList;
	}
}
