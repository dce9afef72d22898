// Replacement for the B4J runtime's BA (own code, written from the host's callers).
package anywheresoftware.b4a;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The "BA" of a module or class instance: its sub table, its message loop, the pending
 * Wait For registrations, and the static conversion helpers the generated code uses.
 */
public class BA {
    /** Sub table: lower-cased sub name without the leading '_' -> method. */
    public HashMap<String, Method> htSubs;
    /** The class instance owning this BA, or null for a static module. */
    public final Object eventsTarget;
    /** Fully qualified class name, e.g. "de.lannefen.main". */
    public final String className;
    /** Package of the project, e.g. "de.lannefen". */
    public final String packageName;
    /** The loop this BA's events, timers, Sleep and CallSubDelayed run on. */
    public MessageLoop loop;

    /** The sender of the event being handled on this thread (B4X "Sender"). */
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();

    private final ArrayList<WaitForEntry> waitFors = new ArrayList<>();
    private Exception lastException;

    private static final class WaitForEntry {
        final String event;
        final ResumableSub rs;
        final Object filter;
        final MessageLoop barrier;

        WaitForEntry(String event, ResumableSub rs, Object filter, MessageLoop barrier) {
            this.event = event;
            this.rs = rs;
            this.filter = filter;
            this.barrier = barrier;
        }
    }

    public BA(String packageName, String className, Object eventsTarget) {
        this.packageName = packageName;
        this.className = className;
        this.eventsTarget = eventsTarget;
        if (eventsTarget == null) {
            loop = MessageLoop.main();
        } else {
            MessageLoop cur = MessageLoop.currentOrNull();
            loop = cur != null ? cur : MessageLoop.main();
        }
        htSubs = new HashMap<>();
    }

    // ---------------------------------------------------------------- nested types

    /** What the generated For Each loops iterate. */
    public interface IterableList {
        Object Get(int index);

        int getSize();
    }

    /** Base of the generated ResumableSub_* state machines. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;
        public boolean completed;
        // core-internal bookkeeping of the "complete" event
        BA rsWaitingBA;
        boolean rsReturned;
        boolean rsDelivered;
        Object rsReturnValue;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    /** Implemented by class modules; callSub is asked first by CallSub*. */
    public interface SubDelegator {
        Object SubNotFound = new Object() {
            @Override
            public String toString() {
                return "SubNotFound";
            }
        };

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    // ---------------------------------------------------------------- sub table

    /** Puts every declared method named "_xxx" under "xxx" (lower-cased) into htSubs. */
    public void loadHtSubs(Class<?> cls) {
        HashMap<String, Method> subs = new HashMap<>();
        for (Method m : cls.getDeclaredMethods()) {
            String n = m.getName();
            if (n.startsWith("_") && n.length() > 1 && !m.isSynthetic()) {
                try {
                    m.setAccessible(true);
                } catch (RuntimeException ignored) {
                    // stays as is
                }
                subs.put(n.substring(1).toLowerCase(Locale.ROOT), m);
            }
        }
        htSubs = subs;
    }

    public boolean subExists(String sub) {
        return htSubs != null && htSubs.containsKey(sub.toLowerCase(Locale.ROOT));
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        // This stub always returns false, while the B4J runtime returns true when the app runs
        // under the rapid debugger (shell mode).
        return false;
    }

    /** The BA of a call target: a module Class (static field "ba"), a class instance, or a BA. */
    public static BA of(Object target) {
        if (target == null) {
            return null;
        }
        if (target instanceof BA) {
            return (BA) target;
        }
        if (target instanceof B4AClass) {
            return ((B4AClass) target).getBA();
        }
        try {
            if (target instanceof Class) {
                Field f = ((Class<?>) target).getField("ba");
                if (Modifier.isStatic(f.getModifiers())) {
                    return (BA) f.get(null);
                }
                return null;
            }
            Field f = target.getClass().getField("ba");
            Object v = Modifier.isStatic(f.getModifiers()) ? f.get(null) : f.get(target);
            return v instanceof BA ? (BA) v : null;
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- loop access

    /** Queues any work on this BA's loop (thread-safe). */
    public void post(Runnable r) {
        loop.post(r);
    }

    public void postDelayed(Runnable r, long ms) {
        loop.postDelayed(r, ms);
    }

    /** Queues raiseEvent2(sender, event, params) on this BA's loop (thread-safe). */
    public void postEvent(Object sender, String event, Object... params) {
        final Object[] p = params == null ? new Object[0] : params;
        loop.post(() -> raiseEvent2(sender, false, event, false, p));
    }

    // ---------------------------------------------------------------- events

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * Raises an event synchronously on the calling thread: a matching Wait For is resumed,
     * otherwise the sub is called. Exceptions go to the application error handler.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing,
            Object... params) {
        try {
            return invokeSub(sender, event, throwErrorIfMissing, params);
        } catch (Throwable e) {
            handleUncaughtException(e);
            return null;
        }
    }

    /**
     * Core-internal: like raiseEvent2, but exceptions of the sub propagate to the caller
     * (used by the synchronous CallSub keywords).
     */
    public Object invokeSub(Object sender, String event, boolean throwErrorIfMissing, Object... params)
            throws Exception {
        String ev = event.toLowerCase(Locale.ROOT);
        if (params == null) {
            params = new Object[0];
        }
        Object oldSender = senderHolder.get();
        senderHolder.set(sender);
        try {
            WaitForEntry w = takeWaitFor(ev, sender);
            if (w != null) {
                if (w.barrier == null) {
                    w.rs.resume(this, params);
                } else {
                    final Object[] p = params;
                    resumeLater(w.barrier, 0, () -> {
                        senderHolder.set(sender);
                        resumeSafely(w.rs, p);
                    });
                }
                return null;
            }
            Method m = htSubs == null ? null : htSubs.get(ev);
            if (m == null) {
                if (throwErrorIfMissing) {
                    throw new RuntimeException("Sub " + ev + " was not found in " + className + ".");
                }
                return null;
            }
            Object[] args = convertArgs(m.getParameterTypes(), params);
            Object target = Modifier.isStatic(m.getModifiers()) ? null : eventsTarget;
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException ite) {
                Throwable c = ite.getCause();
                if (c instanceof Exception) {
                    throw (Exception) c;
                }
                if (c instanceof Error) {
                    throw (Error) c;
                }
                throw new RuntimeException(c);
            }
        } finally {
            senderHolder.set(oldSender);
        }
    }

    /** Converts event parameters to the types the sub declares (numbers, strings, wrappers). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object[] convertArgs(Class<?>[] types, Object[] params) {
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object v = i < params.length ? params[i] : null;
            Class<?> t = types[i];
            if (t.isPrimitive()) {
                if (v instanceof ObjectWrapper) {
                    v = ((ObjectWrapper) v).getObject();
                }
                if (t == boolean.class) {
                    out[i] = v == null ? Boolean.FALSE : ObjectToBoolean(v);
                } else if (t == char.class) {
                    out[i] = v == null ? Character.valueOf('\0') : ObjectToChar(v);
                } else {
                    double d = v == null ? 0 : ObjectToNumber(v);
                    long l = v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte
                            ? ((Number) v).longValue() : (long) d;
                    if (t == int.class) {
                        out[i] = (int) l;
                    } else if (t == long.class) {
                        out[i] = l;
                    } else if (t == double.class) {
                        out[i] = d;
                    } else if (t == float.class) {
                        out[i] = (float) d;
                    } else if (t == short.class) {
                        out[i] = (short) l;
                    } else if (t == byte.class) {
                        out[i] = (byte) l;
                    }
                }
            } else if (v == null || t.isInstance(v)) {
                out[i] = v;
            } else if (ObjectWrapper.class.isAssignableFrom(t)) {
                try {
                    ObjectWrapper w = (ObjectWrapper) t.getDeclaredConstructor().newInstance();
                    w.setObject(v instanceof ObjectWrapper ? ((ObjectWrapper) v).getObject() : v);
                    out[i] = w;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot convert " + v.getClass().getName() + " to " + t.getName(), e);
                }
            } else if (v instanceof ObjectWrapper && t.isInstance(((ObjectWrapper) v).getObject())) {
                out[i] = ((ObjectWrapper) v).getObject();
            } else if (t == String.class) {
                out[i] = ObjectToString(v);
            } else if (t == Integer.class) {
                out[i] = (int) ObjectToNumber(v);
            } else if (t == Long.class) {
                out[i] = ObjectToLongNumber(v);
            } else if (t == Double.class) {
                out[i] = ObjectToNumber(v);
            } else if (t == Float.class) {
                out[i] = (float) ObjectToNumber(v);
            } else if (t == Boolean.class) {
                out[i] = ObjectToBoolean(v);
            } else {
                out[i] = v; // let invoke report the mismatch
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- Wait For / resumable subs

    /**
     * The loop of the calling thread when it is not this BA's (a sub of a module runs on a handler's
     * or a page's thread), else null. A sub that waits there is resumed on this BA's loop only after
     * that loop's next turn, when the thread has left the sub's resume(): never while it still runs.
     * An ended loop hands its turn to the main loop.
     */
    private MessageLoop barrier() {
        MessageLoop cur = MessageLoop.currentOrNull();
        return cur != null && cur != loop ? cur : null;
    }

    /** Runs r on this BA's loop after ms, passing through the barrier loop first if there is one. */
    private void resumeLater(MessageLoop barrier, long ms, Runnable r) {
        if (barrier == null) {
            loop.postDelayed(r, ms);
        } else {
            barrier.postDelayed(() -> loop.post(r), ms);
        }
    }

    /** Registers rs to be resumed by the next event (lower-cased) whose sender matches the filter. */
    public void registerWaitFor(String event, ResumableSub rs, Object senderFilter) {
        String ev = event.toLowerCase(Locale.ROOT);
        Object filter = senderFilter;
        if (filter instanceof ObjectWrapper) {
            filter = filter instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) filter).getObjectOrNull()
                    : ((ObjectWrapper<?>) filter).getObject();
        }
        synchronized (waitFors) {
            // a resumable sub waits for one event at a time
            waitFors.removeIf(w -> w.rs == rs);
            waitFors.add(new WaitForEntry(ev, rs, filter, barrier()));
        }
        if (filter instanceof ResumableSub && ev.equals("complete")) {
            ResumableSub target = (ResumableSub) filter;
            boolean deliver;
            synchronized (target) {
                target.rsWaitingBA = this;
                deliver = target.rsReturned && !target.rsDelivered;
                if (deliver) {
                    target.rsDelivered = true;
                }
            }
            if (deliver) {
                postComplete(target, this);
            }
        }
    }

    private WaitForEntry takeWaitFor(String ev, Object sender) {
        synchronized (waitFors) {
            if (waitFors.isEmpty()) {
                return null;
            }
            WaitForEntry found = null;
            for (WaitForEntry w : waitFors) {
                if (w.event.equals(ev) && w.filter != null && (w.filter == sender || w.filter.equals(sender))) {
                    found = w;
                    break;
                }
            }
            if (found == null) {
                for (WaitForEntry w : waitFors) {
                    if (w.event.equals(ev) && w.filter == null) {
                        found = w;
                        break;
                    }
                }
            }
            if (found == null) {
                return null;
            }
            for (Iterator<WaitForEntry> it = waitFors.iterator(); it.hasNext();) {
                if (it.next() == found) {
                    it.remove();
                    break;
                }
            }
            return found;
        }
    }

    /** True if some resumable sub waits on this BA for the event (lower-cased). */
    public boolean hasWaitFor(String event) {
        String ev = event.toLowerCase(Locale.ROOT);
        synchronized (waitFors) {
            for (WaitForEntry w : waitFors) {
                if (w.event.equals(ev)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks rs completed and delivers "complete"(value) with sender rs to the BA that waits for it,
     * always later on that BA's loop (the waiter registers only after the sub returned).
     */
    public static void returnFromResumableSub(ResumableSub rs, Object value) {
        BA waiting;
        synchronized (rs) {
            if (rs.rsReturned) {
                rs.completed = true;
                return;
            }
            rs.completed = true;
            rs.rsReturned = true;
            rs.rsReturnValue = value;
            waiting = rs.rsWaitingBA;
            if (waiting == null) {
                return; // delivered by registerWaitFor when someone waits for it
            }
            rs.rsDelivered = true;
        }
        postComplete(rs, waiting);
    }

    private static void postComplete(ResumableSub rs, BA waiting) {
        final Object value = rs.rsReturnValue;
        waiting.post(() -> waiting.raiseEvent2(rs, false, "complete", false, value));
    }

    /** Resumes rs on this BA's loop after ms (ms <= 0: next loop turn), see barrier(). */
    public void sleep(ResumableSub rs, long ms) {
        resumeLater(barrier(), ms, () -> resumeSafely(rs, null));
    }

    /** Resumes rs now on the calling thread, routing an exception to the error handler. */
    public void resumeSafely(ResumableSub rs, Object[] result) {
        try {
            rs.resume(this, result);
        } catch (Throwable e) {
            handleUncaughtException(e);
        }
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    // ---------------------------------------------------------------- errors

    /** Hands an uncaught exception of a sub to main._application_error, else prints it. */
    public void handleUncaughtException(Throwable e) {
        while ((e instanceof InvocationTargetException
                || e instanceof java.lang.reflect.UndeclaredThrowableException) && e.getCause() != null) {
            e = e.getCause();
        }
        String trace = stackTraceOf(e);
        try {
            BA mainBA = null;
            try {
                Class<?> mainClass = Class.forName(packageName + ".main");
                mainBA = of(mainClass);
            } catch (ClassNotFoundException | LinkageError ignored) {
                // no main module
            }
            if (mainBA != null && mainBA.htSubs != null && mainBA.htSubs.containsKey("application_error")) {
                Method m = mainBA.htSubs.get("application_error");
                Class<?>[] types = m.getParameterTypes();
                Object exWrapper;
                if (types.length > 0 && ObjectWrapper.class.isAssignableFrom(types[0])) {
                    @SuppressWarnings("unchecked")
                    ObjectWrapper<Object> w = (ObjectWrapper<Object>) types[0].getDeclaredConstructor().newInstance();
                    w.setObject(e);
                    exWrapper = w;
                } else {
                    exWrapper = e;
                }
                Object r = m.invoke(null, convertArgs(types, new Object[] {exWrapper, trace}));
                if (Boolean.TRUE.equals(r)) {
                    System.err.print(trace);
                }
                return;
            }
        } catch (Throwable inner) {
            System.err.println("Error in application_error:");
            inner.printStackTrace();
        }
        System.err.print(trace);
    }

    public static String stackTraceOf(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Prints the exception (stderr) and returns its stack trace. */
    public static String printException(Throwable e, boolean b) {
        String s = stackTraceOf(e);
        System.err.print(s);
        return s;
    }

    // ---------------------------------------------------------------- conversions

    /** Like B4J: a double holding an integral value prints without ".0". */
    public static String NumberToString(double value) {
        if (value == (long) value && !Double.isInfinite(value)) {
            return Long.toString((long) value);
        }
        return numberToStringNonIntegral(value);
    }

    private static String numberToStringNonIntegral(double value) {
        String s = Double.toString(value);
        if (s.indexOf('E') >= 0) {
            s = java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
            if (s.length() > 20) {
                s = Double.toString(value);
            }
        }
        return s;
    }

    public static String NumberToString(float value) {
        if (value == (long) value && !Float.isInfinite(value)) {
            return Long.toString((long) value);
        }
        return Float.toString(value);
    }

    public static String NumberToString(int value) {
        return Integer.toString(value);
    }

    public static String NumberToString(long value) {
        return Long.toString(value);
    }

    public static String NumberToString(Number value) {
        if (value instanceof Double) {
            return NumberToString(value.doubleValue());
        }
        if (value instanceof Float) {
            return NumberToString(value.floatValue());
        }
        return value.toString();
    }

    public static String ObjectToString(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof Number) {
            return NumberToString((Number) o);
        }
        if (o instanceof char[]) {
            return new String((char[]) o);
        }
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Character) {
            return (int) (Character) o;
        }
        if (o instanceof Boolean) {
            throw new NumberFormatException("Cannot convert a boolean to a number.");
        }
        if (o instanceof ObjectWrapper) {
            return ObjectToNumber(((ObjectWrapper<?>) o).getObject());
        }
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Number) {
            return (long) ((Number) o).doubleValue();
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                return (long) Double.parseDouble(s);
            }
        }
        return (long) ObjectToNumber(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        return Boolean.parseBoolean(String.valueOf(o));
    }

    public static char ObjectToChar(Object o) {
        if (o instanceof Character) {
            return (Character) o;
        }
        if (o instanceof Number) {
            return (char) ((Number) o).intValue();
        }
        String s = String.valueOf(o);
        return s.isEmpty() ? '\0' : s.charAt(0);
    }

    /** Index of the first value equal to o (numbers compared as doubles), else -1. */
    public static int switchObjectToInt(Object o, Object... values) {
        if (o instanceof ObjectWrapper) {
            o = ((ObjectWrapper<?>) o).getObject();
        }
        if (o instanceof Number || o instanceof Character) {
            double d = o instanceof Character ? (double) (Character) o : ((Number) o).doubleValue();
            for (int i = 0; i < values.length; i++) {
                Object v = values[i];
                try {
                    if (v != null && ObjectToNumber(v) == d) {
                        return i;
                    }
                } catch (NumberFormatException ignored) {
                    // not a number: no match
                }
            }
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (o == null ? v == null
                    : o.equals(v) || (v != null && !(o instanceof String) && ObjectToString(o).equals(ObjectToString(v)))) {
                return i;
            }
        }
        return -1;
    }

    public static boolean fastSubCompare(String s1, String s2) {
        if (s1 == s2) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.equalsIgnoreCase(s2);
    }

    /** toString of the generated _type structs: [Field1=value1, Field2=value2, ...]. */
    public static String TypeToString(Object o, boolean isTypeWithFields) {
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            try {
                f.setAccessible(true);
                Object v = f.get(o);
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(f.getName()).append('=');
                if (v == o) {
                    sb.append("(self)");
                } else if (v instanceof Object[]) {
                    sb.append(java.util.Arrays.toString((Object[]) v));
                } else {
                    sb.append(ObjectToString(v));
                }
            } catch (IllegalAccessException | RuntimeException e) {
                // skip unreadable fields
            }
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return "(BA) " + className;
    }
}
