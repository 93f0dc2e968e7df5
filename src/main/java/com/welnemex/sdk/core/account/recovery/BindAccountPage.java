/*
 * Runs the phone and e-mail binding screen inside a TakeOverDialog: the user enters a number or
 * address, requests a verification code, submits it and, once the needed bindings exist, claims a
 * reward. initViews inflates the layout and looks up the widgets, then bindListeners sets the
 * starting tab and button texts from UserInfoManager's bound phone, bound mail and login type.
 * onClick routes to the tab switches, sendVerificationCode or onConfirm, and onConfirm decides
 * between changing tab, submitting the code and requesting the reward. Resend cooldowns live in
 * static counters ticked once a second by countdownHandler, and only the visible tab's counter
 * repaints the send button. The e-mail tab is hidden for every login type other than 1.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.api.AccountBinding;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

/**
 * Account center page for binding a phone number or an e-mail address and
 * claiming the binding reward.
 */
public class BindAccountPage extends BaseView implements EditInputView.OnEtDropListener {

    /**
     * Message codes for the two countdowns; handleMessage uses them to tell phone ticks from
     * e-mail ticks.
     */
    private static final int MSG_PHONE_TICK = 0x6f;
    private static final int MSG_EMAIL_TICK = 0xde;
    /**
     * Text size for the longer guidance and gift-status texts on confirmButton; size 16 is used
     * for the plain confirm and claim texts.
     */
    private static final int smallTextSize = 14;

    private ImageView backButton;
    private TextView bindPhoneLabel;
    private TextView bindEmailLabel;
    private EditInputView emailInput;
    private EditInputView phoneInput;
    private LinearLayout verCodeLayout;
    private EditInputView verCodeInput;
    /**
     * Static, so updateSendCodeButton reaches the button from the shared countdown state; initViews
     * replaces it with the button of each freshly inflated layout.
     */
    private static Button sendCodeButton;
    private Button confirmButton;
    private TakeOverDialog dialog;

    /**
     * Static; bindListeners resets it to the phone tab whenever the layout is built, and
     * switchToEmailMode and switchToPhoneMode change it.
     */
    private static boolean emailMode = false; // otherwise, it's phone mode

    // seconds left before a new verification code may be requested; 120 means idle
    private static int phoneCountdown = 120;
    private static int emailCountdown = 120;

    private static final int inputMaxLength = 16;
    /**
     * Each tick lowers one counter and reposts itself after 1000 ms until the counter reaches 0;
     * the tick that finds 0 resets it to 120 and stops. From idle, the first tick gives 119 and
     * the button reads 119S, then 118S and so on, and about 120 seconds later the tick at 0
     * restores 120 and the send text. sendVerificationCode returns early while its counter is
     * below 120, so a second send cannot start a second chain for that counter.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == MSG_PHONE_TICK) {
                if (phoneCountdown > 0) {
                    phoneCountdown--;
                    countdownHandler.sendEmptyMessageDelayed(MSG_PHONE_TICK, 1000);
                } else {
                    phoneCountdown = 120;
                }
                // Ticks keep running for the hidden tab, but only the visible tab's counter is
                // drawn; the tab switches repaint from the other counter when that tab is still
                // unbound.
                if (!emailMode){
                    updateSendCodeButton();
                }

            } else if (what == MSG_EMAIL_TICK) {
                if (emailCountdown > 0) {
                    emailCountdown--;
                    countdownHandler.sendEmptyMessageDelayed(MSG_EMAIL_TICK, 1000);
                } else {
                    emailCountdown = 120;
                }
                if (emailMode){
                    updateSendCodeButton();
                }
            }
        }

    };

    public BindAccountPage(TakeOverDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void attachPresenter() {

    }

    @Override
    protected void onCancelLoading() {

    }

    /**
     * Checks the trimmed input of the current tab and toasts on a bad format before looking at the
     * cooldown, so a malformed entry is reported even while the button is locked. A valid entry is
     * sent only while that tab's counter is idle at 120.
     */
    private void sendVerificationCode() {
        boolean verify = false;
        if (emailMode) {
            verify = SdkUtils.isValidEmail(emailInput.getInputText().trim());
            if (!verify) {
                CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
            }
        } else {
            verify = SdkUtils.isPhoneNumber(phoneInput.getInputText().trim());
            if (!verify) {
                CustomLog.Toast(context, R.string.vsdk_login_phone_format_error);
            }
        }
        if (verify) {
            BaseEntity.Request request = null;
            if (emailMode) {
                if (emailCountdown < 120) {
                    return;
                }
                request = new AccountBinding.BindMailRequest(context, emailInput.getInputText());

            } else {
                if (phoneCountdown < 120) {
                    return;
                }
                // The server gets the phone as "<areaCode>#<number>". For area code 82 and number
                // 1012345678 that is "82#1012345678". bindListeners splits a bound phone on the same
                // "#".
                request = new AccountBinding.BindPhoneRequest(context, getAreaCode() + "#"
                        + phoneInput.getInputText());
            }

            // On an error the tab gets a 10-second cooldown: the counter is set to 10 and the
            // immediate tick drops it to 9, so the button shows 9S down to 0S before the send text
            // returns. A reply of the send-code type starts the full countdown and enables the
            // code field; any other reply is silent unless its state is 106, whose server message
            // is shown.
            RequestControl.getInstance().requestWithLoading(activity, request,
                    new ISDK.Callback<String>() {

                        @Override
                        public void onError(ErrorInfo info) {
                            if (emailMode) {
                                emailCountdown = 10;
                                countdownHandler.sendEmptyMessage(MSG_EMAIL_TICK);
                            } else {
                                phoneCountdown = 10;
                                countdownHandler.sendEmptyMessage(MSG_PHONE_TICK);
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            AccountBinding.AuthAccountResponse response = new AccountBinding.AuthAccountResponse(
                                    data);
                            if (response.isSuccess()
                                    && response.getType() == AccountBinding.AuthAccountResponse.AUTHACCOUNT_TYPE_SENDCODE_FLAG) {
                                if (emailMode) {
                                    countdownHandler.sendEmptyMessage(MSG_EMAIL_TICK);
                                } else {
                                    countdownHandler.sendEmptyMessage(MSG_PHONE_TICK);
                                }
                                verCodeInput.setEnabled(true);
                            } else {
                                if (response.getState() == 106) {
                                    CustomLog.Toast(context, response.getErrorMsg(), true);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Strips whitespace from the area code text and parses it as an int; any exception, such as an
     * empty or non-numeric value, leaves 0, which is then sent as the area code part.
     */
    private int getAreaCode() {
        int areaCode = 0;
        try {
            areaCode = Integer.parseInt(phoneInput.getEtAreaCodeValue().trim().replaceAll("/+", ""));
        } catch (Exception e) {

        }
        return areaCode;
    }

    /**
     * Repaints the send button from the current tab's counter: at 120 or more it is enabled with
     * the send text, otherwise disabled with the seconds left, so 45 shows 45S. Returns quietly
     * while no layout has set the static button.
     */
    private void updateSendCodeButton() {

        int countdown = emailMode ? emailCountdown : phoneCountdown;
        if (sendCodeButton == null) {
            return;
        }
        if (countdown >= 120) {
            sendCodeButton.setText(R.string.vsdk_btn_sendcode);
            sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg);
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setText(countdown + "S");
            sendCodeButton.setBackgroundResource(R.drawable.vsdk_button_bg_unenabled);
            sendCodeButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the widgets stored by initViews.
        if (backButton == v) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } else if (bindPhoneLabel == v) {
            switchToPhoneMode();
        } else if (bindEmailLabel == v) {
            switchToEmailMode();
        } else if (sendCodeButton == v) {
            sendVerificationCode();
        } else if (confirmButton == v) {
            onConfirm();
        }
    }

    @Override
    public void onEtDrop(View v, boolean hasFocus) {

    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo info) {
        if (ErrorCodes.CODE_NO_RESPONSE == info.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == info.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(context, info.getMsg());
        }
        // After any presented error, a cooldown below 10 seconds is raised to 10, so 3 becomes 10;
        // idle counters at 120 and longer running ones are left unchanged.
        if (phoneCountdown < 10) {
            phoneCountdown = 10;
        }
        if (emailCountdown < 10) {
            emailCountdown = 10;
        }
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response data) {
        BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");
    }

    /**
     * Requires a non-empty code, then submits it with the value in the same format used for
     * sending: the e-mail text, or areaCode#number for phones.
     */
    private void submitVerificationCode() {
        String code = verCodeInput.getInputText();
        if (TextUtils.isEmpty(code)) {
            CustomLog.Toast(context, R.string.vsdk_first_get_vercode);
            return;
        }

        // Captured so the reply updates the tab the code was submitted from, even if the user
        // switches tabs before the response arrives.
        final boolean isBindEmailTemp = emailMode;

        BaseEntity.Request request = null;
        if (emailMode) {
            request = new AccountBinding.BindMailCodeRequest(context, emailInput.getInputText(),
                    code);
        } else {
            request = new AccountBinding.BindPhoneCodeRequest(context, getAreaCode() + "#"
                    + phoneInput.getInputText(), code);
        }
        RequestControl.getInstance().requestWithLoading(activity, request,
                new ISDK.Callback<String>() {

                    @Override
                    public void onError(ErrorInfo info) {
                        if (info != null) {
                            CustomLog.Toast(activity, info.toString());
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        AccountBinding.AuthAccountResponse response = new AccountBinding.AuthAccountResponse(
                                data);
                        // Type 2005 means the code was accepted. The bound value is then stored in
                        // UserInfoManager, where the email goes into the bound mail and the phone
                        // into the bound phone, and the tabs and buttons read those fields.
                        if (response.isSuccess()
                                && response.getType() == AccountBinding.AuthAccountResponse.AUTHACCOUNT_TYPE_BIND_FLAG) {
                            if (isBindEmailTemp) {
                                // disable edit view
                                emailInput.setEnabled(false);
                                verCodeLayout.setVisibility(View.INVISIBLE);
                                UserInfoManager.getInstance().setBindMail(
                                        emailInput.getInputText());
                                if (TextUtils
                                        .isEmpty(UserInfoManager.getInstance().getBindPhone())) {
                                    confirmButton.setTextSize(smallTextSize);
                                    confirmButton.setText(context.getResources()
                                            .getString(R.string.vsdk_bind_click_to_go,
                                                    context.getResources().getString(R.string.vsdk_bind_phone)));
                                }

                            } else {
                                // disable edit view
                                phoneInput.setEnabled(false);
                                phoneInput.setEtAreaCodeDropIvVisibility(View.INVISIBLE);
                                verCodeLayout.setVisibility(View.INVISIBLE);
                                UserInfoManager.getInstance().setBindPhone(phoneInput.getInputText());
                                if (TextUtils.isEmpty(UserInfoManager.getInstance()
                                        .getBindMail())) {
                                    confirmButton.setTextSize(smallTextSize);
                                    confirmButton.setText(context.getResources()
                                            .getString(R.string.vsdk_bind_click_to_go,
                                                    context.getResources().getString(R.string.vsdk_bind_email)));
                                }
                            }

                            // The claim text replaces the guidance when the reward is still
                            // unreceived, a phone is bound, and either the login type is not 1 or
                            // a mail is also bound, which is the same test onConfirm uses before
                            // requesting the reward. Under login type 1, a phone just bound with
                            // no mail keeps the go-to-e-mail text.
                            if (LaunchState.bindGiftState == AccountBinding.BindGiftStateResponse._STATE_UNRECEIVE && !TextUtils.isEmpty(UserInfoManager.getInstance().getBindPhone()) && (UserInfoManager.getInstance().getLoginType() != 1 || !TextUtils.isEmpty(UserInfoManager.getInstance().getBindMail()))){
                                confirmButton.setTextSize(16);
                                confirmButton.setText(R.string.vsdk_bind_reward_receive);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * Selects the e-mail tab and restyles both labels. With no mail bound it shows the code row,
     * empties the code field and repaints the send button from the e-mail counter. With a mail
     * bound it hides the row and, if no phone is bound, points the confirm button to the phone
     * tab; with both bound the button text is left as it was.
     */
    private void switchToEmailMode() {
        emailMode = true;

        bindPhoneLabel.setVisibility(View.VISIBLE);
        bindPhoneLabel.setBackgroundResource(R.color.vsdk_transparent);
        bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity,
                R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
        bindEmailLabel.setBackgroundResource(R.drawable.vsdk_label_right_selected_bg);
        bindEmailLabel.setTextColor(SelectorUtils.getColorSelector(activity,
                R.color.vsdk_white, R.color.vsdk_theme_main_pressed));

        phoneInput.setVisibility(View.GONE);
        emailInput.setVisibility(View.VISIBLE);
        // determine the confirm button features
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getBindMail())) {
            confirmButton.setTextSize(16);
            confirmButton.setText(R.string.vsdk_btn_confirm);

            verCodeLayout.setVisibility(View.VISIBLE);
            verCodeInput.setInputText("");
            updateSendCodeButton();
        } else {
            verCodeLayout.setVisibility(View.INVISIBLE);

            if (TextUtils.isEmpty(UserInfoManager.getInstance().getBindPhone())) {
                confirmButton.setTextSize(smallTextSize);
                confirmButton.setText(context.getResources()
                        .getString(R.string.vsdk_bind_click_to_go,
                                context.getResources().getString(R.string.vsdk_bind_phone)));
            }
        }

    }

    /**
     * Selects the phone tab. Under login type 1 both labels are styled as a pair; for other types
     * the phone label is styled plainly and the e-mail label is hidden. An unbound phone shows the
     * code row as switchToEmailMode does, and a bound phone hides it and, for type 1 with no mail,
     * points the confirm button to the e-mail tab.
     */
    private void switchToPhoneMode() {
        emailMode = false;

        if (UserInfoManager.getInstance().getLoginType() == 1) {
            // show both label

            bindPhoneLabel.setBackgroundResource(R.drawable.vsdk_label_left_selected_bg);
            bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity,
                    R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
            bindEmailLabel.setBackgroundResource(R.color.vsdk_transparent);
            bindEmailLabel.setTextColor(SelectorUtils.getColorSelector(activity,
                    R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
        } else {
            bindPhoneLabel.setBackgroundResource(R.color.vsdk_transparent);
            bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity,
                    R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
            bindEmailLabel.setVisibility(View.GONE);
        }
        phoneInput.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.GONE);

        if (TextUtils.isEmpty(UserInfoManager.getInstance().getBindPhone())) {
            confirmButton.setTextSize(16);
            confirmButton.setText(R.string.vsdk_btn_confirm);

            verCodeLayout.setVisibility(View.VISIBLE);
            verCodeInput.setInputText("");
            updateSendCodeButton();
        } else {
            verCodeLayout.setVisibility(View.INVISIBLE);
            if (UserInfoManager.getInstance().getLoginType() == 1) {
                if (TextUtils.isEmpty(UserInfoManager.getInstance().getBindMail())) {
                    confirmButton.setTextSize(smallTextSize);
                    confirmButton.setText(context.getResources()
                            .getString(R.string.vsdk_bind_click_to_go,
                                    context.getResources().getString(R.string.vsdk_bind_email)));
                }
            }
        }

    }

    @Override
    protected void loadData() {

    }

    /**
     * Builds the starting state from the stored bindings, the bound phone and the bound mail.
     */
    @Override
    protected void bindListeners() {
        // Always starts on the phone tab, overwriting the static flag left by an earlier layout.
        emailMode = false;

        if (UserInfoManager.getInstance().getLoginType() == 1) {
            // show both label
            bindPhoneLabel.setBackgroundResource(R.drawable.vsdk_label_left_selected_bg);
            bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity,
                    R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
            bindEmailLabel.setTextColor(SelectorUtils.getColorSelector(activity,
                    R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
        } else {
            bindPhoneLabel.setBackgroundResource(R.color.vsdk_transparent);
            bindPhoneLabel.setTextColor(SelectorUtils.getColorSelector(activity,
                    R.color.vsdk_theme_main, R.color.vsdk_theme_main_pressed));
            bindEmailLabel.setVisibility(View.GONE);
        }
        // The code field is enabled while a sent code's countdown runs, else once a send succeeds
        // with type 2004.
        verCodeInput.setEnabled(phoneCountdown < 120 || emailCountdown < 120);

        String phone = UserInfoManager.getInstance().getBindPhone();
        String email = UserInfoManager.getInstance().getBindMail();

        if (TextUtils.isEmpty(phone)) { // no phone bound yet: let the user
                                        // pick an area code.
            if (phoneInput != null) {
                phoneInput.setEtAreaCodeDropIvVisibility(View.VISIBLE);
                phoneInput
                        .setEtAreaCodeOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PromptDialog.getInstance(activity)
                                        .showCountryPicker(
                                                phoneInput)
                                        .show();
                            }
                        });

                // Defaults the picker to the first configured country, showing its code after a
                // plus sign and keeping the entry as the view's tag.
                if (LaunchState.countryAreaCodeArray != null) {
                    TextView mAreaCodeValueTv = phoneInput.getEtAreaCodeTv();
                    mAreaCodeValueTv.setText("+"
                            + com.welnemex.sdk.core.store.AreaCodeData
                                    .getCode(LaunchState.countryAreaCodeArray[0]));
                    mAreaCodeValueTv.setTag(LaunchState.countryAreaCodeArray[0]);
                }
            }
        } else {
            // A stored value such as 82#1012345678 is shown as (+82) 1012345678; a value with
            // nothing after the # makes strings[1] throw, so the raw value is shown instead. The
            // finally block locks the field and hides the area code in both cases.
            try {
                String[] strings = phone.split("#");
                phoneInput.setInputText("(+" + strings[0] + ") " + strings[1]);
            } catch (Exception e) {
                phoneInput.setInputText(phone);
            } finally {
                phoneInput.setEnabled(false);
                phoneInput.setEtAreaCodeVisibility(View.GONE);
                phoneInput.setEtAreaCodeDropIvVisibility(View.INVISIBLE);
            }

            confirmButton.setTextSize(smallTextSize);
            confirmButton.setText(context.getResources()
                    .getString(R.string.vsdk_bind_click_to_go,
                            context.getResources().getString(R.string.vsdk_bind_email)));
            // For type 1 with no mail, the page moves straight to the e-mail tab and returns, so
            // the gift-state text below is not applied.
            if (UserInfoManager.getInstance().getLoginType() == 1) {
                // show both label
                if (TextUtils.isEmpty(email)) {
                    switchToEmailMode();
                    return;
                } else {
                    emailInput.setInputText(email);
                    emailInput.setEnabled(false);
                    emailInput.setVisibility(View.VISIBLE);

                    verCodeLayout.setVisibility(View.GONE);
                }
            } else {
                verCodeLayout.setVisibility(View.INVISIBLE);
            }
            phoneInput.setVisibility(View.VISIBLE);

            BlackLog.showLogD("restoreState -> TempData.bindGiftState:"
                    + LaunchState.bindGiftState);
            // With a phone bound and no move to the e-mail tab, the confirm button shows the gift
            // state: the received text in the small size, or the claim text otherwise.
            if (LaunchState.bindGiftState == AccountBinding.BindGiftStateResponse._STATE_RECEIVED) {
                confirmButton.setText(R.string.vsdk_bind_gift_received);
                confirmButton.setTextSize(smallTextSize);
            } else {
                confirmButton.setText(R.string.vsdk_bind_reward_receive);
                confirmButton.setTextSize(16);
            }
        }

    }

    /**
     * Chooses the confirm action from the stored bindings and the current tab, in this order:
     * request the reward when a phone is bound and either the login type is not 1 or a mail is
     * bound; on the phone tab with only the phone bound under type 1, move to the e-mail tab; on
     * the e-mail tab with no phone and the mail done or not needed, move to the phone tab;
     * otherwise submit the typed code. Under type 1, nothing bound and the phone tab, this ends in
     * submitVerificationCode.
     */
    private void onConfirm() {
        String email = UserInfoManager.getInstance().getBindMail();
        String phone = UserInfoManager.getInstance().getBindPhone();
        if (!TextUtils.isEmpty(phone)
                && (UserInfoManager.getInstance().getLoginType() != 1 || !TextUtils.isEmpty(email))) {
            receiveBindReward();
            return;
        } else if (!emailMode && !TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)
                && UserInfoManager.getInstance().getLoginType() == 1) {
            switchToEmailMode();
        } else if (emailMode
                && (UserInfoManager.getInstance().getLoginType() != 1 || !TextUtils.isEmpty(email))
                && TextUtils.isEmpty(phone)) {
            switchToPhoneMode();
        } else {
            submitVerificationCode();
        }
    }

    /**
     * Sends the reward request only while the gift is unreceived, and only toasts when it is
     * already received; any other state does nothing. On success the received text is shown only
     * if LaunchState.bindGiftState reads received after the response is parsed. A reply state
     * equal to the enter-game tip flag shows a tip, and anything else shows the error text
     * followed by the server message.
     */
    private void receiveBindReward() {

        if (LaunchState.bindGiftState == AccountBinding.BindGiftStateResponse._STATE_UNRECEIVE) {

            BlackLog.showLogD("doRewardReceive called");
            AccountBinding.BindRewardRequest mReq = new AccountBinding.BindRewardRequest(context);
            RequestControl.getInstance().requestWithLoading(activity, mReq,
                    new ISDK.Callback<String>() {
                        @Override
                        public void onError(ErrorInfo info) {
                            if (info != null) {
                                CustomLog.Toast(activity, info.toString());
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            BaseEntity.Response response = new AccountBinding.BindGiftStateResponse(
                                    data);
                            if (response.isSuccess()
                                    && LaunchState.bindGiftState == AccountBinding.BindGiftStateResponse._STATE_RECEIVED) {
                                confirmButton.setTextSize(smallTextSize);
                                confirmButton.setText(R.string.vsdk_bind_gift_received);

                            } else if (response.getState() == AccountBinding.BindGiftStateResponse.AUTHACCOUNT_TYPE_TIP_ENTER_GAME_FLAG) {
                                CustomLog.Toast(activity, R.string.vsdk_bind_reward_receive_tip,
                                        true);
                            } else {
                                CustomLog.Toast(activity, context
                                        .getString(R.string.vsdk_error)
                                        + response.getErrorMsg());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else if (LaunchState.bindGiftState == AccountBinding.BindGiftStateResponse._STATE_RECEIVED) {
            CustomLog.Toast(activity, R.string.vsdk_bind_gift_received);
        }
    }

    /**
     * Inflates the layout into the dialog and looks up every widget before bindListeners runs,
     * since bindListeners and the tab switches dereference these fields.
     */
    @Override
    protected void initViews() {
        dialog.setContentView(R.layout.vsdk_layout_accountcenter);

        backButton = (ImageView) dialog
                .findViewById(R.id.layout_accountcenter_back_iv);
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);

        TextView accountName = (TextView) dialog
                .findViewById(R.id.layout_accountcenter_uid_tv);
        accountName.setText(UserInfoManager.getInstance().getUserName());

        TextView accountType = (TextView) dialog
                .findViewById(R.id.layout_accountcenter_usertype_tv);
        accountType.setText(UserInfoManager.getInstance()
                .getLoginTypeName());

        bindPhoneLabel = (TextView) dialog
                .findViewById(R.id.layout_accountcenter_label_bindphone_tv);
        bindPhoneLabel.setOnClickListener(this);

        bindEmailLabel = (TextView) dialog
                .findViewById(R.id.layout_accountcenter_label_bindemail_tv);
        bindEmailLabel.setOnClickListener(this);

        emailInput = (EditInputView) dialog.findViewById(
                R.id.layout_accountcenter_bindemail_eiv);
        emailInput.setOnEtDropListener(this);
        emailInput
                .setBaseDialog(dialog);
        emailInput.setInputHint(activity
                .getString(R.string.vsdk_email_et_hint));

        phoneInput = (EditInputView) dialog.findViewById(
                R.id.layout_accountcenter_bindphone_eiv);
        phoneInput.setOnEtDropListener(this);
        phoneInput
                .setBaseDialog(dialog);
        phoneInput.setInputHint(activity
                .getString(R.string.vsdk_phone_et_hint));
        phoneInput.setEtAreaCodeVisibility(View.VISIBLE);
        phoneInput.setEtAreaCodeDropIvVisibility(View.VISIBLE);

        verCodeLayout = (LinearLayout) dialog.findViewById(
                R.id.layout_accountcenter_vercode_ll);

        verCodeInput = (EditInputView) dialog.findViewById(
                R.id.layout_accountcenter_vercode_eiv);
        verCodeInput.setInputHint(activity
                .getString(R.string.vsdk_vercode_et_hint));

        sendCodeButton = (Button) dialog
                .findViewById(R.id.layout_accountcenter_sendcode_btn);
        sendCodeButton.setTextColor(SelectorUtils
                .getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        sendCodeButton.setOnClickListener(this);
        sendCodeButton.setOnTouchListener(this);
        sendCodeButton.setText(R.string.vsdk_btn_sendcode);

        confirmButton = (Button) dialog
                .findViewById(R.id.layout_accountcenter_confirm_btn);
        confirmButton.setTextColor(SelectorUtils
                .getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmButton.setOnClickListener(this);
        confirmButton.setOnTouchListener(this);
        // Defaults that bindListeners overwrites when a phone is already bound.
        confirmButton.setText(R.string.vsdk_btn_confirm);
        confirmButton.setTextSize(16);

        // init default state
        bindListeners();

    }
}
