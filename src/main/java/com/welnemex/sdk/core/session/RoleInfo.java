/*
 * Keeps the player's current game, server and role in one shared instance, together with a
 * compliance flag. It is filled in two steps: setBasicInfo for game and server, then setRoleInfo
 * for all six values. Both keep the stored value wherever an argument is empty. isRoleInfoComplete
 * reports when all six values are present, and clearRoleData returns everything to the constructor
 * state.
 */
package com.welnemex.sdk.core.session;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;

public class RoleInfo {

    private String gameName;

    private String roleId;

    private String roleLevel;

    private String roleName;

    private String serverId;

    private String serverName;

    private boolean vipCompliance;

    private static RoleInfo instance;

    private RoleInfo(){
        this.gameName = "";
        this.serverId = "";
        this.serverName = "";
        this.roleId = "";
        this.roleName = "";
        this.roleLevel = "";
        this.vipCompliance = false;
    }

    /**
     * Created on the first call and returned to every later caller, so all callers share one role
     * record.
     */
    public static RoleInfo getInstance(){
        if (instance == null) {
            instance = new RoleInfo();
        }
        return instance;
    }

    /**
     * Logs the flag on every read before returning it.
     */
    public boolean isVipCompliance() {
        BlackLog.showLogD("getRoleVipLevelCompliance -> " + this.vipCompliance);
        return vipCompliance;
    }

    /**
     * 设置角色信息
     * @param gameName 游戏名称
     * @param serverId 当前服务器ID
     * @param serverName 当前服务器名称
     */
    public void setBasicInfo(String gameName, String serverId, String serverName){
        // A null or "" argument leaves the stored value as it is. So a call that passes only
        // serverId changes just that field.
        if (!TextUtils.isEmpty(gameName)) {
            this.gameName = gameName;
        }
        if (!TextUtils.isEmpty(serverId)) {
            this.serverId = serverId;
        }
        if (!TextUtils.isEmpty(serverName)) {
            this.serverName = serverName;
        }
    }

    /**
     * 设置角色信息
     * @param gameName 游戏名称
     * @param serverId 当前服务器ID
     * @param serverName 当前服务器名称
     * @param roleId 角色ID
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     */
    public void setRoleInfo(String gameName,String serverId,String serverName,String roleId,String roleName, String roleLevel){
        // Uses the same skip-empty rule as setBasicInfo for all six values. For example,
        // setRoleInfo("", "", "", "r1", "", "") updates only roleId.
        if (!TextUtils.isEmpty(gameName)) {
            this.gameName = gameName;
        }
        if (!TextUtils.isEmpty(serverId)) {
            this.serverId = serverId;
        }
        if (!TextUtils.isEmpty(serverName)) {
            this.serverName = serverName;
        }
        if (!TextUtils.isEmpty(roleId)) {
            this.roleId = roleId;
        }
        if (!TextUtils.isEmpty(roleName)) {
            this.roleName = roleName;
        }
        if (!TextUtils.isEmpty(roleLevel)) {
            this.roleLevel = roleLevel;
        }
    }

    /**
     * Needs all six strings non-empty; vipCompliance plays no part here.
     */
    public boolean isRoleInfoComplete(){
        return !TextUtils.isEmpty(this.gameName)
                && !TextUtils.isEmpty(this.serverId)
                && !TextUtils.isEmpty(this.serverName)
                && !TextUtils.isEmpty(this.roleId)
                && !TextUtils.isEmpty(this.roleName) && !TextUtils.isEmpty(this.roleLevel);
    }

    public void setVipCompliance(boolean vipCompliance) {
        this.vipCompliance = vipCompliance;
    }

    public void clearRoleData(){

        this.gameName = "";
        this.serverId = "";
        this.serverName = "";
        this.roleId = "";
        this.roleName = "";
        this.roleLevel = "";
        this.vipCompliance = false;

        BlackLog.showLogI("clearRoleData success!");
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getRoleLevel() {
        return this.roleLevel;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getRoleName() {
        return this.roleName;
    }
}
