package com.welnemex.sdk.core.session;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;

public class RoleInfo {

    private String roleId;

    private String roleName;

    private String roleLevel;

    private String roleCategory;

    private String serverId;

    private String serverName;

    private boolean vipCompliance;

    private static RoleInfo instance;

    private RoleInfo(){
        this.roleId = "";
        this.serverId = "";
        this.serverName = "";
        this.roleName = "";
        this.roleCategory = "";
        this.roleLevel = "";
        this.vipCompliance = false;
    }

    public static RoleInfo getInstance(){
        if (instance == null) {
            instance = new RoleInfo();
        }
        return instance;
    }

    public boolean isVipCompliance() {
        BlackLog.showLogD("getRoleVipLevelCompliance -> " + this.vipCompliance);
        return vipCompliance;
    }

    /**
     * 设置角色信息
     * @param roleId 角色ID
     * @param serverId 当前服务器ID
     * @param serverName 当前服务器名称
     */
    public void setBasicInfo(String roleId, String serverId, String serverName){
        if (!TextUtils.isEmpty(roleId)) {
            this.roleId = roleId;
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
     * @param roleId 角色ID
     * @param serverId 当前服务器ID
     * @param serverName 当前服务器名称
     * @param roleName 角色名称
     * @param roleCategory 角色类型
     * @param roleLevel 角色等级
     */
    public void setRoleInfo(String roleId,String serverId,String serverName,String roleName,String roleCategory, String roleLevel){
        if (!TextUtils.isEmpty(roleId)) {
            this.roleId = roleId;
        }
        if (!TextUtils.isEmpty(serverId)) {
            this.serverId = serverId;
        }
        if (!TextUtils.isEmpty(serverName)) {
            this.serverName = serverName;
        }
        if (!TextUtils.isEmpty(roleName)) {
            this.roleName = roleName;
        }
        if (!TextUtils.isEmpty(roleCategory)) {
            this.roleCategory = roleCategory;
        }
        if (!TextUtils.isEmpty(roleLevel)) {
            this.roleLevel = roleLevel;
        }
    }

    public boolean isRoleInfoComplete(){
        return !TextUtils.isEmpty(this.roleId)
                && !TextUtils.isEmpty(this.serverId)
                && !TextUtils.isEmpty(this.serverName)
                && !TextUtils.isEmpty(this.roleName)
                && !TextUtils.isEmpty(this.roleCategory) && !TextUtils.isEmpty(this.roleLevel);
    }

    public void setVipCompliance(boolean vipCompliance) {
        this.vipCompliance = vipCompliance;
    }

    public void clearRoleData(){

        this.roleId = "";
        this.serverId = "";
        this.serverName = "";
        this.roleName = "";
        this.roleCategory = "";
        this.roleLevel = "";
        this.vipCompliance = false;

        BlackLog.showLogI("clearRoleData success!");
    }

    public String getRoleId() {
        return this.roleId;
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

    public String getRoleName() {
        return this.roleName;
    }

    public String getRoleCategory() {
        return this.roleCategory;
    }
}
