package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import lannefen.device.Matrix;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HostJobsTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void restartFromTheStatsPageRestartsTheService() throws Exception {
        // The log is deleted first, so the wait below can only succeed on a call made by this
        // click.
        Path calls = Path.of("systemctl.log");
        Files.deleteIfExists(calls);
        try (Page stats = Page.open("/stats/ws")) {
            stats.event("restart_click");
            Matrix.waitUntil(() -> Files.exists(calls), 20_000, "systemctl called");
        } finally {
            // Runs on the main loop even when the wait fails, so later tests in this JVM get a
            // running app loop back.
            MainLoop.run(() -> main._pause(false)); // the host goes on: no service restarted it
        }
        assertEquals("restart lannefen", Files.readString(calls).trim());
    }

    @Test
    void zipEnviromentMakesTheAppFolderDownloadable() throws Exception {
        try (Page home = Page.open("/ws")) {
            home.val("terminal", "zip enviroment").event("terminalsend_click");
            // Both the zip link and the later download use the same file name.
            JSONObject done = home.waitFor(0, m -> m.optString("value").contains("env_package.zip"));
            assertTrue(done.getJSONArray("value").getString(1).contains("href=\"../env_package.zip\""), done.toString());
        }
        HttpResponse<byte[]> zip = Host.HTTP.send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + Host.WEB_PORT + "/env_package.zip")).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, zip.statusCode());
        Set<String> names = new HashSet<>();
        // Only the entry names are read; the file contents are not checked.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        assertTrue(names.contains("config/settings.json"), names.toString());
        assertTrue(names.contains("www/index.html"), names.toString());
    }
}
