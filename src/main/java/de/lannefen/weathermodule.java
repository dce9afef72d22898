package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

/**
 * Weather data fed by weather nodes on the MQTT topics awtrixnode/weather/#. Each node's JSON object is merged
 * into _weatherdata (a value replaces the one of the same name); the /weather page shows it.
 */
public class weathermodule {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.weathermodule", null);

static {
ba.loadHtSubs(weathermodule.class);
}

public static Class<?> getObject() {
return weathermodule.class;
}

public static Map _weatherdata = null;
public static long _lastupdate = 0L;

public static String _process_globals() throws Exception {
_weatherdata = new Map();
_lastupdate = 0L;
return "";
}

public static String _initialize() throws Exception {
// Must run before _insertdata: process_globals only creates the map.
_weatherdata.Initialize();
return "";
}

/**
 * Later values win. Merging {"temp":20} into {"temp":18,"hum":40} gives {"temp":20,"hum":40}.
 */
public static String _insertdata(String _json) throws Exception {
JSONParser _parser = null;
Map _values = null;
Map _m = null;
try {
_parser = new JSONParser();
_parser.Initialize(_json);
_values = _parser.NextObject();
// a new map each time, so a page reading it on its own thread never sees it change
_m = new Map();
_m.Initialize();
final BA.IterableList group1 = _weatherdata.Keys();
for (int index1 = 0; index1 < group1.getSize(); index1++) {
_m.Put(group1.Get(index1), _weatherdata.Get(group1.Get(index1)));
}
final BA.IterableList group2 = _values.Keys();
for (int index2 = 0; index2 < group2.getSize(); index2++) {
_m.Put(group2.Get(index2), _values.Get(group2.Get(index2)));
}
_weatherdata = _m;
// Time in ms, set only after a successful merge.
_lastupdate = DateTime.getNow();
} catch (Exception e) {
ba.setLastException(e);
// Invalid JSON is logged and leaves the data as it was.
logger._write("Invalid weather data: " + _json + "\n        " + BA.ObjectToString(Common.LastException(ba)));
}
return "";
}
}
