package com.welnemex.sdk.core.util;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.download.callback.DownloadCallback;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP helpers for worker threads: file downloads and synchronous form POSTs that follow
 * RequestControl's rules (form-urlencoded body, only status 200 counts).
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final OkHttpClient httpClient = new OkHttpClient();

    public static void download(String url, File target, DownloadCallback callback) {
        try {
            Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (response.code() != 200 || response.body() == null) {
                    callback.onError(new ErrorInfo(ErrorCodes.CODE_1019, "download failed, code " + response.code()));
                    return;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                long size = 0;
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        size += n;
                    }
                } finally {
                    out.close();
                }
                callback.onSuccess(target, size);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "download " + url + " : " + e);
            target.delete();
            callback.onError(new ErrorInfo(ErrorCodes.CODE_1019, String.valueOf(e.getMessage())));
        }
    }

    /** Synchronous POST of the request; the body, or null on failure. */
    public static String post(BaseEntity.Request request) {
        return postForm(request.getRequestUrl(), request.getEncodedRequestParams());
    }

    public static String executeRequest(BaseEntity.Request request) {
        return post(request);
    }

    /** Sends a stored report again; null when it failed. */
    public static Object getCachedFile(String url, String encodedParams) {
        return postForm(url, encodedParams);
    }

    private static String postForm(String url, String encodedParams) {
        try {
            Request httpRequest = new Request.Builder().url(url)
                    .post(RequestBody.create(FORM, encodedParams == null ? "" : encodedParams)).build();
            Response response = httpClient.newCall(httpRequest).execute();
            try {
                BlackLog.showLogD(TAG, "post " + url + " code " + response.code());
                if (response.code() != 200 || response.body() == null) return null;
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "post " + url + " : " + e);
            return null;
        }
    }
}
