/*
 * Sends a periodic usage report to the cloud server. `_process_globals` must run before
 * `_initialize`, because `_initialize` configures the timer object that `_process_globals`
 * creates. `_initialize` builds a fresh random hex ID and sets up a five-minute timer. It calls
 * `_start` only when offline mode is off and the "Analytics" setting is true. `_start` enables the
 * timer and sends one report at once. Each report is an HTTP GET carrying the ID and app version.
 * It waits for the job to finish, releases it, then triggers the update and version checks in
 * `functions`.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;

public class analytic {
	
	public static analytic mostCurrent = new analytic();
	public static BA ba;
	static {
		// The static block gives the module its own `StandardBA` and loads its subs by name. Event
		// subs such as `_analytics_tick` are found this way through the event name given to the
		// timer.
		ba = new StandardBA("de.lannefen", "de.lannefen.analytic", null);
		ba.loadHtSubs(analytic.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
		    ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.analytic", ba);
		}
	}
	public static Class<?> getObject() {
		return analytic.class;
	}
	public static Common __c = null;
	/**
	 * Fires every 300000 ms (5*60*1000) once enabled. Each firing calls `_analytics_tick`.
	 */
	public static Timer _analytics = null;
	/**
	 * Rebuilt on every `_initialize` call, so the ID is not kept between runs.
	 */
	public static String _uuid = "";
	public static b4j.example.dateutils _dateutils = null;
	public static de.lannefen.main _main = null;
	public static de.lannefen.notification _notification = null;
	public static de.lannefen.basics _basics = null;
	public static de.lannefen.matrix _matrix = null;
	public static de.lannefen.lang _lang = null;
	public static de.lannefen.settings _settings = null;
	public static de.lannefen.acn _acn = null;
	public static de.lannefen.alarmclock _alarmclock = null;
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
public static void  _analytics_tick() throws Exception{
// A new resumable sub is built per tick, so overlapping ticks each keep their own job. `parent` is
// null, which works because everything it reaches is static.
ResumableSub_analytics_tick rsub = new ResumableSub_analytics_tick(null);
rsub.resume(ba, null);
}
public static class ResumableSub_analytics_tick extends BA.ResumableSub {
public ResumableSub_analytics_tick(de.lannefen.analytic parent) {
this.parent = parent;
}
de.lannefen.analytic parent;
de.lannefen.httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"send",de.lannefen.analytic.getObject());
// Builds `cloudserver + "/analytic?ID=" + uuid + "&Version=" + version`. For example, the ID
// becomes a 36-character value such as `3F9A...-...`.
_j._download(parent._main._cloudserver+"/analytic"+"?ID="+parent._uuid+"&Version="+parent._main._version);
// Suspends until a `jobdone` event reaches this module. There is no sender filter, so the first
// such event resumes it. Execution continues at state 1 with the job in `result[0]`.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, null);
this.state = 1;
return;
case 1:
this.state = -1;
_j = (de.lannefen.httpjob) result[0];
;
// The job is released before the follow-up checks run, whether the download succeeded or not. The
// result is never inspected.
_j._release();
parent._functions._updates();
parent._functions._checkversion();
 if (true) break;

            }
        }
    }
}
public static void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
/**
 * Builds an ID of five hyphen-joined groups of 8, 4, 4, 4 and 12 characters. That gives 32 hex
 * digits plus 4 hyphens, 36 characters in all.
 */
public static String  _getguid() throws Exception{
String _result = "";
int _i = 0;
int _j = 0;
anywheresoftware.b4a.keywords.StringBuilderWrapper _builder = null;
int[] _parts_ = null;
_result = "";
_i = 0;
_j = 0;
_builder = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_builder.Initialize();
_parts_ = new int[]{(int) (8),(int) (4),(int) (4),(int) (4),(int) (12)};
// each group is a run of random uppercase hex digits, groups joined by "-"
{
final int[] group2 = _parts_;
final int groupLen2 = group2.length
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_i = group2[index2];
// The builder is empty only before the first group, so a hyphen goes before groups 2 to 5 but
// never at the start.
if (_builder.getLength()>0) { 
_builder.Append("-");};
{
final int step3 = 1;
final int limit3 = _i;
_j = 1 ;
for (;(step3 > 0 && _j <= limit3) || (step3 < 0 && _j >= limit3) ;_j = ((int)(0 + _j + step3))  ) {
// `Rnd(0,16)` yields 0 to 15, one hex digit.
int _rnd = anywheresoftware.b4a.keywords.Common.Rnd((int) (0),(int) (16));
if (_rnd<10) { 
_rnd = (int) (anywheresoftware.b4a.keywords.Common.Asc('0')+_rnd);}
else {
// Values 10 to 15 map to `'A'` to `'F'`. For example, 11 gives 65-10+11 = 66, which is `'B'`, and
// 3 in the branch above gives 48+3, which is `'3'`.
_rnd = (int) (anywheresoftware.b4a.keywords.Common.Asc('A')-10+_rnd);};
_builder.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(_rnd)));
 }
};
 }
};
_result = _builder.ToString();
return _result;
}
public static String  _initialize() throws Exception{
// `Initialize` only configures the interval; the timer stays disabled until `_start`.
_analytics.Initialize(ba,"analytics",(long) (5*60*1000));
_uuid = _getguid();
if (anywheresoftware.b4a.keywords.Common.Not(_functions._offlinemode)) { 
if (BA.ObjectToBoolean(_settings._get("Analytics"))) { 
_start();
 };
 };
return "";
}
public static String  _process_globals() throws Exception{
_analytics = new Timer();
_uuid = "";
return "";
}
public static String  _start() throws Exception{
// Enabling and then calling the tick directly sends the first report now, instead of after five
// minutes.
_analytics.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_analytics_tick();
return "";
}
}
