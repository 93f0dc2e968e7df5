/*
 * Builds the like, share and invite activity requests for the GAM host and parses their replies.
 * ActivityInfoRequest fills user and role fields from the UserInfoManager and RoleInfo singletons.
 * Every other request here extends it, adds an event, prize, invite code or nothing, and picks its
 * method in the query string. ActivityInfoResponse turns three optional event groups into
 * GamInfoManager.GamEvent lists, and EventRefreshResponse parses one event and passes it to the
 * matching GamInfoManager update. ActivityShareRequest names no URL; it turns the same parameters
 * into a query suffix appended to a link the caller supplies.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.session.RoleInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEvents {

    /**
     * These values are sent under the event key by EventReportRequest and are matched against the
     * parsed event type in EventRefreshResponse.refreshEventList.
     */
    public static class EventChannel {

        public static final String LIKE = "like";
        public static final String SHARE = "share";
        public static final String INVITE = "invite";
    }

    /**
     * Passed to EventReportRequest as its action and sent there under the "type" key.
     */
    public static class EventAction {

        public static final String COMPLETE = "complete";
        public static final String CLICK = "click";
    }

    /**
     * Shared key: PrizeExchangeRequest and EventReportRequest write it, and EventRefreshResponse
     * reads it back.
     */
    private static final String EVENT_KEY = "event";

    /**
     * Written by InviteCodeRequest and ActivityShareRequest, and read by ActivityInfoResponse for
     * the user's own invite code.
     */
    private static final String INVITE_CODE_KEY = "invite_code";

    /**
     * The same item keys are read from each list entry in ActivityInfoResponse and from the
     * top-level data in EventRefreshResponse.
     */
    public static final String ITEM_EVENT_ID = "item_event_id";
    public static final String ITEM_EVENT_STATE = "item_event_state";
    public static final String ITEM_EVENT_TASK = "item_event_task";
    public static final String ITEM_EVENT_PRIZE = "item_event_prize";
    public static final String ITEM_EVENT_IMAGE = "item_event_image";
    public static final String ITEM_EVENT_TARGET = "item_event_target";
    public static final String ITEM_EVENT_VALUE = "item_event_value";
    public static final String ITEM_EVENT_CERT = "item_event_cert";

    /**
     * State codes for a GamEvent; STATE_NONE is also the value used when an item carries no state.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 2;

    /**
     * Base for every activity request: adds user and role fields to the common parameters, all
     * read from the singletons when the map is built.
     */
    public static class ActivityInfoRequest extends BaseEntity.Request {

        public ActivityInfoRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            // The user_id parameter is filled from UserInfoManager.getUserName.
            requestParams.put("user_id", UserInfoManager.getInstance().getUserName());
            requestParams.put("game_name", RoleInfo.getInstance().getGameName());
            requestParams.put("server_id", RoleInfo.getInstance().getServerId());
            requestParams.put("server_name", RoleInfo.getInstance().getServerName());
            requestParams.put("role_id", RoleInfo.getInstance().getRoleId());
            requestParams.put("role_name", RoleInfo.getInstance().getRoleName());
            requestParams.put("role_level", RoleInfo.getInstance().getRoleLevel());
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            // Subclasses change only the method name in this query string; the host comes from
            // IConfig.getGamHost.
            return IConfig.getGamHost() + "?method=gamActivity.getInfo";
        }
    }

    /**
     * Reads the share and invite texts and links, the invite state and codes, and three event
     * groups, each group an object with a desc string and a list array.
     */
    public static class ActivityInfoResponse extends BaseEntity.Response {

        private static final String FB_LIKE_URL_KEY = "fb_like_url";

        private static final String LIKE_EVENT_KEY = "like_event";
        private static final String SHARE_URL_KEY = "share_url";
        private static final String SHARE_TITLE_KEY = "share_title";
        private static final String SHARE_DESC_KEY = "share_desc";
        private static final String SHARE_EVENT_KEY = "share_event";
        private static final String INVITE_URL_KEY = "invite_url";
        private static final String INVITE_TITLE_KEY = "invite_title";
        private static final String INVITE_DESC_KEY = "invite_desc";
        private static final String INVITE_EVENT_KEY = "invite_event";
        private static final String INVITE_STATE_KEY = "invite_state";
        private static final String INVITED_CODE_KEY = "invited_code";

        private static final String DESC_KEY = "desc";
        private static final String LIST_KEY = "list";

        private String fbLikeUrl;

        /**
         * The three lists stay null unless their group is present and its list has at least one
         * entry, so callers must check for null rather than for an empty list.
         */
        private List<GamInfoManager.GamEvent> likeEventList;
        private String likeEventDesc;

        private String shareUrl;
        private String shareTitle;
        private String shareDesc;
        private List<GamInfoManager.GamEvent> shareEventList;
        private String shareEventDesc;

        private String inviteUrl;
        private String inviteTitle;
        private String inviteDesc;
        private List<GamInfoManager.GamEvent> inviteEventList;
        private String inviteEventDesc;
        private int inviteState;        //invite_state
        private String inviteCode;      //invite_code
        private String invitedCode;      //invited_code

        public ActivityInfoResponse(String data) {
            super(data);
        }

        public String getFbLikeUrl() {
            return fbLikeUrl;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getInviteDesc() {
            return inviteDesc;
        }

        public String getInviteEventDesc() {
            return inviteEventDesc;
        }

        public List<GamInfoManager.GamEvent> getInviteEventList() {
            return inviteEventList;
        }

        public int getInviteState() {
            return inviteState;
        }

        public String getInviteTitle() {
            return inviteTitle;
        }

        public String getInviteUrl() {
            return inviteUrl;
        }

        public String getInvitedCode() {
            return invitedCode;
        }

        public String getLikeEventDesc() {
            return likeEventDesc;
        }

        public List<GamInfoManager.GamEvent> getLikeEventList() {
            return likeEventList;
        }

        public String getShareDesc() {
            return shareDesc;
        }

        public String getShareEventDesc() {
            return shareEventDesc;
        }

        public List<GamInfoManager.GamEvent> getShareEventList() {
            return shareEventList;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            fbLikeUrl = dataJSON.optString(FB_LIKE_URL_KEY, "");
            shareUrl = dataJSON.optString(SHARE_URL_KEY, "");
            shareTitle = dataJSON.optString(SHARE_TITLE_KEY, "");
            shareDesc = dataJSON.optString(SHARE_DESC_KEY, "");
            inviteUrl = dataJSON.optString(INVITE_URL_KEY, "");
            inviteTitle = dataJSON.optString(INVITE_TITLE_KEY, "");
            inviteDesc = dataJSON.optString(INVITE_DESC_KEY, "");
            // A missing invite_state gives 0, the same value as STATE_NONE.
            inviteState = dataJSON.optInt(INVITE_STATE_KEY, 0);
            inviteCode = dataJSON.optString(INVITE_CODE_KEY, "");
            invitedCode = dataJSON.optString(INVITED_CODE_KEY, "");
            // Each group is parsed in its own try block, so a bad entry in the like group still
            // lets the share and invite groups parse.
            try {
                JSONObject likeEventJSON = dataJSON.optJSONObject(LIKE_EVENT_KEY);
                if (null != likeEventJSON) {
                    likeEventDesc = likeEventJSON.optString(DESC_KEY, "");
                    JSONArray likeEventArr = likeEventJSON.optJSONArray(LIST_KEY);
                    if (null != likeEventArr) {
                        // With "list":[{...},{...}] the list is created on the first pass and ends
                        // with 2 events; with "list":[] nothing is created and the getter returns
                        // null.
                        if (likeEventArr.length() > 0) {
                            for (int i = 0; i < likeEventArr.length(); i++) {
                                if (null == likeEventList) {
                                    likeEventList = new ArrayList<>();
                                }
                                // getJSONObject throws JSONException when an entry is not an
                                // object; the catch below then stops this group's loop, and the
                                // items added before it stay in the list.
                                JSONObject itemJSON = likeEventArr.getJSONObject(i);
                                GamInfoManager.GamEvent item = new GamInfoManager.GamEvent(
                                        itemJSON.optString(ITEM_EVENT_ID, ""),
                                        itemJSON.optInt(ITEM_EVENT_STATE, STATE_NONE),
                                        itemJSON.optString(ITEM_EVENT_TASK, ""),
                                        itemJSON.optString(ITEM_EVENT_PRIZE, ""),
                                        itemJSON.optString(ITEM_EVENT_IMAGE, ""),
                                        itemJSON.optInt(ITEM_EVENT_TARGET, 0),
                                        itemJSON.optInt(ITEM_EVENT_VALUE, 0),
                                        itemJSON.optString(ITEM_EVENT_CERT, "")
                                );
                                likeEventList.add(item);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // The error is only printed, so the response is left with whatever was parsed up
                // to that point.
                e.printStackTrace();
            }
            // Same steps as the like group, filling shareEventDesc and shareEventList.
            try {
                JSONObject shareEventJSON = dataJSON.optJSONObject(SHARE_EVENT_KEY);
                if (null != shareEventJSON) {
                    shareEventDesc = shareEventJSON.optString(DESC_KEY, "");
                    JSONArray shareEventArr = shareEventJSON.optJSONArray(LIST_KEY);
                    if (null != shareEventArr) {
                        if (shareEventArr.length() > 0) {
                            for (int i = 0; i < shareEventArr.length(); i++) {
                                if (null == shareEventList) {
                                    shareEventList = new ArrayList<>();
                                }
                                JSONObject itemJSON = shareEventArr.getJSONObject(i);
                                GamInfoManager.GamEvent item = new GamInfoManager.GamEvent(
                                        itemJSON.optString(ITEM_EVENT_ID, ""),
                                        itemJSON.optInt(ITEM_EVENT_STATE, STATE_NONE),
                                        itemJSON.optString(ITEM_EVENT_TASK, ""),
                                        itemJSON.optString(ITEM_EVENT_PRIZE, ""),
                                        itemJSON.optString(ITEM_EVENT_IMAGE, ""),
                                        itemJSON.optInt(ITEM_EVENT_TARGET, 0),
                                        itemJSON.optInt(ITEM_EVENT_VALUE, 0),
                                        itemJSON.optString(ITEM_EVENT_CERT, "")
                                );
                                shareEventList.add(item);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same steps again, filling inviteEventDesc and inviteEventList.
            try {
                JSONObject inviteEventJSON = dataJSON.optJSONObject(INVITE_EVENT_KEY);
                if (null != inviteEventJSON) {
                    inviteEventDesc = inviteEventJSON.optString(DESC_KEY, "");
                    JSONArray inviteEventArr = inviteEventJSON.optJSONArray(LIST_KEY);
                    if (null != inviteEventArr) {
                        if (inviteEventArr.length() > 0) {
                            for (int i = 0; i < inviteEventArr.length(); i++) {
                                if (null == inviteEventList) {
                                    inviteEventList = new ArrayList<>();
                                }
                                JSONObject itemJSON = inviteEventArr.getJSONObject(i);
                                GamInfoManager.GamEvent item = new GamInfoManager.GamEvent(
                                        itemJSON.optString(ITEM_EVENT_ID, ""),
                                        itemJSON.optInt(ITEM_EVENT_STATE, STATE_NONE),
                                        itemJSON.optString(ITEM_EVENT_TASK, ""),
                                        itemJSON.optString(ITEM_EVENT_PRIZE, ""),
                                        itemJSON.optString(ITEM_EVENT_IMAGE, ""),
                                        itemJSON.optInt(ITEM_EVENT_TARGET, 0),
                                        itemJSON.optInt(ITEM_EVENT_VALUE, 0),
                                        itemJSON.optString(ITEM_EVENT_CERT, "")
                                );
                                inviteEventList.add(item);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Claims the prize for one event, adding the event type plus the event's id and cert to the
     * activity parameters.
     */
    public static class PrizeExchangeRequest extends ActivityInfoRequest {

        private static final String EVENT_ID_KEY = "event_id";
        private static final String EVENT_CERT_KEY = "event_cert";

        private String eventType;
        private GamInfoManager.GamEvent eventItem;

        public PrizeExchangeRequest(Context context, String eventType, GamInfoManager.GamEvent data) {
            super(context);
            this.eventType = eventType;
            this.eventItem = data;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            requestParams.put(EVENT_KEY, eventType);
            // The event passed to the constructor must not be null here, because its fields are
            // read directly.
            requestParams.put(EVENT_ID_KEY, eventItem.eventId);
            requestParams.put(EVENT_CERT_KEY, eventItem.eventCert);
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getGamHost() + "?method=gamActivity.prizeExchange";
        }
    }

    /**
     * Reports a user action on a channel: channel is one of the EventChannel values and action one
     * of the EventAction values.
     */
    public static class EventReportRequest extends ActivityInfoRequest {

        private String eventName;
        private String reportType;

        public EventReportRequest(Context context, String channel, String action) {
            super(context);
            this.eventName = channel;
            this.reportType = action;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            requestParams.put(EVENT_KEY, eventName);
            requestParams.put("type", reportType);
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getGamHost() + "?method=gamActivity.report";
        }
    }

    /**
     * Parses one updated event from the top level of the data object, not from a list, together
     * with the channel it belongs to.
     */
    public static class EventRefreshResponse extends BaseEntity.Response {

        private String eventType;
        private GamInfoManager.GamEvent eventItem;

        public EventRefreshResponse(String data) {
            super(data);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            eventType = dataJSON.optString(EVENT_KEY, "");
            eventItem = new GamInfoManager.GamEvent(
                    dataJSON.optString(ITEM_EVENT_ID, ""),
                    dataJSON.optInt(ITEM_EVENT_STATE, STATE_NONE),
                    dataJSON.optString(ITEM_EVENT_TASK, ""),
                    dataJSON.optString(ITEM_EVENT_PRIZE, ""),
                    dataJSON.optString(ITEM_EVENT_IMAGE, ""),
                    dataJSON.optInt(ITEM_EVENT_TARGET, 0),
                    dataJSON.optInt(ITEM_EVENT_VALUE, 0),
                    dataJSON.optString(ITEM_EVENT_CERT, "")
            );

        }

        /**
         * Maps like to updateTaskEvent, share to updateShareEvent and invite to updateInviteEvent,
         * and returns the manager's result. Any other type gives false without touching the
         * manager; so does a call made before parsing, since a null eventType matches none of the
         * constants.
         */
        public boolean refreshEventList() {

            if (EventChannel.LIKE.equals(eventType)) {
                return GamInfoManager.getInstance().updateTaskEvent(eventItem);
            } else if (EventChannel.SHARE.equals(eventType)) {
                return GamInfoManager.getInstance().updateShareEvent(eventItem);
            } else if (EventChannel.INVITE.equals(eventType)) {
                return GamInfoManager.getInstance().updateInviteEvent(eventItem);
            }

            return false;
        }
    }

    /**
     * Submits an invite code, adding it under invite_code to the activity parameters.
     */
    public static class InviteCodeRequest extends ActivityInfoRequest {

        private String inviteCode;

        public InviteCodeRequest(Context context, String code) {
            super(context);

            inviteCode = code;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            requestParams.put(INVITE_CODE_KEY, inviteCode);
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getGamHost() + "?method=gamActivity.invite";
        }
    }

    /**
     * Sends only the inherited activity parameters; the bindInvitePrize method in the URL is the
     * only difference from ActivityInfoRequest.
     */
    public static class BindInvitePrizeRequest extends ActivityInfoRequest {

        public BindInvitePrizeRequest(Context context) {
            super(context);
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getGamHost() + "?method=gamActivity.bindInvitePrize";
        }
    }

    /**
     * Builds a query string for a share link instead of a request of its own; the invite code is
     * added only when asked for.
     */
    public static class ActivityShareRequest extends ActivityInfoRequest {

        private boolean includeInviteCode;

        public ActivityShareRequest(Context context) {
            // The one-argument form leaves the invite code out.
            this(context, false);
        }

        public ActivityShareRequest(Context context, boolean hasInviteCode) {
            super(context);
            includeInviteCode = hasInviteCode;
        }

        @Override
        public String getRequestUrl() {
            // The empty URL means this type is used only through getLabelValue.
            return "";
        }

        private String getUrlSuffix() {

            // This calls the override below, so the map already holds invite_code when
            // includeInviteCode is true.
            RequestParamsMap requestParams = buildRequestParams();
            // 用户或角色信息不完整时不生成参数串
            if (!(requestParams.containsKey("user_id") && requestParams.containsKey("server_id")
                    && requestParams.containsKey("server_name") && requestParams.containsKey("role_id")
                    && requestParams.containsKey("role_name"))) {
                // Null means no suffix; only these five keys are checked, so a missing game_name
                // or role_level still produces a string.
                return null;
            }
            // The suffix is whatever the map's getSignAndURLEncodeStr produces from all of its
            // entries.
            return requestParams.getSignAndURLEncodeStr();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            if (includeInviteCode) {
                // The code is read from GamInfoManager.getGameCode when the map is built.
                requestParams.put(INVITE_CODE_KEY, GamInfoManager.getInstance().getGameCode());
            }
            return requestParams;
        }

        /**
         * Logs the input link and the suffix, then passes both to SdkUtils.appendQuery; the suffix
         * may be null when user or role data is incomplete.
         */
        public String getLabelValue(String contactUrl) {
            BlackLog.showLogD("getLabelValue -> contactUrl = " + contactUrl);
            String labelValueString = getUrlSuffix();
            BlackLog.showLogD("getLabelValue -> urlSuffix = " + labelValueString);
            return SdkUtils.appendQuery(contactUrl, labelValueString);
        }
    }

}
