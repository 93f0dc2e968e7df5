/*
 * Asks the player to confirm leaving the game in a dialog that create reuses through
 * DialogControl. setCallback stores the callback and builds ExitGamePage. cancelExit, exitGame and
 * returnToGame each report to the callback when it is set, then dismiss. A back press, or the host
 * hiding a visible dialog, is handled as a cancel.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.account.recovery.ExitGamePage;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.frame.ISDK;

public class ExitGameDialog extends BaseDialog {
    private ISDK.ExitGameCallback exitCallback;

    private ExitGameDialog(Activity activity) {
        super(activity);
        dialog = this;
        setCanceledOnTouchOutside(false);
    }

    public static ExitGameDialog create(Activity activity) {
        ExitGameDialog pDialog = DialogControl.getInstance().findExitGameDialog(activity);
        if(pDialog == null) {
            pDialog = new ExitGameDialog(activity);
            DialogControl.getInstance().addExitGameDialog(pDialog);
        }
        return pDialog;
    }

    @Override
    public void onHide() {
        super.onHide();
        // A visible dialog is cancelled and dismissed instead of hidden, so nothing is kept for a
        // later re-show.
        if (isShowing()) {
            cancelExit();
        }
    }

    public void loadView() {
        new ExitGamePage(this, activity).afterShow(this);
    }

    public void cancelExit() {
        if (exitCallback != null) {
            exitCallback.onCancel();
        }
        dismiss();
    }

    public void exitGame() {
        if (exitCallback != null) {
            exitCallback.onExitGame();
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first; cancelExit then still notifies the callback and calls
        // dismiss.
        super.onBackPressed();
        cancelExit();
    }

    public void returnToGame(boolean isReturnToSdk) {
        if (exitCallback != null) {
            exitCallback.onReturnGame(isReturnToSdk);
        }
        dismiss();
    }

    @Override
    protected void setupViews() {
        loadView();
    }

    /**
     * setupViews runs here, so every call builds and shows a fresh ExitGamePage.
     */
    public ExitGameDialog setCallback(ISDK.ExitGameCallback exitGameCallback) {
        this.exitCallback = exitGameCallback;
        setupViews();
        return this;
    }
}
