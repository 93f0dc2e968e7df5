/*
 * Shows either event rules or an invite-code panel inside a TextPromptDialog, and drives a reward
 * flow kept in the GamInfoManager singleton. At reward level 0 the user enters and binds a code,
 * at 1 they claim the reward, and at 2 the button shows the bound text and is disabled.
 * bindListeners maps the stored level to one of these button states when the views are built. A
 * successful server response moves the level up and updates the button; failures only show a
 * toast. setDesc and setInviteCode must be called before initViews, which reads both, and an empty
 * invite code selects the rules view.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.GameEventControl;
import com.welnemex.sdk.core.session.GamInfoManager;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class GameAskPage extends BaseView {
    private com.welnemex.sdk.core.ui.dialog.TextPromptDialog dialog;
    private ImageView closeIcon;
    private ScrollView descScroll;
    private LinearLayout inviteLayout;
    private TextView descText;
    private EditText inviteInput;
    private Button bindButton, copyButton;
    private TextView inviteCodeText;
    private String inviteCode, desc;


    public GameAskPage(com.welnemex.sdk.core.ui.dialog.TextPromptDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    /**
     * End state after a claim: the button and the input are both disabled, so no further request
     * can start from this page.
     */
    private void setBoundState() {
        bindButton.setText(R.string.vsdk_gam_bound);
        bindButton.setBackgroundResource(R.drawable.vsdk_gam_received_btn_bg);
        bindButton.setEnabled(false);
        inviteInput.setEnabled(false);
    }

    /**
     * A code is already bound, so the input stays locked while the button is enabled for claiming.
     */
    private void setClaimState() {
        bindButton.setText(R.string.vsdk_gam_claim);
        bindButton.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
        bindButton.setEnabled(true);
        inviteInput.setEnabled(false);
    }

    /**
     * The input is cleared here, so at level 0 it drops any text bindListeners just copied from
     * getServerUrl.
     */
    private void setBindState() {
        bindButton.setText(R.string.vsdk_gam_bind);
        bindButton.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
        bindButton.setEnabled(true);
        inviteInput.setEnabled(true);
        inviteInput.setText("");
    }

    @Override
    public void onClick(View v) {
        if (closeIcon == v) {
            dialog.dismiss();
        } else if (bindButton == v) {
            // The level is read from the singleton at click time, not taken from the button's
            // current look.
            int level = GamInfoManager.getInstance().getRewardLevel();
            if (level == 0) { // 绑定邀请码
                String invitedCode = inviteInput.getText().toString();
                // A code that fails isValidPassword only triggers a toast, and no request is sent.
                if (!SdkUtils.isValidPassword(invitedCode)) {
                    CustomLog.Toast(activity, R.string.vsdk_gam_invite_code_format_error);
                    return;
                }
                GameEventControl.fetchEventDetail(activity, invitedCode, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        BaseEntity.Response response = new BaseEntity.Response(result);
                        if (response.isSuccess()) {
                            // The level moves to 1 only after the server reports success, and the
                            // code is stored through setServerUrl, which bindListeners later
                            // copies back into the input.
                            GamInfoManager.getInstance().setRewardLevel(1);
                            GamInfoManager.getInstance().setServerUrl(invitedCode);
                            setClaimState();
                            CustomLog.Toast(activity, R.string.vsdk_gam_bind_successfully);
                        } else {
                            // On failure the level is left unchanged, so the same button can
                            // retry.
                            CustomLog.Toast(activity, response.getError().toString(), true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CustomLog.Toast(activity, errorInfo.toString(), true);
                    }
                });
            } else if (1 == level) { // 领取奖励
                // Claiming sends no input; success moves the level to 2, which no branch of this
                // click handler acts on.
                GameEventControl.fetchEventTypes(activity, new ISDK.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        BaseEntity.Response response = new BaseEntity.Response(result);
                        if (response.isSuccess()) {
                            GamInfoManager.getInstance().setRewardLevel(2);
                            setBoundState();
                            CustomLog.Toast(activity, R.string.vsdk_gam_claim_successfully);
                        } else {
                            CustomLog.Toast(activity, response.getError().toString(), true);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        CustomLog.Toast(activity, errorInfo.toString(), true);
                    }
                });
            }
        } else if (copyButton == v) {
            // Copies the code shown on screen, which initViews filled from the inviteCode field.
            String inviteCode = inviteCodeText.getText().toString();
            if (copyToClipboard(inviteCode)) {
                CustomLog.Toast(activity, R.string.vsdk_copy_info_success);
            } else {
                CustomLog.Toast(activity, R.string.vsdk_copy_info_fail);
            }
        }
    }

    /**
     * Returns false for null content or when the clipboard call throws, so the caller can show the
     * failure toast.
     */
    private boolean copyToClipboard(String content) {
        if (content == null) return false;
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo errorInfo) {

    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {

    }

    @Override
    protected void attachPresenter() {

    }

    public GameAskPage setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public GameAskPage setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        return this;
    }

    @Override
    protected void initViews() {
        dialog.setContentView(R.layout.vsdk_layout_gam_ask);

        descScroll = (ScrollView) dialog.findViewById(R.id.layout_gam_ask_event_desc_sv);
        inviteLayout = (LinearLayout) dialog.findViewById(R.id.layout_gam_ask_invite_ll);
        TextView titleText = (TextView) dialog.findViewById(R.id.layout_gam_ask_title_tv);
        // A null or empty invite code shows the rules scroll and hides the invite panel; any other
        // value does the reverse.
        if (TextUtils.isEmpty(inviteCode)) {
            descScroll.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.GONE);
            titleText.setText(R.string.vsdk_gam_event_rules);
        } else {
            descScroll.setVisibility(View.GONE);
            inviteLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.vsdk_gam_invite_code);
        }
        descText = (TextView) dialog.findViewById(R.id.layout_gam_ask_event_desc_tv);
        descText.setText(desc);

        inviteInput = (EditText) dialog.findViewById(R.id.layout_gam_ask_invite_code_et);
        bindButton = (Button) dialog.findViewById(R.id.layout_gam_ask_binding_btn);
        // A starting look only; bindListeners replaces it to match the stored reward level.
        bindButton.setBackgroundResource(R.drawable.vsdk_gam_main_reverse_btn_bg);
        bindButton.setEnabled(true);
        bindButton.setOnClickListener(this);
        bindButton.setOnTouchListener(this);

        inviteCodeText = (TextView) dialog.findViewById(R.id.layout_gam_ask_invite_code_tv);
        inviteCodeText.setText(inviteCode);
        copyButton = (Button) dialog.findViewById(R.id.layout_gam_ask_copy_btn);
        copyButton.setOnClickListener(this);
        copyButton.setOnTouchListener(this);

        closeIcon = (ImageView) dialog.findViewById(R.id.layout_gam_ask_close_iv);
        closeIcon.setOnClickListener(this);
        closeIcon.setOnTouchListener(this);
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        String url = GamInfoManager.getInstance().getServerUrl();
        // The stored code refills the input; the null check protects against a call before
        // initViews has found the view.
        if (inviteInput != null && !TextUtils.isEmpty(url)) inviteInput.setText(url);
        int level = GamInfoManager.getInstance().getRewardLevel();
        // A level outside 0 to 2 keeps the enabled button set up in initViews.
        if (2 == level) {
            setBoundState();
        } else if (1 == level) {
            setClaimState();
        } else if (0 == level) {
            setBindState();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCancelLoading() {

    }
}
