/*
 * Defines the general request types the SDK sends, layered so that parameters accumulate.
 * BaseUserRequest adds user_id, GameInfoRequest adds the current game, server and role from the
 * RoleInfo singleton, and each leaf adds its own keys and picks its endpoint from ApiUrls. Every
 * buildRequestParams override first calls super and then puts its own keys, so a subclass key with
 * the same name replaces the parent's value. EmptyResponse wraps a reply without reading any data
 * fields.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.data.ApkUtils;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.thirdparty.adjust.AdjustApi;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class CommonRequests {

    /**
     * Sends only user_id plus the base parameters, to the active URL.
     */
    public static class InitRequest extends BaseUserRequest {
        public InitRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getActiveUrl();
        }
    }

    /**
     * Reports the push id and token together with the game and role data. A token given to the
     * constructor wins; when it is null or empty, buildRequestParams fetches one from FirebaseApi
     * and stores it in the field, so later builds reuse the fetched value.
     */
    public static class PushRequest extends GameInfoRequest {

        /*** key 推送id*/
        private final String PUSH_ID_KEY = "push_id";
        /*** key 推送令牌*/
        private final String PUSH_TOKEN_KEY = "push_token";
        private String pushToken;

        public PushRequest(Context context, String pushToken) {
            super(context);
            this.pushToken = pushToken;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            // The push id is read fresh from FirebaseApi on each build rather than stored.
            paramsMap.put(PUSH_ID_KEY, FirebaseApi.getInstance().getPushId());
            if (TextUtils.isEmpty(pushToken)) {
                pushToken = FirebaseApi.getInstance().getPushToken();
            }
            paramsMap.put(PUSH_TOKEN_KEY, pushToken);
            // Building the parameters also forwards the token to AdjustApi, so every call to
            // buildRequestParams repeats that update.
            AdjustApi.getInstance().updatePushToken(pushToken, mCtx);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getPushTokenUrl();
        }

        /**
         * Replaces the user id captured at construction. An empty id is refused and returns false,
         * keeping the old value.
         */
        public boolean updateUserId(String userId) {
            if (TextUtils.isEmpty(userId)) return false;
            this.userId = userId;
            return true;
        }
    }

    /**
     * Adds the role snapshot read from RoleInfo at build time, not at construction, so a request
     * built after a role change carries the new values.
     */
    public static class GameInfoRequest extends BaseUserRequest {

        public GameInfoRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("game_name", RoleInfo.getInstance().getGameName());
            paramsMap.put("server_id", RoleInfo.getInstance().getServerId());
            paramsMap.put("server_name", RoleInfo.getInstance().getServerName());
            paramsMap.put("role_id", RoleInfo.getInstance().getRoleId());
            paramsMap.put("role_name", RoleInfo.getInstance().getRoleName());
            paramsMap.put("role_level", RoleInfo.getInstance().getRoleLevel());
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return "";
        }
    }

    /**
     * Root of the user-scoped requests; the user name is read once from UserInfoManager in the
     * constructor and sent as user_id.
     */
    public static class BaseUserRequest extends BaseEntity.Request {

        protected String userId;

        public BaseUserRequest(Context context) {
            super(context);
            // This is a snapshot: a later change in UserInfoManager does not reach this field
            // unless a subclass overwrites it, as PushRequest.updateUserId does.
            userId = UserInfoManager.getInstance().getUserName();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("user_id", userId);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return "";
        }

        /**
         * True when the captured user id is non-empty, so callers can tell whether the request
         * would carry a user.
         */
        public boolean isHaveUserId() {
            return !TextUtils.isEmpty(userId);
        }

    }

    /**
     * Error report carrying the code and message of an ErrorInfo. info must be non-null, and both
     * values are copied in the constructor, so later changes to info are not sent.
     */
    public static class ErrorRequest extends GameInfoRequest {
        private final String ERROR_CODE_KEY = "error_code";
        private final String ERROR_MSG_KEY = "error_msg";

        private int state;
        private String msg;

        public ErrorRequest(Context context, ErrorInfo info) {
            super(context);
            this.state = info.getState();
            this.msg = info.getMsg();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            // The int code is sent as a decimal string, e.g. state -1 becomes "-1".
            paramsMap.put(ERROR_CODE_KEY, "" + state);
            paramsMap.put(ERROR_MSG_KEY, msg);
            return paramsMap;
        }


        @Override
        public String getRequestUrl() {
            return "";
        }
    }

    /**
     * Same parameters as ErrorRequest, posted to the login error log URL.
     */
    public static class ErrorLogRequest extends ErrorRequest {
        public ErrorLogRequest(Context context, ErrorInfo info) {
            super(context, info);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getLoginErrorLogUrl();
        }
    }

    /**
     * Same parameters as ErrorRequest, posted to the pay error log URL.
     */
    public static class ErrorUploadRequest extends ErrorRequest {
        public ErrorUploadRequest(Context context, ErrorInfo info) {
            super(context, info);
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getPayErrorLogUrl();
        }
    }


    public static class EmptyResponse extends BaseEntity.Response {
        public EmptyResponse(String responseStr) {
            super(responseStr);
        }
    }

    /**
     * Free-form log entry: the type and content strings are sent as given, alongside the user,
     * game and role fields.
     */
    public static class LogInfoRequest extends GameInfoRequest {
        private static final String LOGINFO_TYPE_KEY = "loginfo_type";
        private static final String LOGINFO_CONTENT_KEY = "loginfo_content";

        String logInfoType, logInfoContent;

        public LogInfoRequest(Context context, String logInfoType, String logInfoContent) {
            super(context);
            this.logInfoType = logInfoType;
            this.logInfoContent = logInfoContent;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put(LOGINFO_TYPE_KEY, logInfoType);
            paramsMap.put(LOGINFO_CONTENT_KEY, logInfoContent);
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getGoogleLogUrl();
        }
    }

    /**
     * Share event report. channel selects the endpoint instead of being sent as a parameter, while
     * type and state go out as fields.
     */
    public static class ShareRequest extends GameInfoRequest {
        protected String channel;
        protected String type;
        protected int state;

        public ShareRequest(Context context, String channel, String type, int state) {
            super(context);
            this.channel = channel;
            this.type = type;
            this.state = state;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("type", type);
            // state normally takes a ShareStatus value, so it is sent as "0" for a call or "1" for
            // a completed share.
            paramsMap.put("state", state + "");
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            // The channel is concatenated straight onto the base URL with no separator, so channel
            // "x" yields the advert type URL followed directly by x.
            return ApiUrls.getAdvertTypeUrl() + channel;
        }

        /**
         * Values for the state argument.
         */
        public interface ShareStatus {
            int CALL = 0;
            int COMPLETE_SUCCESS = 1;
        }

        /**
         * Values for the type argument, sent unchanged as the type field.
         */
        public interface ShareContentType {
            String LIKEPAGE = "likepage";
            String SHARELINK = "sharelink";
            String APPINVITE = "appinvite";
            String SHAREPHOTO = "sharephoto";
            String SHAREVIDEO = "sharevideo";
            String SHAREMEDIA = "sharemedia";
            String SHARETEXT = "sharetext";
        }

        /**
         * Values meant for the channel argument, which end up at the end of the request URL.
         */
        public interface SharePlatform {
            String FACEBOOK = "facebook";
            String MESSENGER = "messenger";
            String TWITTER = "twitter";
        }
    }

    /**
     * Sends guest_token, the value that the inherited getGuestToken returns for the guest id given
     * at construction.
     */
    public static class GuestTokenRequest extends GameInfoRequest {
        private String guestId;

        public GuestTokenRequest(Context context, String guestId) {
            super(context);
            this.guestId = guestId;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put("guest_token", getGuestToken(guestId));
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getCleanLogDataUrl();
        }
    }

    /**
     * Sends the package name that ApkUtils.getInstallMarkerPackageName returns for mCtx, read at
     * build time, to the init URL.
     */
    public static class InstallMarkerRequest extends BaseUserRequest {

        private static final String INSTALL_MARKER_KEY = "install_marker";

        public InstallMarkerRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put(INSTALL_MARKER_KEY, ApkUtils.getInstallMarkerPackageName(mCtx));
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getInitUrl();
        }
    }

}
