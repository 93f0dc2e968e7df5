/*
 * Reports screen-recording events. RecordScreenRequest sends an event name, a success flag, a
 * duration and a file size to the record screen log URL, together with the user, game and role
 * fields inherited from GameInfoRequest.
 */
package com.welnemex.sdk.core.api;

import android.content.Context;

import com.welnemex.sdk.core.store.ApiUrls;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

public class RecordScreenEvents {



    public static class RecordScreenRequest extends CommonRequests.GameInfoRequest {
        private final String EVENT_KEY = "recordscreen_event";
        private final String STATE_KEY = "recordscreen_state";
        private final String DURATION_KEY = "recordscreen_duration";
        private final String FILESIZE_KEY = "recordscreen_filesize";
        
        /**
         * Values for the event argument; the chosen name is sent unchanged as recordscreen_event.
         */
        public static final String RECORDSCREEN_EVENT_START = "recordscreen_start";
        public static final String RECORDSCREEN_EVENT_STOP = "recordscreen_stop";
        public static final String RECORDSCREEN_EVENT_PAUSE = "recordscreen_pause";

        /**
         * Values for the state argument, sent as "1" or "0".
         */
        public static final int RECORDSCREEN_STATE_SUCCESS = 1;
        public static final int RECORDSCREEN_STATE_FAIL = 0;

        protected String mRecordScreenEvent;
        protected int mRecordScreenState;
        protected long mRecordScreenDuration;
        protected long mRecordScreenFilesize;

        /**
         * The constructor only stores the values and checks none of them, so an event or state
         * outside these constants is sent as given.
         */
        public RecordScreenRequest(Context context, String mRecordScreenEvent, int mRecordScreenState, long mRecordScreenDuration, long mRecordScreenFilesize) {
            super(context);
            this.mRecordScreenEvent = mRecordScreenEvent;
            this.mRecordScreenState = mRecordScreenState;
            this.mRecordScreenDuration = mRecordScreenDuration;
            this.mRecordScreenFilesize = mRecordScreenFilesize;
        }

        @Override
        public BaseEntity.Request.RequestParamsMap buildRequestParams() {
            BaseEntity.Request.RequestParamsMap paramsMap = super.buildRequestParams();
            paramsMap.put(EVENT_KEY, mRecordScreenEvent);
            // Numbers go out as decimal strings, e.g. duration 15000 and file size 2048 become
            // "15000" and "2048"; the units are whatever the caller used.
            paramsMap.put(STATE_KEY, mRecordScreenState + "");
            paramsMap.put(DURATION_KEY, mRecordScreenDuration + "");
            paramsMap.put(FILESIZE_KEY, mRecordScreenFilesize + "");
            return paramsMap;
        }

        @Override
        public String getRequestUrl() {
            return ApiUrls.getRecordScreenLogUrl();
        }
    }
}
