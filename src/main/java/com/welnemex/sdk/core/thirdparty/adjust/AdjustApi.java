package com.welnemex.sdk.core.thirdparty.adjust;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeviceIdsRead;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Adjust attribution: start-up from GameConfig's app token and secret, session pauses, push token,
 * achievement events (empty event tokens are ignored) and the Google ad id.
 */
public class AdjustApi extends ClassRunChecker {
    private final static String TAG = AdjustApi.class.getSimpleName();

    private static AdjustApi instance = null;
    private boolean started = false;

    private AdjustApi() {
        super();
    }

    public static AdjustApi getInstance() {
        if (instance == null) {
            synchronized (AdjustApi.class) {
                if (instance == null) {
                    instance = new AdjustApi();
                }
            }
        }
        return instance;
    }

    private boolean isAdjustRun() {
        try {
            return started && isClassRun(Thread.currentThread().getStackTrace()[2], Adjust.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }

    public void init(Application app) {
        String appToken = GameConfig.getAdjustAppToken();
        if (TextUtils.isEmpty(appToken)) {
            BlackLog.showLogW(TAG, "init -> adjust app token is empty");
            return;
        }
        try {
            AdjustConfig config = new AdjustConfig(app, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            // The app secret is "secretId,info1,info2,info3,info4".
            String[] secret = TextUtils.isEmpty(GameConfig.getAdjustAppSecret()) ? new String[0] : GameConfig.getAdjustAppSecret().split(",");
            if (secret.length == 5) {
                config.setAppSecret(Long.parseLong(secret[0].trim()), Long.parseLong(secret[1].trim()), Long.parseLong(secret[2].trim()),
                        Long.parseLong(secret[3].trim()), Long.parseLong(secret[4].trim()));
            }
            Adjust.onCreate(config);
            started = true;
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, "init -> " + e);
        }
    }

    public void onResume() {
        if (isAdjustRun()) Adjust.onResume();
    }

    public void onPause() {
        if (isAdjustRun()) Adjust.onPause();
    }

    public void updatePushToken(String pushToken, Context context) {
        if (!TextUtils.isEmpty(pushToken) && isAdjustRun()) Adjust.setPushToken(pushToken, context);
    }

    public void sendEvent(String eventToken) {
        sendEvent(eventToken, null);
    }

    /** The value is the order id of a payment, which lets Adjust drop duplicates. */
    public void sendEvent(String eventToken, String orderId) {
        if (TextUtils.isEmpty(eventToken) || !isAdjustRun()) return;
        AdjustEvent event = new AdjustEvent(eventToken);
        if (!TextUtils.isEmpty(orderId)) event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }

    public void getAdjustGoogleAdId(Context context, final ISDK.Callback<String> callback) {
        if (!isAdjustRun()) {
            if (callback != null) callback.onCancel();
            return;
        }
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if (callback != null) callback.onSuccess(googleAdId);
            }
        });
    }
}
