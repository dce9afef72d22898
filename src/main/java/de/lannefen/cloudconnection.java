/*
 * Keeps a websocket link to a cloud service open and runs the commands that the cloud sends back
 * over it. The service knows the device by a random token stored in settings. process_globals
 * creates the socket and two timers, and initialize then sets them up unless offline mode is on.
 * startcloudconnection loads or creates the token and starts the reconnect timer. While the socket
 * is connected, the ping timer sends the token every 10 seconds. When the socket closes, pings
 * stop, and reconnecting resumes only if the CloudActive setting is true. All state is held in
 * static fields shared by these handlers.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

public class cloudconnection {
public static cloudconnection mostCurrent = new cloudconnection();
public static BA ba;
// Source of the random characters in the cloud token
private static final java.security.SecureRandom _securerandom = new java.security.SecureRandom();
static {
		// The ShellBA branch raises the SHELL and CREATE events by hand, handing this BA to the
		// CREATE handler.
		ba = new StandardBA("de.lannefen", "de.lannefen.cloudconnection", null);
		ba.loadHtSubs(cloudconnection.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
        	ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.cloudconnection", ba);
		}
 
}
	public static Common __c = null;
	/**
	 * Holds the token from settings while the link is in use, and otherwise the localized
	 * "CloudNotConnected" text set by initialize and stopcloudconnection.
	 */
	public static String _cloudtoken = "";
	public static anywheresoftware.b4j.objects.WebSocketClientWrapper _ws = null;
	public static anywheresoftware.b4a.objects.Timer _pingtimer = null;
	public static anywheresoftware.b4a.objects.Timer _reconnecttimer = null;
	/**
	 * Set true by the connected handler and false by the closed handler and stopcloudconnection.
	 */
	public static boolean _isconnected = false;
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

public static Class<?> getObject() {
return cloudconnection.class;
}
/**
 * Only writes the raw text to the log, and only in verbose mode.
 */
public static String  _es_textmessage(String _rawtext) throws Exception{
if (_main._verbose) {_logger._write("Message from cloud: \n"+_rawtext);};
return "";
}
/**
 * Produces 32 hex characters in five dash-separated groups, 36 characters in all, such as
 * "3F9A0C1B-...".
 */
public static String  _getguid() throws Exception{
int _i = 0;
int _j = 0;
int _char = 0;
Object _parts = null;
anywheresoftware.b4a.keywords.StringBuilderWrapper _result = null;
// Builds a random id of upper-case hex groups shaped 8-4-4-4-12
_parts = new Object[]{((Object)(8)),((Object)(4)),((Object)(4)),((Object)(4)),((Object)(12))};
_result = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_result.Initialize();
{
for (Object _part : (Object[])(_parts)){
_i = (int)(BA.ObjectToNumber(_part));
// The result is empty only before the first group, so a dash goes between groups and never at the
// start.
if (_result.getLength()>0) { 
_result.Append("-");
 };
{
int step9 = 1;
int limit9 = _i;
_j = 1 ;
// Counts _j from 1 up to the group size, so group sizes 8, 4, 4, 4 and 12 give exactly that many
// characters.
for (;(step9 > 0 && _j <= limit9) || (step9 < 0 && _j >= limit9) ;_j = ((int)(0 + _j + step9))  ) {
_char = _securerandom.nextInt(16);
// Maps 0..15 to ASCII: for example 7+48=55 gives '7', and 10+55=65 gives 'A' up to 15+55=70 for
// 'F'.
if (_char<10) { 
_char = (int) (_char+48);
 }else {
_char = (int) (_char+55);
 };
_result.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(_char)));
 }
};
 }
};
return _result.ToString();
}
/**
 * Must run after process_globals, which creates _ws and the timers. The event prefixes
 * "websocket", "ping" and "reconnect" route events to the handlers below.
 */
public static String  _initialize() throws Exception{
_cloudtoken = _lang._get("CloudNotConnected");
// In offline mode the socket and timers are left uninitialized.
if (anywheresoftware.b4a.keywords.Common.Not(_functions._offlinemode)) { 
_ws.Initialize(ba,"websocket");
_pingtimer.Initialize(ba,"ping",(long) (10000));
_reconnecttimer.Initialize(ba,"reconnect",(long) (10000));
 };
return "";
}
public static String  _ping_tick() throws Exception{
// Called by the timer and directly after connecting, so the first ping does not wait 10 seconds.
if (_ws.getConnected()) { 
_sendeventtoserver("Device_id",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("UUID"),(Object)(_cloudtoken)}));
 };
return "";
}
public static String  _process_globals() throws Exception{
_cloudtoken = "";
_ws = new anywheresoftware.b4j.objects.WebSocketClientWrapper();
_pingtimer = new anywheresoftware.b4a.objects.Timer();
_reconnecttimer = new anywheresoftware.b4a.objects.Timer();
_isconnected = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Ticks every 10 seconds while enabled, but tries to connect only when the socket is down and the
 * premium flag is set.
 */
public static String  _reconnect_tick() throws Exception{
if (anywheresoftware.b4a.keywords.Common.Not(_ws.getConnected())) { 
if (_functions._ispremium) { 
_logger._write("Connecting to Cloud");
_ws.Connect("wss://cloudservice.example/ws");
 };
 };
return "";
}
/**
 * Stores and saves a fresh token, then reads it back from settings. Closing the socket ends the
 * session that used the old token; the next connection's first ping sends the new one.
 */
public static String  _renew() throws Exception{
if (_main._verbose) {_logger._write("Renewing Cloudtoken!");};
_settings._put("CloudToken",(Object)(_getguid()));
_settings._save();
_cloudtoken = BA.ObjectToString(_settings._get("CloudToken"));
_ws.Close();
return "Cloudtoken renewed";
}
/**
 * Wraps the event as a JSON object with "type" set to "event", "event" set to the name and
 * "params" set to the map. A ping becomes
 * {"type":"event","event":"Device_id","params":{"UUID":token}}.
 */
public static String  _sendeventtoserver(String _event,anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4a.objects.collections.Map _element = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsonstrgenerator = null;
_element = new anywheresoftware.b4a.objects.collections.Map();
_element.Initialize();
_element.Put((Object)("type"),(Object)("event"));
_element.Put((Object)("event"),(Object)(_event));
_element.Put((Object)("params"),(Object)(_params.getObject()));
_jsonstrgenerator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsonstrgenerator.Initialize(_element);
_ws.SendText(_jsonstrgenerator.ToString());
return "";
}
public static String  _startcloudconnection() throws Exception{
// An empty stored token means none was made yet, so one is generated and saved before use.
if (_settings._get("CloudToken").equals("")) { 
_settings._put("CloudToken",(Object)(_getguid()));
_settings._save();
_cloudtoken = BA.ObjectToString(_settings._get("CloudToken"));
 }else {
_cloudtoken = BA.ObjectToString(_settings._get("CloudToken"));
 };
// The timer is enabled for later retries, and the direct tick call makes the first attempt at
// once.
_reconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_reconnect_tick();
return "";
}
public static String  _stopcloudconnection() throws Exception{
_cloudtoken = _lang._get("CloudNotConnected");
// Both timers stop before the close. If CloudActive is still true, the closed handler turns the
// reconnect timer back on.
_pingtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_reconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_isconnected = anywheresoftware.b4a.keywords.Common.False;
if (_ws.getConnected()) { 
_ws.Close();};
return "";
}
public static String  _websocket_closed(String _reason) throws Exception{
_logger._write("Cloud Socket closed: "+_reason);
_isconnected = anywheresoftware.b4a.keywords.Common.False;
_pingtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// Reconnecting is gated by the CloudActive setting, not by the premium flag checked at connect
// time.
if (BA.ObjectToBoolean(_settings._get("CloudActive"))) { 
_reconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Stops retrying, reloads the token from settings, then starts pings and sends one at once.
 */
public static String  _websocket_connected() throws Exception{
_isconnected = anywheresoftware.b4a.keywords.Common.True;
_reconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_logger._write("Connected to Cloud");
_cloudtoken = BA.ObjectToString(_settings._get("CloudToken"));
_pingtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_ping_tick();
return "";
}
/**
 * Accepts only a JSON object with a "prop" key and "etype" equal to "runFunction". Its "value"
 * list holds a module name at index 0 and an option string at index 1.
 */
public static String  _websocket_textmessage(String _message) throws Exception{
anywheresoftware.b4a.objects.collections.List _command = null;
String _option = "";
anywheresoftware.b4j.objects.collections.JSONParser _jsonparser = null;
anywheresoftware.b4a.objects.collections.Map _jsonmap = null;
anywheresoftware.b4a.objects.collections.List _jsonlist = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _gen = null;
anywheresoftware.b4a.objects.collections.Map _customapp = null;
try { _jsonparser = new anywheresoftware.b4j.objects.collections.JSONParser();
_jsonparser.Initialize(_message);
_jsonmap = _jsonparser.NextObject();
// Messages without "prop", or with another etype, are ignored without any log entry.
if (_jsonmap.ContainsKey((Object)("prop"))) { 
if ((_jsonmap.Get((Object)("etype"))).equals((Object)("runFunction"))) { 
// "value" holds the target module followed by its option string
_command = (anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) _jsonmap.Get((Object)("value")));
// Every runFunction command is counted before dispatch, including ones whose module matches no
// case.
_functions._commandsfromcloud = (int) (_functions._commandsfromcloud+1);
if (_main._verbose) {_logger._write("Receive command "+BA.ObjectToString(_command.Get((int) (0)))+" from cloud");};
_option = BA.ObjectToString(_command.Get((int) (1)));
// A module name matching none of the six names falls through the switch and does nothing.
switch (BA.switchObjectToInt(_command.Get((int) (0)),"basics","settings","notify","temporaryapp","mqttgateway","customapp")) {
case 0:
_basics._dojob(_option);
 break;
case 1:
_api_settings._dojob(_option);
 break;
case 2:
_notification._addtonotifylist(_option,anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.False);
 break;
case 3:
_temporaryapp._addapp(_option);
 break;
case 4:
try { _jsonparser = new anywheresoftware.b4j.objects.collections.JSONParser();
_jsonparser.Initialize(_option);
_jsonmap = _jsonparser.NextObject();
// Sends only when both keys are present; an option {"topic":"a/b","payload":"on"} publishes "on"
// to "a/b".
if (_jsonmap.ContainsKey((Object)("topic")) && _jsonmap.ContainsKey((Object)("payload"))) { 
_mqtt_client._send(anywheresoftware.b4a.keywords.Common.False,BA.ObjectToString(_jsonmap.Get((Object)("topic"))),BA.ObjectToString(_jsonmap.Get((Object)("payload"))));
 };
 } 
       catch (Exception e75) {
			// Parse errors in the mqttgateway option are logged here and do not reach the outer
			// critical log.
			ba.setLastException(e75);Common.Log(BA.ObjectToString(Common.LastException(ba)));};
 break;
case 5:
try { _jsonparser = new anywheresoftware.b4j.objects.collections.JSONParser();
_jsonparser.Initialize(_option);
_jsonlist = new anywheresoftware.b4a.objects.collections.List();
_jsonlist.Initialize();
// The option may be a single app object or an array of them
if (_option.startsWith("[")) { 
_jsonlist = _jsonparser.NextArray();
 }else {
_jsonlist.Add(_jsonparser.NextObject().getObject());
 };
// Only the first app is checked for an ID and marked with force=true. The wrapper shares the map
// held in the list, so the generated JSON carries that flag.
_customapp = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap) _jsonlist.Get((int) (0)));
_customapp.Put((Object)("force"),(Object)(anywheresoftware.b4a.keywords.Common.True));
_gen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize2(_jsonlist);
// Accepts the key in either upper or lower case.
if (_customapp.ContainsKey((Object)("ID")) || _customapp.ContainsKey((Object)("id"))) { 
_notification._addtocustomapp(_gen.ToString());
 }else {
_logger._write("no ID found");
 };
 } 
       catch (Exception e111) {
			ba.setLastException(e111);Common.Log(BA.ObjectToString(Common.LastException(ba)));};
 break;
}
;
 };
 };
 } 
       catch (Exception e116) {
			// Catches malformed messages and errors raised by the dispatched modules, outside the
			// two cases with their own catch.
			ba.setLastException(e116);logger._writecritical("Error while reading Cloud Command:\n        "+BA.ObjectToString(Common.LastException(ba)));
};
return "";
}
}
