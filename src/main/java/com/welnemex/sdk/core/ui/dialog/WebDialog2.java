/*
 * Hosts a bulletin page, BulletinLayout, in a dialog that create always builds new without
 * registering it. load or loadForced builds the page, passing forceShow. configureWebView prepares
 * a caller-supplied WebView and installs DialogWebViewClient, which logs page events and ends the
 * loading state through loadingDialog when a page finishes or fails. resumeWebView, pauseWebView
 * and releaseWebView handle the caller's WebView lifecycle. onHide and onReShow hide a visible
 * dialog and later show it again.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.account.recovery.BulletinLayout;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseView;

public class WebDialog2 extends BaseDialog {
    /**
     * True means nothing is waiting to be re-shown. onHide clears it only when it hides a visible
     * dialog, so onReShow shows again only what it hid itself.
     */
    private boolean resumeOnShow = true;
    /**
     * Only loadForced sets this and nothing clears it, so a later load on the same instance keeps
     * the forced flag.
     */
    private boolean forceShow = false;

    /**
     * Set by setupViews; the web client callbacks call dismissLoading on it, so load must run
     * before a WebView configured here starts loading.
     */
    BaseView loadingDialog;

    private WebDialog2(Activity activity) {
        super(activity);
        dialog = this;
        setCanceledOnTouchOutside(false);
    }

    public static WebDialog2 create(Activity activity) {
        return new WebDialog2(activity);
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            resumeOnShow = false;
            hide();
        } else {
            resumeOnShow = true;
        }
    }

    @Override
    public void onReShow() {
        super.onReShow();
        if (!resumeOnShow) {
            show();
            resumeOnShow = true;
        }
    }

    public void dismissSafely() {
        // Skips dismiss for a dialog that is not visible.
        if (isShowing()) {
            dismiss();
        }
    }

    public WebDialog2 load(){
        setupViews();
        return this;
    }

    public WebDialog2 loadForced(){
        forceShow = true;
        return load();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void setupViews() {
        // Each call builds a new page and replaces the reference the web clients use.
        loadingDialog = new BulletinLayout(this, activity, forceShow);
        loadingDialog.afterShow(this);
    }

    public void resumeWebView(WebView webView) {
        if (webView != null) {
            webView.onResume();
            // resumeTimers is process-wide in Android WebView, so it restarts timers that any
            // pauseTimers call stopped in every WebView.
            webView.resumeTimers();
        }
    }

    public void releaseWebView(WebView webView) {
        if (webView != null) {
            // Loading about:blank stops the current page from running. The view is not destroyed,
            // so the caller still owns it.
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.freeMemory();
            // pauseTimers is process-wide, so after a release every WebView's timers stay paused
            // until some resumeWebView call.
            webView.pauseTimers();
            webView.removeAllViews();
        }
    }

    public void pauseWebView(WebView webView) {
        if (webView != null) {
            // onPause affects only this view, but pauseTimers pauses JavaScript timers for all
            // WebViews in the process.
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * Left empty without calling super, so the back key does not close the bulletin.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Turns on JavaScript, DOM storage, geolocation and default caching, blocks cross access from
     * file URLs, turns off zoom and password saving, and installs DialogWebViewClient. It returns
     * the same view for chaining.
     */
    public WebView configureWebView(final WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);//启用js
        webSettings.setSupportMultipleWindows(false);//不允许使用多个窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAppCacheEnabled(true);//设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认使用缓存
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);//加载插件
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //播放音频，多媒体需要用户手动？设置为false为可自动播放
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Images load automatically from API 19; below that automatic image loading is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webView.setWebViewClient(new DialogWebViewClient());
        // A hardware layer makes the view draw through the GPU.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return webView;
    }

    /**
     * web客户端，处理加载状态
     */
    public class DialogWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            BlackLog.showLogD("webView = " + webView + " onPageFinished() url = " + url);
            // A finished page ends the loading state even if it loaded with errors.
            loadingDialog.dismissLoading();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            BlackLog.showLogD("webView = " + webView + " onPageStarted() url = " + url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            BlackLog.showLogE("webView = " + webView + " onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
            loadingDialog.dismissLoading();
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(webView, request, errorResponse);
            // Only on API levels above 23 is the HTTP error logged and the loading state ended; on
            // 23 nothing else happens.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                BlackLog.showLogE("webView = " + webView + " onReceivedHttpError request -> [ url = " + request.getUrl() + " isForMainFrame = "
                        + request.isForMainFrame() + " hasGesture = " + request.hasGesture() + " ]"
                        + " response -> [ StatusCode = " + errorResponse.getStatusCode() + " MimeType = " + errorResponse.getMimeType() + " ReasonPhrase = "
                        + errorResponse.getReasonPhrase() + " Encoding = " + errorResponse.getEncoding() + " ]");
                loadingDialog.dismissLoading();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Above API 23 the request goes to the deprecated String overload, which logs and
            // returns the base decision. Otherwise the base class decides directly, so no URL is
            // ever taken over here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                String requestUrl = request.getUrl().toString();
                BlackLog.showLogD("webView = " + webView + " shouldOverrideUrlLoading -> requestUrl:" + requestUrl);
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            } else {
                return super.shouldOverrideUrlLoading(webView, request);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                BlackLog.showLogE("webView = " + webView + " onReceivedError request -> [ url = " + request.getUrl() + " isForMainFrame = "
                        + request.isForMainFrame() + " hasGesture = " + request.hasGesture() + " ]"
                        + " error -> [ ErrorCode = " + error.getErrorCode() + " Description = " + error.getDescription() + " ]");
                loadingDialog.dismissLoading();
                // Main-frame failures are passed on to the older overload, which logs again and
                // calls dismissLoading a second time.
                if (request.isForMainFrame()) {
                    onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            BlackLog.showLogD("webView = " + webView + " shouldOverrideUrlLoading -> url:" + url);
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    /**
     * 收到页面标题时关闭加载提示
     */
    public class DialogWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The loading state ends as soon as a title arrives, before the base handling runs.
            loadingDialog.dismissLoading();
            super.onReceivedTitle(view, title);
        }
    }
}
