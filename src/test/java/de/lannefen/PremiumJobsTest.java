/*
 * Switches each premium integration on through its settings and checks its effect on both sides:
 * the host's own state, the simulated matrix device, and local servers standing for the outside
 * services. Tests share one host, so @BeforeEach waits until no notification, lock or blocking
 * state remains. Most checks find the servers' requests by their position in the shared request
 * list: a test records the list size before acting, then searches only from that index. Each
 * test's finally block switches its job off again and resets the settings it changed, so later
 * tests start from the same state.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import lannefen.device.Matrix;
import lannefen.servers.CallMonitor;
import lannefen.servers.Lamp;
import lannefen.servers.OutsideServers.Request;
import lannefen.servers.Sinric;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The premium integrations, each switched on by its setting from behind the licence gate and driven as a user does. */
class PremiumJobsTest {
    /**
     * Static because the helpers shows() and idle() use it; reassigned before each test.
     */
    static Matrix device;

    /** Tests share one host: each starts when the host is free again (nothing shown that blocks it). */
    @BeforeEach
    void idle() throws Exception {
        device = Host.device();
        Matrix.waitUntil(() -> {
            try {
                // Any exception while reading the flags counts as not free, and the wait simply
                // polls again.
                return !functions._dontproceed() && !notification._ispocessing && !matrix._lock;
            } catch (Exception e) {
                return false;
            }
        }, 20_000, "the host is free");
    }

    /** The first request from number `from` on that matches, waiting for it. */
    static Request request(int from, Predicate<Request> match) throws Exception {
        // Polls every 50 ms for up to 20 s, scanning only requests from index from onward.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            List<Request> all = Host.servers.requests();
            // The Math.min keeps subList valid if from is larger than the list, for example after
            // it was reset; the scan then finds nothing and keeps waiting.
            for (Request r : all.subList(Math.min(from, all.size()), all.size()))
                if (match.test(r))
                    return r;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no such request after number " + from);
            Thread.sleep(50);
        }
    }

    /**
     * Waits for the text in a frame, then for the notification to finish, so the next action does
     * not start mid-display.
     */
    static void shows(String text) throws Exception {
        device.waitFor(f -> f.text().contains(text), 15_000);
        Matrix.waitUntil(() -> !notification._ispocessing && !matrix._lock, 20_000, "the notification is shown");
    }

    @Test
    void pushoverLogsInRegistersThenShowsEachPushedMessage() throws Exception {
        Path saved = Path.of("config", "PushOver.bin");
        // Removes any saved login so this run has to log in fresh.
        Files.deleteIfExists(saved);
        // The request count before switching on; every lookup below searches from here.
        int m = Host.servers.requests().size();
        try {
            Premium.on("PushOver", true, "POMail", "me@example.org", "POPass", "pw", "MQTTprefix", "lannefen");
            assertTrue(request(m, r -> r.path().equals("/1/users/login.json")).body().contains("me@example.org"));
            assertTrue(request(m, r -> r.path().equals("/1/devices.json")).body().contains("lannefen"));
            String login = request(m, r -> r.host().equals("client.pushover.net")).body();
            // The socket's login line has the form login:d-…:s-…, with hex digits and dashes,
            // ending in one newline.
            assertTrue(login.matches("login:d-[-0-9a-f]+:s-[-0-9a-f]+\n"), login);
            // The device data was written to PushOver.bin, which the restart below relies on.
            assertTrue(Files.size(saved) > 0);
            int n = Host.servers.requests().size();
            Host.servers.pushoverMessage("Hello", "PUSHED TEXT");
            shows("PUSHED TEXT");
            // Shown messages are followed by a request to the update_highest_message.json path.
            request(n, r -> r.path().endsWith("/update_highest_message.json"));
            // A message titled notify carries a JSON notification, whose data text is shown.
            Host.servers.pushoverMessage("notify", "{\"force\":true,\"data\":\"AS JSON\"}");
            shows("AS JSON");
            // a new start logs in with the saved device, without a new login
            n = Host.servers.requests().size();
            Premium.off();
            Premium.on();
            // After the restart the socket login line must equal the first one, so the saved
            // device was reused.
            assertEquals(login, request(n, r -> r.host().equals("client.pushover.net")).body());
            // No request to the login path may appear after the restart.
            assertTrue(Host.servers.requests().subList(n, Host.servers.requests().size()).stream()
                    .noneMatch(r -> r.path().equals("/1/users/login.json")));
        } finally {
            Premium.off("PushOver", false);
        }
    }

    @Test
    void yeelightRunsBuiltInAndOwnFlowsOnTheLamp() throws Exception {
        Path effects = Path.of("config", "lighteffects");
        try (Lamp lamp = Lamp.start(55443)) {
            // An own flow named Sunset in the effects file, which the second request below uses.
            Files.writeString(effects, "Sunset=1000,1,16711680,100\n");
            Premium.on("YeeLightActive", true, "YeeLightIP", "127.0.0.1");
            // Exactly one connection from the host to the lamp listening on port 55443.
            Matrix.waitUntil(() -> lamp.connections() == 1, 10_000, "the host connected to the lamp");
            Premium.on(); // switched again, as each save of the premium page does: the connection is kept
            assertTrue(Host.post("/api/v3/basics", "{\"yeelight\":[\"Police\",3]}").contains("true"));
            JSONObject police = lamp.await(c -> c.optString("method").equals("start_cf"), 10_000);
            // The built-in Police flow reaches the lamp as one start_cf, and its params must match
            // this string exactly.
            assertEquals("[3,2,\"500,1,16711680,1,400,1,3355647,100,250,1,16711680,1,400,1,3355647,100\"]", police.get("params").toString());
            // The complete command history so far: one get_prop, one set_power and one start_cf,
            // so the second switch sent nothing new.
            assertEquals(List.of("get_prop", "set_power", "start_cf"), lamp.commands().stream().map(c -> c.getString("method")).toList());
            assertTrue(Host.post("/api/v3/notify", "{\"force\":true,\"data\":\"LAMP\",\"yeelight\":[\"Sunset\",2]}").contains("true"));
            shows("LAMP");
            // Matches either the flow's name or its flow string, whichever form the host sends.
            JSONObject sunset = lamp.await(c -> c.toString().contains("Sunset") || c.toString().contains("1000,1,16711680,100"), 10_000);
            // The flow string from the effects file, led by the 2 from the request's ["Sunset",2].
            assertEquals("[2,0,\"1000,1,16711680,100\"]", sunset.get("params").toString());
            assertEquals(1, lamp.accepted());
            Premium.off("YeeLightActive", false);
            // Switching off must close the lamp connection.
            Matrix.waitUntil(() -> lamp.connections() == 0, 10_000, "the host left the lamp");
        } finally {
            Premium.off("YeeLightActive", false);
            Files.deleteIfExists(effects);
        }
    }

    /**
     * Pushes one runFunction command to the host over the cloud connection, with the module and
     * its option as a two-element array.
     */
    static void cloud(String module, String option) {
        Host.servers.cloudSend(new JSONObject().put("prop", "command").put("etype", "runFunction")
                .put("value", new JSONArray().put(module).put(option)).toString());
    }

    /**
     * The first request to cloudservice.example after index from whose body contains the token.
     */
    static String ping(int from, String token) throws Exception {
        return request(from, r -> r.host().equals("cloudservice.example") && r.body().contains(token)).body();
    }

    @Test
    void theCloudConnectionPingsRunsEachCommandAndRenewsItsToken() throws Exception {
        // Snapshots of the request count and of the host's cloud command counter, so the count
        // check is relative.
        int m = Host.servers.requests().size(), commands = functions._commandsfromcloud;
        try {
            Premium.on("CloudActive", true);
            String token = Premium.setting("CloudToken");
            // The first message after connecting is the Device_id event carrying the token as
            // UUID.
            assertTrue(new JSONObject(ping(m, token)).similar(new JSONObject().put("type", "event").put("event", "Device_id")
                    .put("params", new JSONObject().put("UUID", token))));
            cloud("notify", "{\"force\":true,\"data\":\"FROM CLOUD\"}");
            shows("FROM CLOUD");
            cloud("settings", "{\"Brightness\":33}");
            Matrix.waitUntil(() -> device.brightness() == 33, 10_000, "brightness 33 on the device");
            cloud("basics", "{\"app\":\"pause\"}");
            Matrix.waitUntil(() -> main._apppaused, 10_000, "the loop paused");
            // Sending pause again toggles the paused loop back.
            cloud("basics", "{\"app\":\"pause\"}");
            Matrix.waitUntil(() -> !main._apppaused, 10_000, "the loop resumed");
            cloud("temporaryapp", "{\"name\":\"cloudtmp\",\"lifetime\":1,\"text\":\"TMP\"}");
            Matrix.waitUntil(() -> temporaryapp._applist.getObject().stream().anyMatch(t -> ((temporaryapp._temporaryapp) t).name.equals("cloudtmp")), 10_000, "the temporary app kept");
            cloud("customapp", "{\"id\":8,\"text\":\"CLOUDAPP\"}");
            cloud("mqttgateway", "{\"topic\":\"lamp/set\",\"payload\":\"on\"}");
            // Seven commands were sent: notify, settings, two basics, temporaryapp, customapp and
            // mqttgateway.
            Matrix.waitUntil(() -> functions._commandsfromcloud == commands + 7, 10_000, "seven commands counted");
            assertTrue(Files.readString(Path.of("config", "CustomApps")).contains("CLOUDAPP"));
            try (Page page = Page.open("/premium/ws")) {
                page.event("revoke_click");
                // Revoking stores a new token and shows it in showMessage's second argument.
                String shown = page.call(0, "showMessage").getString(1), renewed = Premium.setting("CloudToken");
                assertTrue(shown.contains(renewed) && !renewed.equals(token), shown);
                // Still searches from m, now for the renewed token. The 20 s limit in request()
                // covers the 10 s reconnect delay.
                ping(m, renewed); // after the reconnect, 10 s after the renewal closed the socket
            }
        } finally {
            Premium.off("CloudActive", false);
        }
    }

    /** An E1.31 (sACN) data packet for a universe: 128 pixels of one colour. */
    static byte[] e131(int universe, int r, int g, int b) {
        // A 126-byte header plus 384 bytes, which is 128 pixels of 3 bytes each.
        java.nio.ByteBuffer p = java.nio.ByteBuffer.allocate(126 + 384);
        p.putShort((short) 0x10).putShort((short) 0).put("ASC-E1.17\0\0\0".getBytes()).putShort((short) (0x7000 | 494)).putInt(4);
        // Positioning skips bytes 22 to 37, which stay zero because allocate zero-fills the
        // buffer.
        p.position(38).putShort((short) (0x7000 | 472)).putInt(2).put("test".getBytes());
        p.position(108).put((byte) 100).putShort((short) 0).put((byte) 1).put((byte) 0).putShort((short) universe);
        p.putShort((short) (0x7000 | 395)).put((byte) 2).put((byte) 0xa1).putShort((short) 0).putShort((short) 1).putShort((short) 385);
        // The header ends at byte 126 (108 + 7 + 10 + 1), leaving exactly 384 bytes for pixels.
        p.put((byte) 0);
        return pixels(p, r, g, b);
    }

    /** An Art-Net ArtDmx packet for a universe (its SubUni byte): 128 pixels of one colour. */
    static byte[] artnet(int universe, int r, int g, int b) {
        // 18 header bytes (8 + 1 + 1 + 2 + 1 + 1 + 1 + 1 + 2) plus 384 pixel bytes.
        java.nio.ByteBuffer p = java.nio.ByteBuffer.allocate(18 + 384);
        p.put("Art-Net\0".getBytes()).put((byte) 0).put((byte) 0x50).putShort((short) 14).put((byte) 1).put((byte) 0)
                .put((byte) universe).put((byte) 0).putShort((short) 384);
        return pixels(p, r, g, b);
    }

    static byte[] pixels(java.nio.ByteBuffer p, int r, int g, int b) {
        // Fills the rest with r, g, b triples. The remaining length must be a multiple of 3,
        // otherwise the last put overflows the buffer.
        while (p.hasRemaining())
            p.put((byte) r).put((byte) g).put((byte) b);
        return p.array();
    }

    /**
     * Sends each packet in order to the given loopback port from one socket, which is then closed.
     */
    static void send(int port, byte[]... packets) throws Exception {
        try (java.net.DatagramSocket s = new java.net.DatagramSocket()) {
            for (byte[] p : packets)
                s.send(new java.net.DatagramPacket(p, p.length, java.net.InetAddress.getLoopbackAddress(), port));
        }
    }

    @Test
    void acnDrawsE131AndArtNetUniversesAndResumesTheLoopAfterSilence() throws Exception {
        try {
            Premium.on("ACNActive", true, "ACNProtocol", "e131");
            send(5568, e131(1, 255, 0, 0), e131(2, 0, 255, 0));
            // A universe holds 128 pixels, which is 4 rows of 32. Universe 1 fills rows 0 to 3 and
            // universe 2 rows 4 to 7.
            Matrix.Frame f = device.waitFor(x -> x.row(0).equals("R".repeat(32)), 10_000);
            assertEquals("G".repeat(32), f.row(7));
            assertTrue(acn._isactive);
            // After about 5 s without packets, the ACN stream must end on its own.
            Matrix.waitUntil(() -> !acn._isactive, 10_000, "5 s of silence end the stream");
            // A later frame whose first row is no longer red shows that the loop drew again.
            device.next(x -> !x.row(0).equals("R".repeat(32)), 10_000);
            for (int save = 0; save < 10; save++) { // each save of the premium page starts ACN again on its port
                Premium.on("ACNActive", true);
                // Alternates the colour so that each save must show a change: save 0 sends
                // (0,255,0) for G, save 1 sends (255,0,0) for R.
                String colour = save % 2 == 0 ? "G" : "R";
                int red = save % 2 == 0 ? 0 : 255;
                send(5568, e131(1, red, 255 - red, 0), e131(2, 0, 0, 255));
                device.waitFor(x -> x.row(0).equals(colour.repeat(32)), 10_000);
            }
            send(5568, e131(2, 0, 0, 255), e131(1, 255, 0, 255)); // universe 2 first: the frame keeps its lower half
            // Universe 1's magenta arrives last, yet row 7 keeps universe 2's blue.
            assertEquals("B".repeat(32), device.waitFor(x -> x.row(0).equals("M".repeat(32)), 10_000).row(7));
            // Switches the protocol to artnet, which listens on port 6454.
            Premium.on("ACNProtocol", "artnet");
            send(6454, artnet(1, 255, 255, 255), artnet(2, 0, 0, 255));
            f = device.waitFor(x -> x.row(0).equals("W".repeat(32)), 10_000);
            // Row 4 is the first row of universe 2.
            assertEquals("B".repeat(32), f.row(4));
        } finally {
            Premium.off("ACNActive", false, "ACNProtocol", "e131");
        }
        assertFalse(acn._isactive);
    }

    @Test
    void theAlarmClockShowsItsAlarmWithItsSoundAtItsMinute() throws Exception {
        try {
            Premium.on("AlarmEnabled", true, "AlarmText", "WAKE UP", "AlarmIcon", 1218, "AlarmDuration", 5, "AlarmFile", 3);
            assertTrue(alarmclock._t.getEnabled());
            // The sounds already recorded, so only sounds played by this alarm are searched.
            int sounds = device.sounds().size();
            // the minute's tick, with this minute as the alarm time
            MainLoop.call(() -> {
                long now = anywheresoftware.b4a.keywords.DateTime.getNow();
                // Sets the alarm time to the current minute, for example 6:05 gives "06:05", so
                // the tick matches it.
                settings._put("AlarmTime", String.format("%02d:%02d", anywheresoftware.b4a.keywords.DateTime.GetHour(now),
                        anywheresoftware.b4a.keywords.DateTime.GetMinute(now)));
                return alarmclock._alarm_tick();
            });
            shows("WAKE UP");
            assertTrue(device.sounds().subList(sounds, device.sounds().size()).contains("play 3"), device.sounds().toString());
        } finally {
            // Resets the alarm text, duration and file to ALARM, 30 and 1 along with switching the
            // alarm off.
            Premium.off("AlarmEnabled", false, "AlarmText", "ALARM", "AlarmDuration", 30, "AlarmFile", 1);
        }
        assertFalse(alarmclock._t.getEnabled());
    }

    /** The app loop's next switch (its timer's tick, run now); returns when the switch is done. */
    static void switchApp() throws Exception {
        // Waiting before the tick keeps it from overlapping a switch that is already running.
        Matrix.waitUntil(() -> !main._isswitching && !matrix._lock, 10_000, "no switch running");
        MainLoop.call(() -> {
            main._timernextapp_tick();
            return null;
        });
        Matrix.waitUntil(() -> !main._isswitching && !matrix._lock, 10_000, "the switch done");
    }

    @Test
    void sleepModeByTimeByDarknessAndOnRequestDimsTheSleepApp() throws Exception {
        // The brightness before sleep, expected back once the device wakes.
        int awake = Integer.parseInt(Premium.setting("Brightness"));
        try {
            // Sleeps by time (start and end both at 12:00) with Time as the sleep app at
            // brightness 7.
            Premium.on("SleepMode", true, "SleepAtDark", false, "SleepStart", "12:00", "SleepEnd", "12:00", "SleepApp", "Time",
                    "SleepBrightness", 7, "noSleepSwitch", false);
            switchApp();
            assertTrue(sleepmode._sleep_mode);
            assertEquals("Time", main._globalappname);
            Matrix.waitUntil(() -> device.brightness() == 7, 10_000, "the sleep brightness");
            // no switch while sleeping: the brightness only
            Premium.set("noSleepSwitch", true);
            // Counts the device's received commands of this type before the switch; exactly one
            // more must arrive.
            int commands = device.received(0x0D);
            switchApp();
            Matrix.waitUntil(() -> device.received(0x0D) > commands, 5_000, "the brightness sent");
            Thread.sleep(300); // a fade would send more than one
            assertEquals(commands + 1, device.received(0x0D));
            // by darkness: the device's light sensor below SleepLux
            Premium.on("SleepAtDark", true, "SleepLux", 50, "noSleepSwitch", false);
            switchApp();
            // Lux-based sleep with the LDR still bright wakes the device.
            assertFalse(sleepmode._sleep_mode);
            Matrix.waitUntil(() -> device.brightness() == awake, 10_000, "awake brightness");
            // A reading of 10 is below SleepLux 50; the next switch waits until the host has
            // reported it.
            device.ldr = 10;
            Matrix.waitUntil(() -> matrix._lux == 10, 10_000, "the dark reported");
            switchApp();
            assertTrue(sleepmode._sleep_mode);
            Matrix.waitUntil(() -> device.brightness() == 7, 10_000, "the sleep brightness");
            // on request (basics sleepMode), with the setting off
            device.ldr = 300;
            // Raises the light again and turns both sleep settings off, so only the basics request
            // can cause sleep.
            Premium.on("SleepMode", false, "SleepAtDark", false);
            assertTrue(Host.post("/api/v3/basics", "{\"sleepMode\":true}").contains("true"));
            switchApp();
            assertTrue(sleepmode._sleep_mode);
            assertTrue(Host.post("/api/v3/basics", "{\"sleepMode\":false}").contains("true"));
            // without premium, the setting does not put it to sleep
            Premium.off("SleepMode", true);
            switchApp();
            assertFalse(sleepmode._sleep_mode);
        } finally {
            // Restores the light reading for later tests even when an assertion failed.
            device.ldr = 300;
            Premium.off("SleepMode", false, "SleepAtDark", false, "SleepApp", "", "SleepBrightness", 0, "noSleepSwitch", false);
        }
    }

    @Test
    void sinricReportsPowerBrightnessAndColourSignedWithTheSecret() throws Exception {
        try (Sinric server = Sinric.start("app-key", "s3cret")) {
            Premium.on("SinricActive", true, "sinricAppKey", "app-key", "SinricID", "dev-1", "SinricSecret", "s3cret");
            // Exactly one open connection, from device dev-1.
            Matrix.waitUntil(() -> server.open() == 1, 10_000, "the device connected");
            assertEquals(List.of("dev-1"), server.connections());
            Host.post("/api/v3/settings", "{\"Brightness\":45,\"TextColor\":\"#FF8000\"}");
            JSONObject b = server.await(e -> e.getString("action").equals("setBrightness"), 10_000);
            assertEquals(List.of("dev-1", "event", 45), List.of(b.get("deviceId"), b.get("type"), b.getJSONObject("value").get("brightness")));
            // TextColor #FF8000 splits into r 255, g 0x80 = 128 and b 0.
            assertTrue(server.await(e -> e.getString("action").equals("setColor"), 10_000).getJSONObject("value")
                    .similar(new JSONObject("{\"color\":{\"r\":255,\"g\":128,\"b\":0}}")));
            Host.post("/api/v3/basics", "{\"power\":false}");
            server.await(e -> e.getJSONObject("value").optString("state").equals("Off"), 10_000);
            // Power off leaves brightness 0, and the sleep process must have finished before power
            // comes back.
            Matrix.waitUntil(() -> device.brightness() == 0 && !matrix._dosleepprocess, 10_000, "the matrix dark");
            Host.post("/api/v3/basics", "{\"power\":true}");
            server.await(e -> e.getJSONObject("value").optString("state").equals("On"), 10_000);
            // After power on, HELLO is shown before the test goes on.
            shows("HELLO");
            Premium.off("SinricActive", false);
            Matrix.waitUntil(() -> server.open() == 0, 10_000, "the device left");
        } finally {
            Premium.off("SinricActive", false, "TextColor", "#FFFFFF");
        }
    }

    /** The premium page, filled from the settings (premium on), for a save. */
    static Page premiumPage() throws Exception {
        Page page = Page.open("/premium/ws");
        page.set(0, "alarmfile", "val", "");
        return page;
    }

    static void save(Page page) throws Exception {
        // Marks before clicking so the swal checked is the one answering this save.
        int m = page.mark();
        page.event("save_click");
        assertEquals("Settings have been saved", page.call(m, "swal").getString(1));
    }

    @Test
    void theFritzBoxCallMonitorShowsCallersByTheirPhoneBookName() throws Exception {
        Path book = Path.of("config", "fritzbox.json");
        try (CallMonitor box = CallMonitor.start()) {
            Premium.on();
            try (Page page = premiumPage()) {
                page.checked("fritzcaller", true).val("fritzip", "127.0.0.1").dom.put("getText()", "{\"0301234567\":\"Alice\"}");
                save(page);
            }
            assertEquals("{\"0301234567\":\"Alice\"}", Files.readString(book));
            assertEquals(List.of("true", "127.0.0.1"), List.of(Premium.setting("FritzCaller"), Premium.setting("FritzBoxIP")));
            // The host opens one connection to the call monitor.
            Matrix.waitUntil(() -> box.connections() == 1, 10_000, "the host listens to the call monitor");
            box.ring("0301234567", "987654");
            shows("ALICE"); // as UppercaseLetters has it
            box.ring("0409876", "987654");
            // A number not in the phone book is shown as the number itself.
            shows("0409876");
            Premium.off();
            // Premium.off() must close the call monitor connection.
            Matrix.waitUntil(() -> box.connections() == 0, 10_000, "the host left the call monitor");
        } finally {
            Premium.off("FritzCaller", false, "FritzBoxIP", "");
            Files.deleteIfExists(book);
        }
    }

    /** Every premium job that talks to the outside running (true) or stopped (false), each seen on its side. */
    static void running(boolean on, Lamp lamp, CallMonitor box, Sinric sinricServer) throws Exception {
        Matrix.waitUntil(() -> cloudconnection._ws.getConnected() == on && telegrambot._polltimer.getEnabled() == on
                && pushover._pushsocket.getConnected() == on && acn._udpsocket.IsInitialized() == on
                && alarmclock._t.getEnabled() == on, 15_000, "cloud, Telegram, Pushover, ACN and alarm clock " + (on ? "on" : "off"));
        Matrix.waitUntil(() -> lamp.connections() == (on ? 1 : 0) && box.connections() == (on ? 1 : 0)
                && sinricServer.open() == (on ? 1 : 0), 15_000, "Yeelight, FRITZ!Box and Sinric " + (on ? "on" : "off"));
    }

    /**
     * The ids of the eight checkboxes that switch the jobs on the premium page.
     */
    static final String[] SWITCHES = {"cloud", "telegram", "pushoveractive", "acnactive", "sinricactive", "yeelightenabled",
            "fritzcaller", "alarmenabled"};

    @Test
    void thePremiumPageSavesItsSettingsAndSwitchesEveryJobOnAndOff() throws Exception {
        try (Lamp lamp = Lamp.start(55443); CallMonitor box = CallMonitor.start(); Sinric sinricServer = Sinric.start("k", "s")) {
            Premium.on("SleepMode", false);
            try (Page page = premiumPage()) {
                // the sleep app must be an installed app: else sleep mode stays off and nothing is saved
                int m = page.mark();
                // An unknown sleep app makes the save fail with an error-type swal.
                page.checked("sleepactive", true).val("sleepapp", "NoSuchApp").event("save_click");
                assertEquals("error", page.call(m, "swal").getString(2));
                Matrix.waitUntil(() -> Premium.setting("SleepMode").equals("false"), 5_000, "sleep mode off");
                // Unchecked again so the full save below is not refused for the same reason.
                page.checked("sleepactive", false);
                for (String id : SWITCHES)
                    page.checked(id, true);
                page.checked("e131", true).checked("artnet", false).val("bottoken", "123:TOKEN").val("pomail", "me@example.org").val("popass", "pw")
                        .val("sinricappkey", "k").val("sinricid", "dev-2").val("sinricsecret", "s").val("yeelightip", "127.0.0.1")
                        .val("fritzip", "127.0.0.1").val("alarmtime", "06:30").val("sleepbrightness", "3.7").dom.put("getText()", "{}");
                save(page);
                // The sleep brightness typed as "3.7" is saved as "3".
                assertEquals(List.of("true", "123:TOKEN", "e131", "dev-2", "06:30", "3"), List.of(Premium.setting("Telegram"),
                        Premium.setting("BotToken"), Premium.setting("ACNProtocol"), Premium.setting("SinricID"),
                        Premium.setting("AlarmTime"), Premium.setting("SleepBrightness")));
                // An empty task on the main loop runs only after the tasks posted earlier, so the
                // settings file is written before it is read.
                MainLoop.run(() -> { }); // the posted doPremiumStuff has run: the cloud's first start saves a new token
                assertTrue(Files.readString(Path.of("config", "settings.json")).contains("\"FritzBoxIP\": \"127.0.0.1\""));
                running(true, lamp, box, sinricServer);
                for (String id : SWITCHES)
                    page.checked(id, false);
                // Unchecking all eight switches and saving must stop every job.
                save(page);
                running(false, lamp, box, sinricServer);
            }
        } finally {
            Premium.off("BotToken", "", "POMail", "", "POPass", "", "YeeLightIP", "", "FritzBoxIP", "", "AlarmTime", "07:00",
                    "SleepBrightness", 0, "sinricAppKey", "", "SinricID", "", "SinricSecret", "");
            Files.deleteIfExists(Path.of("config", "fritzbox.json"));
        }
    }

    @Test
    void aStartWithoutPremiumKeepsEveryJobStopped() throws Exception {
        try (Lamp lamp = Lamp.start(55443); CallMonitor box = CallMonitor.start(); Sinric sinricServer = Sinric.start("k", "s")) {
            // Alternating key and value pairs for Premium.on.
            Object[] all = {"CloudActive", true, "Telegram", true, "BotToken", "123:TOKEN", "PushOver", true, "POMail", "me@example.org",
                    "ACNActive", true, "SinricActive", true, "sinricAppKey", "k", "SinricID", "dev-3", "SinricSecret", "s",
                    "YeeLightActive", true, "YeeLightIP", "127.0.0.1", "FritzCaller", true, "FritzBoxIP", "127.0.0.1", "AlarmEnabled", true};
            Premium.on(all);
            running(true, lamp, box, sinricServer);
            // the start's licence check, refused by the licence servers' stand-in
            functions._premiumchecked = false;
            MainLoop.call(() -> functions._checkpremiumkey("LANNEFEN-TEST-KEY-0001"));
            Matrix.waitUntil(() -> functions._premiumchecked, 15_000, "the licence check done");
            // The key is refused, so premium is off and every running job must stop.
            assertFalse(functions._ispremium);
            running(false, lamp, box, sinricServer);
        } finally {
            Premium.off("CloudActive", false, "Telegram", false, "BotToken", "", "PushOver", false, "POMail", "", "ACNActive", false,
                    "SinricActive", false, "YeeLightActive", false, "YeeLightIP", "", "FritzCaller", false, "FritzBoxIP", "",
                    "AlarmEnabled", false, "sinricAppKey", "", "SinricID", "", "SinricSecret", "");
        }
    }
}
