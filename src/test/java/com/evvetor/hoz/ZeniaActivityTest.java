/*
 * Checks ZeniaActivity's lifecycle hooks with Robolectric. A subclass records the zOn* calls the
 * engine would receive, and analytics are checked through log lines tagged Localytics. The
 * suppressUserLeave flag is followed through starts-for-result and through a pause and resume. The
 * last test shows that a ZActivityHelper built on the activity receives its pause, resume, destroy
 * and result callbacks without any explicit registration. The logged helper is shared with
 * ZSystemBridgeTest.
 */
package com.evvetor.hoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZeniaActivityTest {
    /** The game screen with the engine's side played: each zOn* call is recorded. */
    public static class EngineZenia extends ZeniaActivity {
        /**
         * Entries are kept in call order, so a recreate can be checked as one sequence. Pause and
         * resume are not overridden, so they never appear.
         */
        final List<String> engineCalls = new ArrayList<>();

        @Override
        public void zOnCreate() {
            engineCalls.add("create");
        }

        @Override
        public void zOnStart() {
            engineCalls.add("start");
        }

        @Override
        public void zOnStop() {
            engineCalls.add("stop");
        }

        @Override
        public void zOnDestroy() {
            engineCalls.add("destroy");
        }
    }

    /**
     * Returns true when any message logged under tag contains text. Logs build up within a test,
     * so earlier lines still count until ShadowLog.clear.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void lifecycleReachesEngineAnalyticsAndResetsUserLeave() {
        ActivityController<EngineZenia> controller = Robolectric.buildActivity(EngineZenia.class).setup();
        EngineZenia zenia = controller.get();
        // Setup alone must log the push registration and a session opened under the activity's
        // simple class name.
        assertTrue(logged("Localytics", "registerPush YOUR_GCM_SENDER_ID"));
        assertTrue(logged("Localytics", "open session EngineZenia"));

        // The flag is raised by hand; the pause and resume must then clear it, and the pause must
        // close the session.
        zenia.setSuppressUserLeave(true);
        controller.pause().resume();
        assertFalse(zenia.getSuppressUserLeave());
        assertTrue(logged("Localytics", "close session EngineZenia"));

        // Cleared so that the count of open lines below covers only the recreate.
        ShadowLog.clear();
        controller.recreate();
        // recreate replaces the activity with a new instance, but zenia still points at the old
        // one. The old instance's list therefore holds create and start from setup and stop and
        // destroy from the recreate.
        assertEquals(Arrays.asList("create", "start", "stop", "destroy"), zenia.engineCalls);
        // Exactly one open line after the clear, so the recreate opens a single session.
        assertEquals(1, ShadowLog.getLogsForTag("Localytics").stream().filter(l -> l.msg.startsWith("open")).count());
    }

    @Test
    public void startingForResultSuppressesUserLeave() throws Exception {
        ZeniaActivity zenia = Robolectric.buildActivity(ZeniaActivity.class).setup().get();
        // Each of the three start-for-result overloads must raise the flag by itself, so the flag
        // is reset before each one.
        zenia.startActivityForResult(new Intent("a"), 1);
        assertTrue(zenia.getSuppressUserLeave());

        zenia.setSuppressUserLeave(false);
        zenia.startActivityForResult(new Intent("b"), 2, new Bundle());
        assertTrue(zenia.getSuppressUserLeave());

        zenia.setSuppressUserLeave(false);
        // From API 31 a PendingIntent needs FLAG_IMMUTABLE or FLAG_MUTABLE, so one is given.
        PendingIntent pending = PendingIntent.getActivity(zenia, 0, new Intent("c"), PendingIntent.FLAG_IMMUTABLE);
        zenia.startIntentSenderForResult(pending.getIntentSender(), 3, null, 0, 0, 0);
        assertTrue(zenia.getSuppressUserLeave());
    }

    @Test
    public void engineAnalyticsAreTagged() {
        ZeniaActivity zenia = Robolectric.buildActivity(ZeniaActivity.class).setup().get();
        zenia.setLocalyticsUserId("player7");
        // Attributes arrive as a flat key, value array and are logged as a map in the same order.
        // A null array logs as an empty map, and every event carries the customer id set above.
        zenia.trackLocalyticsEvent("level_up", new String[]{"level", "3", "hero", "ann"});
        zenia.trackLocalyticsEvent("quit", null);
        // The purchase logs its value, 99, after the attributes.
        zenia.trackLocalyticsPurchase("gems", new String[]{"pack", "big"}, 99);

        assertTrue(logged("Localytics", "setCustomerId player7"));
        assertTrue(logged("Localytics", "tagEvent level_up {level=3, hero=ann} (customer player7)"));
        assertTrue(logged("Localytics", "tagEvent quit {} (customer player7)"));
        assertTrue(logged("Localytics", "tagEvent gems {pack=big} value 99 (customer player7)"));
    }

    @Test
    public void bridgeMadeOnScreenGetsItsLifecycleAndResults() {
        ActivityController<ZeniaActivity> controller = Robolectric.buildActivity(ZeniaActivity.class).setup();
        List<String> calls = new ArrayList<>();
        // The helper is never registered explicitly; building it on the activity must be enough
        // for the activity to forward its callbacks.
        new ZActivityHelper(controller.get()) {
            @Override
            public void onResume() {
                calls.add("resume");
            }

            @Override
            public void onPause() {
                calls.add("pause");
            }

            @Override
            public void onDestroy() {
                calls.add("destroy");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode + " " + resultCode);
            }
        };
        // Supplies the first pause and resume of the expected list.
        controller.pause().resume();
        Intent picker = new Intent("x");
        controller.get().startActivityForResult(picker, 7);
        // Routes the result to onActivityResult with request code 7 and result code 5, recorded as
        // result 7 5.
        shadowOf(controller.get()).receiveResult(picker, 5, null);
        // stop is not overridden, so only pause and destroy are recorded here.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "result 7 5", "pause", "destroy"), calls);
    }
}
