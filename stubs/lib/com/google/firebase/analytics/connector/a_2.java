// Stands in for Firebase's AnalyticsConnector, under the obfuscated name a_2: logs an event
// (a(origin, name, Bundle)) and sets a user property (a(origin, name, Object)).
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface a_2 {

    void a(String origin, String name, Bundle params);

    void a(String origin, String name, Object value);
}
