/*
 * Fetches activity-event info and stores it in GamInfoManager. It then fetches each event's icon
 * into the cache on a background thread and records the local path of every icon that decodes as a
 * bitmap. The remaining request methods each build one request and pass the caller's callback
 * straight to RequestControl, so callers receive the raw response string. showEventDialog opens
 * the event dialog only when GamInfoManager holds data.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.download.callback.DownloadCallback;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.api.ActivityEvents.ActivityInfoRequest;
import com.welnemex.sdk.core.api.ActivityEvents.ActivityInfoResponse;
import com.welnemex.sdk.core.api.ActivityEvents.BindInvitePrizeRequest;
import com.welnemex.sdk.core.api.ActivityEvents.EventReportRequest;
import com.welnemex.sdk.core.api.ActivityEvents.InviteCodeRequest;
import com.welnemex.sdk.core.api.ActivityEvents.PrizeExchangeRequest;
import com.welnemex.sdk.core.ui.dialog.TextPromptDialog;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.List;

public class GameEventControl {

    public static void loadEventList(Context ctx) {
        ActivityInfoRequest request = new ActivityInfoRequest(ctx);
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // Cleared before the success check, so a failed response leaves no data and
                // isGamInfoEmpty becomes true.
                GamInfoManager.getInstance().clearGamInfo();
                ActivityInfoResponse response = new ActivityInfoResponse(result);
                if (response.isSuccess()) {
                    // All sixteen response fields are handed over in one call. The icon downloads
                    // start only afterwards because they read the event lists back from
                    // GamInfoManager.
                    GamInfoManager.getInstance().updateGamInfo(ctx, response.getFbLikeUrl(), response.getShareUrl(), response.getShareTitle(),
                            response.getShareDesc(), response.getInviteUrl(), response.getInviteTitle(), response.getInviteDesc(),
                            response.getInviteState(), response.getInviteCode(), response.getInvitedCode(), response.getLikeEventDesc(),
                            response.getLikeEventList(), response.getShareEventDesc(), response.getShareEventList(), response.getInviteEventDesc(),
                            response.getInviteEventList());
                    downloadEventIcons(ctx);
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

    private static void downloadEventIcons(final Context ctx) {
        // One thread walks the task, share and invite lists in that order, issuing each icon
        // download in turn; a null or empty list is skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<GamInfoManager.GamEvent> taskList = GamInfoManager.getInstance().getTaskEvents();
                if (taskList != null && taskList.size() > 0) {
                    for (GamInfoManager.GamEvent eventItem : taskList) {
                        downloadEventIcon(ctx, eventItem);
                    }
                }
                List<GamInfoManager.GamEvent> shareList = GamInfoManager.getInstance().getShareEvents();
                if (shareList != null && shareList.size() > 0) {
                    for (GamInfoManager.GamEvent eventItem : shareList) {
                        downloadEventIcon(ctx, eventItem);
                    }
                }
                List<GamInfoManager.GamEvent> inviteList = GamInfoManager.getInstance().getInviteEvents();
                if (inviteList != null && inviteList.size() > 0) {
                    for (GamInfoManager.GamEvent eventItem : inviteList) {
                        downloadEventIcon(ctx, eventItem);
                    }
                }
            }
        }).start();

    }

    /**
     * Icons live under the cache's EventIconImage folder, named by Encryption.encodeMD5 of the
     * image URL, so events sharing a URL share one file.
     */
    private static File getEventIconFile(Context context, String unicode) {
        return new File(
                context.getCacheDir() + File.separator + "EventIconImage",
                Encryption.encodeMD5(unicode)
        );
    }

    private static void downloadEventIcon(Context context, final GamInfoManager.GamEvent eventItem) {
        if (eventItem == null) {
            return;
        }
        // A null eventItem is skipped; otherwise its image URL is both the download source and,
        // through getEventIconFile, the basis of the target name.
        File targetFile = getEventIconFile(context, eventItem.eventImageUrl);
        FileDownloader.download(eventItem.eventImageUrl, targetFile, new DownloadCallback() {
            @Override
            public void onSuccess(File downFile, long fileSize) {
                BlackLog.showLogI("loadEventIconImage downloadFile onSuccess -> downFile:" + downFile.getAbsolutePath()+" fileSize:"+fileSize);
                // BitmapFactory.decodeFile returns null for a file it cannot decode, so only a
                // readable image has its path stored under the event's id. Download errors are
                // only logged.
                Bitmap bitmap = BitmapFactory.decodeFile(downFile.getAbsolutePath());
                if (bitmap != null) {
                    GamInfoManager.getInstance().putCustomParam(eventItem.eventId, downFile.getAbsolutePath());
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                BlackLog.showLogE("loadEventIconImage downloadFile onError -> " + error.toString());
            }
        });
    }


    /**
     * Sends an InviteCodeRequest built from inviteCode; the caller's callback receives the
     * unparsed result.
     */
    public static void fetchEventDetail(Context context, String inviteCode, ISDK.Callback<String> callback) {
        InviteCodeRequest request = new InviteCodeRequest(context, inviteCode);
        RequestControl.getInstance().request(request, callback);
    }

    public static void fetchEventTypes(Context context, ISDK.Callback<String> callback) {
        // Sends a BindInvitePrizeRequest; the response goes unparsed to the callback.
        BindInvitePrizeRequest request = new BindInvitePrizeRequest(context);
        RequestControl.getInstance().request(request, callback);

    }

    public static void joinEvent(Context context, String eventState, GamInfoManager.GamEvent eventItem, ISDK.Callback<String> callback) {
        // eventState and eventItem go into a PrizeExchangeRequest; as with the other request
        // methods, parsing is left to the callback.
        PrizeExchangeRequest request = new PrizeExchangeRequest(context, eventState, eventItem);
        RequestControl.getInstance().request(request, callback);

    }

    public static void claimEventReward(Context context, String eventId, String rewardType, ISDK.Callback<String> callback) {
        // Builds an EventReportRequest from eventId and rewardType and hands the caller's callback
        // straight to RequestControl.
        EventReportRequest request = new EventReportRequest(context, eventId, rewardType);
        RequestControl.getInstance().request(request, callback);
    }

    public static void showEventDialog(Activity activity){
        // The dialog opens only when isGamInfoEmpty is false; when it is true, the abnormal-data
        // toast is shown.
        if(GamInfoManager.getInstance()!=null&&!GamInfoManager.getInstance().isGamInfoEmpty()){
            TextPromptDialog.create(activity).load().show();
        } else {
            CustomLog.Toast(activity, R.string.vsdk_gam_abnormal_interface_data);
        }

    }
}
