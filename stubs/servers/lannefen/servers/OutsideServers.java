// Stands in for the outside servers the host names: cloud server, licence, version, download, firmware, message,
// changelog and image servers, the cloud websocket, Telegram Bot API, Pushover (API and websocket), the joke API,
// and an OAuth provider for the store's Account app. One HTTPS + WSS server on 127.0.0.1:443, answering by Host.
package lannefen.servers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The outside servers, doing plain work from a folder ({@code stubs/servers}: the key store
 * {@code outside-servers.p12} and the seed data in {@code data/}) and a working folder (icons.json,
 * animations.json and apps.json are copied there at first start and changed there; analytics.log).
 * The JVM of the host finds it through {@code -Djdk.net.hosts.file=stubs/hosts} and trusts it through
 * {@code -Djavax.net.ssl.trustStore=stubs/servers/truststore.p12} (password changeit).
 * <ul>
 * <li>server.example: POST/GET /icon and /animation (JSON body with reqType getIconList, getIcon, saveIcon,
 * getAnimationList, getAnimation, rndAnimation, saveAnimation), /app?type=getAppList|downloadApp&name=,
 * /analytic?ID=&Version= (recorded), /oauth?code=&state= (keeps the code), /oauth/get?state= (the code, 404
 * until there is one), /language/CODE.json (the host's own Files/CODE.json from the class path, 404 for others).</li>
 * <li>vendor.example, licenses.example: /wp-json/woo-license-keys/v1/{activate,validate,deactivate} always
 * refuse ({"error":true,...}): this stand-in knows no key and no activation.</li>
 * <li>oauth.example: /authorize redirects to redirect_uri with a code (the user agreed); /token gives a token.</li>
 * <li>cdn.example, icons.example, assets.example /icons/ID and animations-host.example /animations/NAME:
 * the icon or the first animation frame as PNG.</li>
 * <li>api.telegram.org /bot.../getUpdates: the queued updates from offset on; other methods are recorded.</li>
 * <li>api.pushover.net /1/users/login.json, /1/devices.json, /1/messages.json,
 * /1/devices/ID/update_highest_message.json; wss://client.pushover.net/push gets "!" for each new message.</li>
 * <li>wss://cloudservice.example/ws: what the host sends is recorded; commands are sent to it on request.</li>
 * <li>Any other GET or POST: the file data/files/HOST/PATH (version texts, firmware, global message,
 * changelog, joke); downloads.example/lannefen/CH/lannefen.jar: the host jar.</li>
 * <li>Control, on every host: POST /stand-in/telegram (an update, JSON), POST /stand-in/pushover
 * ({"title","message"}), POST /stand-in/cloud (a text frame for the host), GET /stand-in/requests (what was
 * received, JSON).</li>
 * </ul>
 */
public final class OutsideServers {
    /** One request or websocket text frame received. */
    public record Request(String host, String method, String path, String query, String body) {
        /** A value of the query or of a url-encoded body. */
        public String param(String name) {
            for (String src : new String[] {query, body}) {
                if (src == null) continue;
                for (String p : src.split("&")) {
                    int i = p.indexOf('=');
                    if (i > 0 && URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8).equals(name))
                        return URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    private static OutsideServers instance;
    private final Path folder, work;
    private final Server server = new Server();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> oauthCodes = new ConcurrentHashMap<>();
    private final List<JSONObject> telegram = new ArrayList<>();
    private final List<JSONObject> pushover = new ArrayList<>();
    private final Set<Session> cloudSockets = ConcurrentHashMap.newKeySet(), pushSockets = ConcurrentHashMap.newKeySet();
    private long nextUpdate = 1, nextMessage = 1;

    private OutsideServers(Path folder, Path work) {
        this.folder = folder;
        this.work = work;
    }

    /** java -cp target/test-classes:target/lannefen.jar lannefen.servers.OutsideServers [stubs/servers] [working folder] */
    public static void main(String[] args) throws Exception {
        OutsideServers s = new OutsideServers(Path.of(args.length > 0 ? args[0] : "stubs/servers"),
                Path.of(args.length > 1 ? args[1] : "target/outside-servers"));
        s.run(false);
        System.out.println("Outside servers stand-in: https://127.0.0.1:443, working folder " + s.work.toAbsolutePath());
        s.server.join();
    }

    /** For tests: the stand-in of this JVM, started once, with a fresh working folder outside-servers/. */
    public static synchronized OutsideServers start() throws Exception {
        if (instance == null) {
            OutsideServers s = new OutsideServers(Path.of(System.getProperty("basedir", "../.."), "stubs", "servers"),
                    Path.of("outside-servers"));
            s.run(true);
            instance = s;
        }
        return instance;
    }

    private void run(boolean fresh) throws Exception {
        if (fresh && Files.isDirectory(work))
            try (var files = Files.list(work)) {
                for (Path p : (Iterable<Path>) files::iterator) Files.delete(p);
            }
        Files.createDirectories(work);
        for (String f : new String[] {"icons.json", "animations.json", "apps.json"})
            if (!Files.exists(work.resolve(f))) Files.copy(folder.resolve("data").resolve(f), work.resolve(f));
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(folder.resolve("outside-servers.p12").toAbsolutePath().toString());
        ssl.setKeyStorePassword("changeit");
        ssl.setKeyStoreType("PKCS12");
        HttpConfiguration config = new HttpConfiguration();
        config.addCustomizer(new SecureRequestCustomizer());
        ServerConnector https = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"),
                new HttpConnectionFactory(config));
        https.setHost("127.0.0.1");
        https.setPort(443);
        server.addConnector(https);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new Handler()), "/*");
        server.setHandler(context);
        long end = System.currentTimeMillis() + 120_000; // another run may still hold the port
        while (true) {
            try {
                server.start();
                return;
            } catch (IOException e) {
                if (!(e instanceof BindException || e.getCause() instanceof BindException) || System.currentTimeMillis() > end)
                    throw e;
                server.stop();
                Thread.sleep(500);
            }
        }
    }

    // ---- API for tests ----

    /** Everything received so far. */
    public List<Request> requests() {
        return List.copyOf(requests);
    }

    /** The first request received that matches, waiting up to timeoutMs for it. */
    public Request await(Predicate<Request> match, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Request r : requests)
                if (match.test(r)) return r;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no such request within " + timeoutMs + " ms; received: " + requests);
    }

    /** The first request to host whose path starts with path, waiting up to timeoutMs. */
    public Request await(String host, String path, long timeoutMs) throws InterruptedException {
        return await(r -> r.host().equals(host) && r.path().startsWith(path), timeoutMs);
    }

    /** Queues a Telegram update (JSON without update_id) for getUpdates. */
    public synchronized void telegramUpdate(String update) {
        telegram.add(new JSONObject(update).put("update_id", nextUpdate++));
    }

    /** Queues a Pushover message and tells the connected push sockets ("!"). */
    public void pushoverMessage(String title, String message) {
        synchronized (this) {
            pushover.add(new JSONObject().put("id", nextMessage++).put("title", title).put("message", message)
                    .put("app", "stand-in").put("aid", 1).put("umid", nextMessage).put("date", System.currentTimeMillis() / 1000)
                    .put("priority", 0).put("acked", 0));
        }
        for (Session s : pushSockets) s.getRemote().sendBytes(ByteBuffer.wrap(new byte[] {'!'}), null);
    }

    /** Sends a text frame to every connected cloud socket. */
    public void cloudSend(String text) {
        for (Session s : cloudSockets) s.getRemote().sendString(text, null);
    }

    /** The bytes the store serves for an app, or null. */
    public byte[] appJar(String name) throws IOException {
        for (String r : new String[] {"Files/" + name + ".jar", "storeapps/" + name + ".jar"})
            try (InputStream in = OutsideServers.class.getClassLoader().getResourceAsStream(r)) {
                if (in != null) return in.readAllBytes();
            }
        return null;
    }

    /** The host jar the download server serves: the jar this JVM runs the host from, or a small jar naming it. */
    public byte[] hostJar() throws IOException {
        java.net.URL main = OutsideServers.class.getClassLoader().getResource("de/lannefen/main.class");
        if (main != null && main.getProtocol().equals("jar"))
            try (InputStream in = ((java.net.JarURLConnection) main.openConnection()).getJarFileURL().openStream()) {
                return in.readAllBytes();
            }
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "de.lannefen.main");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JarOutputStream(out, m).close();
        return out.toByteArray();
    }

    // ---- the servers ----

    private final class Handler extends WebSocketServlet {
        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.getPolicy().setIdleTimeout(86_400_000L);
            factory.setCreator((req, resp) -> {
                String host = req.getHttpServletRequest().getServerName();
                if (host.equals("cloudservice.example") && req.getRequestPath().equals("/ws")) return new Socket(host, cloudSockets);
                if (host.equals("client.pushover.net") && req.getRequestPath().equals("/push")) return new Socket(host, pushSockets);
                return null;
            });
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException, javax.servlet.ServletException {
            if ("websocket".equalsIgnoreCase(req.getHeader("Upgrade"))) {
                super.service(req, resp);
                return;
            }
            String host = req.getServerName(), path = req.getRequestURI(), query = req.getQueryString();
            byte[] body = req.getInputStream().readAllBytes();
            Request r = new Request(host, req.getMethod(), path, query, new String(body, StandardCharsets.UTF_8));
            try {
                answer(r, resp);
            } catch (RuntimeException e) {
                send(resp, 400, "text/plain", String.valueOf(e));
            } finally {
                requests.add(r); // once its work is done
            }
        }
    }

    private final class Socket implements WebSocketListener {
        private final String host;
        private final Set<Session> sockets;
        private Session session;

        Socket(String host, Set<Session> sockets) {
            this.host = host;
            this.sockets = sockets;
        }

        @Override
        public void onWebSocketConnect(Session s) {
            session = s;
            sockets.add(s);
        }

        @Override
        public void onWebSocketText(String text) {
            requests.add(new Request(host, "WS", session.getUpgradeRequest().getRequestURI().getPath(), null, text));
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
        }

        @Override
        public void onWebSocketClose(int code, String reason) {
            sockets.remove(session);
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            sockets.remove(session);
        }
    }

    private void answer(Request r, HttpServletResponse resp) throws IOException {
        String host = r.host(), path = r.path();
        if (path.startsWith("/stand-in/")) {
            control(r, resp);
            return;
        }
        switch (host) {
            case "server.example":
                if (path.equals("/icon")) icon(r, resp);
                else if (path.equals("/animation")) animation(r, resp);
                else if (path.equals("/app")) app(r, resp);
                else if (path.equals("/analytic")) {
                    Files.writeString(work.resolve("analytics.log"), java.time.Instant.now() + " ID=" + r.param("ID")
                            + " Version=" + r.param("Version") + "\n", StandardCharsets.UTF_8,
                            java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                    send(resp, 200, "text/plain", "OK");
                } else if (path.equals("/oauth")) {
                    oauthCodes.put(r.param("state"), r.param("code"));
                    send(resp, 200, "text/html", "<html><body>Logged in. You can close this window.</body></html>");
                } else if (path.equals("/oauth/get")) {
                    String code = oauthCodes.remove(String.valueOf(r.param("state")));
                    if (code == null) send(resp, 404, "text/plain", "");
                    else send(resp, 200, "text/plain", code);
                } else if (path.startsWith("/language/")) language(r, resp);
                else file(r, resp);
                return;
            case "vendor.example":
            case "licenses.example":
                if (path.startsWith("/wp-json/woo-license-keys/v1/")) {
                    boolean activate = path.endsWith("/activate");
                    send(resp, 200, "application/json", new JSONObject().put("error", true).put("errors", new JSONObject()
                            .put(activate ? "license_key" : "activation_id",
                                    new JSONArray().put(activate ? "Invalid license key" : "Invalid activation"))).toString());
                } else file(r, resp);
                return;
            case "oauth.example":
                if (path.equals("/authorize")) {
                    // Redirects at once with a fresh random code and passes state through. Unlike
                    // an OAuth 2.0 authorization endpoint, it shows no login or consent step and
                    // does not check client_id or redirect_uri.
                    resp.sendRedirect(r.param("redirect_uri") + "?code=" + UUID.randomUUID() + "&state=" + r.param("state"));
                } else if (path.equals("/token")) {
                    // Any request gets new random tokens, whatever code, grant type or client
                    // credentials it carries. An OAuth 2.0 token endpoint rejects an unknown,
                    // expired or already used code with an error response.
                    send(resp, 200, "application/json", new JSONObject().put("access_token", UUID.randomUUID().toString())
                            .put("refresh_token", UUID.randomUUID().toString()).put("expires_in", 3600)
                            .put("token_type", "bearer").toString());
                } else send(resp, 404, "text/plain", "");
                return;
            case "cdn.example":
            case "icons.example":
            case "assets.example":
            case "animations-host.example":
                image(r, resp);
                return;
            case "api.telegram.org":
                // Answers at once and ignores any timeout parameter, unlike the Telegram Bot API,
                // whose getUpdates with a timeout long-polls until an update arrives or the
                // timeout runs out.
                if (path.endsWith("/getUpdates")) {
                    // A given offset only filters what is returned here, and nothing is ever
                    // removed from the queue. In the Telegram Bot API, calling getUpdates with an
                    // offset confirms and forgets every update with a lower update_id, and a
                    // negative offset counts from the end. Here, a negative offset simply returns
                    // every queued update, limited by limit.
                    long offset = r.param("offset") == null ? 0 : Long.parseLong(r.param("offset"));
                    int limit = r.param("limit") == null ? 100 : Integer.parseInt(r.param("limit"));
                    JSONArray result = new JSONArray();
                    synchronized (this) {
                        for (JSONObject u : telegram)
                            if (u.getLong("update_id") >= offset && result.length() < limit) result.put(u);
                    }
                    send(resp, 200, "application/json", new JSONObject().put("ok", true).put("result", result).toString());
                } else send(resp, 200, "application/json", "{\"ok\":true,\"result\":true}");
                return;
            case "api.pushover.net":
                pushover(r, resp);
                return;
            case "downloads.example":
                if (path.endsWith("/lannefen.jar") && !Files.isRegularFile(dataFile(r))) {
                    send(resp, 200, "application/java-archive", hostJar());
                    return;
                }
                file(r, resp);
                return;
            default:
                file(r, resp);
        }
    }

    private void control(Request r, HttpServletResponse resp) throws IOException {
        switch (r.path()) {
            case "/stand-in/telegram":
                telegramUpdate(r.body());
                break;
            case "/stand-in/pushover":
                JSONObject m = new JSONObject(r.body());
                pushoverMessage(m.optString("title"), m.optString("message"));
                break;
            case "/stand-in/cloud":
                cloudSend(r.body());
                break;
            case "/stand-in/requests":
                JSONArray a = new JSONArray();
                for (Request q : requests)
                    a.put(new JSONObject().put("host", q.host()).put("method", q.method()).put("path", q.path())
                            .put("query", q.query() == null ? "" : q.query()).put("body", q.body()));
                send(resp, 200, "application/json", a.toString(1));
                return;
            default:
                send(resp, 404, "text/plain", "");
                return;
        }
        send(resp, 200, "text/plain", "OK");
    }

    /** data/files/HOST/PATH */
    private Path dataFile(Request r) {
        Path base = folder.resolve("data").resolve("files").normalize();
        Path p = base.resolve(r.host() + r.path()).normalize();
        return p.startsWith(base) ? p : base;
    }

    private void file(Request r, HttpServletResponse resp) throws IOException {
        Path p = dataFile(r);
        if (Files.isRegularFile(p)) send(resp, 200, "application/octet-stream", Files.readAllBytes(p));
        else send(resp, 404, "text/plain", "");
    }

    /** /language/CODE.json: the language file the host ships (its Files/CODE.json on the class path), else 404. */
    private void language(Request r, HttpServletResponse resp) throws IOException {
        String name = r.path().substring("/language/".length());
        InputStream in = name.matches("[a-z]{2}\\.json") ? OutsideServers.class.getResourceAsStream("/Files/" + name) : null;
        if (in == null) {
            send(resp, 404, "text/plain", "");
            return;
        }
        try (in) {
            send(resp, 200, "application/json", in.readAllBytes());
        }
    }

    private synchronized JSONObject load(String name) throws IOException {
        return new JSONObject(Files.readString(work.resolve(name)));
    }

    private synchronized void save(String name, JSONObject o) throws IOException {
        Files.writeString(work.resolve(name), o.toString(1));
    }

    private synchronized void icon(Request r, HttpServletResponse resp) throws IOException {
        JSONObject q = new JSONObject(r.body()), icons = load("icons.json");
        switch (q.optString("reqType")) {
            case "getIconList":
                JSONObject list = new JSONObject();
                for (String id : icons.keySet()) {
                    String name = icons.getJSONObject(id).getString("name");
                    if (name.toLowerCase().contains(q.optString("filter").toLowerCase())) list.put(id, name);
                }
                send(resp, 200, "application/json", list.toString());
                return;
            case "getIcon":
                JSONObject icon = icons.optJSONObject(q.optString("ID"));
                if (icon == null) send(resp, 404, "text/plain", "");
                else send(resp, 200, "application/json", icon.get("data").toString());
                return;
            case "saveIcon":
                int id = 0;
                for (String k : icons.keySet()) id = Math.max(id, Integer.parseInt(k));
                icons.put(String.valueOf(id + 1), new JSONObject().put("name", q.getString("iconname"))
                        .put("data", json(q.getString("data"))));
                save("icons.json", icons);
                send(resp, 200, "application/json", new JSONObject().put("ID", id + 1).toString());
                return;
            default:
                send(resp, 400, "text/plain", "unknown reqType");
        }
    }

    private synchronized void animation(Request r, HttpServletResponse resp) throws IOException {
        JSONObject q = new JSONObject(r.body()), anims = load("animations.json");
        List<String> names = new ArrayList<>(anims.keySet());
        names.sort(null);
        switch (q.optString("reqType")) {
            case "getAnimationList":
                JSONObject list = new JSONObject();
                for (int i = 0; i < names.size(); i++)
                    if (names.get(i).toLowerCase().contains(q.optString("filter").toLowerCase()))
                        list.put(String.valueOf(i + 1), names.get(i));
                send(resp, 200, "application/json", list.toString());
                return;
            case "getAnimation":
            case "rndAnimation":
                String name = q.optString("reqType").equals("rndAnimation") && !names.isEmpty()
                        ? names.get((int) (Math.random() * names.size())) : q.optString("name");
                if (anims.has(name)) send(resp, 200, "application/json", anims.get(name).toString());
                else send(resp, 404, "text/plain", "");
                return;
            case "saveAnimation":
                anims.put(q.getString("name"), json(q.getString("data")));
                save("animations.json", anims);
                send(resp, 200, "application/json", new JSONObject().put("name", q.getString("name")).toString());
                return;
            default:
                send(resp, 400, "text/plain", "unknown reqType");
        }
    }

    private static Object json(String s) {
        s = s.trim();
        return s.startsWith("[") ? new JSONArray(s) : new JSONObject(s);
    }

    private synchronized void app(Request r, HttpServletResponse resp) throws IOException {
        JSONArray apps = new JSONArray(Files.readString(work.resolve("apps.json")));
        if ("getAppList".equals(r.param("type"))) {
            send(resp, 200, "application/json", apps.toString());
            return;
        }
        byte[] jar = "downloadApp".equals(r.param("type")) ? appJar(String.valueOf(r.param("name"))) : null;
        if (jar == null) {
            send(resp, 404, "text/plain", "no such app");
            return;
        }
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            if (a.getString("name").equals(r.param("name"))) a.put("downloads", a.optInt("downloads") + 1);
        }
        Files.writeString(work.resolve("apps.json"), apps.toString(1));
        send(resp, 200, "application/java-archive", jar);
    }

    /** An icon (8x8) or the first frame of an animation (32x8), RGB565 pixels, as a PNG scaled by 10. */
    private void image(Request r, HttpServletResponse resp) throws IOException {
        String key = URLDecoder.decode(r.path().substring(r.path().lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        boolean anim = r.host().equals("animations-host.example");
        JSONObject store = load(anim ? "animations.json" : "icons.json");
        Object data = anim ? store.opt(key) : store.has(key) ? store.getJSONObject(key).get("data") : null;
        if (data instanceof JSONObject) data = ((JSONObject) data).getJSONArray("data").get(0);
        if (!(data instanceof JSONArray)) {
            send(resp, 404, "text/plain", "");
            return;
        }
        JSONArray px = (JSONArray) data;
        int w = anim ? 32 : 8;
        BufferedImage img = new BufferedImage(w * 10, 80, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < Math.min(px.length(), w * 8); i++) {
            int v = px.getInt(i) & 0xFFFF;
            int rgb = ((v >> 11 & 31) * 255 / 31) << 16 | ((v >> 5 & 63) * 255 / 63) << 8 | (v & 31) * 255 / 31;
            for (int y = 0; y < 10; y++)
                for (int x = 0; x < 10; x++) img.setRGB(i % w * 10 + x, i / w * 10 + y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(resp, 200, "image/png", out.toByteArray());
    }

    private void pushover(Request r, HttpServletResponse resp) throws IOException {
        String path = r.path();
        JSONObject answer = new JSONObject().put("status", 1).put("request", UUID.randomUUID().toString());
        // Any email and password are accepted, and every login gets the same id with a new random
        // secret. Pushover's login endpoint refuses wrong credentials with status 0.
        if (path.equals("/1/users/login.json")) {
            answer.put("id", "u-stand-in").put("secret", "s-" + UUID.randomUUID());
        } else if (path.equals("/1/devices.json")) {
            answer.put("id", "d-" + UUID.randomUUID());
        } else if (path.equals("/1/messages.json")) {
            synchronized (this) {
                // All queued messages go to whoever asks, with no secret or device id checked.
                // Pushover only returns the pending messages of the device whose secret and id are
                // sent.
                answer.put("messages", new JSONArray(pushover));
            }
        } else if (path.startsWith("/1/devices/") && path.endsWith("/update_highest_message.json")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"message\"\r\n\r\n(\\d+)").matcher(r.body());
            long highest = m.find() ? Long.parseLong(m.group(1)) : 0;
            synchronized (this) {
                for (Iterator<JSONObject> it = pushover.iterator(); it.hasNext();)
                    if (it.next().getLong("id") <= highest) it.remove();
            }
        } else {
            send(resp, 404, "application/json", new JSONObject().put("status", 0).toString());
            return;
        }
        send(resp, 200, "application/json", answer.toString());
    }

    private static void send(HttpServletResponse resp, int status, String type, String text) throws IOException {
        send(resp, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpServletResponse resp, int status, String type, byte[] body) throws IOException {
        resp.setStatus(status);
        resp.setContentType(type);
        resp.setContentLength(body.length);
        resp.getOutputStream().write(body);
    }
}
