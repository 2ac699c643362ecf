// Stand-in for Supersonic's factory: it hands out the one Supersonic.
package com.supersonic.mediationsdk.sdk;

public final class SupersonicFactory {
    private static Supersonic instance;

    private SupersonicFactory() {
    }

    public static synchronized Supersonic getInstance() {
        if (instance == null) {
            instance = new Supersonic();
        }
        return instance;
    }
}
