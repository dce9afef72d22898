/*
 * Checks once a minute whether the current hour and minute equal the AlarmTime setting and, if so,
 * queues a forced notification built from the other Alarm settings. _process_globals creates the
 * timer and _initialize binds it to the alarm event with a 60000 ms period, so _initialize must
 * run before _start, which enables it; _stop disables it. No alarm is checked while the matrix is
 * not connected.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

public class alarmclock {
	public static alarmclock mostCurrent = new alarmclock();
    public static BA ba;
    static {
		ba = new StandardBA("de.lannefen", "de.lannefen.alarmclock", null);
		ba.loadHtSubs(alarmclock.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.alarmclock", ba);
        }
        
    }
	
public static Class<?> getObject() {
		return alarmclock.class;
	}

public static Common __c;
/**
 * Fires _alarm_tick every 60 s once _initialize and _start have run.
 */
public static anywheresoftware.b4a.objects.Timer _t = null;
public static b4j.example.dateutils _dateutils = null;
public static de.lannefen.main _main = null;
public static de.lannefen.notification _notification = null;
public static de.lannefen.basics _basics = null;
public static de.lannefen.matrix _matrix = null;
public static de.lannefen.lang _lang = null;
public static de.lannefen.settings _settings = null;
public static de.lannefen.acn _acn = null;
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
public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections = null;
/**
 * Compares hour and minute only, so a tick anywhere inside the alarm minute triggers it.
 */
public static String  _alarm_tick() throws Exception{
String _s = "";
int _atime_hour = 0;
int _atime_min = 0;
int _hour = 0;
int _min = 0;
String[] _atime = null;
_s = "";
_hour = 0;
_min = 0;
// Returns early while the matrix is offline, and an alarm minute skipped this way is not caught up
// later.
if (__c.Not(_matrix._isconnected)) { 
return "";};
// AlarmTime is stored as "HH:mm"
try { _atime = __c.Regex.Split(":",BA.ObjectToString(_settings._get("AlarmTime")));
// parseDouble accepts leading zeros, so "07:05" gives hour 7 and minute 5; a value without a colon
// or with non-numeric parts throws and ends in the catch.
_atime_hour = (int) (Double.parseDouble(_atime[(int) (0)]));
_atime_min = (int) (Double.parseDouble(_atime[(int) (1)]));
// DateTime.GetHour returns 0-23, so AlarmTime must be given in 24-hour form.
_hour = __c.DateTime.GetHour(__c.DateTime.getNow());
_min = __c.DateTime.GetMinute(__c.DateTime.getNow());
if (_atime_hour==_hour && _atime_min==_min) { 
_logger._write("Alarm Active!");
// Only the text is quoted; icon, duration and soundfile are inserted raw, so those settings must
// already hold valid JSON values such as a number or a quoted string.
_s = __c.CRLF+"\t\t{\"force\":true,\"icon\":"+__c.SmartStringFormatter("",_settings._get("AlarmIcon"))+",\"data\":\""+__c.SmartStringFormatter("",_settings._get("AlarmText"))+"\",\"duration\":"+__c.SmartStringFormatter("",_settings._get("AlarmDuration"))+",\"soundfile\":"+__c.SmartStringFormatter("",_settings._get("AlarmFile"))+"}"+__c.CRLF+"\t\t";
_notification._addtonotifylist(_s,__c.False,__c.False);
 };
 } 
       catch (Exception e13) {
			// A parse or settings error is logged and ends only this tick; the timer keeps
			// running.
			ba.setLastException(e13);logger._write(__c.LastException(ba).getObject());
 };
return "";
}
public static String  _initialize() throws Exception{
// Creates the timer disabled; the event name alarm routes each tick to _alarm_tick.
_t.Initialize(ba,"alarm",(long) (60000));
return "";
}
public static String  _process_globals() throws Exception{
_t = new anywheresoftware.b4a.objects.Timer();
return "";
}
public static String  _start() throws Exception{
_t.setEnabled(__c.True);
return "";
}
public static String  _stop() throws Exception{
// With the timer disabled no further checks run, so no alarm can fire until _start is called
// again.
_t.setEnabled(__c.False);
return "";
}
}
