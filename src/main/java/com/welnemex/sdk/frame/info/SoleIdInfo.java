/*
 * Keeps two advertising identifiers in shared preferences and derives a device ID from them. The
 * stored ID is filled by the initGoogleAdId overloads, from a supplied value or from
 * AdvertisingIdClient, and once non-empty these methods never overwrite it. The real ID is written
 * by initRealGoogleAdId from the AdjustApi result. getUuId prefers the stored ID, then the Android
 * ID, else returns an empty string.
 */
package com.welnemex.sdk.frame.info;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.data.DeviceUtils;
import com.black.tools.data.SharedPreUtils;
import com.black.tools.log.BlackLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustApi;
import com.welnemex.sdk.frame.ISDK;

import java.io.IOException;

public class SoleIdInfo {
    /**
     * Separate keys let the stored and the real advertising ID be saved and read independently.
     */
    private interface Config {
        String _KEY_SDK_GOOGLE_AD_ID = "SoleIdInfo_SDK_GOOGLE_AD_ID";
        String _KEY_SDK_REAL_GOOGLE_AD_ID = "SoleIdInfo_SDK_REAL_GOOGLE_AD_ID";
    }

    /**
     * Does nothing; no setup is needed before the other methods.
     */
    public static void init(Context ctx) {
    }


    /**
     * Null context gives null; a missing value gives the default "".
     */
    public static String getGoogleAdIdFromSP(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String googleAdId = SharedPreUtils.getString(ctx, Config._KEY_SDK_GOOGLE_AD_ID, "");
        return googleAdId;
    }

    public static String getRealGoogleAdIdFromSP(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String googleAdId = SharedPreUtils.getString(ctx, Config._KEY_SDK_REAL_GOOGLE_AD_ID, "");
        return googleAdId;
    }

    /**
     * Example: no stored ad ID but an Android ID present returns the Android ID; if both are
     * empty, "" is returned and an error is logged.
     */
    public static String getUuId(Context ctx) {
        String uuid = "";
        String googleAdId = getGoogleAdIdFromSP(ctx);
        if (TextUtils.isEmpty(googleAdId)) {
            String androidId = DeviceUtils.getAndroidId(ctx);
            if (TextUtils.isEmpty(androidId)) {
                BlackLog.showLogE("getUuId error");
                return uuid;
            } else {
                BlackLog.showLogD("getUuId androidId = " + androidId);
                uuid = androidId;
            }
        } else {
            BlackLog.showLogD("getUuId googleAdId = " + googleAdId);
            uuid = googleAdId;
        }
        return uuid;
    }

    /**
     * 禁止主线程调用, 获取广告ID可能一直阻塞
     *
     * @param ctx
     */
    @Deprecated
    public static String initGoogleAdId(Context ctx) {
        // A stored value short-circuits the blocking lookup.
        String googleAdId = getGoogleAdIdFromSP(ctx);
        if (TextUtils.isEmpty(googleAdId)) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                googleAdId = adInfo.getId();
                if (!TextUtils.isEmpty(googleAdId)) {
                    SharedPreUtils.putString(ctx, Config._KEY_SDK_GOOGLE_AD_ID, googleAdId);
                }
                // Returns whatever getId gives, but stores it only when non-empty, so an empty
                // result is retried next time.
                return googleAdId;
            } catch (IllegalStateException e) {
                BlackLog.showLogW("IllegalStateException -> " + e.toString());
            } catch (GooglePlayServicesRepairableException e) {
                BlackLog.showLogW("GooglePlayServicesRepairableException -> " + e.toString());
            } catch (IOException e) {
                BlackLog.showLogW("IOException -> " + e.toString());
            } catch (GooglePlayServicesNotAvailableException e) {
                BlackLog.showLogW("GooglePlayServicesNotAvailableException -> " + e.toString());
            } catch (Exception e) {
                BlackLog.showLogW("Exception -> " + e.toString());
            }
            // Any exception from the lookup is logged and yields "", with nothing stored.
            return "";
        }
        return googleAdId;
    }


    /**
     * Non-empty results are stored before the callback runs; the callback may be null and receives
     * the data unchanged.
     */
    public static void initRealGoogleAdId(final Context ctx, final ISDK.Callback<String> callback) {
        AdjustApi.getInstance().getAdjustGoogleAdId(ctx, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    SharedPreUtils.putString(ctx, Config._KEY_SDK_REAL_GOOGLE_AD_ID, data);
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                if (callback != null) {
                    callback.onError(info);
                }
            }
        });
    }

    /**
     * Order: a stored ID wins, then the supplied adid, then a blocking lookup on the calling
     * thread.
     */
    public static void initGoogleAdId(final Context ctx, String adid) {
        String googleAdId = getGoogleAdIdFromSP(ctx);
        if (!TextUtils.isEmpty(googleAdId)) {
            BlackLog.showLogD("googleAdIdFromSP -> " + googleAdId);
            return;
        } else {
            BlackLog.showLogD("googleAdIdFromSP is Empty, so start Thread~ ");
        }
        // A supplied adid is stored directly, skipping the Play services lookup.
        if (!TextUtils.isEmpty(adid)) {
            SharedPreUtils.putString(ctx, Config._KEY_SDK_GOOGLE_AD_ID, adid);
            return;
        }
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            googleAdId = adInfo.getId();
            if (!TextUtils.isEmpty(googleAdId)) {
                SharedPreUtils.putString(ctx, Config._KEY_SDK_GOOGLE_AD_ID, googleAdId);
            }
        } catch (IllegalStateException e) {
            BlackLog.showLogW("IllegalStateException -> " + e.toString());
        } catch (GooglePlayServicesRepairableException e) {
            BlackLog.showLogW("GooglePlayServicesRepairableException -> " + e.toString());
        } catch (IOException e) {
            BlackLog.showLogW("IOException -> " + e.toString());
        } catch (GooglePlayServicesNotAvailableException e) {
            BlackLog.showLogW("GooglePlayServicesNotAvailableException -> " + e.toString());
        } catch (Exception e) {
            BlackLog.showLogW("Exception -> " + e.toString());
        }
    }
}
