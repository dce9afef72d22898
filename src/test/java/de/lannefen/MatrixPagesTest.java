/*
 * Checks pages whose events change what the device's matrix shows, reading the result back from
 * frames the device reports. Each test opens a page, sends events (often with pixel data built by
 * icon) and waits, with timeouts, for a matching frame or page message.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import lannefen.device.Matrix;
import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The pages that draw on the matrix: audio bars, icon creator and live view, arcade, icons, animations. */
class MatrixPagesTest {
    static Matrix device;
    /**
     * RGB565 pure red, which the device is expected to report as 0xFF0000.
     */
    static final int RED = 0xF800;

    @BeforeAll
    static void start() throws Exception {
        device = Host.device();
    }

    /**
     * Builds an 8x8 icon event body with one 64-pixel frame that is all zero except index 0, so a
     * single pixel is lit, as the live view test checks with lit() == 1.
     */
    static Map<String, Object> icon(String name, int pixel) {
        // Copied into an ArrayList because the nCopies list is immutable and set would throw.
        List<Integer> frame = new java.util.ArrayList<>(Collections.nCopies(64, 0));
        frame.set(0, pixel);
        return Map.of("name", name, "width", 8, "height", 8, "data", List.of(frame), "tick", 10);
    }

    @Test
    void audioPageDrawsTheLevelsAsBars() throws Exception {
        try (Page page = Page.open("/audio/ws")) {
            device.waitFor(f -> f.text().contains("MUSIC"), 5000);
            // With levels 3 and 0, the first bar must be red at row 7 and blue at row 4.
            page.event("new_sound", Map.of("x", List.of(3, 0)));
            Matrix.Frame f = device.next(x -> x.rgb(0, 7) != 0, 5000);
            assertEquals(0xFF0000, f.rgb(0, 7));
            assertEquals(0x0000FF, f.rgb(0, 4));
        }
        // Checked after the try block, once the page is closed.
        Matrix.waitUntil(() -> !functions._audioactive, 5000, "audio off after leaving the page");
    }

    @Test
    void iconCreatorSavesPrivateIconsAndOffersUploads() throws Exception {
        try (Page page = Page.open("/awtrixer/ws")) {
            page.event("private_icon", icon("heart", RED));
            assertEquals(lang._get("IconSaved"), page.call(0, "showMessage").getString(1));
            assertTrue(Files.readString(Path.of("config", "privateicons.txt")).contains("heart"));
            int m = page.mark();
            // A name with a space is refused with NoSpace; the mark keeps the earlier IconSaved
            // message out of this wait.
            page.event("new_icon", icon("bad name", RED));
            assertEquals(lang._get("NoSpace"), page.call(m, "showMessage").getString(1));
            page.event("new_icon", icon("heart", RED));
            assertTrue(page.call(m, "genUploadMessage").getString(0).contains("heart"));
        }
    }

    @Test
    void liveViewDrawsThePageOnTheMatrix() throws Exception {
        try (Page page = Page.open("/awtrixer/ws")) {
            page.event("start_live");
            device.waitFor(f -> f.text().contains("L") && f.text().contains("E"), 5000);
            Matrix.waitUntil(() -> device.frame().lit() > 0, 5000, "LIVE shown");
            // Pulls the single frame list out of an icon body and wraps it as a one-element JSON
            // array of frames.
            JSONArray frames = new JSONArray().put(icon("x", RED).get("data") instanceof List<?> l ? l.get(0) : null);
            page.event("live_view", Map.of("data", frames.toString(), "width", 8, "height", 8));
            Matrix.Frame f = device.next(x -> x.rgb(0, 0) == 0xFF0000, 5000);
            assertEquals(1, f.lit());
            page.event("stop_live");
        }
    }

    @Test
    void arcadeListsTheGamesAndGalleriesOpen() throws Exception {
        try (Page page = Page.open("/arcade/ws")) {
            page.set(0, "gameselect", "html", "-- Select Game --");
            page.waitFor(0, x -> "stopgame".equals(x.optString("id")));
        }
        // Both pages must answer a keyup in search with a message for the search element whose
        // etype ends in WithResult.
        for (String path : List.of("/icons/ws", "/animations/ws")) {
            try (Page page = Page.open(path)) {
                page.set(0, "serverversion", "text", main._version);
                int m = page.mark();
                page.val("search", "cat").event("search_keyup");
                page.waitFor(m, x -> "search".equals(x.optString("id")) && x.optString("etype").endsWith("WithResult"));
            }
        }
    }
}
