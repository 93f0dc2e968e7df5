/*
 * Wraps Amazon sign-in and Amazon in-app purchases behind a lazily created singleton. Public entry
 * points first check that an Amazon API key is configured and the Amazon library classes load, and
 * they return early otherwise; startLogin and the buy methods then report
 * ERROR_AMAZON_MISSING_FRAME to a callback they were given. Login first asks
 * AuthorizationManager.getToken for a cached token and falls back to an interactive authorize
 * request, whose result reaches the caller through a single AuthorizeListener registered on the
 * shared RequestContext. requestContext is created in onCreate or lazily at login, and onResume
 * forwards to it and to IapConsumablesHelper. Purchases go to IapConsumablesHelper, which init
 * sets up.
 */
package com.welnemex.sdk.core.thirdparty.amazon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.ResponseReceiver;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.amazon.iap.IapConsumablesHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class AmazonApi extends ClassRunChecker {
    private static final String TAG = "AmazonApi";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AmazonApi instance;

    /**
     * Shared by onCreate, onResume and the login listener methods. It stays null until onCreate or
     * registerLoginListener creates it from the application context.
     */
    private RequestContext requestContext = null;

    private AmazonApi(){
    }

    /**
     * Element 2 of the current stack trace is the method that called init, passed on so a failed
     * check can log the caller's name.
     */
    public void init(final Context context){
        super.init(false);//下面需要特殊处理
        // The purchase helper is initialized only when the pay check passes, meaning the API key
        // is set and both WorkflowActivity and ResponseReceiver resolve.
        if(isPayClassRun(Thread.currentThread().getStackTrace()[2])){
            IapConsumablesHelper.getInstance().initialize(context);
        }
    }

    /**
     * An empty Amazon API key returns false and logs the caller's method name. Otherwise it defers
     * to the base check with WorkflowActivity plus the first extra class when that class is
     * non-null; any further extra classes are ignored. NoClassDefFoundError is caught because
     * evaluating WorkflowActivity.class without the Amazon library on the classpath throws it, and
     * this turns that case into false.
     */
    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... checkClass){
        try {
            if(TextUtils.isEmpty(GameConfig.getAmazonApiKey())){
                BlackLog.showLogE(TAG, "isClassRun -> "+TAG+".getInstance()."+stackTraceElement.getMethodName()+"()");
                return false;
            }else if(checkClass != null && checkClass.length > 0 && checkClass[0]!=null){
                return super.isClassRun(stackTraceElement, WorkflowActivity.class, checkClass[0]);
            }else{
                return super.isClassRun(stackTraceElement, WorkflowActivity.class);
            }
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

    /**
     * Adds ResponseReceiver to the required classes. The class literal is evaluated here, before
     * isClassRun's own guard, so this method needs its own catch for a missing purchasing library.
     */
    public boolean isPayClassRun(StackTraceElement stackTraceElement){
        try {
            return isClassRun(stackTraceElement, ResponseReceiver.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the inner
     * check stops two threads from both constructing one.
     */
    public static AmazonApi getInstance(){
        if(instance == null){
            synchronized (AmazonApi.class) {
                if(instance == null) {
                    instance = new AmazonApi();
                }
            }
        }
        return instance;
    }
    /**
     * Creates requestContext only once from the application context; later calls keep the first
     * one.
     */
    public void onCreate(Activity act){
        if(!isClassRun(Thread.currentThread().getStackTrace()[2])){
            return;
        }
        BlackLog.showLogD(TAG, "onCreate()");
        if(this.requestContext == null){
            this.requestContext = RequestContext.create(act.getApplicationContext());
        }
    }
    public void onDestroy(Activity act){
        if(!isClassRun(Thread.currentThread().getStackTrace()[2])){
            return;
        }
        BlackLog.showLogD(TAG, "onDestroy()");
    }
    public void onResume(Activity act){
        if(!isClassRun(Thread.currentThread().getStackTrace()[2])){
            return;
        }
        BlackLog.showLogD(TAG, "onResume()");
        // The null check covers onResume being called when onCreate never created the context.
        if(requestContext != null)
            requestContext.onResume();
        // The purchase helper is resumed without the pay-class check, which guards only init and
        // the buy methods.
        IapConsumablesHelper.getInstance().onResume();
    }

    public void signOut(Context context){
        if(!isClassRun(Thread.currentThread().getStackTrace()[2])){
            return;
        }
        BlackLog.showLogD(TAG, "signOut()");
        // Both sign-out results are ignored, so the caller gets no confirmation.
        AuthorizationManager.signOut(context.getApplicationContext(), new Listener<Void, AuthError>() {
            @Override
            public void onSuccess(Void response) {
            }

            @Override
            public void onError(AuthError ae) {
            }
        });
    }
    /*********************************************************************************************
     *
     * 登陆
     *
     */
    private AuthorizeListener authorizeListener = null;
    /**
     * Returns true when there is nothing to remove or removal succeeded. The field is cleared only
     * after a successful unregister, so a failed one leaves it set and returns false; the callers
     * shown ignore this result.
     */
    private boolean unRegisterLoginListener(){
        BlackLog.showLogD(TAG, "unRegisterLoginListener()");
        if(requestContext == null){
            return true;
        }else if(authorizeListener == null){
            return true;
        }else if(requestContext.unregisterListener(authorizeListener)){
            authorizeListener = null;
            return true;
        }else{
            return false;
        }
    }
    /**
     * This builds an authorization request and authorize the user.
     */
    private void startAuthorizationRequest(final Activity act, final ISDK.Callback<String> loginCallback){
        // The listener is registered before authorize() so the result cannot arrive with no
        // listener to receive it. registerLoginListener also creates requestContext if it is
        // still null.
        registerLoginListener(act, loginCallback);
        // Requests the same profile and postal code scopes that startLogin asks getToken for.
        AuthorizationManager.authorize(
                new AuthorizeRequest.Builder(requestContext)
                        .addScopes(ProfileScope.profile(), ProfileScope.postalCode())
                        .build()
        );
    }
    /**
     * A null activity returns false and registers nothing. Otherwise any earlier listener is
     * removed first, so only one login callback is attached. Each outcome is delivered on the
     * activity's UI thread, and the listener then unregisters itself.
     */
    private boolean registerLoginListener(final Activity act, final ISDK.Callback<String> loginCallback){
        BlackLog.showLogD(TAG, "registerLoginListener()");
        if(act == null){
            return false;
        }else{
            //初始化requestContext
            if(this.requestContext == null){
                this.requestContext = RequestContext.create(act.getApplicationContext());
            }
            // Removes the listener from an earlier login attempt so its callback cannot fire for
            // this one.
            unRegisterLoginListener();

            BlackLog.showLogD(TAG, "registerLoginListener() AmazonRequest -> "+requestContext.toString());
            // The assignment inside the call keeps a reference so unRegisterLoginListener can
            // remove exactly this listener later.
            requestContext.registerListener(authorizeListener =new AuthorizeListener() {
                @Override
                public void onCancel(final AuthCancellation authCancellation) {
                    BlackLog.showLogD(TAG, "LoginAuthorizeListener onCancel()");
                    if(loginCallback != null){
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginCallback.onCancel();
                            }
                        });
                    }
                    unRegisterLoginListener();
                }
                @Override
                public void onError(final AuthError authError) {
                    BlackLog.showLogE(TAG, "LoginAuthorizeListener onError()");
                    if(loginCallback != null) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null AuthError yields the generic ERROR_AMAZON_LOGIN.
                                // Otherwise the same state code is paired with Amazon's message.
                                if (authError == null) {
                                    loginCallback.onError(ErrorCodes.ERROR_AMAZON_LOGIN);
                                } else {
                                    loginCallback.onError(new ErrorInfo(ErrorCodes.ERROR_AMAZON_LOGIN.getState(), authError.getMessage()));
                                }
                            }
                        });
                    }
                    unRegisterLoginListener();
                }
                @Override
                public void onSuccess(final AuthorizeResult result) {
                    BlackLog.showLogD(TAG, "LoginAuthorizeListener onSuccess()");
                    if(loginCallback != null){
                        // The user id is only logged; the caller receives the access token.
                        String userId = result.getUser().getUserId();
                        BlackLog.showLogD(TAG, "LoginAuthorizeListener onSuccess() userId:"+userId);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginCallback.onSuccess(result.getAccessToken());
                            }
                        });
                    }
                    unRegisterLoginListener();
                }
            });
        }
        return true;
    }

    /**
     * Fetches the Amazon user profile; both callbacks are empty, so the result is not used.
     */
    private void fetchUser(Context context) {
        User.fetch(context, new Listener<User, AuthError>() {
            /* fetch completed successfully. */
            @Override
            public void onSuccess(User user) {
            }
            /* There was an error during the attempt to get the profile. */
            @Override
            public void onError(AuthError ae) {
            }
        });
    }
    /**
     * If the class check fails, the callback gets ERROR_AMAZON_MISSING_FRAME. With a null callback
     * nothing happens at all, not even the token lookup.
     */
    public void startLogin(final Activity act, final ISDK.Callback<String> loginCallback){
        if(!isClassRun(Thread.currentThread().getStackTrace()[2])){
            if(loginCallback!=null){
                loginCallback.onError(ErrorCodes.ERROR_AMAZON_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "startLogin()");
        if(loginCallback!=null) {
            BlackLog.showLogD(TAG, "startLogin() AuthorizationManager.getToken ");
            AuthorizationManager.getToken(act, new Scope[]{ProfileScope.profile(), ProfileScope.postalCode()}, new Listener<AuthorizeResult, AuthError>() {
                @Override
                public void onSuccess(AuthorizeResult authorizeResult) {
                    // A null result is treated the same as an empty token, and both lead to
                    // interactive authorization.
                    final String accessToken = authorizeResult == null ? null : authorizeResult.getAccessToken();
                    if(TextUtils.isEmpty(accessToken)){//用户需要重新登陆
                        startAuthorizationRequest(act, loginCallback);
                    }else{
                        BlackLog.showLogD(TAG, "getToken onSuccess()");
                        // Cached-token path: the profile fetch is started and the token is
                        // delivered on the UI thread without waiting for the fetch.
                        fetchUser(act);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginCallback.onSuccess(accessToken);
                            }
                        });
                    }
                }
                @Override
                public void onError(AuthError authError) {
                    // Any getToken error falls back to interactive authorization instead of being
                    // reported to the caller.
                    startAuthorizationRequest(act, loginCallback);
                }
            });
        }
    }
    /*********************************************************************************************
     *
     * 支付
     *
     */
    public void startInAppBuy(final Activity act, final IabOrderInfo order, final ISDK.Callback<String> buyCallback){
        // order must be non-null because its fields are read for the log. The purchase result
        // reaches buyCallback through IapConsumablesHelper.
        if(!isPayClassRun(Thread.currentThread().getStackTrace()[2])){
            if(buyCallback != null){
                buyCallback.onError(ErrorCodes.ERROR_AMAZON_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "startInAppBuy() sdkOrder:"+order.orderId+" productId:"+order.productId);
        IapConsumablesHelper.getInstance().purchaseInApp(act, order, buyCallback);
    }
    /**
     * Subscription counterpart of startInAppBuy, with the same pay-class check, error code and
     * non-null order requirement.
     */
    public void startSubsBuy(final Activity act, final IabOrderInfo order, final ISDK.Callback<String> buyCallback){
        if(!isPayClassRun(Thread.currentThread().getStackTrace()[2])){
            if(buyCallback != null){
                buyCallback.onError(ErrorCodes.ERROR_AMAZON_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "startSubsBuy() sdkOrder:"+order.orderId+" productId:"+order.productId);
        IapConsumablesHelper.getInstance().purchaseSubscription(act, order, buyCallback);
    }
}
