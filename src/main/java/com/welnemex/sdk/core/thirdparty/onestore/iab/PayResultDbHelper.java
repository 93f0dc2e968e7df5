/*
 * SQLite store for ONE store pay results that still await delivery to the SDK server, kept in one
 * table of original json, purchase signature and order id. savePayResult adds a row, and
 * loadPayResults reads every row back as PurchaseRecords for IabOrderReissueHandler. The delete
 * methods remove rows by order id or all at once. Each method opens the database itself and hands
 * it to StreamUtils.closeStream before returning.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.PayRequests;

import java.util.ArrayList;

public class PayResultDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "onestore_iabs_result_db";
    public static final int DB_VERSION = 1;

    /**
     * The table has no key or unique constraint, so one order can sit in several rows, and a
     * delete by order id removes all of them.
     */
    public static final String TABLE_NAME = "onestore_iabs_results";
    public static final String COL_ORIGINAL_JSON = "original_json";
    public static final String COL_PURCHASE_SIGNATURE = "pruchase_signature";
    public static final String COL_ORDER_ID = "order_id";

    private Context context;

    public PayResultDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Check whether the order id is saved in the db
     */
    public boolean isOrderSaved(String orderId) {
        boolean isSaved = false;

        SQLiteDatabase db = getReadableDatabase();
        if(db != null) {
            // Matches on the order id column alone; no other column of the row is read.
            Cursor cursor = db.query(TABLE_NAME, null, COL_ORDER_ID+"=?", new String[]{orderId}, null, null, null);
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                isSaved = true;
                BlackLog.showLogD("order = " + orderId + ", the pay is already in the db");
            } else {
                BlackLog.showLogD("order = " + orderId + ", the pay is not in the db");
            }

            StreamUtils.closeStream(cursor);
            StreamUtils.closeStream(db);
        }

        return isSaved;
    }

    /**
     * Save a pay result.
     */
    public boolean savePayResult(PayRequests.PurchaseRecord purchase) {
        if(purchase == null) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();
        if(db == null){
            return false;
        }

        // insert returns the new row id, or -1 on failure, so the result is true only when a row
        // was written.
        long cnt = db.insert(TABLE_NAME, null, purchase.toContenValues());
        if(cnt > 0) {
            BlackLog.showLogD("a new pay result is inserted to db successfully");
        }
        StreamUtils.closeStream(db);

        return cnt > 0;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("onestore pay result db onCreate() called");
        //creata table
        db.execSQL("create table if not exists "+TABLE_NAME+"("
                +COL_ORIGINAL_JSON+" varchar(1024),"
                +COL_PURCHASE_SIGNATURE+" varchar(1024),"
                +COL_ORDER_ID+" varchar(512)"
                +");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; raising the version makes no change to the table.
        BlackLog.showLogD("onestore pay result db onUpgrade() called");
    }

    /**
     * Load all the pays data from db
     */
    public ArrayList<PayRequests.PurchaseRecord> loadPayResults() {
        ArrayList<PayRequests.PurchaseRecord> results = new ArrayList<>();

        // Returns an empty list, never null, when the database cannot be opened or the table has
        // no rows.
        SQLiteDatabase db = getWritableDatabase();
        if(db == null) {
            return results;
        }

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        if(cursor != null && cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
                while(cursor.isAfterLast() == false) {
                    // A row for which buildPayResultFromCursor returns null is left out of the
                    // list but stays in the table.
                    PayRequests.PurchaseRecord purchase = PayRequests.PurchaseRecord.buildPayResultFromCursor(context, cursor, "onestore");
                    if(purchase != null) {
                        results.add(purchase);
                    }
                    cursor.moveToNext();
                }
            }
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);

        return results;
    }

    /**
     * Delete a single pay result from db
     */
    public boolean deletePayResult(PayRequests.PurchaseRecord purchase) {
        if(purchase == null) {
            return false;
        }

        String orderId = purchase.getOrderId();
        // A record without an order id deletes nothing and returns false.
        if(TextUtils.isEmpty(orderId)) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();
        if(db == null){
            return false;
        }

        // delete returns the number of rows removed, so false means no row had that order id.
        long cnt = db.delete(TABLE_NAME, COL_ORDER_ID+"=?", new String[]{orderId});
        if(cnt > 0) {
            BlackLog.showLogD("a pay result is deleted from db successfully");
        }
        StreamUtils.closeStream(db);

        return cnt > 0;
    }

    /**
     * Delete all pay results from db
     */
    public boolean deleteAllPayResults() {
        SQLiteDatabase db = getWritableDatabase();
        if(db == null){
            return false;
        }

        int cnt = db.delete(TABLE_NAME, null, null);
        StreamUtils.closeStream(db);

        // An already empty table also gives false.
        return cnt > 0;
    }

}
