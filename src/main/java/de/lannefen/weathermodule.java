package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * Weather data fed by weather nodes on the MQTT topics awtrixnode/weather/#.
 */
public class weathermodule {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.weathermodule", null);

static {
ba.loadHtSubs(weathermodule.class);
}

public static Class<?> getObject() {
return weathermodule.class;
}

public static String _process_globals() throws Exception {
return "";
}

public static String _initialize() throws Exception {
return "";
}

public static String _insertdata(String _json) throws Exception {
return "";
}
}
