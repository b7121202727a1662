/*
 * Tests the launch path that copies the resource base from the res_base assets into the app's
 * external files directory before the game may start. A launch goes on to ZLPlayerActivity only
 * once the seed marker is set. Otherwise FirstInstallSeedActivity seeds, checks the core resources
 * and ends with a toast if they fail. Permission results count only under request code 0x525.
 */
package com.seldenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchCopiesEverythingThenRefusesThePlaceholders() throws Exception {
        // All of it is copied (17 package files, 3 in pck/data and a non-empty game_ver.sw), yet
        // the core check fails on it, so nothing starts and the marker stays unset.
        assertNull(AppHost.launch());
        assertEquals("Unable to prepare game resources. Please reopen the game.", ShadowToast.getTextOfLatestToast());
        File external = app.getExternalFilesDir(null);
        assertEquals(17, new File(external, "package").list().length);
        assertEquals(3, new File(external, "pck/data").list().length);
        assertTrue(new File(external, "patcher/config/game_ver.sw").length() > 0);
        assertFalse(FirstInstallResourceSeeder.coreResourcesReady(app));
        assertFalse(FirstInstallResourceSeeder.isSeedComplete(app));
    }

    @Test
    public void launchWithSeedMarkerStartsTheGame() throws Exception {
        FirstInstallResourceSeeder.markSeedComplete(app);
        Intent next = AppHost.launch();
        assertEquals(ZLPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void permissionResultSeedsWhenGrantedAndEndsOtherwise() throws Exception {
        FirstInstallResourceSeeder.markSeedComplete(app);
        String[] permission = { "android.permission.WRITE_EXTERNAL_STORAGE" };
        FirstInstallSeedActivity denied = Robolectric.buildActivity(FirstInstallSeedActivity.class).create().get();
        denied.onRequestPermissionsResult(1, permission, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(denied.isFinishing());
        // A result under any other request code is ignored and the activity keeps running. A
        // denial under 0x525 finishes it.
        denied.onRequestPermissionsResult(0x525, permission, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(denied.isFinishing());
        FirstInstallSeedActivity empty = Robolectric.buildActivity(FirstInstallSeedActivity.class).create().get();
        // Android delivers empty arrays when the permission request is interrupted, and that must
        // also end the activity.
        empty.onRequestPermissionsResult(0x525, new String[0], new int[0]);
        assertTrue(empty.isFinishing());

        FirstInstallSeedActivity granted = Robolectric.buildActivity(FirstInstallSeedActivity.class).setup().get();
        // The setup launch is waited out and its started activity taken off the queue, so the
        // later peek sees only an activity started by the granted result.
        AppHost.waitFor(granted::isFinishing);
        shadowOf(granted).getNextStartedActivity();
        granted.onRequestPermissionsResult(0x525, permission, new int[] { PackageManager.PERMISSION_GRANTED });
        AppHost.waitFor(() -> shadowOf(granted).peekNextStartedActivity() != null);
    }

    @Test
    public void seedIfNeededCopiesTheBaseUntilSeventeenFilesOverOneKibAreThere() throws Exception {
        FirstInstallResourceSeeder.seedIfNeeded(app);
        File pkg = new File(app.getExternalFilesDir(null), "package");
        assertEquals(17, pkg.list().length);
        assertEquals(3, new File(app.getExternalFilesDir(null), "pck/data").list().length);

        File arts = new File(pkg, "arts.png");
        // A one-byte arts.png counts as not ready, so the next call copies the asset over it byte
        // for byte.
        Files.write(arts.toPath(), new byte[] { 1 });
        FirstInstallResourceSeeder.seedIfNeeded(app);
        assertArrayEquals(app.getAssets().open("res_base/package/arts.png").readAllBytes(), Files.readAllBytes(arts.toPath()));

        // With all 17 package files at 2048 bytes, over one KiB, the call copies nothing and
        // arts.png keeps its 2048 bytes.
        for (String name : pkg.list()) {
            Files.write(new File(pkg, name).toPath(), new byte[2048]);
        }
        FirstInstallResourceSeeder.seedIfNeeded(app);
        assertEquals(2048, arts.length());
    }

    @Test
    public void channelLookupFallsBackToDefault() {
        // A channel package with its own entry gets its own values. The app's own package has none
        // and falls back to the default entry.
        assertEquals("http://log-en.publisher-b.example/clientBiLog",
                ZLChannelRelatedConfig.get(ZLChannelRelatedConfig.LOG_URL, "com.ujoy.rog"));
        assertEquals("http://203.0.113.3/clientBiLog",
                ZLChannelRelatedConfig.get(ZLChannelRelatedConfig.LOG_IP_URL, "com.ujoy.rog"));
        assertEquals("https://api.studio.example/clientBiLog",
                ZLChannelRelatedConfig.get(ZLChannelRelatedConfig.LOG_IP_URL, app.getPackageName()));
    }
}
