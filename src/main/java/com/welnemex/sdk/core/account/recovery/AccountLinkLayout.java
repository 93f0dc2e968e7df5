/*
 * Shows one button per enabled sign-in provider (facebook, google, twitter, naver) inside a
 * TakeOverDialog and routes each tap according to the mode. In connect mode, a tap on an unlinked
 * provider calls ActivityTakeOverClient.connectOuter directly. A tap on a linked one first shows a
 * disconnect prompt. Both callbacks update dialog.connectionState and the button image together,
 * so the picture always matches the stored flag. In import mode, every provider button and an
 * extra takeover button open a confirmation prompt whose callback comes from
 * dialog.createCallbackWrapper. initViews must run before any tap, because it assigns every view
 * field that onClick compares against.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.store.LaunchState.LoginTypes;
import com.welnemex.sdk.core.takeover.client.ActivityTakeOverClient;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Screen in a TakeOverDialog that either links external accounts to the current one (mode
 * "connect") or switches to one of them (mode "import"). The mode is fixed at construction, and
 * initViews builds the views.
 */
public class AccountLinkLayout extends BaseView {


    /**
     * Back button; onClick checks it before looking at the mode, so it returns to the login flow
     * in any mode.
     */
    private ImageView backIv;

    /**
     * Assigned in initViews; a provider switched off in LoginTypes gets no click listener, so its
     * button never reaches onClick.
     */
    private ImageView facebookIv;
    private ImageView googleIv;
    private ImageView twitterIv;
    private ImageView naverIv;

    /**
     * Owner of this screen: initViews sets its content view and finds views through it, and its
     * connectionState holds the linked flags shared with both callbacks.
     */
    private TakeOverDialog dialog;
    /**
     * Only looked up in import mode; in connect mode it stays null, and onClick compares against
     * it only inside the import branch.
     */
    private ImageView takeoverIv;

    /**
     * Must be non-null, because onClick and initViews call mode.equals. Only ConnectMode.CONNECT or
     * ConnectMode.IMPORT enables the provider buttons. With any other value, only the back button
     * reacts.
     */
    private String mode;


    /**
     * With SOURCE retention the annotation is dropped at compile time; only the two string
     * constants are used, and the constructor's String parameter is not checked against them.
     */
    @Retention(RetentionPolicy.SOURCE) // 定义 注解保留策略 为源代码时有效
    public @interface ConnectMode {
        String CONNECT = "connect";
        String IMPORT = "import";
    }


    /**
     * Only stores the dialog and mode; the view fields stay null until initViews runs.
     */
    public AccountLinkLayout(TakeOverDialog dialog, Activity activity, String mode) {
        super(activity);
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (backIv == v) {
            dialog.startLoginFlow();
        } else if (mode.equals(ConnectMode.CONNECT)) {

            // A new instance is built on every tap. On success it matches the returned type
            // string, restores the normal/pressed selector image and clears that provider's linked
            // flag; an unknown type string changes nothing.
            final ISDK.Callback<String> disconnectCallback = new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String accountType) {

                    // These strings must match the type passed to showLinkAction below, or the
                    // success would leave the image and flag unchanged.
                    if ("facebook".equals(accountType)) {
                        facebookIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R
                                .drawable.vsdk_login_facebook, R.drawable.vsdk_login_facebook_pressed));
                        dialog.connectionState.setConnectFacebook(false);
                    } else if ("google".equals(accountType)) {
                        googleIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R
                                .drawable.vsdk_login_google, R.drawable.vsdk_login_google_pressed));
                        dialog.connectionState.setConnectGoogle(false);
                    } else if ("twitter".equals(accountType)) {
                        twitterIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R
                                .drawable.vsdk_login_twitter, R.drawable.vsdk_login_twitter_pressed));
                        dialog.connectionState.setConnectTwitter(false);
                    } else if ("naver".equals(accountType)) {
                        naverIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R
                                .drawable.vsdk_login_naver, R.drawable.vsdk_login_naver_pressed));
                        dialog.connectionState.setConnectNaver(false);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel and error only show a toast; connectionState and the button images
                    // keep their earlier values.
                    CustomLog.Toast(context, "Cancel ");
                }

                @Override
                public void onError(ErrorInfo error) {
                    CustomLog.Toast(context, "Error -> " + error.toString());
                }
            };


            // Mirror of disconnectCallback: on success it sets the provider's linked flag to true
            // and swaps in the static linked image, which has no pressed state.
            final ISDK.Callback<String> connectCallback = new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String accountType) {
                    if ("facebook".equals(accountType)) {
                        dialog.connectionState.setConnectFacebook(true);
                        facebookIv.setImageResource(R.drawable.vsdk_linked_facebook);
                    } else if ("google".equals(accountType)) {
                        dialog.connectionState.setConnectGoogle(true);
                        googleIv.setImageResource(R.drawable.vsdk_linked_google);
                    } else if ("twitter".equals(accountType)) {
                        dialog.connectionState.setConnectTwitter(true);
                        twitterIv.setImageResource(R.drawable.vsdk_linked_twitter);
                    } else if ("naver".equals(accountType)) {
                        dialog.connectionState.setConnectNaver(true);
                        naverIv.setImageResource(R.drawable.vsdk_linked_naver);
                    }
                }


                @Override
                public void onCancel() {
                    CustomLog.Toast(context, "Cancel ");
                }

                @Override
                public void onError(ErrorInfo error) {
                    CustomLog.Toast(context, "Error -> " + error.toString());
                }
            };

            // The current flag picks the action: linked shows the "ask_disconnect_outer" prompt,
            // unlinked connects with no prompt. Example: facebook linked → prompt; after a
            // successful disconnect the flag is false, so the next tap goes straight to
            // connectOuter.
            if (facebookIv == v) {
                if (dialog.connectionState.isConnectFacebook()) {
                    PromptDialog.getInstance(activity).showLinkAction("ask_disconnect_outer",
                            "facebook", disconnectCallback).show();
                } else {
                    ActivityTakeOverClient.getInstance(activity).connectOuter("facebook", connectCallback);
                }
            } else if (googleIv == v) {
                if (dialog.connectionState.isConnectGoogle()) {
                    PromptDialog.getInstance(activity).showLinkAction("ask_disconnect_outer",
                            "google", disconnectCallback).show();
                } else {
                    ActivityTakeOverClient.getInstance(activity).connectOuter("google", connectCallback);
                }
            } else if (twitterIv == v) {
                if (dialog.connectionState.isConnectTwitter()) {
                    PromptDialog.getInstance(activity).showLinkAction("ask_disconnect_outer",
                            "twitter", disconnectCallback).show();
                } else {
                    ActivityTakeOverClient.getInstance(activity).connectOuter("twitter", connectCallback);
                }
            } else if (naverIv == v) {
                if (dialog.connectionState.isConnectNaver()) {
                    PromptDialog.getInstance(activity).showLinkAction("ask_disconnect_outer",
                            "naver", disconnectCallback).show();
                } else {
                    ActivityTakeOverClient.getInstance(activity).connectOuter("naver", connectCallback);
                }
            }
        } else if (mode.equals(ConnectMode.IMPORT)) {

            // Import mode never touches connectionState here; each tap only opens an
            // "ask_import_outer" prompt, with a fresh wrapper callback from the dialog.
            if (facebookIv == v) {

                PromptDialog.getInstance(activity).showLinkAction("ask_import_outer", "facebook",
                        dialog.createCallbackWrapper()).show();


            } else if (googleIv == v) {
                PromptDialog.getInstance(activity).showLinkAction("ask_import_outer", "google",
                        dialog.createCallbackWrapper()).show();

            } else if (twitterIv == v) {

                PromptDialog.getInstance(activity).showLinkAction("ask_import_outer", "twitter",
                        dialog.createCallbackWrapper()).show();

            } else if (naverIv == v) {

                PromptDialog.getInstance(activity).showLinkAction("ask_import_outer", "naver",
                        dialog.createCallbackWrapper()).show();

            } else if (takeoverIv == v) {

                // The takeover button passes "account" instead of a provider name as the type.
                PromptDialog.getInstance(activity).showLinkAction("ask_import_outer", "account",
                        dialog.createCallbackWrapper()).show();
            }
        }
    }


    @Override
    protected void initViews() {
        // The findViewById lookups below search this layout, so it must be set first.
        dialog.setContentView(R.layout.vsdk_layout_appuserouter);

        backIv = (ImageView) dialog.findViewById(R.id.layout_appuserouter_back_iv);
        backIv.setOnClickListener(this);
        backIv.setOnTouchListener(this);
        TextView titleTv = (TextView) dialog.findViewById(R.id.layout_appuserouter_title_tv);

        facebookIv = (ImageView) dialog.findViewById(R.id.layout_appuserouter_facebook_iv);
        googleIv = (ImageView) dialog.findViewById(R.id.layout_appuserouter_google_iv);
        twitterIv = (ImageView) dialog.findViewById(R.id.layout_appuserouter_twitter_iv);
        naverIv = (ImageView) dialog.findViewById(R.id.layout_appuserouter_naver_iv);
        // Each provider block works the same way: the enabled flag shows the button's parent row
        // and wires the listeners, otherwise it hides the row. The cast requires the button's
        // parent in the layout to be a LinearLayout. The selector image set first is replaced by
        // the linked image only in connect mode when the flag is already true.
        if (LoginTypes.FACEBOOK) {
            facebookIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R.drawable
                    .vsdk_login_facebook, R.drawable.vsdk_login_facebook_pressed));
            LinearLayout facebookLl = (LinearLayout) facebookIv.getParent();
            facebookLl.setVisibility(View.VISIBLE);
            facebookIv.setOnClickListener(this);
            facebookIv.setOnTouchListener(this);
            if (mode.equals(ConnectMode.CONNECT) && dialog.connectionState.isConnectFacebook()) {
                facebookIv.setImageResource(R.drawable.vsdk_linked_facebook);
            }
        } else {
            LinearLayout facebookLl = (LinearLayout) facebookIv.getParent();
            facebookLl.setVisibility(View.GONE);
        }

        if (LoginTypes.GOOGLE) {
            googleIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R.drawable
                    .vsdk_login_google, R.drawable.vsdk_login_google_pressed));
            LinearLayout googleLl = (LinearLayout) googleIv.getParent();
            googleLl.setVisibility(View.VISIBLE);
            googleIv.setOnClickListener(this);
            googleIv.setOnTouchListener(this);
            if (mode.equals(ConnectMode.CONNECT) && dialog.connectionState.isConnectGoogle()) {
                googleIv.setImageResource(R.drawable.vsdk_linked_google);
            }
        } else {
            LinearLayout googleLl = (LinearLayout) googleIv.getParent();
            googleLl.setVisibility(View.GONE);
        }

        if (LoginTypes.TWITTER) {
            twitterIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R.drawable
                    .vsdk_login_twitter, R.drawable.vsdk_login_twitter_pressed));
            LinearLayout twitterLl = (LinearLayout) twitterIv.getParent();
            twitterLl.setVisibility(View.VISIBLE);
            twitterIv.setOnClickListener(this);
            twitterIv.setOnTouchListener(this);
            if (mode.equals(ConnectMode.CONNECT) && dialog.connectionState.isConnectTwitter()) {
                twitterIv.setImageResource(R.drawable.vsdk_linked_twitter);
            }
        } else {
            LinearLayout twitterLl = (LinearLayout) twitterIv.getParent();
            twitterLl.setVisibility(View.GONE);
        }

        if (LoginTypes.NAVER) {
            naverIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R.drawable
                    .vsdk_login_naver, R.drawable.vsdk_login_naver_pressed));
            LinearLayout naverLl = (LinearLayout) naverIv.getParent();
            naverLl.setVisibility(View.VISIBLE);
            naverIv.setOnClickListener(this);
            naverIv.setOnTouchListener(this);
            if (mode.equals(ConnectMode.CONNECT) && dialog.connectionState.isConnectNaver()) {
                naverIv.setImageResource(R.drawable.vsdk_linked_naver);
            }
        } else {
            LinearLayout naverLl = (LinearLayout) naverIv.getParent();
            naverLl.setVisibility(View.GONE);
        }


        // Import mode shows the takeover row and hides the content1 hint. Every other mode hides
        // the content2 hint instead, so exactly one of the two hints stays visible.
        if (mode.equals(ConnectMode.IMPORT)) {
            titleTv.setText("切り替え");

            takeoverIv = (ImageView) dialog.findViewById(R.id.layout_appuserouter_takeover_iv);
            LinearLayout takeoverLl = (LinearLayout) takeoverIv.getParent();
            takeoverLl.setVisibility(View.VISIBLE);
            takeoverIv.setImageDrawable(SelectorUtils.getDrawableSelector(activity, R.drawable
                    .vsdk_login_takeover, R.drawable.vsdk_login_takeover_pressed));
            takeoverIv.setOnClickListener(this);
            takeoverIv.setOnTouchListener(this);

            View hintTv = dialog.findViewById(R.id.layout_appuserouter_content1_tv);
            hintTv.setVisibility(View.GONE);
        } else {
            View hintTv = dialog.findViewById(R.id.layout_appuserouter_content2_tv);
            hintTv.setVisibility(View.GONE);
        }

        // loadData is empty in this class, so this call has no effect.
        loadData();
    }


    /**
     * Listeners are wired inside initViews, which leaves this hook empty.
     */
    @Override
    protected void bindListeners() {
    }

    @Override
    protected void attachPresenter() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCancelLoading() {

    }

    /**
     * This screen makes no presenter requests, so both result hooks are empty.
     */
    @Override
    public void onPresentError(int reqId, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int reqId, BaseEntity.Response response) {

    }

}
