// Replacement for the B4J jServer HttpSessionWrapper (own code, written from the host's callers).
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;

import javax.servlet.http.HttpSession;

/** The servlet session of a request (or of a websocket's upgrade request). */
public class HttpSessionWrapper extends AbsObjectWrapper<HttpSession> {

    public Object GetAttribute(String name) {
        return getObject().getAttribute(name);
    }

    /** The attribute, or defaultValue when it is not set. */
    public Object GetAttribute2(String name, Object defaultValue) {
        Object o = getObject().getAttribute(name);
        return o == null ? defaultValue : o;
    }

    public void SetAttribute(String name, Object value) {
        getObject().setAttribute(name, value);
    }

    /** Time (ms since 1970) of the previous request of this session. */
    public long getLastAccessedTime() {
        return getObject().getLastAccessedTime();
    }
}
