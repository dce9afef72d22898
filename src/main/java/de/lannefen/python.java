/*
 * Passes drawing and display calls on to matrix with their arguments unchanged, so coordinates,
 * sizes and color arrays are checked there, not here. _drawtext alone adds an argument, a fixed
 * False. _finish ends the active app: it clears the game flag, stops main's tick timer, switches
 * to the next app index and restarts main's app timer, in that order. _dojobs only yields once
 * through a zero-length Sleep.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

import b4j.example.dateutils;

public class python {
	public static python mostCurrent = new python();
	/**
	 * Static module runtime context; _dojobs' resumable sub runs against it.
	 */
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.python", null);
	public static Common __c;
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
	public static polling _polling;
	public static pushover _pushover;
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
		// Registers this module's subs for by-name dispatch; in shell mode it also raises SHELL
		// and CREATE.
		ba.loadHtSubs(python.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.python", ba);
		}
		// Every module reference is set to null when the class loads.
		__c = null;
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
		_polling = null;
		_pushover = null;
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
		return python.class;
	}

public static String  _clear() throws Exception{
_matrix._clear();
return "";
}
public static void  _dojobs() throws Exception{
// Only the first step runs here. Because of the Sleep, this method returns before the resumable
// sub ends.
ResumableSub_dojobs rsub = new ResumableSub_dojobs(null);
rsub.resume(ba, null);
}
public static class ResumableSub_dojobs extends BA.ResumableSub {
public ResumableSub_dojobs(de.lannefen.python parent) {
this.parent = parent;
}
de.lannefen.python parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
// Sleep(0) hands control back to the runtime once, and resume is called again at state 1, which
// just ends the sub.
anywheresoftware.b4a.keywords.Common.Sleep(ba, this, (int) (0));
this.state = 1;
return;
case 1:
this.state = -1;
if (true) return ;
            }
        }
    }
}
/**
 * The bitmap array and its sx by sy size go to matrix without any size check here.
 */
public static String  _drawbmp(int _px,int _py,short[] _bitmap,int _sx,int _sy) throws Exception{
_matrix._drawbmp(_px,_py,_bitmap,_sx,_sy);
return "";
}
/**
 * The color array is passed on as is; its expected length is whatever matrix requires.
 */
public static String  _drawcircle(int _px,int _py,int _r,int[] _color) throws Exception{
_matrix._drawcircle(_px,_py,_r,_color);
return "";
}
public static String  _drawfilledrect(int _px,int _py,int _sx,int _sy,int[] _color) throws Exception{
_matrix._drawfilledrect(_px,_py,_sx,_sy,_color);
return "";
}
public static String  _drawline(int _px1,int _py1,int _px2,int _py2,int[] _color) throws Exception{
_matrix._drawline(_px1,_py1,_px2,_py2,_color);
return "";
}
public static String  _drawpixel(int _px,int _py,int[] _color) throws Exception{
_matrix._drawpixel(_px,_py,_color);
return "";
}
public static String  _drawrect(int _px,int _py,int _sx,int _sy,int[] _color) throws Exception{
_matrix._drawrect(_px,_py,_sx,_sy,_color);
return "";
}
/**
 * The fixed False is the only argument this layer supplies itself.
 */
public static String  _drawtext(String _text,int _px,int _py,int[] _color) throws Exception{
_matrix._drawtext(_text,_px,_py,_color,anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _fill(int[] _color) throws Exception{
_matrix._fill(_color);
return "";
}
public static String  _fillcircle(int _px,int _py,int _r,int[] _color) throws Exception{
_matrix._fillcircle(_px,_py,_r,_color);
return "";
}
public static String  _finish() throws Exception{
// Steps run in order: clear the game flag, stop the tick timer, then switch apps. If _activeapp is
// 3, _changeapp gets 4 and an empty name; the app timer is enabled only after the switch.
_functions._gameactive = anywheresoftware.b4a.keywords.Common.False;
_main._ticktimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_main._changeapp((int) (_main._activeapp+1),"",anywheresoftware.b4a.keywords.Common.False);
_main._apptimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * This module keeps no state of its own, so there is nothing to set up.
 */
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Calls matrix._show without any drawing of its own.
 */
public static String  _show() throws Exception{
_matrix._show();
return "";
}
}
