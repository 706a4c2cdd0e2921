/*
 * Both public methods share one private builder and post through notify, which registers the
 * channel before each post. The image variant only adds a large icon and a big-picture style on
 * top of that same builder. The tap intent's request code and the notification id are both taken
 * from the current time in milliseconds, so a new notification normally gets its own id instead of
 * replacing the previous one.
 */
package com.alroto.jcb.jcbpart.fcm.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alroto.jcb.jcbpart.util.AppUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows a push message as a notification that opens the given intent when tapped. The image of
 * an image notification is downloaded here, so call it off the main thread, as the messaging
 * service's callbacks are.
 */
public class NotificationHelper {
    /**
     * The builder and the channel registration both use this id, and on Android O and later a
     * notification only shows when its channel exists.
     */
    private static final String CHANNEL_ID = "machine_store";
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotification(String title, String message, String timeStamp, Intent intent) {
        notify(build(title, message, timeStamp, intent));
    }

    /** Falls back to the text notification when the image cannot be loaded. */
    public void showNotification(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        NotificationCompat.Builder builder = build(title, message, timeStamp, intent);
        Bitmap image = loadImage(imageUrl);
        if (image != null) {
            builder.setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title).setSummaryText(message).bigPicture(image));
        }
        notify(builder);
    }

    private NotificationCompat.Builder build(String title, String message, String timeStamp, Intent intent) {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and FLAG_IMMUTABLE
        // stops the receiving side from altering the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // A distinct request code keeps each notification's pending intent separate, so tapping an
        // older notification still opens its own extras.
        PendingIntent tapIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, flags);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(parseTime(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(tapIntent);
    }

    private void notify(NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating a channel that already exists leaves
            // the user's settings in place, so repeating this on every post is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Machine Store",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    // The time stamp has AppUtils.getTimestamp's form; any other text gives the current time.
    private long parseTime(String timeStamp) {
        try {
            // A null time stamp also throws here and so falls back to the current time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    private Bitmap loadImage(String imageUrl) {
        // The try block closes the stream. decodeStream returns null for bytes that are not an
        // image, which the caller treats like a failed download.
        try (InputStream stream = new URL(imageUrl).openStream()) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            AppUtils.logMessage("Notification image not loaded: " + e.getMessage());
            return null;
        }
    }
}
