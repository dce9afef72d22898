package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * FTP access to the app folder, switched by the settings FtpActive, FtpPort and FtpPass.
 */
public class ftp {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.ftp", null);

static {
ba.loadHtSubs(ftp.class);
}

public static Class<?> getObject() {
return ftp.class;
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
}
