/*
 * A lazily created singleton sends form-encoded POST requests with OkHttp and delivers results to
 * callbacks on the main thread. Each call stays in a pending list from enqueue until it completes
 * or is cancelled, and can have a cancelable LoadingView tied to it; cancelling the dialog cancels
 * the call, and removing a call posts the dismissal of its view. Status 200 with a non-empty body
 * goes to onSuccess; empty bodies, other status codes and network failures go to onError.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.common.ErrorCodes;
import com.welnemex.sdk.core.ui.widget.LoadingView;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class RequestControl {
  private static final String logTag = "RequestControl";

  private static RequestControl instance = null;
  private Handler mainHandler;
  private OkHttpClient httpClient;
  /**
   * Changed only inside the synchronized addCall, removeCall and cancel, which lock this instance.
   */
  private ArrayList<Call> pendingCalls;
  /**
   * Views are added by showLoading on the caller's thread and removed by a runnable posted to the
   * main thread.
   */
  private HashMap<Call, LoadingView> loadingViews;

  private RequestControl() {
    mainHandler = new Handler(Looper.getMainLooper());
    httpClient = new OkHttpClient();
    pendingCalls = new ArrayList<Call>();
    loadingViews = new HashMap<Call, LoadingView>();
  }

  /**
   * get custom RequestControl instance.
   *
   * @return RequestControl's instance
   */
  public static RequestControl getInstance() {
    if (instance == null) {
      synchronized (RequestControl.class) {
        if (instance == null) {
          instance = new RequestControl();
        }
      }
    }
    return instance;
  }

  /**
   * request for custom url.
   *
   * @return The okhttp call, which can be used to cancel the request.
   */
  public Call request(BaseEntity.Request requestInfo, ISDK.Callback<String> handler) {
    return doRequest(null, false, requestInfo, handler);
  }

  /**
   * request for custom url with loading.
   *
   * @return The okhttp call, which can be used to cancel the request.
   */
  public Call requestWithLoading(Activity activity, BaseEntity.Request requestInfo, ISDK.Callback<String> handler) {
    return doRequest(activity, true, requestInfo, handler);
  }

  /**
   * Only a call that is still pending is cancelled; unknown or finished calls are ignored. OkHttp
   * then reports the cancellation through onFailure, which sends the error and removes the call.
   */
  public synchronized void cancel(Call call) {
    if (pendingCalls != null && pendingCalls.size() > 0) {
      for (Call item : pendingCalls) {
        if (item != null && item.equals(call)) {
          if (!item.isCanceled()) {
            item.cancel();
          }
          return;
        }
      }
    }
  }

  private Call doRequest(final Activity activity,
                         final boolean withLoading,
                         final BaseEntity.Request requestInfo,
                         final ISDK.Callback<String> handler) {
    // The encoded parameters become the request body; the raw ones are only logged.
    final String requestUrl = requestInfo.getRequestUrl();
    final String requestParams = requestInfo.getEncodedRequestParams();
    final String rawRequestParams = requestInfo.getRawRequestParams();

    BlackLog.showLogD(logTag, "requestUrl : " + requestUrl);
    BlackLog.showLogD(logTag, "requestParams : " + rawRequestParams);
    /** execute request **/
    return execute(activity, withLoading, requestUrl, requestParams, handler);
  }

  private Call execute(final Activity activity,
                       final boolean withLoading,
                       final String requestUrl,
                       final String requestParams,
                       final ISDK.Callback<String> handler) {
    /** form-encoded POST body **/
    RequestBody requestBody = new RequestBody() {
      @Override
      public MediaType contentType() {
        return MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        // OkHttp may call writeTo more than once, for example on a retry, so the body is rebuilt
        // from the same string each time.
        sink.write(requestParams.getBytes());
      }
    };

    /** build request and execute **/
    Request httpRequest = new Request.Builder()
            .url(requestUrl)
            .post(requestBody)
            .build();
    // The call is tracked before enqueue so that a quick callback's removeCall finds it.
    final Call call = httpClient.newCall(httpRequest);
    addCall(call);
    call.enqueue(new Callback() {
      @Override
      public void onFailure(final Call call, IOException e) {
        // A null exception is reported with the fallback message "UnknownError".
        final String errorMessage = e == null ? "UnknownError" : e.getMessage();
        BlackLog.showLogE(logTag, "onResponse Error(" + errorMessage + ") : " + requestUrl);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (handler != null) {
              ErrorInfo errorInfo = new ErrorInfo(ErrorCodes.CODE_1019, errorMessage);
              handler.onError(errorInfo);
            }
          }
        });
        // removeCall runs after the error runnable is posted, so on the main thread the callback
        // runs before the loading view is dismissed.
        removeCall(call);
      }

      @Override
      public void onResponse(final Call call, final Response response) throws IOException {
        if (response.code() == 200) {
          BlackLog.showLogI(logTag, "onResponse Code(" + response.code() + ") : " + requestUrl);
          final String responseBody;
          try {
            // A failure while reading the body goes through onFailure, which already removes the
            // call, so the return prevents a second removal.
            responseBody = response.body() == null ? null : response.body().string();
          } catch (IOException e) {
            onFailure(call, e);
            return;
          }
          BlackLog.showLogI(logTag, "onResponse body : [" + responseBody + "]");
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (handler != null) {
                // A 200 response with a null or empty body is reported as ERROR_NULL_RESPONSE, not
                // as success.
                if (TextUtils.isEmpty(responseBody)) {
                  handler.onError(ErrorCodes.ERROR_NULL_RESPONSE);
                } else {
                  handler.onSuccess(responseBody);
                }
              }
            }
          });
        } else {
          BlackLog.showLogE(logTag, "onResponse Code(" + response.code() + ") : " + requestUrl);
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              if (handler != null) {
                // For example, a 404 with message "Not Found" yields "{ code: 404, message: 'Not
                // Found'".
                ErrorInfo errorInfo = new ErrorInfo(ErrorCodes.CODE_1019, "{ "
                        + "code: "
                        + response.code()
                        + ", "
                        + "message: "
                        + "'" + response.message() + "'");
                handler.onError(errorInfo);
              }
            }
          });
        }
        removeCall(call);
      }
    });
    BlackLog.showLogD(logTag, "doRequest execute");
    // The view is shown after enqueue, so the dialog's cancel handler already has a live call to
    // cancel.
    if (withLoading) {
      showLoading(activity, call);
    }
    return call;
  }

  private void showLoading(final Activity activity, final Call call) {
    if (loadingViews == null) {
      loadingViews = new HashMap<Call, LoadingView>();
    }

    LoadingView loadingView = null;

    // There is one view per call; a repeat request for the same call leaves loadingView null and
    // shows nothing.
    if (!loadingViews.containsKey(call)) {
      loadingView = new LoadingView(activity, true);
      // cancelling the loading view cancels the request
      loadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (call != null) {
            if (!call.isCanceled()) {
              call.cancel();
            }
            // OkHttp's onFailure for this cancellation calls removeCall again; the second removal
            // finds nothing to remove.
            removeCall(call);
          }
        }
      });
      loadingViews.put(call, loadingView);
    }

    if (loadingView != null && loadingView.canShow()) {
      loadingView.show();
    }
  }

  private void dismissLoading(final Call call) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (loadingViews != null && loadingViews.size() > 0) {
          LoadingView loadingView = loadingViews.get(call);
          if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
          }
          // The entry is removed even when the view was not showing, so finished calls keep no
          // views in the map.
          loadingViews.remove(call);
        }
      }
    });
  }

  /**
   * Shares this instance's lock with addCall and cancel; the view dismissal is posted so the UI
   * work runs on the main thread.
   */
  private synchronized void removeCall(Call call) {
    if (pendingCalls != null) {
      pendingCalls.remove(call); // safe remove
      dismissLoading(call);
    }
  }

  private synchronized void addCall(Call call) {
    if (pendingCalls == null) {
      pendingCalls = new ArrayList<Call>();
    }
    // The contains check keeps each call in the list only once.
    if (!pendingCalls.contains(call)) {
      pendingCalls.add(call);
    }
  }

}
