// Replacement for the B4J runtime's B4AClass (own code, written from the host's callers).
package anywheresoftware.b4a;

/** A B4X class instance: it owns a BA whose eventsTarget is the instance. */
public interface B4AClass {
    BA getBA();

    boolean IsInitialized();

    /** Base class of the generated class modules. */
    abstract static class ImplB4AClass implements B4AClass {
        public BA ba;

        @Override
        public BA getBA() {
            return ba;
        }

        @Override
        public boolean IsInitialized() {
            return ba != null;
        }
    }
}
