/*
 * Holds one prompt dialog per activity: getInstance looks it up in the DialogControl registry and
 * creates and registers it on first use. Each show method stores its arguments in fields, then
 * setupViews opens a view chosen by the action key: feedback, country code picker, or a TipsView
 * for every other key. The public outcome methods then read those same fields and report to the
 * stored callback or hand off to other controls, so the fields must be set before setupViews runs.
 * onHide and onReShow share the pendingShow flag, so only a dialog that onHide hid gets reshown.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.account.recovery.CountryCodePresenter;
import com.welnemex.sdk.core.account.recovery.FeedbackPage;
import com.welnemex.sdk.core.account.recovery.TipsView;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.ExternalLinks;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.ForceUpdateControl;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.control.LoginDialogControl;
import com.welnemex.sdk.core.control.PermissionHelper;
import com.welnemex.sdk.core.takeover.client.ActivityTakeOverClient;
import com.welnemex.sdk.core.thirdparty.google.billing.IabRefillOrderHelper;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.core.store.StoragePaths;

public class PromptDialog extends BaseDialog {
    public String rationale;
    public boolean showRationale;
    /**
     * Key from PromptKeys that setupViews switches on; it must be set before setupViews, because a
     * switch on a null String throws NullPointerException.
     */
    private String action;
    /**
     * Set by showPurchaseAction; getPurchaseTitle and confirmPurchase read its SKU.
     */
    private Purchase purchase;
    private String[] permissions;
    private String externalLink;
    private String accountType;
    /**
     * Each show call overwrites this, so outcome methods report to whoever called the latest show;
     * most outcome methods skip the call when it is null.
     */
    private ISDK.Callback<String> callback;
    /**
     * Passed to PermissionHelper and compared with SPLASH_REQUEST_CODE in openAppSettings to pick
     * the activity result code.
     */
    private int requestCode;
    /**
     * Field whose area code view holds the chosen country code in its tag, written by
     * applyCountryCode and read by showCountryCodePicker.
     */
    private EditInputView inputView;
    /**
     * True means nothing is waiting to be reshown; onHide sets it false only when it actually hid
     * a visible dialog.
     */
    private boolean pendingShow = true;

    private PromptDialog(Activity activity) {
        super(activity);
        // Points the base class field at this instance; the off-thread hide in onHide goes through
        // it.
        dialog = this;
        this.setCanceledOnTouchOutside(false);
    }

    // 显示提示框
    private void showActionDialog() {
        // The TipsView gets the current action key, so it shows the prompt for whichever show
        // method ran last.
        new TipsView(this, activity, action).afterShow(this);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Only a visible dialog is hidden and flagged; hide() keeps the window for onReShow,
        // unlike the dismiss() used by hideIfShowing.
        if (this.isShowing()) {
            pendingShow = false;
            // Window changes must run on the main thread, so an off-thread call is posted through
            // the activity.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.hide();
            } else if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                    }
                });
            }
        } else {
            // Nothing was visible, so a later onReShow must not open the dialog.
            pendingShow = true;
        }
    }

    @Override
    public void onReShow() {
        super.onReShow();
        // Reshows only a dialog that onHide hid itself, then resets the flag so a second reshow
        // does nothing.
        if (!this.pendingShow) {
            this.show();
            this.pendingShow = true;
        }
    }

    public void confirmUserTerms() {
        if (callback != null) callback.onSuccess("agreeAppUserTerms");
    }

    public void onCancelled() {
        if (callback != null) callback.onCancel();
    }

    /**
     * Dismisses first, then tells PermissionHelper that the request for this requestCode was
     * cancelled.
     */
    public void finishPermissionRequest() {
        hideIfShowing();
        PermissionHelper.notifyCallbackCancel(requestCode);
    }

    public void disconnectOuter() {
        // Uses the accountType and callback stored by showLinkAction.
        ActivityTakeOverClient.getInstance(activity).disConnectOuter(accountType, callback);
    }

    public void hideIfShowing() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public void showGameFeedback() {
        // 反馈信息
        FeedbackPage delegate = new FeedbackPage(this, activity);
        delegate.afterShow(this);
    }

    public void closeAndNotify() {
        hideIfShowing();
        // If no login dialog is registered for this activity, only the dismiss happens.
        LoginDialog loginDialog = DialogControl.getInstance().findLoginDialog(activity);
        if (loginDialog != null) {
            loginDialog.showRetrievePwd();
        }
    }

    public void showCountryCodePicker() {
        String cc = null;
        // The tag comes from applyCountryCode and is cast to String; a null cc means no country is
        // preselected.
        if (inputView != null) cc = (String) inputView.getEtAreaCodeTv().getTag();
        new CountryCodePresenter(this, activity, cc)
                .afterShow(this);
    }

    public void showInfoPage() {
        ForceUpdateControl.updateByUrl(activity);
    }

    public String buildCancelMessage() {
        // 生成文案信息
        String title = "";
        // An unknown or null accountType leaves the title empty; the "account" label here differs
        // from the one in buildConnectMessage.
        if ("account".equals(accountType)) title = "元の引き継ぎコード";
        else if ("facebook".equals(accountType)) title = "Facebook";
        else if ("google".equals(accountType)) title = "Google";
        else if ("twitter".equals(accountType)) title = "Twitter";

        String tips = "%1$sとの連携をキャンセルしますか？<br><br>" +
                "<font color='#FF0000'>※切断後は、%2$s でアカウントにログインできません！</font>";
        // The text contains HTML tags, and both placeholders get the same title, so "facebook"
        // puts "Facebook" in both slots.
        return String.format(tips, title, title);
    }

    public String buildConnectMessage() {
        String title = "";
        if ("account".equals(accountType)) title = "引き継ぎコード";
        else if ("facebook".equals(accountType)) title = "Facebook";
        else if ("google".equals(accountType)) title = "Google";
        else if ("twitter".equals(accountType)) title = "Twitter";

        String tips = "%1$s関連のアカウントに接続しますか？<br><br>" +
                "<font color='#FF0000'>※接続後、現在のアカウントは置換され、復元できません！</font>";
        // Only one placeholder here, so the title is used once.
        return String.format(tips, title);
    }

    public String getPurchaseTitle() {
        String sku;
        // Returns null when there is no purchase, its SKU is empty, or IabRefillOrderHelper has no
        // SkuDetails for that SKU.
        if (purchase != null && !TextUtils.isEmpty(sku = purchase.getSku())) {
            SkuDetails skuDetails = IabRefillOrderHelper.getInstance().getSkuDetails(sku);
            if (skuDetails == null) return null;
            return skuDetails.getTitle();
        }
        return null;
    }

    public void openAccountCenter() {
        FloatBallControl.hideFloatBall();
    }

    public void removeLinkedAccount() {
        LoginDialogControl.loginByType(activity, accountType, callback);
    }

    /**
     * Dismisses before asking, so the system permission prompt is not covered by this dialog.
     */
    public void requestPermissions() {
        hideIfShowing();
        PermissionHelper.requestPermissions(activity, requestCode, permissions, rationale, showRationale, callback, false);
    }

    public void openExternalLink() {
        ExternalLinks.openUrl(activity, externalLink);
    }

    public void confirmSuccess() {
        hideIfShowing();
        if (callback != null) callback.onSuccess("");
    }

    public void openAppSettings() {
        hideIfShowing();
        // A package: URI for this app makes the settings screen open this app's details page.
        Uri packageURI = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageURI);
        // Splash requests get their own result code, so the activity can tell the two returns
        // apart in onActivityResult.
        if (requestCode == PermissionHelper.SPLASH_REQUEST_CODE) {
            activity.startActivityForResult(intent, StoragePaths.ActionCodes.ACTION_SPLASH_APP_SETTINGS);
        } else {
            activity.startActivityForResult(intent, StoragePaths.ActionCodes.ACTION_APP_SETTINGS);
        }
    }

    public void openDeviceSettings() {
        hideIfShowing();
        ExternalLinks.showAppReviewDialog(activity);
    }

    public void confirmPurchase() {
        // Reports the purchase SKU, so showPurchaseAction must have set a purchase before this
        // runs.
        if (callback != null) callback.onSuccess(purchase.getSku());
    }

    public void reportError() {
        if (callback != null) callback.onError(ErrorCodes.ERROR_UNSPECIFIED_1018);
    }

    public void confirmRemoveUserinfo() {
        if (callback != null) callback.onSuccess("removeUserinfo");
    }

    public static PromptDialog getInstance(Activity activity) {
        // DialogControl keys dialogs by activity; the first call for an activity creates and
        // registers the dialog, and later calls return that same instance.
        PromptDialog dialog = DialogControl.getInstance().findPromptDialog(activity);
        if (dialog == null) {
            dialog = new PromptDialog(activity);
            DialogControl.getInstance().addPromptDialog(dialog);
        }
        return dialog;
    }

    @Override
    protected void setupViews() {
        // Two keys get dedicated views; every other key, including unlisted ones, falls through to
        // a TipsView.
        switch (action) {
            case PromptKeys.GAME_FEEDBACK:
                showGameFeedback();
                break;
            case PromptKeys.SCROLL_SELECT_COUNTRY_CODE:
                showCountryCodePicker();
                break;
            default:
                showActionDialog();
                break;
        }
    }

    public PromptDialog showAction(String action) {
        // Passing null clears any callback kept from an earlier show call.
        return showActionWithCallback(action, null);
    }

    public PromptDialog showActionWithCallback(String action, ISDK.Callback<String> callback) {
        this.action = action;
        this.callback = callback;
        setupViews();
        return this;
    }

    public Dialog showExternalLinkJump(String link) {
        // Stored before the show so that openExternalLink can read it once the prompt is open.
        this.externalLink = link;
        return showAction(PromptKeys.ASK_EXTERNAL_LINK_JUMP);
    }

    // 显示Link Account对话框
    public PromptDialog showLinkAction(String action, String accountType, ISDK.Callback<String> callback) {
        this.action = action;
        this.accountType = accountType;
        this.callback = callback;
        setupViews();
        return this;
    }

    public void handleOutcome(boolean cancelled) {
        if (cancelled) {
            if (callback != null) callback.onCancel();
        } else {
            // clearAppOpenId reports success as a boolean: true leads to onSuccess("true"), false
            // to the clear-guest-data error code.
            if (GuestUidControl.clearAppOpenId(activity, true)) {
                if (callback != null) callback.onSuccess("true");
            } else {
                if (callback != null) callback.onError(ErrorCodes.ERROR_CLEAR_GUEST_DATA_FAILED);
            }
        }
        // The dialog is dismissed on every path, whether cancelled, succeeded or failed.
        hideIfShowing();
    }

    public PromptDialog showPurchaseAction(String action, Purchase purchase, ISDK.Callback<String> callback) {
        // Set before showActionWithCallback, because setupViews may open a view that reads the
        // purchase.
        this.purchase = purchase;
        return showActionWithCallback(action, callback);
    }

    /**
     * The callback is kept for requestPermissions.
     */
    public Dialog showPermissionRequest(int requestCode, String[] permissions, String rationale, boolean showRationale, ISDK.Callback<String> callback) {
        // These four fields are stored before the show so that requestPermissions can forward them
        // to PermissionHelper.
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.rationale = rationale;
        this.showRationale = showRationale;
        return showActionWithCallback(PromptKeys.REQUEST_PERMISSIONS, callback);
    }

    public Dialog showSettingsJump(int requestCode, String rationale, boolean showRationale) {
        this.requestCode = requestCode;
        this.rationale = rationale;
        this.showRationale = showRationale;
        // showAction passes a null callback, so after this jump no callback from an earlier prompt
        // is reported to.
        return showAction(PromptKeys.JUMP_APP_SETTINGS_PAGE);
    }

    public Dialog showCountryPicker(EditInputView inputView) {
        // Kept so that applyCountryCode can write the chosen code back into this input view.
        this.inputView = inputView;
        return showAction(PromptKeys.SCROLL_SELECT_COUNTRY_CODE);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while this dialog is shown
    }

    @Override
    public void onFocusChange(boolean hasFocus) {
        // On every focus change, gained or lost, it hides the soft keyboard, reapplies immersive
        // mode, and then dismisses the dialog.
        super.onFocusChange(hasFocus);
        Window window = getWindow();
        if (window != null) {
            SoftKeyboardUtils.hideFromDecorView(activity, window);
            DialogControl.getInstance().setImmersiveMode(getWindow());
        }
        hideIfShowing();
    }

    public void applyCountryCode(CountryCodePresenter.CountryInfo item) {
        if (inputView != null) {
            TextView etAreaCodeTv = inputView.getEtAreaCodeTv();
            // A phone code of 81 shows as "+81", while the tag keeps the country code that the
            // next picker uses to preselect.
            etAreaCodeTv.setText("+" + item.countryPhoneCode);
            etAreaCodeTv.setTag(item.countryCode);
        }
    }

    /**
     * Action keys for setupViews; GAME_FEEDBACK and SCROLL_SELECT_COUNTRY_CODE open dedicated
     * views, and every other key opens a TipsView.
     */
    public interface PromptKeys {
        String GAME_FEEDBACK = "game_feedback";
        String SCROLL_SELECT_COUNTRY_CODE = "scroll_select_country_code";
        String JUMP_APP_SETTINGS_PAGE = "jump_app_settings_page";
        String REQUEST_PERMISSIONS = "request_permissions";
        String CLEAR_APP_GUEST_INFO = "clear_app_guest_info";
        String INVALID_USERNAME_OR_PASSWORD = "invalid_username_or_password";
        String APP_NON_FORCE_UPDATE = "app_non_force_update";
        String APP_NON_FORCE_UPDATE_PAY_TIP = "app_non_force_update_pay_tip";
        String APP_FORCE_UPDATE = "app_force_update";
        String APP_FORCE_UPDATE_PAY_TIP = "app_force_update_pay_tip";

        String ALREADY_BINDING_ACCOUNT = "already_binding_account";
        String ASK_DISCONNECT_OUTER = "ask_disconnect_outer";
        String ASK_IMPORT_OUTER = "ask_import_outer";
        String GOOGLE_PLAY_PRAISE = "google_play_praise";
        String ASK_REDEEM_PROMO = "ask_redeem_promo";
        String PROMPT_APP_USER_TERMS = "prompt_app_user_terms";
        String ASK_EXTERNAL_LINK_JUMP = "ask_external_link_jump";
        String ASK_REMOVE_USERINFO = "ask_remove_userinfo";
        String ASK_AUTHORIZE_FLOAT_BALL_PERMISSION = "ask_authorize_float_ball_permission";
        String ASK_HIDE_FLOAT_BALL = "ask_hide_float_ball";
    }
}
