/*
 * Collects text messages per node name and later hands them on to the notification module.
 * `_addtopicvalue` stores the latest message per node in `_savednode`. `_addnodes` moves every
 * pending message through `_tempnode` into `_notification._addtonotifylist` and empties both maps.
 * `_showspecificnode` parses one node's stored text and passes the result to
 * `_notification._showapp`. `_process_globals` creates the map wrappers, and `_initialize` must
 * run before messages are stored.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class nodeserver {
    public static nodeserver mostCurrent = new nodeserver();
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.nodeserver", null);
    static {
        ba.loadHtSubs(nodeserver.class);
        // running inside the debugger shell
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.nodeserver", ba);
        }
    }
    public static anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Holds entries only while `_addnodes` runs; it is cleared at the end, so it is empty between
     * calls.
     */
    public static anywheresoftware.b4a.objects.collections.Map _tempnode = null;
    /**
     * Latest message text per node name. A second message for the same node replaces the first.
     */
    public static anywheresoftware.b4a.objects.collections.Map _savednode = null;
    public static b4j.example.dateutils _dateutils = null;
    public static de.lannefen.main _main = null;
    public static de.lannefen.notification _notification = null;
    public static de.lannefen.basics _basics = null;
    public static de.lannefen.matrix _matrix = null;
    public static de.lannefen.lang _lang = null;
    public static de.lannefen.settings _settings = null;
    public static de.lannefen.acn _acn = null;
    public static de.lannefen.alarmclock _alarmclock = null;
    public static de.lannefen.analytic _analytic = null;
    public static de.lannefen.animationhandler _animationhandler = null;
    public static de.lannefen.api_settings _api_settings = null;
    public static de.lannefen.changelogs _changelogs = null;
    public static de.lannefen.cloudconnection _cloudconnection = null;
    public static de.lannefen.compareobject _compareobject = null;
    public static de.lannefen.drawing _drawing = null;
    public static de.lannefen.fallingtext _fallingtext = null;
    public static de.lannefen.ffmeg _ffmeg = null;
    public static de.lannefen.fritzbox _fritzbox = null;
    public static de.lannefen.ftp _ftp = null;
    public static de.lannefen.functions _functions = null;
    public static de.lannefen.hassio _hassio = null;
    public static de.lannefen.httputils2service _httputils2service = null;
    public static de.lannefen.icondownloader _icondownloader = null;
    public static de.lannefen.logger _logger = null;
    public static de.lannefen.mqtt_broker _mqtt_broker = null;
    public static de.lannefen.mqtt_client _mqtt_client = null;
    public static de.lannefen.notify2 _notify2 = null;
    public static de.lannefen.oauthhelper _oauthhelper = null;
    public static de.lannefen.periphery _periphery = null;
    public static de.lannefen.polling _polling = null;
    public static de.lannefen.pushover _pushover = null;
    public static de.lannefen.python _python = null;
    public static de.lannefen.pythonloader _pythonloader = null;
    public static de.lannefen.sinric _sinric = null;
    public static de.lannefen.sleepmode _sleepmode = null;
    public static de.lannefen.stopuhr _stopuhr = null;
    public static de.lannefen.telegrambot _telegrambot = null;
    public static de.lannefen.temporaryapp _temporaryapp = null;
    public static de.lannefen.timerapp _timerapp = null;
    public static de.lannefen.tts _tts = null;
    public static de.lannefen.weathermodule _weathermodule = null;
    public static de.lannefen.webserver _webserver = null;
    public static de.lannefen.webutils _webutils = null;
    public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
    public static de.lannefen.b4xcollections _b4xcollections = null;
public static Class<?> getObject() {
return nodeserver.class;
}
/**
 * Does nothing when no messages are pending. Example: with {A:"x", B:"y"} saved, both pairs are
 * copied into `_tempnode`, "x" and "y" are each passed to `_addtonotifylist`, and then both maps
 * are empty. Afterwards `_showspecificnode` finds neither A nor B until new messages arrive.
 */
public static String  _addnodes() throws Exception{
String _key = "";
if (_savednode.getSize()>0) { 
// move the collected node data into the temporary map
{
final anywheresoftware.b4a.BA.IterableList group2 = _savednode.Keys();
final int groupLen2 = group2.getSize()
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_key = BA.ObjectToString(group2.Get(index2));
_tempnode.Put((Object)(_key),_savednode.Get((Object)(_key)));
 }
};
// Cleared right after copying, so messages stored after this point wait for the next call instead
// of being lost or sent twice.
_savednode.Clear();
{
final anywheresoftware.b4a.BA.IterableList group5 = _tempnode.Keys();
final int groupLen5 = group5.getSize()
;int index5 = 0;
;
for (; index5 < groupLen5;index5++){
_key = BA.ObjectToString(group5.Get(index5));
// Each value is passed as text, one call per node, in the key order of `_tempnode`.
_notification._addtonotifylist(BA.ObjectToString(_tempnode.Get((Object)(_key))),__c.True,__c.False);
 }
};
// Emptied so the next call does not resend the same messages.
_tempnode.Clear();
 };
return "";
}
public static String  _addtopicvalue(String _nodename,String _msgmap) throws Exception{
_savednode.Put((Object)(_nodename),(Object)(_msgmap));
// The log line is written only when `_main._verbose` is set; the message is stored either way.
if (_main._verbose) { 
_logger._write("Got data from Node "+_nodename);};
return "";
}
/**
 * Gives both maps fresh, empty contents, so calling it again drops any pending messages.
 */
public static String  _initialize() throws Exception{
_tempnode.Initialize();
_savednode.Initialize();
return "";
}
/**
 * Only creates the wrappers; `_initialize` still has to run before the maps are used.
 */
public static String  _process_globals() throws Exception{
_tempnode = new anywheresoftware.b4a.objects.collections.Map();
_savednode = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
public static String  _showspecificnode(String _node) throws Exception{
// An unknown node name does nothing, and a node already forwarded by `_addnodes` counts as
// unknown.
if (_savednode.ContainsKey((Object)(_node))) { 
// the node's message is stored as JSON text (see _addtopicvalue) and is parsed into the notification map here
anywheresoftware.b4j.objects.collections.JSONParser _p = new anywheresoftware.b4j.objects.collections.JSONParser();
_p.Initialize(BA.ObjectToString(_savednode.Get((Object)(_node))));
// The first value read from the stored text is passed directly to `_showapp`.
_notification._showapp(_p.NextObject());};
return "";
}
}
