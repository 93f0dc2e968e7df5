/*
 * Contract for the presenter side. It is attached to and detached from a PresentView, receives
 * model results or failures, and can cancel a task by its id.
 */
package com.welnemex.sdk.core.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public interface Presenter {

    void attachView(PresentView v);

    void detachView(PresentView v);

    boolean isViewAttached();

    void onModelSuccess(BaseEntity.Response t);

    void onModelFail(ErrorInfo errInfo);

    void cancelTask(final int taskId);

}
