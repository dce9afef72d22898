/*
 * Handles the websocket of the map page, doing all its work when a browser connects. It keeps the
 * connection in `_ws`, shows an "Offline" tag in the title when the shared offline flag is set,
 * writes the server version into the page and runs the shared critical check on the socket.
 * Disconnecting does nothing, and no state is kept between connections beyond the last socket.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4j.object.WebSocket;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webmap extends B4AClass.ImplB4AClass implements BA.SubDelegator {
/**
 * Sub lookup table shared by every instance: the first instance loads it by reflection and later
 * ones reuse it.
 */
public static HashMap<String, Method> htSubs;
/**
 * Creates the BA only on first call, then runs the globals setup, through reflection in shell mode
 * and as an event otherwise.
 */
private void innerInitialize(BA _ba) throws Exception {
if (ba == null) {
ba = new StandardBA("de.lannefen", "de.lannefen.webmap", this);
if (htSubs == null) {
ba.loadHtSubs(this.getClass());
htSubs = ba.htSubs;
}
ba.htSubs = htSubs;
}
if (BA.isShellModeRuntimeCheck(ba))
this.getClass().getMethod("_class_globals", de.lannefen.webmap.class).invoke(this, new Object[] {null});
else
ba.raiseEvent2(null, true, "class_globals", false);
}

public anywheresoftware.b4a.keywords.Common __c = null;
public WebSocket _ws = null;
public WebSocket.JQueryElement _table = null;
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
 * Creates empty wrappers so the fields are never null before a browser connects.
 */
public String _class_globals() throws Exception{
_ws = new WebSocket();
_table = new WebSocket.JQueryElement();
return "";
}
public String _initialize(anywheresoftware.b4a.BA _ba) throws Exception {
innerInitialize(_ba);
return "";
}
/**
 * The incoming socket replaces the placeholder, so all later page updates go to this browser.
 */
public String _websocket_connected(WebSocket _websocket1) throws Exception{
_ws = _websocket1;
// The title is only changed in offline mode; otherwise the page keeps its own title.
if (_functions._offlinemode==anywheresoftware.b4a.keywords.Common.True) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_lang._get("Offline"))+"</small>");
 };
// Empty strings on both sides turn the version value into plain text before it is written.
_ws.GetElementById("serverversion").SetText(""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_main._version)+"");
_functions._checkcritical(_ws);
return "";
}
/**
 * No per-connection resources are held, so nothing needs releasing.
 */
public String _websocket_disconnected() throws Exception{
return "";
}
/**
 * Stores the sender and always answers that no sub matched.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
