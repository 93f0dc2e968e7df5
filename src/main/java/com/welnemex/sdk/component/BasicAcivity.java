package com.welnemex.sdk.component;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.proxy.ProxyActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 处理android SDK 26 中修复透明主题+固定方向引起的crash
 */

public class BasicAcivity extends ProxyActivity {

    /**
     * 通过反射将 mActivityInfo 的 screenOrientation 重置为未指定
     */
    private boolean fixOrientationOnOreo() {
        // Any reflection failure leaves this false and the orientation unchanged.
        boolean success = false;
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            // The ActivityInfo is changed in place, so later orientation checks for this activity
            // see UNSPECIFIED.
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            final int screenOrientationFirst = activityInfo.screenOrientation;
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            final int screenOrientationLast = activityInfo.screenOrientation;
            BlackLog.showLogW("avoid calling fixOrientation when Oreo. screenOrientation First:" + screenOrientationFirst + " Last:" + screenOrientationLast);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 窗口是否为透明或浮动，出错时返回false
     */
    private boolean hasTranslucentWindow() {
        boolean translucentWindow = false;
        try {
            // These are hidden framework internals. If lookup fails, the method returns false and
            // no workaround is applied.
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field field = styleableClass.getField("Window");
            // The TypedArray is not recycled here.
            TypedArray typedArray = obtainStyledAttributes((int[]) field.get(null));
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            // The method is invoked with a null receiver, so it must be static.
            translucentWindow = (boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translucentWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The workaround applies only on API 26 exactly, with targetSdkVersion 26 or higher and a
        // translucent or floating window. For example, it is skipped on API 27.
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && targetSdkVersion >= Build.VERSION_CODES.O) {
            if (hasTranslucentWindow()) {
                boolean result = fixOrientationOnOreo();
                BlackLog.showLogW("onCreate fixOrientation when Oreo, result = " + result + " sdkInt:" + Build.VERSION.SDK_INT + " targetSdkVersion:" + targetSdkVersion);
            }
        }
        // The orientation must be reset before super.onCreate, because the framework's orientation
        // check runs during creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        // Under the same conditions as onCreate, an orientation request is dropped silently, so
        // callers cannot lock orientation on these devices.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            if (hasTranslucentWindow()) {
                BlackLog.showLogW("avoid calling setRequestedOrientation when Oreo. sdkInt:" + Build.VERSION.SDK_INT + " targetSdkVersion:" + targetSdkVersion);
                return;
            }
        }
        BlackLog.showLogV("avoid calling setRequestedOrientation when Oreo.");
        super.setRequestedOrientation(requestedOrientation);

    }

}
