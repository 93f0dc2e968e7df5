/*
 * Turns the raw body of an account request into an AccountApi.UserInfoResponse, or into an error,
 * and hands the result to the presenter. AsyncTaskModel calls handleResponse once the request
 * finishes.
 */
package com.welnemex.sdk.core.task;

import android.text.TextUtils;

import com.welnemex.sdk.core.api.AccountApi;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AccountTask extends AsyncTaskModel {
    public AccountTask(Presenter presenter, BaseEntity.Request request) {
        super(presenter, request);
    }

    @Override
    protected void handleResponse(String result) {
        // isEmpty is true for both null and "". It also catches network errors, because the base
        // class passes "" for those.
        if (TextUtils.isEmpty(result)) {
            onOpFail(ErrorCodes.ERROR_NULL_RESPONSE);
        } else {
            // The body is first parsed as a generic response to read its success flag and error.
            // Only on success is it parsed again as the specific account type.
            BaseEntity.Response response = new BaseEntity.Response(result);
            if (response.isSuccess()) {
                AccountApi.UserInfoResponse rsp = new AccountApi.UserInfoResponse(result);
                onOpSuccess(rsp);
            } else {
                onOpFail(response.getError());
            }
        }
    }

    @Override
    public void onOpFail(ErrorInfo error) {
        // The presenter decides whether a view is still there to receive the error.
        presenter.onModelFail(error);
    }

    @Override
    public void onOpSuccess(BaseEntity.Response result) {
        presenter.onModelSuccess(result);
    }
}
