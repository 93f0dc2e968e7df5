package com.veltevio.flplatform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Static helpers that build and show an AlertDialog at once. The context must be able to host a
 * dialog, such as a running Activity.
 */
public class AlertDialogUtil {

    public static void popTipsDialog(Context context, String title, String message, String p, String n,
                                     DialogInterface.OnClickListener positiveBtnListener,
                                     DialogInterface.OnCancelListener onCancelListener,
                                     DialogInterface.OnClickListener negativeBtnListener) {
        // The cancel listener runs on back press or outside touch, separately from the button
        // callbacks.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(p, positiveBtnListener)
                .setOnCancelListener(onCancelListener)
                .setNegativeButton(n, negativeBtnListener)
                .create()
                .show();
    }

    public static void popExitGame(Context context,
                                   DialogInterface.OnClickListener positiveBtnListener,
                                   DialogInterface.OnCancelListener onCancelListener,
                                   DialogInterface.OnClickListener negativeBtnListener) {
        // Text is looked up by resource name at runtime. exit_game_title, exit_game_content,
        // exit_game_ok_btn and exit_game_cancel_btn must exist as string resources in the app
        // package.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getIdentifier("exit_game_title", "string", context.getPackageName()))
                .setMessage(context.getResources().getIdentifier("exit_game_content", "string", context.getPackageName()))
                .setPositiveButton(context.getResources().getIdentifier("exit_game_ok_btn", "string", context.getPackageName()), positiveBtnListener)
                .setOnCancelListener(onCancelListener)
                .setNegativeButton(context.getResources().getIdentifier("exit_game_cancel_btn", "string", context.getPackageName()), negativeBtnListener)
                .create()
                .show();
    }

    /**
     * Single-button variant. Cancelable is auto-unboxed, so passing null throws
     * NullPointerException.
     */
    public static void popTipsDialog(Context context, String title, String message, String n,
                                     Boolean Cancelable,
                                     DialogInterface.OnClickListener positiveClickAction) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(Cancelable)
                .setPositiveButton(n,positiveClickAction)
                .create()
                .show();
    }

}
