/*
 * Serves a browser icon editor over a WebSocket. It checks the names and pixel data the page sends
 * and keeps the result as a pending payload. That payload is then either written to the local
 * private icon or animation maps, or posted to the cloud server through separate calls. _new_icon
 * fills the shared fields _iconname, _sendsting and _animationsting, which _upload_icon and
 * _upload_animation read later, so uploads rely on an earlier _new_icon on the same connection.
 * _start_live stops the other drawing tasks, pauses main and then sets _live, which gates
 * _live_view from pushing page frames straight to the matrix; _stop_live and a disconnect clear it
 * and resume main.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.object.WebSocket;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webawtrixer extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table built by reflection for the first instance, then shared by every later
     * instance through this static field.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the BA only on the first call for an instance; later calls just rerun the globals
     * reset.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webawtrixer", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode the globals sub is called by reflection, otherwise it is raised as an
        // event; either way the fields get the defaults set in _class_globals.
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", webawtrixer.class).invoke(this, new Object[] {null});
        } else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public WebSocket _ws = null;
/**
 * Pending icon payload for _upload_icon: either a single frame's string form or a JSON object with
 * height, width, data and tick.
 */
public String _sendsting = "";
/**
 * Pending animation JSON for _upload_animation, set only for 32 by 8 input with more than one
 * frame.
 */
public String _animationsting = "";
public String _iconname = "";
public int _height = 0;
public int _width = 0;
/**
 * True only between a finished _start_live and the next _stop_live or disconnect; _live_view draws
 * nothing while it is false.
 */
public boolean _live = false;
public dateutils _dateutils = null;
public de.lannefen.main _main = null;
public de.lannefen.notification _notification = null;
public de.lannefen.basics _basics = null;
public de.lannefen.matrix _matrix = null;
public de.lannefen.lang _lang = null;
public de.lannefen.settings _settings = null;
public de.lannefen.acn _acn = null;
public de.lannefen.alarmclock _alarmclock = null;
public de.lannefen.analytic _analytic = null;
public de.lannefen.animationhandler _animationhandler = null;
public de.lannefen.api_settings _api_settings = null;
public de.lannefen.changelogs _changelogs = null;
public de.lannefen.cloudconnection _cloudconnection = null;
public de.lannefen.compareobject _compareobject = null;
public de.lannefen.drawing _drawing = null;
public de.lannefen.fallingtext _fallingtext = null;
public de.lannefen.ffmeg _ffmeg = null;
public de.lannefen.fritzbox _fritzbox = null;
public de.lannefen.ftp _ftp = null;
public de.lannefen.functions _functions = null;
public de.lannefen.hassio _hassio = null;
public de.lannefen.httputils2service _httputils2service = null;
public de.lannefen.icondownloader _icondownloader = null;
public de.lannefen.logger _logger = null;
public de.lannefen.mqtt_broker _mqtt_broker = null;
public de.lannefen.mqtt_client _mqtt_client = null;
public de.lannefen.nodeserver _nodeserver = null;
public de.lannefen.notify2 _notify2 = null;
public de.lannefen.oauthhelper _oauthhelper = null;
public de.lannefen.periphery _periphery = null;
public de.lannefen.polling _polling = null;
public de.lannefen.pushover _pushover = null;
public de.lannefen.python _python = null;
public de.lannefen.pythonloader _pythonloader = null;
public de.lannefen.sinric _sinric = null;
public de.lannefen.sleepmode _sleepmode = null;
public de.lannefen.stopuhr _stopuhr = null;
public de.lannefen.telegrambot _telegrambot = null;
public de.lannefen.temporaryapp _temporaryapp = null;
public de.lannefen.timerapp _timerapp = null;
public de.lannefen.tts _tts = null;
public de.lannefen.weathermodule _weathermodule = null;
public de.lannefen.webserver _webserver = null;
public de.lannefen.webutils _webutils = null;
public de.lannefen.yeelightcontroller _yeelightcontroller = null;
public de.lannefen.b4xcollections _b4xcollections = null;
public String  _class_globals() throws Exception{
// Placeholder socket; the real connection replaces it in _websocket_connected.
_ws = new WebSocket();
_sendsting = "";
_animationsting = "";
_iconname = "";
_height = 0;
_width = 0;
_live = false;
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _live_view(Map _params) throws Exception{
JSONParser _reader = null;
List _parentlist = null;
List _list2 = null;
short[] _abdbmp = null;
int _x = 0;
// Frames are dropped unless live mode is on and the matrix reports a connection, so frames
// arriving before _start_live finishes have no effect.
if (_live && _matrix._isconnected) { 
_matrix._clear();
_reader = new JSONParser();
// The data parameter is JSON text; only the first element of its outer array is used, as the flat
// pixel list.
_reader.Initialize(BA.ObjectToString(_params.Get((Object)("data"))));
_parentlist = new List();
_parentlist = _reader.NextArray();
_list2 = new List();
_list2 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _parentlist.Get((int) (0)));
_abdbmp = new short[_list2.getSize()];
{
final int step19 = 1;
final int limit19 = (int) (_list2.getSize()-1);
_x = (int) (0) ;
for (;_x <= limit19 ;_x = _x + step19 ) {
// Each value goes from double to int to short, so values above 32767 wrap; for example 65535
// becomes -1.
_abdbmp[_x] = (short) (int) (BA.ObjectToNumber(_list2.Get(_x)));
 }
};
// Draws at the top left corner, using the width and height from the request rather than the list
// length.
_matrix._drawbmp((int) (0),(int) (0),_abdbmp,(int)(BA.ObjectToNumber(_params.Get((Object)("width")))),(int)(BA.ObjectToNumber(_params.Get((Object)("height")))));
_matrix._show();
 };
return "";
}
public String  _new_icon(Map _params) throws Exception{
List _datalist = null;
int _tick = 0;
JSONParser.JSONGenerator _stringa = null;
Map _stringb = null;
boolean _empty = false;
Regex.MatcherWrapper _matcher = null;
List _l4 = null;
int _y = 0;
// Name and size are stored in the shared fields before any check, so a rejected request still
// overwrites them.
_iconname = BA.ObjectToString(_params.Get((Object)("name")));
_width = (int)(BA.ObjectToNumber(_params.Get((Object)("width"))));
_height = (int)(BA.ObjectToNumber(_params.Get((Object)("height"))));
// IsMatch needs the whole name to match, so one non-ASCII character rejects it; an empty name
// passes this check.
if (Common.Not(Regex.IsMatch("[\\x00-\\x7F]*",_iconname))) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("OnlyASCII")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
if (_iconname.contains(" ")) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("NoSpace")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
_matcher = new Regex.MatcherWrapper();
_empty = false;
// Matches space, the ASCII punctuation ranges and the section sign; a single hit rejects the name,
// and the loop only sets the flag.
_matcher = Regex.Matcher("[ -\\/:-@\\[-\\`{-~\u00a7]",_iconname);
while (_matcher.Find()) {
_empty = Common.True;
 }
;
if (_empty==Common.True) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("SpecialChars")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
_iconname = _iconname.replace("*","").trim();
if ((_iconname).equals("New Icon")) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("EnterName")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
// Only the 32 by 8 and 8 by 8 sizes are handled; every other size ends in the WrongSize message at
// the final else.
if (_height==8 && _width==32) { 
_datalist = new List();
_datalist = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (_params.Get((Object)("data"))));
// Several frames at 32 by 8 become an animation: the JSON goes to _animationsting, and the page is
// asked through genAnimationMessage before returning, skipping the upload prompt below.
if (_datalist.getSize()>1) { 
_tick = 0;
// The stored tick is 1000 divided by the page's tick, so tick 50 gives 20 and tick 3 gives 333
// after truncation; tick 0 divides by 0.0, and the cast yields Integer.MAX_VALUE.
_tick = (int) (1000/(double)(int)(BA.ObjectToNumber(_params.Get((Object)("tick")))));
_stringa = new JSONParser.JSONGenerator();
_stringb = new Map();
_stringb.Initialize();
_stringb.Put((Object)("height"),(Object)(_height));
_stringb.Put((Object)("width"),(Object)(_width));
_stringb.Put((Object)("data"),(Object)(_datalist.getObject()));
_stringb.Put((Object)("tick"),(Object)(_tick));
_stringa.Initialize(_stringb);
_animationsting = _stringa.ToString();
_ws.RunFunction("genAnimationMessage",Common.ArrayToList(new Object[]{(Object)(_iconname),(Object)(_lang._get("AnimationInstead")),(Object)(_lang._get("Yes")),(Object)(_lang._get("No"))}));
_ws.Flush();
if (true) return "";
 };
 }else if(_height==8 && _width==8) {
_datalist = new List();
_datalist = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (_params.Get((Object)("data"))));
// A single 8 by 8 frame is kept as that frame's own string form; several frames go through the
// JSON branch below.
if (_datalist.getSize()<=1) { 
_empty = false;
_l4 = new List();
_l4 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _datalist.Get((int) (0)));
{
final int step50 = 1;
final int limit50 = (int) (_l4.getSize()-1);
_y = (int) (0) ;
for (;_y <= limit50 ;_y = _y + step50 ) {
// The flag turns true at the first pixel value above zero, and the scan stops there; an all-zero
// frame is rejected as EmptyIcon.
if ((int)(BA.ObjectToNumber(_l4.Get(_y)))>0) { 
_empty = Common.True;
if (true) break;
 };
 }
};
if (Common.Not(_empty)) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("EmptyIcon")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
_sendsting = BA.ObjectToString(_datalist.Get((int) (0)));
 }else {
_tick = 0;
_tick = (int) (1000/(double)(int)(BA.ObjectToNumber(_params.Get((Object)("tick")))));
_stringa = new JSONParser.JSONGenerator();
_stringb = new Map();
_stringb.Initialize();
_stringb.Put((Object)("height"),(Object)(_height));
_stringb.Put((Object)("width"),(Object)(_width));
_stringb.Put((Object)("data"),(Object)(_datalist.getObject()));
_stringb.Put((Object)("tick"),(Object)(_tick));
_stringa.Initialize(_stringb);
_sendsting = _stringa.ToString();
 };
// Both 8 by 8 cases end here with a Yes/No upload prompt whose text names the icon.
_ws.RunFunction("genUploadMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("IconUpload").replace("%icon%",_iconname)),(Object)(_lang._get("Yes")),(Object)(_lang._get("No"))}));
_ws.Flush();
 }else {
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("WrongSize")),(Object)("error")}));
 };
return "";
}
public String  _private_icon(Map _params) throws Exception{
// This local variable hides the field, so saving privately leaves the pending upload payload from
// _new_icon unchanged.
String _sendsting = "";
List _datalist = null;
int _tick = 0;
boolean _empty = false;
Regex.MatcherWrapper _matcher = null;
List _l4 = null;
int _y = 0;
Map _stringb = null;
JSONParser.JSONGenerator _stringa = null;
Map _icons = null;
Map _newicons = null;
_iconname = BA.ObjectToString(_params.Get((Object)("name")));
_width = (int)(BA.ObjectToNumber(_params.Get((Object)("width"))));
_height = (int)(BA.ObjectToNumber(_params.Get((Object)("height"))));
// Unlike _new_icon, the name is cleaned and compared with New Icon before the character checks;
// there is no size check, so any width and height are saved.
_iconname = _iconname.replace("*","").trim();
_sendsting = "";
if ((_iconname).equals("New Icon")) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("EnterName")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
if (Common.Not(Regex.IsMatch("[\\x00-\\x7F]*",_iconname))) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("OnlyASCII")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
if (_iconname.contains(" ")) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("NoSpace")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
_matcher = new Regex.MatcherWrapper();
_empty = false;
_matcher = Regex.Matcher("[ -\\/:-@\\[-\\`{-~\u00a7]",_iconname);
while (_matcher.Find()) {
_empty = Common.True;
 }
;
if (_empty==Common.True) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("SpecialChars")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
_iconname = _iconname.replace("*","").trim();
if ((_iconname).equals("New Icon")) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("EnterName")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
_datalist = new List();
_datalist = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (_params.Get((Object)("data"))));
// Same payload rule as the 8 by 8 path of _new_icon: one frame as its string form, several frames
// as JSON with the tick converted by 1000 divided by tick.
if (_datalist.getSize()<=1) { 
_empty = false;
_l4 = new List();
_l4 = (List) AbsObjectWrapper.ConvertToWrapper(new List(), _datalist.Get((int) (0)));
{
final int step65 = 1;
final int limit65 = (int) (_l4.getSize()-1);
_y = (int) (0) ;
for (;_y <= limit65 ;_y = _y + step65 ) {
if ((int)(BA.ObjectToNumber(_l4.Get(_y)))>0) { 
_empty = Common.True;
if (true) break;
 };
 }
};
if (Common.Not(_empty)) { 
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_lang._get("EmptyIcon")),(Object)("error")}));
_ws.Flush();
if (true) return "";
 };
_sendsting = BA.ObjectToString(_datalist.Get((int) (0)));
 }else {
_tick = 0;
_tick = (int) (1000/(double)(int)(BA.ObjectToNumber(_params.Get((Object)("tick")))));
_stringa = new JSONParser.JSONGenerator();
_stringb = new Map();
_stringb.Initialize();
_stringb.Put((Object)("height"),(Object)(_height));
_stringb.Put((Object)("width"),(Object)(_width));
_stringb.Put((Object)("data"),(Object)(_datalist.getObject()));
_stringb.Put((Object)("tick"),(Object)(_tick));
_stringa.Initialize(_stringb);
_sendsting = _stringa.ToString();
 };
// 32 pixel wide entries are stored as animations, everything else as icons
if (_width==32) { 
_icons = new Map();
// The whole map is read, updated and rewritten; a name already present is overwritten, and the
// icon downloader reloads afterwards.
_icons = File.ReadMap(File.getDirApp()+"/config","privateanimations.txt");
_icons.Put((Object)(_iconname),(Object)(_sendsting));
File.WriteMap(File.getDirApp()+"/config","privateanimations.txt",_icons);
_icondownloader._relaodprivateicons();
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Success")),(Object)(_lang._get("IconSaved")),(Object)("success")}));
 }else {
_newicons = new Map();
// Entries that are not 32 wide go to the private icons map with the same read, replace and write
// steps.
_newicons = File.ReadMap(File.getDirApp()+"/config","privateicons.txt");
_newicons.Put((Object)(_iconname),(Object)(_sendsting));
File.WriteMap(File.getDirApp()+"/config","privateicons.txt",_newicons);
_icondownloader._relaodprivateicons();
_ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(_lang._get("Success")),(Object)(_lang._get("IconSaved")),(Object)("success")}));
 };
return "";
}
public String  _setmaxtextmessage(int _itemsize) throws Exception{
JavaObject _wsws = null;
JavaObject _policy = null;
// raise the text message limit on the underlying websocket session policy
_wsws = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), (Object)(_ws));
// Reaches the session field of the wrapped socket through JavaObject and calls getPolicy on it, so
// _ws must hold a live connection, as it does when called from _websocket_connected.
_policy = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _wsws.GetFieldJO("session").RunMethod("getPolicy",(Object[])(Common.Null)));
_policy.RunMethod("setMaxTextMessageSize",new Object[]{(Object)(_itemsize)});
return "";
}
public void  _start_live(final Map _params) throws Exception{
// Starts the resumable sub; its code runs synchronously up to the first Sleep, then continues
// later from the message loop.
ResumableSub_start_live rsub = new ResumableSub_start_live(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_start_live extends BA.ResumableSub {
public ResumableSub_start_live(webawtrixer parent,Map _params) {
this.parent = parent;
this._params = _params;
}
webawtrixer parent;
Map _params;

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
// Without a connected matrix, the sub ends through state 3 and live mode stays off.
if (Common.Not(parent._matrix._isconnected)) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
if (true) return ;

case 6:
this.state = -1;
parent._notification._stop();
parent._drawing._stop();
parent._animationhandler._stop();
// Other drawing sources are stopped and main is paused before the screen is taken over, so they do
// not draw over live frames.
parent._main._pause(Common.True);
// give the running tasks time to stop before drawing
Common.Sleep(ba,this,100);
this.state = 7;
return;
case 7:
this.state = -1;
parent._matrix._clear();
// Draws the letters L, I, V and E at x 8, 12, 14 and 18 on row 1, each in its own RGB colour, as a
// marker that live mode is ready.
parent._matrix._drawtext("L",(int) (8),(int) (1),new int[]{(int) (0),(int) (0),(int) (255)},Common.False);
parent._matrix._drawtext("I",(int) (12),(int) (1),new int[]{(int) (255),(int) (0),(int) (255)},Common.False);
parent._matrix._drawtext("V",(int) (14),(int) (1),new int[]{(int) (255),(int) (255),(int) (0)},Common.False);
parent._matrix._drawtext("E",(int) (18),(int) (1),new int[]{(int) (255),(int) (0),(int) (0)},Common.False);
parent._matrix._show();
// Set last, after the marker is shown, so _live_view only starts drawing once setup is done.
parent._live = Common.True;
    if (true) break;
            }
        }
    }
}
public String  _stop_live(Map _params) throws Exception{
// Clears the screen and resumes main; the tasks stopped in _start_live are not restarted here.
_matrix._clear();
_live = Common.False;
_main._pause(Common.False);
return "";
}
public void  _upload_animation(final Map _params) throws Exception{
ResumableSub_upload_animation rsub = new ResumableSub_upload_animation(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_upload_animation extends BA.ResumableSub {
public ResumableSub_upload_animation(webawtrixer parent,Map _params) {
this.parent = parent;
this._params = _params;
}
webawtrixer parent;
Map _params;
httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// Shows a wait message before the request; the icon upload shows no such message.
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Upload")),(Object)(parent._lang._get("PleaseWait")),(Object)("info")}));
_j = new httpjob();
_j._initialize(ba,"saveAnimation",parent);
// The body is built by string concatenation: the name goes in double quotes, and the animation
// JSON sits inside single quotes as the data value.
_j._poststring(parent._main._cloudserver+"/animation","{"+Common.QUOTE+"reqType"+Common.QUOTE+":"+Common.QUOTE+"saveAnimation"+Common.QUOTE+","+Common.QUOTE+"name"+Common.QUOTE+":"+Common.QUOTE+Common.SmartStringFormatter("",(Object)(parent._iconname))+Common.QUOTE+","+Common.QUOTE+"data"+Common.QUOTE+":'"+Common.SmartStringFormatter("",(Object)(parent._animationsting))+"'}");
_j._getrequest().SetContentType("application/json");
// Suspends until the job raises jobdone; the job comes back in result[0], and state 7 then
// branches on its success flag.
Common.WaitFor("jobdone", ba, this, null);
this.state = 7;
return;
case 7:
this.state = 1;
_j = (httpjob) result[0];
if (true) break;

case 1:
this.state = 6;
if (_j._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Success")),(Object)(parent._lang._get("AnimationUploaded")),(Object)("success")}));
 if (true) break;

case 5:
this.state = 6;
Common.Log(_j._errormessage);
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Error")),(Object)(_j._errormessage),(Object)("error")}));
 if (true) break;

// Both outcomes reach this state, so the reply message is flushed once here.
case 6:
this.state = -1;
parent._ws.Flush();
if (true) break;
            }
        }
    }
}
/**
 * Left empty: the completion of each upload job is received by the Wait For calls in the resumable
 * subs.
 */
public void  _jobdone(httpjob _j) throws Exception{
}
public void  _upload_icon(final Map _params) throws Exception{
ResumableSub_upload_icon rsub = new ResumableSub_upload_icon(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_upload_icon extends BA.ResumableSub {
public ResumableSub_upload_icon(webawtrixer parent,Map _params) {
this.parent = parent;
this._params = _params;
}
webawtrixer parent;
Map _params;
httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_j = new httpjob();
_j._initialize(ba,"saveIcon",parent);
// Same request shape as the animation upload, but sent to the icon path, with the name under
// iconname and _sendsting as data.
_j._poststring(parent._main._cloudserver+"/icon","{"+Common.QUOTE+"reqType"+Common.QUOTE+":"+Common.QUOTE+"saveIcon"+Common.QUOTE+","+Common.QUOTE+"iconname"+Common.QUOTE+":"+Common.QUOTE+Common.SmartStringFormatter("",(Object)(parent._iconname))+Common.QUOTE+","+Common.QUOTE+"data"+Common.QUOTE+":'"+Common.SmartStringFormatter("",(Object)(parent._sendsting))+"'}");
_j._getrequest().SetContentType("application/json");
Common.WaitFor("jobdone", ba, this, null);
this.state = 7;
return;
case 7:
this.state = 1;
_j = (httpjob) result[0];
if (true) break;

case 1:
this.state = 6;
if (_j._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Success")),(Object)(parent._lang._get("IconUploaded")),(Object)("success")}));
 if (true) break;

case 5:
this.state = 6;
Common.Log(_j._errormessage);
parent._ws.RunFunction("showMessage",Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Error")),(Object)(_j._errormessage),(Object)("error")}));
 if (true) break;

case 6:
this.state = -1;
parent._ws.Flush();
if (true) break;
            }
        }
    }
}
public String  _websocket_connected(WebSocket _wsconnection) throws Exception{
_ws = _wsconnection;
// 16777216 is 2 to the 24th, a 16 MiB limit per text message, which leaves room for large pixel
// arrays.
_setmaxtextmessage((int) (16777216));
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+Common.SmartStringFormatter("",(Object)(_lang._get("Offline")))+"</small>");
 };
// Live mode and the pending payload are reset for each new connection, so data from an earlier
// page is not uploaded from this one.
_live = Common.False;
_functions._checkcritical(_ws);
_sendsting = "";
return "";
}
public String  _websocket_disconnected() throws Exception{
_live = Common.False;
// Resumes main in case the page left while live mode had it paused.
_main._pause(Common.False);
return "";
}
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Handles no sub itself: it records the sender and returns SubNotFound for every name.
return BA.SubDelegator.SubNotFound;
}
}
