// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): ShareVideoContent.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    private final String contentTitle;
    private final String contentDescription;
    private final SharePhoto previewPhoto;
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        super(builder.shareHashtag);
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
        this.previewPhoto = builder.previewPhoto;
        this.video = builder.video;
    }

    @Override
    public String validate() {
        if (video == null) {
            return "Cannot share video content with null video.";
        }
        if (previewPhoto != null && previewPhoto.validate() != null) {
            return previewPhoto.validate();
        }
        return video.validate();
    }

    @Override
    public String toString() {
        return super.toString() + ", title=" + contentTitle + ", description=" + contentDescription
                + ", preview=" + previewPhoto + ", video=" + video + "}";
    }

    public static final class Builder {
        private String contentTitle;
        private String contentDescription;
        private SharePhoto previewPhoto;
        private ShareVideo video;
        private ShareHashtag shareHashtag;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            this.previewPhoto = previewPhoto;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
