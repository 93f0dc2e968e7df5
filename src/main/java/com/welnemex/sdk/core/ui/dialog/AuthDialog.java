/*
 * Shows the payment screen for an order inside a dialog that create reuses per activity: it asks
 * DialogControl for an existing dialog and builds and registers a new one only when none is found.
 * setPayParams picks between PayOptionLayout and PayChooseLayout from the installer package and
 * the app label. Either way it stores the result callback and applies ViewTouchHelper to the
 * window's decor view. A first back-key event reports cancel through that callback. The host
 * drives onHide and onReShow to hide a visible dialog and later show it again.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.black.tools.data.ApkUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.account.recovery.PayChooseLayout;
import com.welnemex.sdk.core.account.recovery.PayOptionLayout;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.util.ViewTouchHelper;
import com.welnemex.sdk.frame.ISDK;

public class AuthDialog extends BaseDialog {
    /**
     * Null until setPayParams runs, so a back press before that reports nothing.
     */
    ISDK.Callback<String> resultCallback;
    /**
     * Used as a "visible before host hide" marker: false only after onHide has hidden a visible
     * dialog, until onReShow shows it again.
     */
    public boolean cancelable = true;

    private AuthDialog(Activity activity) {
        super(activity);
        dialog = this;
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 返回键按下时通知取消
                if (keyCode == 4 && event.getRepeatCount() == 0) {
                    if (resultCallback != null) {
                        resultCallback.onCancel();
                    }
                }
                // Returning false leaves the key to the normal dialog handling, so the cancel
                // report does not stop the dialog from reacting to back.
                return false;
            }
        });


    }

    /**
     * A second call for the same activity returns whatever DialogControl already holds instead of
     * stacking another dialog.
     */
    public static AuthDialog create(Activity activity) {
        AuthDialog pDialog = DialogControl.getInstance().findAuthDialog(activity);
        if(pDialog == null) {
            pDialog = new AuthDialog(activity);
            DialogControl.getInstance().addAuthDialog(pDialog);
        }
        return pDialog;
    }

    @Override
    public void onHide() {
        super.onHide();
        // hide rather than dismiss keeps the dialog and its content alive, so onReShow can bring
        // it back as it was.
        if (isShowing()) {
            hide();
            cancelable = false;
        } else {
            cancelable = true;
        }
    }


    @Override
    public void onReShow() {
        super.onReShow();
        // Only a dialog that onHide itself hid is shown again; one that was already invisible
        // stays hidden.
        if (!cancelable) {
            show();
            cancelable = true;
        }

    }

    @Override
    protected void setupViews() {

    }

    private void showPayOption(IabOrderInfo orderInfo, String url, ISDK.Callback<String> resultCallback) {
        this.resultCallback = resultCallback;
        new PayOptionLayout(this, activity, orderInfo, url, resultCallback).afterShow(this);
        ViewTouchHelper.apply(getWindow().getDecorView(), 10d, 4d);
    }

    public AuthDialog setPayParams(IabOrderInfo orderInfo, String url, ISDK.Callback<String> resultCallback) {
        // Only installers whose package starts with "com.amazon", or an app label containing
        // "SDKDemo", get the option layout; Google Play, an empty installer and all others get the
        // choose layout.
        if (isStoreInstall(activity) || isDebugBuild(activity)) {
            showPayOption(orderInfo, url, resultCallback);
        } else {
            showPayChoose(orderInfo, url, resultCallback);
        }
        return this;
    }

    public static boolean isDebugBuild(Context context) {
        int labelRes = context.getApplicationContext().getApplicationInfo().labelRes;
        // A labelRes of 0 means the label is not a string resource, so there is nothing to read
        // and the check answers false.
        if (labelRes <= 0) return false;
        String label_string = context.getString(labelRes);
        BlackLog.showLogD("isSdkDebugFromApplicationLab -> label_string = " + label_string);
        // For example, a label "SDKDemo Pay" gives true and "MyGame" gives false.
        return (!TextUtils.isEmpty(label_string) && label_string.contains("SDKDemo"));
    }

    public boolean isStoreInstall(Context context) {
        String installerPackageName = ApkUtils.getInstallMarkerPackageName(context);
        BlackLog.showLogD("installerPackageName -> " + installerPackageName);
        // An empty or null installer name, as for a sideloaded APK, counts as not a store install.
        if (TextUtils.isEmpty(installerPackageName)) return false;
        if (installerPackageName.startsWith("com.amazon")) {//亚马逊
            return true;
        } else if ("com.android.vending".equals(installerPackageName)) {//谷歌
            return false;
        }
        return false;
    }

    private void showPayChoose(IabOrderInfo orderInfo, String url, ISDK.Callback<String> resultCallback) {
        this.resultCallback = resultCallback;
        new PayChooseLayout(this, activity, orderInfo, url, resultCallback).afterShow(this);
        ViewTouchHelper.apply(getWindow().getDecorView(), 10d, 4d);
    }
}
