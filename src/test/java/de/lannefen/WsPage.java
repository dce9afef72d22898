package de.lannefen;

import java.net.URI;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.json.JSONObject;

/**
 * A host page as the browser's client script speaks for it: raises events, answers the host's questions about
 * page elements from a map of values by element id (and getText with the "getText" entry), keeps what it got.
 */
final class WsPage implements WebSocket.Listener, AutoCloseable {
    final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final Map<String, Object> values;
    private final StringBuilder part = new StringBuilder();
    private final WebSocket ws;

    WsPage(String path, Map<String, Object> values) throws Exception {
        this.values = values;
        ws = Host.HTTP.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + Host.WEB_PORT + path), this)
                .get(10, TimeUnit.SECONDS);
    }

    void event(String name, JSONObject params) {
        send(new JSONObject().put("type", "event").put("event", name).put("params", params));
    }

    private synchronized void send(JSONObject message) {
        ws.sendText(message.toString(), true).join();
    }

    /** The first message the host sent that matches, waiting up to 20 s. */
    JSONObject await(Predicate<JSONObject> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject m : received) {
                if (match.test(m)) {
                    return m;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such message from the host; got " + received);
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        part.append(data);
        if (last) {
            JSONObject m = new JSONObject(part.toString());
            part.setLength(0);
            received.add(m);
            String etype = m.optString("etype");
            if (etype.endsWith("WithResult")) {
                Object v = values.get(etype.startsWith("runmethod") ? m.optString("id") : m.optString("prop"));
                send(new JSONObject().put("type", "data").put("data", v == null ? JSONObject.NULL : v));
            }
        }
        webSocket.request(1);
        return null;
    }

    @Override
    public void close() {
        ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }
}
