/*
 * Shrinks a view's layout height while the soft keyboard covers part of the window and restores it
 * once the keyboard is gone. Each constructor registers a global-layout listener and records the
 * view's layout params and their height. On every layout pass it compares the visible window-frame
 * height with the last value seen. A drop of more than a quarter of the reference height counts as
 * the keyboard showing; otherwise the original height is put back. The attach methods keep no
 * reference, so an instance lives on only through its listener.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftInputAdjuster {
    private View contentView;
    /**
     * The params height at construction, possibly a constant such as MATCH_PARENT, restored
     * whenever the keyboard is judged hidden.
     */
    private int originalHeight;
    /**
     * Starts at 0, so the first layout pass is always evaluated.
     */
    private int lastVisibleHeight;
    /**
     * Full view height saved when the keyboard is first detected and used as the reference while
     * shrunk; 0 when not shrunk.
     */
    private int unshrunkHeight;
    private ViewGroup.LayoutParams layoutParams;

    public SoftInputAdjuster(View activity) {
        contentView = activity;
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        if (viewTreeObserver!=null){
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onContentHeightChanged();
                }
            });
        }

        layoutParams = contentView.getLayoutParams();
        // The view must already have layout params, i.e. be attached to a parent, or this line
        // fails.
        originalHeight = layoutParams.height;
    }

    public static void attach(View view){
        new SoftInputAdjuster(view);
    }

    public static void attach(Activity activity){
        new SoftInputAdjuster(activity);
    }

    /**
     * Adjusts the first child of the activity's content frame and measures against the root view
     * height through adjustLayout.
     */
    private SoftInputAdjuster(Activity activity){
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content))
                .getChildAt(0);

        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        if (viewTreeObserver!=null){
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    SoftInputAdjuster.this.adjustLayout();
                }
            });
        }

        layoutParams = contentView.getLayoutParams();
        originalHeight = layoutParams.height;
    }

    /**
     * 调整界面布局可用高度，以适应键盘呼出/收起。
     */
    private void adjustLayout(){
        // 获取当前根视图在屏幕上显示的大小。
        int visibleHeight = this.getVisibleFrameHeight();
        if (visibleHeight == this.lastVisibleHeight){
            return;
        }
        // 根视图显示高度没变化，可以看作软键盘显示/隐藏状态无变化。

        // 获取根视图在没有被虚拟键盘键入之前的高度
        int rootViewHeight = contentView.getRootView().getHeight();

        // 计算虚拟键盘高度。
        int heightDifference = rootViewHeight - visibleHeight;

        // For example, root 1920 and visible 1000 differ by 920, above 480, so the height becomes
        // 1000. Visible 1850 differs by only 70, so the original height returns.
        if (heightDifference > (rootViewHeight / 4)) {
            layoutParams.height = rootViewHeight - heightDifference; // 需要留出键盘的位置
        } else {
            layoutParams.height = this.originalHeight;
        }

        // The params object was changed in place, so a layout request is enough to apply it.
        contentView.requestLayout();

        //保存当前可视区域高度。
        this.lastVisibleHeight = visibleHeight;
    }

    private int getVisibleFrameHeight(){
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private void onContentHeightChanged() {
        int currentHeight = getVisibleFrameHeight();
        if (currentHeight != lastVisibleHeight) {
            // Keeping the saved unshrunk height stops the reference from shrinking along with the
            // view. For example, view 1800 and visible 1000 differ by 800, above 450, so the
            // height becomes 1000 and 1800 stays the reference.
            int measureHeight = unshrunkHeight > 0 ? unshrunkHeight : contentView.getHeight();
            int heightDifference = measureHeight - currentHeight;
            if(heightDifference > (measureHeight/4)) {
                //if more than 1/4, it's because of IME show
                unshrunkHeight = measureHeight;
                layoutParams.height = measureHeight - heightDifference;
            } else {
                //keyboard hidden
                unshrunkHeight = 0;
                layoutParams.height = originalHeight;
            }
            // Setting params triggers another layout pass; recording the visible height next stops
            // that pass from applying the change again.
            contentView.setLayoutParams(layoutParams);
            lastVisibleHeight = currentHeight;
        }
    }
}
