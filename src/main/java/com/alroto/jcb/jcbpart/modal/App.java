package com.alroto.jcb.jcbpart.modal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alroto.jcb.jcbpart.network.ApiClient;
import com.alroto.jcb.jcbpart.util.AppLogger;

/**
 * The application. Keeps the application context and the activity in front (each activity sets
 * itself in onResume), and starts the server client and the logger before any screen runs.
 */
public class App extends Application {
    private static App instance;
    private Activity activity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiClient.getInstance(this);
        AppLogger.init(this);
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
