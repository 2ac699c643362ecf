/*
 * Turns a fired alarm into a status bar notification whose title and text come from string extras
 * of the incoming intent. The notification's content intent relaunches SplashActivity. It is
 * posted under ZGcmIntentService.NOTIFICATION_ID and cancels itself when tapped.
 */
package com.evvetor.hoz;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Fired by the alarm that ZGcmIntentService sets. Posts the notification that the alarm's intent
 * describes; tapping it opens the app.
 */
public class ZNotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_TEXT = "notification_text";
    public static final String NOTIFICATION_TYPE = "notification_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = new Intent(context, SplashActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every notification
        // and updates it in place rather than creating new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(NOTIFICATION_TITLE))
                .setContentText(intent.getStringExtra(NOTIFICATION_TEXT))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, each new notification replaces the one already shown.
        manager.notify(ZGcmIntentService.NOTIFICATION_ID, builder.build());
    }
}
