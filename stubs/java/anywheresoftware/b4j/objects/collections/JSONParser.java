// Replacement for the B4J runtime's JSONParser / JSONGenerator (own code, written from the host's callers).
package anywheresoftware.b4j.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * JSON parser (tokens from org.json). Objects become Map.MyMap (order kept), arrays ArrayList,
 * JSON null becomes null; numbers are Integer, Long or Double.
 */
public class JSONParser extends AbsObjectWrapper<JSONTokener> {

    public void Initialize(String text) {
        setObject(new JSONTokener(text));
    }

    /** Parses the next value, which must be an object. */
    public Map NextObject() {
        Object o = readValue(getObject());
        if (!(o instanceof Map.MyMap)) {
            throw new JSONException("JSON object expected.");
        }
        Map m = new Map();
        m.setObject((Map.MyMap) o);
        return m;
    }

    /** Parses the next value, which must be an array. */
    @SuppressWarnings("unchecked")
    public List NextArray() {
        Object o = readValue(getObject());
        if (!(o instanceof java.util.List)) {
            throw new JSONException("JSON array expected.");
        }
        List l = new List();
        l.setObject((java.util.List<Object>) o);
        return l;
    }

    /** Parses the next value of any kind. */
    public Object NextValue() {
        return readValue(getObject());
    }

    static Object readValue(JSONTokener t) {
        char c = t.nextClean();
        if (c == '{') {
            Map.MyMap m = new Map.MyMap();
            c = t.nextClean();
            if (c == '}') {
                return m;
            }
            t.back();
            while (true) {
                c = t.nextClean();
                String key;
                if (c == '"' || c == '\'') {
                    key = t.nextString(c);
                } else if (c == 0) {
                    throw t.syntaxError("A JSONObject text must end with '}'");
                } else {
                    t.back();
                    key = String.valueOf(t.nextValue());
                }
                c = t.nextClean();
                if (c != ':' && c != '=') {
                    throw t.syntaxError("Expected a ':' after a key");
                }
                m.put(key, readValue(t));
                c = t.nextClean();
                if (c == ',' || c == ';') {
                    if (t.nextClean() == '}') {
                        return m;
                    }
                    t.back();
                } else if (c == '}') {
                    return m;
                } else {
                    throw t.syntaxError("Expected a ',' or '}'");
                }
            }
        }
        if (c == '[') {
            ArrayList<Object> a = new ArrayList<>();
            c = t.nextClean();
            if (c == ']') {
                return a;
            }
            t.back();
            while (true) {
                a.add(readValue(t));
                c = t.nextClean();
                if (c == ',') {
                    if (t.nextClean() == ']') {
                        return a;
                    }
                    t.back();
                } else if (c == ']') {
                    return a;
                } else {
                    throw t.syntaxError("Expected a ',' or ']'");
                }
            }
        }
        if (c == 0) {
            throw t.syntaxError("Unexpected end of JSON text");
        }
        t.back();
        return normalize(t.nextValue());
    }

    private static Object normalize(Object v) {
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (v instanceof BigDecimal || v instanceof Float) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof BigInteger) {
            BigInteger b = (BigInteger) v;
            return b.bitLength() < 64 ? (Object) b.longValue() : (Object) b.doubleValue();
        }
        if (v instanceof Long) {
            long l = (Long) v;
            return l == (int) l ? (Object) (int) l : v;
        }
        if (v instanceof JSONObject || v instanceof JSONArray) {
            return readValue(new JSONTokener(v.toString()));
        }
        return v;
    }

    /** Builds JSON text from a Map or List (nested maps, lists, arrays and wrappers allowed). */
    public static class JSONGenerator {
        private Object root;

        public void Initialize(Map map) {
            root = map.getObject();
        }

        public void Initialize2(List list) {
            root = list.getObject();
        }

        public String ToString() {
            StringBuilder sb = new StringBuilder();
            write(sb, root, 0, 0);
            return sb.toString();
        }

        /** Multi-line output, nested levels indented by indent spaces (org.json layout). */
        public String ToPrettyString(int indent) {
            StringBuilder sb = new StringBuilder();
            write(sb, root, indent, 0);
            return sb.toString();
        }

        @Override
        public String toString() {
            return ToString();
        }

        private static void newline(StringBuilder sb, int indentFactor, int level) {
            if (indentFactor > 0) {
                sb.append('\n');
                for (int i = 0; i < level; i++) {
                    sb.append(' ');
                }
            }
        }

        static void write(StringBuilder sb, Object v, int indentFactor, int indent) {
            if (v instanceof ObjectWrapper) {
                v = v instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) v).getObjectOrNull()
                        : ((ObjectWrapper<?>) v).getObject();
            }
            if (v == null || v == JSONObject.NULL) {
                sb.append("null");
            } else if (v instanceof String || v instanceof Character) {
                sb.append(JSONObject.quote(v.toString()));
            } else if (v instanceof Number) {
                Number n = (Number) v;
                if ((n instanceof Double && (((Double) n).isNaN() || ((Double) n).isInfinite()))
                        || (n instanceof Float && (((Float) n).isNaN() || ((Float) n).isInfinite()))) {
                    // NaN and infinite values are written as null in this stub, while the real
                    // generator, built on org.json, rejects non-finite numbers with a
                    // JSONException.
                    sb.append("null");
                } else {
                    sb.append(JSONObject.numberToString(n));
                }
            } else if (v instanceof Boolean) {
                sb.append(v.toString());
            } else if (v instanceof java.util.Map) {
                java.util.Map<?, ?> m = (java.util.Map<?, ?>) v;
                sb.append('{');
                int n = m.size();
                int inner = indent + indentFactor;
                if (n == 1) {
                    java.util.Map.Entry<?, ?> e = m.entrySet().iterator().next();
                    sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(':');
                    if (indentFactor > 0) {
                        sb.append(' ');
                    }
                    write(sb, e.getValue(), indentFactor, indent);
                } else if (n > 1) {
                    boolean first = true;
                    for (java.util.Map.Entry<?, ?> e : m.entrySet()) {
                        if (!first) {
                            sb.append(',');
                        }
                        first = false;
                        newline(sb, indentFactor, inner);
                        sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(':');
                        if (indentFactor > 0) {
                            sb.append(' ');
                        }
                        write(sb, e.getValue(), indentFactor, inner);
                    }
                    newline(sb, indentFactor, indent);
                }
                sb.append('}');
            } else if (v instanceof Collection || v.getClass().isArray()) {
                Iterator<?> it;
                int n;
                if (v instanceof Collection) {
                    it = ((Collection<?>) v).iterator();
                    n = ((Collection<?>) v).size();
                } else {
                    ArrayList<Object> a = new ArrayList<>();
                    for (int i = 0; i < Array.getLength(v); i++) {
                        a.add(Array.get(v, i));
                    }
                    it = a.iterator();
                    n = a.size();
                }
                sb.append('[');
                int inner = indent + indentFactor;
                if (n == 1) {
                    write(sb, it.next(), indentFactor, indent);
                } else if (n > 1) {
                    boolean first = true;
                    while (it.hasNext()) {
                        if (!first) {
                            sb.append(',');
                        }
                        first = false;
                        newline(sb, indentFactor, inner);
                        write(sb, it.next(), indentFactor, inner);
                    }
                    newline(sb, indentFactor, indent);
                }
                sb.append(']');
            } else {
                sb.append(JSONObject.quote(v.toString()));
            }
        }
    }
}
