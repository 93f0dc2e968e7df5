/*
 * Keeps process-wide launch and configuration state in static fields and fills part of it from the
 * server at start-up. Callers read and write the fields directly or through the small setters.
 * init sends an InitConfigEntity request through RequestControl. Only on a successful response
 * does it copy the CDN switches and term addresses into the statics, rebuild the sorted array of
 * country codes and ask AreaCodeData to update. Until that happens, and whenever the request fails
 * or is cancelled, the declared defaults stay in effect.
 */
package com.welnemex.sdk.core.store;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.InitConfigEntity;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LaunchState {

    /**
     * Used only by the init logs; setAppLaunchDataInfo logs without a tag.
     */
    private final static String TAG = "TempData";

    private static boolean launchFlag = false;

    private static AppLaunchDataInfo appLaunchDataInfo;

    public static AppLaunchDataInfo getAppLaunchDataInfo () {
        return appLaunchDataInfo;
    }

    public static List<AreaCodeData.Item> getCountryAreaCodes () {
        return countryAreaCodes;
    }

    public static boolean isLaunchFlag () {
        return launchFlag;
    }

    /**
     * Replaces the stored info with a new object on every call, so earlier values are not merged,
     * and logs all four inputs.
     */
    public static void setAppLaunchDataInfo (String jumpLoadingDesc, String jumpType, String jumpValue, String jumpDetails) {

        appLaunchDataInfo = new AppLaunchDataInfo (jumpLoadingDesc, jumpType, jumpValue, jumpDetails);
        BlackLog.showLogD ("setAppLaunchDataInfo -> jumpLoadingDesc:" + jumpLoadingDesc + " jumpType:" + jumpType + " jumpValue:" + jumpValue + " jumpDetails:" + jumpDetails);
    }

    public static void setLaunchFlag (boolean launchFlag) {
        LaunchState.launchFlag = launchFlag;
    }

    /**
     * 游戏渠道
     */
    public static String channelName = "google";

    public static String channelValueD = "";

    public static String channelValueE = "";

    public static String exitBannerJumpUrl = "";

    public static String translateApiUrl, translateSubscriptionKey;

    /**
     * Returns false for a null checker and otherwise asks exactly one checker method, chosen by
     * channelName. Any name other than web, onestore or amazon, including the default google,
     * falls through to GooglePlay. channelName must not be null, since a switch on a null String
     * throws NullPointerException.
     */
    public static boolean isChannelEnabled (ChannelChecker channelChecker) {
        if (channelChecker == null)
            return false;
        switch (channelName) {
            case "web":
                return channelChecker.Web ();
            case "onestore":
                return channelChecker.OneStore ();
            case "amazon":
                return channelChecker.Amazon ();
            default:
                return channelChecker.GooglePlay ();
        }
    }

    /**
     * isChannelEnabled calls only the one method matching the current channel.
     */
    public interface ChannelChecker {
        boolean GooglePlay ();

        boolean OneStore ();

        boolean Amazon ();

        boolean Web ();
    }

    /**
     * 登录类型
     */
    public static class LoginTypes {

        public static boolean FACEBOOK = true;

        public static boolean GOOGLE = true;

        public static boolean TWITTER = false;

        public static boolean AMAZON = false;

        public static boolean WECHAT = false;

        public static boolean NAVER = false;

        public static boolean GUEST = true;
    }

    /**
     * 分享、点赞、邀请点击开关
     */
    public static class ClickFlags {
        public static boolean Click_Share = true;

        public static boolean Click_Like = true;

        public static boolean Click_Invite = true;
    }

    public static class AchievementTasks {

        /**
         * All achievement keys start empty and nothing in this class assigns them.
         */
        public static String FiveLoginsInDay = "";

        public static String CompleteAllDailyTask = "";

        public static String OnlineOver90MinutesInDay = "";

        public static String LoginAfter7DaysFromActivation = "";

        public static String LoginTwiceWithin5DaysFromActivation = "";

        public static String CompleteNewbieTask = "";

        public static String NumberOfSuccessfulPayment = "";

        public static String AccumulatedThreeTimesSuccessfulPayment = "";

        public static String AccumulatedTenTimesSuccessfulPayment = "";

        public static String RegisterGameAccount = "";

        public static String JoinGameGuild = "";
    }

    /**
     * Set only through setCountryAreaCodes; init leaves it alone and builds countryAreaCodeArray
     * instead.
     */
    private static List<AreaCodeData.Item> countryAreaCodes;

    /**
     * CDN资源请求控制
     */
    public static boolean cdnResourcesRequestControl = true;

    /**
     * CDN资源慢速请求控制
     */
    public static boolean cdnResourcesSlowRequestControl = true;

    public static String subsTermUrl;

    public static String userTermUrl;

    public static String[] countryAreaCodeArray;

    /**
     * 绑定奖励状态
     */
    public static int bindGiftState = 0;

    public static void setCountryAreaCodes (List<AreaCodeData.Item> countryAreaCodes) {
        LaunchState.countryAreaCodes = countryAreaCodes;
    }

    /**
     * Results arrive through the callback rather than as a return value, and every field update
     * happens inside onSuccess.
     */
    public static void init (final Context context) {

        InitConfigEntity.Request request = new InitConfigEntity.Request (context);
        RequestControl.getInstance ().request (request, new ISDK.Callback<String> () {
            @Override
            public void onSuccess (String response) {
                final InitConfigEntity.Response resp = new InitConfigEntity.Response (response);
                // A failed response leaves every field as it was and also skips
                // AreaCodeData.update.
                if (!resp.isSuccess ()) {
                    return;
                }
                LaunchState.cdnResourcesRequestControl = resp.getCdnResourcesRequestControl ();
                LaunchState.cdnResourcesSlowRequestControl = resp.getCdnResourcesSlowRequestControl ();
                BlackLog.showLogD (TAG, "init run -> " + "CdnResourcesRequestControl:" + LaunchState.cdnResourcesRequestControl + " CdnResourcesSlowRequestControl:" + LaunchState.cdnResourcesSlowRequestControl);

                LaunchState.subsTermUrl = resp.getSubsTermUrl ();
                LaunchState.userTermUrl = resp.getUserTermUrl ();
                BlackLog.showLogD (TAG, "init run -> " + "SubsTermUrl:" + LaunchState.subsTermUrl + " UserTermUrl:" + LaunchState.userTermUrl);

                // State 1 replaces the array with just the returned codes. Entries with a null or
                // empty country code are skipped. Codes AreaCodeData does not know yet (getCode
                // returns 0) are registered before being listed. A null or empty list keeps the
                // previous array.
                if (resp.getCountryAreaCodeState () == 1) {
                    // 只使用返回的区号
                    List<AreaCodeData.Item> areaCodes = resp.getCountryAreaCodesList ();
                    if (areaCodes != null && areaCodes.size () > 0) {

                        List<String> arrayList = new ArrayList<> ();
                        for (AreaCodeData.Item item : areaCodes) {
                            if (TextUtils.isEmpty(item.countryCode)) continue;
                            if (AreaCodeData.getCode(item.countryCode) == 0) {
                                AreaCodeData.putItem(item.countryCode, item);
                            }
                            arrayList.add (item.countryCode);
                        }

                        // Natural String order, so KR sorts before US.
                        Collections.sort (arrayList);
                        LaunchState.countryAreaCodeArray = arrayList.toArray (new String[0]);
                    }
                } else if (resp.getCountryAreaCodeState () == 2) {
                    // 将返回的区号合并到已有区号中
                    List<AreaCodeData.Item> areaCodes = resp.getCountryAreaCodesList ();
                    if (areaCodes != null && areaCodes.size () > 0) {

                        // State 2 starts from a copy of the current array, or from an empty list
                        // if there is none. Unknown codes are registered and added, and known ones
                        // are added only if absent. For example, current [JP, US] with response
                        // [KR (unknown), US] gives [JP, KR, US].
                        List<String> arrayList = LaunchState.countryAreaCodeArray == null ? new ArrayList<String> () : new ArrayList<> (Arrays.asList (LaunchState.countryAreaCodeArray));
                        for (AreaCodeData.Item item : areaCodes) {
                            if (TextUtils.isEmpty(item.countryCode)) continue;
                            if (AreaCodeData.getCode(item.countryCode) == 0) {
                                AreaCodeData.putItem(item.countryCode, item);
                                arrayList.add(item.countryCode);
                                continue;
                            }
                            if (!arrayList.contains (item.countryCode))
                                arrayList.add (item.countryCode);
                        }

                        Collections.sort (arrayList);
                        LaunchState.countryAreaCodeArray = arrayList.toArray (new String[0]);
                    }
                }
                // Runs for every successful response, including states other than 1 and 2 that
                // leave the array untouched.
                AreaCodeData.update(context);
            }

            // Cancellation and errors are ignored, so current values and defaults remain.
            @Override
            public void onCancel () {

            }

            @Override
            public void onError (ErrorInfo error) {

            }
        });
    }
}
