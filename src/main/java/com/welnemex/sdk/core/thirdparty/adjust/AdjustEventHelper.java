/*
 * Fetches per-achievement event tokens from the server into the static AchievementTasks fields,
 * then provides one report method per achievement that sends the stored token through
 * AdjustApi.sendEvent. The tokens are shared static state: the request callback writes them and
 * the report methods read them. Because loadEventTokens is asynchronous, a report made before its
 * success callback runs sends whatever AchievementTasks held beforehand. On an unsuccessful
 * response the tokens are left untouched, and a toast lists the error and the current token values
 * unless the qualification safety flag is set.
 */
package com.welnemex.sdk.core.thirdparty.adjust;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.Misc.AchievementEventRequest;
import com.welnemex.sdk.core.api.Misc.AchievementEventResponse;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.store.LaunchState.AchievementTasks;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AdjustEventHelper {
    public static final String TAG = "AdjustEventHelper";

    /**
     * Builds an AchievementEventRequest and hands it to the RequestControl singleton, then returns
     * at once; all results arrive in the callback below. The context is captured final because the
     * failure branch also needs it for the toast.
     */
    public static void loadEventTokens(final Context context){
        BlackLog.showLogD(TAG, "AdjustEventHelper.getEventToken() start do");
        AchievementEventRequest request = new AchievementEventRequest(context);
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                AchievementEventResponse response;
                // The raw result string is parsed into a response object, and isSuccess picks
                // between storing tokens and reporting the failure.
                response = new AchievementEventResponse(result);
                if(response.isSuccess()){
                    // All eleven fields are overwritten together from the same response, so a
                    // successful response replaces every earlier token with whatever its getters
                    // return.
                    AchievementTasks.RegisterGameAccount
                            =response.getRegisterGameAccountEventToken();
                    AchievementTasks.CompleteNewbieTask
                            =response.getCompleteNewbieTaskEventToken();
                    AchievementTasks.LoginAfter7DaysFromActivation
                            =response.getLoginAfter7DaysFromActivationEventToken();
                    AchievementTasks.LoginTwiceWithin5DaysFromActivation
                            =response.getLoginTwiceWithin5DaysFromActivationEventToken();
                    AchievementTasks.FiveLoginsInDay
                            =response.getFiveLoginsInDayEventToken();
                    AchievementTasks.OnlineOver90MinutesInDay
                            =response.getOnlineOver90MinutesInDayEventToken();
                    AchievementTasks.NumberOfSuccessfulPayment
                            =response.getNumberOfSuccessfulPaymentEventToken();
                    AchievementTasks.CompleteAllDailyTask
                            =response.getCompleteAllDailyTaskEventToken();
                    AchievementTasks.JoinGameGuild
                            =response.getJoinGameGuildEventToken();
                    AchievementTasks.AccumulatedThreeTimesSuccessfulPayment
                            =response.getAccumulatedThreeTimesSuccessfulPaymentEventToken();
                    AchievementTasks.AccumulatedTenTimesSuccessfulPayment
                            =response.getAccumulatedTenTimesSuccessfulPaymentEventToken();
                }else{
                    // When the safety flag is on, a failed response is silent: no toast is shown
                    // and the previous tokens stay as they were.
                    if(IConfig.getQualificationSafetyControl()){
                        return;
                    }else{
                        // The toast text is the error message followed by one line per task with
                        // the token currently stored, for example "AdjustEventToken -> msg" then
                        // "RegisterGameAccount:x". A field that was never set prints as "null"
                        // because StringBuilder.append writes null that way.
                        StringBuilder stringBuilder = new StringBuilder("AdjustEventToken -> ");
                        stringBuilder.append(response.getErrorMsg());
                        stringBuilder.append("\nRegisterGameAccount:");
                        stringBuilder.append(AchievementTasks.RegisterGameAccount);
                        stringBuilder.append("\nCompleteNewbieTask:");
                        stringBuilder.append(AchievementTasks.CompleteNewbieTask);
                        stringBuilder.append("\nLoginAfter7DaysFromActivation:");
                        stringBuilder.append(AchievementTasks.LoginAfter7DaysFromActivation);
                        stringBuilder.append("\nLoginTwiceWithin5DaysFromActivation:");
                        stringBuilder.append(AchievementTasks.LoginTwiceWithin5DaysFromActivation);
                        stringBuilder.append("\nFiveLoginsInDay:");
                        stringBuilder.append(AchievementTasks.FiveLoginsInDay);
                        stringBuilder.append("\nOnlineOver90MinutesInDay:");
                        stringBuilder.append(AchievementTasks.OnlineOver90MinutesInDay);
                        stringBuilder.append("\nNumberOfSuccessfulPayment:");
                        stringBuilder.append(AchievementTasks.NumberOfSuccessfulPayment);
                        stringBuilder.append("\nCompleteAllDailyTask:");
                        stringBuilder.append(AchievementTasks.CompleteAllDailyTask);
                        stringBuilder.append("\nJoinGameGuild:");
                        stringBuilder.append(AchievementTasks.JoinGameGuild);
                        stringBuilder.append("\nAccumulatedThreeTimesSuccessfulPayment:");
                        stringBuilder.append(AchievementTasks.AccumulatedThreeTimesSuccessfulPayment);
                        stringBuilder.append("\nAccumulatedTenTimesSuccessfulPayment:");
                        stringBuilder.append(AchievementTasks.AccumulatedTenTimesSuccessfulPayment);
                        BlackLog.Toast(context, stringBuilder.toString(), true);
                    }
                }
            }

            // Request errors and cancellation are ignored, so the tokens keep their earlier values
            // and nothing is shown.
            @Override
            public void onError(ErrorInfo error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Each report method logs and forwards the matching stored token. None of them checks whether
     * loadEventTokens has succeeded first.
     */
    public static void reportAccumulatedThreeTimesSuccessfulPayment(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportAccumulatedThreeTimesSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.AccumulatedThreeTimesSuccessfulPayment);
    }
    public static void reportCompleteAllDailyTask(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportCompleteAllDailyTask() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.CompleteAllDailyTask);
    }
    public static void reportCompleteNewbieTask(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportCompleteNewbieTask() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.CompleteNewbieTask);
    }
    public static void reportFiveLoginsInDay(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportFiveLoginsInDay() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.FiveLoginsInDay);
    }
    public static void reportJoinGameGuild(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportJoinGameGuild() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.JoinGameGuild);
    }
    public static void reportLoginAfter7DaysFromActivation(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportLoginAfter7DaysFromActivation() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.LoginAfter7DaysFromActivation);
    }
    public static void reportLoginTwiceWithin5DaysFromActivation(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportLoginTwiceWithin5DaysFromActivation() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.LoginTwiceWithin5DaysFromActivation);
    }
    public static void reportRegisterGameAccount(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportRegisterGameAccount() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.RegisterGameAccount);
    }
    /**
     * Only the payment-count event carries an extra value, the price string, which is passed to
     * sendEvent together with the token.
     */
    public static void reportNumberOfSuccessfulPayment(String price){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportNumberOfSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.NumberOfSuccessfulPayment, price);
    }
    public static void reportAccumulatedTenTimesSuccessfulPayment(){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportAccumulatedTenTimesSuccessfulPayment() ");
        AdjustApi.getInstance().sendEvent(AchievementTasks.AccumulatedTenTimesSuccessfulPayment);
    }
    /**
     * isStart is only written to the log; the same event is sent whether it is true or false.
     */
    public static void reportOnlineOver90MinutesInDay(boolean isStart){
        BlackLog.showLogD(TAG, "AdjustEventHelper.reportOnlineOver90MinutesInDay() isStart = "+isStart);
        AdjustApi.getInstance().sendEvent(AchievementTasks.OnlineOver90MinutesInDay);
    }

}
