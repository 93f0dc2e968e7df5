/*
 * Keeps login data in two places. Last-login values (account, password, time, user id, nickname,
 * login type) go through PrefsStore. Per-account passwords go to AccountStorage as Base64 with a
 * millisecond timestamp, and the same data is passed to SdCardFileHelper. Both password readers
 * compare the stored timestamp with the current time and return a password only if it was saved
 * less than 2419200 seconds ago, so a save must come before a read for a password to come back.
 * fetchAccountInfo is the only remote call and fetches the bound-gift state through
 * RequestControl.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Base64DecoderException;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.storage.AccountStorage;
import com.welnemex.sdk.core.api.AccountBinding.BindGiftRequest;
import com.welnemex.sdk.core.api.AccountBinding.BindGiftStateResponse;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.core.api.AccountBinding;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AccountControl {

    /**
     * Does nothing if either value is empty, so a login without a password never overwrites the
     * previous pair. The time is stored as a decimal string of epoch milliseconds for
     * getLastLoginPassword to parse.
     */
    public static void saveLastLoginAccount(Context context, String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        PrefsStore.putString(context, "LastLoginAccount", account);
        PrefsStore.putString(context, "LastLoginPassword", password);
        PrefsStore.putString(context, "LastLoginTime", "" + new Date().getTime());
    }

    public static String getLastLoginAccount(Context context) {
        return PrefsStore.getString(context, "LastLoginAccount", "");
    }

    public static String getLastLoginPassword(Context context) {
        // getLastLoginTime defaults to the current time, so with no stored time the difference is
        // about 0 and the stored password (default empty) is returned. Example: a save 30 days ago
        // gives 2592000 seconds, which is not below the limit, so the stored password is blanked
        // and empty is returned.
        String saveTime = AccountControl.getLastLoginTime(context);
        long diffSecond = (new Date().getTime() - Long.parseLong(saveTime)) / 1000;
        // a saved password is kept for 28 days
        if (diffSecond < 2419200L) {
            return PrefsStore.getString(context, "LastLoginPassword", "");
        }
        PrefsStore.putString(context, "LastLoginPassword", "");
        return "";
    }

    public static String getLastLoginTime(Context context) {
        return PrefsStore.getString(context, "LastLoginTime", "" + new Date().getTime());
    }

    public static void saveAccountPassword(Context context, String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        // An existing account is updated rather than inserted, so AccountStorage keeps one row per
        // account. The timestamp written here is what getAccountPassword measures age against.
        if (AccountStorage.getInstance(context).hasAccount(account)) {
            AccountStorage.getInstance(context).updateAccount(account, Base64.encode(password.getBytes()), "" + new Date().getTime());
        } else {
            AccountStorage.getInstance(context).insertAccount(account, Base64.encode(password.getBytes()), "" + new Date().getTime());
        }
        // SdCardFileHelper is given the password as passed in, not the Base64 form written to
        // AccountStorage.
        SdCardFileHelper.saveAccountContent(context, account, password, "" + new Date().getTime());
    }

    public static void saveLastLoginUserId(Context context, String user_id) {
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        PrefsStore.putString(context, "LastLoginUserId", user_id);
    }

    public static String getLastLoginUserId(Context context) {
        return PrefsStore.getString(context, "LastLoginUserId", "");
    }

    public static String getLastLoginNickname(Context context) {
        return PrefsStore.getString(context, "LastLoginNickname", "");
    }

    /**
     * Returns the save time of an account as epoch milliseconds in a string, or "0" for an empty
     * account. getAccountPassword parses it, so "0" makes the account look far older than the
     * limit.
     */
    public static String getStoredAccountValue(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            return "0";
        }
        return AccountStorage.getInstance(context).getTime(account);
    }

    public static String getAccountPassword(Context context, String account) {
        String saveTime = AccountControl.getStoredAccountValue(context, account);
        long diffSecond = (new Date().getTime() - Long.parseLong(saveTime)) / 1000;
        // a saved password is kept for 28 days
        if (diffSecond < 2419200L) {
            String password = "";
            // An empty account skips the lookup and yields an empty password. A Base64 decoding
            // failure is logged and also yields empty.
            if (!TextUtils.isEmpty(account)) {
                String temp = AccountStorage.getInstance(context).getPassword(account);
                try {
                    byte[] bb = Base64.decode(temp);
                    password = new String(bb);
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                }
            }
            return password;
        }
        AccountControl.saveAccountPassword(context, account, "");
        return "";
    }

    /**
     * Removes the account from AccountStorage if present and clears the SdCardFileHelper copy.
     * Returns true only when the clear succeeded and either there was no row or the delete
     * reported one row.
     */
    public static boolean isAccountValid(Context context, String user_id) {
        if (TextUtils.isEmpty(user_id)) {
            return false;
        }
        int deletedDb = 1;
        if (AccountStorage.getInstance(context).hasAccount(user_id)) {
            deletedDb = AccountStorage.getInstance(context).deleteAccount(user_id);
        }
        boolean deletedFile = SdCardFileHelper.clearAccountContent(context, user_id);
        if (deletedDb == 1 && deletedFile) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignores non-positive types and empty nicknames. The stored type is what getLoginType later
     * returns.
     */
    public static void saveLoginSuccess(Context context, int loginType, String nickName) {
        if (loginType <= 0 || TextUtils.isEmpty(nickName)) {
            return;
        }
        PrefsStore.putInt(context, "LoginSuccessFlag", loginType);
        PrefsStore.putString(context, "LastLoginNickname", nickName);
        BlackLog.showLogI("AccountInfoControl saveLoginSuccessUserType -> userType:" + loginType + " nickName:"+nickName );
    }

    /**
     * Sets LaunchState's launch flag as a side effect: false when a login type was stored, true
     * otherwise. With no stored type it returns 4 if GameConfig.getFirstAutoLoginGuestControl() is
     * true and 0 if not.
     */
    public static int getLoginType(Context context) {
        int loginType = PrefsStore.getInt(context, "LoginSuccessFlag", 0);
        if (loginType > 0) {
            LaunchState.setLaunchFlag(false);
            return loginType;
        }
        LaunchState.setLaunchFlag(true);
        if (GameConfig.getFirstAutoLoginGuestControl()) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * The response string is only handed to the BindGiftStateResponse constructor and nothing is
     * kept here. An error sets LaunchState.bindGiftState to _STATE_UNRECEIVE, while a cancel
     * leaves it unchanged.
     */
    public static void fetchAccountInfo(Context context) {
        BindGiftRequest giftConfigRequest = new BindGiftRequest(context);
        RequestControl.getInstance().request(giftConfigRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String results) {
                new BindGiftStateResponse(results);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo error) {
                LaunchState.bindGiftState = AccountBinding.BindGiftStateResponse._STATE_UNRECEIVE;
            }
        });
    }

    /**
     * Calls SdCardFileHelper.readAccountContent before reading AccountStorage. Returns null, not
     * an empty list, when there are no accounts, so callers must check for null.
     */
    public static List<Map<String, String>> getAccountList(Context context){
        SdCardFileHelper.readAccountContent(context, "");
        List<Map<String, String>> accountList = AccountStorage.getInstance(context).getAllAccounts();
        if (accountList!=null && accountList.size()>0){
            return accountList;
        }
        return null;
    }
}
