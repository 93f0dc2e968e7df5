// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): MessageDialog (Messenger sharing).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

public final class MessageDialog extends ShareDialogBase {
    public MessageDialog(Activity activity) {
        super(activity, 0xface + 2);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }
}
