/*
 * Keeps one TCP connection to a Yeelight lamp and sends it line-based JSON commands, mainly to
 * start colour flows. _process_globals must run first, since it creates every stream, socket and
 * parser used here. _connect reads the lamp's IPv4 address from settings and opens port 55443. The
 * client_Connected event then either wraps the socket in the astream AsyncStreams, or waits ten
 * seconds and calls _connect again, and stream errors or termination close everything and
 * reconnect the same way. _setColorFlow asks the lamp for its power state, waits for the
 * astream_NewData reply, keeps it in the shared _isbright flag, then picks a flow string by name
 * or from a config file and sends start_cf through _sendcommand.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

/**
 * All members are static, so the module works as one shared instance reached through mostCurrent
 * and ba.
 */
public class yeelightcontroller 
{
	public static yeelightcontroller mostCurrent = new yeelightcontroller();
     public static BA ba;
    static {
		// Builds the runtime context for this module from the package and class name; loadHtSubs
		// then registers this class's subs with it.
		ba = new StandardBA("de.lannefen", "de.lannefen.yeelightcontroller", null);
	     ba.loadHtSubs(yeelightcontroller.class);
        // Only when the context class name ends in ShellBA are the SHELL and CREATE events raised,
        // with CREATE receiving the class name and ba.
        if (ba.getClass().getName().endsWith("ShellBA")) 
        {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.yeelightcontroller", ba);
		}
	}

public static Class<?> getObject() {
		return yeelightcontroller.class;
	}

/**
 * _logger and _settings are the module references this code calls; __c gives access to the common
 * keywords such as Sleep, WaitFor, File and Regex.
 */
public static anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.randomaccessfile.AsyncStreams _astream = null;
public static anywheresoftware.b4a.objects.SocketWrapper _client = null;
public static anywheresoftware.b4j.objects.collections.JSONParser _json = null;
public static anywheresoftware.b4a.randomaccessfile.AsyncStreams _serverstream = null;
public static Object _tag = null;
/**
 * Last known power state of the lamp, written by setColorFlow from the get_prop reply and kept
 * when a reply has no "result" key.
 */
public static boolean _isbright = false;
/**
 * While true, _connect returns at once, which also stops the reconnect paths in the error and
 * terminated handlers.
 */
public static boolean _preventonnect = false;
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
public static de.lannefen.temporaryapp _temporaryapp = null;
public static de.lannefen.timerapp _timerapp = null;
public static de.lannefen.tts _tts = null;
public static de.lannefen.weathermodule _weathermodule = null;
public static de.lannefen.webserver _webserver = null;
public static de.lannefen.webutils _webutils = null;
public static de.lannefen.b4xcollections _b4xcollections = null;
/**
 * Any stream error closes stream and socket, then reconnects through _connect.
 */
public static String  _astream_error() throws Exception{
_disconnect();
_connect();
return "";
}
/**
 * Same recovery as _astream_error, for a stream the other side has ended.
 */
public static String  _astream_terminated() throws Exception{
_disconnect();
_connect();
return "";
}
public static String  _class_globals() throws Exception{
return "";
}
/**
 * Receives the outcome of the Connect call started in _connect and hands it to a resumable sub, so
 * the failure path can Sleep without blocking the caller.
 */
public static void  _client_connected(boolean _successful) throws Exception{
ResumableSub_client_Connected rsub = new ResumableSub_client_Connected(null,_successful);
rsub.resume(ba, null);
}
/**
 * Resumable state machine: parent is always null here, and the members it reaches are static, so
 * those calls still work.
 */
public static class ResumableSub_client_Connected extends BA.ResumableSub {
public ResumableSub_client_Connected(de.lannefen.yeelightcontroller parent,boolean _successful) {
this.parent = parent;
this._successful = _successful;
}
de.lannefen.yeelightcontroller parent;
boolean _successful;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each pass runs the case for the current state; a case sets the next state and breaks to loop
    // again, or returns to suspend (Sleep) or to finish (state -1).
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 6;
if (_successful) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent._logger._write("Successful connected to Yeelight");
// The "astream" prefix routes stream events to _astream_error, _astream_terminated and
// _astream_newdata; _sendcommand only has a stream to write on after this line has run.
parent._astream.Initialize(ba,parent._client.getInputStream(),parent._client.getOutputStream(),"astream");
 if (true) break;

case 5:
this.state = 6;
parent._logger._write("Cannot connect to Yeelight. Try again in 10 seconds");
// retry after a pause
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (10000));
// After the 10000 ms sleep the sub resumes at case 7, which calls _connect again; any attempt it
// starts ends in this handler once more, so failures keep retrying every ten seconds.
this.state = 7;
return;
case 7:
this.state = 6;
_connect();
 if (true) break;

case 6:
this.state = -1;
if (true) break;

            }
        }
    }
}
/**
 * Every connection attempt, including each retry, comes through here. While _preventonnect is true,
 * or a connection is open, nothing is opened and no retry is scheduled.
 */
public static String  _connect() throws Exception{
String _espip = "";
if (_preventonnect || _client.getConnected()) { 
if (true) return "";};
// Re-initialised on every attempt with the event prefix "client", whose Connected event is handled
// by _client_connected.
_client.Initialize("client");
_espip = BA.ObjectToString(_settings._get("YeeLightIP"));
// An invalid address only logs: no Connect is started, so no Connected event and no retry follow
// until something calls _connect again.
if (_isvalidipv4address(_espip)==__c.False) { 
_logger._write("not a valid Yeelight IP. Exit");
 }else {
_logger._write("Connecting to Yeelight at "+_espip);
// Port 55443 with a 2000 ms timeout; the result arrives later, in _client_connected.
_client.Connect(ba,_espip,(int) (55443),(int) (2000));
 };
return "";
}
public static String  _disconnect() throws Exception{
_astream.Close();
_client.Close();
return "";
}
public static String  _ison() throws Exception{
String _a = "";
// The reply arrives as an astream_NewData event; setColorFlow waits for it and reads its "result"
// key.
_a = "{\"id\":1,\"method\":\"get_prop\",\"params\":[\"power\"]}";
_sendcommand(_a);
return "";
}
public static boolean  _isvalidipv4address(String _ipaddress) throws Exception{
String _regex = "";
_regex = "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
return anywheresoftware.b4a.keywords.Common.Regex.IsMatch(_regex,_ipaddress);
}
public static String  _musicserver_newconnection(boolean _success,anywheresoftware.b4a.objects.SocketWrapper _newsocket) throws Exception{
if (_success) { 
// No input stream is given, so this stream is only written to.
_serverstream.Initialize(ba,(java.io.InputStream)(anywheresoftware.b4a.keywords.Common.Null),_newsocket.getOutputStream(),_newsocket.getRemoteAddress());
 };
return "";
}
public static String  _process_globals() throws Exception{
// The flags start false, so connecting is allowed until _preventonnect is set.
_astream = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
_client = new anywheresoftware.b4a.objects.SocketWrapper();
_json = new anywheresoftware.b4j.objects.collections.JSONParser();
_serverstream = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
_tag = new Object();
_isbright = false;
_preventonnect = false;
return "";
}
public static String  _sendcommand(String _cmd) throws Exception{
String _msg = "";
// commands are terminated by CR LF
_msg = _cmd+BA.ObjectToString(__c.Chr((int) (13)))+BA.ObjectToString(__c.Chr((int) (10)));
// Encoded as UTF-8 and written on astream, which must already have been initialised by a
// successful connect.
_astream.Write(_msg.getBytes("utf8"));
return "";
}
/**
 * _count becomes the first start_cf parameter and _expression selects the flow by name.
 */
public static void  _setcolorflow(int _count,String _expression) throws Exception{
ResumableSub_setColorFlow rsub = new ResumableSub_setColorFlow(null,_count,_expression);
rsub.resume(ba, null);
}
/**
 * _s is reused: first for the reply text, later for the command to send; _m likewise holds the
 * parsed reply, then the config map.
 */
public static class ResumableSub_setColorFlow extends BA.ResumableSub {
public ResumableSub_setColorFlow(de.lannefen.yeelightcontroller parent,int _count,String _expression) {
this.parent = parent;
this._count = _count;
this._expression = _expression;
}
de.lannefen.yeelightcontroller parent;
int _count;
String _expression;
String _e = "";
byte[] _buffer = null;
String _s = "";
anywheresoftware.b4a.objects.collections.Map _m = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 6;
// Without a connection the flow is dropped at case 3, with no message and no reconnect.
if (__c.Not(parent._client.getConnected())) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
if (true) return ;
if (true) break;

case 6:
this.state = 7;
_e = "";
// ask for the power state and wait for the reply
_ison();
// Suspends here; the sub resumes with the NewData bytes in result[0] at case 69, which parses them
// and goes on to case 7.
__c.WaitFor("astream_newdata", ba, this, null);
this.state = 69;
return;

case 7:
this.state = 16;
if (_m.ContainsKey((Object)("result"))) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
_s = BA.ObjectToString(_m.Get((Object)("result")));
if (true) break;

case 10:
this.state = 15;
// Substring test on the string form of the result: a reply {"id":1,"result":["on"]} gives text
// containing "on", so _isbright becomes true, while "off" does not contain "on".
if (_s.contains("on")) { 
this.state = 12;
}else {
this.state = 14;
}if (true) break;

case 12:
this.state = 15;
parent._isbright = __c.True;
 if (true) break;

case 14:
this.state = 15;
parent._isbright = __c.False;
 if (true) break;

case 15:
this.state = 16;
 if (true) break;

case 16:
this.state = 63;
// Gives the position of the equal name among the sixteen built-in names, 0 for "Alarm" through 15
// for "Traffic Light"; any other name takes the default path to state 50.
switch (BA.switchObjectToInt(_expression,"Alarm","Birthday","Candle Flicker","Christmas","Disco","LSD","Pastel Flow","Police","Police2","Rainbow","Rave","RGB","Romance","Strobe","Sunrise","Traffic Light")) {
case 0: {
this.state = 18;
break; }
case 1: {
this.state = 20;
break; }
case 2: {
this.state = 22;
break; }
case 3: {
this.state = 24;
break; }
case 4: {
this.state = 26;
break; }
case 5: {
this.state = 28;
break; }
case 6: {
this.state = 30;
break; }
case 7: {
this.state = 32;
break; }
case 8: {
this.state = 34;
break; }
case 9: {
this.state = 36;
break; }
case 10: {
this.state = 38;
break; }
case 11: {
this.state = 40;
break; }
case 12: {
this.state = 42;
break; }
case 13: {
this.state = 44;
break; }
case 14: {
this.state = 46;
break; }
case 15: {
this.state = 48;
break; }
default: {
this.state = 50;
break; }
}
if (true) break;

case 18:
this.state = 63;
// Each built-in flow is a fixed string, sent unchanged as the third start_cf parameter.
_e = "100,1,16711680,100,100,1,16711680,31";
 if (true) break;

case 20:
this.state = 63;
_e = "1996,1,14438425,80,1996,1,14448670,80,1996,1,11153940,80";
 if (true) break;

case 22:
this.state = 63;
_e = "800,2,2700,50,800,2,2700,30,1200,2,2700,80,800,2,2700,60,1200,2,2700,90,2400,2,2700,50,1200,2,2700,80,800,2,2700,60,400,2,2700,70";
 if (true) break;

case 24:
this.state = 63;
_e = "250,1,16711680,100,250,7,0,100,250,1,1113856,100,250,7,0,100";
 if (true) break;

case 26:
this.state = 63;
_e = "500,1,16711680,100,500,1,16711680,1,500,1,65305,100,500,1,65305,1,500,1,64255,100,500,1,64255,1,500,1,11665663,100,500,1,11665663,1";
 if (true) break;

case 28:
this.state = 63;
_e = "3000,1,16722474,100,3000,1,16730112,100,3000,1,15721216,100,3000,1,10354432,100,3000,1,51199,100";
 if (true) break;

case 30:
this.state = 63;
_e = "2000,1,16762823,100,2000,1,16771015,100,2000,1,15466439,100,2000,1,13107148,100,2000,1,13107190,100,2000,1,13101311,100,2000,1,13617151,100,2000,1,16762873,100,2000,1,16762850,100";
 if (true) break;

case 32:
this.state = 63;
_e = "500,1,16711680,1,400,1,3355647,100,250,1,16711680,1,400,1,3355647,100";
 if (true) break;

case 34:
this.state = 63;
_e = "250,1,16711680,100,250,1,16711680,1,250,1,16711680,100,250,7,0,100,250,1,12031,100,250,1,12031,1,250,1,12031,100,250,7,0,100";
 if (true) break;

case 36:
this.state = 63;
_e = "3000,1,16711680,100,3000,1,16760576,100,3000,1,5897984,100,3000,1,65526,100,3000,1,5631,100,3000,1,13369599,100,3000,1,16711824,100";
 if (true) break;

case 38:
this.state = 63;
_e = "500,1,16711680,100,500,1,16751872,100,500,1,16775680,100,500,1,1703680,100,500,1,65505,100,500,1,18687,100,500,1,11141375,100,500,1,16711845,100";
 if (true) break;

case 40:
this.state = 63;
_e = "3000,1,16711680,100,3000,7,0,100,3000,1,65292,100,3000,7,0,100,3000,1,20735,100,3000,7,0,100";
 if (true) break;

case 42:
this.state = 63;
_e = "4000,1,5838189,1,4000,1,6689834,1";
 if (true) break;

case 44:
this.state = 63;
_e = "50,1,16514559,100,50,1,394758,1";
 if (true) break;

case 46:
this.state = 63;
_e = "50,1,16731392,1,360000,2,1700,10,540000,2,2700,100";
 if (true) break;

case 48:
this.state = 63;
_e = "2000,1,16711680,100,3000,7,0,100,2000,1,16449280,100,2000,7,0,100,2000,1,2817792,100,5000,7,0,100";
 if (true) break;

case 50:
this.state = 51;
if (true) break;

case 51:
this.state = 62;
// effect is not built in: look it up in the lighteffects config file
if (__c.File.Exists(__c.File.getDirApp()+"/config","lighteffects")) { 
this.state = 53;
}else {
this.state = 61;
}if (true) break;

case 53:
this.state = 54;
_m = new anywheresoftware.b4a.objects.collections.Map();
// Reading the file replaces _m, which until now held the parsed reply; the value stored under the
// effect name is used as the flow string.
_m = __c.File.ReadMap(__c.File.getDirApp()+"/config","lighteffects");
 if (true) break;

case 54:
this.state = 59;
if (_m.ContainsKey((Object)(_expression))) { 
this.state = 56;
}else {
this.state = 58;
}if (true) break;

case 56:
this.state = 59;
_e = BA.ObjectToString(_m.Get((Object)(_expression)));
 if (true) break;

case 58:
this.state = 59;
// Unknown name: the sub ends without sending a flow, though the power query has already gone out.
if (true) return ;
 if (true) break;

case 59:
this.state = 62;
 if (true) break;

case 61:
this.state = 62;
// No config file: the sub also ends without sending a flow.
if (true) return ;
 if (true) break;

case 62:
this.state = 63;
if (true) break;

case 63:
this.state = 68;
if (parent._isbright) { 
this.state = 65;
}else {
this.state = 67;
}if (true) break;

case 65:
this.state = 68;
// Example: count 3 with "Strobe" builds
// {"id":1,"method":"start_cf","params":[3,0,"50,1,16514559,100,50,1,394758,1"]}.
_s = "{\"id\":1,\"method\":\"start_cf\",\"params\":["+__c.SmartStringFormatter("",(Object)(_count))+",0,\""+__c.SmartStringFormatter("",(Object)(_e))+"\"]}";
 if (true) break;

case 67:
this.state = 68;
// lamp is off: switch it on before starting the flow
_sendcommand("{\"id\":1,\"method\":\"set_power\",\"params\":[\"on\", \"smooth\", 1000]}");
// Same command as in case 65, except that the second parameter is 2 instead of 0; set_power is
// written first on the same stream, so it goes out before start_cf.
_s = "{\"id\":1,\"method\":\"start_cf\",\"params\":["+__c.SmartStringFormatter("",(Object)(_count))+",2,\""+__c.SmartStringFormatter("",(Object)(_e))+"\"]}";
 if (true) break;

case 68:
this.state = -1;
// Sends the single start_cf command built in case 65 or case 67.
_sendcommand(_s);
if (true) break;

case 69:
this.state = 7;
// The first NewData after the query is taken as its reply, decoded as UTF-8 and parsed as one JSON
// object.
_buffer = (byte[]) result[0];
_s = __c.BytesToString(_buffer,(int) (0),_buffer.length,"UTF8");
parent._json.Initialize(_s);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = parent._json.NextObject();
 if (true) break;

            }
        }
    }
}
/**
 * Body is empty; setColorFlow gets this event's data by waiting on the event name and reading
 * result[0].
 */
public static void  _astream_newdata(byte[] _data) throws Exception{
 }
/**
 * Stores any object in _tag, replacing the previous one.
 */
public static String  _settag(Object _o) throws Exception{
_tag = _o;
return "";
}
}
