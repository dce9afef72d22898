// Stands in for the Time app the host ships as Files/Time.jar (own code, written from the host's calls into its apps).
package lannefen.apps;

import anywheresoftware.b4a.randomaccessfile.B4XSerializator;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the current time ("HH:mm", optionally with seconds or in 12-hour form), centred, with a
 * weekday bar (Monday..Sunday, today highlighted) on the bottom row. Loaded by ABPlugin (see its
 * contract); settings live in {@code <Apps>/Time.ax} as a B4XSerializator Map, the way the host reads
 * and writes app settings: Enabled, DisplayTime (s, 0 = host default), UpdateInterval, CustomColor
 * ("#RRGGBB" or "r,g,b"; anything else = the host's text colour), StartTime/EndTime ("HH:mm", shown
 * only in that window; empty = always), plus Format24h, ShowSeconds, ShowWeekday.
 */
public class Time {
    private static final String NAME = "Time";
    private final File axFile;
    private Map<Object, Object> settings = new LinkedHashMap<>();
    private int matrixWidth = 32;
    private Map<?, ?> charMap;

    public Time(String pluginFolder) {
        axFile = new File(pluginFolder, NAME + ".ax");
        loadSettings();
    }

    public Object run(String tag, Map<String, Object> params) {
        switch (tag == null ? "" : tag) {
            case "infos":
                return infos();
            case "getEnable":
                return bool(settings.get("Enabled"));
            case "setEnabled":
                loadSettings(); // pick up edits the host made to Time.ax
                settings.put("Enabled", params != null && bool(params.get("Enabled")));
                saveSettings();
                return null;
            case "setSettings":
                loadSettings();
                return null;
            case "start":
                return start(params);
            case "tick":
                return tick();
            case "getUpdateInterval":
            case "downloadCount":
                return 0;
            case "startDownload":
                return new LinkedHashMap<String, Object>();
            case "getIcon": // no icons; the host walks iconList after every update of the app
                return new LinkedHashMap<String, Object>(Map.of("iconList", new ArrayList<>()));
            case "isReady":
            case "shouldShow":
                return false;
            default: // running, stop, httpResponse, icon, iconList, setToken, buttonPush, controller, poll
                return null;
        }
    }

    private Map<String, Object> infos() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isconfigured", true);
        m.put("hidden", false);
        m.put("pluginversion", 1);
        m.put("isGame", false);
        m.put("AppVersion", "1.0");
        m.put("tags", new ArrayList<>(List.of("Time", "Clock")));
        m.put("description", "Shows the current time.");
        m.put("setupInfos", "");
        return m;
    }

    private Map<String, Object> start(Map<String, Object> params) {
        if (params != null) {
            int w = (int) num(params.get("MatrixWidth"));
            if (w > 0) matrixWidth = w;
            Object cm = params.get("CharMap");
            if (cm instanceof Map) charMap = (Map<?, ?>) cm;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("show", inWindow());
        m.put("DisplayTime", (int) num(settings.get("DisplayTime")));
        m.put("hold", false);
        m.put("isGame", false);
        m.put("interval", 1000);
        m.put("forceDownload", false);
        return m;
    }

    private List<Object> tick() {
        LocalDateTime now = LocalDateTime.now();
        boolean seconds = bool(settings.get("ShowSeconds"));
        String pattern = bool(settings.get("Format24h")) ? "HH:mm" : "h:mm";
        String text = now.format(DateTimeFormatter.ofPattern(seconds ? pattern + ":ss" : pattern));
        int[] color = parseColor(settings.get("CustomColor"));
        List<Object> items = new ArrayList<>();
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("type", "text");
        t.put("text", text);
        t.put("x", Math.max(0, (matrixWidth - (textWidth(text) - 1)) / 2));
        t.put("y", 1);
        if (color != null) t.put("color", color);
        items.add(t);
        if (bool(settings.get("ShowWeekday"))) {
            int today = now.getDayOfWeek().getValue() - 1; // Monday = 0
            int left = Math.max(0, (matrixWidth - 27) / 2); // 7 segments of 3 px, 1 px apart
            for (int d = 0; d < 7; d++) {
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("type", "line");
                l.put("x0", left + d * 4);
                l.put("y0", 7);
                l.put("x1", left + d * 4 + 2);
                l.put("y1", 7);
                if (d != today) l.put("color", new int[] {60, 60, 60});
                else if (color != null) l.put("color", color);
                items.add(l);
            }
        }
        return items;
    }

    /** Pixel width of the text with the host's character widths (each includes 1 px spacing). */
    private int textWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            Object v = charMap == null ? null : charMap.get((int) s.charAt(i));
            w += v == null ? 4 : (int) num(v);
        }
        return w;
    }

    private boolean inWindow() {
        LocalTime from = parseTime(settings.get("StartTime")), to = parseTime(settings.get("EndTime"));
        if (from == null || to == null || from.equals(to)) return true;
        LocalTime now = LocalTime.now();
        return from.isBefore(to) ? !now.isBefore(from) && now.isBefore(to) : !now.isBefore(from) || now.isBefore(to);
    }

    private static LocalTime parseTime(Object o) {
        try {
            String[] p = String.valueOf(o).trim().split(":");
            return p.length == 2 ? LocalTime.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim())) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int[] parseColor(Object o) {
        String s = o == null ? "" : String.valueOf(o).trim();
        try {
            if (s.startsWith("#")) s = s.substring(1);
            if (s.matches("[0-9a-fA-F]{6}")) {
                int v = Integer.parseInt(s, 16);
                return new int[] {(v >> 16) & 255, (v >> 8) & 255, v & 255};
            }
            String[] p = s.split(",");
            if (p.length == 3) {
                int[] c = new int[3];
                for (int i = 0; i < 3; i++) c[i] = Math.max(0, Math.min(255, Integer.parseInt(p[i].trim())));
                return c;
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : o != null && String.valueOf(o).trim().equalsIgnoreCase("true");
    }

    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Reads Time.ax; adds missing keys with their defaults and writes it back if anything was missing. */
    @SuppressWarnings("unchecked")
    private void loadSettings() {
        Map<Object, Object> m = new LinkedHashMap<>();
        try {
            if (axFile.isFile()) {
                Object o = new B4XSerializator().ConvertBytesToObject(Files.readAllBytes(axFile.toPath()));
                if (o instanceof Map) m.putAll((Map<Object, Object>) o);
            }
        } catch (Exception e) {
            m.clear();
        }
        boolean changed = false;
        for (Object[] d : Arrays.asList(new Object[][] {{"Enabled", true}, {"DisplayTime", 0}, {"UpdateInterval", 0},
                {"CustomColor", "0"}, {"StartTime", ""}, {"EndTime", ""}, {"Format24h", true},
                {"ShowSeconds", false}, {"ShowWeekday", true}})) {
            if (!m.containsKey(d[0])) {
                m.put(d[0], d[1]);
                changed = true;
            }
        }
        settings = m;
        if (changed) saveSettings();
    }

    private void saveSettings() {
        try {
            Files.write(axFile.toPath(), new B4XSerializator().ConvertObjectToBytes(new LinkedHashMap<>(settings)));
        } catch (Exception e) {
            System.out.println("Time app: cannot write " + axFile + ": " + e);
        }
    }
}
