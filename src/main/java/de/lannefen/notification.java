/*
 * Receives notification JSON, queues it and plays each entry on the matrix display as scrolling or
 * centred text, icons, bar or line charts, a progress bar, a frame, sound and light effects.
 * addtonotifylist parses a payload into _notifylist and starts computeNextNotify. That step either
 * sends the head entry straight to showApp (force) or parks it in the app loop _notificationlist.
 * showApp turns the entry's keys into the shared static state that run, scrolltext_tick and
 * tickOne read on every frame, and run starts the timers that drive those frames. When scrolling
 * finishes or the duration timer fires, externAppDuration_tick stops everything and moves on to
 * the next entry or the next app.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

public class notification {

	public static notification mostCurrent = new notification();
	
    /**
     * Returns the class itself; CallSubNew, CallSubDelayed2 and matrix._switchapp receive it so
     * they can reach this module's subs by name.
     */
    public static Class<?> getObject() {
		return notification.class;
	}
	
    /**
     * Shared BA for the whole module: timers, step machines and CallSub calls all run through it,
     * and it holds the last caught exception that the error logs read back with
     * Common.LastException.
     */
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.notification", null);
	
    static {
        // Registers this class's subs with ba so that calls made by name ("computeNextNotify",
        // "showApp", the timer event names) can be resolved; when ba's class name ends with
        // ShellBA it also raises the SHELL and CREATE events itself.
        ba.loadHtSubs(notification.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.notification", ba);
		}
	}

	public static Common __c = null;

	/**
	 * Ends a notification after its duration by firing externAppDuration. It is created in
	 * _process_globals but only initialized in run, which is why showApp checks IsInitialized
	 * before disabling it.
	 */
	public static Timer _externapptimer = null;
/**
 * Drives scrolltext_tick; its interval is the notification's "speed" or, without one, the
 * ScrollSpeed setting.
 */
public static Timer _scrolltimer = null;
/**
 * Text drawn by the frame subs. For multicolour text it holds the JSON of the segment list; for
 * animations, drawings and falling text it is the raw "data" value handed to those renderers.
 */
public static String _texttoscroll = "";
public static String _yeelighteffect = "";
public static String _ttstext = "";
/**
 * Width of _texttoscroll as returned by functions._calctextlength, in the same units as matrix x
 * positions; the frame subs compare it with the matrix width to choose between scrolling and
 * centring.
 */
public static int _textlength = 0;
public static boolean _multicolor = false;
public static boolean _hideicon = false;
public static boolean _moveicon = false;
/**
 * When true, run arms no duration timer, so the notification ends only when the text scroll
 * finishes (one pass, or the counted passes while _counting is set).
 */
public static boolean _wait = false;
/**
 * Busy flag: a forced entry is refused with a "too fast" log while it or matrix._lock is set. run
 * clears it once the app switch completes; _stop and parse errors clear it too.
 */
public static boolean _ispocessing = false;
public static boolean _logthis = false;
public static boolean _counting = false;
public static boolean _repeaticon = false;
public static boolean _rainbow = false;
public static boolean _withframe = false;
public static boolean _isfallingtext = false;
public static boolean _isanimation = false;
/**
 * True while a multi-entry array payload is being worked through; once _notifylist becomes empty
 * after a removal, the entry just taken is forced.
 */
public static boolean _multinotify = false;
public static boolean _isdrawing = false;
/**
 * Custom app ID (int) mapped to its JSON string; the whole map is written to config/CustomApps on
 * each save and read back in _initialize.
 */
public static Map _customappmap = null;
/**
 * App loop queue of non-forced notifications, held as maps; startNextApp takes from its head and
 * _applistsize mirrors its size after every change.
 */
public static List _notificationlist = null;
/**
 * Bitmap data for the four 8x8 icon slots at x 0, 8, 16 and 24. A slot is drawn only when its
 * array has more than two values, so the one-value placeholder set by showApp keeps it blank.
 */
public static short[] _icon1 = null;
public static short[] _icon2 = null;
public static short[] _icon3 = null;
public static short[] _icon4 = null;
/**
 * RGB triple for text, bars and chart lines; showApp fills it from "color" or from
 * matrix._textcolor.
 */
public static int[] _color = null;
/**
 * null means no background fill; showApp sets it to null when the map has no "background" key.
 */
public static int[] _backgroundcolor = null;
public static int[] _progresscolor = null;
public static int[] _progressbackground = null;
public static int[] _framecolor = null;
public static int _yeelightrepeat = 0;
public static int _mp3file = 0;
public static int _duration = 0;
/**
 * Length of the progress bar in pixels after showApp scales it; -1 means no bar is drawn at all.
 */
public static int _progress = 0;
/**
 * Number of full scroll passes before the notification finishes. -1 (run(-1)) selects the branch
 * that centres short text instead of counting passes.
 */
public static int _scrollcount = 0;
public static int _applistsize = 0;
public static int _scrollsdone = 0;
/**
 * x of the text's left edge; run sets it to matrixwidth+1 and each frame lowers it by one.
 */
public static int _scrollposition = 0;
public static int _repeat = 0;
/**
 * Speed handed to the drawing, animation and falling-text renderers; computeNextNotify resets it
 * to 0 before each entry.
 */
public static int _speed = 0;
/**
 * Outcome record; set to failure with a message when a notification is blocked.
 */
public static _response _response = null;
public static List _barchart = null;
public static List _linechart = null;
/**
 * _lastx/_lasty hold the end of the last drawn line segment, and _firstx/_firsty the first chart
 * point recorded by calclinechart, from which each frame starts its line.
 */
public static int _lastx = 0;
public static int _lasty = 0;
public static int _firstx = 0;
public static int _firsty = 0;
public static String _notifyname = "";
/**
 * Animation frames for icon slot 1, each a JSON array string that IconTimer1_tick parses on every
 * tick.
 */
public static List _animicon1 = null;
public static List _animicon2 = null;
public static List _animicon3 = null;
public static List _animicon4 = null;
/**
 * Set when the notification has the matching icon key. For slot 1 it also moves the progress bar's
 * start from x 1 to x 9.
 */
public static boolean _icon1exists = false;
public static boolean _icon2exists = false;
public static boolean _icon3exists = false;
public static boolean _icon4exists = false;
/**
 * run restarts a slot's timer only when both its isanimated and exists flags are set.
 */
public static boolean _icon1isanimated = false;
public static boolean _icon2isanimated = false;
public static boolean _icon3isanimated = false;
public static boolean _icon4isanimated = false;
public static Timer _icontimer1 = null;
public static Timer _icontimer2 = null;
public static Timer _icontimer3 = null;
public static Timer _icontimer4 = null;
/**
 * Index of the next frame to show for each slot; the tick subs wrap it to 0 past the end.
 */
public static int _animcount1 = 0;
public static int _animcount2 = 0;
public static int _animcount3 = 0;
public static int _animcount4 = 0;
public static int _savedvolume = 0;
/**
 * Entries of the current payload still to be routed; computeNextNotify reads and removes the head.
 */
public static List _notifylist = null;
/**
 * Raw JSON of the last payload given to addtonotifylist; reminder matching compares against it and
 * remind mode resubmits it.
 */
public static String _savedjson = "";
/**
 * Serialized reminder payloads; computeNextNotify adds one only when no stored entry serializes to
 * the same text as _savedjson.
 */
public static List _reminder = null;
/**
 * Set when a notification changed the player volume, so _stop and externAppDuration_tick restore
 * the Volume setting.
 */
public static boolean _volumechanged = false;
public static dateutils _dateutils = null;
public static de.lannefen.main _main = null;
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
public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections = null;

/**
 * Outcome record with a success flag and message; Initialize sets it to not successful with an
 * empty message.
 */
public static class _response {
public boolean IsInitialized;
public boolean success;
public String msg;

public void Initialize() {
IsInitialized = true;
success = false;
msg = "";
}

@Override
public String toString() {
return BA.TypeToString(this, false);
}
}

/**
 * Stores a custom app payload under its numeric ID and persists the whole map. The ID comes from
 * "ID" or "id" of the object, or of the first element of an array; without either it returns false
 * and saves nothing. An empty array skips that check and is stored under ID 0. A single object
 * gets force=true before saving; array elements are saved as given. Saving an ID that exists
 * overwrites its entry.
 */
public static boolean  _addtocustomapp(String _newdata) throws Exception{
int _id = 0;
JSONParser _p = new JSONParser();
_p.Initialize(_newdata);
JSONParser.JSONGenerator _g = new JSONParser.JSONGenerator();
if (_newdata.startsWith("[")) { 
List _c = _p.NextArray();
// only the first entry of an array carries the ID
if (_c.getSize() > 0) { 
// The first element supplies the ID for the whole array; later elements are not checked.
Map _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _c.Get(0));
if (_m.ContainsKey("ID")) { 
_id = (int) (BA.ObjectToNumber(_m.Get("ID")));
 }else if(_m.ContainsKey("id")) { 
_id = (int) (BA.ObjectToNumber(_m.Get("id")));
 }else {
return false;
 };
 };
_g.Initialize2(_c);
 }else {
Map _m = _p.NextObject();
// Forced, so callbyid later shows it at once instead of putting it into the app loop.
_m.Put("force", true);
if (_m.ContainsKey("ID")) { 
_id = (int) (BA.ObjectToNumber(_m.Get("ID")));
 }else if(_m.ContainsKey("id")) { 
_id = (int) (BA.ObjectToNumber(_m.Get("id")));
 }else {
return false;
 };
_g.Initialize(_m);
 };
if (_customappmap.ContainsKey(_id)) { 
_logger._write("Refreshing data for customapp with ID "+BA.NumberToString(_id));
 }else {
_logger._write("Saving data for customapp with ID "+BA.NumberToString(_id));
 };
Common.Log(_g.ToString());
// Stored as the serialized string, not the map, so callbyid can hand it back to addtonotifylist
// unchanged.
_customappmap.Put(_id, _g.ToString());
// Rewrites the whole file on every save; _initialize reads it back at start.
File.WriteMap(File.getDirApp()+"/config","CustomApps",_customappmap);
return true;
}
/**
 * Parses a payload into _notifylist and routes the first entry. _log decides whether later steps
 * log details; _noserver skips the functions._dontproceed block, which externAppDuration_tick uses
 * when it resubmits a reminder. Always returns an empty string; failures show only in _response,
 * the log and an MQTT "invalid JSON" reply.
 */
public static String  _addtonotifylist(String _jsondata,boolean _log,boolean _noserver) throws Exception{
_logthis = _log;
if (_main._verbose && _log) { 
_logger._write("Receive notification data: \n"+_jsondata);
 };
// Blocked: nothing is queued and the caller learns the reason only through _response.
if (_functions._dontproceed() && Common.Not(_noserver)) { 
_logger._write("LANNEFEN blocked.. Cant show notification");
_response.success = false;
_response.msg = "LANNEFEN blocked";
return "";
 };
try {
// Kept raw for reminder matching and remind-mode replays.
_savedjson = _jsondata;
// Drops entries still pending from an earlier payload, so a new payload replaces the queue rather
// than extending it.
_notifylist.Initialize();
_duration = 0;
JSONParser _p = new JSONParser();
_p.Initialize(_jsondata);
if (_jsondata.startsWith("[")) { 
// For an array, the parsed list itself becomes the queue.
_notifylist = _p.NextArray();
if (_notifylist.getSize()>1) { 
// Every entry after the first is forced; [a,b,c] becomes [a, b+force, c+force, a] once the first
// entry is appended again below.
for (int _i = 1; _i <= _notifylist.getSize()-1; _i++) {
Map _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notifylist.Get(_i));
_m.Put("force", true);
_notifylist.Set(_i, _m.getObject());
}
_multinotify = true;
// The first entry is appended once more at the tail, so the queue ends with it; computeNextNotify
// forces whatever entry it takes when that empties the queue.
_notifylist.Add(_notifylist.Get(0));
 }else {
// a single entry has already been read by NextArray
if (_notifylist.getSize()==0) { 
_notifylist.Add(_p.NextObject().getObject());
 };
_multinotify = false;
 };
 }else {
_notifylist.Add(_p.NextObject().getObject());
_multinotify = false;
 };
// Calls computeNextNotify by name right away; it routes only the head entry, and later entries are
// taken by externAppDuration_tick.
Common.CallSubNew(ba, getObject(), "computeNextNotify");
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Any parse or queue error ends here: it is logged, an MQTT response is sent and the busy flag is
// released so the next payload is not refused as too fast.
_logger._writecritical("Error while reading notification:\n        "+BA.ObjectToString(Common.LastException(ba)));
_mqtt_client._send(true,"response","invalid JSON");
_ispocessing = false;
 };
return "";
}
/**
 * Turns values into bars in _barchart. Each value is scaled with functions._mapping from 0..max to
 * 0..8, where max is the largest value, or 0 if none is positive. With an icon (_withsymbol) bars
 * start at x 9 and at most 12 values are used, otherwise 17. Width is the space divided by the bar
 * count minus a one-pixel gap, truncated: width 32, icon, 6 values gives (32-9)/6-1 = 2.83, so 2
 * and x = 9, 12, 15…; no icon, 8 values gives 3 and x = 0, 4 … 28.
 */
public static String  _calcbarchart(List _data,boolean _withsymbol) throws Exception{
int _maxval = 0;
List _barvals = new List();
_barvals.Initialize();
for (int _i = 0; _i <= _data.getSize()-1; _i++) {
int _val = (int) (BA.ObjectToNumber(_data.Get(_i)));
if (_val>_maxval) { 
_maxval = _val;
 };
}
// max is taken over every value, so a tall value beyond the 12th or 17th still shrinks the bars
// that are drawn.
for (int _i = 0; _i <= _data.getSize()-1; _i++) {
int _val = (int) (BA.ObjectToNumber(_data.Get(_i)));
if (_withsymbol ? _i>11 : _i>16) { 
break;
 };
_barvals.Add(_functions._mapping(_val,0,_maxval,0,8));
}
int _barwidth;
if (_withsymbol) { 
_barwidth = (int) ((double)(_main._matrixwidth-9)/_barvals.getSize()-1.0);}
else {
_barwidth = (int) ((double)_main._matrixwidth/_barvals.getSize()-1.0);};
// Replaces any previous chart; scrolltext_tick and tickOne redraw from this list on every frame.
_barchart.Clear();
for (int _i = 0; _i <= _barvals.getSize()-1; _i++) {
Map _map1 = new Map();
_map1.Initialize();
_map1.Put("w",_barwidth);
if (_withsymbol) { 
_map1.Put("x",((_barwidth+1)*_i)+9);
 }else {
_map1.Put("x",((_barwidth+1)*_i));
 };
_map1.Put("val",_barvals.Get(_i));
_barchart.Add(_map1.getObject());
}
return "";
}
/**
 * Builds line chart points in _linechart, scaling each value with functions._mapping from 0..max
 * to 0..8. With an icon up to 16 values fit, starting at x 9 with a step of (21/n-1)+2; without
 * one up to 13 values start at x 0 with a step of 31/n-1, both truncated. For 5 values with icon,
 * 21/5-1 = 3.2 gives 3 and x = 9, 14, 19, 24, 29; for 10 values without, 2.1 gives x = 0, 2 … 18.
 * The first point is kept in _firstx/_firsty.
 */
public static String  _calclinechart(List _data,boolean _withsymbol) throws Exception{
int _maxval = 0;
List _pointvals = new List();
_pointvals.Initialize();
for (int _i = 0; _i <= _data.getSize()-1; _i++) {
int _val = (int) (BA.ObjectToNumber(_data.Get(_i)));
if (_val>_maxval) { 
_maxval = _val;
 };
}
for (int _i = 0; _i <= _data.getSize()-1; _i++) {
int _val = (int) (BA.ObjectToNumber(_data.Get(_i)));
if (_withsymbol ? _i>15 : _i>12) { 
break;
 };
_pointvals.Add(_functions._mapping(_val,0,_maxval,0,8));
}
int _stepwidth;
if (_withsymbol) { 
_stepwidth = (int) (21.0/_pointvals.getSize()-1.0);}
else {
_stepwidth = (int) (31.0/_pointvals.getSize()-1.0);};
_linechart.Clear();
for (int _i = 0; _i <= _pointvals.getSize()-1; _i++) {
Map _map1 = new Map();
_map1.Initialize();
_map1.Put("x",_stepwidth);
if (_withsymbol) { 
_map1.Put("x",((_stepwidth+2)*_i)+9);
 }else {
_map1.Put("x",_stepwidth*_i);
 };
_map1.Put("val",_pointvals.Get(_i));
if (_i==0) { 
_firstx = (int) (BA.ObjectToNumber(_map1.Get("x")));
_firsty = (int) (BA.ObjectToNumber(_map1.Get("val")));
 };
_linechart.Add(_map1.getObject());
}
return "";
}
/**
 * Queues the custom app stored under _id. If its JSON, or the first element of a stored array, has
 * enabled=false it returns false and shows nothing; a missing flag counts as enabled. An unknown
 * ID still returns true after queuing a forced placeholder whose text is "ID " plus the number,
 * shown with a fixed icon number.
 */
public static boolean  _callbyid(int _id) throws Exception{
if (_customappmap.ContainsKey(_id)) { 
String _data = BA.ObjectToString(_customappmap.Get(_id));
JSONParser _p = new JSONParser();
_p.Initialize(_data);
boolean _e = true;
if (_data.startsWith("[")) { 
Map _m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _p.NextArray().Get(0));
if (_m.ContainsKey("enabled")) { 
_e = BA.ObjectToBoolean(_m.Get("enabled"));
 };
 }else {
Map _m = _p.NextObject();
if (_m.ContainsKey("enabled")) { 
_e = BA.ObjectToBoolean(_m.Get("enabled"));
 };
 };
if (!_e) { 
if (_main._verbose) { 
_logger._write("Custom App with ID "+BA.NumberToString(_id)+" is disabled");};
return false;
 };
// Still subject to the functions._dontproceed block, since _noserver is false.
_addtonotifylist(_data,false,false);
return true;
 };
if (_main._verbose) { 
_logger._write("No data for Custom App with ID "+BA.NumberToString(_id)+" found");};
_addtonotifylist("\n\t\t\t\t\t{\n\t\t\"data\" : \"ID "+Common.SmartStringFormatter("",(Object)(_id))+"\",\n\t\t\"icon\": 1060,\n\t\t\"force\": True\n\t\t}\n\t\t\t\t\t",false,false);
return true;
}
public static void  _complete() throws Exception{
}
/**
 * Starts the step machine below and returns its wrapper, whose result is true when the entry was
 * handled and false when a forced entry was refused.
 */
public static Common.ResumableSubWrapper  _computenextnotify() throws Exception{
ResumableSub_computeNextNotify rsub = new ResumableSub_computeNextNotify(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Takes the head of _notifylist and routes it. A true "reminder" key records the payload in
 * _reminder once and calls matrix._setnotify. A "remove" key only deletes a queued app by name. A
 * forced entry stops every timer, is refused while the stopwatch runs or another notification is
 * still processing, and otherwise reaches showApp through CallSubDelayed2, which runs it after
 * this call ends. Other entries join _notificationlist. Each case is one step; state picks the
 * next and a return ends the run.
 */
public static class ResumableSub_computeNextNotify extends BA.ResumableSub {
public ResumableSub_computeNextNotify(notification parent) {
this.parent = parent;
}
notification parent;
Map _notifymap = null;
boolean _reminderexists = false;
String _s = "";
JSONParser _jp = null;
JSONParser.JSONGenerator _jg = null;
Map _m = null;
List _l = null;
List _notifylist2 = null;
int _i = 0;
JSONParser.JSONGenerator _g = null;
String _t = "";
BA.IterableList group5;
int index5;
int groupLen5;
int step30;
int limit30;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
// The map is only read here; removal from the queue happens after the reminder step, at step 42.
_notifymap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notifylist.Get(0));
break;

case 1:
this.state = 42;
if (_notifymap.ContainsKey("reminder")) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
break;

case 4:
this.state = 41;
if (BA.ObjectToBoolean(_notifymap.Get("reminder"))) { 
this.state = 6;
}
break;

case 6:
this.state = 7;
_reminderexists = false;
break;

case 7:
this.state = 21;
// Scans each stored reminder through steps 96 and 97; step 17 leaves the loop at the first match.
group5 = _reminder;
index5 = 0;
groupLen5 = group5.getSize();
this.state = 96;
break;

case 9:
this.state = 10;
_jp = new JSONParser();
_jp.Initialize(_s);
_jg = new JSONParser.JSONGenerator();
break;

case 10:
this.state = 15;
if (_s.startsWith("[")) { 
this.state = 12;
}else {
this.state = 14;
}
break;

case 12:
this.state = 15;
_jg.Initialize2(_jp.NextArray());
break;

case 14:
this.state = 15;
_jg.Initialize(_jp.NextObject());
break;

case 15:
this.state = 20;
// Each stored reminder is re-serialized and compared as text with the raw _savedjson, so a match
// needs identical text, including key order and spacing.
if (_savedjson.equals(_jg.ToString())) { 
this.state = 17;
}else {
this.state = 19;
}
break;

case 17:
this.state = 20;
_reminderexists = true;
this.state = 21;
break;

case 19:
this.state = 20;
_reminderexists = false;
break;

case 20:
this.state = 97;
break;

case 21:
this.state = 40;
// Only a payload not already stored is added, and only then is matrix._setnotify(true) called at
// step 39.
if (Common.Not(_reminderexists)) { 
this.state = 23;
}
break;

case 23:
this.state = 24;
_jp = new JSONParser();
_jp.Initialize(_savedjson);
_m = new Map();
break;

case 24:
this.state = 39;
if (_savedjson.startsWith("[")) { 
this.state = 26;
}else {
this.state = 38;
}
break;

case 26:
this.state = 27;
_l = new List();
_l.Initialize();
// Parsed again from _savedjson, so these edits change only what is stored, not the entries already
// queued in _notifylist.
_notifylist2 = _jp.NextArray();
break;

case 27:
this.state = 36;
if (_notifylist2.getSize()>1) { 
this.state = 29;
}else {
this.state = 35;
}
break;

case 29:
this.state = 30;
break;

case 30:
this.state = 33;
step30 = 1;
limit30 = _notifylist2.getSize()-1;
_i = 0;
this.state = 98;
break;

case 32:
this.state = 99;
// Each entry loses its reminder flag and is forced before the array is serialized into _reminder
// at step 33.
_m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notifylist2.Get(_i));
_m.Remove("reminder");
_m.Put("force", true);
_l.Add(_m.getObject());
break;

case 33:
this.state = 36;
_g = new JSONParser.JSONGenerator();
_g.Initialize2(_notifylist2);
_reminder.Add(_g.ToString());
break;

case 35:
this.state = 36;
// the single entry has already been read by NextArray
_m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notifylist2.Get(0));
// A single array entry is stored as a plain object with reminder=false, as is a payload that was
// an object to begin with (step 38).
_m.Put("reminder", false);
_g = new JSONParser.JSONGenerator();
_g.Initialize(_m);
_reminder.Add(_g.ToString());
break;

case 36:
this.state = 39;
break;

case 38:
this.state = 39;
_m = _jp.NextObject();
_m.Put("reminder", false);
_g = new JSONParser.JSONGenerator();
_g.Initialize(_m);
_reminder.Add(_g.ToString());
break;

case 39:
this.state = 40;
_matrix._setnotify(true);
break;

case 40:
this.state = 41;
break;

case 41:
this.state = 42;
break;

case 42:
this.state = 43;
// Removed only after the reminder step; _speed and _repeat are reset so values of the previous
// entry do not carry into this one, since showApp sets them only when their keys are present.
_notifylist.RemoveAt(0);
_speed = 0;
_repeat = 0;
break;

case 43:
this.state = 46;
if (_notifymap.ContainsKey("text")) { 
this.state = 45;
}
break;

case 45:
this.state = 46;
_logger._write("JSON key \"text\" in notification is obsolet, please use \"data\" instead");
_t = BA.ObjectToString(_notifymap.Get("text"));
// The legacy key "text" is moved to "data", which showApp reads.
_notifymap.Put("data", _t);
_notifymap.Remove("text");
break;

case 46:
this.state = 49;
// Once the last entry of a multi-entry payload has been taken, it is shown at once.
if (_notifylist.getSize()==0 && _multinotify) { 
this.state = 48;
}
break;

case 48:
this.state = 49;
_notifymap.Put("force", true);
break;

case 49:
this.state = 52;
if (_notifymap.ContainsKey("remove")) { 
this.state = 51;
}
break;

case 51:
this.state = 52;
// A removal command ends here with true; nothing is shown and no timer is touched.
_deleteappfromqueue(BA.ObjectToString(_notifymap.Get("remove")));
_logger._write("Notification removed");
Common.ReturnFromResumableSub(this, true);
return;

case 52:
this.state = 95;
// A missing force, or force=false, puts the entry into the app loop; only force=true interrupts
// the display.
if (_notifymap.ContainsKey("force")) { 
this.state = 54;
}else {
this.state = 88;
}
break;

case 54:
this.state = 55;
break;

case 55:
this.state = 86;
if (BA.ObjectToBoolean(_notifymap.Get("force"))) { 
this.state = 57;
}else {
this.state = 79;
}
break;

case 57:
this.state = 58;
// Timers stop before the stopwatch and busy checks, so even a refused forced entry halts the
// current frames.
_scrolltimer.setEnabled(false);
_icontimer1.setEnabled(false);
_icontimer2.setEnabled(false);
_icontimer3.setEnabled(false);
_icontimer4.setEnabled(false);
_externapptimer.setEnabled(false);
break;

case 58:
this.state = 61;
if (_stopuhr._isactive) { 
this.state = 60;
}
break;

case 60:
this.state = 61;
_logger._write("Stopwatch is running");
Common.ReturnFromResumableSub(this, false);
return;

case 61:
this.state = 62;
_main._pause(true);
break;

case 62:
this.state = 71;
// A second forced entry that arrives while one is still being set up is dropped, not queued.
if (_ispocessing || _matrix._lock) { 
this.state = 64;
}
break;

case 64:
this.state = 65;
break;

case 65:
this.state = 70;
if (_main._verbose) { 
this.state = 67;
}
break;

case 67:
this.state = 70;
_logger._write("ERROR: Last notification is still in progress, please try again");
break;

case 70:
this.state = 71;
_logger._write("Youre sending too fast");
Common.ReturnFromResumableSub(this, false);
return;

case 71:
this.state = 72;
_ispocessing = true;
break;

case 72:
this.state = 77;
if (_main._verbose && _logthis) { 
this.state = 74;
}
break;

case 74:
this.state = 77;
_logger._write("Force notification");
break;

case 77:
this.state = 86;
// Clears the running notification, restoring any changed volume, before the new one; showApp is
// queued with CallSubDelayed2 and runs after this call returns.
_stop();
_fallingtext._stop();
Common.CallSubDelayed2(ba, notification.getObject(), "showApp", _notifymap);
break;

case 79:
this.state = 80;
break;

case 80:
this.state = 85;
if (_main._verbose && _logthis) { 
this.state = 82;
}
break;

case 82:
this.state = 85;
_logger._write("Add notification into Apploop");
break;

case 85:
this.state = 86;
// Stored as the raw map; startNextApp shows it later.
_notificationlist.Add(_notifymap.getObject());
_applistsize = _notificationlist.getSize();
break;

case 86:
this.state = 95;
break;

case 88:
this.state = 89;
break;

case 89:
this.state = 94;
if (_main._verbose && _logthis) { 
this.state = 91;
}
break;

case 91:
this.state = 94;
_logger._write("Add notification into Apploop");
break;

case 94:
this.state = 95;
_notificationlist.Add(_notifymap.getObject());
_applistsize = _notificationlist.getSize();
break;

case 95:
this.state = -1;
Common.ReturnFromResumableSub(this, true);
return;

case 96:
this.state = 21;
if (index5 < groupLen5) { 
this.state = 9;
_s = BA.ObjectToString(group5.Get(index5));
}
break;

case 97:
this.state = 96;
index5++;
break;

case 98:
this.state = 33;
if ((step30 > 0 && _i <= limit30) || (step30 < 0 && _i >= limit30)) { 
this.state = 32;
}
break;

case 99:
this.state = 98;
_i = 0 + _i + step30;
break;

default:
break;
            }
        }
    }
}
/**
 * Removes the first app-loop entry whose "name" equals _name and stops there; each entry is read
 * as a JSON string before the name is compared. Logs the outcome when verbose and always returns
 * an empty string.
 */
public static String  _deleteappfromqueue(String _name) throws Exception{
for (int _i = 0; _i <= _notificationlist.getSize()-1; _i++) {
JSONParser _p = new JSONParser();
_p.Initialize(BA.ObjectToString(_notificationlist.Get(_i)));
Map _m = _p.NextObject();
if (_m.ContainsKey("name") && _m.Get("name").equals(_name)) { 
_notificationlist.RemoveAt(_i);
_applistsize = _notificationlist.getSize();
if (_main._verbose) { 
_logger._write("temporary notification "+_name+" removed");};
return "";
 };
}
if (_main._verbose) { 
_logger._write("no temporary notification "+_name+" found");};
return "";
}
/**
 * Ends the current notification and picks what follows. All six timers stop first. With more than
 * one entry still in _notifylist, the head is routed. Otherwise, in remind mode, an empty
 * _reminder list shows the reminder view and a non-empty one resubmits _savedjson without the
 * block check. Outside remind mode a changed volume is restored and, after a 50 ms sleep, main
 * switches to the app after the active one.
 */
public static void  _externappduration_tick() throws Exception{
ResumableSub_externAppDuration_tick rsub = new ResumableSub_externAppDuration_tick(null);
rsub.resume(ba, null);
}
/**
 * Step machine for externAppDuration_tick; the Sleep at step 18 returns and the run resumes at
 * step 20.
 */
public static class ResumableSub_externAppDuration_tick extends BA.ResumableSub {
public ResumableSub_externAppDuration_tick(notification parent) {
this.parent = parent;
}
notification parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_icontimer1.setEnabled(false);
_icontimer2.setEnabled(false);
_icontimer3.setEnabled(false);
_icontimer4.setEnabled(false);
_scrolltimer.setEnabled(false);
_externapptimer.setEnabled(false);
break;

case 1:
this.state = 19;
// size-1 > 0: with two entries left the head is routed, with one left it is not.
if (_notifylist.getSize()-1>0) { 
this.state = 3;
}else {
this.state = 5;
}
break;

case 3:
this.state = 19;
_computenextnotify();
break;

case 5:
this.state = 6;
break;

case 6:
this.state = 13;
if (_periphery._remindmode) { 
this.state = 8;
}
break;

case 8:
this.state = 9;
break;

case 9:
this.state = 12;
// Empty reminder list: periphery shows its reminder view; otherwise the last payload is fed back
// through addtonotifylist with _noserver true, so functions._dontproceed cannot block it.
if (_reminder.getSize()==0) { 
this.state = 11;
}
break;

case 11:
this.state = 12;
_periphery._showreminder();
return;

case 12:
this.state = 13;
_externapptimer.setEnabled(false);
_addtonotifylist(_savedjson,false,true);
return;

case 13:
this.state = 18;
if (_volumechanged) { 
this.state = 15;
}
break;

case 15:
this.state = 18;
_matrix._volumemp3((int) (BA.ObjectToNumber(_settings._get("Volume"))));
_volumechanged = false;
break;

case 18:
this.state = 19;
// The tick returns here; step 20 runs after about 50 ms and asks main for the next app.
Common.Sleep(ba,this,50);
this.state = 20;
return;

case 19:
this.state = -1;
break;

case 20:
this.state = 19;
_main._changeapp(_main._activeapp+1,"",false);
break;

default:
break;
            }
        }
    }
}
/**
 * Shows the next frame of slot 1's animation. Each frame in _animicon1 is a JSON array string,
 * parsed into a short array that replaces _icon1 for the next drawn frame. The counter wraps
 * before reading, so 3 frames cycle 0, 1, 2, 0… An empty list or a bad frame lands in the catch,
 * which stops the timer; the counter still advances after a failure.
 */
public static String  _icontimer1_tick() throws Exception{
try {
JSONParser _p = new JSONParser();
if (_animcount1>_animicon1.getSize()-1) { 
_animcount1 = 0;};
_p.Initialize(BA.ObjectToString(_animicon1.Get(_animcount1)));
List _c = _p.NextArray();
short[] _b = new short[_c.getSize()];
for (int _i = 0; _i <= _c.getSize()-1; _i++) {
_b[_i] = (short) (BA.ObjectToNumber(_c.Get(_i)));
}
_icon1 = _b;
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log("Could not parse Icon in notification API (IconTimer1). Stoping Renderer");
Common.Log(BA.ObjectToString(Common.LastException(ba)));
_icontimer1.setEnabled(false);
 };
_animcount1 = _animcount1+1;
return "";
}
/**
 * Same as IconTimer1_tick for slot 2, using _animicon2, _animcount2 and _icontimer2.
 */
public static String  _icontimer2_tick() throws Exception{
try {
JSONParser _p = new JSONParser();
if (_animcount2>_animicon2.getSize()-1) { 
_animcount2 = 0;};
_p.Initialize(BA.ObjectToString(_animicon2.Get(_animcount2)));
List _c = _p.NextArray();
short[] _b = new short[_c.getSize()];
for (int _i = 0; _i <= _c.getSize()-1; _i++) {
_b[_i] = (short) (BA.ObjectToNumber(_c.Get(_i)));
}
_icon2 = _b;
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log("Could not parse Icon in notification API (IconTimer2). Stoping Renderer");
Common.Log(BA.ObjectToString(Common.LastException(ba)));
_icontimer2.setEnabled(false);
 };
_animcount2 = _animcount2+1;
return "";
}
/**
 * Same as IconTimer1_tick for slot 3, using _animicon3, _animcount3 and _icontimer3.
 */
public static String  _icontimer3_tick() throws Exception{
try {
JSONParser _p = new JSONParser();
if (_animcount3>_animicon3.getSize()-1) { 
_animcount3 = 0;};
_p.Initialize(BA.ObjectToString(_animicon3.Get(_animcount3)));
List _c = _p.NextArray();
short[] _b = new short[_c.getSize()];
for (int _i = 0; _i <= _c.getSize()-1; _i++) {
_b[_i] = (short) (BA.ObjectToNumber(_c.Get(_i)));
}
_icon3 = _b;
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log("Could not parse Icon in notification API (IconTimer2). Stoping Renderer");
Common.Log(BA.ObjectToString(Common.LastException(ba)));
_icontimer3.setEnabled(false);
 };
_animcount3 = _animcount3+1;
return "";
}
/**
 * Same as IconTimer1_tick for slot 4, using _animicon4, _animcount4 and _icontimer4.
 */
public static String  _icontimer4_tick() throws Exception{
try {
JSONParser _p = new JSONParser();
if (_animcount4>_animicon4.getSize()-1) { 
_animcount4 = 0;};
_p.Initialize(BA.ObjectToString(_animicon4.Get(_animcount4)));
List _c = _p.NextArray();
short[] _b = new short[_c.getSize()];
for (int _i = 0; _i <= _c.getSize()-1; _i++) {
_b[_i] = (short) (BA.ObjectToNumber(_c.Get(_i)));
}
_icon4 = _b;
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.Log("Could not parse Icon in notification API (IconTimer2). Stoping Renderer");
Common.Log(BA.ObjectToString(Common.LastException(ba)));
_icontimer4.setEnabled(false);
 };
_animcount4 = _animcount4+1;
return "";
}
/**
 * Sets up timers and lists and loads saved custom apps; it needs the objects _process_globals
 * created and must run before any notification. Icon timers start at 500 ms until an animation
 * sets its own tick.
 */
public static String  _initialize() throws Exception{
// ScrollSpeed becomes the default frame interval in milliseconds; showApp sets it again for every
// notification.
_scrolltimer.Initialize(ba,"scrolltext",BA.ObjectToLongNumber(_settings._get("ScrollSpeed")));
_notificationlist.Initialize();
_notifylist.Initialize();
_reminder.Initialize();
_barchart.Initialize();
_linechart.Initialize();
_icontimer1.Initialize(ba,"IconTimer1",500L);
_icontimer2.Initialize(ba,"IconTimer2",500L);
_icontimer3.Initialize(ba,"IconTimer3",500L);
_icontimer4.Initialize(ba,"IconTimer4",500L);
_response.Initialize();
_customappmap.Initialize();
if (File.Exists(File.getDirApp()+"/config","CustomApps")) { 
Map _tc = File.ReadMap(File.getDirApp()+"/config","CustomApps");
BA.IterableList _vl = _tc.Keys();
int _size = _vl.getSize();
for (int _i = 0; _i < _size; _i++) {
// File.ReadMap gives string keys, so each is turned into an int for _customappmap, which is keyed
// by int, and its value is fetched with functions._tostring of that int.
int _key = (int) (BA.ObjectToNumber(_vl.Get(_i)));
_customappmap.Put(_key,_tc.Get(_functions._tostring(_key)));
}
 };
return "";
}
/**
 * True while the scroll timer drives text frames.
 */
public static boolean  _isactive() throws Exception{
return _scrolltimer.getEnabled();
}
/**
 * true stops all six timers; false enables all six.
 */
public static String  _pause(boolean _ispause) throws Exception{
if (_ispause) { 
_scrolltimer.setEnabled(false);
_externapptimer.setEnabled(false);
_icontimer1.setEnabled(false);
_icontimer2.setEnabled(false);
_icontimer3.setEnabled(false);
_icontimer4.setEnabled(false);
 }else {
_scrolltimer.setEnabled(true);
_externapptimer.setEnabled(true);
_icontimer1.setEnabled(true);
_icontimer2.setEnabled(true);
_icontimer3.setEnabled(true);
_icontimer4.setEnabled(true);
 };
return "";
}
/**
 * Creates every shared object and resets all state; icon arrays start empty, so no icon is drawn,
 * and the duration timer is created but not initialized.
 */
public static String  _process_globals() throws Exception{
_externapptimer = new Timer();
_scrolltimer = new Timer();
_texttoscroll = "";
_yeelighteffect = "";
_ttstext = "";
_textlength = 0;
_multicolor = false;
_hideicon = false;
_moveicon = false;
_wait = false;
_ispocessing = false;
_logthis = false;
_counting = false;
_repeaticon = false;
_rainbow = false;
_withframe = false;
_isfallingtext = false;
_isanimation = false;
_multinotify = false;
_isdrawing = false;
_customappmap = new Map();
_notificationlist = new List();
_icon1 = new short[0];
_icon2 = new short[0];
_icon3 = new short[0];
_icon4 = new short[0];
_color = new int[0];
_backgroundcolor = new int[0];
_progresscolor = new int[0];
_progressbackground = new int[0];
_framecolor = new int[0];
_yeelightrepeat = 0;
_mp3file = 0;
_duration = 0;
_progress = 0;
_scrollcount = 0;
_applistsize = 0;
_scrollsdone = 0;
_scrollposition = 0;
_repeat = 0;
_speed = 0;
_response = new _response();
_barchart = new List();
_linechart = new List();
_lastx = 0;
_lasty = 0;
_firstx = 0;
_firsty = 0;
_notifyname = "";
_animicon1 = new List();
_animicon2 = new List();
_animicon3 = new List();
_animicon4 = new List();
_icon1exists = false;
_icon2exists = false;
_icon3exists = false;
_icon4exists = false;
_icon1isanimated = false;
_icon2isanimated = false;
_icon3isanimated = false;
_icon4isanimated = false;
_icontimer1 = new Timer();
_icontimer2 = new Timer();
_icontimer3 = new Timer();
_icontimer4 = new Timer();
_animcount1 = 0;
_animcount2 = 0;
_animcount3 = 0;
_animcount4 = 0;
_savedvolume = 0;
_notifylist = new List();
_savedjson = "";
_reminder = new List();
_volumechanged = false;
return "";
}
/**
 * Starts showing the state showApp prepared. _cou is the number of scroll passes before finishing,
 * or -1 to centre short text and rely on the duration timer. Animated icons get one frame at once,
 * so they appear without waiting a tick, and their timers restart. Then one renderer is chosen:
 * animation, drawing, falling text, or plain frames through matrix._switchapp; only the last
 * starts the scroll timer and, unless _wait is set, the duration timer.
 */
public static void  _run(int _cou) throws Exception{
ResumableSub_run rsub = new ResumableSub_run(null,_cou);
rsub.resume(ba, null);
}
public static class ResumableSub_run extends BA.ResumableSub {
public ResumableSub_run(notification parent,int _cou) {
this.parent = parent;
this._cou = _cou;
}
notification parent;
int _cou;
boolean _success = false;
boolean _resp = false;
boolean _keepvolume = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_main._resetapptimer();
_scrollcount = _cou;
_scrollsdone = 0;
// main._pause stops this notification too; the volume showApp set for its sound is kept
_keepvolume = _volumechanged;
_volumechanged = false;
_main._pause(true);
_volumechanged = _keepvolume;
// Renderers left from the previous notification are stopped before the new one picks its mode.
_drawing._stop();
_animationhandler._stop();
_icontimer1.setEnabled(false);
_icontimer2.setEnabled(false);
_icontimer3.setEnabled(false);
_icontimer4.setEnabled(false);
break;

case 1:
this.state = 4;
if (_icon1isanimated && _icon1exists) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
_icontimer1_tick();
_icontimer1.setEnabled(true);
break;

case 4:
this.state = 7;
if (_icon2isanimated && _icon2exists) { 
this.state = 6;
}
break;

case 6:
this.state = 7;
_icontimer2_tick();
_icontimer2.setEnabled(true);
break;

case 7:
this.state = 10;
if (_icon3isanimated && _icon3exists) { 
this.state = 9;
}
break;

case 9:
this.state = 10;
_icontimer3_tick();
_icontimer3.setEnabled(true);
break;

case 10:
this.state = 13;
if (_icon4isanimated && _icon4exists) { 
this.state = 12;
}
break;

case 12:
this.state = 13;
_icontimer4_tick();
_icontimer4.setEnabled(true);
break;

case 13:
this.state = 14;
// Text starts one pixel past the right edge; with width 32 it is first drawn at x 33.
_scrollposition = _main._matrixwidth+1;
break;

case 14:
this.state = 19;
// A light colour flow starts only when showApp found a positive repeat count.
if (_yeelightrepeat>0) { 
this.state = 16;
}
break;

case 16:
this.state = 19;
_yeelightcontroller._setcolorflow(_yeelightrepeat,_yeelighteffect);
break;

case 19:
this.state = 20;
break;

case 20:
this.state = 25;
if (_ttstext.length()>0) { 
this.state = 22;
}
break;

case 22:
this.state = 25;
// Always passed the fixed locale "de-de".
_tts._speak(_ttstext,"de-de");
break;

case 25:
this.state = 26;
break;

case 26:
this.state = 47;
// Modes are exclusive in this order: animation wins over drawing and drawing over falling text;
// only the plain path starts the scroll and duration timers or clears _ispocessing.
if (_isanimation) { 
this.state = 28;
}else if (_isdrawing) { 
this.state = 30;
}else if (_isfallingtext) { 
this.state = 32;
}else {
this.state = 34;
}
break;

case 28:
this.state = 47;
// Waits for the matrix to dim, then (step 48) requests the animation from icondownloader; its
// boolean result is kept in _success.
Common.WaitFor("complete", ba, this, _matrix._dimdown());
this.state = 48;
return;

case 30:
this.state = 47;
_drawing._setdraw(_texttoscroll,_repeat,_speed);
break;

case 32:
this.state = 47;
Common.WaitFor("complete", ba, this, _matrix._dimdown());
this.state = 50;
return;

case 34:
this.state = 35;
// matrix._switchapp gets this module and the sub name tickOne; run continues at step 51 when it
// completes.
Common.WaitFor("complete", ba, this, _matrix._switchapp(notification.getObject(),"tickOne"));
this.state = 51;
return;

case 35:
this.state = 46;
if (Common.Not(_wait)) { 
this.state = 37;
}else {
this.state = 45;
}
break;

case 37:
this.state = 38;
break;

case 38:
this.state = 43;
if (_duration>0) { 
this.state = 40;
}else {
this.state = 42;
}
break;

case 40:
this.state = 43;
// Duration is in seconds: 5 gives a 5000 ms timer.
_externapptimer.Initialize(ba,"externAppDuration",_duration*1000);
break;

case 42:
this.state = 43;
// Without a duration the AppDuration setting, also in seconds, is used.
_externapptimer.Initialize(ba,"externAppDuration",(long) (BA.ObjectToNumber(_settings._get("AppDuration"))*1000.0));
break;

case 43:
this.state = 46;
_externapptimer.setEnabled(true);
break;

case 45:
this.state = 46;
break;

case 46:
this.state = 47;
break;

case 47:
this.state = -1;
break;

case 48:
this.state = 47;
Common.WaitFor("complete", ba, this, _icondownloader._getanimation(_texttoscroll,_repeat,_speed));
this.state = 49;
return;

case 49:
this.state = 47;
_success = (Boolean) result[0];
break;

case 50:
this.state = 47;
_fallingtext._showmessage(_texttoscroll,_color,_rainbow,_speed);
break;

case 51:
this.state = 35;
_resp = (Boolean) result[0];
// Frames start only after the switch completes, and the busy flag is released so a new forced
// entry is accepted.
_scrolltimer.setEnabled(true);
_ispocessing = false;
break;

default:
break;
            }
        }
    }
}
/**
 * Draws one frame. The background is filled first, then one content layer: bar chart, else line
 * chart, else text. Icons, the progress bar and the frame are drawn over it and the frame is
 * shown. When the text has finished its passes, externAppDuration_tick ends the notification
 * within the same tick.
 */
public static String  _scrolltext_tick() throws Exception{
boolean _finish = false;
_matrix._clear();
if (_backgroundcolor != null) { 
_matrix._fill(_backgroundcolor);};
if (_barchart.getSize()>0) { 
final BA.IterableList group6 = _barchart;
final int groupLen6 = group6.getSize();
for (int index6 = 0; index6 < groupLen6; index6++){
Map _map1 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group6.Get(index6));
// Bars grow up from the bottom: a value of 3 gives y = 8-3 = 5 and height 3, covering rows 5 to 7;
// heights are capped at 8.
_matrix._drawfilledrect((int) (BA.ObjectToNumber(_map1.Get("x"))),(int) (8.0-BA.ObjectToNumber(_map1.Get("val"))),(int) (BA.ObjectToNumber(_map1.Get("w"))),(int) (Common.Min(BA.ObjectToNumber(_map1.Get("val")),8.0)),_color);
 }
 }else if(_linechart.getSize()>0) { 
// Starts at the first point, so the first segment has zero length and later ones join consecutive
// points; y is 8-value so larger values sit higher.
_lastx = _firstx;
_lasty = 8-_firsty;
for (int _i = 0; _i <= _linechart.getSize()-1; _i++) {
Map _map1 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _linechart.Get(_i));
_matrix._drawline(_lastx,_lasty,(int) (BA.ObjectToNumber(_map1.Get("x"))),(int) (8.0-BA.ObjectToNumber(_map1.Get("val"))),_color);
_lastx = (int) (BA.ObjectToNumber(_map1.Get("x")));
_lasty = (int) (8.0-BA.ObjectToNumber(_map1.Get("val")));
 }
 }else if (_scrollcount!=-1) { 
if (_rainbow) { 
_matrix._drawtext(_texttoscroll,_scrollposition,1,_matrix._rainbow(),_multicolor);
 }else {
_matrix._drawtext(_texttoscroll,_scrollposition,1,_color,_multicolor);
 };
_scrollposition = _scrollposition-1;
// A pass ends once the whole text has left the left edge: textlength 40 ends at position -41. The
// text then restarts at the right edge unless the count is reached, or _wait is set without
// _counting.
if (_scrollposition<0-_textlength) { 
_scrollsdone = _scrollsdone+1;
if (_scrollsdone==_scrollcount) { 
_finish = true;
 }else if (_wait && Common.Not(_counting)) { 
_finish = true;
 }else {
_scrollposition = _main._matrixwidth;
 };
 };
 }else if (_icon1.length>2) { 
if (_textlength>_main._matrixwidth-8) { 
if (_rainbow) { 
_matrix._drawtext(_texttoscroll,_scrollposition,1,_matrix._rainbow(),_multicolor);
 }else {
_matrix._drawtext(_texttoscroll,_scrollposition,1,_color,_multicolor);
 };
_scrollposition = _scrollposition-1;
if (_scrollposition<0-_textlength) { 
// With _wait one pass ends the notification; without it the text loops until the duration timer
// fires.
if (_wait) { 
_finish = true;
 }else {
_scrollposition = _main._matrixwidth;
 };
 };
 }else if (_rainbow) { 
_matrix._drawtext(_texttoscroll,(int) (_main._matrixwidth/2.0-_textlength/2.0+4.0),1,_matrix._rainbow(),_multicolor);
 }else {
_matrix._drawtext(_texttoscroll,(int) (_main._matrixwidth/2.0-_textlength/2.0+4.0),1,_color,_multicolor);
 };
 }else {
if (_textlength>_main._matrixwidth-8) { 
if (_rainbow) { 
_matrix._drawtext(_texttoscroll,_scrollposition,1,_matrix._rainbow(),_multicolor);
 }else {
_matrix._drawtext(_texttoscroll,_scrollposition,1,_color,_multicolor);
 };
_scrollposition = _scrollposition-1;
if (_scrollposition<0-_textlength) { 
if (_wait) { 
_finish = true;
 }else {
_scrollposition = _main._matrixwidth;
 };
 };
 }else if (_rainbow) { 
// Centred over the full width: width 32 and length 12 gives x = (32-12)/2 = 10.
_matrix._drawtext(_texttoscroll,(int) ((_main._matrixwidth-_textlength)/2.0),1,_matrix._rainbow(),_multicolor);
 }else {
_matrix._drawtext(_texttoscroll,(int) ((_main._matrixwidth-_textlength)/2.0),1,_color,_multicolor);
 };
 };
// Slot 1 is fixed at x 0, or with moveIcon it stays put until the text reaches x 9 and then
// travels with it at position-9; position 5 draws it at x -4, half off-screen.
if (_icon1.length>2) { 
if (_moveicon) { 
if (!_hideicon) { 
if (_scrollposition>9) { 
_matrix._drawbmp(0,0,_icon1,8,8);
 }else {
if (_scrollposition>-8) { 
_matrix._drawbmp(_scrollposition-9,0,_icon1,8,8);
 };
// Once fully off-screen the icon is hidden for the rest of the notification unless repeatIcon
// brings it back with the next pass.
if (_scrollposition<-8) { 
if (_repeaticon) { 
_hideicon = false;
 }else {
_hideicon = true;
 };
 };
 };
 };
 }else {
_matrix._drawbmp(0,0,_icon1,8,8);
 };
 };
if (_icon2.length>2) { 
_matrix._drawbmp(8,0,_icon2,8,8);
 };
if (_icon3.length>2) { 
_matrix._drawbmp(16,0,_icon3,8,8);
 };
if (_icon4.length>2) { 
_matrix._drawbmp(24,0,_icon4,8,8);
 };
// Progress bar on the bottom row: the track runs from the start x to width-2 and the filled part
// to start+progress, capped at width-2; with an icon the start is 9, so progress 10 fills x 9 to
// 19.
if (_progress>-1) { 
if (_icon1exists) { 
if (_progressbackground != null) { 
_matrix._drawline(9,7,_main._matrixwidth-2,7,_progressbackground);
_matrix._drawline(9,7,(int) (Common.Min(_progress+9,_main._matrixwidth-2)),7,_progresscolor);
 }else {
_matrix._drawline(9,7,(int) (Common.Min(_progress+9,_main._matrixwidth-2)),7,_progresscolor);
 };
 }else {
if (_progressbackground != null) { 
_matrix._drawline(1,7,_main._matrixwidth-2,7,_progressbackground);
_matrix._drawline(1,7,(int) (Common.Min(_progress+1,_main._matrixwidth-2)),7,_progresscolor);
 }else {
_matrix._drawline(1,7,(int) (Common.Min(_progress+1,_main._matrixwidth-2)),7,_progresscolor);
 };
 };
 };
if (_withframe) { 
_matrix._drawrect(0,0,_main._matrixwidth,_main._matrixheight,_framecolor);
 };
_matrix._show();
if (_finish) { 
_externappduration_tick();};
return "";
}
/**
 * Applies one notification map to the shared display state and then calls run. Keys are read in a
 * fixed order and most settings fall back to defaults when their key is missing. Errors from step
 * 17 on are logged with the map and end the notification through externAppDuration_tick.
 */
public static void  _showapp(Map _notifymap) throws Exception{
ResumableSub_showApp rsub = new ResumableSub_showApp(null,_notifymap);
rsub.resume(ba, null);
}
/**
 * Step machine for showApp; icon lookups wait on icondownloader and resume at steps 382 to 397,
 * which store the returned map in _icon. catchState 378 is active from step 17 on; an exception
 * before that reaches the caller.
 */
public static class ResumableSub_showApp extends BA.ResumableSub {
public ResumableSub_showApp(notification parent,Map _notifymap) {
this.parent = parent;
this._notifymap = _notifymap;
}
notification parent;
Map _notifymap;
List _multcolortext = null;
JSONParser.JSONGenerator _g = null;
int _lenght = 0;
Map _m = null;
List _c = null;
List _effect = null;
Map _icon = null;
List _iconroot = null;
short[] _icondata = null;
int _bm = 0;
JSONParser.JSONGenerator _j = null;
BA.IterableList group55;
int index55;
int groupLen55;
int step214;
int limit214;
int step258;
int limit258;
int step302;
int limit302;
int step346;
int limit346;

@Override
public void resume(BA ba, Object[] result) throws Exception{

while (true) {
try {
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_icontimer1.setEnabled(false);
_icontimer2.setEnabled(false);
_icontimer3.setEnabled(false);
_icontimer4.setEnabled(false);
// One-value placeholders: slots are drawn only above two values, so all four stay blank until this
// map sets them.
_icon1 = new short[]{(short) 0};
_icon2 = new short[]{(short) 0};
_icon3 = new short[]{(short) 0};
_icon4 = new short[]{(short) 0};
break;

case 1:
this.state = 10;
if (_functions._dontproceed()) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
break;

case 4:
this.state = 9;
// While blocked and a menu is open outside remind mode, the map is dropped silently; in every
// other blocked case it is still shown.
if (Common.Not(_periphery._remindmode) && _functions._inmenu) { 
this.state = 6;
}
break;

case 6:
this.state = 9;
return;

case 9:
this.state = 10;
break;

case 10:
this.state = 11;
_hideicon = false;
_duration = 0;
break;

case 11:
this.state = 16;
// The duration timer is initialized only by run, hence the check before disabling it.
if (_externapptimer.IsInitialized()) { 
this.state = 13;
}
break;

case 13:
this.state = 16;
_externapptimer.setEnabled(false);
break;

case 16:
this.state = 17;
break;

case 17:
this.state = 379;
this.catchState = 378;
this.state = 19;
break;

case 19:
this.state = 20;
this.catchState = 378;
break;

case 20:
this.state = 23;
// A map with none of the content keys shows nothing; main is unpaused and showApp ends here.
if (Common.Not(_notifymap.ContainsKey("data") || _notifymap.ContainsKey("multiColorText") || _notifymap.ContainsKey("barchart") || _notifymap.ContainsKey("linechart") || _notifymap.ContainsKey("icon") || _notifymap.ContainsKey("icon2") || _notifymap.ContainsKey("icon3") || _notifymap.ContainsKey("icon4") || _notifymap.ContainsKey("animation") || _notifymap.ContainsKey("drawing"))) { 
this.state = 22;
}
break;

case 22:
this.state = 23;
_main._pause(false);
return;

case 23:
this.state = 36;
if (_notifymap.ContainsKey("soundfile")) { 
this.state = 25;
}else {
this.state = 35;
}
break;

case 25:
this.state = 26;
// A sound number makes step 41 play that MP3; without "soundfile" the volume key is ignored and
// _mp3file is 0.
_mp3file = (int) (BA.ObjectToNumber(_notifymap.Get("soundfile")));
break;

case 26:
this.state = 33;
if (_notifymap.ContainsKey("volume")) { 
this.state = 28;
}
break;

case 28:
this.state = 29;
break;

case 29:
this.state = 32;
// Only a numeric volume is applied; the flag makes _stop or the end of the notification restore
// the Volume setting.
if (Common.IsNumber(BA.ObjectToString(_notifymap.Get("volume")))) { 
this.state = 31;
}
break;

case 31:
this.state = 32;
_savedvolume = (int) (BA.ObjectToNumber(_settings._get("Volume")));
_volumechanged = true;
_matrix._volumemp3((int) (BA.ObjectToNumber(_notifymap.Get("volume"))));
break;

case 32:
this.state = 33;
break;

case 33:
this.state = 36;
break;

case 35:
this.state = 36;
_mp3file = 0;
break;

case 36:
this.state = 39;
if (_notifymap.ContainsKey("player")) { 
this.state = 38;
}
break;

case 38:
this.state = 39;
_ffmeg._play(BA.ObjectToString(_notifymap.Get("player")));
break;

case 39:
this.state = 42;
if (_mp3file>0) { 
this.state = 41;
}
break;

case 41:
this.state = 42;
_matrix._playmp3(_mp3file);
break;

case 42:
this.state = 59;
if (_notifymap.ContainsKey("name")) { 
this.state = 44;
}else {
this.state = 52;
}
break;

case 44:
this.state = 45;
break;

case 45:
this.state = 50;
if (_main._verbose) { 
this.state = 47;
}
break;

case 47:
this.state = 50;
_logger._write("Switching to "+BA.ObjectToString(_notifymap.Get("name")));
break;

case 50:
this.state = 59;
// Announces the active app's name over MQTT as JSON; unnamed notifications send a plain string
// instead.
_mqtt_client._send(true,"activeApp","{\"activeApp\":\""+Common.SmartStringFormatter("",_notifymap.Get("name"))+"\"}");
_notifyname = BA.ObjectToString(_notifymap.Get("name"));
break;

case 52:
this.state = 53;
break;

case 53:
this.state = 58;
if (_main._verbose) { 
this.state = 55;
}
break;

case 55:
this.state = 58;
_logger._write("Notification/CustomApp without name");
break;

case 58:
this.state = 59;
_mqtt_client._send(true,"activeApp","Notification/CustomApp");
_notifyname = "Notification";
break;

case 59:
this.state = 80;
// Multicolour text applies only without charts. multiColorText must be the boolean true (a string
// "true" fails the equals), and data must be a list of segment maps; any other shape falls back to
// plain data text.
if (_notifymap.ContainsKey("multiColorText") && Common.Not(_notifymap.ContainsKey("barchart")) && Common.Not(_notifymap.ContainsKey("linechart"))) { 
this.state = 61;
}else {
this.state = 79;
}
break;

case 61:
this.state = 62;
break;

case 62:
this.state = 77;
if (_notifymap.Get("multiColorText").equals(true)) { 
this.state = 64;
}else {
this.state = 76;
}
break;

case 64:
this.state = 65;
_multicolor = true;
break;

case 65:
this.state = 74;
if (_notifymap.Get("data") instanceof java.util.List) { 
this.state = 67;
}else {
this.state = 73;
}
break;

case 67:
this.state = 68;
_multcolortext = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("data"));
_g = new JSONParser.JSONGenerator();
_g.Initialize2(_multcolortext);
_lenght = 0;
break;

case 68:
this.state = 71;
_m = new Map();
group55 = _multcolortext;
index55 = 0;
groupLen55 = group55.getSize();
this.state = 380;
break;

case 70:
this.state = 381;
// The width is the sum of each segment's text width; the list itself is serialized into
// _texttoscroll and passed to matrix._drawtext with _multicolor set.
_lenght = _lenght+_functions._calctextlength(BA.ObjectToString(_m.Get("text")));
break;

case 71:
this.state = 74;
_textlength = _lenght;
_texttoscroll = _g.ToString();
break;

case 73:
this.state = 74;
_texttoscroll = BA.ObjectToString(_notifymap.Get("data"));
_textlength = _functions._calctextlength(_texttoscroll);
_multicolor = false;
break;

case 74:
this.state = 77;
break;

case 76:
this.state = 77;
_texttoscroll = BA.ObjectToString(_notifymap.Get("data"));
_textlength = _functions._calctextlength(_texttoscroll);
_multicolor = false;
break;

case 77:
this.state = 80;
break;

case 79:
this.state = 80;
_texttoscroll = BA.ObjectToString(_notifymap.Get("data"));
_textlength = _functions._calctextlength(_texttoscroll);
_multicolor = false;
break;

case 80:
this.state = 91;
if (_notifymap.ContainsKey("fallingText")) { 
this.state = 82;
}else {
this.state = 90;
}
break;

case 82:
this.state = 83;
break;

case 83:
this.state = 88;
// Only a JSON boolean switches a mode on; any other value type leaves it off. This and the
// animation and drawing steps also reload _texttoscroll with the raw data, replacing multicolour
// JSON.
if (_notifymap.Get("fallingText") instanceof Boolean) { 
this.state = 85;
}else {
this.state = 87;
}
break;

case 85:
this.state = 88;
_isfallingtext = BA.ObjectToBoolean(_notifymap.Get("fallingText"));
break;

case 87:
this.state = 88;
_isfallingtext = false;
break;

case 88:
this.state = 91;
_texttoscroll = BA.ObjectToString(_notifymap.Get("data"));
break;

case 90:
this.state = 91;
_isfallingtext = false;
break;

case 91:
this.state = 102;
if (_notifymap.ContainsKey("animation")) { 
this.state = 93;
}else {
this.state = 101;
}
break;

case 93:
this.state = 94;
break;

case 94:
this.state = 99;
if (_notifymap.Get("animation") instanceof Boolean) { 
this.state = 96;
}else {
this.state = 98;
}
break;

case 96:
this.state = 99;
_isanimation = BA.ObjectToBoolean(_notifymap.Get("animation"));
break;

case 98:
this.state = 99;
_isanimation = false;
break;

case 99:
this.state = 102;
_texttoscroll = BA.ObjectToString(_notifymap.Get("data"));
break;

case 101:
this.state = 102;
_isanimation = false;
break;

case 102:
this.state = 113;
if (_notifymap.ContainsKey("drawing")) { 
this.state = 104;
}else {
this.state = 112;
}
break;

case 104:
this.state = 105;
break;

case 105:
this.state = 110;
if (_notifymap.Get("drawing") instanceof Boolean) { 
this.state = 107;
}else {
this.state = 109;
}
break;

case 107:
this.state = 110;
_isdrawing = BA.ObjectToBoolean(_notifymap.Get("drawing"));
break;

case 109:
this.state = 110;
_isdrawing = false;
break;

case 110:
this.state = 113;
_texttoscroll = BA.ObjectToString(_notifymap.Get("data"));
break;

case 112:
this.state = 113;
_isdrawing = false;
break;

case 113:
this.state = 116;
// Extra icons take the text area, so the text is cleared; step 360 repeats this after moveIcon has
// been read and also turns moveIcon off.
if (_notifymap.ContainsKey("icon2") || _notifymap.ContainsKey("icon3") || _notifymap.ContainsKey("icon4")) { 
this.state = 115;
}
break;

case 115:
this.state = 116;
_texttoscroll = "";
_textlength = 0;
break;

case 116:
this.state = 121;
if (_notifymap.ContainsKey("linechart")) { 
this.state = 118;
}else {
this.state = 120;
}
break;

case 118:
this.state = 121;
// The chart layout depends on whether slot 1 has an icon. Both chart kinds can be set, but the
// frame subs draw the bar chart and then skip the line chart.
_calclinechart((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("linechart")),_notifymap.ContainsKey("icon"));
break;

case 120:
this.state = 121;
_linechart.Clear();
break;

case 121:
this.state = 126;
if (_notifymap.ContainsKey("barchart")) { 
this.state = 123;
}else {
this.state = 125;
}
break;

case 123:
this.state = 126;
_calcbarchart((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("barchart")),_notifymap.ContainsKey("icon"));
break;

case 125:
this.state = 126;
_barchart.Clear();
break;

case 126:
this.state = 137;
if (_notifymap.ContainsKey("speed")) { 
this.state = 128;
}else {
this.state = 130;
}
break;

case 128:
this.state = 137;
// Speed sets both the scroll interval and the renderer speed. Without it the interval comes from
// ScrollSpeed and _speed is 100 for animations, 400 for falling text, and otherwise keeps its
// value (0 after computeNextNotify).
_scrolltimer.setInterval(BA.ObjectToLongNumber(_notifymap.Get("speed")));
_speed = (int) (BA.ObjectToNumber(_notifymap.Get("speed")));
break;

case 130:
this.state = 131;
_scrolltimer.setInterval(BA.ObjectToLongNumber(_settings._get("ScrollSpeed")));
break;

case 131:
this.state = 136;
if (_isanimation) { 
this.state = 133;
}else if (_isfallingtext) { 
this.state = 135;
}
break;

case 133:
this.state = 136;
_speed = 100;
break;

case 135:
this.state = 136;
_speed = 400;
break;

case 136:
this.state = 137;
break;

case 137:
this.state = 142;
if (_notifymap.ContainsKey("rainbow")) { 
this.state = 139;
}else {
this.state = 141;
}
break;

case 139:
this.state = 142;
_rainbow = BA.ObjectToBoolean(_notifymap.Get("rainbow"));
break;

case 141:
this.state = 142;
_rainbow = false;
break;

case 142:
this.state = 153;
if (_notifymap.ContainsKey("frame")) { 
this.state = 144;
}else {
this.state = 152;
}
break;

case 144:
this.state = 145;
_withframe = BA.ObjectToBoolean(_notifymap.Get("frame"));
break;

case 145:
this.state = 150;
if (_notifymap.ContainsKey("frameColor")) { 
this.state = 147;
}else {
this.state = 149;
}
break;

case 147:
this.state = 150;
_c = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("frameColor"));
// Only the first three elements are read as R, G, B; a list with fewer throws and ends in step
// 378.
_framecolor = new int[]{(int) (BA.ObjectToNumber(_c.Get(0))),(int) (BA.ObjectToNumber(_c.Get(1))),(int) (BA.ObjectToNumber(_c.Get(2)))};
break;

case 149:
this.state = 150;
// The default frame colour is the matrix text colour; without a frame it is reset to white.
_framecolor = _matrix._textcolor;
break;

case 150:
this.state = 153;
break;

case 152:
this.state = 153;
_withframe = false;
_framecolor = new int[]{255,255,255};
break;

case 153:
this.state = 158;
if (_notifymap.ContainsKey("color")) { 
this.state = 155;
}else {
this.state = 157;
}
break;

case 155:
this.state = 158;
_c = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("color"));
_color = new int[]{(int) (BA.ObjectToNumber(_c.Get(0))),(int) (BA.ObjectToNumber(_c.Get(1))),(int) (BA.ObjectToNumber(_c.Get(2)))};
break;

case 157:
this.state = 158;
_color = _matrix._textcolor;
break;

case 158:
this.state = 163;
if (_notifymap.ContainsKey("background")) { 
this.state = 160;
}else {
this.state = 162;
}
break;

case 160:
this.state = 163;
_c = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("background"));
_backgroundcolor = new int[]{(int) (BA.ObjectToNumber(_c.Get(0))),(int) (BA.ObjectToNumber(_c.Get(1))),(int) (BA.ObjectToNumber(_c.Get(2)))};
break;

case 162:
this.state = 163;
// null here means the frame subs skip the background fill.
_backgroundcolor = (int[]) Common.Null;
break;

case 163:
this.state = 166;
if (_notifymap.ContainsKey("duration")) { 
this.state = 165;
}
break;

case 165:
this.state = 166;
// In seconds; 0, set at step 10, makes run use the AppDuration setting.
_duration = (int) (BA.ObjectToNumber(_notifymap.Get("duration")));
break;

case 166:
this.state = 171;
if (_notifymap.ContainsKey("tts")) { 
this.state = 168;
}else {
this.state = 170;
}
break;

case 168:
this.state = 171;
_ttstext = BA.ObjectToString(_notifymap.Get("tts"));
break;

case 170:
this.state = 171;
_ttstext = "";
break;

case 171:
this.state = 197;
if (_notifymap.ContainsKey("yeelight")) { 
this.state = 173;
}else {
this.state = 196;
}
break;

case 173:
this.state = 174;
break;

case 174:
this.state = 194;
// Expected as a two-element list [effect string, repeat integer], each element checked on its own;
// a repeat of 0 makes run skip the light effect. A list of another length leaves both values
// untouched.
if (_notifymap.Get("yeelight") instanceof java.util.List) { 
this.state = 176;
}else {
this.state = 193;
}
break;

case 176:
this.state = 177;
_effect = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("yeelight"));
break;

case 177:
this.state = 191;
if (_effect.getSize()==2) { 
this.state = 179;
}
break;

case 179:
this.state = 180;
break;

case 180:
this.state = 185;
if (_effect.Get(0) instanceof String) { 
this.state = 182;
}else {
this.state = 184;
}
break;

case 182:
this.state = 185;
_yeelighteffect = BA.ObjectToString(_effect.Get(0));
break;

case 184:
this.state = 185;
_yeelightrepeat = 0;
break;

case 185:
this.state = 190;
if (_effect.Get(1) instanceof Integer) { 
this.state = 187;
}else {
this.state = 189;
}
break;

case 187:
this.state = 190;
_yeelightrepeat = (int) (BA.ObjectToNumber(_effect.Get(1)));
break;

case 189:
this.state = 190;
_yeelightrepeat = 0;
break;

case 190:
this.state = 191;
break;

case 191:
this.state = 194;
break;

case 193:
this.state = 194;
_yeelightrepeat = 0;
break;

case 194:
this.state = 197;
break;

case 196:
this.state = 197;
_yeelightrepeat = 0;
break;

case 197:
this.state = 202;
if (_notifymap.ContainsKey("moveIcon")) { 
this.state = 199;
}else {
this.state = 201;
}
break;

case 199:
this.state = 202;
_moveicon = BA.ObjectToBoolean(_notifymap.Get("moveIcon"));
break;

case 201:
this.state = 202;
_moveicon = false;
break;

case 202:
this.state = 207;
if (_notifymap.ContainsKey("repeatIcon")) { 
this.state = 204;
}else {
this.state = 206;
}
break;

case 204:
this.state = 207;
_repeaticon = BA.ObjectToBoolean(_notifymap.Get("repeatIcon"));
break;

case 206:
this.state = 207;
_repeaticon = false;
break;

case 207:
this.state = 238;
if (_notifymap.ContainsKey("icon")) { 
this.state = 209;
}else {
this.state = 237;
}
break;

case 209:
this.state = 210;
break;

case 210:
this.state = 235;
// Icon forms: a number or any string is fetched through icondownloader, which waits and resumes at
// step 382 or 385; a list is a raw bitmap copied into a short array; a map is an inline animation
// with "data" frames and a "tick" interval. Any other type matches no branch, yet step 235 still
// marks slot 1 as existing with its blank placeholder.
if (Common.IsNumber(BA.ObjectToString(_notifymap.Get("icon")))) { 
this.state = 212;
}else if (_notifymap.Get("icon") instanceof java.util.List) { 
this.state = 220;
}else if (_notifymap.Get("icon") instanceof Map.MyMap) { 
this.state = 226;
}else if (_notifymap.Get("icon") instanceof String) { 
this.state = 228;
}
break;

case 212:
this.state = 213;
Common.WaitFor("complete", ba, this, _icondownloader._geticonthread(_notifymap.Get("icon"),_notifyname,Common.Not(_logthis)));
this.state = 382;
return;

case 213:
this.state = 218;
// A returned map with "tick" is an animation: its frames go to _animicon1 and timer 1 runs at that
// interval; otherwise "data" is the static bitmap.
if (_icon.ContainsKey("tick")) { 
this.state = 215;
}else {
this.state = 217;
}
break;

case 215:
this.state = 218;
_icon1isanimated = true;
_animcount1 = 0;
_animicon1 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer1.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer1.setEnabled(true);
break;

case 217:
this.state = 218;
_icon1isanimated = false;
_icon1 = (short[]) _icon.Get("data");
break;

case 218:
this.state = 235;
break;

case 220:
this.state = 221;
_iconroot = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("icon"));
_icondata = new short[_iconroot.getSize()];
break;

case 221:
this.state = 224;
step214 = 1;
limit214 = _iconroot.getSize()-1;
_bm = 0;
this.state = 383;
break;

case 223:
this.state = 384;
_icondata[_bm] = (short) (BA.ObjectToNumber(_iconroot.Get(_bm)));
break;

case 224:
this.state = 235;
_icon1isanimated = false;
_icon1 = _icondata;
break;

case 226:
this.state = 235;
_icon = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notifymap.Get("icon"));
_icon1isanimated = true;
_animcount1 = 0;
_animicon1 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer1.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer1.setEnabled(true);
break;

case 228:
this.state = 229;
Common.WaitFor("complete", ba, this, _icondownloader._geticonthread(_notifymap.Get("icon"),_notifyname,Common.Not(_logthis)));
this.state = 385;
return;

case 229:
this.state = 234;
if (_icon.ContainsKey("tick")) { 
this.state = 231;
}else {
this.state = 233;
}
break;

case 231:
this.state = 234;
_icon1isanimated = true;
_animcount1 = 0;
_animicon1 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer1.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer1.setEnabled(true);
break;

case 233:
this.state = 234;
_icon1isanimated = false;
_icon1 = (short[]) _icon.Get("data");
break;

case 234:
this.state = 235;
break;

case 235:
this.state = 238;
_icon1exists = true;
break;

case 237:
this.state = 238;
_icon1exists = false;
break;

case 238:
this.state = 269;
if (_notifymap.ContainsKey("icon2")) { 
this.state = 240;
}else {
this.state = 268;
}
break;

case 240:
this.state = 241;
break;

case 241:
this.state = 266;
if (Common.IsNumber(BA.ObjectToString(_notifymap.Get("icon2")))) { 
this.state = 243;
}else if (_notifymap.Get("icon2") instanceof java.util.List) { 
this.state = 251;
}else if (_notifymap.Get("icon2") instanceof Map.MyMap) { 
this.state = 257;
}else if (_notifymap.Get("icon2") instanceof String) { 
this.state = 259;
}
break;

case 243:
this.state = 244;
// Slots 2 to 4 follow the same rules as slot 1 but pass the fixed name "notification" to the
// downloader instead of the notification's name.
Common.WaitFor("complete", ba, this, _icondownloader._geticonthread(_notifymap.Get("icon2"),"notification",Common.Not(_logthis)));
this.state = 386;
return;

case 244:
this.state = 249;
if (_icon.ContainsKey("tick")) { 
this.state = 246;
}else {
this.state = 248;
}
break;

case 246:
this.state = 249;
_icon2isanimated = true;
_animcount2 = 0;
_animicon2 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer2.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer2.setEnabled(true);
break;

case 248:
this.state = 249;
_icon2isanimated = false;
_icon2 = (short[]) _icon.Get("data");
break;

case 249:
this.state = 266;
break;

case 251:
this.state = 252;
_iconroot = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("icon2"));
_icondata = new short[_iconroot.getSize()];
break;

case 252:
this.state = 255;
step258 = 1;
limit258 = _iconroot.getSize()-1;
_bm = 0;
this.state = 387;
break;

case 254:
this.state = 388;
_icondata[_bm] = (short) (BA.ObjectToNumber(_iconroot.Get(_bm)));
break;

case 255:
this.state = 266;
_icon2isanimated = false;
_icon2 = _icondata;
break;

case 257:
this.state = 266;
_icon = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notifymap.Get("icon2"));
_icon2isanimated = true;
_animcount2 = 0;
_animicon2 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer2.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer2.setEnabled(true);
break;

case 259:
this.state = 260;
Common.WaitFor("complete", ba, this, _icondownloader._geticonthread(_notifymap.Get("icon2"),"notification",Common.Not(_logthis)));
this.state = 389;
return;

case 260:
this.state = 265;
if (_icon.ContainsKey("tick")) { 
this.state = 262;
}else {
this.state = 264;
}
break;

case 262:
this.state = 265;
_icon2isanimated = true;
_animcount2 = 0;
_animicon2 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer2.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer2.setEnabled(true);
break;

case 264:
this.state = 265;
_icon2isanimated = false;
_icon2 = (short[]) _icon.Get("data");
break;

case 265:
this.state = 266;
break;

case 266:
this.state = 269;
_icon2exists = true;
break;

case 268:
this.state = 269;
_icon2exists = false;
break;

case 269:
this.state = 300;
if (_notifymap.ContainsKey("icon3")) { 
this.state = 271;
}else {
this.state = 299;
}
break;

case 271:
this.state = 272;
break;

case 272:
this.state = 297;
if (Common.IsNumber(BA.ObjectToString(_notifymap.Get("icon3")))) { 
this.state = 274;
}else if (_notifymap.Get("icon3") instanceof java.util.List) { 
this.state = 282;
}else if (_notifymap.Get("icon3") instanceof Map.MyMap) { 
this.state = 288;
}else if (_notifymap.Get("icon3") instanceof String) { 
this.state = 290;
}
break;

case 274:
this.state = 275;
Common.WaitFor("complete", ba, this, _icondownloader._geticonthread(_notifymap.Get("icon3"),"notification",Common.Not(_logthis)));
this.state = 390;
return;

case 275:
this.state = 280;
if (_icon.ContainsKey("tick")) { 
this.state = 277;
}else {
this.state = 279;
}
break;

case 277:
this.state = 280;
_icon3isanimated = true;
_animcount3 = 0;
_animicon3 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer3.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer3.setEnabled(true);
break;

case 279:
this.state = 280;
_icon3isanimated = false;
_icon3 = (short[]) _icon.Get("data");
break;

case 280:
this.state = 297;
break;

case 282:
this.state = 283;
_iconroot = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("icon3"));
_icondata = new short[_iconroot.getSize()];
break;

case 283:
this.state = 286;
step302 = 1;
limit302 = _iconroot.getSize()-1;
_bm = 0;
this.state = 391;
break;

case 285:
this.state = 392;
_icondata[_bm] = (short) (BA.ObjectToNumber(_iconroot.Get(_bm)));
break;

case 286:
this.state = 297;
_icon3isanimated = false;
_icon3 = _icondata;
break;

case 288:
this.state = 297;
_icon = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notifymap.Get("icon3"));
_icon3isanimated = true;
_animcount3 = 0;
_animicon3 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer3.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer3.setEnabled(true);
break;

case 290:
this.state = 291;
Common.WaitFor("complete", ba, this, _icondownloader._geticonthread(_notifymap.Get("icon3"),"notification",Common.Not(_logthis)));
this.state = 393;
return;

case 291:
this.state = 296;
if (_icon.ContainsKey("tick")) { 
this.state = 293;
}else {
this.state = 295;
}
break;

case 293:
this.state = 296;
_icon3isanimated = true;
_animcount3 = 0;
_animicon3 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer3.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer3.setEnabled(true);
break;

case 295:
this.state = 296;
_icon3isanimated = false;
_icon3 = (short[]) _icon.Get("data");
break;

case 296:
this.state = 297;
break;

case 297:
this.state = 300;
_icon3exists = true;
break;

case 299:
this.state = 300;
_icon3exists = false;
break;

case 300:
this.state = 331;
if (_notifymap.ContainsKey("icon4")) { 
this.state = 302;
}else {
this.state = 330;
}
break;

case 302:
this.state = 303;
break;

case 303:
this.state = 328;
if (Common.IsNumber(BA.ObjectToString(_notifymap.Get("icon4")))) { 
this.state = 305;
}else if (_notifymap.Get("icon4") instanceof java.util.List) { 
this.state = 313;
}else if (_notifymap.Get("icon4") instanceof Map.MyMap) { 
this.state = 319;
}else if (_notifymap.Get("icon4") instanceof String) { 
this.state = 321;
}
break;

case 305:
this.state = 306;
Common.WaitFor("complete", ba, this, _icondownloader._geticonthread(_notifymap.Get("icon4"),"notification",Common.Not(_logthis)));
this.state = 394;
return;

case 306:
this.state = 311;
if (_icon.ContainsKey("tick")) { 
this.state = 308;
}else {
this.state = 310;
}
break;

case 308:
this.state = 311;
_icon4isanimated = true;
_animcount4 = 0;
_animicon4 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer4.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer4.setEnabled(true);
break;

case 310:
this.state = 311;
_icon4isanimated = false;
_icon4 = (short[]) _icon.Get("data");
break;

case 311:
this.state = 328;
break;

case 313:
this.state = 314;
_iconroot = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("icon4"));
_icondata = new short[_iconroot.getSize()];
break;

case 314:
this.state = 317;
step346 = 1;
limit346 = _iconroot.getSize()-1;
_bm = 0;
this.state = 395;
break;

case 316:
this.state = 396;
_icondata[_bm] = (short) (BA.ObjectToNumber(_iconroot.Get(_bm)));
break;

case 317:
this.state = 328;
_icon4isanimated = false;
_icon4 = _icondata;
break;

case 319:
this.state = 328;
_icon = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notifymap.Get("icon4"));
_icon4isanimated = true;
_animcount4 = 0;
_animicon4 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer4.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer4.setEnabled(true);
break;

case 321:
this.state = 322;
Common.WaitFor("complete", ba, this, _icondownloader._geticonthread(_notifymap.Get("icon4"),"notification",Common.Not(_logthis)));
this.state = 397;
return;

case 322:
this.state = 327;
if (_icon.ContainsKey("tick")) { 
this.state = 324;
}else {
this.state = 326;
}
break;

case 324:
this.state = 327;
_icon4isanimated = true;
_animcount4 = 0;
_animicon4 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _icon.Get("data"));
_icontimer4.setInterval(BA.ObjectToLongNumber(_icon.Get("tick")));
_icontimer4.setEnabled(true);
break;

case 326:
this.state = 327;
_icon4isanimated = false;
_icon4 = (short[]) _icon.Get("data");
break;

case 327:
this.state = 328;
break;

case 328:
this.state = 331;
_icon4exists = true;
break;

case 330:
this.state = 331;
_icon4exists = false;
break;

case 331:
this.state = 358;
if (_notifymap.ContainsKey("progress")) { 
this.state = 333;
}else {
this.state = 357;
}
break;

case 333:
this.state = 334;
break;

case 334:
this.state = 355;
if (Common.IsNumber(BA.ObjectToString(_notifymap.Get("progress")))) { 
this.state = 336;
}else {
this.state = 354;
}
break;

case 336:
this.state = 337;
// Capped at 100 here and scaled to pixels at step 349 or 351.
_progress = (int) (Common.Min(BA.ObjectToNumber(_notifymap.Get("progress")),100.0));
break;

case 337:
this.state = 342;
if (_notifymap.ContainsKey("progressColor")) { 
this.state = 339;
}else {
this.state = 341;
}
break;

case 339:
this.state = 342;
_c = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("progressColor"));
_progresscolor = new int[]{(int) (BA.ObjectToNumber(_c.Get(0))),(int) (BA.ObjectToNumber(_c.Get(1))),(int) (BA.ObjectToNumber(_c.Get(2)))};
break;

case 341:
this.state = 342;
_progresscolor = new int[]{255,255,255};
break;

case 342:
this.state = 347;
if (_notifymap.ContainsKey("progressBackground")) { 
this.state = 344;
}else {
this.state = 346;
}
break;

case 344:
this.state = 347;
_c = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _notifymap.Get("progressBackground"));
_progressbackground = new int[]{(int) (BA.ObjectToNumber(_c.Get(0))),(int) (BA.ObjectToNumber(_c.Get(1))),(int) (BA.ObjectToNumber(_c.Get(2)))};
break;

case 346:
this.state = 347;
_progressbackground = (int[]) Common.Null;
break;

case 347:
this.state = 352;
if (_icon1exists) { 
this.state = 349;
}else {
this.state = 351;
}
break;

case 349:
this.state = 352;
// scale 0..100 to the bar width next to the icon
_progress = (int) (Common.Min(_progress,100)/(100.0/(_main._matrixwidth-11)));
break;

case 351:
this.state = 352;
// Without an icon the track spans width-2 pixels: width 32 gives 100/30 = 3.33 per pixel, so 50
// becomes 15 and fills x 1 to 16.
_progress = (int) (Common.Min(_progress,100)/(100.0/(_main._matrixwidth-2)));
break;

case 352:
this.state = 355;
break;

case 354:
this.state = 355;
// A non-numeric progress value hides the bar, as a missing key does at step 357.
_progress = -1;
_progresscolor = new int[]{255,0,0};
break;

case 355:
this.state = 358;
break;

case 357:
this.state = 358;
_progress = -1;
_progresscolor = new int[]{255,0,0};
break;

case 358:
this.state = 361;
if (_notifymap.ContainsKey("icon2") || _notifymap.ContainsKey("icon3") || _notifymap.ContainsKey("icon4")) { 
this.state = 360;
}
break;

case 360:
this.state = 361;
_moveicon = false;
_texttoscroll = "";
_textlength = 0;
_hideicon = false;
break;

case 361:
this.state = 376;
if (_notifymap.ContainsKey("repeat")) { 
this.state = 363;
}else {
this.state = 375;
}
break;

case 363:
this.state = 364;
break;

case 364:
this.state = 367;
// repeat 0 runs uncounted (-1) and returns at once: short text is centred and the duration timer
// ends the notification.
if (0.0 == BA.ObjectToNumber(_notifymap.Get("repeat"))) { 
this.state = 366;
}
break;

case 366:
this.state = 367;
_wait = false;
_run(-1);
// Returns straight away; run(-1) has already started.
return;

case 367:
this.state = 368;
_repeat = (int) (BA.ObjectToNumber(_notifymap.Get("repeat")));
break;

case 368:
this.state = 373;
// Counted in characters, not pixels: a text of six characters or fewer runs uncounted even with a
// repeat; longer text sets _wait and _counting and ends after _repeat full passes with no duration
// timer.
if (_texttoscroll.length()>6) { 
this.state = 370;
}else {
this.state = 372;
}
break;

case 370:
this.state = 373;
_wait = true;
_counting = true;
_run(_repeat);
break;

case 372:
this.state = 373;
_wait = false;
_run(-1);
break;

case 373:
this.state = 376;
break;

case 375:
this.state = 376;
_wait = false;
_run(-1);
break;

case 376:
this.state = 379;
break;

case 378:
this.state = 379;
this.catchState = 0;
_j = new JSONParser.JSONGenerator();
_j.Initialize(_notifymap);
// Logs the error with the serialized map and ends the notification as if its time had run out, so
// the display moves on.
_logger._writecritical("Error while reading notification-API Command (ShowApp):\n        "+BA.ObjectToString(Common.LastException(ba))+"\n"+"         Data:"+_j.ToString());
_externappduration_tick();
break;

case 379:
this.state = -1;
this.catchState = 0;
break;

case 380:
this.state = 71;
if (index55 < groupLen55) { 
this.state = 70;
_m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group55.Get(index55));
}
break;

case 381:
this.state = 380;
index55++;
break;

case 382:
this.state = 213;
_icon = (Map) result[0];
break;

case 383:
this.state = 224;
if ((step214 > 0 && _bm <= limit214) || (step214 < 0 && _bm >= limit214)) { 
this.state = 223;
}
break;

case 384:
this.state = 383;
_bm = 0 + _bm + step214;
break;

case 385:
this.state = 229;
_icon = (Map) result[0];
break;

case 386:
this.state = 244;
_icon = (Map) result[0];
break;

case 387:
this.state = 255;
if ((step258 > 0 && _bm <= limit258) || (step258 < 0 && _bm >= limit258)) { 
this.state = 254;
}
break;

case 388:
this.state = 387;
_bm = 0 + _bm + step258;
break;

case 389:
this.state = 260;
_icon = (Map) result[0];
break;

case 390:
this.state = 275;
_icon = (Map) result[0];
break;

case 391:
this.state = 286;
if ((step302 > 0 && _bm <= limit302) || (step302 < 0 && _bm >= limit302)) { 
this.state = 285;
}
break;

case 392:
this.state = 391;
_bm = 0 + _bm + step302;
break;

case 393:
this.state = 291;
_icon = (Map) result[0];
break;

case 394:
this.state = 306;
_icon = (Map) result[0];
break;

case 395:
this.state = 317;
if ((step346 > 0 && _bm <= limit346) || (step346 < 0 && _bm >= limit346)) { 
this.state = 316;
}
break;

case 396:
this.state = 395;
_bm = 0 + _bm + step346;
break;

case 397:
this.state = 322;
_icon = (Map) result[0];
break;

default:
break;
            }
        }
    }
catch (Exception e) {
// Exceptions before catchState is set (step 17) are rethrown; later ones jump to catchState with
// the exception stored in ba.
if (this.catchState == 0) {
throw e;
}
this.state = this.catchState;
ba.setLastException(e);
}
}
}
}
/**
 * Shows the head of the app loop and removes it; an empty loop does nothing. The map is read
 * before RemoveAt, and showApp runs up to its first wait before the removal.
 */
public static String  _startnextapp() throws Exception{
if (_notificationlist.getSize()>0) { 
_showapp((Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _notificationlist.Get(0)));
_notificationlist.RemoveAt(0);
_applistsize = _notificationlist.getSize();
 };
return "";
}
/**
 * Stops all six timers and the falling-text renderer, restores the Volume setting if a
 * notification changed it, and clears the busy flag.
 */
public static String  _stop() throws Exception{
if (_volumechanged) { 
_matrix._volumemp3((int) (BA.ObjectToNumber(_settings._get("Volume"))));
_volumechanged = false;};
_ispocessing = false;
_scrolltimer.setEnabled(false);
_externapptimer.setEnabled(false);
_icontimer1.setEnabled(false);
_icontimer2.setEnabled(false);
_icontimer3.setEnabled(false);
_icontimer4.setEnabled(false);
_fallingtext._stop();
return "";
}
/**
 * Draws one frame of the plain text mode and returns a wrapper whose result is true; run passes
 * its name to matrix._switchapp.
 */
public static Common.ResumableSubWrapper  _tickone() throws Exception{
ResumableSub_tickOne rsub = new ResumableSub_tickOne(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Same frame layout as scrolltext_tick with these differences: no rainbow colouring and no frame,
 * a scroll-or-centre threshold of a fixed text length of 24 instead of width-8, and a moving icon
 * that hides for good once off-screen, whatever repeatIcon says. A finished pass still ends the
 * notification through externAppDuration_tick.
 */
public static class ResumableSub_tickOne extends BA.ResumableSub {
public ResumableSub_tickOne(notification parent) {
this.parent = parent;
}
notification parent;
boolean _finish = false;
Map _datapoint = null;
int _i = 0;
BA.IterableList group7;
int index7;
int groupLen7;
int step13;
int limit13;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_matrix._clear();
_finish = false;
break;

case 1:
this.state = 4;
if (_backgroundcolor != null) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
_matrix._fill(_backgroundcolor);
break;

case 4:
this.state = 79;
if (_barchart.getSize()>0) { 
this.state = 6;
}else if (_linechart.getSize()>0) { 
this.state = 12;
}else {
this.state = 18;
}
break;

case 6:
this.state = 7;
break;

case 7:
this.state = 10;
_datapoint = new Map();
group7 = _barchart;
index7 = 0;
groupLen7 = group7.getSize();
this.state = 140;
break;

case 9:
this.state = 141;
_matrix._drawfilledrect((int) (BA.ObjectToNumber(_datapoint.Get("x"))),(int) (8.0-BA.ObjectToNumber(_datapoint.Get("val"))),(int) (BA.ObjectToNumber(_datapoint.Get("w"))),(int) (Common.Min(BA.ObjectToNumber(_datapoint.Get("val")),8.0)),_color);
break;

case 10:
this.state = 79;
break;

case 12:
this.state = 13;
_lastx = _firstx;
_lasty = 8-_firsty;
break;

case 13:
this.state = 16;
step13 = 1;
limit13 = _linechart.getSize()-1;
_i = 0;
this.state = 142;
break;

case 15:
this.state = 143;
_datapoint = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _linechart.Get(_i));
_matrix._drawline(_lastx,_lasty,(int) (BA.ObjectToNumber(_datapoint.Get("x"))),(int) (8.0-BA.ObjectToNumber(_datapoint.Get("val"))),_color);
_lastx = (int) (BA.ObjectToNumber(_datapoint.Get("x")));
_lasty = (int) (8.0-BA.ObjectToNumber(_datapoint.Get("val")));
break;

case 16:
this.state = 79;
break;

case 18:
this.state = 19;
break;

case 19:
this.state = 78;
// Counted scrolling as in scrolltext_tick: a pass ends past -textlength and the count, or _wait
// without _counting, finishes it.
if (_scrollcount!=-1) { 
this.state = 21;
}else {
this.state = 39;
}
break;

case 21:
this.state = 22;
_matrix._drawtext(_texttoscroll,_scrollposition,1,_color,_multicolor);
_scrollposition--;
break;

case 22:
this.state = 37;
if (_scrollposition<0-_textlength) { 
this.state = 24;
}
break;

case 24:
this.state = 25;
_scrollsdone++;
break;

case 25:
this.state = 36;
if (_scrollsdone==_scrollcount) { 
this.state = 27;
}else {
this.state = 29;
}
break;

case 27:
this.state = 36;
_finish = true;
break;

case 29:
this.state = 30;
break;

case 30:
this.state = 35;
if (_wait && Common.Not(_counting)) { 
this.state = 32;
}else {
this.state = 34;
}
break;

case 32:
this.state = 35;
_finish = true;
break;

case 34:
this.state = 35;
_scrollposition = _main._matrixwidth;
break;

case 35:
this.state = 36;
break;

case 36:
this.state = 37;
break;

case 37:
this.state = 78;
break;

case 39:
this.state = 40;
break;

case 40:
this.state = 77;
if (_icon1.length>2) { 
this.state = 42;
}else {
this.state = 60;
}
break;

case 42:
this.state = 43;
break;

case 43:
this.state = 58;
// A fixed 24 here, which matches scrolltext_tick's width-8 only on a matrix 32 wide.
if (_textlength>24) { 
this.state = 45;
}else {
this.state = 57;
}
break;

case 45:
this.state = 46;
_matrix._drawtext(_texttoscroll,_scrollposition,1,_color,_multicolor);
_scrollposition--;
break;

case 46:
this.state = 55;
if (_scrollposition<0-_textlength) { 
this.state = 48;
}
break;

case 48:
this.state = 49;
break;

case 49:
this.state = 54;
if (_wait) { 
this.state = 51;
}else {
this.state = 53;
}
break;

case 51:
this.state = 54;
_finish = true;
break;

case 53:
this.state = 54;
_scrollposition = _main._matrixwidth;
break;

case 54:
this.state = 55;
break;

case 55:
this.state = 58;
break;

case 57:
this.state = 58;
_matrix._drawtext(_texttoscroll,(int) (_main._matrixwidth/2.0-_textlength/2.0+4.0),1,_color,_multicolor);
break;

case 58:
this.state = 77;
break;

case 60:
this.state = 61;
break;

case 61:
this.state = 76;
if (_textlength>24) { 
this.state = 63;
}else {
this.state = 75;
}
break;

case 63:
this.state = 64;
_matrix._drawtext(_texttoscroll,_scrollposition,1,_color,_multicolor);
_scrollposition--;
break;

case 64:
this.state = 73;
if (_scrollposition<0-_textlength) { 
this.state = 66;
}
break;

case 66:
this.state = 67;
break;

case 67:
this.state = 72;
if (_wait) { 
this.state = 69;
}else {
this.state = 71;
}
break;

case 69:
this.state = 72;
_finish = true;
break;

case 71:
this.state = 72;
_scrollposition = _main._matrixwidth;
break;

case 72:
this.state = 73;
break;

case 73:
this.state = 76;
break;

case 75:
this.state = 76;
_matrix._drawtext(_texttoscroll,(int) ((_main._matrixwidth-_textlength)/2.0),1,_color,_multicolor);
break;

case 76:
this.state = 77;
break;

case 77:
this.state = 78;
break;

case 78:
this.state = 79;
break;

case 79:
this.state = 105;
if (_icon1.length>2) { 
this.state = 81;
}
break;

case 81:
this.state = 82;
break;

case 82:
this.state = 104;
if (_moveicon) { 
this.state = 84;
}else {
this.state = 103;
}
break;

case 84:
this.state = 85;
break;

case 85:
this.state = 101;
if (!_hideicon) { 
this.state = 87;
}
break;

case 87:
this.state = 88;
break;

case 88:
this.state = 100;
if (_scrollposition>9) { 
this.state = 90;
}else {
this.state = 92;
}
break;

case 90:
this.state = 100;
_matrix._drawbmp(0,0,_icon1,8,8);
break;

case 92:
this.state = 93;
break;

case 93:
this.state = 96;
if (_scrollposition>-8) { 
this.state = 95;
}
break;

case 95:
this.state = 96;
_matrix._drawbmp(_scrollposition-9,0,_icon1,8,8);
break;

case 96:
this.state = 99;
if (_scrollposition<-8) { 
this.state = 98;
}
break;

case 98:
this.state = 99;
// Once off-screen the icon stays hidden; repeatIcon is not read in this sub.
_hideicon = true;
break;

case 99:
this.state = 100;
break;

case 100:
this.state = 101;
break;

case 101:
this.state = 104;
break;

case 103:
this.state = 104;
_matrix._drawbmp(0,0,_icon1,8,8);
break;

case 104:
this.state = 105;
break;

case 105:
this.state = 108;
if (_icon2.length>2) { 
this.state = 107;
}
break;

case 107:
this.state = 108;
_matrix._drawbmp(8,0,_icon2,8,8);
break;

case 108:
this.state = 111;
if (_icon3.length>2) { 
this.state = 110;
}
break;

case 110:
this.state = 111;
_matrix._drawbmp(16,0,_icon3,8,8);
break;

case 111:
this.state = 114;
if (_icon4.length>2) { 
this.state = 113;
}
break;

case 113:
this.state = 114;
_matrix._drawbmp(24,0,_icon4,8,8);
break;

case 114:
this.state = 135;
if (_progress>-1) { 
this.state = 116;
}
break;

case 116:
this.state = 117;
break;

case 117:
this.state = 134;
if (_icon1exists) { 
this.state = 119;
}else {
this.state = 127;
}
break;

case 119:
this.state = 120;
break;

case 120:
this.state = 125;
if (_progressbackground != null) { 
this.state = 122;
}else {
this.state = 124;
}
break;

case 122:
this.state = 125;
_matrix._drawline(9,7,_main._matrixwidth-2,7,_progressbackground);
_matrix._drawline(9,7,(int) (Common.Min(_progress+9,_main._matrixwidth-2)),7,_progresscolor);
break;

case 124:
this.state = 125;
_matrix._drawline(9,7,(int) (Common.Min(_progress+9,_main._matrixwidth-2)),7,_progresscolor);
break;

case 125:
this.state = 134;
break;

case 127:
this.state = 128;
break;

case 128:
this.state = 133;
if (_progressbackground != null) { 
this.state = 130;
}else {
this.state = 132;
}
break;

case 130:
this.state = 133;
_matrix._drawline(1,7,_main._matrixwidth-2,7,_progressbackground);
_matrix._drawline(1,7,(int) (Common.Min(_progress+1,_main._matrixwidth-2)),7,_progresscolor);
break;

case 132:
this.state = 133;
_matrix._drawline(1,7,(int) (Common.Min(_progress+1,_main._matrixwidth-2)),7,_progresscolor);
break;

case 133:
this.state = 134;
break;

case 134:
this.state = 135;
break;

case 135:
this.state = 136;
_matrix._show();
break;

case 136:
this.state = 139;
if (_finish) { 
this.state = 138;
}
break;

case 138:
this.state = 139;
// A finished pass ends the notification in the same frame, just as in scrolltext_tick.
_externappduration_tick();
break;

case 139:
this.state = -1;
Common.ReturnFromResumableSub(this, true);
return;

case 140:
this.state = 10;
if (index7 < groupLen7) { 
this.state = 9;
_datapoint = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group7.Get(index7));
}
break;

case 141:
this.state = 140;
index7++;
break;

case 142:
this.state = 16;
if ((step13 > 0 && _i <= limit13) || (step13 < 0 && _i >= limit13)) { 
this.state = 15;
}
break;

case 143:
this.state = 142;
_i = 0 + _i + step13;
break;

default:
break;
            }
        }
    }
}
}
