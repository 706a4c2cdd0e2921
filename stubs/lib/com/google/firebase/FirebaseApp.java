// Stands in for Firebase's FirebaseApp (Firebase 16/17 is not served): the default app of the
// process, whether it is the default one (d() = isDefaultApp()) and its data-collection default,
// read from the manifest's "firebase_data_collection_default_enabled" meta-data (true when absent).
package com.google.firebase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static FirebaseApp defaultApp;
    private final Context applicationContext;
    private final String name;

    private FirebaseApp(Context applicationContext, String name) {
        this.applicationContext = applicationContext;
        this.name = name;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext(), DEFAULT_APP_NAME);
        }
        return defaultApp;
    }

    public boolean d() {
        return DEFAULT_APP_NAME.equals(name);
    }

    public boolean isDataCollectionDefaultEnabled() {
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || info.metaData.getBoolean("firebase_data_collection_default_enabled", true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
