/*
 * Keeps a list of temporary apps, each a JSON payload with a name and a lifetime, and feeds them
 * into the notification list. _addapp parses incoming JSON and strips two keys from it. It then
 * removes an entry by name, replaces an entry with the same name, or appends a new one, and
 * answers with _genlist's JSON listing. Each call of _addapps queues every live entry's data
 * through _notification, counts its lifetime down and drops entries that have run out. _applist
 * and _res are shared static state, both created in _process_globals, which must run before
 * _initialize or any other method.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class temporaryapp {
	public static temporaryapp mostCurrent = new temporaryapp();
	/**
	 * Runtime object the static block uses to load this module's subs and, when it is a ShellBA,
	 * to raise the SHELL and CREATE events.
	 */
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.temporaryapp", null);
	static {
		ba.loadHtSubs(temporaryapp.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
		    ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.temporaryapp", ba);
        }
	}
	public static Class<?> getObject() {
		return temporaryapp.class;
	}

/**
 * One temporary app: name is the key for replacing and removing, lifetime is the number of
 * _addapps calls left (-1 for no limit), and data is the JSON text handed to the notification
 * list.
 */
public static class _temporaryapp{
public boolean IsInitialized;
public String name;
public int lifetime;
public String data;
public void Initialize() {
IsInitialized = true;
name = "";
lifetime = 0;
data = "";
}
@Override
 public String toString() {
  return BA.TypeToString(this, false);
}}
public static anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Holds _temporaryapp entries; every scan that may remove or replace an entry walks it from the
 * end.
 */
public static anywheresoftware.b4a.objects.collections.List _applist = null;
/**
 * The one shared response object: _addapp reinitializes it and _genlist fills it, so every caller
 * gets the same instance, whose contents change on the next call.
 */
public static de.lannefen.notification._response _res = null;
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
public static de.lannefen.api_settings _api_settings = null;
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
public static de.lannefen.timerapp _timerapp = null;
public static de.lannefen.tts _tts = null;
public static de.lannefen.weathermodule _weathermodule = null;
public static de.lannefen.webserver _webserver = null;
public static de.lannefen.webutils _webutils = null;
public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections = null;
/**
 * Takes a JSON object or array as text, always answers through _res, and uses name, lifetime and
 * remove only from the parsed map. Example: {"name":"x","lifetime":3,"force":true} is stored as
 * entry x with lifetime 3, and its data is that object without force.
 */
public static de.lannefen.notification._response  _addapp(String _content) throws Exception{
String _ndata = "";
JSONParser _parser = null;
JSONParser.JSONGenerator _generator = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.List _lai = null;
int _i = 0;
int _j = 0;
de.lannefen.temporaryapp._temporaryapp _tap = null;
int _index = 0;
de.lannefen.temporaryapp._temporaryapp _tapp = null;
de.lannefen.temporaryapp._temporaryapp _tappp = null;
_ndata = "";
// Clears the previous call's message and flag, since _res is shared.
_res.Initialize();
_parser = new JSONParser();
_parser.Initialize(_content);
_m = new anywheresoftware.b4a.objects.collections.Map();
// "force" and "soundfile" are stripped before the app data is stored
if (_content.startsWith("[")) { 
_lai = new anywheresoftware.b4a.objects.collections.List();
_lai = _parser.NextArray();
{
final int step11 = 1;
final int limit11 = (int) (_lai.getSize()-1);
for (_i = (int) (0) ; (step11 > 0 && _i <= limit11) || (step11 < 0 && _i >= limit11); _i = ((int)(0 + _i + step11)) ) {
// _m is reassigned for each element, so after the loop it holds only the last element. The remove,
// name and lifetime checks below therefore read that element alone, while the stored data is the
// whole stripped array.
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_lai.Get(_i)));
_m.Remove((Object)("force"));
_m.Remove((Object)("soundfile"));
// Writes the stripped map back so the generator serializes the list without the two keys.
_lai.Set(_i,(Object)(_m.getObject()));
 }
};
_generator = new JSONParser.JSONGenerator();
_generator.Initialize2(_lai);
_ndata = _generator.ToString();
 }else {
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _parser.NextObject();
_m.Remove((Object)("force"));
_m.Remove((Object)("soundfile"));
_generator = new JSONParser.JSONGenerator();
_generator.Initialize(_m);
_ndata = _generator.ToString();
 };
// A remove key turns the call into a delete by name, and nothing is stored.
if (_m.ContainsKey((Object)("remove"))) { 
// msg is set only on failure; on success it keeps what _res.Initialize left.
if (_remove(BA.ObjectToString(_m.Get((Object)("remove"))))==false) { 
_res.msg = "Temporary App not found!";
_res.success = anywheresoftware.b4a.keywords.Common.False;
 }else {
_res.success = anywheresoftware.b4a.keywords.Common.True;
 };
if (true) return _res;
 }else 
{
// Both keys must be present and lifetime must pass IsNumber. Otherwise success is false with no
// message, e.g. for {"name":"x","lifetime":"abc"}.
if (_m.ContainsKey((Object)("lifetime"))==anywheresoftware.b4a.keywords.Common.False || _m.ContainsKey((Object)("name"))==anywheresoftware.b4a.keywords.Common.False || anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_m.Get((Object)("lifetime"))))==anywheresoftware.b4a.keywords.Common.False) { 
_res.success = anywheresoftware.b4a.keywords.Common.False;
if (true) return _res;
 }else {
// an app with the same name replaces the stored one
{
final int step32 = -1;
final int limit32 = (int) (0);
// The first match found from the end is replaced in place, so the entry keeps its position in the
// list.
for (_j = (int) (_applist.getSize()-1) ; (step32 > 0 && _j <= limit32) || (step32 < 0 && _j >= limit32); _j = ((int)(0 + _j + step32)) ) {
_index = _j;
_tap = new de.lannefen.temporaryapp._temporaryapp();
_tap.Initialize();
_tap = (de.lannefen.temporaryapp._temporaryapp)(_applist.Get(_index));
if (_tap.name.equals(BA.ObjectToString(_m.Get((Object)("name"))))) { 
if (_main._verbose /*boolean*/ ) { 
_logger._write("Temporary App "+_tap.name+" refreshed!");};
_tapp = new de.lannefen.temporaryapp._temporaryapp();
_tapp.name = BA.ObjectToString(_m.Get((Object)("name")));
// The number is cast to int, so a lifetime of 2.7 is stored as 2.
_tapp.lifetime = (int) (BA.ObjectToNumber(_m.Get((Object)("lifetime"))));
_tapp.data = _ndata;
_applist.Set(_index,(Object)(_tapp));
if (true) return _genlist();
 };
 }
};
// No entry had this name, so the new one goes to the end of the list.
_tappp = new de.lannefen.temporaryapp._temporaryapp();
_tappp.name = BA.ObjectToString(_m.Get((Object)("name")));
_tappp.lifetime = (int) (BA.ObjectToNumber(_m.Get((Object)("lifetime"))));
_generator = new JSONParser.JSONGenerator();
_tappp.data = _ndata;
_applist.Add((Object)(_tappp));
if (true) return _genlist();
 }}
;
return null;
}
/**
 * Queues each live entry once per call. Trace for lifetime 2: the first call queues it and leaves
 * 1, the second queues it and leaves 0, and the third removes it, so it is shown twice. Lifetime
 * -1 is queued every time, and any other value of zero or below, such as -2, is removed on the
 * next call.
 */
public static String  _addapps() throws Exception{
int _i = 0;
int _index = 0;
de.lannefen.temporaryapp._temporaryapp _tap = null;
// a lifetime of -1 keeps the app forever
{
final int step2 = -1;
final int limit2 = (int) (0);
// Walking from the end keeps RemoveAt from shifting entries not yet visited.
for (_i = (int) (_applist.getSize()-1) ; (step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2); _i = ((int)(0 + _i + step2)) ) {
_index = _i;
_tap = new de.lannefen.temporaryapp._temporaryapp();
_tap.Initialize();
_tap = (de.lannefen.temporaryapp._temporaryapp)(_applist.Get(_index));
if (_tap.lifetime>0) { 
_notification._addtonotifylist(_tap.data,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False);
_tap.lifetime = (int) (_tap.lifetime-1);
_applist.Set(_index,(Object)(_tap));
if (_main._verbose /*boolean*/ ) { 
_logger._write("Put Temporary App "+_tap.name+" into apploop. Remaining lifetime: "+BA.NumberToString(_tap.lifetime));};
 }else if(_tap.lifetime==-1) { 
_notification._addtonotifylist(_tap.data,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False);
_applist.Set(_index,(Object)(_tap));
 }else {
if (_main._verbose /*boolean*/ ) { 
_logger._write("Temporary App "+_tap.name+" died!");};
_applist.RemoveAt(_index);
 };
 }
};
return "";
}
/**
 * Builds a JSON array that lists the entries of _main._applist first, then the temporary apps with
 * their remaining lifetime. It pretty-prints the array with an indent of 2 into _res.msg and
 * always sets success to true.
 */
public static de.lannefen.notification._response  _genlist() throws Exception{
anywheresoftware.b4a.objects.collections.List _lai = null;
int _i = 0;
int _j = 0;
de.lannefen.temporaryapp._temporaryapp _tap = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
JSONParser.JSONGenerator _generator = null;
_lai = new anywheresoftware.b4a.objects.collections.List();
_lai.Initialize();
{
final int step3 = 1;
final int limit3 = (int) (_main._applist.getSize()-1);
for (_i = (int) (0) ; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_m.Put((Object)("Type"),(Object)("Native App"));
// Name is the _main._applist element itself, and LoopID is its index in that list.
_m.Put((Object)("Name"),_main._applist.Get(_i));
_m.Put((Object)("LoopID"),(Object)(_i));
_lai.Add(_m.getObject());
 }
};
{
final int step11 = 1;
final int limit11 = (int) (_applist.getSize()-1);
for (_j = (int) (0) ; (step11 > 0 && _j <= limit11) || (step11 < 0 && _j >= limit11); _j = ((int)(0 + _j + step11)) ) {
_tap = new de.lannefen.temporaryapp._temporaryapp();
_tap.Initialize();
_tap = (de.lannefen.temporaryapp._temporaryapp)(_applist.Get(_j));
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_m.Put((Object)("Type"),(Object)("Temporary App"));
_m.Put((Object)("Name"),(Object)(_tap.name));
_m.Put((Object)("Lifetime"),(Object)(_tap.lifetime));
_lai.Add(_m.getObject());
 }
};
_generator = new JSONParser.JSONGenerator();
_generator.Initialize2(_lai);
_res.msg = _generator.ToPrettyString((int) (2));
_res.success = anywheresoftware.b4a.keywords.Common.True;
if (true) return _res;
return null;
}
public static String  _initialize() throws Exception{
// _applist must already exist, so _process_globals has to run first.
_applist.Initialize();
return "";
}
public static String  _process_globals() throws Exception{
_applist = new anywheresoftware.b4a.objects.collections.List();
_res = new de.lannefen.notification._response();
return "";
}
/**
 * Removes the entry found first from the end whose name equals _find exactly (case-sensitive), and
 * returns true. Returns false when no entry matches. At most one entry is removed per call.
 */
public static boolean  _remove(String _find) throws Exception{
int _j = 0;
int _index = 0;
de.lannefen.temporaryapp._temporaryapp _tap = null;
{
final int step2 = -1;
final int limit2 = (int) (0);
for (_j = (int) (_applist.getSize()-1) ; (step2 > 0 && _j <= limit2) || (step2 < 0 && _j >= limit2); _j = ((int)(0 + _j + step2)) ) {
_tap = new de.lannefen.temporaryapp._temporaryapp();
_index = _j;
_tap.Initialize();
_tap = (de.lannefen.temporaryapp._temporaryapp)(_applist.Get(_index));
if (_tap.name.equals(_find)) { 
if (_main._verbose /*boolean*/ ) { 
_logger._write("Temporary App "+_tap.name+" killed!");};
_applist.RemoveAt(_index);
if (true) return anywheresoftware.b4a.keywords.Common.True;
 };
 }
};
if (true) return anywheresoftware.b4a.keywords.Common.False;
return false;
}
}
