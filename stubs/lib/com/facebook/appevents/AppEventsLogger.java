// Stands in for the Facebook SDK's AppEventsLogger (not served), with the names SplashActivity
// calls: newLogger(context) and logEvent(name). The events
// are kept for the process, with the package that logged them, and written to logcat.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> loggedEvents = new ArrayList<>();
    private final String packageName;

    private AppEventsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logEvent(String eventName) {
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
