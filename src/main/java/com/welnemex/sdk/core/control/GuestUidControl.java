/*
 * Keeps two device-level guest ids in local storage. The guest open id lives in an app file and is
 * mirrored to a file on the built-in SD card. The app guest open id lives only in a separate app
 * file. Each getter reads the stored value first. When nothing is found or reading throws, it
 * builds a new id from the advertising id plus six random lowercase letters, falls back to a
 * dashless random UUID, and persists the result. updateAppGuestState and clearAppOpenId both
 * remove the app guest id, and each removal is reported through LogReportControl.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.AccountApi;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.SoleIdInfo;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.UUID;

public class GuestUidControl {
    /**
     * acquiring user uid
     */
    private static String generateUuid() {
        // Returns a 32-character hex string, which is the random UUID with its four dashes
        // removed. On an exception it returns the empty string, which every caller treats as no
        // id.
        String uuidStr = "";
        try {
            UUID uuid = UUID.randomUUID();
            if (uuid != null) {
                uuidStr = uuid.toString().replace("-", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuidStr;
    }

    /**
     * Writes the guest open id to both the app file and the SD card file. Each write is tried on
     * its own, so one store can still hold the id if the other fails. An empty id writes nothing.
     */
    private static void saveOrUpdateUid(Context ctx, String uid) {
        BlackLog.showLogD("saveOrUpdateUid() called");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (saveGuestUid(ctx, uid)) {
            BlackLog.showLogD("guest uid is saved in the app file");
        }

        if (saveGuestUidToSdCard(ctx, uid)) {
            BlackLog.showLogD("guest uid is saved in the built-in sdcard file");
        }
    }

    /**
     * Builds a new guest open id as the advertising id, an underscore and six lowercase letters,
     * then stores it in both locations before returning it.
     */
    private static String generateAdIdUid(Context context) {
        String adId = "";
        try {
            // The advertising id lookup is a blocking call, and it throws when called on the main
            // thread or when Play services cannot serve it. Any exception resets the id to empty
            // so the UUID fallback below is used.
            adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            if (!TextUtils.isEmpty(adId)) {
                Random r = new SecureRandom();
                adId += "_";
                // nextInt(26) yields 0 to 25, so each appended char is 'a' to 'z'; for example an
                // offset of 2 appends 'c'.
                for (int i = 0; i < 6; i++) {
                    adId += (char) (r.nextInt(26) + 'a');
                }
                BlackLog.showLogI("Google ad id + _ + 6位随机小写字母 = " + adId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adId = "";
        }
        // An empty advertising id or a failed lookup falls back to the dashless UUID, which gets
        // no underscore suffix.
        if (TextUtils.isEmpty(adId)) {
            adId = generateUuid();
        }

        saveOrUpdateUid(context, adId);

        return adId;
    }

    /**
     * Returns the stored app guest open id, or generates and stores a new one when the file is
     * empty or reading throws. Unlike getOpenId, it has no SD card copy to fall back on.
     */
    public static String getAppOpenId(Context ctx) {
        BlackLog.showLogD("getAppOpenId() called");

        String appUid = "";
        try {
            appUid = readAppOpenId(ctx);
            BlackLog.showLogD("getAppUidFromAppFile->appUid=" + appUid);
            if (TextUtils.isEmpty(appUid)) {
                BlackLog.showLogD("cannot find app guest uid in the app file");
            } else {
                BlackLog.showLogD("find app guest uid in the app file");
            }
        } catch (Exception e) {
            e.printStackTrace();
            appUid = "";
        }

        if (TextUtils.isEmpty(appUid)) {
            appUid = generateAppUid(ctx);
            BlackLog.showLogI("generateAppUid -> appUid=" + appUid);
        }

        return appUid;
    }

    /**
     * Overwrites the app guest open id file with the given value. An empty value is not written
     * and yields false.
     */
    public static boolean saveAppOpenId(Context ctx, String appUid) {
        return saveAppUid(ctx, appUid);
    }

    /**
     * Looks up the guest open id in this order: app file, then SD card file, then a freshly
     * generated id. A value found only on the SD card is copied back into the app file, so the
     * next call finds it first.
     */
    public static String getOpenId(Context ctx) {
        BlackLog.showLogD("getOpenId() called");

        String uid = "";

        try {
            // 获取uid通过文件形式存储
            uid = getGuestUidFromAppFile(ctx);
            BlackLog.showLogD("getUidFromAppFile->uid=" + uid);
            if (TextUtils.isEmpty(uid)) {
                BlackLog.showLogD("cannot find guest uid in the app file");
                uid = getGuestUidFromSdCard(ctx);
                BlackLog.showLogD("getUidFromExSdCard->uid=" + uid);
                if (TextUtils.isEmpty(uid)) {
                    BlackLog.showLogD("cannot find guest uid in the built-in sdcard file");
                } else {
                    BlackLog.showLogD("find guest uid in the built-in sdcard file");
                    saveGuestUid(ctx, uid);
                }
            } else {
                BlackLog.showLogD("find guest uid in the app file");
            }
        } catch (Exception e) {
            // A read failure in either store is treated like a missing id, so a new id is
            // generated and written over both stores.
            e.printStackTrace();
            uid = "";
        }

        if (TextUtils.isEmpty(uid)) {
            uid = generateAdIdUid(ctx);
            BlackLog.showLogI("generateUid->uid=" + uid);
        }

        return uid;
    }

    public static String getGuestUidFromAppFile(Context ctx) {
        return FileCacheControl.readCache(ctx, IConfig.getSdkGuestOpenIdFileName());
    }


    private static String getGuestUidFromSdCard(Context ctx) {
        return SdCardFileHelper.readContent(ctx, IConfig.getSdkGuestOpenIdFileName());
    }

    /**
     * Removes the app guest open id once the server confirms the guest. It does nothing if no app
     * guest id is stored; otherwise it sends a guest login request and checks the signature of a
     * successful reply.
     */
    public static void updateAppGuestState(Context ctx) {
        String appOpenId = readAppOpenId(ctx);
        if (TextUtils.isEmpty(appOpenId)) {
            BlackLog.showLogW("updateAppGuestState -> GuestUidControl.getAppOpenId(ctx) is NULL");
            return;
        }
        ISDK.Callback<String> cb = new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                AccountApi.SignVerifyResponse response = new AccountApi.SignVerifyResponse(result);
                // getOpenId can itself generate and persist a new guest open id, so the signature
                // is checked against whatever guest id exists or is created at this point. A match
                // deletes the app guest id without the manual rate limit.
                if (response.checkSign(getOpenId(ctx))) {
                    clearAppOpenId(ctx, false);
                } else {
                    BlackLog.showLogW("updateAppGuestState -> response.checkSign(openId) = false" );
                }
            }

            // Cancel and error are ignored, so the app guest id stays stored and a later call can
            // try again.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(ErrorInfo error) {

            }
        };
        AccountApi.GuestLoginRequest request = new AccountApi.GuestLoginRequest(ctx);
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                cb.onCancel();
            }

            @Override
            public void onError(ErrorInfo error) {
                cb.onError(error);
            }

            @Override
            public void onSuccess(String result) {
                BaseEntity.Response response = new BaseEntity.Response(result);


                // A reply that parses but is not a success is turned into ERROR_NULL_RESPONSE,
                // which the inner callback ignores.
                if (response.isSuccess()) {
                    cb.onSuccess(result);
                } else {
                    cb.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                }
            }
        });
    }

    public static String readAppOpenId(Context ctx) {
        // 获取uid通过文件形式存储
        return FileCacheControl.readCache(ctx, IConfig.getSdkAppGuestOpenIdFileName());
    }

    /**
     * Shows the shared prompt dialog for the "clear_app_guest_info" action, and the dialog drives
     * the given callback. Nothing is cleared by this method itself.
     */
    public static void showClearAppGuestInfoPopUp(Activity act, ISDK.Callback<String> cb) {
        BlackLog.showLogD("askClearAppGuestInfoPopUp -> called ");
        PromptDialog.getInstance(act)

                .showActionWithCallback("clear_app_guest_info", cb)
                .show();
    }

    /**
     * Deletes the app guest open id and reports it. Returns true when there was nothing to delete
     * or the delete succeeded. Returns false when a manual request is throttled or the delete
     * fails.
     */
    public static boolean clearAppOpenId(Context ctx, boolean isManual) {
        BlackLog.showLogD("clearAppOpenId is called -> isManual:" + isManual);
        String openId = readAppOpenId(ctx);
        if (TextUtils.isEmpty(openId)) {
            return true;
        }
        int num = 0;
        long currentTimeMillis = System.currentTimeMillis();
        // Only manual clears are counted. Once 10 manual clears are recorded, each further one is
        // refused until an hour (3600000 ms) has passed since the last recorded one.
        if (isManual) {
            num = PrefsStore.getInt(ctx, "Clear_App_OpenId_Num", 0);
            if (num >= 10) {
                long lastTime = PrefsStore.getLong(ctx, "Clear_App_OpenId_Last_Time", 0L);
                // Example: num is 10, the last clear was at T, and now is T plus 20 minutes. That
                // gives 3600000 - 1200000 = 2400000 ms left, which the toast shows as minutes and
                // seconds.
                long remainingTime = 3600000L - (currentTimeMillis - lastTime);
                if (remainingTime > 0) {
                    String toastStr = "頻繁過ぎる操作のため、暫く待ってから再度実行してください。残り時間： " +
                            new SimpleDateFormat("mm分ss秒").format(remainingTime);
                    CustomLog.Toast(ctx, toastStr, true);
                    BlackLog.showLogW("clearAppOpenId -> num:" + num + " remainingTime:" + remainingTime
                            +" currentTimeMillis:" + currentTimeMillis +" lastTime:" + lastTime);
                    return false;
                } else {
                    BlackLog.showLogD("clearAppOpenId -> num:" + num );
                }
            }
        }

        BlackLog.showLogD("clearAppOpenId -> start clear ..." );
        // hasAppOpenIdInFile deletes the app guest id file and returns whether the delete
        // succeeded. So the counter and timestamp are updated only after a real deletion.
        if (hasAppOpenIdInFile(ctx)) {
            if (isManual) {
                num += 1;
                PrefsStore.putInt(ctx, "Clear_App_OpenId_Num", num);
                PrefsStore.putLong(ctx, "Clear_App_OpenId_Last_Time", currentTimeMillis);
                BlackLog.showLogD("clearAppOpenId put -> nowNum:" + num
                        +" currentTimeMillis:" + currentTimeMillis);
            }
            // The removed id read above is passed to reportLoginInfo, which sends it without a
            // user id check and without a callback.
            LogReportControl.reportLoginInfo(ctx, openId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 存储游客模式下的 uid
     * Google ad id + _ + 6位随机小写字母   (app_xxx_xxxxxx)
     */
    private static String generateAppUid(Context ctx) {
        // Builds the app guest open id from the advertising id cached in preferences, not from a
        // live lookup, giving app_ plus the ad id plus an underscore and six lowercase letters.
        // For example, an ad id "abc" could become "app_abc_qwerty".
        String adId = "";
        try {
            adId = SoleIdInfo.getGoogleAdIdFromSP(ctx);

            if (!TextUtils.isEmpty(adId)) {
                adId = "app_" + adId;
                Random r = new SecureRandom();
                adId += "_";
                for (int i = 0; i < 6; i++) {
                    adId += (char) (r.nextInt(26) + 'a');
                }
                BlackLog.showLogI("Google ad id + _ + 6位随机小写字母 = " + adId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adId = "";
        }
        // With no cached ad id, the dashless UUID is used without the app_ prefix. The result is
        // stored only in the app guest file, never on the SD card.
        if (TextUtils.isEmpty(adId)) {
            adId = generateUuid();
        }

        if (!TextUtils.isEmpty(adId)) {
            if (saveAppUid(ctx, adId)) {
                BlackLog.showLogD("app guest uid is saved in the app file");
            }
        }

        return adId;
    }

    private static boolean saveGuestUidToSdCard(Context ctx, String uid) {
        if (!TextUtils.isEmpty(uid)) {
            return SdCardFileHelper.saveContentToSdCard(ctx, IConfig.getSdkGuestOpenIdFileName(), uid);
        }
        return false;
    }

    private static boolean saveGuestUid(Context ctx, String uid) {
        if (!TextUtils.isEmpty(uid)) {
            return FileCacheControl.saveCache(ctx, IConfig.getSdkGuestOpenIdFileName(), uid);
        }
        return false;
    }

    // 游客模式下单独存储
    private static boolean saveAppUid(Context ctx, String uid) {
        if (!TextUtils.isEmpty(uid)) {
            return FileCacheControl.saveCache(ctx, IConfig.getSdkAppGuestOpenIdFileName(), uid);
        }
        return false;
    }

    /**
     * Deletes the app guest id file and returns deleteCache's result. clearAppOpenId relies on
     * this call for the actual removal.
     */
    private static boolean hasAppOpenIdInFile(Context ctx) {
        return FileCacheControl.deleteCache(ctx, IConfig.getSdkAppGuestOpenIdFileName());
    }
}
