/*
 * Collects an optional email and a required problem text, and sends them through FeedbackPresent.
 * submitFeedback checks the input and refuses a new submission within one minute of the last
 * successful one. That time is kept in PrefsStore under "Feedback_Problem_Time" and written only
 * in onPresentSuccess. Going back copies the typed text into savedEmail and savedContent, and
 * bindListeners puts it back whenever initViews runs again on this instance. The presenter is
 * attached in attachPresenter and detached whenever the page closes.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.PrefsStore;
import com.welnemex.sdk.core.presenter.FeedbackPresent;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

public class FeedbackPage extends BaseView {
    private BaseDialog dialog;
    private ImageView backIcon;
    private EditInputView emailInput;
    private TextView contentText;
    private String savedEmail, savedContent;
    private Button submitButton;
    private FeedbackPresent presenter;

    public FeedbackPage(BaseDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    private void submitFeedback() {
        String email = emailInput.getInputText().trim();
        // An empty email is accepted; only a non-empty one must pass the format check.
        if (!TextUtils.isEmpty(email) && !SdkUtils.isValidEmail(email)) {
            CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
            return;
        }
        String problem = contentText.getText().toString();
        if (TextUtils.isEmpty(problem)) {
            CustomLog.Toast(context, R.string.vsdk_feedback_problem_empty);
            return;
        }
        // A default of 0 means no earlier success, so the first submission always passes.
        long time = PrefsStore.getLong(context, "Feedback_Problem_Time", 0L);
        // Example: after a success at time T, a submission at T+30000 ms shows the too-fast toast,
        // and one at T+60001 ms is sent. At exactly T+60000 it is still refused, because the check
        // is strictly greater.
        if (System.currentTimeMillis() > time + 1000 * 60) {
            presenter.submitFeedback(email, problem);
        } else {
            CustomLog.Toast(context, R.string.vsdk_feedback_problem_too_fast, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (backIcon == v) {
            // The text is saved before closing so bindListeners can restore it the next time the
            // views are built.
            loadData();
            closeFeedback(false);
        } else if (submitButton == v) {
            submitFeedback();
        }
    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo errorInfo) {
        if (ErrorCodes.CODE_NO_RESPONSE == errorInfo.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == errorInfo.getState()) {
            // A cancelled task is only logged, with no toast shown to the user.
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(context, errorInfo.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {
        BlackLog.showLogD("login successfully, so dismiss the dialog");
        presenter.detachView(this);
        // The timestamp is stored only on success, so failed or cancelled requests never start the
        // one-minute wait.
        PrefsStore.putLong(context, "Feedback_Problem_Time", System.currentTimeMillis());
        CustomLog.Toast(context, R.string.vsdk_submit_successfully, true);
        closeFeedback(true);
    }

    private void closeFeedback(boolean isSuccess) {
        presenter.detachView(this);
        // isSuccess lets the owning dialog tell a close after submitting from a close by the back
        // icon.
        dialog.onFocusChange(isSuccess);
    }

    @Override
    protected void attachPresenter() {
        // The presenter is created once and reused on later attaches.
        if (presenter == null) presenter = new FeedbackPresent(context);
        presenter.attachView(this);
    }

    @Override
    protected void initViews() {
        dialog.setContentView(R.layout.vsdk_layout_feedback);
        backIcon = (ImageView) dialog.findViewById(R.id.layout_feedback_back_iv);
        emailInput = (EditInputView) dialog.findViewById(R.id.layout_feedback_email_eiv);
        contentText = (TextView) dialog.findViewById(R.id.layout_feedback_content_et);
        submitButton = (Button) dialog.findViewById(R.id.layout_feedback_submit_btn);

        backIcon.setOnClickListener(this);
        backIcon.setOnTouchListener(this);
        emailInput.setBaseDialog(dialog);
        emailInput.setInputHint(activity.getString(R.string.vsdk_user_et_hint));
        submitButton.setText(R.string.vsdk_btn_submit);
        submitButton.setOnClickListener(this);
        submitButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        submitButton.setOnTouchListener(this);
        bindListeners();
    }

    @Override
    protected void onCancelLoading() {
        presenter.cancelTask(1);
    }

    @Override
    protected void bindListeners() {
        if (!TextUtils.isEmpty(savedContent)) contentText.setText(savedContent);
        if (!TextUtils.isEmpty(savedEmail)) emailInput.setInputText(savedEmail);
        // Focus goes to the email field after any saved text has been restored.
        emailInput.requestEtFocus();
    }

    @Override
    protected void loadData() {
        savedEmail = emailInput.getInputText();
        savedContent = contentText.getText().toString();
    }

}
