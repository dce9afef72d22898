/*
 * Checks one host start from end to end. After Host.start() the settings file exists and holds the
 * web server port. The log output names main._version, and Apps/Time.jar is present. /index.html
 * answers 200 with the sign-in helper. Within 30 s a plain TCP connection to the device broker
 * port succeeds.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void startWritesSettingsServesTheLoginPageAndOpensTheDeviceBroker() throws Exception {
        Path settings = Path.of("config", "settings.json");
        assertTrue(Files.exists(settings));
        // the command line options are stored, so the next start reuses them
        String saved = Files.readString(settings);
        assertTrue(saved.contains("\"WebserverPort\": \"" + Host.WEB_PORT + "\""), saved);
        assertTrue(Host.output().contains("starting version " + main._version), Host.output());
        assertTrue(Files.exists(Path.of("Apps", "Time.jar")));
        var page = Host.get("/index.html");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("signinHelper"));
        // the broker opens when the device link starts, after the web server
        lannefen.device.Matrix.waitUntil(() -> {
            // Only opening the socket matters: try-with-resources closes it at once. An
            // IOException means nothing listens yet, so waitUntil polls again 20 ms later.
            try (Socket broker = new Socket("127.0.0.1", Host.MATRIX_PORT)) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 30_000, "the device broker listens");
    }
}
