package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import lannefen.device.Matrix;
import lannefen.device.Ota;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The controllers page: firmware check against the firmware server's stand-in, update posted to the device. */
class ControllersTest {
    @BeforeAll
    static void start() throws Exception {
        Host.device();
    }

    @Test
    void aNewerFirmwareIsOfferedAndPostedToTheDevice() throws Exception {
        // The basedir property, or ../.. if unset, locates the file the firmware server hands out.
        // Its bytes are what the upload must carry.
        byte[] firmware = Files.readAllBytes(Path.of(System.getProperty("basedir", "../.."),
                "stubs/servers/data/files/firmware.example/lannefen/nightly/firmware.bin"));
        try (Ota ota = Ota.start("127.0.0.1", 80); Page page = Page.open("/matrixstats/ws")) {
            // the device reports "stand-in 1.0", the firmware server has "stand-in 1.1": the update box is shown
            String html = page.set(0, "content", "html", "stand-in 1.0");
            // That markup would mean the update box is hidden.
            assertFalse(html.contains("\"})' hidden>"), html);
            page.event("update_click", Map.of("IP", "127.0.0.1"));
            assertEquals(List.of(lang._get("MatrixUpdateNote"), "success"), page.call(0, "showMessage").toList().subList(1, 3));
            // The upload can take up to 20 s.
            Matrix.waitUntil(() -> ota.firmware() != null, 20_000, "the firmware upload");
            assertArrayEquals(firmware, ota.firmware());
            Host.servers.await("firmware.example", "/lannefen/nightly/controller", 1_000);
        }
    }
}
