/*
 * Keeps one take-over dialog per activity, found or registered through DialogControl, and fills it
 * with account pages that are each built with this dialog and the activity and then given
 * afterShow(this). begin opens BindAccountPage. setStateAndStart stores a connection state and
 * caller callback, then opens AppUserCenterPage. startConnect, startImport and dispatchAction open
 * AccountLinkLayout or TakeoverDialog variants. createCallbackWrapper forwards results to the
 * stored callback and closes the dialog on success. onHide and onReShow share showPending, and
 * each touch release hides the keyboard and reapplies immersive mode.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.component.TakeOverClient;
import com.welnemex.sdk.core.account.recovery.AccountLinkLayout;
import com.welnemex.sdk.core.account.recovery.AppUserCenterPage;
import com.welnemex.sdk.core.account.recovery.BindAccountPage;
import com.welnemex.sdk.core.account.recovery.TakeoverDialog;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class TakeOverDialog extends BaseDialog {
    public TakeOverClient.TakeOverConnectionState connectionState;
    /**
     * Replaced by each setStateAndStart call and null before the first one, which the wrapper's
     * null checks allow.
     */
    private ISDK.Callback<String> callback;
    /**
     * True means nothing is waiting to be re-shown. Only onHide on a visible dialog sets it to
     * false, so onReShow re-shows only a dialog that the hide actually hid.
     */
    private boolean showPending = true;

    private TakeOverDialog(Activity activity) {
        super(activity);
        dialog = this;
        // Touches outside the window cancel the dialog; onTouchEvent still passes every event to
        // super, so this keeps working.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            showPending = false;
            hide();
        } else {
            // Hiding a dialog that is not showing leaves nothing to restore, so a later onReShow
            // does nothing.
            showPending = true;
        }
    }

    @Override
    public void onReShow() {
        super.onReShow();
        if (!showPending) {
            show();
            // Reset after showing, so a second onReShow without a new hide does not show the
            // dialog again.
            showPending = true;
        }
    }

    @Override
    protected void setupViews() {

    }

    public void startDefaultFlow() {
        new BindAccountPage(this, activity).afterShow(this);
    }

    public void startLoginFlow() {
        new AppUserCenterPage(this, activity).afterShow(this);
    }

    public void startConnect() {
        new AccountLinkLayout(this, activity, "connect").afterShow(this);
    }

    public void startImport() {
        new AccountLinkLayout(this, activity, "import").afterShow(this);
    }

    /**
     * The wrapper reads the callback field each time one of its methods runs, not when it is
     * created, so a later setStateAndStart redirects results from wrappers made earlier.
     */
    public ISDK.Callback<String> createCallbackWrapper() {
        return new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                if (null != callback) callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo err) {
                if (null != callback) callback.onError(err);
            }

            @Override
            public void onSuccess(String json) {
                if (null != callback) callback.onSuccess(json);
                // Only success closes the dialog; cancel and error leave it open for another try.
                if (isShowing()) dismiss();
            }
        };
    }
    public TakeOverDialog begin() {
        startDefaultFlow();
        return this;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window window = getWindow();
        if (null != window) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                // Only the release of a touch acts: it hides the soft keyboard from the decor view
                // and then reapplies immersive mode to the window.
                case MotionEvent.ACTION_UP:
                    SoftKeyboardUtils.hideFromDecorView(activity, window);
                    DialogControl
                            .getInstance()
                            .setImmersiveMode(getWindow());
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * The lookup is by activity, and a new dialog is registered at once, so the next obtain for
     * the same activity returns this instance instead of building another.
     */
    public static TakeOverDialog obtain(Activity activity) {
        TakeOverDialog forwardDialog = DialogControl.getInstance().findTakeOverDialog(activity);
        if (null == forwardDialog) {
            forwardDialog = new TakeOverDialog(activity);
            DialogControl.getInstance().addTakeOverDialog(forwardDialog);
        }
        return forwardDialog;
    }

    public TakeOverDialog setStateAndStart(
            TakeOverClient.TakeOverConnectionState connectionState,
            ISDK.Callback<String> callback) {
        this.connectionState = connectionState;
        this.callback = callback;
        startLoginFlow();
        return this;
    }

    /**
     * "show" passes the name, "import" passes the callback, and "register" or any other action
     * uses the plain constructor. The callback is handed only to the import page and is never
     * stored in the field. A null action throws NullPointerException from the string switch.
     */
    public void dispatchAction(String action, String name, ISDK.Callback<String> callback) {
        switch (action) {
            case "show":
                new TakeoverDialog(this, activity, name).afterShow(this);
                break;
            case "import":
                new TakeoverDialog(this, activity, callback).afterShow(this);
                break;
            case "register":
            default:
                new TakeoverDialog(this, activity).afterShow(this);
                break;
        }
    }
}
