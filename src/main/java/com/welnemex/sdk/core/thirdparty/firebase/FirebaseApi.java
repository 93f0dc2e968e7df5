/*
 * Wraps Firebase setup and lookups behind a lazily created singleton: default app initialization,
 * analytics and Crashlytics setup, dynamic link retrieval, and push ID and token reads. Most
 * public methods first pass a stack frame to the overriding isClassRun, which checks a fixed list
 * of Firebase classes, and return early with an empty string or a cancel callback when it fails.
 * init or initFromRes creates the default FirebaseApp when none exists, which the Firebase
 * getInstance calls here expect. Asynchronous results come back through ISDK.Callback, whose
 * onCancel, onSuccess and onError carry the three outcomes.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.black.tools.log.BlackLog;
import com.google.android.gms.measurement.AppMeasurementReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseAppLifecycleListener;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.SoleIdInfo;

import java.util.List;

/**
 * Firebase Push 服务类
 */
public class FirebaseApi extends ClassRunChecker {
    private final static String TAG = FirebaseApi.class.getSimpleName();

    private static FirebaseApi instance = null;

    private FirebaseApi() {
        super();
    }

    /**
     * Calls the overriding isClassRun, which ignores the classes passed here and checks its own
     * fixed list; a missing class or other exception is logged and counts as false.
     */
    private boolean isFirebaseClassRun(StackTraceElement stackTraceElement) {
        try {
            return isClassRun(stackTraceElement, FirebaseAnalytics.class, FirebaseCrashlytics.class);
        } catch (NoClassDefFoundError | Exception Ne) {
            BlackLog.showLogW(TAG, Ne.toString());
        }
        return false;
    }

    /**
     * Lazily creates the single instance with a second null check under the class lock, so threads
     * racing past the first check still build only one.
     */
    public static FirebaseApi getInstance() {
        if (instance == null) {
            synchronized (FirebaseApi.class) {
                if (instance == null) {
                    instance = new FirebaseApi();
                }
            }
        }
        return instance;
    }

    /**
     * Reads any pending dynamic link from the intent asynchronously; a failed class check calls
     * onCancel at once. The listeners are tied to the activity, so the Tasks API drops them once
     * that activity stops and no callback fires after that.
     */
    public void getDynamicLink(final Activity activity, Intent intent, final ISDK.Callback<Uri> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // No pending link still counts as a successful task but ends here without
                        // invoking the callback, so the caller gets no answer in that case.
                        if (pendingDynamicLinkData == null) {
                            BlackLog.showLogW(TAG, "getDynamicLink:onSuccess -> pendingDynamicLinkData == null");
                            return;
                        }
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        BlackLog.showLogI(TAG, "getDynamicLink:onSuccess -> deepLink:" + deepLink);
                        if (callback != null) {
                            callback.onSuccess(deepLink);
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        BlackLog.showLogW(TAG, "getDynamicLink:onFailure -> " + e.toString());
                        if (callback != null) {
                            // Any failure is reported as ERROR_NULL_RESPONSE; the exception itself
                            // only reaches the log.
                            callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                        }
                    }
                });
    }

    /**
     * Returns the instance ID, or the empty string when the class check fails or the lookup
     * throws, since that exception is swallowed.
     */
    public String getPushId() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return "";
        }
        String pushId = "";
        try {
            pushId = FirebaseInstanceId.getInstance().getId();
        } catch (Exception Ex) {
        }
        BlackLog.showLogI(TAG, "Firebase PushId = " + pushId);
        return pushId;
    }

    /**
     * Synchronous token read; an exception leaves the empty string, and whatever getToken returns
     * is logged and passed back unchanged.
     */
    @Deprecated
    public String getPushToken() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return "";
        }
        String pushToken = "";
        try {
            pushToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception Ex) {
        }
        BlackLog.showLogI(TAG, "Firebase PushToken = " + pushToken);
        return pushToken;
    }

    /**
     * Requests the instance ID result asynchronously and hands the token to onSuccess only when it
     * is non-empty; an empty token or an exception while starting the request gives onCancel.
     */
    public void getPushTokenNew(final ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // A failed task is only logged; the callback is not invoked for it.
                            if (!task.isSuccessful()) {
                                BlackLog.showLogW(TAG, "getInstanceId failed -> " + task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String pushToken = task.getResult().getToken();
                            BlackLog.showLogI(TAG, "Firebase getPushTokenNew PushToken = " + pushToken);

                            if (TextUtils.isEmpty(pushToken)) {
                                if (callback != null) {
                                    callback.onCancel();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(pushToken);
                                }
                            }
                        }
                    });
        } catch (Exception Ex) {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Calls the base init before the class check, so base initialization happens even when the
     * check fails. When no FirebaseApp is registered the default app is built from GameConfig
     * values, otherwise the existing app's options are logged, and both paths enable default data
     * collection and add a listener that logs deletion. Errors in that block are only logged;
     * analytics and Crashlytics are set up after the try, so an exception there reaches the
     * caller.
     */
    public void init(Context context) {
        super.init();
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(stackTraceElement)) {
            return;
        }
        try {
            List<FirebaseApp> apps = FirebaseApp.getApps(context);
            // An empty list means no app has been initialized for this context yet, so the options
            // are assembled from GameConfig.
            if (apps.isEmpty()) {
                BlackLog.showLogW(TAG, "getApps Empty");
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();

                builder.setApiKey(GameConfig.getFirebaseApiKey());
                builder.setApplicationId(GameConfig.getFirebaseApplicationId());
                builder.setDatabaseUrl(GameConfig.getFirebaseDatabaseUrl());
                builder.setGcmSenderId(GameConfig.getFirebaseGcmSenderId());
                builder.setProjectId(GameConfig.getFirebaseProjectId());
                builder.setStorageBucket(GameConfig.getFirebaseStorageBucket());

                // initializeApp without a name registers the default app, which
                // FirebaseApp.getInstance and the other getInstance calls resolve to.
                FirebaseApp firebaseApp = FirebaseApp.initializeApp(context, builder.build());
                firebaseApp.setDataCollectionDefaultEnabled(true);
                firebaseApp.addLifecycleEventListener(new FirebaseAppLifecycleListener() {
                    @Override
                    public void onDeleted(@NonNull String s, @NonNull FirebaseOptions firebaseOptions) {
                        BlackLog.showLogI(TAG, "FirebaseAppEmpty LifecycleEventListener.onDeleted called -> s:" + s + " firebaseOptions:" + firebaseOptions.toString());
                    }
                });
                BlackLog.showLogI(TAG, "FirebaseAppEmpty initializeApp called -> getName:" + firebaseApp.getName()
                        + " toString:" + firebaseApp.toString() + " getPersistenceKey:" + firebaseApp.getPersistenceKey()
                        + " toString:" + firebaseApp.getOptions().toString());
            } else {
                BlackLog.showLogD(TAG, "getApps UnEmpty");
                // FirebaseApp.getInstance returns the default app and throws if only named apps
                // exist; the catch below then logs it.
                FirebaseApp firebaseApp = FirebaseApp.getInstance();
                FirebaseOptions firebaseOptions = firebaseApp.getOptions();
                BlackLog.showLogD(TAG, "ApiKey -> " + firebaseOptions.getApiKey());
                BlackLog.showLogD(TAG, "ApplicationId -> " + firebaseOptions.getApplicationId());
                BlackLog.showLogD(TAG, "DatabaseUrl -> " + firebaseOptions.getDatabaseUrl());
                BlackLog.showLogD(TAG, "GcmSenderId -> " + firebaseOptions.getGcmSenderId());
                BlackLog.showLogD(TAG, "ProjectId -> " + firebaseOptions.getProjectId());
                BlackLog.showLogD(TAG, "StorageBucket -> " + firebaseOptions.getStorageBucket());

                firebaseApp.setDataCollectionDefaultEnabled(true);
                firebaseApp.addLifecycleEventListener(new FirebaseAppLifecycleListener() {
                    @Override
                    public void onDeleted(@NonNull String s, @NonNull FirebaseOptions firebaseOptions) {
                        BlackLog.showLogI(TAG, "FirebaseApp LifecycleEventListener.onDeleted called -> s:" + s + " firebaseOptions:" + firebaseOptions.toString());
                    }
                });
                BlackLog.showLogI(TAG, "FirebaseApp initializeApp called -> getName:" + firebaseApp.getName()
                        + " toString:" + firebaseApp.toString() + " getPersistenceKey:" + firebaseApp.getPersistenceKey()
                        + " toString:" + firebaseApp.getOptions().toString());
            }
        } catch (Exception Ex) {
            BlackLog.showLogE(TAG, "FirebaseApp -> Exception:" + Ex.toString());
        }

        // Runs even when the try block failed, and switches analytics collection on explicitly.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Placed after app setup because FirebaseCrashlytics.getInstance needs the default app.
        FirebaseCrashlytics.getInstance().setUserId(SoleIdInfo.getGoogleAdIdFromSP(context));
    }

    /**
     * 使用 Res 资源配置 GoogleServicesJson 初始化
     */
    public void initFromRes(Context context) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(stackTraceElement)) {
            return;
        }
        try {
            // Unlike init, this path skips the base init, does not touch analytics or Crashlytics,
            // and leaves an existing app as it is; exceptions are dropped without a log.
            List<FirebaseApp> apps = FirebaseApp.getApps(context);
            if (apps.isEmpty()) {
                FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
            }
        } catch (Exception Ex) {
        }
    }

    /**
     * Delegates with a fixed list of Firebase app, analytics, instance ID, messaging and
     * measurement classes in place of any passed ones. The class literals sit inside the try, so a
     * missing class surfaces as NoClassDefFoundError, which is logged as a warning and makes the
     * check false.
     */
    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, Class... ignoredClass) {
        try {
            return super.isClassRun(stackTraceElement, FirebaseApp.class, FirebaseAnalytics.class
                    , FirebaseInstanceIdReceiver.class, FirebaseInstanceIdInternal.class
                    , FirebaseMessaging.class, com.google.firebase.messaging.FirebaseMessagingService.class
                    , AppMeasurementReceiver.class, AnalyticsConnector.class, AnalyticsConnectorImpl.class);
        } catch (NoClassDefFoundError | Exception Ne) {
            BlackLog.showLogW(TAG, Ne.toString());
        }
        return false;
    }

    /**
     * Checks through isFirebaseClassRun, which lands on the same fixed class list, then sets the
     * Crashlytics user id directly, replacing the advertising id set in init.
     */
    public void setCrashlyticsUserIdentifier(String userIdentifier) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
        if (!isFirebaseClassRun(stackTraceElement)) {
            return;
        }
        FirebaseCrashlytics.getInstance().setUserId(userIdentifier);
    }

}
