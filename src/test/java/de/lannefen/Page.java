package de.lannefen;

import java.net.URI;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A web page of the host as a browser with the page script lannefen_ws.js sees it: a websocket to a page
 * class that records what the host runs on the page and answers the values it asks for.
 */
final class Page implements WebSocket.Listener, AutoCloseable {
    /** Answers to ...WithResult: by element id (runmethodWithResult) or function name (runFunctionWithResult). */
    final Map<String, Object> values = new ConcurrentHashMap<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final StringBuilder part = new StringBuilder();
    private final WebSocket ws;

    private Page(String path) {
        ws = Host.HTTP.newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + Host.WEB_PORT + path), this).join();
    }

    static Page open(String path) {
        return new Page(path);
    }

    /** Raises the page event name (a sub of the page class) with params as key, value, key, value... */
    Page event(String name, Object... params) {
        JSONObject p = new JSONObject();
        for (int i = 0; i + 1 < params.length; i += 2) p.put((String) params[i], params[i + 1]);
        send(ws, new JSONObject().put("type", "event").put("event", name).put("params", p));
        return this;
    }

    private synchronized void send(WebSocket socket, JSONObject m) {
        socket.sendText(m.toString(), true).join();
    }

    /** What the host sent so far. */
    List<JSONObject> received() {
        return List.copyOf(received);
    }

    /** The first message from the host that matches, waiting up to 20 s. */
    JSONObject await(Predicate<JSONObject> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject m : received)
                if (match.test(m)) return m;
            Thread.sleep(50);
        }
        String got = received.toString();
        throw new AssertionError("no such message; received " + received.size() + ": ..." + got.substring(Math.max(0, got.length() - 1500)));
    }

    /** The arguments of the first call of the page function name whose arguments contain text. */
    JSONArray call(String name, String text) throws InterruptedException {
        return await(m -> m.optString("etype").startsWith("runFunction") && name.equals(m.optString("prop"))
                && m.getJSONArray("value").toList().toString().contains(text)).getJSONArray("value");
    }

    /** The first value set with method (text, html, prop...) on the element id that contains text. */
    JSONArray set(String id, String method, String text) throws InterruptedException {
        return await(m -> id.equals(m.optString("id")) && method.equals(m.optString("method"))
                && m.getJSONArray("params").toList().toString().contains(text)).getJSONArray("params");
    }

    @Override
    public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
        part.append(data);
        if (last) {
            JSONObject m = new JSONObject(part.toString());
            part.setLength(0);
            received.add(m);
            if (m.optString("etype").endsWith("WithResult")) {
                Object v = values.get(m.optString(m.has("id") ? "id" : "prop"));
                send(socket, new JSONObject().put("type", "data").put("data", v == null ? JSONObject.NULL : v));
            }
        }
        socket.request(1);
        return null;
    }

    @Override
    public void close() {
        ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }
}
