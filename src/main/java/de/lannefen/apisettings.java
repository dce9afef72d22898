/*
 * Applies settings sent over HTTP by passing JSON request bodies to _api_settings._dojob and
 * writing its result back. _handle answers with a JSON error while the matrix is disconnected,
 * acts only on POST, and replies with a pointer to the API documentation when the content type is
 * not JSON. An exception raised while reading or processing the body comes back as a JSON error
 * that carries the exception text.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class apisettings extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances; filled once by reflection and reused afterwards.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * Creates the BA only on the first call, then runs class globals, by reflection in shell mode
     * or as the class_globals event otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apisettings", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
            this.getClass().getMethod("_class_globals", de.lannefen.apisettings.class).invoke(this, new Object[] {null});
        } else {
            ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

/**
 * Module references, null when declared and never assigned here; _handle reads _matrix,
 * _api_settings and _functions through them.
 */
public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.dateutils _dateutils = null;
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
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _reader = null;
// The connection check wraps the whole handler. A disconnected matrix gets the error reply
// whatever the method, while a connected matrix with a method other than POST gets no body at all.
if ((_matrix._isconnected)) { 
if (_req.getMethod().equals("POST")) { 
try {
if (_req.getContentType().contains("application/json")) { 
_reader = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_reader.Initialize(_req.getInputStream().getObject());
// The result of _dojob is written as it is returned; if it throws, the write and the count below
// are both skipped.
_resp.Write(_api_settings._dojob(_reader.ReadAll()));
// Called directly rather than queued, and only after the write succeeds, so a request is counted
// only when _dojob returns without throwing.
_functions._addrequestcount();
 }else {
_resp.Write("Go to https://docs.example/#/v2/api");
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// JSONObject.quote escapes quotes and control characters and adds the surrounding quotes, so a
// message such as He said "no" becomes "He said \"no\"" and the reply stays valid JSON.
_resp.Write("{\"success\":false,\"error\":"+org.json.JSONObject.quote(BA.ObjectToString(__c.SmartStringFormatter("",__c.LastException(ba).getObject())))+"}");
 };
 };
 }else {
_resp.Write("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}");
 };
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Records the sender and returns SubNotFound, so no sub is dispatched from here.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
	BA.senderHolder.set(sender);
	return BA.SubDelegator.SubNotFound;
    }
}
