// Stands in for Fabric's Crashlytics (not served), with the names AppLogger calls:
// setUserIdentifier, setUserName, log and logException. It keeps
// the crash keys, log lines and exceptions for the process and writes them to logcat.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    private static final String logTag = "Crashlytics";
    private static final List<String> logs = new ArrayList<>();
    private static final List<Throwable> exceptions = new ArrayList<>();
    private static String userIdentifier;
    private static String userName;

    private Crashlytics() {
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }

    public static synchronized void log(String message) {
        logs.add(message);
        Log.i(logTag, message);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(logTag, "user " + userIdentifier + " (" + userName + ")", throwable);
    }

    public static synchronized String getUserIdentifier() {
        return userIdentifier;
    }

    public static synchronized String getUserName() {
        return userName;
    }

    public static synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public static synchronized List<Throwable> getExceptions() {
        return new ArrayList<>(exceptions);
    }
}
