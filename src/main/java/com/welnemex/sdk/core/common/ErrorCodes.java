/*
 * Defines the SDK's error numbers as int constants and pairs many of them with a message in static
 * ErrorInfo instances that callers can return directly. General failures use -1000 to -1023.
 * Channel failures use blocks of one hundred from -5100 down to -5900, and their field names tie
 * each block to one login, share or store service. CODE_102 is the only positive value. Every
 * value is fixed when the class loads, and nothing here validates or looks up codes.
 */
package com.welnemex.sdk.core.common;

import com.welnemex.sdk.frame.info.ErrorInfo;

public class ErrorCodes {
    /**
     * These -51xx numbers and -5600 exist only as plain ints. No ErrorInfo below uses -5105,
     * -5108, -5110, -5111 or -5600, so there is no ready message for them.
     */
    public static final int CODE_5600 = -5600;
    public static final int CODE_5105 = -5105;
    public static final int CODE_5108 = -5108;
    public static final int CODE_5110 = -5110;
    public static final int CODE_5111 = -5111;
    /**
     * The only positive code. Every other value in the class is negative.
     */
    public static final int CODE_102 = 102;
    /**
     * The general codes step by one from -1000 to -1023. Those named only by their number have no
     * ErrorInfo, except -1018, which has ERROR_UNSPECIFIED_1018.
     */
    public static final int CODE_SDK_INSTANCE_NULL = -1000;
    public static final int CODE_NO_RESPONSE = -1001;
    public static final int CODE_USER_CANCEL = -1002;
    public static final int CODE_1003 = -1003;
    public static final int CODE_1004 = -1004;
    public static final int CODE_1005 = -1005;
    public static final int CODE_1006 = -1006;
    public static final int CODE_1007 = -1007;
    public static final int CODE_1008 = -1008;
    public static final int CODE_NO_PERMISSION = -1009;
    public static final int CODE_EMPTY_USER_ID = -1010;
    public static final int CODE_1011 = -1011;
    public static final int CODE_SHARE_TYPE_UNSUPPORTED = -1012;
    public static final int CODE_INVALID_PARAMETERS = -1013;
    public static final int CODE_INTERNAL_EXCEPTION = -1014;
    public static final int CODE_1015 = -1015;
    public static final int CODE_VIEW_DETACHED = -1016;
    public static final int CODE_PAYER_LEVEL_INVALID = -1017;
    public static final int CODE_1018 = -1018;
    public static final int CODE_1019 = -1019;
    public static final int CODE_CLEAR_GUEST_DATA_FAILED = -1020;
    public static final int CODE_NOT_GUEST_ACCOUNT = -1021;
    public static final int CODE_INTERFACE_PARAM = -1022;
    public static final int CODE_1023 = -1023;


    /**
     * Each ErrorInfo is built once when the class loads, and every read of the field yields that
     * same object. All message strings are fixed English text apart from the -1018 entry.
     */
    public static final ErrorInfo ERROR_SDK_INSTANCE_NULL =
            new ErrorInfo(CODE_SDK_INSTANCE_NULL, "SDK Instance is Null");
    public static final ErrorInfo ERROR_NULL_RESPONSE =
            new ErrorInfo(CODE_NO_RESPONSE, "response is null");

    public static final ErrorInfo ERROR_USER_CANCEL =
            new ErrorInfo(CODE_USER_CANCEL, "user cancel the operation");

    public static final ErrorInfo ERROR_NO_PERMISSION =
            new ErrorInfo(CODE_NO_PERMISSION, "no permission");
    public static final ErrorInfo ERROR_EMPTY_USER_ID =
            new ErrorInfo(CODE_EMPTY_USER_ID, "empty user id");
    /**
     * Uses CODE_EMPTY_USER_ID, the same -1010 as ERROR_EMPTY_USER_ID, so comparing codes cannot
     * tell these two apart; only the message or the instance differs.
     */
    public static final ErrorInfo ERROR_TRANSLATE_FAILED =
            new ErrorInfo(CODE_EMPTY_USER_ID, "translate failed");
    public static final ErrorInfo ERROR_SHARE_TYPE_UNSUPPORTED =
            new ErrorInfo(CODE_SHARE_TYPE_UNSUPPORTED, "share type does not support");
    public static final ErrorInfo ERROR_INVALID_PARAMETERS =
            new ErrorInfo(CODE_INVALID_PARAMETERS, "Errors in the transfer of parameters");
    public static final ErrorInfo ERROR_INTERNAL_EXCEPTION =
            new ErrorInfo(CODE_INTERNAL_EXCEPTION, "An exception occurred inside the program");
    public static final ErrorInfo ERROR_VIEW_DETACHED =
            new ErrorInfo(CODE_VIEW_DETACHED, "View is not attached or has been closed or removed");
    public static final ErrorInfo ERROR_PAYER_LEVEL_INVALID =
            new ErrorInfo(CODE_PAYER_LEVEL_INVALID, "The level of the role that pays is less than or equal to zero");
    /**
     * The message is Japanese text saying the account cannot log in because the terms of use were
     * refused. It is the only non-English message in the class.
     */
    public static final ErrorInfo ERROR_UNSPECIFIED_1018 =
            new ErrorInfo(CODE_1018, "利用規約を拒否したことにより、アカウントにログインできません。");
    public static final ErrorInfo ERROR_CLEAR_GUEST_DATA_FAILED =
            new ErrorInfo(CODE_CLEAR_GUEST_DATA_FAILED, "Clear application visitor data failed");
    public static final ErrorInfo ERROR_NOT_GUEST_ACCOUNT =
            new ErrorInfo(CODE_NOT_GUEST_ACCOUNT, "Current user type is not guest account");
    public static final ErrorInfo ERROR_INTERFACE_PARAM =
            new ErrorInfo(CODE_INTERFACE_PARAM, "Interface parameter error");


    /**
     * Channel entries are built from literal codes rather than the named ints above. By field
     * name, -51xx is Facebook, -52xx is Google sign-in and billing, -53xx is Amazon and store
     * subscriptions, -54xx is WeChat, -55xx is Twitter, -56xx is Naver, -57xx is mostly ONE store,
     * and -59xx covers guest and web limits.
     */
    public static final ErrorInfo ERROR_FACEBOOK_AUTH =
            new ErrorInfo(-5102, "facebook authorization error occurred.");
    public static final ErrorInfo ERROR_FACEBOOK_PHOTO_NULL =
            new ErrorInfo(-5103, "facebook share photo is null");
    public static final ErrorInfo ERROR_FACEBOOK_SHARE_URL_NULL =
            new ErrorInfo(-5104, "facebook share content url is null");
    public static final ErrorInfo ERROR_FACEBOOK_SUCCESS_RESULT_NULL =
            new ErrorInfo(-5107, "facebook callback on success result is null");
    public static final ErrorInfo ERROR_FACEBOOK_MISSING_FRAME =
            new ErrorInfo(-5109, "facebook missing frame");
    public static final ErrorInfo ERROR_FACEBOOK_SHARE_DIALOG =
            new ErrorInfo(-5112, "facebook share dialog failed to show");
    public static final ErrorInfo ERROR_FACEBOOK_MESSAGE_DIALOG =
            new ErrorInfo(-5113, "facebook message dialog failed to show");
    public static final ErrorInfo ERROR_FACEBOOK_MEDIA_TOO_LARGE =
            new ErrorInfo(-5114, "facebook share media resource file exceeds maximum value");
    public static final ErrorInfo ERROR_FACEBOOK_SHARE_TYPE_UNSUPPORTED =
            new ErrorInfo(-5118, "facebook share type does not support");

    public static final ErrorInfo ERROR_GOOGLE_PLAY_OUTDATED =
            new ErrorInfo(-5200, "Google Play services is out of date or missing");
    public static final ErrorInfo ERROR_GOOGLE_SIGNIN_RESULT_NULL =
            new ErrorInfo(-5201, "a GoogleSignInResult is null");
    public static final ErrorInfo ERROR_GOOGLE_AUTH =
            new ErrorInfo(-5202, "google authorization error occurred.");
    public static final ErrorInfo ERROR_GOOGLE_NETWORK =
            new ErrorInfo(
                    -5207, "a network error occurred. Retrying should resolve the problem.");
    public static final ErrorInfo ERROR_GOOGLE_INTERNAL =
            new ErrorInfo(
                    -5208,
                    "an internal error occurred. Retrying should resolve the problem.");
    public static final ErrorInfo ERROR_GOOGLE_SIGNIN_FAILURE =
            new ErrorInfo(-5209, "a GoogleSignInResult is not null, but is failure");
    public static final ErrorInfo ERROR_GOOGLE_MISCONFIGURED =
            new ErrorInfo(-5210, "The application is misconfigured.");
    public static final ErrorInfo ERROR_GOOGLE_SIGNIN_UNKNOWN =
            new ErrorInfo(-5219, "handleSignInResult unknown error");
    public static final ErrorInfo ERROR_GOOGLE_REQUEST_CODE =
            new ErrorInfo(-5220, "onActivityResult()-- requestCode is not RC_SIGN_IN(9001)");
    /**
     * From -5221 on, the Google block holds billing and order errors instead of sign-in ones.
     */
    public static final ErrorInfo ERROR_GOOGLE_BILLING_CLIENT_NULL =
            new ErrorInfo(-5221, "PayBillingClient == null");
    public static final ErrorInfo ERROR_GOOGLE_SERVER_RESPONSE =
            new ErrorInfo(-5222, "Failed from response sdk server");
    /**
     * Shares its message with ERROR_ONE_STORE_CALLBACK_EMPTY (-5724), so the code, not the text,
     * shows which store path failed.
     */
    public static final ErrorInfo ERROR_GOOGLE_CALLBACK_ORDER_EMPTY =
            new ErrorInfo(-5223, "Callback order data request is empty");
    public static final ErrorInfo ERROR_GOOGLE_SUBSCRIPTION_EXISTS =
            new ErrorInfo(-5224, "Subscription product already exists");
    public static final ErrorInfo ERROR_GOOGLE_PLAY_MISSING_FRAME =
            new ErrorInfo(-5229, "google play services missing frame");

    public static final ErrorInfo ERROR_AMAZON_INIT = new ErrorInfo(-5300, "amazon init err");
    public static final ErrorInfo ERROR_AMAZON_LOGIN = new ErrorInfo(-5301, "amazon login err");
    public static final ErrorInfo ERROR_AMAZON_MISSING_FRAME =
            new ErrorInfo(-5309, "amazon missing login / purchase frame");
    /**
     * Has the same message as ERROR_ONE_STORE_NO_SUBSCRIPTIONS (-5723); only the code
     * distinguishes them.
     */
    public static final ErrorInfo ERROR_STORE_NO_SUBSCRIPTIONS =
            new ErrorInfo(-5310, "The store does not support subscriptions");

    public static final ErrorInfo ERROR_WECHAT_INIT = new ErrorInfo(-5400, "wechar init err");
    /**
     * The number after the colon in each WeChat response message steps from -1 to -6 as the code
     * steps from -5401 to -5406. The unknown case at -5407 carries no such number.
     */
    public static final ErrorInfo ERROR_WECHAT_RESP_COMM =
            new ErrorInfo(-5401, "wechar resp err comm : -1");
    public static final ErrorInfo ERROR_WECHAT_RESP_CANCEL =
            new ErrorInfo(-5402, "wechar resp err user cancel : -2");
    public static final ErrorInfo ERROR_WECHAT_RESP_SEND_FAILED =
            new ErrorInfo(-5403, "wechar resp err sent failed : -3");
    public static final ErrorInfo ERROR_WECHAT_RESP_AUTH_DENIED =
            new ErrorInfo(-5404, "wechar resp err auth denied : -4");
    public static final ErrorInfo ERROR_WECHAT_RESP_UNSUPPORTED =
            new ErrorInfo(-5405, "wechar resp err unsupport : -5");
    public static final ErrorInfo ERROR_WECHAT_RESP_BAN =
            new ErrorInfo(-5406, "wechar resp err ban : -6");
    public static final ErrorInfo ERROR_WECHAT_RESP_UNKNOWN =
            new ErrorInfo(-5407, "wechar resp err unknown");
    /**
     * Share-type-unsupported entries end in 18 in the Facebook, WeChat and Twitter blocks.
     * Missing-frame entries end in 09 in the Facebook, Amazon, WeChat, Twitter and Naver blocks,
     * while the Google one is -5229.
     */
    public static final ErrorInfo ERROR_WECHAT_SHARE_TYPE_UNSUPPORTED =
            new ErrorInfo(-5418, "wechar share type does not support");
    public static final ErrorInfo ERROR_WECHAT_MISSING_FRAME =
            new ErrorInfo(-5409, "wechar missing frame");

    public static final ErrorInfo ERROR_TWITTER_AUTH =
            new ErrorInfo(-5501, "twitter authorization error occurred.");
    public static final ErrorInfo ERROR_TWITTER_NO_AUTH_TOKEN =
            new ErrorInfo(-5502, "twitter login failed : auth token null");
    public static final ErrorInfo ERROR_TWITTER_LOGIN =
            new ErrorInfo(-5503, "twitter login failed");
    public static final ErrorInfo ERROR_TWITTER_EMAIL =
            new ErrorInfo(-5504, "twitter email failed");
    public static final ErrorInfo ERROR_TWITTER_COMPOSE =
            new ErrorInfo(-5505, "twitter compose tweets failed");
    public static final ErrorInfo ERROR_TWITTER_SHARE_TYPE_UNSUPPORTED =
            new ErrorInfo(-5518, "twitter share type does not support");
    public static final ErrorInfo ERROR_TWITTER_MISSING_FRAME =
            new ErrorInfo(-5509, "twitter missing frame");

    /**
     * Naver has only these two entries, at -5601 and -5609, alongside the plain -5600 int.
     */
    public static final ErrorInfo ERROR_NAVER_AUTH = new ErrorInfo(-5601, "naver authorization error occurred.");
    public static final ErrorInfo ERROR_NAVER_MISSING_FRAME = new ErrorInfo(-5609, "naver missing frame");

    public static final ErrorInfo ERROR_ONE_STORE_UPDATE_NEEDED =
            new ErrorInfo(-5712, "Interface error, ONE store needs to be updated");
    public static final ErrorInfo ERROR_ONE_STORE_REMOTE =
            new ErrorInfo(-5713, "Interface error, Remote error");
    public static final ErrorInfo ERROR_ONE_STORE_SECURITY =
            new ErrorInfo(-5714, "Interface error, Security check exception");
    /**
     * Named without a channel although its code lies in the -57xx block. No other entry's message
     * is exactly "Unknown error".
     */
    public static final ErrorInfo ERROR_UNKNOWN = new ErrorInfo(-5719, "Unknown error");
    public static final ErrorInfo ERROR_PURCHASE_CLIENT_NULL =
            new ErrorInfo(-5721, "PurchaseClient == null");
    public static final ErrorInfo ERROR_PRODUCT_TYPE =
            new ErrorInfo(-5722, "Product type exception");
    public static final ErrorInfo ERROR_ONE_STORE_NO_SUBSCRIPTIONS =
            new ErrorInfo(-5723, "The store does not support subscriptions");
    public static final ErrorInfo ERROR_ONE_STORE_CALLBACK_EMPTY =
            new ErrorInfo(-5724, "Callback order data request is empty");

    /**
     * The -59xx entries concern guest accounts and the web rather than a third-party service.
     */
    public static final ErrorInfo ERROR_GUEST_LIMIT = new ErrorInfo(-5901, "guest limit");
    public static final ErrorInfo ERROR_WEB_NO_SUBSCRIPTIONS =
            new ErrorInfo(-5902, "The web does not support subscriptions");

}
