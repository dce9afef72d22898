/*
 * Plays a JSON-described animation on the 32x8 matrix. `_init` must run first so the Render timer
 * and the frame list are initialized. `_show` resets the shared playback state and parses the JSON
 * into a list of `short[]` frames plus a timer interval. It stops drawing and notifications,
 * pauses `main` and draws the first frame. It then waits for the matrix dim-up before enabling the
 * timer. Each timer tick calls `_render_tick`, which draws the next frame. After the last frame,
 * it either wraps for another repeat or stops and tells `main` to switch to the next app. A parse
 * failure also switches to the next app and logs the error.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class animationhandler {
	
	public static animationhandler mostCurrent = new animationhandler();
	public static BA ba;
	static {
		ba = new StandardBA("de.lannefen", "de.lannefen.animationhandler", null);
		ba.loadHtSubs(animationhandler.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
		    ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.animationhandler", ba);
		}
	}
	public static Class<?> getObject() {
		return animationhandler.class;
	}
	public static Common __c = null;
	/**
	 * Event name "Render" routes its ticks to `_render_tick`. The interval is replaced by
	 * `_animationspeed` in `_show`.
	 */
	public static Timer _t = null;
	/**
	 * Timer interval in ms, derived from the JSON timing scaled by `_requestedspeed`.
	 */
	public static int _animationspeed = 0;
	public static List _frames = null;
	public static int _currentframe = 0;
	/**
	 * Total number of passes to play. A value of 0 or less plays the frames once.
	 */
	public static int _loops = 0;
	public static int _loopsdone = 0;
	/**
	 * Speed on a scale where 100 keeps the JSON's timing unchanged. Larger values shorten the
	 * interval.
	 */
	public static int _requestedspeed = 0;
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
 * Parses `_s` and appends each frame to `_frames` as a `short[]`. It also sets `_animationspeed`,
 * and sets `_loops` when the draw format carries "repeat". It expects `_show` to have reset both.
 */
public static String  _checkanimationformat(String _s) throws Exception{
JSONParser _j = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.List _animation = null;
anywheresoftware.b4a.objects.collections.Map _frame = null;
anywheresoftware.b4a.objects.collections.List _column = null;
anywheresoftware.b4a.objects.collections.List _data = null;
short[] _rawdata = null;
int _i = 0;
int _i2 = 0;
_j = new JSONParser();
_m = new anywheresoftware.b4a.objects.collections.Map();
_animation = new anywheresoftware.b4a.objects.collections.List();
_frame = new anywheresoftware.b4a.objects.collections.Map();
_column = new anywheresoftware.b4a.objects.collections.List();
_data = new anywheresoftware.b4a.objects.collections.List();
_rawdata = new short[(int) (0)];

try { _j.Initialize(_s);
_m = _j.NextObject();
// "draw" format: list of typed frames; otherwise a plain list of frames with a "tick" speed
if (_m.ContainsKey((Object)("draw"))) { 
// "draw" holds a list of maps with a "type" field. Only "bmp" entries become frames; "wait" may
// set the speed; any other type is skipped.
_animation = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_m.Get((Object)("draw"))));
if (_m.ContainsKey((Object)("repeat"))) { 
// A "repeat" key in the JSON overrides the repeat count passed to `_show`.
_loops = (int) (BA.ObjectToNumber(_m.Get((Object)("repeat"))));};
_frame = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group6 = _animation;
final int groupLen6 = group6.getSize()
;int index6 = 0;
;
for (; index6 < groupLen6;index6++){
_frame = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (Map.MyMap)(group6.Get(index6)));
if (_frame.ContainsKey((Object)("type"))) { 
if (_animationspeed==0 && _frame.Get((Object)("type")).equals((Object)("wait"))) { 
// Only the first "wait" entry counts, because later ones see a non-zero speed. Integer ms*100 is
// divided as a double and then truncated. For example, ms 50 at speed 100 gives 50 ms, and at
// speed 70 gives 5000/70 = 71.4, so 71 ms.
_animationspeed = (int) (((double) ((int) (BA.ObjectToNumber(_frame.Get((Object)("ms"))))*100))/(double)_requestedspeed);
 };
if (_frame.Get((Object)("type")).equals((Object)("bmp"))) { 
_data = new anywheresoftware.b4a.objects.collections.List();
_data = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_frame.Get((Object)("data"))));
_rawdata = new short[_data.getSize()];
;
{
final int step33 = 1;
final int limit33 = (int) (_data.getSize()-1);
_i = (int) (0) ;
for (;(step33 > 0 && _i <= limit33) || (step33 < 0 && _i >= limit33) ;_i = ((int)(0 + _i + step33))  ) {
// Each number is narrowed to a short. The array length matches the "data" list, so frames are not
// checked to be 32x8.
_rawdata[_i] = (short) (BA.ObjectToNumber(_data.Get(_i)));
 }
};
_frames.Add((Object)(_rawdata));
 };
 };
 }
};
 }else {
// In the plain format, each element of "data" is itself a list of pixel values forming one frame.
_data = new anywheresoftware.b4a.objects.collections.List();
_data = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_m.Get((Object)("data"))));
{
final int step47 = 1;
final int limit47 = (int) (_data.getSize()-1);
_i = (int) (0) ;
for (;(step47 > 0 && _i <= limit47) || (step47 < 0 && _i >= limit47) ;_i = ((int)(0 + _i + step47))  ) {
_column = new anywheresoftware.b4a.objects.collections.List();
_column = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_data.Get(_i)));
_rawdata = new short[_column.getSize()];
;
{
final int step50 = 1;
final int limit50 = (int) (_column.getSize()-1);
_i2 = (int) (0) ;
for (;(step50 > 0 && _i2 <= limit50) || (step50 < 0 && _i2 >= limit50) ;_i2 = ((int)(0 + _i2 + step50))  ) {
_rawdata[_i2] = (short) (BA.ObjectToNumber(_column.Get(_i2)));
 }
};
_frames.Add((Object)(_rawdata));
 }
};
// The "tick" value is scaled like a "wait" ms. For example, tick 33 at speed 200 gives 3300/200 =
// 16.5, so 16 ms.
_animationspeed = (int) (((double) ((int) (BA.ObjectToNumber(_m.Get((Object)("tick"))))*100))/(double)_requestedspeed);
 };
 } 
       catch (Exception e88) {
			ba.setLastException(e88);
// On any parse failure, playback is handed to the next app before logging. `_show` still continues
// with whatever frames were added before the error.
_main._changeapp((int) (_main._activeapp+1),"",false);
_logger._writecritical(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 };
return "";
}
public static String  _init() throws Exception{
_t.Initialize(ba,"Render",(long) (1000));
// `_frames` must be initialized here before `_show` calls `Clear` or `Add` on it.
_frames.Initialize();
return "";
}
public static String  _process_globals() throws Exception{
_t = new anywheresoftware.b4a.objects.Timer();
_animationspeed = 0;
_frames = new anywheresoftware.b4a.objects.collections.List();
_currentframe = 0;
_loops = 0;
_loopsdone = 0;
_requestedspeed = 0;
return "";
}
public static String  _render_tick() throws Exception{
short[] _screen = null;
// Runs once the index has passed the last frame. For example, with 3 frames and `_loops` 2, it
// shows f0 f1 f2, wraps with `_loopsdone` 1, shows f0 f1 f2 again, then wraps with `_loopsdone` 2
// and stops. An empty frame list stops on the first tick.
if (_currentframe>_frames.getSize()-1) { 
if (_loops>0 && _frames.getSize()>0) { 
_currentframe = (int) (0);
_loopsdone = (int) (_loopsdone+1);
if (_loopsdone==_loops) { 
_stop();
// After the final pass the timer is stopped and `main` moves to the next app index. The early
// return keeps a frame from being drawn past the end.
_main._changeapp((int) (_main._activeapp+1),"",false);
if (true) return "";
 };
 }else {
_stop();
_main._changeapp((int) (_main._activeapp+1),"",false);
if (true) return "";
 };
 };
_screen = new short[(int) (0)];
;
_screen = (short[])(_frames.Get(_currentframe));
_matrix._clear();
// Each frame is drawn as a 32-wide, 8-high bitmap at the top-left corner, replacing the cleared
// screen.
_matrix._drawbmp((int) (0),(int) (0),_screen,(int) (32),(int) (8));
_matrix._show();
// Advancing after drawing means the end check on the next tick sees an index equal to the size.
_currentframe = (int) (_currentframe+1);
return "";
}
/**
 * The resumable sub gets a null parent. All the state it touches is static, so access through
 * `parent` still reaches the module fields.
 */
public static void  _show(String _datastring,int _repeat,int _speed) throws Exception{
ResumableSub_show rsub = new ResumableSub_show(null,_datastring,_repeat,_speed);
rsub.resume(ba, null);
}
public static class ResumableSub_show extends BA.ResumableSub {
public ResumableSub_show(de.lannefen.animationhandler parent,String _datastring,int _repeat,int _speed) {
this.parent = parent;
this._datastring = _datastring;
this._repeat = _repeat;
this._speed = _speed;
}
de.lannefen.animationhandler parent;
String _datastring;
int _repeat;
int _speed;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
// Playback state is reset before parsing, because `_checkanimationformat` only fills the first
// speed while the speed is 0 and only appends frames.
parent._currentframe = (int) (0);
parent._animationspeed = (int) (0);
parent._loopsdone = (int) (0);
parent._loops = _repeat;
parent._frames.Clear();
parent._requestedspeed = _speed;
parent._checkanimationformat(_datastring);
// The timer is disabled before the new interval is set, so no tick runs against a half-updated
// state.
parent._t.setEnabled(anywheresoftware.b4a.keywords.Common.False);
parent._t.setInterval((long) (parent._animationspeed));
// The other display users are stopped and `main` is paused so nothing else draws over the
// animation.
parent._drawing._stop();
parent._notification._stop();
parent._main._pause(anywheresoftware.b4a.keywords.Common.True);
// Frame 0 is drawn now, so it is visible during the dim-up. The first timer tick then shows frame
// 1.
parent._render_tick();
// Suspends until the matrix reports "complete" for the dim-up, then resumes at state 1.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._matrix._dimup());
this.state = 1;
return;
case 1:
this.state = -1;
;
parent._t.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (true) break;

            }
        }
    }
}
public static void  _complete() throws Exception{
}
public static String  _stop() throws Exception{
// Only disables the timer. Frames and counters remain until the next `_show` resets them.
_t.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
}
