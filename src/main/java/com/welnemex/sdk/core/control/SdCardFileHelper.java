/*
 * Keeps small encrypted text records on external storage. Each write encrypts the text with
 * StringCipher and stores it as UTF-8. Each read gathers the file in 512-byte chunks and then
 * decrypts it. There are three layouts. Free-form records sit under the SDK directory, named by
 * Encryption.encodeMD5 of a key. Account records sit in a per-account file inside a directory
 * named from the account-info file name. Purchase orders sit in a per-store directory under the
 * app directory. Every operation needs storage permission and mounted external storage; without
 * them it returns false, "" or null instead of touching disk. Reading the account directory as a
 * whole pushes its records into AccountStorage.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.store.StoragePaths;
import com.welnemex.sdk.core.common.storage.AccountStorage;
import com.welnemex.sdk.core.control.PermissionHelper;
import com.welnemex.sdk.core.util.StringCipher;
import com.welnemex.sdk.frame.IConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

/**
 * 和游戏无关，用于内部逻辑的SDCARD文件处理辅助类
 */
public class SdCardFileHelper {

    /**
     * Tag passed to CustomLog and BlackLog calls in this class.
     */
    private static final String LOG_TAG = "SdCardFileHelper";

    /**
     * 保存加密内容到指定文件
     *
     * @param context 上下文
     * @param absolutePath 文件绝对路径
     * @param content 文件内容
     * @return 成功与否
     */
    public static boolean writeContentToFile(Context context, File absolutePath, String content) {
        boolean result = false;
        // Null or empty content, or a null path, returns false without touching disk.
        if (content != null && absolutePath != null && !TextUtils.isEmpty(content)) {
            FileOutputStream fos = null;
            if (PermissionHelper.hasStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Parent directories are only created when the target file does not exist yet, so
                // that the output stream can open.
                if (!absolutePath.exists())
                    absolutePath.getParentFile().mkdirs();
                try {
                    // Opening the stream truncates any existing file, so the new content fully
                    // replaces the old.
                    fos = new FileOutputStream(absolutePath);
                    String enc = encrypt(content);
                    if (enc != null) {
                        fos.write(enc.getBytes("utf-8"));
                    }
                    fos.flush();
                    // Reached only after the write and flush succeed. Any exception leaves the
                    // result false, and finally always closes the stream.
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeStream(fos);
                }
            }
        }
        return result;
    }

    /**
     * 保存内容到SD卡
     *
     * @param context 上下文
     * @param fileName 文件名
     * @param content  内容
     * @return 成功与否
     */
    public static boolean saveContentToSdCard(Context context, String fileName, String content) {

        boolean result = false;
        if (content != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(content)) {
            FileOutputStream fos = null;
            if (PermissionHelper.hasStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The name on disk is encodeMD5 of fileName. readContent and clearContent derive
                // the same name from the same key, which is how they find this file.
                File file = new File(StoragePaths.getSdkDirectory(), Encryption.encodeMD5(fileName));
                if (!file.exists())
                    file.getParentFile().mkdirs();
                //写内容
                try {
                    fos = new FileOutputStream(file);
                    String enc = encrypt(content);
                    fos.write(enc.getBytes("utf-8"));
                    fos.flush();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeStream(fos);
                }
            }
        }
        return result;
    }

    /**
     * 从sd卡读取帐号内容（根据本机唯一id定位帐号加密文件）
     *
     * @param context  上下文
     * @param accuniid 帐号唯一标识(用于定于)
     * @return 读取内容
     */
    public static String readAccountContent(Context context, String accuniid) {
        // Returns "" for a null context, a missing file, no permission or unmounted storage. It
        // also returns "" when the directory case below runs.
        String content = "";
        if (context == null) {
            return content;
        }
        StringBuilder strBuffer = new StringBuilder();
        if (PermissionHelper.hasStoragePermission(context)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String keyPath = Encryption.encodeMD5(IConfig.getSdkAccountInfoFileName());
                // With an id the path points at that account's file. With an empty id it points at
                // the account directory itself.
                if (!TextUtils.isEmpty(accuniid)) {
                    keyPath += File.separator + Encryption.encodeMD5(accuniid);
                }
                File file = new File(StoragePaths.getSdkDirectory(), keyPath);
                // The directory case, reached with an empty accuniid, imports every stored account
                // record into AccountStorage and returns "" instead of content.
                if (file.exists() && file.isDirectory()) {
                    restoreAccountFiles(context, file);
                    return "";
                }
                if (file.exists() && file.isFile()) {

                    FileInputStream fis = null;
                    try {
                        // 获取流
                        fis = new FileInputStream(file);
                        // 读内容
                        byte[] buffer = new byte[512];
                        int len = -1;
                        while ((len = fis.read(buffer)) > -1) {
                            strBuffer.append(new String(buffer, 0, len, "utf-8"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtils.closeStream(fis);
                    }
                }
            }
        } else {
            CustomLog.showLogE(LOG_TAG, "getAccountContent Is No Permission");
        }
        //解密内容
        if (!TextUtils.isEmpty(strBuffer.toString()))
            content = decrypt(strBuffer.toString());
        return content;
    }


    /**
     * 读取本地所有订单对象(按支付方式)
     */
    public static HashMap<String, String> loadOrdersByStore(Context context, String payType) {
        // payType is switched on as a String, so a null payType throws NullPointerException. Any
        // value other than "onestore" uses the Google order directory.
        if (context == null)
            return null;
        String orderFileDir = "";
        switch (payType) {
            case "google":
                orderFileDir = IConfig.getSdkGoogleOrderFileName();
                break;
            case "onestore":
                orderFileDir = IConfig.getSdkOneStoreOrderFileName();
                break;
            default:
                orderFileDir = IConfig.getSdkGoogleOrderFileName();
                break;
        }
        if (PermissionHelper.hasStoragePermission(context)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                //获取加密KEY
                String keyPath = Encryption.encodeMD5(orderFileDir);
                //匹配file
                File file = new File(StoragePaths.getAppDirectory(context), keyPath);
                // 如果是目录则继续
                if (file.exists() && file.isDirectory()) {
                    // Each file in the store directory is one order. Its name is the encrypted
                    // order id, stored as saveIabOrder wrote it.
                    File[] files = file.listFiles();
                    HashMap<String, String> orders = new HashMap<>();
                    for (File order : files) {
                        //  sdk order id
                        String sdkOrderId = decrypt(order.getName().replace('_', '/'));
                        //  iab order content
                        String iabOrderContent = "";
                        // getIabOrder re-encrypts the id to find the same file, then decrypts its
                        // body. Orders whose body comes back empty are left out of the map.
                        iabOrderContent = getIabOrder(context, sdkOrderId, payType);
                        if (!TextUtils.isEmpty(iabOrderContent)) {
                            orders.put(sdkOrderId, iabOrderContent);
                        }
                    }
                    // An empty map is turned into null, so callers see null both for "no orders"
                    // and for any failed precondition.
                    return orders.size() > 0 ? orders : null;
                } else {// 不是目录则结束
                    return null;
                }
            }
        }
        return null;
    }


    /**
     * 读取自定义唯一标识的内容
     *
     * @param context      上下文
     * @param uniqueIdKey 唯一标识
     * @return 内容
     */
    public static String readContent(Context context, String uniqueIdKey) {
        // Reads the file written by saveContentToSdCard for the same key. It returns "" when the
        // key is empty, the file is missing or nothing is read.
        String content = "";
        if (context == null || TextUtils.isEmpty(uniqueIdKey)) {
            return content;
        }
        StringBuilder strBuffer = new StringBuilder();
        //判断路径是否正常
        if (PermissionHelper.hasStoragePermission(context)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                //定位文件路径
                File file = new File(StoragePaths.getSdkDirectory(), Encryption.encodeMD5(uniqueIdKey));
                if (file.exists() && file.isFile()) {
                    FileInputStream fis = null;
                    try {
                        // 获取流
                        fis = new FileInputStream(file);
                        // 读内容
                        byte[] buffer = new byte[512];
                        int len = -1;
                        while ((len = fis.read(buffer)) > -1) {
                            strBuffer.append(new String(buffer, 0, len, "utf-8"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtils.closeStream(fis);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(strBuffer.toString()))
            content = decrypt(strBuffer.toString());
        return content;
    }

    /**
     * 删除自定义文件内容
     */
    public static boolean clearContent(Context context, String uniqueIdKey) {
        // Returns false for bad input, a missing file or a failed delete. The file is located the
        // same way as in readContent.
        if (context == null || TextUtils.isEmpty(uniqueIdKey)) {
            return false;
        }
        BlackLog.showLogD("clear content from sd card file called");
        boolean isDeleteSuccess = false;
        if (PermissionHelper.hasStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File file = new File(StoragePaths.getSdkDirectory(), Encryption.encodeMD5(uniqueIdKey));
                if (file.exists())
                    isDeleteSuccess = file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isDeleteSuccess;
    }
    /**
     * 保存帐号内容到SD卡
     *
     * @param context   上下文
     * @param accuniid  唯一id
     * @param type      帐号类型
     * @param tokencode 存储时间戳(为空时取当前时间)
     * @return 成功与否
     */
    public static boolean saveAccountContent(Context context, String accuniid, String type, String tokencode) {
        // Nothing is written without a context and a non-empty account id.
        if (context != null && !TextUtils.isEmpty(accuniid)) {
            boolean result = false;
            // The stored record is "time||accuniid||type", using the current millisecond time when
            // tokencode is empty. Example: tokencode "1000", id "u1" and type "fb" give
            // "1000||u1||fb". A null type becomes the text "null" through string concatenation.
            if (TextUtils.isEmpty(tokencode)) {
                // 设置本地存储时间
                tokencode = new Date().getTime() + "||" + accuniid + "||" + type;
            } else {
                tokencode = tokencode + "||" + accuniid + "||" + type;
            }
            FileOutputStream fos = null;
            if (PermissionHelper.hasStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The path is encodeMD5(account-info name)/encodeMD5(accuniid) under the SDK
                // directory. This matches readAccountContent with an id and clearAccountContent.
                String keyPath = Encryption.encodeMD5(IConfig.getSdkAccountInfoFileName());
                keyPath += File.separator + Encryption.encodeMD5(accuniid);
                File mPath = new File(StoragePaths.getSdkDirectory(), keyPath);
                if (!mPath.exists())
                    mPath.getParentFile().mkdirs();
                try {
                    fos = new FileOutputStream(mPath);
                    String toke = encrypt(tokencode);
                    if (toke != null) {
                        fos.write(toke.getBytes("utf-8"));
                    }
                    fos.flush();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeStream(fos);
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Empty input gives null instead of ciphertext. The writers check for null before writing.
     */
    private static String encrypt(String dncStr) {
        if (TextUtils.isEmpty(dncStr)) {
            return null;
        } else {
            return new StringCipher().encrypt(dncStr);
        }
    }

    /**
     * Empty input gives null. Readers call this only after reading some text.
     */
    private static String decrypt(String dcStr) {
        if (TextUtils.isEmpty(dcStr)) {
            return null;
        } else {
            return new StringCipher().decrypt(dcStr);
        }
    }

    /**
     * 保存IAB_ORDER到本地
     */
    public static boolean saveIabOrder(Context context, String sdkOrderId, String iabOrderContent, String payType) {
        boolean result = false;
        // Nothing is saved without a context and a non-empty order id. An empty iabOrderContent
        // still creates the file, but leaves it empty.
        if (context != null && !TextUtils.isEmpty(sdkOrderId)) {
            String orderFileDir = ""; //订单文件夹

            switch (payType) {
                case "google":
                    orderFileDir = IConfig.getSdkGoogleOrderFileName();
                    break;
                case "onestore":
                    orderFileDir = IConfig.getSdkOneStoreOrderFileName();
                    break;
                default:
                    orderFileDir = IConfig.getSdkGoogleOrderFileName();
                    break;
            }


            FileOutputStream fos = null;
            if (PermissionHelper.hasStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String keyPath = Encryption.encodeMD5(orderFileDir);
                // The encrypted order id is used as the file name, with '/' swapped for '_'.
                // Otherwise a '/' in the ciphertext would split the name into subdirectories.
                // loadOrdersByStore and getIabOrder depend on this exact naming.
                keyPath += File.separator + encrypt(sdkOrderId).replace('/', '_');
                // Orders live under the app directory, not the SDK directory used for account and
                // key files.
                File mPath = new File(StoragePaths.getAppDirectory(context), keyPath);
                if (!mPath.exists())
                    mPath.getParentFile().mkdirs();
                try {
                    fos = new FileOutputStream(mPath);
                    String toke = encrypt(iabOrderContent);
                    if (toke != null) {
                        fos.write(toke.getBytes("utf-8"));
                    }
                    fos.flush();
                    BlackLog.showLogW(LOG_TAG, "saveIabOrder -> SDK_ORDER_ID = " + sdkOrderId
                            + " IAB_ORDER_CONTENT = " + iabOrderContent + " PAY_TYPE = " + payType);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeStream(fos);
                }
            }
        }
        return result;
    }

    /**
     * 清除自定义唯一标识
     *
     * @param context   上下文
     * @param accuniid 唯一id
     * @return 结果
     */
    public static boolean clearAccountContent(Context context, String accuniid) {
        // Removes only one account's file, found by the same path that saveAccountContent uses.
        if (context == null || TextUtils.isEmpty(accuniid)) {
            return false;
        }
        BlackLog.showLogD(LOG_TAG, "clear content from sd card account = " + accuniid);
        boolean isDeleteSuccess = false;
        if (PermissionHelper.hasStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                String keyPath = Encryption.encodeMD5(IConfig.getSdkAccountInfoFileName());
                keyPath += File.separator + Encryption.encodeMD5(accuniid);
                File file = new File(StoragePaths.getSdkDirectory(), keyPath);
                if (file.exists())
                    isDeleteSuccess = file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isDeleteSuccess;
    }

    /**
     * Reads every file in the account directory and splits each decrypted record on "||" into a
     * millisecond time, an account id and an optional third field. That third field is stored
     * Base64-encoded as the verify value. The first field must be a decimal number.
     */
    private static void restoreAccountFiles(Context context, File file) {
        //此文件是目录
        File[] tokens = file.listFiles();
        if (tokens != null && tokens.length > 0) {
            for (File token : tokens) {
                StringBuilder strBuffer = new StringBuilder();
                // An entry that is not a file leaves the buffer empty, which hits the early return
                // below.
                if (token.isFile()) {
                    FileInputStream fis = null;
                    try {
                        // 获取流
                        fis = new FileInputStream(token);
                        // 读内容
                        byte[] buffer = new byte[512];
                        int len = -1;
                        while ((len = fis.read(buffer)) > -1) {
                            strBuffer.append(new String(buffer, 0, len, "utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtils.closeStream(fis);
                    }
                }
                String content = "";
                if (!TextUtils.isEmpty(strBuffer.toString())) {
                    content = decrypt(strBuffer.toString());
                    // An empty file or an empty decrypted record returns from the whole method, so
                    // any later files in the directory are not processed.
                    if (content != null && !TextUtils.isEmpty(content)) {
                        String[] tkes = content.split("\\|\\|");
                        long localTime = Long.parseLong(tkes[0]);
                        String uniqueId = tkes[1];
                        String verify = "";
                        // Records rewritten with an empty type end in "||". split drops that
                        // trailing empty string, leaving two fields, so verify stays "".
                        if (tkes.length == 3) {
                            verify = tkes[2];
                        }
                        if (!TextUtils.isEmpty(uniqueId)) {
                            if (AccountStorage.getInstance(context).hasAccount(uniqueId)) {
                                long storateTime = Long.parseLong(AccountStorage.getInstance(context).getTime(uniqueId));
                                // An existing account is only overwritten when the file record is
                                // newer than the stored time. It must also be under 4*7*24*60*60 =
                                // 2,419,200 seconds (28 days) old. A missing account is inserted
                                // whatever its age.
                                if (storateTime < localTime) {
                                    //大于一个月时不保存本地信息
                                    if (((new Date().getTime() - localTime) / 1000) < 4 * 7 * 24 * 60 * 60) {
                                        AccountStorage.getInstance(context).updateAccount(uniqueId, Base64.encode(verify.getBytes()), "" + localTime);
                                    }
                                }
                            } else {
                                AccountStorage.getInstance(context).insertAccount(uniqueId, Base64.encode(verify.getBytes()), "" + localTime);
                            }
                            //若存储的信息超过一个月,则擦除
                            long nowTime = new Date().getTime();
                            // Records older than 28 days are rewritten with the same time and an
                            // empty type, which clears their third field on disk.
                            if (((nowTime - localTime) / 1000) > 4 * 7 * 24 * 60 * 60) {
                                saveAccountContent(context, uniqueId, "", "" + localTime);
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Returns "" when there is no context or permission, when the file is missing or empty, or
     * when an empty sdkOrderId makes the path point at the store directory itself.
     */
    private static String getIabOrder(Context context, String sdkOrderId, String payType) {
        if (context == null)
            return "";
        String orderFileDir = "";
        switch (payType) {
            case "google":
                orderFileDir = IConfig.getSdkGoogleOrderFileName();
                break;
            case "onestore":
                orderFileDir = IConfig.getSdkOneStoreOrderFileName();
                break;
            default:
                orderFileDir = IConfig.getSdkGoogleOrderFileName();
                break;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (PermissionHelper.hasStoragePermission(context)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                String keyPath = Encryption.encodeMD5(orderFileDir);

                if (!TextUtils.isEmpty(sdkOrderId)) {
                    keyPath += File.separator + encrypt(sdkOrderId).replace('/', '_');
                }
                File file = new File(StoragePaths.getAppDirectory(context), keyPath);
                // 如果是目录则结束
                if (file.exists() && file.isDirectory()) {
                    return "";
                }
                if (file.exists() && file.isFile()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        // 读内容
                        byte[] buffer = new byte[512];
                        int len = -1;
                        while ((len = fis.read(buffer)) > -1) {
                            stringBuilder.append(new String(buffer, 0, len, "utf-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtils.closeStream(fis);
                    }
                }
            }
        } else {
            return "";
        }
        if (TextUtils.isEmpty(stringBuilder.toString()))
            return "";

        // The decrypted order body is what loadOrdersByStore stores under the order id.
        String iabOrderContent = decrypt(stringBuilder.toString());
        BlackLog.showLogW(LOG_TAG, "getIabOrder -> SDK_ORDER_ID = " + sdkOrderId
                + " IAB_ORDER_CONTENT = " + iabOrderContent + " PAY_TYPE = " + payType);
        return iabOrderContent;
    }

}
