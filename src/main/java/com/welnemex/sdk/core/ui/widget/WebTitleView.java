package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar over a web page: back (left, shown while the page can go back), title, close (right).
 */
public class WebTitleView extends LinearLayout {

    private LinearLayout leftLl;
    private TextView titleTv;
    private ImageView rightIv;
    private OnIvLeftClickListener onIvLeftClickListener;
    private OnIvRightClickListener onIvRightClickListener;

    public WebTitleView(Context context) {
        this(context, null);
    }

    public WebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        int pad = size / 4;

        leftLl = new LinearLayout(context);
        leftLl.setGravity(Gravity.CENTER);
        ImageView leftIv = new ImageView(context);
        leftIv.setImageResource(android.R.drawable.ic_media_previous);
        leftIv.setPadding(pad, pad, pad, pad);
        leftLl.addView(leftIv, new LayoutParams(size, size));
        leftLl.setVisibility(GONE);
        addView(leftLl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setSingleLine(true);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightIv = new ImageView(context);
        rightIv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        rightIv.setPadding(pad, pad, pad, pad);
        addView(rightIv, new LayoutParams(size, size));

        leftLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onIvLeftClickListener != null) {
                    onIvLeftClickListener.onIvClick(v);
                }
            }
        });
        rightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onIvRightClickListener != null) {
                    onIvRightClickListener.onIvClick(v);
                }
            }
        });
    }

    public void setTitleContent(String title) {
        titleTv.setText(title);
    }

    public void setLeftLlVisibility(int visibility) {
        leftLl.setVisibility(visibility);
    }

    public void setOnIvLeftClickListener(OnIvLeftClickListener listener) {
        onIvLeftClickListener = listener;
    }

    public void setOnIvRightClickListener(OnIvRightClickListener listener) {
        onIvRightClickListener = listener;
    }

    public interface OnIvLeftClickListener {
        void onIvClick(View v);
    }

    public interface OnIvRightClickListener {
        void onIvClick(View v);
    }
}
