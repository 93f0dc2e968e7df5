/*
 * Builds the user center screen inside a TakeOverDialog and sends taps on its entries either back
 * to that dialog or into the login flow. initViews replaces the dialog's content, looks up the
 * back button and four entry rows, and registers this page as their click and touch listener.
 * onClick then tells the widgets apart by identity. The connect row is hidden unless at least one
 * of six third-party login flags in LaunchState is set. Takeover opens registration or login
 * depending on a stored takeover name, while terms and replace hand off to the dialog. The
 * presenter, loading and data callbacks are left empty.
 */
package com.welnemex.sdk.core.account.recovery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnemex.sdk.core.base.BaseView;
import com.welnemex.sdk.core.control.LoginDialogControl;
import com.welnemex.sdk.core.store.LaunchState;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.ServiceTermView;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * App user center page with entries for connecting an account, taking over an
 * account, the service terms and account replacement.
 */
public class AppUserCenterPage extends BaseView {

    ImageView backButton;
    LinearLayout connectLayout;
    LinearLayout takeoverLayout;
    LinearLayout termLayout;
    LinearLayout replaceLayout;

    /**
     * The hosting dialog; it owns the content view these widgets come from and carries the
     * connection state read on takeover.
     */
    private TakeOverDialog dialog;

    public AppUserCenterPage(TakeOverDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void attachPresenter() {

    }

    @Override
    protected void onCancelLoading() {
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void initViews() {
        // Must run before the lookups below, since every findViewById goes through the dialog's
        // current content view.
        dialog.setContentView(com.welnemex.sdk.R.layout.vsdk_layout_appusercenter);

        backButton = (ImageView) dialog
                .findViewById(com.welnemex.sdk.R.id.layout_appusercenter_back_iv);
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);

        connectLayout = (LinearLayout) dialog
                .findViewById(com.welnemex.sdk.R.id.layout_appusercenter_connect_ll);
        // the connect entry only makes sense if a third-party login is available
        if (LaunchState.LoginTypes.FACEBOOK || LaunchState.LoginTypes.GOOGLE
                || LaunchState.LoginTypes.TWITTER || LaunchState.LoginTypes.NAVER
                || LaunchState.LoginTypes.WECHAT  || LaunchState.LoginTypes.AMAZON) {
            connectLayout.setOnClickListener(this);
			connectLayout.setOnTouchListener(this);
        } else {
            // A hidden connect row gets no listeners, so onClick's connect branch can only be
            // reached while the row is shown.
            connectLayout.setVisibility(View.GONE);
        }

        takeoverLayout = (LinearLayout) dialog
                .findViewById(com.welnemex.sdk.R.id.layout_appusercenter_takeover_ll);

        termLayout = (LinearLayout) dialog
                .findViewById(com.welnemex.sdk.R.id.layout_appusercenter_term_ll);

        replaceLayout = (LinearLayout) dialog
                .findViewById(com.welnemex.sdk.R.id.layout_appusercenter_replace_ll);

        takeoverLayout.setOnClickListener(this);
        takeoverLayout.setOnTouchListener(this);

        termLayout.setOnClickListener(this);
        termLayout.setOnTouchListener(this);

        replaceLayout.setOnClickListener(this);
        replaceLayout.setOnTouchListener(this);

        // init default state
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so each branch matches only the exact widget stored by
        // initViews.
        if (backButton == v) {
            dialog.dismiss();
        } else if (connectLayout == v) {
            dialog.startConnect();
        } else if (takeoverLayout == v) {
            // An empty or null takeover name opens registration; otherwise the login dialog opens
            // with that name passed in, so a stored name abc reaches showLoginDialog(activity,
            // abc).
            String newName = dialog.connectionState.getTakeOverUserName();
            if (TextUtils.isEmpty(newName)) {
                LoginDialogControl.showRegisterDialog(activity);
            } else {
                LoginDialogControl.showLoginDialog(activity, newName);
            }
        } else if (termLayout == v) { // service terms
            // Passes no ServiceTermView; the cast only fixes the parameter type of the null
            // argument.
            dialog.bindServiceTerm((ServiceTermView) null);
        } else if (replaceLayout == v) {
            dialog.startImport();
        }
    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo info) {
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response data) {
    }
}
