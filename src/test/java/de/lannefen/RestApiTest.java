/*
 * Drives the host's HTTP handlers end to end against one started host and its emulated matrix
 * device. Each test posts JSON, a query string or a raw body to a /api/v3 route, the apps API or a
 * page route. It then checks the reply text or status, and what the device shows, the config files
 * or the host's static fields hold. idle() runs before every test, and shows() and switched() wait
 * after a notification or switch, because the host refuses new forced notifications and switches
 * while one is still in progress. Tests that change settings, app answers or modes restore them in
 * finally blocks.
 */
package de.lannefen;

import static de.lannefen.Host.post;
import static de.lannefen.Host.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import lannefen.device.Matrix;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The REST handlers the web server registers, tried as a user does with HTTP against the started host. */
class RestApiTest {
    /**
     * The emulated matrix shared by all tests; set once in attach() and read by the static
     * helpers.
     */
    static Matrix device;

    /**
     * A clock regex used with String.matches, so the whole text must be the time: "12:34" matches,
     * "12:34:56" does not.
     */
    static final String TIME = "\\d\\d:\\d\\d";
    /**
     * Header name for the apps API, whose value is "Basic " followed by functions._apikey.
     */
    static final String KEY = "Authorization";

    /** A second app, Other, joins Time in the loop, so that a switch and a skipped app can be seen. */
    @BeforeAll
    static void attach() throws Exception {
        device = Host.device();
        // Other's tick answer draws the text OTHER at (1,1), so a switch to it is visible on the
        // device; the reload makes the loop include it.
        TestApps.install("Other", "LANNEFEN20").put("tick", List.of(TestApps.map("type", "text", "text", "OTHER", "x", 1, "y", 1)));
        AppLoopTest.reload();
    }

    /** Tests share one host: each starts when the host is free again (nothing shown that blocks it). */
    @org.junit.jupiter.api.BeforeEach
    void idle() throws Exception {
        // Polled until every busy flag is clear; an exception from _dontproceed counts as busy
        // instead of failing the wait.
        Matrix.waitUntil(() -> {
            try {
                return !functions._dontproceed() && !notification._ispocessing && !fallingtext._ispocessing && !matrix._lock;
            } catch (Exception e) {
                return false;
            }
        }, 20_000, "the host is free");
    }

    static void shows(String text) throws Exception {
        // The text appearing is not enough, since the host may still hold the matrix lock; the
        // second wait lets the next forced notification be accepted.
        device.waitFor(f -> f.text().contains(text), 15_000);
        // a forced notification is refused while the last one is still being prepared
        Matrix.waitUntil(() -> !notification._ispocessing && !matrix._lock, 15_000, "the notification is shown");
    }

    /** Waits until the device shows a text that matches and the app switch is done (a switch is refused meanwhile). */
    static void switched(String text) throws Exception {
        // The whole text must match, so TIME matches a clock and "OTHER" only that exact text.
        device.waitFor(f -> f.text().matches(text), 10_000);
        Matrix.waitUntil(() -> !main._isswitching && !matrix._lock, 10_000, "the switch is done");
    }

    @Test
    void basicsAnswersEveryGet() throws Exception {
        // The replaceAll strips whitespace around braces and colons, so a reply such as {
        // "version" : "x" } compares equal to the compact form.
        assertEquals("{\"version\":\"" + main._version + "\"}", post("/api/v3/basics", "{\"get\":\"version\"}").replaceAll("\\s*([{}:])\\s*", "$1"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"active\"}").contains("true"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"installedApps\"}").contains("Time"));
        String settings = post("/api/v3/basics", "{\"get\":\"settings\"}");
        // The settings dump must include ordinary keys but never the web password or the premium
        // key.
        assertTrue(settings.contains("WebserverPort") && !settings.contains("webpassword") && !settings.contains("PremiumKey"), settings);
        assertTrue(post("/api/v3/basics", "{\"get\":\"uptime\"}").contains("Minutes"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"appList\"}").contains("Native App"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"matrixInfo\"}").contains(device.ip));
        assertTrue(post("/api/v3/basics", "{\"get\":\"nothing\"}").contains("unknown command"));
    }

    @Test
    void basicsPowerOffSleepsAndOnSaysHello() throws Exception {
        // Power off is checked by brightness 0 and the powerState reply; power on runs in finally
        // so later tests get a lit matrix.
        assertTrue(post("/api/v3/basics", "{\"power\":false}").contains("true"));
        try {
            Matrix.waitUntil(() -> device.brightness() == 0, 15_000, "the matrix is dark");
            assertTrue(post("/api/v3/basics", "{\"get\":\"powerState\"}").contains("false"));
        } finally {
            // the host drops a wake-up until its sleep process is done
            Matrix.waitUntil(() -> !matrix._dosleepprocess, 15_000, "the sleep process is done");
            assertTrue(post("/api/v3/basics", "{\"power\":true}").contains("true"));
        }
        // Waking up shows HELLO, and shows() also waits until that notification is done.
        shows("HELLO");
    }

    @Test
    void basicsTestLetsTheWordsFall() throws Exception {
        assertTrue(post("/api/v3/basics", "{\"test\":\"FALL\"}").contains("true"));
        shows("FALL");
    }

    @Test
    void basicsSwitchesPausesAndEnablesApps() throws Exception {
        // An unknown name gets App not found, while the lower-case time still switches
        // successfully.
        assertTrue(post("/api/v3/basics", "{\"switchTo\":\"nothere\"}").contains("App not found"));
        assertTrue(post("/api/v3/basics", "{\"switchTo\":\"time\"}").contains("true"));
        // Pause toggles, so the second call resumes and the loop is left running.
        assertTrue(post("/api/v3/basics", "{\"app\":\"pause\"}").contains("paused"));
        assertTrue(post("/api/v3/basics", "{\"app\":\"pause\"}").contains("resumed"));
        assertTrue(post("/api/v3/basics", "{\"appList\":\"wrong\"}").contains("AppList must be a array of strings"));
        // Premium is off on this host, so sleep mode is refused.
        assertTrue(post("/api/v3/basics", "{\"sleepMode\":true}").contains("You need premium to do that"));
        // A timer of "1:2" is rejected; the accepted form appears later as "00:00:01".
        assertTrue(post("/api/v3/basics", "{\"timer\":\"1:2\"}").contains("false timeformat"));
    }

    @Test
    void notifyTakesObjectsArraysAndQueryParameters() throws Exception {
        // The same notification as an object, as query parameters and as an array; shows() between
        // them is needed because a forced notification is refused while the last is prepared.
        assertTrue(post("/api/v3/notify", "{\"data\":\"OBJ\",\"force\":true}").contains("true"));
        shows("OBJ");
        assertTrue(post("/api/v3/notify?data=QRY&force=true", "").contains("true"));
        shows("QRY");
        assertTrue(post("/api/v3/notify", "[{\"data\":\"ARR\",\"force\":true}]").contains("true"));
        shows("ARR");
        // a body that is not JSON is answered all the same; the host logs it as critical
        assertTrue(post("/api/v3/notify", "no json").contains("true"));
        // The failure is only visible in logger._critical, since the reply still says true.
        assertTrue(logger._critical.getObject().toString().contains("Error while reading notification"));
    }

    @Test
    void customAppNeedsAnId() throws Exception {
        // send is used here because the status code is checked: 500 with the text no ID found.
        HttpResponse<String> noId = send("POST", "/api/v3/customapp", "{\"text\":\"X\"}");
        assertEquals(500, noId.statusCode());
        assertTrue(noId.body().contains("no ID found"));
        assertTrue(post("/api/v3/customapp", "{\"id\":7,\"text\":\"CUST\"}").contains("true"));
        // An accepted custom app is persisted to config/CustomApps.
        assertTrue(Files.readString(Path.of("config", "CustomApps")).contains("CUST"));
        // shown when the loop reaches an app that answers CustomApp: the custom app stored under its loop index
        Map<String, Object> other = TestApps.ANSWERS.get("Other");
        Object start = other.get("start");
        // Other's start answer is replaced so that it asks for a custom app; the original answer
        // is restored in finally.
        other.put("start", TestApps.map("show", true, "DisplayTime", 0, "hold", false, "interval", 100, "forceDownload", false, "CustomApp", true));
        try {
            // The id is Other's index in main._applist, which is where the loop looks up the
            // custom app.
            assertTrue(post("/api/v3/customapp", "{\"id\":" + main._applist.IndexOf("Other") + ",\"data\":\"MINE\"}").contains("true"));
            assertTrue(post("/api/v3/basics", "{\"switchTo\":\"Other\"}").contains("true"));
            shows("MINE");
        } finally {
            other.put("start", start);
        }
    }

    /** A switch that is done before basics waits for it (an app that answers CustomApp) is still found. */
    @Test
    void switchToAnAppThatAnswersAtOnceIsAlwaysFound() throws Exception {
        Map<String, Object> other = TestApps.ANSWERS.get("Other");
        Object start = other.get("start");
        other.put("start", TestApps.map("show", true, "DisplayTime", 0, "hold", false, "interval", 100, "forceDownload", false, "CustomApp", true));
        try {
            // A hundred switches in a row, each of which must reply exactly with the success
            // object; the message names the failing call.
            for (int i = 0; i < 100; i++)
                assertEquals("{\"success\":true}", post("/api/v3/basics", "{\"switchTo\":\"Other\"}"), "call " + i);
        } finally {
            other.put("start", start);
        }
    }

    @Test
    void settingsChangeOnlyExistingKeysAndReachTheDevice() throws Exception {
        // Brightness must reach the device as 42, while NoSuchKey is ignored and never written to
        // settings.json.
        assertTrue(post("/api/v3/settings", "{\"Brightness\":42,\"NoSuchKey\":1}").contains("true"));
        Matrix.waitUntil(() -> device.brightness() == 42, 10_000, "brightness 42 on the device");
        assertFalse(Files.readString(Path.of("config", "settings.json")).contains("NoSuchKey"));
        // a colour by names fails; the reply, which quotes the name, is still JSON
        JSONObject failed = new JSONObject(post("/api/v3/settings", "{\"TextColor\":\"red,green,blue\"}"));
        assertTrue(failed.getString("message").contains("\"red\""), failed.toString());
    }

    @Test
    void drawShowsTheCommandsUntilExit() throws Exception {
        // Fill, text, show, a 300 ms wait and exit; the reply is not checked, only that DRAW
        // reaches the device.
        send("POST", "/api/v3/draw", "{\"draw\":[{\"type\":\"fill\",\"color\":[0,0,255]},"
                + "{\"type\":\"text\",\"string\":\"DRAW\",\"position\":[0,1],\"color\":[255,0,0]},"
                + "{\"type\":\"show\"},{\"type\":\"wait\",\"ms\":300},{\"type\":\"exit\"}]}");
        shows("DRAW");
    }

    @Test
    void temporaryAppIsListedAndRemoved() throws Exception {
        // The temporary app appears in the GET list after creation and is gone after remove.
        assertTrue(post("/api/v3/temporaryapp", "{\"name\":\"tmpapp\",\"lifetime\":3,\"text\":\"TMP\"}").contains("true"));
        assertTrue(send("GET", "/api/v3/temporaryapp", null).body().contains("tmpapp"));
        assertTrue(post("/api/v3/temporaryapp", "{\"remove\":\"tmpapp\"}").contains("true"));
        assertFalse(send("GET", "/api/v3/temporaryapp", null).body().contains("tmpapp"));
    }

    @Test
    void appsApiNeedsTheApiKey() throws Exception {
        // No header gives 401 and a wrong key 403, and only functions._apikey gives 200;
        // /api/matrix answers without a key.
        assertEquals(401, send("GET", "/api/apps", null).statusCode());
        assertEquals(403, send("GET", "/api/apps", null, "Authorization", "Basic wrong").statusCode());
        HttpResponse<String> list = send("GET", "/api/apps", null, "Authorization", "Basic " + functions._apikey);
        assertEquals(200, list.statusCode());
        assertTrue(list.body().contains("Time"));
        assertTrue(send("GET", "/api/matrix", null).body().contains(device.ip));
    }

    @Test
    void signinChecksThePassword() throws Exception {
        // An empty pw is answered with success and a wrong one with the mismatch message.
        assertTrue(send("GET", "/signinHelper?pw=", null).body().contains("\"success\":true"));
        assertTrue(send("GET", "/signinHelper?pw=wrong", null).body().contains("Password do not match"));
    }

    @Test
    void stopwatchBlocksTheOtherCommandsUntilItStops() throws Exception {
        // While the stopwatch runs, timer and app commands are refused; it is stopped in finally
        // so later tests are not blocked.
        assertTrue(post("/api/v3/basics", "{\"stopwatch\":true}").contains("true"));
        try {
            Matrix.waitUntil(() -> stopuhr._isactive, 10_000, "the stopwatch runs");
            assertTrue(post("/api/v3/basics", "{\"timer\":\"00:01:00\"}").contains("Stopwatch active"));
            assertTrue(post("/api/v3/basics", "{\"app\":\"next\"}").contains("LANNEFEN is blocked"));
        } finally {
            assertTrue(post("/api/v3/basics", "{\"stopwatch\":false}").contains("true"));
        }
        Matrix.waitUntil(() -> !stopuhr._isactive, 10_000, "the stopwatch stops");
    }

    @Test
    void pagesNeedTheLoginWhenWebloginIsOn() throws Exception {
        // The cookie manager keeps the session cookie set by signinHelper, so the second page
        // request is sent logged in.
        java.net.http.HttpClient browser = java.net.http.HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
        HttpRequest page = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Host.WEB_PORT + "/pages/home.html")).build();
        // Login and password are switched on here and both reset in finally, so other tests reach
        // the pages freely.
        post("/api/v3/settings", "{\"weblogin\":true,\"webpassword\":\"secret\"}");
        try {
            HttpResponse<String> refused = browser.send(page, HttpResponse.BodyHandlers.ofString());
            // Without a session the page redirects to index.html.
            assertEquals(302, refused.statusCode());
            assertTrue(refused.headers().firstValue("Location").orElse("").endsWith("index.html"));
            browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Host.WEB_PORT + "/signinHelper?pw=secret")).build(),
                    HttpResponse.BodyHandlers.ofString());
            // Any status other than the redirect counts as admitted.
            assertTrue(browser.send(page, HttpResponse.BodyHandlers.ofString()).statusCode() != 302);
        } finally {
            post("/api/v3/settings", "{\"weblogin\":false,\"webpassword\":\"\"}");
        }
    }

    @Test
    void basicsAppSettingReadsTheAppsFile() throws Exception {
        // The (?s) flag lets .* span the newlines of the pretty-printed file; ShowWeekday must
        // come before Appname.
        assertTrue(post("/api/v3/basics", "{\"appSetting\":\"Time\"}").matches("(?s).*\"ShowWeekday\".*\"Appname\": \"Time\".*"));
        assertTrue(post("/api/v3/basics", "{\"appSetting\":\"Nope\"}").contains("App does not exist"));
    }

    @Test
    void basicsTimerRingsWithItsTextAndColourUntilStopped() throws Exception {
        // A one-second timer with text and colour; the rung frame must show TICK and its picture
        // must contain G.
        assertTrue(post("/api/v3/basics", "{\"timer\":\"00:00:01\",\"text\":\"TICK\",\"color\":[0,255,0],\"count\":30}").contains("true"));
        assertTrue(device.waitFor(f -> f.text().equals("TICK"), 10_000).picture().contains("G"));
        assertTrue(post("/api/v3/basics", "{\"timer\":\"stop\"}").contains("true"));
        Matrix.waitUntil(() -> !timerapp._timerrunning, 5_000, "the alarm stops");
        // After the stop the next frame must be the clock again, proving the alarm left the
        // display.
        device.next(f -> f.text().matches(TIME), 10_000);
    }

    @Test
    void basicsShowAnimationPlaysAPrivateOrARandomOne() throws Exception {
        // Two frames of 256 values each, one per pixel of the 32 by 8 matrix, ticked every 100 ms.
        String frames = "{\"data\":[[" + "63488,".repeat(255) + "63488],[" + "31,".repeat(255) + "31]],\"tick\":100}";
        Files.writeString(Path.of("config", "privateanimations.txt"), "redblue=" + frames + "\n");
        // The private animations are reloaded so the file written just before is read.
        icondownloader._relaodprivateicons();
        assertTrue(post("/api/v3/basics", "{\"showAnimation\":\"redblue\"}").contains("true"));
        // The first frame lights the whole matrix, with row 0 all R.
        device.next(f -> f.row(0).equals("R".repeat(32)) && f.lit() == 256, 10_000);
        idle();
        // The current frame number is kept so the random animation is only looked for in later
        // frames.
        int from = device.frame().number;
        assertTrue(post("/api/v3/basics", "{\"showAnimation\":\"random\"}").contains("true"));
        // one of the outside servers' animations (Scanner: blue bars, Pulse: green), not the private one
        device.waitFor(f -> f.number > from && f.texts.isEmpty() && f.lit() > 0 && (f.lit() < 256 || f.rgb(0, 0) == 0x00ff00), 10_000);
    }

    @Test
    void basicsAppNextBackHoldAndDisabledAppSkipped() throws Exception {
        // Starts from Time, so next must reach Other and back must return to Time.
        AppLoopTest.show("Time");
        post("/api/v3/basics", "{\"app\":\"next\"}");
        switched("OTHER");
        post("/api/v3/basics", "{\"app\":\"back\"}");
        switched(TIME);
        // Hold toggles with exact replies, leaving the app released.
        assertEquals("App hold", post("/api/v3/basics", "{\"app\":\"hold\"}"));
        assertEquals("App released", post("/api/v3/basics", "{\"app\":\"hold\"}"));
        assertTrue(post("/api/v3/basics", "{\"disable\":\"Other\"}").contains("true"));
        try {
            TestApps.CALLS.clear();
            post("/api/v3/basics", "{\"app\":\"next\"}");
            // Done once the loop has asked Other getEnable, is back on Time and no switch is
            // running; Other's start must never have been called.
            Matrix.waitUntil(() -> TestApps.CALLS.toString().contains("Other getEnable") && main._globalappname.equals("Time") && !main._isswitching,
                    5_000, "Other skipped");
            assertFalse(TestApps.CALLS.toString().contains("Other start"), TestApps.CALLS.toString());
            assertTrue(post("/api/v3/basics", "{\"disable\":\"Nope\"}").contains("App Nope doesnt exist"));
        } finally {
            // Other is enabled again in finally, and the final next proves it is back in the loop.
            assertTrue(post("/api/v3/basics", "{\"enable\":\"Other\"}").contains("true"));
        }
        post("/api/v3/basics", "{\"app\":\"next\"}");
        switched("OTHER");
    }

    @Test
    void basicsSoundPlayerAndYeelightAnswerWithoutStopping() throws Exception {
        assertTrue(post("/api/v3/basics", "{\"soundfile\":4}").contains("true"));
        // The device records played sounds; soundfile 4 appears as "play 4".
        Matrix.waitUntil(() -> device.sounds().contains("play 4"), 5_000, "mp3 4 played");
        assertTrue(post("/api/v3/basics", "{\"player\":\"nofile.mp3\"}").contains("true"));
        assertTrue(post("/api/v3/basics", "{\"player\":\"stop\"}").contains("true"));
        assertTrue(post("/api/v3/basics", "{\"yeelight\":[\"Disco\",2]}").contains("true"));
        // yeelight as a plain string answers false, the array form true; the version check after
        // it shows that the host still answers.
        assertTrue(post("/api/v3/basics", "{\"yeelight\":\"Disco\"}").contains("false"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"version\"}").contains(main._version));
    }

    @Test
    @SuppressWarnings("unchecked")
    void settingsApplyScrollSpeedAndAppDuration() throws Exception {
        // The old values are restored in finally.
        Object speed = settings._get("ScrollSpeed"), duration = settings._get("AppDuration");
        try {
            assertTrue(post("/api/v3/settings", "{\"ScrollSpeed\":20,\"AppDuration\":7}").contains("true"));
            // AppDuration is in seconds: 7 gives an app timer interval of 7000 ms.
            Matrix.waitUntil(() -> main._apptimer.getInterval() == 7000, 5_000, "the app duration set");
            // A scroll speed of 20 is stored as 30.
            assertEquals("30", String.valueOf(settings._get("ScrollSpeed")), "a scroll speed below 30 is raised to 30");
            // an app that asks for tick 65 is ticked at the scroll speed
            ((java.util.Map<String, Object>) TestApps.ANSWERS.get("Other").get("start")).put("interval", 65);
            // Other asks for tick 65, yet the tick timer runs at the scroll speed of 30.
            AppLoopTest.show("Other");
            assertEquals(30, main._ticktimer.getInterval());
        } finally {
            post("/api/v3/settings", "{\"ScrollSpeed\":" + speed + ",\"AppDuration\":" + duration + "}");
        }
    }

    @Test
    void drawShapesAndABitmap() throws Exception {
        // The commands may be a top-level array as well as an object under draw.
        send("POST", "/api/v3/draw", "[{\"type\":\"clear\"},{\"type\":\"rect\",\"position\":[0,0],\"size\":[4,4],\"color\":[255,0,0]},"
                + "{\"type\":\"line\",\"start\":[5,0],\"end\":[5,7],\"color\":[0,255,0]},"
                + "{\"type\":\"circle\",\"position\":[10,3],\"radius\":2,\"color\":[0,0,255]},"
                + "{\"type\":\"pixel\",\"position\":[15,7],\"color\":[255,255,0]},"
                + "{\"type\":\"bmp\",\"position\":[20,0],\"size\":[2,2],\"data\":[63488,2016,31,65535]},"
                + "{\"type\":\"show\"},{\"type\":\"wait\",\"ms\":300},{\"type\":\"exit\"}]");
        // Waits for the frame where the bitmap's pixel (21,1) is white and the rectangle's corner
        // is red.
        Matrix.Frame f = device.waitFor(g -> g.rgb(21, 1) == 0xffffff && g.rgb(0, 0) == 0xff0000, 10_000);
        // Row 0 shows the rect top, the line at column 5 and the bitmap's first row; row 1 shows
        // the rect sides, the circle and the bitmap's second row; row 7 shows the line's end and
        // the yellow pixel at column 15.
        assertEquals("RRRR.G..............RG..........", f.row(0), f.toString());
        assertEquals("R..R.G...BBB........BW..........", f.row(1), f.toString());
        assertEquals(".....G.........Y................", f.row(7), f.toString());
    }

    @Test
    void temporaryAppLifetimeCountsDownAtEachLoopWrap() throws Exception {
        // Lifetime 2: showing Other, the last loop app, then next wraps the loop and lowers it to
        // 1; the app still shows after the following switch, and it is removed in finally.
        post("/api/v3/temporaryapp", "{\"name\":\"wrap\",\"lifetime\":2,\"data\":\"WRAP\"}");
        try {
            AppLoopTest.show("Other");
            post("/api/v3/basics", "{\"app\":\"next\"}"); // past the end of the loop
            Matrix.waitUntil(() -> ((temporaryapp._temporaryapp) temporaryapp._applist.Get(0)).lifetime == 1, 5_000, "lifetime 1");
            switched(TIME);
            post("/api/v3/basics", "{\"app\":\"next\"}");
            shows("WRAP");
        } finally {
            post("/api/v3/temporaryapp", "{\"remove\":\"wrap\"}");
        }
    }

    @Test
    void appsApiReadsAndWritesAnAppsSettings() throws Exception {
        String key = "Basic " + functions._apikey;
        // The apps API returns the settings pretty-printed, with a space after each colon.
        assertTrue(send("GET", "/api/apps/Time", null, KEY, key).body().contains("\"ShowWeekday\": true"));
        assertEquals(404, send("GET", "/api/apps/Nope", null, KEY, key).statusCode());
        // Only known keys are saved: ShowSeconds turns the clock into HH:MM:SS, Bogus is dropped
        // and non-JSON gives 400; ShowSeconds is reset in finally.
        HttpResponse<String> saved = send("POST", "/api/apps/Time", "{\"ShowSeconds\":true,\"Bogus\":1}", KEY, key);
        try {
            assertTrue(saved.body().contains("\"ShowSeconds\": true") && !saved.body().contains("Bogus"), saved.body());
            AppLoopTest.show("Time");
            device.waitFor(f -> f.text().matches(TIME + ":\\d\\d"), 10_000);
            assertEquals(400, send("POST", "/api/apps/Time", "no json", KEY, key).statusCode());
        } finally {
            send("POST", "/api/apps/Time", "{\"ShowSeconds\":false}", KEY, key);
        }
    }

    @Test
    void appsApiSwitchesPausesHoldsAndEnables() throws Exception {
        String key = "Basic " + functions._apikey;
        // Switch, prev and next are PUT routes; switched() waits for each switch so the next is
        // not refused.
        send("PUT", "/api/apps/Other/switch", null, KEY, key);
        switched("OTHER");
        send("PUT", "/api/apps/prev", null, KEY, key);
        switched(TIME);
        send("PUT", "/api/apps/next", null, KEY, key);
        switched("OTHER");
        send("PUT", "/api/apps/pause", null, KEY, key);
        send("PUT", "/api/apps/hold", null, KEY, key);
        // Pause and hold set independent flags, and a second call of each clears it.
        assertTrue(main._apppaused && main._apphold);
        send("PUT", "/api/apps/pause", null, KEY, key);
        send("PUT", "/api/apps/hold", null, KEY, key);
        assertFalse(main._apppaused || main._apphold);
        send("PUT", "/api/apps/Other/disable", null, KEY, key);
        // Disable and enable write Other's getEnable answer; an unknown app gets 400.
        assertEquals(false, TestApps.ANSWERS.get("Other").get("getEnable"));
        send("PUT", "/api/apps/Other/enable", null, KEY, key);
        assertEquals(true, TestApps.ANSWERS.get("Other").get("getEnable"));
        assertEquals(400, send("PUT", "/api/apps/Nope/enable", null, KEY, key).statusCode());
    }

    @Test
    void membersHandlerGreetsTheSession() throws Exception {
        // The members handler answers without a key, as HTML starting with Hello.
        HttpResponse<String> r = send("GET", "/login_example/members/membersHandler", null);
        assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        assertTrue(r.body().startsWith("Hello "), r.body());
    }
}
