package com.evvetor.hoz;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands every GCM intent to ZGcmIntentService while holding a wake lock. The service releases that
 * lock through completeWakefulIntent.
 */
public class ZGcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that ZGcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                ZGcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
        // Marks the broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
