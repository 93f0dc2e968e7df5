/*
 * Wraps the Twitter kit behind one singleton for login, email lookup, logout and tweet composing.
 * Apart from getInstance and isClassRun, each public method first checks through isClassRun that
 * the kit and its libraries can be loaded, and returns early if they cannot; methods that take a
 * callback report ERROR_TWITTER_MISSING_FRAME when the callback is non-null. Login and email
 * requests go through a lazily created, shared TwitterAuthClient, whose login result only arrives
 * once the host forwards it to onActivityResult. Both composeTweets overloads turn their image
 * into a Uri and call composeTweetsWithKit, which stores the callback and share type on the
 * instance for ComposeTweetsBroadcastReceiver. When no session is active, it logs in first and
 * then retries.
 */
package com.welnemex.sdk.core.thirdparty.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.black.tools.res.BitmapUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.twitter.Autolink;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetUploadService;
import com.twitter.sdk.android.tweetui.GalleryActivity;
import com.welnemex.sdk.core.base.ClassRunChecker;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.control.AccountControl;
import com.welnemex.sdk.core.control.GameInviteHelper;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.File;

import okhttp3.internal.Version;

import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApi extends ClassRunChecker {

    public static final String TAG = "TwitterApi";
    /**
     * These are the JSON keys of the object that encodeAuthToken Base64-encodes, so whoever
     * decodes the token string must use the same names.
     */
    public static final String _KEY_OAUTH_TOKEN = "oauth_token";
    public static final String _KEY_OAUTH_SECRET = "oauth_secret";

    /**
     * Created lazily by getInstance; because the constructor is private, this is the only
     * instance.
     */
    private static TwitterApi instance;

    /**
     * Static and created on first use by getAuthClient, so startLogin, requestEmail and
     * onActivityResult all share one client; onActivityResult has to reach the same client that
     * called authorize.
     */
    private static TwitterAuthClient authClient;

    /**
     * Set by composeTweetsWithKit and read by ComposeTweetsBroadcastReceiver. A later compose
     * replaces it, and nothing here clears it, so it stays set after the compose ends.
     */
    protected ISDK.Callback<String> ComposeTweetsCallback;

    /**
     * Stays true until the first logOutIfStale call, so the stale-session check runs at most once
     * for the life of the instance.
     */
    private boolean loginCheckPending = true;
    /**
     * Holds sharetext, sharephoto or sharelink, as chosen by composeTweetsWithKit, and the
     * receiver reports it again when the upload succeeds.
     */
    protected String TweetsType = "sharetext";

    private TwitterApi() {
    }

    private TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        return authClient;
    }

    /**
     * Returns null when no user is logged in with the Twitter kit, and each caller branches on
     * that.
     */
    private TwitterSession getActiveSession() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession();
    }

    public static TwitterApi getInstance() {
        if (instance == null) {
            synchronized (TwitterApi.class) {
                if (instance == null) {
                    instance = new TwitterApi();
                }
            }
        }
        return instance;
    }

    public void composeTweets(
            Activity act,
            String text,
            File imgFile,
            String[] hashtags,
            boolean darkTheme,
            ISDK.Callback<String> callback
    ) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_TWITTER_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "composeTweetsByKit() - imgFile");
        Uri imgUri = null;
        // A null or nonexistent file leaves imgUri null, so the tweet is composed without an
        // image.
        if (imgFile != null && imgFile.exists()) {
            imgUri = Uri.fromFile(imgFile);
        }
        composeTweetsWithKit(
                act,
                text,
                imgUri,
                hashtags,
                darkTheme,
                callback
        );
    }

    public void init(Context context) {
        super.init();
        // super.init() has already run at this point, even when this check fails and init returns.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG, "init - context() ");
        String consumerKey = GameConfig.getTwitterConsumerKey();
        String consumerSecret = GameConfig.getTwitterConsumerSecret();

        // Initialization is skipped only when both the key and the secret are empty; if just one
        // is empty, the kit is still initialized with it.
        if (TextUtils.isEmpty(consumerKey) && TextUtils.isEmpty(consumerSecret)) {
            return;
        }
        // Enables the kit's debug mode and logging at DEBUG level.
        Twitter.initialize(new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(true)
                .build());

    }

    // Checks that the Twitter kit and the libraries it depends on are on the classpath.
    @Override
    public boolean isClassRun(StackTraceElement element, Class... clazz) {
        try {
            // A fixed list of kit and library classes is passed instead of the clazz argument, so
            // extra classes from callers are not checked. If one of these classes is not on the
            // classpath, a NoClassDefFoundError is thrown; it is caught below and the method
            // returns false.
            return super.isClassRun(element,
                    ComposerActivity.class,
                    TweetUploadService.class,

                    OAuthActivity.class,
                    GalleryActivity.class,
                    Autolink.class,

                    Gson.class,
                    GsonConverterFactory.class,
                    Retrofit.class,
                    Version.class,
                    Okio.class,
                    Picasso.class

            );
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(TAG, e.toString());
        }
        return false;
    }

    public void logOut() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        BlackLog.showLogD(TAG, "logOut()");
        // Clears the active session only when one exists; with no session, logOut does nothing.
        TwitterSession session = getActiveSession();
        if (session != null) {
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // Results with other request codes are ignored, so the host activity can forward every
        // result here.
        if (requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void quickLogin(final Activity act, final ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_TWITTER_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "quickLogin()");
        // quickLogin never opens a login screen: if there is no active session holding a token, it
        // reports ERROR_TWITTER_NO_AUTH_TOKEN.
        TwitterSession session = getActiveSession();
        if (session != null) {
            TwitterAuthToken authToken = session.getAuthToken();
            if (authToken != null) {
                callback.onSuccess(encodeAuthToken(authToken));
                return;
            }
        }
        callback.onError(ErrorCodes.ERROR_TWITTER_NO_AUTH_TOKEN);
    }

    public void requestEmail(final Activity act, final ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_TWITTER_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "requestEmail()");
        // Runs before the session lookup, so that on the first call a leftover session can be
        // cleared and the login branch below taken instead.
        logOutIfStale(act);
        TwitterSession session = getActiveSession();
        if (session != null) {
            getAuthClient().requestEmail(session, new com.twitter.sdk.android.core.Callback<String>() {
                @Override
                public void failure(TwitterException e) {
                    if (callback != null) {
                        callback.onError(ErrorCodes.ERROR_TWITTER_EMAIL);
                    }
                }

                @Override
                public void success(Result<String> result) {
                    if (callback != null) {
                        callback.onSuccess(result.data);
                    }
                }
            });
        } else {
            // After a login that returns a non-empty token, requestEmail calls itself again and
            // looks up the session anew; loginCheckPending is already false by then, so that
            // session is not cleared.
            startLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // Any login error becomes ERROR_TWITTER_EMAIL, and the code and message from
                    // the login error are dropped.
                    if (callback != null) {
                        callback.onError(ErrorCodes.ERROR_TWITTER_EMAIL);
                    }
                }

                @Override
                public void onSuccess(String token) {
                    if (callback != null) {
                        if (!TextUtils.isEmpty(token)) {
                            requestEmail(act, callback);
                        } else {
                            callback.onError(ErrorCodes.ERROR_TWITTER_EMAIL);
                        }
                    }
                }
            });
        }
    }

    public void startLogin(final Activity act, final ISDK.Callback<String> callback) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_TWITTER_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "startLogin()");
        TwitterSession session = getActiveSession();
        // The active-session shortcut applies only when there is a callback; with a null callback,
        // authorize runs anyway.
        if (session != null && callback != null) {
            TwitterAuthToken authToken = session.getAuthToken();
            if (authToken != null) {
                callback.onSuccess(encodeAuthToken(authToken));
                return;
            }
        }
        // The result arrives after the kit's login activity finishes and onActivityResult passes
        // it to this same shared client.
        getAuthClient().authorize(act, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                if (callback != null) {
                    if (e == null) {
                        callback.onError(ErrorCodes.ERROR_TWITTER_LOGIN);
                    } else {
                        // Keeps the login error code but uses the exception's message instead of
                        // the default one.
                        callback.onError(new ErrorInfo(ErrorCodes.ERROR_TWITTER_LOGIN.getState(), e.getMessage()));
                    }
                }
            }

            @Override
            public void success(Result<TwitterSession> result) {
                if (callback != null) {
                    final TwitterAuthToken authToken = result.data.getAuthToken();
                    BlackLog.showLogD(TAG, "startLogin() getId:" + result.data.getId()
                            + " getUserId:" + result.data.getUserId()
                    );
                    if (authToken != null) {
                        callback.onSuccess(encodeAuthToken(authToken));

                    } else {
                        callback.onError(ErrorCodes.ERROR_TWITTER_NO_AUTH_TOKEN);
                    }
                }

            }
        });

    }


    // Once per run, drops a leftover Twitter session when the current account was not logged in via Twitter.
    private void logOutIfStale(Context context) {
        if (loginCheckPending) {
            if (5 != AccountControl.getLoginType(context)) {
                logOut();
            }
            // The flag is cleared even when no logout happened, so a Twitter session created later
            // in the same run is kept.
            loginCheckPending = false;
        }
    }

    /**
     * Builds a JSON object with the token and secret, turns its text into bytes with the default
     * charset, and Base64-encodes those bytes. A null token gives an empty string instead, and
     * requestEmail and composeTweetsWithKit treat an empty token from startLogin as a failure.
     */
    private String encodeAuthToken(TwitterAuthToken accessToken) {
        if (accessToken != null) {
            JSONObject object = new JSONObject();
            try {
                object.put(_KEY_OAUTH_TOKEN, accessToken.token);
                object.put(_KEY_OAUTH_SECRET, accessToken.secret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return Base64.encode(object.toString().getBytes());
        }
        return "";
    }

    public void composeTweets(
            Activity act,
            String text,
            Bitmap bt,
            String[] hashtags,
            boolean darkTheme,
            ISDK.Callback<String> callback
    ) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_TWITTER_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "composeTweetsByKit() - Bitmap");
        // The bitmap is converted to a Uri by BitmapUtils, so from here on the image is handled
        // the same way as in the File overload; a null Uri means no image.
        Uri imgUri = BitmapUtils.bitmapToUri(act, bt);
        composeTweetsWithKit(
                act,
                text,
                imgUri,
                hashtags,
                darkTheme,
                callback
        );
    }

    private void composeTweetsWithKit(
            final Activity act,
            final String text,
            final Uri imgUri,
            final String[] hashtags,
            final boolean darkTheme,
            final ISDK.Callback<String> callback
    ) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            if (callback != null) {
                callback.onError(ErrorCodes.ERROR_TWITTER_MISSING_FRAME);
            }
            return;
        }
        BlackLog.showLogD(TAG, "composeTweetsByKit()");
        // Runs before the session lookup for the same reason as in requestEmail: on the first
        // compose, a leftover session may be cleared so that the login branch runs.
        logOutIfStale(act);
        // Stored before the session check, so the receiver has the callback on every path; on the
        // login-then-retry path, the retry stores the same callback again.
        ComposeTweetsCallback = callback;
        TwitterSession session = getActiveSession();
        if (session != null) {
            ComposerActivity.Builder builder = new ComposerActivity.Builder(act)
                    .session(session);
            TweetsType = "sharetext";
            if (imgUri != null) {
                TweetsType = "sharephoto";
                builder.image(imgUri);
            }
            if (!TextUtils.isEmpty(text)) {
                if (text.contains("http://") || text.contains("https://")) {
                    TweetsType = "sharelink";
                }
                // The share type goes onto a text that is a link; any other text is tweeted as it is.
                String linkText = GameInviteHelper.spliceShareType(text, "twitter");
                // If spliceShareType returns an empty string, the original text is used.
                builder.text(TextUtils.isEmpty(linkText) ? text : linkText);
            }
            // Reports the launch with 0 as the last argument; the receiver reports the same type
            // with 1 when the upload succeeds.
            LogReportControl.reportEvent(act,
                    "twitter",
                    TweetsType,
                    0
            );
            if (hashtags != null) builder.hashtags(hashtags);
            if (darkTheme) builder.darkTheme();
            // With no intent, the compose fails with ERROR_TWITTER_AUTH. Otherwise this method
            // reports nothing more, and the outcome arrives later through
            // ComposeTweetsBroadcastReceiver.
            Intent intent = builder.createIntent();
            if (intent != null) {
                act.startActivity(intent, null);
            } else if (callback != null) {
                callback.onError(ErrorCodes.ERROR_TWITTER_AUTH);
            }
        } else {
            // Any login error becomes ERROR_TWITTER_COMPOSE. A non-empty token leads to one more
            // call of this method, which looks up the session again before composing.
            startLogin(act, new ISDK.Callback<String>() {

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    if (callback != null) {
                        callback.onError(ErrorCodes.ERROR_TWITTER_COMPOSE);
                    }
                }

                @Override
                public void onSuccess(String token) {
                    if (callback != null) {
                        if (!TextUtils.isEmpty(token)) {
                            composeTweetsWithKit(
                                    act,
                                    text,
                                    imgUri,
                                    hashtags,
                                    darkTheme,
                                    callback
                            );
                        } else {
                            callback.onError(ErrorCodes.ERROR_TWITTER_COMPOSE);
                        }
                    }
                }
            });
        }
    }
}
