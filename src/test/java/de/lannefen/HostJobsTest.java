package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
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
        Path calls = Path.of("systemctl.log");
        Files.deleteIfExists(calls);
        try (WsPage stats = new WsPage("/stats/ws", Map.of())) {
            stats.event("restart_click", new JSONObject());
            Matrix.waitUntil(() -> Files.exists(calls), 20_000, "systemctl called");
        } finally {
            MainLoop.run(() -> main._pause(false)); // the host goes on: no service restarted it
        }
        assertEquals("restart lannefen", Files.readString(calls).trim());
    }
}
