/*
 * Checks the path of a push message. The GCM receiver starts ZGcmIntentService under a wake lock,
 * and the service schedules a one-second wakeup alarm whose pending intent carries the
 * notification text. Firing that alarm makes ZNotificationPublisher post a notification that opens
 * SplashActivity. The deliver helper runs the receiver and then the service, checking the wake
 * lock around them, and the tests inspect the alarms and the posted notification.
 */
package com.evvetor.hoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    /** GCM delivers a message with these extras; Android runs the service that the receiver starts. */
    private void deliver(String... extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Extras come as name, value pairs; an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        // Sent as an ordered broadcast to the app's package, and idling the main looper then runs
        // the receiver for this action.
        app.sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZGcmIntentService.class.getName(), started.getComponent().getClassName());
        // The wake lock is held while the service is pending and must be released once the service
        // has handled the intent.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The handler runs directly on the test thread, so its effects are in place when the next
        // line checks them.
        Robolectric.buildService(ZGcmIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messageBecomesNotificationOneSecondLater() throws Exception {
        deliver("message", "Hello");
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The clock does not move between scheduling and this check, so the trigger time is
        // exactly now plus 1000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());

        // Fires the alarm's broadcast by hand instead of advancing time.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(ZGcmIntentService.NOTIFICATION_ID);
        assertEquals("Heroes of Zenia", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void secondMessageReplacesFirstOnesTextAndAlarm() {
        deliver("message", "Hello");
        deliver("message", "Again");
        // The second message replaces the first alarm rather than adding a second one, and the
        // remaining alarm carries the newer text.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("Again", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getStringExtra(ZNotificationPublisher.NOTIFICATION_TEXT));
    }

    @Test
    public void errorsDeletionsAndMessagesWithoutTextScheduleNothing() {
        // An error type, a deletion type and a message with no message extra; none of them may
        // leave an alarm.
        deliver("message_type", "send_error", "message", "x");
        deliver("message_type", "deleted_messages", "message", "x");
        deliver("title", "no text");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
