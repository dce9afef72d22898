/*
 * Serves a web page that shows the critical log entries held in logger._critical and lets the user
 * clear them. Each instance gets its BA and fields through _initialize. When the WebSocket
 * connects, _websocket_connected writes the list into a text area, and _btnclear_click empties the
 * shared list and sends the browser to home.html.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class criticallogs extends anywheresoftware.b4a.B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * htSubs is static, so the reflective sub table is built once for the class and shared by
     * later instances; a BA is created only when this instance has none.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.criticallogs", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode _class_globals is invoked directly by reflection, otherwise it is raised
        // as an event; either way _ws and _textarea hold fresh objects before use.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", criticallogs.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public anywheresoftware.b4j.object.WebSocket _ws = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _textarea = null;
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
/**
 * The event data Map is not read.
 */
public String  _btnclear_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
// The list is shared with the logger, so clearing it empties it for every reader; "home.html"
// becomes arguments[0] of the redirect script.
de.lannefen.logger._critical.Clear();
_ws.Eval("window.location = arguments[0]",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("home.html")}));
return "";
}
public String  _class_globals() throws Exception{
// These are placeholders; _websocket_connected replaces _ws with the live connection.
_ws = new anywheresoftware.b4j.object.WebSocket();
_textarea = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
Object _log_data = null;
// Keeping the connection lets _btnclear_click run script in the same browser page later.
_ws = _websocket1;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
// one line per critical log entry
{
// The size is read once before the loop; entries "A" and "B" become "  -->  A" and "  -->  B",
// each ending in CRLF, and an empty list leaves the text area blank.
final anywheresoftware.b4a.BA.IterableList group11 = de.lannefen.logger._critical;
final int groupLen11 = group11.getSize()
;int index11 = 0;
;
while (index11 < groupLen11) {
_log_data = group11.Get(index11);
_sb.Append("  -->  ").Append(BA.ObjectToString(_log_data)).Append(anywheresoftware.b4a.keywords.Common.CRLF);
index11++;
}
};
_textarea.SetText(_sb.ToString());
return "";
}
/**
 * Nothing is released when the socket closes.
 */
public String  _websocket_disconnected() throws Exception{
return "";
}

  /**
   * Records the sender in BA.senderHolder and always returns SubNotFound, so this method
   * dispatches no sub itself.
   */
  public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
