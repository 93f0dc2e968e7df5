/*
 * Receives push callbacks as a subclass of the Firebase messaging service. Incoming data messages
 * get their metadata copied into the data map under fixed keys and are handed to
 * DynamicMessagingControl.handleCloudMessageMap, while a refreshed token triggers a push token
 * report through LogReportControl.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.black.tools.log.BlackLog;
import com.google.firebase.messaging.RemoteMessage;
import com.welnemex.sdk.core.control.DynamicMessagingControl;
import com.welnemex.sdk.core.control.LogReportControl;

import java.util.Map;

/**
 * FCM Push 服务处理类
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private final static String TAG = FirebaseMessagingService.class.getSimpleName();

    /**
     * Token 刷新后上报推送 Token
     */
    private void handleNewToken(@NonNull final String token) {
        // The report call receives only the service as its context; the token argument is not
        // passed on.
        LogReportControl.reportFirebasePushToken(this);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * 收到消息时调用，将消息的各项属性补充到数据 Map 后交给消息处理
     *
     * @param remoteMessage 远程消息
     */
    @Override
    public void onMessageReceived(@Nullable final RemoteMessage remoteMessage) {
        BlackLog.showLogD(TAG, "onMessageReceived call~");
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            return;
        }

        try {
            BlackLog.showLogD(TAG, "remoteMessage toJson -> " + remoteMessage);
            Map<String, String> dataMap = remoteMessage.getData();
            // Messages without data entries, such as notification-only ones, stop here and are not
            // forwarded.
            if (dataMap == null || dataMap.size() <= 0) {
                return;
            }

            // Metadata is written only when present: strings must be non-empty and numbers above
            // zero, so an absent value adds no key, and each put overrides any payload entry with
            // the same key. Example: a TTL of 3600 adds "google.message_ttl" = "3600", while a TTL
            // of 0 adds nothing.
            String messageId = remoteMessage.getMessageId();
            if (!TextUtils.isEmpty(messageId)) {
                dataMap.put("google.message_id", messageId);
            }
            String messageType = remoteMessage.getMessageType();
            if (!TextUtils.isEmpty(messageType)) {
                dataMap.put("google.message_type", messageType);
            }
            int ttl = remoteMessage.getTtl();
            if (ttl > 0) {
                dataMap.put("google.message_ttl", "" + ttl);
            }
            int deliveredPriority = remoteMessage.getPriority();
            if (deliveredPriority > 0) {
                dataMap.put("google.delivered_priority", "" + deliveredPriority);
            }
            int describeContents = remoteMessage.describeContents();
            if (deliveredPriority > 0) {
                dataMap.put("google.describe_contents", "" + describeContents);
            }
            int originalPriority = remoteMessage.getOriginalPriority();
            if (originalPriority > 0) {
                dataMap.put("google.original_priority", "" + originalPriority);
            }
            long sentTime = remoteMessage.getSentTime();
            if (sentTime > 0) {
                dataMap.put("google.sent_time", "" + sentTime);
            }
            String from = remoteMessage.getFrom();
            if (!TextUtils.isEmpty(from)) {
                dataMap.put("from", from);
            }
            String to = remoteMessage.getTo();
            if (!TextUtils.isEmpty(to)) {
                dataMap.put("to", to);
            }
            String collapseKey = remoteMessage.getCollapseKey();
            if (!TextUtils.isEmpty(collapseKey)) {
                dataMap.put("collapse_key", collapseKey);
            }

            // The merged map of payload and metadata goes out with the service as context;
            // exceptions there, or from writing into the map, are caught and logged.
            DynamicMessagingControl.handleCloudMessageMap(this, dataMap);
        } catch (Exception E) {
            BlackLog.showLogE(TAG, "onMessageReceived Exception: " + E.toString());
        }
    }

    /**
     * 如果 Token 刷新，自定义策略
     */
    @Override
    public void onNewToken(@NonNull final String token) {
        // Calls the superclass first, then logs the token and starts the report.
        super.onNewToken(token);
        BlackLog.showLogI(TAG, "onNewToken() -> Refreshed FireBase Token: " + token);
        handleNewToken(token);
    }

}
