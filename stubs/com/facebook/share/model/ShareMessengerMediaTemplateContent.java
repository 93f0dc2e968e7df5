// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): ShareMessengerMediaTemplateContent.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareMessengerMediaTemplateContent extends ShareContent {
    public enum MediaType { IMAGE, VIDEO }

    private final Uri mediaUrl;
    private final MediaType mediaType;
    private final String pageId;

    private ShareMessengerMediaTemplateContent(Builder builder) {
        super(builder.shareHashtag);
        this.mediaUrl = builder.mediaUrl;
        this.mediaType = builder.mediaType;
        this.pageId = builder.pageId;
    }

    @Override
    public String validate() {
        if (mediaUrl == null) {
            return "Must specify either attachmentId or mediaURL";
        }
        return pageId == null || pageId.isEmpty() ? "Must specify Page Id for ShareMessengerMediaTemplateContent" : null;
    }

    @Override
    public String toString() {
        return super.toString() + ", mediaUrl=" + mediaUrl + ", mediaType=" + mediaType + ", pageId=" + pageId + "}";
    }

    public static final class Builder {
        private Uri mediaUrl;
        private MediaType mediaType;
        private String pageId;
        private ShareHashtag shareHashtag;

        public Builder setMediaUrl(Uri mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareMessengerMediaTemplateContent build() {
            return new ShareMessengerMediaTemplateContent(this);
        }
    }
}
