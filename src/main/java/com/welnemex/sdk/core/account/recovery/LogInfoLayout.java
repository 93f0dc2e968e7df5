/*
 * Fills a LoginDialog with a log viewer that has three tabs (in-app purchase orders, network state
 * and abnormal errors) and lets the user copy and report part of what is shown. initViews inflates
 * the layout, wires every control to this view's click and touch handlers, builds the version
 * label, then calls bindListeners to open the first tab. Each tab method first passes through
 * selectTab, then clears contentText and contentBuffer and refills them. Only the order tab lists
 * real records, sorted newest first by a timestamp at the start of each order id. The copy button
 * cuts a block of the shown text starting at the first visible entry, reports it at most once per
 * ten seconds, and puts it on the clipboard.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.DensityUtils;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.SdCardFileHelper;
import com.welnemex.sdk.core.api.PayRequests.PurchaseRecord;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.thirdparty.google.billing.PayResultDb;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *
 *  Show Log的层级结构
 */
public class LogInfoLayout extends BaseView {
    private static final String LOG_TAG = "LogInfoLayout";
    private LoginDialog dialog;
    private ImageView backButton;
    private TextView titleText;
    private ImageView iabOrderIcon;
    private TextView iabOrderText;
    private ImageView networkStateIcon;
    private TextView networkStateText;
    private ImageView abnormalErrorIcon;
    private TextView abnormalErrorText;
    private ScrollView contentScroll;
    private TextView contentText;
    private Button confirmCopyButton;
    private TextView versionText;
    /**
     * Order sets which tab bindListeners opens first and which icons selectTab switches between;
     * stays null until initViews runs.
     */
    private ImageView[] tabIcons = null;

    /**
     * Tag of the tab now shown, sent with each copy report; starting empty lets the first
     * selectTab call go through.
     */
    private String selectedTag = "";
    /**
     * Plain-text copy of the entries shown, built alongside the HTML that goes into contentText.
     */
    private StringBuffer contentBuffer = new StringBuffer();
    /**
     * Number of entries on the order tab and 0 on the others; copySelected divides the line count
     * by it to estimate lines per entry.
     */
    private int subItemCount = 0;
    /**
     * The same tag string is set on each icon and its label, so both controls map to one tab.
     */
    private interface LogInfoTags {
        String IAB_ORDER = "IAB_ORDER";
        String NETWORK_STATE = "NETWORK_STATE";
        String ABNORMAL_ERROR = "ABNORMAL_ERROR";
    }

    /**
     * Only keeps the dialog; views are looked up from the dialog's content in initViews, not here.
     */
    public LogInfoLayout(LoginDialog dialog, Activity context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    protected void attachPresenter() {
    }

    @Override
    protected void initViews() {
        // Replaces the dialog's content, so every findViewById below must come after this call.
        dialog.setContentView(R.layout.vsdk_layout_loginfo);

        backButton = (ImageView) dialog.findViewById(R.id.layout_loginfo_back_iv);
        titleText = (TextView) dialog.findViewById(R.id.layout_loginfo_title_tv);
        iabOrderIcon = (ImageView) dialog.findViewById(R.id.layout_loginfo_iab_order_iv);
        iabOrderText = (TextView) dialog.findViewById(R.id.layout_loginfo_iab_order_tv);
        networkStateIcon = (ImageView) dialog.findViewById(R.id.layout_loginfo_network_state_iv);
        networkStateText = (TextView) dialog.findViewById(R.id.layout_loginfo_network_state_tv);
        abnormalErrorIcon = (ImageView) dialog.findViewById(R.id.layout_loginfo_abnormal_error_iv);
        abnormalErrorText = (TextView) dialog.findViewById(R.id.layout_loginfo_abnormal_error_tv);
        contentScroll = (ScrollView) dialog.findViewById(R.id.layout_loginfo_scrollview);
        contentText = (TextView) dialog.findViewById(R.id.layout_loginfo_content_tv);
        confirmCopyButton = (Button) dialog.findViewById(R.id.layout_loginfo_confirmcopy_btn);
        versionText = (TextView) dialog.findViewById(R.id.layout_loginfo_version_code_tv);

        // Same order as the tabs on screen; bindListeners opens tabIcons[0], currently the order
        // tab.
        tabIcons = new ImageView[]{iabOrderIcon, networkStateIcon, abnormalErrorIcon};

        // Each control gets both listeners: clicks go to onClick, and touches go to onTouch, which
        // moves icon touches onto their labels.
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);

        iabOrderIcon.setOnClickListener(this);
        iabOrderIcon.setOnTouchListener(this);
        iabOrderText.setOnClickListener(this);
        iabOrderText.setOnTouchListener(this);

        networkStateIcon.setOnClickListener(this);
        networkStateIcon.setOnTouchListener(this);
        networkStateText.setOnClickListener(this);
        networkStateText.setOnTouchListener(this);

        abnormalErrorIcon.setOnClickListener(this);
        abnormalErrorIcon.setOnTouchListener(this);
        abnormalErrorText.setOnClickListener(this);
        abnormalErrorText.setOnTouchListener(this);

        contentText.setOnClickListener(this);

        // Button text is white normally and the theme color while pressed.
        confirmCopyButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmCopyButton.setOnClickListener(this);
        confirmCopyButton.setOnTouchListener(this);

        iabOrderIcon.setTag(LogInfoTags.IAB_ORDER);
        iabOrderText.setTag(LogInfoTags.IAB_ORDER);
        networkStateIcon.setTag(LogInfoTags.NETWORK_STATE);
        networkStateText.setTag(LogInfoTags.NETWORK_STATE);
        abnormalErrorIcon.setTag(LogInfoTags.ABNORMAL_ERROR);
        abnormalErrorText.setTag(LogInfoTags.ABNORMAL_ERROR);

        dialog.setTextResId(R.id.layout_loginfo_title_tv, R.string.vsdk_loginfo_tv_title);
        iabOrderText.setText(R.string.vsdk_iab_order);
        networkStateText.setText(R.string.vsdk_network_state);
        abnormalErrorText.setText(R.string.vsdk_abnormal_error);
        confirmCopyButton.setText(R.string.vsdk_btn_confirmcopy);

        dialog.setTextResId(R.id.layout_loginfo_version_name_tv, R.string.vsdk_version_name);
        // Puts a dot between each digit of the version code, e.g. 123 becomes "1.2.3." and then
        // "1.2.3" once the last character is cut; an int always prints at least one character, so
        // the substring end is never negative.
        int varsionCode = VersionInfo.getCoreVersionCode();
        String temp = varsionCode + "";
        String tempResult = "";
        for(char a : temp.toCharArray()){
            tempResult = tempResult + a + ".";
        }
        versionText.setText(tempResult.substring(0 ,tempResult.length() - 1));
        // Adds a game id label next to the version text in the same LinearLayout; getTextSize
        // returns pixels while setTextSize(float) takes sp, hence the px2sp conversion.
        TextView gameIdTextView = new TextView(activity);
        gameIdTextView.setText("[ " + GameConfig.getGameId() + " ]");
        gameIdTextView.setTextSize(DensityUtils.px2sp(activity, versionText.getTextSize()));
        gameIdTextView.setTextColor(versionText.getCurrentTextColor());
        LinearLayout parent = (LinearLayout) versionText.getParent();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtils.dip2px(activity, 5f);
        parent.addView(gameIdTextView, lp);
        // Runs once the views exist, so the first tab opens with the dialog.
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        // Opens whichever tab icon is first in tabIcons by calling its show method with that icon
        // as the selected view.
        if(tabIcons != null && tabIcons.length >= 1) {
            ImageView firstImageView = tabIcons[0];
            if(iabOrderIcon == firstImageView) {
                showIabOrders(firstImageView);
            } else if(networkStateIcon == firstImageView){
                showNetworkState(firstImageView);
            } else if(abnormalErrorIcon == firstImageView) {
                showAbnormalError(firstImageView);
            }
        }
    }

    @Override
    protected void onCancelLoading() {
    }

    /**
     * Touches on an icon are handed to its label so BaseView's touch handling acts on the label;
     * the back button also passes the event to the title before its own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(iabOrderIcon == v) {
            v = iabOrderText;
        } else if(networkStateIcon == v) {
            v = networkStateText;
        } else if(abnormalErrorIcon == v) {
            v = abnormalErrorText;
        } else if(backButton == v) {
            // 如果是返回，同时点击title区域
            super.onTouch(titleText, event);
        }
        return super.onTouch(v, event);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Uptime in ms of the last copy report allowed by canCopyNow.
     */
    long lastCopyTime = 0L;
    /**
     * Allows a report only if more than 10000 ms of uptime have passed since the last allowed one
     * and records the new time; e.g. last at 50000, a call at 58000 gives false, a call at 60001
     * gives true.
     */
    private boolean canCopyNow() {
        long period_ = 10 * 1000;
        if(lastCopyTime + period_ < SystemClock.uptimeMillis()) {
            lastCopyTime = SystemClock.uptimeMillis();
            return true;
        }
        BlackLog.showLogE(LOG_TAG + " isCopyReportClicks -> false");
        return false;
    }

    /**
     * An icon and its label go to the same show method; the clicked view is passed on so selectTab
     * can find the matching icon.
     */
    @Override
    public void onClick(View v) {
        if(backButton == v) {
            close();
        } else if(iabOrderIcon == v || iabOrderText == v) {
            showIabOrders(v);
        } else if(networkStateIcon == v || networkStateText == v) {
            showNetworkState(v);
        } else if(abnormalErrorIcon == v || abnormalErrorText == v) {
            showAbnormalError(v);
        } else if(confirmCopyButton == v) {
            copySelected();
        }
    }

    /**
     * Leaves the log screen and puts the login view back in the dialog.
     */
    private void close() {
        loadData();
        dialog.showLogin();
    }

    /**
     * Returns at once if this tab is already selected; otherwise clears the old content and lets
     * the channel callback below load and show the orders.
     */
    private void showIabOrders(View v) {
        if(!selectTab(v)) {
            return;
        }
        contentBuffer.setLength(0);
        contentText.setText("");
        subItemCount = 0;
        // The GooglePlay and OneStore callbacks load orders stored under their store key and
        // render them; Amazon and Web render nothing, so the content stays empty for those
        // channels.
        LaunchState.isChannelEnabled(new LaunchState.ChannelChecker() {
            @Override
            public boolean GooglePlay() {
                allIabOrders = SdCardFileHelper.loadOrdersByStore(activity, "google");
                doEvent();
                return false;
            }

            @Override
            public boolean OneStore() {
                allIabOrders = SdCardFileHelper.loadOrdersByStore(activity, "onestore");
                doEvent();
                return false;
            }

            @Override
            public boolean Amazon() {
                return false;
            }

            @Override
            public boolean Web() {
                return false;
            }
            // Set by a channel callback just before doEvent runs; keys are SDK order ids and
            // values are the stored order info.
            HashMap<String, String> allIabOrders;
            void doEvent() {
                // A null or empty map shows "No info" and leaves subItemCount at 0.
                if(allIabOrders != null && allIabOrders.size() > 0) {
                    List<String> list = new ArrayList<String>();
                    for(String orderItem : allIabOrders.keySet()) {
                        // Empty keys are dropped, so they are neither sorted nor shown.
                        if(!TextUtils.isEmpty(orderItem)) {
                            list.add(orderItem);
                        }
                    }
                    // Order ids start with a yyyyMMddHHmmss timestamp; newest first
                    Collections.sort(list, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            // Ids shorter than 14 characters, or whose first 14 characters fail to
                            // parse, keep the value 0 and so sort after every id that has a parsed
                            // time.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            long leftVal = 0l, rightVal = 0l;
                            if(!TextUtils.isEmpty(lhs) && lhs.length() >= 14) {
                                String leftOrderTime = lhs.substring(0, 14);
                                try {
                                    Date leftDate = sdf.parse(leftOrderTime);
                                    leftVal = leftDate.getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(!TextUtils.isEmpty(rhs) && rhs.length() >= 14) {
                                String rightOrderTime = rhs.substring(0, 14);
                                try {
                                    Date rightDate = sdf.parse(rightOrderTime);
                                    rightVal = rightDate.getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Right is compared with left to reverse the order, putting the larger
                            // timestamp first; Collections.sort is stable, so ids with equal
                            // values keep their key-set order.
                            return Long.compare(rightVal, leftVal);
                        }
                    });

                    int count = 0;
                    for(String orderId : list) {
                        BlackLog.showLogV("LogInfoLayout", "list -> " + orderId);
                        String iabOrder = allIabOrders.get(orderId);
                        StringBuffer itemBuffer = new StringBuffer();
                        String BLACK = "#000000";
                        // count goes up before it is used, so numbering starts at 1 and ends equal
                        // to the list size.
                        itemBuffer.append("<font color='" + BLACK + "'><small>[Num." + (++count) + "]<br></small></font>");
                        itemBuffer.append("<font color='" + BLACK + "'><small>Sdk_Order_Id -> </small></font><font><small>"
                                + orderId + "<br></small></font>");
                        itemBuffer.append("<font color='" + BLACK + "'><small>Iab_Order_Info -> </small></font><font><small>"
                                + iabOrder + "<br></small></font>");

                        // Html.fromHtml with a flags argument exists from API 24; older devices
                        // use the one-argument form.
                        if (Build.VERSION.SDK_INT >= 24) {
                            contentText.append(Html.fromHtml(itemBuffer.toString(), 63));
                            // FROM_HTML_MODE_COMPACT = 63
                            BlackLog.showLogI(LOG_TAG, " API level >= 24 Html.FROM_HTML_MODE_COMPACT -> 63");
                        } else {
                            contentText.append(Html.fromHtml(itemBuffer.toString()));
                        }
                        // Keeps the same entry as plain text, with line breaks in place of the
                        // HTML tags.
                        contentBuffer.append("[Num." + count + "]\n")
                                .append("Sdk_Order_id -> " + orderId + "\n")
                                .append("Iab_Order_Info -> " + iabOrder + "\n");
                    }
                    // Tells copySelected how many entries the shown lines are split into.
                    subItemCount = count;
                } else {
                    CustomLog.showLogI("doIabOrderInfo No info");
                    contentText.append("No info");
                    contentBuffer.append("No info");
                }
                BlackLog.showLogD("doIabOrderInfo Over");
            }
        });

    }

    /**
     * Same flow as the order tab, but the records come from PayResultDb, and each entry shows
     * order id, original JSON and signature, with a blank line after it.
     */
    private void showFailedOrders(View v) {

        if(!selectTab(v)) {
            return;
        }
        contentBuffer.setLength(0);
        contentText.setText("");
        subItemCount = 0;

        PayResultDb db = new PayResultDb(activity);
        ArrayList<PurchaseRecord> purchaseRecords = db.loadPayResults();
        // An empty record list shows "No info"; subItemCount stays 0 on this tab even when records
        // are shown.
        if(purchaseRecords.size() > 0) {
            String BLACK = "#000000";
            int count = 0;
            for(PurchaseRecord record : purchaseRecords) {
                StringBuffer itemBuffer = new StringBuffer();
                itemBuffer.append("<font color='" + BLACK + "'><small>[Num." + (++count) + "]<br></small></font>");
                itemBuffer.append("<font color='" + BLACK + "'><small>Order_id -> <br></small></font><font><small>"
                        + record.getOrderId() + "<br></small></font>");
                itemBuffer.append("<font color='" + BLACK + "'><small>Original_json -> <br></small></font><font><small>"
                        + record.getOriginalJson() + "<br></small></font>");
                itemBuffer.append("<font color='" + BLACK + "'><small>Purchase_signature -> <br></small></font><font><small>"
                        + record.getPurchaseSignature() + "<br><br></small></font>");
                contentText.append(Html.fromHtml(itemBuffer.toString()));
                contentBuffer.append("[Num." + count + "]\n")
                        .append("Order_id -> " + record.getOrderId() + "\n")
                        .append("Original_json -> " + record.getOriginalJson() + "\n")
                        .append("Purchase_signature -> " + record.getPurchaseSignature() + "\n");
            }
        } else {
            BlackLog.showLogI("doFailedOrderInfo No info");
            contentText.append("No info");
            contentBuffer.append("No info");
        }
        BlackLog.showLogD("doFailedOrderInfo Over");

    }

    /**
     * This tab always shows the "No info" placeholder; subItemCount 0 makes copySelected fall back
     * to 4 lines per entry.
     */
    private void showNetworkState(View v) {
        if(!selectTab(v)) {
            return;
        }
        contentBuffer.setLength(0);
        contentText.setText("");
        contentText.append("No info");
        contentBuffer.append("No info");
        subItemCount = 0;
    }
    /**
     * Same as the network tab: a placeholder only, with subItemCount 0.
     */
    private void showAbnormalError(View v) {
        if(!selectTab(v)) {
            return;
        }
        contentBuffer.setLength(0);
        contentText.setText("");
        contentText.append("No info");
        contentBuffer.append("No info");
        subItemCount = 0;
    }

    /**
     * Needs contentText to be laid out, since getLayout is used for every offset; the top line is
     * found from the scroll position.
     */
    private void copySelected() {
        int startLineNum = contentText.getLayout().getLineForVertical(contentScroll.getScrollY());
        int son_line_num = 4;

        if(subItemCount > 0) {
            // Estimates lines per entry from the laid-out line count; e.g. 19 lines and 3 entries
            // give (19 - 1) / 3 = 6.
            son_line_num = (contentText.getLineCount() - 1) / subItemCount;
        }
        if(startLineNum > 0) {
            int last_start_line_num = startLineNum % son_line_num;
            startLineNum = startLineNum - last_start_line_num;
        }
        BlackLog.showLogD("LogInfo", "son_line_num = "+ son_line_num);
        // Horizontal position 0 gives the character offset where the start line begins.
        int start = contentText.getLayout().getOffsetForHorizontal(startLineNum, 0);
        // copy three items starting at the first visible one
        int endLineNum = startLineNum + (son_line_num * 3 - 1);
        if(endLineNum >= contentText.getLineCount()) {
            endLineNum = contentText.getLineCount() - 1;
        }
        // Passing the view width gives the offset at the right end of the end line, so that line
        // is copied whole.
        int end = contentText.getLayout().getOffsetForHorizontal(endLineNum, contentText.getWidth());

        String textContent = contentText.getText().subSequence(start, end).toString();
        BlackLog.showLogD("LogInfo", "Other TextContent -> " + textContent);

        // Only the report is rate-limited; the text is still put on the clipboard and a toast is
        // shown on every press.
        if(canCopyNow()) {
            LogReportControl.reportRecord(activity, selectedTag, textContent);
        }

        int toastMsg;
        if(copyToClipboard(textContent)) {
            toastMsg = R.string.vsdk_copy_info_success;
        } else {
            toastMsg = R.string.vsdk_copy_info_fail;
        }
        CustomLog.Toast(activity, toastMsg);
    }

    /**
     * Only logs the call; the view is left as it is.
     */
    @Override
    public void onPresentSuccess(int functionId, BaseEntity.Response rsp) {
        BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");

    }

    @Override
    public void onPresentError(int functionId, ErrorInfo errorInfo) {

    }

    /**
     * The tag strings are shared constants and selectedTag is assigned from getTag, so comparing
     * by reference matches a tab that is already shown, and false stops the caller from reloading
     * it.
     */
    private boolean selectTab(View v) {
        if(v.getTag() == selectedTag) {
            return false;
        }
        // Marks the clicked icon and clears all the others; when a label was clicked no icon
        // matches, so all are cleared and the branch below marks the label's icon.
        for(ImageView icon : tabIcons) {
            if(icon == v) {
                icon.setImageResource(R.drawable.vsdk_termservice_clicked);
                selectedTag = (String) icon.getTag();
            } else {
                icon.setImageResource(R.drawable.vsdk_termservice_unclicked);
            }
        }
        if(iabOrderText == v) {
            iabOrderIcon.setImageResource(R.drawable.vsdk_termservice_clicked);
            selectedTag = iabOrderIcon.getTag().toString();
        } else if(networkStateText == v) {
            networkStateIcon.setImageResource(R.drawable.vsdk_termservice_clicked);
            selectedTag = networkStateIcon.getTag().toString();
        } else if(abnormalErrorText == v) {
            abnormalErrorIcon.setImageResource(R.drawable.vsdk_termservice_clicked);
            selectedTag = abnormalErrorIcon.getTag().toString();
        }
        // Any click that reaches this point changes the tab, so the caller clears and refills the
        // content.
        BlackLog.showLogD("LogInfo", "LogInfoType -> "+ selectedTag);
        return true;
    }

    /**
     * @param text text
     * @return true-Copy succeed
     */
    private boolean copyToClipboard(String text) {
        // A null text counts as a failed copy; any exception from the clipboard service also
        // returns false, so the caller shows the failure toast.
        if(text == null)
            return false;
        try {
            // Uses the android.text ClipboardManager, whose setText puts plain text on the
            // clipboard.
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

            clipboardManager.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
