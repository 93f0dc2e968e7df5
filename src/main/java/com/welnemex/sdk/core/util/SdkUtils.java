/*
 * Static helpers for URL checks and query appending, for input validation by regex or length, and
 * for a debug trail of interface calls. showSnackbar can toast in debug mode and formats the
 * function name with its parameters. It queues that text in pendingLogs when debug is on, and it
 * launches SnackbarPluginActivity only when a marker file exists under the test path.
 * saveLogsToFile later writes the queued entries into a per-hour folder under the app directory
 * and empties the queue, so anything saved must have been queued by earlier showSnackbar calls.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.component.activity.SnackbarPluginActivity;
import com.welnemex.sdk.core.store.StoragePaths;
import com.welnemex.sdk.frame.IConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SdkUtils {

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.indexOf("https://") == 0 || url.indexOf("http://") == 0) {
            return true;
        }
        return false;
    }

    /**
     * 追加URL Query参数
     * @param query query间统一用&分割
     */
    public static String appendQuery(String url, String query) {
        // Empty input or a non-http url yields null rather than the url unchanged, so callers must
        // handle null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        // One leading "&" is dropped so the separator added below is not doubled.
        if (query.startsWith("&")) {
            query = query.substring(1);
        }
        if (!isHttpUrl(url)) {
            return null;
        }
        //若已经存在参数列表
        int lastQuery = url.lastIndexOf("?");
        if (lastQuery == url.length() - 1) {
            url += query;
        } else if (lastQuery == -1) {
            if (url.lastIndexOf("/") == url.length() - 1) {
                url = url + "?" + query;
            } else {
                url = url + "/?" + query;
            }
        } else {
            url += "&" + query;
        }
        return url;
    }

    /**
     * 验证邮箱
     */
    public static boolean isValidEmail(String email) {
        String str = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-_.])+[A-Za-z0-9]{2,5}$";
        //正则表达式

        return email.matches(str);

    }

    /**
     * 验证手机号
     */
    public static boolean isPhoneNumber(String mobiles) {

        // Exactly eleven digits with a non-zero first digit, e.g. "12345678901"; spaces or a "+"
        // prefix fail.
        String str = "[1-9][0-9]{10}";

        //正则表达式
        return mobiles.matches(str);

    }

    /**
     * 验证密码
     */
    public static boolean isValidPassword(String password) {
        if(TextUtils.isEmpty(password)){
            return false;
        }

        // At least eight ASCII letters or digits; any other character makes it fail.
        return password.matches("[A-Za-z0-9]{8,}");
    }


    /**
     * 验证6~16位密码
     */
    public static boolean isValidLength(String password) {
        if(TextUtils.isEmpty(password)){
            return false;
        }

        // Counts characters of any kind; lengths 6 through 16 inclusive pass.
        if(password.length()<6||password.length()>16) return false;

        return true;
    }

    /**
     * 展示SnackBar
     */
    public static void showSnackbar(String funcName, List<String> params) {
        // May be null; the toast and the launch are then skipped, but logging still happens.
        Activity activity = Core.getGameActivity();

        if(StoragePaths.debugMode&&activity!=null){
            BlackLog.Toast(activity, "Test: ISDK.Interface -> " + funcName + " is called", false);
        }

        // Marker file in the test path, named by Encryption.encodeMD5 of "snackbar"; the plugin
        // activity opens only when it exists.
        File file = new File(StoragePaths.testPath,Encryption.encodeMD5("snackbar"));
        StringBuilder buffer = new StringBuilder(funcName + " -> ");
        // Alternates so parameters print in pairs: ["a","1","b","2"] gives "f ->
        // \n[a]\t[1]\n[b]\t[2]". params must not be null.
        boolean entry = true;
        for(String key:params){
            buffer.append((entry?"\n":"\t")+"["+key+"]");
            entry = !entry;
        }

        if(StoragePaths.debugMode){
            addPendingLog(buffer.toString());
        }

        if(activity!=null&&file.exists()){
            SnackbarPluginActivity.launch(activity,buffer,params);
        }
    }

    /**
     * Created on first use and shared between showSnackbar, which fills it, and saveLogsToFile,
     * which drains it.
     */
    private static List<String> pendingLogs;

    private static void addPendingLog(String log){
        if(pendingLogs==null) {
            pendingLogs = new ArrayList<>();
        }
        pendingLogs.add(log);
    }

    /**
     * 将日志保存到文件
     */
    public static void saveLogsToFile(Context context) {

        if(!StoragePaths.debugMode){
            return;
        }

        if(pendingLogs!=null&&pendingLogs.size()>0){
            long time = System.currentTimeMillis();
            //创建文件夹
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH");
            String date = format.format(new Date(time));
            // Yields <app dir>/<sdk log name>/<yyyyMMdd-HH>/<millis>.log: one folder per hour and
            // one file per save.
            File file = new File(StoragePaths.getAppDirectory(context),IConfig.getSdkLogFileName()+File.separator+date+File.separator+time+".log");

            BlackLog.showLogD("saveLogDateToFile file: "+file.getAbsolutePath());
            if(!file.exists()){
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here keeps the queue, so the entries are retried on the next save.
                    return;
                }
            }
            try {
                FileWriter writer = new FileWriter(file);
                for(String log:pendingLogs){
                    BlackLog.showLogD("saveLogDateToFile log: "+log);
                    writer.append(log+"\n\n");
                }
                writer.flush();
                writer.close();
            } catch (IOException e) {
            }
            // Cleared after the write attempt even if writing threw, so entries are never written
            // twice.
            pendingLogs=null;
        }

    }

}
