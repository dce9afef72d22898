package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import lannefen.device.Matrix;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The home page (/ws): status cards, API tester, app buttons, virtual device buttons, terminal. */
class HomePageTest {
    static Matrix device;
    Page page;
    int m;

    @BeforeAll
    static void start() throws Exception {
        device = Host.device();
    }

    @BeforeEach
    void open() throws Exception {
        page = Page.open("/ws");
        m = 0;
        page.set(0, "uptime", "text", "");
    }

    @AfterEach
    void close() {
        page.close();
    }

    /** Sends a terminal command; returns the title and body of the message the host shows. */
    JSONArray terminal(String command, String function) throws Exception {
        m = page.mark();
        page.val("terminal", command).event("terminalsend_click");
        return page.call(m, function);
    }

    @Test
    void connectShowsTheCardsAndPresetsTheNotifyTester() throws Exception {
        assertEquals(main._version, page.set(0, "serverversion", "text", ""));
        assertEquals("CONNECTED", page.set(0, "matrixconnected", "text", "CONNECTED"));
        page.set(0, "premium", "text", "INACTIVE");
        page.set(0, "url", "text", ":" + Host.WEB_PORT + "/api/v3/notify");
        assertTrue(page.call(0, "setText").getString(0).contains("TestNotification"));
    }

    @Test
    void apiTesterRunsTheEditorInTheChosenMode() throws Exception {
        page.event("modebasics_click");
        page.set(0, "url", "text", "/api/v3/basics");
        page.dom.put("getText()", "{\"get\":\"settings\"}");
        m = page.mark();
        page.event("btnshow_click");
        JSONArray shown = page.call(m, "ShowMessage");
        assertEquals("Response", shown.getString(0));
        assertTrue(shown.getString(1).contains("Brightness"), shown.toString());
        page.dom.put("getText()", "{not json");
        m = page.mark();
        page.event("btnshow_click");
        assertEquals(lang._get("ValidJson"), page.call(m, "ShowMessage").getString(1));
    }

    @Test
    void pauseStopsAppSwitchingAndTheRightButtonGoesToTheNextApp() throws Exception {
        page.event("btnpause_click");
        Matrix.waitUntil(() -> main._apppaused, 5000, "paused");
        page.event("btnpause_click");
        Matrix.waitUntil(() -> !main._apppaused, 5000, "resumed");
        page.event("nav_press", Map.of("right", "short"));
        Matrix.waitUntil(() -> device.track() == 3, 5000, "the next-app sound");
    }

    @Test
    void terminalAnswersUnknownCommandsAndResetsTheChatId() throws Exception {
        assertEquals(lang._get("UnkownCommand"), terminal("make coffee", "ShowMessage").getString(0));
        settings._put("ChatID", "42");
        assertEquals("ChatID", terminal("reset chatid", "ShowMessage").getString(0));
        assertEquals("", settings._get("ChatID"));
    }

    @Test
    void terminalDeletesPremiumAxAndReloadsIconsAndApps() throws Exception {
        Files.writeString(Path.of("premium.ax"), "x");
        terminal("delete premium.ax", "ShowMessage");
        assertFalse(Files.exists(Path.of("premium.ax")));
        assertEquals(lang._get("Icons"), terminal("reload icons", "ShowMessage").getString(0));
        terminal("reload apps", "ShowMessage");
        String apps = lang._get("Apps");
        page.waitFor(m, x -> "ShowMessage".equals(x.optString("prop")) && x.getJSONArray("value").getString(0).equals(apps));
        m = page.mark();
        page.val("terminal", "update apps").event("terminalsend_click");
        page.set(m, "terminal", "val", "");
        assertTrue(main._pluginlist.getSize() > 0);
    }

    @Test
    void terminalResetsAndRebootsTheController() throws Exception {
        int resets = device.received(15), reboots = device.received(11);
        terminal("reset controller", "ShowMessage");
        Matrix.waitUntil(() -> device.received(15) > resets, 5000, "reset sent");
        // the reset device announces itself again; the host takes it up anew before it sends more
        Matrix.waitUntil(() -> matrix._isconnected && !main._isswitching && !matrix._lock, 15_000, "the device taken up again");
        terminal("reboot controller", "ShowMessage");
        Matrix.waitUntil(() -> device.received(11) > reboots, 5000, "reboot sent");
    }

    @Test
    void terminalZipsTheEnvironmentForDownload() throws Exception {
        terminal("zip enviroment", "ShowMessage");
        JSONArray done = page.waitFor(m, x -> "ShowMessage".equals(x.optString("prop"))
                && x.getJSONArray("value").getString(1).contains("env_package.zip")).getJSONArray("value");
        assertEquals(lang._get("CompressingFinish"), done.getString(0));
        assertEquals(200, Host.get("/env_package.zip").statusCode());
    }

    @Test
    void terminalRevokesTheCloudTokenAndRefreshesTheLanguage() throws Exception {
        assertEquals(lang._get("Cloudtoken"), terminal("revoke cloudtoken", "ShowMessage").getString(0));
        terminal("refresh language", "showMessageNoButton");
        // the outside servers answer the English file the host ships
        String restart = lang._get("RestartLanguage");
        page.waitFor(m, x -> "swal".equals(x.optString("prop")) && x.getJSONArray("value").getString(1).equals(restart));
    }

    @Test
    void terminalResetsTheSettingsAndRestarts() throws Exception {
        var saved = new LinkedHashMap<>(settings._kvs.getObject());
        try {
            settings._put("Brightness", 33);
            assertEquals(lang._get("Defaultsettings"), terminal("reset settings", "ShowMessage").getString(0));
            assertEquals(settings._defaulsettings.Get("Brightness"), settings._get("Brightness"));
        } finally {
            settings._kvs.getObject().putAll(saved);
            settings._save();
        }
        try {
            assertEquals(lang._get("Restarting"), terminal("restart", "ShowMessage").getString(1));
            Matrix.waitUntil(() -> !main._apptimer.getEnabled(), 5000, "the app loop paused for the restart");
        } finally {
            main._pause(false);
        }
    }
}
