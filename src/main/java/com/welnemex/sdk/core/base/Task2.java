/*
 * Contract for an operation that is started with executeTask, reports back through onOpSuccess or
 * onOpFail, and can be cancelled through cancelTask, which returns a boolean.
 */
package com.welnemex.sdk.core.base;

import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public interface Task2 {

    void executeTask();

    void onOpSuccess(BaseEntity.Response data);

    void onOpFail(ErrorInfo errInfo);

    boolean cancelTask();
}
