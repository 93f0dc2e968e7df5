/*
 * Gives the SDK a single entry point to Google sign-in and Google Play billing. getInstance yields
 * one shared object; init, when the runtime class check passes and a Context is given, resubmits
 * pending orders, starts order processing and registers a receiver that repeats those two steps
 * whenever a purchases-updated broadcast arrives. Sign-in methods first run the class check and a
 * Play services availability check, then hand off to SignInHelper, reporting failures to the
 * callback as ErrorCodes values. Product queries and purchase flows go straight to helper objects
 * created fresh for each call.
 */
package com.welnemex.sdk.core.thirdparty.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.places.PlaceReport;
import com.google.android.gms.tasks.Task;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.google.billing.BillingHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.IabRefillOrderHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.OrdersHandler;
import com.welnemex.sdk.core.thirdparty.google.billing.SkuDetailHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.SubsHelper;
import com.welnemex.sdk.core.thirdparty.google.signin.SignInHelper;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleApi extends ClassRunChecker {
    public static final String TAG = GoogleApi.class.getSimpleName();
    /**
     * Lazily created by getInstance using double-checked locking on the class object.
     */
    private static GoogleApi instance;

    private GoogleApi() {

    }

    /**
     * Created on the first registerReceiver call and reused afterwards, so unRegisterReceiver
     * removes the same object that was registered.
     */
    private PurchasesUpdatedReceiver purchaseReceiver;

    public static GoogleApi getInstance() {
        if (instance == null) {
            synchronized (GoogleApi.class) {
                if (instance == null)
                    instance = new GoogleApi();
            }
        }
        return instance;
    }





    /**
     * Returns the purchase's developer payload, or else its Base64-decoded obfuscated profile id; "" if neither is present.
     */
    public String convertPurchasObfuscatedProfileIdOfToDeveloperPayload(Purchase purchase) {
        // A null purchase yields the empty string. Otherwise a purchase whose developer payload is
        // "order1" returns "order1" without the account identifiers being read.
        if (purchase == null) return "";

        String payloadOrderId = purchase.getDeveloperPayload();
        if(!TextUtils.isEmpty(payloadOrderId)) {
            return payloadOrderId;
        }

        try {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if(accountIdentifiers != null) {
                String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
                if(obfuscatedProfileId != null && !TextUtils.isEmpty(obfuscatedProfileId)) {
                    // The decoded bytes become a String using the platform default charset; a
                    // decode failure lands in the catch block and the method returns the empty
                    // string.
                    payloadOrderId = new String(Base64.decode(obfuscatedProfileId));
                    BlackLog.showLogD(TAG, "convertPurchasObfuscatedProfileIdOfToDeveloperPayload -> obfuscatedProfileId:["+obfuscatedProfileId+"] =>> payloadOrderId:["+payloadOrderId+"]");
                    return payloadOrderId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 查询商品列表对应的所有商品信息
     *
     * @param activity
     * @param ids
     * @param callback
     */
    public void getInappProducts(Context activity, ArrayList<String> ids, ISDK.Callback<HashMap<String, String>> callback) {
        // Equivalent to getProducts with the type fixed to BillingClient.SkuType.INAPP; a new
        // SkuDetailHelper is created for each query.
        new SkuDetailHelper().queryJsonDetails(activity, ids, BillingClient.SkuType.INAPP, callback);
    }

    public void getProducts(Context activity, ArrayList<String> ids, String productType, ISDK.Callback<HashMap<String, String>> callback) {
        new SkuDetailHelper().queryJsonDetails(activity, ids, productType, callback);
    }

    public void init(Context context) {
        // super.init runs before the class check, so ClassRunChecker is initialised even when the
        // check then fails and nothing else happens.
        super.init();
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        if (context != null) {
            // Pending orders are resubmitted before processing is triggered, the same order the
            // receiver uses; a null Context skips both steps and the receiver registration.
            IabRefillOrderHelper.getInstance().resubmitOrder(context);
            OrdersHandler.triggerProcessing(context);

            registerReceiver(context);
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement caller, Class... classes) {
        try {
            // The caller frame and a list of Play services and Tasks classes are passed to
            // ClassRunChecker; if loading any of them fails with NoClassDefFoundError, or anything
            // else throws, a warning is logged and false is returned, which quickLogin and
            // startLogin report as ERROR_GOOGLE_PLAY_MISSING_FRAME.
            return super.isClassRun(caller, AdvertisingIdClient.class, SmsRetrieverClient.class,
                    GoogleAuthUtil.class, GoogleApiAvailability.class,
                    GoogleApiAvailabilityLight.class, DetectedActivity.class,
                    PlaceReport.class,
                    Task.class//googleTask
            );
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }

        return false;
    }


    private boolean checkPlayServices(final Activity act) {

        // Only SUCCESS returns true; every other result code returns false after showing the user
        // a dialog or a toast.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        // 检测设备上的Google Play services是否可用
        final int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(act);
        CustomLog.showLogI("Google PlayServices Available Code = " + resultCode);
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else if (ConnectionResult.SERVICE_MISSING == resultCode || ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == resultCode ||
                ConnectionResult.SERVICE_DISABLED == resultCode
        ) {
            // For these three codes Google's own error dialog is shown, with the
            // ERROR_GOOGLE_PLAY_OUTDATED state as its request code, and cancelling it shows a
            // toast. getErrorDialog can return null, in which case nothing is shown.
            Dialog errorDialog = GoogleApiAvailability.getInstance()
                    .getErrorDialog(act, resultCode,
                            ErrorCodes.ERROR_GOOGLE_PLAY_OUTDATED.getState(),
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    CustomLog.Toast(act, ErrorCodes.ERROR_GOOGLE_PLAY_OUTDATED
                                            .getState() + " : " + ErrorCodes.ERROR_GOOGLE_PLAY_OUTDATED.getMsg());
                                }
                            });
            if (errorDialog != null) {
                errorDialog.show();
            }
        } else {
            // Any other result code gets only a toast with the same error state and message.
            CustomLog.Toast(act, ErrorCodes.ERROR_GOOGLE_PLAY_OUTDATED
                    .getState() + " : " + ErrorCodes.ERROR_GOOGLE_PLAY_OUTDATED.getMsg());
        }
        return false;
    }


    // 是否已经登录？
    public boolean isLogined(Context context) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return false;
        }
        // Only the class check applies here, not the Play services check, so this call never shows
        // a dialog or toast.
        boolean isSignedIn = SignInHelper.getInstance().isSignedIn(context);
        BlackLog.showLogD(TAG, "isLogined() " + isSignedIn);
        return isSignedIn;
    }

    public void logOut(Activity activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG, "signOut() ");
        // Sign-out is skipped when Play services is unavailable; the only feedback is the dialog
        // or toast from checkPlayServices.
        if (checkPlayServices(activity)) {
            SignInHelper.getInstance().signOut(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to SignInHelper without the class check or any filtering by request code.
        SignInHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void quickLogin(Activity activity, final ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            // When the class check fails, the callback receives ERROR_GOOGLE_PLAY_MISSING_FRAME
            // even if the activity is null.
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_GOOGLE_PLAY_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());

        // With a null activity or callback nothing is reported to any callback; only an error log
        // line is written.
        if (activity != null && callback != null) {
            if (checkPlayServices(activity)) {
                GoogleSignInAccount lastAccount = SignInHelper.getInstance().getLastAccount(activity);
                if (lastAccount != null) {
                    // The cached account is refreshed silently, so a current ID token is returned
                    // without any UI; a failed refresh is reported as no account.
                    SignInHelper.getInstance().silentSignIn(activity, callback, new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ErrorCodes.ERROR_GOOGLE_SIGNIN_RESULT_NULL);
                        }
                    });
                } else {
                    // Without a cached account, quick login cannot continue without UI, so the
                    // caller is told the sign-in result is null.
                    callback.onError(ErrorCodes.ERROR_GOOGLE_SIGNIN_RESULT_NULL);
                }
            } else {
                // checkPlayServices has already shown its dialog or toast; the callback still
                // receives the outdated error.
                callback.onError(ErrorCodes.ERROR_GOOGLE_PLAY_OUTDATED);
            }
        } else {
            BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
        }
    }

    public void startLogin(Activity activity, ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_GOOGLE_PLAY_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
        if (activity != null && callback != null) {
            if (checkPlayServices(activity)) {
                // Unlike quickLogin, this path calls SignInHelper.signIn even when no previous
                // account exists.
                SignInHelper.getInstance().signIn(activity, callback);
            } else {
                callback.onError(ErrorCodes.ERROR_GOOGLE_PLAY_OUTDATED);
            }
        } else {
            BlackLog.showLogE(TAG, "startLogin() called with null arguments");
        }

    }

    /**
     * 选择谷歌订阅升级替换
     *
     * @param activity
     * @param order
     * @param callback
     */
    public void startSubChangeOrder(Activity activity, IabOrderInfo order,  String productType, ISDK.Callback<String> callback) {
        // A new SubsHelper is created for each call, so no state is kept here between subscription
        // operations.
        new SubsHelper().startChangeOrder(activity, order, productType, callback);
    }

    /**
     * 启动订阅下单
     *
     * @param activity
     * @param order
     */
    public void startSubsBuy(Activity activity, IabOrderInfo order, ISDK.Callback<String> callback) {
        new SubsHelper().startOrder(activity, order, callback);
    }

    /**
     * 启动谷歌Tips 升级替换价格
     *
     * @param activity
     * @param order
     * @param callback
     */
    public void startTipsSubPriceChange(Activity activity, IabOrderInfo order, ISDK.Callback<String> callback) {
        new SubsHelper().startPriceChange(activity, order, callback);
    }

    public void startInAppBuy(Activity activity, IabOrderInfo order, ISDK.Callback<String> callback) {

        // In-app purchases go through a fresh BillingHelper; none of the purchase or product
        // methods run the class check or the Play services check in this class.
        new BillingHelper().startPurchase(activity, order, callback);
    }

    public void registerReceiver(Context context) {
        if (context == null) {
            BlackLog.showLogE(TAG, "registerReceiver Context == null");
            return;
        }
        if (purchaseReceiver == null) {
            purchaseReceiver = new PurchasesUpdatedReceiver();
        }
        // Listens on the given Context for the Play Store's purchases-updated broadcast action.
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(purchaseReceiver, intentFilter);
        BlackLog.showLogI(TAG, "registerReceiver success !");
    }

    public void unRegisterReceiver(Context context) {
        if (context == null) {
            BlackLog.showLogE(TAG, "unRegisterReceiver Context == null");
            return;
        }
        if (purchaseReceiver != null) {
            // The field is kept after unregistering, so a later registerReceiver reuses the same
            // receiver object.
            context.unregisterReceiver(purchaseReceiver);
        }
        BlackLog.showLogI(TAG, "unRegisterReceiver over !");
    }

    class PurchasesUpdatedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BlackLog.showLogI(TAG, "PurchasesUpdatedReceiver onReceive intent -> " + (intent == null ? "Null" : intent.toString()));
            // Each broadcast repeats the start-up steps of init, resubmitting pending orders and
            // then triggering order processing, using the Context the broadcast arrived on.
            IabRefillOrderHelper.getInstance().resubmitOrder(context);
            OrdersHandler.triggerProcessing(context);
        }
    }
}
