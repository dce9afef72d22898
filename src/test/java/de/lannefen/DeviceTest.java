package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.objects.collections.Map;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import lannefen.device.Matrix;
import lannefen.device.Matrix.Frame;
import org.junit.jupiter.api.Test;

/** The host's link to the LED matrix, driven through the device stand-in. */
class DeviceTest {
    interface HostCall {
        void run() throws Exception;
    }

    /** Runs host code on the host's main loop, as its own timers and events do. */
    static void onHost(HostCall call) {
        matrix.ba.post(() -> {
            try {
                call.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static String log() throws Exception {
        try (Stream<Path> files = Files.list(Path.of("logs"))) {
            StringBuilder s = new StringBuilder(Host.output());
            for (Path p : (Iterable<Path>) files::iterator)
                s.append(Files.readString(p));
            return s.toString();
        }
    }

    static void waitLog(String line) throws Exception {
        Matrix.waitUntil(() -> {
            try {
                return log().contains(line);
            } catch (Exception e) {
                return false;
            }
        }, 15_000, "the host logs " + line);
    }

    static Predicate<Frame> text(String s) {
        return f -> f.text().contains(s);
    }

    @Test
    void firstMessageShowsTheBootAnimationThenTheDownloadIconWithProgress() throws Exception {
        Matrix m = Host.device();
        assertTrue(Host.bootFrames.stream().anyMatch(f -> f.text().equals("LANNEFEN")), Host.bootFrames.toString());
        assertTrue(m.sounds().contains("play 1"), m.sounds().toString());
        // icon 506 (an arrow on a white base line) left of the "downloaded/apps" count
        assertTrue(Host.bootFrames.stream().anyMatch(f -> f.text().matches("\\d+/\\d+") && f.row(7).startsWith("WWWWWWWW")),
                Host.bootFrames.toString());
    }

    @Test
    void serialLinkFramesEachCommandAfterTheMarker() throws Exception {
        Matrix wifi = Host.device();
        Path dir = Files.createTempDirectory("pty");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("host"), "pty,raw,echo=0,link=" + dir.resolve("device"))
                .redirectErrorStream(true).start();
        try {
            Matrix.waitUntil(() -> Files.exists(dir.resolve("device")), 5_000, "socat made the pty pair");
            try (Matrix serial = Matrix.openSerial(dir.resolve("device").toString())) {
                settings._put("USBPort", dir.resolve("host").toString());
                settings._put("USBMatrix", true);
                onHost(matrix::_restartconnection);
                waitLog("Port " + dir.resolve("host") + " opened");
                serial.waitFor(f -> f.lit() > 0, 15_000);
                assertTrue(serial.received(0x0C) > 0);
                settings._put("USBMatrix", false);
                onHost(matrix::_restartconnection);
                wifi.next(f -> f.lit() > 0, 20_000);
            }
        } finally {
            socat.destroy();
            socat.waitFor(5, TimeUnit.SECONDS);
        }
    }

    @Test
    void deviceInfoIsStoredPerIpUntilTheDeviceLeavesAndGesturesSwitchApps() throws Exception {
        Matrix m = Host.device();
        m.ldr = 123;
        m.ip = "10.0.0.7";
        Matrix.waitUntil(() -> matrix._matrixmap.ContainsKey("10.0.0.7"), 10_000, "the info stored under the device's IP");
        Map.MyMap info = (Map.MyMap) matrix._matrixmap.Get("10.0.0.7");
        assertEquals("lannefen-net", info.get("wifissid"));
        assertEquals(123.0, matrix._lux);
        m.ip = "127.0.0.1";
        m.publish("matrixDisconnect", "10.0.0.7");
        Matrix.waitUntil(() -> !matrix._matrixmap.ContainsKey("10.0.0.7"), 5_000, "the entry removed");
        m.gesture("LEFT");
        waitLog("Gesture detected");
        m.next(f -> f.brightness == 0, 5_000); // the Fade transition to the next app
    }

    @Test
    void silenceOverTenSecondsReconnectsAndTheDeviceIsSyncedAgain() throws Exception {
        Matrix m = Host.device();
        m.silent(true);
        try {
            matrix._lastseen -= 11_000; // as if the device had said nothing for 11 s
            waitLog("Matrix connection Timeout!");
        } finally {
            m.silent(false);
        }
        waitLog("Matrix has reconnected");
        m.next(f -> f.lit() > 0, 10_000);
    }

    @Test
    void autoBrightnessSendsTheLevelAtEachInfoTick() throws Exception {
        Matrix m = Host.device();
        int before = m.received(0x1B);
        settings._put("AutoBrightness", true);
        try {
            Matrix.waitUntil(() -> m.received(0x1B) > before, 7_000, "an auto-brightness command");
        } finally {
            settings._put("AutoBrightness", false);
        }
    }

    @Test
    void sleepFromTheMenuShowsTheZAndDarkensAndTheMiddleButtonWakesWithHello() throws Exception {
        Matrix m = Host.device();
        m.press("middle", true);
        m.waitFor(text("REMIND"), 5_000);
        m.press("right", false);
        m.waitFor(text("SLEEP"), 5_000);
        m.press("middle", false);
        m.waitFor(text("Z"), 5_000);
        m.waitFor(f -> f.brightness == 0 && f.lit() == 0, 10_000);
        Matrix.waitUntil(() -> !matrix._dosleepprocess, 5_000, "power off done"); // it drops presses until then
        m.press("middle", false);
        m.waitFor(text("HELLO"), 10_000);
        Matrix.waitUntil(() -> m.brightness() == 50, 5_000, "dimmed up again");
    }

    @Test
    void eachAnimationSettingGivesItsTransition() throws Exception {
        Matrix m = Host.device();
        Path custom = Path.of("config", "switch.json");
        try {
            settings._put("Animation", "Fade");
            transition(m, f -> f.brightness == 0);
            settings._put("Animation", "Colorbar");
            transition(m, f -> IntStream.range(0, 8).anyMatch(y -> !f.row(y).contains("."))
                    || IntStream.range(0, 32).anyMatch(x -> IntStream.range(0, 8).allMatch(y -> f.rgb(x, y) != 0)));
            settings._put("Animation", "Twinkle");
            transition(m, f -> f.colours() > 20);
            settings._put("Animation", "Pull (beta)");
            transition(m, f -> f.row(0).contains("WWW.WWW")); // the app's bottom bar pulled in from the top
            Files.writeString(custom, "{\"draw\":[{\"type\":\"fill\",\"color\":[0,0,255]},{\"type\":\"show\"},{\"type\":\"wait\",\"ms\":100},{\"type\":\"exit\"}]}");
            onHost(matrix::_initialize); // switch.json is read when the matrix link starts
            settings._put("Animation", "Custom");
            Matrix.waitUntil(() -> matrix._customanimation, 10_000, "the custom animation loaded");
            transition(m, f -> f.row(4).equals("B".repeat(32)));
            settings._put("Animation", "None");
            int dims = m.received(0x0D);
            transition(m, f -> f.lit() > 0);
            assertEquals(dims, m.received(0x0D));
        } finally {
            settings._put("Animation", "Fade");
            Files.deleteIfExists(custom);
            matrix._customanimation = false;
        }
    }

    /** Switches to the next app by a gesture and waits for a frame of its transition. */
    static void transition(Matrix m, Predicate<Frame> test) throws Exception {
        Matrix.waitUntil(() -> !main._isswitching && !matrix._lock, 5_000, "no app switch running");
        m.gesture("LEFT");
        m.next(test, 5_000);
    }
}
