/*
 * Keeps a local SQLite record of Google subscription purchases, one row per Google order id. Each
 * row holds the auto-renew flag, the purchase JSON and signature, and the time it was last saved.
 * saveOrder writes or overwrites a row. isRenewalChanged compares a purchase's auto-renew flag
 * with the stored row, so calling it before saveOrder tells whether the renewal state is new.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;

public class SubsResultDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade. onUpgrade only logs, so the table
     * keeps its current columns.
     */
    public static final int dbVersion = 1;
    public static final String dbName = "vsdk_subs_result_db";

    public static final String tableName = "vsdk_subs_results";
    public static final String columnGoogleOrderId = "google_order_id";
    public static final String columnNotifyTime = "notify_time";
    public static final String columnAutoRenewing = "auto_renewing";
    public static final String columnOriginalJson = "pruchase_original_json";
    public static final String columnSignature = "pruchase_signature";

    public SubsResultDatabase(Context context) {
        super(context, dbName, null, dbVersion);
    }

    /**
     * Upserts by order id: an existing row is updated, otherwise a new row is inserted. A null
     * purchase, or one with an empty order id, is skipped. The notify time is taken from the wall
     * clock in milliseconds.
     */
    public void saveOrder(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) return;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.query(tableName, null, columnGoogleOrderId + "=?", new String[]{googleOrderId}, null, null, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put(columnGoogleOrderId, googleOrderId);
            contentValues.put(columnNotifyTime, System.currentTimeMillis());
            contentValues.put(columnAutoRenewing, purchase.isAutoRenewing() ? 1 : 0);
            contentValues.put(columnOriginalJson, purchase.getOriginalJson());
            contentValues.put(columnSignature, purchase.getSignature());
            long insert;
            // update returns the number of affected rows and insert returns the new row id or -1,
            // so a positive value means the write took effect in either branch.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                insert = sqLiteDatabase.update(tableName, contentValues, columnGoogleOrderId + "=?", new String[]{googleOrderId});
            } else {
                insert = sqLiteDatabase.insert(tableName, null, contentValues);
            }
            if (insert > 0) {
                BlackLog.showLogD("A order is inserted or updated to db successfully");
            } else {
                BlackLog.showLogW("A order is inserted or updated to db unsuccessfully");
            }
            StreamUtils.closeStream(cursor);
            StreamUtils.closeStream(sqLiteDatabase);
        }
    }

    /**
     * Returns true when no row exists for the order id, or when the stored flag differs from the
     * purchase. Example: stored 1 with isAutoRenewing false gives true, while stored 0 with false
     * gives false. A null purchase or an empty order id gives false.
     */
    public boolean isRenewalChanged(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) return false;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (sqLiteDatabase == null) {
            return false;
        }
        boolean isChanged = false;
        Cursor cursor = sqLiteDatabase.query(tableName, null, columnGoogleOrderId + "=?", new String[]{googleOrderId}, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            // The flag is stored as 1 or 0, so any value above zero reads as auto-renewing.
            int anInt = cursor.getInt(cursor.getColumnIndex(columnAutoRenewing));
            BlackLog.showLogD("googleOrderId = " + googleOrderId + ", the pay is already in the db -> AUTO_RENEWING anInt:" + anInt);
            if ((anInt > 0) != purchase.isAutoRenewing()) {
                isChanged = true;
            }

        } else {
            BlackLog.showLogD("googleOrderId = " + googleOrderId + ", the pay is not in the db");
            isChanged = true;
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(sqLiteDatabase);
        return isChanged;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        BlackLog.showLogD("google subs pay result db onCreate() called");
        // The order id column has no unique constraint. Uniqueness depends on saveOrder's
        // query-then-update.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + "(" + columnGoogleOrderId + " varchar(1024),"
                + columnNotifyTime + " int(11),"
                + columnAutoRenewing + " int(1),"
                + columnOriginalJson + " varchar(512),"
                + columnSignature + " varchar(512)" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        BlackLog.showLogD("google subs pay result db onUpgrade() called");
    }
}
