// Stand-in for AndroidX RecyclerView (androidx.recyclerview.widget; AAR only): a ViewGroup that creates and binds one view per adapter item, lays them out in a column or a row as its LinearLayoutManager says, and scrolls them by drag.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layout;
    /** Scrolled distance along the layout axis. */
    private int offset;
    /** Length of all items along the layout axis. */
    private int contentLength;
    private int scrollState = SCROLL_STATE_IDLE;
    private final int touchSlop;
    private float touchDown;
    private float touchLast;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (layout != null) {
            layout.recyclerView = null;
        }
        layout = layoutManager;
        if (layout != null) {
            layout.recyclerView = this;
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        offset = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                adapter.onBindViewHolder(holder, i);
                addView(holder.itemView);
            }
        }
        requestLayout();
    }

    private boolean horizontal() {
        return layout != null && layout.canScrollHorizontally();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null) {
            contentLength = 0;
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        boolean horizontal = horizontal();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int length = 0;
        int breadth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (horizontal) {
                measureChildWithMargins(child, unspecified, 0, heightSpec, 0);
                length += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                breadth = Math.max(breadth, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            } else {
                measureChildWithMargins(child, widthSpec, 0, unspecified, 0);
                length += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                breadth = Math.max(breadth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
        }
        contentLength = length;
        int width = (horizontal ? length : breadth) + getPaddingLeft() + getPaddingRight();
        int height = (horizontal ? breadth : length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        offset = Math.min(offset, maxOffset());
        layoutChildren();
    }

    private void layoutChildren() {
        if (layout == null) {
            return;
        }
        boolean horizontal = horizontal();
        int position = (horizontal ? getPaddingLeft() : getPaddingTop()) - offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (horizontal) {
                int left = position + lp.leftMargin;
                int top = getPaddingTop() + lp.topMargin;
                child.layout(left, top, left + width, top + height);
                position = left + width + lp.rightMargin;
            } else {
                int left = getPaddingLeft() + lp.leftMargin;
                int top = position + lp.topMargin;
                child.layout(left, top, left + width, top + height);
                position = top + height + lp.bottomMargin;
            }
        }
    }

    private int maxOffset() {
        int viewport = horizontal() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, contentLength - viewport);
    }

    private int clampedOffset(int dx, int dy) {
        return Math.max(0, Math.min(maxOffset(), offset + (horizontal() ? dx : dy)));
    }

    /**
     * Moves the items by the given distance along the layout axis, within the list's ends.
     */
    @Override
    public void scrollBy(int x, int y) {
        if (layout == null) {
            return;
        }
        int consumed = clampedOffset(x, y) - offset;
        if (consumed == 0) {
            return;
        }
        offset += consumed;
        layoutChildren();
        invalidate();
        if (horizontal()) {
            onScrolled(consumed, 0);
        } else {
            onScrolled(0, consumed);
        }
    }

    /**
     * Settles at once at the target, then reports the idle state.
     */
    public void smoothScrollBy(int dx, int dy) {
        if (layout == null || clampedOffset(dx, dy) == offset) {
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        scrollBy(dx, dy);
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            onScrollStateChanged(state);
        }
    }

    public void onScrollStateChanged(int state) {
    }

    public void onScrolled(int dx, int dy) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (layout == null) {
            return false;
        }
        float along = horizontal() ? e.getX() : e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = along;
                touchLast = along;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(along - touchDown) > touchSlop) {
                    touchLast = along;
                    startDrag();
                }
                break;
            default:
                break;
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (layout == null) {
            return super.onTouchEvent(e);
        }
        float along = horizontal() ? e.getX() : e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = along;
                touchLast = along;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(along - touchDown) > touchSlop) {
                    startDrag();
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    int distance = (int) (touchLast - along);
                    touchLast -= distance;
                    scrollBy(distance, distance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }
}
