// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): the part that ShareDialog and MessageDialog share: content checks and
// a post id made from the content.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

abstract class ShareDialogBase extends FacebookDialogBase<ShareContent, Sharer.Result> {
    private static final String EXTRA_POST_ID = "com.facebook.share.postId";

    ShareDialogBase(Activity activity, int requestCode) {
        super(activity, requestCode);
    }

    @Override
    protected String validate(ShareContent content) {
        return content == null ? "Must provide non-null content to share" : content.validate();
    }

    @Override
    protected void putContent(Intent intent, ShareContent content) {
        long id = UUID.nameUUIDFromBytes(content.toString().getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
        intent.putExtra(EXTRA_POST_ID, String.valueOf(id));
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
    }
}
