// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): ShareContent, the base of all shared content.
package com.facebook.share.model;

public abstract class ShareContent {
    private final ShareHashtag shareHashtag;

    protected ShareContent(ShareHashtag shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    /** Returns why the SDK refuses this content, or null when it can be shared. */
    public String validate() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{hashtag=" + (shareHashtag != null ? shareHashtag.getHashtag() : null);
    }
}
