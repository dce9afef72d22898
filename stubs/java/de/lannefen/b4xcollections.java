// Stands in for the B4X library static module B4XCollections; own code: the host only runs its _process_globals.
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class b4xcollections {
    public static b4xcollections mostCurrent = new b4xcollections();
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.b4xcollections", null);

    static {
        ba.loadHtSubs(b4xcollections.class);
    }

    public static Class<?> getObject() {
        return b4xcollections.class;
    }

    public static String _process_globals() throws Exception {
        return "";
    }
}
