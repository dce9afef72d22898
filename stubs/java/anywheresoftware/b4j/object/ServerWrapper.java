// Replacement for the B4J jServer ServerWrapper (own code, written from the host's callers).
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.CustomRequestLog;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.RequestLogWriter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ErrorPageErrorHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The embedded web server (Jetty 9.4): static files with index.html as welcome file, handler
 * classes, websocket classes and filter classes registered by path, custom error pages,
 * optional gzip and request logs. Class names resolve as "&lt;package of the BA&gt;." + name
 * lower-cased; a missing class is logged and its path answers 500.
 */
public class ServerWrapper {
    /** Whether SimpleFuture.getValue logs when it has to wait for the browser. */
    public static boolean LogWaitingMessages = true;

    private static final class Registration {
        final String kind; // handler, websocket, filter
        final String path;
        final String className;
        final boolean singleThread;

        Registration(String kind, String path, String className, boolean singleThread) {
            this.kind = kind;
            this.path = path;
            this.className = className;
            this.singleThread = singleThread;
        }
    }

    private BA ba;
    private String eventName;
    private int port = 8080;
    private String staticFilesFolder = "www";
    private String logsFileFolder = "";
    private int logsRetainDays = 0;
    private boolean gzipEnabled = true;
    private final java.util.Map<Integer, String> errorPages = new LinkedHashMap<>();
    private final java.util.List<Registration> registrations = new ArrayList<>();
    private Server server;

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName == null ? "" : eventName.toLowerCase();
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setStaticFilesFolder(String folder) {
        this.staticFilesFolder = folder;
    }

    public void setLogsFileFolder(String folder) {
        this.logsFileFolder = folder;
    }

    /** Days request logs are kept; 0 writes no request log. */
    public void setLogsRetainDays(int days) {
        this.logsRetainDays = days;
    }

    public void setGzipEnabled(boolean enabled) {
        this.gzipEnabled = enabled;
    }

    /** Map of HTTP status (number) to the path of the page shown for it. */
    public void SetCustomErrorPages(Map pages) {
        errorPages.clear();
        for (java.util.Map.Entry<Object, Object> e : pages.getObject().entrySet()) {
            int status = (int) Double.parseDouble(String.valueOf(e.getKey()));
            errorPages.put(status, String.valueOf(e.getValue()));
        }
    }

    public void AddHandler(String path, String className, boolean singleThread) {
        registrations.add(new Registration("handler", path, className, singleThread));
    }

    public void AddWebSocket(String path, String className) {
        registrations.add(new Registration("websocket", path, className, false));
    }

    public void AddFilter(String path, String className, boolean singleThread) {
        registrations.add(new Registration("filter", path, className, singleThread));
    }

    /** A Map whose backing map is safe to use from several threads. */
    public Map CreateThreadSafeMap() {
        Map m = new Map();
        m.setObject(new ThreadSafeMap());
        return m;
    }

    private Class<?> resolve(String className) {
        String pkg = "";
        if (ba != null && ba.className != null && ba.className.lastIndexOf('.') > 0) {
            pkg = ba.className.substring(0, ba.className.lastIndexOf('.') + 1);
        }
        String full = pkg + className.toLowerCase();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(full, false, cl != null ? cl : ServerWrapper.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println("Web server: class not found: " + full + " (its path answers 500)");
            return null;
        }
    }

    public void Start() throws Exception {
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/");
        String base = new File(staticFilesFolder).getAbsolutePath();
        ctx.setResourceBase(base);
        ctx.setWelcomeFiles(new String[] {"index.html"});

        ServletHolder files = new ServletHolder("default", DefaultServlet.class);
        files.setInitParameter("resourceBase", base);
        files.setInitParameter("dirAllowed", "false");
        files.setInitParameter("maxCacheSize", "0");
        files.setInitParameter("useFileMappedBuffer", "false");
        ctx.addServlet(files, "/");

        for (Registration r : registrations) {
            Class<?> cls = resolve(r.className);
            switch (r.kind) {
                case "handler":
                    ctx.addServlet(new ServletHolder(new JServlet(cls, r.className, r.singleThread)), r.path);
                    break;
                case "websocket":
                    if (cls == null) {
                        ctx.addServlet(new ServletHolder(new JServlet(null, r.className, false)), r.path);
                    } else {
                        ctx.addServlet(new ServletHolder(new WebSocket.Servlet(cls, r.className)), r.path);
                    }
                    break;
                default:
                    ctx.addFilter(new FilterHolder(new JServlet(cls, r.className, r.singleThread)), r.path,
                            EnumSet.of(DispatcherType.REQUEST));
                    break;
            }
        }

        if (!errorPages.isEmpty()) {
            ErrorPageErrorHandler errors = new ErrorPageErrorHandler();
            for (java.util.Map.Entry<Integer, String> e : errorPages.entrySet()) {
                errors.addErrorPage(e.getKey(), e.getValue());
            }
            ctx.setErrorHandler(errors);
        }

        Handler handler = ctx;
        if (gzipEnabled) {
            GzipHandler gzip = new GzipHandler();
            gzip.setHandler(ctx);
            handler = gzip;
        }
        Server s = new Server(port);
        s.setHandler(handler);
        if (logsRetainDays > 0 && logsFileFolder != null && !logsFileFolder.isEmpty()) {
            new File(logsFileFolder).mkdirs();
            RequestLogWriter w = new RequestLogWriter(
                    new File(logsFileFolder, "b4j-yyyy_mm_dd.request.log").getAbsolutePath());
            w.setRetainDays(logsRetainDays);
            w.setAppend(true);
            s.setRequestLog(new CustomRequestLog(w, CustomRequestLog.EXTENDED_NCSA_FORMAT));
        }
        s.start();
        server = s;
    }

    /** Map.MyMap whose operations are synchronized; its views are snapshots. */
    private static final class ThreadSafeMap extends Map.MyMap {
        private static final long serialVersionUID = 1L;

        @Override
        public synchronized Object get(Object key) {
            return super.get(key);
        }

        @Override
        public synchronized Object getOrDefault(Object key, Object defaultValue) {
            return super.getOrDefault(key, defaultValue);
        }

        @Override
        public synchronized Object put(Object key, Object value) {
            return super.put(key, value);
        }

        @Override
        public synchronized void putAll(java.util.Map<?, ?> m) {
            super.putAll(m);
        }

        @Override
        public synchronized Object putIfAbsent(Object key, Object value) {
            return super.putIfAbsent(key, value);
        }

        @Override
        public synchronized Object remove(Object key) {
            return super.remove(key);
        }

        @Override
        public synchronized boolean containsKey(Object key) {
            return super.containsKey(key);
        }

        @Override
        public synchronized boolean containsValue(Object value) {
            return super.containsValue(value);
        }

        @Override
        public synchronized int size() {
            return super.size();
        }

        @Override
        public synchronized boolean isEmpty() {
            return super.isEmpty();
        }

        @Override
        public synchronized void clear() {
            super.clear();
        }

        @Override
        public synchronized Set<Object> keySet() {
            return new LinkedHashSet<>(super.keySet());
        }

        @Override
        public synchronized Collection<Object> values() {
            return new ArrayList<>(super.values());
        }

        @Override
        public synchronized Set<java.util.Map.Entry<Object, Object>> entrySet() {
            Set<java.util.Map.Entry<Object, Object>> s = new LinkedHashSet<>();
            for (java.util.Map.Entry<Object, Object> e : super.entrySet()) {
                s.add(new java.util.AbstractMap.SimpleImmutableEntry<>(e.getKey(), e.getValue()));
            }
            return s;
        }

        @Override
        public synchronized String toString() {
            return super.toString();
        }
    }
}
