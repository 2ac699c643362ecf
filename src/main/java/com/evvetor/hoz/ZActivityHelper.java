/*
 * Base for the engine's bridges on an activity. The constructor that takes an activity keeps it
 * and, for a ZeniaActivity, registers the helper so that activity's lifecycle and result callbacks
 * reach these hooks. The hooks are all empty here, for subclasses to override.
 */
package com.evvetor.hoz;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the bridges that the engine makes on its activity. The activity's lifecycle reaches
 * them through the hooks below: a ZeniaActivity hands them on to each helper made with it.
 */
public class ZActivityHelper {
    protected Activity activity;

    /**
     * Leaves activity null and registers with no activity.
     */
    public ZActivityHelper() {
    }

    public ZActivityHelper(Activity activity) {
        this.activity = activity;
        if (activity instanceof ZeniaActivity) {
            ((ZeniaActivity) activity).addHelper(this);
        }
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
