/*
 * Coordinates screen recording on Android through a bound plugin service and a MediaProjection,
 * all in static state. init checks the API level, a logged-in user name and the activity, saves
 * the listener and display metrics, and starts and binds the service; once connected, the service
 * is configured with those metrics. startRecording asks for media permissions and then opens the
 * system capture-consent screen. The host must forward its result to onActivityResult, which gets
 * the projection, builds the output path and starts recording. Pause, resume and stop go to the
 * service and report to the listener; stop and release tear down the projection and the service.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.component.service.RecordScreenPluginService;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;
import com.welnemex.sdk.core.store.StoragePaths;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecordScreenControl {

  private static final String logTag = "RecordScreenControl";

  /**
   * Defaults used only until init overwrites them with the real display metrics; the service
   * receives whatever values are current when the connection arrives.
   */
  private static int screenWidth = 720;
  private static int screenHeight = 1280;
  private static int screenDensity = 360;

  /**
   * Set only in onServiceConnected and cleared only in releaseResources; while null, stop, pause,
   * resume and onActivityResult return without notifying the listener.
   */
  private static RecordScreenPluginService recordService;
  private static MediaProjectionManager mediaProjectionManager;
  private static BIntent serviceIntent;
  private static ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast requires the binder to be the service's LocalBinder, so the service must run in
      // this process.
      RecordScreenControl.recordService = ((RecordScreenPluginService.LocalBinder) binder).getServiceObject();
      RecordScreenControl.recordService.setConfig(screenWidth, screenHeight, screenDensity);
    }

    // recordService is not cleared here, so it keeps its last value until releaseResources runs.
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
  };

  private static MediaProjection mediaProjection;
  private static ISDK.RecordListener recordListener;
  /**
   * Assigned just before startRecord and passed to onRecordStop, so a stop reports the file of the
   * latest recording.
   */
  private static String outputPath;

  /**
   * 停止录屏
   */
  public static void stopRecording() {
    if (recordService == null) {
      return;
    }
    // When stopping fails, resources stay bound and only an error is reported, so stop can be
    // called again or release used.
    boolean isSuccess = recordService.stopRecord();
    if (isSuccess) {
      notifyStop(outputPath);
      releaseResources();
    } else {
      notifyError();
    }
  }

  /**
   * 暂停录屏
   */
  public static void pauseRecording() {
    // Requiring mediaProjectionManager means pause does nothing unless init got past its checks.
    if (recordService == null || mediaProjectionManager == null) {
      return;
    }
    boolean isSuccess = recordService.pauseRecord();
    if (isSuccess) {
      notifyPause();
    } else {
      notifyError();
    }
  }

  /**
   * 恢复录屏
   */
  public static void resumeRecording() {
    if (recordService == null || mediaProjectionManager == null) {
      return;
    }
    boolean isSuccess = recordService.resumeRecord();
    if (isSuccess) {
      notifyResume();
    } else {
      notifyError();
    }
  }

  /**
   * 释放媒体服务资源
   */
  public static void release() {
    releaseResources();
  }

  public static boolean init(Activity activity, ISDK.RecordListener listener) {
    //5.0版本及以上才可以使用(21)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      //低版本
      CustomLog.showLogE(logTag, "Android API level ( " + Build.VERSION.SDK_INT + " ) is too low for temporary support.");
      return false;
    }

    // A null or empty user name rejects initialisation, so init must follow login.
    if(TextUtils.isEmpty(UserInfoManager.getInstance().getUserName())) {
      CustomLog.showLogE(logTag, "Initialize after logging in to your account.");
      return false;
    }

    if (activity == null) {
      CustomLog.showLogE(logTag, "Activity instance parameter is NULL.");
      return false;
    }

    // The listener is saved before the metrics are read, so later notifications reach it even if
    // binding below throws.
    recordListener = listener;
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    screenDensity = dm.densityDpi;

    // An IllegalStateException from getting the manager or binding the service is logged and turns
    // into false; mediaProjectionManager may already be set by then.
    try {
      mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
      serviceIntent = new BIntent(activity, RecordScreenPluginService.class);
      startAndBindService(activity);
      return true;
    } catch (IllegalStateException e) {
      BlackLog.showLogE(logTag, e.toString());
      return false;
    }
  }

  /**
   * The projection is always stopped, but the service is unbound only when both the game activity
   * and serviceIntent exist; otherwise recordService keeps its value.
   */
  private static void releaseResources() {
    if (mediaProjection != null) {
      mediaProjection.stop();
      mediaProjection = null;
    }
    if (Core.getGameActivity() == null || serviceIntent == null) {
      return;
    }

    // Unbinding comes before stopping, and recordService is cleared last so startAndBindService
    // will bind again next time.
    ProxyManager.getInstance().unBindPluginService(Core.getGameActivity(), serviceIntent, serviceConnection);
    ProxyManager.getInstance().stopPluginService(Core.getGameActivity(), serviceIntent);
    recordService = null;
  }

  /**
   * 保存路径
   *
   * @param context 上下文
   * @return 返回需要保存的路径
   */
  private static String getOutputDir(Context context) {
    String directory;
    // Uses external storage when it is mounted, otherwise the app's files dir; both paths end with
    // a separator so a file name can be appended directly.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      directory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
              + "ScreenRecord" + File.separator;
    } else {
      directory = context.getFilesDir() + File.separator + "ScreenRecord" + File.separator;
    }
    File dirFile = new File(directory);
    if (!dirFile.exists()) {
      if (dirFile.mkdirs()) {
        return directory;
      }
    } else {
      return directory;
    }
    // Returns null only when the directory is missing and mkdirs fails; the caller then reports an
    // error instead of recording.
    return null;
  }


  /**
   * Reports an error when init has not run or the activity is null; otherwise the result arrives
   * later through onActivityResult.
   */
  public static void startRecording(final Activity act) {

    if (mediaProjectionManager == null) {
      notifyError();
      CustomLog.showLogE(logTag, "请先初始化录屏功能~");
      return;
    }

    if (act == null) {
      notifyError();
      return;
    }

    // Rebinds the service if an earlier stop or release dropped it, because init's binding is gone
    // at that point.
    startAndBindService(act);

    String permRationale = PermissionHelper.buildRationaleMessage(act, R.string.vsdk_permission_rationale_action_recordscreen, PermissionHelper.MEDIA_PERMISSIONS);
    PermissionHelper.requestPermissions(act, PermissionHelper.MEDIA_REQUEST_CODE, PermissionHelper.MEDIA_PERMISSIONS, permRationale, false, new ISDK.Callback<String>() {
      @Override
      public void onError(ErrorInfo errorInfo) {
        BlackLog.showLogE(logTag, "RecordScreen Permission Un Authorized ");
        notifyError();
      }

      @Override
      public void onCancel() {
        BlackLog.showLogE(logTag, "RecordScreen Permission Un Authorized onCancel");
        notifyError();
      }

      @Override
      public void onSuccess(String permMessage) {
        Intent intent = mediaProjectionManager.createScreenCaptureIntent();
        // The host activity must pass this request code back into onActivityResult here, or
        // recording never starts.
        act.startActivityForResult(intent, StoragePaths.ActionCodes.ACTION_RECORD_SCREEN);
      }
    }, true);

  }

  /**
   * The guard checks only recordService, so a second call made while a bind is still pending
   * starts and binds again.
   */
  private static void startAndBindService(Context context) {
    if (recordService == null) {
      ProxyManager.getInstance().startPluginService(context, serviceIntent);
      ProxyManager.getInstance().bindPluginService(context, serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // A refused consent or another request code is ignored without an error callback.
    if (requestCode == StoragePaths.ActionCodes.ACTION_RECORD_SCREEN && resultCode == Activity.RESULT_OK) {
      if (recordService == null) {
        return;
      }
      String outputDir = getOutputDir(activity);
      if (outputDir == null) {
        notifyError();
        return;
      }
      mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
      recordService.setMediaProject(mediaProjection);
      // With no listener, the projection is handed to the service but no recording starts.
      if (recordListener != null) {
        // For example, with game id "g1" and a current time of 42 ms the file is "<dir>g142.mp4";
        // there is no separator between the id and the timestamp.
        outputPath = outputDir
                + GameConfig.getGameId()
                + System.currentTimeMillis()
                + ".mp4";
        boolean isSuccess = recordService.startRecord(outputPath, recordListener);
        if (isSuccess) {
          notifyStart();
        } else {
          notifyError();
        }
      }
    }
  }

  /**
   * Each notify helper does nothing when no listener was given to init.
   */
  private static void notifyStart() {
    if (recordListener != null) {
      recordListener.onRecordStart();
    }
  }

  private static void notifyStop(String path) {
    if (recordListener != null) {
      recordListener.onRecordStop(path);
    }
  }

  private static void notifyPause() {
    if (recordListener != null) {
      recordListener.onRecordPause();
    }
  }

  private static void notifyResume() {
    if (recordListener != null) {
      recordListener.onRecordResume();
    }
  }

  private static void notifyError() {
    if (recordListener != null) {
      recordListener.onRecordError();
    }
  }

  public static void onIdle() {

  }

  public static void onStandby() {

  }

  /**
   * SOURCE retention keeps this annotation only for compile-time checking; it is not in the class
   * files.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface RecordState {
    int UNRUN = -1;
    int RUNING = 1;
    int PAUSED = 2;
  }

}
