/*
 * Checks that AppLogger forwards the user id to analytics and crash reports, sets the crash
 * report's user name from a crash key, and records logged errors both as a log line and as the
 * exception. The test runs under Robolectric, where the application's start has already set up the
 * logger.
 */
package com.alroto.jcb.jcbpart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.measurement.AppMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash and analytics logging (B12) after the application's start has set the logger up. */
@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Test
    public void userIdCrashKeysAndErrorsReachAnalyticsAndCrashReports() {
        AppLogger.setUserId(42);
        AppLogger.setCrashKey(42, "buyer@example.com");
        IllegalStateException error = new IllegalStateException("cart lost");
        AppLogger.logError("cart sync failed", error);

        // The user id is stored as the string "42" under the analytics property "_id".
        assertEquals("42", AppMeasurement.getInstance(RuntimeEnvironment.getApplication()).getUserProperties().get("_id"));
        assertEquals("42", Crashlytics.getUserIdentifier());
        assertEquals("buyer@example.com", Crashlytics.getUserName());
        // The error's message and the exception object are both recorded, the exception by
        // identity.
        assertTrue(Crashlytics.getLogs().contains("cart sync failed"));
        assertTrue(Crashlytics.getExceptions().contains(error));
    }
}
