/*
 * Drives the module against OtaExample's local server and checks what it reports: the emitter puts
 * download success values into one queue shared with check results, and every other event's
 * progress value into a list. Tests poll the queue with limits, reading an empty one-second poll
 * as nothing reported.
 */
package com.fenralin.tracker.rsota;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RSOTAModuleTest {

    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final List<Object> progress = new CopyOnWriteArrayList<>();
    /**
     * Runs once at the first non-success event, then is cleared.
     */
    private Runnable atFirstProgress;
    private RSOTAModule module;

    @Before
    public void setUp() throws Exception {
        module = OtaExample.start((event, data) -> {
            Map<?, ?> params = (Map<?, ?>) data;
            if (event.equals("DOWNLOAD:SUCCESS")) {
                results.add(params.get("success"));
            } else if (progress.add(params.get("progress")) && atFirstProgress != null) {
                atFirstProgress.run();
                atFirstProgress = null;
            }
        });
    }

    /**
     * Null means no answer within ten seconds.
     */
    private Object check(String version, String type) throws Exception {
        module.setDeviceInfo("tracker-1", version, type, result -> results.add(result[0]));
        return results.poll(10, SECONDS);
    }

    private File download(Runnable atFirstProgress) throws Exception {
        assertEquals("1.10", check("1.0", "deviceVersion"));
        // Set before download starts so the hook cannot miss the first progress event.
        this.atFirstProgress = atFirstProgress;
        module.download();
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "ESP32-1.10.bin");
    }

    @Test
    public void checkGivesEachChipItsNewestVersion() throws Exception {
        // 1.10 wins over 1.9 only when parts compare as numbers; 2.0 exists only as an MDM9206
        // package.
        assertEquals("1.10", check("1.0", "deviceVersion"));
        assertEquals("2.0", check("1.0", "moduleVersion"));
    }

    @Test
    public void forceUpdateAnswersOnceAndKeepsTheAddedPackageForDownload() throws Exception {
        assertEquals("noupdate", check("2.0", "moduleVersion"));
        Files.write(new File(OtaExample.firmware, "MDM9206-2.1.bin").toPath(), new byte[1]);
        module.forceUpdate();
        // After the 2.1 package is added, forceUpdate must put nothing in the queue, yet the next
        // download gets a success.
        assertNull(results.poll(1, SECONDS));
        module.download();
        assertEquals("下载完成", results.poll(10, SECONDS));
    }

    @Test
    public void downloadReportsRisingProgressAndStoresThePackage() throws Exception {
        File file = download(null);
        assertEquals("下载完成", results.poll(10, SECONDS));
        // Progress must never fall and must end at exactly 100.0.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue((Double) progress.get(i) >= (Double) progress.get(i - 1));
        }
        assertEquals(100.0, progress.get(progress.size() - 1));
        // -1 means the served and stored files are identical.
        assertEquals(-1, Files.mismatch(new File(OtaExample.firmware, file.getName()).toPath(), file.toPath()));
    }

    @Test
    public void pausedDownloadEndsAfterResumeAndCancelledOneLeavesNoFile() throws Exception {
        download(module::pauseDownload);
        assertNull(results.poll(1, SECONDS));
        module.resumeDownload();
        assertEquals("下载完成", results.poll(10, SECONDS));
        // The first download left a file at this path, so cancelling must delete it.
        File file = download(module::cancelDownload);
        assertNull(results.poll(1, SECONDS));
        assertFalse(file.exists());
    }

    @Test
    public void cancelledCheckStaysSilent() throws Exception {
        for (boolean cancel : new boolean[] {false, true}) {
            // This socket accepts the check request but never answers; closing it fails the check
            // unless cancelUpdate ran first.
            try (ServerSocket holder = new ServerSocket(0)) {
                System.setProperty("http.proxyPort", "" + holder.getLocalPort());
                module.setDeviceInfo("tracker-1", "1.0", "deviceVersion", result -> results.add(result[0]));
                try (Socket request = holder.accept()) {
                    if (cancel) {
                        module.cancelUpdate();
                    }
                }
            }
            assertEquals(cancel ? null : "failed", results.poll(cancel ? 1 : 10, SECONDS));
        }
    }
}
