package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.MessageLoop;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import lannefen.servers.OutsideServers.Request;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Analytics, the host version check, the self-update, the global message and the changelog, against the outside servers' stand-in. */
class HostUpdatesTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void analyticsAreSentAtStartThenAppUpdatesAndHostVersionAreChecked() throws Exception {
        Request a = Host.servers.await("server.example", "/analytic", 20_000);
        assertEquals(main._version, a.param("Version"));
        // The ID must be an upper-case hex UUID in 8-4-4-4-12 groups.
        assertTrue(a.param("ID").matches("[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}"), a.param("ID"));
        // one ID for all reports of this run (none sent without one)
        assertTrue(Host.servers.requests().stream().filter(r -> r.path().equals("/analytic")).allMatch(r -> a.param("ID").equals(r.param("ID"))));
        assertTrue(Files.readString(Path.of("outside-servers", "analytics.log")).contains("ID=" + a.param("ID")));
        // Both checks must come after the first analytics request; comparing indexes in the
        // request list enforces that order.
        Host.servers.await(r -> r.path().equals("/lannefen/nightly/version")
                && Host.servers.requests().indexOf(r) > Host.servers.requests().indexOf(a), 20_000);
        Host.servers.await(r -> "getAppList".equals(r.param("type"))
                && Host.servers.requests().indexOf(r) > Host.servers.requests().indexOf(a), 20_000);
    }

    @Test
    void theStatsPageShowsTheHostUpdateCard() throws Exception {
        try (Page page = Page.open("/stats/ws")) {
            // the version server has "Nightly 2040", this host is main._version
            page.waitFor(0, m -> "serverupdate".equals(m.optString("id")) && "[\"hidden\",false]".equals(m.getJSONArray("params").toString()));
            assertTrue(functions._hostupdateavailable);
        }
    }

    @Test
    void theSelfUpdateDownloadsTheHostJarThenRestarts() throws Exception {
        Host.device();
        String os = System.getProperty("os.name");
        CountDownLatch restart = new CountDownLatch(1);
        CompletableFuture<Boolean> running = new CompletableFuture<>(), paused = new CompletableFuture<>();
        // Hold the main loop, where the restart step runs, until the download is checked.
        MessageLoop.main().post(() -> {
            // Records the app loop state before the click; the last assertion expects it enabled.
            running.complete(main._apptimer.getEnabled());
            try {
                restart.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try (Page page = Page.open("/stats/ws")) {
            // Windows and macOS download in-process; Linux runs wget, outside this JVM's hosts file
            System.setProperty("os.name", "Mac OS X");
            String complete = lang._get("UpdateComplete");
            page.event("update_click");
            JSONArray done = page.waitFor(0, m -> "showMessageNoButton".equals(m.optString("prop"))
                    && m.getJSONArray("value").getString(0).equals(complete)).getJSONArray("value");
            // Set back as soon as the message arrives, and again in finally for the failing path.
            System.setProperty("os.name", os);
            assertEquals("success", done.getString(2));
            // A short timeout is enough here, because the success message comes only after the
            // download.
            Host.servers.await("downloads.example", "/lannefen/nightly/lannefen.jar", 1_000);
            assertArrayEquals(Host.servers.hostJar(), Files.readAllBytes(Path.of("lannefen.jar")));
        } finally {
            System.setProperty("os.name", os);
            // Opens the latch so the held task ends and the queued restart step can run; without
            // it the main loop stays blocked for every later test.
            restart.countDown();
            Files.deleteIfExists(Path.of("lannefen.jar"));
        }
        // the restart step (here: systemctl restart lannefen, as on Linux) first pauses the app loop
        MessageLoop.main().post(() -> {
            paused.complete(!main._apptimer.getEnabled());
            try {
                main._pause(false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Both futures are bounded by 5 s, so a main loop that never frees fails the test instead
        // of hanging it.
        assertTrue(running.get(5, TimeUnit.SECONDS) && paused.get(5, TimeUnit.SECONDS));
    }

    @Test
    void theHomePageShowsTheGlobalMessageOnce() throws Exception {
        // An empty stored message makes the served one count as new.
        settings._put("LastGlobalMessage", "");
        String text = Files.readString(Path.of(System.getProperty("basedir", "../.."),
                "stubs/servers/data/files/messages.example/message.txt"));
        try (Page page = Page.open("/ws")) {
            JSONArray shown = page.call(0, "showHtmlMessage");
            assertEquals(List.of("Welcome to LANNEFEN", "message.gif"), List.of(shown.getString(0), shown.getString(2)));
            int[] uptimes = {0}; // the card shows the uptime at connect, then each second once the message step is done
            // The second uptime update shows the message step is done, so the setting is written
            // by the assertion below.
            page.waitFor(0, m -> "uptime".equals(m.optString("id")) && ++uptimes[0] == 2);
        }
        assertEquals(text, settings._get("LastGlobalMessage"));
        try (Page again = Page.open("/ws")) {
            int[] uptimes = {0};
            // Stops on whichever comes first; reaching the second uptime without any
            // showHtmlMessage proves the same message is not shown twice.
            assertEquals("uptime", again.waitFor(0, m -> "showHtmlMessage".equals(m.optString("prop"))
                    || "uptime".equals(m.optString("id")) && ++uptimes[0] == 2).optString("id"));
        }
    }

    @Test
    void theAboutPageShowsTheChangelog() throws Exception {
        try (Page page = Page.open("/about/ws")) {
            String html = page.set(0, "changelog", "html", "Nightly 2040");
            assertTrue(html.contains("your version: " + main._version) && html.contains("Controllers page shows firmware updates."), html);
        }
        // The changelog is fetched from the updates host with type getlogs.
        Host.servers.await(r -> r.host().equals("updates.example") && "getlogs".equals(r.param("type")), 1_000);
    }
}
