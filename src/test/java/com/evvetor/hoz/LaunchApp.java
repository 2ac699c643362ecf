/*
 * Runs the app's start-up once under Robolectric and prints what the user would see. It stubs the
 * billing and download services and, if a zip is given, places it as the main expansion file. It
 * then creates and resumes the manifest's launcher activity with its asset path set and lets the
 * download service and the extraction run. Next it prints the splash's log, the extracted assets,
 * its status text and any dialog. If the splash started the game screen, that screen is created,
 * the four bridges are made and configured on it, and their states are printed.
 */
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/**
 * The start: does what Android and the engine do for the app, and prints what it shows.
 * Run with: mvn -B test -Dtest=LaunchApp [-Dobb=<a zip to use as the main expansion file>]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The Play Store's billing service, with two products.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // Any bindService call for this intent is answered with the InAppBillingStore binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"),
                new InAppBillingStore(app, "gems100", "100 Gems", "$0.99", "coins", "Coins", "$1.99"));

        // External storage, and the main expansion file where the Play Store puts it (-Dobb=<a zip>).
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir().getParentFile(), "sdcard").getPath());
        File assets = new File(app.getFilesDir(), "assets");
        // The marker the splash leaves in the assets folder after extraction: the expansion file
        // name, a dash and the expected size.
        File marker = new File(assets, ZHelper.getMainExpName(app) + "-" + ZHelper.getMainExpSize());
        String obb = System.getProperty("obb");
        if (obb != null) {
            // Without -Dobb no file is placed, so the splash takes its download path instead.
            Files.copy(Paths.get(obb), Paths.get(ZHelper.getMainExpPath(app)));
        }
        // The download service, as Android binds it when the splash connects.
        ServiceController<ZDownloaderService> downloader = Robolectric.buildService(ZDownloaderService.class).create();
        // The service is created first, so that the splash's bind to ZDownloaderService receives
        // this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ZDownloaderService.class),
                new ComponentName(app, ZDownloaderService.class), downloader.get().onBind(null));

        // The launcher opens the app; the engine sets the asset path before the splash is created.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry, which the cast below expects to be
        // SplashActivity or a subclass of it.
        ActivityController<? extends Activity> splashController = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        SplashActivity splash = (SplashActivity) splashController.get();
        splash.setAssetPath(assets.getPath());
        splashController.setup();
        // Reading the next started service consumes it. A non-null entry means the splash asked
        // for a download.
        if (shadowOf(app).getNextStartedService() != null) {
            // The splash started the download service: Android runs it.
            shadowOf(Looper.getMainLooper()).idle();
            // Delivers the start command the splash requested, after idling has let the queued
            // bind complete.
            downloader.startCommand(0, 1);
        }
        // Waits up to 400 rounds of 25 ms, 10 seconds in all, for the extraction thread to write
        // the marker. With no zip given, the loop never runs.
        for (int i = 0; obb != null && i < 400 && !marker.exists(); i++) {
            Thread.sleep(25);
        }
        // Two seconds of main-looper time run the posted status updates and the splash's delayed
        // start of the game screen, which SplashActivityTest finds at one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        for (LogItem item : ShadowLog.getLogsForTag("Zenia SplashActivity")) {
            System.out.println("Splash log: " + item.msg);
        }
        if (assets.exists()) {
            try (Stream<Path> files = Files.walk(assets.toPath())) {
                files.filter(Files::isRegularFile).forEach(f -> System.out.println("Asset: " + assets.toPath().relativize(f)));
            }
        }
        System.out.println("Splash shows: \"" + ((TextView) splash.findViewById(R.id.download_status)).getText() + "\"");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Splash dialog: " + shadowOf(dialog).getMessage());
        }
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash started: " + (started == null ? "nothing" : started.getComponent().getClassName()));
        // No game screen was started, for example after a failed download or an extraction error,
        // so there is nothing more to show.
        if (started == null) {
            return;
        }

        // Built from the splash's own intent and taken through create, start and resume.
        ZeniaActivity zenia = Robolectric.buildActivity(ZeniaActivity.class, started).setup().get();
        System.out.println("Game screen: " + zenia.getClass().getName() + ", resumed");

        // The engine makes its bridges on the game screen.
        ZAdBridge ads = new ZAdBridge(zenia);
        ZStoreBridge store = new ZStoreBridge(zenia);
        ZFacebookBridge facebook = new ZFacebookBridge(zenia);
        ZSystemBridge system = new ZSystemBridge(zenia);
        // Called by hand, because the game screen's create has already run and only later hooks
        // are passed on to helpers.
        ads.onCreate();
        store.onCreate();
        facebook.onCreate();
        system.onCreate();
        ads.configure(new String[]{"zone1"});
        // Runs the work that configure posted to the main thread before the bridge states are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("ZAdBridge.hasAds: " + ads.hasAds());
        System.out.println("ZStoreBridge.isServiceConnected: " + store.isServiceConnected());
        System.out.println("ZFacebookBridge.loggedIn: " + facebook.loggedIn());
        System.out.println("ZSystemBridge.getLanguages: " + Arrays.toString(system.getLanguages()));
    }
}
