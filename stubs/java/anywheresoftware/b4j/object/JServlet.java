// Replacement for the B4J jServer JServlet and its request/response wrappers (own code, written from the host's callers).
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.MessageLoop;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet (handler) and filter in one: for every request it creates a new instance of the project
 * class, calls its _initialize(null) and raises "handle" (servlet) or "filter" (filter) on the
 * instance's BA. Not single-threaded: on the Jetty thread, which gets its own message loop for the
 * time of the request (so a handler may StartMessageLoop / StopMessageLoop). Single-threaded: on
 * the main loop. A missing class answers 500.
 */
public class JServlet extends HttpServlet implements Filter {
    private static final long serialVersionUID = 1L;

    private final transient Class<?> cls;
    private final String className;
    private final boolean singleThread;

    JServlet(Class<?> cls, String className, boolean singleThread) {
        this.cls = cls;
        this.className = className;
        this.singleThread = singleThread;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (cls == null) {
            resp.sendError(500, "Handler class not found: " + className);
            return;
        }
        resp.setCharacterEncoding("UTF-8");
        try {
            run("handle", req, resp);
        } catch (Exception e) {
            fail(e, resp);
        }
    }

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletResponse resp = (HttpServletResponse) response;
        if (cls == null) {
            resp.sendError(500, "Filter class not found: " + className);
            return;
        }
        Object result;
        try {
            result = run("filter", (HttpServletRequest) request, resp);
        } catch (Exception e) {
            fail(e, resp);
            return;
        }
        if (Boolean.TRUE.equals(result)) {
            chain.doFilter(request, response);
        } else if (result == null && !resp.isCommitted()) {
            resp.sendError(500, "Filter failed: " + className);
        }
    }

    @Override
    public void destroy() {
    }

    private void fail(Exception e, HttpServletResponse resp) throws IOException {
        Throwable t = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
        System.err.println("Error in " + className + ": " + t);
        t.printStackTrace();
        if (!resp.isCommitted()) {
            resp.sendError(500, String.valueOf(t));
        }
    }

    private Object run(String event, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        if (singleThread) {
            CompletableFuture<Object> f = new CompletableFuture<>();
            MessageLoop.main().post(() -> {
                try {
                    f.complete(call(event, req, resp));
                } catch (Throwable t) {
                    f.completeExceptionally(t);
                }
            });
            try {
                return f.get();
            } catch (ExecutionException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        MessageLoop.detachCurrentThread();
        MessageLoop.forCurrentThread();
        try {
            return call(event, req, resp);
        } finally {
            MessageLoop.endCurrentThread();
        }
    }

    private Object call(String event, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        Object instance = cls.getDeclaredConstructor().newInstance();
        cls.getMethod("_initialize", BA.class).invoke(instance, new Object[] {null});
        ServletRequestWrapper rq = new ServletRequestWrapper();
        rq.setObject(req);
        ServletResponseWrapper rs = new ServletResponseWrapper();
        rs.setObject(resp);
        return BA.of(instance).raiseEvent(null, event, rq, rs);
    }

    /** The request as the handlers see it. */
    public static class ServletRequestWrapper extends AbsObjectWrapper<HttpServletRequest> {

        public String getMethod() {
            return getObject().getMethod();
        }

        public String getRequestURI() {
            return getObject().getRequestURI();
        }

        public String GetParameter(String name) {
            return getObject().getParameter(name);
        }

        /** A new Map: parameter name (String) to its values (String[]). */
        public Map getParameterMap() {
            Map m = new Map();
            m.Initialize();
            for (java.util.Map.Entry<String, String[]> e : getObject().getParameterMap().entrySet()) {
                m.Put(e.getKey(), e.getValue());
            }
            return m;
        }

        /** The header's value, or "" when the request has none (the callers compare with ""). */
        public String GetHeader(String name) {
            String s = getObject().getHeader(name);
            return s == null ? "" : s;
        }

        /** The Content-Type header, or "" when the request has none. */
        public String getContentType() {
            String s = getObject().getContentType();
            return s == null ? "" : s;
        }

        public File.InputStreamWrapper getInputStream() throws IOException {
            File.InputStreamWrapper w = new File.InputStreamWrapper();
            w.setObject(getObject().getInputStream());
            return w;
        }

        /** The request's session (created if needed). */
        public HttpSessionWrapper GetSession() {
            HttpSessionWrapper w = new HttpSessionWrapper();
            w.setObject(getObject().getSession(true));
            return w;
        }
    }

    /** The response as the handlers see it. */
    public static class ServletResponseWrapper extends AbsObjectWrapper<HttpServletResponse> {

        /** Writes text (UTF-8 unless the handler set another charset); returns this to chain. */
        public ServletResponseWrapper Write(String text) throws IOException {
            getObject().getWriter().write(text == null ? "null" : text);
            return this;
        }

        public void SendError(int status, String message) throws IOException {
            getObject().sendError(status, message);
        }

        public void SendRedirect(String location) throws IOException {
            getObject().sendRedirect(location);
        }

        public void setContentType(String contentType) {
            getObject().setContentType(contentType);
        }

        public void setStatus(int status) {
            getObject().setStatus(status);
        }
    }
}
