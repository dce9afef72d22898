package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import lannefen.device.Matrix;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The REST handlers the web server registers, tried as a user does with HTTP against the started host. */
class RestApiTest {
    static Matrix device;

    @BeforeAll
    static void attach() throws Exception {
        device = Host.device();
    }

    /** Tests share one host: each starts when the host is free again (nothing shown that blocks it). */
    @org.junit.jupiter.api.BeforeEach
    void idle() throws Exception {
        Matrix.waitUntil(() -> {
            try {
                return !functions._dontproceed() && !notification._ispocessing && !fallingtext._ispocessing && !matrix._lock;
            } catch (Exception e) {
                return false;
            }
        }, 20_000, "the host is free");
    }

    static HttpResponse<String> send(String method, String path, String json, String... headers) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Host.WEB_PORT + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        for (int i = 0; i < headers.length; i += 2)
            b.header(headers[i], headers[i + 1]);
        return Host.HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String post(String path, String json) throws Exception {
        return send("POST", path, json).body();
    }

    static void shows(String text) throws Exception {
        device.waitFor(f -> f.text().contains(text), 15_000);
        // a forced notification is refused while the last one is still being prepared
        Matrix.waitUntil(() -> !notification._ispocessing && !matrix._lock, 15_000, "the notification is shown");
    }

    @Test
    void basicsAnswersEveryGet() throws Exception {
        assertEquals("{\"version\":\"" + main._version + "\"}", post("/api/v3/basics", "{\"get\":\"version\"}").replaceAll("\\s*([{}:])\\s*", "$1"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"active\"}").contains("true"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"installedApps\"}").contains("Time"));
        String settings = post("/api/v3/basics", "{\"get\":\"settings\"}");
        assertTrue(settings.contains("WebserverPort") && !settings.contains("webpassword") && !settings.contains("PremiumKey"), settings);
        assertTrue(post("/api/v3/basics", "{\"get\":\"uptime\"}").contains("Minutes"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"appList\"}").contains("Native App"));
        assertTrue(post("/api/v3/basics", "{\"get\":\"matrixInfo\"}").contains(device.ip));
        assertTrue(post("/api/v3/basics", "{\"get\":\"nothing\"}").contains("unknown command"));
    }

    @Test
    void basicsPowerOffSleepsAndOnSaysHello() throws Exception {
        assertTrue(post("/api/v3/basics", "{\"power\":false}").contains("true"));
        try {
            Matrix.waitUntil(() -> device.brightness() == 0, 15_000, "the matrix is dark");
            assertTrue(post("/api/v3/basics", "{\"get\":\"powerState\"}").contains("false"));
        } finally {
            // the host drops a wake-up until its sleep process is done
            Matrix.waitUntil(() -> !matrix._dosleepprocess, 15_000, "the sleep process is done");
            assertTrue(post("/api/v3/basics", "{\"power\":true}").contains("true"));
        }
        shows("HELLO");
    }

    @Test
    void basicsTestLetsTheWordsFall() throws Exception {
        assertTrue(post("/api/v3/basics", "{\"test\":\"FALL\"}").contains("true"));
        shows("FALL");
    }

    @Test
    void basicsSwitchesPausesAndEnablesApps() throws Exception {
        assertTrue(post("/api/v3/basics", "{\"switchTo\":\"nothere\"}").contains("App not found"));
        assertTrue(post("/api/v3/basics", "{\"switchTo\":\"time\"}").contains("true"));
        assertTrue(post("/api/v3/basics", "{\"app\":\"pause\"}").contains("paused"));
        assertTrue(post("/api/v3/basics", "{\"app\":\"pause\"}").contains("resumed"));
        assertTrue(post("/api/v3/basics", "{\"appList\":\"wrong\"}").contains("AppList must be a array of strings"));
        assertTrue(post("/api/v3/basics", "{\"sleepMode\":true}").contains("You need premium to do that"));
        assertTrue(post("/api/v3/basics", "{\"timer\":\"1:2\"}").contains("false timeformat"));
    }

    @Test
    void notifyTakesObjectsArraysAndQueryParameters() throws Exception {
        assertTrue(post("/api/v3/notify", "{\"data\":\"OBJ\",\"force\":true}").contains("true"));
        shows("OBJ");
        assertTrue(post("/api/v3/notify?data=QRY&force=true", "").contains("true"));
        shows("QRY");
        assertTrue(post("/api/v3/notify", "[{\"data\":\"ARR\",\"force\":true}]").contains("true"));
        shows("ARR");
    }

    @Test
    void customAppNeedsAnId() throws Exception {
        HttpResponse<String> noId = send("POST", "/api/v3/customapp", "{\"text\":\"X\"}");
        assertEquals(500, noId.statusCode());
        assertTrue(noId.body().contains("no ID found"));
        assertTrue(post("/api/v3/customapp", "{\"id\":7,\"text\":\"CUST\"}").contains("true"));
        assertTrue(Files.readString(Path.of("config", "CustomApps")).contains("CUST"));
    }

    @Test
    void settingsChangeOnlyExistingKeysAndReachTheDevice() throws Exception {
        assertTrue(post("/api/v3/settings", "{\"Brightness\":42,\"NoSuchKey\":1}").contains("true"));
        Matrix.waitUntil(() -> device.brightness() == 42, 10_000, "brightness 42 on the device");
        assertFalse(Files.readString(Path.of("config", "settings.json")).contains("NoSuchKey"));
    }

    @Test
    void drawShowsTheCommandsUntilExit() throws Exception {
        send("POST", "/api/v3/draw", "{\"draw\":[{\"type\":\"fill\",\"color\":[0,0,255]},"
                + "{\"type\":\"text\",\"string\":\"DRAW\",\"position\":[0,1],\"color\":[255,0,0]},"
                + "{\"type\":\"show\"},{\"type\":\"wait\",\"ms\":300},{\"type\":\"exit\"}]}");
        shows("DRAW");
    }

    @Test
    void temporaryAppIsListedAndRemoved() throws Exception {
        assertTrue(post("/api/v3/temporaryapp", "{\"name\":\"tmpapp\",\"lifetime\":3,\"text\":\"TMP\"}").contains("true"));
        assertTrue(send("GET", "/api/v3/temporaryapp", null).body().contains("tmpapp"));
        assertTrue(post("/api/v3/temporaryapp", "{\"remove\":\"tmpapp\"}").contains("true"));
        assertFalse(send("GET", "/api/v3/temporaryapp", null).body().contains("tmpapp"));
    }

    @Test
    void appsApiNeedsTheApiKey() throws Exception {
        assertEquals(401, send("GET", "/api/apps", null).statusCode());
        assertEquals(403, send("GET", "/api/apps", null, "Authorization", "Basic wrong").statusCode());
        HttpResponse<String> list = send("GET", "/api/apps", null, "Authorization", "Basic " + functions._apikey);
        assertEquals(200, list.statusCode());
        assertTrue(list.body().contains("Time"));
        assertTrue(send("GET", "/api/matrix", null).body().contains(device.ip));
    }

    @Test
    void signinChecksThePassword() throws Exception {
        assertTrue(send("GET", "/signinHelper?pw=", null).body().contains("\"success\":true"));
        assertTrue(send("GET", "/signinHelper?pw=wrong", null).body().contains("Password do not match"));
    }

    @Test
    void stopwatchBlocksTheOtherCommandsUntilItStops() throws Exception {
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
        java.net.http.HttpClient browser = java.net.http.HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
        HttpRequest page = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Host.WEB_PORT + "/pages/home.html")).build();
        post("/api/v3/settings", "{\"weblogin\":true,\"webpassword\":\"secret\"}");
        try {
            HttpResponse<String> refused = browser.send(page, HttpResponse.BodyHandlers.ofString());
            assertEquals(302, refused.statusCode());
            assertTrue(refused.headers().firstValue("Location").orElse("").endsWith("index.html"));
            browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Host.WEB_PORT + "/signinHelper?pw=secret")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertTrue(browser.send(page, HttpResponse.BodyHandlers.ofString()).statusCode() != 302);
        } finally {
            post("/api/v3/settings", "{\"weblogin\":false,\"webpassword\":\"\"}");
        }
    }
}
