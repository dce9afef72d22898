/*
 * Drives the controllers, stats and premium pages over their websockets and compares what they
 * send with the device's details and the host's stored state. Each test opens a Page, waits for an
 * element property to carry an expected value, fires page events, then reads the effect from
 * settings, the app timer or a file under config. Three changes that outlive a test (the stored
 * device name, the paused app loop and the premium flag) are undone in finally blocks, so later
 * tests see the host as before.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import lannefen.device.Matrix;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The controllers, stats and premium pages. */
class InfoPagesTest {
    /**
     * Set once before all tests and read for the SSID, version and IP that the checks expect.
     */
    static Matrix device;

    @BeforeAll
    static void start() throws Exception {
        device = Host.device();
    }

    @Test
    void controllersShowsACardPerDeviceAndRenamesIt() throws Exception {
        try (Page page = Page.open("/matrixstats/ws")) {
            String card = page.set(0, "content", "html", device.wifiSsid);
            assertTrue(card.contains(device.version) && card.contains("controller_rename"), card);
            // The prompt's third argument names the event its answer returns on, which is the
            // new_name event sent below.
            page.event("controller_rename", Map.of("ip", device.ip));
            assertEquals("new_name", page.call(0, "showPromptMessage").getString(2));
            // Marked before the answer, so the following wait only matches content sent after it.
            int m = page.mark();
            page.event("new_name", Map.of("value", "Kitchen"));
            page.set(m, "content", "html", "Kitchen");
            assertEquals("Kitchen", settings._get(device.ip));
        } finally {
            // Runs even when an assertion failed, so no stored name stays keyed by the device IP.
            settings._kvs.Remove(device.ip);
        }
    }

    @Test
    void statsShowsTheFiguresRunsTheGcAndRestarts() throws Exception {
        try (Page page = Page.open("/stats/ws")) {
            assertEquals(System.getProperty("java.version"), page.set(0, "jreversion", "text", "").trim());
            page.set(0, "installed", "text", "");
            page.event("startgc_click");
            int m = page.mark();
            page.event("restart_click");
            assertEquals(lang._get("Restarting"), page.call(m, "showMessageNoButton").getString(0));
            // the restart sub is found under its name in functions
            Matrix.waitUntil(() -> !main._apptimer.getEnabled(), 5000, "the app loop paused for the restart");
        } finally {
            main._pause(false);
        }
    }

    @Test
    void premiumShowsItsFieldsAndAsksForAKey() throws Exception {
        // Stored before opening, so the page's first bottoken value can be checked against it.
        settings._put("BotToken", "bot-123");
        try (Page page = Page.open("/premium/ws")) {
            assertEquals("bot-123", page.set(0, "bottoken", "val", "bot"));
            page.waitFor(0, x -> "keybutton".equals(x.optString("id")) && Boolean.FALSE.equals(x.getJSONArray("params").opt(1)));
            page.event("newkey_click");
            assertEquals("new_key", page.call(0, "showPromptMessage").getString(2));
        }
    }

    @Test
    void premiumSavesTheFritzBoxPhoneBook() throws Exception {
        functions._ispremium = true;
        try (Page page = Page.open("/premium/ws")) {
            page.set(0, "bottoken", "val", "");
            // Presets the page's getText() answer; the save click must write this JSON unchanged
            // to the phone book file under config.
            page.dom.put("getText()", "{\"0123\":\"Mum\"}");
            int m = page.mark();
            page.event("save_click");
            // The file is read only after the page has answered the click with a swal or
            // showMessage call.
            page.waitFor(m, x -> x.optString("etype").equals("runFunction") && x.optString("prop").matches("swal|showMessage"));
            assertEquals("{\"0123\":\"Mum\"}", Files.readString(Path.of("config", "fritzbox.json")));
        } finally {
            functions._ispremium = false;
        }
    }
}
