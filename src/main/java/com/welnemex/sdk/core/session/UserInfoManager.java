/*
 * Holds the signed-in user's identity in one shared instance: name, token, login type and its
 * display name, profile fields and bind data. Setters store values as given, without the empty
 * checks used by the other managers in this package. setLoginType is the only path that updates
 * loginTypeName. clearUserInfo resets every field, and the token goes back to null rather than "".
 */
package com.welnemex.sdk.core.session;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;

public class UserInfoManager {

    /**
     * 登录用的账号名称
     */
    private String userName;

    /**
     * 保存的账号唯一标识
     */
    private String token;


    /**
     * 登录类型,0--未知，1--账号，2--facebook,3--google,4--guest,5--twitter,7--amazon,9--naver
     */
    private int loginType;

    /**
     * 登录类型字符串
     */
    private String loginTypeName;

    /**
     * 账号姓名
     */
    private String accountName;

    /**
     * 用户昵称
     */
    private String nickName;

    /**
     * 绑定的手机号
     */
    private String bindPhone;

    /**
     * 绑定的邮箱
     */
    private String bindMail;

    /**
     * 绑定礼包凭证
     */
    private String bindGiftCert;

    /**
     * 当前类实例
     */
    private static UserInfoManager instance;

    /**
     * The token is the only field left null here, so getToken returns null until setToken runs.
     * Requests that read the token during this time are built with null.
     */
    private UserInfoManager(){
        this.userName = "";
        this.loginType = 0;
        this.loginTypeName = "";
        this.accountName = "";
        this.nickName = "";
        this.bindPhone = "";
        this.bindMail = "";
        this.bindGiftCert = "";
    }

    /**
     * Created on the first call and returned to every later caller, so all callers share one user
     * record.
     */
    public static UserInfoManager getInstance(){
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void clearUserInfo(){
        this.userName = "";
        this.token = null;
        this.loginType = 0;
        this.loginTypeName = "";
        this.accountName = "";
        this.nickName = "";
        this.bindPhone = "";
        this.bindMail = "";
        this.bindGiftCert = "";
        BlackLog.showLogI("clearUserInfo success!");
    }

    public void setBindMail(String bindMail){
        this.bindMail = bindMail;
    }

    public void setBindPhone(String bindPhone){
        this.bindPhone = bindPhone;
    }

    public void setNickName(String nickName){
        this.nickName = nickName;
    }

    public void setAccountName(String accountName){
        this.accountName = accountName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginTypeName() {
        return loginTypeName;
    }

    public String getBindGiftCert() {
        return bindGiftCert;
    }

    /**
     * Returns "Error" for null or empty input. Otherwise it upper-cases the first character by
     * subtracting 32, but only when that character is an ASCII lower-case letter. For example,
     * "guest" becomes "Guest", while a first character outside a to z is left alone.
     */
    private String capitalize(String str){
        if (TextUtils.isEmpty(str)) {
            return "Error";
        }
        char[] ch = str.toCharArray();
        if(ch[0] >= 'a' && ch[0] <= 'z'){
            ch[0] = (char) (ch[0] - 32);
        }
        return new String(ch);
    }

    public String getBindMail(){
        return this.bindMail;
    }

    public String getBindPhone(){
        return this.bindPhone;
    }

    public String getNickName(){
        return this.nickName;
    }

    public String getAccountName(){
        return this.accountName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Maps the numeric type to a capitalized name, so 4 gives "Guest" and 1 gives "Account". 0,
     * and any number without a case such as 8, gives "Unknown".
     */
    private void setLoginTypeName(int loginType) {
        switch (loginType){
            case 3:
                this.loginTypeName = this.capitalize("google");
                break;
            case 2:
                this.loginTypeName = this.capitalize("facebook");
                break;
            case 5:
                this.loginTypeName = this.capitalize("twitter");
                break;
            case 9:
                this.loginTypeName = this.capitalize("naver");
                break;
            case 4:
                this.loginTypeName = this.capitalize("guest");
                break;
            case 1:
                this.loginTypeName = this.capitalize("account");
                break;
            case 7:
                this.loginTypeName = this.capitalize("amazon");
                break;
            case 6:
                this.loginTypeName = this.capitalize("wechat");
                break;
            default:
                this.loginTypeName = "Unknown";
        }
    }

    /**
     * Stores the type and recomputes its display name together, keeping the two in step.
     * loginTypeName has no public setter of its own.
     */
    public void setLoginType(int loginType){
        this.loginType = loginType;
        this.setLoginTypeName(loginType);
    }

    public void setBindGiftCert(String bindGiftCert) {
        this.bindGiftCert = bindGiftCert;
    }

}
