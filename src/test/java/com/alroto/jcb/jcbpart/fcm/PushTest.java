/*
 * Runs the app's push handling under Robolectric: deliver starts the service the manifest
 * registers for a Firebase action, with the message as extras, and the checks then read back what
 * that service posted. onlyNotification requires exactly one notification in the shadowed
 * NotificationManager, and tapIntent unwraps that notification's PendingIntent. The image tests
 * serve a picture from a local HTTP server or point at a closed port, so the download either
 * succeeds or fails on the machine itself. The token test drains the main looper before it reads
 * the local broadcasts it collected.
 */
package com.alroto.jcb.jcbpart.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alroto.jcb.jcbpart.activity.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages and token refreshes (B1-B3), delivered to the services the manifest registers for their actions. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the service registered for the action with the extras, as Firebase delivers a message. */
    private void deliver(String action, String... extras) throws Exception {
        // Limits resolution to the app's own services.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // Extras are key, value pairs read two at a time, so an odd count reaches past the array's
        // end.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // The action must be declared by one of the app's services in the manifest, or this lookup
        // finds no match.
        String service = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // Runs create, then onStartCommand with flags 0 and start id 1; the checks read the
        // results right after deliver returns.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The body is read as a CharSequence and converted to a string, so a notification without text
     * fails with an exception rather than an assertion message.
     */
    private static Notification onlyNotification(String title, String text) {
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    /** The intent a tap starts: MainActivity in a fresh task. */
    private static Intent tapIntent(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must equal exactly these two, so any further flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        return intent;
    }

    @Test
    public void notificationPayloadShowsTheBodyUnderTheAppName() throws Exception {
        long sent = System.currentTimeMillis();
        // The gcm.notification. keys form a notification payload titled Offer, yet the app's name
        // is expected as the title; with no timestamp, the time is only checked to be within 60
        // seconds of sending.
        deliver("com.google.firebase.MESSAGING_EVENT", "from", "shop", "gcm.notification.title", "Offer",
                "gcm.notification.body", "Filters 10% off");

        Notification notification = onlyNotification("Machine Store", "Filters 10% off");
        assertTrue(Math.abs(notification.when - sent) < 60000);
        assertEquals("Filters 10% off", tapIntent(notification).getStringExtra("message"));
    }

    @Test
    public void dataPayloadShowsItsTitleMessageAndTimeAndOpensTheNamedPage() throws Exception {
        deliver("com.google.firebase.MESSAGING_EVENT", "title", "Order shipped", "message", "Order 100001 is on its way",
                "timestamp", "2024-05-01 10:30:00", "redirectTo", "MyOrders", "type", "order");

        Notification notification = onlyNotification("Order shipped", "Order 100001 is on its way");
        // SimpleDateFormat parses in the JVM's default time zone, so this matches only if the app
        // reads the timestamp in that zone too.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-05-01 10:30:00").getTime(),
                notification.when);
        assertFalse(notification.extras.containsKey(Notification.EXTRA_PICTURE));
        Intent tap = tapIntent(notification);
        assertEquals("Order 100001 is on its way", tap.getStringExtra("message"));
        assertEquals("MyOrders", tap.getStringExtra("redirectTo"));
    }

    @Test
    public void dataPayloadWithAnImageShowsThePicture() throws Exception {
        // Real PNG bytes of an 8 by 4 image, served as the banner.
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free loopback port, which getAddress returns for the image
        // URL.
        HttpServer imageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        imageServer.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        imageServer.start();
        try {
            deliver("com.google.firebase.MESSAGING_EVENT", "title", "New arrivals", "message", "Buckets in stock",
                    "image", "http://127.0.0.1:" + imageServer.getAddress().getPort() + "/banner.png");
        } finally {
            // The server stops as soon as deliver returns, so the picture must be fetched during
            // delivery.
            imageServer.stop(0);
        }

        Notification notification = onlyNotification("New arrivals", "Buckets in stock");
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertFalse(tapIntent(notification).hasExtra("redirectTo"));
    }

    @Test
    public void anImageThatCannotBeLoadedGivesTheTextNotification() throws Exception {
        // A port opened and closed at once has no listener, so the image request is refused and
        // the text-only fallback is checked.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        deliver("com.google.firebase.MESSAGING_EVENT", "title", "New arrivals", "message", "Buckets in stock",
                "image", "http://127.0.0.1:" + closedPort + "/banner.png");

        Notification notification = onlyNotification("New arrivals", "Buckets in stock");
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        tapIntent(notification);
    }

    @Test
    public void aMessageWithNeitherPayloadShowsNothing() throws Exception {
        // Neither title nor body keys are present, so nothing should be posted.
        deliver("com.google.firebase.MESSAGING_EVENT", "from", "shop", "google.message_id", "0:1");

        assertEquals(0, notifications().size());
    }

    @Test
    public void tokenRefreshBroadcastsTheNewToken() throws Exception {
        List<String> tokens = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));

        deliver("com.google.firebase.INSTANCE_ID_EVENT");
        // LocalBroadcastManager dispatches from a main-looper handler, so the queue is drained
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, tokens.size());
        // Exactly one broadcast arrives, carrying the token the instance-id library reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), tokens.get(0));
    }
}
