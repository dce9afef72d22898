/*
 * Passes JSON command bodies posted over HTTP to basics.DoJob and writes back the string it
 * completes with. _handle rejects requests while the matrix is disconnected, reads the body,
 * starts writeResp and then blocks in StartMessageLoop. The resumable sub waits for DoJob's
 * "complete" event, writes the result, queues functions.addRequestCount and calls StopMessageLoop
 * to release the handler. The response therefore stays open until DoJob finishes or an exception
 * is caught.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class apibasics extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the BA once per instance and shares the reflected sub table through the static
     * htSubs; the empty Class_Globals runs afterwards.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apibasics", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", de.lannefen.apibasics.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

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
 //BA.debugLineNum = 2;BA.debugLine="Sub Class_Globals";
 //BA.debugLineNum = 4;BA.debugLine="End Sub";
return "";
}
/**
 * When matrix.isConnected is false it answers at once with a failure JSON and does no other work.
 * Only POST with a content type containing "application/json" gets a reply, and any other request
 * returns with an empty body.
 */
public String  _handle(final anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,final anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _tx = null;
 //BA.debugLineNum = 6;BA.debugLine="Sub Handle (req As ServletRequest, resp As Servlet";
 //BA.debugLineNum = 7;BA.debugLine="If matrix.isConnected = False Then";
if (__c.Not(_matrix._isconnected /*boolean*/ )) { 
 //BA.debugLineNum = 8;BA.debugLine="resp.Write( \"{\"\"success\"\":false,\"\"exeption\"\":\"\"Mat";
_resp.Write("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}");
 //BA.debugLineNum = 9;BA.debugLine="Return \"\"";
return "";
 };
 //BA.debugLineNum = 11;BA.debugLine="If req.Method = \"POST\" Then";
if (_req.getMethod().equals("POST")) { 
 //BA.debugLineNum = 13;BA.debugLine="Try";
try { //BA.debugLineNum = 14;BA.debugLine="If req.ContentType.Contains(\"application/json\") T";
// Order matters here: writeResp runs until its Wait For and returns, then StartMessageLoop holds
// this thread so the response is not closed before the resumable sub writes to it.
if (_req.getContentType().contains("application/json")) { 
 //BA.debugLineNum = 15;BA.debugLine="Dim tx As TextReader";
_tx = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
 //BA.debugLineNum = 16;BA.debugLine="tx.Initialize(req.InputStream)";
_tx.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
 //BA.debugLineNum = 17;BA.debugLine="WriteResp(tx.ReadAll,resp)";
_writeresp(_tx.ReadAll(),_resp);
 //BA.debugLineNum = 20;BA.debugLine="StartMessageLoop";
__c.StartMessageLoop(ba);
 };
 } 
       catch (Exception e) {
			// Any exception in the POST branch, such as a null content type or a failed read, is
			// logged and answered with {"success":false,"error":...}. JSONObject.quote escapes the
			// exception text, so quotes inside the message keep the JSON valid.
			ba.setLastException(e); //BA.debugLineNum = 22;BA.debugLine="logger.WriteCritical(\"Error while reading Basic";
_logger._writecritical("Error while reading Basics Command:"+__c.CRLF+"        "+BA.ObjectToString(__c.LastException(ba)));
 //BA.debugLineNum = 23;BA.debugLine="resp.Write($\"{\"\"success\"\":false,\"\"error\"\":\"\"$1.1";
_resp.Write(("{\"success\":false,\"error\":"+org.json.JSONObject.quote(__c.SmartStringFormatter("",(Object)(__c.LastException(ba).getObject())))+"}"));
 //BA.debugLineNum = 24;BA.debugLine="StopMessageLoop";
__c.StopMessageLoop(ba);
 };
 };
 //BA.debugLineNum = 27;BA.debugLine="Return \"\"";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Starts the resumable sub at state 0; it runs synchronously up to its Wait For and then returns
 * control to _handle.
 */
public void  _writeresp(String _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
ResumableSub_writeResp rsub = new ResumableSub_writeResp(this,_req,_resp);
rsub.resume(ba, null);
}
/**
 * Runs as a state machine. State 0 waits for the "complete" event of the object DoJob returns and
 * suspends, and the framework later resumes it at state 1 with the event arguments in result.
 * Setting state to -1 before each step makes any further resume end at case -1.
 */
public static class ResumableSub_writeResp extends BA.ResumableSub {
public ResumableSub_writeResp(de.lannefen.apibasics parent,String _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) {
this.parent = parent;
this._req = _req;
this._resp = _resp;
}
de.lannefen.apibasics parent;
String _req;
anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp;
String _r = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
 //BA.debugLineNum = 32;BA.debugLine="Wait For (basics.DoJob(req)) Complete (r As Strin";
parent.__c.WaitFor("complete", ba, this, (Object)(parent._basics._dojob(_req)));
this.state = 1;
return;
case 1:
this.state = -1;
// result[0] is cast to String, so DoJob must complete with a string. addRequestCount is queued
// with CallSubDelayed rather than called, so it runs later through the message queue, after the
// reply is written.
_r = (String) result[0];
;
 //BA.debugLineNum = 33;BA.debugLine="resp.Write(r)";
_resp.Write(_r);
 //BA.debugLineNum = 34;BA.debugLine="CallSubDelayed(functions,\"addRequestCount\")";
parent.__c.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"addRequestCount");
 //BA.debugLineNum = 35;BA.debugLine="StopMessageLoop";
parent.__c.StopMessageLoop(ba);
continue;
default:
continue;
            }
        }
    }
}
public void  _complete(String _result) throws Exception{
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
