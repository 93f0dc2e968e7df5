package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import bolts.AppLinks;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.google.billing.ConsumeHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.IabRefillOrderHelper;
import com.welnemex.sdk.core.account.recovery.InAppNewsPage;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.load.LoadHelper;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Turns launch intents, new intents and push data maps into SDK actions. Most events go through
 * dealMessage; jump data from links goes to LaunchState.
 */
public class DynamicMessagingControl {

    public static final String TAG = "DynamicMessagingControl";

    /**
     * The order is push extras, then the Firebase dynamic link, then App Links. A null activity or
     * intent only logs.
     */
    public static void handleLaunchIntent(Activity activity) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                parseCloudMessages(activity, intent);
                handleFirebaseDynamicLink(activity, intent);
                handleAppLinks(activity, intent);
                return;
            }
        }
        BlackLog.showLogE("NotificationControl", "onCreate -> Activity getIntent Extras is NULL");
    }

    private static void handleAppLinks(Activity activity, Intent intent) {
        // The App Links target is only logged here; nothing else uses it.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(activity, intent);
        if (targetUrl != null) {
            BlackLog.showLogI(TAG, "doFacebookAppLinks Target URL: " + targetUrl.toString());
        } else {
            BlackLog.showLogE(TAG, "doFacebookAppLinks Target URL: Null");
        }
    }

    private static void handleFirebaseDynamicLink(Activity activity, Intent intent) {
        BlackLog.showLogI("FirebaseDynamicLinks", "doFirebaseDynamicLink called~");
        // The result arrives through a callback. Only a successful, non-null Uri is acted on;
        // cancel and error are ignored.
        FirebaseApi.getInstance().getDynamicLink(activity, intent, new ISDK.Callback<Uri>() {
            @Override
            public void onSuccess(Uri data) {
                if (data != null) {
                    BlackLog.showLogI(TAG, "query -> " + data.getQuery());
                    // The payload is nested: query parameter al_applink_data (JSON), then its
                    // "extras" object, then the Base64 string "vsdk_data", then JSON carrying
                    // event_type. Any missing key, bad JSON or bad Base64 throws and is only
                    // logged by the catch below.
                    String rawAlApplinkData = data.getQueryParameter(AppLinkKeys.AL_APPLINK_DATA);
                    if (!TextUtils.isEmpty(rawAlApplinkData)) {
                        try {
                            JSONObject alApplinkDataJson = new JSONObject(rawAlApplinkData);
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> alApplinkDataJson : " + alApplinkDataJson);
                            JSONObject extrasJson = alApplinkDataJson.getJSONObject(AppLinkKeys.EXTRAS);
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> extrasJson : " + extrasJson);
                            String vsdkDataURLEncode = extrasJson.getString(AppLinkKeys.VSDK_DATA);
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> vsdkDataUrlEncode : " + vsdkDataURLEncode);
                            // Base64.DEFAULT accepts standard Base64 with line breaks. The bytes
                            // become a String in the platform default charset.
                            String vsdkDataString = new String(Base64.decode(vsdkDataURLEncode, Base64.DEFAULT));
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> vsdkDataString : " + vsdkDataString);
                            JSONObject vsdkDataJson = new JSONObject(vsdkDataString);
                            BlackLog.showLogV(TAG, "doFirebaseDynamicLink deepLink -> vsdkDataJson : " + vsdkDataJson);
                            String eventType = vsdkDataJson.getString(MessageKeys.EVENT_TYPE);
                            // Only JumpWindow is stored. All four jump fields are required here
                            // because getString throws when one is missing, unlike the push path,
                            // which defaults them to "".
                            if (EventTypes.JumpWindow.equals(eventType)) {
                                String jump_loading_desc = vsdkDataJson.getString(MessageKeys.JUMP_LOADING_DESC);
                                String jump_type = vsdkDataJson.getString(MessageKeys.JUMP_TYPE);
                                String jump_value = vsdkDataJson.getString(MessageKeys.JUMP_VALUE);
                                String jump_details = vsdkDataJson.getString(MessageKeys.JUMP_DETAILS);
                                LaunchState.setAppLaunchDataInfo(jump_loading_desc, jump_type, jump_value, jump_details);
                            } else {
                                BlackLog.showLogW(TAG, "doFirebaseDynamicLink deepLink -> eventType:" + eventType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BlackLog.showLogE(TAG, "doFirebaseDynamicLink deepLink -> Exception:" + e.toString());
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                //un-dispose
            }

            @Override
            public void onError(ErrorInfo info) {
                //un-dispose
            }
        });
    }

    /**
     * Unlike handleLaunchIntent, push extras are not parsed here; only links are handled for a
     * re-delivered intent.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        if (activity != null && intent != null) {
            handleFirebaseDynamicLink(activity, intent);
            handleAppLinks(activity, intent);
            return;
        }
        BlackLog.showLogE("NotificationControl", "onNewIntent -> Activity getIntent Extras is NULL");
    }

    /**
     * Handles messages carried in the launching intent's extras, such as a tapped notification, so
     * isInApp is false. Exceptions from dealMessage are caught and logged here.
     */
    private static void parseCloudMessages(Activity context, Intent intent) {
        BlackLog.showLogD(TAG, "cloudMessagesParsing called 1");
        Bundle notificationExtras = intent.getExtras();
        if (notificationExtras != null && notificationExtras.containsKey(MessageKeys.EVENT_TYPE)) {
            try {
                dealMessage(context, notificationExtras, false);
            } catch (Exception e) {
                BlackLog.showLogE(TAG, "cloudMessagesParsing Exception: " + e.toString());
            }
        } else {
            BlackLog.showLogE("NotificationControl", "event_type not exist");
        }
    }

    /**
     * Handles a push data map received while the app is running, so isInApp is true. Each entry is
     * copied into a Bundle as a String. A null context or a null or empty map is ignored.
     * Exceptions from dealMessage propagate to the caller.
     */
    public static void handleCloudMessageMap(Context context, Map<String, String> data) throws Exception {
        BlackLog.showLogD(TAG, "cloudMessagesParsing called 2");
        if (context == null) {
            BlackLog.showLogE("NotificationControl", "ctx == null");
            return;
        }
        if (data == null) {
            BlackLog.showLogE("NotificationControl", "data == null");
            return;
        }
        if (data.size() <= 0) {
            BlackLog.showLogE("NotificationControl", "data.size() <= 0");
            return;
        }
        Bundle extras = new Bundle();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            extras.putString(key, data.get(key));
        }
        dealMessage(context, extras, true);
    }

    /**
     * Dispatches in two steps: event_type string to code, then code to handler. An unknown
     * event_type maps to -1 and reaches the default branch. A null or empty bundle does nothing.
     * Every extra is logged, including tokens.
     */
    public static void dealMessage(Context ctx, Bundle extras, boolean isInApp) throws Exception {
        if (extras != null && extras.size() > 0) {
            for (String key : extras.keySet()) {
                BlackLog.showLogI(TAG, "dealMessage extras -> " + key + " : " + extras.get(key));
            }
            if (!extras.containsKey(MessageKeys.EVENT_TYPE)) {
                BlackLog.showLogE(TAG, "dealMessage containsKey not exist : (" + MessageKeys.EVENT_TYPE + ")");
                return;
            }
            // The "" default keeps a key mapped to null from reaching the string switch, which
            // would throw a NullPointerException on null.
            String event = extras.getString(MessageKeys.EVENT_TYPE, "");
            BlackLog.showLogI(TAG, "dealMessage Event -> " + event);
            int evt = -1;
            switch (event) {
                case EventTypes.NumberOfSuccessfulPayment:
                    evt = 0;
                    break;
                case EventTypes.StartHotFixDown:
                    evt = 1;
                    break;
                case EventTypes.ConsumeGoogleProducts:
                    evt = 2;
                    break;
                case EventTypes.GameNews:
                    evt = 3;
                    break;
                case EventTypes.JumpWindow:
                    evt = 4;
                    break;
                case EventTypes.CustomerRedPoint:
                    evt = 5;
                    break;
                default:
                    break;
            }
            switch (evt) {
                case 0: {
                    //Report the successful payment
                    String orderSn = extras.getString(MessageKeys.ORDER_SN);
                    BlackLog.showLogD(TAG, "dealMessaging -> orderSn:" + orderSn);
                    int successfulPaymentNumber;
                    EventControl.reportSuccessfulPayment(ctx, orderSn);
                    // Read, increment and report, then write back. If reportSuccessfulPayment
                    // throws, the counter is left unchanged. For example, a stored 2 becomes 3 and
                    // reports three times, and a stored 9 becomes 10 and reports ten times. Every
                    // later payment repeats the ten-times report, and counts 3 to 9 each repeat
                    // the three-times report.
                    successfulPaymentNumber = PrefsStore.getInt(ctx, "Successful_Payment_Number", 0);
                    successfulPaymentNumber++;
                    BlackLog.showLogD(TAG, "successfulPaymentNumber -> " + successfulPaymentNumber);
                    if (successfulPaymentNumber >= 10) {
                        EventControl.reportTenTimesPayment(ctx);
                    } else if (successfulPaymentNumber >= 3) {
                        EventControl.reportThreeTimesPayment(ctx);
                    }
                    PrefsStore.putInt(ctx, "Successful_Payment_Number", successfulPaymentNumber);
                }
                break;

                case 1: { //Hot fix event
                    LoadHelper.getInstance().startDown(ctx);
                }
                break;

                case 2: { //consume
                    try {
                        // Pending orders are resubmitted before the pushed token is consumed. The
                        // consume call passes no listener. Failures are caught so they do not
                        // escape dealMessage.
                        IabRefillOrderHelper.getInstance().resubmitOrder(ctx);
                        String purchaseToken = extras.getString(MessageKeys.PURCHASE_TOKEN);
                        BlackLog.showLogD(TAG, "dealMessaging -> purchaseToken:" + purchaseToken);
                        ConsumeHelper.consume(IabRefillOrderHelper.getInstance().getBillingClient(), purchaseToken, null);
                    } catch (Exception e) {
                        BlackLog.showLogE(TAG, "dealMessaging Event " + event + " -> " + e.toString());
                    }
                }
                break;

                case 4: { //JumpWindow
                    String jump_loading_desc = extras.getString(MessageKeys.JUMP_LOADING_DESC, "");
                    String jump_type = extras.getString(MessageKeys.JUMP_TYPE, "");
                    String jump_value = extras.getString(MessageKeys.JUMP_VALUE, "");
                    String jump_details = extras.getString(MessageKeys.JUMP_DETAILS, "");
                    BlackLog.showLogD(TAG, "dealMessaging -> jumpLoadingDesc:" + jump_loading_desc
                            + " jumpType:" + jump_type
                            + " jumpValue:" + jump_value
                            + " jumpDetails:" + jump_details
                            + " isInApp:" + isInApp);
                    // In-app messages are only logged. From a launch intent, only the four guide
                    // types are stored for later; other types are logged.
                    if (isInApp) {
                        BlackLog.showLogD(TAG, "FirebaseMessagingEvent." + EventTypes.JumpWindow + " -> 游戏界面时无须跳转");
                    } else {
                        if (GuideTypes.PackageCode.equals(jump_type) || GuideTypes.InGameWindow.equals(jump_type)
                                || GuideTypes.GuideNotice.equals(jump_type) || GuideTypes.GuideAccess.equals(jump_type)) {
                            LaunchState.setAppLaunchDataInfo(jump_loading_desc, jump_type, jump_value, jump_details);
                        } else {
                            BlackLog.showLogD(TAG, "FirebaseMessagingEvent." + EventTypes.JumpWindow + " -> jumpType不存在");
                        }
                    }
                }
                break;

                case 5: { //CustomerRedPoint
                    // An unparsable or missing value stays 0. Both values are always written, so a
                    // message lacking a field resets it. For example, red_point_state "1" with
                    // unread_msg_num "abc" stores 1 and 0.
                    int redPointStateValue = 0;
                    int unreadMsgNumValue = 0;
                    try {
                        String redPointState = extras.getString(MessageKeys.RED_POINT_STATE, null);
                        if (!TextUtils.isEmpty(redPointState)) {
                            redPointStateValue = Integer.parseInt(redPointState);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String unreadMsgNum = extras.getString(MessageKeys.UNREAD_MSG_NUM, null);
                        if (!TextUtils.isEmpty(unreadMsgNum)) {
                            unreadMsgNumValue = Integer.parseInt(unreadMsgNum);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PrefsStore.putInt(ctx, "red_point_state", redPointStateValue);
                    PrefsStore.putInt(ctx, "unread_msg_num", unreadMsgNumValue);
                    BlackLog.showLogD(TAG, "FirebaseMessagingEvent." + EventTypes.CustomerRedPoint +
                            " -> redPointState:" + redPointStateValue + " unreadMsgNum:" + unreadMsgNumValue);
                    RedPointControl.updateCustomerRedPoint(ctx);
                }
                break;

                case 3: {
                    //游戏新闻
                    NotificationControl.reportNotificationClick(ctx, extras);
                    String displayType = extras.getString(MessageKeys.SHOW_TYPE, "");
                    String msgTitle = extras.getString(MessageKeys.MSG_TITLE, "");
                    String msgContent = extras.getString(MessageKeys.MSG_CONTENT, "");
                    BlackLog.showLogD(TAG, "dealMessaging -> showType:" + displayType
                            + " msgTitle:" + msgTitle
                            + " msgContent:" + msgContent
                            + " isInApp:" + isInApp);
                    if (isInApp && InAppShowTypes.InAppImportantShow.equals(displayType)) {
                        InAppNewsPage.show(Core.getGameActivity(), msgTitle, msgContent, true);
                    } else if (isInApp && InAppShowTypes.InAppToldShow.equals(displayType)) {
                        InAppNewsPage.show(Core.getGameActivity(), msgTitle, msgContent, false);
                    }
                }
                break;

                default:
                    BlackLog.showLogE(TAG, "dealMessaging Event no exist");
                    break;
            }
        }
    }

    /**
     * These key strings must match the incoming payload field names exactly.
     */
    private interface AppLinkKeys {
        String AL_APPLINK_DATA = "al_applink_data";
        String EXTRAS = "extras";
        String VSDK_DATA = "vsdk_data";
    }

    private interface MessageKeys {
        String EVENT_TYPE = "event_type";
        String ORDER_SN = "order_sn";//成功付款消息
        String PURCHASE_TOKEN = "purchase_token";//消费商品消息
        String JUMP_LOADING_DESC = "jump_loading_desc";
        String JUMP_TYPE = "jump_type";
        String JUMP_VALUE = "jump_value";
        String JUMP_DETAILS = "jump_details";
        String RED_POINT_STATE = "red_point_state";
        String UNREAD_MSG_NUM = "unread_msg_num";

        String SHOW_TYPE = "show_type";
        String MSG_TITLE = "msg_title";
        String MSG_CONTENT = "msg_content";
    }

    private interface EventTypes {
        String NumberOfSuccessfulPayment = "NumberOfSuccessfulPayment";
        String StartHotFixDown = "StartHotFixDown";
        String ConsumeGoogleProducts = "ConsumeGoogleProducts";
        String JumpWindow = "JumpWindow";
        String CustomerRedPoint = "CustomerRedPoint";

        String GameNews = "GameNews";
    }

    private interface InAppShowTypes {
        String InAppImportantShow = "InAppImportantShow";
        String InAppToldShow = "InAppToldShow";
    }

    private interface GuideTypes {
        String PackageCode = "PackageCode";
        String InGameWindow = "InGameWindow";
        String GuideNotice = "GuideNotice";
        String GuideAccess = "GuideAccess";
    }
}
