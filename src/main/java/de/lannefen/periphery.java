/*
 * Handles the three hardware buttons of an LED matrix display and runs a small on-screen menu from
 * them. _buttoninput passes a press to a short/long handler for left, middle or right. Those
 * handlers read shared static flags (_brimode, _volmode, _mqttmode, _remindmode and
 * functions._inmenu) to decide whether a press moves a selection, changes a value or switches
 * apps. A long middle press opens or closes the menu, and a short middle press confirms the
 * current entry through _checkchoice, which sets a mode flag and draws that screen. MQTT entry
 * names are drawn by the timer _t in _scrolltick_tick, so _process_globals must create _t and
 * _initialize must set it up before _showmqtt enables it.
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

public class periphery {
    /**
     * Shared instance kept for the runtime; all state and subs in this class are static.
     */
    public static periphery mostCurrent = new periphery();
    public static BA ba;
    static {
        // Creates the BA context for this module and registers this class's subs with it. In a
        // shell BA it also raises the SHELL and CREATE events.
        ba = new StandardBA("de.lannefen", "de.lannefen.periphery", null);
        ba.loadHtSubs(periphery.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.periphery", ba);
        }
    }
    public static anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Menu labels in display order, filled by _process_globals; _menuitem indexes it and _showmenu
     * wraps the index.
     */
    public static anywheresoftware.b4a.objects.collections.List _menulist = null;
    public static int _menuitem = 0;
    /**
     * Index into _mqttlist, left unchecked by the button handlers and wrapped by _showmqtt.
     */
    public static int _mqttitem = 0;
    /**
     * Index into notification._reminder, wrapped both ways by showReminder.
     */
    public static int _reminditem = 0;
    /**
     * Kept between 0 and 30 by the short left/right handlers.
     */
    public static int _volume = 0;
    /**
     * Kept between 0 and 100 by the short left/right handlers.
     */
    public static int _brightness = 0;
    /**
     * Pixel width of _text, recomputed on each scroll tick.
     */
    public static int _textlength = 0;
    /**
     * X position where the scrolling text starts; it moves one pixel left per tick.
     */
    public static int _mscrollposition = 0;
    public static boolean _brimode = false;
    public static boolean _volmode = false;
    public static boolean _mqttmode = false;
    public static boolean _remindmode = false;
    /**
     * Entries parsed from config/mqtt.json; each is read as a map with name, topic and payload
     * keys.
     */
    public static anywheresoftware.b4a.objects.collections.List _mqttlist = null;
    /**
     * Text the scroll timer draws; _showmqtt sets it to the selected entry's name.
     */
    public static String _text = "";
    public static anywheresoftware.b4a.objects.Timer _t = null;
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
 * Returns the class object, the target form that CallSubDelayed uses for modules, as with
 * main.getObject() below.
 */
public static Class<?> getObject() {
		return periphery.class;
	}
/**
 * Only the first key found among left, middle and right is handled, in that order. A value other
 * than "short" or "long" gives -1 from switchObjectToInt and matches no case, so nothing happens.
 * The return value is "" on every path.
 */
public static String  _buttoninput(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
// buttons are ignored while acn is active
if (_acn._isactive) { 
return "";};
 if (_m.ContainsKey((Object)("left"))) { 
switch (BA.switchObjectToInt(_m.Get((Object)("left")),"short","long")) {
case 0: {
_shortleft();
break;
}
case 1: {
_longleft();
break;
}
}
;
 }else if(_m.ContainsKey((Object)("middle"))) { 
switch (BA.switchObjectToInt(_m.Get((Object)("middle")),"short","long")) {
case 0: {
_shortmiddle();
break;
}
case 1: {
_longmiddle();
break;
}
}
;
 }else if(_m.ContainsKey((Object)("right"))) { 
switch (BA.switchObjectToInt(_m.Get((Object)("right")),"short","long")) {
case 0: {
_shortright();
break;
}
case 1: {
_longright();
break;
}
}
;
 };
return "";
}
/**
 * Starts the choice handler. It runs synchronously up to its first Sleep or WaitFor and then
 * returns control to the caller.
 */
public static void  _checkchoice() throws Exception{
ResumableSub_checkChoice rsub = new ResumableSub_checkChoice(null);
rsub.resume(ba, null);
}
// Resumable sub: each state is one step between Sleep/WaitFor calls
public static class ResumableSub_checkChoice extends BA.ResumableSub {
/**
 * Callers pass null for parent; the body uses only the static fields.
 */
public ResumableSub_checkChoice(de.lannefen.periphery parent) {
this.parent = parent;
}
de.lannefen.periphery parent;
String _auswahl = "";
boolean _success = false;
JSONParser _jp = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
try {
switch (state) {
case -1:
return;
case 0:
state = 1;
// Reads the label at _menuitem, relying on _showmenu having already wrapped the index into range.
_auswahl = BA.ObjectToString(_menulist.Get(_menuitem));
break;

case 1:
//select
state = 32;
// Maps the label to the first state of its branch. A label not in this list leaves state 32 and
// the sub ends.
switch (BA.switchObjectToInt(_auswahl,"Sleep","Exit","Pause","Hold","Volume","Restart","Bright","MQTT","Remind")) {
case 0: state = 3;
break;
case 1: state = 5;
break;
case 2: state = 7;
break;
case 3: state = 9;
break;
case 4: state = 11;
break;
case 5: state = 13;
break;
case 6: state = 15;
break;
case 7: state = 17;
break;
case 8: state = 31;
break;
}
break;

case 3:
// Sleep choice: stops the scroll timer, leaves the menu and every value mode, then turns the
// matrix off and reports the power state.
state = 32;
_t.setEnabled(false);
_functions._inmenu = false;
_brimode = false;
_volmode = false;
_mqttmode = false;
_matrix._setpower(false);
_sinric._sendpowerstate(false);
break;

case 5:
// Exit choice: saves settings and unpauses. nextApp is queued with CallSubDelayed, so it runs
// after this event finishes instead of inside it.
state = 32;
_settings._save();
_functions._inmenu = false;
_brimode = false;
_volmode = false;
_main._pause(false);
Common.CallSubDelayed(ba,_main.getObject(),"nextApp");
break;

case 7:
// Pause choice: leaves the menu and redraws it so the icon shows the new state. After 500 ms,
// state 33 waits for main._changeapp to complete.
state = 32;
_functions._inmenu = false;
_brimode = false;
_volmode = false;
_main._pauseapp();
_showmenu();
Common.Sleep(ba,this,500);
state = 33;
return;

case 9:
// Hold choice: follows the same steps as Pause but calls main._holdapp, and resumes in states 35
// and 36.
state = 32;
_functions._inmenu = false;
_brimode = false;
_volmode = false;
_main._holdapp();
_showmenu();
Common.Sleep(ba,this,500);
state = 35;
return;

case 11:
// Volume choice: enters volume mode starting from the stored value, so later left/right presses
// adjust from there.
state = 32;
_volmode = true;
_volume = (int) (BA.ObjectToNumber(_settings._get("Volume")));
_drawvolume();
break;

case 13:
state = 32;
_functions._restartawtrix();
break;

case 15:
// Brightness choice: enters brightness mode starting from the stored setting.
state = 32;
_brimode = true;
_brightness = (int) (BA.ObjectToNumber(_settings._get("Brightness")));
_drawbrightness();
break;

case 17:
state = 18;
break;

case 18:
state = 29;
// The mqtt list exists only if mqtt.json is found in the config folder under the app directory. A
// missing file takes state 28, which shows an error mark.
if (File.Exists(File.Combine(File.getDirApp(),"config"),"mqtt.json")) {
state = 20;
break;
}
state = 28;
break;

case 20:
state = 21;
break;

case 21:
//try
state = 26;
// While catchState is 25, an exception in states 23 or 25 jumps to state 25 through the catch
// block at the bottom.
catchState = 25;
state = 23;
break;

case 23:
state = 26;
catchState = 25;
_jp = new JSONParser();
// The file must contain a top-level JSON array; NextArray fails on anything else, and the failure
// goes to state 25. On success the list starts at its first entry in mqtt mode.
_mqttlist.Initialize();
_jp.Initialize(File.ReadString(File.Combine(File.getDirApp(),"config"),"mqtt.json"));
_mqttlist = _jp.NextArray();
_mqttitem = (int) (0);
_mqttmode = true;
_showmqtt();
break;

case 25:
// error: red box with a white cross
state = 26;
// catchState is reset first, so an error while drawing the error mark is thrown to the caller and
// not caught again.
catchState = 0;
_logger._writecritical("Error while reading mqtt.json:\n        "+BA.ObjectToString(Common.LastException(ba)));
_matrix._clear();
_matrix._drawfilledrect((int) (12),(int) (0),(int) (8),(int) (8),new int[]{(int) (255),(int) (0),(int) (0)});
_matrix._drawline((int) (12),(int) (0),(int) (20),(int) (8),new int[]{(int) (255),(int) (255),(int) (255)});
_matrix._drawline((int) (12),(int) (7),(int) (19),(int) (0),new int[]{(int) (255),(int) (255),(int) (255)});
_matrix._show();
Common.Sleep(ba,this,1000);
// After the one-second error mark, state 37 redraws the menu and the sub continues to its end.
state = 37;
return;

case 26:
state = 29;
// Closes the try region so later states are no longer guarded by state 25.
catchState = 0;
break;

case 28:
// no mqtt.json: red box with a white cross
state = 29;
_matrix._clear();
_matrix._drawfilledrect((int) (12),(int) (0),(int) (8),(int) (8),new int[]{(int) (255),(int) (0),(int) (0)});
_matrix._drawline((int) (12),(int) (0),(int) (20),(int) (8),new int[]{(int) (255),(int) (255),(int) (255)});
_matrix._drawline((int) (12),(int) (7),(int) (19),(int) (0),new int[]{(int) (255),(int) (255),(int) (255)});
_matrix._show();
Common.Sleep(ba,this,1000);
state = 38;
return;

case 29:
state = 32;
break;

case 31:
state = 32;
_remindmode = true;
_showreminder();
break;

case 32:
state = -1;
break;

case 33:
state = 32;
// Waits on the object returned by main._changeapp. Its Boolean result arrives in result[0] in the
// next state.
Common.WaitFor("complete", ba, this, _main._changeapp(_main._activeapp,"",false));
state = 34;
return;

case 34:
state = 32;
_success = (Boolean) result[0];
break;

case 35:
state = 32;
Common.WaitFor("complete", ba, this, _main._changeapp(_main._activeapp,"",false));
state = 36;
return;

case 36:
state = 32;
_success = (Boolean) result[0];
break;

case 37:
state = 26;
_showmenu();
break;

case 38:
state = 29;
_showmenu();
break;
}
} catch (Exception e) {
// catchState 0 means no try block is active, so the exception goes to the caller. Otherwise it
// resumes at the handler state and records the exception for LastException.
if (catchState == 0) {
throw e;
}
state = catchState;
ba.setLastException(e);
}
}
}
}
/**
 * Has no body; checkChoice receives the change-app result through WaitFor instead.
 */
public static void  _complete(boolean _success) throws Exception{
}
/**
 * Starts the MQTT send; the caller regains control at the first 30 ms sleep.
 */
public static void  _domqtt() throws Exception{
ResumableSub_doMQTT rsub = new ResumableSub_doMQTT(null);
rsub.resume(ba, null);
}
public static class ResumableSub_doMQTT extends BA.ResumableSub {
public ResumableSub_doMQTT(de.lannefen.periphery parent) {
this.parent = parent;
}
de.lannefen.periphery parent;
anywheresoftware.b4a.objects.collections.Map _m = null;

// sends the selected entry, then animates a green check mark
@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
switch (state) {
case -1:
return;
case 0:
state = -1;
_m = new anywheresoftware.b4a.objects.collections.Map();
// Wraps the raw entry at _mqttitem as a Map. The entry is expected to hold topic and payload keys;
// missing keys convert to strings through ObjectToString.
_m = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_mqttlist.Get(_mqttitem)));
_mqtt_client._send(false,BA.ObjectToString(_m.Get((Object)("topic"))),BA.ObjectToString(_m.Get((Object)("payload"))));
// A check mark is drawn one column at a time from x=12 to x=20, two pixels per column, 30 ms
// apart. The last column is held for one second.
_matrix._clear();
_matrix._drawpixel((int) (12),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (12),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,30);
state = 1;
return;
case 1:
state = -1;
_matrix._drawpixel((int) (13),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (13),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,30);
state = 2;
return;
case 2:
state = -1;
_matrix._drawpixel((int) (14),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (14),(int) (6),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,30);
state = 3;
return;
case 3:
state = -1;
_matrix._drawpixel((int) (15),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (15),(int) (6),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,30);
state = 4;
return;
case 4:
state = -1;
_matrix._drawpixel((int) (16),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (16),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,30);
state = 5;
return;
case 5:
state = -1;
_matrix._drawpixel((int) (17),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (17),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,30);
state = 6;
return;
case 6:
state = -1;
_matrix._drawpixel((int) (18),(int) (2),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (18),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,30);
state = 7;
return;
case 7:
state = -1;
_matrix._drawpixel((int) (19),(int) (2),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (19),(int) (1),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,30);
state = 8;
return;
case 8:
state = -1;
_matrix._drawpixel((int) (20),(int) (1),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (20),(int) (0),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._show();
Common.Sleep(ba,this,1000);
state = 9;
return;
case 9:
state = -1;
// Returns to the entry list. _showmqtt re-enables the scroll timer that _shortmiddle stopped
// before the send.
_showmqtt();
break;
}
}
}
}
public static String  _drawbrightness() throws Exception{
int _b = 0;
_matrix._clear();
// The bar is capped at 100 even if _brightness were higher. With a 32-pixel matrix, 100/32 =
// 3.125, so brightness 50 gives a green bar to x=16 over the grey full-width line.
_b = (int) (Common.Min(_brightness,100));
// scale 0..100 to the matrix width
_b = (int) (_b/(double)(100/(double)_main._matrixwidth));
_matrix._drawline((int) (0),(int) (7),_main._matrixwidth,(int) (7),new int[]{(int) (100),(int) (100),(int) (100)});
_matrix._drawline((int) (0),(int) (7),_b,(int) (7),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawtext(BA.NumberToString(_brightness)+"%",(int) (11),(int) (1),_matrix._textcolor,false);
// Applies the value, reports it, and stores it with _settings._put. _exitmenus and the Exit choice
// call _settings._save.
_matrix._setbrightness(_brightness);
_sinric._sendbrightness(_brightness);
_settings._put("Brightness",_brightness);
_matrix._show();
return "";
}
/**
 * Draws only in columns 23 to 31, to the right of the label, and neither clears nor shows the
 * matrix; _showmenu does both around this call.
 */
public static String  _drawholdicon() throws Exception{
if (_main._apphold) { 
// green check mark
_matrix._drawpixel((int) (23),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (23),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (24),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (24),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (25),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (25),(int) (6),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (26),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (26),(int) (6),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (27),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (27),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (28),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (28),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (29),(int) (2),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (29),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (30),(int) (2),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (30),(int) (1),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (31),(int) (1),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (31),(int) (0),new int[]{(int) (0),(int) (255),(int) (0)});
 }else {
// red cross
_matrix._drawline((int) (24),(int) (0),(int) (31),(int) (8),new int[]{(int) (255),(int) (0),(int) (0)});
_matrix._drawline((int) (24),(int) (7),(int) (30),(int) (0),new int[]{(int) (255),(int) (0),(int) (0)});
 };
return "";
}
/**
 * Same drawing as the hold icon, chosen by main._apppaused instead of main._apphold.
 */
public static String  _drawpauseicon() throws Exception{
if (_main._apppaused) { 
// green check mark
_matrix._drawpixel((int) (23),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (23),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (24),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (24),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (25),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (25),(int) (6),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (26),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (26),(int) (6),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (27),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (27),(int) (5),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (28),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (28),(int) (4),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (29),(int) (2),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (29),(int) (3),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (30),(int) (2),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (30),(int) (1),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (31),(int) (1),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawpixel((int) (31),(int) (0),new int[]{(int) (0),(int) (255),(int) (0)});
 }else {
// red cross
_matrix._drawline((int) (24),(int) (0),(int) (31),(int) (8),new int[]{(int) (255),(int) (0),(int) (0)});
_matrix._drawline((int) (24),(int) (7),(int) (30),(int) (0),new int[]{(int) (255),(int) (0),(int) (0)});
 };
return "";
}
/**
 * Starts the volume redraw; the caller regains control at the 50 ms sleep, before the sample
 * plays.
 */
public static void  _drawvolume() throws Exception{
ResumableSub_drawVolume rsub = new ResumableSub_drawVolume(null);
rsub.resume(ba, null);
}
public static class ResumableSub_drawVolume extends BA.ResumableSub {
public ResumableSub_drawVolume(de.lannefen.periphery parent) {
this.parent = parent;
}
de.lannefen.periphery parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
switch (state) {
case -1:
return;
case 0:
state = -1;
_matrix._clear();
_matrix._drawline((int) (2),(int) (7),(int) (30),(int) (7),new int[]{(int) (100),(int) (100),(int) (100)});
// The green bar ends at x equal to the volume, so the 0 to 30 range maps straight onto pixels;
// volume 15 fills x=2 to x=15.
_matrix._drawline((int) (2),(int) (7),_volume,(int) (7),new int[]{(int) (0),(int) (255),(int) (0)});
_matrix._drawtext(BA.NumberToString(_volume),(int) (11),(int) (1),_matrix._textcolor,false);
// Sets the player volume and stores it in settings. The 50 ms pause comes before the sample at
// state 1.
_matrix._volumemp3(_volume);
_settings._put("Volume",_volume);
_matrix._show();
Common.Sleep(ba,this,50);
state = 1;
return;
case 1:
state = -1;
// play a sample at the new volume
_matrix._playmp3((int) (5));
break;
}
}
}
}
/**
 * Full exit: stops scrolling, clears every mode and the reminder index, unpauses the main app and
 * saves settings.
 */
public static String  _exitmenus() throws Exception{
_t.setEnabled(false);
_reminditem = (int) (0);
_functions._inmenu = false;
_brimode = false;
_volmode = false;
_mqttmode = false;
_remindmode = false;
_main._pause(false);
_settings._save();
return "";
}
/**
 * Resets the same state as _exitmenus but leaves the main pause state and the saved settings
 * untouched.
 */
public static String  _exitmenusquick() throws Exception{
_t.setEnabled(false);
_reminditem = (int) (0);
_functions._inmenu = false;
_brimode = false;
_volmode = false;
_mqttmode = false;
_remindmode = false;
return "";
}
public static String  _initialize() throws Exception{
// The ScrollSpeed setting is the tick interval in milliseconds. The timer stays disabled until
// _showmqtt enables it, and _process_globals must have created _t before this call.
_t.Initialize(ba,"scrollTick",BA.ObjectToLongNumber(_settings._get("ScrollSpeed")));
return "";
}
/**
 * Only logs, and only in verbose mode.
 */
public static String  _longleft() throws Exception{
if (_main._verbose) { 
_logger._write("long left");};
return "";
}
public static String  _longmiddle() throws Exception{
// Ignored while the display sleeps.
if (_functions._issleeping) { 
return "";};
if (_main._verbose) { 
_logger._write("long middle");};
// Toggles the menu. Leaving it exits every mode and queues the next app. Entering it pauses the
// main app and shows the first entry; sound 4 plays either way.
if (_functions._inmenu) { 
_matrix._playmp3((int) (4));
_exitmenus();
Common.CallSubDelayed(ba,_main.getObject(),"nextApp");
 }else {
_matrix._playmp3((int) (4));
_functions._inmenu = true;
_main._pause(true);
_menuitem = (int) (0);
_showmenu();
 };
return "";
}
/**
 * Only logs, and only in verbose mode.
 */
public static String  _longright() throws Exception{
if (_main._verbose) { 
_logger._write("long right");};
return "";
}
public static String  _process_globals() throws Exception{
_menulist = new anywheresoftware.b4a.objects.collections.List();
// This order sets what left/right step through; entry 0 is shown whenever the menu opens.
_menulist = Common.ArrayToList(new String[]{"Remind","Sleep","Pause","Hold","MQTT","Bright","Volume","Exit"});
_menuitem = (int) (0);
_mqttitem = (int) (0);
_reminditem = (int) (0);
_volume = (int) (0);
_brightness = (int) (0);
_textlength = (int) (0);
_mscrollposition = (int) (0);
_brimode = false;
_volmode = false;
_mqttmode = false;
_remindmode = false;
_mqttlist = new anywheresoftware.b4a.objects.collections.List();
_text = "";
_t = new anywheresoftware.b4a.objects.Timer();
return "";
}
public static String  _scrolltick_tick() throws Exception{
int _x = 0;
// The width is recomputed on each tick because _text can change between ticks.
_textlength = _functions._calctextlength(_text);
_matrix._clear();
if (_textlength>_main._matrixwidth) { 
// text too wide: scroll it and wrap around
_matrix._drawtext(_text,_mscrollposition,(int) (1),_matrix._textcolor,false);
_mscrollposition = (int) (_mscrollposition-1);
if (_mscrollposition<0-_textlength) { 
_mscrollposition = (int) (_main._matrixwidth+2);};
 }else {
// text fits: center it
if (_textlength<_main._matrixwidth+1) { 
// With width 32 and 20-pixel text, x = 16 - 10 = 6. Without this branch _x would stay 0.
_x = (int) (_main._matrixwidth/(double)2-_textlength/(double)2);};
_matrix._drawtext(_text,_x,(int) (1),_matrix._textcolor,false);
 };
_matrix._show();
return "";
}
public static String  _shortleft() throws Exception{
// Ignored while sleeping. The mode flags are checked in order brightness, volume, mqtt, reminder,
// so only the first one set is acted on.
if (_functions._issleeping) { 
return "";};
if (_main._verbose) { 
_logger._write("short left");};
if (_brimode) { 
// Below 11 the step is 1, otherwise 5. Paired with the up threshold of 10, both directions visit
// the same values when starting from one of them: 0 to 10 one by one, then 15 to 100 in fives (15
// goes down to 10, then 10 goes down to 9).
if (_brightness<11) { 
_brightness = (int) (_brightness-1);}
else {
_brightness = (int) (_brightness-5);};
_brightness = (int) (Common.Max(_brightness,0));
_drawbrightness();
 }else if(_volmode) { 
_volume = (int) (_volume-1);
_volume = (int) (Common.Max(_volume,0));
_drawvolume();
 }else if(_mqttmode) { 
// The index may go to -1 here; _showmqtt wraps it to the last entry.
_mqttitem = (int) (_mqttitem-1);
_showmqtt();
 }else if(_remindmode) { 
_reminditem = (int) (_reminditem-1);
_showreminder();
 }else {
if (_functions._inmenu) { 
_menuitem = (int) (_menuitem-1);
_showmenu();
 }else {
// Outside any menu, a short left press queues the previous app and plays sound 3.
Common.CallSubDelayed(ba,_main.getObject(),"previousApp");
_matrix._playmp3((int) (3));
 };
 };
return "";
}
public static String  _shortmiddle() throws Exception{
if (_main._verbose) { 
_logger._write("short middle");};
// The scroll timer is stopped first because its tick clears and redraws the whole matrix, which
// would overwrite the check-mark animation.
if (_mqttmode) { 
_t.setEnabled(false);
_domqtt();
return "";
 };
if (_remindmode) { 
// removes the shown reminder
if (_notification._reminder.getSize()>0) { 
_notification._reminder.RemoveAt(_reminditem);}
else {
_matrix._setnotify(false);};
_showreminder();
return "";
 };
// In brightness mode the press skips this branch and falls through to the later checks. In volume
// mode it re-runs the Volume choice, which reloads the stored volume.
if (_functions._inmenu && Common.Not(_brimode)) { 
_checkchoice();
return "";
 };
// A press while sleeping turns the display back on and reports the power state.
if (_functions._issleeping) { 
_matrix._setpower(true);
_sinric._sendpowerstate(true);
return "";
 };
// Outside menus, the press goes to the active app's plugin as a buttonPush with a null map, and
// the app timer restarts.
_main._plugin.RunPlugin(_main._globalappname,"buttonPush",(anywheresoftware.b4a.objects.collections.Map)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(Common.Null))));
_main._resetapptimer();
return "";
}
public static String  _shortright() throws Exception{
if (_functions._issleeping) { 
return "";};
if (_main._verbose) { 
_logger._write("short right");};
if (_brimode) { 
// Above 9 the step is 5, and the value is capped at 100: 9 goes to 10, 10 goes to 15, and 98 goes
// to 100.
if (_brightness<10) { 
_brightness = (int) (_brightness+1);}
else {
_brightness = (int) (_brightness+5);};
_brightness = (int) (Common.Min(_brightness,100));
_drawbrightness();
 }else if(_volmode) { 
_volume = (int) (_volume+1);
// Volume moves by 1 and is capped at 30, the width the volume bar uses.
_volume = (int) (Common.Min(_volume,30));
_drawvolume();
 }else if(_mqttmode) { 
_mqttitem = (int) (_mqttitem+1);
_showmqtt();
 }else if(_remindmode) { 
_reminditem = (int) (_reminditem+1);
_showreminder();
 }else {
if (_functions._inmenu) { 
_menuitem = (int) (_menuitem+1);
_showmenu();
 }else {
// Outside any menu, a short right press queues the next app and plays sound 3.
Common.CallSubDelayed(ba,_main.getObject(),"nextApp");
_matrix._playmp3((int) (3));
 };
 };
return "";
}
public static String  _showmenu() throws Exception{
_matrix._clear();
// wrap the selection around at both ends
if (_menuitem<0) { 
_menuitem = (int) (_menulist.getSize()-1);};
if (_menuitem>_menulist.getSize()-1) { 
_menuitem = (int) (0);};
// The label is drawn in white at (1,1); Pause and Hold also get a state icon to its right.
_matrix._drawtext(BA.ObjectToString(_menulist.Get(_menuitem)),(int) (1),(int) (1),new int[]{(int) (255),(int) (255),(int) (255)},false);
if ((_menulist.Get(_menuitem)).equals((Object)("Pause"))) { 
_drawpauseicon();};
if ((_menulist.Get(_menuitem)).equals((Object)("Hold"))) { 
_drawholdicon();};
_matrix._show();
return "";
}
public static String  _showmqtt() throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
try { 
_matrix._clear();
// Wraps the index as _showmenu does. For an empty list the index becomes 0 and Get fails, which
// leads to the catch block.
if (_mqttitem<0) { 
_mqttitem = (int) (_mqttlist.getSize()-1);};
if (_mqttitem>_mqttlist.getSize()-1) { 
_mqttitem = (int) (0);};
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_mqttlist.Get(_mqttitem)));
_text = BA.ObjectToString(_m.Get((Object)("name")));
// Starting two pixels past the right edge makes the name scroll in from off-screen.
_mscrollposition = (int) (_main._matrixwidth+2);
// the name is drawn by scrollTick_Tick
_t.setEnabled(true);
 } 
       catch (Exception e16) {
			ba.setLastException(e16);
// Any failure, such as an empty list or an entry that is not a map, leaves mqtt mode and returns
// to the menu.
_mqttmode = false;
_showmenu();
_logger._writecritical("Error while processing mqtt.json:\n        "+BA.ObjectToString(Common.LastException(ba)));
 };
return "";
}
/**
 * Shows the reminder at _reminditem; it runs synchronously unless the list is empty, which adds a
 * one-second pause.
 */
public static void  _showreminder() throws Exception{
ResumableSub_showReminder rsub = new ResumableSub_showReminder(null);
rsub.resume(ba, null);
}
public static class ResumableSub_showReminder extends BA.ResumableSub {
public ResumableSub_showReminder(de.lannefen.periphery parent) {
this.parent = parent;
}
de.lannefen.periphery parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{
while (true) {
try {
switch (state) {
case -1:
return;
case 0:
state = 1;
break;

case 1:
//try
state = 24;
// Errors from state 3 onward go to state 23, which leaves reminder mode and redraws the menu.
catchState = 23;
state = 3;
break;

case 3:
state = 4;
catchState = 23;
_matrix._clear();
break;

case 4:
state = 21;
if (_notification._reminder.getSize()==0) { 
state = 6;
}else {
state = 8;
}
break;

case 6:
// no reminders left: red box with a white cross, then back to the menu
state = 21;
// Stops the current notification before drawing the empty mark. After the one-second pause, state
// 25 clears notify, leaves reminder mode and shows the menu.
_notification._stop();
_matrix._clear();
_matrix._drawfilledrect((int) (12),(int) (0),(int) (8),(int) (8),new int[]{(int) (255),(int) (0),(int) (0)});
_matrix._drawline((int) (12),(int) (0),(int) (20),(int) (8),new int[]{(int) (255),(int) (255),(int) (255)});
_matrix._drawline((int) (12),(int) (7),(int) (19),(int) (0),new int[]{(int) (255),(int) (255),(int) (255)});
_matrix._show();
Common.Sleep(ba,this,1000);
state = 25;
return;

case 8:
state = 9;
break;

case 9:
state = 14;
// Wraps the index at both ends. -1 selects the last reminder, and an index past the end (for
// example after removal of the last one) selects the first.
if (_reminditem<0) { 
state = 11;
}
break;

case 11:
state = 14;
_reminditem = (int) (_notification._reminder.getSize()-1);
break;

case 14:
state = 15;
break;

case 15:
state = 20;
if (_reminditem>_notification._reminder.getSize()-1) { 
state = 17;
}
break;

case 17:
state = 20;
_reminditem = (int) (0);
break;

case 20:
state = 21;
Common.Log(BA.ObjectToString(_notification._reminder.Get(_reminditem)));
// Stops the current notification, then queues the selected reminder text through the notification
// list.
_notification._stop();
_notification._addtonotifylist(BA.ObjectToString(_notification._reminder.Get(_reminditem)),false,true);
break;

case 21:
state = 24;
break;

case 23:
state = 24;
catchState = 0;
_remindmode = false;
_showmenu();
_logger._writecritical("Error while processing mqtt.json:\n        "+BA.ObjectToString(Common.LastException(ba)));
break;

case 24:
state = -1;
catchState = 0;
break;

case 25:
state = 21;
_matrix._setnotify(false);
_remindmode = false;
_showmenu();
break;
}
} catch (Exception e) {
if (catchState == 0) {
throw e;
}
state = catchState;
ba.setLastException(e);
}
}
}
}
}
