/*
 * Shows a full-screen splash that fades in, asks for the permissions named in the game config,
 * then opens the game's main activity and finishes itself. doOnCreate picks a background through
 * applySplashBackground and starts an 800 ms fade. When the fade ends it posts
 * requestGamePermissions, unless a touch has already started a request. A successful request, or a
 * return from the settings screen with every permission held, leads to scheduleFinish, which posts
 * finishAndLaunchGameActivity after a short delay; a guard in that method lets only the first call
 * launch. The fl view is the shared content view, the animation target and the handler for every
 * delayed post.
 */
package com.welnemex.sdk.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.PermissionHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;
import com.welnemex.sdk.core.store.StoragePaths;

public class SplashActivity extends BasePluginActivity {

    /**
     * Created on demand by applySplashBackground, so it is non-null once doOnCreate has run; it
     * holds the fade and every delayed post.
     */
    FrameLayout fl;

    /**
     * The show times below count from the start of the fade, so this amount is subtracted before
     * the post-fade delay is posted.
     */
    final long createDurationMillis = 800;

    /**
     * Total time before the automatic permission request when no tip is needed: 1000 - 800 leaves
     * a 200 ms wait after the fade.
     */
    final long showOrdinarySplashMillis = 1000 + 0;
    final long finishOrdinarySplashMillis = 1000 + 0;

    /**
     * Wait before launch when the permission tip background was shown, 200 ms longer than the
     * ordinary wait.
     */
    final long finishPermissionsTipSplashMillis = 1000 + 200;

    /**
     * Total show time for the permission tip screen: 4000 - 800 gives a 3200 ms wait after the
     * fade.
     */
    final long showPermissionsTipSplashMillis = (4000 + 0);

    /**
     * Set by the first touch; the delayed automatic request then returns without asking again.
     */
    boolean isRequestFirst = false;
    /**
     * Set in onStop only when fl exists, so the next onStart asks for permissions again after the
     * user comes back from another screen.
     */
    boolean isJump = false;
    /**
     * Set only in onActivityResult once the settings screen returns with all permissions held;
     * after that, touches stop asking.
     */
    boolean alreadySuccess = false;

    @Override
    public void setTheme(int resid) {
        // The resid argument is ignored, so the fullscreen no-action-bar theme is always applied.
        super.setTheme(R.style.Theme_AppCompat_NoActionBar_Fullscreen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The flag is cleared so that each return to this screen makes only one request.
        if (isJump) {
            requestGamePermissions();
            isJump = false;
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (fl != null) {
            fl.clearAnimation();
            fl.setAnimation(null);
            isJump = true;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings request code counts, and only when every configured permission is now
        // held; otherwise the splash stays up and a tap can ask again.
        if (StoragePaths.ActionCodes.ACTION_SPLASH_APP_SETTINGS == requestCode
                && hasAllPermissions(that, getNecessaryPermissions())) {

            alreadySuccess = true;
            BlackLog.showLogD("onActivityResult - requestCode:" + requestCode + " alreadySuccess:" + alreadySuccess);

            scheduleFinish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Picks the background again for the current permission state, because the tip screen and
        // the ordinary splash can use different resources.
        applySplashBackground(arePermissionsGranted());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every ACTION_DOWN asks again until alreadySuccess is set, and the event is still passed
        // on to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // just click once, can show permission required dialog.
                if (!alreadySuccess) {
                    isRequestFirst = true;
                    requestGamePermissions();
                }

                break;
        }

        return super.dispatchTouchEvent(ev);
    }


    private void doOnCreate(@Nullable Bundle savedInstanceState) {

        Window window = that.getWindow();
        View decorView = window.getDecorView();

        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT > 11 && SDK_INT < 19) {
            int uiOptions = View.GONE;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and up, sticky immersive mode hides both the status bar and the navigation
            // bar.
            int i = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(i);
        }

        // Read once here and captured by the fade listener, so the post-fade delay follows the
        // permission state at creation and ignores later changes.
        final boolean granted = arePermissionsGranted();

        // This call can already launch the game and finish the activity when no background is
        // available; setContentView still runs after it.
        applySplashBackground(granted);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        that.setContentView(fl, lp);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setRepeatMode(Animation.RESTART);
        alpha.setDuration(createDurationMillis);
        // Keeps full opacity after the fade ends instead of returning to transparent.
        alpha.setFillAfter(true);

        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Worked delay: when granted, 1000 - 800 = 200 ms; when not granted, 4000 - 800 =
                // 3200 ms.
                fl.postDelayed(new Runnable() {
                    public void run() {

                        // 在此强走 权限
                        if (isRequestFirst) return;
                        requestGamePermissions();
                    }
                }, (granted ? showOrdinarySplashMillis : showPermissionsTipSplashMillis)
                        - createDurationMillis
                );
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fl.startAnimation(alpha);
    }

    private void requestGamePermissions() {
        // A resource id of 0 or less means no rationale, which is sent as an empty string.
        int requestNecessaryPermissionsRationale = GameConfig.getGameRequestNecessaryPermissionsRationale(that);
        String rationaleRes = requestNecessaryPermissionsRationale > 0 ? that.getString(requestNecessaryPermissionsRationale) : "";
        String[] necessaryPermissions = getNecessaryPermissions();
        // A null list means no permissions are configured, so the splash goes straight to
        // scheduleFinish.
        if (necessaryPermissions != null) {
            PermissionHelper.requestPermissions(that,
                    PermissionHelper.SPLASH_REQUEST_CODE,
                    necessaryPermissions,
                    rationaleRes,
                    true,
                    new ISDK.Callback<String>() {
                        // Cancel and error only log; the splash stays until a tap or a return from
                        // settings makes another request.
                        @Override
                        public void onCancel() {
                            BlackLog.showLogD("requestGamePermission - requestPermissions onCancel");
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            BlackLog.showLogD("requestGamePermission - requestPermissions onError -> error:" + error.toString());
                        }

                        @Override
                        public void onSuccess(String data) {
                            BlackLog.showLogD("requestGamePermission - requestPermissions onSuccess -> data:" + data);
                            // scheduleFinish works on the view, so it is run on the UI thread.
                            that.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scheduleFinish();
                                }
                            });
                        }
                    },
                    !usingSplashBackground);
        } else {
            that.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scheduleFinish();
                }
            });
        }
    }


    public static void launch(Activity activity) {
        BIntent intent = new BIntent(activity, SplashActivity.class);
        ProxyManager.getInstance().startPluginActivity(activity, intent);
    }

    private boolean gameActivityLaunched = false;

    private void finishAndLaunchGameActivity() {
        // scheduleFinish can post this more than once, and applySplashBackground can also call it
        // directly; this guard lets only the first call reach the launch.
        if (gameActivityLaunched) return;
        gameActivityLaunched = true;
        BlackLog.showLogD("finishAndLaunchGameActivity");

        try {
            Intent intent = new Intent();
            intent.setClassName(that, GameConfig.getGameMainActivity(that));
            // A tapped push or an opened link starts the launcher; its extras and data go on to the game screen's launch intent.
            intent.putExtras(that.getIntent());
            intent.setData(that.getIntent().getData());
            if (fl != null) {
                // The reveal grows from the centre of the splash view, starting at zero width and
                // height.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeClipRevealAnimation(fl,
                        fl.getWidth() / 2, fl.getHeight() / 2, 0, 0);
                that.startActivity(intent, options.toBundle());
            } else {
                // Without the splash view, the game starts normally and uses the platform fade
                // transition.
                that.startActivity(intent);
                that.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            // An IllegalArgumentException is only logged, while any other failure shows a toast;
            // in both cases the finally block still closes the splash.
            BlackLog.showLogE("启动游戏主界面参数异常~");
        } catch (Exception exception) {
            BlackLog.Toast(that, "启动游戏主界面异常，请联系GM解决 Plugin~", false);
        }finally {
            if (fl != null) {
                fl.clearAnimation();
                fl.setAnimation(null);
            }

            // Runs even when the launch threw, so the splash never stays open after this method.
            that.finish();
        }
    }

    private static boolean hasAllPermissions(Context context, String... permissions) {
        // Before API 23 permissions are granted at install time, so this check always passes; a
        // null list passes as well.
        if (Build.VERSION.SDK_INT < 23) return true;

        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }

        return true;
    }

    private String[] getNecessaryPermissions() {
        // Example: "a, b," becomes "a,b," once the spaces are removed, then "a,b" once the
        // trailing comma is dropped; because that differs from the raw string, a toast warns about
        // the config, and the result splits into two names.
        String permissionsStr = GameConfig.getGameRequestNecessaryPermissions(that);
        // Stays null when the setting is empty or missing; callers treat null as nothing to
        // request.
        String[] permissions = null;
        if (!TextUtils.isEmpty(permissionsStr)) {
            String permissionsStrTemp = permissionsStr.replace(" ", "").trim();
            // 去掉 尾部的 ","
            if (permissionsStrTemp.endsWith(",")) {
                // Only one trailing comma is removed.
                permissionsStrTemp = permissionsStrTemp.substring(0, permissionsStrTemp.length() - 1);
            }
            // Tip 如果, 处理了才, 则提示 ↑ 申请的权限多了 " "或","
            if (!permissionsStr.equals(permissionsStrTemp)) {
                CustomLog.Toast(that, "AndroidManifesr清单中SplashActivity的GAME_REQUEST_NECESSARY_PERMISSIONS配置有误，请联系技术进行修复~", true);
            }
            permissions = permissionsStrTemp.split(",");
        }

        return permissions;
    }

    /**
     * True while a tip background, either a resource or a bitmap, is shown; scheduleFinish then
     * uses the longer delay, and requestGamePermissions passes the inverse of this flag as its
     * last argument.
     */
    private boolean usingSplashBackground = false;

    private void applySplashBackground(boolean granted) {

        // Creating the view lazily lets this run from doOnCreate before setContentView, and later
        // on the same view.
        if (fl == null)
            fl = new FrameLayout(that);

        int backgroundId;
        Bitmap bitmap = null;

        // 当前已经获得了权限了，直接走最理想的 流程
        if (granted) {
            backgroundId = 0;
        }
        // 当前没有获得权限，使用权限提示背景
        else {
            backgroundId = GameConfig.getSplashPermissionTipsBackgroundResId(that);
        }

        // Order tried: tip resource, tip bitmap from iSDK, ordinary resource, ordinary bitmap.
        // Example: not granted, tip id 0 and no tip bitmap ends on the ordinary splash, with the
        // flag false.
        if (backgroundId > 0) {
            usingSplashBackground = true;
        } else if (!granted) {
            bitmap = iSDK.makeSplashPermissionTipsBitmap(that);
            if (bitmap != null) {
                usingSplashBackground = true;
            } else {
                backgroundId = GameConfig.getSplashBackgroundResId(that);
                usingSplashBackground = false;
            }
        } else {
            backgroundId = GameConfig.getSplashBackgroundResId(that);
            usingSplashBackground = false;
        }
        if (backgroundId > 0) {
            fl.setBackgroundResource(backgroundId);
            return;
        }
        if (bitmap == null) {
            // A resource always wins over a bitmap; with no resource, any tip bitmap from above is
            // used, otherwise the ordinary bitmap is built.
            bitmap = iSDK.makeSplashBitmap(that);
        }
        // When there is no bitmap either, the game is launched and the splash finishes.
        if (bitmap != null) {
            fl.setBackground(new BitmapDrawable(that.getResources(), bitmap));
            return;
        }

        // 没有可用的闪屏背景，直接进入游戏
        finishAndLaunchGameActivity();
    }


    private boolean arePermissionsGranted() {
        String[] necessaryPermissions = getNecessaryPermissions();

        // Counts as granted when nothing is configured or the tip control is off, even if
        // permissions are missing; in those cases the tip background never appears.
        return necessaryPermissions == null
                || GameConfig.getSplashPermissionsTipControl() == false
                || PermissionHelper.hasPermissions(that, necessaryPermissions);
    }

    /**
     * May be reached more than once, from onActivityResult and the request callback; each call
     * posts its own finish, but only the first one launches the game activity.
     */
    private void scheduleFinish() {
        if (fl != null) {
            fl.clearAnimation();
            fl.setAnimation(null);
        }

        // 若是激活了 权限申请 魔板
        if (usingSplashBackground) {
            // Applied again so that, once permissions are held, the ordinary background replaces
            // the tip for the final wait; this call can also launch at once when no background
            // exists, and the guard then turns the later post into a no-op.
            applySplashBackground(arePermissionsGranted());

            fl.postDelayed(new Runnable() {
                public void run() {
                    finishAndLaunchGameActivity();
                }
            }, finishPermissionsTipSplashMillis);
        }
        // 普通 显示到底后的 无缝流程
        else {
            // With the ordinary background, the game launches after 1000 ms.
            fl.postDelayed(new Runnable() {
                public void run() {
                    finishAndLaunchGameActivity();
                }
            }, finishOrdinarySplashMillis);
        }
    }
}
