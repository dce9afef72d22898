/*
 * Serves a browser log viewer over a websocket by polling the current log file and pushing its
 * tail to the page. A connection stores the socket, fills the page header, enables a 5-second
 * timer and renders at once; disconnecting disables the timer again. Each tick reads the log under
 * the app folder's logs directory, writes at most the last 201 lines into the textarea, optionally
 * scrolls it to the bottom and flushes. The autoscroll button flips the shared `_scroll` flag that
 * later ticks read, and the export button copies the log into the static web folder and opens it.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4j.object.WebSocket;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class weblogs extends B4AClass.ImplB4AClass implements BA.SubDelegator {
/**
 * Sub lookup table shared by every instance: the first instance loads it by reflection and each
 * later one reuses it.
 */
public static HashMap<String, Method> htSubs;
/**
 * Builds this instance's BA once, then runs the globals setup, through reflection in shell mode
 * and as the "class_globals" event otherwise.
 */
private void innerInitialize(BA _ba) throws Exception {
if (ba == null) {
ba = new StandardBA("de.lannefen", "de.lannefen.weblogs", this);
if (htSubs == null) {
ba.loadHtSubs(this.getClass());
htSubs = ba.htSubs;
}
ba.htSubs = htSubs;
}
if (BA.isShellModeRuntimeCheck(ba))
this.getClass().getMethod("_class_globals", de.lannefen.weblogs.class).invoke(this, new Object[] {null});
else
ba.raiseEvent2(null, true, "class_globals", false);
}

public anywheresoftware.b4a.keywords.Common __c = null;
public WebSocket _ws = null;
public WebSocket.JQueryElement _textarea = null;
public anywheresoftware.b4a.objects.Timer _timer = null;
public WebSocket.JQueryElement _version = null;
/**
 * Tail size for the viewer; the tick loop shows this many lines plus one, because its start index
 * and end index are both inclusive.
 */
public int _showserverloglines = 0;
public WebSocket.JQueryElement _btnautoscroll = null;
/**
 * When true, each tick scrolls the textarea to its last line; it starts true.
 */
public boolean _scroll = false;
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
/**
 * The label names what the next click will do, so turning scrolling on shows "Autoscroll off".
 */
public String _btnautoscroll_click(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
_scroll = anywheresoftware.b4a.keywords.Common.Not(_scroll);
if (_scroll==anywheresoftware.b4a.keywords.Common.True) { 
_btnautoscroll.SetText("Autoscroll off");
 }else {
_btnautoscroll.SetText("Autoscroll on");
 };
return "";
}
public String _btnexport_click(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
// Write a header followed by the current log file into www/logs.txt and open it in the browser
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"www"),"logs.txt","Export from "+anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/logs/",_logger._currentlogfile));
// The relative "../logs.txt" URL resolves against the page path and reaches the file in the www
// folder, which the web server publishes as static content; each export overwrites the previous
// file.
_ws.Eval("window.open(arguments[0])",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("../logs.txt")}));
return "";
}
public String _class_globals() throws Exception{
_ws = new WebSocket();
_textarea = new WebSocket.JQueryElement();
_version = new WebSocket.JQueryElement();
_timer = new anywheresoftware.b4a.objects.Timer();
_showserverloglines = (int) (200);
_btnautoscroll = new WebSocket.JQueryElement();
_scroll = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * The timer is created disabled under the event prefix "logger", so `_logger_tick` fires every
 * 5000 ms only while a connection has it enabled.
 */
public String _initialize(anywheresoftware.b4a.BA _ba) throws Exception {
innerInitialize(_ba);
_timer.Initialize(ba,"logger",(long) (5000));
return "";
}
/**
 * If the current log file is missing, the textarea keeps its old text, but the scroll and flush
 * steps still run.
 */
public String _logger_tick() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _log = null;
anywheresoftware.b4a.objects.collections.List _list = null;
int _i = 0;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/logs/",_logger._currentlogfile)) { 
_log = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_log.Initialize();
_list = new anywheresoftware.b4a.objects.collections.List();
_list = anywheresoftware.b4a.keywords.Common.File.ReadList(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/logs/",_logger._currentlogfile);
_i = 0;
// Show only the last showserverloglines lines of the log file
{
final int step1 = 1;
final int limit1 = (int) (_list.getSize()-1);
// For 500 lines the loop runs from index 299 to 499. For 150 lines, or for exactly 201, it starts
// at 0 and shows them all. For an empty file the limit is -1, so nothing is appended.
for (_i = (int) ((_list.getSize()-1>=_showserverloglines)?_list.getSize()-1-_showserverloglines:0) ; (step1 > 0 && _i <= limit1) || (step1 < 0 && _i >= limit1); _i = ((int)(0 + _i + step1)) ) {
_log.Append(anywheresoftware.b4a.BA.ObjectToString(_list.Get(_i))+anywheresoftware.b4a.keywords.Common.CRLF);
 }
};
// The whole text is replaced on each tick, not appended to.
_textarea.SetText(_log.ToString());
 };
if (_scroll==anywheresoftware.b4a.keywords.Common.True) { 
// The script takes no arguments, so a wrapped null list is passed; it sets scrollTop to the full
// scrollHeight.
_ws.Eval("var $textarea = $('#textarea');\n   $textarea.scrollTop($textarea[0].scrollHeight);",(anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) anywheresoftware.b4a.keywords.Common.Null));
 };
// Changes made from the timer are queued and reach the browser only when flushed.
_ws.Flush();
return "";
}
/**
 * Reads the "value" entry sent by the browser and stores it as the theme color.
 */
public String _theme_changed(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
_functions._savethemecolor(BA.ObjectToString(_m.Get((Object)("value"))));
return "";
}
/**
 * Replaces the placeholder socket from the globals setup with this connection, so later ticks
 * write to it.
 */
public String _websocket_connected(WebSocket _websocket1) throws Exception{
_ws = _websocket1;
if (_functions._offlinemode==anywheresoftware.b4a.keywords.Common.True) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_lang._get("Offline"))+"</small>");
 };
_ws.GetElementById("serverversion").SetText(""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_main._version)+"");
_functions._checkcritical(_ws);
_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// An immediate tick fills the page without waiting the first 5 seconds.
_logger_tick();
return "";
}
public String _websocket_disconnected() throws Exception{
// Stops ticks from writing to a socket that is closed.
_timer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Records the sender, then always reports that no sub matched.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
