// Stands in for Play services' AppMeasurement (not served): keeps the events and user properties
// logged while measurement is enabled, so they can be read back, instead of uploading them.
// a(boolean) sets measurement enabled; a(origin, name, value) is setUserPropertyInternal.
package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurement {
    private final List<Bundle> events = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private boolean enabled;

    public AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    public static AppMeasurement getInstance(Context context) {
        return av.a(context, l.a(new Bundle())).i();
    }

    public synchronized void a(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Keeps a copy of the parameters with the origin under "_o" and the event name under "_n".
     */
    public synchronized void logEventInternal(String origin, String name, Bundle params) {
        if (enabled) {
            Bundle event = new Bundle(params);
            event.putString("_o", origin);
            event.putString("_n", name);
            events.add(event);
        }
    }

    public synchronized void a(String origin, String name, Object value) {
        if (enabled) {
            userProperties.put(name, value);
        }
    }

    public synchronized List<Bundle> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, Object> getUserProperties() {
        return new HashMap<>(userProperties);
    }
}
