/*
 * Serves a WebSocket page that shows one status card for each known matrix controller and lets the
 * user rename a controller or send new firmware to it. On connect, websocket_connected stores the
 * socket, picks a firmware channel from the server version and calls buildScreen. buildScreen
 * walks the matrix module's map of controllers, awaits checkVersion for each one and writes the
 * assembled HTML into the content element. Browser actions come back as controller_rename,
 * new_name and update_click events, and the first two share _clickedmatrix. The resumable subs are
 * state machines whose resume method is re-entered with the result of each awaited download.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webmatrixstats extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub table loaded once per class by reflection and shared by every instance, so only the
     * first instance pays the loadHtSubs cost.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Builds the BA only on the first call for this instance, then runs class_globals to reset the
     * fields. In shell mode class_globals is invoked by reflection; otherwise it is raised as an
     * event.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webmatrixstats", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            // Assigned on each first-time setup, so a new BA reuses the cached table even when
            // another instance filled it.
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webmatrixstats.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
 
    public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _matrixversion = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _connect = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _connection = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _ip = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _ssid = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _quality = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _latency = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _matrixupdate = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _lux = null;
/**
 * Firmware channel used as a path segment in both download URLs. It defaults to "stable" in
 * class_globals and is replaced in websocket_connected.
 */
public String _fil = "";
public anywheresoftware.b4j.object.WebSocket.JQueryElement _content = null;
/**
 * IP of the controller whose name link was last clicked. new_name saves the prompt answer under
 * this key, so a later rename click before the answer redirects it.
 */
public String _clickedmatrix = "";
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
 * Starts the rendering state machine. The call returns as soon as the first checkVersion wait is
 * reached, and the remaining cards are built when resume is called again.
 */
public void  _buildscreen() throws Exception{
new ResumableSub_buildScreen(this).resume(ba, null);
}
/**
 * Loop states: 1 sets up the iteration, 36 tests the index, 3 to 30 build one card, 37 advances
 * and 31 to 35 close the markup, handle the empty case and flush.
 */
public static class ResumableSub_buildScreen extends BA.ResumableSub {
public ResumableSub_buildScreen(de.lannefen.webmatrixstats parent) {
this.parent = parent;
}
de.lannefen.webmatrixstats parent;
StringBuilderWrapper _sb = null;
/**
 * Map for the controller being rendered, rebuilt in state 36 around the raw map at the current
 * index.
 */
Map _mat = null;
String _con = "";
boolean _available = false;
String _update = "";
String _name = "";
/**
 * Snapshot of the controller map's values, taken once in state 1, with index1 and groupLen1
 * driving the loop across waits.
 */
BA.IterableList group1;
int index1;
int groupLen1;

@Override
public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
// Builder that collects the whole page, so the browser receives one SetHtml call instead of a
// partial page.
_sb = new StringBuilderWrapper();
_sb.Initialize();
_sb.Append(("        <div class=\"container-fluid\">\n"+
"            <div class=\"row clearfix\">"));
if (true) break;

case 1:
// one card per known matrix
this.state = 31;
_mat = new Map();
// Values are read from the matrix module's static map, so controllers added during the awaited
// version checks are not shown until the next rebuild.
group1 = matrix._matrixmap.Values();
index1 = 0;
groupLen1 = group1.getSize();
this.state = 36;
if (true) break;

case 3:
this.state = 4;
// The connection label defaults to the Wifi text and changes only when the controller's map says
// otherwise.
_con = parent._lang._get("Wifi");
if (true) break;

case 4:
this.state = 13;
// Serial is chosen only when a "serial" entry exists and converts to true; a missing or false
// entry keeps the Wifi label.
if (_mat.ContainsKey((Object)("serial"))) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 12;
if (BA.ObjectToBoolean(_mat.Get((Object)("serial")))) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 12;
_con = parent._lang._get("Serial");
if (true) break;

case 12:
this.state = 13;
if (true) break;

case 13:
// ask the server whether newer controller firmware is available
this.state = 14;
// Suspends until the checkVersion wrapper raises "complete". State 38 then reads the boolean it
// returned from result[0].
Common.WaitFor("complete", ba, this, parent._checkversion(BA.ObjectToString(_mat.Get((Object)("version")))));
this.state = 38;
return;
case 38:
this.state = 14;
_available = (Boolean) result[0];
// Reset for each card so one controller's value does not carry over to the next.
_update = "";
if (true) break;

case 14:
this.state = 21;
if (_available) { 
this.state = 16;
}else {
this.state = 18;
}if (true) break;

case 16:
this.state = 21;
_update = "";
if (true) break;

case 18:
this.state = 21;
// The string is written into the update tile's attribute list, so "hidden" hides the tile when no
// different firmware version was found.
_update = ("hidden");
if (true) break;

case 21:
this.state = 22;
_name = "";
if (true) break;

case 22:
this.state = 27;
// Custom names are kept in settings keyed by the controller's IP. Without one, the IP itself is
// shown as the name.
if (BA.ObjectToBoolean(parent._settings._containskey(BA.ObjectToString(_mat.Get((Object)("IP")))))) { 
this.state = 24;
}else {
this.state = 26;
}if (true) break;

case 24:
this.state = 27;
_name = BA.ObjectToString(parent._settings._get(BA.ObjectToString(_mat.Get((Object)("IP")))));
if (true) break;

case 26:
this.state = 27;
_name = BA.ObjectToString(_mat.Get((Object)("IP")));
if (true) break;

case 27:
this.state = 30;
// A stored name that converts to the text "null" also falls back to the IP, so the card never
// shows that word as its title.
if (_name.equals("null") || _name== null) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 30;
_name = BA.ObjectToString(_mat.Get((Object)("IP")));
if (true) break;

case 30:
this.state = 37;
_sb.Append(("\n"+
"\t\t\n"+
"                <div class=\"card\" id=\"card\">\n"+
"                    <div class=\"header\">\n"+
"                        <h2 >\n"+
"                           <a href=\"#\" onclick=\"lannefen_raiseEvent('controller_rename', {'ip' : '"+escapeJs(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_mat.Get((Object)("IP")))))+"','name' : '"+escapeJs(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_name)))+"'});\"> "+escapeHtml(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_name)))+"</a>\n"+
"                        </h2>\n"+
"                        <ul class=\"header-dropdown \">\n"+
"\t\t\t\t\t\t\n"+
"                        </ul>\n"+
"                    </div>\n"+
"                    <div class=\"body\" id=\"content\">\n"+
"                        <div class=\"row clearfix\">\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\">\n"+
"                                <div class=\"info-box-3 bg-pink hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">info</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("MatrixVersion")))+"</div>\n"+
"                                        <div id=\"matrixversion\" class=\"number\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.Get((Object)("version")))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\" id=\"matrixupdate\" onclick='lannefen_raiseEvent(\"update_click\",   {\"IP\":\""+escapeJs(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.Get((Object)("IP"))))+"\"})' "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_update))+">\n"+
"                                <div class=\"info-box-3 bg-light-green hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">update</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("MatrixUpdate")))+"</div>\n"+
"                                        <div class=\"number\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("UpdateAvailable")))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\">\n"+
"                                <div class=\"info-box-3 bg-blue hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">leak_add</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("MatrixConnected")))+"</div>\n"+
"                                        <div id=\"connect\" class=\"number\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.Get((Object)("connected")))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\">\n"+
"                                <div class=\"info-box-3 bg-blue-grey hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">power</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("Connection")))+"</div>\n"+
"                                        <div id=\"connection\" class=\"number\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_con))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\">\n"+
"                                <div class=\"info-box-3 bg-teal hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">more</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("IP")))+"</div>\n"+
"                                        <div id=\"ip\" class=\"number\">"+escapeHtml(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.Get((Object)("IP"))))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\">\n"+
"                                <div class=\"info-box-3 bg-indigo hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">wifi</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("SSID")))+"</div>\n"+
"                                        <div id=\"ssid\" class=\"number\">"+escapeHtml(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.Get((Object)("wifissid"))))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\">\n"+
"                                <div class=\"info-box-3 bg-cyan hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">timeline</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("Latency")))+"</div>\n"+
"                                        <div id=\"latency\" class=\"number\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.Get((Object)("latency")))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\">\n"+
"                                <div class=\"info-box-3 bg-light-green hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">network_check</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("Quality")))+"</div>\n"+
"                                        <div id=\"quality\" class=\"number\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.Get((Object)("wifiquality")))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"                            <div class=\"col-lg-3 col-md-3 col-sm-6 col-xs-12\">\n"+
"                                <div class=\"info-box-3 bg-amber hover-expand-effect\">\n"+
"                                    <div class=\"icon\">\n"+
"                                        <i class=\"material-icons\">wb_sunny</i>\n"+
"                                    </div>\n"+
"                                    <div class=\"content\">\n"+
"                                        <div class=\"text\"> "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._lang._get("LDR")))+"</div>\n"+
"                                        <div id=\"lux\" class=\"number\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.Get((Object)("LDR")))+"</div>\n"+
"                                    </div>\n"+
"                                </div>\n"+
"                            </div>\n"+
"\n"+
"                        </div>\n"+
"\n"+
"                    </div>\n"+
"\n"+
"                </div>\n"+
" \n"+
"\t\t"));
if (true) break;

case 31:
this.state = 32;
_sb.Append(("            </div>\n"+
"\n"+
"\t</div>"));
// Replaces the content element's markup in one step after every card has been appended.
parent._content.SetHtml(_sb.ToString());
if (true) break;

case 32:
this.state = 35;
// The empty container is still sent before the error message, so old cards are removed when no
// controller is known.
if (matrix._matrixmap.getSize()==0) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 35;
parent._ws.RunFunction("showMessage", anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Error")),(Object)(parent._lang._get("ErrorText")),(Object)("error")}));
if (true) break;

case 35:
this.state = -1;
// Sends the queued SetHtml and any message to the browser; nothing reaches the page before this
// flush.
parent._ws.Flush();
if (true) break;

case 36:
this.state = 31;
if (index1 < groupLen1) {
this.state = 3;
// Each raw value is wrapped in a fresh Map before the card states read it by key.
_mat = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group1.Get(index1));
}if (true) break;

case 37:
this.state = 36;
// State 37 is reached only after a card has been appended, then control returns to the index test
// in state 36.
index1++;
if (true) break;

            }
        }
        
    }
}
/**
 * Replaces the five HTML-special characters with entities, so text from a controller cannot open
 * tags or end an attribute. For example <b> becomes &lt;b&gt;, and null yields an empty string.
 */
private static String escapeHtml(String s) {
if (s == null) return "";
StringBuilder b = new StringBuilder(s.length());
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
switch (c) {
case '&': b.append("&amp;"); break;
case '<': b.append("&lt;"); break;
case '>': b.append("&gt;"); break;
case '"': b.append("&quot;"); break;
case '\'': b.append("&#39;"); break;
default: b.append(c);
}
}
return b.toString();
}
private static String escapeJs(String s) {
if (s == null) return "";
StringBuilder b = new StringBuilder(s.length());
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == ' ' || c == '-' || c == '_' || c == ':') {
b.append(c);
} else {
b.append(String.format("\\u%04x", (int) c));
}
}
return b.toString();
}
/**
 * Handler named after the "complete" event that buildScreen waits for; the result is delivered
 * through resume instead of this body.
 */
public void  _complete(boolean _s) throws Exception{
}
/**
 * Runs the version check until its first wait and returns a wrapper at once. Callers must wait for
 * "complete" on that wrapper to receive the boolean.
 */
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _checkversion(String _v) throws Exception{
ResumableSub_checkVersion rsub = new ResumableSub_checkVersion(this,_v);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * States: 0 starts the download, 14 receives the finished job, 1 branches on success, and 3 to 12
 * compare the text and return.
 */
public static class ResumableSub_checkVersion extends BA.ResumableSub {
public ResumableSub_checkVersion(de.lannefen.webmatrixstats parent,String _v) {
this.parent = parent;
this._v = _v;
}
de.lannefen.webmatrixstats parent;
String _v;
de.lannefen.httpjob _job = null;
String _version = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"firmware",parent);
// Fetches the published controller version text for the current firmware channel.
_job._download("https://firmware.example/lannefen/"+parent._fil+"/controller");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 14;
return;
case 14:
this.state = 1;
_job = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 12;
// A failed download returns false, so an unreachable server leaves the update tile hidden.
if (_job._success) { 
this.state = 3;
}else {
this.state = 11;
}if (true) break;

case 3:
this.state = 4;
_version = _job._getstring();
if (true) break;

case 4:
this.state = 9;
// Any textual difference counts as an update, including a shorter or older string. For example a
// stored "1.2" against a published "1.3" returns true, while equal strings return false.
if (!_version.equals(_v)) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 9;
Common.ReturnFromResumableSub(this, true);
return;

case 8:
this.state = 9;
Common.ReturnFromResumableSub(this, false);
return;

case 9:
this.state = 12;
;
 if (true) break;

case 11:
this.state = 12;
Common.ReturnFromResumableSub(this, false);
return;

case 12:
this.state = -1;
;
 if (true) break;

            }
        }
        
    }
}
/**
 * Handler named after the "jobdone" event that the download waits use; the finished job arrives
 * through resume.
 */
public void  _jobdone(de.lannefen.httpjob _job) throws Exception{
}
/**
 * Creates fresh element wrappers and resets the channel and clicked controller. initialize runs it
 * through innerInitialize.
 */
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_matrixversion = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_connect = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_connection = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_ip = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_ssid = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_quality = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_latency = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_matrixupdate = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_lux = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_fil = "stable";
_content = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_clickedmatrix = "";
return "";
}
/**
 * Opens a prompt in the browser whose answer arrives as the new_name event, and remembers which
 * controller was clicked.
 */
public String  _controller_rename(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_ws.RunFunction("showPromptMessage", anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_lang._get("ControllerRename")),(Object)(_lang._get("ControllerRenameHint")),(Object)("new_name")}));
_clickedmatrix = BA.ObjectToString(_params.Get((Object)("ip")));
_ws.Flush();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Saves a non-empty name under the IP stored by controller_rename, then rebuilds the page. An
 * empty answer leaves settings unchanged and skips the rebuild.
 */
public String  _new_name(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
Object _o = null;
anywheresoftware.b4a.objects.collections.Map _mat = null;
if (_params.Get((Object)("value")).equals((Object)("")))
	return "";
_settings._put(_clickedmatrix,_params.Get((Object)("value")));
// When the matrix module holds info for this IP, the name is also written into that info map so
// other readers see it without reloading settings.
if (_matrix._matrixinfos.ContainsKey((Object)(_clickedmatrix))) { 
_o = new Object();
_o = _matrix._matrixinfos.Get((Object)(_clickedmatrix));
_mat = new anywheresoftware.b4a.objects.collections.Map();
// The wrapper is placed around the map already stored in _matrixinfos, so the Put below changes
// that stored map.
_mat = (anywheresoftware.b4a.objects.collections.Map)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (Map.MyMap) _o));
_mat.Put((Object)("name"),_params.Get((Object)("value")));
 };
// Persists the settings before the rebuild, so the new name survives a restart.
_settings._save();
// Delayed call: buildScreen runs after this event handler returns instead of inside it.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,this,"buildScreen");
return "";
}
/**
 * Downloads the firmware for the current channel and uploads it to the clicked controller's
 * /update address. Any exception during the process is shown to the user through catch state 9.
 */
public void  _update_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
new ResumableSub_update_Click(this,_params).resume(ba, null);
}
public static class ResumableSub_update_Click extends BA.ResumableSub {
public ResumableSub_update_Click(de.lannefen.webmatrixstats parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webmatrixstats parent;
anywheresoftware.b4a.objects.collections.Map _params;
de.lannefen.httpjob _job = null;
File.OutputStreamWrapper _out = null;
de.lannefen.httpjob._multipartfiledata _fd = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

        while (true) {
            try {
                switch (state) {
                    case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 10;
// catchState 9 routes any exception thrown in states 3 to 15 to the error message. States 9 and 10
// set it back to 0 so later errors are rethrown.
this.catchState = 9;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 9;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"firmware",parent);
_job._download("https://firmware.example/lannefen/"+parent._fil+"/firmware.bin");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 14;
return;
case 14:
this.state = 4;
_job = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 4:
this.state = 7;
// A failed firmware download skips the upload and only flushes, without showing an error.
if (_job._success) { 
this.state = 6;
}if (true) break;

case 6:
// store the firmware locally, then upload it to the matrix
this.state = 7;
_out = new File.OutputStreamWrapper();
// Opened with append false, so a firmware.bin left in the temp folder is overwritten instead of
// extended.
_out = parent.__c.File.OpenOutput(parent.__c.File.getDirTemp(),"firmware.bin",anywheresoftware.b4a.keywords.Common.False);
parent.__c.File.Copy2((java.io.InputStream)(_job._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
// Closed before the multipart part is built, so the whole file is on disk when the upload reads
// it.
_out.Close();
_fd = new de.lannefen.httpjob._multipartfiledata();
_fd.Initialize();
_fd.KeyName = "firmware.bin";
_fd.Dir = parent.__c.File.getDirTemp();
_fd.FileName = "firmware.bin";
_fd.ContentType = "file";
// The user is told the update is starting before the upload begins, because the wait below can
// take a while.
parent._ws.RunFunction("showMessage", anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Update")),(Object)(parent._lang._get("MatrixUpdateNote")),(Object)("success")}));
parent._ws.Flush();
_job = new de.lannefen.httpjob();
_job._initialize(ba,"upload",parent);
// Posts the saved file to the controller's /update path as the "firmware.bin" part, with an
// "action" form field set to "/update".
_job._postmultipart("http://"+BA.ObjectToString(_params.Get((Object)("IP")))+"/update",parent.__c.createMap(new Object[]{(Object)("action"),(Object)("/update")}),parent.__c.ArrayToList(new Object[]{(Object)(_fd)}));
_job._getrequest().SetHeader("Content-Type","multipart/form-data");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 15;
return;
case 15:
this.state = 7;
_job = (de.lannefen.httpjob) result[0];
;
// The temp file is deleted whether the upload worked or not, before the result is checked.
parent.__c.File.Delete(parent.__c.File.getDirTemp(),"firmware.bin");
if (!_job._success) {
parent._ws.RunFunction("showMessage", anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Error")),(Object)(parent._lang._get("MatrixUpdate")),(Object)("error")}));
}
 if (true) break;
;

case 7:
this.state = 10;
;
parent._ws.Flush();
 if (true) break;

case 9:
this.state = 10;
this.catchState = 0;
// Shows the stored exception from ba.setLastException as the message text.
parent._ws.RunFunction("showMessage", anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Error")),(Object)(parent.__c.LastException(ba).getObject()),(Object)("error")}));
parent._ws.Flush();
 if (true) break;

case 10:
this.state = -1;
this.catchState = 0;
;
if (true) break;

            }
            } catch (Exception e) {
                // With catchState 0 the exception is rethrown to the caller; otherwise the machine
                // jumps to the catch state and stores the exception for LastException.
                if (catchState == 0)
                    throw e;
                else {
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
        
    }
}
/**
 * Entry point for each browser connection. It stores the socket used by all later calls, shows the
 * server version and marks the title when offline mode is on.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _wv) throws Exception{
_ws = _wv;
_ws.GetElementById("serverversion").SetText(("")+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_main._version))+"");
_functions._checkcritical(_ws);
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml(("LANNEFEN <small>")+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_lang._get("Offline")))+("</small>"));
 };
// pick the firmware channel that matches the server version
if (_main._version.toLowerCase().contains("nightly")) { 
_fil = "nightly";}
else if(_main._version.toLowerCase().contains("beta")) { 
_fil = "beta";}
else {
_fil = "stable";};
// Returns at the first awaited version check; the rest of the page is sent by buildScreen's own
// flush in state 35.
_buildscreen();
_ws.Flush();
return "";
}
public String  _websocket_disconnected() throws Exception{
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
