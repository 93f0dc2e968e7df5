package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.view.Window;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton registry of SDK dialogs, one list per dialog kind. Entries are matched to an Activity
 * by reference, and activity lifecycle callbacks route here to hide, re-show or dismiss them.
 */
public class DialogControl {

    private final String tag = "DialogControl";

    private static DialogControl instance;

    /**
     * Created lazily on first use; the class lock is taken only while the instance is still null.
     */
    public static DialogControl getInstance() {
        if (instance == null) {
            synchronized (DialogControl.class) {
                if (instance == null) {
                    instance = new DialogControl();
                }
            }
        }
        return instance;
    }

    private DialogControl() {

    }

    /**
     * Each list stays null until the first add of that kind, so every helper below treats a null
     * list as empty.
     */
    private List<com.welnemex.sdk.core.base.BaseDialog> loginDialogs;
    private List<com.welnemex.sdk.core.base.BaseDialog> exitGameDialogs;
    private List<com.welnemex.sdk.core.base.BaseDialog> takeOverDialogs;
    private List<com.welnemex.sdk.core.base.BaseDialog> textPromptDialogs;
    private List<com.welnemex.sdk.core.base.BaseDialog> promptDialogs;
    private List<com.welnemex.sdk.core.base.BaseDialog> authDialogs;
    private List<com.welnemex.sdk.core.base.BaseDialog> actionDialogs;
    private List<com.welnemex.sdk.core.base.BaseDialog> webDialogs;

    /**
     * Stops after the first dialog owned by this exact Activity object, so at most one dialog per
     * list is hidden per call.
     */
    private void hideDialogs(Activity onStopActivity, List<com.welnemex.sdk.core.base.BaseDialog> dialogList) {
        if (dialogList == null) {
            return;
        }
        for (com.welnemex.sdk.core.base.BaseDialog d : dialogList) {
            if (onStopActivity == d.activity) {
                d.onHide();
                return;
            }
        }
    }

    private void showDialogs(Activity onWindowFocusActivity, List<com.welnemex.sdk.core.base.BaseDialog> dialogList) {
        if (dialogList == null) {
            return;
        }
        for (com.welnemex.sdk.core.base.BaseDialog d : dialogList) {
            if (onWindowFocusActivity == d.activity) {
                d.onReShow();
                return;
            }
        }
    }

    /**
     * The dialog is removed while the for-each loop is running, so the return right after the
     * remove is required. Continuing to iterate would make the ArrayList iterator throw
     * ConcurrentModificationException. Only the first match per list is dismissed.
     */
    private void dismissDialogs(Activity onDestroyActivity, List<com.welnemex.sdk.core.base.BaseDialog> dialogList) {
        if (dialogList == null) {
            return;
        }
        for (com.welnemex.sdk.core.base.BaseDialog d : dialogList) {
            if (onDestroyActivity == d.activity) {
                d.dismiss();
                dialogList.remove(d);
                return;
            }
        }
    }

    public com.welnemex.sdk.core.ui.dialog.AuthDialog findAuthDialog(Activity activity) {
        return (com.welnemex.sdk.core.ui.dialog.AuthDialog) findDialog(activity, authDialogs);
    }

    public com.welnemex.sdk.core.ui.dialog.ActionDialog findActionDialog(Activity activity) {
        return (com.welnemex.sdk.core.ui.dialog.ActionDialog) findDialog(activity, actionDialogs);
    }

    public com.welnemex.sdk.core.ui.dialog.PromptDialog findPromptDialog(Activity activity) {
        return (com.welnemex.sdk.core.ui.dialog.PromptDialog) findDialog(activity, promptDialogs);
    }

    public WebDialog findWebDialog(Activity activity){
        return (WebDialog) findDialog(activity, webDialogs);
    }

    /**
     * Call from the Activity's onDestroy. It dismisses and unregisters at most one dialog per kind
     * bound to this activity, so the lists stop referencing it. The activity must be non-null
     * because its class name is logged.
     */
    public void onDestroyDialogs(Activity onDestroyActivity) {

        BlackLog.showLogD(tag, "onDestroyDialog currentActivityName = "+onDestroyActivity.getClass().getName());

        dismissDialogs(onDestroyActivity, promptDialogs);

        dismissDialogs(onDestroyActivity, textPromptDialogs);

        dismissDialogs(onDestroyActivity, loginDialogs);
        dismissDialogs(onDestroyActivity, takeOverDialogs);
        dismissDialogs(onDestroyActivity, webDialogs);

        dismissDialogs(onDestroyActivity, authDialogs);
        dismissDialogs(onDestroyActivity, exitGameDialogs);
        dismissDialogs(onDestroyActivity, actionDialogs);
    }

    @Deprecated
    public void onResumeShow(final Activity act) {
        // The 50 ms wait runs on a new thread so the UI thread is not blocked. The re-show itself
        // is posted back with runOnUiThread.
        BlackLog.showLogD(tag, "onResumeShow currentActivityName = "+act.getClass().getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(50);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.welnemex.sdk.core.ui.dialog.LoginDialog.create(act).onReShow();
                        com.welnemex.sdk.core.ui.dialog.AuthDialog.create(act).onReShow();
                    }
                });
            }
        }).start();
    }

    //隐藏当前打开之弹窗
    public void onStopHide(Activity onStopActivity) {

        BlackLog.showLogD(tag, "onStopHide currentActivityName = "+onStopActivity.getClass().getName());

        // Prompt kinds are hidden first and action dialogs last. onWindowFocusChangedShow re-shows
        // in the exact reverse order, so keep both sequences mirrored when adding a kind.
        hideDialogs(onStopActivity, promptDialogs);

        hideDialogs(onStopActivity, textPromptDialogs);

        hideDialogs(onStopActivity, loginDialogs);
        hideDialogs(onStopActivity, takeOverDialogs);
        hideDialogs(onStopActivity, webDialogs);

        hideDialogs(onStopActivity, authDialogs);
        hideDialogs(onStopActivity, exitGameDialogs);
        hideDialogs(onStopActivity, actionDialogs);
    }

    public com.welnemex.sdk.core.ui.dialog.ExitGameDialog findExitGameDialog(Activity activity) {
        return (com.welnemex.sdk.core.ui.dialog.ExitGameDialog) findDialog(activity, exitGameDialogs);
    }

    public com.welnemex.sdk.core.ui.dialog.TextPromptDialog findTextPromptDialog(Activity activity) {
        return (com.welnemex.sdk.core.ui.dialog.TextPromptDialog) findDialog(activity, textPromptDialogs);
    }

    public com.welnemex.sdk.core.ui.dialog.LoginDialog findLoginDialog(Activity activity) {
        return (com.welnemex.sdk.core.ui.dialog.LoginDialog) findDialog(activity, loginDialogs);
    }

    public void onWindowFocusChangedShow(Activity onWindowFocusActivity, boolean hasFocus) {

        BlackLog.showLogD(tag, "onWindowFocusChangedShow currentActivityName = "+onWindowFocusActivity.getClass().getName() + " hasFocus = " + hasFocus);

        // Dialogs are re-shown only when focus is gained.
        if (hasFocus) {
            showDialogs(onWindowFocusActivity, actionDialogs);
            showDialogs(onWindowFocusActivity, exitGameDialogs);
            showDialogs(onWindowFocusActivity, authDialogs);
            showDialogs(onWindowFocusActivity, webDialogs);
            showDialogs(onWindowFocusActivity, takeOverDialogs);
            showDialogs(onWindowFocusActivity, loginDialogs);
            showDialogs(onWindowFocusActivity, textPromptDialogs);
            showDialogs(onWindowFocusActivity, promptDialogs);
        }

        // Immersive flags are reapplied on every focus change, whether focus was gained or lost.
        getInstance().setImmersiveMode(onWindowFocusActivity.getWindow());
    }

    /**
     * Returns the first dialog whose owner is the same Activity object, or null. Callers cast the
     * result to their subtype, so each list must hold only that subtype; the typed add methods
     * keep it that way.
     */
    private com.welnemex.sdk.core.base.BaseDialog findDialog(Activity activity, List<com.welnemex.sdk.core.base.BaseDialog> dialogs) {
        if (dialogs == null) {
            return null;
        }
        for (com.welnemex.sdk.core.base.BaseDialog dialog : dialogs) {
            if (activity == dialog.activity) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Duplicates are rejected through contains, which uses equals. Returns false for a null list
     * or a duplicate. Every caller ignores the result.
     */
    private boolean addDialog(List<com.welnemex.sdk.core.base.BaseDialog> dialogs, com.welnemex.sdk.core.base.BaseDialog dialog) {
        if (dialogs == null || dialogs.contains(dialog)) {
            return false;
        } else {
            return dialogs.add(dialog);
        }
    }

    public void addExitGameDialog(com.welnemex.sdk.core.ui.dialog.ExitGameDialog exitGameDialog) {
        // The list is created before adding so addDialog's null check never rejects the first
        // dialog of this kind.
        if (exitGameDialogs == null) {
            exitGameDialogs = new ArrayList<>();
        }
        addDialog(exitGameDialogs, exitGameDialog);
    }

    public void addLoginDialog(com.welnemex.sdk.core.ui.dialog.LoginDialog loginDialog) {
        if (loginDialogs == null) {
            loginDialogs = new ArrayList<>();
        }
        addDialog(loginDialogs, loginDialog);
    }

    public com.welnemex.sdk.core.ui.dialog.TakeOverDialog findTakeOverDialog(Activity activity) {
        return (com.welnemex.sdk.core.ui.dialog.TakeOverDialog) findDialog(activity, takeOverDialogs);
    }

    public void addTakeOverDialog(com.welnemex.sdk.core.ui.dialog.TakeOverDialog takeOverDialog) {
        if (takeOverDialogs == null) {
            takeOverDialogs = new ArrayList<>();
        }
        addDialog(takeOverDialogs, takeOverDialog);
    }

    public void addPromptDialog(com.welnemex.sdk.core.ui.dialog.PromptDialog promptDialog) {
        if (promptDialogs == null) {
            promptDialogs = new ArrayList<>();
        }
        addDialog(promptDialogs, promptDialog);
    }

    public void addTextPromptDialog(com.welnemex.sdk.core.ui.dialog.TextPromptDialog textPromptDialog) {
        if (textPromptDialogs == null) {
            textPromptDialogs = new ArrayList<>();
        }
        addDialog(textPromptDialogs, textPromptDialog);
    }

    public void addActionDialog(com.welnemex.sdk.core.ui.dialog.ActionDialog actionDialog) {
        if (actionDialogs == null) {
            actionDialogs = new ArrayList<>();
        }
        addDialog(actionDialogs, actionDialog);
    }

    public void addAuthDialog(com.welnemex.sdk.core.ui.dialog.AuthDialog authDialog) {
        if (authDialogs == null) {
            authDialogs = new ArrayList<>();
        }
        addDialog(authDialogs,authDialog);
    }

    public void addWebDialog(WebDialog webDialog) {
        if (webDialogs == null) {
            webDialogs = new ArrayList<>();
        }
        addDialog(webDialogs,webDialog);
    }

    // Full-screen: hides status and navigation bars, sticky immersive on API 19+
    public void setImmersiveMode(Window window) {
        // A null window is ignored.
        if(window == null){
            return;
        }
        // The value replaces the decor view's whole system UI visibility, rather than adding to
        // existing flags. Devices below API 19 get the other flag set.
        window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 0x1706 : 0x707);
    }
}
