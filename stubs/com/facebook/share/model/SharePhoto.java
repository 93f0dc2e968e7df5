// Stand-in for the Facebook Android SDK 4.42 (sign-in and sharing service; not rebuilt): SharePhoto.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto extends ShareMedia {
    private final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    String validate() {
        return bitmap == null ? "SharePhoto does not have a Bitmap or ImageUrl specified" : null;
    }

    @Override
    public String toString() {
        return "SharePhoto{" + (bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight() + "@" + bitmap.getGenerationId() : null) + "}";
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
