// Replacement for the B4J runtime's StandardBA (own code, written from the host's callers).
package anywheresoftware.b4a;

/** The BA used by every generated module and class instance. */
public class StandardBA extends BA {
    public StandardBA(String packageName, String className, Object eventsTarget) {
        super(packageName, className, eventsTarget);
    }
}
