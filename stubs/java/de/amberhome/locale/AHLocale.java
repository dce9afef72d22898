// Replacement for the AHLocale library's AHLocale (own code, written from the host's callers).
package de.amberhome.locale;

import java.util.Locale;

/** Holds a Locale; it does not change the JVM's default locale. */
public class AHLocale {
    private Locale locale;

    /** The JVM's default locale. */
    public void Initialize() {
        locale = Locale.getDefault();
    }

    /** The US English locale. */
    public void InitializeUS() {
        locale = Locale.US;
    }

    @Override
    public String toString() {
        return String.valueOf(locale);
    }
}
