/*
 * Drives the My apps, app loop editor and app store pages over their websocket endpoints through
 * Page. Each step sends a browser event, then waits from a mark for the messages the host sends
 * back. It checks those messages and the host's own state, such as the shown app, the loop size,
 * or Time's settings read through the apps API. The order of events matters: a mark is taken
 * before each event so that only the answers to that event are matched.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import lannefen.device.Matrix;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** My apps, the app loop editor and the app store. */
class AppPagesTest {
    @BeforeAll
    static void start() throws Exception {
        // Called before any page is opened, as in the other test classes.
        Host.device();
    }

    @Test
    void myAppsListsTheAppsAndSwitchesDisablesAndEnablesThem() throws Exception {
        try (Page page = Page.open("/myapps/ws")) {
            // Mark 0 matches from the first message of the connection; the app list must name
            // Time.
            assertTrue(page.set(0, "content", "html", "switch_click").contains("Time"));
            int m = page.mark();
            page.event("disable_app", Map.of("app", "Time"));
            // The message is the translated Disabled text with %app% replaced by the app name.
            assertEquals(lang._get("Disabled").replace("%app%", "Time"), page.call(m, "showMessage").getString(1));
            m = page.mark();
            page.event("enable_app", Map.of("app", "Time"));
            assertEquals(lang._get("Enabled").replace("%app%", "Time"), page.call(m, "showMessage").getString(1));
            page.event("delete_click", Map.of("app", "Time"));
            // delete_click only asks for a confirmation naming Time. Time stays installed, which
            // the switch that follows depends on.
            assertEquals("Time", page.call(0, "genDeleteMessage").getString(1));
            page.event("switch_click", Map.of("app", "Time"));
            Matrix.waitUntil(() -> "Time".equals(main._globalappname), 5000, "Time shown");
            page.event("header_click", Map.of("target", "btnsort"));
            // The sort button sends the browser to sortApps.html.
            assertEquals("sortApps.html", page.eval(0, "window.location").getJSONArray("value").getString(0));
        }
    }

    @Test
    void myAppsSavesAnAppsSettingsFromThePagesFields() throws Exception {
        try (Page page = Page.open("/myapps/ws")) {
            page.set(0, "content", "html", "switch_click");
            int m = page.mark();
            // The setup form must hold a displaytime field, and the header must hold the
            // btnSaveSetup button.
            page.event("setup_app", Map.of("app", "Time"));
            page.set(m, "content", "html", "id=\"displaytime\"");
            page.set(m, "header", "html", "btnSaveSetup");
            // the fields as the browser has them from the form's html
            page.val("displaytime", "9").val("updateinterval", "0").val("customcolor", "0").val("starttime", "")
                    .val("endtime", "").checked("format24h", true).checked("showweekday", true);
            m = page.mark();
            page.event("btnsavesetting1_Click");
            assertEquals(lang._get("Saved"), page.call(m, "showMessage").getString(0));
            // After saving, the form is drawn again with the stored value 9. A second save with 0
            // restores it.
            page.set(m, "content", "html", "id=\"displaytime\" value=\"9\"");
            page.val("displaytime", "0");
            page.event("btnsavesetting1_Click");
            page.set(page.mark(), "content", "html", "id=\"displaytime\" value=\"0\"");
            // the header's Save reads a checkbox's checked state, not its value ("on" in the browser)
            page.val("format24h", "on").val("showweekday", "on");
            // Two rounds, unchecked then checked. Each waits until the apps API reports Format24h
            // with that value, which shows that the checked state was read rather than the value
            // on.
            for (boolean on : new boolean[] {false, true}) {
                page.checked("format24h", on).event("header_click", Map.of("target", "btnSaveSetup"));
                Matrix.waitUntil(() -> {
                    try {
                        return Host.send("GET", "/api/apps/Time", null, "Authorization", "Basic " + functions._apikey)
                                .body().contains("\"Format24h\": " + on);
                    } catch (Exception e) {
                        return false;
                    }
                }, 5_000, "Format24h " + on);
            }
        }
    }

    @Test
    void appLoopEditorClonesReordersAndSavesTheLoop() throws Exception {
        try (Page page = Page.open("/applist/ws")) {
            page.set(0, "list", "html", "Time");
            int m = page.mark();
            page.event("clone_click", Map.of("id", "Time", "count", 1));
            // A clone of Time gets ID1. A list_changed holding only Time then redraws the list
            // with ID0 and no ID1.
            page.set(m, "list", "html", "ID1 Time");
            m = page.mark();
            page.event("list_changed", Map.of("list", "[{\"id\":\"Time\"}]"));
            assertTrue(!page.set(m, "list", "html", "ID0 Time").contains("ID1"));
            m = page.mark();
            // Deleting the last remaining instance is refused with the LastInstance text in a
            // runFunction message.
            page.event("delete_click", Map.of("id", "Time", "count", 0));
            assertEquals(lang._get("LastInstance"), page.waitFor(m, x -> x.optString("etype").equals("runFunction"))
                    .getJSONArray("value").getString(1));
            page.event("save_click");
            // Saving sends the browser to My apps and leaves a loop of one app.
            assertEquals("/pages/myApps.html", page.eval(0, "window.location").getJSONArray("value").getString(0));
            assertEquals(1, main._applist.getSize());
        }
    }

    @Test
    void appStoreOpensWithItsSearch() throws Exception {
        try (Page page = Page.open("/appstore/ws")) {
            // The store first shows the Loading text. No assertion follows the search keyup.
            page.set(0, "storecontent", "html", lang._get("Loading"));
            page.val("search", "wea").event("search_keyup");
        }
    }
}
