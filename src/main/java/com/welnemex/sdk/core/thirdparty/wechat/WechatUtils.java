package com.welnemex.sdk.core.thirdparty.wechat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for WechatApi requests: unique transaction ids and message thumbnails.
 */
class WechatUtils {

    /** WeChat rejects a message whose thumbnail is larger than 32 KB. */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /** The tag followed by the current time, so findCallback can match the tag by substring. */
    static String buildTransaction(String tag) {
        return (tag == null ? "" : tag) + System.currentTimeMillis();
    }

    /** JPEG bytes of the bitmap, lowering the quality until they fit WeChat's thumbnail limit. */
    static byte[] toThumbData(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > MAX_THUMB_BYTES && quality > 0);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
