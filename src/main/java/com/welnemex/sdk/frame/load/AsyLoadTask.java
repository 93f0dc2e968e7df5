/*
 * Downloads a dex payload over HTTP into the private file file_temp, checks it against a
 * server-issued token, then has DexFileUtils rotate file_temp into file_dex and keep the old
 * file_dex as file_backup. startDownload is the entry point. It runs downloadFile on the caller's
 * thread and reports each outcome through the Callback before it returns its boolean. mIsStartDown
 * is set once an HTTP 200 arrives, and after that startDownload refuses to run again, so a retry
 * after a 200 needs a new task.
 */
package com.welnemex.sdk.frame.load;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.info.GameConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

class AsyLoadTask
{

    private final String TAG = "AsyLoadTask";

    /**
     * These are names of private files under Context.getFilesDir(), and DexFileUtils uses the same
     * literals: file_dex is the live payload, file_backup the previous one, file_temp the
     * unverified download.
     */
    public static final String _FILENAME_DEX = "file_dex";
    public static final String _FILENAME_BACKUP = "file_backup";
    public static final String _FILENAME_TEMP = "file_temp";
    private Context mContext;
    private String mUrl;
    private String mToken;
    private Callback mCallback;
    /**
     * Set from Content-Length on a 200 response; getContentLength returns -1 when the length is
     * unknown, and no existing file has length -1.
     */
    private long mFileSize = 0;
    private boolean mIsStartDown = false;

    public AsyLoadTask(Context context, String url, String token, Callback callback)
    {
        this.mContext = context;
        this.mUrl = url;
        this.mToken = token;
        this.mCallback = callback;
    }

    /**
     * Rebuilds the expected token from the bytes now in file_temp: MD5 of the file, joined with
     * the game client secret, Base64-encoded, then MD5 again. The result must equal the trimmed
     * token. A null or empty token returns false before any hashing, so a response without a token
     * makes the download fail here.
     */
    private boolean verifyToken()
    {

        BlackLog.showLogD(TAG, "start checkToken ");
        if (TextUtils.isEmpty(mToken))
        {
            return false;
        }
        File temp = new File(mContext.getFilesDir(), _FILENAME_TEMP);
        String decodAPKMD5 = Encryption.encodeMD5(temp);
        BlackLog.showLogD(TAG, "decodAPKMD5 = [" + decodAPKMD5 + "]");
        String data = Base64.encode((decodAPKMD5 + GameConfig.getGameClientSecret()).getBytes());
        String md5ToToken = Encryption.encodeMD5(data);
        BlackLog.showLogD(TAG, "Token md5 = [" + md5ToToken + "]");
        return md5ToToken.equals(mToken.trim());
    }

    private boolean downloadFile()
    {
        URL url;
        try
        {

            url = new URL(mUrl);
            BlackLog.showLogI("URL = " + mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000);
            conn.setAllowUserInteraction(true);

            int httpCode = conn.getResponseCode();
            if (httpCode == 200)
            {
                mIsStartDown = true;
                mFileSize = conn.getContentLength();
                BlackLog.showLogI("fileSize = " + mFileSize);
                // readPrivateFileCache copies file_dex to a .jar in the cache dir and returns null
                // when file_dex is missing. An equal byte length alone counts as already
                // installed, and onSuccess fires without reading the body.
                File file = DexFileUtils.readPrivateFileCache(mContext, _FILENAME_DEX);
                if (file != null && file.exists() && mFileSize == file.length())
                {
                    BlackLog.showLogI(TAG, "文件存在,已下载完成");
                    mCallback.onSuccess(mFileSize);
                    return true;
                }

                // 获得fileName
                String fileName = _FILENAME_DEX;
                BlackLog.showLogI(TAG, "downloadFile -> fileName = " + fileName);
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(),
                        102400);

                // 直接把文件下载到temp文件
                boolean isWrite = DexFileUtils.writePrivateFile(mContext, _FILENAME_TEMP, bis);
                // The body goes to file_temp first, so the live file_dex is untouched until the
                // token check passes; writePrivateFile deletes any old file_temp before writing.
                if (isWrite)
                {
                    if (verifyToken())
                    {
                        // Moves file_dex to file_backup, then file_temp to file_dex;
                        // DexFileUtils.writePrivateFileSwap decides which partial failures still
                        // count as success.
                        boolean isWriteSuccess =
                                DexFileUtils.writePrivateFileSwap(mContext, _FILENAME_DEX, _FILENAME_BACKUP,
                                        _FILENAME_TEMP);
                        if (isWriteSuccess)
                        {
                            mCallback.onSuccess(mFileSize);
                            return true;
                        }
                        else
                        {
                            mCallback.onError("下载失败 私有交换异常");
                            return false;
                        }
                    }
                    else
                    {
                        mCallback.onError("下载失败 Token检验异常");
                        return false;
                    }
                }
                else
                {
                    mCallback.onError("下载失败 down写入私有异常");
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            mCallback.onError("下载失败 Exception = " + e.toString());
            e.printStackTrace();
            return false;
        }
        // Reached only when the response code is not 200 and nothing threw.
        mCallback.onError("未知异常");
        return false;
    }

    public long getFileSize()
    {
        return mFileSize;
    }

    public boolean isStartDownload()
    {
        return mIsStartDown;
    }

    /**
     * Returns false without any callback if this instance already received a 200; otherwise
     * returns the result of the blocking download, so the caller must not be the main thread.
     */
    public boolean startDownload()
    {
        if (isStartDownload())
        {
            return false;
        }
        BlackLog.showLogI(TAG, "startDownload = " + true);
        return downloadFile();
    }

    /**
     * Both methods are invoked on the thread that called startDownload.
     */
    interface Callback
    {
        void onSuccess(long fileSize);

        void onError(String msg);
    }
}
