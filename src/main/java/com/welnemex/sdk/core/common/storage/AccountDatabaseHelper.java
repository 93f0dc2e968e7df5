package com.welnemex.sdk.core.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database behind AccountStorage: table users(_id, account, pwd, time), time in epoch ms.
 */
public class AccountDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "vsdk_account.db";
	private static final int DB_VERSION = 1;

	public AccountDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS users (_id INTEGER PRIMARY KEY AUTOINCREMENT, account VARCHAR, pwd VARCHAR, time VARCHAR);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS users");
		onCreate(database);
	}
}
