/*
 * Handles GCM intents delivered by ZGcmBroadcastReceiver on the IntentService worker thread. Send
 * errors and deleted-message notices are only logged, while a regular message with a message extra
 * becomes a broadcast to ZNotificationPublisher, set on an alarm one second later. Once filtering
 * ends, the wake lock taken by the receiver is released.
 */
package com.evvetor.hoz;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class ZGcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "Zenia ZGcmIntentService";
    NotificationCompat.Builder builder;

    public ZGcmIntentService() {
        super("ZGcmIntentService");
    }

    private NotificationManager mNotificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips all handling but still reaches the wake-lock release.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
			 * Filter messages based on message type and ignore any message
			 * types that are not recognized.
			 */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: "
                        + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        ZGcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extras) {
        String msg = extras.getString("message");

        // Messages without a message extra schedule nothing.
        if (msg != null) {
            Intent intent = new Intent(this, ZNotificationPublisher.class);
            intent.putExtra(ZNotificationPublisher.NOTIFICATION_TITLE, "Heroes of Zenia");
            intent.putExtra(ZNotificationPublisher.NOTIFICATION_TEXT, msg);
            intent.putExtra(ZNotificationPublisher.NOTIFICATION_TYPE, "notification");

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a message
            // arriving before the previous alarm fires replaces its text, and setting the alarm
            // again replaces the earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Elapsed time since boot plus 1000 ms; the WAKEUP type wakes the device when the
            // alarm fires.
            long futureInMillis = SystemClock.elapsedRealtime() + 1000;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
    }
}
