/*
 * Runs a countdown that, when it expires, takes over the matrix display with a blinking text
 * alarm. _settimer reads the length and the optional colour, count, text and sound from a command
 * map and starts _tim. When _tim fires, _timer_tick pauses main and notification output, stops
 * drawing and animations, and starts the one-second _alarm timer. Each _alarm_tick swaps
 * foreground and background colours and, after count+1 frames, stops the alarm and hands the
 * display back to the active app. _stoptimer cancels both timers at any point, and all state lives
 * in static fields created by _process_globals.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class timerapp {
	public static timerapp mostCurrent = new timerapp();
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.timerapp", null);
	static {
		ba.loadHtSubs(timerapp.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
		    ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.timerapp", ba);
        }
	}
	public static Class<?> getObject() {
		return timerapp.class;
	}

public static anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Countdown timer; its event name "timer" routes ticks to _timer_tick.
 */
public static anywheresoftware.b4a.objects.Timer _tim = null;
/**
 * One-second blink timer; its event name "alarm" routes ticks to _alarm_tick.
 */
public static anywheresoftware.b4a.objects.Timer _alarm = null;
/**
 * Selects the colour phase of the next frame and is flipped on every alarm tick.
 */
public static boolean _switch = false;
/**
 * RGB values; _alarm_tick reads indices 0 to 2, so the list needs at least three entries.
 */
public static anywheresoftware.b4a.objects.collections.List _color = null;
public static String _text = "";
public static int _soundfile = 0;
/**
 * The alarm ends once _alarmcount exceeds this, so a count of 5 shows 6 frames.
 */
public static int _count = 0;
/**
 * Frames drawn since the last reset. Only _timer_tick and _process_globals reset it, so it stays
 * above zero after any alarm has run.
 */
public static int _alarmcount = 0;
/**
 * Set true on every alarm frame and false when the alarm ends or _stoptimer runs.
 */
public static boolean _timerrunning = false;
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
public static de.lannefen.tts _tts = null;
public static de.lannefen.weathermodule _weathermodule = null;
public static de.lannefen.webserver _webserver = null;
public static de.lannefen.webutils _webutils = null;
public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
public static de.lannefen.b4xcollections _b4xcollections = null;
public static String  _alarm_tick() throws Exception{
_timerrunning = anywheresoftware.b4a.keywords.Common.True;
// alternates between inverted and normal colours on each tick
if (_switch) { 
_matrix._fill(new int[]{(int) (BA.ObjectToNumber(_color.Get((int) (0)))),(int) (BA.ObjectToNumber(_color.Get((int) (1)))),(int) (BA.ObjectToNumber(_color.Get((int) (2))))});
// x = (matrix width - chars*4)/2 centres the text at 4 pixels per character; a width of 32 and
// "TIMER" give (32-20)/2 = 6.
_matrix._drawtext(_text,(int) (((_main._matrixwidth /*int*/ -_text.length()*4)/(double)2)),(int) (1),new int[]{(int) (0),(int) (0),(int) (0)},anywheresoftware.b4a.keywords.Common.False);
 }else {
_matrix._fill(new int[]{(int) (0),(int) (0),(int) (0)});
_matrix._drawtext(_text,(int) (((_main._matrixwidth /*int*/ -_text.length()*4)/(double)2)),(int) (1),new int[]{(int) (BA.ObjectToNumber(_color.Get((int) (0)))),(int) (BA.ObjectToNumber(_color.Get((int) (1)))),(int) (BA.ObjectToNumber(_color.Get((int) (2))))},anywheresoftware.b4a.keywords.Common.False);
 };
_matrix._show();
_switch = anywheresoftware.b4a.keywords.Common.Not(_switch);
_alarmcount = (int) (_alarmcount+1);
// With a count of 5, frames 1 to 6 are drawn and the sixth frame ends the alarm.
if (_alarmcount>_count) { 
_alarm.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_timerrunning = anywheresoftware.b4a.keywords.Common.False;
// Returns the display to _main._activeapp and resumes notification output.
_main._changeapp(_main._activeapp /*int*/ ,"",anywheresoftware.b4a.keywords.Common.False);
_notification._pause(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
public static String  _process_globals() throws Exception{
_tim = new anywheresoftware.b4a.objects.Timer();
_alarm = new anywheresoftware.b4a.objects.Timer();
_switch = false;
_color = new anywheresoftware.b4a.objects.collections.List();
_text = "";
_soundfile = 0;
_count = 0;
_alarmcount = 0;
_timerrunning = false;
return "";
}
/**
 * Returns true only when the timer string has the right format and _tim was started. A bad format
 * returns false without touching _tim, and an exception is logged and also returns false.
 */
public static boolean  _settimer(anywheresoftware.b4a.objects.collections.Map _command) throws Exception{
String _time = "";
anywheresoftware.b4a.objects.collections.List _ts = null;
int _s = 0;
// Resets the colour list so the previous run's colour does not carry over.
try { _color.Initialize();
_time = BA.ObjectToString(_command.Get((Object)("timer")));
if (_command.ContainsKey((Object)("color"))) { 
// The command's color value becomes the colour list, so it must be a java.util.List.
_color = (anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_command.Get((Object)("color"))));
 }else {
// With no color given, the default is red: 255, 0, 0.
_color.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new int[]{(int) (255),(int) (0),(int) (0)}));
 };
if (_command.ContainsKey((Object)("count"))) { 
_count = (int) (BA.ObjectToNumber(_command.Get((Object)("count"))));
 }else {
_count = (int) (5);
 };
if (_command.ContainsKey((Object)("text"))) { 
_text = BA.ObjectToString(_command.Get((Object)("text")));
 }else {
_text = "TIMER";
 };
if (_command.ContainsKey((Object)("soundfile"))) { 
_soundfile = (int) (BA.ObjectToNumber(_command.Get((Object)("soundfile"))));
 }else {
_soundfile = (int) (0);
 };
// expects "hh:mm:ss"
if (anywheresoftware.b4a.keywords.Common.Regex.IsMatch("[0-9]{2}:[0-9]{2}:[0-9]{2}",_time)) { 
// The regex checks only digit counts, not ranges: "01:30:05" gives 3600+1800+5 = 5405 s, and
// "00:99:00" gives 5940 s.
_ts = new anywheresoftware.b4a.objects.collections.List();
_ts = anywheresoftware.b4a.keywords.Common.ArrayToList(anywheresoftware.b4a.keywords.Common.Regex.Split(":",_time));
_s = (int) (BA.ObjectToNumber(_ts.Get((int) (0)))*3600+BA.ObjectToNumber(_ts.Get((int) (1)))*60+BA.ObjectToNumber(_ts.Get((int) (2))));
// The timer interval is in milliseconds, so 5405 s becomes 5405000.
_tim.Initialize(ba,"timer",(long) (_s*1000));
_tim.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else {
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
 } 
       catch (Exception e14) {
			ba.setLastException(e14);_logger._writecritical("Error in Timer:\n        "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 };
return false;
}
public static String  _showit_tick() throws Exception{
return "";
}
public static String  _stoptimer() throws Exception{
_alarm.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tim.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_timerrunning = anywheresoftware.b4a.keywords.Common.False;
// Main is unpaused only if an alarm has started at some point, because _alarmcount is not reset
// when an alarm ends.
if (_alarmcount>0) { 
_main._pause(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
public static String  _timer_tick() throws Exception{
// Freezes the other outputs so the alarm frames are the only thing drawn.
_main._pause(anywheresoftware.b4a.keywords.Common.True);
_notification._pause(anywheresoftware.b4a.keywords.Common.True);
_notification._stop();
_drawing._stop();
_animationhandler._stop();
_alarmcount = (int) (0);
// Disabling _tim makes the countdown fire only once.
_tim.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_alarm.Initialize(ba,"alarm",(long) (1000));
_alarm.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (_soundfile>0) { 
_matrix._playmp3(_soundfile);
};
// Draws the first frame right away instead of after one second; it counts as frame 1.
_alarm_tick();
return "";
}
}
