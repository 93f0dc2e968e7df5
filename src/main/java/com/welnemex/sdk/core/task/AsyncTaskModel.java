/*
 * Base for tasks that send one request through RequestControl and turn the string response into a
 * presenter callback. executeTask starts the request and keeps the returned Call. The callback
 * passes the body, or "" on error, to the subclass's handleResponse. cancelTask cancels that
 * stored Call.
 */
package com.welnemex.sdk.core.task;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.base.Presenter;
import com.welnemex.sdk.core.base.Task2;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import okhttp3.Call;

public abstract class AsyncTaskModel implements Task2 {

    /**
     * The Call is null until executeTask runs, and each run replaces it.
     */
    private Call call;
    protected BaseEntity.Request request;
    protected Presenter presenter;

    public AsyncTaskModel(Presenter presenter, BaseEntity.Request request){
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    public void executeTask() {
        BlackLog.showLogD("AsyncTaskModel executeTask() is called");
        // The callback is anonymous, so it reaches handleResponse through the enclosing instance.
        this.call = RequestControl.getInstance().request(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String rspObj) {
               handleResponse(rspObj);
            }

            @Override
            public void onError(ErrorInfo error) {
               // The ErrorInfo is dropped here; subclasses see only "", and the shown ones report
               // it as ERROR_NULL_RESPONSE.
               handleResponse("");
            }

            // No presenter callback is made on cancel; the presenters shown report cancellation
            // themselves in cancelTask.
            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public boolean cancelTask() {
        RequestControl.getInstance().cancel(this.call);
        // Returns true whether or not a request was running or actually stopped.
        return true;
    }

    // Receives the raw response body, or an empty string when the request failed.
    protected  abstract void handleResponse(String result);
}
