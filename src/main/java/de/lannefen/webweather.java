/*
 * Serves the weather page to each browser that connects over a websocket. On connect it writes the
 * offline tag, the server version and the critical check into the page. It then fills the weather
 * element with one table row per entry of weathermodule's data map, followed by the time of the
 * last update. Every key and value passes through escapeHtml before it becomes HTML, because the
 * nodes supply them. _initialize must run first: it leads to _class_globals, which creates the
 * websocket and element fields that the connect handler writes to.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.WebSocket;

import java.lang.reflect.Method;
import java.util.HashMap;

/** The /weather page: the values the weather nodes sent (weathermodule) and when the last came. */
public class webweather extends B4AClass.ImplB4AClass implements BA.SubDelegator {
public static HashMap<String, Method> htSubs;
private void innerInitialize(BA _ba) throws Exception {
// The BA is built once per instance. htSubs is static, so the first instance loads the method
// table and later instances reuse it instead of loading it again.
if (ba == null) {
ba = new StandardBA("de.lannefen", "de.lannefen.webweather", this);
if (htSubs == null) {
ba.loadHtSubs(this.getClass());
htSubs = ba.htSubs;
}
ba.htSubs = htSubs;
}
if (BA.isShellModeRuntimeCheck(ba))
this.getClass().getMethod("_class_globals", de.lannefen.webweather.class).invoke(this, new Object[] {null});
else
ba.raiseEvent2(null, true, "class_globals", false);
}

public anywheresoftware.b4a.keywords.Common __c = null;
public WebSocket _ws = null;
public WebSocket.JQueryElement _weather = null;
public WebSocket.JQueryElement _lastupdate = null;
public de.lannefen.main _main = null;
public de.lannefen.lang _lang = null;
public de.lannefen.functions _functions = null;
public de.lannefen.weathermodule _weathermodule = null;
public String _class_globals() throws Exception{
_ws = new WebSocket();
_weather = new WebSocket.JQueryElement();
_lastupdate = new WebSocket.JQueryElement();
return "";
}
public String _initialize(anywheresoftware.b4a.BA _ba) throws Exception {
innerInitialize(_ba);
return "";
}
public String _websocket_connected(WebSocket _websocket1) throws Exception{
Map _data = null;
StringBuilderWrapper _sb = null;
_ws = _websocket1;
// SetHtml rather than SetText, because the title keeps a small tag around the translated Offline
// word.
if (_functions._offlinemode==anywheresoftware.b4a.keywords.Common.True) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_lang._get("Offline"))+"</small>");
 };
_ws.GetElementById("serverversion").SetText(""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_main._version)+"");
_functions._checkcritical(_ws);
// one row per value, as the nodes named it
_data = _weathermodule._weatherdata;
_sb = new StringBuilderWrapper();
_sb.Initialize();
{
// Rows follow the order of the map's keys. An empty map gives SetHtml an empty string, which
// leaves the table body empty.
final BA.IterableList group1 = _data.Keys();
for (int index1 = 0; index1 < group1.getSize(); index1++) {
_sb.Append("<tr><td>"+escapeHtml(BA.ObjectToString(group1.Get(index1)))+"</td><td>"+escapeHtml(BA.ObjectToString(_data.Get(group1.Get(index1))))+"</td></tr>");
}
};
_weather.SetHtml(_sb.ToString());
// At 0 or less nothing is written, so the element keeps the page's own text. Otherwise the date
// and time are joined by one space.
if (_weathermodule._lastupdate>0) { 
_lastupdate.SetText(anywheresoftware.b4a.keywords.Common.DateTime.Date(_weathermodule._lastupdate)+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_weathermodule._lastupdate));
 };
return "";
}
public String _websocket_disconnected() throws Exception{
return "";
}
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No sub is dispatched by name here: every call records the sender and then reports SubNotFound.
return BA.SubDelegator.SubNotFound;
}
/** Replaces &, <, >, " and ' with entities; node data shows as plain text. */
private static String escapeHtml(String s) {
// Null gives an empty cell.
if (s == null) return "";
StringBuilder out = new StringBuilder(s.length());
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
// Each of the five characters becomes its entity and any other character passes unchanged. For
// example, R&D <5> becomes R&amp;D &lt;5&gt;.
switch (c) {
case '&': out.append("&amp;"); break;
case '<': out.append("&lt;"); break;
case '>': out.append("&gt;"); break;
case '"': out.append("&quot;"); break;
case '\'': out.append("&#39;"); break;
default: out.append(c);
}
}
return out.toString();
}
}
