/*
 * Handles two notification tasks. It reports a notification click to the server when the payload
 * carries an "equipment_uuid" key, and it posts a local notification that opens SplashActivity
 * when tapped.
 */
package com.welnemex.sdk.core.control;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.component.SplashActivity;
import com.welnemex.sdk.core.api.BundleRequests;
import com.welnemex.sdk.frame.IConfig;

public class NotificationControl {
    public static final String TAG="NotificationControl";
    public static void reportNotificationClick(Context ctx, Bundle data){
        BlackLog.showLogD(TAG, "reportNotificationClick is running");

        if (ctx == null) {
            BlackLog.showLogE(TAG, "Context is NULL");
            return;
        }

        // Only payloads with an "equipment_uuid" key are sent. The whole bundle becomes the
        // request, and no callback receives the result.
        if (data != null && data.containsKey("equipment_uuid")) {
            BlackLog.showLogD(TAG,"sendMessges start...");
            BundleRequests.BundleRequest r = new BundleRequests.BundleRequest(ctx, data);
            RequestControl.getInstance().request(r, null);
        } else {
            BlackLog.showLogE(TAG, "EQUIPMENT_UUID not exist");
        }
    }

    public static boolean showNotification(Context ctx, int  icon , String title, String content ) {
        try {
            Intent intent = new Intent(ctx, SplashActivity.class);

            // CLEAR_TOP closes any activities above an existing SplashActivity in the task instead
            // of stacking a new copy on top. The pending intent is one-shot and immutable.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // The channel id comes from IConfig.getExternalStorageDirectory(), and the same value
            // is used to create the channel below, so the builder and the channel match.
            String channelId = IConfig.getExternalStorageDirectory();
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(ctx, channelId)
                            .setSmallIcon(icon)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not fail, so this can run before
                // every notification.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id 0 makes each new notification replace the previous one. Any exception
            // on the way makes the method return false.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
