/*
 * Resends saved ONE store pay results to the SDK server until none remain. startReissue gets one
 * shared instance bound to the application context and calls startInBackground, which runs
 * processPendingOrders on a new thread. Each pass reloads every row from PayResultDbHelper and
 * asks TradeFlow.filterCallback whether to drop, send or keep each record. Records that were
 * dropped or accepted by the server are deleted, and the next pass waits longer whenever a record
 * is left behind. The flags running, immediateRetry and initialRun are shared between the entry
 * points and the loop.
 */
package com.welnemex.sdk.core.thirdparty.onestore.iab;

import android.content.Context;
import android.os.Looper;

import com.black.tools.log.BlackLog;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.welnemex.sdk.core.api.PayRequests;
import com.welnemex.sdk.core.common.storage.IabCallbackDatabase;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行重发的主要类，包括创建线程
 */
public class IabOrderReissueHandler {

    private static final String TAG = "OneStoreApi_IabOrderReissueHandler";

    private Context context = null;

    private PayResultDbHelper dbHelper = null;
    private ArrayList<PayRequests.PurchaseRecord> pendingResults = null;

    /**
     * running marks an active loop. immediateRetry, while true, skips the wait before a pass.
     * initialRun is true only for the first pass and is handed to filterCallback.
     */
    private volatile boolean running = false;
    private volatile boolean immediateRetry = true;

    private volatile boolean initialRun = true;

    private int retryMultiplier = 1;

    private static volatile IabOrderReissueHandler instance = null;

    private IabOrderReissueHandler (Context context) {
        this.context = context;
        this.dbHelper = new PayResultDbHelper(context);
    }

    /**
     * The first context passed is the one kept; later calls reuse that instance whatever context
     * they pass.
     */
    public static IabOrderReissueHandler getInstance(Context context) {
        if(instance == null) {
            synchronized (IabOrderReissueHandler.class) {
                if(instance == null) {
                    instance = new IabOrderReissueHandler(context);
                }
            }
        }
        return instance;
    }

    public static void startReissue(Context ctx) {
        if (null == ctx) {
            return;
        }

        IabOrderReissueHandler.getInstance(ctx.getApplicationContext()).startInBackground();
    }


    /**
     * Blocks the calling thread for as long as rows remain, including the waits between passes,
     * which is why startInBackground runs it on its own thread.
     */
    public synchronized void processPendingOrders() {
        BlackLog.showLogD(TAG, "GoogleIabOrdersHandler working() called");

        if(running) {
            BlackLog.showLogW(TAG, "THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
            return;
        }

        running = true;

        // The saved results are reloaded on every pass until the db is empty
        while(true) {
            pendingResults = dbHelper.loadPayResults();
            // A null or empty list ends the loop, after which running and immediateRetry are
            // reset.
            if (pendingResults == null || pendingResults.size() <= 0) {
                break;
            }

            // The first pass runs with no delay; after any failed send or record left waiting each
            // pass waits longer, by 90 s times a multiplier that grows by one each time: 90 s, 180 s,
            // 270 s and so on.
            if (!immediateRetry) {
                try {
                    BlackLog.showLogD(TAG, "Thread.sleep -> multiple:" + retryMultiplier
                            + " cycleTime:" + (retryMultiplier * 90000L)
                    );

                    // The post-increment sleeps with the current multiplier before raising it: a
                    // multiplier of 2 sleeps 180000 ms and leaves 3 for the next wait. An
                    // interrupt only cuts that wait short.
                    Thread.sleep(retryMultiplier++ * 90000L);
                } catch (InterruptedException ex) {
                }
            }

            // Opened once per pass and handed to filterCallback for every record.
            IabCallbackDatabase cbDb = new IabCallbackDatabase(context);
            for (int i = 0; i < pendingResults.size(); i++) {
                PayRequests.PurchaseRecord purchase = pendingResults.get(i);

				// -1 drops the record from the db and 1 sends it now. Any other value keeps it for
				// a later pass and switches the delay on.
				int filterVal = TradeFlow.filterCallback(cbDb, purchase, initialRun);

                if (filterVal == -1) {
                    dbHelper.deletePayResult(purchase);
                } else if (filterVal == 1) {

                	BlackLog.showLogI(TAG, "IabPayResultRequest -> OneStore OrderId: " + purchase.getOrderId());
                	
                	// A result of 1 means the server accepted the order, so the row is deleted and
                	// the loop moves to the next record. Any other result keeps the row and
                	// switches the delay on.
                	int result = TradeFlow.notifySdkServer(context, purchase);

                	if (1 == result) {
                		// 성공했으니까 DB 에서 데이터 삭제
                		dbHelper.deletePayResult(purchase);
                		continue;
                	}

                	immediateRetry = false;
                	if (107 == result) {
                		// 성공을 하지 못했지만 서버와의 통신 과정에 오류가 있어서 모든 결과가 네트워크로 검증되지 않았다. 
						// 나중에 다시 발송해야하므로 db에 저장해놓는다. 저장된 내용은 다음에 다시 발송됨.
                		try {
                			// The row stays in the db. Its stored json and signature are rebuilt
                			// into PurchaseData so the purchase can be consumed through the shared
                			// purchase client. The listener only logs, so the consume outcome
                			// changes neither the row nor the loop. A JSONException skips the
                			// consume for this record only.
                			PurchaseData purchaseData = buildPurchaseData(purchase.getOriginalJson(), purchase.getPurchaseSignature());

                			BlackLog.showLogD(TAG, "launchConsume 3 in MainLooper = " + (Looper.myLooper() == Looper.getMainLooper()));
                			RefillOrderHelper.getInstance().getPurchaseClient().consumeAsync(OneStoreApi.IAP_API_VERSION, purchaseData, new PurchaseClient.ConsumeListener() {
                				@Override
                				public void onSuccess(PurchaseData purchaseData) {
                					BlackLog.showLogI(TAG, "iabOrder consumeAsync success!");
                				}

                				@Override
                				public void onError(IapResult result) {
                					if(result != null) {
                						BlackLog.showLogD(TAG, "iabOrder consumeAsync onError -> "+result.toString());
                					} else {
                						BlackLog.showLogW(TAG, "iabOrder consumeAsync onError -> Null");
                					}

                				}

                				@Override
                				public void onErrorRemoteException() {
                					BlackLog.showLogD(TAG, "iabOrder consumeAsync onErrorRemoteException");
                				}

                				@Override
                				public void onErrorSecurityException() {
                					BlackLog.showLogD(TAG, "iabOrder consumeAsync onErrorSecurityException");
                				}

                				@Override
                				public void onErrorNeedUpdateException() {
                					BlackLog.showLogD(TAG, "iabOrder consumeAsync onErrorNeedUpdateException");
                				}
                			});

                		} catch (JSONException je) {
                			je.printStackTrace();
                		}
                	}

                } else {
                    immediateRetry = false;
                }
            }
            // From the second pass on, filterCallback receives false.
            initialRun = false;
        }

        BlackLog.showLogW(TAG, "NO PAY RESULT IN THE DB ANYMORE,NOW STOP");
        running = false;
        immediateRetry = true;
    }

    public void startInBackground() {
        if(running) {
            BlackLog.showLogW(TAG, "An Active Handler Thread for sending orders is already running,return");
            return;
        }

        // The running check above avoids starting a thread while a loop is active. Any Exception
        // thrown by processPendingOrders ends this thread without reaching the caller.
        new Thread() {
            @Override
            public void run() {
                try {
                    processPendingOrders();
                }catch(Exception ex) {
                }
            }
        }.start();
    }

    /**
     * optString and optLong give an empty string and 0 for keys missing from the json, so a
     * partial record still builds; only text that is not valid json throws.
     */
    public PurchaseData buildPurchaseData(String json, String signature) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        PurchaseData purchaseData = PurchaseData.builder()
                .orderId(jsonObject.optString("orderId"))
                .packageName(jsonObject.optString("packageName"))
                .productId(jsonObject.optString("productId"))
                .purchaseTime(jsonObject.optLong("purchaseTime"))
                .purchaseId(jsonObject.optString("purchaseId"))
                .developerPayload(jsonObject.optString("developerPayload"))
                .signature(signature)
                .purchaseData(json)
                .build();

        return purchaseData;
    }
}
