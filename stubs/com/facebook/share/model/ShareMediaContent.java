// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): ShareMediaContent (up to 6 photos and videos).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent extends ShareContent {
    private final List<ShareMedia> media;

    private ShareMediaContent(Builder builder) {
        super(builder.shareHashtag);
        this.media = builder.media;
    }

    @Override
    public String validate() {
        if (media.isEmpty()) {
            return "Must specify at least one medium in ShareMediaContent.";
        }
        if (media.size() > 6) {
            return "Cannot add more than 6 media.";
        }
        for (ShareMedia m : media) {
            if (m == null || m.validate() != null) {
                return m == null ? "Cannot share a null ShareMedia" : m.validate();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toString() + ", media=" + media + "}";
    }

    public static final class Builder {
        private final List<ShareMedia> media = new ArrayList<>();
        private ShareHashtag shareHashtag;

        public Builder setMedia(List<ShareMedia> media) {
            this.media.clear();
            if (media != null) {
                this.media.addAll(media);
            }
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
