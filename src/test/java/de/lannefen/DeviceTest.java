/*
 * Tests the host's link to the LED matrix by acting as the device through Matrix. The test presses
 * buttons, makes gestures, sets light readings and the IP, or publishes messages, then checks the
 * frames, sounds and brightness the host sends back, or the host's log and fields. Host code that
 * must run in the host's own loop goes through onHost. Waits on the log search only from a length
 * taken before the action, so older lines cannot match. Settings changed by a test are restored in
 * finally, and switches are awaited until no switch is running before the next gesture.
 */
package de.lannefen;

import static de.lannefen.Host.log;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import lannefen.device.Matrix;
import lannefen.device.Matrix.Frame;
import org.junit.jupiter.api.Test;

/** The host's link to the LED matrix, driven through the device stand-in. */
class DeviceTest {
    /**
     * Lets a lambda that throws checked exceptions be posted to the host.
     */
    interface HostCall {
        void run() throws Exception;
    }

    /** Runs host code on the host's main loop, as its own timers and events do. */
    static void onHost(HostCall call) {
        // Posted to the host's BA, so the call runs in the host's loop and not on the test thread.
        // A checked exception is wrapped and thrown there, not in the test.
        matrix.ba.post(() -> {
            try {
                call.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Waits until the host logs the line after the log's length from. */
    static void waitLog(int from, String line) throws Exception {
        Matrix.waitUntil(() -> {
            try {
                // Only text from the given index on is searched, so a line the host logged earlier
                // does not count. A failed log read counts as not yet.
                return log().indexOf(line, from) >= 0;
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
        // The boot frames must include LANNEFEN, and the sounds must include play 1.
        assertTrue(Host.bootFrames.stream().anyMatch(f -> f.text().equals("LANNEFEN")), Host.bootFrames.toString());
        assertTrue(m.sounds().contains("play 1"), m.sounds().toString());
        // icon 506 (an arrow on a white base line) left of the "downloaded/apps" count
        assertTrue(Host.bootFrames.stream().anyMatch(f -> f.text().matches("\\d+/\\d+") && f.row(7).startsWith("WWWWWWWW")),
                Host.bootFrames.toString());
    }

    @Test
    void serialLinkFramesEachCommandAfterTheMarker() throws Exception {
        Matrix wifi = Host.device();
        // socat joins two pseudo-terminals and links them as host and device in the temp
        // directory. The host opens one end and Matrix opens the other.
        Path dir = Files.createTempDirectory("pty");
        dir.toFile().deleteOnExit(); // socat removes its links when it ends
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("host"), "pty,raw,echo=0,link=" + dir.resolve("device"))
                .redirectErrorStream(true).start();
        try {
            Matrix.waitUntil(() -> Files.exists(dir.resolve("device")), 5_000, "socat made the pty pair");
            try (Matrix serial = Matrix.openSerial(dir.resolve("device").toString())) {
                // Taken before the settings change, so waitLog only matches the new connection.
                int from = log().length();
                settings._put("USBPort", dir.resolve("host").toString());
                settings._put("USBMatrix", true);
                onHost(matrix::_restartconnection);
                waitLog(from, "Matrix connected!");
                // At least one command with code 0x0C reached the serial end.
                assertTrue(serial.received(0x0C) > 0);
                transition(serial, f -> f.brightness == 0); // the device's gesture comes back framed the same way
            }
        } finally {
            // The host goes back to the network device, and the test waits until that device shows
            // a lit frame again.
            settings._put("USBMatrix", false);
            onHost(matrix::_restartconnection);
            socat.destroy();
            socat.waitFor(5, TimeUnit.SECONDS);
            wifi.next(f -> f.lit() > 0, 20_000);
        }
    }

    @Test
    void deviceInfoIsStoredPerIpUntilTheDeviceLeavesAndGesturesSwitchApps() throws Exception {
        Matrix m = Host.device();
        m.ldr = 123;
        m.ip = "10.0.0.7";
        // The host stores the device's info under the reported IP.
        Matrix.waitUntil(() -> matrix._matrixmap.ContainsKey("10.0.0.7"), 10_000, "the info stored under the device's IP");
        Map.MyMap info = (Map.MyMap) matrix._matrixmap.Get("10.0.0.7");
        assertEquals("lannefen-net", info.get("wifissid"));
        // The lux value follows the device's light reading of 123.
        assertEquals(123.0, matrix._lux);
        m.ip = "127.0.0.1";
        // A disconnect naming the IP removes its entry.
        m.publish("matrixDisconnect", "10.0.0.7");
        Matrix.waitUntil(() -> !matrix._matrixmap.ContainsKey("10.0.0.7"), 5_000, "the entry removed");
        m.ldr = 300;
        Matrix.waitUntil(() -> !main._isswitching, 5_000, "no switch under way"); // else the gesture is refused
        int from = log().length();
        m.gesture("LEFT");
        waitLog(from, "Gesture detected");
        m.next(f -> f.brightness == 0, 5_000); // the Fade transition to the next app
    }

    @Test
    void silenceOverTenSecondsReconnectsAndTheDeviceIsSyncedAgain() throws Exception {
        Matrix m = Host.device();
        int from = log().length();
        m.silent(true);
        try {
            matrix._lastseen -= 11_000; // as if the device had said nothing for 11 s
            waitLog(from, "Matrix connection Timeout!");
        } finally {
            m.silent(false);
        }
        // After the timeout the host connects again, and the device must get a lit frame.
        waitLog(from, "Matrix has reconnected");
        m.next(f -> f.lit() > 0, 10_000);
    }

    @Test
    void autoBrightnessMapsTheLightReadingOntoTheBrightnessRange() throws Exception {
        Matrix m = Host.device();
        m.ldr = 200; // 0..1000 lux onto 5..100 %: 200 lux gives 24 %
        settings._put("AutoBrightness", true);
        try {
            m.next(f -> f.brightness == 24, 15_000);
        } finally {
            settings._put("AutoBrightness", false);
            m.ldr = 300;
            // Restores the brightness from the Brightness setting, on the host's loop.
            onHost(() -> matrix._setbrightness((int) BA.ObjectToNumber(settings._get("Brightness"))));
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
        // Sleep ends with a dark frame with no lit pixels.
        m.waitFor(f -> f.brightness == 0 && f.lit() == 0, 10_000);
        Matrix.waitUntil(() -> !matrix._dosleepprocess, 5_000, "power off done"); // it drops presses until then
        m.press("middle", false);
        m.waitFor(text("HELLO"), 10_000);
        int brightness = (int) anywheresoftware.b4a.BA.ObjectToNumber(settings._get("Brightness"));
        // After waking, the brightness returns to the value in the Brightness setting.
        Matrix.waitUntil(() -> m.brightness() == brightness, 5_000, "dimmed up again");
    }

    @Test
    void eachAnimationSettingGivesItsTransition() throws Exception {
        Matrix m = Host.device();
        Path custom = Path.of("config", "switch.json");
        try {
            settings._put("Animation", "Fade");
            transition(m, f -> f.brightness == 0);
            settings._put("Animation", "Colorbar");
            // Colorbar passes if some row has no dot, or if some column is lit in all eight rows.
            transition(m, f -> IntStream.range(0, 8).anyMatch(y -> !f.row(y).contains("."))
                    || IntStream.range(0, 32).anyMatch(x -> IntStream.range(0, 8).allMatch(y -> f.rgb(x, y) != 0)));
            settings._put("Animation", "Twinkle");
            transition(m, f -> f.colours() > 20);
            settings._put("Animation", "Pull (beta)");
            transition(m, f -> f.row(0).contains("WWW.WWW")); // the app's bottom bar pulled in from the top
            Files.writeString(custom, "{\"draw\":[{\"type\":\"fill\",\"color\":[0,0,255]},{\"type\":\"show\"},{\"type\":\"wait\",\"ms\":100},{\"type\":\"exit\"}]}");
            // The custom file is written first, because the matrix link reads it when it starts.
            onHost(matrix::_initialize); // switch.json is read when the matrix link starts
            settings._put("Animation", "Custom");
            Matrix.waitUntil(() -> matrix._customanimation, 10_000, "the custom animation loaded");
            transition(m, f -> f.row(4).equals("B".repeat(32)));
            settings._put("Animation", "None");
            // The count of 0x0D commands is taken before the switch and must not change, so the
            // None transition sends none of them.
            int dims = m.received(0x0D);
            transition(m, f -> f.lit() > 0);
            assertEquals(dims, m.received(0x0D));
        } finally {
            settings._put("Animation", "Fade");
            Files.deleteIfExists(custom);
            // Cleared so later tests do not treat a custom animation as loaded.
            matrix._customanimation = false;
        }
    }

    @Test
    void menuButtonsStepThroughEntriesAndSetVolumeAndBrightness() throws Exception {
        Matrix m = Host.device();
        m.press("middle", true);
        m.waitFor(text("REMIND"), 5_000);
        assertTrue(m.sounds().contains("play 4"));
        // Each step presses a button and waits for its text. The steps pass EXIT and VOLUME to
        // reach a volume of 20, raise it to 21 and lower it to 20, then leave and return to set
        // brightness from 50% to 55%.
        for (String step : new String[] {"left EXIT", "left VOLUME", "middle 20", "right 21", "left 20", "middle_long -", "middle_long REMIND",
                "left EXIT", "left VOLUME", "left BRIGHT", "middle 50%", "right 55%"})
            menu(m, step);
        assertEquals(55, m.brightness());
        Matrix.waitUntil(() -> m.sounds().contains("play 5"), 2_000, "the volume sample played");
        // Brightness goes back to 50% before the menu is left.
        menu(m, "left 50%");
        menu(m, "middle_long -");
    }

    @Test
    void menuPauseAndHoldToggleWithATickAndMqttEntriesComeFromTheFileOrShowARedCross() throws Exception {
        Matrix m = Host.device();
        Path file = Path.of("config", "mqtt.json");
        for (String step : new String[] {"middle_long REMIND", "right SLEEP", "right PAUSE"})
            menu(m, step);
        // Pause toggles with a green tick at the top right corner.
        assertEquals(0x00ff00, menu(m, "middle PAUSE").rgb(31, 0)); // paused: a green tick
        assertTrue(main._apppaused);
        reloaded(m);
        for (String step : new String[] {"middle_long REMIND", "right SLEEP", "right PAUSE"})
            menu(m, step);
        // Toggling pause off shows a red cross at column 24.
        assertEquals(0xff0000, menu(m, "middle PAUSE").rgb(24, 0)); // running again: a red cross
        reloaded(m);
        for (String step : new String[] {"middle_long REMIND", "right SLEEP", "right PAUSE", "right HOLD"})
            menu(m, step);
        assertEquals(0x00ff00, menu(m, "middle HOLD").rgb(31, 0));
        reloaded(m);
        // After the third toggle, pause is off and hold is on, which the finally block releases.
        assertTrue(!main._apppaused && main._apphold);
        for (String step : new String[] {"middle_long REMIND", "left EXIT", "left VOLUME", "left BRIGHT", "left MQTT"})
            menu(m, step);
        // A red pixel at 12,4 with white at 16,4.
        Predicate<Frame> redCross = f -> f.rgb(12, 4) == 0xff0000 && f.rgb(16, 4) == 0xffffff;
        m.press("middle", false);
        m.next(redCross, 5_000); // no mqtt.json
        m.next(text("MQTT"), 5_000);
        // Two MQTT entries, so the menu shows LAMP, then FAN after one right press.
        Files.writeString(file, "[{\"name\":\"Lamp\",\"topic\":\"home/lamp\",\"payload\":\"on\"},{\"name\":\"Fan\",\"topic\":\"home/fan\",\"payload\":\"off\"}]");
        try {
            menu(m, "middle LAMP");
            menu(m, "right FAN");
            m.press("middle", false);
            m.next(f -> f.rgb(20, 0) == 0x00ff00, 5_000); // the green tick after sending
            m.next(text("FAN"), 5_000);
            menu(m, "middle_long -");
        } finally {
            Files.delete(file);
            onHost(main::_holdapp); // release the held app
        }
    }

    /** Waits until the app is back after Pause or Hold (they reload it, with a Fade, 500 ms later). */
    static void reloaded(Matrix m) throws InterruptedException {
        // Pause and Hold reload the app with a Fade, which shows first as a frame with brightness
        // 0.
        m.next(f -> f.brightness == 0, 5_000);
        Matrix.waitUntil(() -> !main._isswitching && !matrix._lock, 5_000, "the app back");
    }

    /** One step "button[_long] shown-text" ("-": leaves the menu); returns the frame that shows the text. */
    static Frame menu(Matrix m, String step) throws InterruptedException {
        String[] w = step.split(" ");
        // For example, middle_long REMIND gives a long press on middle and then waits for REMIND.
        m.press(w[0].replace("_long", ""), w[0].endsWith("_long"));
        if (!w[1].equals("-"))
            return m.next(f -> f.text().equals(w[1]), 5_000);
        // The dash waits for the menu flag to clear instead of waiting for a text.
        Matrix.waitUntil(() -> !functions._inmenu, 5_000, "the menu left");
        return null;
    }

    @Test
    void nodeMessagesAreShownWhenTheAppLoopWraps() throws Exception {
        Matrix m = Host.device();
        // The command is itself a JSON string holding data DOOR OPEN, which is why its quotes are
        // escaped twice.
        m.publish("awtrixnode", "{\"name\":\"door\",\"command\":\"{\\\"data\\\":\\\"DOOR OPEN\\\"}\"}");
        // The message is kept under the node's name, door.
        Matrix.waitUntil(() -> nodeserver._savednode.ContainsKey("door"), 5_000, "the node message stored");
        transition(m, f -> true); // the loop wraps: the node's message is queued as a notification
        transition(m, text("DOOR OPEN"));
    }

    /** Switches to the next app by a gesture and waits for a frame of its transition. */
    static void transition(Matrix m, Predicate<Frame> test) throws Exception {
        // A gesture sent during a switch is refused, so the test waits for a switch and the lock
        // to end first.
        Matrix.waitUntil(() -> !main._isswitching && !matrix._lock, 5_000, "no app switch running");
        m.gesture("LEFT");
        m.next(test, 5_000);
    }
}
