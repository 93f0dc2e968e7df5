// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): ShareDialog.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public final class ShareDialog extends ShareDialogBase {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    public ShareDialog(Activity activity) {
        super(activity, 0xface + 1);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void show(ShareContent content, Mode mode) {
        show(content);
    }
}
