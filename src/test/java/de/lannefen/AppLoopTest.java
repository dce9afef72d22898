/*
 * Tests the app loop against the running host by watching three things: the frames and sounds the
 * Matrix device records, the TestApps.CALLS log of calls into the test apps, and the host's main
 * fields. The host is driven through the REST basics endpoint, the apps API and the home page's
 * terminal. Probe is installed once for the class and reset to plain answers before each test;
 * tests change its answers to steer what the host draws, downloads or polls. A test that installs
 * extra apps or changes settings undoes this in finally and reloads, so the loop is the same for
 * the next test. Every reload or switch is awaited until main._isswitching is false before
 * anything else is sent.
 */
package de.lannefen;

import static de.lannefen.TestApps.map;
import static de.lannefen.Host.log;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import lannefen.device.Matrix;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The app loop (C1-C6, C8) with the Time app and a test app, Probe, whose answers each test sets; seen on the device stand-in. */
class AppLoopTest {
    /**
     * Matches text shaped like a clock reading, for example 09:41.
     */
    static final String TIME = "\\d\\d:\\d\\d";
    static Matrix device;
    /**
     * Probe's answers: a test puts a key such as tick, start or infos here, and that value is what
     * the host gets from Probe's matching call.
     */
    static Map<String, Object> probe;

    @BeforeAll
    static void addProbe() throws Exception {
        device = Host.device();
        // Installed with the same key as the apps that the foreign-key test expects to be
        // accepted. The reload then brings Probe into the loop.
        probe = TestApps.install("Probe", "LANNEFEN20");
        reload();
    }

    @BeforeEach
    void plainProbe() {
        // Each test starts from a Probe that draws only PROBE at 1,1, which the tests waiting for
        // the text PROBE depend on.
        TestApps.plain(probe).put("tick", List.of(map("type", "text", "text", "PROBE", "x", 1, "y", 1)));
    }

    @AfterAll
    static void removeProbe() throws Exception {
        // The jar is deleted before the reload, so the loop the host rebuilds no longer holds
        // Probe for the test classes that run later.
        Files.deleteIfExists(Path.of("Apps", "Probe.jar"));
        reload();
    }

    /** "reload apps" typed into the home page's terminal; returns when the page says the apps are reloaded. */
    static void reload() throws Exception {
        try (Page home = Page.open("/ws")) {
            // The mark is taken before the command is sent, so an earlier Reloaded message on the
            // page cannot satisfy the wait.
            int from = home.mark();
            home.val("terminal", "reload apps").event("terminalsend_click");
            home.waitFor(from, m -> "ShowMessage".equals(m.optString("prop")) && m.toString().contains("Reloaded"));
        }
        // A reload ends with a switch to the first app. Waiting for that switch to end keeps a
        // following show or gesture from overlapping it.
        Matrix.waitUntil(() -> !main._isswitching, 5000, "the switch to the first app");
    }

    static List<Object> loop() {
        // A copy, so that later changes to the host's list do not alter a value a test compares.
        return List.copyOf(main._applist.getObject());
    }

    static HttpResponse<String> basics(String json) throws Exception {
        return Host.send("POST", "/api/v3/basics", json);
    }

    /** Switches to the app by name (REST basics) and returns when the switch is done. */
    static void show(String app) throws Exception {
        basics("{\"switchTo\":\"" + app + "\"}");
        // Checking _isswitching as well as the name means the caller only continues once the
        // transition has ended.
        Matrix.waitUntil(() -> main._globalappname.equals(app) && !main._isswitching, 5000, app + " shown");
    }

    static List<Matrix.Frame> shownSince(int number) {
        // Frames numbered above the given number. For example, 40 returns frame 41 and later
        // frames.
        return device.shown().stream().filter(f -> f.number > number).toList();
    }

    /** Waits until Probe was started since calls and the loop has moved on to another app. */
    static void probeLeft(int calls) throws InterruptedException {
        // Both parts are needed. Without the start check, a loop that never reached Probe would
        // pass; without the name check, a Probe that is still showing would pass.
        Matrix.waitUntil(() -> callsSince(calls).stream().anyMatch(c -> c.startsWith("Probe start"))
                && !main._globalappname.equals("Probe") && !main._isswitching, 5000, "the app after Probe");
    }

    static List<String> callsSince(int n) {
        // Taken under the list's lock, so the copy is not read while other threads add calls. n
        // must not exceed the list's size, or subList throws.
        synchronized (TestApps.CALLS) {
            return List.copyOf(TestApps.CALLS.subList(n, TestApps.CALLS.size()));
        }
    }

    /** Settings for Time through the apps API, which merges them into Apps/Time.ax. */
    static HttpResponse<String> timeSettings(String json) throws Exception {
        // The API key goes in a Basic Authorization header.
        return Host.send("POST", "/api/apps/Time", json, "Authorization", "Basic " + functions._apikey);
    }

    @Test
    void timeShowsTheTimeAndAReloadAddsANewAppToTheLoop() throws Exception {
        show("Time");
        // Both the current minute and the one before are accepted. A frame drawn at 12:59:59 and
        // checked at 13:00:01 reads 12:59 while now is 13:00.
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        String before = LocalTime.now().minusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm"));
        device.waitFor(f -> f.text().equals(now) || f.text().equals(before), 5000);
        // The loop file written at the reload must match the loop held in memory, with Probe
        // placed after Time.
        List<Object> saved = new JSONArray(Files.readString(Path.of("config", "apploop.json"))).toList();
        assertEquals(loop(), saved);
        assertTrue(saved.indexOf("Probe") > saved.indexOf("Time"), saved.toString());
        show("Probe");
        device.waitFor(f -> f.text().equals("PROBE"), 5000);
    }

    @Test
    void appsWithAForeignKeyOrNeedingSetupOrAnUpdateStayOutOfTheLoop() throws Exception {
        // Each extra app fails one check: Foreign has another key, Setup is not configured, and
        // Old has plugin version 0. Setup and Old still reach the plugin list but not the loop;
        // Foreign reaches neither, and each case is logged.
        TestApps.install("Foreign", "OTHERKEY");
        TestApps.install("Setup", "LANNEFEN20").put("infos", map("isconfigured", false, "pluginversion", 1));
        TestApps.install("Old", "LANNEFEN20").put("infos", map("isconfigured", true, "pluginversion", 0));
        try {
            reload();
            List<Object> plugins = List.copyOf(main._pluginlist.getObject());
            assertTrue(plugins.containsAll(List.of("Setup", "Old")) && !plugins.contains("Foreign"), plugins.toString());
            assertTrue(loop().contains("Probe") && !loop().contains("Setup") && !loop().contains("Old"), loop().toString());
            assertTrue(log().contains("App Foreign is not safe!"), log());
            assertTrue(log().contains("Setup is not set up!"), log());
            assertTrue(log().contains("Old needs an update to work with this server"), log());
        } finally {
            // Files.delete throws if a jar is already gone. The reload afterwards rebuilds the
            // loop without these three apps.
            for (String app : List.of("Foreign", "Setup", "Old"))
                Files.delete(Path.of("Apps", app + ".jar"));
            reload();
        }
    }

    @Test
    void timeKeepsItsSettingsInItsAxFileAndTheLoopMovesOnAfterItsDisplayTime() throws Exception {
        // The response body repeats the merged settings, which is where the saved value 1 is read
        // back.
        HttpResponse<String> saved = timeSettings("{\"DisplayTime\":1}");
        assertEquals(200, saved.statusCode(), saved.body());
        assertTrue(saved.body().contains("\"DisplayTime\": 1"), saved.body());
        try {
            show("Time");
            device.waitFor(f -> f.text().matches(TIME), 5000);
            // 1 s instead of AppDuration's 7 s
            Matrix.waitUntil(() -> !main._globalappname.equals("Time"), 4000, "the next app");
        } finally {
            // Setting 0 again leaves Time without its own display time for later tests.
            timeSettings("{\"DisplayTime\":0}");
        }
    }

    @Test
    void everyDrawItemOfATickIsShown() throws Exception {
        // One item of each draw type. In the expected picture, the blue fill gives B, the red A
        // gives R, the multicolor text gives G, the line gives Y, the rect gives M, the fillCircle
        // gives C, and the pixel gives the W at the bottom right. The circle has no colour yet
        // draws W. The bmp gives the 2 by 2 R block at columns 25 and 26.
        probe.put("tick", List.of(map("type", "fill", "color", new int[] {0, 0, 255}),
                map("type", "text", "text", "A", "x", 0, "y", 1, "color", new int[] {255, 0, 0}),
                map("type", "multicolor", "data", "[{\"text\":\"B\",\"color\":[0,255,0]}]", "x", 4, "y", 1),
                map("type", "line", "x0", 8, "y0", 0, "x1", 11, "y1", 0, "color", new int[] {255, 255, 0}),
                map("type", "rect", "x", 8, "y", 2, "w", 4, "h", 4, "color", new int[] {255, 0, 255}),
                map("type", "circle", "x", 15, "y", 4, "r", 2),
                map("type", "fillCircle", "x", 21, "y", 4, "r", 2, "color", new int[] {0, 255, 255}),
                map("type", "pixel", "x", 31, "y", 7, "color", new int[] {255, 255, 255}),
                map("type", "bmp", "x", 25, "y", 0, "width", 2, "height", 2, "bmp", new short[] {-2048, -2048, -2048, -2048})));
        show("Probe");
        // The frame text joins the two texts as A B. waitFor returns that frame, whose picture is
        // then compared row by row.
        assertEquals("""
                |BBBBBBBBYYYYBBBBBBBBBBBBBRRBBBBB|
                |BRBBGGBBBBBBBBBBBBBBBBBBBRRBBBBB|
                |RBRBGBGBMMMMBBWWWBBBCCCBBBBBBBBB|
                |RRRBGGBBMBBMBWBBBWBCCCCCBBBBBBBB|
                |RBRBGBGBMBBMBWBBBWBCCCCCBBBBBBBB|
                |RBRBGGBBMMMMBWBBBWBCCCCCBBBBBBBB|
                |BBBBBBBBBBBBBBWWWBBBCCCBBBBBBBBB|
                |BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBW|
                """, device.waitFor(f -> f.text().equals("A B"), 5000).picture());
    }

    @Test
    void tickItemsPlaySoundsSetTheTickRateUpdateTheAppAndFinishIt() throws Exception {
        // One tick holds a text item, four sound items, a tick rate and an update.
        probe.put("tick", List.of(map("type", "text", "text", "SOUND", "x", 1, "y", 1), map("type", "sound", "file", 3),
                map("type", "loopsound", "file", 4), map("type", "advertisesound", "file", 5), map("type", "stopsound"),
                map("type", "tickRate", "tickRate", 250), map("type", "update")));
        int calls = TestApps.CALLS.size();
        show("Probe");
        device.waitFor(f -> f.text().equals("SOUND"), 5000);
        List<String> sounds = device.sounds();
        // Only the last five sounds are compared, because the list keeps sounds from earlier
        // tests. loopsound gives two entries: play 4, then loop 4.
        assertEquals(List.of("play 3", "play 4", "loop 4", "advertise 5", "stop"), sounds.subList(sounds.size() - 5, sounds.size()));
        // The tickRate item sets the host's tick timer to 250 ms.
        assertEquals(250, main._ticktimer.getInterval());
        // The update item makes the host call Probe's iconList and setSettings.
        Matrix.waitUntil(() -> callsSince(calls).stream().anyMatch(c -> c.startsWith("Probe iconList")), 5000, "the app updated");
        assertTrue(callsSince(calls).toString().contains("Probe setSettings"), callsSince(calls).toString());
        // The finish item ends Probe's turn, and probeLeft waits for the next app.
        probe.put("tick", List.of(map("type", "finish")));
        probeLeft(calls);
    }

    @Test
    void anAnimationItemPlaysTheAnimationThenTheNextApp() throws Exception {
        // 256 values fill 32 by 8 pixels, all the same, so each frame of the animation must show
        // as R in every position.
        short[] red = new short[256];
        Arrays.fill(red, (short) -2048);
        probe.put("tick", List.of(map("type", "animation", "ID", new JSONObject().put("data", List.of(red)).put("tick", 1).toString())));
        // Both counts are taken before the switch, so shownSince and probeLeft only see what this
        // switch produced.
        int frame = device.frame().number, calls = TestApps.CALLS.size();
        basics("{\"switchTo\":\"Probe\"}");
        probeLeft(calls);
        // Eight rows of 32 R, each between bars and ending in a newline.
        assertTrue(shownSince(frame).stream().anyMatch(f -> f.picture().matches("(\\|R{32}\\|\n){8}")));
    }

    @Test
    void backNextHoldAndPauseSteerTheLoop() throws Exception {
        show("Probe");
        // The app just before Probe in the loop. This needs Probe not to be first, because get(-1)
        // would throw.
        Object before = loop().get(loop().indexOf("Probe") - 1);
        basics("{\"app\":\"back\"}");
        Matrix.waitUntil(() -> main._globalappname.equals(before) && !main._isswitching, 5000, before + " shown");
        basics("{\"app\":\"next\"}");
        device.next(f -> f.text().equals("PROBE"), 5000);
        Matrix.waitUntil(() -> !main._isswitching, 5000, "switched");
        // held, next starts the held app again
        assertEquals("App hold", basics("{\"app\":\"hold\"}").body());
        int held = TestApps.CALLS.size();
        basics("{\"app\":\"next\"}");
        Matrix.waitUntil(() -> callsSince(held).stream().anyMatch(c -> c.startsWith("Probe start")) && !main._isswitching, 5000, "Probe again");
        assertEquals("Probe", main._globalappname);
        assertEquals("App released", basics("{\"app\":\"hold\"}").body());
        // paused, the app timer starts the paused app again
        probe.put("start", map("show", true, "DisplayTime", 1, "hold", false, "interval", 100, "forceDownload", false));
        assertEquals("App switching paused", basics("{\"app\":\"pause\"}").body());
        int paused = TestApps.CALLS.size(), frame = device.frame().number;
        Matrix.waitUntil(() -> callsSince(paused).stream().anyMatch(c -> c.startsWith("Probe start")), 8000, "Probe again");
        // While paused, every frame since the mark must show PROBE, so no other app appeared.
        assertTrue(shownSince(frame).stream().allMatch(f -> f.text().equals("PROBE")), shownSince(frame).toString());
        assertEquals("App switching resumed", basics("{\"app\":\"pause\"}").body());
        probeLeft(paused);
    }

    @Test
    void aDisabledAppIsSkippedUntilItIsEnabled() throws Exception {
        // After disable, a switch to Probe makes the host ask getEnable and then pass over Probe
        // without starting it.
        assertEquals("{\"success\":true}", basics("{\"disable\":\"Probe\"}").body());
        int calls = TestApps.CALLS.size();
        basics("{\"switchTo\":\"Probe\"}");
        Matrix.waitUntil(() -> callsSince(calls).contains("Probe getEnable null") && !main._isswitching, 5000, "Probe skipped");
        assertFalse(main._globalappname.equals("Probe"));
        assertTrue(callsSince(calls).stream().noneMatch(c -> c.startsWith("Probe start")), callsSince(calls).toString());
        assertEquals("{\"success\":true}", basics("{\"enable\":\"Probe\"}").body());
        show("Probe");
        device.waitFor(f -> f.text().equals("PROBE"), 5000);
    }

    @Test
    void everyDownloadTypeOfAnAppReachesItsServerAndTheAnswerReachesTheApp() throws Exception {
        // Port 0 lets the system pick a free port. For each request the handler records the
        // method, the URI and the X-Probe header. It then adds the content type and body, or for
        // multipart only whether the field k holds v.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", x -> {
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            String body = new String(x.getRequestBody().readAllBytes());
            seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("X-Probe") + " "
                    + (type.startsWith("multipart") ? body.contains("name=\"k\"\r\n\r\nv") : type + " " + body));
            // The answer is answer plus the path, for example answer/3. HEAD gets no body: length
            // -1 tells HttpServer to send none.
            byte[] answer = x.getRequestMethod().equals("HEAD") ? new byte[0] : ("answer" + x.getRequestURI().getPath()).getBytes();
            x.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        server.start();
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Path file = Files.writeString(Files.createTempDirectory("probe").resolve("probe.txt"), "file");
        // Job 12 has no type, only URL and Header, and the expected list shows it handled as a GET
        // with the header.
        List<Map<String, Object>> jobs = List.of(map("type", "PostString", "Link", link + 1, "Text", "text"),
                map("type", "PostBytes", "Link", link + 2, "Data", "bytes".getBytes(), "ContentType", "text/plain"),
                map("type", "PutString", "Link", link + 3, "Text", "text"),
                map("type", "PutBytes", "Link", link + 4, "Data", "bytes".getBytes()),
                map("type", "PatchString", "Link", link + 5, "Text", "text"),
                map("type", "PatchBytes", "Link", link + 6, "Data", "bytes".getBytes()),
                map("type", "Head", "Link", link + 7),
                map("type", "PostMultipart", "Link", link + 8, "NameValues", map("k", "v"), "Files", List.of()),
                map("type", "PostFile", "Link", link + 9, "Dir", file.getParent().toString(), "FileName", "probe.txt"),
                map("type", "Download", "Link", link + 10, "Header", map("X-Probe", "yes")),
                map("type", "Download2", "Link", link + 11, "Parameters", new String[] {"a", "b c"}),
                map("URL", link + 12, "Header", map("X-Probe", "yes")));
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        // Probe reports 12 downloads and an update interval of 5. startDownload maps the 1-based
        // jobNr to its job, and httpResponse records jobNr, success and response.
        probe.put("downloadCount", jobs.size());
        probe.put("getUpdateInterval", 5);
        probe.put("startDownload", (Function<Map<String, Object>, Object>) p -> jobs.get((int) p.get("jobNr") - 1));
        probe.put("httpResponse", (Function<Map<String, Object>, Object>) p -> answers.add(p.get("jobNr") + " " + p.get("success") + " " + p.get("response")));
        try {
            // every app is updated twice at a reload (after loading, then as the terminal's command), Probe again 5 s later
            reload();
            // Three rounds of 12 jobs make 36 answers.
            Matrix.waitUntil(() -> answers.size() >= 3 * jobs.size(), 15_000, "every answer three times");
        } finally {
            // Setting downloadCount to 0 first means later updates start no requests against the
            // stopped server.
            probe.put("downloadCount", 0);
            server.stop(0);
        }
        // Download2's parameters a and b c become the query a=b+c. HEAD's answer is empty, so job
        // 7's response is blank.
        List<String> requests = List.of("POST /1 null application/x-www-form-urlencoded text", "POST /2 null text/plain bytes",
                "PUT /3 null application/x-www-form-urlencoded text", "PUT /4 null application/octet-stream bytes",
                "PATCH /5 null application/x-www-form-urlencoded text", "PATCH /6 null application/octet-stream bytes",
                "HEAD /7 null null ", "POST /8 null true", "POST /9 null application/octet-stream file", "GET /10 yes null ",
                "GET /11?a=b+c null null ", "GET /12 yes null ");
        List<String> responses = List.of("1 true answer/1", "2 true answer/2", "3 true answer/3", "4 true answer/4",
                "5 true answer/5", "6 true answer/6", "7 true ", "8 true answer/8", "9 true answer/9", "10 true answer/10",
                "11 true answer/11", "12 true answer/12");
        // Each round must list the 12 requests and the 12 answers in job order.
        for (int i = 0; i < 3; i++) {
            assertEquals(requests, seen.subList(i * jobs.size(), (i + 1) * jobs.size()));
            assertEquals(responses, answers.subList(i * jobs.size(), (i + 1) * jobs.size()));
        }
    }

    @Test
    void aPolledAppIsShownWhenItIsReadyAndWantsToBeAndAPolledPartIsAskedToPoll() throws Exception {
        // Poller polls with sub news, while Probe polls with an empty sub and answers that it is
        // ready and wants to be shown.
        Map<String, Object> poller = TestApps.install("Poller", "LANNEFEN20");
        poller.put("infos", map("isconfigured", true, "hidden", false, "pluginversion", 1, "poll", map("enable", true, "sub", "news")));
        probe.put("infos", map("isconfigured", true, "hidden", false, "pluginversion", 1, "poll", map("enable", true, "sub", "")));
        probe.put("isReady", true);
        probe.put("shouldShow", true);
        try {
            reload();
            show("Time");
            int calls = TestApps.CALLS.size();
            device.next(f -> f.text().equals("PROBE"), 8000);
            // The host asks isReady, downloadCount and shouldShow, in that order, before it starts
            // Probe.
            assertTrue(callsSince(calls).toString().matches(".*Probe isReady.*Probe downloadCount.*Probe shouldShow.*Probe start.*"),
                    callsSince(calls).toString());
            assertTrue(callsSince(calls).contains("Poller poll {sub=news}"), callsSince(calls).toString());
        } finally {
            // Probe's answers are reset here as well, because the reload below runs before the
            // next test's reset.
            TestApps.plain(probe);
            Files.delete(Path.of("Apps", "Poller.jar"));
            reload();
        }
    }

    @Test
    void offlineOnlyTimeIsInTheLoopAndNoAppIsUpdated() throws Exception {
        probe.put("downloadCount", 1);
        // The flag is a static host field, and it is restored in finally so later tests see online
        // mode.
        functions._offlinemode = true;
        try {
            int calls = TestApps.CALLS.size();
            reload();
            assertEquals(List.of("Time"), loop());
            assertEquals(List.of("Time"), new JSONArray(Files.readString(Path.of("config", "apploop.json"))).toList());
            // No downloadCount call reached Probe, so no app was updated while offline.
            assertTrue(callsSince(calls).stream().noneMatch(c -> c.startsWith("Probe downloadCount")), callsSince(calls).toString());
            device.waitFor(f -> f.text().matches(TIME), 5000);
        } finally {
            functions._offlinemode = false;
            reload();
        }
    }
}
