package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnemex.sdk.R;

/**
 * "I agree to the Terms of Service" row: the check icon toggles the agreement, the text opens the
 * terms through the OnTvClickListener. The agreement is kept for the session, since the pages
 * rebuild their layouts each time they are shown.
 */
public class ServiceTermView extends LinearLayout {

    private static boolean termClicked;

    private ImageView termIv;
    private TextView termTv;
    private OnTvClickListener onTvClickListener;

    public ServiceTermView(Context context) {
        this(context, null);
    }

    public ServiceTermView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);

        termIv = new ImageView(context);
        termIv.setPadding(pad, pad, pad, pad);
        addView(termIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        termTv = new TextView(context);
        termTv.setText(R.string.vsdk_termservice_text);
        termTv.setPaintFlags(termTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addView(termTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        termIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                termClicked = !termClicked;
                refreshIcon();
            }
        });
        termTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTvClickListener != null) {
                    onTvClickListener.onTvClick(v);
                }
            }
        });
        refreshIcon();
    }

    private void refreshIcon() {
        termIv.setImageResource(termClicked ? R.drawable.vsdk_termservice_clicked : R.drawable.vsdk_termservice_unclicked);
    }

    public boolean isTermIvClicked() {
        return termClicked;
    }

    /** Marks the terms as read and agreed. */
    public void setTermIvClicked() {
        termClicked = true;
        refreshIcon();
    }

    public void setOnTvClickListener(OnTvClickListener listener) {
        onTvClickListener = listener;
    }

    public interface OnTvClickListener {
        void onTvClick(View v);
    }
}
