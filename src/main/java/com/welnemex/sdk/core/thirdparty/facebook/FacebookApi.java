/*
 * Wraps the Facebook Android SDK as a lazily created singleton that handles app-event logging,
 * login and token refresh, and link, photo, media and video sharing through Messenger or the share
 * dialog. Almost every public entry point reads its caller's stack frame and passes it to
 * isClassRun, which also names a fixed set of SDK classes. When that check fails, the method
 * returns quietly or reports ERROR_FACEBOOK_MISSING_FRAME. Login and every share dialog register
 * with one shared CallbackManager, so the host Activity must forward its results through
 * onActivityResult before any of these callbacks can fire. Share methods run checkLoginOnce before
 * building a dialog, report a start event with flag 0 and a success event with flag 1, and map SDK
 * outcomes onto ISDK.Callback.
 */
package com.welnemex.sdk.core.thirdparty.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.AppLink;
import bolts.Task;

import com.black.tools.data.ApkUtils;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.BitmapUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.all.All;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.applinks.AppLinks;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.Login;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.Messenger;
import com.facebook.places.PlaceManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.ShareMessengerMediaTemplateContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.zxing.FormatException;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.control.AccountControl;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.GameInviteHelper;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FacebookApi extends ClassRunChecker {
    public static final String TAG = FacebookApi.class.getSimpleName();

    /**
     * Custom app-event names. PAY_IN_SDK is logged by eventsLogger_PAY_IN_SDK together with the
     * SDK's standard purchase event.
     */
    public interface EventNames   {
        String  PAY_IN_SDK  = "pay_in_sdk";
    }

    /**
     * Package checked with ApkUtils.isAvilible before photo, media and video shares through the
     * share dialog (sceneType other than 1). When it is missing, the user sees the
     * vsdk_facebook_uninstall toast and the callback gets code -5110.
     */
    private static final  String  KATANA_PACKAGE = "com.facebook.katana";
    /**
     * Package checked before every Messenger share (sceneType 1). When it is missing, the user
     * sees the vsdk_messenger_uninstall toast and the callback gets code -5111.
     */
    private static final  String  ORCA_PACKAGE = "com.facebook.orca";

    /**
     * The one shared instance, so callbackManager and loginCheckPending below are shared by every
     * caller of getInstance.
     */
    private static FacebookApi instance = null;
    private FacebookApi(){

    }

    /**
     * Only reached from init when the passed Context really is an Application.
     */
    private void initAppEvents(Application application){
        BlackLog.showLogD(TAG, "init - Application() ");
        AppEventsLogger.activateApp(application);
    }

    /**
     * Creates the instance on first use. The null test is repeated inside the class lock so two
     * threads that both pass the first test still create only one instance.
     */
    public static FacebookApi getInstance(){
        if(instance == null){
            synchronized(FacebookApi.class){
                if( instance == null){
                    instance = new FacebookApi();
                }
            }
        }
        return instance;
    }

    /**
     * Public entry for arbitrary events. In the stack trace, element 0 is getStackTrace and
     * element 1 is this method, so element 2 is the frame that called this method, and that frame
     * is what isClassRun checks. logCustomEvent then drops a null context or an empty event name
     * without error.
     */
    public void AddEventsLogger(final Context context, String eventName, double valueToSum, Bundle parameters){
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            return;
        }
        logCustomEvent(  context,  eventName, valueToSum, parameters);
    }

    /**
     * Logs one payment as two events that share the same Bundle and valueToSum: the custom
     * pay_in_sdk event and then the standard purchase event. A null context or currency logs
     * nothing. The currency code is written into the caller's own Bundle. For example, 4.99 with
     * Currency EUR puts "EUR" under the currency parameter key, and that Bundle is sent with both
     * events.
     */
    public void eventsLogger_PAY_IN_SDK(final Context context, double valueToSum, Currency currency, Bundle parameters) {

        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            return;
        }

        if( context == null || currency == null){
            return;
        }
        // A null Bundle is replaced so the currency code can still be attached.
        if( parameters == null){
            parameters = new Bundle();
        }
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());

        logCustomEvent( context, EventNames.PAY_IN_SDK, valueToSum, parameters);
        BlackLog.showLogI(TAG, "eventsLogger_PAY_IN_SDK event_name = " + EventNames.PAY_IN_SDK + " value_to_sum = " + valueToSum);

        logPurchaseEvent(context,  valueToSum,  parameters);
    }

    /**
     * super.init() runs before the gate, so the superclass part is initialised even when the gate
     * then stops the rest of this method.
     */
    public void init(final Context context){
        super.init();
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            return;
        }
        BlackLog.showLogD(TAG, "init - context() ");
        try {
            // The cast throws ClassCastException when an Activity or other non-Application context
            // is passed. The catch then initialises the SDK and activates logging on the
            // application context instead.
            initAppEvents( (Application)context );
        }
        catch (Exception obj){
            FacebookSdk.sdkInitialize(context);
            AppEventsLogger.activateApp(context.getApplicationContext());
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement ste, Class... clazzs) {
        try {
            return super.isClassRun(ste, All.class, AppLinks.class
                    , FacebookActivity.class
                    , FacebookSdk.class
                    , Login.class
                    , Messenger.class
                    , PlaceManager.class
                    , ShareApi.class
                    , AppLink.class
                    , Task.class
                    , FormatException.class);
        }
        catch (NoClassDefFoundError | Exception e){
            BlackLog.showLogW(TAG, e.toString());
            return false;
        }
    }

    /**
     * Counts as logged in only when a current token and a current profile both exist and the token
     * has not expired. A token whose profile has not been loaded yields false.
     */
    public boolean isLogin() {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            return false;
        }
        BlackLog.showLogD(TAG, "isLogin() called, TID = " + Thread.currentThread().getId());

        AccessToken fbToken = AccessToken.getCurrentAccessToken();
        Profile fbProfile = Profile.getCurrentProfile();

        if (fbToken != null && fbProfile != null && !fbToken.isExpired()) {
            return true;
        }

        return false;
    }

    /**
     * Signs out through LoginManager only when isLogin is true. An expired token, or a token with
     * no current profile, is therefore left in place.
     */
    public void logOut(){
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            return ;
        }
        BlackLog.showLogD(TAG, "logOut() called, TID = " + Thread.currentThread().getId());
        if (isLogin()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Compared with the SDK error's localized message in login's onError to choose code -5105
     * instead of -5108.
     */
    private  static  final String DIFFERENT_USER_MESSAGE = "User logged in as different Facebook user.";

    /**
     * Created lazily by getCallbackManager and shared by login and every share dialog.
     * onActivityResult feeds activity results into it.
     */
    private CallbackManager callbackManager;

    /**
     * Starts an interactive login and reports the access token string to callback. It has no gate
     * check of its own; startLogin checks before calling it. The callback is registered before the
     * login is launched, so the result that arrives later through onActivityResult reaches it.
     */
    public void login(final Activity act, String[] permissions, boolean publishPermission, final ISDK.Callback<String> callback){
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                BlackLog.showLogD(TAG, "FacebookCallback onSuccess() called");
                if(callback != null){
                    AccessToken token = loginResult.getAccessToken();
                    // A successful result without a token is reported as an empty string instead
                    // of null.
                    callback.onSuccess(token == null ? "" : token.getToken());
                }
            }

            @Override
            public void onCancel() {
                BlackLog.showLogW(TAG, "FacebookCallback onCancel() called");
                if(callback != null){
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                String err = error != null ? error.getLocalizedMessage() : "null";
                BlackLog.showLogE(TAG, "FacebookCallback onError() called, error : " + err);

                // The message text picks the code: an exact match with DIFFERENT_USER_MESSAGE
                // gives -5105, and any other text gives -5108. err keeps the message for the
                // ErrorInfo in both cases.
                ErrorInfo info;
                if(DIFFERENT_USER_MESSAGE.equals(error.getLocalizedMessage())){
                    info = new ErrorInfo(-5105, err);
                }else{
                    info = new ErrorInfo(-5108, err);
                }

                if(callback != null){
                    callback.onError(info);
                }
            }
        });
        // The permissions go into a set and public_profile is always added, so duplicates
        // collapse. For example, {"email","public_profile"} gives a two-element set, and an empty
        // array gives only public_profile.
        final Set<String> set = new HashSet<>( Arrays.asList(permissions));
        set.addAll(Arrays.asList("public_profile"));
        // The flag decides whether the set is requested as publish or read permissions; the same
        // set is passed either way.
        if(publishPermission) {
            LoginManager.getInstance().logInWithPublishPermissions(act, set);
        }else{
            LoginManager.getInstance().logInWithReadPermissions(act, set);
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult. Without it, neither the login
     * callback nor any share callback registered on the shared CallbackManager ever fires. Only
     * the logging sits inside the try, so a failure while building the log text cannot skip the
     * forward at the end.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data){
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            return ;
        }
        try {
            String results = data != null ? data.toString() : "null";
            BlackLog.showLogD(TAG, "onActivityResult() requestCode:"+requestCode + " resultCode:"+resultCode + " data:"+results);
        }
        catch (Exception obj){
            BlackLog.showLogE(TAG, "onActivityResult -> Exception : " + obj.toString());
        }
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(final Activity activity){
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            return ;
        }
        if(activity == null)
            return;

        // Requests the deferred app link data for this launch. The completion handler is empty, so
        // the fetched data is not used here.
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
            }
        });
    }

    public void onStop(final Activity activity){
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            return ;
        }
        BlackLog.showLogD(TAG, "onStop()");
        // Passes the stop on to AppEventsLogger; the activity argument is not used.
        AppEventsLogger.onContextStop();
    }

    /**
     * Gets a token without showing any UI. A refreshed token is returned on success; on refresh
     * failure the cached token is tried. Either way, a null token ends with ERROR_FACEBOOK_AUTH
     * and no login dialog, unlike startLogin.
     */
    public void quickLogin(final Context act, final ISDK.Callback<String> callback){
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            if(callback!=null)
                callback.onError(ErrorCodes.ERROR_FACEBOOK_MISSING_FRAME);
            return ;
        }
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken refreshedToken){
                if(refreshedToken != null){
                    BlackLog.showLogD(TAG, "Facebook AccessToken:Login() userId:" + refreshedToken.getUserId());
                    callback.onSuccess(refreshedToken.getToken());
                }else{
                    CustomLog.showLogE(TAG, "Facebook AccessToken:Login() Null");
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_AUTH);
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException fBException){
                BlackLog.showLogD(TAG, "FacebookToken1 OnTokenRefreshFailed() -> "+fBException.toString());
                // fall back to the token that is still cached
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if(accessToken != null){
                    BlackLog.showLogD(TAG, "Facebook AccessToken:Login() userId:" + accessToken.getUserId());
                    callback.onSuccess(accessToken.getToken());
                }else{
                    CustomLog.showLogE(TAG, "Facebook AccessToken:Login() Null");
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_AUTH);
                }
            }
        });
    }


    /**
     * Shares a URL with an optional hashtag. sceneType 1 uses Messenger and needs the Messenger
     * package and a non-empty URL. Any other value uses the share dialog, which also goes ahead
     * with an empty URL. The callback gets the post id on success.
     */
    public void shareLink(final Activity act, int sceneType, String contentURL,String tag, final ISDK.Callback<String> callback){
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            if(callback!=null)
                callback.onError(ErrorCodes.ERROR_FACEBOOK_MISSING_FRAME);
            return ;
        }
        String channel = "facebook";
        final String gamChannel;
        // GameInviteHelper always receives "facebook" here, even for Messenger shares. channel is
        // overwritten later only for event reporting.
        contentURL = GameInviteHelper.spliceShareType(contentURL, channel);

        // The same hashtag normalisation is used by every share method: "win" becomes "#win ",
        // "#win" becomes "#win ", and "#win " is unchanged. A null or empty tag is left alone, and
        // no hashtag is set.
        if(!TextUtils.isEmpty(tag)){
            if(!tag.startsWith("#"))
                tag = "#"+tag;
            if(!tag.endsWith(" "))
                tag = tag+" ";
        }

        BlackLog.showLogD(TAG, "shareLink() sceneType:"+sceneType + " contentUrl:"+contentURL + " hashTag:"+tag);
        FacebookDialogBase dialog;

        // Runs the one-time login-type check before any dialog is chosen, whether or not the share
        // then goes ahead.
        checkLoginOnce(act);
        // In this method only the Messenger branch checks for an installed package; the
        // share-dialog branch relies on canShow alone.
        if(sceneType == 1) {
            if(!ApkUtils.isAvilible(act, ORCA_PACKAGE)){
                String msg = act.getString(R.string.vsdk_messenger_uninstall);
                CustomLog.Toast(act, msg);
                callback.onError(new ErrorInfo(-5111, msg));
                return;
            }
            // setContentUrl ->  Image URL, URL to share, and Text (Text can be tagged using hashtags)
            if (!MessageDialog.canShow(ShareLinkContent.class)) {
                BlackLog.showLogE(TAG, "MessageDialog can not show the ShareLinkContent");
                if (callback != null) {
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_MESSAGE_DIALOG);
                }
                return;
            }
            gamChannel = "messenger";
            dialog = new MessageDialog(act);
        }else {
            // ShareLinkContent -> Allows sharing of content objects that contain a link to Facebook, focused content may
            // or may not be hosted on Facebook servers.
            // ShareLinkContent  Image URL, URL to share, and Text (Text can be tagged using hashtags)
            if (!ShareDialog.canShow(ShareLinkContent.class)) {
                BlackLog.showLogE(TAG, "ShareDialog can not show the ShareLinkContent");
                if (callback != null) {
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_SHARE_DIALOG);
                }
                return;
            }
            dialog = new ShareDialog(act);
            gamChannel = "facebook";
        }
        // The start event (flag 0) is reported once a dialog is chosen and before the URL check. A
        // Messenger share rejected for an empty URL has therefore already logged a start.
        channel = gamChannel;
        LogReportControl.reportEvent(act, channel, "sharelink", 0);
        final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        if(!TextUtils.isEmpty(contentURL)) {
            builder.setContentUrl(Uri.parse(contentURL));
        }else{
            if(sceneType == 1){
                BlackLog.showLogE(TAG, "MessageDialog can not contentUrl is null");
                if(callback != null){
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_SHARE_URL_NULL);
                }
                return;
            }
        }
        if(!TextUtils.isEmpty(tag)) {
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(tag).build());
        }

        // A success with a result reports flag 1 under the chosen channel and returns the post id.
        // A null result gives ERROR_FACEBOOK_SUCCESS_RESULT_NULL, and any SDK error becomes -5108
        // with its localized message.
        dialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    if(result != null){
                        LogReportControl.reportEvent(act, gamChannel, "sharelink", 1);
                        callback.onSuccess(result.getPostId());
                    }else{
                        callback.onError(ErrorCodes.ERROR_FACEBOOK_SUCCESS_RESULT_NULL);
                    }
                }
            }
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onError(new ErrorInfo(-5108, error.getLocalizedMessage()));
                }
            }
        });
        // The dialog was declared as the base type, so it is cast back to the class chosen above.
        // The share dialog is shown in AUTOMATIC mode.
        if(sceneType == 1){
            ((MessageDialog) dialog).show(builder.build());
        }else{
            ((ShareDialog) dialog).show(builder.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Shares a mix of bitmaps and video files. The share dialog gets every non-null bitmap and
     * existing video file as one ShareMediaContent. Messenger instead gets a media template built
     * only from the first video, so images are not sent there.
     */
    public void shareMedia(Activity act, int sceneType, List<Bitmap> imageList, List<File> videoList, String hashTag, final ISDK.Callback<String> callback) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(ste)) {
            if (callback != null)
                callback.onError(ErrorCodes.ERROR_FACEBOOK_MISSING_FRAME);
            return;
        }
        final int imageListSize = imageList != null ? imageList.size() : 0;
        final int videoFileListSize = videoList != null ? videoList.size() : 0;
        // The limit counts list entries, including null bitmaps and missing files that are skipped
        // later. For example, 4 images plus 3 videos is 7 and fails, while 6 in total passes. A
        // null list counts as 0.
        if ((imageListSize + videoFileListSize) > 6) {  // ShareMediaContent.mayAttachContent()
            BlackLog.showLogE(TAG, "shareMedia resource file exceeds maximum value");
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_FACEBOOK_MEDIA_TOO_LARGE);
            }
            return;
        }
        if (!TextUtils.isEmpty(hashTag)) {
            if (!hashTag.startsWith("#")) {
                hashTag = "#" + hashTag;
            }
            if (!hashTag.endsWith(" ")) {
                hashTag = hashTag + " ";
            }
        }

        BlackLog.showLogD(TAG, "shareMedia() sceneType:" + sceneType + " imageListSize:" + imageListSize + " videoFileListSize:" + videoFileListSize + " hashTag:" + hashTag);
        checkLoginOnce(act);
        final FacebookDialogBase dialog;
        final String gamChannel;
        // sceneType 1 needs the Messenger package and canShow for the media template content type.
        // Every other value needs the other package and canShow for ShareMediaContent.
        if (sceneType == 1) {
            // 1) new SharePhoto.Builder().setBitmap(bitmap).build() | Media URL | Text (Text can be tagged using hashtagsfacebook
            if (!ApkUtils.isAvilible(act, ORCA_PACKAGE)) {
                final String msg = act.getString(R.string.vsdk_messenger_uninstall);
                CustomLog.Toast(act, msg);
                if (callback != null) {
                    callback.onError(new ErrorInfo(-5111, msg));
                }
                return;
            }
            if (!MessageDialog.canShow(ShareMessengerMediaTemplateContent.class)) {
                BlackLog.showLogE(TAG, "MessageDialog can not show the ShareMediaContent");
                if (callback != null) {
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_MESSAGE_DIALOG);
                }
                return;
            }
            dialog = new MessageDialog(act);
            gamChannel = "messenger";
        } else {
            if (!ApkUtils.isAvilible(act, KATANA_PACKAGE)) {
                final String msg = act.getString(R.string.vsdk_facebook_uninstall);
                CustomLog.Toast(act, msg);
                if (callback != null) {
                    callback.onError(new ErrorInfo(-5110, msg));
                }
                return;
            }
            if (!ShareDialog.canShow(ShareMediaContent.class)) {
                BlackLog.showLogE(TAG, "ShareDialog can not show the ShareMediaContent");
                if (callback != null) {
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_SHARE_DIALOG);
                }
                return;
            }
            dialog = new ShareDialog(act);
            gamChannel = "facebook";
        }
        final String channel = gamChannel;
        LogReportControl.reportEvent(act, channel, "sharemedia", 0);
        // Null bitmaps and video files that do not exist are skipped, so this list can end up
        // empty; setMedia is then not called.
        final List<ShareMedia> shareMediaList = new ArrayList<>();
        if (imageListSize > 0) {
            for (Bitmap bitmap : imageList) {
                if (bitmap != null) {
                    final SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    shareMediaList.add(photo);
                }
            }
        }
        if(videoFileListSize > 0){
            for (File videoFile : videoList) {
                if(videoFile != null && videoFile.exists()){
                    Uri uri = Uri.fromFile(videoFile);
                    shareMediaList.add(new ShareVideo.Builder().setLocalUrl(uri).build());
                }
            }
        }
        // Built for both scenes but shown only when sceneType is 1. With no videos it gets no
        // media URL or type. With videos it takes the first entry without the exists check that
        // the loop above applies.
        final ShareMessengerMediaTemplateContent.Builder messengerBuilder = new ShareMessengerMediaTemplateContent.Builder();
        if(videoFileListSize > 0) {
            Uri uri =  Uri.fromFile(videoList.get(0));
            messengerBuilder.setMediaUrl(uri);
            messengerBuilder.setMediaType(ShareMessengerMediaTemplateContent.MediaType.VIDEO);
        }
        messengerBuilder.setPageId("xxxx");
        if (!TextUtils.isEmpty(hashTag)) {
            messengerBuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }
        final ShareMediaContent.Builder sharebuilder = new ShareMediaContent.Builder();
        if (shareMediaList.size() > 0) {
            sharebuilder.setMedia(shareMediaList);
        }
        if (!TextUtils.isEmpty(hashTag)) {
            sharebuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }
        dialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if(callback != null) {
                    if (result != null) {
                        LogReportControl.reportEvent(act, channel, "sharemedia", 1);
                        callback.onSuccess(result.getPostId());
                    } else {
                        callback.onError(ErrorCodes.ERROR_FACEBOOK_SUCCESS_RESULT_NULL);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onError(new ErrorInfo(-5108, error.getLocalizedMessage()));
                }
            }
        });
        // Messenger shows the template content and the share dialog shows the media content. Both
        // were built above, but only one is used.
        if (sceneType == 1) {
            ((MessageDialog) dialog).show(messengerBuilder.build());
        } else {
            ((ShareDialog) dialog).show(sharebuilder.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }


    /**
     * Shares bitmaps as SharePhotoContent, using the same scene split as shareMedia. There is no
     * count limit here. Null bitmaps are skipped, and an empty or null list still builds content
     * with no photos.
     */
    public void sharePhoto(Activity act, int sceneType, String hashTag, List<Bitmap> imageList, final ISDK.Callback<String> callback) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(ste)) {
            if (callback != null)
                callback.onError(ErrorCodes.ERROR_FACEBOOK_MISSING_FRAME);
            return;
        }
        final int imageListSize = imageList != null ? imageList.size() : 0;
        if (!TextUtils.isEmpty(hashTag)) {
            if (!hashTag.startsWith("#")) {
                hashTag = "#" + hashTag;
            }
            if (!hashTag.endsWith(" ")) {
                hashTag = hashTag + " ";
            }
        }

        BlackLog.showLogD(TAG, "sharePhoto() sceneType:" + sceneType + " imageListSize:" + imageListSize + " hashTag:" + hashTag);
        checkLoginOnce(act);
        final FacebookDialogBase dialog;
        final String gamChannel;
        // sceneType 1 checks the Messenger package and then canShow for SharePhotoContent. Every
        // other value checks the other package and then ShareDialog.canShow.
        if (sceneType == 1) {
            // 1) new SharePhoto.Builder().setBitmap(bitmap).build() | Media URL | Text (Text can be tagged using hashtagsfacebook
            if (!ApkUtils.isAvilible(act, ORCA_PACKAGE)) {
                final String msg = act.getString(R.string.vsdk_messenger_uninstall);
                CustomLog.Toast(act, msg);
                callback.onError(new ErrorInfo(-5111, msg));
                return;
            }
            if (!MessageDialog.canShow(SharePhotoContent.class)) {
                BlackLog.showLogE(TAG, "MessageDialog can not show the SharePhotoContent");
                if (callback != null) {
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_MESSAGE_DIALOG);
                }
                return;
            }
            dialog = new MessageDialog(act);
            gamChannel = "messenger";
        } else {
            if (!ApkUtils.isAvilible(act, KATANA_PACKAGE)) {
                final String msg = act.getString(R.string.vsdk_facebook_uninstall);
                CustomLog.Toast(act, msg);
                callback.onError(new ErrorInfo(-5110, msg));
                return;
            }
            if (!ShareDialog.canShow(SharePhotoContent.class)) {
                BlackLog.showLogE(TAG, "ShareDialog can not show the SharePhotoContent");
                if (callback != null) {
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_SHARE_DIALOG);
                }
                return;
            }
            dialog = new ShareDialog(act);
            gamChannel = "facebook";
        }
        // Copied so the success handler reports under the same channel as the start event below.
        final String channel = gamChannel;
        LogReportControl.reportEvent(act, channel, "sharephoto", 0);
        final List<SharePhoto> photoList = new ArrayList<>();
        if (imageListSize > 0) {
            for (Bitmap bitmap : imageList) {
                if (bitmap != null) {
                    final SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    photoList.add(photo);
                }
            }
        }
        final SharePhotoContent.Builder sharebuilder = new SharePhotoContent.Builder();
        // The filtered list is set even when it is empty.
        sharebuilder.setPhotos(photoList);
        if (!TextUtils.isEmpty(hashTag)) {
            sharebuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }
        dialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    if (result != null) {
                        LogReportControl.reportEvent(act, channel, "sharephoto", 1);
                        callback.onSuccess(result.getPostId());
                    } else {
                        callback.onError(ErrorCodes.ERROR_FACEBOOK_SUCCESS_RESULT_NULL);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onError(new ErrorInfo(-5108, error.getLocalizedMessage()));
                }
            }
        });
        // Both branches show the same SharePhotoContent; only the dialog class and the mode
        // differ.
        if (sceneType == 1) {
            ((MessageDialog) dialog).show(sharebuilder.build());
        } else {
            ((ShareDialog) dialog).show(sharebuilder.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }


    /**
     * Shares one local video with an optional title, description, preview bitmap and hashtag; each
     * is set only when present.
     */
    public void shareVideo(Activity act, int sceneType, String title, String description, Bitmap coverImage, File videoPath, String hashTag, final ISDK.Callback<String> callback) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(ste)) {
            if (callback != null)
                callback.onError(ErrorCodes.ERROR_FACEBOOK_MISSING_FRAME);
            return;
        }
        if (!TextUtils.isEmpty(hashTag)) {
            if (!hashTag.startsWith("#")) {
                hashTag = "#" + hashTag;
            }
            if (!hashTag.endsWith(" ")) {
                hashTag = hashTag + " ";
            }
        }
        BlackLog.showLogD(TAG, "shareVideo() sceneType:" + sceneType + " contentTitle:" + title
                + " contentDescription:" + description + " previewPhoto:" + coverImage + " hashTag:" + hashTag);
        checkLoginOnce(act);
        final FacebookDialogBase dialog;
        final String gamChannel;
        if (sceneType == 1) {
            // 1) new SharePhoto.Builder().setBitmap(bitmap).build() | Media URL | Text (Text can be tagged using hashtagsfacebook
            if (!ApkUtils.isAvilible(act, ORCA_PACKAGE)) {
                final String msg = act.getString(R.string.vsdk_messenger_uninstall);
                CustomLog.Toast(act, msg);
                callback.onError(new ErrorInfo(-5111, msg));
                return;
            }
            if (!MessageDialog.canShow(ShareVideoContent.class)) {
                BlackLog.showLogE(TAG, "MessageDialog can not show the ShareVideoContent");
                if (callback != null) {
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_MESSAGE_DIALOG);
                }
                return;
            }
            dialog = new MessageDialog(act);
            gamChannel = "messenger";
        } else {
            if (!ApkUtils.isAvilible(act, KATANA_PACKAGE)) {
                final String msg = act.getString(R.string.vsdk_facebook_uninstall);
                CustomLog.Toast(act, msg);
                callback.onError(new ErrorInfo(-5110, msg));
                return;
            }
            if (!ShareDialog.canShow(ShareVideoContent.class)) {
                BlackLog.showLogE(TAG, "ShareDialog can not show the ShareVideoContent");
                if (callback != null) {
                    callback.onError(ErrorCodes.ERROR_FACEBOOK_SHARE_DIALOG);
                }
                return;
            }
            dialog = new ShareDialog(act);
            gamChannel = "facebook";
        }
        final String channel = gamChannel;
        LogReportControl.reportEvent(act, channel, "sharevideo", 0);
        final ShareVideoContent.Builder sharebuilder = new ShareVideoContent.Builder();
        if (!TextUtils.isEmpty(title)) {
            sharebuilder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            sharebuilder.setContentDescription(description);
        }
        if (coverImage != null) {
            sharebuilder.setPreviewPhoto(new SharePhoto.Builder().setBitmap(coverImage).build());
        }
        // A null or missing file leaves the content without a video, and the dialog is still
        // shown.
        if(videoPath != null && videoPath.exists()) {
            sharebuilder.setVideo(new ShareVideo.Builder().setLocalUrl(Uri.fromFile(videoPath)).build());
        }
        if (!TextUtils.isEmpty(hashTag)) {
            sharebuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }
        dialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    if (result != null) {
                        LogReportControl.reportEvent(act, channel, "sharevideo", 1);
                        callback.onSuccess(result.getPostId());
                    } else {
                        callback.onError(ErrorCodes.ERROR_FACEBOOK_SUCCESS_RESULT_NULL);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onError(new ErrorInfo(-5108, error.getLocalizedMessage()));
                }
            }
        });
        // Both branches show the same ShareVideoContent; the share dialog adds AUTOMATIC mode.
        if (sceneType == 1) {
            ((MessageDialog)dialog).show(sharebuilder.build());
        }else {
            ((ShareDialog) dialog).show(sharebuilder.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Logs the SDK's standard purchase event with the amount and parameters the custom pay_in_sdk
     * event used. A new logger is created on each call.
     */
    private void logPurchaseEvent(Context context, double valueToSum, Bundle parameters) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, valueToSum, parameters);
        BlackLog.showLogI(TAG, "autoLoggerEventPurchased event_name = " + AppEventsConstants.EVENT_NAME_PURCHASED + " value_to_sum = " + valueToSum);
    }

    /**
     * Shared by AddEventsLogger and eventsLogger_PAY_IN_SDK. A null context or a null or empty
     * name drops the event; otherwise a fresh logger sends it.
     */
    private void logCustomEvent(final Context context, String eventName, double valueToSum, Bundle parameters) {
        if(context == null || TextUtils.isEmpty(eventName))
            return;

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(eventName, valueToSum, parameters);
        BlackLog.showLogI(TAG, "eventsLogger event_name = " + eventName + " value_to_sum = " + valueToSum);
    }

    /**
     * Creates the manager on first use. The same instance must be used both for registering
     * callbacks and for onActivityResult, or results would not reach the callbacks.
     */
    private CallbackManager getCallbackManager(){
        if( callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * True until the first share runs checkLoginOnce, and never set back to true. On the
     * singleton, the check therefore runs once.
     */
    private boolean loginCheckPending = true;
    // on first use, drop a Facebook session left over when the account login type is not 2
    private void checkLoginOnce(Context act){
        if(loginCheckPending) {
            int loginType = AccountControl.getLoginType(act);
            // logOut applies its own gate and isLogin test, so even here a session is cleared only
            // when isLogin is true.
            if (2 != loginType) {
                logOut();
            }
            // Cleared even when no logout happened, so a later change of login type is not checked
            // again.
            loginCheckPending = false;
        }
    }

    /**
     * Prefers an existing session. With a cached token it tries a refresh and returns the new
     * token. Otherwise it falls back to interactive login with public_profile as the only read
     * permission. Unlike quickLogin, a failed or empty refresh leads to the login dialog instead
     * of an error.
     */
    public void startLogin(final Activity act, final ISDK.Callback<String> callback){
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if( !isClassRun(ste) ){
            if(callback!=null)
                callback.onError(ErrorCodes.ERROR_FACEBOOK_MISSING_FRAME);
            return ;
        }
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null){
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken refreshedToken){
                    BlackLog.showLogD(TAG, "Facebook AccessToken:Login()");
                    if(refreshedToken != null){
                        callback.onSuccess(refreshedToken.getToken());
                    }else{
                        CustomLog.showLogE(TAG, "Facebook AccessToken:Login() Null");
                        login(act, new String[]{}, false, callback);
                    }
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException fBException){
                    BlackLog.showLogD(TAG, "FacebookToken1 OnTokenRefreshFailed() -> "+fBException.toString());
                    login(act, new String[]{}, false, callback);
                }
            });
        }else{
            CustomLog.showLogE(TAG, "Facebook AccessToken:Login() Null");
            login(act, new String[]{}, false, callback);
        }

    }

    /**
     * Overload that decodes files into bitmaps and delegates. The argument order differs: hashTag
     * comes after paths here but before the list in the bitmap overload.
     */
    public void sharePhoto(Activity activity, int sceneType, List<File> paths, String hashTag, final ISDK.Callback<String> callback) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(ste)) {
            if (callback != null)
                callback.onError(ErrorCodes.ERROR_FACEBOOK_MISSING_FRAME);
            return;
        }
        int imageListSize = paths != null ? paths.size() : 0;
        List<Bitmap> imageList = new ArrayList<>();
        if (imageListSize > 0){
            for (File f : paths) {
                // Null, missing or undecodable files are skipped, so the bitmap list can be
                // shorter than paths or empty.
                if(f!= null && f.exists()){
                    Bitmap bm = BitmapUtils.fileToBitmap(f);
                    if(bm != null){
                        imageList.add(bm);
                    }
                }
            }
        }
        // The delegate runs its own gate, and the caller frame it checks is this overload.
        sharePhoto(activity, sceneType, hashTag, imageList, callback);
    }

}
