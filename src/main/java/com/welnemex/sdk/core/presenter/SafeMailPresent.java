/*
 * Runs the two-step security-mail binding for a view. sendBindCode and bindSecurityEmail each
 * build a request from the login token and address, and hand it to executeRequest, which starts a
 * VerifyTask with this presenter as listener. The task reports back to onModelSuccess or
 * onModelFail, which close the loading indicator and notify the attached view.
 */
package com.welnemex.sdk.core.presenter;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.PresentView;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.api.AccountBinding.AuthAccountResponse;
import com.welnemex.sdk.core.api.AccountBinding.BindMailCodeRequest;
import com.welnemex.sdk.core.api.AccountBinding.BindMailRequest;
import com.welnemex.sdk.core.task.VerifyTask;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * 安全邮箱控制类
 */
public class SafeMailPresent implements Presenter {
    private Context context;
    /**
     * Only the latest task is held, so cancelTask stops the most recent request.
     */
    private VerifyTask task;
    private final String tag = "SafeMailPresent";
    private PresentView view;

    public SafeMailPresent(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(PresentView view) {
        this.view = view;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void detachView(PresentView view) {
        this.view = null;
    }

    /**
     * 停止当前执行的任务
     */
    @Override
    public void cancelTask(int type) {
        BlackLog.showLogD(tag, "user cancel the task of the SafetyPresent");
        if (task != null) {
            task.cancelTask();
        }

        if (isViewAttached()) {
            view.dismissLoading();
            // The caller's type is echoed back with the cancel error.
            view.onPresentError(type, ErrorCodes.ERROR_USER_CANCEL);
        }
    }

    @Override
    public void onModelSuccess(BaseEntity.Response response) {
        if (isViewAttached()) {
            view.dismissLoading();
            // The response must be an AuthAccountResponse; its getType() value becomes the success
            // type, so the view tells results apart by that value rather than by a fixed code.
            AuthAccountResponse authAccountResponse = (AuthAccountResponse) response;
            view.onPresentSuccess(authAccountResponse.getType(), response);
        }
    }

    @Override
    public void onModelFail(ErrorInfo info) {
        if (isViewAttached()) {
            view.dismissLoading();
            // Failures always use type 1, whichever request failed.
            view.onPresentError(1, info);
        }
    }

    /**
     * 发起绑定邮箱请求
     */
    private void executeRequest(BaseEntity.Request request) {
        BlackLog.showLogD(tag, "executeSafety() is called");
        if (isViewAttached()) {
            view.showLoading();
            task = new VerifyTask(this, request);
            task.executeTask();
        } else {
            // With no view attached, onModelFail does nothing, so the request is dropped without
            // notice.
            onModelFail(ErrorCodes.ERROR_VIEW_DETACHED);
        }
    }

    /**
     * 发送绑定的邮箱的验证码
     *
     * @param token 登录 token
     * @param email 邮箱
     */
    public void sendBindCode(String token, String email) {
        BlackLog.showLogD(tag, "doSendBindCode() is called");
        // No code is sent in this step; bindSecurityEmail adds it.
        executeRequest(new BindMailRequest(context, token, email));
    }

    /**
     * 绑定安全邮箱
     *
     * @param token 登录 token
     * @param email 邮箱
     * @param code  验证码
     */
    public void bindSecurityEmail(String token, String email, String code) {
        BlackLog.showLogD(tag, "doBindSecurityEmail() is called");
        // The code from the earlier step is sent along with the same token and address.
        executeRequest(new BindMailCodeRequest(context, token, email, code));
    }
}
