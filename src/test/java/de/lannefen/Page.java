package de.lannefen;

import java.net.URI;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page's websocket connection, speaking the protocol of the page client script: it records what the host sends,
 * keeps the element values the host set (and those a test types in), answers the host's questions from them, and
 * raises events.
 */
final class Page implements WebSocket.Listener, AutoCloseable {
    /**
     * Guarded by this. handle appends and notifies, and mark and waitFor read under the same lock.
     */
    private final List<JSONObject> received = new ArrayList<>();
    /** Element state: "id.val", "id.text", "id.html", "id.prop.name"; also "fn()" answers page functions. */
    final Map<String, Object> dom = new ConcurrentHashMap<>();
    /**
     * Collects the parts of one text message until its last part. The library calls the listener
     * for one message at a time, so this needs no lock.
     */
    private final StringBuilder part = new StringBuilder();
    private WebSocket ws;
    /**
     * The tail of the send chain. The library throws IllegalStateException on a sendText while an
     * earlier one is still pending.
     */
    private CompletableFuture<?> sending = CompletableFuture.completedFuture(null);

    static Page open(String path) throws Exception {
        Page p = new Page();
        p.ws = Host.HTTP.newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + Host.WEB_PORT + path), p).get(10, TimeUnit.SECONDS);
        return p;
    }

    /** Types a value into a field (what GetVal answers). */
    Page val(String id, Object value) {
        dom.put(id + ".val", value);
        return this;
    }

    /**
     * Stored where a prop "checked" question looks. A checkbox never set reads as false.
     */
    Page checked(String id, boolean value) {
        dom.put(id + ".prop.checked", value);
        return this;
    }

    void event(String name, Map<String, ?> params) {
        // join returns once the event is sent, and any send failure is thrown here, before the
        // test waits.
        send(new JSONObject().put("type", "event").put("event", name).put("params", new JSONObject(params))).join();
    }

    /** Sends one message after the ones before it (the client allows one at a time). */
    private synchronized CompletableFuture<?> send(JSONObject m) {
        // Assigned under the lock, so two threads never chain onto the same tail.
        return sending = sending.thenCompose(x -> ws.sendText(m.toString(), true));
    }

    void event(String name) {
        event(name, Map.of());
    }

    /** The number of messages so far, to wait for later ones only. */
    synchronized int mark() {
        return received.size();
    }

    /** The first message from index `from` on that matches, waiting up to 15 s. */
    synchronized JSONObject waitFor(int from, Predicate<JSONObject> p) throws InterruptedException {
        // One deadline for the whole wait, not 15 s per wakeup.
        long end = System.currentTimeMillis() + 15_000;
        // i survives wakeups, so each message is tested only once.
        int i = from;
        while (true) {
            for (; i < received.size(); i++) {
                if (p.test(received.get(i))) {
                    return received.get(i);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                // Lists what arrived since from, to show what came instead.
                throw new AssertionError("no such message; got " + received.subList(from, received.size()));
            }
            // Releases the lock so handle can record and notifyAll. Spurious or unrelated wakeups
            // just rescan and recompute left.
            wait(left);
        }
    }

    /** The arguments of the first call of page function `name` from `from` on. */
    JSONArray call(int from, String name) throws InterruptedException {
        // Matches runFunction and runFunctionWithResult alike.
        return waitFor(from, m -> m.optString("etype").startsWith("runFunction") && name.equals(m.optString("prop")))
                .getJSONArray("value");
    }

    /** Waits until element `id` got `method` (text, html, val) with a value containing `part`; returns it. */
    String set(int from, String id, String method, String part) throws InterruptedException {
        // params[0] is compared as its text, so null or non-text values match too. An empty part
        // matches any value.
        return waitFor(from, m -> "runmethod".equals(m.optString("etype")) && id.equals(m.optString("id"))
                && method.equals(m.optString("method")) && String.valueOf(m.getJSONArray("params").opt(0)).contains(part))
                .getJSONArray("params").get(0).toString();
    }

    /** Waits for script the host runs in the page that contains `part`. */
    JSONObject eval(int from, String part) throws InterruptedException {
        return waitFor(from, m -> m.optString("etype").startsWith("eval") && m.optString("prop").contains(part));
    }

    @Override
    public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
        // Only a whole message is parsed; parts accumulate until last.
        part.append(data);
        if (last) {
            JSONObject m = new JSONObject(part.toString());
            part.setLength(0);
            handle(m);
        }
        // Without this request the library delivers no further messages.
        w.request(1);
        // null is fine here: the data is already copied into part.
        return null;
    }

    private void handle(JSONObject m) {
        String etype = m.optString("etype");
        if (etype.equals("runmethod")) {
            JSONArray p = m.getJSONArray("params");
            String key = m.getString("id") + "." + m.getString("method");
            if (m.getString("method").equals("prop")) {
                // A prop call stores under id.prop.name, so one id holds several properties.
                dom.put(key + "." + p.getString(0), p.opt(1));
            } else if (p.length() > 0) {
                dom.put(key, p.get(0));
            }
        } else if (etype.endsWith("WithResult")) {
            // The question is answered before the message is recorded, so a test that sees the
            // message finds the reply already queued.
            Object answer = null;
            if (etype.equals("runmethodWithResult")) {
                String key = m.getString("id") + "." + m.getString("method");
                if (m.getString("method").equals("prop")) {
                    String name = m.getJSONArray("params").getString(0);
                    // A checkbox never set reads as false, and a stored text "checked" is answered
                    // as true.
                    answer = dom.getOrDefault(key + "." + name, name.equals("checked") ? (Object) false : null);
                    answer = "checked".equals(name) && "checked".equals(answer) ? Boolean.TRUE : answer;
                } else {
                    answer = dom.get(key);
                }
            } else if (etype.equals("runFunctionWithResult")) {
                answer = dom.get(m.getString("prop") + "()");
            }
            // org.json drops a key put with null, so a missing answer goes out as JSON null to
            // keep the data key.
            send(new JSONObject().put("type", "data").put("data", answer == null ? JSONObject.NULL : answer));
        }
        synchronized (this) {
            // Every message is recorded, handled above or not, so waitFor can match any of them.
            received.add(m);
            notifyAll();
        }
    }

    @Override
    public void close() {
        // Blocks until the close frame is sent.
        ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }
}
