/*
 * Applies a JSON object of settings changes and reports the outcome as a JSON string. Each key
 * already known to `settings` is written into `settings._kvs`; unknown keys are skipped without
 * notice. A "TextColor" given as "r,g,b" is converted through `functions._rgb2hex` before storing.
 * After all keys are handled, the settings are saved once and `{"success":true}` is returned. Any
 * exception logs a critical error and returns success false with the message.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class api_settings {
	
	public static api_settings mostCurrent = new api_settings();
	public static BA ba;
	static {
		ba = new StandardBA("de.lannefen", "de.lannefen.api_settings", null);
		ba.loadHtSubs(api_settings.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
		    ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.api_settings", ba);
		}
	}
	public static Class<?> getObject() {
		return api_settings.class;
	}
	public static Common __c = null;
	public static b4j.example.dateutils _dateutils = null;
	public static de.lannefen.main _main = null;
	public static de.lannefen.notification _notification = null;
	public static de.lannefen.basics _basics = null;
	public static de.lannefen.matrix _matrix = null;
	public static de.lannefen.lang _lang = null;
	public static de.lannefen.settings _settings = null;
	public static de.lannefen.acn _acn = null;
	public static de.lannefen.alarmclock _alarmclock = null;
	public static de.lannefen.analytic _analytic = null;
	public static de.lannefen.animationhandler _animationhandler = null;
	public static de.lannefen.changelogs _changelogs = null;
	public static de.lannefen.cloudconnection _cloudconnection = null;
	public static de.lannefen.compareobject _compareobject = null;
	public static de.lannefen.drawing _drawing = null;
	public static de.lannefen.fallingtext _fallingtext = null;
	public static de.lannefen.ffmeg _ffmeg = null;
	public static de.lannefen.fritzbox _fritzbox = null;
	public static de.lannefen.ftp _ftp = null;
	public static de.lannefen.functions _functions = null;
	public static de.lannefen.hassio _hassio = null;
	public static de.lannefen.httputils2service _httputils2service = null;
	public static de.lannefen.icondownloader _icondownloader = null;
	public static de.lannefen.logger _logger = null;
	public static de.lannefen.mqtt_broker _mqtt_broker = null;
	public static de.lannefen.mqtt_client _mqtt_client = null;
	public static de.lannefen.nodeserver _nodeserver = null;
	public static de.lannefen.notify2 _notify2 = null;
	public static de.lannefen.oauthhelper _oauthhelper = null;
	public static de.lannefen.periphery _periphery = null;
	public static de.lannefen.polling _polling = null;
	public static de.lannefen.pushover _pushover = null;
	public static de.lannefen.python _python = null;
	public static de.lannefen.pythonloader _pythonloader = null;
	public static de.lannefen.sinric _sinric = null;
	public static de.lannefen.sleepmode _sleepmode = null;
	public static de.lannefen.stopuhr _stopuhr = null;
	public static de.lannefen.telegrambot _telegrambot = null;
	public static de.lannefen.temporaryapp _temporaryapp = null;
	public static de.lannefen.timerapp _timerapp = null;
	public static de.lannefen.tts _tts = null;
	public static de.lannefen.weathermodule _weathermodule = null;
	public static de.lannefen.webserver _webserver = null;
	public static de.lannefen.webutils _webutils = null;
	public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
	public static de.lannefen.b4xcollections _b4xcollections = null;
/**
 * Any exception skips `_savesettings`. Examples are invalid JSON, a non-numeric color part, or
 * fewer than three parts. Keys already put into `_kvs` stay in memory, but that pass is not saved.
 */
public static String  _dojob(String _json) throws Exception{
JSONParser _j = null;
anywheresoftware.b4a.objects.collections.Map _settingsm = null;
String _key = "";
String[] _rgb = null;
_j = new JSONParser();
_settingsm = new anywheresoftware.b4a.objects.collections.Map();
_key = "";
_rgb = new String[]{};
try { _j.Initialize(_json);
_settingsm = _j.NextObject();
{
final anywheresoftware.b4a.BA.IterableList group6 = _settingsm.Keys();
final int groupLen6 = group6.getSize()
;int index6 = 0;
;
for (; index6 < groupLen6;index6++){
// Keys are read from the parsed map, so a key repeated in the JSON text appears only once, with
// whatever value the parser kept.
_key = BA.ObjectToString(group6.Get(index6));
// only keys that already exist in the settings are accepted
if (BA.ObjectToBoolean(_settings._containskey(_key))) {
if ((_key).equals("TextColor")) {
// "r,g,b" is converted to a hex color
if (BA.ObjectToString(_settingsm.Get((Object)(_key))).contains(",")) {
// For example, "255,128,0" splits into three parts, each parsed as a double and truncated to int
// (12.7 becomes 12), giving `_rgb2hex(255,128,0)`. Parts beyond the third are ignored.
_rgb = anywheresoftware.b4a.keywords.Common.Regex.Split(",",BA.ObjectToString(_settingsm.Get((Object)(_key))));
_settings._kvs.Put((Object)(_key),(Object)(_functions._rgb2hex((int)(Double.parseDouble(_rgb[(int) (0)])),(int)(Double.parseDouble(_rgb[(int) (1)])),(int)(Double.parseDouble(_rgb[(int) (2)])))));
 }else {
// A TextColor without a comma is stored as sent, for example an already-hex value.
_settings._kvs.Put((Object)(_key),_settingsm.Get((Object)(_key)));
 };
 }else {
// Values are stored with whatever type the JSON parser produced, with no conversion to the type of
// the existing setting.
_settings._kvs.Put((Object)(_key),_settingsm.Get((Object)(_key)));
 };
 };
 }
};
// Saving happens once after the whole loop, not per key.
_settings._savesettings();
return ("{\"success\":true}");
 } 
       catch (Exception e18) {
			ba.setLastException(e18);
_logger._writecritical(("Error while reading Settings Command:\n        "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba))));
// The exception is turned into text, then `JSONObject.quote` escapes quotes and newlines in it.
// This keeps the returned string valid JSON.
return ("{\"success\":false,\"message\":"+org.json.JSONObject.quote(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.LastException(ba).getObject()))+"}");
 }
}
public static String  _process_globals() throws Exception{
return "";
}
}
