/*
 * Runs the password-change flow for a view. Each of the three public entry points builds a
 * different Login2 request and hands it to executeChangePwd, which shows loading and starts a
 * ChangePwdTask. The task reports back through onModelSuccess or onModelFail, and these dismiss
 * loading and forward the result to the attached view. The view and the current task are shared
 * state, so attachView must be called before any request is started.
 */
package com.welnemex.sdk.core.presenter;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.api.Login2;
import com.welnemex.sdk.core.base.PresentView;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.task.ChangePwdTask;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class ChangePwdPresent implements Presenter {
    private final String tag = "ChangePwdPresent";

    private Context context;

    private PresentView view;

    private ChangePwdTask task;

    public ChangePwdPresent(Context context) {
        this.context = context;
    }

    public void sendChangePwdCode(String email) {
        BlackLog.showLogD(tag, "doSendChangePwdCode() is called");
        // Only the email goes into this request; unlike the other two steps, no token is sent.
        BaseEntity.Request request = new Login2.MailLoginRequest(context, email);
        executeChangePwd(request);
    }

    public void changePwd(String password, String token) {
        BlackLog.showLogD(tag, "doChangePwd() is called");
        // The token is passed to the request as given; this presenter neither stores nor checks
        // it.
        BaseEntity.Request request = new Login2.LoginPasswordRequest(context, password, token);
        executeChangePwd(request);
    }

    public void checkChangePwdCode(String code, String token) {
        BlackLog.showLogD(tag, "doCheckChangePwdCode() is called");
        BaseEntity.Request request = new Login2.LoginCodeRequest(context, code, token);
        executeChangePwd(request);
    }

    private void executeChangePwd(BaseEntity.Request request) {
        BlackLog.showLogD(tag, "executeChangePwd() is called");
        if (isViewAttached()) {
            view.showLoading();
            // Each call replaces the task field, so cancelTask can reach only the most recently
            // started request.
            this.task = new ChangePwdTask(this, request);
            this.task.executeTask();
        } else {
            // Without a view the error still goes through onModelFail, but that method only
            // reports to an attached view.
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
        if (isViewAttached()) {
            view.dismissLoading();
            // 改密接口任务结果回调
            Login2.LoginResponse rsp = (Login2.LoginResponse) result;
            // The response's type string is parsed as an integer and becomes the view's success
            // code; for example, "2" becomes 2. A non-numeric value makes parseInt throw
            // NumberFormatException.
            int type = Integer.parseInt(rsp.getType());
            view.onPresentSuccess(type, result);
        }
    }

    @Override
    public void onModelFail(ErrorInfo error) {
        if (isViewAttached()) {
            view.dismissLoading();
            // Failures are always reported with code 1, whichever of the three steps failed.
            view.onPresentError(1, error);
        }
    }

    @Override
    public void cancelTask(int type) {
        BlackLog.showLogD(tag, "user cancel the task of the ChangePwdPresent");
        // The task is null until the first request has been started.
        if (this.task != null) {
            this.task.cancelTask();
        }
        if (isViewAttached()) {
            view.dismissLoading();
            // The type the caller passed in is sent back with the user-cancel error, so the view
            // can tell which action was cancelled.
            view.onPresentError(type, ErrorCodes.ERROR_USER_CANCEL);
        }
    }
}
