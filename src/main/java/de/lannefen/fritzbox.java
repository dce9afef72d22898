package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4j.objects.collections.JSONParser;

/**
 * FRITZ!Box call monitor: shows callers on the matrix, with names from the phone book config/fritzbox.json.
 * The call monitor is the FRITZ!Box's TCP port 1012 at FritzBoxIP (switched on by dialling #96*5*); it sends one
 * line per event, "date;RING;connection;caller;called;line;" for an incoming call. The phone book is a JSON object
 * of number to name, as the premium page's editor writes it.
 */
public class fritzbox {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.fritzbox", null);

static {
ba.loadHtSubs(fritzbox.class);
}

public static Class<?> getObject() {
return fritzbox.class;
}

public static SocketWrapper _client = null;
public static AsyncStreams _astream = null;
public static Timer _reconnecttimer = null;
public static Map _phonebook = null;
public static String _buffer = "";
public static boolean _active = false;

public static String _process_globals() throws Exception {
_client = new SocketWrapper();
_astream = new AsyncStreams();
_reconnecttimer = new Timer();
_phonebook = new Map();
_buffer = "";
_active = false;
return "";
}

public static String _initialize() throws Exception {
// 10 s between reconnect attempts. The timer is enabled only after a failed connect or a lost
// connection.
_reconnecttimer.Initialize(ba, "reconnect", (long) (10000));
_loadphonebook();
return "";
}

/** Connects to the call monitor (enable) or leaves it; a lost connection is tried again every 10 s while enabled. */
public static String _callmonitor(boolean _enable) throws Exception {
// Set before anything else, so that connect and disconnect events arriving later see the new wish.
_active = _enable;
if (_enable) {
// No second connect while a connection is open.
if (Common.Not(_client.getConnected())) {
_connect();
}
} else {
_reconnecttimer.setEnabled(false);
_astream.Close();
_client.Close();
}
return "";
}

public static String _connect() throws Exception {
String _ip = BA.ObjectToString(settings._get("FritzBoxIP"));
// A blank IP leaves the monitor off, and no retry is planned.
if (_ip.trim().equals("")) {
logger._write("No FRITZ!Box IP set. Call monitor not started");
return "";
}
_client.Initialize("client");
// 5000 ms connect timeout. The result arrives in client_connected.
_client.Connect(ba, _ip.trim(), (int) (1012), (int) (5000));
return "";
}

public static String _client_connected(boolean _successful) throws Exception {
// Disabled while the connect was pending, so the new socket is closed at once.
if (Common.Not(_active)) {
_client.Close();
return "";
}
if (_successful) {
logger._write("Connected to FRITZ!Box call monitor");
// Text left over from an earlier connection would otherwise be joined to the first new line.
_buffer = "";
_astream.Initialize(ba, _client.getInputStream(), _client.getOutputStream(), "astream");
} else {
logger._write("Cannot connect to the FRITZ!Box call monitor. Try again in 10 seconds");
_reconnecttimer.setEnabled(true);
}
return "";
}

public static String _reconnect_tick() throws Exception {
// One attempt per tick. A failed attempt enables the timer again in client_connected.
_reconnecttimer.setEnabled(false);
if (_active) {
_connect();
}
return "";
}

public static String _astream_newdata(byte[] _data) throws Exception {
int _i = 0;
// Data may end mid-line, and the rest waits in _buffer for its newline. "x;RING;0;" then "123;\n"
// gives one line, "x;RING;0;123;".
_buffer = _buffer + Common.BytesToString(_data, (int) (0), _data.length, "UTF8");
_i = _buffer.indexOf("\n");
while (_i > -1) {
// trim also drops the \r of a CRLF line end.
_handleline(_buffer.substring((int) (0), _i).trim());
_buffer = _buffer.substring((int) (_i + 1));
_i = _buffer.indexOf("\n");
}
return "";
}

public static String _astream_error() throws Exception {
// An error is handled like a lost connection.
return _astream_terminated();
}

public static String _astream_terminated() throws Exception {
logger._write("FRITZ!Box call monitor disconnected");
if (_active) {
_reconnecttimer.setEnabled(true);
}
return "";
}

/** An incoming call (RING) shows the caller's name from the phone book, else the number. */
public static String _handleline(String _line) throws Exception {
String[] _fields = Regex.Split(";", _line);
String _caller = "";
Map _m = null;
JSONParser.JSONGenerator _gen = null;
// Only RING lines with at least four fields are shown. Other events and short lines are ignored.
if (_fields.length < 4 || Common.Not(_fields[1].equals("RING"))) {
return "";
}
_caller = _fields[3];
// The number is looked up exactly as the monitor sends it. An empty number that is not in the book
// shows as Unknown.
if (_phonebook.ContainsKey((Object) (_caller))) {
_caller = BA.ObjectToString(_phonebook.Get((Object) (_caller)));
} else if (_caller.equals("")) {
_caller = "Unknown";
}
if (main._verbose) {
logger._write("Call from " + _caller);
}
_m = new Map();
_m.Initialize();
_m.Put((Object) ("force"), (Object) (true));
_m.Put((Object) ("data"), (Object) (_caller));
_m.Put((Object) ("repeat"), (Object) (2));
_gen = new JSONParser.JSONGenerator();
_gen.Initialize(_m);
notification._addtonotifylist(_gen.ToString(), Common.True, Common.False);
return "";
}

/** Reads config/fritzbox.json (number: name); an unreadable file leaves the phone book empty. */
public static String _loadphonebook() throws Exception {
JSONParser _parser = null;
// Cleared first, so a missing file leaves the book empty.
_phonebook.Initialize();
if (File.Exists(File.getDirApp() + "/config", "fritzbox.json")) {
try {
_parser = new JSONParser();
_parser.Initialize(File.ReadString(File.getDirApp() + "/config", "fritzbox.json"));
// The parsed map replaces the initialized one. A file that is not a JSON object fails here and
// leaves the book empty.
_phonebook = _parser.NextObject();
} catch (Exception e) {
ba.setLastException(e);
logger._write("Cannot read the phone book config/fritzbox.json: " + BA.ObjectToString(Common.LastException(ba)));
_phonebook.Initialize();
}
}
return "";
}
}
