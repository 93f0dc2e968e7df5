/*
 * Turns the raw body of a password-change request into a Login2.LoginResponse for the presenter,
 * or into an error. The same class serves the mail, password and code steps, because all three
 * answer with a login-style response.
 */
package com.welnemex.sdk.core.task;

import android.text.TextUtils;

import com.welnemex.sdk.core.api.Login2;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class ChangePwdTask extends AsyncTaskModel {

    public ChangePwdTask(Presenter presenter, BaseEntity.Request request) {
        super(presenter, request);
    }

    @Override
    protected void handleResponse(String result) {
        // An empty body covers both an empty server reply and a failed request, since the base
        // class passes "" on error.
        if (TextUtils.isEmpty(result)) {
            onOpFail(ErrorCodes.ERROR_NULL_RESPONSE);
        } else {
            // The generic parse supplies the success flag and the server's error; the typed
            // LoginResponse is built only after success.
            BaseEntity.Response response = new BaseEntity.Response(result);
            if (response.isSuccess()) {
                Login2.LoginResponse rsp = new Login2.LoginResponse(result);
                onOpSuccess(rsp);
            } else {
                onOpFail(response.getError());
            }
        }
    }

    @Override
    public void onOpFail(ErrorInfo error) {
        presenter.onModelFail(error);
    }

    @Override
    public void onOpSuccess(BaseEntity.Response result) {
        // The presenter reads the type field of this LoginResponse to choose its success code.
        presenter.onModelSuccess(result);
    }
}
