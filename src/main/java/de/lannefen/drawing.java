/*
 * Runs drawing commands on the matrix display. setDraw parses a JSON command list, scales its wait
 * times and starts doDraw. doDraw is a resumable routine that walks the list, calls the matrix
 * module for each text, rect, line, fill, circle, pixel, bmp, clear and show command, and suspends
 * on wait commands. Runs share static state: _workindex is a generation counter that stop() bumps,
 * so a suspended run sees on its next command that it was superseded, while _loops and _loopsdone
 * decide whether a finished pass starts again or main's change-app call runs with the active app
 * index plus one. singeDraw walks a list the same way but without the generation check, pass
 * counting or error handling.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

public class drawing {
    public static drawing mostCurrent = new drawing();
    /**
     * Framework context created in the static initializer; the resumable subs receive it in resume
     * and use it for Sleep and for recording the last exception.
     */
    public static BA ba;
    public static Common __c;
    /**
     * Number of doDraw passes started since the last setDraw. Each pass adds one at its start, and
     * the count is not reset when a pass restarts itself, so it counts across restarts.
     */
    public static int _loopsdone;
    /**
     * Requested pass count, copied from setDraw's rep argument. A value of 0 or below means one
     * pass that ends without a hand-over to main unless an exit command runs.
     */
    public static int _loops;
    /**
     * Generation counter. doDraw saves it when it starts, and stop() increments it, so any run
     * whose saved value differs has been replaced and must end.
     */
    public static int _workindex;
    /**
     * References to the program's other modules, all set to null by the static initializer. Of
     * these, the code in this class uses main, notification, matrix, functions, logger and
     * stopuhr.
     */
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
    public static polling _polling;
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
        // Creates this module's framework context and registers its subs. When the context class
        // name ends in ShellBA, the SHELL and CREATE events are raised before the fields below are
        // reset.
        ba = new StandardBA("de.lannefen", "de.lannefen.drawing", null);
        ba.loadHtSubs(drawing.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.drawing", ba);
        }
        // Resets every static field to its default, so the module references must be assigned
        // elsewhere before any sub here runs.
        drawing.__c = null;
        drawing._loopsdone = 0;
        drawing._loops = 0;
        drawing._workindex = 0;
        drawing._dateutils = null;
        drawing._main = null;
        drawing._notification = null;
        drawing._basics = null;
        drawing._matrix = null;
        drawing._lang = null;
        drawing._settings = null;
        drawing._acn = null;
        drawing._alarmclock = null;
        drawing._analytic = null;
        drawing._animationhandler = null;
        drawing._api_settings = null;
        drawing._changelogs = null;
        drawing._cloudconnection = null;
        drawing._compareobject = null;
        drawing._fallingtext = null;
        drawing._ffmeg = null;
        drawing._fritzbox = null;
        drawing._ftp = null;
        drawing._functions = null;
        drawing._hassio = null;
        drawing._httputils2service = null;
        drawing._icondownloader = null;
        drawing._logger = null;
        drawing._mqtt_broker = null;
        drawing._mqtt_client = null;
        drawing._nodeserver = null;
        drawing._notify2 = null;
        drawing._oauthhelper = null;
        drawing._periphery = null;
        drawing._polling = null;
        drawing._pushover = null;
        drawing._python = null;
        drawing._pythonloader = null;
        drawing._sinric = null;
        drawing._sleepmode = null;
        drawing._stopuhr = null;
        drawing._telegrambot = null;
        drawing._temporaryapp = null;
        drawing._timerapp = null;
        drawing._tts = null;
        drawing._weathermodule = null;
        drawing._webserver = null;
        drawing._webutils = null;
        drawing._yeelightcontroller = null;
        drawing._b4xcollections = null;
	}

public static Class<?> getObject() {
		return drawing.class;
	}



/**
 * One doDraw run kept as a state machine. Locals the routine needs after a Sleep live in fields,
 * because resume returns at every wait and is called again later with the saved state.
 */
public static class ResumableSub_doDraw extends BA.ResumableSub {
public ResumableSub_doDraw(de.lannefen.drawing parent,List _drawlist) {
this.parent = parent;
this._drawlist = _drawlist;
}
/**
 * _dodraw passes null here. Every member reached through parent is static, so Java resolves those
 * accesses without dereferencing the reference.
 */
de.lannefen.drawing parent;
List _drawlist;
int _myindex = 0;
Map _command = null;
String _strings = "";
List _textcolor = null;
List _textposition = null;
List _size = null;
List _rectposition = null;
List _rectcolor = null;
List _linecolor = null;
List _startpoint = null;
List _endpoint = null;
List _fillcolor = null;
int _waittime = 0;
List _circlecolor = null;
List _circleposition = null;
int _radius = 0;
List _pixelcolor = null;
List _pixelposition = null;
List _bmpposition = null;
List _bmpsize = null;
List _data = null;
int _datasize = 0;
short[] _icondata = null;
int _bm = 0;
/**
 * Cursor over the command list. The size is read once when the loop starts, and the index is kept
 * here so iteration can continue after a wait.
 */
BA.IterableList commandGroup;
int commandIndex;
int commandCount;
/**
 * Bounds for copying bitmap data. The step is always 1 and the limit is the checked pixel count
 * minus one, so the copy covers indices 0 to count-1.
 */
int bmStep;
int bmLimit;

/**
 * Each call runs states in order until a Sleep returns control or the routine reaches a
 * ReturnFromResumableSub. The `if (true) break` lines end the switch so the while loop picks the
 * next state.
 */
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
// remember the run this drawing belongs to; stop() invalidates it
_myindex = parent._workindex;
if (true) break;

case 1:
// errors inside the drawing loop continue at state 61
this.state = 62;
this.catchState = 61;
this.state = 3;
if (true) continue;

case 3:
this.state = 4;
this.catchState = 61;
// Counts this pass before any command runs. For example, with rep 3 the first pass makes it 1 and
// the restart check later compares it with _loops.
parent._loopsdone = (int) (parent._loopsdone+1);
if (true) break;

case 4:
this.state = 47;
_command = new Map();
// Starts the per-command loop: state 63 takes the next map or goes to 47 once commandIndex reaches
// commandCount; state 64 advances the index.
commandGroup = _drawlist;
commandIndex = 0;
commandCount = commandGroup.getSize();
this.state = 63;
if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 10;
// Checked before each command, so a stop() or an open menu takes effect at the next command,
// including the one right after a wait resumes.
if (_myindex!=parent._workindex || parent._functions._inmenu /*boolean*/ ) { 
this.state = 9;
}if (true) break;

case 9:
// leave the command loop
this.state = 10;
// Jumps to the after-loop check, which sees the same condition and returns true without a
// hand-over or restart.
this.state = 47;
if (true) break;

case 10:
this.state = 13;
// A command map without a type key ends the whole run at once and asks main to change app; the
// commands after it are not drawn.
if (_command.ContainsKey((Object)("type"))==Common.False) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._main._changeapp(parent._main._activeapp+1,"",Common.False);
Common.ReturnFromResumableSub(this, true);
return;

case 13:
this.state = 46;
// Maps the type string to its index in this argument list. A type not in the list matches no case,
// so state stays 46 and the command is skipped.
switch (BA.switchObjectToInt(_command.Get((Object)("type")),(Object)("text"),(Object)("rect"),(Object)("line"),(Object)("fill"),(Object)("wait"),(Object)("clear"),(Object)("show"),(Object)("exit"),(Object)("circle"),(Object)("pixel"),(Object)("bmp"))) {
case 0: {
this.state = 15;
if (true) break;
}
case 1: {
this.state = 17;
if (true) break;
}
case 2: {
this.state = 19;
if (true) break;
}
case 3: {
this.state = 21;
if (true) break;
}
case 4: {
this.state = 23;
if (true) break;
}
case 5: {
this.state = 25;
if (true) break;
}
case 6: {
this.state = 27;
if (true) break;
}
case 7: {
this.state = 29;
if (true) break;
}
case 8: {
this.state = 37;
if (true) break;
}
case 9: {
this.state = 39;
if (true) break;
}
case 10: {
this.state = 41;
if (true) break;
}
}
if (true) continue;

case 15:
this.state = 46;
_strings = BA.ObjectToString(_command.Get((Object)("string")));
_textcolor = new List();
// Colours are read as a list whose first three entries become the int array passed to the matrix
// module; positions use entries 0 and 1 as x and y. Any exception thrown while reading them lands
// in state 61.
_textcolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
_textposition = new List();
_textposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
// Draws the string at the given x, y in the given colour, with the final argument always False
// here.
parent._matrix._drawtext(_strings,(int)(BA.ObjectToNumber(_textposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_textposition.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_textcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_textcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_textcolor.Get((int) (2))))},Common.False);
 if (true) break;

case 17:
this.state = 46;
_size = new List();
_size = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("size"))));
_rectposition = new List();
_rectposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
_rectcolor = new List();
_rectcolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
// Rectangle: position gives x and y, size gives width and height, followed by the colour.
parent._matrix._drawrect((int)(BA.ObjectToNumber(_rectposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_rectposition.Get((int) (1)))),(int)(BA.ObjectToNumber(_size.Get((int) (0)))),(int)(BA.ObjectToNumber(_size.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_rectcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_rectcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_rectcolor.Get((int) (2))))});
 if (true) break;

case 19:
this.state = 46;
_linecolor = new List();
_linecolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
_startpoint = new List();
_startpoint = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("start"))));
_endpoint = new List();
_endpoint = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("end"))));
// Line from the start point to the end point, each read as x, y.
parent._matrix._drawline((int)(BA.ObjectToNumber(_startpoint.Get((int) (0)))),(int)(BA.ObjectToNumber(_startpoint.Get((int) (1)))),(int)(BA.ObjectToNumber(_endpoint.Get((int) (0)))),(int)(BA.ObjectToNumber(_endpoint.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_linecolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_linecolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_linecolor.Get((int) (2))))});
 if (true) break;

case 21:
this.state = 46;
_fillcolor = new List();
_fillcolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
// Fills with a single colour; only the color key is read.
parent._matrix._fill(new int[]{(int)(BA.ObjectToNumber(_fillcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_fillcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_fillcolor.Get((int) (2))))});
 if (true) break;

case 23:
this.state = 46;
_waittime = (int) (BA.ObjectToNumber(_command.Get((Object)("ms"))));
// Suspends for the command's ms value, already scaled by setDraw's speed. resume returns here, and
// the next call enters state 65, which continues with the next command.
Common.Sleep(ba,this,_waittime);
this.state = 65;
return;

case 65:
this.state = 46;
 if (true) break;

case 25:
this.state = 46;
parent._matrix._clear();
 if (true) break;

case 27:
this.state = 46;
// Drawing calls before this are handed to the matrix module directly; show is a separate command
// type, so the list decides when it runs.
parent._matrix._show();
 if (true) break;

case 29:
this.state = 30;
if (true) break;

case 30:
this.state = 35;
// When a pass count is set, exit does nothing and the loop simply moves on to the next command.
if (parent._loops>0) { 
this.state = 32;
}if (true) break;

case 32:
this.state = 35;
this.state = 46;
if (true) break;

case 35:
this.state = 46;
// Without a pass count, exit bumps the generation counter and asks main to change app. The bumped
// counter makes the check at state 7 leave the loop before the next command, and state 47 then
// returns true.
parent._stop();
parent._main._changeapp(parent._main._activeapp+1,"",Common.False);
 if (true) break;

case 37:
this.state = 46;
_circlecolor = new List();
_circlecolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
_circleposition = new List();
_circleposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
_radius = (int) (BA.ObjectToNumber(_command.Get((Object)("radius"))));
// Circle centred on position's x, y with the integer radius key.
parent._matrix._drawcircle((int)(BA.ObjectToNumber(_circleposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_circleposition.Get((int) (1)))),_radius,new int[]{(int)(BA.ObjectToNumber(_circlecolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_circlecolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_circlecolor.Get((int) (2))))});
 if (true) break;

case 39:
this.state = 46;
_pixelcolor = new List();
_pixelcolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
_pixelposition = new List();
_pixelposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
parent._matrix._drawpixel((int)(BA.ObjectToNumber(_pixelposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_pixelposition.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (2))))});
 if (true) break;

case 41:
this.state = 42;
_bmpposition = new List();
_bmpposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
_bmpsize = new List();
_bmpsize = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("size"))));
_data = new List();
_data = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("data"))));
// Validates size against data before the array is allocated. A mismatch throws, which sends this
// run to state 61.
_datasize = bitmapDataSize(_bmpsize,_data);
_icondata = new short[_datasize];
if (true) break;

case 42:
this.state = 45;
bmStep = 1;
bmLimit = (int) (_datasize-1);
_bm = (int) (0) ;
this.state = 66;
if (true) break;

case 44:
this.state = 67;
// Each data entry is converted to a number and narrowed to short. Only the first width*height
// entries are copied, so extra entries are ignored.
_icondata[_bm] = (short) (BA.ObjectToNumber(_data.Get(_bm)));
 if (true) break;

case 45:
this.state = 46;
// Draws the copied data at position x, y with the width and height from size.
parent._matrix._drawbmp((int)(BA.ObjectToNumber(_bmpposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_bmpposition.Get((int) (1)))),_icondata,(int)(BA.ObjectToNumber(_bmpsize.Get((int) (0)))),(int)(BA.ObjectToNumber(_bmpsize.Get((int) (1)))));
 if (true) break;

case 46:
// Every handled command ends here, then moves to the next index.
this.state = 64;
if (true) break;

case 47:
this.state = 50;
// Reached after the last command or after an early exit from the loop. A superseded run or an open
// menu returns without touching counters or main.
if (_myindex!=parent._workindex || parent._functions._inmenu /*boolean*/ ) { 
this.state = 49;
}if (true) break;

case 49:
this.state = 50;
Common.ReturnFromResumableSub(this, true);
return;

case 50:
this.state = 59;
// With a pass count of 0 or less, the run ends here and leaves the last drawn frame in place.
if (parent._loops>0) { 
this.state = 52;
}if (true) break;

case 52:
this.state = 53;
if (true) break;

case 53:
// repeat the drawing until the requested number of loops is done
this.state = 58;
// For example, with rep 3: passes one and two find 1<3 and 2<3 and restart; pass three finds 3<3
// false and hands over to main.
if (parent._loopsdone<parent._loops) { 
this.state = 55;
}else {
this.state = 57;
}if (true) break;

case 55:
this.state = 58;
// Bumps the generation first, so the new run saves a fresh index. The new run starts at once and
// runs up to its first wait before this call returns. This run then finishes through states 58, 59
// and 62.
parent._stop();
parent._dodraw(_drawlist);
 if (true) break;

case 57:
this.state = 58;
// All requested passes are done, so main's change-app call runs with the next app index.
parent._main._changeapp(parent._main._activeapp+1,"",Common.False);
 if (true) break;

case 58:
this.state = 59;
 if (true) break;

case 59:
this.state = 62;
 if (true) break;

case 61:
this.state = 62;
this.catchState = 0;
// Any exception from the command loop is logged as critical together with the last exception text,
// and main is asked to change app, so a broken list does not keep the display.
parent._logger._writecritical("Error in draw progress:\n        "+BA.ObjectToString(Common.LastException(ba)));
parent._main._changeapp(parent._main._activeapp+1,"",Common.False);
 if (true) break;

case 62:
this.state = -1;
this.catchState = 0;
Common.ReturnFromResumableSub(this, true);
return;

case 63:
this.state = 47;
if (commandIndex < commandCount) {
this.state = 6;
_command = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(commandGroup.Get(commandIndex))));}
if (true) continue;

case 64:
this.state = 63;
commandIndex++;
if (true) continue;

case 66:
this.state = 45;
if ((bmStep > 0 && _bm <= bmLimit) || (bmStep < 0 && _bm >= bmLimit)) this.state = 44;
if (true) continue;

case 67:
this.state = 66;
_bm = (int) (_bm + bmStep);
if (true) continue;
}
        } catch (Exception e) {
            // With catchState 0 (before state 1 or after an error was handled), the exception
            // leaves resume. Otherwise it jumps to the recorded catch state.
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
 * Resets the pass counters and the generation counter to 0.
 */
public static String  _process_globals() throws Exception{
_loopsdone = (int) (0);
_loops = (int) (0);
_workindex = (int) (0);
return "";
}
/**
 * Starts a new doDraw run, which runs up to its first wait or to its end before this returns; the
 * wrapper lets callers wait for it.
 */
public static Common.ResumableSubWrapper  _dodraw(List _drawlist) throws Exception{
de.lannefen.drawing.ResumableSub_doDraw rsub = new de.lannefen.drawing.ResumableSub_doDraw(null,_drawlist);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Entry point for a JSON drawing request. rep becomes the pass count and speed scales wait times,
 * where 100 keeps them unchanged.
 */
public static String  _setdraw(String _datastring,int _rep,int _speed) throws Exception{
List _drawlist = null;
Map _command = null;
int _index = 0;
int _maxindex = 0;
// Stops any running drawing before the busy checks, so even a request that is then rejected ends
// the previous drawing.
_stop();
// Refuses to draw while the functions module reports it cannot proceed; only a log line is
// written.
if (_functions._dontproceed /*boolean*/ ()) { 
_logger._write("LANNEFEN is busy.. Cant draw");
if (true) return "";
 };
// Returns silently while the stopwatch is active.
if (_stopuhr._isactive /*boolean*/ ) { 
if (true) return "";};
// Prepares a fresh run: restarts the pass count, pauses main, stops notifications and clears the
// matrix before parsing.
_loopsdone = (int) (0);
_main._pause(Common.True);
_notification._stop();
_matrix._clear();
try {
JSONParser _parser = new JSONParser();
_parser.Initialize(_datastring);
_drawlist = new List();
// the commands are either wrapped in a "draw" object or sent as a plain array
if (_datastring.contains(Common.QUOTE+"draw"+Common.QUOTE)==Common.True) { 
Map _parsedjson = new Map();
_parsedjson = _parser.NextObject();
_drawlist.setObject((java.util.List)(_parsedjson.Get((Object)("draw"))));
 }else {
_drawlist = _parser.NextArray();
 };
// scale the wait times by the requested speed
if (_speed>0) { 
{
final int indexStep = 1;
final int indexLimit = (int) (_drawlist.getSize()-1);
for (_index = (int) (0) ; (indexStep > 0 && _index <= indexLimit) || (indexStep < 0 && _index >= indexLimit); _index = ((int)(0 + _index + indexStep)) ) {
_command = new Map();
_command = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_drawlist.Get(_index)));
if (_command.ContainsKey((Object)("type"))) { 
if ((_command.Get((Object)("type"))).equals((Object)("wait"))) { 
// Wait times scale as ms*100/speed, with ms cast to int first. For example, ms 500 at speed 200
// gives 250, and at speed 50 gives 1000. A speed of 0 or below leaves every wait unchanged.
_maxindex = (int) (((double) (((int) (BA.ObjectToNumber(_command.Get((Object)("ms")))))*100))/(double)_speed);
_command.Put((Object)("ms"),(Object)(_maxindex));
// Writes the changed map back into the list at the same index, so doDraw reads the scaled value.
_drawlist.Set(_index,_command.getObject());
 };
 };
 }
};
 };
// Set only after parsing succeeds, so a parse error leaves the previous pass count in place and no
// drawing starts.
_loops = _rep;
_dodraw(_drawlist);
 } 
       catch (Exception e) {
			// Parse and scaling errors are recorded and logged as critical; the method still
			// returns an empty string.
			ba.setLastException(e);
_logger._writecritical("Error while reading Drawing API command (setDraw):\n        "+BA.ObjectToString(Common.LastException(ba)));
 };
return "";
}
/**
 * Starts a singeDraw run over the given list; it reads the shared pass count but never changes the
 * counters.
 */
public static Common.ResumableSubWrapper  _singedraw(List _drawlist) throws Exception{
de.lannefen.drawing.ResumableSub_singeDraw rsub = new de.lannefen.drawing.ResumableSub_singeDraw(null,_drawlist);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Walks a command list once with the same command handling as doDraw, but without the generation
 * and menu checks, so stop() does not end it, and without a try block, so exceptions leave resume.
 */
public static class ResumableSub_singeDraw extends BA.ResumableSub {
public ResumableSub_singeDraw(de.lannefen.drawing parent,List _drawlist) {
this.parent = parent;
this._drawlist = _drawlist;
}
de.lannefen.drawing parent;
List _drawlist;
Map _command = null;
String _strings = "";
List _textcolor = null;
List _textposition = null;
List _size = null;
List _rectposition = null;
List _rectcolor = null;
List _linecolor = null;
List _startpoint = null;
List _endpoint = null;
List _fillcolor = null;
int _waittime = 0;
List _circlecolor = null;
List _circleposition = null;
int _radius = 0;
List _pixelcolor = null;
List _pixelposition = null;
List _bmpposition = null;
List _bmpsize = null;
List _data = null;
int _datasize = 0;
short[] _icondata = null;
int _bm = 0;
BA.IterableList commandGroup;
int commandIndex;
int commandCount;
int bmStep;
int bmLimit;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 45;
_command = new Map();
commandGroup = _drawlist;
commandIndex = 0;
commandCount = commandGroup.getSize();
this.state = 46;
if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
// A command without a type ends this run and returns true, with no change of app.
if (_command.ContainsKey((Object)("type"))==Common.False) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
Common.ReturnFromResumableSub(this, true);
return;

case 7:
this.state = 44;
// Same type mapping as in doDraw; unknown types fall through to state 44 and are skipped.
switch (BA.switchObjectToInt(_command.Get((Object)("type")),(Object)("text"),(Object)("rect"),(Object)("line"),(Object)("fill"),(Object)("wait"),(Object)("clear"),(Object)("show"),(Object)("exit"),(Object)("circle"),(Object)("pixel"),(Object)("bmp"))) {
case 0: {
this.state = 9;
if (true) break;
}
case 1: {
this.state = 11;
if (true) break;
}
case 2: {
this.state = 13;
if (true) break;
}
case 3: {
this.state = 15;
if (true) break;
}
case 4: {
this.state = 17;
if (true) break;
}
case 5: {
this.state = 19;
if (true) break;
}
case 6: {
this.state = 21;
if (true) break;
}
case 7: {
this.state = 23;
if (true) break;
}
case 8: {
this.state = 35;
if (true) break;
}
case 9: {
this.state = 37;
if (true) break;
}
case 10: {
this.state = 39;
if (true) break;
}
}
if (true) continue;

case 9:
this.state = 44;
_strings = BA.ObjectToString(_command.Get((Object)("string")));
_textcolor = new List();
_textcolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
_textposition = new List();
_textposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
parent._matrix._drawtext(_strings,(int)(BA.ObjectToNumber(_textposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_textposition.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_textcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_textcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_textcolor.Get((int) (2))))},Common.False);
 if (true) break;

case 11:
this.state = 44;
_size = new List();
_size = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("size"))));
_rectposition = new List();
_rectposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
_rectcolor = new List();
_rectcolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
parent._matrix._drawrect((int)(BA.ObjectToNumber(_rectposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_rectposition.Get((int) (1)))),(int)(BA.ObjectToNumber(_size.Get((int) (0)))),(int)(BA.ObjectToNumber(_size.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_rectcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_rectcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_rectcolor.Get((int) (2))))});
 if (true) break;

case 13:
this.state = 44;
_linecolor = new List();
_linecolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
_startpoint = new List();
_startpoint = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("start"))));
_endpoint = new List();
_endpoint = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("end"))));
parent._matrix._drawline((int)(BA.ObjectToNumber(_startpoint.Get((int) (0)))),(int)(BA.ObjectToNumber(_startpoint.Get((int) (1)))),(int)(BA.ObjectToNumber(_endpoint.Get((int) (0)))),(int)(BA.ObjectToNumber(_endpoint.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_linecolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_linecolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_linecolor.Get((int) (2))))});
 if (true) break;

case 15:
this.state = 44;
_fillcolor = new List();
_fillcolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
parent._matrix._fill(new int[]{(int)(BA.ObjectToNumber(_fillcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_fillcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_fillcolor.Get((int) (2))))});
 if (true) break;

case 17:
this.state = 44;
_waittime = (int) (BA.ObjectToNumber(_command.Get((Object)("ms"))));
// Suspends for the given ms; the next resume enters state 48 and continues with the next command.
Common.Sleep(ba,this,_waittime);
this.state = 48;
return;

case 48:
this.state = 44;
 if (true) break;

case 19:
this.state = 44;
parent._matrix._clear();
 if (true) break;

case 21:
this.state = 44;
parent._matrix._show();
 if (true) break;

case 23:
this.state = 24;
if (true) break;

case 24:
this.state = 33;
// Exit never ends this loop. With a pass count set it only writes a log line when main is verbose,
// and otherwise it does nothing.
if (parent._loops>0) { 
this.state = 26;
}if (true) break;

case 26:
this.state = 27;
if (true) break;

case 27:
this.state = 32;
if (parent._main._verbose /*boolean*/ ) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 32;
parent._logger._write("exit drawingmode");
 if (true) break;

case 32:
this.state = 33;
this.state = 44;
if (true) break;

case 33:
this.state = 44;
 if (true) break;

case 35:
this.state = 44;
_circlecolor = new List();
_circlecolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
_circleposition = new List();
_circleposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
_radius = (int) (BA.ObjectToNumber(_command.Get((Object)("radius"))));
parent._matrix._drawcircle((int)(BA.ObjectToNumber(_circleposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_circleposition.Get((int) (1)))),_radius,new int[]{(int)(BA.ObjectToNumber(_circlecolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_circlecolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_circlecolor.Get((int) (2))))});
 if (true) break;

case 37:
this.state = 44;
_pixelcolor = new List();
_pixelcolor = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("color"))));
_pixelposition = new List();
_pixelposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
parent._matrix._drawpixel((int)(BA.ObjectToNumber(_pixelposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_pixelposition.Get((int) (1)))),new int[]{(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (0)))),(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (1)))),(int)(BA.ObjectToNumber(_pixelcolor.Get((int) (2))))});
 if (true) break;

case 39:
this.state = 40;
_bmpposition = new List();
_bmpposition = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("position"))));
_bmpsize = new List();
_bmpsize = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("size"))));
_data = new List();
_data = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_command.Get((Object)("data"))));
// A size that does not fit the data throws here, and with no catch state the exception propagates
// out of resume.
_datasize = bitmapDataSize(_bmpsize,_data);
_icondata = new short[_datasize];
if (true) break;

case 40:
this.state = 43;
bmStep = 1;
bmLimit = (int) (_datasize-1);
_bm = (int) (0) ;
this.state = 49;
if (true) break;

case 42:
this.state = 50;
_icondata[_bm] = (short) (BA.ObjectToNumber(_data.Get(_bm)));
 if (true) break;

case 43:
this.state = 44;
parent._matrix._drawbmp((int)(BA.ObjectToNumber(_bmpposition.Get((int) (0)))),(int)(BA.ObjectToNumber(_bmpposition.Get((int) (1)))),_icondata,(int)(BA.ObjectToNumber(_bmpsize.Get((int) (0)))),(int)(BA.ObjectToNumber(_bmpsize.Get((int) (1)))));
 if (true) break;

case 44:
this.state = 47;
if (true) break;

case 45:
// Reached once every command has been handled; the run completes with true.
this.state = -1;
Common.ReturnFromResumableSub(this, true);
return;

case 46:
this.state = 45;
if (commandIndex < commandCount) {
this.state = 3;
_command = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(commandGroup.Get(commandIndex))));}
if (true) continue;

case 47:
this.state = 46;
commandIndex++;
if (true) continue;

case 49:
this.state = 43;
if ((bmStep > 0 && _bm <= bmLimit) || (bmStep < 0 && _bm >= bmLimit)) this.state = 42;
if (true) continue;

case 50:
this.state = 49;
_bm = (int) (_bm + bmStep);
if (true) continue;
}
}
}
}
/**
 * Returns the pixel count of a bitmap command after checking it fits its data. Width and height
 * are read as doubles from entries 0 and 1 of size.
 */
private static int bitmapDataSize(List _bmpsize, List _data) {
double _width = BA.ObjectToNumber(_bmpsize.Get((int) (0)));
double _height = BA.ObjectToNumber(_bmpsize.Get((int) (1)));
// Requires non-negative dimensions and no more pixels than data entries. For example, size 8 by 8
// needs at least 64 entries, and 8 by 9 with 64 entries throws. The product is taken in double, so
// large sizes cannot wrap around in the check.
if (!(_width >= 0 && _height >= 0 && _width * _height <= _data.getSize())) {
throw new IllegalArgumentException("Bitmap size does not match its data");
}
// Narrows the product to int for the array length; fractional sizes such as 2.5 by 2 give 5.
return (int) (_width * _height);
}
/**
 * Works only through the counter: a run that saved generation 4 sees 5 after this call and leaves
 * its loop at its next check.
 */
public static String  _stop() throws Exception{
// invalidates every running drawing
_workindex = (int) (_workindex+1);
return "";
}
}
