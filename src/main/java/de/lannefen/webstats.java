package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webstats extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webstats", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			this.getClass().getMethod("_class_globals", webstats.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _content1 = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _version = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _data = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _mqtt = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _installed = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _updates = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _cloud = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _requests = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _premium = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _expirycard = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _premiumends = null;
public anywheresoftware.b4a.objects.Timer _t = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _uptime = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _serverupdate = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _ip = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _cloudcon = null;
public butt.droid.awtRobot.AWTRobot _awt = null;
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
_content1 = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_version = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_data = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_mqtt = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_installed = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_updates = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_cloud = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_requests = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_premium = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_expirycard = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_premiumends = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_t = new anywheresoftware.b4a.objects.Timer();
_uptime = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_serverupdate = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_ip = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_cloudcon = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_awt = new butt.droid.awtRobot.AWTRobot();
return "";
}
public String  _infos_tick() throws Exception{
_version.SetText(_main._version);
_serverupdate.SetProp("hidden",__c.True);
if (_functions._hostupdateavailable) { 
_serverupdate.SetProp("hidden",__c.False);
 }else {
_serverupdate.SetProp("hidden",__c.True);
 };
if (_functions._premiumexpire.length()>0) { 
_expirycard.SetProp("hidden",__c.False);
 }else {
_expirycard.SetProp("hidden",__c.True);
 };
_data.SetText(_functions._formatfilesize(_matrix._datacounter));
if (_functions._ispremium) { 
_premium.SetText(_lang._get("Active"));
 }else {
_premium.SetText(_lang._get("Inactive"));
 };
_installed.SetText(BA.NumberToString(_main._pluginlist.getSize()));
_updates.SetText(BA.NumberToString(_functions._availableupdates));
_cloud.SetText(BA.NumberToString(_functions._commandsfromcloud));
_requests.SetText(BA.NumberToString(_functions._apirequests));
_uptime.SetText(_functions._getuptime());
// JVM memory and CPU statistics
_ws.GetElementById("jreheap").SetText(_functions._formatfilesize(_awt.JVMMemoryHeapUsed()));
_ws.GetElementById("jrealocheap").SetText(_functions._formatfilesize(_awt.JVMMemoryHeapAllocated()));
_ws.GetElementById("jreusedheap").SetText(_functions._formatfilesize(_awt.JVMMemoryHeapUsed()));
_ws.GetElementById("jrefreeheap").SetText(_functions._formatfilesize(_awt.JVMMemoryFree()));
_ws.GetElementById("cpuload").SetText(__c.NumberFormat(_awt.JVMProcessCPULoad()*100,(int) (1),(int) (2))+"%");
_ws.GetElementById("jreversion").SetText(_awt.JVMJavaVersion());
_premiumends.SetText(_functions._premiumexpire);
_ip.SetText(_functions._myip);
if (_functions._mqttconnected) { 
_mqtt.SetText(_lang._get("Connected"));
 }else {
_mqtt.SetText(_lang._get("Disconnected"));
 };
if (_cloudconnection._isconnected) { 
_cloudcon.SetText(_lang._get("Connected"));
 }else {
_cloudcon.SetText(_lang._get("Disconnected"));
 };
_ws.Flush();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_t.Initialize(ba,"infos",(long) (1000));
return "";
}
public String  _restart_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_ws.RunFunction("showMessageNoButton",__c.ArrayToList(new Object[]{(Object)(_lang._get("Restarting")),(Object)(_lang._get("RestartNote")),(Object)("info")}));
_ws.Flush();
__c.CallSubDelayed(ba,_functions.getObject(),"restartAWTRIX");
return "";
}
public String  _setcontent() throws Exception{
return "";
}
public String  _sh_processcompleted(boolean _success,int _exittypecode,String _stdout,String _errormessage) throws Exception{
if (_success) { 
_ws.RunFunction("showMessageNoButton",__c.ArrayToList(new Object[]{(Object)(_lang._get("UpdateComplete")),(Object)(_lang._get("UpdateComplete2")),(Object)("success")}));
_ws.Flush();
__c.CallSubDelayed(ba,_functions.getObject(),"restartAWTRIX");
 }else {
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_errormessage),(Object)("error")}));
_ws.Flush();
 };
return "";
}
public String  _startgc_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_awt.JVMGarbageCollectionRequest();
return "";
}
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
return "";
}
public void  _update_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
ResumableSub_update_click rsub = new ResumableSub_update_click(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_update_click extends BA.ResumableSub {
public ResumableSub_update_click(de.lannefen.webstats parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webstats parent;
anywheresoftware.b4a.objects.collections.Map _params;
String _fil = "";
anywheresoftware.b4j.objects.Shell _s = null;
String _os = "";
de.lannefen.httpjob _j = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_fil = "";
if (true) break;

case 1:
// pick the update channel from the running version
this.state = 8;
if (parent._main._version.toLowerCase().contains("nightly")) { 
this.state = 3;
}else if(parent._main._version.toLowerCase().contains("beta")) { 
this.state = 5;
}else {
this.state = 7;
}if (true) break;

case 3:
this.state = 8;
_fil = "nightly";
 if (true) break;

case 5:
this.state = 8;
_fil = "beta";
 if (true) break;

case 7:
this.state = 8;
_fil = "stable";
 if (true) break;

case 8:
this.state = 9;
_s = new anywheresoftware.b4j.objects.Shell();
_os = parent.__c.GetSystemProperty("os.name","").toLowerCase();
 if (true) break;

case 9:
// Windows and macOS download in-process, other systems use wget
this.state = 20;
if (_os.contains("win") || _os.contains("mac")) { 
this.state = 11;
}else {
this.state = 19;
}if (true) break;

case 11:
this.state = 12;
parent._ws.RunFunction("showMessageNoButton",parent.__c.ArrayToList(new Object[]{(Object)(parent._lang._get("UpdateStart")),(Object)(parent._lang._get("PleaseWait"))}));
_j = new de.lannefen.httpjob();
_j._initialize(ba,"download",parent);
_j._download("https://downloads.example/lannefen/"+parent.__c.SmartStringFormatter("",(Object)(_fil))+"/lannefen.jar");
parent.__c.WaitFor("jobdone", ba, this, _j);
this.state = 21;
return;
case 21:
this.state = 12;
_j = (de.lannefen.httpjob) result[0];
;
 if (true) break;

case 12:
this.state = 17;
if (_j._success) { 
this.state = 14;
}else {
this.state = 16;
}if (true) break;

case 14:
// overwrite the application jar with the downloaded one
this.state = 17;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = parent.__c.File.OpenOutput(parent.__c.File.getDirApp(),"lannefen.jar",parent.__c.False);
parent.__c.File.Copy2((java.io.InputStream)(_j._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
parent._ws.RunFunction("showMessageNoButton",parent.__c.ArrayToList(new Object[]{(Object)(parent._lang._get("UpdateComplete")),(Object)(parent._lang._get("UpdateComplete2")),(Object)("success")}));
parent._ws.Flush();
parent.__c.CallSubDelayed(ba,parent._functions.getObject(),"restartAWTRIX");
 if (true) break;

case 16:
this.state = 17;
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{(Object)(parent._lang._get("UpdateError")),(Object)(_j._errormessage),(Object)("error")}));
 if (true) break;

case 17:
this.state = 20;
;
 if (true) break;

case 19:
// result arrives in sh_ProcessCompleted
this.state = 20;
parent._ws.Flush();
_s.Initialize("sh","wget",parent.__c.ArrayToList(new Object[]{(Object)("-N"),(Object)("https://downloads.example/lannefen/"+parent.__c.SmartStringFormatter("",(Object)(_fil))+"/lannefen.jar")}));
_s.setWorkingDirectory(parent.__c.File.getDirApp());
_s.Run(ba,(long) (-1));
 if (true) break;

case 20:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
public void  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
ResumableSub_WebSocket_Connected rsub = new ResumableSub_WebSocket_Connected(this,_websocket1);
rsub.resume(ba, null);
}
public static class ResumableSub_WebSocket_Connected extends BA.ResumableSub {
public ResumableSub_WebSocket_Connected(de.lannefen.webstats parent,anywheresoftware.b4j.object.WebSocket _websocket1) {
this.parent = parent;
this._websocket1 = _websocket1;
}
de.lannefen.webstats parent;
anywheresoftware.b4j.object.WebSocket _websocket1;
boolean _available = false;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
parent._ws = _websocket1;
if (true) break;

case 1:
this.state = 6;
if (parent._functions._offlinemode) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
parent._ws.GetElementById("title").SetHtml("LANNEFEN <small>"+parent.__c.SmartStringFormatter("",(Object)(parent._lang._get("Offline")))+"</small>");
 if (true) break;

case 6:
this.state = -1;
;
parent._ws.GetElementById("serverversion").SetText(""+parent.__c.SmartStringFormatter("",(Object)(parent._main._version))+"");
parent._functions._checkcritical(parent._ws);
parent._ws.Flush();
parent._setcontent();
parent.__c.WaitFor("complete", ba, this, parent._functions._checkversion());
this.state = 7;
return;
case 7:
this.state = -1;
_available = (Boolean) result[0];
;
parent._t.setEnabled(parent.__c.True);
parent._logger._write("You can ignore following Warning message");
parent._infos_tick();
 if (true) break;

}
}
}
}
public void  _complete(boolean _success) throws Exception{
}
public String  _websocket_disconnected() throws Exception{
_t.setEnabled(__c.False);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "SETCONTENT"))
	return _setcontent();
return BA.SubDelegator.SubNotFound;
}
}
