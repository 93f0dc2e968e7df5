/*
 * Turns the raw body of a feedback submission into a Feedback.FeedbackResponse, or into an error,
 * and forwards it to the presenter. AsyncTaskModel calls handleResponse after the request
 * finishes, with "" if the request failed.
 */
package com.welnemex.sdk.core.task;

import android.text.TextUtils;

import com.welnemex.sdk.core.api.Feedback;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class FeedbackTask extends AsyncTaskModel {

    public FeedbackTask(Presenter presenter, BaseEntity.Request request){
        super(presenter, request);
    }

    @Override
    protected void handleResponse(String result) {

        // Null, "" and request errors all end up as ERROR_NULL_RESPONSE, so the presenter cannot
        // tell them apart.
        if (TextUtils.isEmpty(result)) {
            onOpFail(ErrorCodes.ERROR_NULL_RESPONSE);
        } else {
            // The generic parse decides between success and failure; on failure, its parsed error
            // goes to the presenter in place of a typed response.
            BaseEntity.Response response = new BaseEntity.Response(result);
            if (response.isSuccess()) {
                Feedback.FeedbackResponse rsp = new Feedback.FeedbackResponse(result);
                onOpSuccess(rsp);
            } else {
                onOpFail(response.getError());
            }
        }
    }

    @Override
    public void onOpFail(ErrorInfo error) {
        // Presenter callbacks dismiss loading and check for an attached view before showing
        // anything.
        presenter.onModelFail(error);
    }

    @Override
    public void onOpSuccess(BaseEntity.Response result) {
        presenter.onModelSuccess(result);
    }
}
