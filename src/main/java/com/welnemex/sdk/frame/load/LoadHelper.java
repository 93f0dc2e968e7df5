/*
 * Starts and updates a hot-fix SDK payload: init chooses which dex jars to inject into the app
 * class loader, and startDown asks the server what to do next. init must run first, because it
 * sets the static directories the loaders use. If the packaged SDK is newer than the stored one,
 * init wipes the downloaded files; otherwise it injects the downloaded file_dex after the bundled
 * jars. startDown only downloads, restores or records update info, so a new download is not
 * injected until a later init.
 */
package com.welnemex.sdk.frame.load;

import android.content.Context;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;
import com.black.tools.io.FileIOUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.data.entity.LoadSdkEntity;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;
import com.welnemex.sdk.frame.util.NetUtil;
import com.welnemex.sdk.frame.util.RawUtil;

import java.io.File;
import java.io.IOException;

public class LoadHelper
{

    private static final String TAG = "LoadHelper";

    private static LoadHelper instance;

    /**
     * Name of the bundled SDK jar; initHotfix sets it only when no downloaded payload exists, and
     * otherwise it stays null.
     */
    public static String HACK_APK;
    /**
     * These three are set by init; before init they are null, and injectDex then skips any call
     * that passes a null optimize directory.
     */
    private static File DEX_APK_DIR;
    private static File DEX_OPT_APK_DIR;
    private static File DEX_OPT_SDK_DIR;

    private LoadHelper()
    {
        BlackLog.showLogD("Start HackApk = " + HACK_APK);
    }

    /**
     * 初始起始补丁
     */
    private void initHotfix(Context context)
    {

        // With the module switch off, nothing is injected here: neither the bundled SDK jar nor
        // the plugin jars.
        boolean isMultidex = GameConfig.getModuleMultidexControl();

        if (!isMultidex)
        {
            BlackLog.showLogW(TAG, "initHotfix -> Close Hotfix Dex! isMultidex = " + isMultidex);
            return;
        }

        // 热修复 是否存在已拉取的文件
        if (hasDexFileCache(context))
        {
            BlackLog.showLogW(TAG, "isReadHotfixDexFile -> Exists DexFile, Ignore ApkSDKFile");
        }
        else
        { // 热修复 无文件 ->
            // With no downloaded payload the bundled SDK jar is used instead; its name is "sdk_"
            // plus the MD5 of "Sdk" and the SDK version code, with ".apk" appended.
            BlackLog.showLogI(TAG, "isReadHotfixDexFile -> Load ApkSDKFile, No Exists DexFile");
            BlackLog.showLogV(TAG, "VersionInfo.getSdkVersionCode() -> " + VersionInfo.getSdkVersionCode());
            HACK_APK = Encryption.encodeMD5("Sdk" + VersionInfo.getSdkVersionCode()) + ".apk";
            String file_jar = "sdk_" + HACK_APK;
            BlackLog.showLogD("Start HackApk = " + HACK_APK);
            //加载本地 sdk jar 包
            loadAssetsPlugin(context, file_jar);
            // The extracted jar is deleted after injection, and loadAssetsPlugin copies it out of
            // raw again on the next init because it only checks whether the file exists.
            File jar = new File(DEX_APK_DIR, file_jar);
            if (jar.exists() && jar.isFile())
            {
                BlackLog.showLogI(TAG, file_jar + " Dex Plugin Load Finish -> delete: " + jar.delete());
            }
            else
            {
                BlackLog.showLogE(TAG, file_jar + " Dex Plugin Load Finish -> No Exists || Not isFile ");
            }
        }

        //Sdk插件
        loadAssetsPlugin(context, "facebook_sdk_4_42_0.jar");
        // Each plugin is injected after the SDK jar, and since injection prepends, each later jar
        // sits ahead of the earlier ones in lookup.
        loadAssetsPlugin(context, "twitter_sdk_3_3_0.jar");
        loadAssetsPlugin(context, "amazon_sdk_3_0_6.jar");
        loadAssetsPlugin(context, "wechat_sdk_5_3_1.jar");
        loadAssetsPlugin(context, "audience_network_sdk_ads_5_3_1.jar");
        loadAssetsPlugin(context, "play_services_sdk_ads_15_0.1.jar");
        loadAssetsPlugin(context, "unity_sdk_ads_3_1_0.jar");
        loadAssetsPlugin(context, "vungle_sdk_ads_6_3_24.jar");
    }

    private void loadCachedDex(Context context)
    {

        if (context == null)
        {
            BlackLog.showLogE(TAG, "context is null");
            return;
        }

        // getDexFileCache exports file_dex to a cache .jar. That copy is injected and then
        // deleted, while file_dex stays in private storage for the next launch.
        File loadFile = DexFileUtils.getDexFileCache(context);

        if (loadFile != null && loadFile.exists())
        {
            BlackLog.showLogI(TAG, "loadFile = " + loadFile.getAbsolutePath());
            injectDex(loadFile, DEX_OPT_SDK_DIR);

            // Runs whether or not injection succeeded, because injectDex logs failures and does
            // not throw.
            VersionInfo.putSdkNewestVersionToSp(context);

            BlackLog.showLogI("删除缓存文件 deleteFile = " + FileIOUtils.deleteFile(loadFile));
        }
        else
        {
            BlackLog.showLogE(TAG, "loadFile is null");
        }
    }

    /**
     * Calls getDexFileCache, which writes the cache .jar copy as a side effect; that copy is not
     * deleted here.
     */
    private boolean hasDexFileCache(Context context)
    {

        boolean isReadDexFile = true;

        File dexFile = DexFileUtils.getDexFileCache(context);
        if (dexFile == null || !dexFile.exists())
        {
            isReadDexFile = false;
        }

        if (!isReadDexFile)
        {
            BlackLog.showLogI(TAG, "isReadDexFile = false");
            return false;
        }

        BlackLog.showLogI(TAG, "isReadDexFile = true");
        return true;
    }

    public static LoadHelper getInstance()
    {
        if (instance == null)
        {
            // Created on the first call and reused after that.
            instance = new LoadHelper();
        }
        return instance;
    }

    public void init(Context context)
    {
        BlackLog.showLogI(TAG, "init called !!");

        long startTime = System.currentTimeMillis();

        // Directories under getFilesDir(): dex holds jars copied out of raw, nuwaopt_apk receives
        // optimized output for bundled and plugin jars, and nuwaopt_sdk receives it for the
        // downloaded payload.
        DEX_APK_DIR = new File(context.getFilesDir() + File.separator + "dex");
        DEX_OPT_APK_DIR = new File(context.getFilesDir() + File.separator + "nuwaopt_apk");
        DEX_OPT_APK_DIR.mkdirs();
        DEX_OPT_SDK_DIR = new File(context.getFilesDir() + File.separator + "nuwaopt_sdk");
        DEX_OPT_SDK_DIR.mkdirs();

        // When the packaged SDK is newer, all three private files are deleted before initHotfix
        // looks for a payload, so the bundled jar loads and loadCachedDex is skipped. Otherwise
        // the downloaded payload is injected last and, because injection prepends, takes lookup
        // priority over the plugin jars.
        boolean isPackageNewer = VersionInfo.isPackageSdkVersionGreaterThanSdkVersion(context);
        if (isPackageNewer)
        {
            //sdk包大于文件包
            //删除 包
            DexFileUtils.deleteAllPrivateFile(context);
        }

        initHotfix(context);

        // 初始化==========================================================================
        if (!isPackageNewer)
        {
            //sdk包小于文件包
            //sdk包替换插件
            loadCachedDex(context);
        }

        long endTime = System.currentTimeMillis();
        BlackLog.showLogI(TAG, "loadTime: " + (endTime - startTime));
    }

    /**
     * The request, parsing and any download run on a new thread, so the blocking network calls
     * stay off the caller's thread; nothing is reported back to the caller.
     */
    public void startDown(final Context context)
    {

        BlackLog.showLogD(TAG, "startDown called...");

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                String result = NetUtil.SynAccess(new LoadSdkEntity.Request(context)).getRawResponse();
                LoadSdkEntity.Response loadSdkResponse = new LoadSdkEntity.Response(result);

                // 1 downloads a new payload, 2 rolls back to the backup, 3 to 5 record update
                // info, and any other value is only logged.
                int state = loadSdkResponse.getState();

                switch (state)
                {
                    case 1:
                    {
                        // 下载最新的插件
                        String targetVersion = loadSdkResponse.getTargetVersion();
                        String url = loadSdkResponse.getLoadUrl();
                        String token = loadSdkResponse.getLoadToken();

                        // Version and URL are required; an empty token is not checked here and
                        // instead fails in AsyLoadTask.verifyToken.
                        if (TextUtils.isEmpty(targetVersion) || TextUtils.isEmpty(url))
                        {
                            return;
                        }

                        BlackLog.showLogI(TAG, "DownloadFileUtils url = " + url);

                        final AsyLoadTask task = new AsyLoadTask(context, url, token, new AsyLoadTask.Callback()
                        {
                            @Override
                            public void onSuccess(long fileSize)
                            {

                                BlackLog.showLogI(TAG, "AsyLoadTask onSuccess size = " + fileSize);
                                // Stored only after the payload has been verified and moved into
                                // file_dex, or when a file_dex of the same size is already
                                // present.
                                VersionInfo.putSdkDownloadVersionToSp(context, targetVersion);
                            }

                            @Override
                            public void onError(String msg)
                            {

                                BlackLog.showLogW(TAG, "AsyLoadTask onError msg = " + msg);
                            }
                        });
                        task.startDownload();

                        break;
                    }
                    // The rollback moves file_backup over file_dex and takes effect at the next
                    // init.
                    case 2:
                    {
                        //停用 私有备份还原!
                        DexFileUtils.restoresDexFile(context);
                        break;
                    }
                    case 3:
                    case 4:
                    case 5:
                    {
                        //停止支付
                        boolean isInterruptPay;
                        //强制更新
                        boolean isForceUpdate;

                        String tip;

                        // State 3 sets both flags and has no tip. State 5 forces the update
                        // without interrupting payment and uses the server tip. State 4 sets
                        // neither flag but keeps the tip.
                        if (state == 3)
                        {
                            isInterruptPay = true;
                            isForceUpdate = true;
                            tip = null;
                        }
                        else if (state == 5)
                        {
                            isInterruptPay = false;
                            isForceUpdate = true;
                            tip = loadSdkResponse.getForceUpdatePayTip();
                        }
                        else
                        {
                            isInterruptPay = false;
                            isForceUpdate = false;
                            tip = loadSdkResponse.getForceUpdatePayTip();
                        }

                        // All three states pass the target version, update URL and note along with
                        // their flags.
                        String forceUpdateVersionName = loadSdkResponse.getTargetVersion();
                        String url = loadSdkResponse.getForceUpdateUrl();
                        String desc = loadSdkResponse.getForceUpdateNote();

                        VersionInfo.ForceUpdateVersionInfo.setForceUpdateVersionInfo(forceUpdateVersionName,
                                url, desc, isInterruptPay, isForceUpdate, tip);

                        break;
                    }
                    default:
                    {
                        BlackLog.showLogE(TAG, "NetUtil.SynAccess error " + loadSdkResponse.isSuccess());
                    }
                }
            }
        }).start();
    }

    /**
     * 注入dex
     *
     * @param dex      dex
     * @param optApkDir optimizeDir
     */
    private void injectDex(File dex, File optApkDir)
    {

        // A missing file or optimize directory is skipped without a log, and reflection errors are
        // logged and swallowed, so init goes on with whatever was already injected.
        if (optApkDir == null || dex == null || !dex.exists())
        {
            return;
        }

        try {
            InjectDexUtil.injectDexAtFirst(dex.getAbsolutePath(), optApkDir.getAbsolutePath());
            BlackLog.showLogD(TAG, "inject " + dex.getName() + " success");
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "inject " + dex.getAbsolutePath() + " failed");
            e.printStackTrace();
        }
    }

    /**
     * 载入dex jar包
     */
    private void loadDexJar(Context context, File jar)
    {
        BlackLog.showLogD(TAG, "loadDexJarFile() ");

        if (context == null)
        {
            BlackLog.showLogE(TAG, "context is null");
            return;
        }

        if (jar != null && jar.exists())
        {
            BlackLog.showLogI(TAG, "dexFile = " + jar.getAbsolutePath());
            injectDex(jar, DEX_OPT_SDK_DIR);
        }
        else {
            BlackLog.showLogE(TAG, "dexFile is null");
        }
    }

    private void loadAssetsPlugin(Context context, String pluginFileName)
    {

        BlackLog.showLogD(TAG, "loadAssetsPlugin pluginFileName " + pluginFileName);

        if (context == null) {
            BlackLog.showLogE(TAG, "context is null");
            return;
        }

        if (TextUtils.isEmpty(pluginFileName))
        {
            BlackLog.showLogE(TAG, "pluginFileName is null | empty");
            return;
        }

        // A jar already present in the dex directory is reused without copying from raw again.
        File jar = new File(DEX_APK_DIR, pluginFileName);

        if (!jar.exists())
        {
            // mkdir creates only the dex directory, which is enough because getFilesDir() already
            // exists.
            jar.getParentFile().mkdir();
            try
            {
                jar = RawUtil
                        .copyJarRaw(context, pluginFileName, jar.getParentFile());

                if (jar == null || !jar.exists())
                {
                    BlackLog.showLogE(TAG, jar.getAbsolutePath() + " is null");
                    return;
                }

            }
            catch (IOException e) {
                BlackLog.showLogE(TAG, "copy " + pluginFileName + " failed "+e.toString());
                return;
            }
            catch (NullPointerException e) {
                BlackLog.showLogE(TAG, "not exist " + pluginFileName + " in Raw Dir "+e.toString());
                return;
            }
        }

        // Bundled and plugin jars share nuwaopt_apk as their optimize directory.
        injectDex(jar, DEX_OPT_APK_DIR);
    }

}
