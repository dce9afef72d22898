package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Sinric Pro smart-home bridge: reports power, brightness and colour (settings SinricID, SinricSecret, sinricAppKey).
 */
public class sinric {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.sinric", null);

static {
ba.loadHtSubs(sinric.class);
}

public static Class<?> getObject() {
return sinric.class;
}

public static String _process_globals() throws Exception {
return "";
}

public static String _init() throws Exception {
return "";
}

public static String _start() throws Exception {
return "";
}

public static String _stop() throws Exception {
return "";
}

public static String _sendpowerstate(boolean _state) throws Exception {
return "";
}

public static String _sendbrightness(int _brightness) throws Exception {
return "";
}

public static String _sendcolor(int[] _rgb) throws Exception {
return "";
}
}
