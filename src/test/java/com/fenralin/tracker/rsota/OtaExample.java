/*
 * Builds the module as a React Native host would, against a local firmware server: start writes
 * sample packages to a temporary folder, serves them with OtaServer, routes HTTP through it and
 * creates the module via RSOTAPackage with the caller's emitter. The run test checks, downloads
 * and waits for success.
 */
package com.fenralin.tracker.rsota;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.redstone.ota.server.OtaServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

// The React Native host's part, for the README's example and the tests.
@RunWith(RobolectricTestRunner.class)
public class OtaExample {

    /**
     * Static so tests can add packages after start.
     */
    public static File firmware;

    public static RSOTAModule start(RCTDeviceEventEmitter emitter) throws Exception {
        firmware = Files.createTempDirectory("firmware").toFile();
        // 1.9 and 1.10 together show whether versions compare by number.
        for (String name : new String[] {"ESP32-1.9.bin", "ESP32-1.10.bin", "MDM9206-2.0.bin"}) {
            Files.write(new File(firmware, name).toPath(), new byte[100000]);
        }
        // Plain HTTP connections now go through the local server as proxy; port 0 picks any free
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + OtaServer.start(0, firmware).getAddress().getPort());
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication(), emitter);
        return (RSOTAModule) new RSOTAPackage().createNativeModules(context).get(0);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<Object> done = new LinkedBlockingQueue<>();
        RSOTAModule module = start((event, data) -> {
            System.out.println(event + " " + data);
            done.add(event);
        });
        module.setDeviceInfo("tracker-1", "1.0", "deviceVersion", result -> {
            System.out.println("check: " + result[0]);
            done.add(result[0]);
        });
        // A timed-out poll gives null, naming ESP32-null.bin.
        String file = "ESP32-" + done.poll(10, TimeUnit.SECONDS) + ".bin";
        module.download();
        while (!done.poll(10, TimeUnit.SECONDS).equals("DOWNLOAD:SUCCESS")) {
        }
        System.out.println("downloaded to " + new File(RuntimeEnvironment.getApplication().getCacheDir(), file));
    }
}
