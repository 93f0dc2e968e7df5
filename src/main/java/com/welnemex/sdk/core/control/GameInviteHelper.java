/*
 * Opens the SDK's share dialogs and rewrites share links. Each show method takes the ActionDialog
 * instance for the activity, sets it up for one kind of share (text, link with image, photo or
 * video), shows it, and passes the caller's callback through unchanged. spliceShareType replaces
 * or removes the share_type query parameter in a URL. getShareLinkWithType swaps the download-URL
 * base inside a link for a version with a custom channel segment.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.ui.dialog.ActionDialog;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.ISDK;

import java.io.File;

/**
 * Sdk分享(邀请)
 */
public class GameInviteHelper {
    /**
     * 显示发送邀请的界面
     */
    public static void showInviteDialog(Activity activity, String content, String hashTag, ISDK.Callback<String> callback) {
        // The dialog is set up first and only then shown, so it appears already holding the share
        // content. The other show methods follow the same order.
        ActionDialog.getInstance(activity)
                .showTextShare(activity, content, hashTag, callback)
                .show();
    }

    /**
     * 将最终需要拼接的内容插入短网址最后
     * @param shortUrl 短网址
     * @param appendContent 分享类型
     * @return 拼接后的地址
     */
    public static String spliceShareType(String shortUrl, String appendContent) {
        BlackLog.showLogI("makeGameInviteShareLinkOfSpliceShareType 1 -> " + shortUrl);
        final String appendTAG = "&share_type=";

        // The value runs from its own "&share_type=" up to the next "&", so that ampersand is
        // searched for after start. Example: "u?a=1&share_type=fb&b=2" gives start 5 and end 19.
        // head is "u?a=1" and tail is "&b=2", so the result is "u?a=1&b=2".
        int start = shortUrl.indexOf(appendTAG);
        int end = shortUrl.indexOf("&", start + 1);
        BlackLog.showLogD("makeGameInviteShareLinkOfSpliceShareType" + " " + "indexOf:"  + start + " " + "indexOf2:" + end);
        // 存在此属性
        if (start > 0) {
            String head = shortUrl.substring(0, start);
            if (end > start) {
                String tail = shortUrl.substring(end);
                shortUrl = head + tail;
            } else {
                shortUrl = head;
            }
        }
        // 拼接属性
        if (!TextUtils.isEmpty(appendContent)) {
            shortUrl = SdkUtils.appendQuery(shortUrl, appendTAG + appendContent);
        }
        BlackLog.showLogI("makeGameInviteShareLinkOfSpliceShareType 2 -> " + shortUrl);
        return shortUrl;
    }

    /**
     * 显示分享图片的界面
     */
    public static void showInviteShareDialogWithFile(Activity activity, String linkUrl, File imageFile, String title, String content, String hashTag, String thumbnailUrl, ISDK.Callback<String> callback) {
        ActionDialog.getInstance(activity)
                .showLinkShare(activity, linkUrl, imageFile, title, content, hashTag, thumbnailUrl, callback)
                .show();
    }

    /**
     * 显示图片分享界面
     */
    public static void showShareImageDialog(Activity activity, File imageFile, String content, String hashTag, ISDK.Callback<String> callback) {
        ActionDialog.getInstance(activity)
                .showPhotoShare(activity, imageFile, content, hashTag, callback)
                .show();
    }


    /**
     * 显示视频分享界面
     */
    public static void showShareVideoDialog(Activity activity, File videoFile, File thumbnail, String title, String description, String hashTag, ISDK.Callback<String> callback) {
        ActionDialog.getInstance(activity)
                .showVideoShare(activity, videoFile, thumbnail, title, description, hashTag, callback)
                .show();
    }

    /**
     * 返回带自定义渠道号链接的社交媒体连接
     *
     * @param acid   渠道号
     * @return 拼接后的地址
     */
    @Deprecated
    public static String getShareLinkWithType(String regionUrl, String acid) {
        // Example: if the download base contains "native" and acid is "42", that segment becomes
        // "42". Each occurrence of the original base inside regionUrl is then replaced by the new
        // one. An empty acid leaves regionUrl as it was.
        String attachBase = ApiUrls.getDownloadUrl();
        String replacedBase = attachBase;
        if (!TextUtils.isEmpty(acid)) {
            replacedBase = attachBase.replace("native", acid);
        }
        String newUrl = regionUrl.replace(ApiUrls.getDownloadUrl(), replacedBase);
        BlackLog.showLogI("getGameInviteShareLinkWithShareType -> " + newUrl);
        return newUrl;
    }
}
