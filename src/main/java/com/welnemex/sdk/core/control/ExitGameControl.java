/*
 * Shows the exit-game dialog on demand and, separately, prefetches an image for it. A banner
 * request runs through RequestControl, and when its response reports success, the image URL it
 * carries is downloaded on a new thread into the app cache. A failed response is only logged, and
 * request cancellation or errors are ignored.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.download.callback.DownloadCallback;
import com.welnemex.sdk.core.api.Misc.BannerRequest;
import com.welnemex.sdk.core.api.Misc.BannerResponse;
import com.welnemex.sdk.core.ui.dialog.ExitGameDialog;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;

public class ExitGameControl {

    /**
     * Builds the dialog for the given activity and shows it at once; the callback goes to the
     * dialog, which decides when to call it.
     */
    public static void showExitGameDialog(Activity activity, ISDK.ExitGameCallback callback) {
        ExitGameDialog
                .create(activity)
                .setCallback(callback)
                .show();
    }

    public static void loadExitResources(Context context) {
        BannerRequest request = new BannerRequest(context);
        BlackLog.showLogD("getExitResources is called");
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                BannerResponse response = new BannerResponse(result);
                if (response.isSuccess()) {
                    final String imageUrl = response.getImageUrl();
                    BlackLog.showLogD("getExitResources On ->  imageUrl:" + imageUrl);
                    // The cache file name is fixed, so every successful banner response aims its
                    // download at the same path.
                    final File targeFile = new File(context.getCacheDir(), "exitgamedialog_image.jpg");
                    // The download call is made from its own thread, not the request callback's
                    // thread. Its outcome is only logged, and nothing here waits for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileDownloader.download(imageUrl, targeFile, new DownloadCallback() {
                                @Override
                                public void onSuccess(File downFile, long fileSize) {
                                    BlackLog.showLogI("getExitResources downloadFile onSuccess -> downFile:" + downFile.getAbsolutePath() + " fileSize:" + fileSize);
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    BlackLog.showLogE("getExitResources downloadFile onError -> " + error.toString());
                                }
                            });
                        }
                    }).start();
                } else {
                    BlackLog.showLogI("getExitResources Off ");
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(ErrorInfo error) {

            }

        });
    }
}
