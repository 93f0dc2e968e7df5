/*
 * Shows a short prompt page. A non-empty title gives GameAskPage with a description, a non-empty
 * message gives GameAskPage with an invite code, and otherwise GamLayout is shown. create always
 * builds and registers a new dialog instead of looking up an existing one. setTitle and setMessage
 * rebuild the page at once. onHide hides a visible dialog and onReShow shows it again, calling
 * contentView's onStart and onStop along the way.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.account.recovery.GameAskPage;
import com.welnemex.sdk.core.account.recovery.GamLayout;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;

public class TextPromptDialog extends BaseDialog {
    private static final String TAG = "GamDialog";

    private GamLayout contentView;
    private String messageText;
    private String titleText;

    /**
     * False only after onHide has hidden a visible dialog. dismiss sets it to true, so a
     * dismissed dialog is never brought back by onReShow.
     */
    private boolean dismissed = false;

    private TextPromptDialog(Activity activity) {
        super(activity);
        dialog = this;
        setCanceledOnTouchOutside(false);
    }

    public static TextPromptDialog create(Activity activity) {
        TextPromptDialog pDialog = new TextPromptDialog(activity);
        DialogControl.getInstance().addTextPromptDialog(pDialog);
        return pDialog;
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            if (contentView != null) {
                // The GamLayout page is told about the hide before the window goes away; only that
                // page type is stored in contentView.
                contentView.onStart();
            }
            dismissed = false;
            hide();
        } else {
            // An already invisible dialog is marked so that onReShow leaves it hidden.
            dismissed = true;
        }
    }

    @Override
    public void onReShow() {
        super.onReShow();
        if (!dismissed) {
            show();
            dismissed = true;
        }
        // This runs on every re-show, whether or not the dialog was shown again.
        if (contentView != null) {
            contentView.onStop();
        }
    }

    public TextPromptDialog load() {
        setupViews();
        return this;
    }

    @Override
    public void dismiss() {
        // Set before super.dismiss so that a following onReShow cannot show the dismissed dialog
        // again.
        dismissed = true;
        super.dismiss();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window window = getWindow();
        if (window != null && MotionEvent.ACTION_UP == event.getAction()) {
            SoftKeyboardUtils.hideFromDecorView(activity, window);
            DialogControl.getInstance().setImmersiveMode(getWindow());
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void setupViews() {
        // The title wins over the message; after setMessage("x") then setTitle("y"), the page
        // shows the title.
        if (!TextUtils.isEmpty(titleText)) {
            new GameAskPage(this, activity).setDesc(titleText).afterShow(this);

        } else if (!TextUtils.isEmpty(messageText)) {
            new GameAskPage(this, activity).setInviteCode(messageText).afterShow(this);
        } else {
            // Only this branch stores the page, so contentView stays null while a title or message
            // page is shown.
            contentView = new GamLayout(this, activity);
            contentView.afterShow(this);
        }
    }

    public TextPromptDialog setMessage(String text) {
        this.messageText = text;
        setupViews();
        return this;
    }


    public TextPromptDialog setTitle(String titleText) {
        this.titleText = titleText;
        setupViews();
        return this;
    }
}
