/*
 * Drives a display reached either over a USB serial link or through a message broker started in
 * this process, by encoding drawing, brightness, sound and control commands as small byte frames.
 * Each encoder appends a leading code byte and its arguments to the shared _data builder and hands
 * the bytes to _sendtomatrix, which picks the transport from _usb. _initialize and _connect open
 * the link; replies arrive through _astream_newdata or _display_messagearrived and end in
 * _msgfrommatrix, which records liveness and decodes JSON info, gestures, log lines and button
 * events. Timers poll for info every 5000 ms, treat more than ten seconds of silence as a lost
 * link, retry serial probing and ping over the broker. Transition routines such as _switchapp,
 * _fade and the dim ramps pause between frames, share the static state and hold _lock so automatic
 * brightness stays out of a running ramp.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class matrix {
    /**
     * Every field of this class is static, so reading a field through this shared instance reads
     * the same value as reading it directly.
     */
    public static matrix mostCurrent = new matrix();
    public static anywheresoftware.b4a.BA ba;
    
    static {
        // Event prefixes given to the Initialize calls further down (astream, display, ping,
        // reconnectTimer, getInfoTimer) are matched against the subs of this class through this
        // BA; for example the timer named "ping" raises _ping_tick.
        ba = new StandardBA("de.lannefen", "de.lannefen.matrix", null);
        ba.loadHtSubs(matrix.class);
    if (ba.getClass().getName().endsWith("ShellBA")) {
        
        
        ba.raiseEvent2(null, true, "SHELL", false);
        ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.matrix", ba);
    }
    }
    public static Class<?> getObject() {
		return matrix.class;
	}
 public static anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Level that the dim and fade routines ramp from or to. Each of them recomputes it from the
 * settings before using it, so a value left behind by one routine is overwritten by the next.
 */
public static int _savedbrightness = 0;
/**
 * Last level chosen by _calcbrightness. Each new result is compared with it, so an unchanged
 * result sends nothing.
 */
public static int _brightness = 0;
/**
 * Counts _rainbow calls from 0 up to 1000 and then wraps to 0. The wheel only advances on calls
 * where this count is a multiple of _rainbowmultiplier.
 */
public static int _colorpointer = 0;
/**
 * _red, _green and _blue hold the current rainbow color. _initialize starts them at 255, 0 and 0,
 * and _wheel keeps their sum at 255 from then on.
 */
public static int _red = 0;
public static int _green = 0;
public static int _blue = 0;
/**
 * Starts at 0, so a _dimdown that runs before any brightness has been sent only pauses and
 * returns.
 */
public static int _currentbrightness = 0;
public static int[] _textcolor = null;
/**
 * Latest LDR value taken from a MatrixInfo reply. _calcbrightness maps it to a brightness level.
 */
public static double _lux = 0;
public static long _latency = 0L;
/**
 * Time of the last info request. Latency is computed as the gap between this time and the arrival
 * of the next MatrixInfo reply, in milliseconds.
 */
public static long _sendetat = 0L;
/**
 * Time of the last message of any kind from the display. _getinfotimer_tick treats more than 10000
 * ms without a message as a lost link.
 */
public static long _lastseen = 0L;
/**
 * Running total of frame bytes handed to _sendtomatrix while sending is on. The USB marker bytes
 * written before each frame are not counted.
 */
public static long _datacounter = 0L;
public static anywheresoftware.b4a.keywords.StringBuilderWrapper _buf = null;
public static anywheresoftware.b4j.serial.Serial _sp = null;
public static anywheresoftware.b4a.randomaccessfile.AsyncStreams _astream = null;
public static anywheresoftware.b4j.objects.MqttAsyncClientWrapper _displaymqtt = null;
public static anywheresoftware.b4j.objects.MqttBroker _broker = null;
public static int _rainbowmultiplier = 0;
public static anywheresoftware.b4a.agraham.byteconverter.ByteConverter _bc = null;
/**
 * One builder shared by all encoders. Each encoder appends its code byte and arguments and sends
 * them without pausing in between, so a frame is complete before another routine can append to the
 * builder.
 */
public static de.lannefen.b4xbytesbuilder _data = null;
/**
 * Added to every y coordinate that is sent. _pull moves it from -7 to 0 so that whole scenes
 * shift, and sets it back to 0 afterwards.
 */
public static int _yoffset = 0;
public static anywheresoftware.b4a.objects.Timer _getinfotimer = null;
public static anywheresoftware.b4a.objects.Timer _reconnecttimer = null;
public static anywheresoftware.b4a.objects.Timer _pingtimer = null;
/**
 * Holds the info map of each display that has reported, keyed by the "IP" value in its reply. An
 * entry is removed again when a "matrixDisconnect" message carries that key.
 */
public static anywheresoftware.b4a.objects.collections.Map _matrixmap = null;
/**
 * Drawing list read from the "draw" entry of config/switch.json. The Custom animation uses it, and
 * so does _dimdown when _customanimation is set.
 */
public static anywheresoftware.b4a.objects.collections.List _customanimstring = null;
/**
 * Holds the "msg" values of "log" messages from the display, kept in arrival order.
 */
public static anywheresoftware.b4a.objects.collections.List _matrixlogger = null;
public static anywheresoftware.b4a.objects.collections.Map _matrixinfos = null;
public static b4xbytesbuilder _data2 = null;
/**
 * False until the first message arrives after startup or after a broken stream. That first message
 * triggers the delayed DisplayReady call on main.
 */
public static boolean _firstconnect = false;
/**
 * Set while a dim, a fade inside a switch, or an app switch is running. _calcbrightness and the
 * info timer leave the brightness alone while it is set, so an automatic change cannot cut into a
 * ramp.
 */
public static boolean _lock = false;
/**
 * Current link state. It is also written into _matrixinfos under "connected", and after a
 * successful serial probe it is published as powerState.
 */
public static boolean _isconnected = false;
/**
 * Transport mode, read from the USBMatrix setting in _initialize and again on every _connect. It
 * decides which transport _sendtomatrix uses.
 */
public static boolean _usb = false;
public static boolean _customanimation = false;
/**
 * Set when the info timer detects silence. It stops the timeout from firing again for the same
 * outage, and the next message clears it and runs the reconnect steps in _msgfrommatrix.
 */
public static boolean _matrixhasdisco = false;
/**
 * Tracks whether the local broker was started, so _connect and _restartconnection stop it only
 * when it is actually running.
 */
public static boolean _brokerisrunning = false;
/**
 * Set by _restartconnection so that the stream termination caused by that restart does not start a
 * second _connect. The next message from the display clears it.
 */
public static boolean _userreset = false;
/**
 * Gate checked by _sendtomatrix before each frame. _connect opens it and _searchconnection closes
 * it.
 */
public static boolean _shouldsend = false;
/**
 * True while _setpower is running. A second call made during that time returns at once, and its
 * request is dropped rather than queued.
 */
public static boolean _dosleepprocess = false;
/**
 * Entries are only ever removed in this class, when a "matrixDisconnect" message arrives.
 */
public static anywheresoftware.b4a.objects.collections.Map _latencymap = null;
/**
 * When this is true at the moment _fade has switched content, the fade skips its ramp back up.
 * This class itself only ever sets it back to false.
 */
public static boolean _stopupdim = false;
public static b4j.example.dateutils _dateutils = null;
public static de.lannefen.main _main = null;
public static de.lannefen.notification _notification = null;
public static de.lannefen.basics _basics = null;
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
 * Frame layout is leading byte 25, then the track id as one byte. Ids above 255 keep only their
 * low 8 bits, so 300 is sent as 44.
 */
public static String  _advertisemp3(int _trackid) throws Exception{
_data._append(new byte[]{(byte)(25)});
_data._append(new byte[]{(byte)(_trackid)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Any stream error closes the stream. No reconnect is started from here.
 */
public static String  _astream_error() throws Exception{
_astream.Close();
return "";
}
/**
 * The whole buffer is decoded as UTF-8. Because the stream runs in prefix mode, set in
 * connectToSerial, each buffer holds one complete message from the display.
 */
public static String  _astream_newdata(byte[] _buffer) throws Exception{
String _s = "";
_s = anywheresoftware.b4a.keywords.Common.BytesToString(_buffer,(int) (0),_buffer.length,"UTF8");
_msgfrommatrix(_s);
return "";
}
public static String  _astream_terminated() throws Exception{
// Only a link that had already delivered a message is handled here, and _firstconnect is reset so
// the next message counts as a fresh connect. A stream that ends before any message arrives does
// nothing here.
_logger._write("Matrix connection is broken.");
if (_firstconnect==anywheresoftware.b4a.keywords.Common.True) { 
_firstconnect = anywheresoftware.b4a.keywords.Common.False;
// A restart requested through _restartconnection already calls _connect itself, so returning here
// avoids a second connect.
if (_userreset==anywheresoftware.b4a.keywords.Common.True) { 
if (true) return "";
 };
// Over USB the link is reopened immediately. Over WiFi nothing more is done here.
if (_usb==anywheresoftware.b4a.keywords.Common.True) { 
_connect();
 };
 };
return "";
}
/**
 * Turns the latest light reading into a brightness through functions._mapping, using the MinLux,
 * MaxLux, MinBrightness and MaxBrightness settings. It caps the result and sends it only when it
 * differs from the previous automatic value.
 */
public static String  _calcbrightness() throws Exception{
int _b = 0;
// A running dim or switch owns the brightness at that moment, so skipping here keeps its ramp from
// being overwritten.
if (_lock==anywheresoftware.b4a.keywords.Common.True) { 
if (true) return "";};
// _lux is truncated to an int before mapping, so a reading of 12.9 counts as 12.
_b = (int) (_functions._mapping((int) (_lux),(int)(BA.ObjectToNumber(_settings._get("MinLux"))),(int)(BA.ObjectToNumber(_settings._get("MaxLux"))),(int)(BA.ObjectToNumber(_settings._get("MinBrightness"))),(int)(BA.ObjectToNumber(_settings._get("MaxBrightness")))));
// Whatever _mapping returns is capped at MaxBrightness here, and _setbrightness then clamps the
// value again to the range 0..100.
_b = (int) (anywheresoftware.b4a.keywords.Common.Min(_b,BA.ObjectToNumber(_settings._get("MaxBrightness"))));
// The comparison is with _brightness, not _currentbrightness. A level sent by a dim ramp or
// another caller therefore does not count here; only the previous automatic value does.
if (_b==_brightness) { 
if (true) return "";};
_brightness = _b;
_setbrightness(_brightness);
return "";
}
/**
 * Returns a wrapper that completes with True if a message arrived before the timeout and with
 * False otherwise. Callers Wait For its "complete" event.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _checkresponse(int _timeout) throws Exception{
// The parent argument passed here is null. parent.mostCurrent and parent._lock inside the routines
// are static members, so Java resolves them without dereferencing the null reference.
ResumableSub_CheckResponse rsub = new ResumableSub_CheckResponse(null,_timeout);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

// Waits in 100 ms steps until the matrix answers or the timeout runs out.
public static class ResumableSub_CheckResponse extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_CheckResponse(de.lannefen.matrix parent,int _timeout) {
this.parent = parent;
this._timeout = _timeout;
}
de.lannefen.matrix parent;
int _timeout;
Object[] _result = null;
anywheresoftware.b4a.keywords.Common.ResumableSubWrapper _rs = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = 1;
// One-slot array shared with _waitformessagehelper, which writes the received bytes into slot 0.
// This routine only checks whether the helper has completed.
_result = new Object[1];
for (int _n = 0; _n < _result.length; _n++) {
_result[_n] = new Object();
}
// The helper is started first and left pending. The loop below then polls whether it has finished.
_rs = new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper();_rs = _waitformessagehelper(_result);
if (true) break;

case 1:
//do while
this.state = 4;
// A timeout of 10000 allows at most 100 pauses of 100 ms, about ten seconds in all. A timeout of 0
// or less skips the waiting and reports whatever state the helper is already in.
if (_timeout>0 && _rs.getCompleted()==anywheresoftware.b4a.keywords.Common.False) {
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 1;
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (100));
this.state = 10;
return;
case 10:
//C
this.state = 1;
// Whole 100 ms steps are subtracted each time. A timeout of 250 goes 150, 50, then -50, so it
// waits three pauses, 300 ms in all.
_timeout = (int) (_timeout-100);
 if (true) break;

case 4:
//if
this.state = 9;
// The result depends only on whether the helper completed; the received bytes themselves are not
// examined here.
if (_rs.getCompleted()==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 6;
}else 
{this.state = 8;
}if (true) break;

case 6:
//C
this.state = 9;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;

case 8:
//C
this.state = 9;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);
return;

case 9:
//C
this.state = -1;
;
 if (true) break;

}
}
}
}
/**
 * Frame made of the single byte 9 with no arguments.
 */
public static String  _clear() throws Exception{
_data._append(new byte[]{(byte)(9)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Plays one of four sweeps chosen at random, then calls the sub named _ticker on _target and
 * completes with True. The caller's new content is drawn after the sweep, not during it.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _colorbar(Object _target,String _ticker) throws Exception{
ResumableSub_Colorbar rsub = new ResumableSub_Colorbar(null,_target,_ticker);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_Colorbar extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_Colorbar(de.lannefen.matrix parent,Object _target,String _ticker) {
this.parent = parent;
this._target = _target;
this._ticker = _ticker;
}
de.lannefen.matrix parent;
Object _target;
String _ticker;
int _i = 0;
int _x = 0;
int _y = 0;
int step5;
int limit6;
int step11;
int limit12;
int step17;
int limit18;
int step23;
int limit24;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = 1;
// Rnd excludes its upper bound, so _i is 1, 2, 3 or 4, one value for each sweep direction below.
_i = (int) (anywheresoftware.b4a.keywords.Common.Rnd((int) (1),(int) (5)));
if (true) break;

case 1:
//select
this.state = 26;
switch (_i) {
case 1: {
this.state = 3;
break; }
case 2: {
this.state = 9;
break; }
case 3: {
this.state = 15;
break; }
case 4: {
this.state = 21;
break; }
}
if (true) break;

case 3:
//C
this.state = 4;
if (true) break;

case 4:
//for
this.state = 7;
step5 = 1;
// y runs from 0 up to the matrix height inclusive, so an 8-row matrix gives 9 frames 40 ms apart.
// The last colored line lies one row below the display and only serves to black out row height-1.
limit6 = parent.mostCurrent._main._matrixheight;
_y = (int) (0) ;
this.state = 27;
if (true) break;

case 27:
//C
this.state = 7;
if ((step5 > 0 && _y <= limit6) || (step5 < 0 && _y >= limit6)) this.state = 6;
if (true) break;

case 28:
//C
this.state = 27;
_y = 0 + _y + step5 ;
if (true) break;

case 6:
//C
this.state = 28;
_drawline((int) (0),(int) (_y),(int) (parent.mostCurrent._main._matrixwidth-1),(int) (_y),_rainbow());
// Blacking the row just above leaves a single colored bar moving down the display. On the first
// frame that row is -1, which is off the display.
_drawline((int) (0),(int) (_y-1),(int) (parent.mostCurrent._main._matrixwidth-1),(int) (_y-1),new int[]{(int) (0),(int) (0),(int) (0)});
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (40));
this.state = 29;
return;
case 29:
//C
this.state = 28;
;
if (true) break;

case 7:
//C
this.state = 26;
;
 if (true) break;

case 9:
//C
this.state = 10;
if (true) break;

case 10:
//for
this.state = 13;
// The same sweep runs upward here: y starts at the height and the loop ends after row 0, with the
// black line at y+1 trailing just below the bar.
step11 = -1;
limit12 = -1;
_y = parent.mostCurrent._main._matrixheight ;
this.state = 30;
if (true) break;

case 30:
//C
this.state = 13;
if ((step11 > 0 && _y <= limit12) || (step11 < 0 && _y >= limit12)) this.state = 12;
if (true) break;

case 31:
//C
this.state = 30;
_y = 0 + _y + step11 ;
if (true) break;

case 12:
//C
this.state = 31;
_drawline((int) (0),(int) (_y),(int) (parent.mostCurrent._main._matrixwidth-1),(int) (_y),_rainbow());
_drawline((int) (0),(int) (_y+1),(int) (parent.mostCurrent._main._matrixwidth-1),(int) (_y+1),new int[]{(int) (0),(int) (0),(int) (0)});
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (40));
this.state = 32;
return;
case 32:
//C
this.state = 31;
;
if (true) break;

case 13:
//C
this.state = 26;
;
 if (true) break;

case 15:
//C
this.state = 16;
if (true) break;

case 16:
//for
this.state = 19;
// Columns sweep from left to right with 30 ms frames. On a 32-column matrix that is 33 frames,
// about one second.
step17 = 1;
limit18 = parent.mostCurrent._main._matrixwidth;
_x = (int) (0) ;
this.state = 33;
if (true) break;

case 33:
//C
this.state = 19;
if ((step17 > 0 && _x <= limit18) || (step17 < 0 && _x >= limit18)) this.state = 18;
if (true) break;

case 34:
//C
this.state = 33;
_x = 0 + _x + step17 ;
if (true) break;

case 18:
//C
this.state = 34;
_drawline((int) (_x),(int) (0),(int) (_x),(int) (parent.mostCurrent._main._matrixheight-1),_rainbow());
_drawline((int) (_x-1),(int) (0),(int) (_x-1),(int) (parent.mostCurrent._main._matrixheight-1),new int[]{(int) (0),(int) (0),(int) (0)});
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (30));
this.state = 35;
return;
case 35:
//C
this.state = 34;
;
if (true) break;

case 19:
//C
this.state = 26;
;
 if (true) break;

case 21:
//C
this.state = 22;
if (true) break;

case 22:
//for
this.state = 25;
// Right-to-left version of the column sweep, with the black column at x+1 trailing behind the bar.
step23 = -1;
limit24 = -1;
_x = parent.mostCurrent._main._matrixwidth ;
this.state = 36;
if (true) break;

case 36:
//C
this.state = 25;
if ((step23 > 0 && _x <= limit24) || (step23 < 0 && _x >= limit24)) this.state = 24;
if (true) break;

case 37:
//C
this.state = 36;
_x = 0 + _x + step23 ;
if (true) break;

case 24:
//C
this.state = 37;
_drawline((int) (_x),(int) (0),(int) (_x),(int) (parent.mostCurrent._main._matrixheight-1),_rainbow());
_drawline((int) (_x+1),(int) (0),(int) (_x+1),(int) (parent.mostCurrent._main._matrixheight-1),new int[]{(int) (0),(int) (0),(int) (0)});
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (30));
this.state = 38;
return;
case 38:
//C
this.state = 37;
;
if (true) break;

case 25:
//C
this.state = 26;
;
 if (true) break;

case 26:
//C
this.state = -1;
;
// Every sweep ends with a 100 ms pause before the caller's content is drawn.
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (100));
this.state = 39;
return;
case 39:
//C
this.state = -1;
;
// Each row or column has been overwritten with black behind the bar by this point, so the sub that
// is called here redraws its content on a dark display.
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,_target,_ticker);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;
}
}
}
}
/**
 * Tears down whatever link is active and opens the one selected by the USBMatrix setting. It is
 * the single entry point used at startup, after timeouts, after terminated streams and by
 * _restartconnection.
 */
public static String  _connect() throws Exception{
// The info timer stays off until the first message from the display turns it back on, so no
// timeout can fire while the link is being rebuilt.
_getinfotimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (_brokerisrunning) { 
_broker.Stop();};
_brokerisrunning = anywheresoftware.b4a.keywords.Common.False;
_usb = BA.ObjectToBoolean(_settings._get("USBMatrix"));
// Re-enables sending of frames after _searchconnection switched it off.
_shouldsend = anywheresoftware.b4a.keywords.Common.True;
// The serial link is closed in both modes, so switching from USB to WiFi releases the port.
_sp.Close();
if (_usb) { 
_sp.Initialize("serial");
_logger._write("Connecting with USB");
// The retry timer fires every 5000 ms. Calling the tick handler directly makes the first attempt
// happen now instead of five seconds later.
_reconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_reconnecttimer_tick();
 }else {
_logger._write("Connecting with WiFi");
_broker.setDebugLog(anywheresoftware.b4a.keywords.Common.False);
// The broker runs inside this process on ControllerPort, and the client below connects to it over
// the loopback address.
_broker.Start();
_brokerisrunning = anywheresoftware.b4a.keywords.Common.True;
try {
// The client id is the current time in milliseconds as text, so each reconnect uses a new id. The
// connect result arrives in _display_connected through the "display" prefix.
_displaymqtt.Initialize(ba,"display","tcp://127.0.0.1:"+BA.ObjectToString(_settings._get("ControllerPort")),BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_displaymqtt.Connect();
 } 
       catch (Exception e15) {
			ba.setLastException(e15);
_logger._writecritical("Cannot start displayconnector:\n        "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 };
 };
return "";
}
/**
 * Starts a serial probe without waiting for it. Every tick of the retry timer starts another probe
 * the same way.
 */
public static void  _connecttoserial() throws Exception{
new ResumableSub_connectToSerial(null).resume(ba, null);
}
public static class ResumableSub_connectToSerial extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_connectToSerial(de.lannefen.matrix parent) {
this.parent = parent;
}
de.lannefen.matrix parent;
String _port = "";
boolean _success = false;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            try {
            switch (state) {
                case -1:
return;
case 0:
//C
this.state = 1;
// A port setting of "None" switches USB mode off in the settings and restarts the link. The
// restart then takes the WiFi path, because USBMatrix now reads false.
_port = BA.ObjectToString(parent.mostCurrent._settings._get("USBPort"));
if (true) break;

case 1:
//if
this.state = 4;
if ((_port).equals("None")) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 4;
parent.mostCurrent._settings._put("USBMatrix",(Object)(anywheresoftware.b4a.keywords.Common.False));
parent.mostCurrent._reconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._restartconnection();
 if (true) break;

case 4:
//C
this.state = 9;
;
if (true) break;

case 9:
//C
this.state = 10;
// After the "None" branch, _connect has already read _usb as false, so this returns. The same
// check also ends a tick that fires after USB mode has been switched off.
if (parent.mostCurrent._usb==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return ;};
if (true) break;

case 10:
//try
this.state = 21;
this.catchState = 20;
this.state = 12;
if (true) break;

case 12:
//C
this.state = 13;
this.catchState = 20;
parent.mostCurrent._logger._write("open port "+_port);
// Closing first lets a retry reopen a port that an earlier attempt left open.
parent.mostCurrent._sp.Close();
parent.mostCurrent._sp.Open(_port);
// Port settings are 115200 baud, 8 data bits, 1 stop bit and parity code 0.
parent.mostCurrent._sp.SetParams((int) (115200),(int) (8),(int) (1),(int) (0));
// Prefix mode with big-endian length fields: each Write goes out as one length-prefixed message,
// and each NewData event delivers one whole message from the other side.
parent.mostCurrent._astream.InitializePrefix(ba,parent.mostCurrent._sp.GetInputStream(),anywheresoftware.b4a.keywords.Common.True,parent.mostCurrent._sp.GetOutputStream(),"astream");
parent.mostCurrent._logger._write("Port "+_port+" opened");
parent.mostCurrent._buf.Initialize();
// The info request serves as the probe. Any message that arrives within 10000 ms counts as
// success, whatever its content.
_getmatrixinfo();
parent.mostCurrent._logger._write("Waiting for answer");
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _checkresponse((int) (10000)));
this.state = 22;
return;
case 22:
//C
this.state = 13;
_success = (Boolean) result[0];
;
if (true) break;

case 13:
//if
this.state = 18;
if (_success) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
//C
this.state = 18;
// On success the retries stop, info polling every 5000 ms starts, and a second info request is
// sent right away.
parent.mostCurrent._reconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._logger._write("Matrix connected!");
parent.mostCurrent._isconnected = anywheresoftware.b4a.keywords.Common.True;
// The link state is published as the text "true" under powerState.
parent.mostCurrent._mqtt_client._send(anywheresoftware.b4a.keywords.Common.True,"powerState",BA.ObjectToString(parent.mostCurrent._isconnected));
parent.mostCurrent._matrixinfos.Put((Object)("connected"),(Object)(parent.mostCurrent._isconnected));
parent.mostCurrent._getinfotimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_getmatrixinfo();
 if (true) break;

case 17:
//C
this.state = 18;
// On failure the retry timer keeps running, so the port is probed again every 5000 ms until a
// display answers.
parent.mostCurrent._reconnecttimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
parent.mostCurrent._logger._write("No Matrix on port "+_port);
parent.mostCurrent._astream.Close();
parent.mostCurrent._sp.Close();
parent.mostCurrent._isconnected = anywheresoftware.b4a.keywords.Common.False;
parent.mostCurrent._matrixinfos.Put((Object)("connected"),(Object)(parent.mostCurrent._isconnected));
 if (true) break;

case 18:
//C
this.state = 21;
;
 if (true) break;

// An exception anywhere in the probe, for example while opening the port, lands here. It is only
// logged, and the retry timer keeps whatever state it had.
case 20:
//C
this.state = 21;
this.catchState = 0;
parent.mostCurrent._logger._write("Error while connecting to port "+_port);
parent.mostCurrent._logger._write(anywheresoftware.b4a.keywords.Common.LastException(ba).getObject());
 if (true) break;

case 21:
//C
this.state = -1;
this.catchState = 0;
;
if (true) return ;
            }
        } 
       catch (Exception e) {
			if (this.catchState == 0)
				throw e;
			this.state = this.catchState;
			ba.setLastException(e);}
        }
}
}
public static void  _complete(boolean _success) throws Exception{
}
/**
 * Ramps the brightness from the saved target down to 0 and completes with True. While it runs,
 * _lock keeps automatic brightness changes out.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _dimdown() throws Exception{
ResumableSub_dimDown rsub = new ResumableSub_dimDown(null);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_dimDown extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_dimDown(de.lannefen.matrix parent) {
this.parent = parent;
}
de.lannefen.matrix parent;
boolean _resp = false;
int _steps = 0;
int _i = 0;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = 1;
parent._lock = anywheresoftware.b4a.keywords.Common.True;
if (true) break;

case 1:
//if
this.state = 4;
// When a custom switch animation is configured, that drawing is played instead of the dim, and the
// brightness is left as it is.
if (_customanimation) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 4;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent.mostCurrent._drawing._singedraw(_customanimstring));
this.state = 30;
return;
case 30:
//C
this.state = 4;
_resp = (Boolean) result[0];
;
parent._lock = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;

case 4:
//if
this.state = 7;
// If the display is already dark there is nothing to ramp, so only a 50 ms pause happens before
// completing.
if (_currentbrightness==0) { 
this.state = 6;
}if (true) break;

case 6:
//C
this.state = 7;
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (50));
this.state = 31;
return;
case 31:
//C
this.state = 7;
;
parent._lock = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;

case 7:
//C
this.state = 8;
// -5 is the fallback step. It stays in effect when the saved level is 255 or more, because none of
// the size branches below matches that case.
_steps = (int) (-5);
if (true) break;

case 8:
//if
this.state = 19;
// With AutoBrightness on, the ramp starts from a fixed 50, whatever level is actually being shown.
if (BA.ObjectToBoolean(_settings._get("AutoBrightness"))==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 10;
}else {
this.state = 12;
}if (true) break;

case 10:
//C
this.state = 19;
_savedbrightness = (int) (50);
if (true) break;

case 12:
//C
this.state = 13;
;
 if (true) break;

case 13:
//if
this.state = 18;
if (_sleepmode._sleep_mode) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
//C
this.state = 18;
_savedbrightness = (int) (BA.ObjectToNumber(_settings._get("SleepBrightness")));
if (true) break;

case 17:
//C
this.state = 18;
_savedbrightness = (int) (BA.ObjectToNumber(_settings._get("Brightness")));
if (true) break;

case 18:
//C
this.state = 19;
;
if (true) break;

case 19:
//if
this.state = 26;
// The step size grows with the level: one unit below 20, five below 100 and ten below 255. From 50
// the loop sends 50, 45 and so on down to 0, eleven steps 30 ms apart, about a third of a second.
if (_savedbrightness<20) { 
this.state = 21;
}else if(_savedbrightness<100) { 
this.state = 23;
}else if(_savedbrightness<255) { 
this.state = 25;
}if (true) break;

case 21:
//C
this.state = 26;
_steps = (int) (-1);
if (true) break;

case 23:
//C
this.state = 26;
_steps = (int) (-5);
if (true) break;

case 25:
//C
this.state = 26;
_steps = (int) (-10);
if (true) break;

case 26:
//for
this.state = 29;
step10 = _steps;
limit11 = (int) (0);
_i = (int) (_savedbrightness) ;
this.state = 32;
if (true) break;

case 32:
//C
this.state = 29;
if ((step10 > 0 && _i <= limit11) || (step10 < 0 && _i >= limit11)) this.state = 28;
if (true) break;

case 33:
//C
this.state = 32;
_i = (int) (0+_i+step10);
if (true) break;

case 28:
//C
this.state = 33;
_setbrightness(_i);
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (30));
this.state = 34;
return;
case 34:
//C
this.state = 33;
;
 if (true) break;

case 29:
//C
this.state = -1;
;
// The loop can stop above 0 when the start is not a multiple of the step. From 53 with step -5 the
// last value it sends is 3, and this call finishes the ramp at 0.
_setbrightness((int) (0));
parent._lock = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;
}
}
}
int step10;
int limit11;
}
/**
 * Ramps from 0 up to the saved level and completes with True. If the current level already equals
 * the target, it releases _lock and returns at once.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _dimup() throws Exception{
ResumableSub_dimUp rsub = new ResumableSub_dimUp(null);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_dimUp extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_dimUp(de.lannefen.matrix parent) {
this.parent = parent;
}
de.lannefen.matrix parent;
int _steps = 0;
int _i = 0;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = 1;
parent._lock = anywheresoftware.b4a.keywords.Common.True;
_steps = (int) (5);
if (true) break;

case 1:
//if
this.state = 12;
if (BA.ObjectToBoolean(parent.mostCurrent._settings._get("AutoBrightness"))==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
//C
this.state = 12;
parent._savedbrightness = (int) (50);
if (true) break;

case 5:
//C
this.state = 6;
;
 if (true) break;

case 6:
//if
this.state = 11;
if (parent.mostCurrent._sleepmode._sleep_mode) { 
this.state = 8;
}else {
this.state = 10;
}if (true) break;

case 8:
//C
this.state = 11;
parent._savedbrightness = (int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("SleepBrightness")));
if (true) break;

case 10:
//C
this.state = 11;
parent._savedbrightness = (int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("Brightness")));
if (true) break;

case 11:
//C
this.state = 12;
;
 if (true) break;

case 12:
//if
this.state = 15;
if (parent._currentbrightness==parent._savedbrightness) { 
this.state = 14;
}if (true) break;

case 14:
//C
this.state = 15;
parent._lock = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;

case 15:
//if
this.state = 22;
// Uses the same size bands as _dimdown, with positive steps: 1 below 20, 5 below 100 and 10 below
// 255.
if (parent._savedbrightness<20) { 
this.state = 17;
}else if(parent._savedbrightness<100) { 
this.state = 19;
}else if(parent._savedbrightness<255) { 
this.state = 21;
}if (true) break;

case 17:
//C
this.state = 22;
_steps = (int) (1);
if (true) break;

case 19:
//C
this.state = 22;
_steps = (int) (5);
if (true) break;

case 21:
//C
this.state = 22;
_steps = (int) (10);
if (true) break;

case 22:
//for
this.state = 25;
step9 = _steps;
limit10 = parent._savedbrightness;
_i = (int) (0) ;
this.state = 26;
if (true) break;

case 26:
//C
this.state = 25;
if ((step9 > 0 && _i <= limit10) || (step9 < 0 && _i >= limit10)) this.state = 24;
if (true) break;

case 27:
//C
this.state = 26;
_i = (int) (0+_i+step9);
if (true) break;

case 24:
//C
this.state = 27;
_setbrightness(_i);
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (30));
this.state = 28;
return;
case 28:
//C
this.state = 27;
;
 if (true) break;

case 25:
//C
this.state = -1;
;
// Ending on the exact target covers levels that are not a multiple of the step. For 37 with step 5
// the loop sends 0, 5 and so on up to 35, and this call then sends 37.
_setbrightness(parent._savedbrightness);
parent._lock = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;
}
}
}
int step9;
int limit10;
}
/**
 * Handles the broker client's connect result. On failure nothing is retried here.
 */
public static String  _display_connected(boolean _success) throws Exception{
if (_success) { 
if (_main._verbose) { 
_logger._write("Waiting for Matrix to connect");
 };
// Pings go out every 5000 ms from now on and stop as soon as the display sends any message.
_pingtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_setbrightness((int) (BA.ObjectToNumber(_settings._get("Brightness"))));
if (_displaymqtt.getConnected()) { 
// Messages on "matrixClient" reach _msgfrommatrix through the default branch of
// _display_messagearrived.
_displaymqtt.Subscribe("matrixClient",(int) (0));};
if (_displaymqtt.getConnected()) { 
_displaymqtt.Subscribe("matrixDisconnect",(int) (0));};
if (_displaymqtt.getConnected()) { 
_displaymqtt.Subscribe("awtrixnode",(int) (0));};
if (_displaymqtt.getConnected()) { 
_displaymqtt.Subscribe("awtrixnode/weather/#",(int) (0));};
 };
return "";
}
public static String  _display_disconnected() throws Exception{
return "";
}
public static String  _display_messagearrived(String _topic,byte[] _payload) throws Exception{
// Inside this method the local _data holds the payload text and hides the shared frame builder of
// the same name.
String _data = "";
_data = anywheresoftware.b4a.keywords.Common.BytesToString(_payload,(int) (0),_payload.length,"utf8");
// The exact "awtrixnode" test comes before the prefix test, so only the weather subtopics reach
// the weather branch. Every other topic is handled as a display message.
if ((_topic).equals("awtrixnode")) { 
_msgfromnode(_data);
 }else if((_topic).equals("matrixDisconnect")) { 
// The payload is used as the key, so it must match the IP value under which the display's info was
// stored.
_matrixmap.Remove((Object)(_data));
_latencymap.Remove((Object)(_data));
 }else if(_topic.contains("awtrixnode/weather/")) { 
_weathermodule._insertdata(_data);
 }else {
_msgfrommatrix(_data);
 };
return "";
}
/**
 * Frame layout is code 0x01, x and y as shorts produced by ShortsToBytes, width and height as one
 * byte each, then every bitmap entry as a short. A width or height above 255 keeps only its low 8
 * bits.
 */
public static String  _drawbmp(int _x,int _y,short[] _bitmap,int _width,int _height) throws Exception{
_data._append(new byte[]{(byte) (0x01)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x)}));
// _yoffset is added to y here as in every positioned frame; x is sent unchanged.
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y+_yoffset)}));
_data._append(new byte[]{(byte)(_width)});
_data._append(new byte[]{(byte)(_height)});
_data._append(_bc.ShortsToBytes(_bitmap));
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Frame layout is code 0x02, x, shifted y, the radius as one byte, then red, green and blue bytes.
 */
public static String  _drawcircle(int _x,int _y,int _ra,int[] _color) throws Exception{
_data._append(new byte[]{(byte) (0x02)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y+_yoffset)}));
_data._append(new byte[]{(byte)(_ra)});
// Each component is cast to byte, so 0..255 keep their bit pattern and 256 would be sent as 0. A
// color array with fewer than three entries throws an index exception.
_data._append(new byte[]{(byte)(_color[(int) (0)]),(byte)(_color[(int) (1)]),(byte)(_color[(int) (2)])});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Frame layout is code 0x17, x, shifted y, width and height as one byte each, then the three color
 * bytes.
 */
public static String  _drawfilledrect(int _x,int _y,int _w,int _h,int[] _color) throws Exception{
_data._append(new byte[]{(byte) (0x17)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y+_yoffset)}));
_data._append(new byte[]{(byte)(_w)});
_data._append(new byte[]{(byte)(_h)});
_data._append(new byte[]{(byte)(_color[(int) (0)]),(byte)(_color[(int) (1)]),(byte)(_color[(int) (2)])});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Frame layout is code 0x06 with both endpoints; each endpoint's y is shifted by _yoffset,
 * followed by the three color bytes.
 */
public static String  _drawline(int _x1,int _y1,int _x2,int _y2,int[] _color) throws Exception{
_data._append(new byte[]{(byte) (0x06)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x1)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y1+_yoffset)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x2)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y2+_yoffset)}));
_data._append(new byte[]{(byte)(_color[(int) (0)]),(byte)(_color[(int) (1)]),(byte)(_color[(int) (2)])});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Frame layout is code 0x04, x, shifted y and three color bytes.
 */
public static String  _drawpixel(int _x,int _y,int[] _color) throws Exception{
_data._append(new byte[]{(byte) (0x04)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y+_yoffset)}));
_data._append(new byte[]{(byte)(_color[(int) (0)]),(byte)(_color[(int) (1)]),(byte)(_color[(int) (2)])});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Frame layout is code 0x05 with the same fields as the filled rectangle frame.
 */
public static String  _drawrect(int _x,int _y,int _w,int _h,int[] _color) throws Exception{
_data._append(new byte[]{(byte) (0x05)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y+_yoffset)}));
_data._append(new byte[]{(byte)(_w)});
_data._append(new byte[]{(byte)(_h)});
_data._append(new byte[]{(byte)(_color[(int) (0)]),(byte)(_color[(int) (1)]),(byte)(_color[(int) (2)])});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Draws a white "Z" at fourteen positions, clearing before each one, with 80 ms between them,
 * about 1.04 s in all. x wobbles between 12 and 15 while y falls from 8 to -5, so the letter rises
 * off the top; the routine completes with True after the last frame.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _drawsleep() throws Exception{
ResumableSub_drawSleep rsub = new ResumableSub_drawSleep(null);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_drawSleep extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_drawSleep(de.lannefen.matrix parent) {
this.parent = parent;
}
de.lannefen.matrix parent;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = -1;
_clear();
// The plain text path is used, so the RemoveAccents, UppercaseLetters and RainbowText settings
// apply to this letter as well.
_drawtext("Z",(int) (12),(int) (8),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 1;
return;
case 1:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (13),(int) (7),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 2;
return;
case 2:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (14),(int) (6),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 3;
return;
case 3:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (15),(int) (5),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 4;
return;
case 4:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (14),(int) (4),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 5;
return;
case 5:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (13),(int) (3),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 6;
return;
case 6:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (12),(int) (2),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 7;
return;
case 7:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (13),(int) (1),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 8;
return;
case 8:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (14),(int) (0),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 9;
return;
case 9:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (15),(int) (-1),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 10;
return;
case 10:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (14),(int) (-2),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 11;
return;
case 11:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (13),(int) (-3),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 12;
return;
case 12:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (12),(int) (-4),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (80));
this.state = 13;
return;
case 13:
//C
this.state = -1;
;
_clear();
_drawtext("Z",(int) (13),(int) (-5),new int[]{(int) (255),(int) (255),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
_show();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;
}
}
}
}
/**
 * Builds one of two frame forms. With _textcommand the text follows code 21 and the position, with
 * no color, after the words text and color have been shortened. Otherwise code 0, the position and
 * three color bytes come before the text. The text bytes run to the end of the frame with no
 * length field.
 */
public static String  _drawtext(String _text,int _x,int _y,int[] _color,boolean _textcommand) throws Exception{
// Accent removal runs before any change of case or shortening of keywords.
if (BA.ObjectToBoolean(_settings._get("RemoveAccents"))) { 
_text = _functions._removeaccents(_text);};
if (_textcommand) { 
if (BA.ObjectToBoolean(_settings._get("UppercaseLetters"))) { 
// Upper-casing happens before the replacements, so it is the upper-case keywords that get
// shortened. "textcolor" becomes "TEXTCOLOR", then "tCOLOR", then "tc".
_text = _text.toUpperCase().replace("TEXT","t").replace("COLOR","c");
}else {
// Without upper-casing only the lower-case keywords are shortened, so "Text" is sent as it is.
_text = _text.replace("text","t").replace("color","c");
};
_data._append(new byte[]{(byte)(21)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y+_yoffset)}));
 }else {
if (BA.ObjectToBoolean(_settings._get("UppercaseLetters"))) { 
_text = _text.toUpperCase();};
_data._append(new byte[]{(byte)(0)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y+_yoffset)}));
if (BA.ObjectToBoolean(_settings._get("RainbowText"))==anywheresoftware.b4a.keywords.Common.True) { 
// Each _rainbow call advances the color pointer, so building one color here moves the pointer
// three places.
_data._append(new byte[]{(byte)(_rainbow()[(int) (0)]),(byte)(_rainbow()[(int) (1)]),(byte)(_rainbow()[(int) (2)])});
 }else {
_data._append(new byte[]{(byte)(_color[(int) (0)]),(byte)(_color[(int) (1)]),(byte)(_color[(int) (2)])});
 };
 };
_data._append(_text.getBytes("UTF8"));
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * After fading out it calls the target sub, and it fades back in only if _stopupdim is clear.
 * _fade does not touch _lock itself; _switchapp sets _lock around its call.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _fade(Object _target,String _ticker) throws Exception{
ResumableSub_Fade rsub = new ResumableSub_Fade(null,_target,_ticker);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

// Dims down, switches the app, then dims back up.
public static class ResumableSub_Fade extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_Fade(de.lannefen.matrix parent,Object _target,String _ticker) {
this.parent = parent;
this._target = _target;
this._ticker = _ticker;
}
de.lannefen.matrix parent;
Object _target;
String _ticker;
int _steps = 0;
int _i = 0;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = 1;
_steps = (int) (-5);
if (true) break;

case 1:
//if
this.state = 12;
if (BA.ObjectToBoolean(parent.mostCurrent._settings._get("AutoBrightness"))==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
//C
this.state = 12;
parent._savedbrightness = (int) (50);
if (true) break;

case 5:
//C
this.state = 6;
;
 if (true) break;

case 6:
//if
this.state = 11;
if (parent.mostCurrent._sleepmode._sleep_mode) { 
this.state = 8;
}else {
this.state = 10;
}if (true) break;

case 8:
//C
this.state = 11;
parent._savedbrightness = (int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("SleepBrightness")));
if (true) break;

case 10:
//C
this.state = 11;
parent._savedbrightness = (int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("Brightness")));
if (true) break;

case 11:
//C
this.state = 12;
;
 if (true) break;

case 12:
//if
this.state = 19;
// The down ramp uses the bounds 20, 101 and 256, while the up ramp further below uses 20, 100 and
// 255. At a level of 100 the fade therefore goes down in steps of 5 and comes back up in steps of
// 10.
if (parent._savedbrightness<20) { 
this.state = 14;
}else if(parent._savedbrightness<101) { 
this.state = 16;
}else if(parent._savedbrightness<256) { 
this.state = 18;
}if (true) break;

case 14:
//C
this.state = 19;
_steps = (int) (-1);
if (true) break;

case 16:
//C
this.state = 19;
_steps = (int) (-5);
if (true) break;

case 18:
//C
this.state = 19;
_steps = (int) (-10);
if (true) break;

case 19:
//for
this.state = 22;
step6 = _steps;
limit7 = (int) (0);
_i = (int) (parent._savedbrightness) ;
this.state = 49;
if (true) break;

case 49:
//C
this.state = 22;
if ((step6 > 0 && _i <= limit7) || (step6 < 0 && _i >= limit7)) this.state = 21;
if (true) break;

case 50:
//C
this.state = 49;
_i = (int) (0+_i+step6);
if (true) break;

case 21:
//C
this.state = 50;
_setbrightness(_i);
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (30));
this.state = 51;
return;
case 51:
//C
this.state = 50;
;
 if (true) break;

case 22:
//C
this.state = 23;
// The new content is drawn while the display is dark, so the switch itself is not visible.
_setbrightness((int) (0));
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,_target,_ticker);
if (true) break;

case 23:
//if
this.state = 26;
// _stopupdim lets the content switch leave the display dark. It is cleared here so that the next
// fade ramps up normally.
if (_stopupdim) { 
this.state = 25;
}if (true) break;

case 25:
//C
this.state = 26;
parent._stopupdim = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;

case 26:
//C
this.state = 27;
_steps = (int) (5);
if (true) break;

case 27:
//if
this.state = 38;
// The target level is recomputed after the switch rather than reused, so the up ramp follows the
// settings as they are now.
if (BA.ObjectToBoolean(parent.mostCurrent._settings._get("AutoBrightness"))==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 29;
}else {
this.state = 31;
}if (true) break;

case 29:
//C
this.state = 38;
parent._savedbrightness = (int) (50);
if (true) break;

case 31:
//C
this.state = 32;
;
 if (true) break;

case 32:
//if
this.state = 37;
if (parent.mostCurrent._sleepmode._sleep_mode) { 
this.state = 34;
}else {
this.state = 36;
}if (true) break;

case 34:
//C
this.state = 37;
parent._savedbrightness = (int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("SleepBrightness")));
if (true) break;

case 36:
//C
this.state = 37;
parent._savedbrightness = (int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("Brightness")));
if (true) break;

case 37:
//C
this.state = 38;
;
 if (true) break;

case 38:
//if
this.state = 45;
if (parent._savedbrightness<20) { 
this.state = 40;
}else if(parent._savedbrightness<100) { 
this.state = 42;
}else if(parent._savedbrightness<255) { 
this.state = 44;
}if (true) break;

case 40:
//C
this.state = 45;
_steps = (int) (1);
if (true) break;

case 42:
//C
this.state = 45;
_steps = (int) (5);
if (true) break;

case 44:
//C
this.state = 45;
_steps = (int) (10);
if (true) break;

case 45:
//for
this.state = 48;
step13 = _steps;
limit14 = parent._savedbrightness;
_i = (int) (0) ;
this.state = 52;
if (true) break;

case 52:
//C
this.state = 48;
if ((step13 > 0 && _i <= limit14) || (step13 < 0 && _i >= limit14)) this.state = 47;
if (true) break;

case 53:
//C
this.state = 52;
_i = (int) (0+_i+step13);
if (true) break;

case 47:
//C
this.state = 53;
_setbrightness(_i);
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (30));
this.state = 54;
return;
case 54:
//C
this.state = 53;
;
 if (true) break;

case 48:
//C
this.state = -1;
;
// Ends on the exact target level, as _dimup does.
_setbrightness(parent._savedbrightness);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;
}
}
}
int step6;
int limit7;
int step13;
int limit14;
}
/**
 * Frame layout is code 0x07 followed by the three color bytes.
 */
public static String  _fill(int[] _color) throws Exception{
_data._append(new byte[]{(byte) (0x07)});
_data._append(new byte[]{(byte)(_color[(int) (0)]),(byte)(_color[(int) (1)]),(byte)(_color[(int) (2)])});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Same layout as _drawcircle, with code 0x03.
 */
public static String  _fillcircle(int _x,int _y,int _ra,int[] _color) throws Exception{
_data._append(new byte[]{(byte) (0x03)});
_data._append(_bc.ShortsToBytes(new short[]{(short) (_x)}));
_data._append(_bc.ShortsToBytes(new short[]{(short) (_y+_yoffset)}));
_data._append(new byte[]{(byte)(_ra)});
_data._append(new byte[]{(byte)(_color[(int) (0)]),(byte)(_color[(int) (1)]),(byte)(_color[(int) (2)])});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Runs every 5000 ms while enabled. _msgfrommatrix also calls it directly after the first message
 * and after a reconnect.
 */
public static String  _getinfotimer_tick() throws Exception{
// No answer from the matrix for more than 10 seconds counts as a lost connection
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()>_lastseen+10000L && anywheresoftware.b4a.keywords.Common.Not(_matrixhasdisco)) { 
_logger._write("Matrix connection Timeout!");
_isconnected = anywheresoftware.b4a.keywords.Common.False;
// _matrixhasdisco is set before _connect runs, so later ticks do not report the same outage again.
_matrixhasdisco = anywheresoftware.b4a.keywords.Common.True;
_connect();
// If a stream termination has already reset _firstconnect, the disconnected state is also written
// into _matrixinfos for anything that reads that map.
if (_firstconnect==anywheresoftware.b4a.keywords.Common.False) { 
_matrixhasdisco = anywheresoftware.b4a.keywords.Common.True;
_isconnected = anywheresoftware.b4a.keywords.Common.False;
_matrixinfos.Put((Object)("connected"),(Object)(_isconnected));
 };
if (true) return "";
 };
// On a live link a fresh info request goes out. After that the light sensor drives the brightness,
// unless a ramp holds _lock or sleep mode is on.
_getmatrixinfo();
if (BA.ObjectToBoolean(_settings._get("AutoBrightness"))) { 
if (_lock==anywheresoftware.b4a.keywords.Common.False) { 
if (anywheresoftware.b4a.keywords.Common.Not(_sleepmode._sleep_mode)) { 
_calcbrightness();}}};
return "";
}
/**
 * Stamps _sendetat so that _msgfrommatrix can compute the latency of the reply.
 */
public static String  _getmatrixinfo() throws Exception{
_data._append(new byte[]{(byte)(12)});
_sendetat = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_sendtomatrix(_data._toarray());
return "";
}
/**
 * Must run after _process_globals, which creates the objects used here. It must also run before
 * any frame is sent, because _data is first initialized here.
 */
public static String  _initialize() throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _map = null;
_data._initialize(ba);
_data2._initialize(ba);
_latencymap.Initialize();
_matrixlogger.Initialize();
// All three timers tick every 5000 ms. None is enabled here; _connect and the connection handlers
// turn them on.
_pingtimer.Initialize(ba,"ping",(long) (5000));
_broker.Initialize("broker",(int)(BA.ObjectToNumber(_settings._get("ControllerPort"))));
_reconnecttimer.Initialize(ba,"reconnectTimer",(long) (5000));
_getinfotimer.Initialize(ba,"getInfoTimer",(long) (5000));
// RainbowDivider sets how many _rainbow calls share one wheel step. A value of 0 would make the
// modulo in _rainbow throw.
_rainbowmultiplier = (int) (BA.ObjectToNumber(_settings._get("RainbowDivider")));
_matrixinfos.Initialize();
_matrixmap.Initialize();
// Starting at pure red gives the wheel a sum of 255 to move around. If all three channels were 0,
// no branch of _wheel would ever fire.
_red = (int) (255);
if (_main._verbose) { 
_logger._write("Initialize matrixcontroller");
 };
_usb = BA.ObjectToBoolean(_settings._get("USBMatrix"));
if (_main._verbose) { 
_logger._write("Start matrix endpoint");
 };
// The connection attempt starts before the custom animation file is read.
_connect();
try {
// An optional config/switch.json with a "draw" list turns on the Custom animation. Any exception
// while reading or parsing it is logged as critical and turns the custom animation off.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","switch.json")) { 
if (_main._verbose) { 
_logger._write("Custom Switchanimation found");};
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","switch.json"));
_map = new anywheresoftware.b4a.objects.collections.Map();
_map = _parser.NextObject();
_customanimstring = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_map.Get((Object)("draw"))));
_customanimation = anywheresoftware.b4a.keywords.Common.True;
 };
 } 
       catch (Exception e25) {
			ba.setLastException(e25);
_logger._writecritical("Error while initializing display class:\n        "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
_customanimation = anywheresoftware.b4a.keywords.Common.False;
 };
return "";
}
/**
 * Returns true when rounding up and rounding down agree, as for 3.0. It returns false for 3.5,
 * where 4 and 3 differ, and for NaN, because NaN never equals itself.
 */
public static boolean  _isinteger(double _val) throws Exception{
if (anywheresoftware.b4a.keywords.Common.Ceil(_val)==anywheresoftware.b4a.keywords.Common.Floor(_val)) { 
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else {
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
return false;
}
/**
 * Frame layout is code 24 followed by the id as one byte.
 */
public static String  _loopmp3(int _id) throws Exception{
_data._append(new byte[]{(byte)(24)});
_data._append(new byte[]{(byte)(_id)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Frame made of the single byte 19.
 */
public static String  _mp3stop() throws Exception{
_data._append(new byte[]{(byte)(19)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Entry point for every message from the display, whether it came over serial or through the
 * broker. It refreshes the liveness state, runs the first-connect or reconnect steps, then decodes
 * JSON messages by their "type" field.
 */
public static void  _msgfrommatrix(String _matrixdata) throws Exception{
new ResumableSub_MsgFromMatrix(null,_matrixdata).resume(ba, null);
}
public static class ResumableSub_MsgFromMatrix extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_MsgFromMatrix(de.lannefen.matrix parent,String _matrixdata) {
this.parent = parent;
this._matrixdata = _matrixdata;
}
de.lannefen.matrix parent;
String _matrixdata;
boolean _success = false;
anywheresoftware.b4j.objects.collections.JSONParser _j = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
String _typ = "";
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _js = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            try {
            switch (state) {
                case -1:
return;
case 0:
//C
this.state = 1;
if (true) break;

case 1:
//try
this.state = 45;
this.catchState = 44;
this.state = 3;
if (true) break;

case 3:
//C
this.state = 4;
this.catchState = 44;
parent.mostCurrent._userreset = anywheresoftware.b4a.keywords.Common.False;
// any message from the matrix proves the connection is alive
parent.mostCurrent._isconnected = anywheresoftware.b4a.keywords.Common.True;
// Any message ends the ping loop over the broker and restarts the info polling.
parent.mostCurrent._pingtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._lastseen = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
parent.mostCurrent._getinfotimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (true) break;

case 4:
//if
this.state = 19;
// First message since startup or since a broken stream: main gets a delayed DisplayReady call,
// info is polled at once and the stored volume is sent.
if (parent.mostCurrent._firstconnect==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 6;
}else {
this.state = 14;
}if (true) break;

case 6:
//C
this.state = 7;
parent.mostCurrent._firstconnect = anywheresoftware.b4a.keywords.Common.True;
if (true) break;

case 7:
//if
this.state = 12;
if (parent.mostCurrent._main._verbose) { 
this.state = 9;
}if (true) break;

case 9:
//C
this.state = 12;
parent.mostCurrent._logger._write("Matrix has connected to the Host");
 if (true) break;

case 12:
//C
this.state = 19;
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent.mostCurrent._main.getObject()),"DisplayReady");
_getinfotimer_tick();
_volumemp3((int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("Volume"))));
 if (true) break;

case 14:
//C
this.state = 15;
if (true) break;

case 15:
//if
this.state = 18;
// A message that follows a detected timeout: the flag is cleared, menus are closed, and
// main._changeapp is awaited with 0, "" and False. The rest of this message is handled only after
// that call completes.
if (parent.mostCurrent._matrixhasdisco==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 17;
}if (true) break;

case 17:
//C
this.state = 18;
parent.mostCurrent._matrixhasdisco = anywheresoftware.b4a.keywords.Common.False;
parent.mostCurrent._logger._write("Matrix has reconnected");
_getinfotimer_tick();
_volumemp3((int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("Volume"))));
parent.mostCurrent._periphery._exitmenus();
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent.mostCurrent._main._changeapp((int) (0),"",anywheresoftware.b4a.keywords.Common.False));
this.state = 46;
return;
case 46:
//C
this.state = 18;
_success = (Boolean) result[0];
;
 if (true) break;

case 18:
//C
this.state = 19;
;
 if (true) break;

case 19:
//if
this.state = 42;
// The plain texts "connected" and "ping" carry no JSON and only count as signs of life.
if (anywheresoftware.b4a.keywords.Common.Not(_matrixdata.equals("connected")) && anywheresoftware.b4a.keywords.Common.Not(_matrixdata.equals("ping"))) { 
this.state = 21;
}if (true) break;

case 21:
//C
this.state = 22;
_j = new anywheresoftware.b4j.objects.collections.JSONParser();
_j.Initialize(_matrixdata);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _j.NextObject();
// Types other than the four handled below fall through the select and do nothing more.
_typ = BA.ObjectToString(_m.Get((Object)("type")));
if (true) break;

case 22:
//select
this.state = 41;
switch (BA.switchObjectToInt(_typ,"MatrixInfo","Gesture","log","button")) {
case 0: {
this.state = 24;
break; }
case 1: {
this.state = 30;
break; }
case 2: {
this.state = 38;
break; }
case 3: {
this.state = 40;
break; }
}
if (true) break;

case 24:
//C
this.state = 25;
// The reply map itself becomes _matrixinfos and is also stored in _matrixmap. Entries added after
// this point, including "name", therefore appear in both and in the published JSON.
_m.Remove((Object)("type"));
parent.mostCurrent._matrixinfos = _m;
// Here "connected" is stored as the string "true", while other code stores a Boolean under the
// same key.
_m.Put((Object)("connected"),(Object)("true"));
parent.mostCurrent._latency = (long) (anywheresoftware.b4a.keywords.Common.DateTime.getNow()-parent.mostCurrent._sendetat);
_m.Put((Object)("latency"),(Object)(parent.mostCurrent._latency));
parent.mostCurrent._matrixmap.Put(_m.Get((Object)("IP")),(Object)(_m.getObject()));
// This LDR value feeds _calcbrightness on the next info tick.
parent.mostCurrent._lux = BA.ObjectToNumber(_m.Get((Object)("LDR")));
if (true) break;

case 25:
//if
this.state = 28;
// A setting whose key equals the display's IP supplies that display's name.
if (BA.ObjectToBoolean(parent.mostCurrent._settings._containskey(BA.ObjectToString(_m.Get((Object)("IP")))))) { 
this.state = 27;
}if (true) break;

case 27:
//C
this.state = 28;
_m.Put((Object)("name"),parent.mostCurrent._settings._get(BA.ObjectToString(_m.Get((Object)("IP")))));
 if (true) break;

case 28:
//C
this.state = 41;
;
_js = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_js.Initialize(parent.mostCurrent._matrixmap);
// The whole map of known displays is published, not only the display that just reported.
parent.mostCurrent._mqtt_client._send(anywheresoftware.b4a.keywords.Common.True,"matrixinfo",_js.ToString());
 if (true) break;

case 30:
//C
this.state = 31;
if (true) break;

case 31:
//select
this.state = 36;
// RIGHT leads to the previous app and LEFT to the next one. Any other gesture value is ignored.
switch (BA.switchObjectToInt(_m.Get((Object)("gesture")),"RIGHT","LEFT")) {
case 0: {
this.state = 33;
break; }
case 1: {
this.state = 35;
break; }
}
if (true) break;

case 33:
//C
this.state = 36;
parent.mostCurrent._logger._write("Gesture detected: ");
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent.mostCurrent._main.getObject()),"previousApp");
 if (true) break;

case 35:
//C
this.state = 36;
parent.mostCurrent._logger._write("Gesture detected: ");
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent.mostCurrent._main.getObject()),"nextApp");
 if (true) break;

case 36:
//C
this.state = 41;
;
 if (true) break;

case 38:
//C
this.state = 41;
// Lines from the display's log are added in arrival order.
parent.mostCurrent._matrixlogger.Add(_m.Get((Object)("msg")));
if (true) break;

case 40:
//C
this.state = 41;
parent.mostCurrent._periphery._buttoninput(_m);
 if (true) break;

case 41:
//C
this.state = 42;
;
 if (true) break;

case 42:
//C
this.state = 45;
;
 if (true) break;

case 44:
//C
this.state = 45;
this.catchState = 0;
// A malformed message is logged as critical. The liveness updates made above stay in effect.
parent.mostCurrent._logger._writecritical("Error while reading Matrix answer:\n        "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 if (true) break;

case 45:
//C
this.state = -1;
this.catchState = 0;
;
if (true) break;
            }
        } 
       catch (Exception e) {
			if (this.catchState == 0)
				throw e;
			this.state = this.catchState;
			ba.setLastException(e);}
        }
}
}
/**
 * Node messages are JSON objects. Only those with both "name" and "command" are forwarded as a
 * topic and value; the rest are dropped. Parse errors are logged together with the raw message.
 */
public static String  _msgfromnode(String _msg) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _j = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
String _topic = "";
String _value = "";
_topic = "";
_value = "";
try {
_j = new anywheresoftware.b4j.objects.collections.JSONParser();
_j.Initialize(_msg);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _j.NextObject();
if (_m.ContainsKey((Object)("name")) && _m.ContainsKey((Object)("command"))) { 
_topic = BA.ObjectToString(_m.Get((Object)("name")));
_value = BA.ObjectToString(_m.Get((Object)("command")));
_nodeserver._addtopicvalue(_topic,_value);
 };
 } 
       catch (Exception e10) {
			ba.setLastException(e10);
anywheresoftware.b4a.keywords.Common.Log("Error while reading node command");
anywheresoftware.b4a.keywords.Common.Log("Received command: "+anywheresoftware.b4a.keywords.Common.CRLF+_msg);
 };
return "";
}
/**
 * Frame layout is code 0x16 followed by the UTF-8 text, with no length field.
 */
public static String  _notify(String _text) throws Exception{
_data._append(new byte[]{(byte) (0x16)});
_data._append(_text.getBytes("UTF8"));
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Replaces the shared builder with a new one holding only code 16, so anything still pending in
 * the old builder is not sent with the ping.
 */
public static String  _ping_tick() throws Exception{
_data = new de.lannefen.b4xbytesbuilder();
_data._initialize(ba);
_data._append(new byte[]{(byte)(16)});
_sendtomatrix(_data._toarray());
return "";
}
/**
 * Frame layout is code 18 followed by the id as one byte.
 */
public static String  _playmp3(int _id) throws Exception{
_data._append(new byte[]{(byte)(18)});
_data._append(new byte[]{(byte)(_id)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Creates every object and resets every flag to its start value. _initialize depends on these
 * instances existing.
 */
public static String  _process_globals() throws Exception{
_savedbrightness = (int) (0);
_brightness = (int) (0);
_colorpointer = (int) (0);
_red = (int) (0);
_green = (int) (0);
_blue = (int) (0);
_currentbrightness = (int) (0);
_textcolor = new int[] {};
_lux = 0;
_latency = 0L;
_sendetat = 0L;
_lastseen = 0L;
_datacounter = 0L;
_buf = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sp = new anywheresoftware.b4j.serial.Serial();
_astream = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
_displaymqtt = new anywheresoftware.b4j.objects.MqttAsyncClientWrapper();
_broker = new anywheresoftware.b4j.objects.MqttBroker();
_rainbowmultiplier = 0;
_bc = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
_data = new de.lannefen.b4xbytesbuilder();
_yoffset = (int) (0);
_getinfotimer = new anywheresoftware.b4a.objects.Timer();
_reconnecttimer = new anywheresoftware.b4a.objects.Timer();
_pingtimer = new anywheresoftware.b4a.objects.Timer();
_matrixmap = new anywheresoftware.b4a.objects.collections.Map();
_customanimstring = new anywheresoftware.b4a.objects.collections.List();
_matrixlogger = new anywheresoftware.b4a.objects.collections.List();
_matrixinfos = new anywheresoftware.b4a.objects.collections.Map();
_data2 = new de.lannefen.b4xbytesbuilder();
_firstconnect = anywheresoftware.b4a.keywords.Common.False;
_lock = anywheresoftware.b4a.keywords.Common.False;
_isconnected = anywheresoftware.b4a.keywords.Common.False;
_usb = anywheresoftware.b4a.keywords.Common.False;
_customanimation = anywheresoftware.b4a.keywords.Common.False;
_matrixhasdisco = anywheresoftware.b4a.keywords.Common.False;
_brokerisrunning = anywheresoftware.b4a.keywords.Common.False;
_userreset = anywheresoftware.b4a.keywords.Common.False;
_shouldsend = anywheresoftware.b4a.keywords.Common.False;
_dosleepprocess = anywheresoftware.b4a.keywords.Common.False;
_latencymap = new anywheresoftware.b4a.objects.collections.Map();
_stopupdim = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Dims out, then restores the brightness at once and slides the new content in from above. It
 * redraws the content eight times with _yoffset running from -7 to 0, 65 ms apart, about half a
 * second, and completes with True.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _pull(Object _target,String _ticker) throws Exception{
ResumableSub_pull rsub = new ResumableSub_pull(null,_target,_ticker);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_pull extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_pull(de.lannefen.matrix parent,Object _target,String _ticker) {
this.parent = parent;
this._target = _target;
this._ticker = _ticker;
}
de.lannefen.matrix parent;
Object _target;
String _ticker;
boolean _resp = false;
int _i = 0;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = 1;
// _dimdown releases _lock when it finishes, so _lock is already false while the slide frames below
// are drawn, even when _switchapp set it.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _dimdown());
this.state = 11;
return;
case 11:
//C
this.state = 1;
_resp = (Boolean) result[0];
;
if (true) break;

case 1:
//if
this.state = 6;
// Unlike the other ramps, this one does not consult AutoBrightness; the level comes only from
// SleepBrightness or Brightness.
if (parent.mostCurrent._sleepmode._sleep_mode) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
//C
this.state = 6;
parent._savedbrightness = (int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("SleepBrightness")));
if (true) break;

case 5:
//C
this.state = 6;
parent._savedbrightness = (int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("Brightness")));
if (true) break;

case 6:
//C
this.state = 7;
;
// The display is cleared before the brightness returns, so the level comes back on an empty frame.
_clear();
_setbrightness(parent._savedbrightness);
if (true) break;

case 7:
//for
this.state = 10;
step11 = 1;
limit12 = (int) (0);
_i = (int) (-7) ;
this.state = 12;
if (true) break;

case 12:
//C
this.state = 10;
if ((step11 > 0 && _i <= limit12) || (step11 < 0 && _i >= limit12)) this.state = 9;
if (true) break;

case 13:
//C
this.state = 12;
_i = (int) (0+_i+step11);
if (true) break;

case 9:
//C
this.state = 13;
// the content slides in from above, one row per frame
parent._yoffset = _i;
parent.mostCurrent._main._savedlist.Clear();
// The target sub redraws the whole content on every frame. With _yoffset at -7, that drawing lands
// seven rows higher than normal.
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,_target,_ticker);
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (65));
this.state = 14;
return;
case 14:
//C
this.state = 13;
;
 if (true) break;

case 10:
//C
this.state = -1;
;
// main's _animationplayed flag is reset once the slide has ended.
parent.mostCurrent._main._animationplayed = anywheresoftware.b4a.keywords.Common.False;
parent._yoffset = (int) (0);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;
}
}
}
int step11;
int limit12;
}
/**
 * Returns the current wheel color and moves the pointer on. With a divider of 10, calls 0, 10, 20
 * and so on advance the wheel, so ten calls in a row share one color. The pointer runs from 0 to
 * 1000 and then restarts at 0.
 */
public static int[]  _rainbow() throws Exception{
if (_colorpointer%_rainbowmultiplier==0) { 
_wheel();};
_colorpointer = (int) (_colorpointer+1);
if (_colorpointer>1000) { 
_colorpointer = (int) (0);};
// A new array is built on every call, so a caller can keep the one it receives.
if (true) return new int[]{_red,_green,_blue};
return null;
}
/**
 * Frame made of the single byte 11.
 */
public static String  _rebootesp() throws Exception{
_data._append(new byte[]{(byte)(11)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Each tick starts a new serial probe without waiting for the previous one to finish.
 */
public static String  _reconnecttimer_tick() throws Exception{
_connecttoserial();
return "";
}
/**
 * Frame made of the single byte 15.
 */
public static String  _resetesp() throws Exception{
_data._append(new byte[]{(byte)(15)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Closes every link first and then reconnects. _userreset turns the stream termination caused by
 * this close into a no-op in _astream_terminated.
 */
public static String  _restartconnection() throws Exception{
_logger._write("Restart matrix connection");
_userreset = anywheresoftware.b4a.keywords.Common.True;
_isconnected = anywheresoftware.b4a.keywords.Common.False;
_matrixinfos.Put((Object)("connected"),(Object)(_isconnected));
if (_brokerisrunning) { 
_broker.Stop();
_displaymqtt.Close();
_brokerisrunning = anywheresoftware.b4a.keywords.Common.False;
 };
_sp.Close();
if (_astream.IsInitialized()) { 
// SendAllAndClose lets frames already queued go out before the stream closes.
_astream.SendAllAndClose();};
_connect();
return "";
}
/**
 * Sends code 20 with a 0 argument as the last frame before sending is switched off.
 */
public static String  _searchconnection() throws Exception{
_data._append(new byte[]{(byte)(20)});
_data._append(new byte[]{(byte)(0)});
_sendtomatrix(_data._toarray());
// nothing more is sent to the matrix until the next Connect
_shouldsend = anywheresoftware.b4a.keywords.Common.False;
_data._clear();
return "";
}
/**
 * Publishes with QoS 1 and the retained flag, so a client that subscribes later still receives the
 * last value. When the client is not connected, the message is dropped.
 */
public static String  _send(String _topic,String _data) throws Exception{
if (_displaymqtt.getConnected()) { 
_displaymqtt.Publish2(_topic,_data.getBytes("utf8"),(int) (1),anywheresoftware.b4a.keywords.Common.True);};
return "";
}
/**
 * Frame layout is code 0x1B followed by the UTF-8 name.
 */
public static String  _sendname(String _name) throws Exception{
_data._append(new byte[]{(byte) (0x1B)});
_data._append(_name.getBytes("utf8"));
_sendtomatrix(_data._toarray());
return "";
}
/**
 * Every encoder in this class ends here.
 */
public static String  _sendtomatrix(byte[] _bb) throws Exception{
try {
// While the gate is closed, frames are dropped, not queued.
if (_shouldsend==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";};
_datacounter = (long) (_datacounter+_bb.length);
if (_usb) { 
// over USB every frame is preceded by the "lannefen" marker
_astream.Write("lannefen".getBytes("ASCII"));
_astream.Write(_bb);
 }else {
// Over WiFi, frames are published to "awtrixmatrix" on the local broker. With no connected client
// they are dropped.
if (_displaymqtt.getConnected()) { 
_displaymqtt.Publish("awtrixmatrix",_bb);};
 };
 } 
       catch (Exception e9) {
			ba.setLastException(e9);
// A failed write is only logged; no reconnect is started from here.
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 };
// Clearing here empties the shared builder even on the send-off and error paths. GetMatrixInfo
// and SendName rely on this because they never clear it themselves.
_data._clear();
return "";
}
/**
 * Clamps the level to 0..100 before sending, so 150 is sent as 100 and -5 as 0. The clamped value
 * is kept in _currentbrightness, and that stored value is what the dim routines read back.
 */
public static String  _setbrightness(int _b) throws Exception{
// The brightness frame is followed by _show, so each step of a ramp sends two frames.
_data._append(new byte[]{(byte)(13)});
if (_b<0) { 
_currentbrightness = (int) (0);
 }else if(_b>100) { 
_currentbrightness = (int) (100);
 }else {
_currentbrightness = _b;
 };
_data._append(new byte[]{(byte)(_currentbrightness)});
_sendtomatrix(_data._toarray());
_show();
return "";
}
/**
 * Frame layout is code 0x1A followed by 1 when enabled and 0 otherwise.
 */
public static String  _setnotify(boolean _enabled) throws Exception{
int _endable = 0;
_endable = 0;
if (_enabled) { 
_endable = (int) (1);
 };
_data._append(new byte[]{(byte) (0x1A)});
_data._append(new byte[]{(byte)(_endable)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Switches the display on or off with an animation and publishes the new power state.
 * _dosleepprocess guards it, so overlapping calls are ignored rather than queued.
 */
public static void  _setpower(boolean _pow) throws Exception{
new ResumableSub_setPower(null,_pow).resume(ba, null);
}
public static class ResumableSub_setPower extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_setPower(de.lannefen.matrix parent,boolean _pow) {
this.parent = parent;
this._pow = _pow;
}
de.lannefen.matrix parent;
boolean _pow;
boolean _resp = false;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;
case 0:
//C
this.state = 1;
if (true) break;

case 1:
//if
this.state = 6;
if (parent._dosleepprocess==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 6;
if (true) return ;
 if (true) break;

case 6:
//C
this.state = 7;
;
parent._dosleepprocess = anywheresoftware.b4a.keywords.Common.True;
if (true) break;

case 7:
//if
this.state = 12;
if (parent.mostCurrent._main._verbose) { 
this.state = 9;
}if (true) break;

case 9:
//C
this.state = 12;
parent.mostCurrent._logger._write("set power to "+BA.ObjectToString(_pow));
 if (true) break;

case 12:
//C
this.state = 13;
;
if (true) break;

case 13:
//if
this.state = 18;
// Power on clears the sleeping flag in functions, ramps up, and then queues a forced five-letter
// multi-color greeting notification.
if (_pow) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
//C
this.state = 18;
parent.mostCurrent._functions._issleeping = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _dimup());
this.state = 19;
return;
case 19:
//C
this.state = 18;
_resp = (Boolean) result[0];
;
parent.mostCurrent._notification._addtonotifylist("{\"force\":true,\"multiColorText\":true,\"data\":[{\"text\":\"H\",\"color\":[0,255,255]},{\"text\":\"E\",\"color\":[255,255,0]},{\"text\":\"L\",\"color\":[255,0,0]},{\"text\":\"L\",\"color\":[0,0,255]},{\"text\":\"O\",\"color\":[255,0,255]}],\"duration\":1,\"color\":[255,255,255]}",anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.False);
 if (true) break;

case 17:
//C
this.state = 18;
// Power off marks the display as sleeping, pauses main, plays the "Z" animation, ramps down to 0
// and leaves a cleared frame shown.
parent.mostCurrent._functions._issleeping = anywheresoftware.b4a.keywords.Common.True;
parent.mostCurrent._main._pause(anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _drawsleep());
this.state = 20;
return;
case 20:
//C
this.state = 18;
;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _dimdown());
this.state = 21;
return;
case 21:
//C
this.state = 18;
_resp = (Boolean) result[0];
;
_clear();
_show();
 if (true) break;

case 18:
//C
this.state = -1;
;
// The state is sent as JSON text, for example {"powerState":"false"} after switching off.
parent.mostCurrent._mqtt_client._send(anywheresoftware.b4a.keywords.Common.True,"powerState","{\"powerState\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_pow))+"\"}");
// The guard is released only at the very end, after the animations and the publish.
parent._dosleepprocess = anywheresoftware.b4a.keywords.Common.False;
if (true) break;

}
}
}
}
/**
 * Frame layout is code 0x0E followed by the caller's bytes unchanged.
 */
public static String  _settingstomatrix(byte[] _b) throws Exception{
_data._append(new byte[]{(byte) (0x0E)});
_data._append(_b);
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Frame made of the single byte 8.
 */
public static String  _show() throws Exception{
_data._append(new byte[]{(byte)(8)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Switches to new content through the configured Animation setting, holds _lock for the whole
 * switch, and completes with True.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _switchapp(Object _target,String _ticker) throws Exception{
ResumableSub_switchApp rsub = new ResumableSub_switchApp(null,_target,_ticker);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_switchApp extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_switchApp(de.lannefen.matrix parent,Object _target,String _ticker) {
this.parent = parent;
this._target = _target;
this._ticker = _ticker;
}
de.lannefen.matrix parent;
Object _target;
String _ticker;
boolean _resp = false;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = 1;
if (true) break;

case 1:
//if
this.state = 4;
// In sleep mode with noSleepSwitch on, the switch is skipped entirely: only the sleep brightness
// is sent, and the target sub is not called.
if (parent.mostCurrent._sleepmode._sleep_mode && BA.ObjectToBoolean(parent.mostCurrent._settings._get("noSleepSwitch"))) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 4;
_setbrightness((int) (BA.ObjectToNumber(parent.mostCurrent._settings._get("SleepBrightness"))));
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;

case 4:
//C
this.state = 5;
;
parent._lock = anywheresoftware.b4a.keywords.Common.True;
if (true) break;

case 5:
//select
this.state = 18;
// With "Custom", and with any value not in this list, this method does not call the target sub.
// "Custom" only plays the drawing from switch.json.
switch (BA.switchObjectToInt(parent.mostCurrent._settings._get("Animation"),"None","Fade","Colorbar","Twinkle","Pull (beta)","Custom")) {
case 0: {
this.state = 7;
break; }
case 1: {
this.state = 9;
break; }
case 2: {
this.state = 11;
break; }
case 3: {
this.state = 13;
break; }
case 4: {
this.state = 15;
break; }
case 5: {
this.state = 17;
break; }
}
if (true) break;

case 7:
//C
this.state = 18;
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,_target,_ticker);
 if (true) break;

case 9:
//C
this.state = 18;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _fade(_target,_ticker));
this.state = 19;
return;
case 19:
//C
this.state = 18;
_resp = (Boolean) result[0];
;
 if (true) break;

case 11:
//C
this.state = 18;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _colorbar(_target,_ticker));
this.state = 20;
return;
case 20:
//C
this.state = 18;
_resp = (Boolean) result[0];
;
 if (true) break;

case 13:
//C
this.state = 18;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _twinkle(_target,_ticker));
this.state = 21;
return;
case 21:
//C
this.state = 18;
_resp = (Boolean) result[0];
;
 if (true) break;

case 15:
//C
this.state = 18;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _pull(_target,_ticker));
this.state = 22;
return;
case 22:
//C
this.state = 18;
_resp = (Boolean) result[0];
;
 if (true) break;

case 17:
//C
this.state = 18;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent.mostCurrent._drawing._singedraw(_customanimstring));
this.state = 23;
return;
case 23:
//C
this.state = 18;
_resp = (Boolean) result[0];
;
 if (true) break;

case 18:
//C
this.state = -1;
;
parent._lock = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;
}
}
}
}
/**
 * Scatters 129 random pixels, since i runs from 0 to 128 inclusive, 10 ms apart for about 1.3 s.
 * It then clears the display and calls the target sub.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _twinkle(Object _target,String _ticker) throws Exception{
ResumableSub_twinkle rsub = new ResumableSub_twinkle(null,_target,_ticker);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_twinkle extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_twinkle(de.lannefen.matrix parent,Object _target,String _ticker) {
this.parent = parent;
this._target = _target;
this._ticker = _ticker;
}
de.lannefen.matrix parent;
Object _target;
String _ticker;
int _i = 0;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = 1;
if (true) break;

case 1:
//for
this.state = 4;
step1 = 1;
limit2 = (int) (128);
_i = (int) (0) ;
this.state = 5;
if (true) break;

case 5:
//C
this.state = 4;
if ((step1 > 0 && _i <= limit2) || (step1 < 0 && _i >= limit2)) this.state = 3;
if (true) break;

case 6:
//C
this.state = 5;
_i = (int) (0+_i+step1);
if (true) break;

case 3:
//C
this.state = 6;
// Rnd excludes its upper bound, so x is 0 to width-1, y is 0 to height-1 and each color component
// is 0 to 254.
_drawpixel(anywheresoftware.b4a.keywords.Common.Rnd((int) (0),parent.mostCurrent._main._matrixwidth),anywheresoftware.b4a.keywords.Common.Rnd((int) (0),parent.mostCurrent._main._matrixheight),new int[]{anywheresoftware.b4a.keywords.Common.Rnd((int) (0),(int) (255)),anywheresoftware.b4a.keywords.Common.Rnd((int) (0),(int) (255)),anywheresoftware.b4a.keywords.Common.Rnd((int) (0),(int) (255))});
_show();
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (10));
this.state = 7;
return;
case 7:
//C
this.state = 6;
;
if (true) break;

case 4:
//C
this.state = -1;
;
_clear();
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,_target,_ticker);
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;
}
}
}
int step1;
int limit2;
}
/**
 * Frame layout is code 17 followed by the volume as one byte.
 */
public static String  _volumemp3(int _volume) throws Exception{
_data._append(new byte[]{(byte)(17)});
_data._append(new byte[]{(byte)(_volume)});
_sendtomatrix(_data._toarray());
_data._clear();
return "";
}
/**
 * Completes on the next astream_newdata event and stores that event's bytes in slot 0 of the
 * caller's array. It is the part of _checkresponse that actually waits for data.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _waitformessagehelper(Object[] _result) throws Exception{
ResumableSub_WaitForMessageHelper rsub = new ResumableSub_WaitForMessageHelper(null,_result);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_WaitForMessageHelper extends anywheresoftware.b4a.BA.ResumableSub {
public ResumableSub_WaitForMessageHelper(de.lannefen.matrix parent,Object[] _result) {
this.parent = parent;
this._result = _result;
}
de.lannefen.matrix parent;
Object[] _result;
byte[] _buffer = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;
case 0:
//C
this.state = -1;
anywheresoftware.b4a.keywords.Common.WaitFor("astream_newdata", ba, this, null);
this.state = 1;
return;
case 1:
//C
this.state = -1;
_buffer = (byte[]) result[0];
;
// Writing into the caller's array is how the bytes reach _checkresponse; the completion value
// itself is Null.
_result[0] = _buffer;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.Null);
return;
}
}
}
}
// Shifts the rainbow color one step around the red-green-blue wheel.
public static String  _wheel() throws Exception{
// Each branch moves one unit from one channel to another, so the sum of the three channels stays
// constant. Starting from 1, 254, 0, the first branch gives 0, 255, 0, and in the same call the
// second branch gives 0, 254, 1.
if (_red>0 && _blue==0) { 
_red = (int) (_red-1);
_green = (int) (_green+1);
 };
if (_green>0 && _red==0) { 
_green = (int) (_green-1);
_blue = (int) (_blue+1);
 };
if (_blue>0 && _green==0) { 
_red = (int) (_red+1);
_blue = (int) (_blue-1);
 };
return "";
}
}
