/*
 * Shows a two-choice payment picker inside an existing AuthDialog, with one in-app billing row and
 * one web payment row. initViews loads the layout into the dialog and makes this view the click
 * handler for both rows. It also lets LaunchState's channel callbacks replace the billing icon. A
 * click closes the dialog, then either submits the order through TradeFlow with the stored
 * callback or opens payUrl in a WebDialog. The order, URL and callback are set at construction and
 * only read afterwards.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.ui.dialog.AuthDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <p>description：选择模式 </p>
 */
public class PayChooseLayout extends BaseView {

    /**
     * Host dialog. initViews replaces its content, and each row click dismisses it.
     */
    private AuthDialog dialog;
    private RelativeLayout iabLayout;
    private LinearLayout otherLayout;
    private IabOrderInfo payInfo;
    private String payUrl;
    private ISDK.Callback<String> callback;

    /**
     * @param payInfo 充值的订单信息
     * @param payUrl 充值的URL
     */
    public PayChooseLayout(AuthDialog dialog, Activity activity,IabOrderInfo payInfo,String payUrl, ISDK.Callback<String> callback) {
        super(activity);
        this.dialog = dialog;
        this.payInfo = payInfo;
        this.payUrl = payUrl;
        this.callback = callback;
    }

    @Override
    protected void bindListeners() {}

    @Override
    protected void loadData() {}

    @Override
    protected void attachPresenter() {}

    @Override
    public void onClick(View v) {
        // Rows are matched by reference because the same listener is attached to both.
        if (iabLayout == v){
            dismissDialog();
            startIabPay();
        } else if (otherLayout == v){
            dismissDialog();
            openWebPay();
        }
        // This runs on every click, including clicks on a view that matches neither row.
        dialog.cancelable = true;
    }

    @Override
    protected void initViews() {
        // Has to run before the findViewById calls below, since those views come from this layout.
        dialog.setContentView(R.layout.vsdk_layout_paychoose);
        iabLayout = dialog.findViewById(R.id.layout_paychoose_sdk_iab_rl);
        otherLayout = dialog.findViewById(R.id.layout_paychoose_other_ll);

        SelectorUtils.setLayoutOnTouchBackgroundColorSelector(context,iabLayout, R.color.vsdk_paychoose_title_bg_color);
        iabLayout.setOnClickListener(this);
        SelectorUtils.setLayoutOnTouchBackgroundColorSelector(context,otherLayout, R.color.vsdk_paychoose_title_bg_color);
        otherLayout.setOnClickListener(this);

        //渠道商配置显示
        LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                return false;
            }
            @Override
            public boolean OneStore() {
                ImageView imageView = dialog.findViewById(R.id.layout_paychoose_sdk_iab_iv);
                imageView.setImageResource(R.drawable.vsdk_onestore);
                return false;
            }
            @Override
            public boolean Web() {
                return false;
            }
            @Override
            public boolean Amazon() {
                ImageView imageView = dialog.findViewById(R.id.layout_paychoose_sdk_iab_iv);
                imageView.setImageResource(R.drawable.vsdk_payoptionment_amazonpay);
                return false;
            }
        });

        dialog.setTextResId(R.id.layout_paychoose_title_tv,R.string.vsdk_pay_choose_title_text);
        dialog.setTextResId(R.id.layout_paychoose_content_tv,R.string.vsdk_pay_choose_content_text);
        dialog.setTextResId(R.id.layout_paychoose_other_tv,R.string.vsdk_paychoose_other_text);
    }

    @Override
    protected void onCancelLoading() {}

    @Override
    public void onPresentSuccess(int method, BaseEntity.Response data) {}

    @Override
    public void onPresentError(int method, ErrorInfo errorInfo) {}

    private void startIabPay(){
        // payInfo and callback are passed through unchanged. This view does nothing further, and
        // its onPresentSuccess and onPresentError are empty.
        TradeFlow.submitSdkIabOrder(activity, payInfo, callback);
    }

    private void dismissDialog(){
        // Both guards make repeat calls, or calls after the dialog has closed, do nothing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    private void openWebPay() {
        WebDialog.obtain(activity).openUrlPage(payUrl, null).show();
    }
}
