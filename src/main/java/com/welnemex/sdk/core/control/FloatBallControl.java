/*
 * Decides when the floating-ball overlay appears, driven by a show state fetched from the server
 * into FloatBallConfigManager: state 1 shows it before login, 2 after login and 3 after entering a
 * game role. Before showing, it checks overlay permission and, when that is missing, prompts the
 * user toward the system overlay settings with a request code. When that activity result comes
 * back, handleActivityResult replays the last show or hide recorded in floatBallShown. The view is
 * the FloatBallView singleton, created from Core.getGameActivity on each show.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.session.FloatBallConfigManager;
import com.welnemex.sdk.core.api.FloatBallConfig.FloatBallInfoRequest;
import com.welnemex.sdk.core.api.FloatBallConfig.FloatBallInfoResponse;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.widget.FloatBallView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.store.StoragePaths;

public class FloatBallControl {

    private static final String LOG_TAG = "FloatBallControl";

    /**
     * The last visibility asked for: it becomes true once showFloatBall gets past view creation
     * and false after hideFloatBall. handleActivityResult reads it to restore the overlay after
     * the permission screen.
     */
    private static boolean floatBallShown = false;

    public static void beforeLogin(Activity activity) {
        BlackLog.showLogD(LOG_TAG, "beforeLogin called~");
        // Only state 1 shows the ball here; any other value, including 2 and 3, hides it, and
        // afterLogin or afterEnterGameRole may show it later.
        if (FloatBallConfigManager.getInstance().getFloatBallShowState() == 1) {
            if (!FloatBallControl.hasFloatWindowPermission(activity)) {
                // The prompt is shown and showFloatBall runs right after it without waiting for
                // the user's choice; handleActivityResult repeats the show once the settings
                // screen returns a result.
                requestFloatWindowPermission(activity);
            }
            showFloatBall();
        } else {
            hideFloatBall();
        }
    }

    public static void afterLogin() {
        BlackLog.showLogD(LOG_TAG, "afterLogin called~");
        // Acts only for state 2 and never hides, so whatever beforeLogin did stays in effect for
        // other states.
        if (FloatBallConfigManager.getInstance().getFloatBallShowState() == 2) {
            if (!FloatBallControl.hasFloatWindowPermission(Core.getGameActivity())) {
                requestFloatWindowPermission(Core.getGameActivity());
            }
            showFloatBall();
        }
    }

    public static void afterEnterGameRole() {
        BlackLog.showLogD(LOG_TAG, "afterEnterGameRole called~");
        // Same pattern as afterLogin, for state 3.
        if (FloatBallConfigManager.getInstance().getFloatBallShowState() == 3) {
            if (!FloatBallControl.hasFloatWindowPermission(Core.getGameActivity())) {
                requestFloatWindowPermission(Core.getGameActivity());
            }
            showFloatBall();
        }
    }

    public static void requestFloatBallConfig(Context context) {
        FloatBallInfoRequest request = new FloatBallInfoRequest(context);
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                FloatBallInfoResponse response = new FloatBallInfoResponse(result);
                // On success all ten values go to the manager in one call; an unsuccessful
                // response, cancel or error makes no change here.
                if (response.isSuccess()) {
                    FloatBallConfigManager.getInstance().setFloatBallConfig(
                            response.getFloatBallShowState(),
                            response.getUserCenterState(),
                            response.getGameWebsiteState(),
                            response.getFacebookPageState(),
                            response.getFiveStarPraiseState(),
                            response.getGamGiftState(),
                            response.getCustomerServiceState(),
                            response.getHideFloatBallState(),
                            response.getGameWebsiteUrl(),
                            response.getFacebookPageUrl());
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

    public static void onGameStart() {

    }

    public static void onGameStop() {

    }

    public static void onGameExit() {

    }


    private static void destroyFloatBall() {
        FloatBallView.getInstance().destroyFloatView();
    }

    public static void hideFloatBall() {
        BlackLog.showLogD(LOG_TAG, "hideFloatingView called");
        FloatBallView.getInstance().hideFloatView();
        FloatBallControl.floatBallShown = false;
    }

    /**
     * Needs the game activity from Core. Without it nothing is created, and showFloatBall returns
     * false without touching floatBallShown; otherwise createFloatView's result decides.
     */
    private static boolean initFloatBall() {
        BlackLog.showLogD(LOG_TAG, "initFloatBall called");
        Activity activity = Core.getGameActivity();
        if (activity == null) {
            return false;
        }
        return FloatBallView.getInstance().createFloatView(activity);
    }

    public static boolean isFloatBallShowing() {
        BlackLog.showLogD(LOG_TAG, "isShowFloatBall called");
        return FloatBallView.getInstance().isShowFloatView();
    }

    public static boolean showFloatBall() {
        BlackLog.showLogD(LOG_TAG, "showFloatingView called");
        if (!initFloatBall()) {
            return false;
        }
        // The flag is set before showFloatView runs, so it stays true even when that call returns
        // false, and a later permission result then tries to show again.
        FloatBallControl.floatBallShown = true;
        boolean ret = FloatBallView.getInstance().showFloatView();
        if (ret) {
            BlackLog.showLogD(LOG_TAG, "showFloatingView called1");
        }
        return ret;
    }

    /**
     * A null activity gets no prompt. A positive answer opens the overlay settings screen through
     * startActivityForResult, with ACTION_MANAGE_OVERLAY_PERMISSION as the request code that
     * handleActivityResult matches. Cancel and error do nothing.
     */
    private static void requestFloatWindowPermission(final Activity activity) {
        BlackLog.showLogD(LOG_TAG, "requestFloatWindowPermission -> called ~");
        if (activity == null) {
            return;
        }
        PromptDialog.getInstance(activity)
                .showActionWithCallback("ask_authorize_float_ball_permission", new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        activity.startActivityForResult(intent, StoragePaths.ActionCodes.ACTION_MANAGE_OVERLAY_PERMISSION);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(ErrorInfo error) {

                    }
                })
                .show();
    }

    public static boolean hasFloatWindowPermission(Context context) {
        // Below API 23 there is no runtime check here, so the answer is always true; from 23 on,
        // the result follows Settings.canDrawOverlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0++
            if (!Settings.canDrawOverlays(context)) {
                BlackLog.showLogE(LOG_TAG, "hasFloatWindowPermission -> false ~");
                return false;
            }
        }
        BlackLog.showLogD(LOG_TAG, "hasFloatWindowPermission -> true ~");
        return true;
    }


    /**
     * Other request codes are ignored. The result code is not read, so the stored visibility is
     * reapplied whether or not the user granted the permission.
     */
    public static void handleActivityResult(Activity activity, int requestCode) {
        if (requestCode == StoragePaths.ActionCodes.ACTION_MANAGE_OVERLAY_PERMISSION) {
            if (FloatBallControl.floatBallShown) {
                FloatBallControl.showFloatBall();
            } else {
                FloatBallControl.hideFloatBall();
            }
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        BlackLog.showLogD(LOG_TAG, "onConfigurationChanged called1");
        FloatBallView.getInstance().onConfigurationChanged(newConfig);
    }
}
