// Replacement for the B4J runtime's AbsObjectWrapper (own code, written from the host's callers).
package anywheresoftware.b4a;

/** Base of all wrappers: holds the wrapped object, which is null until initialized. */
public abstract class AbsObjectWrapper<T> implements ObjectWrapper<T> {
    private T object;

    /** The wrapped object; throws when the wrapper was never initialized. */
    @Override
    public T getObject() {
        if (object == null) {
            throw new RuntimeException("Object should first be initialized (" + getClass().getSimpleName() + ").");
        }
        return object;
    }

    /** The wrapped object, or null. */
    public T getObjectOrNull() {
        return object;
    }

    @Override
    public void setObject(T o) {
        object = o;
    }

    public boolean IsInitialized() {
        return object != null;
    }

    /** Sets o as the wrapped object of w and returns w. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ObjectWrapper ConvertToWrapper(ObjectWrapper w, Object o) {
        w.setObject(o);
        return w;
    }

    @Override
    public String toString() {
        if (object == null) {
            return "(" + getClass().getSimpleName() + ") Not initialized";
        }
        return "(" + object.getClass().getSimpleName() + ") " + object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AbsObjectWrapper) {
            Object other = ((AbsObjectWrapper<?>) o).object;
            return object == null ? other == null : object.equals(other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object == null ? 0 : object.hashCode();
    }
}
