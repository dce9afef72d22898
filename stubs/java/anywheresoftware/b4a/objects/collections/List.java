// Replacement for the B4J runtime's List (own code, written from the host's callers).
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** B4X List: a wrapper around a java.util.List (an ArrayList after Initialize). */
public class List extends AbsObjectWrapper<java.util.List<Object>> implements BA.IterableList {

    @SuppressWarnings({"unchecked", "rawtypes"})
    private java.util.List<Object> l() {
        return (java.util.List<Object>) ((AbsObjectWrapper) this).getObject();
    }

    public void Initialize() {
        setObject(new ArrayList<>());
    }

    /** Initializes with the given list's contents as the backing list (shared, like B4J). */
    @SuppressWarnings("unchecked")
    public void Initialize2(Object list) {
        if (list instanceof ObjectWrapper) {
            list = ((ObjectWrapper<?>) list).getObject();
        }
        if (list instanceof java.util.List) {
            setObject((java.util.List<Object>) list);
        } else if (list instanceof Object[]) {
            // This stub copies the array into a growable ArrayList, unlike B4X's List.Initialize2,
            // which wraps the array with Arrays.asList so the list has a fixed size and Add or
            // Remove throws.
            setObject(new ArrayList<>(java.util.Arrays.asList((Object[]) list)));
        } else {
            setObject(new ArrayList<>());
        }
    }

    public void Add(Object item) {
        l().add(item);
    }

    public void AddAll(List other) {
        l().addAll(other.l());
    }

    public void AddAllAt(int index, List other) {
        l().addAll(index, other.l());
    }

    public void InsertAt(int index, Object item) {
        l().add(index, item);
    }

    @Override
    public Object Get(int index) {
        return l().get(index);
    }

    public void Set(int index, Object item) {
        l().set(index, item);
    }

    public void RemoveAt(int index) {
        l().remove(index);
    }

    public int IndexOf(Object item) {
        return l().indexOf(item);
    }

    public void Clear() {
        l().clear();
    }

    @Override
    public int getSize() {
        return l().size();
    }

    /** Sorts numbers numerically and everything else as text (or by its natural order). */
    public void Sort(boolean ascending) {
        Comparator<Object> c = List::compareValues;
        Collections.sort(l(), ascending ? c : c.reversed());
    }

    public void SortCaseInsensitive(boolean ascending) {
        Comparator<Object> c = (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(BA.ObjectToString(a),
                BA.ObjectToString(b));
        Collections.sort(l(), ascending ? c : c.reversed());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return BA.ObjectToString(a).compareTo(BA.ObjectToString(b));
    }
}
