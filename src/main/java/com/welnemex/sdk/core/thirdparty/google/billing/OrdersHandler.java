/*
 * Runs a background worker that drains the stored purchase records in PayResultDb. For each record
 * it decides whether to drop it, notify the SDK server, or keep it for a later pass. One app-wide
 * instance holds the database and the pass flags. startWorker spawns a thread that calls
 * processOrders, which reloads all records on each pass and loops until the table is empty.
 * Records the server does not accept stay stored and cause a growing sleep before the next pass; a
 * server status of 107 also consumes the Play purchase.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.PayRequests.PurchaseRecord;
import com.welnemex.sdk.core.common.storage.IabCallbackDatabase;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class OrdersHandler{

    private static final String TAG = "IabOrdersHandler";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile OrdersHandler instance;
    /**
     * Base back-off unit in milliseconds: 3 * 30 * 1000 = 90000, which is 90 seconds.
     */
    private final long cycleTime = 3 * 30 * 1000;
    private Context context = null;
    private PayResultDb payResultDb = null;
    /**
     * True while processOrders is looping; startWorker reads it without taking the lock.
     */
    private volatile boolean running = false;
    /**
     * Set to false when a pass keeps a record, after which every later pass sleeps before
     * processing; it goes back to true when the table is found empty.
     */
    private volatile boolean firstPass = true;
    /**
     * Passed to TradeFlow.filterCallback; it is cleared after the first pass and never set back,
     * so only the first pass in this instance's lifetime sees true.
     */
    private volatile boolean firstCheck = true;
    /**
     * Multiplies cycleTime and is incremented after each sleep, so successive waits are 90 s, 180
     * s, 270 s and so on.
     */
    private int backoffMultiplier = 1;

    private OrdersHandler(Context context) {
        this.context = context;
        this.payResultDb = new PayResultDb(this.context);
    }

    /**
     * The context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static OrdersHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (OrdersHandler.class) {
                if (instance == null) {
                    instance = new OrdersHandler(context);
                }
            }
        }
        return instance;
    }

    public static void triggerProcessing(Context context) {
        if (context == null) {
            return;
        }
        // The application context is used so that the long-lived singleton does not hold an
        // Activity.
        OrdersHandler.getInstance(context.getApplicationContext()).startWorker();
    }

    /**
     * synchronized lets only one thread run the loop at a time, and the running flag makes a
     * caller return at once while a loop is active.
     */
    public synchronized void processOrders() {
        BlackLog.showLogD(TAG, "GoogleIabOrdersHandler working() called");
        if (running) {
            BlackLog.showLogW(TAG, "THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
            return;
        }
        running = true;
        while (true) {
            // Records are reloaded on every pass, so records deleted in the last pass are not seen
            // again and newly saved records join the next pass.
            ArrayList<PurchaseRecord> orders = payResultDb.loadPayResults();
            if (orders != null && orders.size() > 0) {
                // Back-off applies after a failed server notify or a record left waiting.
                // backoffMultiplier is never reset, so waits keep growing across runs.
                if (!firstPass) { // back off before retrying
                    try {
                        BlackLog.showLogD(TAG, "Thread.sleep -> multiple:" + backoffMultiplier + " cycleTime:" + backoffMultiplier * cycleTime);
                        Thread.sleep(backoffMultiplier++ * cycleTime);
                    } catch (InterruptedException e) {

                    }
                }
                IabCallbackDatabase callbackDatabase = new IabCallbackDatabase(context);
                for (PurchaseRecord payResult : orders) {
                    // filterCallback decides each record: -1 deletes it without notifying, 1 sends
                    // it to the SDK server, and any other value keeps it and turns on the
                    // back-off.
                    int checkCallbackStatus = TradeFlow.filterCallback(callbackDatabase, payResult, firstCheck);
                    if (checkCallbackStatus == -1) {
                        payResultDb.deletePayResult(payResult);
                    } else if (checkCallbackStatus == 1) {
                        // Only a server status of 1 removes the record; any other status keeps it
                        // for the next pass.
                        int sdkServerCallbackStatus = TradeFlow.notifySdkServer(context, payResult);
                        boolean notifyResult = (1 == sdkServerCallbackStatus);
                        if (notifyResult) {
                            payResultDb.deletePayResult(payResult);
                        } else {
                            firstPass = false;
                            // For status 107, the stored JSON and signature are rebuilt into a
                            // Purchase, and its purchase token is consumed through the refill
                            // helper's billing client. The record itself stays stored, and the
                            // consume result is only logged.
                            if (107 == sdkServerCallbackStatus) {
                                try {
                                    Purchase purchase = new Purchase(payResult.getOriginalJson(), payResult.getPurchaseSignature());
                                    String orderId = purchase.getPurchaseToken();
                                    BlackLog.showLogD(TAG,"launchConsume 3 in MainLooper = " + (Looper.myLooper() == Looper.getMainLooper()));
                                    ConsumeHelper.consume(IabRefillOrderHelper.getInstance().getBillingClient(),orderId,new ISDK.Callback<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                            BlackLog.showLogI(TAG, "iabOrder consumeAsync success!");
                                        }

                                        @Override
                                        public void onCancel() {
                                            BlackLog.showLogW(TAG, "iabOrder consumeAsync cancel!");
                                        }

                                        @Override
                                        public void onError(ErrorInfo info) {
                                            BlackLog.showLogE(TAG, "iabOrder consumeAsync fail!");
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        firstPass = false;
                    }
                }
                firstCheck = false;
                // Loops back to reload the records; the thread ends only in the branch below, when
                // no records remain.
                continue;
            } else {
                BlackLog.showLogW(TAG, "NO PAY RESULT IN THE DB ANYMORE,NOW STOP");
                // Clearing running and firstPass lets the next startWorker run a fresh loop with
                // no initial sleep.
                running = false;
                firstPass = true;
                return;
            }
        }
    }


    /**
     * Returns at once if a loop is running; otherwise it runs processOrders on a new thread so the
     * caller is not blocked by the sleeps and server calls.
     */
    public void startWorker() {
        if (running) {
            BlackLog.showLogW(TAG, "An Active Handler Thread for sending orders is already running,return");
            return;
        }
        Thread saverHandlerThread = new Thread() {

            @Override
            public void run() {
                try {
                    // Exceptions are caught so that a failure ends this thread without reaching
                    // the uncaught exception handler.
                    processOrders();
                } catch (Exception e) {
                }
            }
        };
        saverHandlerThread.start();
    }
}
