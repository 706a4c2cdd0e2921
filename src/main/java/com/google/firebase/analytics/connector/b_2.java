/*
 * Keeps one process-wide wrapper around an AppMeasurement instance and forwards events and user
 * properties to it. The static factory builds the wrapper once under the class lock. When
 * firebaseApp.d() is true, the factory registers a handler through subscriber.a that passes each
 * event's flag to c.a, and it also puts the data-collection default into the bundle used to build
 * the measurement instance. The two forwarding methods call AppMeasurement only when every static
 * check in the internal b_2 class returns true.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.z;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 implements a_2 {
    /**
     * Volatile, so the double-checked creation below publishes the fully built instance to other
     * threads.
     */
    private static volatile a_2 b;
    private final AppMeasurement c;
    final Map<String, Object> a;

    private b_2(AppMeasurement appMeasurement) {
        z.a(appMeasurement);
        this.c = appMeasurement;
        this.a = new ConcurrentHashMap();
    }

    public static a_2 a(FirebaseApp firebaseApp, Context context, d subscriber) {
        z.a(firebaseApp);
        z.a(context);
        z.a(subscriber);
        z.a(context.getApplicationContext());
        if (b == null) {
            synchronized (b_2.class) {
                // Checked again under the lock so two racing callers do not both build an
                // instance.
                if (b == null) {
                    // Sized for one entry, the only key this method may add.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.d()) {
                        // Runnable::run as the executor runs the handler on the delivering thread;
                        // the handler takes the class lock before reading b, so a call from
                        // another thread waits until b is assigned below.
                        subscriber.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = event.b().a;
                            synchronized (b_2.class) {
                                ((b_2) b).c.a(enabled);
                            }
                        });
                        // The flag is added only on this branch; otherwise the bundle stays empty.
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    b = new b_2(av.a(context, l.a(bundle)).i());
                }
            }
        }
        return b;
    }

    @Override
    public void a(String origin, String name, Bundle params) {
        Bundle bundle2;
        // A null params argument becomes an empty Bundle, so the checks and the log call never
        // receive null.
        if (params == null) {
            bundle2 = new Bundle();
        } else {
            bundle2 = params;
        }
        // The three checks run left to right and stop at the first false; the event is logged only
        // if all three pass.
        if (com.google.firebase.analytics.connector.internal.b_2.a(origin)
                && com.google.firebase.analytics.connector.internal.b_2.a(name, bundle2)
                && com.google.firebase.analytics.connector.internal.b_2.a(origin, name, bundle2)) {
            this.c.logEventInternal(origin, name, bundle2);
        }
    }

    @Override
    public void a(String origin, String name, Object value) {
        // The property is set only if both checks pass, the second being skipped when the first
        // fails.
        if (com.google.firebase.analytics.connector.internal.b_2.a(origin)
                && com.google.firebase.analytics.connector.internal.b_2.a(origin, name)) {
            this.c.a(origin, name, value);
        }
    }
}
