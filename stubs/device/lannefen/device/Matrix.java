// Stand-in for the LED matrix device (32x8 pixels, light sensor, MP3 player, three buttons, gesture sensor): the device's side of the host's link in matrix.java, over the host's MQTT broker or a serial port.
package lannefen.device;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device: decodes every command the host sends (topic {@code awtrixmatrix}, or serial frames each after a
 * {@code lannefen} marker frame, all framed by a 4-byte big-endian length) into a 32x8 frame, keeps brightness and
 * sound state, answers pings and info requests on {@code matrixClient}, and sends buttons and gestures.
 * Program: {@code Matrix [--port N] [--host H] [--serial PATH]}; prints each changed frame at a show, reads typed
 * lines (see {@link #command}). Tests: {@link #connect}, {@link #frame}, {@link #waitFor}, {@link #press}, ...
 */
public final class Matrix implements AutoCloseable {
    public static final int WIDTH = 32, HEIGHT = 8;

    /** Values the device reports in its MatrixInfo answer. */
    public volatile String ip = "127.0.0.1", version = "stand-in 1.0", wifiSsid = "lannefen-net";
    public volatile int ldr = 300, wifiQuality = 80;

    private final int[][] canvas = new int[HEIGHT][WIDTH];
    private final List<String> texts = new ArrayList<>();
    private final List<String> sounds = Collections.synchronizedList(new ArrayList<>());
    private final List<Waiter> waiters = new ArrayList<>();
    private final List<Frame> history = new ArrayList<>();
    private final int[] received = new int[256];
    private volatile Frame last;
    private volatile int brightness = -1, volume = -1, track = -1, shows;
    private volatile boolean looping, notifyIndicator, silent;
    private volatile int[] settings;
    private volatile String notifyText;
    private PrintStream out;
    private String printed;
    private MqttAsyncClient mqtt;
    private OutputStream serialOut;
    private boolean marker;

    private record Waiter(Predicate<Frame> test, CompletableFuture<Frame> done) {
    }

    private Matrix() {
    }

    /** Connects to the host's broker on 127.0.0.1:port (retrying until it answers, at most 60 s). */
    public static Matrix connect(int port) throws Exception {
        return connect("127.0.0.1", port, 60_000);
    }

    static Matrix connect(String host, int port, long waitMs) throws Exception {
        Matrix m = new Matrix();
        m.mqtt = new MqttAsyncClient("tcp://" + host + ":" + port, "matrix-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        o.setAutomaticReconnect(true);
        o.setMaxReconnectDelay(1000);
        o.setMaxInflight(1000);
        o.setConnectionTimeout(5);
        m.mqtt.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String uri) {
                try {
                    // QoS 1: the broker drops QoS 0 deliveries while this link is busy, and commands were lost
                    m.mqtt.subscribe("awtrixmatrix", 1);
                    m.reply("connected");
                } catch (Exception e) {
                    m.note("subscribe failed: " + e);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                m.note("connection to the host lost, reconnecting");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                m.handle(message.getPayload());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        long end = System.currentTimeMillis() + waitMs;
        while (true) {
            try {
                m.mqtt.connect(o).waitForCompletion(5000);
                return m;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Opens a serial port (a device path such as a pty from socat) and serves the host over it. */
    public static Matrix openSerial(String path) throws IOException {
        Matrix m = new Matrix();
        DataInputStream in = new DataInputStream(new FileInputStream(path));
        m.serialOut = new FileOutputStream(path);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    m.serialFrame(b);
                }
            } catch (IOException e) {
                m.note("serial port closed: " + e.getMessage());
            }
        }, "matrix-serial");
        t.setDaemon(true);
        t.start();
        return m;
    }

    private void serialFrame(byte[] b) {
        if (Arrays.equals(b, "lannefen".getBytes(StandardCharsets.US_ASCII)))
            marker = true;
        else if (marker) {
            marker = false;
            handle(b);
        }
    }

    /** Prints each shown frame that differs from the one printed before, and device events, to out (null: quiet). */
    public Matrix print(PrintStream out) {
        this.out = out;
        return this;
    }

    // ---- what the device sends ----

    /** A button press: left, middle or right; long or short. */
    public void press(String button, boolean longPress) {
        reply(new JSONObject().put("type", "button").put(button, longPress ? "long" : "short").toString());
    }

    /** A gesture: LEFT or RIGHT. */
    public void gesture(String direction) {
        reply(new JSONObject().put("type", "Gesture").put("gesture", direction).toString());
    }

    /** Tells the host that this device leaves (topic matrixDisconnect, payload = its IP). */
    public void disconnect() {
        publish("matrixDisconnect", ip);
    }

    /** Publishes a message on any topic of the host's broker (e.g. a node's {name, command} on awtrixnode). */
    public void publish(String topic, String payload) {
        try {
            mqtt.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (Exception e) {
            note("publish failed: " + e);
        }
    }

    /** Sends a message to the host as the device does (matrixClient, or a serial frame). */
    public synchronized void reply(String message) {
        byte[] b = message.getBytes(StandardCharsets.UTF_8);
        try {
            if (serialOut != null) {
                serialOut.write(ByteBuffer.allocate(4).putInt(b.length).array());
                serialOut.write(b);
                serialOut.flush();
            } else if (mqtt.isConnected()) {
                mqtt.publish("matrixClient", b, 0, false);
            }
        } catch (Exception e) {
            note("send failed: " + e);
        }
    }

    /** Silent: the device answers no pings and no info requests (the link seems dead to the host). */
    public void silent(boolean silent) {
        this.silent = silent;
    }

    public String infoJson() {
        return new JSONObject().put("type", "MatrixInfo").put("IP", ip).put("LDR", ldr).put("version", version)
                .put("wifissid", wifiSsid).put("wifiquality", wifiQuality).toString();
    }

    // ---- what the host sends ----

    private synchronized void handle(byte[] b) {
        if (b.length == 0)
            return;
        ByteBuffer in = ByteBuffer.wrap(b);
        int op = in.get() & 0xff;
        received[op]++;
        try {
            switch (op) {
                case 0x00 -> text(in.getShort(), in.getShort(), rgb(in), rest(in));
                case 0x01 -> bitmap(in);
                case 0x02, 0x03 -> circle(in.getShort(), in.getShort(), in.get() & 0xff, rgb(in), op == 0x03);
                case 0x04 -> set(in.getShort(), in.getShort(), rgb(in));
                case 0x05, 0x17 -> rect(in.getShort(), in.getShort(), in.get() & 0xff, in.get() & 0xff, rgb(in), op == 0x17);
                case 0x06 -> line(in.getShort(), in.getShort(), in.getShort(), in.getShort(), rgb(in));
                case 0x07 -> clear(rgb(in));
                case 0x08 -> show();
                case 0x09 -> clear(0);
                case 0x0B, 0x0F -> restart(op == 0x0B ? "reboot" : "reset");
                case 0x0C -> answer(infoJson());
                case 0x0D -> brightness = in.get() & 0xff;
                case 0x0E -> {
                    settings = new int[] {in.get() & 0xff, in.get() & 0xff, in.get() & 0xff, in.get()};
                    note("settings: ldr " + settings[0] + ", min " + settings[1] + ", max " + settings[2] + ", correction " + settings[3]);
                }
                case 0x10 -> answer("ping");
                case 0x11 -> sound("volume " + (volume = in.get() & 0xff));
                case 0x12, 0x18 -> {
                    looping = op == 0x18;
                    sound((looping ? "loop " : "play ") + (track = in.get() & 0xff));
                }
                case 0x13 -> {
                    track = -1;
                    looping = false;
                    sound("stop");
                }
                case 0x19 -> sound("advertise " + (in.get() & 0xff));
                case 0x14 -> note("search connection");
                case 0x15 -> multiText(in.getShort(), in.getShort(), rest(in));
                case 0x16 -> note("notify: " + (notifyText = rest(in)));
                case 0x1A -> notifyIndicator = in.get() != 0;
                case 0x1B -> note("name: " + rest(in));
                default -> note("unknown command " + op);
            }
        } catch (RuntimeException e) {
            note("bad command " + op + " (" + b.length + " bytes): " + e);
        }
    }

    private void answer(String message) {
        if (!silent)
            reply(message);
    }

    private void restart(String what) {
        note(what);
        clear(0);
        brightness = -1;
        answer("connected");
    }

    private void sound(String event) {
        sounds.add(event);
        note("sound: " + event);
    }

    private static int rgb(ByteBuffer in) {
        return (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | in.get() & 0xff;
    }

    private static String rest(ByteBuffer in) {
        return new String(in.array(), in.position(), in.remaining(), StandardCharsets.UTF_8);
    }

    private void set(int x, int y, int c) {
        if (x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT)
            canvas[y][x] = c;
    }

    private void clear(int c) {
        for (int[] row : canvas)
            Arrays.fill(row, c);
        texts.clear();
    }

    private int text(int x, int y, int c, String s) {
        texts.add(s);
        for (char ch : s.toCharArray()) {
            String[] g = Font.glyph(ch);
            for (int r = 0; r < g.length; r++)
                for (int k = 0; k < g[r].length(); k++)
                    if (g[r].charAt(k) == '#')
                        set(x + k, y + r, c);
            x += g[0].length() + 1;
        }
        return x;
    }

    private void multiText(int x, int y, String json) {
        StringBuilder all = new StringBuilder();
        for (Object o : new JSONArray(json)) {
            JSONObject seg = (JSONObject) o;
            JSONArray c = seg.optJSONArray("c");
            String s = seg.optString("t");
            x = text(x, y, c == null ? 0xffffff : c.getInt(0) << 16 | c.getInt(1) << 8 | c.getInt(2), s);
            texts.remove(texts.size() - 1);
            all.append(s);
        }
        texts.add(all.toString());
    }

    private void bitmap(ByteBuffer in) {
        int x = in.getShort(), y = in.getShort(), w = in.get() & 0xff, h = in.get() & 0xff;
        for (int i = 0; i < w * h && in.remaining() >= 2; i++) {
            int v = in.getShort() & 0xffff;
            set(x + i % w, y + i / w, ((v >> 11) & 31) * 255 / 31 << 16 | ((v >> 5) & 63) * 255 / 63 << 8 | (v & 31) * 255 / 31);
        }
    }

    private void circle(int cx, int cy, int r, int c, boolean filled) {
        for (int y = -r; y <= r; y++)
            for (int x = -r; x <= r; x++) {
                int d = x * x + y * y;
                if (d <= r * r + r && (filled || d > r * r - r))
                    set(cx + x, cy + y, c);
            }
    }

    private void rect(int x, int y, int w, int h, int c, boolean filled) {
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                if (filled || i == 0 || j == 0 || i == w - 1 || j == h - 1)
                    set(x + i, y + j, c);
    }

    private void line(int x0, int y0, int x1, int y1, int c) {
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0), sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
        while (true) {
            set(x0, y0, c);
            if (x0 == x1 && y0 == y1)
                return;
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    private void show() {
        int[][] px = new int[HEIGHT][];
        for (int y = 0; y < HEIGHT; y++)
            px[y] = canvas[y].clone();
        Frame f = new Frame(++shows, px, List.copyOf(texts), brightness);
        last = f;
        synchronized (waiters) {
            if (history.size() == 2000)
                history.remove(0);
            history.add(f);
            for (Waiter w : waiters)
                if (!w.done.isDone() && w.test.test(f))
                    w.done.complete(f);
        }
        if (out != null) {
            String pic = f.picture();
            if (!pic.equals(printed))
                out.print("-- show " + f.number + ", brightness " + f.brightness + (f.texts.isEmpty() ? "" : ", text \"" + f.text() + "\"") + "\n" + pic);
            printed = pic;
        }
    }

    private void note(String event) {
        PrintStream o = out;
        if (o != null)
            o.println("-- " + event);
    }

    // ---- state for tests ----

    /** The last shown frame (null before the first show). */
    public Frame frame() {
        return last;
    }

    /** The last 2000 shown frames, oldest first. */
    public List<Frame> shown() {
        synchronized (waiters) {
            return List.copyOf(history);
        }
    }

    /** Waits until the last shown frame or a later one matches; fails with the last frame after ms. */
    public Frame waitFor(Predicate<Frame> test, long ms) {
        return await(test, ms, true);
    }

    /** Waits until a frame shown after this call matches. */
    public Frame next(Predicate<Frame> test, long ms) {
        return await(test, ms, false);
    }

    private Frame await(Predicate<Frame> test, long ms, boolean current) {
        Waiter w = new Waiter(test, new CompletableFuture<>());
        synchronized (waiters) {
            Frame f = last;
            if (current && f != null && test.test(f))
                return f;
            waiters.add(w);
        }
        try {
            return w.done.get(ms, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new AssertionError("no shown frame matched within " + ms + " ms; last shown:\n" + last);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            synchronized (waiters) {
                waiters.remove(w);
            }
        }
    }

    /** Polls a condition (e.g. on sound or brightness) every 20 ms; fails after ms. */
    public static void waitUntil(BooleanSupplier condition, long ms, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not within " + ms + " ms: " + what);
            Thread.sleep(20);
        }
    }

    /** Brightness 0-100 last set by the host (-1: none yet). */
    public int brightness() {
        return brightness;
    }

    /** MP3 volume last set (-1: none). */
    public int volume() {
        return volume;
    }

    /** The MP3 track playing or looping (-1: none or stopped). */
    public int track() {
        return track;
    }

    public boolean looping() {
        return looping;
    }

    /** Every sound command so far: "volume 20", "play 1", "loop 2", "stop", "advertise 3". */
    public List<String> sounds() {
        synchronized (sounds) {
            return List.copyOf(sounds);
        }
    }

    public boolean notifyIndicator() {
        return notifyIndicator;
    }

    /** The last settings packet: ldr (0/1), min brightness, max brightness, colour correction; null: none. */
    public int[] settings() {
        return settings;
    }

    public String notifyText() {
        return notifyText;
    }

    /** How many commands with this opcode the device received. */
    public synchronized int received(int opcode) {
        return received[opcode];
    }

    @Override
    public void close() {
        try {
            if (mqtt != null) {
                mqtt.disconnectForcibly(0, 1000);
                mqtt.close(true);
            }
            if (serialOut != null)
                serialOut.close();
        } catch (Exception e) {
            // closing anyway
        }
    }

    /** One shown frame: pixels (0xRRGGBB, [y][x]), the texts drawn since the last clear, the brightness then. */
    public static final class Frame {
        public final int number, brightness;
        public final List<String> texts;
        private final int[][] px;

        Frame(int number, int[][] px, List<String> texts, int brightness) {
            this.number = number;
            this.px = px;
            this.texts = texts;
            this.brightness = brightness;
        }

        public int rgb(int x, int y) {
            return px[y][x];
        }

        /** The texts drawn since the last clear, joined by spaces. */
        public String text() {
            return String.join(" ", texts);
        }

        public int lit() {
            int n = 0;
            for (int[] row : px)
                for (int c : row)
                    if (c != 0)
                        n++;
            return n;
        }

        /** How many different colours are lit. */
        public long colours() {
            return java.util.Arrays.stream(px).flatMapToInt(java.util.Arrays::stream).filter(c -> c != 0).distinct().count();
        }

        /** Row y as letters: '.' off, R G B Y M C W by the strong colour channels. */
        public String row(int y) {
            StringBuilder s = new StringBuilder();
            for (int c : px[y]) {
                int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff, m = Math.max(r, Math.max(g, b));
                int k = (r * 2 >= m ? 4 : 0) | (g * 2 >= m ? 2 : 0) | (b * 2 >= m ? 1 : 0);
                s.append(m == 0 ? '.' : ".BGCRMYW".charAt(k));
            }
            return s.toString();
        }

        public String picture() {
            StringBuilder s = new StringBuilder();
            for (int y = 0; y < HEIGHT; y++)
                s.append('|').append(row(y)).append("|\n");
            return s.toString();
        }

        @Override
        public String toString() {
            return "show " + number + ", brightness " + brightness + ", text \"" + text() + "\"\n" + picture();
        }
    }

    // ---- the program ----

    /**
     * Typed lines: left|middle|right [long], LEFT|RIGHT (gesture), disconnect, ldr N, node NAME COMMAND,
     * publish TOPIC PAYLOAD, silent on|off, info, quit.
     */
    public void command(String line) {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "left", "middle", "right" -> press(w[0], w.length > 1 && w[1].equals("long"));
            case "LEFT", "RIGHT" -> gesture(w[0]);
            case "gesture" -> gesture(w[1].toUpperCase());
            case "disconnect" -> disconnect();
            case "ldr" -> ldr = Integer.parseInt(w[1]);
            case "node" -> publish("awtrixnode", new JSONObject().put("name", w[1]).put("command", w.length > 2 ? w[2] : "").toString());
            case "publish" -> publish(w[1], w.length > 2 ? w[2] : "");
            case "silent" -> silent(w.length > 1 && w[1].equals("on"));
            case "info" -> note(infoJson() + ", brightness " + brightness + ", volume " + volume + ", track " + track);
            case "" -> {
            }
            default -> note("unknown: " + line);
        }
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1", serial = null;
        int port = 7001;
        for (int i = 0; i + 1 < args.length; i += 2)
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--host" -> host = args[i + 1];
                case "--serial" -> serial = args[i + 1];
                default -> throw new IllegalArgumentException("options: --port N | --host H | --serial PATH");
            }
        System.out.println("-- LED matrix stand-in: " + (serial != null ? "serial " + serial : "broker " + host + ":" + port));
        Matrix m = serial != null ? openSerial(serial).print(System.out) : connect(host, port, Long.MAX_VALUE / 2).print(System.out);
        try {
            Ota.start(m.ip, 80); // the firmware update page the controllers page posts to
        } catch (IOException e) {
            System.out.println("-- no firmware update page on " + m.ip + ":80: " + e);
        }
        System.out.println("-- connected; type left|middle|right [long], LEFT|RIGHT, disconnect, ldr N, node NAME COMMAND, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); )
            m.command(line);
        m.close();
        System.exit(0);
    }
}
