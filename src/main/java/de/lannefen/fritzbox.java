package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * FRITZ!Box call monitor: shows callers on the matrix, with names from the phone book config/fritzbox.json.
 */
public class fritzbox {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.fritzbox", null);

static {
ba.loadHtSubs(fritzbox.class);
}

public static Class<?> getObject() {
return fritzbox.class;
}

public static String _process_globals() throws Exception {
return "";
}

public static String _initialize() throws Exception {
return "";
}

public static String _callmonitor(boolean _enable) throws Exception {
return "";
}

public static String _loadphonebook() throws Exception {
return "";
}
}
