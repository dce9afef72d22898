// Replacement for the B4J runtime's Common keywords (own code, written from the host's callers).
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.MessageLoop;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

/** The B4X keywords: logging, conversions, CallSub*, Sleep / Wait For, message loop. */
public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static final String CRLF = "\n";
    public static final String QUOTE = "\"";
    public static final String TAB = "\t";
    public static final double cPI = Math.PI;
    public static final double cE = Math.E;

    public static final anywheresoftware.b4a.objects.streams.File File =
            new anywheresoftware.b4a.objects.streams.File();
    public static final Bit Bit = new Bit();
    public static final DateTime DateTime = new DateTime();
    public static final Regex Regex = new Regex();

    /** Wrapper returned by resumable subs that return a value. */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
        public boolean getCompleted() {
            return getObject().completed;
        }
    }

    // ---------------------------------------------------------------- logging

    public static void Log(String message) {
        System.out.println(message);
    }

    /** Only logs when the system property "b4x.debug" is "true" (B4J logs it in debug mode only). */
    public static void LogDebug(String message) {
        if (Boolean.getBoolean("b4x.debug")) {
            System.out.println(message);
        }
    }

    public static void LogError(String message) {
        System.err.println(message);
    }

    // ---------------------------------------------------------------- message loop, resumable subs

    /** Runs ba's loop on the calling thread until StopMessageLoop(ba). */
    public static void StartMessageLoop(BA ba) {
        MessageLoop l = ba.loop;
        Thread owner = l.getThread();
        if ((owner != null && owner != Thread.currentThread() && owner.isAlive() && l.isRunning())
                || (l != MessageLoop.main() && owner != null && owner != Thread.currentThread())) {
            // the loop belongs to another thread: this thread gets its own
            l = MessageLoop.forCurrentThread();
            ba.loop = l;
        }
        l.run();
    }

    public static void StopMessageLoop(BA ba) {
        ba.loop.quit();
    }

    /** Resumes rs on ba's loop after ms milliseconds (ms &lt;= 0: the next loop turn). */
    public static void Sleep(BA ba, BA.ResumableSub rs, int ms) {
        ba.sleep(rs, ms);
    }

    /** rs is resumed by the next event (on ba) of that name whose sender matches the filter (null: any). */
    public static void WaitFor(String eventName, BA ba, BA.ResumableSub rs, Object senderFilter) {
        ba.registerWaitFor(eventName, rs, senderFilter);
    }

    /** Completes rs; "complete"(value) is raised later, with rs as sender, on the BA waiting for it. */
    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        BA.returnFromResumableSub(rs, value);
    }

    public static B4AException LastException(BA ba) {
        B4AException e = new B4AException();
        e.setObject(ba.getLastException());
        return e;
    }

    /** The sender of the event being handled. */
    public static Object Sender(BA ba) {
        return BA.senderHolder.get();
    }

    // ---------------------------------------------------------------- CallSub*

    private static BA targetBA(Object component) {
        if (component instanceof ObjectWrapper && !(component instanceof BA.SubDelegator)) {
            Object o = ((ObjectWrapper<?>) component).getObject();
            if (BA.of(o) != null) {
                component = o;
            }
        }
        return BA.of(component);
    }

    private static Object senderOf(BA ba) {
        return ba == null ? null : ba.eventsTarget;
    }

    private static Object unwrapResult(Object r) {
        if (r instanceof AbsObjectWrapper) {
            return ((AbsObjectWrapper<?>) r).getObjectOrNull();
        }
        return r;
    }

    /** Synchronous call of a sub (lower-cased name) of a module Class or class instance. */
    private static Object callSubNow(BA ba, Object component, String sub, Object... args) throws Exception {
        String s = sub.toLowerCase(Locale.ROOT);
        Object sender = senderOf(ba);
        if (component instanceof BA.SubDelegator) {
            Object r = ((BA.SubDelegator) component).callSub(s, sender, args);
            if (r != BA.SubDelegator.SubNotFound) {
                return unwrapResult(r);
            }
        }
        BA t = targetBA(component);
        if (t == null) {
            throw new RuntimeException("CallSub: the target of " + sub + " is not initialized: " + component);
        }
        return unwrapResult(t.invokeSub(sender, s, false, args));
    }

    /** Queues the call on the target's loop; errors go to the application error handler. */
    private static void callSubDelayed(BA ba, Object component, String sub, Object... args) {
        String s = sub.toLowerCase(Locale.ROOT);
        Object sender = senderOf(ba);
        BA t = targetBA(component);
        if (t == null) {
            System.err.println("CallSubDelayed: the target of " + sub + " is not initialized (" + component + ").");
            return;
        }
        t.post(() -> {
            if (component instanceof BA.SubDelegator) {
                try {
                    Object r = ((BA.SubDelegator) component).callSub(s, sender, args);
                    if (r != BA.SubDelegator.SubNotFound) {
                        return;
                    }
                } catch (Exception e) {
                    t.handleUncaughtException(e);
                    return;
                }
            }
            t.raiseEvent2(sender, true, s, false, args);
        });
    }

    public static void CallSubDelayed(BA ba, Object component, String sub) {
        callSubDelayed(ba, component, sub);
    }

    public static void CallSubDelayed2(BA ba, Object component, String sub, Object argument) {
        callSubDelayed(ba, component, sub, argument);
    }

    public static void CallSubDelayed3(BA ba, Object component, String sub, Object argument1, Object argument2) {
        callSubDelayed(ba, component, sub, argument1, argument2);
    }

    public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
        return callSubNow(ba, component, sub);
    }

    public static Object CallSubNew2(BA ba, Object component, String sub, Object argument) throws Exception {
        return callSubNow(ba, component, sub, argument);
    }

    public static Object CallSubNew3(BA ba, Object component, String sub, Object argument1, Object argument2)
            throws Exception {
        return callSubNow(ba, component, sub, argument1, argument2);
    }

    public static boolean SubExists(BA ba, Object component, String sub) {
        BA t = targetBA(component);
        return t != null && t.subExists(sub);
    }

    // ---------------------------------------------------------------- application

    public static void ExitApplication() {
        System.exit(0);
    }

    public static void ExitApplication2(int exitCode) {
        System.exit(exitCode);
    }

    public static String GetEnvironmentVariable(String name, String defaultValue) {
        String v = System.getenv(name);
        return v == null ? defaultValue : v;
    }

    public static String GetSystemProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static void SetSystemProperty(String key, String value) {
        System.setProperty(key, value);
    }

    public static String GetType(Object o) {
        if (o == null) {
            return "java.lang.Object";
        }
        return o.getClass().getName();
    }

    // ---------------------------------------------------------------- collections

    public static Map createMap(Object[] keysAndValues) {
        Map m = new Map();
        m.Initialize();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.Put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A List backed by the array (fixed size, like B4J). */
    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.setObject(Arrays.asList(array));
        return l;
    }

    public static List ArrayToList(int[] array) {
        ArrayList<Object> a = new ArrayList<>(array.length);
        for (int v : array) {
            a.add(v);
        }
        List l = new List();
        l.setObject(a);
        return l;
    }

    public static List ArrayToList(String[] array) {
        return ArrayToList((Object[]) array);
    }

    // ---------------------------------------------------------------- strings, numbers

    public static boolean Not(boolean value) {
        return !value;
    }

    public static boolean IsNumber(String text) {
        if (text == null) {
            return false;
        }
        String t = text.trim();
        if (t.isEmpty() || t.endsWith("d") || t.endsWith("D") || t.endsWith("f") || t.endsWith("F")) {
            return false;
        }
        try {
            Double.parseDouble(t);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Formats with at least minimumIntegers integer digits and at most maximumFractions decimals (grouping on). */
    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        return NumberFormat2(number, minimumIntegers, maximumFractions, 0, true);
    }

    public static String NumberFormat2(double number, int minimumIntegers, int maximumFractions,
            int minimumFractions, boolean groupingUsed) {
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance(Locale.US);
        nf.setMinimumIntegerDigits(minimumIntegers);
        nf.setMaximumFractionDigits(Math.min(maximumFractions, 340));
        nf.setMinimumFractionDigits(Math.min(minimumFractions, Math.min(maximumFractions, 340)));
        nf.setGroupingUsed(groupingUsed);
        return nf.format(number);
    }

    /** The formatter of smart strings ($"..."$): "" = plain text, "N" or "N.M" = NumberFormat. */
    public static String SmartStringFormatter(String format, Object value) {
        if (format == null || format.isEmpty()) {
            return BA.ObjectToString(value);
        }
        String f = format.toLowerCase(Locale.ROOT);
        if (f.equals("xml")) {
            return escapeXml(BA.ObjectToString(value));
        }
        if (f.equals("date")) {
            return anywheresoftware.b4a.keywords.DateTime.Date(BA.ObjectToLongNumber(value));
        }
        if (f.equals("time")) {
            return anywheresoftware.b4a.keywords.DateTime.Time(BA.ObjectToLongNumber(value));
        }
        if (f.equals("datetime")) {
            long t = BA.ObjectToLongNumber(value);
            return anywheresoftware.b4a.keywords.DateTime.Date(t) + " "
                    + anywheresoftware.b4a.keywords.DateTime.Time(t);
        }
        int dot = f.indexOf('.');
        try {
            int minInts = Integer.parseInt(dot < 0 ? f : f.substring(0, dot));
            int maxFracs = dot < 0 ? Integer.MAX_VALUE : Integer.parseInt(f.substring(dot + 1));
            return NumberFormat(BA.ObjectToNumber(value), minInts, maxFracs);
        } catch (NumberFormatException e) {
            return BA.ObjectToString(value);
        }
    }

    private static String escapeXml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static char Chr(int unicode) {
        return (char) unicode;
    }

    public static int Asc(char c) {
        return c;
    }

    public static String BytesToString(byte[] data, int startOffset, int length, String charset) {
        return new String(data, startOffset, length, charset(charset));
    }

    static Charset charset(String name) {
        if (name == null || name.equalsIgnoreCase("utf8")) {
            return java.nio.charset.StandardCharsets.UTF_8;
        }
        return Charset.forName(name);
    }

    public static String SmartStringFormatter2(Object value) {
        return BA.ObjectToString(value);
    }

    // ---------------------------------------------------------------- math

    /** A random int in [min, max). */
    public static int Rnd(int min, int max) {
        // When max is not above min this stub returns min, unlike B4X, whose Rnd adds min to a
        // random draw over max minus min and so throws for an empty range; with min 5 and max 5
        // this gives 5 instead of an error.
        if (max <= min) {
            return min;
        }
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static double Abs(double v) {
        return Math.abs(v);
    }

    public static double Min(double a, double b) {
        return Math.min(a, b);
    }

    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    public static double Floor(double v) {
        return Math.floor(v);
    }

    public static double Ceil(double v) {
        return Math.ceil(v);
    }

    public static double Power(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public static double Sqrt(double v) {
        return Math.sqrt(v);
    }

    public static double Logarithm(double number, double base) {
        return Math.log(number) / Math.log(base);
    }

    public static long Round(double v) {
        return Math.round(v);
    }

    public static double Round2(double v, int decimalPlaces) {
        double f = Math.pow(10, decimalPlaces);
        return Math.round(v * f) / f;
    }
}
