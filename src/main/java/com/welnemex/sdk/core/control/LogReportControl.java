/*
 * Sends analytics and state reports to the server through RequestControl. Every report goes
 * through sendReportAsync, which can require a user id and maps the raw reply to success, error or
 * cancel on an optional callback. One-time activation and install reports are sent on each call
 * until a success clears their preference flag. Those reports and role info reports are saved to
 * ReportStorage when the network gives no response, so reRequestStoredReports can process them
 * later. A background thread, started by startRoleOnlineHelper and stopped by
 * stopRoleOnlineHelper, sends periodic online and role-online reports while a context is stored.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.CommonRequests;
import com.welnemex.sdk.core.api.Ads;
import com.welnemex.sdk.core.api.RecordScreenEvents;
import com.welnemex.sdk.core.api.ReportRequests;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.common.storage.ReportStorage;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.util.FileDownloader;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

import java.util.HashMap;

/**
 * 应用激活上报
 * 安装游戏上报
 * 上下线上报（每次上线/下线都要上报）
 * 分享登录等离线上报（游戏无网络异常也需要上报）
 */

public class LogReportControl {
    private final static String TAG = "LogReportControl";

    /**
     * 充值发起异常上报
     */
    public static void reportUserPayError(final Context ctx, ErrorInfo error) {
        // Pay errors are sent even when there is no user id, and the outcome is ignored.
        if (ctx == null || error == null) {
            return;
        }
        BlackLog.showLogD("user pay error is called");
        CommonRequests.ErrorUploadRequest req = new CommonRequests.ErrorUploadRequest(ctx, error);
        sendReportAsync(req, false, new ISDK.Callback<CommonRequests.EmptyResponse>() {
            @Override
            public void onSuccess(CommonRequests.EmptyResponse result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(ErrorInfo error) {

            }
        });
    }

    /**
     * 激活
     */
    public static void activeDevice(final Context ctx) {
        if (ctx == null) {
            return;
        }
        // FirstLogin stays true until an activation succeeds, so every call before then sends the
        // request again. Failures never clear the flag.
        boolean first = PrefsStore.getBoolean(ctx, "FirstLogin", true);
        if (first) {
            BlackLog.showLogD("active the device is called");
            final CommonRequests.InitRequest request = new CommonRequests.InitRequest(ctx);
            sendReportAsync(request, false, new ISDK.Callback<CommonRequests.EmptyResponse>() {

                @Override
                public void onSuccess(CommonRequests.EmptyResponse emptyResponse) {
                    // ActiveTime stores the start of today as returned by EventControl, not the
                    // exact moment of success.
                    PrefsStore.putBoolean(ctx, "FirstLogin", false);
                    PrefsStore.putLong(ctx, "ActiveTime", EventControl.getTodayStartTime());


                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(ErrorInfo error) {
                    // Only no-response and CODE_1019 failures are saved for resend. Other errors,
                    // including unsuccessful server replies, are dropped.
                    if (error.getState() == ErrorCodes.CODE_NO_RESPONSE || error.getState() == ErrorCodes.CODE_1019) {

                        ReportStorage storage = new ReportStorage(ctx);
                        storage.save(request.getRequestUrl(), request.getResendEncodedRequestParams());
                        storage.close();
                    }
                }
            });
        } else {
            BlackLog.showLogI("非应用安装后首次拉起登录窗口，不调用 Active接口");
        }
    }

    /**
     * 获取 Firebase 推送 token 后上报
     */
    public static void reportFirebasePushToken(final Context ctx) {
        // The token obtained here is forwarded to reportFirebaseUserId. If the request has no user
        // id, that method fills in the last login user id.
        FirebaseApi.getInstance().getPushTokenNew(new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                reportFirebaseUserId(ctx, token);
                BlackLog.showLogI(TAG, "reportFirebasePush onSuccess pushToken = " + token);
            }

            @Override
            public void onCancel() {
                BlackLog.showLogD(TAG, "reportFirebasePush onCancel");
            }

            @Override
            public void onError(ErrorInfo error) {
                BlackLog.showLogE(TAG, "reportFirebasePush onError");
            }
        });
    }

    /**
     * 初始化
     */
    public static void initDevice(final Context ctx) {
        // Follows the same first-run pattern as activeDevice, with its own FirstGame flag that
        // only a success clears.
        boolean first = PrefsStore.getBoolean(ctx, "FirstGame", true);
        if (!first) {
            return;
        }
        BlackLog.showLogD("init the device is called");
        final CommonRequests.InstallMarkerRequest request = new CommonRequests.InstallMarkerRequest(ctx);
        sendReportAsync(request, false, new ISDK.Callback<CommonRequests.EmptyResponse>() {

            @Override
            public void onSuccess(CommonRequests.EmptyResponse emptyResponse) {
                PrefsStore.putBoolean(ctx, "FirstGame", false);

            }

            @Override
            public void onError(ErrorInfo error) {
                if (error.getState() == ErrorCodes.CODE_NO_RESPONSE || error.getState() == ErrorCodes.CODE_1019) {
                    ReportStorage storage = new ReportStorage(ctx);
                    storage.save(request.getRequestUrl(), request.getResendEncodedRequestParams());
                    storage.close();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 上行
     */
    private static Context roleOnlineContext;  // 地址可能是临时的 注意使用
    /**
     * The single worker thread that runs roleOnlineTask. It is set on start and reset to null by a
     * stop that finds it alive.
     */
    private static Thread roleOnlineThread;
    /**
     * Cycle counter for the online thread. -1 means no pass has run since the last start or stop;
     * the first pass brings it to 0 and triggers a role report.
     */
    public static int reportCounter = -1;
    /**
     * One role online report per 4 loop passes. With the 225000 ms sleep, that is one report every
     * 900000 ms, or 15 minutes.
     */
    private static final int REPORT_CYCLE = 4;

    /**
     * Sends a game report only when RoleInfo holds complete role data. Because sendReport checks
     * the user id, the report is also dropped when the request has no user id.
     */
    private static void reportRoleOnline(Context context) {
        BlackLog.showLogD("RoleOnlineReport come ");
        if (!RoleInfo.getInstance().isRoleInfoComplete()) {
            BlackLog.showLogE("RoleOnlineReport AllDataNotEmpty false");
            return;
        }

        ReportRequests.GameReportRequest gameReportRequest = new ReportRequests.GameReportRequest(context);
        sendReport(gameReportRequest, null);
    }


    private static Runnable roleOnlineTask = new Runnable() {

        @Override
        public void run() {
            // Each pass that finds a context reports the online event, then advances the counter.
            // The flag passed is true only on the first pass after a start, while the counter is
            // still -1.
            while(!Thread.currentThread().isInterrupted()) {
                if(roleOnlineContext != null) {
                    // 在线满90分钟埋点
                    EventControl.reportOnlineOver90Minutes(roleOnlineContext,reportCounter < 0 );
                    reportCounter += 1;
                    // Trace: -1 becomes 0 and reports at once; 1, 2 and 3 skip; 4 reports and
                    // resets to 0. So role reports go out on the first pass and on every fourth
                    // pass after it.
                    if (reportCounter % REPORT_CYCLE == 0) {
                        reportCounter = 0;
                        reportRoleOnline(roleOnlineContext);
                    }

                    try {
                        // An interrupt ends the loop, here or at the loop check;
                        // stopRoleOnlineHelper depends on it.
                        Thread.sleep(225000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Token发放异常上报
     */
    public static void reportUserLoginError(final Context ctx, ErrorInfo error) {
        if (ctx == null || error == null) {
            return;
        }
        // Messages whose first 12 characters are "User cancels" count as a user cancel and are not
        // reported. For example, "User cancels login" is skipped, while any message shorter than
        // 12 characters is always reported.
        String errorMsg = error.getMsg();
        if ( errorMsg.length() >= 12 ) {
            if (errorMsg.substring(0, 12).equals("User cancels")) {
                BlackLog.showLogI("user login is cancel , not error");
                return;
            }
        }
        BlackLog.showLogD("user login error is called");
        CommonRequests.ErrorLogRequest req = new CommonRequests.ErrorLogRequest(ctx,error);
        // Like pay errors, login errors are sent without a user id check.
        sendReportAsync(req, false, new ISDK.Callback<CommonRequests.EmptyResponse>() {
            @Override
            public void onSuccess(CommonRequests.EmptyResponse result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(ErrorInfo error) {

            }
        });
    }

    /**
     * 开启上行
     */
    public static void startRoleOnlineHelper(Context context) {
        // Starting does nothing while a context is already stored, so repeated starts neither
        // replace the context nor spawn a second thread.
        if (roleOnlineContext == null) {
            roleOnlineContext = context;
            if(roleOnlineThread == null) {
                roleOnlineThread = new Thread(roleOnlineTask);
            }
            BlackLog.showLogI("startRoleOnlineHelper mThread.isAlive = " + roleOnlineThread.isAlive());
            // An existing thread object is reused, and it is started only when it is not alive.
            if(!roleOnlineThread.isAlive()) {
                roleOnlineThread.start();
                BlackLog.showLogI("startRoleOnlineHelper mThread.start = " + roleOnlineThread.isAlive());
            }
            BlackLog.showLogE("startRoleOnlineHelper success ");

        } else {
            BlackLog.showLogE("startRoleOnlineHelper fail ");
        }
    }

    /**
     * 停止上行
     */
    public static void stopRoleOnlineHelper() {
        // Stopping without a stored context does nothing.
        if(roleOnlineContext != null) {
            if(roleOnlineThread == null) {
                roleOnlineThread = new Thread(roleOnlineTask);
            }
            BlackLog.showLogI("stopRoleOnlineHelper mThread.isAlive = " + roleOnlineThread.isAlive());
            if(roleOnlineThread.isAlive()) {
                // The reference is dropped after the interrupt, so the next start creates a fresh
                // thread.
                roleOnlineThread.interrupt();
                BlackLog.showLogI("stopRoleOnlineHelper mThread.interrupt = " + roleOnlineThread.isAlive());
                roleOnlineThread = null;
            }
            // Resetting to -1 means the next start's first pass sends the first-pass flag again
            // and reports role online immediately. The closing online event here is sent with
            // false.
            reportCounter = -1;
            EventControl.reportOnlineOver90Minutes(roleOnlineContext,false );
            roleOnlineContext = null;
            BlackLog.showLogE("stopRoleOnlineHelper success ");

        } else {
            BlackLog.showLogE("stopRoleOnlineHelper fail ");
        }
    }

    /**
     * 分享登录日志上报

     */
    public static void reportRoleInfo(Context ctx, String tag, final ISDK.Callback<String> callback) {
        // Sent with a user id check, so with no user id the caller gets onCancel and nothing is
        // stored for resend.
        final ReportRequests.ReportTypeRequest req = new ReportRequests.ReportTypeRequest(ctx, tag);
        sendReport(req, new ISDK.Callback<CommonRequests.EmptyResponse>() {
            @Override
            public void onSuccess(CommonRequests.EmptyResponse result) {
                if (callback != null) {
                    // Success reaches the caller as an empty string; the reply body is not passed
                    // on.
                    callback.onSuccess("");
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }

                // After the caller is notified, no-response and CODE_1019 failures are saved for
                // resend.
                if (error.getState() == ErrorCodes.CODE_NO_RESPONSE || error.getState() == ErrorCodes.CODE_1019) {
                    ReportStorage storage = new ReportStorage(ctx);
                    storage.save(req.getRequestUrl(), req.getResendEncodedRequestParams());
                    storage.close();
                }
            }
        });
    }

    /**
     * 简单事件上报日志统计
     */
    public static void reportEvent(Context ctx, String tag, String message, int state) {
        // This report and the ones below all go through sendReport. Each is dropped when the
        // request has no user id, and no callback tells the caller.
        CommonRequests.ShareRequest shareRequest = new CommonRequests.ShareRequest(ctx, tag, message, state);
        sendReport(shareRequest, null);
    }

    public static void reportEventWithExtra(Context ctx, String adsType, String adsPosition, String adsEvent, int state) {
        Ads.AdsEventRequest request = new Ads.AdsEventRequest(ctx, adsType, adsPosition, adsEvent, state);
        sendReport(request, null);
    }

    public static void reportTimedEvent(Context ctx, String event, int result, long duration, long fileSize) {
        RecordScreenEvents.RecordScreenRequest request = new RecordScreenEvents.RecordScreenRequest(ctx, event, result, duration, fileSize);
        sendReport(request, null);
    }

    public static void reportFirebaseUserId(Context ctx, String user_pseudo_id) {
        CommonRequests.PushRequest pushReq = new CommonRequests.PushRequest(ctx, user_pseudo_id);
        // When the push request has no user id, the last login user id is filled in. If that is
        // empty too, the user id check in sendReport cancels the send.
        if (!pushReq.isHaveUserId()) {
            BlackLog.showLogE(TAG, "Report FireBase user id is Empty");
            String lastLoginUserId = AccountControl.getLastLoginUserId(ctx);
            pushReq.updateUserId(lastLoginUserId);
            BlackLog.showLogI(TAG, "Report FireBase user id is updateUserId -> " + lastLoginUserId);
        }
        sendReport(pushReq, null);
    }


    /**
     * 日志记录和上报
     *
     * @param tag 标签，例如：market:初始化 , sdk:初始化
     * @param content 日志文本内容，例如：googleplay:初始化开始
     */
    public static void reportRecord(Context ctx, String tag, String content) {
        CommonRequests.BaseUserRequest request = new CommonRequests.LogInfoRequest(ctx, tag, content);
        sendReport(request, null);
    }

    /**
     * 用户登陆信息上报
     */
    public static void reportLoginInfo(final Context ctx, String tokenStr) {
        // Sent without a user id check and without a callback. clearAppOpenId uses it to report
        // the removed app guest id.
        CommonRequests.GuestTokenRequest request = new CommonRequests.GuestTokenRequest(ctx, tokenStr);
        sendReportAsync(request, false, null);
    }

    // 检查 userId，为空则取消上报
    private static void sendReport(CommonRequests.BaseUserRequest request, ISDK.Callback<CommonRequests.EmptyResponse> callback) {
        // Always checks the user id. Reports that must go out without one call sendReportAsync
        // with false directly.
        sendReportAsync(request, true, callback);
    }

    /**
     * 发送上报到服务器通用请求
     *
     * @param request 请求参数设置
     * @param checkUserId 是否需要检查 userId
     * @param callback 状态回调
     */
    private static void sendReportAsync(final CommonRequests.BaseUserRequest request, boolean checkUserId, final ISDK.Callback<CommonRequests.EmptyResponse> callback) {
        BlackLog.showLogD("LogRequest reportAsync() is called");
        // A missing user id ends the call with onCancel before any request is made.
        if (checkUserId && !request.isHaveUserId()) {
            BlackLog.showLogE(TAG, "Report user id is Empty");
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity.Response response = new BaseEntity.Response(result);
                // A reply that arrives but is not a success becomes onError with the error parsed
                // from it. So callers see transport failures and server failures through the same
                // path.
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(new CommonRequests.EmptyResponse(result));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getError());
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    static void reRequestStoredReports(final Context ctx) {
        BlackLog.showLogI("LogReportControl", "reRequestStart");
        // Runs on a new thread, so loading and processing the stored rows stays off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReportStorage storage = new ReportStorage(ctx);

                for (HashMap<String, String> report : storage.loadAll()) {
                    String id = report.get("_id");
                    String url = report.get("request_url");
                    String encParams = report.get("re_encoded_request_params");
                    String frequency = report.get("frequency");

                    // Rows without an _id cannot be updated or deleted, so they are skipped. A
                    // missing frequency counts as 0.
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    try {
                        int realId = Integer.parseInt(id);
                        int realFrequency = 0;
                        if (!TextUtils.isEmpty(frequency)){
                            realFrequency = Integer.parseInt(frequency);
                        }

                        // If FileDownloader.getCachedFile returns non-null for the stored URL and
                        // parameters, the row is deleted. If it returns null, the row is kept and
                        // its frequency goes to updateFrequency, whose result is logged.
                        if (FileDownloader.getCachedFile(url, encParams) == null) {
                            BlackLog.showLogI("LogReportControl", "update -> " + storage.updateFrequency(realId, realFrequency));
                        } else {
                            storage.delete(realId);
                        }
                    } catch (Exception e) {
                        // A bad number in _id or frequency, or any other failure, only logs a
                        // warning and moves on to the next row.
                        BlackLog.showLogW(e.toString());

                    }
                }
            }
        }).start();
    }
}
