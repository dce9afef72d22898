/*
 * Runs a stopwatch app on the LED matrix: starting it optionally loads an icon, waits for any app
 * switch to finish, then shows the elapsed time on every tick of a timer. Icons come from
 * icondownloader as a map; an animated icon is a list of frames that a second timer cycles into
 * _icon, and a static icon is stored directly. _tick_tick draws _icon beside minutes and seconds
 * for the first hour, and hours:minutes:seconds otherwise. _isactive is shared by start, stop and
 * the icon error path, so each of them can end the others' work. _process_globals must run first
 * because it creates the timers and the list that the other methods use.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

public class stopuhr {
    public static stopuhr mostCurrent = new stopuhr();
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.stopuhr", null);

    static {
        ba.loadHtSubs(stopuhr.class);
        // running inside the debug shell
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.stopuhr", ba);
        }
    }

    public static Class<?> getObject() {
        return stopuhr.class;
    }

    /**
     * True from the moment the stopwatch has its icon until it is stopped; startStopuhr refuses to
     * run twice while it is set.
     */
    public static boolean _isactive = false;
    /**
     * Fires the "tick" event that redraws the elapsed time, at the interval given by the
     * ScrollSpeed setting.
     */
    public static Timer _ticktimer = null;
    /**
     * Fires the "iconTimer" event that steps an animated icon to its next frame.
     */
    public static Timer _icontimer = null;
    /**
     * Frames of an animated icon, each a JSON array string of pixel values.
     */
    public static List _iconlist = null;
    /**
     * Index of the next frame to show; it can run past the end and is wrapped on the next frame
     * step.
     */
    public static int _animcount = 0;
    public static boolean _isanimated = false;
    /**
     * Pixel data drawn as an 8x8 bitmap; a length of 1 or less means no icon is drawn.
     */
    public static short[] _icon = null;
    /**
     * Start time in milliseconds from DateTime.getNow, the base for every elapsed-time display.
     */
    public static long _startat = 0L;
    /**
     * Empty body; the "complete" result is taken by the Wait For in startStopuhr, which reads the
     * icon map from the event arguments.
     */
    public static void  _complete(Map _returnicon) throws Exception{
    }
    /**
     * Decodes frame _animcount of _iconlist into a new short array and replaces _icon with it, so
     * the next _tick_tick draws that frame.
     */
    public static String  _icontimer_tick() throws Exception{
        List _ii = null;
        short[] _result = null;
        int _i = 0;
        try {
            JSONParser _parser = new JSONParser();
            // restart the animation after the last frame
            if (_animcount > _iconlist.getSize() - 1) {
                _animcount = 0;
            }
            // Each frame is parsed anew on every step; a frame that is not a JSON array of numbers
            // throws and ends up in the catch below.
            _parser.Initialize(BA.ObjectToString(_iconlist.Get(_animcount)));
            _ii = _parser.NextArray();
            _result = new short[_ii.getSize()];
            int _last = _ii.getSize() - 1;
            for (_i = 0; _i <= _last; _i++) {
                _result[_i] = (short) (int) BA.ObjectToNumber(_ii.Get(_i));
            }
            _icon = _result;
        }
        catch (Exception e) {
            // A bad frame ends the whole stopwatch rather than skipping the frame: both timers
            // stop and _isactive goes false, which also makes startStopuhr quit if it has just
            // rendered this first frame.
            ba.setLastException(e);
            _icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
            _ticktimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
            _isactive = anywheresoftware.b4a.keywords.Common.False;
            logger._writecritical("Error in stopwatch iconrenderer:\n        "
                    + BA.ObjectToString(Common.LastException(ba)));
            // Moves the display on to the app after the current one.
            main._changeapp(main._activeapp + 1, "", anywheresoftware.b4a.keywords.Common.False);
        }
        // Advances on the error path too; after an error the timer is off, so the value only
        // matters for the next start.
        _animcount++;
        return "";
    }
    /**
     * Creates fresh timers, an empty frame list and a zero-length icon; must run before
     * startStopuhr, whose timer and list calls need these objects.
     */
    public static String  _process_globals() throws Exception{
        _isactive = false;
        _ticktimer = new Timer();
        _icontimer = new Timer();
        _iconlist = new List();
        _animcount = 0;
        _isanimated = false;
        _icon = new short[0];
        _startat = 0L;
        return "";
    }
    /**
     * Runs the start sequence as a resumable state machine with a null parent; every parent field
     * used is static, so access through the null reference still reaches the class fields.
     */
    public static void  _startstopuhr(int _iconid) throws Exception{
ResumableSub_startStopuhr rsub = new ResumableSub_startStopuhr(null,_iconid);
rsub.resume(ba, null);
}
/**
 * Each case sets the next state before leaving, and a case that returns resumes at that state when
 * its awaited event arrives; case 27 continues after the icon download and case 28 continues after
 * the app switch.
 */
public static class ResumableSub_startStopuhr extends BA.ResumableSub {
public ResumableSub_startStopuhr(de.lannefen.stopuhr parent,int _iconid) {
this.parent = parent;
this._iconid = _iconid;
}
de.lannefen.stopuhr parent;
int _iconid;
/**
 * Icon result map; keys read are "noIcon", "tick" and "data".
 */
Map _returnicon = null;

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
// If the stopwatch is already running, the sub returns and leaves the running session as it is.
if (parent._isactive==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 3;
}
if (true) break;

case 3:
this.state = 6;
if (true) return ;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 22;
// An icon id of -1 means no icon at all and skips the download.
if (anywheresoftware.b4a.keywords.Common.Not(_iconid==-1)) { 
this.state = 9;
}else {
this.state = 21;
}if (true) break;

case 9:
this.state = 10;
// Waits for icondownloader to raise "complete"; its first argument becomes the map read in case
// 27.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._icondownloader._geticonmain(_iconid,"Stopwatch",anywheresoftware.b4a.keywords.Common.False));
this.state = 27;
return;
case 27:
this.state = 10;
_returnicon = (Map) result[0];
;
// Clears frames left over from an earlier session; the animated branch then replaces the list with
// a new wrapper.
parent._iconlist.Initialize();
if (true) break;

case 10:
this.state = 19;
// With "noIcon" present, _icon keeps whatever it held before, such as the empty array from
// _process_globals.
if (anywheresoftware.b4a.keywords.Common.Not(_returnicon.ContainsKey((Object)("noIcon")))) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
if (true) break;

case 13:
this.state = 18;
if (_returnicon.ContainsKey((Object)("tick"))) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
// animated icon: frames are cycled by the icon timer
this.state = 18;
// The "data" entry is taken as a Java list of frame strings and wrapped without copying its items.
parent._iconlist = (List)(AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_returnicon.Get((Object)("data")))));
// Initialize needs an interval, so it starts at 1000 ms and is then set to the icon's own "tick"
// value.
parent._icontimer.Initialize(ba,"iconTimer",(long)(1000));
parent._icontimer.setInterval(BA.ObjectToLongNumber(_returnicon.Get((Object)("tick"))));
parent._icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// Shows the first frame right away instead of waiting one full tick.
_icontimer_tick();
// _icontimer_tick turns this timer off when a frame fails to parse, and in that case the start is
// abandoned here.
if (parent._icontimer.getEnabled()==anywheresoftware.b4a.keywords.Common.False) {
this.state = -1;
return;
}
parent._isanimated = anywheresoftware.b4a.keywords.Common.True;
 if (true) break;

case 17:
this.state = 18;
// A static icon's "data" is expected to hold a short array already.
parent._icon = (short[])(_returnicon.Get((Object)("data")));
parent._isanimated = anywheresoftware.b4a.keywords.Common.False;
 if (true) break;

case 18:
this.state = 19;
;
 if (true) break;

case 19:
this.state = 22;
;
 if (true) break;

case 21:
this.state = 22;
// A one-element array makes _tick_tick skip the icon and use the hours:minutes:seconds layout.
parent._icon = new short[]{(short)(0)};
 if (true) break;

case 22:
this.state = 23;
;
// Set before the switch wait, so a stop that arrives during the wait is noticed after it.
parent._isactive = anywheresoftware.b4a.keywords.Common.True;
if (true) break;

case 23:
this.state = 26;
// While main is changing apps, the timers are only started once "switchfinish" arrives.
if (parent._main._isswitching==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 25;
}if (true) break;

case 25:
this.state = 26;
anywheresoftware.b4a.keywords.Common.WaitFor("switchfinish", ba, this, null);
this.state = 28;
return;
case 28:
this.state = 26;
// _stopstopuhr ran while this sub was waiting, so nothing is started.
if (parent._isactive==anywheresoftware.b4a.keywords.Common.False) {
this.state = -1;
return;
}
;
if (true) break;

case 26:
this.state = -1;
// Pauses main's own rendering with true and stops notification so that only this app draws until
// it is stopped.
parent._main._pause(anywheresoftware.b4a.keywords.Common.True);
parent._notification._stop();
// Captured only after all waiting, so time spent downloading the icon or switching apps is not
// counted.
parent._startat = DateTime.getNow();
parent._ticktimer.Initialize(ba,"tick",BA.ObjectToLongNumber(parent._settings._get("ScrollSpeed")));
// Sets the time format globally, which affects all later DateTime time formatting in the program.
DateTime.setTimeFormat("HH:mm:ss");
parent._ticktimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
parent._logger._write("Stopwatch started");
 if (true) break;
            }
        }
    }
}
/**
 * Does nothing when the stopwatch is not running, so a repeated stop does not change apps a second
 * time.
 */
public static String  _stopstopuhr() throws Exception{
if (_isactive==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";};
// Clearing _isactive first also ends a startStopuhr that is still waiting for the app switch.
_isactive = anywheresoftware.b4a.keywords.Common.False;
_ticktimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_icontimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_logger._write("Stopwatch aborted");
_main._changeapp(_main._activeapp+1,"",anywheresoftware.b4a.keywords.Common.False);
        return "";
    }
    /**
     * Redraws the full frame each tick from _startat, so a late or skipped tick never builds up
     * drift.
     */
    public static String  _tick_tick() throws Exception{
        String _datetext = "";
        dateutils._period _p = null;
_matrix._clear();
// Example: 754 seconds after the start gives Hours 0, Minutes 12, Seconds 34, shown as "12:34".
_p = _dateutils._periodbetween(_startat,DateTime.getNow());
if (_p.Hours==0) { 
// The icon layout is used only in the first hour; from one hour on the display always switches to
// the wider text without the icon.
if (_icon.length>1) { 
_matrix._drawbmp((int) (0),(int) (0),_icon,(int) (8),(int) (8));
_datetext = anywheresoftware.b4a.keywords.Common.NumberFormat(_p.Minutes,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_p.Seconds,(int) (2),(int) (2));
// x 11 leaves room for the 8-pixel icon at x 0 plus a gap; the text-only layouts start at x 3.
_matrix._drawtext(_datetext,(int) (11),(int) (1),_matrix._textcolor,anywheresoftware.b4a.keywords.Common.False);
 }else {
_datetext = anywheresoftware.b4a.keywords.Common.NumberFormat(_p.Hours,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_p.Minutes,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_p.Seconds,(int) (2),(int) (2));
_matrix._drawtext(_datetext,(int) (3),(int) (1),_matrix._textcolor,anywheresoftware.b4a.keywords.Common.False);
 };
 }else {
_datetext = anywheresoftware.b4a.keywords.Common.NumberFormat(_p.Hours,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_p.Minutes,(int) (2),(int) (2))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_p.Seconds,(int) (2),(int) (2));
_matrix._drawtext(_datetext,(int) (3),(int) (1),_matrix._textcolor,anywheresoftware.b4a.keywords.Common.False);
 };
_matrix._show();
        return "";
    }
    /**
     * Empty body; startStopuhr waits on this event name to learn that main has finished switching
     * apps.
     */
    public static void  _switchfinish() throws Exception{
    }

	/**
	 * Module references left null; the code reaches those modules' static members through these
	 * names, which needs no instance.
	 */
	public static Common __c = null;
	public static dateutils _dateutils = null;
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
	public static de.lannefen.telegrambot _telegrambot = null;
	public static de.lannefen.temporaryapp _temporaryapp = null;
	public static de.lannefen.timerapp _timerapp = null;
	public static de.lannefen.tts _tts = null;
	public static de.lannefen.weathermodule _weathermodule = null;
	public static de.lannefen.webserver _webserver = null;
	public static de.lannefen.webutils _webutils = null;
	public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
	public static de.lannefen.b4xcollections _b4xcollections = null;

}
