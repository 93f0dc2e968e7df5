/*
 * Base for the SDK's screens that act as the view side of a presenter pair. It holds the Activity
 * and its application Context, a shared loading spinner, and press feedback for touched views.
 * After the screen's dialog is shown, afterShow hides the keyboard and then has the subclass build
 * its views and attach its presenter. Subclasses supply the PresentView result callbacks along
 * with the data, listener and loading-cancel hooks.
 */
package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.ui.widget.LoadingView;
import com.welnemex.sdk.core.util.ViewTouchHelper;

public abstract class BaseView implements PresentView, View.OnClickListener, View.OnTouchListener {

    protected Context context;
    protected Activity activity;

    private LoadingView loadingView;

    public BaseView(Activity a) {
        activity = a;
        // context holds the application context rather than the Activity; anything that needs the
        // Activity uses the activity field.
        context = activity.getApplicationContext();
    }

    public void onStart() { }

    public void onResume() { }

    public void onStop() { }

    protected abstract void initViews();

    protected abstract void attachPresenter();

    /**
     * Order matters: the soft keyboard is hidden first, then the subclass builds its views and
     * then attaches its presenter.
     */
    public void afterShow(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            SoftKeyboardUtils.hideFromDecorView(activity, dialog.getWindow());
        }
        initViews();
        attachPresenter();
    }
    protected abstract void loadData();
    protected abstract void bindListeners();

    @Override
    public void showLoading() {

        // The loading view is built once, on first use, and then reused. Cancelling it routes to
        // onCancelLoading.
        if (loadingView == null) {
            loadingView = new LoadingView(activity, true);
            loadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    BaseView.this.onCancelLoading();
                }
            });

        }

        // Calling showLoading while the spinner is already up, or cannot be shown, does nothing,
        // so repeated calls do not stack.
        if (loadingView.canShow() && !loadingView.isShowing()) {
            loadingView.show();
        }
    }

    protected abstract void onCancelLoading();

    @Override
    public void dismissLoading() {
        LoadingView loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Press state is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so an
        // interrupted touch still releases the pressed look.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                ViewTouchHelper.pressDown(v);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                ViewTouchHelper.pressUp(v);
                break;
            }
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

}
