package com.evvetor.hoz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStore;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does what Android and the engine do for the app, and prints what it shows.
 * Run with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The Play Store's billing service, with two products.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"),
                new InAppBillingStore(app, "gems100", "100 Gems", "$0.99", "coins", "Coins", "$1.99"));

        // The launcher opens the app; the engine sets the asset path before the splash is created.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splashController = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        SplashActivity splash = (SplashActivity) splashController.get();
        splash.setAssetPath(new File(app.getFilesDir(), "assets").getPath());
        splashController.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Splash shows: \"" + ((TextView) splash.findViewById(R.id.download_status)).getText() + "\"");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Splash dialog: " + shadowOf(dialog).getMessage());
        }
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash started: " + (started == null ? "nothing" : started.getComponent().getClassName()));
        if (started == null) {
            return;
        }

        ZeniaActivity zenia = Robolectric.buildActivity(ZeniaActivity.class, started).setup().get();
        System.out.println("Game screen: " + zenia.getClass().getName() + ", resumed");

        // The engine makes its bridges on the game screen.
        ZAdBridge ads = new ZAdBridge(zenia);
        ZStoreBridge store = new ZStoreBridge(zenia);
        ZFacebookBridge facebook = new ZFacebookBridge(zenia);
        ZSystemBridge system = new ZSystemBridge(zenia);
        ads.onCreate();
        store.onCreate();
        facebook.onCreate();
        system.onCreate();
        ads.configure(new String[]{"zone1"});
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("ZAdBridge.hasAds: " + ads.hasAds());
        System.out.println("ZStoreBridge.isServiceConnected: " + store.isServiceConnected());
        System.out.println("ZFacebookBridge.loggedIn: " + facebook.loggedIn());
        System.out.println("ZSystemBridge.getLanguages: " + Arrays.toString(system.getLanguages()));
    }
}
