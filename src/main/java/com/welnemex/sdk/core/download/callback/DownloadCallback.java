/*
 * Receives the outcome of a file download: the saved file and its size on success, or error
 * details on failure.
 */
package com.welnemex.sdk.core.download.callback;

import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

public interface DownloadCallback {

    /**
     * 下载文件成功回调
     */
    void onSuccess(File file, long fileSize);

    /**
     * 下载文件失败回调
     */
    void onError(ErrorInfo errorInfo);

}
