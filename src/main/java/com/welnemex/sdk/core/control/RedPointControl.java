package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.api.Support.CustomerServiceRequest;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.frame.ISDK;

public class RedPointControl {

    private static ISDK.CustomerRedPointListener redPointListener;

    public static void setRedPointListener(ISDK.CustomerRedPointListener customerListener) {
        BlackLog.showLogI("setCustomerRedPointListener called");
        redPointListener = customerListener;
    }

    public static String getCustomerUrl(Context ctx) {
        return new CustomerServiceRequest(ctx).getGetUrl();
    }

    /**
     * With no listener set, nothing is delivered, but the counts stay stored for a later call.
     */
    public static void updateCustomerRedPoint(Context ctx) {
        if (redPointListener != null) {
            int redPointState = PrefsStore.getInt(ctx, "red_point_state", 0);
            int unreadMsgNum = PrefsStore.getInt(ctx, "unread_msg_num", 0);
            BlackLog.showLogI("updateCustomerRedPoint -> redPointState:" + redPointState + " unreadMsgNum:" + unreadMsgNum);
            redPointListener.updateView(redPointState, unreadMsgNum);
        } else {
            CustomLog.showLogE("updateCustomerRedPoint -> CustomerRedPointListener = null");
        }
    }

    private static void clearCustomerRedPointInfo(Context ctx) {
        PrefsStore.putInt(ctx, "red_point_state", 0);
        PrefsStore.putInt(ctx, "unread_msg_num", 0);
        BlackLog.showLogD("clearCustomerRedPointInfo -> redPointState:0 unreadMsgNum:0");
        updateCustomerRedPoint(ctx);
    }

    /**
     * The counts are cleared only after the dialog is shown. An empty URL shows a toast and keeps
     * them.
     */
    public static void showCustomerWebDialog(Activity activity) {
        String url = getCustomerUrl(activity);
        if (TextUtils.isEmpty(url)) {
            CustomLog.Toast(activity, R.string.vsdk_gam_abnormal_interface_data, true);
        } else {
            WebDialog.obtain(activity).openPlainPage(url, null).show();
            clearCustomerRedPointInfo(activity);
        }
    }

    /**
     * This path leaves the red point counts untouched.
     */
    public static void openCustomerPage(Activity activity) {
        String url = new CustomerServiceRequest(activity).getGetUrl();
        BlackLog.Toast(activity, "正在访问：" + url, true);
        ExternalLinks.openUrl(activity, url);
    }
}
