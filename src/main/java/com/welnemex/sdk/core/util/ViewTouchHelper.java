package com.welnemex.sdk.core.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

/**
 * Press feedback and short entrance animations for the SDK's views.
 */
public class ViewTouchHelper {

    private static final float PRESSED_ALPHA = 0.6f;

    /** Dims a touched view until it is released. */
    public static void pressDown(View v) {
        v.setAlpha(PRESSED_ALPHA);
    }

    public static void pressUp(View v) {
        v.setAlpha(1f);
    }

    /** Tab caption feedback: dimmed and underlined while its tab is held. */
    public static void showPressed(TextView tv) {
        tv.setAlpha(PRESSED_ALPHA);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static void showReleased(TextView tv) {
        tv.setAlpha(1f);
        tv.setPaintFlags(tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    /** Slides the view horizontally from fromDp to toDp (in dp) while it fades in. */
    public static void slideIn(View v, double fromDp, double toDp) {
        float density = v.getResources().getDisplayMetrics().density;
        ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) (fromDp * density), (float) (toDp * density)),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f))
                .setDuration(250).start();
    }

    /**
     * Springy entrance: the view grows from 80% to full size and overshoots; a higher tension over
     * friction gives a stronger bounce.
     */
    public static void apply(View v, double tension, double friction) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1f));
        animator.setInterpolator(new OvershootInterpolator((float) (tension / friction)));
        animator.setDuration(400);
        animator.start();
    }

    public static void animateView(View v, double tension, double friction) {
        apply(v, tension, friction);
    }
}
