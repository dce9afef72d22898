// Replacement for the B4J runtime's ObjectWrapper (own code, written from the host's callers).
package anywheresoftware.b4a;

/** A wrapper around a plain Java object. */
public interface ObjectWrapper<T> {
    T getObject();

    void setObject(T o);
}
