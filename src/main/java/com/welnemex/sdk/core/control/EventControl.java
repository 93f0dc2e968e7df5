/*
 * Turns in-game milestones into analytics reports: each report method logs, then hands the same
 * event to the Adjust helper and then the Firebase helper. Most methods report without any check.
 * The login and online-time methods first consult local records kept through EventRecordDao for
 * the current user name. The activation-based checks measure from a timestamp stored in PrefsStore
 * under "ActiveTime", and day windows start at local midnight from getTodayStartTime.
 * reportRegisterGameAccount and reportOnlineOver90Minutes write the records that the count and
 * duration queries later read back.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.storage.EventRecordDao;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustEventHelper;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseEventHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventControl {

    public static final String LOG_TAG = "EventControl";

    /**
     * Only asks the Adjust helper to load its event tokens; nothing goes to Firebase here.
     */
    public static void fetchEventToken(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.getEventToken() start do");
        AdjustEventHelper.loadEventTokens(context);
    }

    public static void reportTenTimesPayment(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportAccumulatedTenTimesSuccessfulPayment() ");
        AdjustEventHelper.reportAccumulatedTenTimesSuccessfulPayment();
        FirebaseEventHelper.reportAccumulatedTenTimesSuccessfulPayment(context);
    }

    public static void reportThreeTimesPayment(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportAccumulatedThreeTimesSuccessfulPayment() ");
        AdjustEventHelper.reportAccumulatedThreeTimesSuccessfulPayment();
        FirebaseEventHelper.reportAccumulatedThreeTimesSuccessfulPayment(context);
    }

    public static void reportCompleteDailyTask(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportCompleteAllDailyTask() ");
        AdjustEventHelper.reportCompleteAllDailyTask();
        FirebaseEventHelper.reportCompleteAllDailyTask(context);
    }

    public static void reportCompleteNewbieTask(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportCompleteNewbieTask() ");
        AdjustEventHelper.reportCompleteNewbieTask();
        FirebaseEventHelper.reportCompleteNewbieTask(context);
    }

    public static void reportFiveLoginsInDay(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportFiveLoginsInDay() ");
        EventRecordDao eventRecordDao = new EventRecordDao(context);
        // Counts this user's login records from local midnight up to now. Five or more triggers
        // the report, for example at a fifth login at 21:00, and every later call that day reports
        // again while the count stays at five or more.
        int sqlLoginNumberWithOneDay = eventRecordDao.queryLoginCount(UserInfoManager.getInstance().getUserName(),
                getTodayStartTime(), new Date().getTime());
        BlackLog.showLogD(LOG_TAG, "sqlLoginNumberWithOneDay : " + sqlLoginNumberWithOneDay);
        if (sqlLoginNumberWithOneDay >= 5) {
            AdjustEventHelper.reportFiveLoginsInDay();
            FirebaseEventHelper.reportFiveLoginsInDay(context);
        }
    }

    public static void reportJoinGameGuild(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportJoinGameGuild() ");
        AdjustEventHelper.reportJoinGameGuild();
        FirebaseEventHelper.reportJoinGameGuild(context);
    }

    public static void reportLoginAfter7Days(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportLoginAfter7DaysFromActivation() ");
        long currentTime = new Date().getTime();
        long activeDayTime = getActiveDayTime();
        // Reports only once at least 604,800,000 ms (7 days) have passed since activation. On a
        // device with no stored activation time, getActiveDayTime stores the current time, so that
        // first call never reports.
        if (currentTime >= (activeDayTime + (7 * 24 * 60 * 60 * 1000L))) {
            AdjustEventHelper.reportLoginAfter7DaysFromActivation();
            FirebaseEventHelper.reportLoginAfter7DaysFromActivation(context);
        }
    }

    public static void reportLoginTwiceWithin5Days(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportLoginTwiceWithin5DaysFromActivation() ");
        EventRecordDao recordDao = new EventRecordDao(context);
        // Counts logins from activation to 432,000,000 ms (5 days) later. Two or more triggers the
        // report, and later calls report again while the count stays at two or more.
        int sqlLoginNumberWithin5DaysFromActivation = recordDao.queryLoginCount(UserInfoManager.getInstance().getUserName(),
                getActiveDayTime(),
                getActiveDayTime() + 5 * 24 * 60 * 60 * 1000L);
        BlackLog.showLogD(LOG_TAG, "sqlLoginNumberWithin5DaysFromActivation : " + sqlLoginNumberWithin5DaysFromActivation);
        if (sqlLoginNumberWithin5DaysFromActivation >= 2) {
            AdjustEventHelper.reportLoginTwiceWithin5DaysFromActivation();
            FirebaseEventHelper.reportLoginTwiceWithin5DaysFromActivation(context);
        }
    }

    public static void reportRegisterGameAccount(Context context) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportRegisterGameAccount() ");
        EventRecordDao recordDao = new EventRecordDao(context);
        // Inserts a login record stamped now before reporting. Within this class it is the only
        // place login records are written, and the five-logins and twice-within-5-days counts read
        // these records.
        recordDao.insertLoginRecord(UserInfoManager.getInstance().getUserName(), new Date().getTime());
        AdjustEventHelper.reportRegisterGameAccount();
        FirebaseEventHelper.reportRegisterGameAccount(context);
    }

    /**
     * revenue passes through unchanged as a string to both helpers; nothing here parses or checks
     * it.
     */
    public static void reportSuccessfulPayment(Context context, String revenue) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportNumberOfSuccessfulPayment() ");
        AdjustEventHelper.reportNumberOfSuccessfulPayment(revenue);
        FirebaseEventHelper.reportNumberOfSuccessfulPayment(context, revenue);
    }

    public static long getTodayStartTime() {
        // Formatting today's date as yyyy-MM-dd and parsing it back drops the time of day, giving
        // local midnight in the default time zone. For example, 14:35:20.123 becomes 00:00:00.000
        // of the same day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String format = simpleDateFormat.format(new Date());
        long todayStartTime = 0;
        try {
            todayStartTime = simpleDateFormat.parse(format).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A result of 0 means the parse failed; the Calendar path then zeroes hour, minute, second
        // and millisecond of the current time to reach the same midnight.
        if (todayStartTime == 0) {
            Calendar calendar = Calendar.getInstance();//获取当前日期时间
            calendar.set(Calendar.HOUR_OF_DAY, 0);//小时设置为0
            calendar.set(Calendar.SECOND, 0);//秒设置为0
            calendar.set(Calendar.MINUTE, 0);//分钟设置为0
            calendar.set(Calendar.MILLISECOND, 0);//毫秒设置为0
            todayStartTime = calendar.getTime().getTime();
        }
        return todayStartTime;
    }

    public static void reportOnlineOver90Minutes(Context context, boolean isStart) {
        BlackLog.showLogD(LOG_TAG, "EventControl.reportOnlineOver90MinutesInDay() isStart = " + isStart);
        String username = UserInfoManager.getInstance().getUserName();
        EventRecordDao recordDao = new EventRecordDao(context);
        // A start call opens a new online record with 0 as its end time; a stop call stamps now as
        // the end through updateOnlineEndTime.
        if (isStart) {
            recordDao.insertOnlineRecord(username, new Date().getTime(), 0L);
        } else {
            recordDao.updateOnlineEndTime(username, new Date().getTime());
        }
        // Sums today's online time for the user between local midnight and now. At 5,400,000 ms
        // (90 minutes) or more the report fires with isStart passed along, on start and stop calls
        // alike.
        long sqlOnlineTimeWithOneDay = recordDao.queryOnlineTime(username, getTodayStartTime(), new Date().getTime());
        BlackLog.showLogD(LOG_TAG, "EventControlsqlOnlineTimeWithOneDay : " + sqlOnlineTimeWithOneDay);
        if (sqlOnlineTimeWithOneDay >= 90 * 60 * 1000L) {
            AdjustEventHelper.reportOnlineOver90MinutesInDay(isStart);
            FirebaseEventHelper.reportOnlineOver90MinutesInDay(context, isStart);
        }
    }


    /**
     * Returns the activation time in epoch milliseconds and creates it on first use. A missing key
     * and a stored 0 both count as unset, and in that case the current time is written under
     * "ActiveTime" and returned.
     */
    private static long getActiveDayTime() {
        boolean contains = PrefsStore.hasKey(null, "ActiveTime");
        long activeDayTime = PrefsStore.getLong(null, "ActiveTime", 0L);
        BlackLog.showLogD(LOG_TAG, "contains :" + contains + " activeDayTime -> "+activeDayTime);
        if (!contains || activeDayTime == 0) {
            activeDayTime = new Date().getTime();
            PrefsStore.putLong(null, "ActiveTime", activeDayTime);
        }
        BlackLog.showLogD(LOG_TAG, "getActiveDayTime -> "+ activeDayTime);
        return activeDayTime;
    }

    /**
     * Names for the eleven reportable events, matching the eleven report methods in this class.
     */
    public interface EventType {
        /**
         * 注册游戏账号
         */
        String REGISTER_GAME_ACCOUNT = "RegisterGameAccount";
        /**
         * 一天内累计登录 5 次
         */
        String FIVE_LOGINS_IN_DAY = "FiveLoginsInDay";
        /**
         * 激活当天后 7 天登录
         */
        String LOGIN_AFTER_7DAYS_FROM_ACTIVATION = "LoginAfter7DaysFromActivation";
        /**
         * 激活当天后 5 天内登录两次
         */
        String LOGIN_TWICE_WITH_IN_5DAYS_FROM_ACTIVATION = "LoginTwiceWithin5DaysFromActivation";
        /**
         * 一天内在线 90 分钟
         */
        String ONLINE_OVER_90MINUTES_IN_DAY = "OnlineOver90MinutesInDay";
        /**
         * 加入游戏公会
         */
        String JOIN_GAME_GUILD = "JoinGameGuild";
        /**
         * 成功付费次数
         */
        String NUMBER_OF_SUCCESSFUL_PAYMENT = "NumberOfSuccessfulPayment";
        /**
         * 成功付费 3 次
         */
        String ACCUMULATED_THREE_TIMES_SUCCESSFUL_PAYMENT = "AccumulatedThreeTimesSuccessfulPayment";
        /**
         * 成功付费 10 次
         */
        String ACCUMULATED_TEN_TIMES_SUCCESSFUL_PAYMENT = "AccumulatedTenTimesSuccessfulPayment";
        /**
         * 完成所有日常任务
         */
        String COMPLETE_ALL_DAILY_TASK = "CompleteAllDailyTask";
        /**
         * 完成新手任务
         */
        String COMPLETE_NEWBIE_TASK = "CompleteNewbieTask";

    }

}
