/*
 * Shows a web page inside a WebDialog with rounded corners. initViews sets the dialog's layout and
 * adds a BrowserWebView to its container. It passes that view and a JSInterface bound to it
 * through the dialog's setupWebView, then loads the url, or dismisses the dialog when the url is
 * empty. Lifecycle callbacks hand the resulting web view to the dialog's helpers. BrowserWebView
 * clips its own drawing to a rounded rectangle that follows the scroll position, while
 * applyRoundCorners clips any view through its outline instead.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.WebViewJsControl;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.SoftInputAdjuster;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * 弹窗浏览器界面
 **/
public class PopupBrowserLayout extends BaseView {
    /**
     * Prefix for debug log lines written by this layout.
     */
    private final String tag = "PopupBrowserLayout";
    private WebDialog dialog;
    private WebView webView;
    private String url;

    public PopupBrowserLayout(WebDialog dialog, Activity activity, String url) {
        super(activity);
        this.dialog = dialog;
        this.url = url;
    }

    /**
     * 构建圆角
     **/
    public static void applyRoundCorners(final View view) {
        // Radius of 12dp converted to pixels once; the outline provider below captures this value.
        final int radius = DensityUtils.dip2px(view.getContext(), 12);
        //Build.VERSION_CODES.LOLLIPOP
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (view == null) {
            return;
        }
        if (radius <= 0) {
            return;
        }
        // The outline is computed from the view's current width and height each time it is
        // requested, so the rounded rectangle follows later size changes.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline would only shape shadows; with it the view's drawing is cut to
        // the rounded rectangle.
        view.setClipToOutline(true);
    }

    @Override
    protected void initViews() {
        BlackLog.showLogD(tag + " -> initView()");
        dialog.setCancelable(true);
        // The content view must be set first, otherwise the findViewById calls on the dialog below
        // find nothing.
        dialog.setContentView(R.layout.vsdk_layout_popupbrowser);
        BrowserWebView popupbrowserWebView = new BrowserWebView(activity);
        LinearLayout layout_popupbrowser_ll = (LinearLayout) dialog.findViewById(R.id.layout_popupbrowser_ll);
        layout_popupbrowser_ll.addView(popupbrowserWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The JSInterface is built around this raw view before setupWebView runs.
        webView = popupbrowserWebView;
        WebDialog.JSInterface jsInterface = dialog.new JSInterface(webView);
        // From here on, the view returned by setupWebView is the one used for loading and for the
        // lifecycle calls.
        webView = dialog.setupWebView(popupbrowserWebView, jsInterface);
        SoftInputAdjuster.attach(layout_popupbrowser_ll);
        // A null or empty url loads nothing and closes the dialog straight away.
        if (TextUtils.isEmpty(url)) {
            dialog.dismiss();
        } else {
            WebViewJsControl.loadUrlWithInterface(webView, url, jsInterface);
        }
    }

    @Override
    protected void attachPresenter() {

    }

    @Override
    public void onResume() {
        super.onResume();
        dialog.releaseWebView(webView);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.pauseWebViewTimers(webView);
    }

    @Override
    public void onStop() {
        super.onStop();
        dialog.resumeWebViewTimers(webView);
    }

    @Override
    protected void onCancelLoading() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPresentError(int errorId, ErrorInfo errorInfo) {

    }

    @Override
    public void onPresentSuccess(int successId, BaseEntity.Response response) {

    }

    /**
     * WebView that clips its content to a rounded rectangle while drawing, rather than through the
     * view outline.
     */
    public class BrowserWebView extends WebView {
        private float topLeftRadius = 0;
        private float topRightRadius = 0;
        private float bottomRightRadius = 0;
        private float bottomLeftRadius = 0;
        private int scrollX;
        private int scrollY;
        private Paint maskPaint; // 用于形状裁切，这里是用于裁切矩形不需要
        private Paint clearPaint;

        /**
         * Size cached by onMeasure and read by onDraw to build the clip path.
         */
        private int measuredWidth;
        private int measuredHeight;
        /**
         * Field initialisers run before the constructor body, so this array starts as all zeros;
         * later changes to the four radius fields do not reach it, and only setRadius updates it.
         */
        private float[] radii = {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};

        public BrowserWebView(Context context) {
            super(context);
            initPaints(context);
        }

        public BrowserWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaints(context);
        }

        public BrowserWebView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaints(context);
        }

        /**
         * 初始化画笔
         */
        private void initPaints(Context context) {
            // These paints are set up here but onDraw clips with a path and does not use them.
            maskPaint = new Paint();
            maskPaint.setColor(Color.WHITE);
            maskPaint.setAntiAlias(true);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            clearPaint = new Paint();
            clearPaint.setXfermode(null);
            float radius = DensityUtils.dip2px(context, 12);
            // Sets every corner to 12dp and copies the values into radii through setRadius.
            topLeftRadius = topRightRadius = bottomRightRadius = bottomLeftRadius = radius;
            setRadius(radius, radius, radius, radius);
        }

        @Override
        public void onDraw(Canvas canvas) {
            scrollX = getScrollX();
            scrollY = getScrollY();
            Path path = new Path();
            // Canvas coordinates include the scroll offset, so the rectangle is shifted by scrollY
            // to cover the visible area. Example: width 300, height 500, scrollY 200, scrollX 0
            // gives a clip from (0,200) to (300,700).
            path.addRoundRect(new RectF(0, scrollY, scrollX + measuredWidth, scrollY + measuredHeight), radii, Path.Direction.CW);
            // The clip must be set before super.onDraw so the page is painted only inside the
            // rounded path.
            canvas.clipPath(path);
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
        }

        /**
         * Path.addRoundRect reads radii as x/y pairs in the order top-left, top-right,
         * bottom-right, bottom-left, so each corner's value fills two slots.
         */
        public void setRadius(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
            radii[0] = radii[1] = topLeftRadius;
            radii[2] = radii[3] = topRightRadius;
            radii[4] = radii[5] = bottomRightRadius;
            radii[6] = radii[7] = bottomLeftRadius;
        }
    }
}
