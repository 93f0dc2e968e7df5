/*
 * Keeps the current announcement list and a single crash announcement in one process-wide
 * instance. Each is paired with an int state, where -1 means nothing is stored. Callers push
 * results through setBulletins and setCrashBulletin, then check the state with the is... methods
 * before reading the items. Each clear method resets its half back to -1 and null.
 */
package com.welnemex.sdk.core.session;

import com.black.tools.log.BlackLog;

import java.util.List;

public class BulletinManager {

    private static final String TAG = "BulletinInfo";

    /**
     * -1 until set; isBulletinFinished reports true only for 2.
     */
    private int bulletinState;

    /**
     * -1 until set; isCrashPending tests for 1 and isCrashFinished for 2.
     */
    private int crashState;

    private BulletinItem crashBulletin;

    private List<BulletinItem> bulletinList;

    private static BulletinManager instance;

    private BulletinManager(){
        this.bulletinState = -1;
        this.crashState = -1;
    }

    /**
     * Created on the first call and returned to every later caller, so all callers share the same
     * fields.
     */
    public static BulletinManager getInstance(){
        if (instance == null) {
            instance = new BulletinManager();
        }
        return instance;
    }

    /**
     * The state is always replaced, but a null list keeps the previous one. For example,
     * setBulletins(2, null) after an earlier list leaves that list in place and marks it finished.
     */
    public void setBulletins(int bulletinState, List<BulletinItem> bulletinList){
        this.bulletinState = bulletinState;
        if (bulletinList != null) {
            this.bulletinList = bulletinList;
        }
    }

    public void clearBulletinInfo(){
        this.bulletinState = -1;
        this.bulletinList = null;
        BlackLog.showLogI("clearBulletinInfo success!");
    }


    public boolean isBulletinFinished(){
        return this.bulletinState == 2;
    }

    public BulletinItem getCrashBulletin() {
        return crashBulletin;
    }

    public List<BulletinItem> getBulletins(){
        return this.bulletinList;
    }

    public boolean isCrashFinished() {
        return this.crashState == 2;
    }
    /**
     * True before any state was set, after clearing, or when a state arrived without any list.
     */
    public boolean isBulletinEmpty(){
        return this.bulletinState < 0 || this.bulletinList == null;
    }

    public boolean isCrashEmpty() {
        return crashState < 0 || crashBulletin == null;
    }

    /**
     * Works like setBulletins: the state is always replaced, while a null item keeps the earlier
     * crash bulletin.
     */
    public void setCrashBulletin(int crashState,BulletinItem bulletinItem) {
        this.crashState = crashState;
        if (bulletinItem != null) {
            this.crashBulletin = bulletinItem;
        }
    }

    public boolean isCrashPending() {
        return crashState == 1;
    }

    public void clearCrashInfo() {
        this.crashState = -1;
        this.crashBulletin = null;
        BlackLog.showLogI("clearBulletinCrashInfo success!");
    }

    /**
     * 公告信息
     */
    public static class BulletinItem{
        /**
         * 公告ID
         */
        public String bulletinId;
        /**
         * 公告类型
         */
        public int bulletinType;
        /**
         * 标题
         */
        public String bulletinTitle;
        /**
         * 网页地址
         */
        public String bulletinUrl;
        /**
         * 公告描述
         */
        public String bulletinDesc;

        public BulletinItem(String bulletinId,int bulletinType,String bulletinTitle,String bulletinUrl,String bulletinDesc) {
            this.bulletinId = bulletinId;
            this.bulletinType = bulletinType;
            this.bulletinTitle = bulletinTitle;
            this.bulletinUrl = bulletinUrl;
            this.bulletinDesc = bulletinDesc;
        }
    }
}
