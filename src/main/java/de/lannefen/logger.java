package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

/**
 * The central log. Each line gets a time stamp and goes to the day's file under logs/ or, when the
 * host was started with --logger=stdout or LOGGER=stdout, to standard output. Lines written before
 * _initialize (while the settings load) go to standard output. Critical lines are also kept in
 * _critical, which the critical log page shows and clears.
 */
public class logger {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.logger", null);
public static boolean _tofile = false;
public static String _currentlogfile = "";
public static List _critical = null;

static {
ba.loadHtSubs(logger.class);
}

public static Class<?> getObject() {
return logger.class;
}

public static String _process_globals() throws Exception {
_critical = new List();
_critical.Initialize();
return "";
}

public static String _initialize(boolean _file) throws Exception {
_tofile = _file;
if (_tofile) {
File.MakeDir(File.getDirApp(), "logs");
_currentlogfile = _logfilename();
}
return "";
}

// one file a day: LANNEFEN-yyyy-MM-dd.log
private static String _logfilename() {
return "LANNEFEN-" + java.time.LocalDate.now() + ".log";
}

private static String _stamp() {
// Nanos are dropped and T becomes a space. At a full minute, LocalDateTime.toString leaves the
// seconds out, e.g. "12:30" instead of "12:30:00".
return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
}

public static synchronized String _write(Object _text) throws Exception {
String line = _stamp() + "  " + BA.ObjectToString(_text);
if (!_tofile) {
Common.Log(line);
return "";
}
// Taken for each line, so writing moves to the new day's file without a restart.
_currentlogfile = _logfilename();
// Opened in append mode and closed after each line. synchronized keeps lines from different
// threads whole and in order.
try (java.io.Writer w = new java.io.OutputStreamWriter(
        new java.io.FileOutputStream(new java.io.File(File.Combine(File.getDirApp(), "logs"), _currentlogfile), true),
        java.nio.charset.StandardCharsets.UTF_8)) {
w.write(line + "\n");
}
return "";
}

public static String _writecritical(String _text) throws Exception {
// _critical grows until the critical log page clears it.
_critical.Add(_stamp() + ": " + _text);
_write("CRITICAL: " + _text);
return "";
}
}
