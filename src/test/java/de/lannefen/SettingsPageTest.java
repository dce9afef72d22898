/*
 * Opens the settings websocket page for each test and waits until the form is filled and shown.
 * Tests then set fields, click save, export or restart, and check the page's messages, the
 * device's settings packet and settings.json. Each test's settings are copied before and written
 * back after, so changes do not leak into other tests. Mark indices restrict each lookup to
 * messages sent after the action.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import lannefen.device.Matrix;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The host settings page (/settings/ws): list, save, export, restart. */
class SettingsPageTest {
    static Matrix device;
    /**
     * A fresh page per test, closed in close().
     */
    Page page;
    /**
     * The settings as they were before the test, for the restore in close().
     */
    LinkedHashMap<Object, Object> saved;

    @BeforeAll
    static void start() throws Exception {
        device = Host.device();
    }

    @BeforeEach
    void open() throws Exception {
        // Copies the map so changes during the test do not alter the saved values.
        saved = new LinkedHashMap<>(settings._kvs.getObject());
        page = Page.open("/settings/ws");
        // the form is shown once every field is filled
        page.waitFor(0, x -> "content".equals(x.optString("id")) && "hidden".equals(x.getJSONArray("params").opt(0)));
    }

    @AfterEach
    void close() throws Exception {
        page.close();
        // Writes the old values back and saves them, which also rewrites settings.json.
        settings._kvs.getObject().putAll(saved);
        settings._save();
    }

    /**
     * Clicks save and returns the mark taken before it, so callers find only the answer to this
     * click.
     */
    int save() throws Exception {
        int m = page.mark();
        page.event("save_click");
        return m;
    }

    @Test
    void listFillsTheFieldsPortsAndLanguages() throws Exception {
        assertEquals(String.valueOf(settings._get("Brightness")), String.valueOf(page.dom.get("brightness.val")));
        // The port field shows the host's web port.
        assertEquals(String.valueOf(Host.WEB_PORT), String.valueOf(page.dom.get("serverport.val")));
        assertEquals("en", page.call(0, "addLanguage").getString(0));
        page.call(0, "emptyPort");
        page.eval(0, "$(\"#language\").selectpicker('refresh')");
        // The temperature correction defaults to Standard in the field.
        assertEquals("Standard", page.dom.get("tempcorrection.val"));
    }

    @Test
    void saveSendsTheSettingsPacketToTheDeviceAndWarnsAboveBrightness75() throws Exception {
        page.val("brightness", "80").checked("ldractive", true).val("minbri", "7").val("maxbri", "90")
                .val("tempcorrection", "Candle").val("appduration", "12");
        int m = save();
        assertEquals(lang._get("Success"), page.call(m, "swal").getString(0));
        // Brightness 80 is above 75, so the warning is no longer hidden.
        assertEquals(false, page.dom.get("warning.prop.hidden"));
        // Index 2 carrying maxbri 90 marks that the new packet has arrived.
        Matrix.waitUntil(() -> device.settings() != null && device.settings()[2] == 90, 5000, "the settings packet");
        // The second and third entries are minbri 7 and maxbri 90.
        assertArrayEquals(new int[] {1, 7, 90, 1}, device.settings());
        MainLoop.run(() -> { }); // the save was posted to the main loop before the packet
        String file = Files.readString(Path.of("config", "settings.json"));
        assertTrue(file.contains("\"AppDuration\": 12") && file.contains("\"Brightness\": 80"), file);
    }

    @Test
    void usbWithoutAPortIsRefused() throws Exception {
        // USB checked with WiFi off and no port chosen.
        page.checked("usb", true).checked("wifi", false).val("portlist", "None");
        int m = save();
        assertEquals(lang._get("NeedSelectPort"), page.call(m, "swal").getString(1));
        // USB is switched off again, so the next start uses WiFi
        String file = Files.readString(Path.of("config", "settings.json"));
        // The refused save also writes USBMatrix false to the file.
        assertTrue(file.contains("\"USBMatrix\": false"), file);
    }

    @Test
    void aNewLanguageAsksForARestartAndUnpacksTheWebFolderAgain() throws Exception {
        page.val("language", "de");
        String restart = lang._get("RestartLanguage");
        int m = save();
        // Waits for the swal whose text is the restart prompt for the new language.
        page.waitFor(m, x -> "swal".equals(x.optString("prop")) && x.getJSONArray("value").getString(1).equals(restart));
        assertEquals("1", String.valueOf(settings._get("LastVersion")));
    }

    @Test
    void exportWritesTheSettingsIntoTheWebFolder() throws Exception {
        int m = page.mark();
        page.event("btnexport_click");
        // Waits until the page asks to open the export, by then written into the web folder.
        page.eval(m, "window.open");
        assertTrue(Host.get("/SettingsExport.txt").body().contains("Brightness"));
    }

    @Test
    void restartAnnouncesItselfAndPausesTheAppLoop() throws Exception {
        int m = page.mark();
        try {
            page.event("btnrestart_click");
            assertEquals(lang._get("Restarting"), page.call(m, "ShowMessage").getString(0));
            // The restart stops the app timer within 5 s.
            Matrix.waitUntil(() -> !main._apptimer.getEnabled(), 5000, "the app loop paused");
        } finally {
            // Unpauses the loop even if the test failed, so later tests run with it going.
            main._pause(false);
        }
    }
}
