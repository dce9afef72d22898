// Replacement for the jWebSocketClient library's client (own code, written from the host's callers): hands on to java.net.http.WebSocket.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WebSocket client (ws:// and wss://). Events: {@code <prefix>_connected}, {@code <prefix>_closed(String reason)}
 * (also after a failed Connect and after Close), {@code <prefix>_textmessage(String)},
 * {@code <prefix>_binarymessage(byte[])} (whole messages).
 */
public class WebSocketClientWrapper {
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    private BA ba;
    private String eventName;
    private volatile Connection current;

    /** One connection attempt; events of a replaced connection are dropped. */
    private final class Connection implements WebSocket.Listener {
        volatile WebSocket ws;
        volatile boolean open;
        final AtomicBoolean closedRaised = new AtomicBoolean();
        final StringBuilder text = new StringBuilder();
        final ByteArrayOutputStream binary = new ByteArrayOutputStream();
        CompletableFuture<?> sending = CompletableFuture.completedFuture(null);

        void raise(String event, Object... params) {
            ba.post(() -> {
                if (current == this)
                    ba.raiseEvent2(WebSocketClientWrapper.this, false, eventName + event, false, params);
            });
        }

        void closed(String reason) {
            open = false;
            if (closedRaised.compareAndSet(false, true))
                raise("_closed", reason == null ? "" : reason);
        }

        @Override
        public void onOpen(WebSocket webSocket) {
            ws = webSocket;
            if (current != this || closedRaised.get()) {
                webSocket.abort();
                return;
            }
            open = true;
            raise("_connected");
            webSocket.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                String s = text.toString();
                text.setLength(0);
                raise("_textmessage", s);
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
            byte[] b = new byte[data.remaining()];
            data.get(b);
            binary.write(b, 0, b.length);
            if (last) {
                byte[] all = binary.toByteArray();
                binary.reset();
                raise("_binarymessage", (Object) all);
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            closed(reason == null || reason.isEmpty() ? "Closed (" + statusCode + ")" : reason);
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            closed(String.valueOf(error.getMessage() != null ? error.getMessage() : error));
        }
    }

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
    }

    /** Connects in the background; raises connected, or closed(reason) when the connection fails. */
    public void Connect(String url) {
        Connection old = current;
        final Connection c = new Connection();
        current = c;
        if (old != null && old.ws != null)
            old.ws.abort();
        HTTP.newWebSocketBuilder()
                .connectTimeout(Duration.ofSeconds(30))
                .buildAsync(URI.create(url), c)
                .whenComplete((ws, error) -> {
                    if (error != null) {
                        Throwable cause = error.getCause() != null ? error.getCause() : error;
                        c.closed(String.valueOf(cause.getMessage() != null ? cause.getMessage() : cause));
                    }
                });
    }

    public boolean getConnected() {
        Connection c = current;
        return c != null && c.open;
    }

    /** Sends a text message; messages are sent in order. */
    public void SendText(String text) {
        Connection c = current;
        if (c == null || c.ws == null || !c.open)
            throw new RuntimeException("WebSocket is not connected.");
        synchronized (c) {
            c.sending = c.sending.handle((r, e) -> null).thenCompose(x -> c.ws.sendText(text, true));
        }
    }

    /** Closes the connection and raises closed. */
    public void Close() {
        Connection c = current;
        if (c == null)
            return;
        WebSocket ws = c.ws;
        if (ws != null && !ws.isOutputClosed()) {
            synchronized (c) {
                c.sending.handle((r, e) -> null)
                        .thenCompose(x -> ws.sendClose(WebSocket.NORMAL_CLOSURE, ""))
                        .orTimeout(5, TimeUnit.SECONDS)
                        .whenComplete((r, e) -> {
                            if (e != null)
                                ws.abort();
                            else
                                CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS).execute(() -> {
                                    if (!ws.isInputClosed())
                                        ws.abort();
                                });
                        });
            }
        }
        c.closed("Closed by client");
    }
}
