/*
 * Callbacks a presenter uses to drive its view: show or hide a loading indicator, and deliver a
 * task's result or error tagged with that task's id.
 */
package com.welnemex.sdk.core.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public interface PresentView {

    void showLoading();

    void dismissLoading();

    void onPresentSuccess(int taskId, BaseEntity.Response data);

    void onPresentError(int taskId, ErrorInfo errInfo);

}
