/*
 * Static front for Firebase Analytics and Crashlytics: init stores the analytics instance, after
 * which user ids, crash identifiers and exceptions are forwarded.
 */
package com.alroto.jcb.jcbpart.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppLogger {

    private static FirebaseAnalytics analytics;

    private AppLogger() {

    }

    public static void init(Context context) {
        // Double-checked locking means only the first call creates the instance, and later
        // contexts are ignored.
        if (analytics == null) {
            synchronized (AppLogger.class) {
                if (analytics == null) {
                    analytics = FirebaseAnalytics.getInstance(context);
                }
            }
        }
    }

    public static void setUserId(int id) {
        // init must have run first, since analytics stays null until then.
        analytics.setUserId(String.valueOf(id));
    }

    public static void setCrashKey(int userId, String userName) {
        Crashlytics.setUserIdentifier(String.valueOf(userId));
        Crashlytics.setUserName(userName);
    }

    public static void logError(String message, Throwable throwable) {
        Crashlytics.log(message);
        Crashlytics.logException(throwable);
    }

    public static void logError(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
