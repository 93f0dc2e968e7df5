/*
 * Fetches two kinds of notices through RequestControl, the regular bulletin list and a crash
 * bulletin, stores them in the BulletinManager singleton and shows them in a WebDialog2.
 * fetchBulletinConfig may show the list itself once BulletinManager reports it finished. The crash
 * notice is shown only from checkCrashBulletin, which needs fetchBulletinCrashConfig to have
 * completed first.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.api.Bulletin.BulletinDetailResponse;
import com.welnemex.sdk.core.api.Bulletin.BulletinListResponse;
import com.welnemex.sdk.core.api.Bulletin.BulletinNormalRequest;
import com.welnemex.sdk.core.api.Bulletin.BulletinTemporaryRequest;
import com.welnemex.sdk.core.session.BulletinManager;
import com.welnemex.sdk.core.ui.dialog.WebDialog2;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

public class BulletinControl {

    private static final String TAG = "BulletinControl";

    public static void fetchBulletinConfig(Context context) {
        BlackLog.showLogD(TAG, "getBulletinConfigInfo called~");
        BulletinNormalRequest request = new BulletinNormalRequest(context);
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String results) {
                // The previous list is cleared before parsing, so it is dropped even when the new
                // response reports failure.
                BulletinManager.getInstance().clearBulletinInfo();

                BulletinListResponse bulletinRes = new BulletinListResponse(results);
                if (bulletinRes.isSuccess()) {
                    BulletinManager.getInstance().setBulletins(bulletinRes.getBulletinState(), bulletinRes.getBulletinList());

                    if (BulletinManager.getInstance().isBulletinFinished()) {
                        // Uses the activity from Core.getGameActivity(); a null activity makes
                        // showBulletinIfNeeded do nothing.
                        BulletinControl.showBulletinIfNeeded(Core.getGameActivity());
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo error) {
            }
        });
    }

    static void fetchBulletinCrashConfig(Context context) {
        BlackLog.showLogD(TAG, "getBulletinCrashConfigInfo called~");
        BulletinTemporaryRequest bulletinTemporaryRequest = new BulletinTemporaryRequest(context);
        RequestControl.getInstance().request(bulletinTemporaryRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String results) {
                // As with the regular list, the previous crash notice is cleared even if this
                // response fails.
                BulletinManager.getInstance().clearCrashInfo();

                BulletinDetailResponse bulletinTempRes = new BulletinDetailResponse(results);
                if (bulletinTempRes.isSuccess()) {
                    BulletinManager.getInstance().setCrashBulletin(bulletinTempRes.getBulletinState(), bulletinTempRes.getBulletinCrash());
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo error) {
            }
        });
    }

    /**
     * Returns true only when it opened a dialog; a null activity or an empty list returns false.
     * This uses load(), while the crash notice uses loadForced().
     */
    public static boolean showBulletinIfNeeded(Activity activity) {
        if (activity != null) {
            if (!BulletinManager.getInstance().isBulletinEmpty()) {
                WebDialog2.create(activity).load().show();
                return true;
            }
        }
        return false;
    }

    private static boolean showBulletinTip(Activity activity) {
        if (activity != null) {
            if (!BulletinManager.getInstance().isCrashEmpty()) {
                WebDialog2.create(activity).loadForced().show();
                return true;
            }
        }
        return false;
    }

    /**
     * FloatBallControl.beforeLogin runs on every call, before any check. Returns true only when
     * the crash fetch has finished and a crash notice was shown. In that case the callback gets
     * CODE_1023 with the crash tip text, so a true result means the callback has already been
     * answered with an error.
     */
    static boolean checkCrashBulletin(Activity activity, ISDK.Callback<String> callback) {
        FloatBallControl.beforeLogin(activity);
        if (BulletinManager.getInstance().isCrashFinished()) {
            if (BulletinControl.showBulletinTip(activity)) {
                if (callback != null) {
                    callback.onError(new ErrorInfo(ErrorCodes.CODE_1023, activity.getResources().getString(R.string.vsdk_game_crash_bulletin_tip)));
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


}
