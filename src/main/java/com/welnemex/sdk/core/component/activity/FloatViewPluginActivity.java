/*
 * Shows a web page in a landscape, full-screen panel that is built in code rather than from XML.
 * The panel has three parts from left to right: a fixed grey strip, a web content pane and a
 * dimmed mask, and the last two split the remaining width equally. onCreate sets mUrl, then
 * setupLayout creates the views and field references that setupWebView needs, and setupWebView
 * loads the page into them. The content pane stays hidden until the page first reports 100%
 * progress. Tapping the mask, or pressing back when there is no page history, closes the screen
 * without a transition animation.
 */
package com.welnemex.sdk.core.component.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

/**
 * 扩展菜单中展示内容页面
 */
public class FloatViewPluginActivity extends BasePluginActivity {

    private final String logTag = FloatViewPluginActivity.class.getSimpleName();

    /**
     * 内容层布局
     */
    private RelativeLayout mContentLayout;
    /**
     * WebView
     */
    private WebView mWebView;
    /**
     * 加载进度条
     */
    private ProgressBar mProgressBar;
    /**
     * 等待内容加载
     */
    private boolean mContentPending;
    /**
     * 加载内容地址
     */
    private String mUrl;

    /**
     * Width 0 with weight 1 makes the mask take the same share of the leftover width as the
     * content pane, which is also 0 with weight 1. Alpha 125 of 255 is about half-transparent
     * black, and a tap anywhere on the mask closes the screen.
     */
    private RelativeLayout createMaskLayout() {
        RelativeLayout _mMaskLayout = new RelativeLayout(that);
        LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        _params.weight = 1.0f;
        _mMaskLayout.setLayoutParams(_params);
        _mMaskLayout.setBackgroundColor(Color.argb(125, 0, 0, 0));
        _mMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        return _mMaskLayout;
    }

    /**
     * Assigns mContentLayout, mWebView and mProgressBar, which setupWebView and its progress
     * callback use later, so this must run before setupWebView. The pane starts as GONE and is
     * shown only by the progress callback.
     */
    private RelativeLayout createContentLayout() {
        mContentLayout = new RelativeLayout(that);

        LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        _params.weight = 1.0f;
        mContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mContentLayout.setLayoutParams(_params);

        mWebView = new WebView(that);
        LinearLayout.LayoutParams _webParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        mWebView.setLayoutParams(_webParams);
        mContentLayout.addView(mWebView);

        // The bar is a 3dp horizontal strip added after the WebView, so the RelativeLayout draws
        // it on top of the page. Its 0 to 100 range matches the progress values that
        // WebChromeClient reports.
        mProgressBar = new ProgressBar(that, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams _progress = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(that, 3f)
        );
        mProgressBar.setLayoutParams(_progress);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mContentLayout.addView(mProgressBar);
        mContentLayout.setVisibility(View.GONE);
        return mContentLayout;
    }

    /**
     * The strip is a fixed 45dp wide, opaque grey, with no children or listeners.
     */
    private RelativeLayout createSideLayout() {
        RelativeLayout _mSideLayout = new RelativeLayout(that);
        _mSideLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        DensityUtils.dip2px(that, 45),
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        );
        _mSideLayout.setBackgroundColor(0xFF888888);
        return _mSideLayout;
    }

    private void setupLayout() {
        // Set before anything loads so that the first 100% progress reveals the content pane
        // exactly once.
        mContentPending = true;
        LinearLayout _mMainLayout = new LinearLayout(that);
        LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        _mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        _mMainLayout.setLayoutParams(_params);

        // The order of these calls sets the on-screen order: side strip on the left, content in
        // the middle, mask on the right.
        _mMainLayout.addView(createSideLayout());
        _mMainLayout.addView(createContentLayout());
        _mMainLayout.addView(createMaskLayout());
        that.setContentView(_mMainLayout);
    }

    private void closeActivity() {
        // overridePendingTransition(0, 0) right after finish suppresses the exit animation.
        that.finish();
        that.overridePendingTransition(0, 0);
    }

    private void setupWebView() {
        WebSettings _mWebSettings = mWebView.getSettings();
        _mWebSettings.setJavaScriptEnabled(true);
        _mWebSettings.setSupportZoom(false);
        _mWebSettings.setSaveFormData(false);
        _mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        _mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        _mWebSettings.setAppCacheEnabled(true);
        mWebView.loadUrl(mUrl);
        // With a WebViewClient set and the default override result of false, links open inside
        // this WebView instead of being handed to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                BlackLog.showLogD(logTag, "onProgressChanged -> " + progress);
                // At 100 the bar is hidden and the pane is revealed on the first finished load
                // only. Later loads just bring the bar back: for progress 10, 60, 100 the bar
                // shows 10 and 60, then hides and the pane appears; a later navigation at 30 makes
                // the bar visible again.
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    if (mContentPending) {
                        mContentLayout.setVisibility(View.VISIBLE);
                        mContentPending = false;
                    }
                    BlackLog.showLogD(logTag, "mContentLayout -> " + mContentLayout.getVisibility());
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }

    public static void launch(Activity activity) {
        // Started through ProxyManager with no extras; the page address is set in onCreate.
        BIntent intent = new BIntent(activity, FloatViewPluginActivity.class);
        ProxyManager.getInstance().startPluginActivity(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces landscape unless it is already requested.
        if (that.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Must be assigned before setupWebView, which loads this address.
        mUrl = "http://www.9game.cn/";
        setupLayout();
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first press of a held key. Back walks the WebView
        // history if it can, otherwise it closes the screen. Either way the event is consumed;
        // every other key returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                closeActivity();
            }
            return true;
        }
        return false;
    }

    @Override
    public void setTheme(int resid) {
        // The resid argument is ignored, so the translucent full-screen theme without an action
        // bar is always applied.
        super.setTheme(R.style.Theme_AppCompat_NoActionBar_Translucent_Fullscreen);
    }

    public class Marker {}
}
