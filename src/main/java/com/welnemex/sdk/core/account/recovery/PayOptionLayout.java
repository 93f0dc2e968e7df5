/*
 * Shows a payment-method screen with an order summary and three rows: in-app billing, Amazon, and
 * web payment. initViews fills the dialog with the layout and writes the user's nickname and the
 * order's trade id, game, server and role into the summary views. It registers this view as the
 * click and touch listener on each row, with an arrow image that changes while pressed. A click
 * routes to TradeFlow, AmazonApi, or a WebDialog for payUrl, and closes the dialog around it. The
 * Amazon path writes a new orderId into payInfo, so the caller's order object is changed.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.TradeFlow;
import com.welnemex.sdk.core.session.IabOrderInfo;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.ui.dialog.AuthDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.ui.widget.OrderInfoView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <p>description： 支付方式选择</p>
 */
public class PayOptionLayout extends BaseView {

    private AuthDialog dialog;

    /**
     * Summary views, filled once in initViews and not read again.
     */
    private OrderInfoView nickNameInfo, tradeIdInfo , gameNameInfo, roleNameInfo;
    private RelativeLayout iabLayout;
    private RelativeLayout amazonLayout;
    private RelativeLayout otherLayout;
    private IabOrderInfo payInfo;
    private String payUrl;
    private ISDK.Callback<String> callback;

    /**
     * @param payInfo 充值的订单信息
     * @param payUrl 充值的URL
     */
    public PayOptionLayout(AuthDialog dialog, Activity activity,IabOrderInfo payInfo,String payUrl, ISDK.Callback<String> callback) {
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
        // Rows are matched by reference because one listener serves all three.
        if (iabLayout == v){
            dismissDialog();
            startIabPay();
        } else if (otherLayout == v){
            dismissDialog();
            openWebPay();
        } else if (amazonLayout == v){
            // Here the purchase starts before the dialog is dismissed, the reverse order of the
            // other two branches.
            startAmazonBuy();
            dismissDialog();
        }
        // Set on every click, even when the view matches no row.
        dialog.cancelable = true;
    }

    @Override
    protected void initViews() {
        // Has to come before every findViewById call below, because those views belong to this
        // layout.
        dialog.setContentView(R.layout.vsdk_layout_payoptionment);
        nickNameInfo = dialog.findViewById(R.id.layout_payoptionment_order_details_nick_name_oiv);
        // The nickname comes from the UserInfoManager singleton, not from payInfo.
        nickNameInfo.setValueTvContent(UserInfoManager.getInstance().getNickName());
        tradeIdInfo = dialog.findViewById(R.id.layout_payoptionment_order_details_trade_id_oiv);
        tradeIdInfo.setValueTvContent(payInfo.cpTradeSn);
        gameNameInfo = dialog.findViewById(R.id.layout_payoptionment_order_details_game_name_oiv);
        gameNameInfo.setValueTvContent(payInfo.gameName);
        roleNameInfo = dialog.findViewById(R.id.layout_payoptionment_order_details_role_name_oiv);
        // Joined as text. For example, serverName "S1" and roleName "Hero" show "S1 | Hero", and a
        // null field prints as "null".
        roleNameInfo.setValueTvContent(payInfo.serverName + " | " + payInfo.roleName);
        amazonLayout = dialog.findViewById(R.id.layout_payoptionment_pay_type_amazon_rl);
        // While the row is touched, the arrow image swaps between the normal and pressed goto
        // drawables.
        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context,amazonLayout,R.id.layout_payoptionment_pay_type_amazon_go_iv,R.drawable.vsdk_binding_goto,R.drawable.vsdk_binding_goto_pressed);
        amazonLayout.setOnClickListener(this);
        amazonLayout.setOnTouchListener(this);
        iabLayout = dialog.findViewById(R.id.layout_payoptionment_pay_type_sdk_iab_rl);
        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context,iabLayout,R.id.layout_payoptionment_pay_type_sdk_iab_go_iv, R.drawable.vsdk_binding_goto,R.drawable.vsdk_binding_goto_pressed);
        iabLayout.setOnClickListener(this);
        iabLayout.setOnTouchListener(this);
        otherLayout = dialog.findViewById(R.id.layout_payoptionment_pay_type_other_rl);
        SelectorUtils.setLayoutImageViewOnTouchImageDrawableSelector(context,otherLayout, R.id.layout_payoptionment_pay_type_other_go_iv,R.drawable.vsdk_binding_goto,R.drawable.vsdk_binding_goto_pressed);
        otherLayout.setOnClickListener(this);
        otherLayout.setOnTouchListener(this);

        //渠道商配置显示
        LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                return false;
            }
            @Override
            public boolean OneStore() {
                ImageView imageView = dialog.findViewById(R.id.layout_payoptionment_pay_type_sdk_iab_icon_iv);
                imageView.setImageResource(R.drawable.vsdk_payoptionment_onestore);
                return false;
            }
            @Override
            public boolean Web() {
                return false;
            }
            @Override
            public boolean Amazon() {
                return false;
            }
        });

        dialog.setTextResId(R.id.layout_payoptionment_title_tv, R.string.vsdk_pay_choose_title_text);
    }

    @Override
    protected void onCancelLoading() {}

    @Override
    public void onPresentSuccess(int method, BaseEntity.Response data) {}

    @Override
    public void onPresentError(int method, ErrorInfo errorInfo) {}

    private void startAmazonBuy(){
        // Fixed suffix string that is appended to the timestamp below.
        String CP = "8888";
        // SystemClock.currentThreadTimeMillis gives the current thread's CPU time in milliseconds,
        // not wall-clock time. The + joins text, so 5321 becomes "53218888".
        String payNumTemp = SystemClock.currentThreadTimeMillis() + CP;
        // Overwrites any orderId already on payInfo, and the caller holding the same object sees
        // the change.
        payInfo.orderId = payNumTemp;
        // The modified payInfo and the constructor's callback go to the AmazonApi singleton, and
        // this view does nothing with the outcome.
        AmazonApi.getInstance().startInAppBuy(activity, payInfo, callback);
    }

    private void startIabPay(){
        // The order and callback are forwarded as they are, and this view's present callbacks stay
        // empty.
        TradeFlow.submitSdkIabOrder(activity, payInfo, callback);
    }

    private void dismissDialog(){
        // The null and isShowing checks make a second call do nothing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    private void openWebPay() {
        // The second argument is passed as null, and the new WebDialog is shown at once for
        // payUrl.
        WebDialog.obtain(activity).openUrlPage(payUrl, null).show();
    }
}
