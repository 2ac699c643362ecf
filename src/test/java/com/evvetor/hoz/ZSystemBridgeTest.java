/*
 * Checks ZSystemBridge's device and account services on a ZeniaActivity that is built and set up
 * for each test. Robolectric shadows supply the build fields, memory figures, backup manager and
 * log that the bridge reads or writes. Most tests call one bridge method and check a shadow. The
 * account test also runs ZBackupAgent over the preferences file that setCurrentAccount writes.
 */
package com.evvetor.hoz;

import static com.evvetor.hoz.ZeniaActivityTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ZSystemBridgeTest {
    private final ZeniaActivity zenia = Robolectric.buildActivity(ZeniaActivity.class).setup().get();
    private final ZSystemBridge system = new ZSystemBridge(zenia);

    @Test
    public void advertisingIdIsKeptAndTrackingEnabled() {
        system.onCreate();
        String id = system.getUniqueIdentifier();
        // isEmpty only shows that an id exists. Equality with a fresh bridge below shows the id is
        // stored, not made anew for each bridge.
        assertFalse(id.isEmpty());
        assertTrue(system.isAdvertisingTrackingEnabled());
        ZSystemBridge again = new ZSystemBridge(zenia);
        again.onCreate();
        assertEquals(id, again.getUniqueIdentifier());
    }

    @Test
    public void languagesAndDeviceFacts() {
        // Each row holds language, country and the expected code. Taiwan Chinese maps to zh-Hant,
        // mainland Chinese stays zh, and English drops its country to give en.
        String[][] expected = {{"en", "US", "en"}, {"zh", "TW", "zh-Hant"}, {"zh", "CN", "zh"}};
        for (String[] locale : expected) {
            // getLanguages is called after each setDefault, so it must read the default locale at
            // call time.
            Locale.setDefault(new Locale(locale[0], locale[1]));
            assertArrayEquals(new String[]{locale[2]}, system.getLanguages());
        }
        // The three getters are static and read the Build fields that these calls set.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Rocket 2");
        ShadowBuild.setVersionRelease("15");
        assertEquals(Arrays.asList("Acme", "Rocket 2", "15"), Arrays.asList(ZSystemBridge.getDeviceType(),
                ZSystemBridge.getDeviceModel(), ZSystemBridge.getSystemVersion()));
    }

    @Test
    public void openUrlStartsViewIntent() {
        system.openURL("https://example.org/news");
        Intent view = shadowOf(zenia).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
    }

    @Test
    public void accountsAreKeptAndBackupIsToldAndRuns() throws Exception {
        system.setCurrentAccount("ann", "pw1");
        system.setCurrentAccount("bob", "pw2");
        String[] accounts = system.getAccounts();
        Map<String, String> pairs = new HashMap<>();
        // getAccounts returns a flat name, password, name, password array. It is folded into a map
        // so that account order does not matter and the first account is shown to survive the
        // second.
        for (int i = 0; i < accounts.length; i += 2) {
            pairs.put(accounts[i], accounts[i + 1]);
        }
        assertEquals(Map.of("ann", "pw1", "bob", "pw2"), pairs);
        // Each setCurrentAccount call is expected to tell the backup manager that data changed,
        // giving 2 after two accounts.
        assertEquals(2, ((ShadowBackupManager) Shadow.extract(new BackupManager(zenia))).getDataChangedCount());

        // The backup system creates the agent and asks it for a backup. Its helper backs up the
        // preferences file the bridge wrote; Robolectric stops at the helper's native file copy.
        ZBackupAgent agent = Robolectric.buildBackupAgent(ZBackupAgent.class).create().get();
        // The file named by ZBackupAgent.ACCOUNTS must exist, showing the bridge wrote its
        // accounts where the agent's helper reads.
        assertTrue(new File(agent.getDataDir(), "shared_prefs/" + ZBackupAgent.ACCOUNTS + ".xml").exists());
        File state = new File(agent.getFilesDir(), "backup-state");
        // A null old state means no prior backup, so a full backup is asked for. The new state
        // goes to a file opened with MODE_CREATE, and the test passes as long as onBackup does not
        // throw.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), ParcelFileDescriptor.open(state,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE));
    }

    @Test
    public void memoryStatsAreLoggedInMegabytes() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sizes are given as multiples of ONE_MB, so the log must show 512 and 2048 once they are
        // converted back to megabytes.
        memory.availMem = 512 * ZSystemBridge.ONE_MB;
        memory.totalMem = 2048 * ZSystemBridge.ONE_MB;
        shadowOf(zenia.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        system.logMemoryStats();
        assertTrue(logged(ZSystemBridge.TAG, "512 / 2048 ("));
    }
}
