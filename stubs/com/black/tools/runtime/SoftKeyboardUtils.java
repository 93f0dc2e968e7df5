// Stand-in for the com.black.tools utility library (not served by any registry): soft keyboard.
package com.black.tools.runtime;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtils {

    /** Hides the input method shown for the window. */
    public static void hideFromDecorView(Activity activity, Window window) {
        if (activity == null || window == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }
}
