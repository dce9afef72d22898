package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;

/**
 * Home Assistant add-on support, called before the settings load. In the add-on, /data is the lasting folder
 * and holds the host's MAC address (/data/hostmac, mounted from sysfs), which functions reads as
 * DirApp/hostmac: there the app folder is /data.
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
// before the settings load, so that they and everything else are kept in /data
if (File.Exists("/data", "hostmac") && Common.Not(File.getDirApp().equals("/data"))) {
// This applies only where /data/hostmac exists. Outside the add-on, and when the app folder is
// already /data, nothing changes.
Common.SetSystemProperty("user.dir", "/data");
}
return "";
}
}
