// Stand-in for the com.black.tools utility library (not served by any registry): pressed-state selectors. The child views follow their layout's pressed state, so the
// layout keeps its own touch listener.
package com.black.tools.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SelectorUtils {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    /** normalColor and pressedColor are colour resource ids. */
    public static ColorStateList getColorSelector(Context context, int normalColor, int pressedColor) {
        return new ColorStateList(new int[][]{PRESSED, NORMAL},
                new int[]{context.getColor(pressedColor), context.getColor(normalColor)});
    }

    /** normal and pressed are drawable resource ids. */
    public static Drawable getDrawableSelector(Context context, int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, context.getDrawable(pressed));
        drawable.addState(NORMAL, context.getDrawable(normal));
        return drawable;
    }

    public static void setLayoutImageViewOnTouchImageDrawableSelector(Context context, ViewGroup layout, int imageViewId, int normal, int pressed) {
        View view = layout.findViewById(imageViewId);
        if (view instanceof ImageView) {
            view.setDuplicateParentStateEnabled(true);
            ((ImageView) view).setImageDrawable(getDrawableSelector(context, normal, pressed));
        }
    }

    public static void setLayoutTextViewOnTouchTextColorSelector(Context context, ViewGroup layout, int textViewId, int normal, int pressed) {
        View view = layout.findViewById(textViewId);
        if (view instanceof TextView) {
            view.setDuplicateParentStateEnabled(true);
            ((TextView) view).setTextColor(getColorSelector(context, normal, pressed));
        }
    }

    /** color is a colour resource id shown while the layout is pressed. */
    public static void setLayoutOnTouchBackgroundColorSelector(Context context, ViewGroup layout, int color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, new ColorDrawable(context.getColor(color)));
        drawable.addState(NORMAL, layout.getBackground() != null ? layout.getBackground() : new ColorDrawable(Color.TRANSPARENT));
        layout.setBackground(drawable);
    }
}
