/*
 * Full-screen translucent dialog that shows only a centered spinner on a transparent background.
 * It can be dismissed with back but not by touching outside, and canShow tells callers whether the
 * owning activity is still running so the dialog can be shown.
 */
package com.welnemex.sdk.core.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingView extends Dialog {
    private Activity activity;

    public LoadingView(Activity context, boolean cancelable) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        activity = context;
        setupContent(context.getApplicationContext(), cancelable);
    }

    /**
     * The views are built with the application context, while the dialog window belongs to the
     * activity passed to the constructor.
     */
    private void setupContent(Context context, boolean cancelable) {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        FrameLayout loadingContainer = createContainer(context);
        loadingContainer.addView(createProgressBar(context), createContentParams());
        setContentView(loadingContainer);
    }

    private ProgressBar createProgressBar(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        return progressBar;
    }

    public boolean canShow() {
        return activity != null && !activity.isFinishing();
    }

    private FrameLayout.LayoutParams createContentParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    private FrameLayout createContainer(Context context) {
        FrameLayout container = new FrameLayout(context);
        container.setBackgroundColor(Color.TRANSPARENT);
        return container;
    }

}
