/*
 * Sends user feedback (content and contact) through a FeedbackTask and relays the outcome to an
 * attached view. submitFeedback builds the request, and executeFeedback shows loading and starts
 * the task. The task's callbacks, onModelSuccess and onModelFail, dismiss loading and pass the
 * result to the view with the fixed code 1. cancelTask stops the last started task and reports a
 * user-cancel error to the view.
 */
package com.welnemex.sdk.core.presenter;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.Feedback;
import com.welnemex.sdk.core.base.PresentView;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.task.FeedbackTask;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class FeedbackPresent implements Presenter {
    private final String tag = "FeedbackPresent";

    private Context context;

    private PresentView view;

    private FeedbackTask task;

    public FeedbackPresent(Context context) {
        this.context = context;
    }

    public void submitFeedback(String content, String contact) {
        BlackLog.showLogD(tag, "doProblemFeedback() is called");
        // The content and contact strings go into the request unchanged; nothing here checks
        // whether they are empty.
        BaseEntity.Request request = new Feedback.FeedbackRequest(context, content, contact);
        executeFeedback(request);
    }

    private void executeFeedback(BaseEntity.Request request) {
        BlackLog.showLogD(tag, "executeFeedback() is called");
        if (isViewAttached()) {
            view.showLoading();
            // Only the latest task is kept, so an earlier submission can no longer be cancelled
            // from here.
            this.task = new FeedbackTask(this, request);
            this.task.executeTask();
        } else {
            // When no view is attached, onModelFail also finds no view, so nothing is shown.
            this.onModelFail(ErrorCodes.ERROR_VIEW_DETACHED);
        }
    }

    @Override
    public void attachView(PresentView view) {
        this.view = view;
    }

    @Override
    public void detachView(PresentView view) {
        this.view = null;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void onModelSuccess(BaseEntity.Response result) {
        // Success is always reported with code 1, since feedback has only one operation.
        if (isViewAttached()) {
            view.dismissLoading();
            // 反馈接口任务结果回调
            view.onPresentSuccess(1, result);
        }
    }

    @Override
    public void onModelFail(ErrorInfo error) {
        if (isViewAttached()) {
            view.dismissLoading();
            // 反馈接口任务异常回调
            view.onPresentError(1, error);
        }
    }

    @Override
    public void cancelTask(int type) {
        BlackLog.showLogD(tag, "user cancel the task of the LoginPresent");
        // The task is null if submitFeedback has never been started with a view attached.
        if (this.task != null) {
            this.task.cancelTask();
        }
        if (isViewAttached()) {
            view.dismissLoading();
            // The caller's type is echoed back with ERROR_USER_CANCEL, unlike the fixed code 1
            // used for other results.
            view.onPresentError(type, ErrorCodes.ERROR_USER_CANCEL);
        }
    }
}
