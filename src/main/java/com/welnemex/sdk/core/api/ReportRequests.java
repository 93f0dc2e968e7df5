/*
 * Defines report requests built on CommonRequests.GameInfoRequest. Two of them send the inherited
 * game parameters unchanged to fixed ApiUrls endpoints. ReportTypeRequest adds a report type and
 * appends the same value to its URL.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 游戏各种上报请求
 */
public class ReportRequests {

    /**
     * Adds nothing to the inherited parameters; only the endpoint, ApiUrls.getAndroidOnlineUrl, is
     * its own.
     */
    public static class GameReportRequest extends CommonRequests.GameInfoRequest {

        public GameReportRequest(Context context) {
            super(context);
        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getAndroidOnlineUrl();
        }
    }

    /**
     * Like GameReportRequest, it sends the parent map as is, to ApiUrls.getGuibinConfigUrl.
     */
    public static class SessionReportRequest extends CommonRequests.GameInfoRequest {

        public SessionReportRequest(Context context) {
            super(context);
        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getGuibinConfigUrl();
        }
    }

    /**
     * Reports one event type, sent both as the "type" parameter and as the end of the URL.
     */
    public static class ReportTypeRequest extends CommonRequests.GameInfoRequest {

        // 上报类型
        protected String mReportType;

        public ReportTypeRequest(Context context, String type) {
            super(context);
            mReportType = type;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParams = super.buildRequestParams();
            requestParams.put("type", mReportType);
            return requestParams;
        }

        @Override
        public String getRequestUrl() {
            // Plain concatenation: with type "levelup" the URL is the user-method base followed
            // directly by "levelup", so the base must end where the method name begins.
            return ApiUrls.getUserMethodUrl() + mReportType;
        }

        /**
         * SOURCE retention keeps this annotation out of runtime reflection; its constants are the
         * type strings the constructor is meant to receive.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ReportType {
            /**
             * 创建角色CreateRole
             */
            String CREATE = "create";
            /**
             * 角色等级提升levelup
             */
            String LEVELUP = "levelup";
            /**
             * 玩家入场enter
             */
            String ENTER = "enter";
            /**
             * 玩家离场quit
             */
            String QUIT = "quit";
            /**
             * 加入游戏公会joingameguild
             */
            String JOINGAMEGUILD = "joingameguild";
            /**
             * These three values have no description, unlike the ones above.
             */
            String SELECT = "select";
            String COMPLETEALLDAILYTASK = "completealldaily";
            String COMPLETENEWBIE = "completenewbie";
        }
    }
}
