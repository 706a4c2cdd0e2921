// Stands in for the analytics connector's internal allow checks, under the obfuscated name b_2:
// which origins, events, parameters and user properties another Firebase library may log.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class b_2 {
    // Origins of the analytics library itself.
    private static final List<String> reservedOrigins = Arrays.asList("auto", "app", "am");
    // Events and parameters that only the analytics library logs.
    private static final List<String> reservedEvents = Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd", "app_open");
    private static final List<String> reservedParams = Arrays.asList("_r", "_dbg");
    // User properties that only the analytics library sets.
    private static final List<String> reservedUserProperties = Arrays.asList("firebase_last_notification",
            "first_open_time", "first_visit_time", "last_deep_link_referrer", "user_id",
            "first_open_after_install", "lifetime_user_engagement", "_fot", "_fvt", "_ldl", "_id", "_fi", "_lte");
    private static final List<String> reservedUserPropertyPatterns = Arrays.asList("^_ltv_[A-Z]{3}$", "^_cc[1-5]{1}$");

    private b_2() {
    }

    public static boolean a(String origin) {
        return !reservedOrigins.contains(origin);
    }

    public static boolean a(String name, Bundle params) {
        if (reservedEvents.contains(name)) {
            return false;
        }
        return params == null || !hasReservedParam(params);
    }

    /**
     * A campaign event ("_cmp") passes only from messaging or dynamic links, tagged with the one it
     * came from; every other event passes.
     */
    public static boolean a(String origin, String name, Bundle params) {
        if (!"_cmp".equals(name)) {
            return true;
        }
        if (!a(origin) || params == null || hasReservedParam(params)) {
            return false;
        }
        if ("fcm".equals(origin) || "fdl".equals(origin)) {
            params.putString("_cis", origin + "_integration");
            return true;
        }
        return false;
    }

    public static boolean a(String origin, String name) {
        if ("_ce1".equals(name) || "_ce2".equals(name)) {
            return "fcm".equals(origin) || "frc".equals(origin);
        }
        if ("_ln".equals(name)) {
            return "fcm".equals(origin) || "fiam".equals(origin);
        }
        if (reservedUserProperties.contains(name)) {
            return false;
        }
        for (String pattern : reservedUserPropertyPatterns) {
            if (name.matches(pattern)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasReservedParam(Bundle params) {
        for (String param : reservedParams) {
            if (params.containsKey(param)) {
                return true;
            }
        }
        return false;
    }
}
