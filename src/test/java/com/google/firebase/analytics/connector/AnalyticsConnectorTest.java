/*
 * Drives the connector returned by b_2.a against AppMeasurement under Robolectric. A fake
 * subscriber captures the handler that is registered. The test then logs a mix of events and user
 * properties and checks which of them reach measurement. Finally it feeds a_2 events built with
 * false and then true through the captured handler, and checks that only the event logged after
 * the second one is recorded.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsConnectorTest {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void passesAllowedEventsAndUserPropertiesToMeasurementWhileDataCollectionIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp app = FirebaseApp.initializeApp(context);
        List<com.google.firebase.a.b_2> handlers = new ArrayList<>();
        // The executor argument is ignored: the captured handler is later called directly on the
        // test thread, so delivery is synchronous.
        d subscriber = new d() {
            @Override
            public <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b_2<? super T> handler) {
                assertSame(com.google.firebase.a_2.class, type);
                handlers.add(handler);
            }
        };
        a_2 connector = b_2.a(app, context, subscriber);
        // A second call with the same app, context and subscriber is expected to return the very
        // same object.
        assertSame(connector, b_2.a(app, context, subscriber));
        AppMeasurement measurement = AppMeasurement.getInstance(context);
        // Event counts are checked against this baseline because the measurement instance for the
        // context may already hold events.
        int eventsBefore = measurement.getEvents().size();

        Bundle campaign = new Bundle();
        campaign.putString("source", "push");
        // Of the five calls from here on, only the "fcm" "_cmp" event is expected to be recorded,
        // giving one new event. The "app" origin event, the "_e" event with a null bundle and the
        // "_fot" user property are expected to be dropped, while "tier" is stored.
        connector.a("fcm", "_cmp", campaign);
        connector.a("app", "purchase", new Bundle());
        connector.a("fcm", "_e", (Bundle) null);
        connector.a("fcm", "tier", "gold");
        connector.a("fcm", "_fot", "7");
        List<Bundle> events = measurement.getEvents();
        assertEquals(eventsBefore + 1, events.size());
        assertEquals("_cmp", events.get(eventsBefore).getString("_n"));
        assertEquals("fcm_integration", events.get(eventsBefore).getString("_cis"));
        assertEquals("gold", measurement.getUserProperties().get("tier"));
        assertEquals(null, measurement.getUserProperties().get("_fot"));

        // Exactly one handler is captured although b_2.a ran twice, which fits the second call
        // returning the first connector without subscribing again.
        assertEquals(1, handlers.size());
        // With the a_2 built from false delivered, the "off" event is not recorded. After the one
        // built from true, "on" is recorded, so the total rises from eventsBefore + 1 to
        // eventsBefore + 2 and the newest entry is "on".
        handlers.get(0).a(new com.google.firebase.a.a_2<>(com.google.firebase.a_2.class, new com.google.firebase.a_2(false)));
        connector.a("fcm", "off", new Bundle());
        handlers.get(0).a(new com.google.firebase.a.a_2<>(com.google.firebase.a_2.class, new com.google.firebase.a_2(true)));
        connector.a("fcm", "on", new Bundle());
        events = measurement.getEvents();
        assertEquals(eventsBefore + 2, events.size());
        assertEquals("on", events.get(eventsBefore + 1).getString("_n"));
    }
}
