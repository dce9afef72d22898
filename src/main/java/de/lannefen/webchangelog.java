/*
 * Renders a changelog page over a WebSocket. On connect it sets the version and title, then
 * downloads a JSON array of versions from _link with type=getlogs and writes one HTML card per
 * entry into the changelog element. _getchangelog starts the download and runs a message loop, and
 * _jobdone stops that loop in its finally block whether the job succeeded or not. callSub routes
 * the JOBDONE callback to _jobdone.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webchangelog extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webchangelog", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webchangelog.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public anywheresoftware.b4j.object.WebSocket _ws = null;
    /**
     * Base address for the download; _getchangelog appends ?type=getlogs.
     */
    public String _link = "";
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _changelog = null;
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
_ws = new anywheresoftware.b4j.object.WebSocket();
_link = "https://updates.example/chnglog";
_changelog = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
return "";
}
/**
 * The job is named getlogs with this instance as target, so its completion comes back as JobDone
 * and _jobdone can check the name.
 */
public String  _getchangelog() throws Exception{
httpjob _downloadjob = null;
_downloadjob = new httpjob();
_downloadjob._initialize(ba,"getlogs",this);
_downloadjob._download(_link+"?type=getlogs");
// Kept running until JobDone stops the message loop
anywheresoftware.b4a.keywords.Common.StartMessageLoop(ba);
return "";
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
}
/**
 * Builds the page only for a successful getlogs job; otherwise it goes straight to finally, so the
 * loop still stops and the changelog element is left as it was.
 */
public String  _jobdone(httpjob _j) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.BA.IterableList _versions = null;
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4a.objects.collections.Map _entry = null;
String _version = "";
String _log = "";
String _timestamp = "";
int count;
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
try {
if (_j._success && (_j._jobname).equals("getlogs") && _j._success) { 
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j._getstring());
// The body is read into the parser before _release, which frees the job's resources.
_j._release();
// The response must be a JSON array of objects; each item is cast to a Map below, and an exception
// there still passes through finally.
_versions = _parser.NextArray();
_sb.Append("<H4>Changelogs</H4>");
// main._version is inserted as is, while every field taken from the response goes through
// escapeHtml.
_sb.Append(("<small>your version: "+main._version+"</small></br></br>"));
count = _versions.getSize();
for (int index = 0; index < count; index++) {
_entry = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_versions.Get(index)));
_version = BA.ObjectToString(_entry.Get((Object)("version")));
_log = BA.ObjectToString(_entry.Get((Object)("changelog")));
_timestamp = BA.ObjectToString(_entry.Get((Object)("timestamp")));
// Each card shows the timestamp in the header, the version as the title and the changelog as the
// text, all escaped; a version of 1.2<b> is shown literally, not as bold.
_sb.Append(("\n"+"\t\t\t\t\t<div class=\"card\">\n"+"\t\t\t\t\t  <div class=\"card-header\" >\n"+"\t\t\t\t\t    "+escapeHtml(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_timestamp)))+"\n"+"\t\t\t\t\t  </div>\n"+"\t\t\t\t\t  <div class=\"card-body\">\n"+"\t\t\t\t\t    <h5 class=\"card-title\" style=\"color:#7386D5;\">"+escapeHtml(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_version)))+"</h5>\n"+"\t\t\t\t\t    <p class=\"card-text\">"+escapeHtml(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_log)))+"</p>\n"+"\t\t\t\t\t  </div>\n"+"\t\t\t\t\t</div></br></br>\n"+"\t\t\t\t\t"));
}
// Written once after the loop, replacing the element's content with the whole list.
_changelog.SetHtml(_sb.ToString());
}
} finally {
// Runs on success, failure or exception, so the loop started by _getchangelog always ends.
anywheresoftware.b4a.keywords.Common.StopMessageLoop(ba);
}
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _wsonline) throws Exception{
_ws = _wsonline;
_ws.GetElementById("serverversion").SetText((""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(main._version))+""));
functions._checkcritical(_ws);
if (functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(lang._get("Offline")))+"</small>");};
// Called last, after the title and version are set, because the message loop blocks until the
// download is handled.
_getchangelog();
return "";
}
public String  _websocket_disconnected() throws Exception{
return "";
}
/**
 * Replaces &, <, >, " and ' with entities, and null becomes "". For example, a<b & "c" becomes
 * a&lt;b &amp; &quot;c&quot;.
 */
private static String escapeHtml(String s) {
if (s == null) return "";
// Sized to the input length, since escaping only adds characters.
StringBuilder out = new StringBuilder(s.length());
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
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
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// JOBDONE is matched here and passed to _jobdone with the job as the first argument; every other
// name returns SubNotFound.
if (BA.fastSubCompare(sub, "JOBDONE")) {
return _jobdone((httpjob) args[0]);
}
return BA.SubDelegator.SubNotFound;
}
}
