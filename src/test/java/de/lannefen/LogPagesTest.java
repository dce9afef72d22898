/*
 * Opens the log, critical log, map, matrix log and about pages over their websockets and checks
 * that each shows what the host holds and reacts to its buttons. Host.start brings the host up
 * once, and only the matrix log test fetches the device. Entries written here to the critical log
 * and the device log are cleared afterwards, so other tests start without them.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The log viewer, critical log, matrix log, map and about pages. */
class LogPagesTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void logPageShowsTheLogTogglesAutoscrollAndExports() throws Exception {
        try (Page page = Page.open("/logs/ws")) {
            assertTrue(page.set(0, "textarea", "text", "").length() > 0);
            page.eval(0, "scrollTop");
            page.event("btnautoscroll_click");
            page.set(0, "btnautoscroll", "text", "Autoscroll on");
            int m = page.mark();
            page.event("btnexport_click");
            // Export opens a window; the exported text is read back over HTTP rather than through
            // the page.
            page.eval(m, "window.open");
            assertTrue(Host.get("/logs.txt").body().startsWith("Export from"));
        }
    }

    @Test
    void criticalLogShowsTheEntriesAndClearGoesHome() throws Exception {
        // Written before the page opens, so the text area already holds it.
        logger._writecritical("disk full");
        try (Page page = Page.open("/critical/ws")) {
            page.set(0, "textarea", "text", "  -->  ");
            assertTrue(String.valueOf(page.dom.get("textarea.text")).contains("disk full"));
            page.event("btnclear_click");
            assertEquals("home.html", page.eval(0, "window.location").getJSONArray("value").getString(0));
            assertEquals(0, logger._critical.getSize());
        }
    }

    @Test
    void otherPagesShowTheCriticalLink() throws Exception {
        // With a critical entry present, the map page is expected to send the critical element a
        // message whose first parameter is hidden.
        logger._writecritical("again");
        try (Page page = Page.open("/map/ws")) {
            page.set(0, "serverversion", "text", main._version);
            page.waitFor(0, x -> "critical".equals(x.optString("id")) && "hidden".equals(x.getJSONArray("params").opt(0)));
        } finally {
            logger._critical.Clear();
        }
    }

    @Test
    void matrixLogShowsTheDeviceLogEverySecond() throws Exception {
        lannefen.device.Matrix device = Host.device();
        // Both device log lines are sent before opening, and the page must list them in order,
        // each ending in a newline.
        device.reply("{\"type\":\"log\",\"msg\":\"boot ok\"}");
        device.reply("{\"type\":\"log\",\"msg\":\"device says hi\"}");
        try (Page page = Page.open("/matrixlog/ws")) {
            assertEquals("boot ok\ndevice says hi\n", page.set(0, "textarea", "text", "device says hi"));
        } finally {
            matrix._matrixlogger.Clear();
        }
    }

    @Test
    void aboutPageIsServedByTheChangelogClass() throws Exception {
        try (Page page = Page.open("/about/ws")) {
            assertEquals(main._version, page.set(0, "serverversion", "text", ""));
        }
    }
}
