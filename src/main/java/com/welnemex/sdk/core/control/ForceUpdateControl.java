/*
 * Decides whether the installed app is older than the version the server requires and, if so,
 * shows an update prompt. checkForceUpdate takes its force flag from getIsForce and
 * checkForceUpdatePay from getIsPayForce; both compare the installed version code against the same
 * required code. updateByUrl picks where the update is opened.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.data.DeviceUtils;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.VersionInfo;

public class ForceUpdateControl {


    /**
     * Shows the forced prompt with no callback attached, so a caller of checkForceUpdate receives
     * no callback on this path.
     */
    private static void showForceUpdateDialog(Activity activity) {
        PromptDialog promptDialog = PromptDialog.getInstance(activity);
        promptDialog.showAction("app_force_update").show();
    }


    private static void showForceUpdatePayDialog(Activity activity, ISDK.Callback<String> callback) {
        PromptDialog promptDialog = PromptDialog.getInstance(activity);
        promptDialog.showActionWithCallback("app_force_update_pay_tip",callback).show();
    }

    private static void showNonForceUpdateDialog(Activity activity, ISDK.Callback<String> callback) {
        PromptDialog promptDialog = PromptDialog.getInstance(activity);
        promptDialog.showActionWithCallback("app_non_force_update",callback).show();
    }

    private static void showNonForceUpdatePayDialog(Activity activity, ISDK.Callback<String> callback) {
        PromptDialog promptDialog = PromptDialog.getInstance(activity);
        promptDialog.showActionWithCallback("app_non_force_update_pay_tip",callback).show();
    }

    public static void checkForceUpdatePay(Activity activity, ISDK.Callback<String> callback) {
        int currentVersion = DeviceUtils.getVersionCode(activity);
        int forceVersion = VersionInfo.ForceUpdateVersionInfo.getForceUpdateVersionCode();
        // If the installed code is 12 and the required code is 12 or 10, no update is due and
        // onCancel fires, skipped when callback is null. If the installed code is 10 and the
        // required code is 12, a pay-tip prompt appears, forced or not per getIsPayForce, and the
        // callback goes to that prompt.
        if (currentVersion >= forceVersion) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        boolean isForce = VersionInfo.ForceUpdateVersionInfo.getIsPayForce();
        if (isForce) {
            showForceUpdatePayDialog(activity, callback);
        } else {
            showNonForceUpdatePayDialog(activity, callback);
        }

    }

    public static void checkForceUpdate(Activity activity, ISDK.Callback<String> callback) {
        int currentVersion = DeviceUtils.getVersionCode(activity);
        int forceVersion = VersionInfo.ForceUpdateVersionInfo.getForceUpdateVersionCode();
        if (currentVersion >= forceVersion) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        // Same version check as the pay variant, but the force flag comes from getIsForce, and
        // only the non-forced prompt receives the callback.
        boolean isForce = VersionInfo.ForceUpdateVersionInfo.getIsForce();
        if (isForce) {
            showForceUpdateDialog(activity);
        } else {
            showNonForceUpdateDialog(activity, callback);
        }
    }

    public static boolean updateByUrl(Activity activity) {
        String forceUpdateUrl = VersionInfo.ForceUpdateVersionInfo.getForceUpdateUrl();
        // An empty URL goes to openGooglePlayPage, a Play Store link opens through
        // openGooglePlayUrl, and any other URL opens as a web page; the boolean from ExternalLinks
        // is returned unchanged.
        if (TextUtils.isEmpty(forceUpdateUrl)) {
            // 跳转 GooglePlay
            return ExternalLinks.openGooglePlayPage(activity);
        } else if (ExternalLinks.isPlayStoreLink(forceUpdateUrl)) {
            //跳转 Playstore
            return ExternalLinks.openGooglePlayUrl(activity, forceUpdateUrl);
        } else {
            // 跳转 网页
            return ExternalLinks.openUrl(activity, forceUpdateUrl);
        }
    }
}
