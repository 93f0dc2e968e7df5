/*
 * Decides whether a WebView page may use the SDK's JavaScript interface, and adds or removes that
 * interface to match. loadUrlWithInterface checks the URL with isSecureUrl before loading it,
 * injecting the interface for an accepted URL and removing it otherwise. A static SparseArray
 * keyed by each WebView's hashCode records which views currently carry the interface.
 */
package com.welnemex.sdk.core.control;

import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.IConfig;

public class WebViewJsControl {
    private static final String[] SECURE_DOMAINS = {
            ".site-one.example",
            ".site-two.example",
            ".site-three.example",
            ".site-four.example"};
    /**
     * true means the interface is present. Keyed by hashCode(); entries are never removed here,
     * only set to false.
     */
    private static SparseArray<Boolean> injectedViews = new SparseArray<>();

    public static void injectJsInterface(WebView webView, Object jsInterface) {
        if (webView == null) return;
        Boolean temp = injectedViews.get(webView.hashCode());
        // Skips views already marked true, so the interface is not added twice. The mark is set
        // before JavaScript is enabled.
        if (temp != null && temp) return;
        injectedViews.put(webView.hashCode(), true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsInterface, IConfig.getSdkWebJSInterfaceExposeName());
    }

    public static void removeJsInterface(WebView webView) {
        if (webView == null) return;
        webView.removeJavascriptInterface(IConfig.getSdkWebJSInterfaceExposeName());
        // Resetting the mark lets a later accepted URL inject the interface again.
        injectedViews.put(webView.hashCode(), false);
    }

    public static void checkUrlAndInjectJsInterface(WebView webView, String url, Object jsIntetface) {
        if (jsIntetface != null) {
            BlackLog.showLogD("WebViewJsControl checkUrlAndInjectJsInterface -> JsInterface:" + jsIntetface.toString());
            // Always uses the full check (isSimple false). A URL that fails removes the interface,
            // so a page that navigates elsewhere loses it. A null interface leaves the view
            // unchanged.
            if (WebViewJsControl.isSecureUrl(url, false)) {
                WebViewJsControl.injectJsInterface(webView, jsIntetface);
            } else {
                WebViewJsControl.removeJsInterface(webView);
            }
        } else {
            BlackLog.showLogW("WebViewJsControl checkUrlAndInjectJsInterface -> JsInterface:null");
        }
    }

    public static void loadUrlWithInterface(WebView webView, String url, Object jsInterface) {
        if (TextUtils.isEmpty(url) || webView == null) return;

        WebViewJsControl.checkUrlAndInjectJsInterface(webView, url, jsInterface);
        webView.loadUrl(url);
    }

    public static boolean isSecureUrl(String url) {
        return isSecureUrl(url, false);
    }

    /**
     * Checks in this order: a fixed development prefix, then the configured API, feedback, game
     * and bulletin hosts as URL prefixes, then https URLs whose host ends with a listed domain.
     * With isSimple true, any https URL is accepted.
     */
    public static boolean isSecureUrl(String url, boolean isSimple) {
        BlackLog.showLogD("WebViewJsControl isSecureUrlCheck -> url = " + url + " isSimple = " + isSimple);
        if (TextUtils.isEmpty(url))
            return false;

        if (url.startsWith("http://dev-host.example:8889/"))
            return true;

        for (String host : new String[] { IConfig.getApiHost(), IConfig.getFeedbackHost(), IConfig.getGamHost(), IConfig.getBulletinHost() }) {
            if (!TextUtils.isEmpty(host) && url.startsWith(host))
                return true;
        }

        if (url.startsWith("https://")) {
            if (isSimple) return true;

            // scheme and host, without the path
            String temp = url.substring("https://".length());
            int end = temp.indexOf("/");

            String substring = url.substring(0, "https://".length() + (end < 0 ? temp.length() : end));

            BlackLog.showLogD("WebViewJsControl isSecureUrlCheck -> substring = " + substring);
            for (String host : SECURE_DOMAINS) {
                if (substring.endsWith(host)) {
                    return true;
                }
            }
        }

        return false;
    }
}
