/*
 * A dialog view for account takeover that runs in one of three modes, fixed by which constructor
 * is used. initViews inflates a single layout and adapts it to the mode. onClick then sends the
 * submit button down the matching branch. In REGISTER mode the password is typed twice, a takeover
 * account is requested, and the result opens the login dialog. In SHOW mode the given account is
 * displayed read-only and can be copied to the clipboard. In IMPORT mode an id and password are
 * sent for import, and the outcome is relayed to the caller's callback.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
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
import com.welnemex.sdk.core.control.LoginDialogControl;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.SdkUtils;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.core.common.ErrorCodes;

/**
 * 账号接管 Dialog
 */
public class TakeoverDialog extends BaseView {
    private BaseDialog dialog;
    /**
     * Set once by a constructor and never changed afterwards; it selects both the layout tweaks in
     * initViews and the submit branch in onClick.
     */
    private String     mode; // show | register | import

    private ImageView    backIv, resetPwdIv;
    private EditInputView idInput, pwdInput;
    private TextView     noteText;
    private Button       submitButton;

    /**
     * Only the IMPORT constructor assigns this, so it is null in the other modes, which is why
     * each use is null-checked.
     */
    private ISDK.Callback<String> callback;
    /**
     * Only the SHOW constructor assigns this; initViews puts it into idInput as the text to
     * display and copy.
     */
    private String                account;

    public TakeoverDialog(BaseDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
        this.mode = TakeoverMode.REGISTER;
    }

    public TakeoverDialog(BaseDialog dialog, Activity activity, String account) {
        super(activity);
        this.dialog = dialog;
        this.mode = TakeoverMode.SHOW;
        this.account = account;
    }

    public TakeoverDialog(BaseDialog dialog, Activity activity, ISDK.Callback<String> callback) {
        super(activity);
        this.dialog = dialog;
        this.mode = TakeoverMode.IMPORT;
        this.callback = callback;
    }

    @Override
    protected void attachPresenter() {

    }

    @Override
    protected void loadData() {
        String userName = idInput.getInputText();
        String passWord = pwdInput.getInputText();
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields assigned in initViews, so this only
        // works after initViews has run.
        if (backIv == view) {
            //返回上一dialog
            loadData();
            dialog.dismiss();
        } else if (resetPwdIv == view) {
            //切换至注册页面
            dialog.dismiss();
            LoginDialogControl.showRegisterDialog(activity);
        } else if (submitButton == view) {
            String idStr = idInput.getInputText();
            String pwdStr = pwdInput.getInputText();

            // The switch on a String compares with equals against the TakeoverMode constants;
            // REGISTER has no case of its own and is handled by default.
            switch (mode) {
                case TakeoverMode.IMPORT: {
                    // An empty id shows the email-format toast and sends no request; only a
                    // non-empty id goes on to the password check.
                    if (!TextUtils.isEmpty(idStr)) {
                        if (isPasswordValid(pwdStr)) {
                            LoginDialogControl.getAccountManager(activity).useAccountImport(idStr, pwdStr, new ISDK.Callback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    if (null != callback) {
                                        callback.onSuccess(result);
                                    }

                                    // The dialog closes on success and on cancel, but stays open
                                    // on error so the fields remain available for another try.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(ErrorInfo info) {
                                    if (null != callback) {
                                        callback.onError(info);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (null != callback) {
                                        callback.onCancel();
                                    }

                                    dialog.dismiss();
                                }
                            });
                        } else {
                            CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
                        }
                    } else {
                        CustomLog.Toast(context, R.string.vsdk_login_email_format_error);
                    }
                }
                break;
                case TakeoverMode.SHOW: {
                    // In SHOW mode idInput was filled with the account and disabled in initViews,
                    // so idStr is the account string being copied.
                    boolean ret = copyToClipboard(idStr);
                    CustomLog.Toast(activity, ret ? R.string.vsdk_copy_info_success : R.string.vsdk_copy_info_fail);
                }
                break;
                default: {
                    // In REGISTER mode both inputs hold the password, and they must match exactly,
                    // without trimming; for example "abc123" and "abc123 " differ, so the mismatch
                    // toast is shown.
                    if (idStr.equals(pwdStr)) {
                        // Only idStr needs validating, because it equals pwdStr at this point.
                        if (isPasswordValid(idStr)) {
                            LoginDialogControl.getAccountManager(activity).getTakeOverAccount(idStr, new ISDK.Callback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    dialog.dismiss();
                                    // The dialog is dismissed first, then the string returned by
                                    // the server is passed to the login dialog.
                                    LoginDialogControl.showLoginDialog(activity, result);
                                }

                                @Override
                                public void onError(ErrorInfo info) {

                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
                        }
                    } else {
                        CustomLog.Toast(context, R.string.vsdk_password_notmatch_content);
                    }
                }
            }
        }
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo errorInfo) {
        // Three outcomes by state: an empty HTTP response shows a network-error toast, a user
        // cancel is only logged, and any other error shows the server message.
        if (ErrorCodes.CODE_NO_RESPONSE == errorInfo.getState()) {//http返回结果为空
            BlackLog.showLogE("response is null");
            CustomLog.Toast(context, R.string.vsdk_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == errorInfo.getState()) {// 用户取消操作
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(context, errorInfo.getMsg());
        }
    }

    /**
     * Returns false if anything throws, including a missing clipboard service; the caller turns
     * the boolean into a success or failure toast.
     */
    private boolean copyToClipboard(String content) {
        try {
            // 复制文本到剪贴板
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 校验密码
     *
     * @param pwd 密码
     * @return boolean
     */
    private boolean isPasswordValid(String pwd) {
        // Length is checked on the trimmed text through SdkUtils.isValidLength. On failure this
        // method shows the format toast itself before returning false.
        boolean b = true;

        if (!SdkUtils.isValidLength(pwd.trim())) {
            b = false;

            CustomLog.Toast(context, R.string.vsdk_login_password_format_error);
        }

        return b;
    }

    @Override
    protected void initViews() {
        // 加载弹出框布局
        dialog.setContentView(R.layout.vsdk_layout_takeover);
        backIv = (ImageView) dialog.findViewById(R.id.layout_takeover_back_iv);
        resetPwdIv = (ImageView) dialog.findViewById(R.id.layout_takeover_reset_pwd_iv);
        idInput = (EditInputView) dialog.findViewById(R.id.layout_takeover_takeover_id);
        pwdInput = (EditInputView) dialog.findViewById(R.id.layout_takeover_takeover_pwd);
        noteText = (TextView) dialog.findViewById(R.id.layout_takeover_note_tv);
        submitButton = (Button) dialog.findViewById(R.id.layout_takeover_submit_btn);
        // This object is the click listener for all three tappable views and also their touch
        // listener, so onClick dispatches on which view was hit.
        backIv.setOnClickListener(this);
        backIv.setOnTouchListener(this);
        resetPwdIv.setOnClickListener(this);
        resetPwdIv.setOnTouchListener(this);
        idInput.setBaseDialog(dialog);
        pwdInput.setBaseDialog(dialog);
        submitButton.setOnClickListener(this);
        submitButton.setTextColor(SelectorUtils.getColorSelector(activity, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        submitButton.setOnTouchListener(this);

        String note = "";
        // Each mode adjusts the shared layout differently and chooses its own note text, which is
        // HTML using line breaks and a red font span.
        switch (mode) {
            case TakeoverMode.IMPORT:
                note = "※引継ぎコードとパスワードを入力すると他端末のデータを引き継いで遊べます。<br>" +
                        "<font color='#FF0000'>※引継ぎコードは一度引継ぎを行うと利用できなくなります。</font>" +
                        "引継ぎ後、引継ぎコードの再発行をお薦めいたします。";
                break;
            case TakeoverMode.SHOW:
                // SHOW shows the reset icon and fixes the id field to the account. It hides the
                // password field and relabels the button, so submit copies instead of sending.
                resetPwdIv.setVisibility(View.VISIBLE);
                idInput.setInputText(account);
                idInput.setEnabled(false);
                pwdInput.setVisibility(View.GONE);
                submitButton.setText("コピー");
                note = "※ゲームデータを引継ぎにはIDとパスワードが必要です。<br>※メモ、スクリーンショットなど、IDとパスワードを忘れないよう、ご対応の程よろしくお願いします。";
                break;
            case TakeoverMode.REGISTER:
                note = "他端末へのデータの移行は、事前に「引継ぎコード」の発行が必要となります。<br>" +
                        "引継ぎコード発行のための、パスワードを登録してください。<br>" +
                        "パスワードに使用できるのは、6-16文字の半角英数字です。<br><br>" +
                        "※パスワードは必ずメモをして大切に保管してください。<br>" +
                        "<font color='#FF0000'>※引継ぎコードは、一度引継ぎに使用すると利用できなくなります。</font>";
                // REGISTER uses both inputs for the password and its confirmation; only their
                // hints and the first field's icon are changed here.
                idInput.setInputHint("パスワードを入力してください");
                pwdInput.setInputHint("パスワード再入力");
                Drawable pwdIcon = activity.getResources().getDrawable(R.drawable.vsdk_password);
                idInput.setEtIcon(pwdIcon);
                break;
        }
        // API 24 added the Html.fromHtml overload that takes flags, so older devices fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            noteText.setText(Html.fromHtml(note, Html.FROM_HTML_MODE_COMPACT));
        } else {
            noteText.setText(Html.fromHtml(note));
        }
        // bindListeners runs last, once every view field has been assigned.
        bindListeners();
    }

    @Override
    protected void onCancelLoading() {

    }

    /**
     * Mode values stored in the mode field and matched by the switch statements in onClick and
     * initViews.
     */
    public interface TakeoverMode {
        String SHOW     = "show";
        String IMPORT   = "import";
        String REGISTER = "register";
    }
}
