/*
 * Animates a space-separated message on the LED matrix one word at a time. Each word becomes a
 * frame, frames drop in from above and fall out below, and a word wider than the matrix scrolls
 * sideways instead. showmessage builds the frame list and starts showframes, which walks the list
 * and uses draw for vertical placement and scroll for horizontal travel. All of them share static
 * state: the frame list, the two current frames, the scroll position and the longword flag.
 * workindex is a run counter: each animation captures it at start and quits at its next check once
 * stop or a newer message has bumped it.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;

import b4j.example.dateutils;

public class fallingtext {
public static fallingtext mostCurrent = new fallingtext();
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.fallingtext", null);
static {
        	// Registers this class's subs with the BA; the SHELL and CREATE events are raised only
        	// when the BA's class name ends with ShellBA.
        	ba.loadHtSubs(fallingtext.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.fallingtext", ba);
		}
}
public static Common __c = null;
/**
 * Holds one _frame per word of the current message in order; showmessage refills it and showframes
 * reads it by index.
 */
public static List _framelist = null;
/**
 * f1 is the word currently on screen and f2 the word that falls in after it; f2 stays
 * uninitialized when f1 is the last word.
 */
public static _frame _f1 = null;
public static _frame _f2 = null;
/**
 * Run counter: stop increments it, and each running showframes or scroll compares it with the
 * value it captured at start to detect that it has been superseded.
 */
public static int _workindex = 0;
/**
 * Left x coordinate used by scroll, reset to 0 at the start of each scroll.
 */
public static int _scrollposition = 0;
/**
 * Set by scroll and read by showframes during the next handover, so a word that already scrolled
 * away is not drawn again; cleared after that handover.
 */
public static boolean _longword = false;
/**
 * Milliseconds to wait between words and around a scroll; 600 until showmessage replaces it with
 * its pause argument.
 */
public static int _pausebetweenstrings = 0;
/**
 * True from showmessage until showframes reaches its end or stop is called.
 */
public static boolean _ispocessing = false;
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
public static b4xcollections _b4xcollections = null;
public static Class<?> getObject() {
		return fallingtext.class;
	}
	/**
	 * One word of the message with its colour and its rendered width in pixels.
	 */
	public static class _frame{
/**
 * Stays false on a frame created with new but never initialized; showframes relies on this to tell
 * whether a next word exists.
 */
public boolean IsInitialized;
public String text;
public int icon;
public int pixels;
/**
 * Colour passed to matrix._drawtext; showmessage fills it with three random 0..255 values or with
 * the caller's array.
 */
public int[] color;
public void Initialize() {
IsInitialized = true;
text = "";
icon = 0;
pixels = 0;
color = new int[]{};
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Draws one frame at row y, centred when it fits. The text is drawn before the first Sleep, so a
 * caller that does not wait still sees it at once; a period in the text only delays this sub's own
 * completion by 200 ms.
 */
public static Common.ResumableSubWrapper  _draw(fallingtext._frame _frame1,int _y) throws Exception{
ResumableSub_draw rsub = new ResumableSub_draw(null,_frame1,_y);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_draw extends BA.ResumableSub {
public ResumableSub_draw(de.lannefen.fallingtext parent,fallingtext._frame _frame1,int _y) {
this.parent = parent;
this._frame1 = _frame1;
this._y = _y;
}
de.lannefen.fallingtext parent;
fallingtext._frame _frame1;
int _y;
int _x = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_x = 0;
if (true) break;

case 1:
//center the text if it fits on the matrix
this.state = 4;
// pixels < matrixwidth+1 means the word fits exactly or with room to spare; wider words stay at x
// 0.
if (_frame1.pixels<main._matrixwidth+1) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
// Centres by halving both widths and truncating: width 32 and 11 pixels gives 16 - 5.5 = 10.5, so
// x is 10.
_x = (int) (main._matrixwidth/2d-_frame1.pixels/2d);
if (true) break;

case 4:
this.state = 5;
matrix._drawtext(_frame1.text,_x,_y,_frame1.color,false);
if (true) break;

case 5:
this.state = 8;
if (_frame1.text.contains(".")) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 8;
Common.Sleep(ba,this,200);
this.state = 9;
return;

case 9:
this.state = 8;
if (true) break;

case 8:
this.state = -1;
Common.ReturnFromResumableSub(this,true);
return;
}
}
}
}
/**
 * Resets the shared state; the frame list is created here but initialized only in showmessage.
 */
public static String  _process_globals() throws Exception{
_framelist = new List();
_f1 = new _frame();
_f2 = new _frame();
_workindex = 0;
_scrollposition = 0;
_longword = false;
_pausebetweenstrings = 600;
_ispocessing = false;
return "";
}
/**
 * Scrolls one frame on row 1 from x 0 leftwards until it has left the matrix, one pixel every 60
 * ms, and completes with true; showframes waits on it through the complete event.
 */
public static Common.ResumableSubWrapper  _scroll(fallingtext._frame _frameitem) throws Exception{
ResumableSub_scroll rsub = new ResumableSub_scroll(null,_frameitem);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_scroll extends BA.ResumableSub {
public ResumableSub_scroll(de.lannefen.fallingtext parent,fallingtext._frame _frameitem) {
this.parent = parent;
this._frameitem = _frameitem;
}
de.lannefen.fallingtext parent;
fallingtext._frame _frameitem;
int _myindex = 0;
int _offset = 0;
int step5;
int limit5;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
// Captures the run counter so the loop can detect a stop or a newer message.
_myindex = _workindex;
_scrollposition = 0;
_longword = true;
// Waits half the inter-word pause before the first shift, e.g. 300 ms with the default 600.
Common.Sleep(ba,this,(int) (_pausebetweenstrings/2d));
this.state = 20;
return;

case 20:
this.state = 1;
if (true) break;

case 1:
//for
this.state = 14;
step5 = -1;
limit5 = -_frameitem.pixels;
_offset = 0;
this.state = 21;
if (true) break;

case 21:
this.state = 14;
if (step5 > 0 && _offset <= limit5 || step5 < 0 && _offset >= limit5) {
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//if
this.state = 9;
if (_myindex!=_workindex) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
//this is an old scroll so finish
Common.ReturnFromResumableSub(this,true);
return;

case 9:
this.state = 10;
matrix._clear();
// Drawing first and decrementing afterwards gives positions 0, -1, ..., -pixels, the last one
// fully off the left edge.
matrix._drawtext(_frameitem.text,_scrollposition,1,_frameitem.color,false);
_scrollposition--;
if (true) break;

case 10:
//if
this.state = 13;
// Within this loop the wrap only triggers after the final draw, when the position reaches -pixels
// - 1, so it never shows a frame here.
if (_scrollposition<0-_frameitem.pixels) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
_scrollposition = main._matrixwidth+2;
if (true) break;

case 13:
this.state = 22;
matrix._show();
Common.Sleep(ba,this,60);
this.state = 23;
return;

case 23:
this.state = 22;
if (true) break;

case 22:
this.state = 21;
_offset = _offset + step5;
if (true) break;

case 14:
//if
this.state = 19;
if (_myindex!=_workindex) { 
this.state = 16;
}if (true) break;

case 16:
this.state = 19;
//this is an old scroll so finish
Common.ReturnFromResumableSub(this,true);
return;

case 19:
this.state = -1;
Common.ReturnFromResumableSub(this,true);
return;
}
}
}
}
/**
 * Starts the word sequence; it runs until its first Sleep and then returns, so the caller is not
 * blocked by the animation.
 */
public static void  _showframes() throws Exception{
new ResumableSub_showFrames(null).resume(ba, null);
}
public static class ResumableSub_showFrames extends BA.ResumableSub {
public ResumableSub_showFrames(de.lannefen.fallingtext parent) {
this.parent = parent;
}
de.lannefen.fallingtext parent;
int _myindex = 0;
int _frameindex = 0;
int _ypos1 = 0;
int _ypos2 = 0;
int step3;
int limit3;
int step15;
int limit15;
int step23;
int limit23;
int step51;
int limit51;
int step59;
int limit59;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_myindex = _workindex;
//set first frame
_f1 = (fallingtext._frame)(_framelist.Get(0));
if (true) break;

case 1:
//for: let the first frame fall in from above
this.state = 10;
step3 = 1;
limit3 = 1;
// Rows -8 to 1 give ten 60 ms steps that move the first word from above the matrix down to row 1.
_frameindex = -8;
this.state = 107;
if (true) break;

case 107:
this.state = 10;
if (step3 > 0 && _frameindex <= limit3 || step3 < 0 && _frameindex >= limit3) {
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//if
this.state = 9;
if (_myindex!=_workindex) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
//stop this old running sub
return;

case 9:
this.state = 108;
matrix._clear();
// draw is not waited for; its drawing is done before it returns, so show displays it.
_draw(_f1,_frameindex);
matrix._show();
Common.Sleep(ba,this,60);
this.state = 109;
return;

case 109:
this.state = 108;
if (true) break;

case 108:
this.state = 107;
_frameindex = _frameindex + step3;
if (true) break;

case 10:
//if
this.state = 13;
// A first word wider than the matrix gets a pause and then one full scroll; the pause at the next
// step then applies to every first word.
if (_f1.pixels>main._matrixwidth) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
Common.Sleep(ba,this,_pausebetweenstrings);
this.state = 110;
return;

case 110:
this.state = 13;
// Suspends this sub until scroll completes, which happens both at the scroll's end and when it is
// superseded.
Common.WaitFor("complete",ba,this,_scroll(_f1));
this.state = 111;
return;

case 111:
this.state = 13;
if (true) break;

case 13:
this.state = 14;
Common.Sleep(ba,this,_pausebetweenstrings);
this.state = 112;
return;

case 112:
this.state = 14;
if (true) break;

case 14:
//for
this.state = 106;
step15 = 1;
// Walks every frame: either hands over from f1 to the next word or, for the last word, lets it
// fall out.
limit15 = _framelist.getSize()-1;
_frameindex = 0;
this.state = 113;
if (true) break;

case 113:
this.state = 106;
if (step15 > 0 && _frameindex <= limit15 || step15 < 0 && _frameindex >= limit15) {
this.state = 16;
}if (true) break;

case 16:
this.state = 17;
if (true) break;

case 17:
//if
this.state = 22;
if (_myindex!=_workindex) { 
this.state = 19;
}if (true) break;

case 19:
this.state = 22;
//stop this old running sub
return;

case 22:
this.state = 23;
_f1 = (fallingtext._frame)(_framelist.Get(_frameindex));
// A fresh, uninitialized frame marks that there is no next word unless the next list entry
// replaces it below.
_f2 = new fallingtext._frame();
if (true) break;

case 23:
//if
this.state = 26;
if (_frameindex<_framelist.getSize()-1) { 
this.state = 25;
}if (true) break;

case 25:
this.state = 26;
_f2 = (fallingtext._frame)(_framelist.Get(_frameindex+1));
if (true) break;

case 26:
//if: next frame exists
this.state = 94;
if (_f2.IsInitialized) { 
this.state = 28;
}else {
this.state = 62;
}if (true) break;

case 28:
this.state = 29;
if (true) break;

case 29:
//for
this.state = 44;
step23 = 1;
limit23 = main._matrixheight;
_ypos1 = 1;
this.state = 115;
if (true) break;

case 115:
this.state = 44;
if (step23 > 0 && _ypos1 <= limit23 || step23 < 0 && _ypos1 >= limit23) {
this.state = 31;
}if (true) break;

case 31:
this.state = 32;
if (true) break;

case 32:
//if
this.state = 37;
if (_myindex!=_workindex) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 37;
//stop this old running sub
return;

case 37:
this.state = 38;
matrix._clear();
if (true) break;

case 38:
//if: the current frame was scrolled, so only the next frame falls in
this.state = 43;
if (_longword) { 
this.state = 40;
}else {
this.state = 42;
}if (true) break;

case 40:
this.state = 43;
// The next word trails seven rows above the current one; with ypos1 ending at matrixheight it
// lands at row matrixheight - 7, i.e. row 1 on an 8-row matrix.
_draw(_f2,_ypos1-7);
if (true) break;

case 42:
this.state = 43;
_draw(_f1,_ypos1);
_draw(_f2,_ypos1-7);
if (true) break;

case 43:
this.state = 116;
matrix._show();
Common.Sleep(ba,this,60);
this.state = 117;
return;

case 117:
this.state = 116;
if (true) break;

case 116:
this.state = 115;
_ypos1 = _ypos1 + step23;
if (true) break;

case 44:
this.state = 45;
// Reset here so only the handover right after a scroll skips drawing f1.
_longword = false;
if (true) break;

case 45:
//if
this.state = 60;
// A wide next word is scrolled after landing; for a narrow one only punctuation pauses follow.
if (_f2.pixels>main._matrixwidth) { 
this.state = 47;
}else {
this.state = 53;
}if (true) break;

case 47:
this.state = 48;
Common.Sleep(ba,this,_pausebetweenstrings);
this.state = 118;
return;

case 118:
this.state = 48;
Common.WaitFor("complete",ba,this,_scroll(_f2));
this.state = 119;
return;

case 119:
this.state = 48;
//stop this old running sub
if (_myindex!=_workindex) return;
if (true) break;

case 48:
//if
this.state = 51;
// Index size-2 means f2 is the last word; the loop ends here, skipping the bottom pause and the
// final fall-out pass for that word.
if (_frameindex==_framelist.getSize()-2) { 
this.state = 50;
}if (true) break;

case 50:
//exit the frame loop
this.state = 106;
if (true) break;

case 51:
this.state = 60;
if (true) break;

case 53:
this.state = 54;
if (true) break;

case 54:
//if
this.state = 59;
// Holds a landed word 1000 ms after a trailing period or 500 ms after a trailing comma; only the
// last character counts here, unlike the last-word branch, which uses contains.
if (_f2.text.endsWith(".")) { 
this.state = 56;
}else if (_f2.text.endsWith(",")) { 
this.state = 58;
}if (true) break;

case 56:
this.state = 59;
Common.Sleep(ba,this,1000);
this.state = 120;
return;

case 120:
this.state = 59;
if (true) break;

case 58:
this.state = 59;
Common.Sleep(ba,this,500);
this.state = 121;
return;

case 121:
this.state = 59;
if (true) break;

case 59:
this.state = 60;
if (true) break;

case 60:
this.state = 94;
if (true) break;

case 62:
this.state = 63;
if (true) break;

case 63:
//if
this.state = 93;
// For the last word there is no next frame, so it just falls out of view; a wide one is drawn
// right-aligned at x = matrixwidth - pixels so its tail stays visible.
if (_f1.pixels>main._matrixwidth) { 
this.state = 65;
}else {
this.state = 77;
}if (true) break;

case 65:
this.state = 66;
if (true) break;

case 66:
//for
this.state = 75;
step51 = 1;
limit51 = main._matrixheight;
_ypos2 = 1;
this.state = 122;
if (true) break;

case 122:
this.state = 75;
if (step51 > 0 && _ypos2 <= limit51 || step51 < 0 && _ypos2 >= limit51) {
this.state = 68;
}if (true) break;

case 68:
this.state = 69;
if (true) break;

case 69:
//if
this.state = 74;
if (_myindex!=_workindex) { 
this.state = 71;
}if (true) break;

case 71:
this.state = 74;
//stop this old running sub
return;

case 74:
this.state = 123;
matrix._clear();
// Example: width 32 and 45 pixels gives x -13, hiding the first 13 columns.
matrix._drawtext(_f1.text,main._matrixwidth-_f1.pixels,_ypos2,_f1.color,false);
matrix._show();
Common.Sleep(ba,this,60);
this.state = 124;
return;

case 124:
this.state = 123;
if (true) break;

case 123:
this.state = 122;
_ypos2 = _ypos2 + step51;
if (true) break;

case 75:
this.state = 93;
if (true) break;

case 77:
this.state = 78;
if (true) break;

case 78:
//for
this.state = 87;
step59 = 1;
limit59 = main._matrixheight;
_ypos2 = 1;
this.state = 125;
if (true) break;

case 125:
this.state = 87;
if (step59 > 0 && _ypos2 <= limit59 || step59 < 0 && _ypos2 >= limit59) {
this.state = 80;
}if (true) break;

case 80:
this.state = 81;
if (true) break;

case 81:
//if
this.state = 86;
if (_myindex!=_workindex) { 
this.state = 83;
}if (true) break;

case 83:
this.state = 86;
//stop this old running sub
return;

case 86:
this.state = 126;
matrix._clear();
_draw(_f1,_ypos2);
matrix._show();
Common.Sleep(ba,this,60);
this.state = 127;
return;

case 127:
this.state = 126;
if (true) break;

case 126:
this.state = 125;
_ypos2 = _ypos2 + step59;
if (true) break;

case 87:
//if
this.state = 92;
// A period anywhere in the last word adds 1000 ms and a comma 500 ms; the period wins when both
// appear.
if (_f1.text.contains(".")) { 
this.state = 89;
}else if (_f1.text.contains(",")) { 
this.state = 91;
}if (true) break;

case 89:
this.state = 92;
Common.Sleep(ba,this,1000);
this.state = 128;
return;

case 128:
this.state = 92;
if (true) break;

case 91:
this.state = 92;
Common.Sleep(ba,this,500);
this.state = 129;
return;

case 129:
this.state = 92;
if (true) break;

case 92:
this.state = 93;
if (true) break;

case 93:
this.state = 94;
if (true) break;

case 94:
//if
this.state = 99;
if (_myindex!=_workindex) { 
this.state = 96;
}if (true) break;

case 96:
this.state = 99;
//stop this old running sub
return;

case 99:
this.state = 100;
if (true) break;

case 100:
//if
this.state = 105;
// No pause after the last frame, so the end handling follows at once.
if (Common.Not(_frameindex==_framelist.getSize()-1)) { 
this.state = 102;
}if (true) break;

case 102:
this.state = 105;
Common.Sleep(ba,this,_pausebetweenstrings);
this.state = 130;
return;

case 130:
this.state = 105;
if (true) break;

case 105:
this.state = 114;
if (true) break;

case 114:
this.state = 113;
_frameindex = _frameindex + step15;
if (true) break;

case 106:
this.state = -1;
// Reached after the last frame or through the early exit after a scrolled last word; a superseded
// run returns earlier and never gets here.
_ispocessing = false;
notification._externappduration_tick();
if (true) break;
}
}
}
}
public static void  _complete() throws Exception{
}
/**
 * Cancels any running animation, pauses main, blanks the matrix and rebuilds the frame list before
 * starting showframes. pause becomes pausebetweenstrings for the whole message; color is used for
 * every word unless randomcolor is true.
 */
public static String  _showmessage(String _text,int[] _color,boolean _randomcolor,int _pause) throws Exception{
// Stops first, so a sequence from an earlier message ends at its next check instead of drawing
// over this one.
_stop();
_pausebetweenstrings = _pause;
_ispocessing = true;
main._pause(true);
matrix._clear();
matrix._show();
// Initialize and Clear leave an empty list even when a previous message filled it.
_framelist.Initialize();
_framelist.Clear();
_longword = false;
//one frame per word
for (String _word : Common.Regex.Split(" ",_text)) {
fallingtext._frame _mframe = new fallingtext._frame();
_mframe.Initialize();
_mframe.text = _word;
if (_randomcolor) { 
_mframe.color = new int[]{Common.Rnd(0,255),Common.Rnd(0,255),Common.Rnd(0,255)};
 }else {
_mframe.color = _color;
 };
// The width decides later whether the word is centred or scrolled.
_mframe.pixels = functions._calctextlength(_mframe.text);
_framelist.Add(_mframe);
 }
;
matrix._dimup();
// Not waited for: showmessage returns while the animation continues.
_showframes();
return "";
}
public static String  _stop() throws Exception{
// The flag clears at once, but running subs stop only at their next workindex check, after their
// current sleep.
_ispocessing = false;
//makes all running resumable subs stop
_workindex++;
return "";
}
}
