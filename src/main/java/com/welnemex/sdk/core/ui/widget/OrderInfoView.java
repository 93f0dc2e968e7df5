package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the order details: the label comes from the layout's android:text, the value is set
 * in code.
 */
public class OrderInfoView extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private TextView labelTv;
    private TextView valueTv;

    public OrderInfoView(Context context) {
        this(context, null);
    }

    public OrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        labelTv = new TextView(context);
        if (attrs != null) {
            int labelRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (labelRes != 0) {
                labelTv.setText(labelRes);
            } else {
                labelTv.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
        addView(labelTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueTv = new TextView(context);
        valueTv.setGravity(Gravity.END);
        valueTv.setSingleLine(true);
        addView(valueTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setValueTvContent(String value) {
        valueTv.setText(value);
    }
}
