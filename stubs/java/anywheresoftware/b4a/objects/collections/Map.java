// Replacement for the B4J runtime's Map (own code, written from the host's callers).
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** B4X Map: a wrapper around an insertion-ordered Map.MyMap (any java.util.Map works inside). */
public class Map extends AbsObjectWrapper<Map.MyMap> {

    /** The map object B4X creates (Initialize, createMap, JSON objects); keeps insertion order. */
    public static class MyMap extends LinkedHashMap<Object, Object> {
        private static final long serialVersionUID = 1L;

        public MyMap() {
            super();
        }

        public MyMap(java.util.Map<?, ?> m) {
            super(m);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private java.util.Map<Object, Object> m() {
        return (java.util.Map<Object, Object>) ((AbsObjectWrapper) this).getObject();
    }

    public void Initialize() {
        setObject(new MyMap());
    }

    public Object Put(Object key, Object value) {
        return m().put(key, value);
    }

    /** The value, or null when the key is missing. */
    public Object Get(Object key) {
        return m().get(key);
    }

    public Object GetDefault(Object key, Object defaultValue) {
        java.util.Map<Object, Object> m = m();
        Object v = m.get(key);
        return v == null && !m.containsKey(key) ? defaultValue : v;
    }

    public boolean ContainsKey(Object key) {
        return m().containsKey(key);
    }

    public Object Remove(Object key) {
        return m().remove(key);
    }

    public void Clear() {
        m().clear();
    }

    public int getSize() {
        return m().size();
    }

    public Object GetKeyAt(int index) {
        return at(m().keySet().iterator(), index);
    }

    public Object GetValueAt(int index) {
        return at(m().values().iterator(), index);
    }

    private static Object at(Iterator<Object> it, int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }

    /** A snapshot of the keys, in order. */
    public BA.IterableList Keys() {
        List l = new List();
        l.setObject(new ArrayList<>(m().keySet()));
        return l;
    }

    /** A snapshot of the values, in order. */
    public BA.IterableList Values() {
        List l = new List();
        l.setObject(new ArrayList<>(m().values()));
        return l;
    }
}
