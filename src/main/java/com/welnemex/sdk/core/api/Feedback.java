/*
 * Sends user feedback: the request adds the current user name, a contact mail and the problem text
 * to the base parameters, and the response keeps the base parsing unchanged.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.core.session.UserInfoManager;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

public class Feedback {
    
    public static class FeedbackRequest extends BaseEntity.Request {
        public FeedbackRequest(Context context, String email, String problemContent) {
            super(context);
            this.email = email;
            this.problemContent = problemContent;
        }
        /**
         * user_id is read from UserInfoManager each time the parameters are built, while email and
         * problem_content come from the constructor.
         */
        @Override public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("user_id", UserInfoManager.getInstance().getUserName());
            params.put(emailKey, this.email);
            params.put(contentKey, this.problemContent);
            return params;
        }
        @Override public String getRequestUrl() {
            return ApiUrls.getFeedbackUrl();
        }

        private final String contentKey = "problem_content";
        private final String emailKey = "email";
        private String email, problemContent;
    }

    public static class FeedbackResponse extends BaseEntity.Response {
        public FeedbackResponse(String responseString) {
            super(responseString);
        }
    }
}
