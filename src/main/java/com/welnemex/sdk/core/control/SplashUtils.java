/*
 * Overlays an activity's window with a full-screen bitmap drawn at runtime, then puts the window
 * back as it was. Each popUp entry point wraps the activity in an ActivitySplash and records it in
 * the shared activeSplashes list. It then hides the decor view's children and sets the bitmap as
 * the decor background. If that works, a timer on the decor view undoes it later, or
 * restoreSplashForActivity undoes it sooner. Bitmaps are drawn on a white canvas the size of the
 * display, laid out by orientation, and the listener hears onPopUp, onRecoUp or onError.
 */
package com.welnemex.sdk.core.control;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.black.tools.log.BlackLog;
import com.black.tools.res.ResIdUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.List;

public class SplashUtils {

    /**
     * Drawable names looked up at runtime through ResIdUtils; a positive id for either of these
     * decides which splash makeSplashBitmap draws.
     */
    private static final String h5LogoIconResName = "sdk_h5_logo_icon";
    private static final String gameStartFlashScreenResName = "game_start_flash_screen";

    /**
     * Base names of the permission screen drawables. makeSplashPermissionTipsBitmap first tries
     * the tip and button names with the language suffix appended, then these bare names; the logo
     * name is used only as is.
     */
    private static final String permissionTipResName = "vsdk_permission_tip";
    private static final String permissionLogoResName = "vsdk_permission_logo";
    private static final String permissionButtonResName = "vsdk_permission_button";

    /**
     * Splashes currently on screen, shared by every call. An entry is added before its pop-up and
     * removed when the pop-up fails, when it is restored, or when its timer finds the activity
     * finishing or gone.
     */
    private static List<ActivitySplash> activeSplashes = new ArrayList<>();

    /**
     * Holds one activity's splash state: the decor view, its background before the splash, and
     * each child's visibility, so the window can be rebuilt on restore.
     */
    private static class ActivitySplash {

        private Activity activity;
        private ViewGroup decorView;
        private ISDK.SplashListener listener;
        private Drawable originalBackground;
        /**
         * Set once the splash is undone by any path; the delayed task checks it, so a splash
         * already restored through restoreSplashForActivity is not restored or reported again.
         */
        private boolean recovered = false;
        /**
         * Maps a child's index in the decor view to its VISIBLE or INVISIBLE state at pop-up time;
         * children already GONE get no entry and so stay GONE after restore.
         */
        private SparseIntArray savedVisibilities;

        public ActivitySplash(Activity activity, ISDK.SplashListener listener) {
            this.activity = activity;
            this.listener = listener;
            // The background is read here, before splashBackgroundPopUp replaces it, so
            // originalBackground is the pre-splash background that restore puts back.
            decorView = (ViewGroup) activity.getWindow().getDecorView();
            originalBackground = decorView.getBackground();
        }

        public Activity getActivity() {
            return activity;
        }

        /**
         * Schedules the undo on the decor view's message queue after delay milliseconds. With a
         * delay of zero or less nothing is scheduled, and the splash stays until
         * restoreSplashForActivity is called for this activity.
         */
        public void postDelayed(long delay) {  //延时关闭
            if (decorView != null && delay > 0) {
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Views are restored only while the activity is still alive. If it is
                        // finishing or null, the else branch marks the splash recovered, notifies
                        // the listener and drops the entry without touching the views. If it is
                        // already recovered, neither branch runs.
                        if (!recovered && activity!=null && !activity.isFinishing()) {
                                splashBackgroundRecoUp();
                        } else if (!recovered) {
                            recovered = true;
                            if (listener != null) listener.onRecoUp();
                            activeSplashes.remove(ActivitySplash.this);
                        }
                    }
                }, delay);
            }
        }

        /**
         * A null or empty name leaves the id at 0, which the int overload treats as a request for
         * the default splash from makeSplashBitmap.
         */
        public boolean splashBackgroundPopUp(String resName) {
            int resId = 0;
            if (!TextUtils.isEmpty(resName)) {
                resId = ResIdUtils.getInstance(activity).getDrawableResIDByResName(resName);
            }
            return splashBackgroundPopUp(resId);
        }

        /**
         * A positive id stretches that drawable over the whole screen; otherwise makeSplashBitmap
         * picks the image. It returns true only when a bitmap was made and the decor view exists.
         * Otherwise the listener gets ERROR_INTERNAL_EXCEPTION and this splash leaves
         * activeSplashes.
         */
        public boolean splashBackgroundPopUp(int resId) {
            Bitmap bitmap = null;
            if (resId > 0) {
                bitmap = makeGameStartFlashScreenBitmap(activity, resId);
            } else {
                bitmap = makeSplashBitmap(activity);
            }
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                if (decorView != null) {
                    // Children are recorded by index, so restore depends on the decor view keeping
                    // the same child order while the splash is up.
                    savedVisibilities = new SparseIntArray();
                    for (int i = 0; i < decorView.getChildCount(); i++) {
                        View child = decorView.getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            savedVisibilities.put(i, View.VISIBLE); // 保存可见性
                        } else if (child.getVisibility() == View.INVISIBLE) {
                            savedVisibilities.put(i, View.INVISIBLE); // 保存不可见性
                        }
                        // Every child is hidden, including those already GONE, so only the decor
                        // background, now the splash bitmap, shows.
                        child.setVisibility(View.GONE);
                    }
                    decorView.setBackground(drawable);
                    if (listener != null) listener.onPopUp();
                    return true;
                }
            }
            if (listener != null) listener.onError(ErrorCodes.ERROR_INTERNAL_EXCEPTION);
            activeSplashes.remove(this);
            return false;
        }

        /**
         * Undoes the pop-up: puts back the background captured at construction and each recorded
         * child's visibility, then notifies the listener and leaves activeSplashes. It does not
         * check recovered itself. A second run is avoided because the timer checks the flag and
         * restoreSplashForActivity only finds entries still in the list.
         */
        public void splashBackgroundRecoUp() {
            recovered = true;
            if (decorView != null) {
                decorView.setBackground(originalBackground);
                if (savedVisibilities != null && savedVisibilities.size() > 0) {
                    for (int i = 0; i < savedVisibilities.size(); i++) {
                        // An index that no longer exists makes getChildAt return null, and that
                        // entry is skipped.
                        View child = decorView.getChildAt(savedVisibilities.keyAt(i));
                        if (child != null) {
                            child.setVisibility(savedVisibilities.valueAt(i)); // 恢复每个子视图的可见性
                        }
                    }
                }
            }
            if (listener != null) listener.onRecoUp();
            activeSplashes.remove(this);
        }
    }

    /**
     * Returns a Configuration orientation constant; each bitmap builder draws a centred square
     * layout for any value other than landscape or portrait.
     */
    private static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Picks decode options from the device's free memory. It returns null, a full-size decode,
     * when memory is not flagged low and more than 1,000,000,000 bytes are free; otherwise it sets
     * an inSampleSize of 1 to 4. For example, availMem 500,000,000 is not under 400M but is under
     * 600M, giving 3. Exactly 1,000,000,000 enters the branch but matches no inner test, giving 1.
     */
    private static BitmapFactory.Options createDecodeOptions(Activity activity) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        long memoryTotal = memoryInfo.totalMem;
        long memoryAvail = memoryInfo.availMem;
        boolean memoryLow = memoryInfo.lowMemory;
        BlackLog.showLogD("MemoryInfo -> totalMem:" + Formatter.formatFileSize(activity, memoryTotal) + "(" + memoryTotal + ")" +
                " availMem:" + Formatter.formatFileSize(activity, memoryAvail) + "(" + memoryAvail + ")" + " lowMemory:" + memoryLow);
        if (memoryLow || memoryAvail <= 1000000000) { // 如果可用内存小于 1000M
            // 则返回一个 BitmapFactory.Options 实例，用于指定解码后的图片配置
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // 设置采样率为 1，表示不缩放图片
            decodeOptions.inSampleSize = 1;
            // The lowMemory flag alone forces the largest sample size, 4, whatever availMem says.
            if (memoryLow || memoryAvail < 400000000) { // 如果可用内存小于 400M，进一步降低解码采样
                decodeOptions.inSampleSize = 4;
            } else if (memoryAvail < 600000000) {// 内存不足 600M，适度降低解码采样
                decodeOptions.inSampleSize = 3;
            } else if (memoryAvail < 800000000) {// 内存不足 800M，适度降低解码采样
                decodeOptions.inSampleSize = 2;
            }
            BlackLog.showLogD("MemoryInfo options -> inSampleSize:" + decodeOptions.inSampleSize);
            return decodeOptions;
        } else {
            BlackLog.showLogD("MemoryInfo options -> null");
        }
        return null;
    }

    /**
     * Stretches the resource image to the display's width and height, ignoring its aspect ratio.
     * RGB_565 keeps no alpha, so transparent parts of the image are composited over the white
     * fill.
     */
    private static Bitmap makeGameStartFlashScreenBitmap(Activity activity, int resId) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        //创建一个bitmap
        Bitmap bitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.RGB_565);
        BlackLog.showLogD("makeGameStartFlashScreenBitmap -> Config.RGB_565 : " + Bitmap.Config.RGB_565);
        //为Bitmap实例化一个画布
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(0xFFFFFFFF);
        // Decoded from the raw stream without createDecodeOptions, so the image is read at full
        // size whatever the free memory.
        Bitmap iconLogo = BitmapFactory.decodeStream(activity.getResources().openRawResource(resId));
        int logo_width = iconLogo.getWidth();
        int logo_height = iconLogo.getHeight();
        BlackLog.showLogD("makeGameStartFlashScreenBitmap -> " + resId + " -> width:" + logo_width + " height:" + logo_height);
        Rect logoRectSrc = new Rect(0, 0, logo_width, logo_height);
        RectF logoRectDst = new RectF(0, 0, windowWidth, windowHeight);
        canvas.drawBitmap(iconLogo, logoRectSrc, logoRectDst, paint);
        return bitmap;
    }

    /**
     * Draws the single sdk_h5_logo_icon centred on white. Its drawn size is tied to the screen's
     * height in landscape and width in portrait, not to the icon's own pixel size.
     */
    private static Bitmap makeSdkH5SplashBitmap(Activity activity) {
        int display_type = getOrientation(activity);//横屏还是竖屏
        //bitmap 长宽
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        //创建一个bitmap
        Bitmap bitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
        //为Bitmap实例化一个画布
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        //具体绘制
        //sdk_h5_logo_icon
        int h5_logo_icon_resId = ResIdUtils.getInstance(activity).getDrawableResIDByResName(h5LogoIconResName);
        Bitmap h5_logo_icon = BitmapFactory.decodeResource(activity.getResources(), h5_logo_icon_resId, createDecodeOptions(activity));
        int h5_logo_icon_width = h5_logo_icon.getWidth();
        int h5_logo_icon_height = h5_logo_icon.getHeight();
        BlackLog.showLogD("makeSdkH5SplashBitmap -> h5_logo_icon width:" + h5_logo_icon_width + " height:" + h5_logo_icon_height);
        Rect h5IconRectSrc = new Rect(0, 0, h5_logo_icon_width, h5_logo_icon_height);

        // About 10 dp in pixels, used to nudge the logo; at density 3 it is 30.5.
        float interval = activity.getResources().getDisplayMetrics().density * 10 + 0.5f;//绘制间距
        if (display_type == ORIENTATION_LANDSCAPE) {//横屏
            BlackLog.showLogD("makeSdkH5SplashBitmap -> ORIENTATION_LANDSCAPE :" + display_type);
            // Landscape zoom makes the logo windowHeight / 2.7 tall. Example: a 1080 px high
            // screen and a 200 px icon give zoom 2.0 and height 400. The top is (1080 - 400) / 2 -
            // 30.5 = 309.5 and the bottom is 309.5 + 400 - 30.5 = 679, so the logo is raised and
            // drawn one interval shorter.
            float icon_zoom = (float) (windowHeight * 1.0 / h5_logo_icon_height / 2.7);
            float h5_icon_width = h5_logo_icon_width * icon_zoom;
            float h5_icon_height = h5_logo_icon_height * icon_zoom;
            float h5_icon_start_x = (windowWidth - h5_icon_width) / 2;
            float h5_icon_start_y = (windowHeight - h5_icon_height) / 2 - interval;

            RectF h5IconRectDst = new RectF(h5_icon_start_x, h5_icon_start_y, h5_icon_start_x + h5_icon_width, h5_icon_start_y + h5_icon_height - interval);
            canvas.drawBitmap(h5_logo_icon, h5IconRectSrc, h5IconRectDst, paint);
        } else if (display_type == ORIENTATION_PORTRAIT) {//竖屏
            BlackLog.showLogD("makeSdkH5SplashBitmap -> ORIENTATION_PORTRAIT :" + display_type);
            // Portrait zoom makes the logo width windowWidth / 3.2, and the extra 1.3 brings it to
            // about 0.41 of the screen width. The top is raised by 2 intervals and the bottom edge
            // cut by 2 more, so the drawn height is the scaled height minus 2 intervals.
            float icon_zoom = (float) (windowWidth * 1.0 / h5_logo_icon_width / 3.2);
            float h5_icon_width = (float) (h5_logo_icon_width * icon_zoom * 1.3);
            float h5_icon_height = (float) (h5_logo_icon_height * icon_zoom * 1.3);
            // windowWidth / 2 and windowHeight / 2 are integer divisions, so an odd size loses
            // half a pixel before the float math.
            float h5_icon_start_x = windowWidth / 2 - h5_icon_width / 2;
            float h5_icon_start_y = windowHeight / 2 - h5_icon_height / 2 - 2 * interval;

            RectF h5IconRectDst = new RectF(h5_icon_start_x, h5_icon_start_y, h5_icon_start_x + h5_icon_width, h5_icon_start_y + h5_icon_height - 2 * interval);
            canvas.drawBitmap(h5_logo_icon, h5IconRectSrc, h5IconRectDst, paint);
        } else {
            BlackLog.showLogD("makeSdkH5SplashBitmap -> ORIENTATION? :" + display_type);
            // Other orientation values squeeze the logo into a centred square a third of the
            // shorter side, ignoring its aspect ratio. Example: 1080×1920 gives min_3 = 360, with
            // the square starting at x 360 and y 780.
            int min = windowWidth < windowHeight ? windowWidth : windowHeight;
            int min_3 = min / 3;
            int windowWidth_2 = windowWidth / 2;
            int windowHeight_2 = windowHeight / 2;
            float h5_icon_start_x = windowWidth_2 - min_3 / 2;
            float h5_icon_start_y = windowHeight_2 - min_3 / 2;
            RectF h5IconRectDst = new RectF(h5_icon_start_x, h5_icon_start_y, h5_icon_start_x + min_3, h5_icon_start_y + min_3);
            canvas.drawBitmap(h5_logo_icon, h5IconRectSrc, h5IconRectDst, paint);
        }
        return bitmap;
    }

    /**
     * 根据屏幕类型显示不同布局（SDK的默认logo）
     */
    private static Bitmap makeSdkSplashBitmap(Activity activity) {
        // Draws the SDK's own icon and wordmark; each is decoded with the memory-based sample size
        // from createDecodeOptions.
        int display_type = getOrientation(activity);//横屏还是竖屏
        //bitmap 长宽
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        //创建一个bitmap
        Bitmap bitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
        //为Bitmap实例化一个画布
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF); //设置默认背景颜色为全白
        //具体绘制
        //logo_icon
        Bitmap logo_icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.vsdk_logo_icon, createDecodeOptions(activity));
        int logo_icon_width = logo_icon.getWidth();
        int logo_icon_height = logo_icon.getHeight();
        BlackLog.showLogD("makeSdkSplashBitmap -> logo_icon width:" + logo_icon_width + " height:" + logo_icon_height);
        Rect iconRectSrc = new Rect(0, 0, logo_icon_width, logo_icon_height);

        //logo_word
        Bitmap logo_word = BitmapFactory.decodeResource(activity.getResources(), R.drawable.vsdk_logo_word, createDecodeOptions(activity));
        int logo_word_width = logo_word.getWidth();
        int logo_word_height = logo_word.getHeight();
        BlackLog.showLogD("makeSdkSplashBitmap -> logo_word width:" + logo_word_width + " height:" + logo_word_height);
        Rect wordRectSrc = new Rect(0, 0, logo_word_width, logo_word_height);

        // Half the visible gap in landscape: the icon moves left and the word moves right by one
        // interval each, so they end up two intervals apart.
        float interval = activity.getResources().getDisplayMetrics().density * 10 + 0.5f;//logo_icon和logo_word之间的间距
        if (display_type == ORIENTATION_LANDSCAPE) {//横屏
            BlackLog.showLogD("makeSdkSplashBitmap -> ORIENTATION_LANDSCAPE :" + display_type);

            // Landscape zoom makes the icon windowHeight / 4.2 tall, and the word shares the zoom
            // to keep its size relative to the icon. The pair is centred as one block and then
            // pulled apart. Example: a 1080 px high screen and a 180 px icon give zoom ≈ 1.43 and
            // an icon ≈ 257 px tall.
            float icon_zoom = (float) (windowHeight * 1.0 / logo_icon_height / 4.2);
            float logo_icon_width_zoom = logo_icon_width * icon_zoom;
            float logo_icon_height_zoom = logo_icon_height * icon_zoom;
            float logo_word_width_zoom = logo_word_width * icon_zoom;
            float logo_word_height_zoom = logo_word_height * icon_zoom;
            float icon_start_x = windowWidth / 2 - (logo_icon_width_zoom + logo_word_width_zoom) / 2;
            float icon_start_y = windowHeight / 2 - logo_icon_height_zoom / 2;
            float word_start_x = icon_start_x + logo_icon_width_zoom;
            float word_start_y = windowHeight / 2 - logo_word_height_zoom / 2;

            RectF iconRectDst = new RectF(icon_start_x - interval, icon_start_y, icon_start_x - interval + logo_icon_width_zoom, icon_start_y + logo_icon_height_zoom);
            RectF wordRectDst = new RectF(word_start_x + interval, word_start_y, word_start_x + interval + logo_word_width_zoom, word_start_y + logo_word_height_zoom);
            canvas.drawBitmap(logo_icon, iconRectSrc, iconRectDst, paint);
            canvas.drawBitmap(logo_word, wordRectSrc, wordRectDst, paint);
        } else if (display_type == ORIENTATION_PORTRAIT) {//竖屏
            BlackLog.showLogD("makeSdkSplashBitmap -> ORIENTATION_PORTRAIT :" + display_type);
            // Portrait zoom makes the word half the screen width, and the icon gets an extra 1.3.
            // The stack is centred vertically. Then the icon is lifted 4 intervals and the word 3
            // intervals and shifted half an interval right, leaving one interval between them
            // vertically.
            float icon_zoom = (float) (windowWidth * 1.0 / logo_word_width / 2.0);
            float logo_icon_width_zoom = (float) (logo_icon_width * icon_zoom * 1.3);
            float logo_icon_height_zoom = (float) (logo_icon_height * icon_zoom * 1.3);
            float logo_word_width_zoom = logo_word_width * icon_zoom;
            float logo_word_height_zoom = logo_word_height * icon_zoom;
            float icon_start_x = windowWidth / 2 - logo_icon_width_zoom / 2;
            float icon_start_y = windowHeight / 2 - (logo_icon_height_zoom + logo_word_height_zoom) / 2;
            float word_start_x = windowWidth / 2 - logo_word_width_zoom / 2;
            float word_start_y = icon_start_y + logo_icon_height_zoom;
            RectF iconRectDst = new RectF(icon_start_x, icon_start_y - 4 * interval, icon_start_x + logo_icon_width_zoom, icon_start_y + logo_icon_height_zoom - 4 * interval);
            RectF wordRectDst = new RectF(word_start_x + interval / 2, word_start_y - 3 * interval, word_start_x + interval / 2 + logo_word_width_zoom, word_start_y + logo_word_height_zoom - 3 * interval);
            canvas.drawBitmap(logo_icon, iconRectSrc, iconRectDst, paint);
            canvas.drawBitmap(logo_word, wordRectSrc, wordRectDst, paint);
        } else {
            BlackLog.showLogD("makeSdkSplashBitmap -> ORIENTATION? :" + display_type);
            // Other orientation values draw only the icon, in a centred square a third of the
            // shorter side, without the word.
            int min = windowWidth < windowHeight ? windowWidth : windowHeight;
            int min_3 = min / 3;
            int windowWidth_2 = windowWidth / 2;
            int windowHeight_2 = windowHeight / 2;
            float icon_start_x = windowWidth_2 - min_3 / 2;
            float icon_start_y = windowHeight_2 - min_3 / 2;
            RectF iconRectDst = new RectF(icon_start_x, icon_start_y, icon_start_x + min_3, icon_start_y + min_3);
            canvas.drawBitmap(logo_icon, iconRectSrc, iconRectDst, paint);
        }
        return bitmap;
    }


    /**
     * Chooses the splash image. A drawable named game_start_flash_screen wins and is stretched
     * full screen. Otherwise sdk_h5_logo_icon, if present, gets the H5 layout; failing both, the
     * SDK's icon and wordmark are drawn. A resource id of 0 or less counts as absent.
     */
    public static Bitmap makeSplashBitmap(Activity activity) {
        //"game_start_flash_screen"资源数据可用，则优先级最高
        ResIdUtils resIdUtils = ResIdUtils.getInstance(activity);
        int gameStartFlashScreenResID = resIdUtils.getDrawableResIDByResName(gameStartFlashScreenResName);
        BlackLog.showLogI("GameStartFlashScreenResID:" + gameStartFlashScreenResID);
        if (gameStartFlashScreenResID > 0) {
            return makeGameStartFlashScreenBitmap(activity, gameStartFlashScreenResID);
        } else {
            int h5IconResId = resIdUtils.getDrawableResIDByResName(h5LogoIconResName);
            if (h5IconResId > 0) {
                return makeSdkH5SplashBitmap(activity);
            }
            return makeSdkSplashBitmap(activity);
        }
    }

    /**
     * 获取 启动权限提示Bitmap
     */
    public static Bitmap makeSplashPermissionTipsBitmap(Activity activity) {
        // Builds the permission prompt picture from three drawables, tip, logo and button, looked
        // up in the com.welnemex.sdk package. It returns null when any of them lacks a positive
        // id.
        ResIdUtils resIdUtils = new ResIdUtils("com.welnemex.sdk");
        // The vsdk_language string is appended to the tip and button names so each language can
        // have its own images; a missing language variant falls back to the bare name.
        String LanguageType = activity.getResources().getString(R.string.vsdk_language);//多语言版本支持
        int tip_resId = resIdUtils.getDrawableResIDByResName(permissionTipResName + LanguageType);
        int button_resId = resIdUtils.getDrawableResIDByResName(permissionButtonResName + LanguageType);
        if (tip_resId <= 0) {
            tip_resId = resIdUtils.getDrawableResIDByResName(permissionTipResName);
        }
        int logo_resId = resIdUtils.getDrawableResIDByResName(permissionLogoResName);
        if (button_resId <= 0) {
            button_resId = resIdUtils.getDrawableResIDByResName(permissionButtonResName);
        }
        if (tip_resId <= 0 || logo_resId <= 0 || button_resId <= 0) {//资源文件不全则返回null
            return null;
        }

        int display_type = getOrientation(activity);//横屏还是竖屏
        //bitmap 长宽
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;
        //创建一个bitmap
        Bitmap bitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
        //为Bitmap实例化一个画布
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        //具体绘制
        //permissionTip
        Bitmap tip_bitmap = BitmapFactory.decodeResource(activity.getResources(), tip_resId, createDecodeOptions(activity));
        int tip_bitmap_width = tip_bitmap.getWidth();
        int tip_bitmap_height = tip_bitmap.getHeight();
        Rect RectSrcTip = new Rect(0, 0, tip_bitmap_width, tip_bitmap_height);

        //permissionLogo
        Bitmap logo_bitmap = BitmapFactory.decodeResource(activity.getResources(), logo_resId, createDecodeOptions(activity));
        int logo_bitmap_width = logo_bitmap.getWidth();
        int logo_bitmap_height = logo_bitmap.getHeight();
        Rect RectSrcLogo = new Rect(0, 0, logo_bitmap_width, logo_bitmap_height);

        //permissionButton
        Bitmap button_bitmap = BitmapFactory.decodeResource(activity.getResources(), button_resId, createDecodeOptions(activity));
        int button_bitmap_width = button_bitmap.getWidth();
        int button_bitmap_height = button_bitmap.getHeight();
        Rect RectSrcButton = new Rect(0, 0, button_bitmap_width, button_bitmap_height);

        // About 10 dp in pixels, used as the spacing unit below.
        float interval = activity.getResources().getDisplayMetrics().density * 10 + 0.5f;//绘制间距

        if (display_type == ORIENTATION_LANDSCAPE) {//横屏
            BlackLog.showLogD("makeSplashPermissionTipsBitmap -> ORIENTATION_LANDSCAPE :" + display_type);
            // Landscape uses one zoom, taken from the tip and making its height windowHeight /
            // 5.8, for all three images. The screen is split into halves, with the logo centred in
            // the right half and the tip and button in the left.
            float tip_zoom = (float) (windowHeight * 1.0 / tip_bitmap_height / 5.8);

            float tip_bitmap_zoom_width = tip_bitmap_width * tip_zoom;
            float tip_bitmap_zoom_height = tip_bitmap_height * tip_zoom;

            float button_bitmap_zoom_width = button_bitmap_width * tip_zoom;
            float button_bitmap_zoom_height = button_bitmap_height * tip_zoom;

            float logo_bitmap_zoom_width = logo_bitmap_width * tip_zoom;
            float logo_bitmap_zoom_height = logo_bitmap_height * tip_zoom;

            float logo_bitmap_start_x = windowWidth / 2 + (windowWidth / 2 - logo_bitmap_zoom_width) / 2;
            float logo_bitmap_start_y = (windowHeight - logo_bitmap_zoom_height) / 2 - interval;
            float tip_bitmap_start_x = (windowWidth / 2 - tip_bitmap_zoom_width) / 2;
            float tip_bitmap_start_y = (windowHeight - tip_bitmap_zoom_height) / 2 - interval;

            float button_bitmap_start_x = (windowWidth / 2 - button_bitmap_zoom_width) / 2;
            // The free space below the tip, windowHeight/2 - tipH/2 - buttonH, is cut into sixths,
            // and the button top goes five sixths down plus one interval. Example: 1080 high, tip
            // 186, button 100 gives space 347, so the top ≈ 540 + 93 + 289 + interval.
            float button_bitmap_start_y = windowHeight / 2 + tip_bitmap_zoom_height / 2 + 5 * ((windowHeight / 2 - tip_bitmap_zoom_height / 2 - button_bitmap_zoom_height) / 6) + interval;

            RectF RectDstLogo = new RectF(logo_bitmap_start_x, logo_bitmap_start_y, logo_bitmap_start_x + logo_bitmap_zoom_width, logo_bitmap_start_y + logo_bitmap_zoom_height);
            RectF RectDstTip = new RectF(tip_bitmap_start_x, tip_bitmap_start_y, tip_bitmap_start_x + tip_bitmap_zoom_width, tip_bitmap_start_y + tip_bitmap_zoom_height);
            RectF RectDstButton = new RectF(button_bitmap_start_x, button_bitmap_start_y, button_bitmap_start_x + button_bitmap_zoom_width, button_bitmap_start_y + button_bitmap_zoom_height);

            canvas.drawBitmap(tip_bitmap, RectSrcTip, RectDstTip, paint);
            canvas.drawBitmap(button_bitmap, RectSrcButton, RectDstButton, paint);
            canvas.drawBitmap(logo_bitmap, RectSrcLogo, RectDstLogo, paint);

        } else if (display_type == ORIENTATION_PORTRAIT) {//竖屏
            BlackLog.showLogD("makeSplashPermissionTipsBitmap -> ORIENTATION_PORTRAIT :" + display_type);
            // Portrait zoom makes the tip width windowWidth / 1.2; the logo and button share the
            // same zoom.
            float tip_zoom = (float) (windowWidth * 1.0 / tip_bitmap_width / 1.2);

            float tip_bitmap_zoom_width = tip_bitmap_width * tip_zoom;
            float tip_bitmap_zoom_height = tip_bitmap_height * tip_zoom;

            float button_bitmap_zoom_width = button_bitmap_width * tip_zoom;
            float button_bitmap_zoom_height = button_bitmap_height * tip_zoom;

            float logo_bitmap_zoom_width = logo_bitmap_width * tip_zoom;
            float logo_bitmap_zoom_height = logo_bitmap_height * tip_zoom;

            float logo_bitmap_start_x = windowWidth / 2 - logo_bitmap_zoom_width / 2;
            // The logo sits in the upper half, its top at two thirds of the space left above the
            // centre line after its own height. Example: 1920 high with a 300 px logo gives (960 -
            // 300) / 3 × 2 = 440.
            float logo_bitmap_start_y = (windowHeight / 2 - logo_bitmap_zoom_height) / 3 * 2;
            float tip_bitmap_start_x = windowWidth / 2 - tip_bitmap_zoom_width / 2;
            // The tip starts below the centre line by half its own height plus three intervals.
            float tip_bitmap_start_y = windowHeight / 2 + tip_bitmap_zoom_height / 2 + 3 * interval;

            float button_bitmap_start_x = windowWidth / 2 - button_bitmap_zoom_width / 2;
            // The button's top is two of its heights above the bottom edge, so one button height
            // of white stays below it.
            float button_bitmap_start_y = windowHeight - 2 * button_bitmap_zoom_height;

            RectF RectDstLogo = new RectF(logo_bitmap_start_x, logo_bitmap_start_y, logo_bitmap_start_x + logo_bitmap_zoom_width, logo_bitmap_start_y + logo_bitmap_zoom_height);
            RectF RectDstTip = new RectF(tip_bitmap_start_x, tip_bitmap_start_y, tip_bitmap_start_x + tip_bitmap_zoom_width, tip_bitmap_start_y + tip_bitmap_zoom_height);
            RectF RectDstButton = new RectF(button_bitmap_start_x, button_bitmap_start_y, button_bitmap_start_x + button_bitmap_zoom_width, button_bitmap_start_y + button_bitmap_zoom_height);

            canvas.drawBitmap(logo_bitmap, RectSrcLogo, RectDstLogo, paint);
            canvas.drawBitmap(tip_bitmap, RectSrcTip, RectDstTip, paint);
            canvas.drawBitmap(button_bitmap, RectSrcButton, RectDstButton, paint);
        } else {
            BlackLog.showLogD("makeSplashPermissionTipsBitmap -> ORIENTATION? :" + display_type);
            // Other orientation values draw only the logo, in a centred square a third of the
            // shorter side.
            int min = windowWidth < windowHeight ? windowWidth : windowHeight;
            int min_3 = min / 3;
            float icon_start_x = (windowWidth - min_3) / 2;
            float icon_start_y = (windowHeight - min_3) / 2;
            RectF iconRectDst = new RectF(icon_start_x, icon_start_y, icon_start_x + min_3, icon_start_y + min_3);
            canvas.drawBitmap(logo_bitmap, RectSrcLogo, iconRectDst, paint);
        }
        return bitmap;
    }

    /**
     * Undoes the splash for the first registered entry whose activity equals the given one;
     * nothing happens if none is registered. The loop stops right after the restore because
     * splashBackgroundRecoUp removes that entry from the list being iterated.
     */
    public static void restoreSplashForActivity(Activity activity) {
        BlackLog.showLogD("splashRecoup ");
        if (activeSplashes != null && activeSplashes.size() > 0) {
            for (ActivitySplash as : activeSplashes) {
                if (as.getActivity().equals(activity)) {
                    as.splashBackgroundRecoUp();
                    break;
                }
            }
        }
    }

    /**
     * Shows the default splash that makeSplashBitmap chooses.
     */
    public static void popUpSplash(Activity activity, long delay, ISDK.SplashListener listener) {
        popUpSplashByResName(activity, delay, null, listener);
    }

    /**
     * Checks the activity, registers a new ActivitySplash, and shows it with the named drawable;
     * on success it schedules the restore after delay ms. On failure the ActivitySplash has
     * already reported onError and removed itself from activeSplashes.
     */
    public static void popUpSplashByResName(Activity activity, long delay, String resName, ISDK.SplashListener listener) {
        BlackLog.showLogD("splashPopUp " + "duration:" + delay);
        // A null activity reports ERROR_INVALID_PARAMETERS and leaves activeSplashes untouched.
        if (activity == null) {
            listener.onError(ErrorCodes.ERROR_INVALID_PARAMETERS);
            return;
        }
        if (activeSplashes == null) {
            activeSplashes = new ArrayList<>();
        }
        // The entry is registered before the pop-up so restoreSplashForActivity can find it as
        // soon as the splash shows.
        ActivitySplash activitySplash = new ActivitySplash(activity, listener); // 创建一个新的ActivitySplash对象，并将其添加到列表中
        if (!activeSplashes.contains(activitySplash)) {
            activeSplashes.add(activitySplash);
        }
        if (activitySplash.splashBackgroundPopUp(resName)) {
            activitySplash.postDelayed(delay); // 延迟恢复背景
        }
    }

    /**
     * Same flow as popUpSplashByResName but with a drawable id; an id of 0 or less falls back to
     * the splash chosen by makeSplashBitmap.
     */
    public static void popUpSplashByResId(Activity activity, long delay, int resId, ISDK.SplashListener listener) {
        BlackLog.showLogD("splashPopUp " + "duration:" + delay);
        if (activity == null) {
            listener.onError(ErrorCodes.ERROR_INVALID_PARAMETERS);
            return;
        }
        if (activeSplashes == null) {
            activeSplashes = new ArrayList<>();
        }
        ActivitySplash activitySplash = new ActivitySplash(activity, listener); // 创建一个新的ActivitySplash对象，并将其添加到列表中
        if (!activeSplashes.contains(activitySplash)) {
            activeSplashes.add(activitySplash);
        }
        if (activitySplash.splashBackgroundPopUp(resId)) {
            activitySplash.postDelayed(delay); // 延迟恢复背景
        }
    }
}
