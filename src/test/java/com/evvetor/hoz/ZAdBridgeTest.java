/*
 * Tests ZAdBridge on a real game screen, with the engine callbacks recorded by a subclass and the
 * effects checked through the ad services' log lines via ZeniaActivityTest.logged. Before
 * configure, showing ads does nothing, and only AdColony follows the screen's pause and resume.
 * Configure's work is posted and runs when the main looper is idled; it sets the zones, applies
 * any custom id and initialises Supersonic once. After that, shows call back in the order opened,
 * shown, closed.
 */
package com.evvetor.hoz;

import static com.evvetor.hoz.ZeniaActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZAdBridgeTest {
    /** The engine's side of ZAdBridge: its callbacks are recorded. */
    static class EngineAds extends ZAdBridge {
        /**
         * Callback names in call order; the tests compare the whole list.
         */
        final List<String> calls = new ArrayList<>();

        EngineAds(Activity activity) {
            super(activity);
        }

        @Override
        public void adOpened() {
            calls.add("opened");
        }

        @Override
        public void adClosed() {
            calls.add("closed");
        }

        @Override
        public void adShown(boolean completed) {
            calls.add("shown " + completed);
        }
    }

    private ActivityController<ZeniaActivity> screen;
    private EngineAds ads;

    @Before
    public void makeBridgeOnGameScreen() {
        screen = Robolectric.buildActivity(ZeniaActivity.class).setup();
        // Made after setup, so its onCreate is called by hand. The constructor registers it with
        // the screen, so later pause and resume calls reach it.
        ads = new EngineAds(screen.get());
        ads.onCreate();
    }

    private void configure() {
        ads.configure(new String[]{"zoneA", "zoneB"});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customIdReachesBothServicesAndEmptyIdsAreIgnored() {
        ads.setCustomId("player7");
        // Empty and null ids are ignored and leave player7 in place, so only one setCustomID line
        // is logged.
        ads.setCustomId("");
        ads.setCustomId(null);
        configure();
        assertTrue(logged("AdColony", "setCustomID player7"));
        assertEquals(1, ShadowLog.getLogsForTag("AdColony").stream().filter(l -> l.msg.startsWith("setCustomID")).count());
        // The id set before configure is passed to both Supersonic initialisations.
        assertTrue(logged("Supersonic", "initOfferwall YOUR_SUPERSONIC_APP_KEY user player7"));
        assertTrue(logged("Supersonic", "initRewardedVideo YOUR_SUPERSONIC_APP_KEY user player7"));
    }

    @Test
    public void configureSetsZonesAndMakesAdsAvailable() {
        assertFalse(ads.hasAds());
        configure();
        assertEquals("active", ads.statusForZone("zoneA"));
        // Zones outside the configured list report invalid.
        assertEquals("invalid", ads.statusForZone("zoneX"));
        assertTrue(ads.hasAds());
    }

    @Test
    public void supersonicIsInitialisedOnceHoweverOftenConfigureRuns() {
        configure();
        configure();
        // A second configure must not initialise Supersonic again.
        assertEquals(1, ShadowLog.getLogsForTag("Supersonic").stream().filter(l -> l.msg.startsWith("initOfferwall")).count());
        assertEquals(1, ShadowLog.getLogsForTag("Supersonic").stream().filter(l -> l.msg.startsWith("initRewardedVideo")).count());
    }

    @Test
    public void showAdSuppressesUserLeaveAndPlaysRewardedVideo() {
        ads.showAd();
        ads.showOfferwall();
        // Before configure, showAd neither suppresses the screen's user-leave handling nor calls
        // the engine.
        assertFalse(screen.get().getSuppressUserLeave());
        assertEquals(Arrays.asList(), ads.calls);

        configure();
        ads.showAd();
        assertTrue(screen.get().getSuppressUserLeave());
        // Once configured, the rewarded video plays through and reports completion between open
        // and close.
        assertEquals(Arrays.asList("opened", "shown true", "closed"), ads.calls);
    }

    @Test
    public void offerwallOpensAndCloses() {
        configure();
        ads.showOfferwall();
        assertTrue(logged("Supersonic", "offerwall opened"));
        assertTrue(logged("Supersonic", "offerwall closed"));
    }

    @Test
    public void adColonyRewardReachesAdShown() {
        configure();
        ads.showAdColonyAd();
        // An AdColony ad reports only its reward, with no open or close callbacks.
        assertEquals(Arrays.asList("shown true"), ads.calls);
    }

    @Test
    public void screenResumeAndPauseReachAdServices() {
        screen.pause().resume();
        assertTrue(logged("AdColony", "pause"));
        assertTrue(logged("AdColony", "resume"));
        // Supersonic is paused and resumed only after configure has initialised it.
        assertFalse(logged("Supersonic", "onResume"));

        configure();
        screen.pause().resume();
        assertTrue(logged("Supersonic", "onPause"));
        assertTrue(logged("Supersonic", "onResume"));
    }
}
