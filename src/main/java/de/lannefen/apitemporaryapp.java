/*
 * Answers requests to the temporary-app endpoint. _initialize builds this instance's BA, and each
 * request then goes through _handle. _handle answers with a JSON error while the matrix is
 * disconnected, hands GET to temporaryapp._genlist and JSON POST bodies to temporaryapp._addapp,
 * and turns the result into the response. htSubs is static, so the sub table loaded by reflection
 * for the first instance is shared by every later instance.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Handler of /api/v3/temporaryapp: GET lists the app loop with the temporary apps and their remaining
 * lifetime; POST with a JSON body adds, refreshes or removes temporary apps (temporaryapp._addapp).
 */
public class apitemporaryapp extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is built only once per instance, but class_globals is raised on every call, even
        // when ba already exists.
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apitemporaryapp", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public de.lannefen.main _main = null;
public de.lannefen.logger _logger = null;
public de.lannefen.matrix _matrix = null;
public de.lannefen.functions _functions = null;
public de.lannefen.temporaryapp _temporaryapp = null;
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(final anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,final anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _tx = null;
de.lannefen.notification._response _res = null;
if (_main._verbose) { 
_logger._write("Receive request for temporary app");};
if (__c.Not(_matrix._isconnected)) { 
_resp.Write("{\"success\":false,\"exeption\":\"Matrix is not connected. LANNEFEN does not running\"}");
return "";
 };
_resp.setContentType("application/json");
if ((_req.getMethod()).equals("GET")) { 
_res = _temporaryapp._genlist();
_resp.Write(_res.msg);
return "";
 };
// Only a JSON content type is read; the request is counted, then the whole body is read as text
// and passed to _addapp.
if (_req.getContentType().contains("application/json")) { 
_functions._addrequestcount();
_tx = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
_tx.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
_res = _temporaryapp._addapp(_tx.ReadAll());
if (_res.success) { 
_resp.Write("{\"success\":true}");
 }else {
// A failed add answers HTTP 500, with the message from _addapp placed inside a JSON object.
_resp.SendError((int) (500),"{ \"message\" : \""+_res.msg+"\" }");
 };
 };
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Records the sender and answers SubNotFound for every sub name.
return BA.SubDelegator.SubNotFound;
}
}
