/*
 * Builds the request addresses for the SDK's server calls, with one static method per endpoint.
 * All but one method return IConfig.getApiHost() with a fixed query suffix joined by plain string
 * concatenation. No separator is inserted, so the result depends on how the host string ends. The
 * host is read again on each call and nothing is cached here. Two methods return an open-ended
 * address that the caller must finish, and the service term lookup prefers a configured address
 * over the built one.
 */
package com.welnemex.sdk.core.store;

import android.text.TextUtils;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.info.GameConfig;

/**
 * Holds no fields and all members are static, so it is used without creating an instance.
 */
public class ApiUrls {

    /**
     * sdk初始化
     *
     * @return 请求链接
     */
    public static String getInitUrl () {
        // With a host value of H this yields H?method=user.init; because the suffix starts with
        // "?", it becomes the query string right after whatever the host ends with.
        final String subUrl = "?method=user.init";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 用户请求调用平台链接(具体根据传递参数区分)
     *
     * @return 请求链接
     */
    public static String getUserMethodUrl () {
        // The suffix stops at "user." with no action name, so the caller must append one;
        // appending login gives H?method=user.login, the same string getLoginUrl builds.
        final String subUrl = "?method=user.";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 获取第三方链接
     *
     * @return 请求链接
     */
    public static String getThirdUrl () {
        final String subUrl = "?method=user.getThirdUrl";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 激活
     *
     * @return 请求链接
     */
    public static String getActiveUrl () {
        final String subUrl = "?method=user.active";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 注册
     *
     * @return 请求链接
     */
    public static String getRegisterUrl () {
        final String subUrl = "?method=user.register";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 账号登录
     *
     * @return 请求链接
     */
    public static String getLoginUrl () {
        final String subUrl = "?method=user.login";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 发送验证码邮件
     *
     * @return 请求链接
     */
    public static String getSendCodeMailUrl () {
        final String subUrl = "?method=user.send_code_mail";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 验证邮箱验证码
     *
     * @return 请求链接
     */
    public static String getCheckMailCodeUrl () {
        final String subUrl = "?method=user.checkMailCode";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 修改密码
     *
     * @return 请求链接
     */
    public static String getEditPasswordUrl () {
        final String subUrl = "?method=user.editPassword";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 发送安全邮箱绑定邮件
     *
     * @return 请求链接
     */
    public static String getSendBindSafeMailUrl () {
        final String subUrl = "?method=user.send_bind_safemail";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 发送验证码绑定手机号
     *
     * @return 请求链接
     */
    public static String getSendCodeBindPhoneUrl () {
        final String subUrl = "?method=user.sendCodeBindPhone";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 绑定手机号
     *
     * @return 请求链接
     */
    public static String getBindPhoneUrl () {
        final String subUrl = "?method=user.bindPhone";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 游客登录
     *
     * @return 请求链接
     */
    public static String getAppGuestUrl () {
        final String subUrl = "?method=user.appGuest";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 绑定注册
     *
     * @return 请求链接
     */
    public static String getBindRegisterUrl () {
        final String subUrl = "?method=user.bindRegister";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 第三方登录
     *
     * @return 请求链接
     */
    public static String getThirdLoginUrl () {
        final String subUrl = "?method=user.thirdLogin";

        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 第三方注册绑定游客帐号
     *
     * @return 请求链接
     */
    public static String getThirdBindGuestUrl () {
        final String subUrl = "?method=user.thirdBindGuest";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 绑定平台帐号
     *
     * @return 请求链接
     */
    public static String getBindLoginUrl () {
        final String subUrl = "?method=user.bindLogin";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 游戏下载页面
     *
     * @return 请求链接
     */
    public static String getDownloadUrl () {
        // Unlike the "?method=" suffixes, this one starts with the script name index.php joined
        // directly to the host, so host H gives Hindex.php?ct=game&ac=download&share_type=native
        // and any path separator has to come from the host string.
        final String subUrl = "index.php?ct=game&ac=download&share_type=native";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * 支付列表
     *
     * @return 请求链接
     */
    @Deprecated
    public static String getPayListUrl () {
        // Uses the ct and ac parameter pair instead of a single method parameter; both forms are
        // built the same way against the same host.
        final String subUrl = "?ct=pay&ac=pay_list";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * Pay endpoints mix both forms: order, product and subscription calls use method=pay.…, while
     * the special list below uses ct=pay with an ac action.
     */
    public static String getOrderInfoUrl () {
        final String subUrl = "?method=pay.getOrderInfo";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getPaySpecialListUrl () {
        final String subUrl = "?ct=pay&ac=pay_special_list";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getPayOrderUrl () {
        final String subUrl = "?method=pay.order";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getProductInfoUrl () {
        // The method value has two dots, pay.product.getProductInfo, and is passed through
        // verbatim like every other suffix.
        final String subUrl = "?method=pay.product.getProductInfo";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getSubOrderInfoUrl () {
        final String subUrl = "?method=pay.getSubOrderInfo";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getSubOrderUrl () {
        final String subUrl = "?method=pay.subOrder";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getPaySubCallbackUrl () {
        final String subUrl = "?method=pay.subCallback";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getTranslateUrl () {
        final String subUrl = "?ct=Translate&ac=translate";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getSubTermsUrl () {
        final String subUrl = "?ct=index&ac=subterms";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getPayErrorLogUrl () {
        // Same index.php form as the download page, used for both the pay and login error-log
        // endpoints.
        final String subUrl = "index.php?ct=app&ac=pay_error_log";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getLoginErrorLogUrl () {
        final String subUrl = "index.php?ct=app&ac=login_error_log";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * Prefers the term address from GameConfig. TextUtils.isEmpty treats both null and "" as
     * empty, so either falls back to the host-based terms page. Any non-empty value is returned as
     * is, without being checked or joined to the host.
     */
    public static String getUserServiceTermUrl () {

        String temp = GameConfig.getUserServiceTerm ();
        if (TextUtils.isEmpty (temp)) {
            final String subUrl = "index.php?ct=index&ac=terms";
            return IConfig.getApiHost () + subUrl;
        }
        return temp;
    }

    public static String getCleanLogDataUrl () {
        final String subUrl = "?ct=Sdklog&ac=cleanLogData";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getAndroidOnlineUrl () {
        final String subUrl = "?ct=UserOnline&ac=android_online";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getRefreshTokenUrl () {
        final String subUrl = "?ct=index&ac=refreshToken";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getPushTokenUrl () {
        final String subUrl = "?ct=push&ac=token";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getCallbackTokenUrl () {
        final String subUrl = "?ct=push&ac=callback_token";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getLoginTypeUrl () {
        final String subUrl = "?ct=config&ac=loginType";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getExitResourcesUrl () {
        final String subUrl = "?ct=appAdvert&ac=getExitResources";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getAdvertChannelUrl () {
        // The advert methods share ct=advert&ac=advert and differ only in advert_type, which is
        // fixed to advert_channel here and to advert in the next method.
        final String subUrl = "?ct=advert&ac=advert&advert_type=advert_channel";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getAdvertUrl () {
        final String subUrl = "?ct=advert&ac=advert&advert_type=advert";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getAdvertTypeUrl () {
        // Ends with advert_type= and no value, so the caller must append the type; appending
        // advert gives the same string as getAdvertUrl.
        final String subUrl = "?ct=advert&ac=advert&advert_type=";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getFeedbackUrl () {
        final String subUrl = "?ct=problem&ac=feedback";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getAdjustEventTokenUrl () {
        final String subUrl = "?ct=AdjustConfig&ac=event_token";
        return IConfig.getApiHost () + subUrl;
    }

    /**
     * Google pay logs go under ct=paylog, while getGoogleLogUrl uses ct=Sdklog with the same
     * ac=google, so the two addresses differ only in their ct value.
     */
    public static String getGooglePayLogUrl () {
        final String subUrl = "?ct=paylog&ac=google";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getGoogleSubUrl () {
        final String subUrl = "?ct=paylog&ac=google_sub";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getGuibinConfigUrl () {
        final String subUrl = "?ct=Config&ac=guibin";
        return IConfig.getApiHost () + subUrl;
    }
    
    public static String getGoogleLogUrl () {
        final String subUrl = "?ct=Sdklog&ac=google";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getSendMailUrl () {
        final String subUrl = "?method=user.sendMail";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getCitationRegisterUrl () {
        final String subUrl = "?method=user.citationRegister";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getCitationLoginUrl () {
        final String subUrl = "?method=user.citationLogin";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getThirdConnectGuestLoginUrl () {
        final String subUrl = "?method=user.thirdConnectGuestLoign";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getThirdConnectGuestStateUrl () {
        final String subUrl = "?method=user.thirdConnectGuestState";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getThirdConnectGuestUnbindUrl () {
        final String subUrl = "?method=user.thirdConnectGuestUnbund";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getThirdConnectGuestBindUrl () {
        final String subUrl = "?method=user.thirdConnectGuestBund";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getPayCallbackUrl () {
        final String subUrl = "?method=pay.callback";
        return IConfig.getApiHost () + subUrl;
    }

    public static String getRecordScreenLogUrl () {
        final String subUrl = "?ct=RecordScreen&ac=record_android_log";
        return IConfig.getApiHost () + subUrl;
    }


}
