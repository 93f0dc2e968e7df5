/*
 * Turns the raw body of a verification request into an AccountBinding.AuthAccountResponse, or into
 * an error, and passes it to whatever presenter created the task. It follows the same path as the
 * other tasks: the base class calls handleResponse, which checks for an empty body, then the
 * success flag, then builds the typed response.
 */
package com.welnemex.sdk.core.task;

import android.text.TextUtils;

import com.welnemex.sdk.core.api.AccountBinding;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class VerifyTask extends AsyncTaskModel {

    public VerifyTask(Presenter presenter, BaseEntity.Request request) {
        super(presenter, request);
    }

    @Override
    protected void handleResponse(String result) {
        // This branch also runs when the request itself failed, because AsyncTaskModel substitutes
        // "" for the error.
        if (TextUtils.isEmpty(result)) {
            onOpFail(ErrorCodes.ERROR_NULL_RESPONSE);
        } else {
            // The body is parsed twice on success: once generically for the status and once as
            // AuthAccountResponse.
            BaseEntity.Response response = new BaseEntity.Response(result);
            if (response.isSuccess()) {
                AccountBinding.AuthAccountResponse rsp = new AccountBinding.AuthAccountResponse(result);
                onOpSuccess(rsp);
            } else {
                // The server's own error is forwarded in place of a local error code.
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
        presenter.onModelSuccess(result);
    }
}
