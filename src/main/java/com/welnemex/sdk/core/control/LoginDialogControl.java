/*
 * Opens login-related dialogs and routes login by provider name, all through static methods.
 * LoginDialog is opened with the "show", "import" or "register" action. The takeover path asks
 * ActivityTakeOverClient for its connection state before opening TakeOverDialog. loginByType sends
 * the own-account name to the import dialog and the other listed providers to the client's outer
 * import.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.takeover.client.ActivityTakeOverClient;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class LoginDialogControl {

    public LoginDialogControl() {
    }

    public static ActivityTakeOverClient getAccountManager(Activity activity) {
        return ActivityTakeOverClient.getInstance(activity);
    }

    public static void showLoginDialog(final Activity activity, final String option) {
        LoginDialog.create(activity).withAction("show", option, null).show();
    }

    /**
     * Calls LogReportControl.activeDevice before opening the dialog, and hands the callback to the
     * dialog.
     */
    public static void showImportDialog(Activity activity, ISDK.Callback<String> callback) {
        LogReportControl.activeDevice(activity);
        LoginDialog.create(activity).withAction("import", "", callback).show();
    }

    public static void showRegisterDialog(Activity activity) {
        LoginDialog.create(activity).withAction("register", null, null).show();
    }

    /**
     * Nothing is shown until the connection state arrives. On cancel or error the user sees a
     * toast and the callback gets the same outcome; on success the state and callback go to
     * TakeOverDialog.
     */
    public static void checkConnectionAndImport(final Activity activity, final ISDK.Callback<String> callback) {
        ActivityTakeOverClient client = getAccountManager(activity);
        client.getConnectionState(new ISDK.Callback<TakeOverClient.TakeOverConnectionState>() {
            @Override
            public void onCancel() {
                CustomLog.Toast(activity, "user cancel the task");
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                CustomLog.Toast(activity, error.toString());
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(TakeOverClient.TakeOverConnectionState state) {
                TakeOverDialog.obtain(activity).setStateAndStart(state, callback).show();
            }
        });
    }

    /**
     * First maps the name to a number from 0 to 6. A name outside the list keeps -1, matches no
     * case in the second switch and returns without calling the callback. Example: "twitter" gives
     * 3 and goes to useOuterImport with the original string.
     */
    public static void loginByType(Activity activity, String importType, ISDK.Callback<String> callback) {
        int type = -1;
        switch (importType) {
            case "account":
                type = 0;
                break;
            case "facebook":
                type = 1;
                break;
            case "google":
                type = 2;
                break;
            case "twitter":
                type = 3;
                break;
            case "amazon":
                type = 4;
                break;
            case "wechat":
                type = 5;
                break;
            case "naver":
                type = 6;
                break;
        }
        // the own account type uses the import dialog, the others go through the outer import
        switch (type) {
            case 0:
                showImportDialog(activity, callback);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                getAccountManager(activity).useOuterImport(importType, callback);
                break;
        }
    }
}
