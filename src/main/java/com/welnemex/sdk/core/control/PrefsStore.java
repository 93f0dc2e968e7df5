/*
 * Keeps one shared SharedPreferences file behind static typed getters and setters, plus a key
 * check, single-key removal and a full clear, and all of them use one cached instance. Every call
 * takes a Context, but only the first non-null one is used to open the file; later contexts are
 * ignored. Writes use commit, so the caller's thread waits until the data is stored. PrefKeys
 * collects the key names saved in this file.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
// 定义存储的文件名称
public static final String PREF_FILE_NAME = "UnlockConfig";
// 全局的SharedPreferences变量
private static SharedPreferences prefs;
// 文件使用权限的设置
private static final int mode = 0;

// 获取SharedPreferences实例，context为空且尚未初始化时返回null
private static SharedPreferences getPrefs(Context context) {
    // The outer check skips the lock once the instance exists; the inner re-check stops two racing
    // threads from both opening the file. If the first caller passes a null context, prefs stays
    // null and is returned as null, so every public method below then throws NullPointerException.
    if (prefs == null) {
        synchronized (PrefsStore.class) {
            // 根据文件名称及文件权限获取SharedPreferences
            if (prefs == null && context!=null) {
                // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
                prefs = context.getSharedPreferences(PREF_FILE_NAME, mode);
            }
        }
    }
    return prefs;
}

public static String getString(Context context, String key, String defValue) {
    // If the key is absent, defValue is returned; if the key holds a value of another type,
    // SharedPreferences throws ClassCastException. The other getters behave the same way.
    return getPrefs(context).getString(key, defValue);
}

public static boolean getBoolean(Context context, String key, boolean defValue) {
    return getPrefs(context).getBoolean(key, defValue);
}

public static int getInt(Context context, String key, int defValue) {
    return getPrefs(context).getInt(key, defValue);
}

public static long getLong(Context context, String key, long defValue) {
    return getPrefs(context).getLong(key, defValue);
}

public static boolean hasKey(Context context, String key) {
    return getPrefs(context).contains(key);
}

public static boolean clearAll(Context context) {
    // Wipes every key in the file, including ones not listed in PrefKeys, and returns whether the
    // write reached storage.
    return getPrefs(context).edit().clear().commit();
}

/**
 * commit writes synchronously on the calling thread; its success result is dropped here, unlike in
 * clearAll and remove.
 */
public static void putString(Context context, String key, String value) {
    getPrefs(context).edit().putString(key, value).commit();
}

public static void putBoolean(Context context, String key, boolean value) {
    // Each put opens its own editor and commits it, so writing several keys in a row does one disk
    // write per key.
    getPrefs(context).edit().putBoolean(key, value).commit();
}

public static void putInt(Context context, String key, int value) {
    getPrefs(context).edit().putInt(key, value).commit();
}

public static void putLong(Context context, String key, long value) {
    getPrefs(context).edit().putLong(key, value).commit();
}

public static boolean remove(Context context, String key) {
    return getPrefs(context).edit().remove(key).commit();
}

/**
 * These strings are the names on disk, so renaming a value makes data already saved under the old
 * name unreachable.
 */
public interface PrefKeys {
    // 上次用户成功登录的帐户名
    String _KEY_LAST_LOGIN_ACCOUNT                              = "LastLoginAccount";
    // 上次用户成功登录的帐户密码
    String _KEY_LAST_LOGIN_PASSWORD                             = "LastLoginPassword";
    // 上次用户成功登录的帐户用户Id
    String _KEY_LAST_LOGIN_USERID                               = "LastLoginUserId";
    // 上次用户成功登录的帐户昵称
    String _KEY_LAST_LOGIN_NIKENAME                             = "LastLoginNickname";
    // 记录上次登录时间
    String _KEY_LAST_LOGIN_TIME                                 = "LastLoginTime";
    // 记录活跃时间
    String _KEY_ACTIVE_TIME                                     = "ActiveTime";
    // 是否是首次登陆
    String _KEY_FIRST_LOGIN                                     = "FirstLogin";
    // 记录游客的用户ID
    String _KEY_GUEST_USERID                                    = "GuestUserId";
    // 记录游客的请求接口地址
    String _KEY_GUEST_API_URL                                   = "GuestApiUrl";
    // 是否是首次进入游戏
    String _KEY_FIRST_GAME                                      = "FirstGame";
    // 本地缓存的订单键值对Key的前缀
    String _KEY_PREFIX_ORDER                                    = "Sdk_Trade_Sn:";
    // 本地缓存的未发送订单键值对Key
    String _KEY_PREFIX_UNSENT_ORDER                             = "Sdk_Unsent_Order";
    // 未读消息数
    String _KEY_UNREAD_MSG_NUM                                  = "unread_msg_num";
    // 红点显示状态
    String _KEY_RED_POINT_STATE                                 = "red_point_state";
    // 激活登录2次并且在激活5天内登录过的用户，Key的前缀
    String _KEY_PREFIX_LOGINNUM_LOGINTWICEWITHIN5DAYSFROMACTIVATION      = "LoginNum_LoginTwiceWithin5DaysFromActivation_";
    // 成功登录的用户类型
    String _KEY_LOGIN_SUCCESS_USERTYPE                          = "LoginSuccessFlag";

    // 成功支付次数
    String _KEY_SUCCESSFUL_PAYMENT_NUMBER                       = "Successful_Payment_Number";

    // 上次清除OpenId的时间
    String _KEY_CLEAR_APP_OPENID_LAST_TIME                      = "Clear_App_OpenId_Last_Time";

    // 清除OpenId的次数
    String _KEY_CLEAR_APP_OPENID_NUM                            = "Clear_App_OpenId_Num";

    // 上次反馈问题的时间
    String _KEY_FEEDBACK_PROBLEM_TIME                           = "Feedback_Problem_Time";

    // 用户已阅读并确认条款
    String _KEY_APP_USER_READ_TREM_CONFIRM                      = "App_User_Read_Trem_Confirm";

    // 双切任务是否完成
    String _KEY_SHIFT_TASK_COMPLETE      = "Shift_Task_Complete";
    // 是否已请求过必要权限
    String _KEY_Requested_Necessary_Permission = "Requested_Necessary_Permission";
}
}
