/*
 * Keeps a map of plugins to poll and walks it every five seconds from a timer whose "poll" event
 * runs _poll_tick. _process_globals creates the timer and the map, _init sets the interval, and
 * _getpollapps rebuilds the map from main's plugin list and starts the timer. A plugin mapped to
 * null is asked isReady, refreshed through main._updatebyname and then asked shouldShow; if it
 * should show, the display switches to it and the pass ends. A plugin mapped to a sub name only
 * gets a "poll" call that carries that name.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;

import b4j.example.dateutils;

public class polling {
	public static polling mostCurrent = new polling();
	/**
	 * Runtime context for this static module; the timer and every resumable sub run against it.
	 */
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.polling", null);
	public static Common __c;
	/**
	 * Created in _process_globals, given its interval in _init, and switched off and on again by
	 * _getpollapps.
	 */
	public static Timer _polltimer;
	/**
	 * Keys are plugin names. A null value selects the full update-and-maybe-show path in a tick,
	 * and a String value is the sub name sent with the "poll" call.
	 */
	public static Map _polllist;
	public static dateutils _dateutils;
	public static main _main;
	public static notification _notification;
	public static basics _basics;
	public static matrix _matrix;
	public static lang _lang;
	public static settings _settings;
	public static acn _acn;
	public static alarmclock _alarmclock;
	public static analytic _analytic;
	public static animationhandler _animationhandler;
	public static api_settings _api_settings;
	public static changelogs _changelogs;
	public static cloudconnection _cloudconnection;
	public static compareobject _compareobject;
	public static drawing _drawing;
	public static fallingtext _fallingtext;
	public static ffmeg _ffmeg;
	public static fritzbox _fritzbox;
	public static ftp _ftp;
	public static functions _functions;
	public static hassio _hassio;
	public static httputils2service _httputils2service;
	public static icondownloader _icondownloader;
	public static logger _logger;
	public static mqtt_broker _mqtt_broker;
	public static mqtt_client _mqtt_client;
	public static nodeserver _nodeserver;
	public static notify2 _notify2;
	public static oauthhelper _oauthhelper;
	public static periphery _periphery;
	public static pushover _pushover;
	public static python _python;
	public static pythonloader _pythonloader;
	public static sinric _sinric;
	public static sleepmode _sleepmode;
	public static stopuhr _stopuhr;
	public static telegrambot _telegrambot;
	public static temporaryapp _temporaryapp;
	public static timerapp _timerapp;
	public static tts _tts;
	public static weathermodule _weathermodule;
	public static webserver _webserver;
	public static webutils _webutils;
	public static yeelightcontroller _yeelightcontroller;
	public static b4xcollections _b4xcollections;

	static {
		// Registers this class's subs with the runtime so events such as poll_tick can be
		// dispatched by name; in shell mode it also raises SHELL and CREATE.
		ba.loadHtSubs(polling.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.polling", ba);
		}
		// The module references start as null here, and _polltimer and _polllist get their objects
		// only in _process_globals.
		__c = null;
		_polltimer = null;
		_polllist = null;
		_dateutils = null;
		_main = null;
		_notification = null;
		_basics = null;
		_matrix = null;
		_lang = null;
		_settings = null;
		_acn = null;
		_alarmclock = null;
		_analytic = null;
		_animationhandler = null;
		_api_settings = null;
		_changelogs = null;
		_cloudconnection = null;
		_compareobject = null;
		_drawing = null;
		_fallingtext = null;
		_ffmeg = null;
		_fritzbox = null;
		_ftp = null;
		_functions = null;
		_hassio = null;
		_httputils2service = null;
		_icondownloader = null;
		_logger = null;
		_mqtt_broker = null;
		_mqtt_client = null;
		_nodeserver = null;
		_notify2 = null;
		_oauthhelper = null;
		_periphery = null;
		_pushover = null;
		_python = null;
		_pythonloader = null;
		_sinric = null;
		_sleepmode = null;
		_stopuhr = null;
		_telegrambot = null;
		_temporaryapp = null;
		_timerapp = null;
		_tts = null;
		_weathermodule = null;
		_webserver = null;
		_webutils = null;
		_yeelightcontroller = null;
		_b4xcollections = null;
	}

    public static Class<?> getObject() {
		return polling.class;
	}

public static String _getpollapps()  throws Exception{
// The timer is stopped while the map is cleared and refilled. It is switched on at the end, so it
// runs after this call even if it was off before.
_polltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_polllist.Clear();
BA.IterableList _pluginlist = main._pluginlist;
int _size = _pluginlist.getSize();
for (int _i = 0; _i < _size; _i++) {
Object _pluginname = _pluginlist.Get(_i);
// A plugin gets into the map only if its info has a "poll" entry whose "enable" value converts to
// true.
Map _info = main._getplugininfos(BA.ObjectToString(_pluginname));
if (_info.ContainsKey((Object)("poll"))) {
// Wraps the raw map stored under "poll" so its keys can be read through the Map wrapper.
Map _pollsettings = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_info.Get((Object)("poll"))));
if (BA.ObjectToBoolean(_pollsettings.Get((Object)("enable")))) {
String _onlysub = BA.ObjectToString(_pollsettings.Get((Object)("sub")));
// an empty sub means the whole plugin is polled
if ((_onlysub).equals("")) {
_polllist.Put(_pluginname, anywheresoftware.b4a.keywords.Common.Null);
} else if ((_onlysub).length() > 0) {
_polllist.Put(_pluginname, (Object)(_onlysub));
}
}
}
}
_polltimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Needs _process_globals to have run first. The interval is 5000 ms, and the event prefix "poll"
 * routes ticks to _poll_tick. The timer is started only by _getpollapps.
 */
public static String  _init() throws Exception{
_polllist.Initialize();
_polltimer.Initialize(ba,"poll",(long) (5000));
return "";
}
/**
 * Each tick starts a new resumable sub with its own key list, index and flags, so no loop state is
 * shared between ticks.
 */
public static void  _poll_tick() throws Exception{
ResumableSub_poll_tick rsub = new ResumableSub_poll_tick(null);
rsub.resume(ba, null);
}
// state machine over all polled plugins; waits for main.updatebyname before asking the plugin whether to show
public static class ResumableSub_poll_tick extends BA.ResumableSub {
public ResumableSub_poll_tick(de.lannefen.polling parent) {
this.parent = parent;
}
de.lannefen.polling parent;
String _app = "";
boolean _isready = false;
boolean _resp = false;
boolean _shouldshow = false;
/**
 * Key list taken once at the start of the pass; _index and _count drive the loop over it.
 */
BA.IterableList _keys;
int _index;
int _count;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
break;

case 1:
// Loop wiring: state 19 tests _index against _count, state 20 increments, and state 18 ends the
// pass.
this.state = 18;
_keys = _polllist.Keys();
_index = 0;
_count = _keys.getSize();
this.state = 19;
break;

case 3:
this.state = 4;
break;

case 4:
this.state = 17;
// A null value means the full-update path (state 6), and a sub name means the plain poll path
// (state 16).
if (_polllist.Get((Object)(_app)) == null) {
this.state = 6;
} else {
this.state = 16;
}
break;

case 6:
this.state = 7;
// isReady gets a null-wrapped map as its argument, and its reply is converted to a boolean.
_isready = BA.ObjectToBoolean(main._plugin.RunPlugin(_app,"isReady",(Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null))));
break;

case 7:
this.state = 10;
if (anywheresoftware.b4a.keywords.Common.Not(_isready)) {
this.state = 9;
}
break;

case 9:
// plugin not ready: skip to the next one
this.state = 20;
break;

case 10:
this.state = 11;
// WaitFor suspends here and resume returns. The runtime later re-enters at state 21 with the
// "complete" result and then goes on to state 11.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, main._updatebyname(_app,anywheresoftware.b4a.keywords.Common.True));
this.state = 21;
return;

case 11:
this.state = 14;
// Shows the plugin only if it asked to be shown and functions._dontproceed returns false.
if (_shouldshow && anywheresoftware.b4a.keywords.Common.Not(functions._dontproceed())) {
this.state = 13;
}
break;

case 13:
this.state = 14;
// Running output is stopped before main._changeapp switches to this plugin. The jump to state 18
// then ends the pass: with keys a, b, c and a showing, b and c are not checked until the next
// tick.
notification._stop();
drawing._stop();
animationhandler._stop();
main._changeapp(0, _app, false);
this.state = 18;
break;

case 14:
this.state = 17;
break;

case 16:
this.state = 17;
// Logs the sub name and then passes it to the plugin's "poll" as the map entry "sub".
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(_polllist.Get((Object)(_app))));
main._plugin.RunPlugin(_app,"poll",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("sub"),_polllist.Get((Object)(_app))}));
break;

case 17:
this.state = 20;
break;

case 18:
this.state = -1;
break;

case 19:
this.state = 18;
if (_index < _count) {
this.state = 3;
// Loads the next key; state 3 leads on to the null-or-name test in state 4.
_app = BA.ObjectToString(_keys.Get(_index));
}
break;

case 20:
this.state = 19;
_index++;
break;

case 21:
this.state = 11;
// The awaited result is read as a Boolean. Only after main._updatebyname has finished is the
// plugin asked shouldShow, so its answer is based on the refreshed data.
_resp = (Boolean) result[0];
_shouldshow = BA.ObjectToBoolean(main._plugin.RunPlugin(_app,"shouldShow",(Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null))));
break;

default:
break;
            }
        }
    }
}
public static void  _complete(boolean _resp) throws Exception{
}
public static String  _process_globals() throws Exception{
// Creates the timer and map objects; this must happen before _init initializes them.
_polltimer = new Timer();
_polllist = new Map();
return "";
}
}
