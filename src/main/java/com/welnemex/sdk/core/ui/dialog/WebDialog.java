/*
 * Shows a web page inside a reusable per-activity dialog. obtain returns the dialog registered for
 * the activity, and openUrlPage or openPlainPage stores the URL and callback and attaches a page
 * view that becomes pageController. setupWebView configures a WebView and installs
 * SdkWebViewClient and SdkWebChromeClient. Those clients drive pageController's loading indicator,
 * swap in a bundled error page on load failures, and show JavaScript alerts and confirms as native
 * dialogs. JSInterface takes calls from page script and moves them onto the WebView's thread. The
 * dialog's show, reShow, hide and dismiss map onto pageController lifecycle calls, and
 * file-chooser answers come back through handleActivityResult.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.black.tools.log.BlackLog;
import com.black.tools.res.RawUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.account.recovery.PageRechargeLayout;
import com.welnemex.sdk.core.account.recovery.PopupBrowserLayout;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.WebViewJsControl;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.Locale;

public class WebDialog extends BaseDialog {
    private final String tag = "WebDialog";
    /**
     * Single-Uri callback set by the openFileChooser variants; handleActivityResult answers it
     * once and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Uri-array callback set by onShowFileChooser; it takes precedence over uploadMessage in
     * handleActivityResult and is cleared after one answer.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Passed to startActivityForResult and matched in handleActivityResult; results with any other
     * request code skip the file-callback handling.
     */
    private final static int FILE_CHOOSER_REQUEST_CODE = 0x722;
    /**
     * Set by openUrlPage or openPlainPage. It gets onCancel from dismiss and from the script close
     * call, and is handed to PageRechargeLayout but not to PopupBrowserLayout.
     */
    private ISDK.Callback<String> callback;
    /**
     * Last URL given to an open method. The script reload and external-jump calls use this value,
     * not the WebView's current address.
     */
    private String url;
    /**
     * Stored by setupWebView and null until then; the URL-loading hooks read it.
     */
    private JSInterface jsInterface;
    /**
     * Page view from the most recent open call. The client callbacks call it without a null check,
     * so a page must be opened before any load starts.
     */
    private BaseView pageController;

    private WebDialog(Activity activity) {
        super(activity);
        Window window = getWindow();
        if (null != window) {
            window.setFormat(PixelFormat.TRANSLUCENT);
            // ADJUST_RESIZE shrinks the window when the keyboard opens so the page can scroll to
            // focused inputs, and STATE_HIDDEN keeps the keyboard closed when the dialog first
            // appears.
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            );
        }
        dialog = this;
    }

    private void showUrlPage() {
        BaseView pageView = new PageRechargeLayout(this, activity, url, callback);
        pageView.afterShow(this);
        // Assigned after afterShow returns, so during afterShow pageController still holds the
        // previous page, or null on the first open.
        pageController = pageView;
    }

    private void showPlainPage() {
        BaseView pageView = new PopupBrowserLayout(this, activity, url);
        pageView.afterShow(this);
        pageController = pageView;
    }

    private void openImageChooser() {
        BlackLog.showLogD(tag, "openImageChooserActivity");
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void dismiss() {
        //onDestroy
        destroyWebView();
        if (null != callback) callback.onCancel();
        super.dismiss();
    }

    public void resumeWebView() {
        BlackLog.showLogD("onResume()");
        // This assumes a page was opened first through openUrlPage or openPlainPage. If show() is
        // called before that, pageController is null. The pages resume in onStop, release their
        // web view in onResume and pause in onStart.
        pageController.onStop();
        // dialog is this instance, set in the constructor; hiding the navigation bar and status
        // bar is reapplied on every resume because the system can clear these flags.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * onShow
     */
    @Override
    public void show() {
        super.show();
        // Runs after super.show, so the decor view whose flags resumeWebView sets belongs to a
        // window that is already shown.
        resumeWebView();//onResume
    }

    /**
     * onReShow
     */
    @Override
    public void onReShow() {
        super.onReShow();
        resumeWebView();//onResume
    }

    public void destroyWebView() {
        BlackLog.showLogD("onDestroy()");
        // The null check makes this a no-op when dismiss runs before any page has been opened.
        if (null != pageController) pageController.onResume();
    }

    public void pauseWebView() {
        BlackLog.showLogD("onPause()");
        if (null != pageController) pageController.onStart();
    }

    /**
     * onHide
     */
    @Override
    public void onHide() {
        // Pauses the page before the base hide runs, the reverse of show and onReShow, which
        // resume after the base call.
        pauseWebView();//onPause
        super.onHide();
    }

    public static WebDialog obtain(Activity activity) {
        // Same lookup-then-register pattern as the take-over dialog: one WebDialog per activity,
        // reused across open calls.
        WebDialog webDialog = DialogControl.getInstance().findWebDialog(activity);
        if (null == webDialog) {
            webDialog = new WebDialog(activity);
            DialogControl.getInstance().addWebDialog(webDialog);
        }
        return webDialog;
    }

    public void resumeWebViewTimers(WebView webView) {
        if (null != webView) {
            webView.onResume();
            // resumeTimers is process-wide, so it restarts JavaScript timers for every WebView in
            // the app, not just this one.
            webView.resumeTimers();
        }
    }

    public WebDialog openPlainPage(String url, ISDK.Callback<String> callback) {
        // Both fields are overwritten before the page is built, so a second open call replaces the
        // earlier URL, callback and page controller.
        this.url = url;this.callback = callback;
        showPlainPage();
        return this;
    }

    public WebDialog openUrlPage(String url, ISDK.Callback<String> callback) {
        this.url = url;this.callback = callback;
        showUrlPage();
        return this;
    }

    public void pauseWebViewTimers(WebView webView) {
        if (null != webView) {
            webView.onPause();
            // pauseTimers is process-wide and halts layout, parsing and JavaScript timers for
            // every WebView in the app until resumeTimers is called.
            webView.pauseTimers();
        }
    }

    private void handleFileChooserResultAboveL(int requestCode, int resultCode, Intent intent) {
        BlackLog.showLogD(tag, "onActivityResultAboveL -> requestCode: " + requestCode +
                " resultCode: " + resultCode
        );
        // Returns without answering when the code does not match or no array callback is pending.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || uploadMessageAboveL == null) {
            return;
        }
        // Stays null on cancel or missing data; passing null still completes the pending chooser
        // request.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // A multi-select result arrives as ClipData, and each item's URI fills one
                    // slot.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When both are present, the single data URI replaces the clip results: two clip
                // items plus a data string produce a one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared after answering so a later result cannot deliver to a callback that is already
        // finished.
        uploadMessageAboveL = null;
        BlackLog.showLogD(tag, "onActivityResultAboveL -> uploadMessageAboveL.onReceiveValue END requestCode: " + requestCode +
                " resultCode: " + resultCode
        );
    }

    /**
     * Returns the same WebView it was given, for chaining. sdkJsInterface becomes the interface
     * the URL hooks re-inject, so call this before the page starts loading.
     */
    public WebView setupWebView(WebView webView, JSInterface sdkJsInterface) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);              //Setup website javascript support.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);     //Setup support and access to the local file system.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setMediaPlaybackRequiresUserGesture only exists from API 17, which this check
            // guards.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setSavePassword(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        jsInterface = sdkJsInterface;
        webView.setWebViewClient(new SdkWebViewClient());
        webView.setWebChromeClient(new SdkWebChromeClient());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return webView;
    }

    public void releaseWebView(WebView webView) {
        if (null != webView) {
            webView.clearHistory();
            // Loading about:blank replaces the current page so its scripts and media stop.
            // pauseTimers here also pauses every other WebView in the process.
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.pauseTimers();
            webView.removeAllViews();
        }
    }

    public class SdkWebViewClient extends WebViewClient {

        /**
         * Scheme prefix for script-to-native URLs, matched in selfProtocolFilter as handName
         * followed by "://".
         */
        public String handName = IConfig.getSdkWebJSInterfaceExposeName();

        /**
         * Injects only into the WebView this interface was created for, so an interface bound to
         * one view is never attached to another. jsInterface must not be null, because its
         * jsWebView field is read directly.
         */
        public void checkUrlAndInjectJsInterface(WebView webView, String url, JSInterface jsInterface) {
            if (null != webView && null != jsInterface.jsWebView &&
                    webView == jsInterface.jsWebView) {
                WebViewJsControl.checkUrlAndInjectJsInterface(webView, url, jsInterface);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BlackLog.showLogD("webView = " + view + " onPageFinished() url = " + url);
            // Ends the loading indicator that onPageStarted turned on.
            pageController.dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BlackLog.showLogD("webView = " + view + " onPageStarted() url = " + url);
            pageController.showLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BlackLog.showLogE("webView = " + view + " onReceivedError errorCode = "
                    + errorCode + " description = " + description + " failingUrl = " + failingUrl
            );
            pageController.dismissLoading();
            // Only connection-level failures swap in the error page; other codes, such as a
            // missing file, just hide the loading indicator. For example, a failed DNS lookup
            // gives ERROR_HOST_LOOKUP (-2) and loads the error page with error_code=-2.
            if (errorCode == ERROR_TIMEOUT ||
                    errorCode == ERROR_CONNECT ||
                    errorCode == ERROR_PROXY_AUTHENTICATION ||
                    errorCode == ERROR_HOST_LOOKUP ||
                    errorCode == ERROR_UNKNOWN) {
                loadErrorPage(view, "" + errorCode);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP status errors are logged and end the loading indicator only above API 23, and
            // they never load the error page.
            if (android.os.Build.VERSION.SDK_INT > 23) {
                BlackLog.showLogE("webView = " + view + " onReceivedHttpError request -> [ url = "
                        + request.getUrl() + " isForMainFrame = " + request.isForMainFrame() + " hasGesture = " + request.hasGesture()
                        + " ] response -> [ StatusCode = " + errorResponse.getStatusCode() + " MimeType = " + errorResponse.getMimeType() +
                        " ReasonPhrase = " + errorResponse.getReasonPhrase() + " Encoding = " + errorResponse.getEncoding() + " ]"
                );
                pageController.dismissLoading();
            }
        }

        /**
         * Returns a three-way Boolean. false means the URL does not use the handName scheme. true
         * means one of the four exact method URLs matched and was dispatched, or jsInterface is
         * null. null means the scheme matched but the method is unknown. Matching uses equals, so
         * a URL with extra query parameters after the method returns null.
         */
        public Boolean selfProtocolFilter(String url) {
            BlackLog.showLogD("vsdkProtocolFilter url = " + url);
            if (url.startsWith(handName + "://")) {
                // With no interface set, any scheme URL counts as handled and nothing runs.
                if (null == jsInterface) return true;
                if (url.equals(handName + "://webview/?method=webview_close")) {
                    jsInterface.webview_close();
                } else if (url.equals(handName + "://webview/?method=webview_goback")) {
                    jsInterface.webview_goback();
                } else if (url.equals(handName + "://webview/?method=webview_reload_link")) {
                    jsInterface.webview_reload_link();
                } else if (url.equals(handName + "://webview/?method=webview_jump_external_link")) {
                    jsInterface.webview_jump_external_link();
                } else {
                    return null;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Above API 23, routes to the string overload so both paths log and re-inject the
            // interface the same way.
            if (android.os.Build.VERSION.SDK_INT > 23) {
                String url = request.getUrl().toString();
                BlackLog.showLogD("webView = " + view + " shouldOverrideUrlLoading -> requestUrl:" + url);
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BlackLog.showLogD("webView = " + view + " shouldOverrideUrlLoading -> url:" + url);
            //跳转之前重新注入sdk自己的javaScriptInterface
            checkUrlAndInjectJsInterface(view, url, jsInterface);
            // The default result is false, so the WebView carries on loading the URL itself after
            // the re-injection.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (android.os.Build.VERSION.SDK_INT > 23) {
                BlackLog.showLogE("webView = " + view + " onReceivedError request -> [ url = "
                        + request.getUrl() + " isForMainFrame = " + request.isForMainFrame() + " hasGesture = " + request.hasGesture()
                        + " ] error -> [ ErrorCode = " + error.getErrorCode() + " Description = " + error.getDescription() + " ]");
                pageController.dismissLoading();
                // Only main-frame failures reach the legacy overload, so a failing image or script
                // is logged but does not replace the page with the error page. A main-frame
                // timeout becomes ERROR_TIMEOUT there and loads it.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        }
    }


    public class SdkWebChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView webView) {
            BlackLog.showLogD(tag, "WebChromeClient -> onCloseWindow()");
            super.onCloseWindow(webView);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            BlackLog.showLogD(tag, "WebChromeClient -> onCreateWindow()");
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // Posted to the view's thread and built on the activity, since the dialog needs an
            // activity context.
            view.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Alert from \"" + url + "\" :");
                    alert.setMessage(message);
                    alert.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            });

                    // Not cancelable, so OK is the only way out and result.confirm always runs,
                    // releasing the script that waits on the alert.
                    alert.setCancelable(false);
                    alert.create().show();
                }
            });
            // true tells the WebView the alert is handled here and it shows no dialog of its own.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Confirm from \"" + url + "\":");
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.confirm();
                        }
                    });

                    // OK confirms, while Cancel and any cancel of the dialog both cancel, so each
                    // way of closing it resolves the waiting script.
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.cancel();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            result.cancel();
                        }
                    });
                    builder.create().show();
                }
            });
            return true;
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Called before the title checks, so loading also ends on pages that do not fire
            // onPageFinished promptly.
            pageController.dismissLoading();
            super.onReceivedTitle(view, title);
            // Below API 23 error pages are guessed from the title with case-sensitive substring
            // checks in this order. "Not Found 404" gives "404", "Server 500" gives "500", and any
            // other title containing "Error" gives "404". A title with both 404 and 500 gives
            // "404".
            if (android.os.Build.VERSION.SDK_INT < 23) {
                if (title.contains("404")) {
                    loadErrorPage(view, "404");
                } else if (title.contains("500")) {
                    loadErrorPage(view, "500");
                } else if (title.contains("Error")) {
                    loadErrorPage(view, "404");
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            BlackLog.showLogD(tag, "WebChromeClient -> onShowCustomView()");
            super.onShowCustomView(view, callback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            BlackLog.showLogD(tag, "onShowFileChooser For Android API >= 21 (5.0 OS) called -> WebView ValueCallback<Uri[]> WebChromeClient.FileChooserParams");
            // Returning true below commits to answering filePathCallback later, which
            // handleActivityResult does once the chooser finishes.
            uploadMessageAboveL = filePathCallback;
            openImageChooser();
            return true;
        }

        //openFileChooser for api < 3.0
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            BlackLog.showLogD(tag, "openFileChooser For Android API < 11 (3.0 OS) called -> ValueCallback<Uri>");
            // Stored in the single-Uri field, which handleActivityResult answers only when no
            // array callback is pending.
            uploadMessage = valueCallback;
            openImageChooser();
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            BlackLog.showLogD(tag, "WebChromeClient -> onShowCustomView2()");
            super.onShowCustomView(view, requestedOrientation, callback);
        }

        //openFileChooser for 3.0 <= api < 4.1
        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            BlackLog.showLogD(tag, "openFileChooser For Android API >= 11 (3.0 OS) called -> ValueCallback<Uri>  acceptType: " + acceptType);
            uploadMessage = valueCallback;
            openImageChooser();
        }

        //openFileChooser for api >= 4.1
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            BlackLog.showLogD(tag, "openFileChooser For Android API >= 11 (4.1 OS) called -> ValueCallback<Uri> acceptType: " + acceptType + " capture: " + capture);
            uploadMessage = valueCallback;
            openImageChooser();
        }

    }

    public class JSInterface {

        /**
         * jsWebView is the view this interface is bound to and is compared in
         * checkUrlAndInjectJsInterface; jsError starts as ERROR_NULL_RESPONSE.
         */
        WebView jsWebView; ErrorInfo jsError;

        public JSInterface(WebView jsWebView) {
            this.jsError = ErrorCodes.ERROR_NULL_RESPONSE;
            this.jsWebView = jsWebView;
        }

        @JavascriptInterface
        public void webview_close() {
            BlackLog.showLogD(tag, "JSInterface : webview_close ");
            jsWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the view thread. The isShowing check leaves an already closed dialog
                    // alone.
                    if (null != callback) callback.onCancel();
                    if (isShowing()) dismiss();
                }
            });
        }

        @JavascriptInterface
        public void webview_goback() {
            BlackLog.showLogD(tag, "JSInterface : webview_goback");
            if (null != jsWebView) {
                jsWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        jsWebView.goBack();
                    }
                });
            }
        }

        @JavascriptInterface
        public void webview_jump_external_link() {
            BlackLog.showLogD(tag, "JSInterface : webview_jump_external_link");
            if (null == jsWebView) return;
            jsWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the dialog's stored url, not a value from script, and prompts only when
                    // SdkUtils.isHttpUrl accepts it.
                    if (SdkUtils.isHttpUrl(url)) {
                        PromptDialog.getInstance(activity)
                                .showExternalLinkJump(url)
                                .show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void webview_jump_external_newlink(final String externalNewlink) {
            BlackLog.showLogD(tag, "JSInterface : webview_jump_external_newlink externalNewlink = " + externalNewlink);
            if (null == jsWebView) return;
            jsWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The script-supplied URL is checked inside the posted task, and anything
                    // isHttpUrl rejects is ignored without a prompt.
                    if (SdkUtils.isHttpUrl(externalNewlink)) {
                        PromptDialog.getInstance(activity)
                                .showExternalLinkJump(externalNewlink)
                                .show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void webview_reload_link() {
            BlackLog.showLogD(tag, "JSInterface : webview_reload_link ");
            if (null != jsWebView) {
                jsWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the URL given to the last open call, so after in-page navigation
                        // this returns to the starting page.
                        jsWebView.loadUrl(url);
                    }
                });
            }
        }

        @JavascriptInterface
        public void webview_reload_newlink(final String new_url) {
            BlackLog.showLogD(tag, "JSInterface : webview_reload_newlink new_url = " + new_url);
            // Unlike the external-link variant, the check happens before posting, so a rejected
            // URL never queues a task.
            if (null != jsWebView && SdkUtils.isHttpUrl(new_url)) {
                jsWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        jsWebView.loadUrl(new_url);
                    }
                });
            }
        }

        @Override
        @JavascriptInterface
        public String toString() {
            return "JSInterface:[No-Null]";
        }
    }

    private void loadErrorPage(WebView webView, String errorCode) {
        // A fresh interface bound to this WebView is injected before loading, so the error page
        // can call close or reload.
        WebViewJsControl.injectJsInterface(webView, new JSInterface(webView));
        // Default locale strings such as "zh_CN" lowercase to "zh_cn" and match. A bare "zh" with
        // no region does not match and gets the English page.
        if (Locale.getDefault().toString().toLowerCase().contains("zh_")) {
            // The bundled HTML is reached through RawUtils' cache URI, and the code is passed as a
            // query parameter, for example "?error_code=500".
            webView.loadUrl(
                    RawUtils.getRawCacheUri(getContext(), R.raw.error_zh, "error_zh.html")
                            + "?error_code=" + errorCode);
        } else {
            webView.loadUrl(RawUtils.getRawCacheUri(getContext(), R.raw.error_en, "error_en.html")
                    + "?error_code=" + errorCode
            );
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        BlackLog.showLogD(tag, "onActivityResult -> requestCode: " + requestCode +
                " resultCode: " + resultCode);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (uploadMessage == null && uploadMessageAboveL == null) {
                // Returning here skips resumeWebView below; any other request code still reaches
                // it.
                return;
            }
            // Only the single-Uri callback uses this value: null on cancel or when no intent came
            // back, otherwise the intent's data URI.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // The array callback wins when both are set and builds its own result, including
            // ClipData multi-selections.
            if (uploadMessageAboveL != null) {
                handleFileChooserResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        // Resumes the page after the activity result, which needs pageController set by an earlier
        // open call.
        resumeWebView();
    }
}
