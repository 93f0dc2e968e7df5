/*
 * Records the screen to a file. A MediaProjection mirrors the screen into a VirtualDisplay whose
 * surface is the MediaRecorder's input. Callers bind, take the service from LocalBinder, call
 * setMediaProject and optionally setConfig, then call startRecord; after that come pauseRecord,
 * resumeRecord and stopRecord, and the state field decides which of these calls take effect.
 * Stopping releases the recorder and creates a new one so that a later start is freshly
 * configured, then registers the file in MediaStore and reports a timed event. Recording also
 * stops by itself at 100 s or 150 MB, and the listener is told.
 */
package com.welnemex.sdk.core.component.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.black.tools.io.FileIOUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.proxy.BasePluginService;

import java.io.File;
import java.io.IOException;

/**
 * 录屏服务
 */
public class RecordScreenPluginService extends BasePluginService {

    private final String logTag = RecordScreenPluginService.class.getSimpleName();

    /**
     * 媒体投影对象
     */
    private MediaProjection mediaProjection;
    /**
     * 媒体记录对象
     */
    private MediaRecorder mediaRecorder;
    /**
     * 虚拟显示对象
     */
    private VirtualDisplay virtualDisplay;

    /**
     * 录屏回调接口
     */
    private ISDK.RecordListener listener = null;

    /**
     * 录制结果存储路径
     */
    private String outputPath = "";

    /**
     * These defaults, 720x1080 at 360 dpi, are used when setConfig is never called.
     */
    private int videoWidth = 720;
    private int videoHeight = 1080;
    private int videoDpi = 360;
    /**
     * Wall-clock milliseconds at which recording started; set back to 0 after each stop.
     */
    private long startTime = 0;

    /**
     * 服务实例
     */
    private RecordScreenPluginService instance = null;

    /**
     * 录制状态
     * -1 未录制
     * 1 正在录制
     * 2 暂停录制
     */
    private int state = -1;

    public class LocalBinder extends Binder {
        public RecordScreenPluginService getServiceObject() {
            // Returns the instance assigned in onCreate.
            return instance;
        }
    }

    /**
     * 开启虚拟显示
     */
    private void startVirtualDisplay() {
        try {
            // The recorder's surface is only valid after prepare, so this must follow
            // prepareRecorder. An IllegalStateException is swallowed, which leaves virtualDisplay
            // as it was.
            virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", videoWidth, videoHeight, videoDpi
                    , DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        } catch (IllegalStateException e) {
            // 虚拟显示出现异常
        }
    }

    /**
     * 准备录屏
     */
    private void prepareRecorder() {
        // MediaRecorder needs this order: sources, then output format, then file, size and
        // encoders, with prepare last. Reordering these calls throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // That is 3,145,728 bit/s at 30 fps. The caps are 157,286,400 bytes and 100,000 ms, and
        // reaching either one triggers onInfo below.
        mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setMaxFileSize(150 * 1024 * 1024);
        mediaRecorder.setMaxDuration(100 * 1000);
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            private void notifyStopped() {
                // The listener gets the output path only when stopRecord actually stopped a
                // recording.
                if (stopRecord() && listener != null) {
                    listener.onRecordStop(outputPath);
                }
            }
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    // 达到最大时长
                    BlackLog.showLogE(logTag, "Maximum Duration Reached");
                    notifyStopped();
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    // 达到最大文件大小
                    BlackLog.showLogE(logTag, "Maximum Filesize Reached");
                    notifyStopped();
                }
            }
        });
        try {
            // An IOException is only printed, so startRecord goes on to start the recorder anyway.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        HandlerThread serviceThread = new HandlerThread("RecordScreenPluginService_Thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();
        // The state starts as not recording, and instance is what LocalBinder hands to callers.
        state = -1;
        instance = this;
        mediaRecorder = new MediaRecorder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    /**
     * 设置Media Project对象
     *
     * @param mediaProject 媒体投影对象
     */
    public void setMediaProject(MediaProjection mediaProject) {
        this.mediaProjection = mediaProject;
    }

    /**
     * 录制视频配置
     *
     * @param width  视频宽度
     * @param height 视频高度
     * @param dpi    dots-per-inch
     */
    public void setConfig(int width, int height, int dpi) {
        // Only height picks the size, and width is used only in the log. Height 720 gives
        // 1280x720, height 1080 gives 1920x1080, and any other height, such as 1440, falls back to
        // 1280x720. dpi is copied as given.
        if (height == 720) {
            videoWidth = 1280;
            videoHeight = height;
        } else if (height == 1080) {
            videoWidth = 1920;
            videoHeight = height;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }
        videoDpi = dpi;
        BlackLog.showLogI(logTag, "原始 -> width = " + width + " height = " + height + " dpi = " + dpi);
        BlackLog.showLogI(logTag, "转化 -> width = " + videoWidth + " height = " + videoHeight + " dpi = " + videoDpi);
    }

    /**
     * 开始录制视频
     *
     * @param outputPath 录制视频保存路径
     */
    public boolean startRecord(String outputPath, ISDK.RecordListener listener) {
        // Refuses to start with no projection or while already recording or paused. Each refusal
        // reports the start event with status 0.
        if (mediaProjection == null || state != -1) {
            LogReportControl.reportTimedEvent(that, "recordscreen_start", 0, 0L, 0L);
            return false;
        }
        // An empty path is refused only when a listener is also given; with a null listener it
        // passes this check.
        if (TextUtils.isEmpty(outputPath) && listener != null) {
            LogReportControl.reportTimedEvent(that, "recordscreen_start", 0, 0L, 0L);
            return false;
        }
        this.outputPath = outputPath;
        this.listener = listener;
        // The order is required: configure and prepare the recorder, attach the virtual display to
        // its surface, then start.
        prepareRecorder();
        startVirtualDisplay();
        mediaRecorder.start();
        state = 1;
        startTime = System.currentTimeMillis();
        LogReportControl.reportTimedEvent(that, "recordscreen_start", 1, 0L, 0L);
        return true;
    }

    /**
     * 停止录制
     */
    public boolean stopRecord() {
        // Stopping is refused only when not recording, so a paused recording can be stopped.
        if (state == -1) {
            LogReportControl.reportTimedEvent(that, "recordscreen_stop", 0, 0L, 0L);
            return false;
        }
        // release() frees the current recorder; a new one is created here so a later startRecord
        // configures a fresh recorder.
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        // The state is cleared before the insert. startTime is still set at that point, so
        // buildMediaValues can compute a duration from it.
        virtualDisplay.release();
        state = -1;
        insertIntoMediaStore(outputPath);
        long videoSize = FileIOUtils.getFileSize(outputPath);
        // Reports the elapsed milliseconds since start and the file size in bytes.
        LogReportControl.reportTimedEvent(that, "recordscreen_stop", 1, System.currentTimeMillis() - startTime, videoSize);
        startTime = 0;
        return true;
    }

    /**
     * 暂停录制
     */
    public boolean pauseRecord() {
        if (state == 1) {
            // MediaRecorder.pause and resume exist only from API level 24. Pause is allowed only
            // from state 1, and resume only from state 2.
            mediaRecorder.pause();
            state = 2;
            return true;
        }
        return false;
    }

    /**
     * 重启录制
     */
    public boolean resumeRecord() {
        if (state == 2) {
            mediaRecorder.resume();
            state = 1;
            return true;
        }
        return false;
    }

    /**
     * 构造媒体文件值
     *
     * @param file    文件对象
     */
    private ContentValues buildMediaValues(Context context, File file, long currentTimeMillis) {
        // Title and display name are both the file name. All three date columns get the same
        // timestamp, passed in by the caller.
        ContentValues _mediaValues = new ContentValues();
        _mediaValues.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        _mediaValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
        _mediaValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, getMimeType(file.getName()));
        _mediaValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, currentTimeMillis);
        _mediaValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, currentTimeMillis);
        _mediaValues.put(MediaStore.Video.VideoColumns.DATE_ADDED, currentTimeMillis);
        _mediaValues.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        _mediaValues.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        // A duration, in milliseconds from startTime to now, is written only when startTime is
        // above this threshold.
        if (startTime > 1504195200) {
            _mediaValues.put(MediaStore.Video.VideoColumns.DURATION, System.currentTimeMillis() - startTime);
        }
        // The WIDTH and HEIGHT columns exist from API level 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            _mediaValues.put(MediaStore.MediaColumns.WIDTH, videoWidth);
            _mediaValues.put(MediaStore.MediaColumns.HEIGHT, videoHeight);
        }
        return _mediaValues;
    }

    /**
     * 获取文件的MIME TYPE
     *
     * @param fileName 文件名
     */
    private String getMimeType(final String fileName) {
        // The type is chosen only from the lowercased name ending, not from the recorder's output
        // format. For example, "clip.3GP" gives video/3gp, and "clip.mkv" or any other ending
        // gives video/mp4.
        String _fileName = fileName.toLowerCase();
        if (_fileName.endsWith("mp4") || _fileName.endsWith("mpeg4")) {
            return "video/mp4";
        }
        if (_fileName.endsWith("3gp")) {
            return "video/3gp";
        }
        return "video/mp4";
    }

    /**
     * 插入媒体库
     *
     * @param filePath 录制视频文件路径
     */
    private void insertIntoMediaStore(String filePath) {
        // Nothing is inserted for an empty path or a missing file. Otherwise the row goes into the
        // external video collection and the returned Uri is logged.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File _file = new File(filePath);
        if (!_file.exists()) {
            return;
        }
        ContentResolver _resolver = that.getContentResolver();
        ContentValues _mediaValues = buildMediaValues(that, _file, System.currentTimeMillis());
        Uri _uri = _resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, _mediaValues);
        BlackLog.showLogI(logTag, _uri.toString());
    }
}
