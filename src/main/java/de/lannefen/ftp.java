package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.streams.File;

/**
 * FTP access to the app folder, switched by the settings FtpActive, FtpPort and FtpPass: user "lannefen" with
 * FtpPass, command port FtpPort, passive data ports FtpPort+1 to FtpPort+101.
 */
public class ftp {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.ftp", null);

static {
ba.loadHtSubs(ftp.class);
}

public static Class<?> getObject() {
return ftp.class;
}

public static ftpserver _server = null;

public static String _process_globals() throws Exception {
_server = null;
return "";
}

public static String _init() throws Exception {
// With FtpActive off, the server stays stopped at start-up.
if (BA.ObjectToBoolean(settings._get("FtpActive"))) {
_start();
}
return "";
}

public static String _start() throws Exception {
int _port = 0;
// a saved change of port or password takes effect: the running server is replaced
_stop();
_port = (int) BA.ObjectToNumber(settings._get("FtpPort"));
_server = new ftpserver();
_server._initialize(ba, getObject(), "FTP");
// Passive ports run from port+1 to port+101. For FtpPort 2121 that is 2122 to 2222.
_server._setports(_port, _port + 1, _port + 101);
_server._adduser("lannefen", BA.ObjectToString(settings._get("FtpPass")));
_server._basedir = File.getDirApp();
_server._start();
return "";
}

public static String _stop() throws Exception {
// Does nothing when no server runs. Null marks that state for the next start.
if (_server != null) {
_server._stop();
_server = null;
}
return "";
}
}
