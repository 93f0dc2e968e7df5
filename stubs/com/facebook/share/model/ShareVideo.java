// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): ShareVideo.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo extends ShareMedia {
    private final Uri localUrl;

    private ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    String validate() {
        return localUrl == null ? "ShareVideo does not have a LocalUrl specified" : null;
    }

    @Override
    public String toString() {
        return "ShareVideo{" + localUrl + "}";
    }

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
