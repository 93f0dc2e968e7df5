package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.account.recovery.ShareView;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.frame.ISDK;

import java.io.File;

/**
 * Dialog that hosts one ShareView task at a time; each start method replaces the previous task,
 * and show() replays the current task's entry animation.
 */
public class ActionDialog extends BaseDialog {
    private ShareView task = null;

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
    public void onHide2() {
        super.onHide2();
        // Dismisses rather than hides, so a later reshow does not bring this dialog back.
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // No task has been started before the first start call, so the animation is skipped then.
        if (task != null) {
            task.playEntryAnimation();
        }
        // These are set on every show, so the dialog stays closable by back press or outside touch
        // even if a task changed them.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void setupViews() {

    }

    public ActionDialog startTextTask(Activity activity, String content, String key, ISDK.Callback<String> callback) {
        // The task is replaced before afterShow, so show() animates whichever task was started
        // last.
        task = new ShareView(this, activity, content, key, callback);
        task.afterShow(this);
        return this;
    }

    public ActionDialog startFileUpload(Activity activity, String pkgName, File file, String remoteFolder,
            String name, String content, String key, ISDK.Callback<String> callback) {
        task = new ShareView(this, activity, pkgName, file, remoteFolder, name, content, key, callback);
        task.afterShow(this);
        return this;
    }

    public ActionDialog startFileTask(Activity activity, File file, String remotePath,
            String content, ISDK.Callback<String> callback) {
        task = new ShareView(this, activity, file, remotePath, content, callback);
        task.afterShow(this);
        return this;
    }

    public ActionDialog startFileCopy(Activity activity, File remoteFile, File localFile,
            String remotePath, String content, String key, ISDK.Callback<String> callback) {
        task = new ShareView(this, activity, remoteFile, localFile, remotePath, content, key, callback);
        task.afterShow(this);
        return this;
    }
}
