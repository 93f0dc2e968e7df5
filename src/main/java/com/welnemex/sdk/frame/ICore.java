/*
 * Declares, with no implementation, the operations an SDK core offers a game: Activity lifecycle
 * and input hooks, splash and dialog pop-ups, sharing, store product queries and purchases, login,
 * ads, screen recording, event reporting, permissions, notifications and WeChat OpenSDK hooks.
 * Most methods take the host Activity or a Context as their first argument, so callers supply the
 * context on every call. Results that arrive later come back through nested ISDK callback and
 * listener types, while methods returning boolean, String, Bitmap or an info object answer at the
 * call. The interface fixes no call order or threading.
 */
package com.welnemex.sdk.frame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lifecycle, key, menu, result, window and touch hooks keep the parameters of the Android
 * Activity callbacks of the same names, with the Activity prepended, so a host activity can pass
 * its own arguments straight through.
 */
public interface ICore {

    //SDK版本号
    int getVersionCode();

    //SDK版本日期
    String getVersionDate();

    //在窗口的大小发生变化或方向切换时被调用。
    void onConfigurationChanged(Activity mActivity, Configuration newConfig);

    //生命周期 初始化对象
    void onCreate(Activity mActivity, Bundle savedInstanceState);

    //生命周期 激活页面
    void onStart(Activity mActivity);

    //生命周期 激活界面
    void onResume(Activity mActivity);

    //生命周期 中断页面
    void onPause(Activity mActivity);

    //生命周期 停止页面
    void onStop(Activity mActivity);

    //生命周期 重启页面
    void onRestart(Activity mActivity);

    //生命周期 释放对象
    void onDestroy(Activity mActivity);

    //设置app进入后台
    void onSaveInstanceState(Activity mActivity, Bundle outState);

    //设置app恢复前台
    void onRestoreInstanceState(Activity mActivity, Bundle outState);

    //按键抬起事件
    boolean onKeyUp(Activity mActivity, int keyCode, KeyEvent event);

    //手机返回键监听
    void onBackPressed(Activity mActivity);

    /**
     * Mirrors Activity.onCreateOptionsMenu, returning a boolean that a forwarding activity can
     * hand back from its own override.
     */
    boolean onCreateOptionsMenu(Activity mActivity, Menu menu);

    boolean onOptionsItemSelected(Activity mActivity, MenuItem item);

    /**
     * Same argument order as Activity.onActivityResult; Android may pass a null data intent when
     * the finished activity set no result, and that null reaches this method as is.
     */
    void onActivityResult(Activity mActivity, final int requestCode, final int resultCode, Intent data);

    void onWindowFocusChanged(Activity mActivity, boolean hasFocus);

    void onWindowAttributesChanged(Activity mActivity, WindowManager.LayoutParams params);

    /**
     * Returns a boolean as Activity.dispatchTouchEvent does, where by Android convention true
     * means the event was consumed; onTouchEvent below follows the same rule.
     */
    boolean dispatchTouchEvent(Activity mActivity, MotionEvent ev);

    boolean onTouchEvent(Activity mActivity, MotionEvent event);

    /**
     * Takes the Application rather than an Activity, so it can be called before any activity has
     * been created.
     */
    void applicationOnCreate(Application application);

    /**
     * Returns the Bitmap directly from the activity alone, with no callback; the permission-tips
     * variant below has the same shape.
     */
    Bitmap makeSplashBitmap(final Activity mActivity);

    Bitmap makeSplashPermissionTipsBitmap(final Activity mActivity);

    void fiveStarPraiseDialogPopUp(Activity mActivity);

    /**
     * Takes the dedicated ISDK.ExitGameCallback rather than the generic ISDK.Callback used by most
     * other pop-ups.
     */
    void exitGameDialogPopUp(Activity mActivity, ISDK.ExitGameCallback callback);

    void feedBackDialogPopUp(Activity mActivity);

    void gamDialogPopUp(Activity mActivity);

    boolean openFacebookPage(final Activity mActivity, final String pageName);

    boolean fbLikeFanPage(final Activity mActivity);

    /**
     * Like the other fb share methods, takes an int scene right after the activity and reports
     * through an ISDK.Callback<String>.
     */
    void fbShareLink(final Activity mActivity, final int scene, final String title, final String defaultContent, final ISDK.Callback<String> callback);

    void fbSharePhoto(Activity mActivity, int scene, String caption, List<Bitmap> photoList, final ISDK.Callback<String> callback);

    /**
     * Overload of the method above: there the caption comes before a List<Bitmap>, here a
     * List<File> comes before the caption, and the parameter types pick the overload at compile
     * time.
     */
    void fbSharePhoto(Activity mActivity, int scene, List<File> photoList, String caption, final ISDK.Callback<String> callback);

    void fbShareMedia(final Activity mActivity, final int scene, final List<Bitmap> photoList, final List<File> photoPathes, final String caption, final ISDK.Callback<String> callback);

    void fbShareVideo(final Activity mActivity, final int scene, final String contentTitle, final String contentDescription, final Bitmap previewPhoto, final File videoPath, final String contentUrl, final ISDK.Callback<String> callback);

    /**
     * urls is an array and sendNow a plain flag; the image is passed as an in-memory Bitmap rather
     * than a File.
     */
    void twComposeTweets(final Activity mActivity, final String text, final Bitmap bitmap, final String[] urls, final boolean sendNow, final ISDK.Callback<String> callback);

    void translateInit(Context context, ISDK.InitListener initListener);

    /**
     * The texts go in as an array and the result comes back as a String[] through the callback;
     * translateInit above takes its own InitListener.
     */
    void translateText(Context context, String[] texts, String language, ISDK.Callback<String[]> callback);

    boolean bulletinDialogPopUp(Activity mActivity);

    void guestBindingPopUp(Activity mActivity, final ISDK.Callback<String> callback);

    void getProducts(final Activity mActivity, final ArrayList<String> skuIds, final ISDK.Callback<HashMap<String, String>> callback);

    /**
     * Same as the overload above with an added skuType string; both deliver a String-to-String map
     * through the callback.
     */
    void getProducts(final Activity mActivity, final ArrayList<String> skuIds, final String skuType, final ISDK.Callback<HashMap<String, String>> callback);

    void paySubs(final Activity mActivity, final String orderIsuueStr, final String productId, final String productName,
                 final String price, final String priceCurencyCode, final String cpOrderId, final String role, final String serverId, final String v1,
                 final String v2, final String v3, final String v4, final String v5, final String v6, final String v7,
                 final ISDK.Callback<String> callback);

    void paySubsPriceChange(final Activity mActivity, final String orderIsuueStr, final String productId, final String productName,
                            final String price, final String priceCurencyCode, final String cpOrderId, final String role, final String serverId, final String v1,
                            final String v2, final String v3, final String v4, final String v5, final String v6, final String v7,
                            final ISDK.Callback<String> callback);

    /**
     * 订阅变更协议
     */
    void paySubsChange(final Activity mActivity, String orderIsuueStr, String productId, String productName, String price, String priceCurencyCode, String cpOrderId, String role, String serverId, String extOid,
                       String v1, String v2, String v3, String v4, String v5, String v6, String v7,
                       ISDK.Callback<String> callback);

    /**
     * Takes the same 17 arguments in the same order as paySubs and paySubsPriceChange, while
     * paySubsChange inserts extOid after serverId. Every argument between the activity and the
     * callback is a String, so swapping two of them still compiles.
     */
    void payInApp(final Activity mActivity, final String orderIsuueStr, final String productId, final String productName,
                  final String price, final String priceCurencyCode, final String cpOrderId, final String role, final String serverId, final String v1,
                  final String v2, final String v3, final String v4, final String v5, final String v6, final String v7,
                  final ISDK.Callback<String> callback);

    void quickLogin(final Activity mActivity, final String loginKey, final ISDK.Callback<String> callback);

    void login(final Activity mActivity, final ISDK.Callback<String> callback);

    /**
     * Adds a loginType string to the two-argument login; quickLogin instead takes a loginKey.
     */
    void login(final Activity mActivity, String loginType, ISDK.Callback<String> callback);

    void appUserCenterPopUp(final Activity mActivity, final ISDK.Callback<String> callback);

    /**
     * Returns the launch data at the call rather than through a callback.
     */
    AppLaunchDataInfo getAppLaunchDataInfo(Activity mActivity);

    void appGuestLogin(final Activity mActivity, final ISDK.Callback<String> callback);

    void setDebug(final boolean isDebug);

    void setSubmitCpTradeSnFlow(final ISDK.SubmitCpTradeSnListener listener);

    /**
     * advertReady takes the listener and returns a boolean at once; advertShow takes no listener,
     * so the one given here is the only listener in the pair.
     */
    boolean advertReady(final Activity mActivity, final ISDK.AdsListener listener);

    boolean advertShow(final Activity mActivity);

    /**
     * Only recordScreenInit takes a listener; the resume, pause, start and stop calls below take
     * just the activity.
     */
    boolean recordScreenInit(final Activity mActivity, final ISDK.RecordListener listener);

    void recordScreenResume(final Activity mActivity);

    void recordScreenPause(final Activity mActivity);

    void recordScreenStart(final Activity mActivity);

    void recordScreenStop(final Activity mActivity);

    /**
     * The three overloads differ only in the image argument: none, an int resource id, or a
     * resource name string; durationMS is a long.
     */
    void splashPopUp(final Activity mActivity, final long durationMS, final ISDK.SplashListener listener);

    void splashPopUp(final Activity mActivity, final long durationMS, final int bitmapResourceId, final ISDK.SplashListener listener);

    void splashPopUp(final Activity mActivity, final long durationMS, final String bitmapResourceName, final ISDK.SplashListener listener);

    void splashRecoUp(final Activity mActivity);

    void onNewIntent(Activity mActivity, Intent intent);

    void reportServerSelect(Context context, String appId, String serverId, String serverName, final ISDK.Callback<String> callback);

    /**
     * reportServerSelect and reportServerEnter stop at serverName; the role reports below add
     * roleId, roleName and roleLevel in that order, with roleLevel passed as a String.
     */
    void reportServerEnter(Context context, String appId, String serverId, String serverName, final ISDK.Callback<String> callback);

    void reportRoleCreate(Context context, String appId, String serverId, String serverName, String roleId, String roleName, String roleLevel, final ISDK.Callback<String> callback);

    void reportRoleEnter(Context context, String appId, String serverId, String serverName, String roleId, String roleName, String roleLevel, final ISDK.Callback<String> callback);

    void reportRoleLevelUp(Context context, String appId, String serverId, String serverName, String roleId, String roleName, String roleLevel, final ISDK.Callback<String> callback);

    void reportRoleCompleteNewbie(Context context, String appId, String serverId, String serverName, String roleId, String roleName, String roleLevel, final ISDK.Callback<String> callback);

    void reportRoleCompleteAllDailyTask(Context context, String appId, String serverId, String serverName, String roleId, String roleName, String roleLevel, final ISDK.Callback<String> callback);

    void reportRoleJoinGameGuild(Context context, String appId, String serverId, String serverName, String roleId, String roleName, String roleLevel, final ISDK.Callback<String> callback);

    void reportRoleQuit(Context context, String appId, String serverId, String serverName, String roleId, String roleName, String roleLevel, final ISDK.Callback<String> callback);

    void requestPermissions(Activity activity, final int permissionID, final String[] permissions, final String errorDesc, final boolean ignoreOnce, final ISDK.Callback<String> callback);

    void hideFloatBall();

    /**
     * isShowFloatBall and showFloatBall return booleans, while hideFloatBall returns nothing.
     */
    boolean isShowFloatBall();

    boolean showFloatBall();

    String getLatestLoginToken(Activity activity);

    /**
     * Returns the link as a String at the call; serverId and displayServerId are separate strings,
     * as are serverName-like display values, so each must be passed explicitly.
     */
    String getGameInviteShareLink(Context context, String appId, String serverId, String roleId, String roleName, String displayServerId, String displayServerName);

    /**
     * Mirrors Activity.onRequestPermissionsResult, whose grantResults array lines up index by
     * index with permissions under the Android API.
     */
    void onRequestPermissionsResult(Activity activity, final int requestCode, String[] permissions, int[] grantResults);

    void setCustomerRedPointListener(ISDK.CustomerRedPointListener listener);

    void shareTextDialogPopUp(final Activity activity, final String title, final String content, final ISDK.Callback<String> callback);

    void sharePhotoDialogPopUp(final Activity activity, final File photoPath, final String title, final String content, final ISDK.Callback<String> callback);

    void shareVedioDialogPopUp(final Activity activity, final File videoPath, final File preViewPath, final String title, final String content, final String contentUrl, final ISDK.Callback<String> callback);

    /**
     * Title, preview file, URL, content, domain and app id come in this order, with five Strings
     * around the one File, so a mix-up among the Strings still compiles.
     */
    void shareLinkDialogPopUp(final Activity activity, final String title, final File preViewPath, final String contentUrl, final String content, final String domain, final String appID, final ISDK.Callback<String> callback);

    void openLinks(Activity mActivity, final String openLinks);

    void userServiceTermPopUp(final Activity mActivity, final ISDK.Callback<String> callback);

    void subsServiceTermPopUp(final Activity mActivity, final ISDK.Callback<String> callback);

    boolean getCurrentRoleVipLevelCompliance();

    /**
     * Takes the takeover data as a JSON string and reports through the callback, while
     * getTakeOverClient below returns a client object at the call.
     */
    void importTakeOver(Activity mActivity, String takeoverJsonStr, final ISDK.Callback<String> callback);

    TakeOverClient getTakeOverClient(final Activity mActivity);

    boolean jumpGooglePlaySubsPage(final Activity mActivity, final String productId);

    /**
     * imgResId is an int resource id, and the boolean result is returned at the call.
     */
    boolean sendLocalNotification(Context mContext, int imgResId, String title, String description);

    //微信
    void WXAPIEventOnReq(Activity activity, BaseReq req);

    /**
     * Receives an OpenSDK BaseResp together with the activity, matching IWXAPIEventHandler.onResp
     * with the activity added.
     */
    void WXAPIEventOnResp(Activity activity, BaseResp resp);

    /**
     * This and WXAPIEventOnNewIntent take the IWXAPIEventHandler as a parameter, so a handler is
     * supplied with each call.
     */
    void WXAPIEventOnCreate(Activity activity, Bundle savedInstanceState, IWXAPIEventHandler callBack);

    void WXAPIEventOnNewIntent(Activity activity, Intent intent, IWXAPIEventHandler callBack);

    /**
     * wxScene is an int passed on each share call; wxShareMiniProgram below takes miniProgramType
     * in that position instead.
     */
    void wxShareImage(Activity mActivity, int wxScene, Bitmap bitmap, final ISDK.Callback<String> callback);

    void wxShareText(Activity mActivity, int wxScene, String content, final ISDK.Callback<String> callback);

    void wxShareMusic(Activity mActivity, int wxScene, String title, String comment, String musicUrl, String lowBandUrl, Bitmap bitmap, final ISDK.Callback<String> callback);

    /**
     * miniTag sits between comment and the bitmap, and all four text fields are Strings.
     */
    void wxShareWebpage(Activity mActivity, int wxScene, String webpageUrl, String title, String comment, String miniTag, Bitmap bitmap, final ISDK.Callback<String> callback);

    void wxShareVideo(Activity mActivity, int wxScene, String videoUrl, String title, String comment, Bitmap bitmap, final ISDK.Callback<String> callback);

    void wxShareMiniProgram(Activity mActivity, int miniProgramType, String userName, String path, String webpageUrl, String title, String description, Bitmap bitmap, final ISDK.Callback<String> callback);

    //用戶客服
    void openCustomerServicePage(Activity activity);

    /**
     * Answers with a boolean at the call and needs only a Context, while askClearAppGuestInfoPopUp
     * below needs an Activity and answers through a callback.
     */
    boolean clearAppGuestInfo(Context context);

    void askClearAppGuestInfoPopUp(final Activity mActivity, final ISDK.Callback<String> callback);

    void openInAppGooglePlayReviews(final Activity mActivity);

    /**
     * openGooglePlayStore and openMoreGame return booleans, while openInAppGooglePlayReviews above
     * returns nothing.
     */
    boolean openGooglePlayStore(final Activity mActivity);

    boolean openMoreGame(final Activity mActivity);

}
