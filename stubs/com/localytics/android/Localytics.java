// Stand-in for the Localytics analytics SDK: each call writes one log line (tag "Localytics")
// with its values and the current customer id. Nothing is uploaded.
package com.localytics.android;

import android.util.Log;

import java.util.Map;

public final class Localytics {
    static final String TAG = "Localytics";
    private static String customerId;

    private Localytics() {
    }

    public static void registerPush(String senderId) {
        log("registerPush " + senderId);
    }

    public static void setCustomerId(String id) {
        customerId = id;
        log("setCustomerId " + id);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        log("tagEvent " + event + " " + attributes);
    }

    public static void tagEvent(String event, Map<String, String> attributes, long value) {
        log("tagEvent " + event + " " + attributes + " value " + value);
    }

    static void log(String message) {
        Log.i(TAG, message + " (customer " + customerId + ")");
    }
}
