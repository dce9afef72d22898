// Stands in for the Sinric Pro server's device websocket (ws://ws.sinric.pro, port 80), which stubs/hosts points at
// 127.0.0.2 so that it does not share 127.0.0.1:80 with the device stand-in's firmware page.
package lannefen.servers;

import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.json.JSONObject;

/**
 * The server side of one registered device: a connection must carry the headers appkey and deviceids; each message
 * is an event {"header":..,"payload":{..},"signature":{"HMAC":..}} whose HMAC-SHA256 of the payload text under the
 * device's secret must match, else it is dropped. Keeps connections (their deviceids) and the valid payloads.
 * Program: {@code Sinric APPKEY SECRET} prints both.
 */
public final class Sinric implements AutoCloseable {
    private final Server server = new Server();
    private final String appKey, secret;
    private final List<String> connections = new CopyOnWriteArrayList<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final List<Session> open = new CopyOnWriteArrayList<>();
    private volatile boolean print;

    private Sinric(String appKey, String secret) {
        this.appKey = appKey;
        this.secret = secret;
    }

    /** Starts on 127.0.0.2:80, waiting up to 60 s if another run still holds it. */
    public static Sinric start(String appKey, String secret) throws Exception {
        Sinric s = new Sinric(appKey, secret);
        ServerConnector ws = new ServerConnector(s.server);
        ws.setHost("127.0.0.2");
        ws.setPort(80);
        s.server.addConnector(ws);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(s.new Socket()), "/*");
        s.server.setHandler(context);
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                s.server.start();
                return s;
            } catch (Exception e) {
                if (!(e instanceof BindException || e.getCause() instanceof BindException) || System.currentTimeMillis() > end)
                    throw e;
                s.server.stop();
                Thread.sleep(500);
            }
        }
    }

    private final class Socket extends WebSocketServlet {
        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.setCreator((req, resp) -> {
                String key = req.getHeader("appkey"), devices = req.getHeader("deviceids");
                if (!appKey.equals(key) || devices == null || devices.isEmpty()) {
                    try {
                        resp.sendForbidden("unknown app key");
                    } catch (java.io.IOException e) {
                        // refused anyway
                    }
                    return null;
                }
                // This stub only receives messages and never sends anything to a device, unlike
                // the Sinric Pro server, which also sends devices signed requests, such as
                // changing their power state, and expects signed responses.
                return new WebSocketAdapter() {
                    @Override
                    public void onWebSocketConnect(Session session) {
                        super.onWebSocketConnect(session);
                        open.add(session);
                        connections.add(devices);
                        if (print)
                            System.out.println("-- sinric: device " + devices + " connected");
                    }

                    @Override
                    public void onWebSocketText(String text) {
                        JSONObject m = new JSONObject(text);
                        int start = text.indexOf("\"payload\":") + 10;
                        String payload = text.substring(start, text.indexOf(",\"signature\":", start));
                        if (!sign(payload).equals(m.getJSONObject("signature").getString("HMAC"))) {
                            if (print)
                                System.out.println("-- sinric: bad signature, dropped: " + text);
                            return;
                        }
                        events.add(m.getJSONObject("payload"));
                        if (print)
                            System.out.println("-- sinric: " + m.getJSONObject("payload"));
                    }

                    @Override
                    public void onWebSocketClose(int statusCode, String reason) {
                        open.remove(getSession());
                        super.onWebSocketClose(statusCode, reason);
                    }
                };
            });
        }
    }

    private String sign(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The deviceids header of each connection so far. */
    public List<String> connections() {
        return List.copyOf(connections);
    }

    /** How many device connections are open now. */
    public int open() {
        return open.size();
    }

    /** The first valid event payload that matches, waiting up to ms. */
    public JSONObject await(Predicate<JSONObject> match, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            for (JSONObject e : events)
                if (match.test(e))
                    return e;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no such event within " + ms + " ms; got " + events);
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        Sinric s = start(args[0], args[1]);
        s.print = true;
        System.out.println("-- Sinric server stand-in on ws://127.0.0.2:80 (ws.sinric.pro)");
        s.server.join();
    }
}
