// Stands in for Firebase Analytics' FirebaseAnalytics (not served): the user id goes to the
// measurement stand-in as the "_id" user property, as the real library stores it.
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;
    private final AppMeasurement appMeasurement;

    private FirebaseAnalytics(AppMeasurement appMeasurement) {
        this.appMeasurement = appMeasurement;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics(AppMeasurement.getInstance(context));
                }
            }
        }
        return instance;
    }

    public void setUserId(String id) {
        appMeasurement.a("app", "_id", id);
    }
}
