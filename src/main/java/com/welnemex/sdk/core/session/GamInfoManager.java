/*
 * Holds the game's configuration in one shared instance: module URLs, descriptive text, a reward
 * level, codes and three event lists. updateGamInfo merges a server result field by field and
 * skips empty values, so earlier data survives partial updates. It resolves the share and invite
 * URLs from keys through ActivityEvents.ActivityShareRequest. The update...Event methods swap one
 * event in place by matching eventId, and setEventState changes the state of a share event.
 * clearGamInfo returns everything except the custom parameters to the constructor defaults.
 */
package com.welnemex.sdk.core.session;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.ActivityEvents;

import java.util.HashMap;
import java.util.List;

public class GamInfoManager {

    private static final String TAG = "GamInfo";

    /**
     * 任务模块相关跳转网址
     */
    private String taskUrl;

    /**
     * 分享模块相关跳转网址
     */
    private String shareUrl;

    /**
     * 排行模块相关跳转网址
     */
    private String rankUrl;

    /**
     * 游戏描述
     */
    private String gameDesc;

    /**
     * 邀请模块相关跳转网址
     */
    private String inviteUrl;

    /**
     * 游戏名称
     */
    private String gameName;

    /**
     * 游戏图标
     */
    private String gameIcon;

    /**
     * -1 marks a level that was never set. updateGamInfo ignores negative values, so this stays -1
     * until a level of 0 or more arrives.
     */
    private int rewardLevel;

    /**
     * 当前游戏专属 Code
     */
    private String gameCode;

    private String serverUrl;

    private String notifyUrl;

    /**
     * 客服页面地址
     */
    private String supportUrl;

    /**
     * Filled directly from the contactUrlKey argument, without the label lookup used for the share
     * and invite URLs.
     */
    private String contactUrl;

    /**
     * 任务信息列表
     */
    private List<GamEvent> taskEvents;

    /**
     * 分享信息列表
     */
    private List<GamEvent> shareEvents;

    /**
     * 邀请信息列表
     */
    private List<GamEvent> inviteEvents;

    /**
     * 自定义参数的K/V键值对
     */
    private HashMap<String,String> customParams;

    private static GamInfoManager instance;

    /**
     * Starts every string at "", the reward level at -1 and the three lists at null. These are the
     * same values clearGamInfo restores. customParams stays null until putCustomParam accepts a
     * pair.
     */
    private GamInfoManager(){
        this.taskUrl = "";
        this.shareUrl = "";
        this.rankUrl = "";
        this.gameDesc = "";
        this.inviteUrl = "";
        this.gameName = "";
        this.gameIcon = "";
        this.rewardLevel = -1;
        this.gameCode = "";
        this.serverUrl = "";
        this.notifyUrl = "";
        this.supportUrl = "";
        this.contactUrl = "";
        this.taskEvents = null;
        this.shareEvents = null;
        this.inviteEvents = null;
    }

    /**
     * Created on the first call and returned to every later caller, so all callers read and write
     * the same configuration.
     */
    public static GamInfoManager getInstance(){
        if (instance == null) {
            instance = new GamInfoManager();
        }
        return instance;
    }

    /**
     * Each argument overwrites its field only when it carries a value: strings must be non-empty,
     * lists non-null and the reward level 0 or more. Passing "", null or -1 keeps what is already
     * stored. The share and invite arguments are keys: the stored URL is whatever getLabelValue
     * returns for that key. The invite lookup uses the constructor that takes true.
     */
    public void updateGamInfo(Context context, String taskUrl, String shareUrlKey, String rankUrl, String gameDesc, String inviteUrlKey, String gameName, String gameIcon, int rewardLevel, String gameCode, String serverUrl, String notifyUrl, List<GamEvent> taskEvents, String supportUrl, List<GamEvent> shareEvents, String contactUrlKey, List<GamEvent> inviteEvents) {
        if (!TextUtils.isEmpty(taskUrl)) {
            this.taskUrl = taskUrl;
        }
        if (!TextUtils.isEmpty(rankUrl)) {
            this.rankUrl = rankUrl;
        }
        if (!TextUtils.isEmpty(gameDesc)) {
            this.gameDesc = gameDesc;
        }
        if (!TextUtils.isEmpty(shareUrlKey)) {
            this.shareUrl = new ActivityEvents.ActivityShareRequest(context).getLabelValue(shareUrlKey);
        }
        // Logged after the optional lookup, so it shows the earlier URL when the key was empty.
        BlackLog.showLogD(TAG,"mShareUrl -> " + this.shareUrl);
        if (!TextUtils.isEmpty(gameName)) {
            this.gameName = gameName;
        }
        if (!TextUtils.isEmpty(gameIcon)) {
            this.gameIcon = gameIcon;
        }
        if (rewardLevel >= 0) {
            this.rewardLevel = rewardLevel;
        }
        if (!TextUtils.isEmpty(gameCode)) {
            this.gameCode = gameCode;
        }
        if (!TextUtils.isEmpty(serverUrl)) {
            this.serverUrl = serverUrl;
        }
        if (!TextUtils.isEmpty(inviteUrlKey)) {
            // Unlike shareUrl, this lookup goes through the two-argument ActivityShareRequest
            // constructor with true.
            this.inviteUrl = new ActivityEvents.ActivityShareRequest(context,true).getLabelValue(inviteUrlKey);
        }
        BlackLog.showLogD(TAG,"mInviteUrl -> " + this.inviteUrl);
        if (!TextUtils.isEmpty(notifyUrl)) {
            this.notifyUrl = notifyUrl;
        }
        if (taskEvents != null) {
            this.taskEvents = taskEvents;
        }
        if (!TextUtils.isEmpty(supportUrl)) {
            this.supportUrl = supportUrl;
        }
        if (shareEvents != null) {
            this.shareEvents = shareEvents;
        }
        if (!TextUtils.isEmpty(contactUrlKey)) {
            this.contactUrl = contactUrlKey;
        }
        if (inviteEvents != null) {
            this.inviteEvents = inviteEvents;
        }
    }

    public void setServerUrl(String serverUrl){
        this.serverUrl = serverUrl;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    /**
     * Returns null when the share list is null or empty; otherwise returns the element at index 0.
     */
    public GamEvent getFirstShareEvent(){
        if (this.shareEvents != null && this.shareEvents.size() > 0) {
            return this.shareEvents.get(0);
        }
        return null;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public List<GamEvent> getInviteEvents() {
        return inviteEvents;
    }

    public int getRewardLevel() {
        return rewardLevel;
    }

    public String getGameName() {
        return gameName;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public List<GamEvent> getTaskEvents() {
        return taskEvents;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public List<GamEvent> getShareEvents() {
        return shareEvents;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * True only when all three sections are empty. One section with both a URL and a list makes it
     * false.
     */
    public boolean isGamInfoEmpty(){
        return this.isTaskInfoEmpty() && this.isShareInfoEmpty() && this.isInviteInfoEmpty();
    }

    /**
     * A section counts as empty when its URL is empty or its list is null. An empty but non-null
     * list together with a URL counts as present.
     */
    public boolean isInviteInfoEmpty(){
        return TextUtils.isEmpty(this.inviteUrl) || this.inviteEvents == null;
    }

    public boolean isTaskInfoEmpty(){
        return TextUtils.isEmpty(this.taskUrl) || this.taskEvents == null;
    }

    public boolean isShareInfoEmpty(){
        return TextUtils.isEmpty(this.shareUrl) || this.shareEvents == null;
    }

    /**
     * Replaces the first task whose eventId matches the new item's, at the same index, so list
     * order is kept. Returns false for a null item, a null or empty list, or no match. It never
     * appends.
     */
    public boolean updateTaskEvent(GamEvent eventItem){
        if (eventItem == null) {
            return false;
        }
        if (this.taskEvents != null && this.taskEvents.size() > 0) {
            for (int i = 0; i < this.taskEvents.size(); i++) {
                if (this.taskEvents.get(i).eventId.equals(eventItem.eventId)) {
                    this.taskEvents.remove(i);
                    this.taskEvents.add(i,eventItem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the same in-place replacement rule as updateTaskEvent to the share list.
     */
    public boolean updateShareEvent(GamEvent eventItem){
        if (eventItem == null) {
            return false;
        }
        if (this.shareEvents != null && this.shareEvents.size() > 0) {
            for (int i = 0; i < this.shareEvents.size(); i++) {
                if (this.shareEvents.get(i).eventId.equals(eventItem.eventId)) {
                    this.shareEvents.remove(i);
                    this.shareEvents.add(i,eventItem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null until putCustomParam first accepts a pair. The map itself is returned, so changes made
     * by the caller affect this instance.
     */
    public HashMap<String, String> getCustomParams() {
        return customParams;
    }

    /**
     * customParams is not touched here, so custom values outlive a clear.
     */
    public void clearGamInfo(){

        this.taskUrl = "";
        this.shareUrl = "";
        this.rankUrl = "";
        this.gameDesc = "";
        this.inviteUrl = "";
        this.gameName = "";
        this.gameIcon = "";
        this.rewardLevel = -1;
        this.gameCode = "";
        this.serverUrl = "";
        this.notifyUrl = "";
        this.supportUrl = "";
        this.contactUrl = "";
        this.taskEvents = null;
        this.shareEvents = null;
        this.inviteEvents = null;
        BlackLog.showLogI("clearGamInfo success!");
    }

    public void setRewardLevel(int rewardLevel) {
        this.rewardLevel = rewardLevel;
    }

    /**
     * Applies the same in-place replacement rule as updateTaskEvent to the invite list.
     */
    public boolean updateInviteEvent(GamEvent eventItem){
        if (eventItem == null) {
            return false;
        }
        if (this.inviteEvents != null && this.inviteEvents.size() > 0) {
            for (int i = 0; i < this.inviteEvents.size(); i++) {
                if (this.inviteEvents.get(i).eventId.equals(eventItem.eventId)) {
                    this.inviteEvents.remove(i);
                    this.inviteEvents.add(i,eventItem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts states 0, 1 and 2 only; setEventState("e1", 3) returns false before any search. Only
     * the share list is searched. The matched object is changed in place and put back at the same
     * index, so a reference taken earlier from findShareEvent sees the new state.
     */
    public boolean setEventState(String eventId,int eventState){
        if (TextUtils.isEmpty(eventId) || eventState < 0 || eventState > 2) {
            return false;
        }
        if (this.shareEvents != null && this.shareEvents.size() > 0) {
            for (int i = 0; i < this.shareEvents.size(); i++) {
                GamEvent gamEvent = this.shareEvents.get(i);
                if (gamEvent.eventId.equals(eventId)) {
                    this.shareEvents.remove(i);
                    gamEvent.eventState = eventState;
                    this.shareEvents.add(i,gamEvent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the stored list element itself, so changing its fields changes the stored event.
     * Returns null when the list is null, empty or has no match.
     */
    public GamEvent findShareEvent(String eventId) {
        if (this.shareEvents != null && this.shareEvents.size() > 0) {
            for (GamEvent gamEvent : this.shareEvents) {
                if (gamEvent.eventId.equals(eventId)) {
                    return gamEvent;
                }
            }
        }
        return null;
    }

    /**
     * Pairs with a null or empty key or value are dropped silently. The map is created on the
     * first accepted pair, and a repeated key replaces the earlier value.
     */
    public void putCustomParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (this.customParams == null) {
            this.customParams = new HashMap<>();
        }
        this.customParams.put(key, value);
    }

    /**
     * 游戏中的活动信息
     */
    public static class GamEvent {

        /**
         * 活动的 ID
         */
        public String eventId;

        /**
         * 活动的当前状态
         */
        public int eventState;

        /**
         * 活动的详细描述
         */
        public String eventTask;

        /**
         * 活动的奖励描述
         */
        public String eventPrize;

        /**
         * 活动的图标
         */
        public String eventImageUrl;

        /**
         * 活动的目标数量
         */
        public int eventTarget;

        /**
         * 活动的完成数量
         */
        public int eventValue;

        /**
         * 活动的校验字符串
         */
        public String eventCert;

        public GamEvent(String eventId, int eventState, String eventTask, String eventPrize, String eventImageUrl, int eventTarget, int eventValue, String eventCert) {
            this.eventId = eventId;
            this.eventState = eventState;
            this.eventTask = eventTask;
            this.eventPrize = eventPrize;
            this.eventImageUrl = eventImageUrl;
            this.eventTarget = eventTarget;
            this.eventValue = eventValue;
            this.eventCert = eventCert;
        }
    }
}
