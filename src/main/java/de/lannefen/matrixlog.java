/*
 * Shows the entries of the list `_matrix._matrixlogger` in a text area on a web page and keeps
 * that text up to date. `_initialize` creates the helper objects through `innerInitialize` and
 * sets up a one-second timer, but leaves it off. `_websocket_connected` stores the socket and
 * starts the timer, and `_websocket_disconnected` stops it. Each `_timer_tick` rebuilds the whole
 * text from the list, replaces the text area contents, asks the browser to scroll to the end and
 * flushes the socket.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class matrixlog extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares one method table: the first instance loads it from the
     * class and each later instance's BA reuses it.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Builds the BA only while `ba` is null, so it runs once per instance. The class_globals step
     * runs on every call, either by reflection in shell mode or as a raised event.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.matrixlog", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (ba.isShellModeRuntimeCheck(ba)) 
			this.getClass().getMethod("_class_globals", de.lannefen.matrixlog.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Replaced by the socket passed to `_websocket_connected`; `_timer_tick` sends its text and
     * script through whichever socket was stored last.
     */
    public anywheresoftware.b4j.object.WebSocket _ws = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _textarea = null;
    public anywheresoftware.b4a.objects.Timer _timer = null;
    /**
     * Shared by all ticks; `_timer_tick` reinitializes it first so text from earlier ticks is not
     * repeated.
     */
    public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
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
     * Creates fresh wrapper objects for the socket, element, timer and builder. `innerInitialize`
     * reaches it before `_initialize` calls `_timer.Initialize`, so the timer object exists by
     * then.
     */
    public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_textarea = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_timer = new anywheresoftware.b4a.objects.Timer();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
// refresh the log view once per second
_timer.Initialize(ba,"timer",(long) (1000));
return "";
}
/**
 * Rebuilds the full text on every tick instead of appending new entries. For example, entries "a",
 * "b" and "c" give "a\r\nb\r\nc\r\n", with a trailing CRLF. An empty list sets the text area to an
 * empty string.
 */
public String  _timer_tick() throws Exception{
Object _s = null;
_sb.Initialize();
{
final anywheresoftware.b4a.BA.IterableList group2 = _matrix._matrixlogger;
final int groupLen2 = group2.getSize()
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_s = (Object)(group2.Get(index2));
// `ObjectToString` lets entries of any type be joined.
_sb.Append(BA.ObjectToString(_s)).Append(__c.CRLF);
 }
};
_textarea.SetText(_sb.ToString());
// scroll the text area to the newest entry
_ws.Eval("var $textarea = $('#textarea');\n"+"   $textarea.scrollTop($textarea[0].scrollHeight);",(anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(__c.Null))));
// Sends the queued `SetText` and `Eval` to the browser in one step; without the flush they stay
// queued on the socket.
_ws.Flush();
return "";
}
/**
 * A later connection overwrites the stored socket, so only the most recently connected page
 * receives updates.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _webs) throws Exception{
_ws = _webs;
_timer.setEnabled(__c.True);
return "";
}
public String  _websocket_disconnected() throws Exception{
// Stops the ticks, so no updates are sent to the disconnected socket until the next connection.
_timer.setEnabled(__c.False);
return "";
}
/**
 * Records the sender and always answers `SubNotFound`, so no sub is dispatched through this
 * delegator.
 */
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
