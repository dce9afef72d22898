package de.lannefen;

import static de.lannefen.Host.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import lannefen.device.Matrix;
import lannefen.device.Matrix.Frame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Notifications posted to /api/v3/notify, read back as the frames the device stand-in shows. */
class NotificationTest {
    static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;
    /** An 8x8 RGB565 icon: a red border. */
    static final String BOX = "[" + box(63488) + "]", GREEN_BOX = "[" + box(2016) + "]";
    static Matrix d;

    @BeforeAll
    static void holdTheClock() throws Exception {
        d = Host.device();
        // the held app does not switch by itself, so no transition refuses a notification mid-test
        if (!main._apphold) {
            // The hold call toggles, so it is posted only when not held; release toggles it back
            // the same way.
            post("/api/v3/basics", "{\"app\":\"hold\"}");
        }
        // Every test starts from the clock with no switch under way.
        backToClock();
    }

    @AfterAll
    static void release() throws Exception {
        if (main._apphold) {
            post("/api/v3/basics", "{\"app\":\"hold\"}");
        }
    }

    @Test
    void forcedTextScrollsBesideItsIconOverAProgressBar() throws Exception {
        notify("{\"force\":true,\"text\":\"Hello notification\",\"color\":[255,0,0],\"icon\":" + BOX
                + ",\"progress\":50,\"progressColor\":[0,255,0],\"progressBackground\":[0,0,255],\"speed\":20,\"repeat\":1}");
        // The device shows the text upper-cased.
        Frame first = d.next(f -> f.text().equals("HELLO NOTIFICATION"), 10_000);
        List<Frame> shown = untilClock(first, f -> f.text().equals("HELLO NOTIFICATION"));
        // A middle frame, where the text is on screen and the bar is drawn.
        Frame f = shown.get(shown.size() / 2);
        assertEquals(RED, f.rgb(0, 0), f.toString());
        // 50 % of the 21 px beside the icon: green from x 9 to 19, blue background up to x 30
        assertEquals(GREEN, f.rgb(19, 7), f.toString());
        assertEquals(BLUE, f.rgb(20, 7), f.toString());
        assertEquals(BLUE, f.rgb(30, 7), f.toString());
        // the text starts right of the display and moves left one pixel per frame
        assertTrue(shown.stream().map(g -> firstLit(g)[0]).distinct().count() > 20, () -> shown.toString());
    }

    @Test
    void barAndLineChartsInAFrame() throws Exception {
        notify("{\"force\":true,\"barchart\":[2,4,8],\"color\":[0,0,255],\"frame\":true,\"frameColor\":[0,255,0],\"duration\":1}");
        // Waits for a frame with both the green frame corner and a blue bar pixel.
        Frame bars = d.next(f -> f.rgb(0, 0) == GREEN && f.rgb(15, 6) == BLUE, 10_000);
        // three bars 9 px wide at x 0, 10 and 20, 2, 4 and 8 px high, inside the green frame
        assertEquals(".........BBBBBBBBB.BBBBBBBBB..", bars.row(4).substring(1, 31), bars.toString());
        // x 5 lies in the lowest bar: lit at row 6, dark at row 5.
        assertEquals(BLUE, bars.rgb(5, 6), bars.toString());
        assertEquals(0, bars.rgb(5, 5), bars.toString());
        // The right edge of the frame.
        assertEquals(GREEN, bars.rgb(31, 3), bars.toString());
        backToClock();
        notify("{\"force\":true,\"linechart\":[1,8,1],\"icon\":" + BOX + ",\"color\":[255,255,0],\"duration\":1}");
        // three points beside the icon at x 9, 17 and 25: up from the bottom row to the top and down again
        Frame line = d.next(f -> f.rgb(17, 0) == 0xffff00, 10_000);
        assertEquals(0xffff00, line.rgb(9, 7), line.toString());
        assertEquals(0xffff00, line.rgb(25, 7), line.toString());
        assertEquals(RED, line.rgb(0, 0), line.toString());
        backToClock();
    }

    @Test
    void queuedNotificationsWaitForTheNextSwitchRemovedOnesNeverShowAndAnArrayShowsInTurn() throws Exception {
        // Without force, notifications are queued; after removing gone, one is left in the list.
        notify("{\"name\":\"later\",\"data\":\"LATER\",\"duration\":1}");
        notify("{\"name\":\"gone\",\"data\":\"GONE\",\"duration\":1}");
        notify("{\"remove\":\"gone\"}");
        assertEquals(1, notification._applistsize);
        // Switching to the next app shows the queued one.
        post("/api/v3/basics", "{\"app\":\"next\"}");
        d.next(f -> f.text().equals("LATER"), 10_000);
        backToClock();
        notify("[{\"force\":true,\"data\":\"ONE\",\"duration\":1},{\"data\":\"TWO\",\"rainbow\":true,\"duration\":1}]");
        Frame one = d.next(f -> f.text().equals("ONE"), 10_000);
        // Every text frame up to the clock is collected, so both array entries must show, in
        // order.
        List<Frame> shown = untilClock(one, f -> !f.texts.isEmpty());
        List<String> texts = shown.stream().map(Frame::text).distinct().toList();
        assertEquals(List.of("ONE", "TWO"), texts, texts.toString());
        // the second one's rainbow colour turns from frame to frame
        assertTrue(shown.stream().filter(f -> f.text().equals("TWO")).map(f -> firstLit(f)[1]).distinct().count() > 1);
        // Checked over every frame shown in the run so far.
        assertTrue(d.shown().stream().noneMatch(f -> f.text().equals("GONE")));
    }

    @Test
    void multiColorTextOnABackgroundPlaysItsSoundAtItsVolumeWhileOtherModulesKeysPass() throws Exception {
        // The volume before the notification, to check it comes back afterwards.
        int volume = d.volume();
        notify("{\"force\":true,\"multiColorText\":true,\"data\":[{\"text\":\"AB\",\"color\":[255,0,0]},"
                + "{\"text\":\"CD\",\"color\":[0,0,255]}],\"background\":[0,64,0],\"soundfile\":3,\"volume\":25,"
                + "\"tts\":\"hello\",\"player\":\"song.mp3\",\"yeelight\":[\"alarm\",2],\"duration\":1}");
        Frame f = d.next(g -> g.text().equals("ABCD"), 10_000);
        // Only the green channel is compared, where the background's 64 must show.
        assertEquals(0x004000, f.rgb(0, 0) & 0x00ff00, f.toString());
        // Red text comes before blue in row 2, as the order of the data parts.
        assertTrue(f.row(2).contains("R") && f.row(2).contains("B") && f.row(2).indexOf('R') < f.row(2).indexOf('B'), f.toString());
        // the sound plays at the notification's volume, the setting's volume comes back at its end
        assertEquals(3, d.track());
        assertEquals(25, d.volume());
        backToClock();
        assertEquals(volume, d.volume());
    }

    @Test
    void iconsFromPrivateIconsTheCacheAndPixelListsAnimateAndUnknownOnesShowTheRedMark() throws Exception {
        // Writing the file and reloading makes box a private icon name.
        Files.writeString(Path.of("config", "privateicons.txt"), "box=" + BOX + "\n");
        icondownloader._relaodprivateicons();
        notify("{\"force\":true,\"icon\":\"box\",\"icon2\":{\"data\":[" + BOX + "," + GREEN_BOX + "],\"tick\":100},"
                + "\"icon3\":1060,\"icon4\":\"nosuchicon\",\"duration\":2}");
        Frame red = d.next(f -> f.rgb(0, 0) == RED && f.rgb(8, 0) == RED, 10_000);
        // icon2 alternates red and green boxes at tick 100, so the green phase must show within 2
        // s.
        Frame green = d.next(f -> f.rgb(0, 0) == RED && f.rgb(8, 0) == GREEN, 2_000);
        for (Frame f : List.of(red, green)) {
            // the cached 1060 is a blank placeholder; the unknown private name gives the red mark at x 24
            assertEquals("RRRRRRRR" + String.valueOf(f.row(0).charAt(8)).repeat(8) + "........" + "...RR...", f.row(0), f.toString());
        }
        backToClock();
        // a pixel list after an animated icon stands still: no frame of the animation before
        notify("{\"force\":true,\"icon\":\"box\",\"icon2\":" + BOX + ",\"duration\":2}");
        Frame still = d.next(f -> f.rgb(0, 0) == RED && f.rgb(8, 0) == RED, 10_000);
        assertTrue(untilClock(still, f -> f.rgb(8, 0) == GREEN).isEmpty());
    }

    @Test
    void remindersStayForTheDeviceMenuWhichBrowsesAndDeletesThemWhileTheApiIsBlocked() throws Exception {
        notify("{\"force\":true,\"reminder\":true,\"data\":\"MILK\",\"duration\":3}");
        d.next(f -> f.text().equals("MILK"), 10_000);
        Matrix.waitUntil(d::notifyIndicator, 5_000, "the reminder indicator is on");
        backToClock();
        d.press("middle", true);
        d.next(f -> f.text().equals("REMIND"), 5_000);
        // the open menu blocks the API: the answer is still success, nothing is shown
        assertEquals("{ \"success\" : \"true\" }", post("/api/v3/notify", "{\"force\":true,\"data\":\"NOPE\"}"));
        assertEquals("LANNEFEN blocked", notification._response.msg);
        d.press("middle", false);
        d.next(f -> f.text().equals("MILK"), 10_000);
        // The middle press shows the reminder; lock off means its switch is done.
        Matrix.waitUntil(() -> !matrix._lock, 5_000, "the reminder is shown");
        d.press("middle", false);
        // deleted: the red box with a white cross, then the menu again with the indicator off
        Frame cross = d.next(f -> f.rgb(12, 0) == 0xffffff && f.rgb(15, 0) == RED, 5_000);
        d.next(f -> f.text().equals("REMIND"), 5_000);
        assertFalse(d.notifyIndicator(), cross.toString());
        // The reminder list is empty after the delete.
        assertEquals(0, notification._reminder.getSize());
        d.press("middle", true);
        backToClock();
        assertTrue(d.shown().stream().noneMatch(f -> f.text().contains("NOPE")));
    }

    @Test
    void fallingTextDropsItsLettersToTheBottom() throws Exception {
        notify("{\"force\":true,\"data\":\"FALL\",\"fallingText\":true,\"color\":[255,255,0]}");
        // Yellow pixels show as Y in row(): the letters appear in the top row first, later only in
        // the bottom row.
        d.next(f -> f.row(0).contains("Y"), 10_000);
        d.next(f -> f.row(7).contains("Y") && !f.row(0).contains("Y"), 10_000);
        backToClock();
    }

    @Test
    void animationsPlayByPrivateNameAndFromInlineData() throws Exception {
        // Two full 32x8 frames of 256 pixels, red then blue (31 in RGB565), escaped for use inside
        // the data string.
        String frames = "{\\\"data\\\":[[" + "63488,".repeat(255) + "63488],[" + "31,".repeat(255) + "31]],\\\"tick\\\":100}";
        // The file holds the same JSON without the escapes.
        Files.writeString(Path.of("config", "privateanimations.txt"), "redblue=" + frames.replace("\\", "") + "\n");
        icondownloader._relaodprivateicons();
        // The same animation, first by private name, then as inline data.
        for (String data : List.of("redblue", frames)) {
            notify("{\"force\":true,\"animation\":true,\"data\":\"" + data + "\",\"repeat\":1}");
            d.next(f -> f.lit() == 256 && f.rgb(31, 7) == RED, 10_000);
            d.next(f -> f.lit() == 256 && f.rgb(0, 0) == BLUE, 5_000);
            backToClock();
        }
    }

    @Test
    void drawingCommandsAreDrawnOnTheDevice() throws Exception {
        notify("{\"force\":true,\"drawing\":true,\"data\":\"[{\\\"type\\\":\\\"fill\\\",\\\"color\\\":[0,0,255]},"
                + "{\\\"type\\\":\\\"rect\\\",\\\"position\\\":[2,1],\\\"size\\\":[6,5],\\\"color\\\":[255,0,0]},"
                + "{\\\"type\\\":\\\"pixel\\\",\\\"position\\\":[20,3],\\\"color\\\":[0,255,0]},{\\\"type\\\":\\\"show\\\"},"
                + "{\\\"type\\\":\\\"wait\\\",\\\"ms\\\":500},{\\\"type\\\":\\\"exit\\\"}]\"}");
        Frame f = d.next(g -> g.rgb(20, 3) == GREEN, 10_000);
        // The 6 px wide rect at x 2, y 1: row 1 is its top edge, red from x 2 to 7 over the blue
        // fill; row 3 shows only its sides.
        assertEquals("BBRRRRRRBBBBBBBBBBBBBBBBBBBBBBBB", f.row(1), f.toString());
        assertEquals("BBRBBBBRBBBBBBBBBBBBGBBBBBBBBBBB", f.row(3), f.toString());
        backToClock();
    }

    static void notify(String json) throws Exception {
        // Waits until no switch or notification is under way, so the post is neither refused nor
        // queued behind it.
        Matrix.waitUntil(() -> !matrix._lock && !notification._ispocessing, 10_000, "the host is free");
        assertEquals("{ \"success\" : \"true\" }", post("/api/v3/notify", json));
    }

    /** Waits until the held clock app is back (its switch done) and returns the frames shown meanwhile that pass. */
    static List<Frame> untilClock(Frame from, Predicate<Frame> test) throws Exception {
        Frame clock = backToClock();
        // Frame numbers bound the window: from the given frame up to the clock frame, which is
        // excluded.
        return d.shown().stream().filter(f -> f.number >= from.number && f.number < clock.number && test.test(f)).toList();
    }

    static Frame backToClock() throws Exception {
        // Matches an HH:MM clock text; 30 s covers a notification that lasts several seconds.
        Frame clock = d.waitFor(f -> f.text().matches("\\d\\d:\\d\\d"), 30_000);
        // The clock can show before its switch is finished.
        Matrix.waitUntil(() -> !matrix._lock, 10_000, "the switch is done");
        return clock;
    }

    /** Column and colour of the first lit text pixel right of the icon. */
    static int[] firstLit(Frame f) {
        // Starts at x 9, right of the 8 px icon and its gap, and scans rows 1 to 5 only; returns
        // -1 when nothing is lit.
        for (int x = 9; x < Matrix.WIDTH; x++) {
            for (int y = 1; y < 6; y++) {
                if (f.rgb(x, y) != 0) {
                    return new int[] {x, f.rgb(x, y)};
                }
            }
        }
        return new int[] {-1, 0};
    }

    static String box(int c) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            // Index i is row i/8, column i%8: rows 0 and 7 and columns 0 and 7 get c, the 36 inner
            // pixels get 0.
            s.append(i > 0 ? "," : "").append(i < 8 || i >= 56 || i % 8 == 0 || i % 8 == 7 ? c : 0);
        }
        return s.toString();
    }
}
