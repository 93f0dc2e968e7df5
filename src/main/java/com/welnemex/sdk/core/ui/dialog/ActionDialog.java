package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.account.recovery.ShareView;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.frame.ISDK;

import java.io.File;

/**
 * Dialog that hosts one ShareView at a time; each share method replaces the previous one, and
 * show() replays the current share's entry animation.
 */
public class ActionDialog extends BaseDialog {
    private ShareView shareView = null;

    private ActionDialog(Activity activity) {
        super(activity);
        dialog = this;
    }

    /**
     * One dialog per activity, found through DialogControl; a new one is created and registered
     * only when none exists, so repeated calls reuse the same instance.
     */
    public static ActionDialog getInstance(Activity activity) {
        ActionDialog dialog = DialogControl.getInstance().findActionDialog(activity);
        if (dialog == null) {
            dialog = new ActionDialog(activity);
            DialogControl.getInstance().addActionDialog(dialog);
        }
        return dialog;
    }

    @Override
    public void onHide() {
        super.onHide();
        // Dismisses rather than hides, so a later reshow does not bring this dialog back.
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // No share has been started before the first share call, so the animation is skipped then.
        if (shareView != null) {
            shareView.playEntryAnimation();
        }
        // These are set on every show, so the dialog stays closable by back press or outside touch
        // even if a share changed them.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void setupViews() {

    }

    public ActionDialog showTextShare(Activity activity, String content, String hashTag, ISDK.Callback<String> callback) {
        // The share is replaced before afterShow, so show() animates whichever share was started
        // last.
        shareView = new ShareView(this, activity, content, hashTag, callback);
        shareView.afterShow(this);
        return this;
    }

    public ActionDialog showLinkShare(Activity activity, String linkUrl, File imageFile, String title,
            String content, String hashTag, String thumbnailUrl, ISDK.Callback<String> callback) {
        shareView = new ShareView(this, activity, linkUrl, imageFile, title, content, hashTag, thumbnailUrl, callback);
        shareView.afterShow(this);
        return this;
    }

    public ActionDialog showPhotoShare(Activity activity, File imageFile, String content,
            String hashTag, ISDK.Callback<String> callback) {
        shareView = new ShareView(this, activity, imageFile, content, hashTag, callback);
        shareView.afterShow(this);
        return this;
    }

    public ActionDialog showVideoShare(Activity activity, File videoFile, File thumbnail,
            String title, String description, String hashTag, ISDK.Callback<String> callback) {
        shareView = new ShareView(this, activity, videoFile, thumbnail, title, description, hashTag, callback);
        shareView.afterShow(this);
        return this;
    }
}
