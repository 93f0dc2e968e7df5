/*
 * Forwards an app's lifecycle events and its login, payment, sharing, popup, ad, recording and
 * event-reporting requests to a core object. The core's class is named by IConfig and created by
 * reflection when an instance of this class is constructed. The core is held in a static field
 * that every instance shares, so a subclass must be constructed before any method here is called.
 * Most methods pass their arguments through unchanged. Others turn typed values such as doubles,
 * ints and Currency into strings, reorder arguments to match the core's parameter order, or fill
 * unused core slots with null. applicationOnCreate also starts version info, the load helper and
 * launch state, and onStart may hand the activity to the sandbox activity when that class is
 * present.
 */
package com.welnemex.sdk.frame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.runtime.LanguageUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.info.AppLaunchDataInfo;
import com.welnemex.sdk.frame.info.AppVersionInfo;
import com.welnemex.sdk.frame.info.IpAddressInfo;
import com.welnemex.sdk.frame.info.VersionInfo;
import com.welnemex.sdk.frame.load.LoadHelper;
import com.welnemex.sdk.sandbox.MediationPluginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract with a protected constructor, so only a subclass can trigger core loading and the
 * sandbox probe.
 */
@SuppressWarnings("unused")
public abstract class ISDK {

    /**
     * Static, so it holds the result of the most recent probe for all instances. It stays false
     * until the first instance is constructed, and onStart reads it.
     */
    private static boolean isExistSandbox = false;

    /**
     * Probes for the sandbox activity by name instead of referring to it directly, so a missing
     * class only clears the flag. Class.forName also runs the class's static initialisers. Only
     * ClassNotFoundException is caught; a linkage error or a failing initialiser propagates out of
     * the constructor.
     */
    private void checkSandboxExists(){

        // Must stay equal to the fully qualified name of the imported MediationPluginActivity. If
        // the two differ, the probe fails and onStart never launches the sandbox.
        String className = "com.welnemex.sdk.sandbox.MediationPluginActivity";
        try {
            Class.forName(className);
            BlackLog.showLogV("Class.forName("+className+") is run");
            isExistSandbox = true;
        } catch (ClassNotFoundException e) {
            BlackLog.showLogE("Class.forName("+className+") is ClassNotFoundException");
            isExistSandbox = false;
        }

    }

    /**
     * Reassigned by every construction, so after a second instance is made all instances forward
     * to the newest core. It is null before the first construction, and any forwarding call made
     * then throws NullPointerException.
     */
    protected static ICore ICORE;

    /**
     * The core is loaded first. If loading throws, construction aborts and the sandbox probe never
     * runs.
     */
    protected ISDK() {
        initCore();
        checkSandboxExists();
    }

    /**
     * Creates the core through its public no-argument constructor and records the core's own
     * version code. Each of the three reflective failures is printed and rethrown unchecked,
     * wrapping the exception's cause rather than the exception itself. A class that is not an
     * ICore fails the cast with an uncaught ClassCastException.
     */
    private void initCore() {
        try {
            ICORE = (ICore) Class.forName(IConfig.getClassCore()).newInstance();
            // getVersionCode reads ICORE, so this call must follow the assignment on the line
            // above.
            int versionCodeCore = getVersionCode();
            VersionInfo.setCoreVersionCode(versionCodeCore);
            BlackLog.showLogV("setVersionCode -> CoreVersionCode:" + versionCodeCore);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getCause());
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Protected splash hooks that a subclass can use to build bitmaps from the core.
     */
    protected Bitmap makeSplashBitmap(Activity activity) {
        return ICORE.makeSplashBitmap(activity);
    }

    protected Bitmap makeSplashPermissionTipsBitmap(Activity activity) {
        return ICORE.makeSplashPermissionTipsBitmap(activity);
    }

    public void requestPermissions( Activity activity, int requestCode, String[] permission, String tips, boolean show, Callback<String> callback) {
        ICORE.requestPermissions(activity, requestCode, permission, tips, show, callback);
    }

    /**
     * Runs the steps in a fixed order: AppVersionInfo gets the application before the core does,
     * the core runs before LoadHelper starts its download, and LaunchState is set up last. Keep
     * this order when adding steps.
     */
    protected void applicationOnCreate(Application application) {
        AppVersionInfo.init(application);
        ICORE.applicationOnCreate(application);
        LoadHelper.getInstance().startDown(application);
        LaunchState.init(application);
    }

    /**
     * This method and the lifecycle forwarders below do nothing themselves. The host activity must
     * call each one from its matching Android callback for the core to see that event.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        ICORE.onCreate(activity,savedInstanceState);
    }

    /**
     * Runs after the core has handled onStart. Activities can start many times, so while the flag
     * is true the sandbox is launched on every onStart, each time with the activity's current
     * intent.
     */
    public void onStart(Activity activity) {
        ICORE.onStart(activity);
        if(isExistSandbox){
            MediationPluginActivity.launch(activity,activity.getIntent());
        }

    }

    public void onRestart(Activity activity) {
        ICORE.onRestart(activity);
    }

    public void onResume(Activity activity) {
        ICORE.onResume(activity);
    }

    /**
     * The core's boolean is returned as is; the host decides from it whether the event was
     * consumed.
     */
    public boolean onTouchEvent(Activity activity, MotionEvent event) {
        return ICORE.onTouchEvent(activity, event);
    }

    public boolean dispatchTouchEvent(Activity activity, MotionEvent event) {
        return ICORE.dispatchTouchEvent(activity,event);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ICORE.onWindowFocusChanged(activity, hasFocus);
    }

    public void onBackPressed(Activity activity) {
        ICORE.onBackPressed(activity);
    }

    public boolean onCreateOptionsMenu(Activity activity, Menu menu) {
        return ICORE.onCreateOptionsMenu(activity, menu);
    }

    public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return ICORE.onOptionsItemSelected(activity,item);
    }

    public boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
        return ICORE.onKeyUp(activity, keyCode, event);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ICORE.onConfigurationChanged(activity, newConfig);
    }

    public void onWindowAttributesChanged(Activity activity, WindowManager.LayoutParams params) {
        ICORE.onWindowAttributesChanged(activity, params);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ICORE.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ICORE.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onPause(Activity activity) {
        ICORE.onPause(activity);
    }

    public void onStop(Activity activity) {
        ICORE.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        ICORE.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        ICORE.onNewIntent(activity, intent);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        ICORE.onSaveInstanceState(activity, outState);
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        ICORE.onRestoreInstanceState(activity, savedInstanceState);
    }

    public boolean sendLocalNotification(Context context, int smallIconResId, String title, String message) {
        return ICORE.sendLocalNotification(context, smallIconResId, title, message);
    }

    public void setCustomerRedPointListener(CustomerRedPointListener customerRedPointListener) {
        ICORE.setCustomerRedPointListener(customerRedPointListener);
    }

    /**
     * Each call sets the CustomLog tag to "Vsdk" before applying the flag, so the tag is fixed
     * whichever value is passed.
     */
    public void setDebug(boolean debug) {
        ICORE.setDebug(debug);
        CustomLog.setCustom("Vsdk");
        CustomLog.setDebug(debug);
    }

    public void setSubmitCpTradeSnFlow(SubmitCpTradeSnListener callback) {
        ICORE.setSubmitCpTradeSnFlow(callback);
    }

    /**
     * @return  返回core版本号
     */
    public int getVersionCode() {
        // Also called by initCore during construction, right after ICORE is assigned, so the core
        // must be able to answer before any lifecycle call.
        return ICORE.getVersionCode();
    }

    public void login(Activity activity, Callback<String> callback) {
        ICORE.login(activity,callback);
    }

    public void quickLogin(Activity activity, String type, Callback<String> callback) {
        ICORE.quickLogin(activity, type, callback);
    }

    public String getLatestLoginToken(Activity activity) {
        return ICORE.getLatestLoginToken(activity);
    }

    public void getProducts(Activity activity, ArrayList<String> skuList, String productType, Callback<HashMap<String,String>> callback) {
        ICORE.getProducts(activity, skuList, productType, callback);
    }

    /**
     * Calls the core's getProducts overload that takes no product type, unlike getProducts above.
     */
    public void getGoogleProducts(Activity activity, ArrayList<String> skuList, Callback<HashMap<String,String>> callback) {
        ICORE.getProducts(activity,skuList,callback);
    }

    /**
     * The typed values are flattened to strings before reaching the core. Money uses
     * Double.toString, so 9.99 becomes "9.99" and 10 becomes "10.0". Currency becomes its ISO 4217
     * code, such as "USD", and roleLevel becomes its decimal text. A null currency throws
     * NullPointerException here, before the core is reached. goodsId and goodsName also serve as
     * the store product id and name; no game name is passed, and the core has no slot for
     * goodsCount, vip or payType.
     */
    public void payInApp(Activity activity, double money, Currency currency, String goodsId, String goodsName, String goodsDescription, String cpOrder, String roleId, int roleLevel, String roleName, String serverId, String serverName, String ext, String goodsCount, String vip, String payType, Callback<String> callback) {
        ICORE.payInApp(activity,
                String.valueOf(money),
                currency.getCurrencyCode(),
                null,
                serverId,
                serverName,
                roleId,
                roleName,
                String.valueOf(roleLevel),
                goodsId,
                goodsName,
                goodsDescription,
                goodsId,
                goodsName,
                cpOrder,
                ext,
                callback);
    }

    /**
     * Converts arguments the same way as payInApp: the money as Double.toString text, the currency
     * as its code, and the level as decimal text. A null currency throws NullPointerException
     * here, and goodsCount, vip and payType are not forwarded.
     */
    public void paySubs(Activity activity, double money, Currency currency, String goodsId, String goodsName, String goodsDescription, String cpOrder, String roleId, int roleLevel, String roleName, String serverId, String serverName, String ext, String goodsCount, String vip, String payType, Callback<String> callback) {
        ICORE.paySubs(activity,
                String.valueOf(money),
                currency.getCurrencyCode(),
                null,
                serverId,
                serverName,
                roleId,
                roleName,
                String.valueOf(roleLevel),
                goodsId,
                goodsName,
                goodsDescription,
                goodsId,
                goodsName,
                cpOrder,
                ext,
                callback);
    }

    /**
     * This converts arguments like payInApp, and also forwards oldGoodsId, the product being
     * switched away from, as the core's current product id.
     */
    public void paySubsChange(Activity activity, double money, Currency currency, String goodsId, String goodsName, String goodsDescription, String cpOrder, String roleId, int roleLevel, String roleName, String serverId, String serverName, String ext, String goodsCount, String vip, String payType, String oldGoodsId, Callback<String> callback) {
        ICORE.paySubsChange(activity,
                String.valueOf(money),
                currency.getCurrencyCode(),
                null,
                serverId,
                serverName,
                roleId,
                roleName,
                String.valueOf(roleLevel),
                goodsId,
                goodsName,
                goodsDescription,
                goodsId,
                goodsName,
                oldGoodsId,
                cpOrder,
                ext,
                callback);
    }

    /**
     * Same mapping as paySubs. No old product id is passed, unlike paySubsChange.
     */
    public void paySubsPriceChange(Activity activity, double money, Currency currency, String goodsId, String goodsName, String goodsDescription, String cpOrder, String roleId, int roleLevel, String roleName, String serverId, String serverName, String ext, String goodsCount, String vip, String payType, Callback<String> callback) {
        ICORE.paySubsPriceChange(activity,
                String.valueOf(money),
                currency.getCurrencyCode(),
                null,
                serverId,
                serverName,
                roleId,
                roleName,
                String.valueOf(roleLevel),
                goodsId,
                goodsName,
                goodsDescription,
                goodsId,
                goodsName,
                cpOrder,
                ext,
                callback);
    }

    public TakeOverClient getTakeOverClient(Activity activity) {
        return ICORE.getTakeOverClient(activity);
    }

    public void importTakeOver(Activity activity, String entrance, Callback<String> callback) {
        ICORE.importTakeOver(activity,entrance,callback);
    }

    public void openCustomerServicePage(Activity activity) {
        ICORE.openCustomerServicePage(activity);
    }

    public boolean showFloatBall() {
        return ICORE.showFloatBall();
    }

    public void hideFloatBall() {
        ICORE.hideFloatBall();
    }

    public boolean isShowFloatBall() {
        return ICORE.isShowFloatBall();
    }

    /**
     * Goes to IpAddressInfo rather than the core, after logging the URL with the version suffix
     * added by LogCat.
     */
    @Deprecated
    public void cdnResourcesRequestFlowLaunch(Context context, String url) {
        ISDK.LogCat.logDebug("cdnResourcesRequestFlowLaunch -> cdnUrl = "+url);
        IpAddressInfo.cdnResourcesRequestFlowLaunch(context, url);
    }

    /**
     * Follows the same path as the launch variant, and the message is logged alongside the URL.
     */
    public void cdnResourcesRequestFlowError(Context context, String url,String message) {
        ISDK.LogCat.logDebug("cdnResourcesRequestFlowError -> cdnUrl = "+url+" extData = "+message);
        IpAddressInfo.cdnResourcesRequestFlowError(context, url,message);
    }

    @Deprecated
    public void cdnResourcesRequestFlowComplete(Context context, String url) {
        ISDK.LogCat.logDebug("cdnResourcesRequestFlowComplete -> cdnUrl = "+url);
        IpAddressInfo.cdnResourcesRequestFlowComplete(context, url);
    }

    public AppLaunchDataInfo getAppLaunchDataInfo(Activity activity) {
        return ICORE.getAppLaunchDataInfo(activity);
    }

    public boolean bulletinDialogPopUp(Activity activity){
        return ICORE.bulletinDialogPopUp(activity);
    }

    public void splashRecoUp(Activity activity) {
        ICORE.splashRecoUp(activity);
    }

    /**
     * Three overloads differ only in the third argument: an int type, a data URI string, or
     * nothing. Each goes to the core overload of the same shape.
     */
    public void splashPopUp(Activity activity,long showSecond,int type,SplashListener callback){
        ICORE.splashPopUp(activity,showSecond,type,callback);
    }

    public void splashPopUp(Activity activity,long showSecond,String dataUri,SplashListener callback){
        ICORE.splashPopUp(activity,showSecond,dataUri,callback);
    }

    public void splashPopUp(Activity activity,long showSecond,SplashListener callback){
        ICORE.splashPopUp(activity,showSecond,callback);
    }

    public void subsServiceTermPopUp(Activity activity, Callback<String> callback) {
        ICORE.subsServiceTermPopUp(activity,callback);
    }

    public void userServiceTermPopUp(Activity activity, Callback<String> callback) {
        ICORE.userServiceTermPopUp(activity,callback);
    }

    public void exitGameDialogPopUp(Activity activity, ExitGameCallback callback) {
        ICORE.exitGameDialogPopUp(activity,callback);
    }

    public void guestBindingPopUp(Activity activity, Callback<String> callback) {
        ICORE.guestBindingPopUp(activity,callback);
    }

    /**
     * The core takes these in a different order: content, img, title, description, hashTag, quote.
     * Content moves ahead of img, title moves after it, and hashTag and quote swap places. Keep
     * this mapping if either signature changes.
     */
    public void shareLinkDialogPopUp(Activity activity, String title, File img, String content, String description, String quote, String hashTag, Callback<String> callback) {
        ICORE.shareLinkDialogPopUp(activity,content,img,title,description,hashTag,quote,callback);
    }

    public void shareTextDialogPopUp(Activity activity, String msg,String title, Callback<String> callback) {
        ICORE.shareTextDialogPopUp(activity,msg,title,callback);
    }

    public void sharePhotoDialogPopUp(Activity activity, File toShare,String title,String thumbUrl, Callback<String> callback) {
        ICORE.sharePhotoDialogPopUp(activity,toShare,title,thumbUrl,callback);
    }

    public void shareVedioDialogPopUp(Activity activity, File file,File thumb,String title,String url, String description, Callback<String> callback) {
        ICORE.shareVedioDialogPopUp(activity,file,thumb,title,url,description,callback);
    }

    public boolean openGooglePlayStore(Activity activity) {
        return ICORE.openGooglePlayStore(activity);
    }

    public void openLinks(Activity activity, String url) {
        ICORE.openLinks(activity,url);
    }

    public void feedBackDialogPopUp(Activity activity) {
        ICORE.feedBackDialogPopUp(activity);
    }

    public void fiveStarPraiseDialogPopUp(Activity activity) {
        ICORE.fiveStarPraiseDialogPopUp(activity);
    }

    public boolean advertReady(Activity activity,AdsListener callback){
        return ICORE.advertReady(activity,callback);
    }

    public boolean advertShow(Activity activity){
        return ICORE.advertShow(activity);
    }

    public void openInAppGooglePlayReviews(Activity activity) {
        ICORE.openInAppGooglePlayReviews(activity);
    }

    public boolean fbLikeFanPage(Activity activity) {
        return ICORE.fbLikeFanPage(activity);
    }

    public boolean openFacebookPage(Activity activity, String facebookPageId) {
        return ICORE.openFacebookPage(activity, facebookPageId);
    }

    public void translateInit(Context context, InitListener callback) {
        ICORE.translateInit(context,callback);
    }

    /**
     * The target language is read from LanguageUtils at call time. A change of system language
     * between calls changes the target, and the core's generic translateText does the work.
     */
    public void translateTextToSystemLanguage(Context context, String[] text, Callback<String[]> callback) {
        ICORE.translateText(context, text, LanguageUtils.getSystemLanguageCode(),callback);
    }

    public void gamDialogPopUp(Activity activity) {
        ICORE.gamDialogPopUp(activity);
    }

    public void appUserCenterPopUp(Activity activity, Callback<String> callback){
        ICORE.appUserCenterPopUp(activity, callback);
    }

    public void appGuestLogin(Activity activity, Callback<String> callback){
        ICORE.appGuestLogin(activity, callback);
    }

    public boolean clearAppGuestInfo(Context context) {
        return ICORE.clearAppGuestInfo(context);
    }

    public void askClearAppGuestInfoPopUp(Activity activity, Callback<String> callback) {
        ICORE.askClearAppGuestInfoPopUp(activity, callback);
    }

    /**
     * inviteHostAddress reaches the core as decimal text; for example, 2 becomes "2". The other
     * arguments keep their order.
     */
    public String getGameInviteShareLink(Context context, String url,
                                         String code,
                                         String extra,
                                         String userId,
                                         int inviteHostAddress, String tag) {
        return ICORE.getGameInviteShareLink(
                context,
                url,
                code,
                extra,
                userId,
                String.valueOf(inviteHostAddress),
                tag);
    }

    public boolean getCurrentRoleVipLevelCompliance() {
        return ICORE.getCurrentRoleVipLevelCompliance();
    }

    public void recordScreenStart(Activity activity){
        ICORE.recordScreenStart(activity);
    }

    /**
     * Takes the listener and returns the core's answer. Start, pause, resume and stop pass only
     * the activity.
     */
    public boolean recordScreenInit(Activity activity, RecordListener recordListener){
        return ICORE.recordScreenInit(activity, recordListener);
    }

    public void recordScreenStop(Activity activity){
        ICORE.recordScreenStop(activity);
    }

    public void recordScreenPause(Activity activity){
        ICORE.recordScreenPause(activity);
    }


    public void recordScreenResume(Activity activity){
        ICORE.recordScreenResume(activity);
    }

    /**
     * List<File> and List<Bitmap> erase to the same type. These two overloads can coexist only
     * because quote and the list sit in different positions, so keep that difference.
     */
    public void fbSharePhoto(Activity activity,int scene,List<File> photoList,String quote,Callback<String> callback){
        ICORE.fbSharePhoto(
                activity,
                scene,
                photoList,
                quote,
                callback
        );
    }

    /**
     * Takes bitmaps, with quote placed before the list to keep this signature distinct from the
     * file overload after erasure.
     */
    public void fbSharePhoto(Activity activity,int scene,String quote,List<Bitmap> bitMap, Callback<String> callback) {
        ICORE.fbSharePhoto(
                activity,
                scene,
                quote,
                bitMap,
                callback
        );
    }

    public void fbShareVideo(Activity activity,int scene,String quote, String description, Bitmap cover, File mediaFile, String hashTag,
                             Callback<String> callback) {
        ICORE.fbShareVideo(
                activity,
                scene,
                quote,
                description,
                cover,
                mediaFile,
                hashTag,
                callback);
    }

    public void fbShareLink(Activity activity,int scene,String shareUrl, String quote,Callback<String> callback) {
        ICORE.fbShareLink(activity,
                scene,
                shareUrl,quote,callback);
    }

    public void fbShareMedia(Activity activity,int scene,List<Bitmap> bitMap,List<File> photoList, String quote, Callback<String> callback) {
        ICORE.fbShareMedia(activity, scene, bitMap, photoList, quote, callback);
    }

    public void twComposeTweets(Activity activity,String content,Bitmap resource, String[] hashTags, boolean enable, Callback<String> callback){
        ICORE.twComposeTweets(activity,content,resource,hashTags,enable,callback);
    }

    public void wxShareText(Activity activity, int scene,String title, Callback<String> callback) {
        ICORE.wxShareText(activity, scene, title, callback);
    }

    /**
     * The core expects userId, serverId, serverName, roleId, roleName, level. A roleLevel of 35
     * arrives as "35".
     */
    public void reportRoleEnter(Context context, String userId,
                                String roleId,
                                String roleName,
                                String serverId,
                                String serverName,
                                int roleLevel,
                                Callback<String> callback) {
        ICORE.reportRoleEnter(
                context,
                userId,
                serverId,
                serverName,
                roleId,
                roleName,
                String.valueOf(roleLevel),
                callback);
    }

    public void reportRoleLevelUp(Context context,
                                  String userId,
                                  String roleId,
                                  String roleName,
                                  String serverId,
                                  String serverName,
                                  int roleLevel,
                                  Callback<String> callback) {
        ICORE.reportRoleLevelUp(
                context,
                userId,
                serverId,
                serverName,
                roleId,
                roleName,
                String.valueOf(roleLevel),
                callback);
    }

    /**
     * roleId is accepted but not passed; the core receives null in its fourth argument.
     */
    @Deprecated
    public void reportServerSelect(Context context, String userId,String serverId,String roleId,Callback<String> callback) {
        ICORE.reportServerSelect(context, userId,serverId,null,callback);
    }

    /**
     * As with reportServerSelect, the core gets null where a role id would go.
     */
    public void reportServerEnter(Context context, String userId,String serverId,String roleId,Callback<String> callback) {
        ICORE.reportServerEnter(context, userId,serverId,null,callback);
    }

    /**
     * Unlike reportRoleEnter, serverName comes before serverId in this signature. Callers must keep
     * that order.
     */
    public void reportRoleQuit(Context context, String userId,String roleId,String roleName,String serverName,String serverId,int roleLevel,Callback<String> callback) {
        ICORE.reportRoleQuit(context, userId, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), callback);
    }

    public void reportRoleCreate(Context context, String userId,
                                 String roleId,
                                 String roleName,
                                 String serverId,
                                 String serverName,
                                 int roleLevel,
                                 Callback<String> callback) {
        ICORE.reportRoleCreate(
                context,
                userId,
                serverId,
                serverName,
                roleId,
                roleName,
                String.valueOf(roleLevel),
                callback);
    }

    /**
     * Takes serverName before serverId like reportRoleQuit, and maps them into the core's
     * serverId-first order. The two methods below do the same.
     */
    public void reportRoleJoinGameGuild(Context context, String userId,String roleId,String roleName,String serverName,String serverId,int roleLevel,Callback<String> callback) {
        ICORE.reportRoleJoinGameGuild(context, userId, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), callback);
    }

    public void reportRoleCompleteNewbie(Context context, String userId,String roleId,String roleName,String serverName,String serverId,int roleLevel,Callback<String> callback) {
        ICORE.reportRoleCompleteNewbie(context, userId, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), callback);
    }

    public void reportRoleCompleteAllDailyTask(Context context, String userId,String roleId,String roleName,String serverName,String serverId,int roleLevel,Callback<String> callback) {
        ICORE.reportRoleCompleteAllDailyTask(context, userId, serverId, serverName, roleId, roleName, String.valueOf(roleLevel), callback);
    }

    public boolean jumpGooglePlaySubsPage(Activity activity, String subsProductId) {
        return ICORE.jumpGooglePlaySubsPage(activity,subsProductId);
    }

    public boolean openMoreGame(Activity activity) {
        return ICORE.openMoreGame(activity);
    }

    /**
     * Takes a login type chosen by the caller and goes to the core's two-argument login, separate
     * from quickLogin and the single-callback login.
     */
    public void login(Activity activity,String loginType, Callback<String> callback) {
        ICORE.login(activity,loginType,callback);
    }

    /**
     * Protected hooks for a subclass that serves as the WeChat event activity. Creation and new
     * intents pass the handler, while requests and responses are forwarded as received.
     */
    protected void WXAPIEventOnCreate(Activity activity, Bundle bundle, IWXAPIEventHandler wxapiEventHandler){
        ICORE.WXAPIEventOnCreate(activity,bundle,wxapiEventHandler);
    }

    protected void WXAPIEventOnNewIntent(Activity activity, Intent intent, IWXAPIEventHandler wxapiEventHandler){
        ICORE.WXAPIEventOnNewIntent(activity,intent,wxapiEventHandler);
    }

    protected void WXAPIEventOnReq(Activity activity, BaseReq baseReq){
        ICORE.WXAPIEventOnReq(activity,baseReq);
    }

    protected void WXAPIEventOnResp(Activity activity, BaseResp baseResp){
        ICORE.WXAPIEventOnResp(activity,baseResp);
    }

    /**
     * The core takes ext before title and desc, so ext moves ahead of them here.
     */
    public void wxShareWebpage(Activity activity, int scene,String contentUrl,String title,String desc,String ext,Bitmap imageData, Callback<String> callback) {
        ICORE.wxShareWebpage(activity, scene, contentUrl, ext, title, desc, imageData, callback);
    }

    public void wxShareImage(Activity activity, int scene, Bitmap imageData, Callback<String> callback) {
        ICORE.wxShareImage(activity, scene, imageData, callback);
    }

    /**
     * Content moves to the first slot after scene in the core call; the mini program fields follow
     * in their given order.
     */
    public void wxShareMiniProgram(Activity activity, int scene, String miniId, String miniPath, String subject, String body, String content, Bitmap imageData, Callback<String> callback) {
        ICORE.wxShareMiniProgram(activity, scene, content, miniId, miniPath, subject, body, imageData, callback);
    }

    public void wxShareVideo(Activity activity, int scene, String strUrl, String title, String content, Bitmap imageData, Callback<String> callback) {
        ICORE.wxShareVideo(activity, scene, strUrl, title, content, imageData, callback);
    }

    /**
     * The core expects the title before imgUrl, so the two swap places here.
     */
    public void wxShareMusic(Activity activity, int scene, String url, String dataUrl, String imgUrl, String title, Bitmap imageData, Callback<String> callback) {
        ICORE.wxShareMusic(activity, scene, url, dataUrl, title, imgUrl, imageData, callback);
    }

    /**
     * Writes debug lines under a fixed tag. Each message repeats the tag and ends with
     * VersionInfo's version text, which helps tell core versions apart in logs.
     */
    private static class LogCat {
        private static final String TAG = "SDKCoreInterface";

        static void logDebug(String msg) {
            Log.d(TAG, TAG +":"+ msg + " - "+ VersionInfo.getVersionInfo());
        }
    }

    /**
     * These nested interfaces add no members. They re-export frame types so callers can refer to
     * ISDK.LoginType, ISDK.Callback and the rest.
     */
    public interface LoginType extends com.welnemex.sdk.frame.type.LoginType {
    }
    public interface ProductType extends com.welnemex.sdk.frame.type.ProductType {
    }
    public interface PayType extends com.welnemex.sdk.frame.type.PayType{
    }
    public interface WXShareSceneType extends com.welnemex.sdk.frame.type.WXShareSceneType {
    }
    public interface FBShareSceneType extends com.welnemex.sdk.frame.type.FBShareSceneType {
    }
    public interface UserDataField extends com.welnemex.sdk.frame.constant.UserDataField {
    }
    public interface RoleDataField extends com.welnemex.sdk.frame.constant.RoleDataField {
    }
    public interface PayDataField extends com.welnemex.sdk.frame.constant.PayDataField {
    }
    /**
     * The methods here take ISDK.Callback, not the parent frame interface. An object that
     * implements only the parent type does not fit these parameters.
     */
    public interface Callback<T> extends com.welnemex.sdk.frame.callback.Callback<T> {
    }
    public interface Callback2<T1, T2> extends com.welnemex.sdk.frame.callback.Callback2<T1, T2> {
    }
    public interface ExitGameCallback extends com.welnemex.sdk.frame.callback.ExitGameCallback {
    }
    public interface InitListener extends com.welnemex.sdk.frame.callback.InitListener {
    }
    public interface RecordListener extends com.welnemex.sdk.frame.callback.RecordListener {
    }
    public interface SplashListener extends com.welnemex.sdk.frame.callback.SplashListener {
    }
    public interface AdsListener extends com.welnemex.sdk.frame.callback.AdsListener {
    }
    public interface SubmitCpTradeSnListener extends com.welnemex.sdk.frame.callback.SubmitCpTradeSnListener {
    }
    public interface CustomerRedPointListener extends com.welnemex.sdk.frame.callback.CustomerRedPointListener {
    }
}
