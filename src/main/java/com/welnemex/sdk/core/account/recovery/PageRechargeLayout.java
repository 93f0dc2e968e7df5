/*
 * Shows a payment web page inside a WebDialog and turns the page's outcome into success, failure
 * or cancel calls on the supplied callback. initViews sets up the title bar and the main WebView,
 * then loads payUrl. When a page opens a non-dialog window, that window is routed into a second,
 * child WebView, which takes the main view's place until it is closed or can go no further back.
 * Outcomes reach PageJsInterface either as JavaScript calls or as custom-scheme URLs caught in
 * setupWebViewClient, while a few external payment and sms URLs are handed to other apps. Back
 * presses and the title bar's left icon walk the history of whichever WebView is visible, and
 * updateTitleBar keeps the bar in step with it.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.WebViewJsControl;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.ui.widget.WebTitleView;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>description： 页面充值 </p>
 */
public class PageRechargeLayout extends BaseView implements DialogInterface.OnKeyListener {

    private final String tag = "PageRechargeLayout";
    private WebDialog dialog;
    /**
     * URL loaded into the main WebView and also used for the first title-bar update.
     */
    private String payUrl;
    /**
     * webView is the main page view; webViewChild stays null until a page opens a non-dialog
     * window, and its visibility decides which view back navigation acts on.
     */
    private WebView webView, webViewChild;
    /**
     * Receives the payment outcome; when it is null, the outcome methods only log.
     */
    private ISDK.Callback<String> callback;
    private WebTitleView titleView;

    /**
     * @param payUrl 页面充值支付的URL
     */
    public PageRechargeLayout(WebDialog dialog, Activity activity, String payUrl, ISDK.Callback<String> callback){
        super(activity);
        this.dialog = dialog;
        this.payUrl = payUrl;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {}

    @Override
    protected void initViews() {
        BlackLog.showLogD("PageRechargeLayout -> initView()");
        dialog.setContentView(R.layout.vsdk_layout_webthirdpay);
        dialog.setCancelable(true);
        titleView = dialog.findViewById(R.id.layout_webthirdpay_wtv);
        // The title bar starts hidden, and updateTitleBar then decides from the URL whether it
        // becomes visible.
        titleView.setVisibility(View.GONE);
        titleView.setTitleContent("");
        // The right icon closes the dialog, and does so only while the dialog is showing.
        titleView.setOnIvRightClickListener(new WebTitleView.OnIvRightClickListener() {
            @Override
            public void onIvClick(View v) {
                if (dialog != null){
                    if (dialog.isShowing()){
                        BlackLog.showLogD(tag,"Dialog Title dismiss");
                        dialog.dismiss();
                    }
                }
            }
        });
        // Goes back in the child view when it is visible and otherwise in the main view, then
        // refreshes the bar from that view's original URL; with no history, nothing moves but the
        // bar is still refreshed.
        titleView.setOnIvLeftClickListener(new WebTitleView.OnIvLeftClickListener() {
            @Override
            public void onIvClick(View v) {
                if (webViewChild != null && webViewChild.getVisibility() == View.VISIBLE){
                    BlackLog.showLogI(tag,"WebViewChild Dialog Title goBack");
                    if (webViewChild.canGoBack()) {
                        webViewChild.goBack();
                    }
                    BlackLog.showLogI(tag,"WebViewChild getUrl = " + webViewChild.getUrl());
                    BlackLog.showLogI(tag,"WebViewChild getOriginalUrl = " + webViewChild.getOriginalUrl());
                    updateTitleBar(webViewChild.getOriginalUrl());
                } else {
                    if (webView != null){
                        BlackLog.showLogI(tag,"WebView Dialog Title goBack");
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                        BlackLog.showLogI(tag,"WebView getUrl = " + webView.getUrl());
                        BlackLog.showLogI(tag,"WebView getOriginalUrl = " + webView.getOriginalUrl());
                        PageRechargeLayout.this.updateTitleBar(webView.getOriginalUrl());
                    }
                }
            }
        });

        // webView is still null at this point, so if this update runs at once, only the domain
        // check applies and the back-icon update is skipped by its null check.
        updateTitleBar(payUrl);

        webView = dialog.findViewById(R.id.layout_webthirdpay_webview);
        PageJsInterface jsInterface = new PageJsInterface(dialog,webView);
        // setupWebView returns the view to use, so the field is reassigned to its result before
        // any further setup.
        webView = dialog.setupWebView(webView,jsInterface);
        // Without multiple-window support, the WebView does not call onCreateWindow below for
        // pages that open new windows.
        webView.getSettings().setSupportMultipleWindows(true);//某些页面需要打开新的WebView
        setupWebViewClient(webView,jsInterface);
        webView.setWebChromeClient(dialog.new SdkWebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                BlackLog.showLogI(tag,"onCreateWindow isDialog = " + isDialog + " isUserGesture = " + isUserGesture + " Message = " + resultMsg.toString());
                // All non-dialog window requests share the single child view: it is created on
                // first use, handed over through the transport, and the message is sent so the new
                // page loads into it before it replaces the main view on screen.
                if (!isDialog) {
                    if (webViewChild == null) {
                        createChildWebView();
                    }
                    ((WebView.WebViewTransport)resultMsg.obj).setWebView(webViewChild);
                    resultMsg.sendToTarget();
                    switchWebView(webViewChild, PageRechargeLayout.this.webView);
                    return true;
                }
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        });

        WebViewJsControl.loadUrlWithInterface(webView,payUrl,jsInterface);
    }

    @Override
    public void onResume() {
        super.onResume();
        dialog.releaseWebView(webViewChild);
        dialog.releaseWebView(webView);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.pauseWebViewTimers(webViewChild);
        dialog.pauseWebViewTimers(webView);
    }

    @Override
    public void onStop() {
        super.onStop();
        dialog.resumeWebViewTimers(webView);
        dialog.resumeWebViewTimers(webViewChild);
    }

    /**
     * The child view comes from the same dialog layout and gets its own PageJsInterface and the
     * same URL handling as the main view; when its page closes the window, the main view is shown
     * again.
     */
    private void createChildWebView(){
        webViewChild = dialog.findViewById(R.id.layout_webthirdpay_webview_child);
        PageJsInterface jsInterface = new PageJsInterface(dialog, webViewChild);
        webViewChild = dialog.setupWebView(webViewChild,jsInterface);
        setupWebViewClient(webViewChild,jsInterface);
        webViewChild.setWebChromeClient(dialog.new SdkWebChromeClient() {
            @Override
            public void onCloseWindow(WebView view) {
                super.onCloseWindow(view);
                switchWebView(webView,webViewChild);
            }
        });
    }

    @Override
    protected void bindListeners() {}

    @Override
    protected void loadData() {}

    @Override
    protected void attachPresenter() {}

    @Override
    protected void onCancelLoading() {}

    @Override
    public void onPresentSuccess(int method, BaseEntity.Response data) {}

    @Override
    public void onPresentError(int method, ErrorInfo errorInfo) {}

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled; repeated events fall through to
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A visible child view goes back in its own history; once that history is empty, the
            // child is hidden and the main view is shown instead of leaving the page.
            if (webViewChild != null && webViewChild.getVisibility() == View.VISIBLE) {
                if (webViewChild.canGoBack()){
                    BlackLog.showLogI("mWebViewChild.goBack()");
                    webViewChild.goBack();
                    updateTitleBar(webViewChild.getOriginalUrl());
                    return true;
                }else {
                    //new window can not goBack
                    switchWebView(webView,webViewChild);
                    return true;
                }
            }

            // With history, the main view steps back and the key is consumed.
            if (webView.canGoBack()){
                BlackLog.showLogI("mWebView.goBack()");
                webView.goBack();
                updateTitleBar(webView.getOriginalUrl());
                return true;
            }else {
                BlackLog.showLogI("mWebView not goBack()");
                // With no history left, the payment is reported as cancelled; returning false
                // leaves the key to the dialog's own handling.
                if (callback != null) {
                    callback.onCancel();
                }
                webView.clearCache(true);
                return false;
            }
        }
        return false;
    }

    /**
     * Installs the URL routing shared by both WebViews, with each view's own interface receiving
     * the custom-scheme outcomes.
     */
    private void setupWebViewClient(WebView webView, PageJsInterface marketJsInterface){
        webView.setWebViewClient(dialog.new SdkWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                BlackLog.showLogD("webView = " + webView + " shouldOverrideUrlLoading -> requestUrl:" + requestUrl);
                return shouldOverrideUrlLoading(webView,requestUrl);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BlackLog.showLogD("webView = " + view + " shouldOverrideUrlLoading -> url:" + url);

                // Custom-scheme URLs are never loaded. selfProtocolFilter gets the first say, and
                // any non-null answer is returned as is. Then the exact success and cancel URLs
                // and the failure prefix map to interface calls, and any other URL of this scheme
                // is swallowed by returning true.
                if (url.startsWith(handName + "://")) {
                    //自定义的业务逻辑的URL
                    Boolean aBoolean = super.selfProtocolFilter(url);
                    if (null != aBoolean) return aBoolean;

                    if (url.equals(handName + "://webview/?method=webview_pay_success")){
                        marketJsInterface.webview_pay_success();
                    } else if (url.startsWith(handName + "://webview/?method=webview_pay_fail")){
                        // For a URL ending "&state=3&error_msg=Bad", j lands on "3" and k on
                        // "&error_msg", giving state 3 and errMsg "Bad".
                        int state = -1;
                        String errMsg = "Error";
                        int j = url.lastIndexOf("state=");
                        int k = url.lastIndexOf("&error_msg");
                        // A URL without "state=" keeps -1. If "&error_msg" is missing, k is -1,
                        // the substring call throws, and the catch keeps -1.
                        if (j > 0){
                            j+=6;
                            try{
                                state = Integer.parseInt(url.substring(j, k));
                            } catch (Exception ignore){
                            }
                        }
                        // Adding 11 skips the "&error_msg=" text so that only the message remains.
                        if (k > 0){
                            k+=11;
                            errMsg = url.substring(k);
                        }
                        marketJsInterface.webview_pay_fail(state,errMsg);
                    } else if (url.equals(handName + "://webview/?method=webview_pay_cancel")){
                        marketJsInterface.webview_pay_cancel();
                    }
                    return true;
                } else if (url.startsWith("https://web-pay.line.me")){
                    BlackLog.showLogD("shouldOverrideUrlLoading startsWith -> https://web-pay.line.me");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } else if (url.startsWith("gojek://")){
                    BlackLog.showLogD("shouldOverrideUrlLoading startsWith -> gojek://");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } else if (url.startsWith("sms")){
                    BlackLog.showLogD("shouldOverrideUrlLoading startsWith -> sms");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.setData(Uri.parse(url));
                        view.getContext().startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        CustomLog.Toast(PageRechargeLayout.this.activity,R.string.vsdk_sms_empty, true);
                        view.goBack();
                        PageRechargeLayout.this.updateTitleBar(url);
                    }
                    return true;
                } else {
                    // All other URLs load in the WebView itself (false), after
                    // checkUrlAndInjectJsInterface has been given the URL and the interface.
                    checkUrlAndInjectJsInterface(view, url, marketJsInterface);
                    return false;
                }
            }
        });
    }

    /**
     * Bridges the page to the callback. Each instance is bound to one WebView through the super
     * constructor, but webview_goback always acts on the main view.
     */
    private class PageJsInterface extends WebDialog.JSInterface {

        public PageJsInterface(WebDialog dialog, WebView mWebView) {
            dialog.super(mWebView);
        }

        @Override
        @JavascriptInterface
        public void webview_goback() {
            BlackLog.showLogD("webview_goback JSInterface new");
            if (PageRechargeLayout.this.webView != null) {
                // JavaScript interface methods run off the UI thread, so navigation is posted to
                // the view. After going back, the left icon shows only if more history remains.
                PageRechargeLayout.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        PageRechargeLayout.this.webView.goBack();
                        if (titleView != null && PageRechargeLayout.this.webView != null) {
                            titleView.setLeftLlVisibility(PageRechargeLayout.this.webView.canGoBack() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void webview_pay_cancel() {
            BlackLog.showLogD(tag, "JSInterface : webview_pay_cancel ");
            if (callback != null) {
                callback.onCancel();
            }
        }

        @JavascriptInterface
        public void webview_pay_fail(int code, String msg){
            BlackLog.showLogD(tag, "JSInterface : webview_pay_fail ");
            if (callback != null){
                callback.onError(new ErrorInfo(code, msg));
            }
        }

        @JavascriptInterface
        public void webview_pay_success(){
            BlackLog.showLogD(tag, "JSInterface : webview_pay_success ");
            if (callback != null){
                // Success reports the JSON string {"pay_type":"web"}; the catch only covers the
                // exception that put declares.
                JSONObject payParam= new JSONObject();
                try {
                    payParam.put("pay_type", "web");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(payParam.toString());
            }
        }
    }

    /**
     * Hides one view and then shows the other, skipping a null argument. The bar is refreshed from
     * the shown view's original URL, so hiding the child returns the bar to the main page's state.
     */
    private void switchWebView(WebView show, WebView hide){
        if (hide != null){
            hide.setVisibility(View.GONE);
        }
        if (show != null){
            show.setVisibility(View.VISIBLE);
            updateTitleBar(show.getOriginalUrl());
        }
    }

    private void updateTitleBar(final String open_url){
        final String openUrlStr = TextUtils.isEmpty(open_url) ? "open_url is empty" : open_url;
        BlackLog.showLogW(tag, openUrlStr );
        if (activity != null){
            // Runs on the UI thread because it is also reached from WebView callbacks; nothing
            // happens if activity is null.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titleView != null) {
                        // The left icon tracks canGoBack of whichever view is visible, with the
                        // child view checked first.
                        if (webViewChild != null && webViewChild.getVisibility() == View.VISIBLE){
                            titleView.setLeftLlVisibility(webViewChild.canGoBack() ? View.VISIBLE : View.GONE);
                        } else {
                            if (webView != null) {
                                titleView.setLeftLlVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                            }
                        }
                        List<String> list = IConfig.getSdkDoMainList();
                        boolean has = false;
                        if (list != null && list.size() > 0){
                            for (int i = 0 ;  i < list.size() ; i ++){
                                String temp = list.get(i);
                                BlackLog.showLogI(tag,temp);
                                if (openUrlStr.startsWith("http://" + temp) || openUrlStr.startsWith("https://" + temp)){
                                    titleView.setVisibility(View.GONE);
                                    has = true;
                                    break;
                                }
                            }
                        }
                        if (!has){
                            titleView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
