/*
 * Relays a refreshed Firebase Instance ID token to the app by sending it as the "token" extra of a
 * local "registrationComplete" broadcast.
 */
package com.alroto.jcb.jcbpart.fcm.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alroto.jcb.jcbpart.util.AppUtils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String logTag = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // The token is fetched again from FirebaseInstanceId instead of being passed in, so the
        // value read here is the current one.
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppUtils.logMessage("fcmToken" + refreshedToken);

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // process for the "registrationComplete" action get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
}
