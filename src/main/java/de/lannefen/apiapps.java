/*
 * Serves an authenticated HTTP endpoint that lists, shows, controls and edits the installed apps.
 * _handle checks the authorization header, splits the request URI on "/" and branches on the HTTP
 * method and the number of segments. GET reads, PUT sends display and enable commands to the main
 * module, and POST merges a JSON body into an app's stored settings. Settings are kept as
 * B4XSerializator-encoded maps in "<name>.ax" files under the Apps folder of the application
 * directory, and _isinappsfolder gates each such file access. _initialize must run before _handle
 * so that ba and the class globals exist.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class apiapps extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    /**
     * Builds the StandardBA only on the first call for this instance. The sub table is loaded by
     * reflection once and cached in the static htSubs, so later instances reuse it instead of
     * scanning the class again. Class_Globals then runs, either by a direct reflective call in
     * shell mode or as a raised event otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.apiapps", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", de.lannefen.apiapps.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 /**
  * References to the program's modules that _handle uses as call targets; they are declared null
  * here.
  */
 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Converts the bytes of an .ax file to a Map and back; _handle creates a new one before each read
 * or write.
 */
public anywheresoftware.b4a.randomaccessfile.B4XSerializator _bc = null;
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
 //BA.debugLineNum = 3;BA.debugLine="Private bc As B4XSerializator";
_bc = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
 //BA.debugLineNum = 4;BA.debugLine="End Sub";
return "";
}
/**
 * Answers 401 when the authorization header is empty, then 403 when functions._checkapikey rejects
 * its value, both before any path parsing. A branch that neither calls SendError nor Write leaves
 * the response body empty.
 */
public String  _handle(final anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,final anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _tread = null;
String _appname = "";
anywheresoftware.b4a.objects.collections.Map _mp = null;
String _data = "";
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _c = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _ml = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _sd = null;
String[] _arg = null;
String _l = "";
int _id = 0;
String _k = "";
 //BA.debugLineNum = 8;BA.debugLine="Sub Handle (req As ServletRequest,resp As ServletR";
 //BA.debugLineNum = 10;BA.debugLine="If req.GetHeader(\"authorization\") = \"\" Then";
if ((_req.GetHeader("authorization")).equals("")) { 
 //BA.debugLineNum = 11;BA.debugLine="resp.SendError(401,\"Authorization missing\")";
_resp.SendError((int) (401),"Authorization missing");
return "";
 }else if(__c.Not(_functions._checkapikey /*boolean*/ (_req.GetHeader("authorization")))) { 
 //BA.debugLineNum = 13;BA.debugLine="resp.SendError(403,\"Authorization failed\")";
_resp.SendError((int) (403),"Authorization failed");
return "";
 };
 //BA.debugLineNum = 15;BA.debugLine="Dim AppName As String";
_appname = "";
 //BA.debugLineNum = 16;BA.debugLine="Dim arg() As String = Regex.Split(\"/\",req.Reques";
_arg = __c.Regex.Split("/",_req.getRequestURI());
 //BA.debugLineNum = 17;BA.debugLine="Select req.Method";
switch (BA.switchObjectToInt(_req.getMethod(),"GET","PUT","POST")) {
// GET with three elements returns main.pluginlist as JSON with a two-space indent. With four
// elements it returns the stored settings map of app arg(3), or 404 when the name resolves outside
// the Apps folder or no "<name>.ax" exists. Any other length writes nothing.
case 0: {
 //BA.debugLineNum = 19;BA.debugLine="If arg.Length = 3 Then";
if (_arg.length==3) { 
 //BA.debugLineNum = 20;BA.debugLine="Dim ml As JSONGenerator";
_ml = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
 //BA.debugLineNum = 21;BA.debugLine="ml.Initialize2(main.pluginlist)";
_ml.Initialize2(_main._pluginlist);
 //BA.debugLineNum = 22;BA.debugLine="resp.Write(ml.ToPrettyString(2))";
_resp.Write(_ml.ToPrettyString((int) (2)));
 }else if(_arg.length==4) { 
 //BA.debugLineNum = 24;BA.debugLine="bc.Initialize";
_bc = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
 //BA.debugLineNum = 25;BA.debugLine="AppName = arg(3)";
_appname = _arg[(int) (3)];
 //BA.debugLineNum = 26;BA.debugLine="If File.Exists(File.Combine(File.DirApp,\"Apps\"),";
if (_isinappsfolder(_appname) && __c.File.Exists(__c.File.Combine(__c.File.getDirApp(),"Apps"),_appname+".ax")) { 
 //BA.debugLineNum = 27;BA.debugLine="Dim mp As Map";
_mp = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 29;BA.debugLine="mp = bc.ConvertBytesToObject(File.ReadBytes(Fi";
_mp = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_bc.ConvertBytesToObject(__c.File.ReadBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_appname+".ax")))));
 //BA.debugLineNum = 30;BA.debugLine="Dim ml As JSONGenerator";
_ml = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
 //BA.debugLineNum = 31;BA.debugLine="ml.Initialize(mp)";
_ml.Initialize(_mp);
 //BA.debugLineNum = 32;BA.debugLine="resp.Write(ml.ToPrettyString(2))";
_resp.Write(_ml.ToPrettyString((int) (2)));
 }else {
 //BA.debugLineNum = 34;BA.debugLine="resp.SendError(404,\"App not found\")";
_resp.SendError((int) (404),"App not found");
 };
 };
 break; }
// PUT with four elements runs a display command named by arg(3), and unknown words write nothing.
// "next" and "prev" are queued with CallSubDelayed and run later on main's message queue, not
// inside this call, while "pause" and "hold" call main directly before the response ends. The
// length-5 test below is separate, so each length reaches one branch only.
case 1: {
 //BA.debugLineNum = 38;BA.debugLine="bc.Initialize";
_bc = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
 //BA.debugLineNum = 39;BA.debugLine="If arg.Length = 4 Then";
if (_arg.length==4) { 
 //BA.debugLineNum = 40;BA.debugLine="Select arg(3)";
switch (BA.switchObjectToInt(_arg[(int) (3)],"next","prev","pause","hold")) {
case 0: {
 //BA.debugLineNum = 42;BA.debugLine="CallSubDelayed(main,\"nextApp\")";
__c.CallSubDelayed(ba,(Object)(_main.getObject()),"nextApp");
 break; }
case 1: {
 //BA.debugLineNum = 44;BA.debugLine="CallSubDelayed(main,\"previousApp\")";
__c.CallSubDelayed(ba,(Object)(_main.getObject()),"previousApp");
 break; }
case 2: {
 //BA.debugLineNum = 46;BA.debugLine="main.pauseApp";
_main._pauseapp();
 break; }
case 3: {
 //BA.debugLineNum = 48;BA.debugLine="main.holdApp";
_main._holdapp();
 break; }
}
;
 };
 //BA.debugLineNum = 51;BA.debugLine="If arg.Length = 5 Then";
if (_arg.length==5) { 
 //BA.debugLineNum = 52;BA.debugLine="AppName = arg(3)";
_appname = _arg[(int) (3)];
 //BA.debugLineNum = 53;BA.debugLine="Select arg(4)";
switch (BA.switchObjectToInt(_arg[(int) (4)],"switch","enable","disable")) {
// "switch" is refused with 403 while stopuhr.isActive is true. Otherwise each plugin whose name
// equals the trimmed arg(3), ignoring case, is activated through main.ChangeApp. With duplicate
// names each match triggers a change in list order, and no match writes nothing and raises no
// error.
case 0: {
 //BA.debugLineNum = 55;BA.debugLine="If stopuhr.isActive = True Then";
if (_stopuhr._isactive==__c.True) { 
 //BA.debugLineNum = 56;BA.debugLine="resp.SendError(403,\"Stopwatch active\")";
_resp.SendError((int) (403),"Stopwatch active");
 return "";
 };
 //BA.debugLineNum = 58;BA.debugLine="For Each l As String In main.pluginlist";
{
final anywheresoftware.b4a.BA.IterableList plugins = _main._pluginlist;
final int pluginCount = plugins.getSize()
;int i = 0;
;
for (; i < pluginCount;i++){
// Only the requested name is trimmed, so a request for " Clock " matches a plugin "clock", but a
// plugin name with surrounding spaces never matches.
_l = BA.ObjectToString(plugins.Get(i));
 //BA.debugLineNum = 59;BA.debugLine="If l.equalsIgnoreCase(AppName.Trim) Then";
if (_l.equalsIgnoreCase(_appname.trim())) { 
 //BA.debugLineNum = 60;BA.debugLine="Dim id As Int = main.GetIDbyName(l)";
_id = _main._getidbyname(_l);
 //BA.debugLineNum = 61;BA.debugLine="main.ChangeApp(id,\"\",False)";
_main._changeapp(_id,"",__c.False);
 };
 }
};
 break; }
// Unlike "switch", "enable" and "disable" need the name in main.applist exactly, case included, or
// the reply is 400. A match sends the plugin a "setEnabled" call with {"Enabled": true or false}
// and then publishes "appEnabled" or "appDisabled" with the name through mqtt_client.
case 1: {
 //BA.debugLineNum = 66;BA.debugLine="If main.applist.IndexOf(AppName) > -1 Then";
if (_main._applist.IndexOf((Object)(_appname))>-1) { 
 //BA.debugLineNum = 67;BA.debugLine="main.plugin.RunPlugin(AppName,\"setEnabled\",Array";
_main._plugin.RunPlugin(_appname,"setEnabled",__c.createMap(new Object[] {(Object)("Enabled"),(Object)(__c.True)}));
 //BA.debugLineNum = 68;BA.debugLine="mqtt_client.Send(True,\"appEnabled\",AppName)";
_mqtt_client._send(__c.True,"appEnabled",_appname);
 }else {
 //BA.debugLineNum = 70;BA.debugLine="resp.SendError(400,AppName & \" does not exist\"";
_resp.SendError((int) (400),_appname+" does not exist");
 };
 break; }
case 2: {
 //BA.debugLineNum = 73;BA.debugLine="If main.applist.IndexOf(AppName) > -1 Then";
if (_main._applist.IndexOf((Object)(_appname))>-1) { 
 //BA.debugLineNum = 74;BA.debugLine="main.plugin.RunPlugin(AppName,\"setEnabled\",Array";
_main._plugin.RunPlugin(_appname,"setEnabled",__c.createMap(new Object[] {(Object)("Enabled"),(Object)(__c.False)}));
 //BA.debugLineNum = 75;BA.debugLine="mqtt_client.Send(True,\"appDisabled\",AppName)";
_mqtt_client._send(__c.True,"appDisabled",_appname);
 }else {
 //BA.debugLineNum = 77;BA.debugLine="resp.SendError(400,AppName & \" does not exist\"";
_resp.SendError((int) (400),_appname+" does not exist");
 };
 break; }
}
;
 };
 break; }
// POST with four elements merges the request body into the stored map of app arg(3), after the
// same folder and existence check as GET, else 404. Other lengths write nothing.
case 2: {
 //BA.debugLineNum = 82;BA.debugLine="If arg.Length = 4 Then";
if (_arg.length==4) { 
 //BA.debugLineNum = 83;BA.debugLine="AppName = arg(3)";
_appname = _arg[(int) (3)];
 //BA.debugLineNum = 84;BA.debugLine="If File.Exists(File.Combine(File.DirApp,\"Apps\"),";
if (_isinappsfolder(_appname) && __c.File.Exists(__c.File.Combine(__c.File.getDirApp(),"Apps"),_appname+".ax")) { 
 //BA.debugLineNum = 85;BA.debugLine="Dim tread As TextReader";
_tread = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
 //BA.debugLineNum = 86;BA.debugLine="tread.Initialize(req.InputStream)";
_tread.Initialize((java.io.InputStream)(_req.getInputStream().getObject()));
 //BA.debugLineNum = 87;BA.debugLine="Try";
try { //BA.debugLineNum = 88;BA.debugLine="Dim mp As Map";
// Only keys already present in the stored map are replaced, and other keys are dropped, so a body
// cannot add settings. Example: stored {"a":1,"b":2} and body {"b":5,"c":9} give {"a":1,"b":5}.
// That map is written back to the .ax file, echoed as JSON and then passed by name to
// main.UpdateSinglePlugin.
_mp = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 90;BA.debugLine="mp = bc.ConvertBytesToObject(File.ReadBytes(Fi";
_mp = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_bc.ConvertBytesToObject(__c.File.ReadBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_appname+".ax")))));
 //BA.debugLineNum = 91;BA.debugLine="Dim data As String = tread.ReadAll";
_data = _tread.ReadAll();
 //BA.debugLineNum = 92;BA.debugLine="Dim jp As JSONParser";
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
 //BA.debugLineNum = 93;BA.debugLine="jp.Initialize(data)";
_jp.Initialize(_data);
 //BA.debugLineNum = 95;BA.debugLine="Dim c As Map";
_c = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLineNum = 96;BA.debugLine="c = jp.NextObject";
_c = _jp.NextObject();
 //BA.debugLineNum = 97;BA.debugLine="For Each k As String In c.Keys";
{
// NextObject requires the body to be a JSON object; anything else throws and reaches the catch
// below.
final anywheresoftware.b4a.BA.IterableList keys = _c.Keys();
final int keyCount = keys.getSize()
;int i = 0;
;
for (; i < keyCount;i++){
_k = BA.ObjectToString(keys.Get(i));
 //BA.debugLineNum = 98;BA.debugLine="If mp.ContainsKey(k) = True Then";
if (_mp.ContainsKey((Object)(_k))==__c.True) { 
 //BA.debugLineNum = 99;BA.debugLine="mp.Put(k,c.Get(k))";
_mp.Put((Object)(_k),_c.Get((Object)(_k)));
 };
 }
};
 //BA.debugLineNum = 104;BA.debugLine="Dim sd As JSONGenerator";
_sd = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
 //BA.debugLineNum = 105;BA.debugLine="sd.Initialize(mp)";
_sd.Initialize(_mp);
 //BA.debugLineNum = 106;BA.debugLine="File.WriteBytes(File.Combine(File.DirApp,\"Apps\")";
__c.File.WriteBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_appname+".ax",_bc.ConvertObjectToBytes(_mp.getObject()));
 //BA.debugLineNum = 107;BA.debugLine="resp.Write(sd.ToPrettyString(2))";
_resp.Write(_sd.ToPrettyString((int) (2)));
 //BA.debugLineNum = 108;BA.debugLine="main.UpdateSinglePlugin(AppName)";
_main._updatesingleplugin(_appname);
 } 
       catch (Exception e) {
			// Each exception in the block, whether from deserializing, parsing, writing the file
			// or updating the plugin, is logged as critical and answered with 400 "Invalid JSON".
			// A failure after WriteBytes leaves the file already updated.
			ba.setLastException(e); //BA.debugLineNum = 111;BA.debugLine="logger.WriteCritical(LastException)";
_logger._writecritical(BA.ObjectToString(__c.LastException(ba)));
 //BA.debugLineNum = 112;BA.debugLine="resp.SendError(400,\"Invalid JSON\")";
_resp.SendError((int) (400),"Invalid JSON");
 };
 }else {
 //BA.debugLineNum = 115;BA.debugLine="resp.SendError(404,\"App not found\")";
_resp.SendError((int) (404),"App not found");
 };
 };
 break; }
}
;
 //BA.debugLineNum = 119;BA.debugLine="Return \"\"";
return "";
}
/**
 * Public entry that sets up the class; it only delegates to innerInitialize.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Resolves both the Apps folder and "<name>.ax" to canonical paths, which removes "." and ".." and
 * follows symbolic links, and then requires the target to lie below the folder. Example: "../x"
 * resolves beside Apps and gives false, while "sub/x" gives true. Appending the separator stops
 * "../Apps2/x", whose path starts with the folder's text, from passing. A resolution failure
 * throws IOException out of _handle.
 */
private boolean _isinappsfolder(String _name) throws java.io.IOException{
java.io.File base = new java.io.File(__c.File.Combine(__c.File.getDirApp(),"Apps")).getCanonicalFile();
java.io.File target = new java.io.File(base, _name+".ax").getCanonicalFile();
return target.getPath().startsWith(base.getPath() + java.io.File.separator);
}
/**
 * Records the sender and returns SubNotFound, so no sub is dispatched through this delegator.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
