/*
 * Keeps pending purchase records in a local SQLite table until OrdersHandler removes them. Each
 * method opens the database, runs one query, insert or delete, and closes it again, with rows
 * matched by the order_id column. The table has no key or unique constraint. Saving the same order
 * twice therefore stores two rows, and a delete by order id removes every copy.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.PayRequests.PurchaseRecord;

import java.util.ArrayList;

public class PayResultDb extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so raising this version leaves the existing table and its rows as
     * they are.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "unlock_iabs_result_db";
    public static final String TABLE_NAME = "unlock_iabs_results";
    public static final String COLUMN_ORIGINAL_JSON = "original_json";
    public static final String COLUMN_PURCHASE_SIGNATURE = "pruchase_signature";
    public static final String COLUMN_ORDER_ID = "order_id";

    /**
     * Passed to PurchaseRecord.buildPayResultFromCursor when rows are read back.
     */
    private Context context = null;

    public PayResultDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * True when at least one row has this order id; the cursor and the database are closed before
     * returning.
     */
    public boolean isOrderSaved(String order) {
        boolean isOrderSaved = false;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.query(TABLE_NAME, null, "order_id=?", new String[]{order}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                isOrderSaved = true;
                BlackLog.showLogD("order = " + order + ", the pay is already in the db");
            } else {
                BlackLog.showLogD("order = " + order + ", the pay is not in the db");
            }
            StreamUtils.closeStream(cursor);
            StreamUtils.closeStream(db);
        }
        return isOrderSaved;
    }

    /**
     * The columns come from the record's toContenValues. SQLiteDatabase.insert returns the new row
     * id, or -1 on failure, so only a positive value counts as saved.
     */
    public boolean savePayResult(PurchaseRecord payResult) {
        if (payResult == null) {
            return false;
        }
        boolean saved = false;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        final long row = db.insert(TABLE_NAME, null, payResult.toContenValues());
        if (row > 0) {
            BlackLog.showLogD("a new pay result is inserted to db successfully");
        }
        StreamUtils.closeStream(db);
        if (row > 0) {
            saved = true;
        }
        return saved;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("google pay result db onCreate() called");
        // The table has three text columns and no key; "if not exists" leaves an existing table
        // untouched, and SQLite does not enforce the varchar lengths.
        String createTable = "create table if not exists " + TABLE_NAME + "(" + COLUMN_ORIGINAL_JSON
                + " varchar(1024)," + COLUMN_PURCHASE_SIGNATURE + " varchar(1024)," + COLUMN_ORDER_ID + " varchar(512));";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("google pay result db onUpgrade() called");
    }

    /**
     * Reads every row in table order and skips rows for which buildPayResultFromCursor returns
     * null; an unavailable database gives an empty list, not null.
     */
    public ArrayList<PurchaseRecord> loadPayResults() {
        ArrayList<PurchaseRecord> payResults = new ArrayList<PurchaseRecord>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return payResults;
        }
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    PurchaseRecord payResult = PurchaseRecord.buildPayResultFromCursor(context, cursor, "google");
                    if (payResult != null) {
                        payResults.add(payResult);
                    }
                    cursor.moveToNext();
                }
            }
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return payResults;
    }

    /**
     * For a null record or an empty order id, returns false without touching the table; otherwise
     * deletes all rows with that order id and returns true if any were removed.
     */
    public boolean deletePayResult(PurchaseRecord payResult) {
        if (payResult == null) {
            return false;
        }
        String order = payResult.getOrderId();
        if (TextUtils.isEmpty(order)) {
            return false;
        }
        boolean deleted = false;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        long row = db.delete(TABLE_NAME, "order_id=?", new String[]{order});
        if (row > 0) {
            BlackLog.showLogD("a pay result is deleted from db successfully");
        }
        StreamUtils.closeStream(db);
        if (row > 0) {
            deleted = true;
        }
        return deleted;
    }

    /**
     * Returns true only when at least one row was removed, so an already empty table also returns
     * false.
     */
    public boolean deleteAllPayResults() {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return false;
        }
        int row = db.delete(TABLE_NAME, null, null);
        StreamUtils.closeStream(db);
        if (row > 0) {
            return true;
        } else {
            return false;
        }
    }
}
