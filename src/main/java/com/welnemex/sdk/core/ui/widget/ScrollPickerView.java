package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnemex.sdk.core.mvp.adapter.ScrollPickerAdapter;

/**
 * Wheel picker: shows visibleItemNumber rows, snaps the nearest row into the selected slot (row
 * selectedItemOffset, counted from 1 at the top) when scrolling stops, tells the item provider
 * which row is selected and draws divider lines around the slot.
 */
public class ScrollPickerView extends RecyclerView {

    private final Paint linePaint = new Paint();
    private int itemHeight;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    private ScrollPickerAdapter<?> pickerAdapter() {
        return getAdapter() instanceof ScrollPickerAdapter ? (ScrollPickerAdapter<?>) getAdapter() : null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter != null && getChildCount() > 0) {
            View first = getChildAt(0);
            if (first.getMeasuredHeight() == 0) {
                measureChild(first, widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            itemHeight = first.getMeasuredHeight();
            if (itemHeight > 0) {
                setMeasuredDimension(getMeasuredWidth(), itemHeight * adapter.getVisibleItemNumber());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (itemHeight == 0 && pickerAdapter() != null && getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            // The rows were first laid out after measuring: measure again to fit the visible rows.
            itemHeight = getChildAt(0).getHeight();
            requestLayout();
        }
        updateSelection();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateSelection();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            View nearest = findNearestToSlot();
            if (nearest != null) {
                int dy = (nearest.getTop() + nearest.getBottom()) / 2 - slotCenter();
                if (dy != 0) {
                    smoothScrollBy(0, dy);
                }
            }
        }
    }

    private int slotTop() {
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        int offset = adapter == null ? 1 : adapter.getSelectedItemOffset();
        return itemHeight * (offset - 1);
    }

    private int slotCenter() {
        return slotTop() + itemHeight / 2;
    }

    private View findNearestToSlot() {
        View nearest = null;
        int best = Integer.MAX_VALUE;
        int center = slotCenter();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    private void updateSelection() {
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter == null || adapter.getItemViewProvider() == null) {
            return;
        }
        View selected = getSelectedItemView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            adapter.getItemViewProvider().updateView(child, child == selected);
        }
    }

    /** The row whose centre lies in the selected slot, or null. */
    public View getSelectedItemView() {
        if (itemHeight <= 0) {
            return null;
        }
        int top = slotTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int center = (child.getTop() + child.getBottom()) / 2;
            if (center >= top && center < top + itemHeight) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter == null || itemHeight <= 0) {
            return;
        }
        linePaint.setColor(adapter.getDivideLineColor());
        int top = slotTop();
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    public interface IViewProvider<T> {
        int resLayout();

        void onBindView(View itemView, T data);

        void updateView(View itemView, boolean isSelected);
    }
}
