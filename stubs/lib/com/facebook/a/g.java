// Stands in for the Facebook SDK's AppEventsLogger (not served), under the obfuscated names
// SplashActivity calls: g.a(context) = newLogger(context), a(name) = logEvent(name). The events
// are kept for the process, with the package that logged them, and written to logcat.
package com.facebook.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class g {
    private static final List<String> loggedEvents = new ArrayList<>();
    private final String packageName;

    private g(String packageName) {
        this.packageName = packageName;
    }

    public static g a(Context context) {
        return new g(context.getPackageName());
    }

    public void a(String eventName) {
        synchronized (loggedEvents) {
            loggedEvents.add(eventName);
        }
        Log.i("AppEvents", packageName + ": " + eventName);
    }

    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
