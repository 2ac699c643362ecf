// Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers). Nothing needs
// setting up here, and no server is reached.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * Does nothing here; the SDK initializes itself.
     */
    public static void sdkInitialize(Context context) {
    }
}
