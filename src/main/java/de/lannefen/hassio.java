package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Home Assistant add-on support, called before the settings load.
 */
public class hassio {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.hassio", null);

static {
ba.loadHtSubs(hassio.class);
}

public static Class<?> getObject() {
return hassio.class;
}

public static String _process_globals() throws Exception {
return "";
}

public static String _init() throws Exception {
return "";
}
}
