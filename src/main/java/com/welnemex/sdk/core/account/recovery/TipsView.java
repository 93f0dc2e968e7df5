/*
 * Fills a prompt dialog's content view and routes its button clicks, with one key string choosing
 * both the layout and the actions. initViews sets the dialog's layout, finds a title, a content
 * text, a row of positive, neutral and negative buttons and a separate confirm button, then a
 * switch on the key decides which buttons show and what they read. Every button reports to
 * onClick, which picks a per-button handler; each handler switches on the same key and calls a
 * method on the dialog. attachPresenter adds a timed auto-close for one key. The dialog and key
 * are assigned only in the constructor and read by every later step.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.black.tools.res.SelectorUtils;
import com.black.tools.runtime.LanguageUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.ExternalLinks;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.util.Locale;

/**
 * Builds the layout for a prompt dialog from a string key. One key drives the whole view: initViews
 * picks the title, text and buttons, and the handle methods pick the action for each button.
 */
public class TipsView extends BaseView {

    /**
     * Host dialog whose content this class builds; it supplies rationale text, the showRationale
     * flag, the purchase title and message builders, and is the target of every button action.
     */
    private PromptDialog dialog;
    /**
     * Compared in initViews, attachPresenter and each handler; it must equal a case label exactly,
     * since String switches are case-sensitive, and must not be null, because a String switch or
     * equals call on null throws NullPointerException.
     */
    private String tipKey;

    private TextView titleView;

    private TextView contentView;

    private LinearLayout buttonLayout;

    /**
     * The first three sit in buttonLayout; the key shows either that row, the lone confirm button,
     * or both.
     */
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    private Button confirmButton;

    /**
     * Only stores references; no view is touched until initViews runs.
     */
    public TipsView(PromptDialog dialog, Activity activity, String key) {
        super(activity);
        this.dialog = dialog;
        this.tipKey = key;
    }

    @Override
    protected void initViews() {
        // Must come first: every findViewById below searches the layout set here.
        dialog.setContentView(R.layout.vsdk_layout_tips);
        titleView = (TextView) dialog.findViewById(R.id.layout_tips_title_tv);
        contentView = (TextView) dialog.findViewById(R.id.layout_tips_content_tv);
        buttonLayout = (LinearLayout) dialog.findViewById(R.id.layout_tips_btn_ll);

        // This label and the negative one are defaults; keys that show the row without overriding
        // them, such as invalid_username_or_password, keep them.
        positiveButton = (Button) dialog.findViewById(R.id.layout_tips_positive_btn);
        positiveButton.setText(R.string.vsdk_tips_btn_retrieve_password);
        positiveButton.setTextColor(
                SelectorUtils.getColorSelector(
                        activity,
                        R.color.vsdk_tips_btn_text_color,
                        R.color.vsdk_tips_btn_text_pressed_color
                )
        );
        // Click and touch events both go to this view; onClick then tells the buttons apart by
        // reference.
        positiveButton.setOnClickListener(this);
        positiveButton.setOnTouchListener(this);

        neutralButton = (Button) dialog.findViewById(R.id.layout_tips_neutral_btn);
        neutralButton.setTextColor(
                SelectorUtils.getColorSelector(
                        activity,
                        R.color.vsdk_tips_btn_text_color,
                        R.color.vsdk_tips_btn_text_pressed_color
                )
        );
        neutralButton.setOnClickListener(this);
        neutralButton.setOnTouchListener(this);
        // Hidden by default; only google_play_praise makes it visible.
        neutralButton.setVisibility(View.GONE);

        negativeButton = (Button) dialog.findViewById(R.id.layout_tips_negative_btn);
        negativeButton.setText(R.string.vsdk_tips_btn_try_again);
        negativeButton.setTextColor(
                SelectorUtils.getColorSelector(
                        activity,
                        R.color.vsdk_tips_btn_text_color,
                        R.color.vsdk_tips_btn_text_pressed_color
                )
        );
        negativeButton.setOnClickListener(this);
        negativeButton.setOnTouchListener(this);

        confirmButton = (Button) dialog.findViewById(R.id.layout_tips_confirm_btn);
        confirmButton.setText(R.string.vsdk_btn_confirm);
        // Its visibility is left as the layout declares until a key case sets it.
        confirmButton.setTextColor(SelectorUtils.getColorSelector(
                activity,
                R.color.vsdk_tips_btn_text_color,
                R.color.vsdk_tips_btn_text_pressed_color
        ));
        confirmButton.setOnTouchListener(this);
        confirmButton.setOnClickListener(this);

        // Each case chooses between the button row and the confirm button, and sets the title and
        // content text.
        switch (tipKey) {
            case "app_force_update":
                dialog.setTextResId(R.id.layout_tips_title_tv, R.string.vsdk_tips_title_notice);
                // A null or empty note falls back to the bundled update message.
                String updateNote = VersionInfo.ForceUpdateVersionInfo.getForceUpdateNote();
                if (TextUtils.isEmpty(updateNote)) {
                    contentView.setText(R.string.vsdk_tips_content_update_version);
                } else {
                    contentView.setText(updateNote);
                }
                buttonLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.vsdk_tips_btn_app_update_now);
                break;

            case "app_force_update_pay_tip":
                dialog.setTextResId(R.id.layout_tips_title_tv, R.string.vsdk_tips_title_notice);
                // Fallback chain: pay tip, then the update note, then the bundled string. With an
                // empty pay tip and a note "X", the content reads "X".
                updateNote = VersionInfo.ForceUpdateVersionInfo.getForceUpdatePayTip();
                if (TextUtils.isEmpty(updateNote)) {
                    updateNote = VersionInfo.ForceUpdateVersionInfo.getForceUpdateNote();
                    if (TextUtils.isEmpty(updateNote)) {
                        contentView.setText(R.string.vsdk_tips_content_update_version);
                    } else {
                        contentView.setText(updateNote);
                    }
                } else {
                    contentView.setText(updateNote);
                }
                buttonLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.vsdk_tips_btn_app_update_now);
                break;

            case "app_non_force_update_pay_tip":
                dialog.setTextResId(R.id.layout_tips_title_tv, R.string.vsdk_tips_title_notice);
                // Unlike the forced variant, an empty pay tip goes straight to the bundled string
                // without trying the update note.
                updateNote = VersionInfo.ForceUpdateVersionInfo.getForceUpdatePayTip();
                if (TextUtils.isEmpty(updateNote)) {
                    contentView.setText(R.string.vsdk_tips_content_update_version);
                } else {
                    contentView.setText(updateNote);
                }
                // Two-button row: positive starts the update, negative keeps the selectbinding
                // label and, in handleNegative, cancels.
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                positiveButton.setText(R.string.vsdk_tips_btn_app_update_now);
                negativeButton.setText(R.string.vsdk_selectbinding_button_content);
                break;

            case "app_non_force_update":
                dialog.setTextResId(R.id.layout_tips_title_tv, R.string.vsdk_tips_title_notice);
                updateNote = VersionInfo.ForceUpdateVersionInfo.getForceUpdateNote();
                if (TextUtils.isEmpty(updateNote)) {
                    contentView.setText(R.string.vsdk_tips_content_update_version);
                } else {
                    contentView.setText(updateNote);
                }
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                positiveButton.setText(R.string.vsdk_tips_btn_app_update_now);
                negativeButton.setText(R.string.vsdk_selectbinding_button_content);
                break;

            case "google_play_praise":
                // The title is hidden by looking the view up again; it is the same view held in
                // titleView.
                dialog.findViewById(R.id.layout_tips_title_tv).setVisibility(View.GONE);
                contentView.setText(R.string.vsdk_tips_content_inspiring_testimonials);
                buttonLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                positiveButton.setText(R.string.vsdk_tips_btn_praise);
                neutralButton.setText(R.string.vsdk_tips_btn_feedback);
                neutralButton.setVisibility(View.VISIBLE);
                negativeButton.setText(R.string.vsdk_tips_btn_pending);
                break;

            case "invalid_username_or_password":
                // With the control off, the row shows the default retrieve-password and try-again
                // labels; with it on, only the confirm button shows, relabelled try-again.
                if (IConfig.getQualificationSafetyControl() == false) {
                    confirmButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setText(R.string.vsdk_tips_btn_try_again);
                }
                contentView.setText(R.string.vsdk_tips_content_invalid_username_or_password);
                break;

            case "already_binding_account":
                // The confirm button keeps its default confirm label, and handleConfirm closes
                // after a short pause.
                buttonLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                contentView.setText(R.string.vsdk_tips_content_already_binding_account);
                break;

            case "ask_redeem_promo":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                // A non-empty purchase title is wrapped in brackets before formatting, so "Gold"
                // becomes "[Gold]"; a null or empty title is substituted as an empty string.
                contentView.setText(String.format(context.getString(R.string.vsdk_tips_content_ask_redeem_promo),
                        !TextUtils.isEmpty(dialog.getPurchaseTitle()) ? "[" + dialog.getPurchaseTitle() + "]" : ""));
                positiveButton.setText(R.string.vsdk_tips_btn_redeem_now);
                negativeButton.setText(R.string.vsdk_tips_btn_redeem_cancel);
                break;

            case "ask_remove_userinfo":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                contentView.setText(R.string.vsdk_tips_content_ask_remove_userinfo);
                positiveButton.setText(R.string.vsdk_tips_btn_clear_account);
                negativeButton.setText(R.string.vsdk_tips_btn_cancel);
                break;

            case "ask_external_link_jump":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                contentView.setText(R.string.vsdk_ask_external_link_jump);
                positiveButton.setText(R.string.vsdk_to_open);
                negativeButton.setText(android.R.string.cancel);
                break;

            case "ask_hide_float_ball":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                contentView.setText(R.string.vsdk_ask_hide_float_ball);
                positiveButton.setText(R.string.vsdk_btn_confirm);
                negativeButton.setText(android.R.string.cancel);
                break;

            case "ask_authorize_float_ball_permission":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                contentView.setText(R.string.vsdk_authorize_floatball_rationale);
                positiveButton.setText(R.string.vsdk_permission_to_open);
                negativeButton.setText(android.R.string.cancel);
                break;

            case "request_permissions":
                titleView.setText(R.string.vsdk_request_permission_title);
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                positiveButton.setText(R.string.vsdk_permission_to_allow);
                // The same flag drives handleNegative, where it ends the process instead of only
                // finishing the request.
                if (dialog.showRationale) {
                    negativeButton.setText(R.string.vsdk_exitgame_exit_game);
                } else {
                    negativeButton.setText(android.R.string.cancel);
                }
                // A result of zero or below means the game supplied no rationale, since zero is
                // never a valid resource id.
                int rationaleResId = GameConfig.getGameRequestNecessaryPermissionsRationale(activity);
                String gameRationale = "";
                if (rationaleResId > 0) {
                    gameRationale = activity.getString(rationaleResId);
                }
                String content = dialog.rationale;
                // The game text is appended only when present and different from dialog.rationale,
                // so identical text is not shown twice; dialog.rationale must be non-null whenever
                // a game rationale exists.
                if (!TextUtils.isEmpty(gameRationale) && !dialog.rationale.equals(gameRationale)) {
                    // Extra text appended: shrink the content by 2sp
                    content = dialog.rationale + "\n\n" + gameRationale;
                    int size = DensityUtils.sp2px(activity, 2);
                    // getTextSize returns pixels while setTextSize(float) takes sp, so the new
                    // size is worked out in pixels and converted back before setting.
                    float contentSize = contentView.getTextSize();
                    float newSize = contentSize - size;
                    contentView.setTextSize(DensityUtils.px2sp(activity, newSize));
                }
                contentView.setText(content);
                // Rationales over 120 characters shrink a further 2sp, but only when the default
                // locale's language is Japanese; this stacks with the earlier reduction, so a
                // 130-character rationale plus a differing game rationale ends 4sp smaller.
                if (!TextUtils.isEmpty(dialog.rationale) && dialog.rationale.length() > 120) {
                    // Logging only; the length has no other effect here.
                    BlackLog.showLogW("mDialog.rationale.length() = " + dialog.rationale.length());
                    String language = LanguageUtils.getLocaleDefault().getLanguage();
                    if (Locale.JAPANESE.getLanguage().equals(language)) {
                        int size = DensityUtils.sp2px(activity, 2);
                        float contentSize = contentView.getTextSize();
                        float newSize = contentSize - size;
                        contentView.setTextSize(DensityUtils.px2sp(activity, newSize));
                    }
                }
                // Start alignment for the longer, possibly multi-paragraph permission text.
                contentView.setGravity(Gravity.START);
                break;

            case "jump_app_settings_page":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                String remind = activity.getString(R.string.vsdk_permission_ask_app_settings);
                // The reminder is joined to the rationale with no separator; a game rationale is
                // added after a blank line below.
                content = dialog.rationale + remind;
                gameRationale = "";
                rationaleResId = GameConfig.getGameRequestNecessaryPermissionsRationale(activity);
                if (rationaleResId > 0) {
                    gameRationale = activity.getString(rationaleResId);
                }
                // Same condition and 2sp reduction as request_permissions, but this key has no
                // extra shrink for long text.
                if (!TextUtils.isEmpty(gameRationale) && !dialog.rationale.equals(gameRationale)) {
                    content = dialog.rationale + remind + "\n\n" + gameRationale;
                    int size = DensityUtils.sp2px(activity, 2);
                    float contentSize = contentView.getTextSize();
                    float newSize = contentSize - size;
                    contentView.setTextSize(DensityUtils.px2sp(activity, newSize));
                }
                contentView.setText(content);
                positiveButton.setText(R.string.vsdk_permission_to_open);
                if (dialog.showRationale) {
                    negativeButton.setText(R.string.vsdk_exitgame_exit_game);
                } else {
                    negativeButton.setText(android.R.string.cancel);
                }
                contentView.setGravity(Gravity.START);
                break;
            case "clear_app_guest_info":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                // Fixed Japanese literals rather than string resources, so these labels do not
                // follow the device language.
                positiveButton.setText("確定");
                negativeButton.setText("戻る");

                // The flags overload of Html.fromHtml exists from API 24; older devices use the
                // single-argument form. The markup supplies line breaks and a red-coloured span.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentView.setText(Html.fromHtml("本当にユーザーデータを削除しますか？<br><br>引継ぎ準備をせずにユーザーデータを削除した場合、これまでプレイしたデームデータが失われる恐れがあります。<br><font color='#FF0000'>※復元できない場合があります！</font>", Html.FROM_HTML_MODE_COMPACT));
                } else {
                    contentView.setText(Html.fromHtml("本当にユーザーデータを削除しますか？<br><br>引継ぎ準備をせずにユーザーデータを削除した場合、これまでプレイしたデームデータが失われる恐れがあります。<br><font color='#FF0000'>※復元できない場合があります！</font>"));
                }
                contentView.setGravity(Gravity.LEFT);
                break;
            case "ask_disconnect_outer":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                positiveButton.setText("確定");
                // Plain setTextSize(int) is read as sp, making buttons and content 14sp here.
                positiveButton.setTextSize(14);
                negativeButton.setText("戻る");
                negativeButton.setTextSize(14);

                // The dialog builds this message and it is parsed as HTML, so it may carry tags
                // such as line breaks and font colours.
                String cancelMessage = dialog.buildCancelMessage();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentView.setText(Html.fromHtml(cancelMessage, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    contentView.setText(Html.fromHtml(cancelMessage));
                }
                // Padding is given in dp and converted to pixels: 12dp left and right, 8dp top and
                // bottom.
                contentView.setPadding(DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 8));
                contentView.setTextSize(14);
                contentView.setGravity(Gravity.LEFT);
                break;
            case "ask_import_outer":
                confirmButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                positiveButton.setText("確定");
                positiveButton.setTextSize(14);
                negativeButton.setText("戻る");
                negativeButton.setTextSize(14);

                String connectMessage = dialog.buildConnectMessage();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentView.setText(Html.fromHtml(connectMessage, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    contentView.setText(Html.fromHtml(connectMessage));
                }
                contentView.setPadding(DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 8));
                contentView.setTextSize(14);
                contentView.setGravity(Gravity.LEFT);
                break;
            case "prompt_app_user_terms":
                // The title is set from a literal through the dialog rather than through
                // titleView.
                dialog.setTextById(R.id.layout_tips_title_tv, "利用規約");
                contentView.setText("この規約に同意してゲームを開始する必要があります。");
                // Minimum height of 20dp with zero vertical padding and 16dp on each side.
                contentView.setMinHeight(DensityUtils.dip2px(context, 20));
                contentView.setPadding(DensityUtils.dip2px(context, 16), DensityUtils.dip2px(context, 0), DensityUtils.dip2px(context, 16), DensityUtils.dip2px(context, 0));

                // The confirm button is restyled as a filled button; white text replaces the
                // pressed-state colour selector set earlier.
                confirmButton.setText("利用規約を読む");
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setBackgroundResource(R.drawable.vsdk_button_bg);
                // The cast relies on the confirm button's parent being a LinearLayout; any other
                // parent type throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
                layoutParams.topMargin = DensityUtils.dip2px(context, 0);
                layoutParams.leftMargin = DensityUtils.dip2px(context, 30);
                layoutParams.rightMargin = DensityUtils.dip2px(context, 30);
                layoutParams.bottomMargin = DensityUtils.dip2px(context, 10);
                confirmButton.setLayoutParams(layoutParams);
                confirmButton.setPadding(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 3), DensityUtils.dip2px(context, 5), DensityUtils.dip2px(context, 3));
                confirmButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                // Both are shown, giving three actions: agree (positive), refuse (negative) and
                // read the terms (confirm).
                confirmButton.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);

                positiveButton.setText("同意する");
                negativeButton.setText("拒否する");
                break;
            // Unknown keys show the confirm button with the invalid-credentials text; the row's
            // visibility stays as the layout set it, and handleConfirm's default case closes the
            // dialog.
            default:
                confirmButton.setVisibility(View.VISIBLE);
                contentView.setText(R.string.vsdk_tips_content_invalid_username_or_password);
                break;
        }
    }

    /**
     * Listeners are already attached in initViews, so nothing is bound here.
     */
    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void attachPresenter() {
        if (tipKey.equals("invalid_username_or_password")) {
            // Close the invalid-credentials tip automatically after five seconds
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onPresentError(int stateCode, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int stateCode, BaseEntity.Response response) {

    }

    @Override
    protected void onCancelLoading() {

    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference. Each button was registered with this view in initViews,
        // so every click lands here.
        if (positiveButton == v) {
            handlePositive();
        } else if (neutralButton == v) {
            handleNeutral();
        } else if (negativeButton == v) {
            handleNegative();
        } else if (confirmButton == v) {
            handleConfirm();
        }
    }

    /**
     * Keys without a case here, such as app_force_update or already_binding_account, do nothing on
     * this button. Several cases, such as requestPermissions and openAppSettings, do not hide the
     * dialog themselves, leaving it open as far as this method goes.
     */
    private void handlePositive() {
        switch (tipKey) {
            case "app_non_force_update_pay_tip":
            case "app_non_force_update":
                dialog.showInfoPage();
                break;
            case "google_play_praise":
                dialog.openDeviceSettings();
                break;
            case "invalid_username_or_password":
                dialog.closeAndNotify();
                break;
            case "jump_app_settings_page":
                dialog.openAppSettings();
                break;
            case "request_permissions":
                dialog.requestPermissions();
                break;
            case "ask_remove_userinfo":
                // The action runs before the dialog is hidden.
                dialog.confirmRemoveUserinfo();
                dialog.hideIfShowing();
                break;
            case "clear_app_guest_info":
                // The same dialog call serves both buttons: positive passes false and negative
                // passes true.
                dialog.handleOutcome(false);
                break;
            case "ask_disconnect_outer":
                dialog.disconnectOuter();
                dialog.hideIfShowing();
                break;
            case "ask_import_outer":
                dialog.removeLinkedAccount();
                dialog.hideIfShowing();
                break;
            case "ask_redeem_promo":
                dialog.confirmPurchase();
                dialog.hideIfShowing();
                break;
            case "ask_external_link_jump":
                dialog.openExternalLink();
                dialog.hideIfShowing();
                break;
            case "ask_authorize_float_ball_permission":
                dialog.confirmSuccess();
                break;
            case "ask_hide_float_ball":
                dialog.openAccountCenter();
                dialog.hideIfShowing();
                break;

            case "prompt_app_user_terms":
                dialog.confirmUserTerms();
                dialog.hideIfShowing();
                break;
            default:
                break;
        }
    }

    /**
     * Only google_play_praise shows the neutral button, so other keys fall to the empty default.
     */
    private void handleNeutral() {
        switch (tipKey) {
            case "google_play_praise":
                dialog.showGameFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Each case matches the negative label set in initViews; most simply hide the dialog.
     */
    private void handleNegative() {
        switch (tipKey) {
            case "prompt_app_user_terms":
                dialog.reportError();
                dialog.hideIfShowing();
                break;
            case "app_non_force_update_pay_tip":
            case "app_non_force_update":
                // Hides first and then reports the cancel, unlike the positive path, which opens
                // the info page.
                dialog.hideIfShowing();
                dialog.onCancelled();
                break;
            case "google_play_praise":
            case "ask_remove_userinfo":
            case "ask_disconnect_outer":
            case "ask_import_outer":
            case "ask_redeem_promo":
            case "ask_external_link_jump":
            case "ask_hide_float_ball":
            case "invalid_username_or_password":
            case "ask_authorize_float_ball_permission":
                dialog.hideIfShowing();
                break;
            case "clear_app_guest_info":
                dialog.handleOutcome(true);
                break;

            case "request_permissions":
                // The negative button reads "exit game" in this mode
                if (dialog.showRationale) {
                    // With showRationale set the button reads exit game, so the app's own process
                    // is ended instead of dismissing.
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                } else {
                    // Without the flag, the permission request is wrapped up through the dialog
                    // and the app keeps running.
                    dialog.finishPermissionRequest();
                }
                break;
            case "jump_app_settings_page":
                if (dialog.showRationale) {
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                } else {
                    dialog.hideIfShowing();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the lone confirm button. The default case hides the dialog, covering
     * invalid_username_or_password in safety-control mode and any unknown key.
     */
    private void handleConfirm() {
        switch (tipKey) {
            case "app_force_update_pay_tip":
            case "app_force_update":
                dialog.showInfoPage();
                break;
            case "request_permissions":
                dialog.requestPermissions();
                break;
            case "jump_app_settings_page":
                dialog.openAppSettings();
                break;
            case "already_binding_account":
                try {
                    // Pauses 300 ms on the click-handling thread before hiding; an interrupt is
                    // printed and the hide still follows.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dialog.hideIfShowing();
                break;

            case "prompt_app_user_terms":
                // Opens the terms without closing the dialog, so the user can return and still
                // agree or refuse.
                ExternalLinks.showUserServiceTerm(activity, null);
                break;
            default:
                dialog.hideIfShowing();
                break;
        }
    }
}
