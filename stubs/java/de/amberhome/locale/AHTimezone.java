// Replacement for the AHLocale library's AHTimezone (own code, written from the host's callers).
package de.amberhome.locale;

import java.util.TimeZone;

/** Holds a TimeZone; it does not change the JVM's default time zone. */
public class AHTimezone {
    private TimeZone zone;

    /** The JVM's default time zone. */
    public void Initialize() {
        zone = TimeZone.getDefault();
    }

    @Override
    public String toString() {
        return zone == null ? "" : zone.getID();
    }
}
