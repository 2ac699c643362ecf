// Stand-in for the AdColony ad service: it keeps the configured zones and listeners and logs
// each call (tag "AdColony"); no ad is fetched or shown.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdColony {
    static final Set<String> zones = new HashSet<String>();
    static final List<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>();
    static final String TAG = "AdColony";

    private AdColony() {
    }

    public static void configure(Activity activity, String options, String appId, String... zoneIds) {
        zones.addAll(Arrays.asList(zoneIds));
        Log.i(TAG, "configure " + appId + " zones " + zones);
    }

    public static String statusForZone(String zone) {
        // This stub gives only "active" or "invalid". AdColony can also report states such as
        // "loading" or "off".
        return zones.contains(zone) ? "active" : "invalid";
    }

    public static void setCustomID(String id) {
        Log.i(TAG, "setCustomID " + id);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        listeners.add(listener);
    }

    public static void resume(Activity activity) {
        Log.i(TAG, "resume");
    }

    public static void pause() {
        Log.i(TAG, "pause");
    }
}
