/*
 * Base for the SDK's full-screen dialogs. It gives subclasses helpers that set TextView text by
 * resource id or by resource name, applies immersive mode on each show, and offers hooks for
 * focus, re-show and hide. Subclasses supply setupViews. bindServiceTerm opens the user service
 * terms through ExternalLinks and marks the given terms view when that flow ends, whatever the
 * outcome.
 */
package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.res.ResIdUtils;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.ExternalLinks;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public abstract class BaseDialog extends Dialog{

    /**
     * Always this dialog. It is used below to log the concrete class name and to get the window.
     */
    protected BaseDialog dialog = this;
    public Activity activity;

    public BaseDialog(Activity context) {
        // Uses the platform's translucent, title-less full-screen theme, so the dialog covers the
        // whole screen and its own layout decides what is visible.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = context;
    }

    /**
     * 按资源名查找 TextView，并把按资源名查找的字符串资源赋给它。
     *
     * @param tvResId 文本TextView的资源名
     * @param strResId 字符串资源名，赋给{@link TextView#setText(int)}
     */
    public void setTextByResName(String tvResId, String strResId) {

        // Ids are looked up by name in the "com.welnemex.sdk" package, so a name that does not
        // match a resource there yields an id that finds no view.
        ResIdUtils resIdUtils = new ResIdUtils("com.welnemex.sdk");
        int tvResIdReal = resIdUtils.getIdResIDByResName(tvResId);

        int strResIdReal = resIdUtils.getStringResIDByResName(strResId);

        TextView tv = (TextView) findViewById(tvResIdReal);
        tv.setText(strResIdReal);
    }

    protected abstract void setupViews();

    /**
     * 焦点变化监听
     *
     * @param hasFocus {@code false} 失去焦点
     */
    public void onFocusChange(boolean hasFocus) {

    }

    /**
     * Logs only. Because the name comes from the runtime class, the log shows the concrete dialog
     * subclass rather than BaseDialog.
     */
    public void onReShow() {
        BlackLog.showLogD(dialog.getClass().getSimpleName() + " - onReShow()");

    }

    public void onHide() {
        BlackLog.showLogD(dialog.getClass().getSimpleName() + " - onHide() isShowing = " + isShowing());

    }

    @Override
    public void show() {
        super.show();

        // Immersive mode is applied to the window after super.show has put the dialog on screen.
        DialogControl.getInstance().setImmersiveMode(dialog.getWindow());
    }

    /**
     * 给TextView的 resId 的文本赋值
     *
     * @param tvResId 文本TextView的 resId
     * @param strResId 文本赋给{@link TextView#setText(int)}
     */
    public void setTextResId(int tvResId, int strResId) {
        TextView tv = (TextView) findViewById(tvResId);
        tv.setText(strResId);
    }

    /**
     * Unlike setTextResId, this sets a literal string rather than a string resource id.
     */
    public void setTextById(int tvResId, String text) {
        TextView tv = (TextView) findViewById(tvResId);
        tv.setText(text);
    }

    // 无论结果如何，都把条款视图标记为已点击
    public void bindServiceTerm(final ServiceTermView termTv) {
        ExternalLinks.showUserServiceTerm(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // termTv may be null; in that case the terms are still shown but no view is
                // marked.
                if (termTv != null) {
                    termTv.setTermIvClicked();
                }
            }

            @Override
            public void onCancel() {
                if (termTv != null) {
                    termTv.setTermIvClicked();
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                if (termTv != null) {
                    termTv.setTermIvClicked();
                }
            }
        });
    }
}
