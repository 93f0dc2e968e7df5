/*
 * Wraps the WeChat open SDK for login and sharing: init registers the app once, the share and
 * login methods each build a request, store the caller's callback for that kind and send it, and
 * the WeChat entry activity later passes the reply through onCreate or onNewIntent to onResp.
 * onResp finds the waiting callback from the reply's type and transaction text, maps the SDK error
 * code to an SDK error, cancel or success, and then finishes the activity. Apart from getInstance,
 * isClazzRun and the File overloads, each public method first checks isClassRun on a stack frame
 * and stops if that fails. One shared instance holds the API handle and one pending callback per
 * request kind, so init has to run before any send, or sends fail with ERROR_WECHAT_INIT.
 */
package com.welnemex.sdk.core.thirdparty.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.black.tools.res.BitmapUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.control.GameInviteHelper;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;

/**
 * Process-wide singleton. Only one callback is kept per request kind, so a second share of the
 * same kind before the reply replaces the first caller's callback, and the first caller is never
 * answered.
 */
public class WechatApi extends ClassRunChecker {
    protected static final String TAG = "WechatApi";
    /**
     * Initial value only; startLogin replaces it with the login request's own getType(), and
     * findCallback and onResp compare reply types against it.
     */
    private static int authType = 1;

    /**
     * Set by startLogin and answered in onResp with the authorization code on success.
     */
    private ISDK.Callback<String> loginCallback = null;
    /**
     * Initial value only; every share method overwrites it with its request's getType() just
     * before sending, and findCallback uses it to tell share replies from login replies.
     */
    private static int shareType = 2;

    private static int otherType = 5;
    private ISDK.Callback<String> otherCallback = null;

    /**
     * One pending callback per share kind. Each is stored before the API and argument checks, so
     * it is replaced even when that call then fails at once.
     */
    private ISDK.Callback<String> textCallback = null;
    private ISDK.Callback<String> imageCallback = null;
    private ISDK.Callback<String> musicCallback = null;
    private ISDK.Callback<String> videoCallback = null;
    private ISDK.Callback<String> webpageCallback = null;
    private ISDK.Callback<String> miniProgramCallback = null;

    /**
     * Created and registered once in init; null until then, which every send reports as
     * ERROR_WECHAT_INIT.
     */
    private IWXAPI wxApi;
    /**
     * Thumbnails are scaled to exactly 150x150 without keeping aspect ratio, so a 300x200 image
     * becomes a stretched 150x150 thumbnail.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Application package name recorded by init; isClazzRun builds the expected entry-activity
     * class name from it.
     */
    private String packageName;

    private static WechatApi instance;

    private IWXAPI getWxApi() {
        return wxApi;
    }

    private WechatApi() {
    }

    /**
     * Lazy double-checked creation: the second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static WechatApi getInstance() {
        if (instance == null) {
            synchronized (WechatApi.class) {
                if (instance == null) {
                    instance = new WechatApi();
                }
            }
        }
        return instance;
    }

    /**
     * Call once with any Context before sharing or logging in; later calls skip API creation
     * because wxApi is already set.
     */
    public void init(Context context) {
        super.init();
        // Stored before the isClassRun gate so the package name is already available to
        // isClazzRun, which derives the entry-activity name from it.
        packageName = context.getApplicationContext().getPackageName();
        // A frame at fixed depth 2 of the current stack is handed to isClassRun; each entry point
        // takes it the same way.
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            return;
        }

        BlackLog.showLogD(TAG, "init() ");
        if (wxApi == null) {
            String appId = GameConfig.getWechatAppId();
            // The app id comes from GameConfig, and the handle is created and registered with that
            // same id.
            wxApi = WXAPIFactory.createWXAPI(context, appId, false);
            wxApi.registerApp(appId);
        }
    }

    /**
     * Builds the two class names handed to the base check: the WeChat SDK interface and the app's
     * entry activity. With package "a.b" the second is "a.b.wxapi.WXEntryActivity"; with no
     * package recorded yet it falls back to "com.wxapi.WXEntryActivity".
     */
    @Override
    public boolean isClazzRun( StackTraceElement stackTraceElement,String... clazz) {
        String rootPath = TextUtils.isEmpty(packageName)?"com":packageName;
        String wxapi;
        try {
            wxapi = IWXAPI.class.getName();
        } catch (NoClassDefFoundError |Exception e){
            BlackLog.showLogW(TAG,e.toString());
            return false;
        }
        return super.isClazzRun(stackTraceElement,wxapi, rootPath + ".wxapi.WXEntryActivity");
    }

    /**
     * Called from the entry activity's creation: hands its launching intent to the SDK, which
     * calls back eventHandler. Without init nothing is handled; exceptions are only printed.
     */
    public void onCreate(Activity context, IWXAPIEventHandler eventHandler) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            return;
        }
        BlackLog.showLogD(TAG, "onCreate()");
        try {
            if (getWxApi() != null) {
                getWxApi().handleIntent(context.getIntent(), eventHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onCreate for an intent delivered to an already running activity. A null activity
     * skips handling entirely.
     */
    public void onNewIntent(Activity context, Intent intent, IWXAPIEventHandler eventHandler) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            return;
        }
        BlackLog.showLogD(TAG, "onNewIntent() ");
        if (null != context) {
            // Replacing the activity's intent keeps a later getIntent() consistent with the intent
            // just handled.
            context.setIntent(intent);
            try {
                if (getWxApi() != null) {
                    getWxApi().handleIntent(intent, eventHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No request type gets special handling; any incoming request only closes the entry activity.
     */
    public void onReq(Activity context, BaseReq req) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            return;
        }
        BlackLog.showLogD(TAG, "onReq()");
        switch (req.getType()) {
            default:
                break;
        }
        if (null != context) {
            context.finish();
        }
    }

    /**
     * Receives the SDK's reply from the entry activity's handler. A reply with no matching
     * callback is ignored, but the activity is still finished afterwards in both cases.
     */
    public void onResp(Activity context, BaseResp resp) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            return;
        }
        BlackLog.showLogD(TAG, "onResp() -> Type = " + resp.getType() + " transaction = " + resp.transaction + " errCode = " + resp.errCode + " errStr = " + resp.errStr);
        // The callback is chosen by reply type first and transaction text second; see
        // findCallback.
        ISDK.Callback<String> callback = findCallback(resp.getType(), resp.transaction);
        if (callback != null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_BAN:
                    callback.onError(ErrorCodes.ERROR_WECHAT_RESP_BAN);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    callback.onError(ErrorCodes.ERROR_WECHAT_RESP_UNSUPPORTED);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.onError(ErrorCodes.ERROR_WECHAT_RESP_AUTH_DENIED);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    callback.onError(ErrorCodes.ERROR_WECHAT_RESP_SEND_FAILED);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // A user cancel is reported through onCancel, not as an error.
                    callback.onCancel();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    callback.onError(ErrorCodes.ERROR_WECHAT_RESP_COMM);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Login replies are cast to SendAuth.Resp and deliver its code; every other
                    // successful reply delivers its transaction string back to the caller.
                    if (resp.getType() == authType) {
                        BlackLog.showLogD(TAG, "onResp -> ERR_OK - Login");
                        callback.onSuccess(((SendAuth.Resp) resp).code);
                    } else {
                        BlackLog.showLogD(TAG, "onResp -> ERR_OK - Other");
                        callback.onSuccess(resp.transaction);
                    }
                    break;
                default:
                    callback.onError(ErrorCodes.ERROR_WECHAT_RESP_UNKNOWN);
                    break;
            }
        }
        // Finishing closes the entry activity once the result has been delivered, whatever the
        // error code was.
        if (null != context) {
            context.finish();
        }
    }

    /**
     * Sends plain text to the given scene. A null callback means nothing is sent, only logged; an
     * empty or null text reports ERROR_NULL_RESPONSE.
     */
    public void shareText(Context context, int shareMode, String textContent, ISDK.Callback<String> callback) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            if (null != callback) {
                callback.onError(ErrorCodes.ERROR_WECHAT_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "shareText() -> scene_type = " + shareMode + " content = " + textContent);
        if (null != callback) {
            this.textCallback = callback;
            if (null == getWxApi()) {
                BlackLog.showLogE(TAG, "shareText -> IWXAPI is null!");
                callback.onError(ErrorCodes.ERROR_WECHAT_INIT);
                return;
            }
            if (TextUtils.isEmpty(textContent)) {
                BlackLog.showLogE(TAG, "shareText -> text_content is Empty!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                return;
            }
            WXTextObject textObj = new WXTextObject(textContent);
            WXMediaMessage textMessage = new WXMediaMessage();
            textMessage.mediaObject = textObj;
            // The text also fills the message description, as it is the only content given.
            textMessage.description = textContent;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The TEXT key in the transaction is what findCallback later matches to route the
            // reply to textCallback.
            req.transaction = WechatUtils.buildTransaction(TransactionKeys.TEXT);
            req.message = textMessage;
            req.scene = shareMode;
            // Records the share request type so onResp can recognise the reply as a share.
            shareType = req.getType();
            getWxApi().sendReq(req);
            BlackLog.showLogD(TAG, "shareText() checkArgs -> " + req.checkArgs());
        } else {
            BlackLog.showLogE(TAG, "shareText -> callback is null!");
        }
    }

    /**
     * Sends a bitmap image. The caller gives up the bitmap: it is recycled here either directly
     * or, when already 150x150, as the thumbnail, so it must not be used after the call.
     */
    public void shareImage(Context context, int shareMode, Bitmap imgBmp, ISDK.Callback<String> callback) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            if (null != callback) {
                callback.onError(ErrorCodes.ERROR_WECHAT_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "shareImage() -> scene_type = " + shareMode);
        if (null != callback) {
            this.imageCallback = callback;
            if (null == getWxApi()) {
                BlackLog.showLogE(TAG, "shareImage -> IWXAPI is null!");
                callback.onError(ErrorCodes.ERROR_WECHAT_INIT);
                return;
            }
            if (null == imgBmp) {
                BlackLog.showLogE(TAG, "shareImage -> img is null!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                return;
            }

            // The image object is built from the source before the source may be recycled on the
            // next lines; keep this order.
            WXImageObject image = new WXImageObject(imgBmp);
            // createScaledBitmap can return the source itself when the size already matches. A
            // 150x150 source is then only recycled through thumb, after toThumbData reads it.
            Bitmap thumb = Bitmap.createScaledBitmap(imgBmp, THUMB_SIZE, THUMB_SIZE, true);
            if (thumb != imgBmp) imgBmp.recycle();
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = image;
            message.thumbData = WechatUtils.toThumbData(thumb, true);
            // The thumbnail is recycled only after toThumbData has read it into message.thumbData.
            thumb.recycle();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WechatUtils.buildTransaction(TransactionKeys.IMG);
            req.message = message;
            req.scene = shareMode;
            shareType = req.getType();
            getWxApi().sendReq(req);
            BlackLog.showLogD(TAG, "shareImage() checkArgs -> " + req.checkArgs());
        } else {
            BlackLog.showLogE(TAG, "shareImage -> callback is null!");
        }
    }

    /**
     * No isClassRun gate here; a null or nonexistent file is reported before any check of the
     * callback. Otherwise the decoded bitmap goes to the Bitmap overload, which runs the gate and
     * reports a null bitmap as ERROR_NULL_RESPONSE.
     */
    public void shareImage(Context context, int shareMode, File imgFile, ISDK.Callback<String> callback) {
        if (null == imgFile || !imgFile.exists()) {
            BlackLog.showLogE(TAG, "shareImage -> Image_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
            return;
        }
        Bitmap imgBmp = BitmapUtils.fileToBitmap(imgFile);
        shareImage(context, shareMode, imgBmp, callback);
    }

    /**
     * Sends a music link. The music URL is required and so is a thumbnail bitmap; without imgBmp
     * nothing is sent and ERROR_NULL_RESPONSE is reported after the callback was already stored.
     */
    public void shareMusic(Context context, int shareMode, String musicUrl, String musicDataUrl, String title, String content, Bitmap imgBmp, ISDK.Callback<String> callback) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            if (null != callback) {
                callback.onError(ErrorCodes.ERROR_WECHAT_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "shareMusic() -> scene_type = " + shareMode + " url = " + musicUrl + " data_url = " + musicDataUrl + " title = " + title + " description = " + content);
        if (null != callback) {
            this.musicCallback = callback;
            if (null == getWxApi()) {
                BlackLog.showLogE(TAG, "shareMusic -> IWXAPI is null!");
                callback.onError(ErrorCodes.ERROR_WECHAT_INIT);
                return;
            }
            if (TextUtils.isEmpty(musicUrl)) {
                BlackLog.showLogE(TAG, "shareMusic -> music_url is empty!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                return;
            }
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = musicUrl;
            // An empty data URL falls back to the music URL; with musicDataUrl "" both the data
            // URL and the low-band data URL become musicUrl, and the low-band URL always equals
            // musicUrl.
            music.musicDataUrl = TextUtils.isEmpty(musicDataUrl) ? musicUrl : musicDataUrl;
            music.musicLowBandUrl = musicUrl;
            music.musicLowBandDataUrl = TextUtils.isEmpty(musicDataUrl) ? musicUrl : musicDataUrl;

            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = music;
            message.title = title;
            // An empty description falls back to the title, as in the video, webpage and
            // mini-program shares.
            message.description = TextUtils.isEmpty(content) ? title : content;
            if (null != imgBmp) {
                // Same scaling and recycling as shareImage: the caller's bitmap ends up recycled
                // whether or not the scaled copy is a new object.
                Bitmap thumb = Bitmap.createScaledBitmap(imgBmp, THUMB_SIZE, THUMB_SIZE, true);
                if (thumb != imgBmp) imgBmp.recycle();
                message.thumbData = WechatUtils.toThumbData(thumb, true);
                thumb.recycle();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = WechatUtils.buildTransaction(TransactionKeys.MUSIC);
                req.message = message;
                req.scene = shareMode;
                shareType = req.getType();
                getWxApi().sendReq(req);
                BlackLog.showLogD(TAG, "shareMusic() checkArgs -> " + req.checkArgs());
            } else {
                BlackLog.showLogE(TAG, "shareMusic -> music_imgFile is NULL!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
            }
        } else {
            BlackLog.showLogE(TAG, "shareMusic -> callback is null!");
        }
    }

    /**
     * File variant of shareMusic: a null or nonexistent file ends with ERROR_NULL_RESPONSE before
     * the gate; otherwise the decoded bitmap, possibly null, is validated by the Bitmap overload.
     */
    public void shareMusic(Context context, int shareMode, String musicUrl, String musicDataUrl, String title, String content, File imgFile, ISDK.Callback<String> callback) {
        if (null == imgFile || !imgFile.exists()) {
            BlackLog.showLogE(TAG, "shareMusic -> music_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
            return;
        }
        Bitmap imgBmp = BitmapUtils.fileToBitmap(imgFile);
        shareMusic(context, shareMode, musicUrl, musicDataUrl, title, content, imgBmp, callback);
    }

    /**
     * Sends a video link; the URL is required and, as with music, so is a thumbnail bitmap, which
     * is recycled after use.
     */
    public void shareVideo(Context context, int shareMode, String videoUrl, String title, String content, Bitmap imgBmp, ISDK.Callback<String> callback) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            if (null != callback) {
                callback.onError(ErrorCodes.ERROR_WECHAT_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "shareVideo() -> scene_type = " + shareMode + " url = " + videoUrl + " title = " + title + " description = " + content);
        if (null != callback) {
            this.videoCallback = callback;
            if (null == getWxApi()) {
                BlackLog.showLogE(TAG, "shareVideo -> IWXAPI is null!");
                callback.onError(ErrorCodes.ERROR_WECHAT_INIT);
                return;
            }
            if (TextUtils.isEmpty(videoUrl)) {
                BlackLog.showLogE(TAG, "shareVideo -> video_url is empty!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                return;
            }
            WXVideoObject wxVideo = new WXVideoObject();
            wxVideo.videoUrl = videoUrl;
            // The low-band URL simply reuses the main video URL.
            wxVideo.videoLowBandUrl = videoUrl;

            WXMediaMessage message = new WXMediaMessage(wxVideo);
            message.title = title;
            message.description = TextUtils.isEmpty(content) ? title : content;
            if (null != imgBmp) {
                Bitmap thumb = Bitmap.createScaledBitmap(imgBmp, THUMB_SIZE, THUMB_SIZE, true);
                if (thumb != imgBmp) imgBmp.recycle();
                message.thumbData = WechatUtils.toThumbData(thumb, true);
                thumb.recycle();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = WechatUtils.buildTransaction(TransactionKeys.VIDEO);
                req.message = message;
                req.scene = shareMode;
                shareType = req.getType();
                getWxApi().sendReq(req);
                BlackLog.showLogD(TAG, "shareVideo() checkArgs -> " + req.checkArgs());
            } else {
                BlackLog.showLogE(TAG, "shareVideo -> video_imgFile is NULL!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
            }
        } else {
            BlackLog.showLogE(TAG, "shareVideo -> callback is null!");
        }
    }

    /**
     * File variant of shareVideo with the same file check and hand-off as the other File
     * overloads.
     */
    public void shareVideo(Context context, int shareMode, String videoUrl, String title, String content, File imgFile, ISDK.Callback<String> callback) {
        if (null == imgFile || !imgFile.exists()) {
            BlackLog.showLogE(TAG, "shareVideo -> video_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
            return;
        }
        Bitmap imgBmp = BitmapUtils.fileToBitmap(imgFile);
        shareVideo(context, shareMode, videoUrl, title, content, imgBmp, callback);
    }

    /**
     * Sends a webpage link with optional extInfo. A thumbnail bitmap is required and is recycled
     * after use.
     */
    public void shareWebpage(Context context, int shareMode, String webpageUrl, String extInfo, String title, String description, Bitmap imgBmp, ISDK.Callback<String> callback) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            if (null != callback) {
                callback.onError(ErrorCodes.ERROR_WECHAT_MISSING_FRAME);
            }
            return;
        }

        // The URL passed to WeChat is the result of spliceShareType, computed before the callback
        // check; the emptiness check below applies to this result, not to the raw argument.
        String target = GameInviteHelper.spliceShareType(webpageUrl, "wechat");
        BlackLog.showLogD(TAG, "shareWebpage() -> scene_type = " + shareMode + " url = " + target + " extinfo = " + extInfo + " title = " + title + " description = " + description);
        if (null != callback) {
            this.webpageCallback = callback;
            if (null == getWxApi()) {
                BlackLog.showLogE(TAG, "shareWebpage -> IWXAPI is null!");
                callback.onError(ErrorCodes.ERROR_WECHAT_INIT);
                return;
            }
            if (TextUtils.isEmpty(target)) {
                BlackLog.showLogE(TAG, "shareWebpage -> webpage_url is empty!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                return;
            }

            WXWebpageObject wxWebpage = new WXWebpageObject();
            wxWebpage.webpageUrl = target;
            wxWebpage.extInfo = extInfo;
            WXMediaMessage message = new WXMediaMessage(wxWebpage);
            message.title = title;
            message.description = TextUtils.isEmpty(description) ? title : description;
            if (null != imgBmp) {
                Bitmap thumb = Bitmap.createScaledBitmap(imgBmp, THUMB_SIZE, THUMB_SIZE, true);
                if (thumb != imgBmp) imgBmp.recycle();
                message.thumbData = WechatUtils.toThumbData(thumb, true);
                thumb.recycle();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = WechatUtils.buildTransaction(TransactionKeys.WEBPAGE);
                req.message = message;
                req.scene = shareMode;
                shareType = req.getType();
                getWxApi().sendReq(req);
                BlackLog.showLogD(TAG, "shareWebpage() checkArgs -> " + req.checkArgs());
            } else {
                BlackLog.showLogE(TAG, "shareWebpage -> webpage_imgFile is NULL!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
            }
        } else {
            BlackLog.showLogE(TAG, "shareWebpage -> callback is null!");
        }
    }

    /**
     * File variant of shareWebpage; the url argument is passed on unchanged and only altered
     * inside the Bitmap overload.
     */
    public void shareWebpage(Context context, int shareMode, String url, String extInfo, String title, String description, File imgFile, ISDK.Callback<String> callback) {
        if (null == imgFile || !imgFile.exists()) {
            BlackLog.showLogE(TAG, "shareWebpage -> webpage_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
            return;
        }
        Bitmap imgBmp = BitmapUtils.fileToBitmap(imgFile);
        shareWebpage(context, shareMode, url, extInfo, title, description, imgBmp, callback);
    }

    /**
     * Shares a mini program card. Web URL, username and path are all required, each empty one
     * reporting ERROR_NULL_RESPONSE; unlike music, video and webpage, the thumbnail is optional
     * and the request is sent without thumbData when imgBmp is null.
     */
    public void shareMiniProgram(Context context, int shareMode, String webpageUrl, String username, String path, String title, String description, Bitmap imgBmp, ISDK.Callback<String> callback) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            if (null != callback) {
                callback.onError(ErrorCodes.ERROR_WECHAT_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "shareMiniProgram() -> scene_type = " + shareMode + " mini_webpage_url = " + webpageUrl + " mini_username = " + username + " mini_path = " + path + " mini_title = " + title + " mini_description = " + description);
        if (null != callback) {
            this.miniProgramCallback = callback;
            if (null == getWxApi()) {
                BlackLog.showLogE(TAG, "shareMiniProgram -> IWXAPI is null!");
                callback.onError(ErrorCodes.ERROR_WECHAT_INIT);
                return;
            }
            if (TextUtils.isEmpty(webpageUrl)) {
                BlackLog.showLogE(TAG, "shareMiniProgram -> mini_webpage_url is empty!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                return;
            }
            if (TextUtils.isEmpty(username)) {
                BlackLog.showLogE(TAG, "shareMiniProgram -> mini_username is empty!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                return;
            }
            if (TextUtils.isEmpty(path)) {
                BlackLog.showLogE(TAG, "shareMiniProgram -> mini_path is empty!");
                callback.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                return;
            }
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = webpageUrl;//兼容低版本的网页链接
            miniProgramObj.userName = username;// 小程序原始id
            miniProgramObj.path = path;//小程序页面路径
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.withShareTicket = false;// 是否使用带shareTicket的分享

            WXMediaMessage message = new WXMediaMessage(miniProgramObj);
            message.title = title;
            message.description = TextUtils.isEmpty(description) ? title : description;
            if (null != imgBmp) {
                // When a bitmap is given it is scaled and recycled exactly as in the other shares.
                Bitmap thumb = Bitmap.createScaledBitmap(imgBmp, THUMB_SIZE, THUMB_SIZE, true);
                if (thumb != imgBmp) imgBmp.recycle();
                message.thumbData = WechatUtils.toThumbData(thumb, true);
                thumb.recycle();
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The APPDATA key routes the reply to miniProgramCallback in findCallback.
            req.transaction = WechatUtils.buildTransaction(TransactionKeys.APPDATA);
            req.message = message;
            req.scene = shareMode;
            shareType = req.getType();
            getWxApi().sendReq(req);
            BlackLog.showLogD(TAG, "shareMiniProgram() checkArgs -> " + req.checkArgs());
        } else {
            BlackLog.showLogE(TAG, "shareMiniProgram -> callback is null!");
        }
    }

    /**
     * Starts a WeChat login. On success the callback receives the authorization code from
     * SendAuth.Resp; errors and cancel arrive through onResp like shares.
     */
    public void startLogin(Context context, ISDK.Callback<String> callback) {
        StackTraceElement currentSurface = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(currentSurface)) {
            if (null != callback) {
                callback.onError(ErrorCodes.ERROR_WECHAT_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "startLogin() ");
        if (null != callback) {
            this.loginCallback = callback;
            if (null == getWxApi()) {
                BlackLog.showLogE(TAG, "startLogin -> IWXAPI is null!");
                callback.onError(ErrorCodes.ERROR_WECHAT_INIT);
                return;
            }
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "sdk_wechat_login";
            // The empty transaction is acceptable because login replies are matched by type alone,
            // never by transaction text.
            req.transaction = "";

            // Recording the auth type lets onResp and findCallback treat the reply as a login and
            // cast it to SendAuth.Resp.
            authType = req.getType();
            getWxApi().sendReq(req);
            BlackLog.showLogD(TAG, "startLogin() checkArgs -> " + req.checkArgs());
        } else {
            BlackLog.showLogE(TAG, "startLogin -> callback is null!");
        }
    }

    /**
     * Matches the reply type against the recorded login type first, then the share type, then the
     * other type; anything else yields null and onResp delivers nothing. For shares, the first key
     * found in the transaction in the listed order wins, so a transaction containing "img" returns
     * imageCallback.
     */
    private ISDK.Callback<String> findCallback(int type, String transaction) {
        if (type == authType) {
            return loginCallback;
        } else if (type == shareType) {
            if (transaction.contains(TransactionKeys.TEXT)) {
                return textCallback;
            } else if (transaction.contains(TransactionKeys.IMG)) {
                return imageCallback;
            } else if (transaction.contains(TransactionKeys.MUSIC)) {
                return musicCallback;
            } else if (transaction.contains(TransactionKeys.VIDEO)) {
                return videoCallback;
            } else if (transaction.contains(TransactionKeys.WEBPAGE)) {
                return webpageCallback;
            } else if (transaction.contains(TransactionKeys.APPDATA)) {
                return miniProgramCallback;
            }
            // A share reply whose transaction contains none of the keys falls back to the text
            // callback.
            return textCallback;
        } else if (type == otherType) {
            return otherCallback;
        }
        return null;
    }

    /**
     * Keys written into each share's transaction and looked up by substring in findCallback. No
     * key contains another; a new key that contains an existing one would be caught by the earlier
     * check instead.
     */
    private interface TransactionKeys {
        String TEXT = "text";
        String IMG = "img";
        String MUSIC = "music";
        String VIDEO = "video";
        String WEBPAGE = "webpage";
        String APPDATA = "appdata";
    }
}
