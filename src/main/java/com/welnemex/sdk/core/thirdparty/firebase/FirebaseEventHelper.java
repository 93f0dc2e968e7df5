/*
 * Sends fixed-name Firebase Analytics events for game and payment milestones. Each public method
 * writes a debug log, builds a fresh Bundle and logs one event through the FirebaseAnalytics
 * instance obtained from the given Context; only the payment event carries a parameter. None of
 * the methods checks whether the milestone actually happened, so callers decide when and how often
 * to report, and calling one twice logs two events. The prediction method takes its event name
 * from its caller, which is how remote-config keys become analytics events.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.content.Context;
import android.os.Bundle;

import com.black.tools.log.BlackLog;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventHelper {

    public static final String TAG = "FirebaseEventHelper";


    /**
     * 充值**次
     *
     * 事件名称：NumberOfSuccessfulPayment
     * 事件参数：transaction_id  // String 类型 交易id
     */
    public static void reportNumberOfSuccessfulPayment(Context mContext, String transactionId) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportNumberOfSuccessfulPayment() ");
        Bundle bundle = new Bundle();
        // The transaction id goes under Firebase's standard transaction_id parameter key; a null
        // id is stored as a null value in the Bundle rather than rejected.
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
        // The analytics instance is looked up from the Context on every report; nothing is cached
        // in this class.
        FirebaseAnalytics.getInstance(mContext).logEvent("NumberOfSuccessfulPayment", bundle);
    }

    /**
     * 累计充值3次
     *
     * 事件名称：AccumulatedThreeTimesSuccessfulPayment
     */
    public static void reportAccumulatedThreeTimesSuccessfulPayment(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.AccumulatedThreeTimesSuccessfulPayment() ");
        Bundle bundle = new Bundle();
        // An empty Bundle is passed, so the event has no custom parameters; every report below
        // follows the same pattern.
        FirebaseAnalytics.getInstance(mContext).logEvent("AccumulatedThreeTimesSuccessfulPayment", bundle);
    }

    /**
     * 完成全部日常任务
     *
     * 事件名称：CompleteAllDailyTask
     */
    public static void reportCompleteAllDailyTask(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportCompleteAllDailyTask() ");
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent("CompleteAllDailyTask", bundle);
    }

    /**
     * 完成所有新手任务
     *
     * 事件名称：CompleteNewbieTask
     */
    public static void reportCompleteNewbieTask(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportCompleteNewbieTask() ");
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent("CompleteNewbieTask", bundle);
    }

    /**
     * 事件名称：FiveLoginsInDay
     */
    public static void reportFiveLoginsInDay(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportFiveLoginsInDay() ");
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent("FiveLoginsInDay", bundle);
    }

    /**
     * 加入公会
     *
     * 事件名称：JoinGameGuild
     */
    public static void reportJoinGameGuild(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportJoinGameGuild() ");
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent("JoinGameGuild", bundle);
    }

    /**
     * 激活后7天登录
     *
     * 事件名称：LoginAfter7DaysFromActivation
     */
    public static void reportLoginAfter7DaysFromActivation(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportLoginAfter7DaysFromActivation() ");
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent("LoginAfter7DaysFromActivation", bundle);
    }

    /**
     * 激活后 5 天内至少登录两天
     *
     * 事件名称：LoginTwiceWithin5DaysFromActivation
     */
    public static void reportLoginTwiceWithin5DaysFromActivation(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportLoginTwiceWithin5DaysFromActivation() ");
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent("LoginTwiceWithin5DaysFromActivation", bundle);
    }

    /**
     * 注册游戏账户
     *
     * 事件名称：RegisterGameAccount
     */
    public static void reportRegisterGameAccount(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportRegisterGameAccount() ");
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent("RegisterGameAccount", bundle);
    }

    /**
     * 事件名称：eg:SdkPredict_  是否上报根据RC参数控制
     */
    static void reportPredictEvent(Context mContext, String predictEventName) {
        // Package-private; FirebaseRemoteConfigHelper calls it with a remote-config key starting
        // with SdkPredict_, and that key is logged verbatim as the event name, so it must already
        // meet Firebase's event-name rules or Firebase will not record it.
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportPredictEvent() -> predictEventName: " + predictEventName);
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent(predictEventName, bundle);
    }

    /**
     * 累计充值10次
     *
     * 事件名称：AccumulatedTenTimesSuccessfulPayment
     */
    public static void reportAccumulatedTenTimesSuccessfulPayment(Context mContext) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.AccumulatedTenTimesSuccessfulPayment() ");
        Bundle bundle = new Bundle();
        // The ten-payment threshold is not counted here; the event is logged every time this
        // method is called.
        FirebaseAnalytics.getInstance(mContext).logEvent("AccumulatedTenTimesSuccessfulPayment", bundle);
    }

    /**
     * 在线时长大于或等于 90 分钟
     *
     * 事件名称：OnlineOver90MinutesInDay
     */
    public static void reportOnlineOver90MinutesInDay(Context mContext, boolean isStart) {
        BlackLog.showLogD(TAG,"FirebaseEventHelper.reportOnlineOver90MinutesInDay() isStart = " + isStart);
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(mContext).logEvent("OnlineOver90MinutesInDay", bundle);
    }
}
