package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Web helpers module. The web classes carry their own escaping helpers; the host only asks this module for its process globals.
 */
public class webutils {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.webutils", null);

static {
// Runs once, when the class is loaded, so the subs are registered before the host asks for them.
ba.loadHtSubs(webutils.class);
}

public static Class<?> getObject() {
return webutils.class;
}

public static String _process_globals() throws Exception {
return "";
}
}
