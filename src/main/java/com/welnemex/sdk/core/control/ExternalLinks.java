/*
 * Opens outside destinations from an activity: web pages, Google Play pages, a Facebook page,
 * terms pages in an in-app web dialog, and the Play in-app review flow. The store and Facebook
 * openers first try the installed app and fall back to openUrl. openUrl sends a plain VIEW intent
 * and returns false on failure rather than throwing. Both terms methods take a launch-time URL if
 * it is an HTTP URL, else a default from ApiUrls, and then append the device language as a query
 * parameter. The only state is the Play link prefix, which is used both to build store links and
 * to recognize them.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.black.tools.data.ApkUtils;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.thirdparty.google.review.ReviewHelper;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.Locale;

/**
 * Control extern jumps link
 * 1. Facebook page
 * 2. Different Google Play Page
 * 3. User service page
 * 4. Product subscribe page
 */
public class ExternalLinks {
    /**
     * Shared by openGooglePlayPage, which appends the package name, and isPlayStoreLink, which
     * matches against it, so changing it changes both building and recognition.
     */
    private static String playStoreLinkPrefix = "https://play.google.com/store/apps/details?id=";

    /**
     * open the default browser if it exists to open the link.
     * 
     */
    public static boolean openUrl(Context context, String url) {
        BlackLog.showLogI("openLinks url = " + url);
        // Any exception from parsing or starting the activity, such as no installed app handling
        // the VIEW intent, is caught and turned into false so callers can branch on the result.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * jump Google Play page
     * 
     * @param activity
     * @return false:Failed to jump
     */
    public static boolean openGooglePlayPage(Activity activity) {
        String toUrl = playStoreLinkPrefix + activity.getPackageName();
        return openGooglePlayUrl(activity, toUrl);
    }

    /**
     * Invite interior Google Play evaluation pop-up window
     * 
     * @param activity
     */
    public static void startInAppReview(Activity activity) {
        requestInAppReview(activity, null);
    }

    /**
     * jump Developer page
     * 
     * @param activity
     */
    public static boolean openDeveloperPage(Activity activity) {

        // A null or empty configured developer URL returns false before any intent is tried.
        String googleDevUrl = GameConfig.getGoogleDevUrl();
        if (TextUtils.isEmpty(googleDevUrl)) {
            return false;
        } else {
            return openGooglePlayUrl(activity, googleDevUrl);
        }

    }

    /**
     * Open Google Play praise pop-ups
     * 
     * @param activity
     */
    public static void showPraiseDialog(Activity activity) {
        PromptDialog.getInstance(activity).showAction("google_play_praise").show();
    }

    /**
     * Open a Facebook page
     */
    private static boolean openFacebookPage(Activity context, String facebookUrl) {
        BlackLog.showLogI("FACEBOOK_URL = " + facebookUrl);
        if (ApkUtils.isAvilible(context, "com.facebook.katana")) {
            String uri;
            try {
                int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                if (versionCode >= 3002850) {
                    uri = "fb://facewebmodal/f?href=" + facebookUrl;
                } else {
                    uri = "fb://page/" + facebookUrl;
                }
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                uri = facebookUrl;
            }
            // If the app cannot handle the built URI, the original web URL is retried through
            // openUrl, so the result is false only when that also fails.
            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                return openUrl(context, facebookUrl);
            }
        } else {
            return openUrl(context, facebookUrl);
        }
    }

    public static boolean openFacebookUrl(Activity activity, String facebookUrl) {
        // Null or empty input is logged and rejected here, so openFacebookPage always receives a
        // non-empty URL.
        if (TextUtils.isEmpty(facebookUrl)) {
            CustomLog.showLogW("facebookUrl is Empty !");
            return false;
        } else {
            return openFacebookPage(activity, facebookUrl);
        }
    }

    /**
     * open Google specified URL
     * 
     * @param activity
     * @param url
     * @return false:Failed to jump
     */
    public static boolean openGooglePlayUrl(Activity activity, String url) {
        BlackLog.showLogI("GOOGLE_URL = " + url);

        // When the store app is present, the intent is pinned to its browser activity by explicit
        // class name, and NEW_TASK starts it in its own task. Both a failure there and the absence
        // of the store app fall back to openUrl.
        if (ApkUtils.isAvilible(activity, "com.android.vending")) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                return openUrl(activity, url);
            }
        } else {
            return openUrl(activity, url);
        }
    }

    /**
     * website: user service treaty
     * 
     * @param activity
     * @param iCallback
     */
    public static void showUserServiceTerm(Activity activity, ISDK.Callback<String> iCallback) {

        String termUrl = LaunchState.userTermUrl;
        // The launch-time URL is used only if SdkUtils accepts it as an HTTP URL; otherwise the
        // default terms URL applies.
        if (!SdkUtils.isHttpUrl(termUrl)) {
            termUrl = ApiUrls.getUserServiceTermUrl();
        }

        if (termUrl.lastIndexOf("?") < 0) {
            termUrl += "?";
        } else {
            termUrl += "&";
        }

        // Locale.toString joins language and country with an underscore, so a US English device
        // sends "en_us" after lowercasing.
        String langCode = Locale.getDefault().toString().toLowerCase();

        termUrl += "language=" + langCode;

        BlackLog.showLogI("openUserServiceTerm = " + termUrl);

        WebDialog.obtain(activity).openPlainPage(termUrl, iCallback).show();
    }

    /**
     * Judging whether it is PlayStore link format:
     * https://play.google.com/store/apps/details?id=packageName
     * 
     * @param playStoreLink
     * @return
     */
    public static boolean isPlayStoreLink(String playStoreLink) {
        if (TextUtils.isEmpty(playStoreLink)) {
            return false;
        } else {

            if (!playStoreLink.startsWith(playStoreLinkPrefix)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Open the user evaluation Dialog of this application
     * 
     * @param activity
     */
    public static void showAppReviewDialog(final Activity activity) {
        // The review page loads in the in-app web dialog, not the store app, and its callback
        // ignores success, error and cancel.
        if (TextUtils.isEmpty(activity.getPackageName())) {
            return;
        }
        WebDialog.obtain(activity).openPlainPage("https://play.google.com/store/ereview?docId=" + activity.getPackageName(), new ISDK.Callback<String>() {

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Content subscription
     */
    public static void showSubsServiceTerm(Activity activity, ISDK.Callback<String> iCallback) {

        // Uses the same URL selection and language suffix as showUserServiceTerm, but with the
        // subscription terms URLs.
        String termUrl = LaunchState.subsTermUrl;
        if (!SdkUtils.isHttpUrl(termUrl)) {
            termUrl = ApiUrls.getSubTermsUrl();
        }

        if (termUrl.lastIndexOf("?") < 0) {
            termUrl += "?";
        } else {
            termUrl += "&";
        }

        String langCode = Locale.getDefault().toString().toLowerCase();

        termUrl += "language=" + langCode;

        BlackLog.showLogI("openSubsServiceTerm = " + termUrl);

        WebDialog.obtain(activity).openPlainPage(termUrl, iCallback).show();
    }

    /**
     * Do asynchronous request processing(Google Play Evaluation)
     * 
     * @param iCallback
     */
    public static void requestInAppReview(Activity activity, ISDK.Callback<Integer> iCallback) {
        // Delegates entirely to ReviewHelper; a null callback, as passed by startInAppReview, is
        // forwarded unchanged.
        ReviewHelper.requestReview(activity, iCallback);
    }

    /**
     * jump to subcription product page
     */
    public static boolean openSubscriptionPage(Activity activity, String subsProductId) {

        // Only IDs starting with "sub_" are accepted. "sub_monthly" builds the subscriptions URL
        // with sku=sub_monthly and this app's package, while "coins_100" or an empty ID is logged
        // and returns false.
        if (!TextUtils.isEmpty(subsProductId) && subsProductId.startsWith("sub_")) {
            String toUrl = "https://play.google.com/store/account/subscriptions?sku=" + subsProductId + "&package="
                    + activity.getPackageName();
            return openGooglePlayUrl(activity, toUrl);

        } else {

            BlackLog.showLogE("jumpGooglePlaySubsPage -> 订阅商品计费点格式有误 subsProductId:" + subsProductId);
            return false;
        }
    }
}
