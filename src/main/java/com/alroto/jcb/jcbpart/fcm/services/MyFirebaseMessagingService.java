/*
 * Turns incoming Firebase Cloud Messaging messages into notifications that open MainActivity when
 * tapped. onMessageReceived checks the notification part and the data part separately, so a
 * message carrying both can raise two notifications. The data part is read by key in
 * handleDataPayload. That method picks the text-only or the image overload of
 * NotificationHelper.showNotification, depending on whether an "image" value is present. Both show
 * methods build a new NotificationHelper and set the launch flags on the intent before handing it
 * over.
 */
package com.alroto.jcb.jcbpart.fcm.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.alroto.jcb.jcbpart.fcm.notification.NotificationHelper;
import com.alroto.jcb.jcbpart.util.AppUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Replaced by a new helper on every show call, so it only ever holds the most recent one and
     * carries nothing from one message to the next.
     */
    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("fcm", "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e("fcm", "Notification Body: " + remoteMessage.getNotification().getBody());

            // Showing simple notification.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("message", remoteMessage.getNotification().getBody());
            // Only the body is taken from the notification part; the title is a fixed string and
            // the timestamp is produced locally by AppUtils.getTimestamp.
            showNotification(getApplicationContext(), "Machine Store", remoteMessage.getNotification().getBody(), AppUtils.getTimestamp(), intent);

        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("fcm", "Data Payload: " + remoteMessage.getData().toString());
            // Any exception from the data path is logged and dropped, so a bad payload does not
            // escape onMessageReceived.
            try {
                handleDataPayload(remoteMessage.getData());
            } catch (Exception e) {
                Log.e("fcm", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Each key is read with Map.get, so a missing key gives null rather than an exception. Only
     * title, message, timestamp, image and redirectTo reach the notification; payload and type are
     * only logged.
     */
    private void handleDataPayload(Map<String, String> payload) {
        try {
            String title = payload.get("title");
            String message = payload.get("message");
            String imageUrl = payload.get("image");
            String timestamp = payload.get("timestamp");
            String payloadData = payload.get("payload");
            String redirectTo = payload.get("redirectTo");
            String type = payload.get("type");

            AppUtils.logMessage("title: " + title);
            AppUtils.logMessage("message: " + message);
            AppUtils.logMessage("payload: " + payloadData);
            AppUtils.logMessage("imageUrl: " + imageUrl);
            AppUtils.logMessage("timestamp: " + timestamp);
            AppUtils.logMessage("redirectTo: " + redirectTo);
            AppUtils.logMessage("type: " + type);

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("message", message);
            // The extra is added only for a non-null, non-empty value, so the launched activity
            // sees no "redirectTo" extra at all when none was sent.
            if (!TextUtils.isEmpty(redirectTo)) {
                intent.putExtra("redirectTo", redirectTo);
            }

            // Check for image attachment
            if (TextUtils.isEmpty(imageUrl)) {
                // TextUtils.isEmpty is true for both null and a zero-length string, so a missing
                // or blank "image" value falls back to this text-only notification.
                showNotification(getApplicationContext(), title, message, timestamp, intent);
            } else {
                showNotificationWithImage(getApplicationContext(), title, message, timestamp, intent, imageUrl);
            }

        } catch (Exception e) {
            Log.e("fcm", "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        // NEW_TASK with CLEAR_TASK makes a tap start MainActivity in a fresh task and clears the
        // activities that task held. The flags are set on the caller's intent object itself,
        // replacing any flags it already had.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationWithImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Same steps as showNotification, but uses the helper overload that also takes imageUrl.
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message, timeStamp, intent, imageUrl);
    }

}
