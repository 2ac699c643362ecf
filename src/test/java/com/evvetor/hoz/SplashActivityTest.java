/*
 * Drives SplashActivity through each start-up path with Robolectric: expansion file already
 * extracted, present but not yet extracted, unreadable, and missing so that ZDownloaderService
 * must fetch it. Each test first sets up external storage and computes the expansion path and the
 * extraction marker. It then builds the splash with its asset path set before setup and idles the
 * main looper for the posts and delays the splash relies on. Extraction runs off the main thread,
 * so tests that wait for it poll the marker or the dialog with short sleeps.
 */
package com.evvetor.hoz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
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

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;
    private File assets;
    private File obb;
    private File marker;

    @Before
    public void mountExternalStorage() {
        app = RuntimeEnvironment.getApplication();
        // Adds an external storage directory under the app's data folder, as LaunchApp does,
        // before any splash starts.
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir().getParentFile(), "sdcard").getPath());
        assets = new File(app.getFilesDir(), "assets");
        obb = new File(ZHelper.getMainExpPath(app));
        // Built the same way as in LaunchApp: the expansion file name, a dash and ZHelper's
        // expected size.
        marker = new File(assets, ZHelper.getMainExpName(app) + "-" + ZHelper.getMainExpSize());
    }

    /** Creates and resumes the splash, the asset path set first as the engine sets it. */
    private <T extends SplashActivity> ActivityController<T> startSplash(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type);
        // Set on the built but not yet created activity, because setup runs its create and resume.
        controller.get().setAssetPath(assets.getPath());
        return controller.setup();
    }

    private SplashActivity startSplash() {
        return startSplash(SplashActivity.class).get();
    }

    private void writeObbZip(byte[] content) throws Exception {
        // Overwrites any earlier file at the expansion path with a zip holding a single entry,
        // data/level1.bin.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("data/level1.bin"));
            zip.write(content);
        }
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown since the last reset.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The splash, with each text that its status line shows recorded. */
    public static class WatchedSplash extends SplashActivity {
        /**
         * Synchronized because the list is filled on whichever thread sets the text and is read by
         * the test thread.
         */
        final List<String> statusTexts = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void setContentView(int layout) {
            // The watcher is added right after inflation, so even the first status text is
            // recorded.
            super.setContentView(layout);
            ((TextView) findViewById(R.id.download_status)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    statusTexts.add(text.toString());
                }

                public void afterTextChanged(Editable text) {
                }
            });
        }
    }

    @Test
    public void resumedSplashOpensGameScreenAfterOneSecondAndFinishes() throws Exception {
        writeObbZip(new byte[1]);
        assets.mkdirs();
        // With the marker already present, the splash skips extraction and only waits before
        // opening the game.
        marker.createNewFile();
        SplashActivity splash = startSplash();
        // At 900 ms nothing has been started yet; the next 100 ms cross the one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(ZeniaActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void presentExpansionFileIsExtractedOnceThenMarked() throws Exception {
        // 32 MB, so that the extraction is still busy when the splash's polling thread first looks.
        byte[] level = new byte[1 << 25];
        // A fixed seed gives the same bytes on every run, and the extracted copy is compared
        // against them.
        new Random(1).nextBytes(level);
        writeObbZip(level);

        WatchedSplash splash = startSplash(WatchedSplash.class).get();
        // Polls up to 200 times at 25 ms, 5 seconds in all, for the extraction thread to write the
        // marker.
        for (int i = 0; i < 200 && !marker.exists(); i++) {
            Thread.sleep(25);
        }
        assertTrue(marker.exists());
        // Runs the posted status updates and the one-second delay before the game screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Posts made before the view is attached may run after later ones, so only presence is checked.
        assertTrue(splash.statusTexts.toString(), splash.statusTexts.stream().anyMatch(t -> t.matches("Extracting Assets \\d+%")));
        assertTrue(splash.statusTexts.contains(""));
        File extracted = new File(assets, "data/level1.bin");
        assertArrayEquals(level, Files.readAllBytes(extracted.toPath()));
        assertEquals(ZeniaActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With the marker present, a later start extracts nothing and still opens the game.
        extracted.delete();
        // The deleted file staying absent shows that the marker alone prevents a second
        // extraction.
        SplashActivity again = startSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(extracted.exists());
        assertEquals(ZeniaActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expansionFileThatIsNoZipShowsErrorWhoseOkFinishes() throws Exception {
        Files.write(obb.toPath(), "not a zip".getBytes());
        // A file that is not a zip fails while the splash starts, so the dialog is already there
        // right after setup.
        SplashActivity splash = startSplash();

        assertTrue(dialogMessage(), dialogMessage().startsWith("Problem extracting assets. Error: "));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // A zip whose data is damaged fails on zip4j's thread: the same error, no game and no marker.
        writeObbZip(new byte[1000]);
        byte[] damaged = Files.readAllBytes(obb.toPath());
        damaged[50] ^= 1;
        Files.write(obb.toPath(), damaged);
        // Clears the first dialog so the wait below sees only the new one.
        ShadowAlertDialog.reset();
        SplashActivity again = startSplash();
        // Each round sleeps 25 ms for the extraction thread, then runs a second of looper time so
        // that its posted error reaches the screen.
        for (int i = 0; i < 200 && dialogMessage() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(dialogMessage(), dialogMessage().startsWith("Problem extracting assets. Error: "));
        assertNull(shadowOf(again).getNextStartedActivity());
        // A failed extraction must not leave the marker, otherwise a later start would skip
        // extraction.
        assertFalse(marker.exists());
    }

    @Test
    public void missingExpansionFileIsDownloadedAndItsStateAndProgressShow() throws Exception {
        // The service is built before the splash, so the splash's bind is answered with this
        // binder.
        ServiceController<ZDownloaderService> service = Robolectric.buildService(ZDownloaderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ZDownloaderService.class),
                new ComponentName(app, ZDownloaderService.class), service.get().onBind(null));

        // No expansion file is written here, so the splash asks for a download.
        ActivityController<SplashActivity> controller = startSplash(SplashActivity.class);
        SplashActivity splash = controller.get();
        assertEquals(ZDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // The splash became the service's client once the bind completed.
        assertTrue(ShadowLog.getLogsForTag("DownloaderService").stream().anyMatch(l -> l.msg.equals("client updated")));
        // Left and come back to, the splash connects to the service again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowLog.getLogsForTag("DownloaderService").stream().filter(l -> l.msg.equals("client updated")).count());
        assertTrue(ShadowLog.getLogsForTag("DownloaderService").stream().anyMatch(l -> l.msg.equals("download flags 1")));

        // The start command ends in the unlicensed failure state, and the splash shows it in a
        // dialog.
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download assets failed. Error code: " + IDownloaderClient.STATE_FAILED_UNLICENSED, dialogMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a failed download, the game screen is never opened.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The client stub is private, so reflection is used to reach it and send a progress
        // message the way the service would.
        Field stubField = SplashActivity.class.getDeclaredField("mDownloaderClientStub");
        stubField.setAccessible(true);
        ((IStub) stubField.get(splash)).getMessenger().send(Message.obtain(null,
                DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, new DownloadProgressInfo(10485760, 1572864, 125000)));
        shadowOf(Looper.getMainLooper()).idle();
        // 1572864 of 10485760 bytes is 15%, or 1.50MB of 10.00MB, and 125000 ms is 2:05.
        assertEquals("Downloading Assets: 15% (1.50MB / 10.00MB) - 2:05 remaining",
                ((TextView) splash.findViewById(R.id.download_status)).getText().toString());
    }

    @Test
    public void alarmRestartsDownloadOnlyWhileExpansionFileIsMissing() throws Exception {
        // Without an expansion file, the alarm receiver starts the download service.
        app.sendBroadcast(new Intent(app, ZAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ZDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        writeObbZip(new byte[1]);
        app.sendBroadcast(new Intent(app, ZAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the zip exists, the receiver starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void secondCompletedReportStartsNoSecondExtraction() throws Exception {
        SplashActivity splash = startSplash();
        writeObbZip(new byte[1]);
        // The first report starts extraction; the second finds it running, so the bail message is
        // logged exactly once.
        splash.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        splash.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(1, ShadowLog.getLogsForTag("Zenia SplashActivity").stream()
                .filter(l -> l.msg.equals("Already unzipping, bail")).count());
    }

    @Test
    public void bothCellularPermissionPausesEndInWifiMessage() {
        SplashActivity splash = startSplash();
        for (int state : new int[]{IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION,
                IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION}) {
            // Reset on each round, so the asserted message comes from this state's dialog.
            ShadowAlertDialog.reset();
            splash.onDownloadStateChanged(state);
            assertEquals("Please enable Wi-Fi to download additional game resources!", dialogMessage());
        }
    }
}
