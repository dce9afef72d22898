// Replacement for the B4J jServer WebSocket, JQueryElement and SimpleFuture (own code, written from the host's callers).
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.MessageLoop;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One browser connection of a websocket class. The page runs the client script lannefen_ws.js.
 * Protocol (JSON text frames):
 * <ul>
 * <li>server to page: {"etype":"setAutomaticEvents","data":[{"id":..,"event":..},..]},
 * {"etype":"runmethod"|"runmethodWithResult","id":..,"method":"text|html|val|prop|css","params":[..]},
 * {"etype":"runFunction"|"runFunctionWithResult","prop":name,"value":[args]},
 * {"etype":"eval"|"evalWithResult","prop":script,"value":[args]}</li>
 * <li>page to server: {"type":"event","event":name,"params":{..}}, {"type":"data","data":value}
 * (answers the oldest ...WithResult message), {"type":"ping"}</li>
 * </ul>
 */
public class WebSocket {
    /** Milliseconds that SimpleFuture.getValue waits for the browser's answer. */
    public static long ResultTimeoutMs = 60_000;

    /** The Jetty 9 websocket session (the host reflects getPolicy().setMaxTextMessageSize on it). */
    public Session session;
    private HttpSession httpSession;
    private final ConcurrentLinkedQueue<SimpleFuture> pending = new ConcurrentLinkedQueue<>();
    private volatile boolean closed;

    public WebSocket() {
    }

    /** The page element with this id. */
    public JQueryElement GetElementById(String id) {
        return new JQueryElement(this, id);
    }

    /** Calls the page's global function name(args...). */
    public void RunFunction(String name, List args) {
        send(new JSONObject().put("etype", "runFunction").put("prop", name).put("value", listToJson(args)));
    }

    /** Calls the page's global function name(args...); the future gets its return value. */
    public SimpleFuture RunFunctionWithResult(String name, List args) {
        return sendWithResult(new JSONObject().put("etype", "runFunctionWithResult").put("prop", name)
                .put("value", listToJson(args)));
    }

    /** Runs script in the page; it reads args as arguments[0], arguments[1], ... */
    public void Eval(String script, List args) {
        send(new JSONObject().put("etype", "eval").put("prop", script).put("value", listToJson(args)));
    }

    /** Runs script in the page; the future gets the value the script returns. */
    public SimpleFuture EvalWithResult(String script, List args) {
        return sendWithResult(new JSONObject().put("etype", "evalWithResult").put("prop", script)
                .put("value", listToJson(args)));
    }

    /** Messages are sent at once; nothing to flush. */
    public void Flush() {
    }

    public void Close() {
        Session s = session;
        if (s != null && s.isOpen()) {
            s.close();
        }
    }

    /** The HTTP session of the page that opened this connection. */
    public HttpSessionWrapper getSession() {
        HttpSessionWrapper w = new HttpSessionWrapper();
        w.setObject(httpSession);
        return w;
    }

    private void send(JSONObject message) {
        synchronized (this) {
            sendLocked(message);
        }
    }

    private boolean sendLocked(JSONObject message) {
        Session s = session;
        if (closed || s == null || !s.isOpen()) {
            return false;
        }
        try {
            // Each message is sent the moment it is built, unlike B4J, which queues messages and
            // sends them when the event sub ends or when Flush is called.
            s.getRemote().sendString(message.toString());
            return true;
        } catch (Exception e) {
            System.err.println("WebSocket: send failed: " + e);
            return false;
        }
    }

    private SimpleFuture sendWithResult(JSONObject message) {
        SimpleFuture f = new SimpleFuture();
        synchronized (this) {
            pending.add(f);
            if (!sendLocked(message)) {
                pending.remove(f);
                f.fail("websocket is closed");
            }
        }
        return f;
    }

    /** The browser answered the oldest ...WithResult message. */
    private void answer(Object value) {
        SimpleFuture f = pending.poll();
        if (f != null) {
            f.complete(value);
        }
    }

    private void markClosed() {
        closed = true;
        SimpleFuture f;
        while ((f = pending.poll()) != null) {
            f.fail("websocket closed");
        }
    }

    private static JSONArray listToJson(List args) {
        java.util.List<Object> l = args == null ? null : args.getObjectOrNull();
        return l == null ? new JSONArray() : (JSONArray) toJson(l);
    }

    /** Java/B4X value to a JSON value (wrappers unwrapped, maps to objects, lists and arrays to arrays). */
    static Object toJson(Object o) {
        if (o instanceof AbsObjectWrapper) {
            o = ((AbsObjectWrapper<?>) o).getObjectOrNull();
        } else if (o instanceof ObjectWrapper) {
            o = ((ObjectWrapper<?>) o).getObject();
        }
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof String || o instanceof Boolean || o instanceof Integer || o instanceof Long
                || o instanceof Short || o instanceof Byte || o instanceof BigInteger || o instanceof BigDecimal) {
            return o;
        }
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            return Double.isFinite(d) ? (Object) d : JSONObject.NULL;
        }
        if (o instanceof java.util.Map) {
            JSONObject j = new JSONObject();
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) o).entrySet()) {
                j.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return j;
        }
        if (o instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object x : (Collection<?>) o) {
                a.put(toJson(x));
            }
            return a;
        }
        if (o.getClass().isArray()) {
            JSONArray a = new JSONArray();
            int n = Array.getLength(o);
            for (int i = 0; i < n; i++) {
                a.put(toJson(Array.get(o, i)));
            }
            return a;
        }
        return String.valueOf(o);
    }

    /** A page element, addressed by its id. */
    public static class JQueryElement {
        private final WebSocket ws;
        private final String id;

        public JQueryElement() {
            this(null, null);
        }

        JQueryElement(WebSocket ws, String id) {
            this.ws = ws;
            this.id = id;
        }

        private JSONObject method(String etype, String method, Object... params) {
            JSONArray p = new JSONArray();
            for (Object x : params) {
                p.put(toJson(x));
            }
            return new JSONObject().put("etype", etype).put("id", id).put("method", method).put("params", p);
        }

        private void run(String method, Object... params) {
            if (ws != null) {
                ws.send(method("runmethod", method, params));
            }
        }

        private SimpleFuture get(String method, Object... params) {
            if (ws == null) {
                SimpleFuture f = new SimpleFuture();
                f.complete(null);
                return f;
            }
            return ws.sendWithResult(method("runmethodWithResult", method, params));
        }

        public void SetText(String text) {
            run("text", text);
        }

        public void SetHtml(String html) {
            run("html", html);
        }

        public void SetVal(Object value) {
            run("val", value);
        }

        public void SetProp(String name, Object value) {
            run("prop", name, value);
        }

        public void SetCSS(String name, String value) {
            run("css", name, value);
        }

        public SimpleFuture GetVal() {
            return get("val");
        }

        public SimpleFuture GetProp(String name) {
            return get("prop", name);
        }
    }

    /** A value the browser will send; getValue blocks until it arrives. */
    public static class SimpleFuture {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object value;
        private volatile String error;

        void complete(Object v) {
            value = v;
            done.countDown();
        }

        void fail(String why) {
            error = why;
            done.countDown();
        }

        /** The browser's answer; throws when the connection closed or no answer came in time. */
        public Object getValue() {
            try {
                if (done.getCount() > 0 && ServerWrapper.LogWaitingMessages) {
                    System.out.println("WebSocket: waiting for value...");
                }
                if (!done.await(ResultTimeoutMs, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException("WebSocket: no answer from the browser within " + ResultTimeoutMs + " ms");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
            if (error != null) {
                throw new RuntimeException("WebSocket: " + error);
            }
            return value;
        }
    }

    /** The Jetty servlet of one AddWebSocket path: one Endpoint per connection. */
    static final class Servlet extends WebSocketServlet {
        private static final long serialVersionUID = 1L;
        private final transient Class<?> cls;
        private final String className;

        Servlet(Class<?> cls, String className) {
            this.cls = cls;
            this.className = className;
        }

        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.setCreator((req, resp) -> new Endpoint(cls, className,
                    req.getHttpServletRequest().getSession(true)));
        }
    }

    /**
     * One connection: a thread with its own message loop creates the class instance, calls
     * _initialize(null), fills its JQueryElement fields and raises websocket_connected; page
     * events are raised on that loop; on close websocket_disconnected is raised and the loop ends.
     */
    static final class Endpoint implements WebSocketListener {
        private static final AtomicInteger COUNT = new AtomicInteger();
        private final Class<?> cls;
        private final String className;
        private final WebSocket ws = new WebSocket();
        private final AtomicBoolean ended = new AtomicBoolean();
        private volatile MessageLoop loop;
        private BA ba; // used on the loop's thread only

        Endpoint(Class<?> cls, String className, HttpSession httpSession) {
            this.cls = cls;
            this.className = className;
            ws.httpSession = httpSession;
        }

        @Override
        public void onWebSocketConnect(Session s) {
            ws.session = s;
            CountDownLatch ready = new CountDownLatch(1);
            Thread t = new Thread(() -> {
                MessageLoop l = MessageLoop.forCurrentThread();
                l.post(this::start);
                loop = l;
                ready.countDown();
                try {
                    l.run();
                } finally {
                    MessageLoop.endCurrentThread();
                }
            }, "ws-" + className + "-" + COUNT.incrementAndGet());
            t.setDaemon(true);
            t.start();
            try {
                ready.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private void start() {
            try {
                Object instance = cls.getDeclaredConstructor().newInstance();
                cls.getMethod("_initialize", BA.class).invoke(instance, new Object[] {null});
                BA b = BA.of(instance);
                for (Field f : cls.getFields()) {
                    if (f.getType() == JQueryElement.class && !Modifier.isStatic(f.getModifiers())) {
                        String name = f.getName();
                        f.set(instance, ws.GetElementById(name.startsWith("_") ? name.substring(1) : name));
                    }
                }
                JSONArray events = new JSONArray();
                if (b.htSubs != null) {
                    for (java.util.Map.Entry<String, Method> e : b.htSubs.entrySet()) {
                        String sub = e.getKey();
                        int u = sub.lastIndexOf('_');
                        Class<?>[] p = e.getValue().getParameterTypes();
                        if (u > 0 && u < sub.length() - 1 && !sub.startsWith("websocket_")
                                && p.length == 1 && p[0] == Map.class) {
                            events.put(new JSONObject().put("id", sub.substring(0, u)).put("event", sub.substring(u + 1)));
                        }
                    }
                }
                ws.send(new JSONObject().put("etype", "setAutomaticEvents").put("data", events));
                ba = b;
                b.raiseEvent(null, "websocket_connected", ws);
            } catch (Throwable e) {
                Throwable c = e instanceof java.lang.reflect.InvocationTargetException && e.getCause() != null
                        ? e.getCause() : e;
                System.err.println("WebSocket " + className + ": start failed: " + c);
                c.printStackTrace();
                ws.Close();
            }
        }

        private void raise(String event, Map params) {
            BA b = ba;
            if (b != null) {
                b.raiseEvent(null, event, params);
            }
        }

        @Override
        public void onWebSocketText(String text) {
            Map o = new Map();
            try {
                JSONParser parser = new JSONParser();
                parser.Initialize(text);
                o = parser.NextObject();
            } catch (Exception e) {
                System.err.println("WebSocket " + className + ": bad message: " + e);
                return;
            }
            Object type = o.Get("type");
            if ("event".equals(type)) {
                String event = String.valueOf(o.GetDefault("event", "")).toLowerCase();
                Object p = o.Get("params");
                Map params = new Map();
                params.setObject(p instanceof Map.MyMap ? (Map.MyMap) p : new Map.MyMap());
                MessageLoop l = loop;
                if (l != null && !event.isEmpty()) {
                    l.post(() -> raise(event, params));
                }
            } else if ("data".equals(type)) {
                ws.answer(o.Get("data"));
            }
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            Session s = ws.session;
            if (s == null || !s.isOpen()) {
                onWebSocketClose(1006, String.valueOf(cause));
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            if (!ended.compareAndSet(false, true)) {
                return;
            }
            ws.markClosed();
            MessageLoop l = loop;
            if (l != null) {
                l.post(() -> {
                    try {
                        BA b = ba;
                        if (b != null) {
                            b.raiseEvent(null, "websocket_disconnected");
                        }
                    } finally {
                        l.quit();
                    }
                });
            }
        }
    }
}
