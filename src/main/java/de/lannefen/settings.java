/*
 * Holds the program's settings in the shared map _kvs, loads them at start and writes them back as
 * pretty-printed JSON to config/settings.json. _initialize must run first: it reads the default
 * map from the assets, fills _kvs from the config file, an old-format "Settings" map file, or the
 * defaults, then unpacks the web files and makes sure an API key exists. _get and _getstring add a
 * missing key from the defaults on first access and save at once. _put only changes memory; _save
 * or _savesettings persist it, and _savesettings also pushes the current values into the display,
 * timer, FTP and other modules.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import flm.b4a.archiver.ArchiverForB4A;

public class settings {
	public static settings mostCurrent = new settings();
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.settings", null);
	
	static {
		// Registers this class's subs with the module BA; only under a shell BA are the SHELL and
		// CREATE events raised by hand.
		ba.loadHtSubs(settings.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2((Object)null , true, "SHELL", false);
			ba.raiseEvent2((Object)null , true, "CREATE", true, "de.lannefen.settings", ba);
		}
	}

	public static Common __c = null;
	/**
	 * Live key/value settings shared by every method here; _initialize replaces this empty map
	 * before any read.
	 */
	public static Map _kvs = null;
	public static ArchiverForB4A _zip = null;
	/**
	 * Defaults parsed from the assets copy of settings.json, used by _addkey, _reset and the
	 * null-value fill in _initialize.
	 */
	public static Map _defaulsettings = null;
	public static dateutils _dateutils = null;
	public static main _main = null;
	public static notification _notification = null;
	public static basics _basics = null;
	public static matrix _matrix = null;
	public static lang _lang = null;
	public static acn _acn = null;
	public static alarmclock _alarmclock = null;
	public static analytic _analytic = null;
	public static animationhandler _animationhandler = null;
	public static api_settings _api_settings = null;
	public static changelogs _changelogs = null;
	public static cloudconnection _cloudconnection = null;
	public static compareobject _compareobject = null;
	public static drawing _drawing = null;
	public static fallingtext _fallingtext = null;
	public static ffmeg _ffmeg = null;
	public static fritzbox _fritzbox = null;
	public static ftp _ftp = null;
	public static functions _functions = null;
	public static hassio _hassio = null;
	public static httputils2service _httputils2service = null;
	public static icondownloader _icondownloader = null;
	public static logger _logger = null;
	public static mqtt_broker _mqtt_broker = null;
	public static mqtt_client _mqtt_client = null;
	public static nodeserver _nodeserver = null;
	public static notify2 _notify2 = null;
	public static oauthhelper _oauthhelper = null;
	public static periphery _periphery = null;
	public static polling _polling = null;
	public static pushover _pushover = null;
	public static python _python = null;
	public static pythonloader _pythonloader = null;
	public static sinric _sinric = null;
	public static sleepmode _sleepmode = null;
	public static stopuhr _stopuhr = null;
	public static telegrambot _telegrambot = null;
	public static temporaryapp _temporaryapp = null;
	public static timerapp _timerapp = null;
	public static tts _tts = null;
	public static weathermodule _weathermodule = null;
	public static webserver _webserver = null;
	public static webutils _webutils = null;
	public static yeelightcontroller _yeelightcontroller = null;
	public static b4xcollections _b4xcollections = null;

	public static Class<?> getObject() {
		return settings.class;
	}

	/**
	 * Copies one key from the defaults into _kvs and rewrites the whole config file; a key without
	 * a default changes nothing and writes nothing.
	 */
	public static String  _addkey(String _key) throws Exception{
 if (_defaulsettings.ContainsKey(_key)) { 
_kvs.Put((Object)(_key),_defaulsettings.Get((Object)(_key)));
JSONParser.JSONGenerator _json = new JSONParser.JSONGenerator();
_json.Initialize(_kvs);
__c.File.WriteString(__c.File.Combine(__c.File.getDirApp(),"config"),"settings.json",_json.ToPrettyString((int)(2)));
 };
return "";
}
/**
 * Ensures an API key exists and mirrors it into the functions module; a new key is generated and
 * saved only when "APIkey" is absent.
 */
public static String  _checkapikey() throws Exception{
String _key = "";
if (_kvs.ContainsKey((Object)("APIkey"))) { 
_functions._apikey = BA.ObjectToString(_kvs.Get((Object)("APIkey")));
 }else {
_key = _guid();
_kvs.Put((Object)("APIkey"),(Object)(_key));
_functions._apikey = _key;
_save();
 };
return "";
}
public static String  _checkfiles() throws Exception{
BA.IterableList _files = null;
int _i = 0;
String _file = "";
_files = new List();
_files = __c.File.ListFiles(__c.File.Combine(__c.File.getDirApp(),"Apps"));
// delete every file in the Apps folder whose name contains a space
{
final int step3 = 1;
// Index of the last file; for an empty folder this is -1, so the loop body never runs.
final int limit3 = (int) (_files.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
_file = BA.ObjectToString(_files.Get(_i));
if (_file.contains(" ")) { 
__c.File.Delete(__c.File.Combine(__c.File.getDirApp(),"Apps"),_file);};
 }
};
return "";
}
/**
 * Returns the boxed Boolean, not a string, so callers get True or False as an Object.
 */
public static Object  _containskey(String _key) throws Exception{
if (_kvs.ContainsKey((Object)(_key))) { 
return (Object)(__c.True);
 }else {
return (Object)(__c.False);
 }
}
/**
 * Builds a new map with the same keys and value references as _kvs, so adding or removing keys in
 * the result does not touch the live settings.
 */
public static Map  _export() throws Exception{
Map _map = null;
Object _keys = null;
Object _data = null;
_map = new Map();
_map.Initialize();
{
final BA.IterableList group3 = _kvs.Keys();
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_keys = group3.Get(index3);
_data = _kvs.Get(_keys);
_map.Put(_keys,_data);
 }
};
return _map;
}
/**
 * Looks a key up and, if missing, tries to add it from the defaults (which also saves the file);
 * when no default exists or anything throws, the number 0 is returned instead of null.
 */
public static Object  _get(String _key) throws Exception{
try { 
if (_kvs.ContainsKey((Object)(_key))) { 
return _kvs.Get((Object)(_key));
 }else {
__c.Log("Settingskey "+_key+" not found. Adding...");
_addkey(_key);
if (_kvs.ContainsKey((Object)(_key))) { 
return _kvs.Get((Object)(_key));
 }else {
return (Object)(0);
 }
 }
} 
       catch (Exception e10) {
			ba.setLastException(e10);
__c.Log(_key+" not found");
 };
return (Object)(0);
}
/**
 * Same lookup rules as _get, but the value is converted to text and trimmed; a key with no default
 * yields the string "0".
 */
public static String  _getstring(String _key) throws Exception{
try { 
if (_kvs.ContainsKey((Object)(_key))) { 
return BA.ObjectToString(_kvs.Get((Object)(_key))).trim();};
_addkey(_key);
if (_kvs.ContainsKey((Object)(_key))) { 
return BA.ObjectToString(_kvs.Get((Object)(_key))).trim();};
return BA.NumberToString(0);
 } 
       catch (Exception e8) {
			ba.setLastException(e8);
__c.Log(_key+" not found");
 };
return BA.NumberToString(0);
}
/**
 * Builds a 32-character random hex string in 8-4-4-4-12 groups with no dashes, each character
 * drawn independently.
 */
public static String  _guid() throws Exception{
int _len = 0;
StringBuilderWrapper _guid1 = null;
Object[] _parts = null;
Object _part = null;
int _i = 0;
int _charnum = 0;
// the result is used as API key, so the digits come from a secure random source
java.security.SecureRandom _random = new java.security.SecureRandom();
_len = 0;
_charnum = 0;
_guid1 = new StringBuilderWrapper();
_guid1.Initialize();
// group lengths of the 8-4-4-4-12 layout
_parts = new Object[]{(Object)(8),(Object)(4),(Object)(4),(Object)(4),(Object)(12)};
{
final Object[] group6 = _parts;
final int groupLen6 = group6.length
;int index6 = 0;
;
for (; index6 < groupLen6;index6++){
_part = group6[index6];
{
final int step8 = 1;
final int limit8 = (int) BA.ObjectToNumber(_part);
_i = (int) (1) ;
// With the step fixed at 1, only the first half of the condition applies: a group length of 8 runs
// _i from 1 to 8.
for (;(step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8) ;_i = ((int)(0 + _i + step8))  ) {
_charnum = _random.nextInt(16);
if (_charnum<10) { 
// digits 0..9
_guid1.Append(BA.ObjectToString(__c.Chr((int) (48+_charnum))));
 }else {
// letters A..F
_guid1.Append(BA.ObjectToString(__c.Chr((int) (55+_charnum))));
 };
 }
};
 }
};
// Lower-casing turns A..F into a..f, so a result looks like 32 characters from 0-9 and a-f.
return _guid1.ToString().toLowerCase();
}
/**
 * Start-up order matters: defaults must be loaded before _get can add keys, _loadfiles reads
 * LastVersion through _get, and _checkapikey runs last so its key is saved with the loaded map.
 */
public static String  _initialize() throws Exception{
JSONParser _jsparser = null;
JSONParser _jsparser1 = null;
String _keys = "";
// The settings map is created through the web server module's CreateThreadSafeMap.
_kvs = _webserver._web.CreateThreadSafeMap();
_jsparser = new JSONParser();
_jsparser.Initialize(__c.File.ReadString(__c.File.getDirAssets(),"settings.json"));
_defaulsettings = _jsparser.NextObject();
if (__c.File.Exists(__c.File.Combine(__c.File.getDirApp(),"config"),"settings.json")) { 
try { 
_jsparser1 = new JSONParser();
_jsparser1.Initialize(__c.File.ReadString(__c.File.Combine(__c.File.getDirApp(),"config"),"settings.json"));
// Keys in the file overwrite nothing else; the parsed map is merged into the empty _kvs.
_kvs.getObject().putAll(_jsparser1.NextObject().getObject());
 } 
       catch (Exception e18) {
			ba.setLastException(e18);
// fall back to the old settings file or to the defaults
if (__c.File.Exists(__c.File.getDirApp()+"/config","Settings")) { 
// The old format is a map file read with ReadMap; the following _save writes it as JSON and
// deletes the old file.
_kvs = __c.File.ReadMap(__c.File.getDirApp()+"/config","Settings");
_save();
 }else {
{
final BA.IterableList group15 = _defaulsettings.Keys();
final int groupLen15 = group15.getSize()
;int index15 = 0;
;
for (; index15 < groupLen15;index15++){
_keys = BA.ObjectToString(group15.Get(index15));
_kvs.Put((Object)(_keys),_defaulsettings.Get((Object)(_keys)));
 }
};
_save();
 };
 };
 }else 
{
if (__c.File.Exists(__c.File.getDirApp()+"/config","Settings")) { 
_kvs = __c.File.ReadMap(__c.File.getDirApp()+"/config","Settings");
_save();
 }else {
__c.File.MakeDir(__c.File.getDirApp(),"config");
_logger._write("Settings not found, default settings loaded!");
{
final BA.IterableList group24 = _defaulsettings.Keys();
final int groupLen24 = group24.getSize()
;int index24 = 0;
;
for (; index24 < groupLen24;index24++){
_keys = BA.ObjectToString(group24.Get(index24));
_kvs.Put((Object)(_keys),_defaulsettings.Get((Object)(_keys)));
 }
};
_save();
 }}
;
// replace missing values with their defaults
{
// Only keys already in _kvs whose value is null are filled; keys missing entirely are left to
// _addkey on first access.
final BA.IterableList group30 = _kvs.Keys();
final int groupLen30 = group30.getSize()
;int index30 = 0;
;
for (; index30 < groupLen30;index30++){
_keys = BA.ObjectToString(group30.Get(index30));
if (_kvs.Get((Object)(_keys))== null && _defaulsettings.ContainsKey((Object)(_keys))) { 
_kvs.Put((Object)(_keys),_defaulsettings.Get((Object)(_keys)));
 };
 }
};
// A file named "reset" in the app folder acts as a one-shot marker: defaults are restored, then
// the marker is deleted so the next start loads normally.
if (__c.File.Exists(__c.File.getDirApp(),"reset")) { 
_reset();
__c.File.Delete(__c.File.getDirApp(),"reset");
 };
_loadfiles();
_checkapikey();
return "";
}
public static String  _loadfiles() throws Exception{
try { 
__c.File.MakeDir(__c.File.getDirApp(),"www");
__c.File.MakeDir(__c.File.getDirApp(),"languages");
__c.File.MakeDir(__c.File.getDirApp(),"config");
if (__c.Not(__c.File.Exists(__c.File.getDirApp()+"/config","boot.json"))) { 
__c.File.Copy(__c.File.getDirAssets(),"boot.json",__c.File.getDirApp()+"/config","boot.json");
 };
// equals compares the stored object with the version value; if LastVersion has no default, _get
// returns 0, the test fails and the files are unpacked.
if ((_get("LastVersion")).equals((Object)(_main._version))) { 
if (__c.File.Exists(__c.File.Combine(__c.File.getDirApp(),"www"),"index.html")) { 
// web files are up to date, skip unzipping
return "";
 };
 };
_logger._write("Unzip www folder");
__c.File.Copy(__c.File.getDirAssets(),"www.zip",__c.File.getDirApp(),"www.zip");
_zip.UnZip(ba,__c.File.getDirApp(),"www.zip",__c.File.getDirApp(),"zip2");
__c.File.Delete(__c.File.getDirApp(),"www.zip");
_logger._write("Unzipping complete");
// LastVersion is stored only after a successful unzip, so a failed unpack is retried on the next
// start.
_put("LastVersion",(Object)(_main._version));
_save();
 } 
       catch (Exception e27) {
			ba.setLastException(e27);
_logger._write("Error while unzip www folder. Start aborted");
__c.Log(BA.ObjectToString(__c.LastException(ba)));
// Any failure here stops the whole application, since the web interface has no files to serve.
__c.ExitApplication();
 };
return "";
}
public static String  _process_globals() throws Exception{
_kvs = new Map();
_zip = new ArchiverForB4A();
_defaulsettings = new Map();
return "";
}
/**
 * Changes memory only; nothing reaches disk until _save runs.
 */
public static String  _put(String _key,Object _value) throws Exception{
_kvs.Put((Object)(_key),_value);
return "";
}
/**
 * Writes every default value into _kvs and writes the default map itself to the config file, so
 * keys not in the defaults remain in memory but are absent from the written file.
 */
public static String  _reset() throws Exception{
BA.IterableList group2;
int index2;
int groupLen2;
String _keys = "";
JSONParser.JSONGenerator _json = null;
group2 = _defaulsettings.Keys();
index2 = 0;
groupLen2 = group2.getSize();
for (; index2 < groupLen2;index2++){
_keys = BA.ObjectToString(group2.Get(index2));
_kvs.Put((Object)(_keys),_defaulsettings.Get((Object)(_keys)));
 }
;
_json = new JSONParser.JSONGenerator();
_json.Initialize(_defaulsettings);
__c.File.WriteString(__c.File.Combine(__c.File.getDirApp(),"config"),"settings.json",_json.ToPrettyString((int)(2)));
return "";
}
/**
 * Overwrites config/settings.json with all of _kvs, then removes "Settings" and "settings" map
 * files left from the old format.
 */
public static String  _save() throws Exception{
JSONParser.JSONGenerator _json = null;
_json = new JSONParser.JSONGenerator();
_json.Initialize(_kvs);
__c.File.WriteString(__c.File.Combine(__c.File.getDirApp(),"config"),"settings.json",_json.ToPrettyString((int)(2)));
// remove settings files of the old format
if (__c.File.Exists(__c.File.Combine(__c.File.getDirApp(),"config"),"Settings")) { 
__c.File.Delete(__c.File.Combine(__c.File.getDirApp(),"config"),"Settings");
 };
if (__c.File.Exists(__c.File.Combine(__c.File.getDirApp(),"config"),"settings")) { 
__c.File.Delete(__c.File.Combine(__c.File.getDirApp(),"config"),"settings");
 };
return "";
}
/**
 * Applies the stored settings to the running modules, saves them, and restarts the active app so
 * the changes show; any exception is logged as critical and the remaining steps are skipped.
 */
public static String  _savesettings() throws Exception{
if (_main._verbose) { 
_logger._write("Save Settings");};
try { 
// Only values above 1 are used; 0, 1 or a missing key (which _get turns into 0) give 1000.
if (BA.ObjectToNumber(_get("AppDuration"))>1) { 
_main._changeappduration((int) (BA.ObjectToNumber(_get("AppDuration"))));}
else {
_main._changeappduration((int) (1000));};
_main._verbose = BA.ObjectToBoolean(_get("VerboseLog"));
// UpdateInterval is stored in seconds; 60 becomes a 60000 ms timer interval.
_main._updatetimer.setInterval((long) (BA.ObjectToNumber(_get("UpdateInterval"))*1000));
if (_sleepmode._sleep_mode) { 
// In sleep mode the separate SleepBrightness value goes to both the matrix and the sinric module.
_matrix._setbrightness((int) (BA.ObjectToNumber(_get("SleepBrightness"))));
_sinric._sendbrightness((int) (BA.ObjectToNumber(_get("SleepBrightness"))));
 }else {
_matrix._setbrightness((int) (BA.ObjectToNumber(_get("Brightness"))));
_sinric._sendbrightness((int) (BA.ObjectToNumber(_get("Brightness"))));
 };
_matrix._textcolor = _functions._hex2rgb(BA.ObjectToString(_get("TextColor")));
_sinric._sendcolor(_functions._hex2rgb(BA.ObjectToString(_get("TextColor"))));
// Speeds below 30 are raised and stored: a saved 20 becomes 30 before _changetick and _save see
// it.
if (BA.ObjectToNumber(_get("ScrollSpeed"))<30) { 
_kvs.Put((Object)("ScrollSpeed"),(Object)(30));};
_main._changetick((int) (BA.ObjectToNumber(_get("ScrollSpeed"))));
if (BA.ObjectToBoolean(_get("FtpActive"))) { 
_ftp._start();
 }else {
_ftp._stop();
 };
_matrix._volumemp3((int) (BA.ObjectToNumber(_get("Volume"))));
_main._verbose = BA.ObjectToBoolean(_get("VerboseLog"));
_save();
_main._changeapp(_main._activeapp,"",__c.False);
 } 
       catch (Exception e49) {
			ba.setLastException(e49);
_logger._writecritical("Error while checking internal settings\n        "+BA.ObjectToString(__c.LastException(ba)));
 };
return "";
}
}
