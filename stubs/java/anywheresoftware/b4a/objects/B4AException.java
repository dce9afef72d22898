// Replacement for the B4J runtime's B4AException (own code, written from the host's callers).
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Wrapper of an exception (LastException, Application_Error). */
public class B4AException extends AbsObjectWrapper<Throwable> {

    /** The exception as text: class name and message. */
    public String getMessage() {
        Throwable t = getObjectOrNull();
        return t == null ? "" : t.toString();
    }

    @Override
    public String toString() {
        Throwable t = getObjectOrNull();
        if (t == null) {
            return "(Exception) Not initialized";
        }
        return "(" + t.getClass().getSimpleName() + ") " + t;
    }
}
