/*
 * Sends images, video, audio or text through the system share chooser and pairs each launch with
 * an optional callback. A file outside external storage is first copied into the activity cache
 * and shared by file Uri; images are re-encoded as JPEG. Every chooser is started for result with
 * a request code from registerCallback, which files the callback under an increasing code.
 * Whatever receives the activity result must pass that code to invokeCallback, which fires
 * onSuccess with an empty string at most once and drops the entry.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.welnemex.sdk.core.control.GameInviteHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.callback.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 截图分享 - 视频 - 音频 - 文本
 */
public class ShareHelper {

    /**
     * Values passed to Intent.setType; the wildcard forms let any app that handles that media
     * class appear in the chooser.
     */
    public interface ShareMimeTypes {
        String IMAGE = "image/*";
        String VIDEO = "video/*";
        String AUDIO = "audio/*";
        String TEXT = "text/plain";
        String File = "*/*";
    }

    /**
     * Each share takes the current value and increments it, so codes differ within one process
     * run.
     */
    private static int requestCodeSeed = 192730000;
    /**
     * Created lazily by registerCallback; null callbacks are never stored, so invokeCallback
     * ignores their codes.
     */
    private static HashMap<Integer, ISDK.Callback<String>> pendingCallbacks;

    public static void invokeCallback(int requestCode) {

        if (pendingCallbacks == null || pendingCallbacks.size() <= 0) {
            return;
        }

        if (!pendingCallbacks.containsKey(requestCode)) {
            return;
        }

        Callback callback = pendingCallbacks.get(requestCode);
        if(callback!=null){
            callback.onSuccess("");
        }
        // Removing the entry makes a repeated result for the same code a no-op.
        pendingCallbacks.remove(requestCode);
    }

    /**
     * 分享截图
     */
    public static void shareImage(Activity activity, String title, File file, ISDK.Callback<String> callback) {

        // Also true for a null or missing file, which therefore enters the copy branch. A failed
        // copy is only printed, and the original file is shared.
        if (!isExternalFile(file)) {
            // 将文件转存到缓存目录
            try {
                FileInputStream fis = new FileInputStream(file);
                // Decoding and recompressing at quality 100 turns any decodable image into a JPEG
                // in the cache, named by the current millis.
                Bitmap mBitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                // An undecodable file ends up in the catch below, leaving the original path in
                // place.
                if (mBitmap == null) {
                    throw new IOException("Unable to decode image");
                }
                File cacheFile = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");

                FileOutputStream fos = new FileOutputStream(cacheFile);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                mBitmap.recycle();
                file = cacheFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(ShareMimeTypes.IMAGE);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        activity.startActivityForResult(Intent.createChooser(shareIntent, title), registerCallback(callback));
    }

    /**
     * 分享视屏文件
     */
    public static void shareVideo(Activity activity, String title, File file,ISDK.Callback<String> callback) {

        if(!isExternalFile(file)){
            // 将文件拷贝到缓存目录
            try {
                FileInputStream ios = new FileInputStream(file);
                File cacheFile = new File(activity.getCacheDir(),System.currentTimeMillis()+".mp4");

                FileOutputStream fos = new FileOutputStream(cacheFile);
                // Plain 1 KB copy, so the bytes are unchanged; only the location and the .mp4 name
                // differ.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = ios.read(buffer))!=-1){
                    fos.write(buffer,0,len);
                }
                fos.flush();
                fos.close();
                ios.close();

                file = cacheFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(ShareMimeTypes.VIDEO);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        activity.startActivityForResult(Intent.createChooser(shareIntent, title), registerCallback(callback));
    }

    /**
     * Post-increment returns the current seed, so the first share gets 192730000 and the next
     * 192730001. A code is returned even without a callback, so every chooser gets its own code.
     */
    private static int registerCallback(ISDK.Callback<String> callback) {

        if (pendingCallbacks == null) {
            pendingCallbacks = new HashMap<>();
        }
        int requestCode = requestCodeSeed++;

        if(callback!=null){
            pendingCallbacks.put(requestCode, callback);
        }

        return requestCode;
    }

    /**
     * 判断文件是否为外部存储文件
     */
    private static boolean isExternalFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        // Only a path-prefix check against the primary external storage root.
        String externDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String srcFilePath = file.getAbsolutePath();
        return srcFilePath.startsWith(externDirPath);
    }

    /**
     * 分享文本内容
     */
    public static void shareText(Activity activity, String title, String content, String extra, String orq,
                                 ISDK.Callback<String> callback) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(ShareMimeTypes.TEXT);
        // EXTRA_TITLE carries content, and the text is "[content] extra" or just extra when
        // content is empty. For example, "Hi" and "link" give "[Hi] link".
        shareIntent.putExtra(Intent.EXTRA_TITLE, content);
        String text = (TextUtils.isEmpty(content) ? "" : ("["+content+"] ")) + extra;
        shareIntent.putExtra(Intent.EXTRA_TEXT,text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,orq);

        activity.startActivityForResult(Intent.createChooser(shareIntent, title), registerCallback(callback));
    }

    /**
     * 分享文本
     */
    public static String shareTextWithExtra(Activity activity, String packageName, String title, String content, String extra, String orq, ISDK.Callback<String> callback) {

        // Builds content plus a newline, then appends extra after GameInviteHelper.spliceShareType
        // with "native". shareText then receives packageName as the chooser title, title as
        // content and the built text as extra. So title "Invite" and content "Join" share
        // "[Invite] Join\n…", and the built text is returned.
        String text = TextUtils.isEmpty(content) ? "" : (content+"\n");
        if(!TextUtils.isEmpty(extra)){
            text = text + GameInviteHelper.spliceShareType(extra,"native");
        }

        shareText(activity,packageName, title, text, orq,callback);
        return text;
    }

    /**
     * 分享音频
     */
    public static void shareAudio(Activity activity, String title, File file, ISDK.Callback<String> callback) {
        // Same copy-then-share path as shareVideo, with an .mp3 cache name and the audio MIME
        // type.
        if(!isExternalFile(file)){
            // 文件拷贝
            try {
                FileInputStream ios = new FileInputStream(file);
                File cacheFile = new File(activity.getCacheDir(),System.currentTimeMillis()+".mp3");

                FileOutputStream fos = new FileOutputStream(cacheFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = ios.read(buffer))!=-1){
                    fos.write(buffer,0,len);
                }
                fos.flush();
                fos.close();
                ios.close();

                file = cacheFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(ShareMimeTypes.AUDIO);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        activity.startActivityForResult(Intent.createChooser(intent, title), registerCallback(callback));
    }
}
