/*
 * Serves a browser page over a websocket for editing the ordered list of apps in the display loop,
 * keeping a working copy in _newlist until the user saves. On connect, the working copy is filled
 * from main's app list, skipping games and hidden apps. Each browser event (add, clone, delete,
 * reorder, reset) edits _newlist and then calls _buildlist. _buildlist first runs _checkchanged to
 * refresh _missed, then renders both lists as HTML into the list element and flushes it to the
 * client. Only _save_click copies _newlist back into main's app list and asks main to re-check the
 * apps.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webapplist extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    
	public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	/**
	 * Creates the BA only on the first call for this instance. The sub lookup table is loaded by
	 * reflection once and kept in the static htSubs, so later instances reuse it. Either branch
	 * ends by running _class_globals, which creates the field objects that _initialize then
	 * initializes.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webapplist", this);
			if (htSubs == null) {
				ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
			}
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			this.getClass().getMethod("_class_globals", de.lannefen.webapplist.class).invoke(this, new Object[] {null});
		else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _btnsavesettings = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _list = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _missingapps = null;
/**
 * Working copy of the loop, as plugin ids in display order; the same id may appear more than once
 * after a clone.
 */
public anywheresoftware.b4a.objects.collections.List _newlist = null;
/**
 * Configured, visible plugins that are absent from _newlist; rebuilt by every _checkchanged call.
 */
public anywheresoftware.b4a.objects.collections.List _missed = null;
public anywheresoftware.b4a.objects.StringUtils _su = null;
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
 * Inserts the id at position "count". The Add buttons always send count 0, so an added app goes to
 * the front: [A, B] plus C gives [C, A, B].
 */
public String  _add_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_newlist.InsertAt((int)(BA.ObjectToNumber(_params.Get((Object)("count")))),_params.Get((Object)("id")));
_buildlist();
return "";
}
/**
 * Depends on _checkchanged running first, because that call refills _missed, which is read just
 * below. Plugin names go through escapeHtml where they land in markup and through escapeJs where
 * they land inside the quoted onclick arguments.
 */
public String  _buildlist() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
String _plugin = "";
anywheresoftware.b4a.objects.collections.Map _parameters = null;
int _coveri = 0;
int _index = 0;

_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
// The "loop changed" heading is shown only when at least one configured, visible plugin is missing
// from the loop.
if (_checkchanged()) { 
_sb.Append(("<div \">\n"+"\t\t\t<h5 style=\"text-align:center\">"+__c.SmartStringFormatter("",(Object)(_lang._get("LoopChanged")))+"</h5>\n"+"\t\t\t</div><br>"));
};
// Configured, visible apps that are not in the loop yet
if (_missed.getSize()>0) { 
_plugin = "";
{
final anywheresoftware.b4a.BA.IterableList group11 = _missed;
final int groupLen11 = group11.getSize()
;int index11 = 0;
;
for (; index11 < groupLen11;index11++){
_plugin = BA.ObjectToString(group11.Get(index11));
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters = _main._getplugininfos(_plugin);
_coveri = 0;
if (_parameters.ContainsKey((Object)("CoverIcon"))) { 
_coveri = (int)(BA.ObjectToNumber(_parameters.Get((Object)("CoverIcon"))));
 }else {
// Fallback icon
_coveri = (int) (6);
 };
_sb.Append(("\n"+"<li class=\"dd-item\" data-id=\""+escapeHtml(__c.SmartStringFormatter("",(Object)(_plugin)))+"\">\n"+"        <div class=\"dd-handle\">"+escapeHtml(__c.SmartStringFormatter("",(Object)(_plugin)))+"</div>\n"+"        <div class=\"panel panel-default\">\n"+"            <div class=\"panel-heading clearfix\">\n"+"        \n"+"                <img class=\"panel-title pull-left\"\n"+"                    src=\"https://icons.example/icons/"+__c.SmartStringFormatter("",(Object)(_coveri))+"\" width=\"80\" height=\"80\">\n"+"    \t\t\t\t\n"+"                <div class=\"btn-group pull-right\">\n"+"                    <a href=\"#\" onclick=\"lannefen_raiseEvent('add_click', {'id' : '"+escapeJs(__c.SmartStringFormatter("",(Object)(_plugin)))+"','count' : 0});\" class=\"btn bg-blue-grey\">"+__c.SmartStringFormatter("",(Object)(_lang._get("Add")))+"</a>\n"+"\n"+"                </div>\n"+"            </div>\n"+"        </div>\n"+"    </li>\n"));
 }
};
// The separator and the current-loop heading appear only when the missing section was drawn above
// them.
_sb.Append(("<hr>"));
_sb.Append(("<div \">\n"+"\t\t\t<h5 style=\"text-align:center\">"+__c.SmartStringFormatter("",(Object)(_lang._get("CurrentLoop")))+"</h5>\n"+"\t\t\t</div><br>"));
};
// _index matches each entry's position in _newlist, so the Clone and Delete buttons send that
// position back as "count". It is sent as a quoted string such as '2', which the handlers turn
// into a number with ObjectToNumber.
_index = (int) (0);
_plugin = "";
{
final anywheresoftware.b4a.BA.IterableList group40 = _newlist;
final int groupLen40 = group40.getSize()
;int index40 = 0;
;
for (; index40 < groupLen40;index40++){
_plugin = BA.ObjectToString(group40.Get(index40));
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters = _main._getplugininfos(_plugin);
_coveri = 0;
if (_parameters.ContainsKey((Object)("CoverIcon"))) { 
_coveri = (int)(BA.ObjectToNumber(_parameters.Get((Object)("CoverIcon"))));
 }else {
// Fallback icon
_coveri = (int) (6);
 };
_sb.Append(("\n"+"<li class=\"dd-item\" data-id=\""+escapeHtml(__c.SmartStringFormatter("",(Object)(_plugin)))+"\">\n"+"        <div class=\"dd-handle\"> "+__c.SmartStringFormatter("","ID"+BA.NumberToString(_index))+" "+escapeHtml(__c.SmartStringFormatter("",(Object)(_plugin)))+"</div>\n"+"        <div class=\"panel panel-default\">\n"+"            <div class=\"panel-heading clearfix\">\n"+"        \n"+"                <img class=\"panel-title pull-left\"\n"+"                    src=\"https://icons.example/icons/"+__c.SmartStringFormatter("",(Object)(_coveri))+"\" width=\"80\" height=\"80\">\n"+"    \t\t\t\t\n"+"                <div class=\"btn-group pull-right\">\n"+"                    <a href=\"#\" onclick=\"lannefen_raiseEvent('clone_click', {'id' : '"+escapeJs(__c.SmartStringFormatter("",(Object)(_plugin)))+"','count' : '"+__c.SmartStringFormatter("",(Object)(_index))+"'});\" class=\"btn bg-blue\">"+__c.SmartStringFormatter("",(Object)(_lang._get("Clone")))+"</a>\n"+"                    <a href=\"#\" onclick=\"lannefen_raiseEvent('delete_click', {'id' : '"+escapeJs(__c.SmartStringFormatter("",(Object)(_plugin)))+"','count' : '"+__c.SmartStringFormatter("",(Object)(_index))+"'});\" class=\"btn bg-red\">"+__c.SmartStringFormatter("",(Object)(_lang._get("Delete")))+"</a>\n"+"                </div>\n"+"            </div>\n"+"        </div>\n"+"    </li>\n"));
_index = (int) (_index+1);
 }
};
// Replaces the whole list markup on every rebuild. Nothing reaches the browser until Flush.
_list.SetHtml(_sb.ToString());
_ws.Flush();
return "";
}
/**
 * Scans main's plugin list for any plugin not present in _newlist. Such a plugin is collected only
 * when its info map marks it configured and not hidden. Returns true when at least one was found;
 * _missed holds them for _buildlist.
 */
public boolean  _checkchanged() throws Exception{
Object _p = null;
anywheresoftware.b4a.objects.collections.Map _parameters = null;

_missed.Clear();
{
final anywheresoftware.b4a.BA.IterableList group4 = _main._pluginlist;
final int groupLen4 = group4.getSize()
;int index4 = 0;
;
for (; index4 < groupLen4;index4++){
_p = group4.Get(index4);
if (_newlist.IndexOf(_p)==-1) { 
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters = _main._getplugininfos(BA.ObjectToString(_p));
if (BA.ObjectToBoolean(_parameters.Get((Object)("isconfigured")))) { 
if (__c.Not(BA.ObjectToBoolean(_parameters.Get((Object)("hidden"))))) { 
_missed.Add(_p);
 };
 };
 };
 }
};
if (true) return _missed.getSize()>0;
return false;
}
/**
 * Creates the wrapper objects only. The two lists still need the Initialize calls made in
 * _initialize before they can be used.
 */
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_btnsavesettings = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_list = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_missingapps = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_newlist = new anywheresoftware.b4a.objects.collections.List();
_missed = new anywheresoftware.b4a.objects.collections.List();
_su = new anywheresoftware.b4a.objects.StringUtils();
return "";
}
/**
 * Inserts a second copy of the id at its own index, so the entry is duplicated in place: with [A,
 * B], cloning B with count '1' gives [A, B, B].
 */
public String  _clone_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_newlist.InsertAt((int)(BA.ObjectToNumber(_params.Get((Object)("count")))),_params.Get((Object)("id")));
_buildlist();
return "";
}
/**
 * Runs as a resumable sub so that it can pause with Sleep before rebuilding the list.
 */
public void  _delete_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
ResumableSub_delete_click rsub = new ResumableSub_delete_click(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_delete_click extends BA.ResumableSub {
public ResumableSub_delete_click(de.lannefen.webapplist parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webapplist parent;
anywheresoftware.b4a.objects.collections.Map _params;

/**
 * State flow: 0 removes the entry at "count". 1 checks whether another copy of the id remains. 3
 * runs only when none is left: it shows an error and reinserts the id at the same index. 4 sleeps
 * 10 ms and returns, and the later resume enters 5, which rebuilds the list.
 */
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
parent._newlist.RemoveAt((int)(BA.ObjectToNumber(_params.Get((Object)("count")))));
if (true) break;

case 1:
// State 4 is the default next step; it is replaced by 3 only when the id has no copy left.
this.state = 4;
// The last instance of an app must stay in the loop
if (parent._newlist.IndexOf(_params.Get((Object)("id")))==-1) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._ws.RunFunction("showMessage",__c_arrayToList(new Object[]{(Object)(parent._lang._get("Error")),(Object)(parent._lang._get("LastInstance")),(Object)("error")}));
// Restores the entry at its old position, so a refused delete leaves the order unchanged.
parent._newlist.InsertAt((int)(BA.ObjectToNumber(_params.Get((Object)("count")))),_params.Get((Object)("id")));
 if (true) break;

case 4:
this.state = -1;
;
// Sleep schedules a later resume of this object; the return below ends the current call, and
// execution continues in case 5.
parent.__c.Sleep(ba,this,(int) (10));
this.state = 5;
return;
case 5:
this.state = -1;
;
parent._buildlist();

if (true) break;

            }
        }
    }

private static anywheresoftware.b4a.objects.collections.List __c_arrayToList(Object[] values) {
return anywheresoftware.b4a.keywords.Common.ArrayToList(values);
}
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_newlist.Initialize();
_missed.Initialize();
return "";
}
/**
 * Expects "list" to be a JSON array of objects, each carrying an "id". The array replaces _newlist
 * entirely in the order the browser sent it. Rebuilding afterwards renumbers the ID labels and the
 * "count" values on the buttons to match the new order.
 */
public String  _list_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.BA.IterableList _json = null;
anywheresoftware.b4a.objects.collections.Map _firstrowmap = null;

_newlist.Clear();
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(BA.ObjectToString(_params.Get((Object)("list"))));
_json = new anywheresoftware.b4a.objects.collections.List();
_json = _jp.NextArray();
_firstrowmap = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group7 = _json;
final int groupLen7 = group7.getSize()
;int index7 = 0;
;
for (; index7 < groupLen7;index7++){
_firstrowmap = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(group7.Get(index7)));
_newlist.Add(_firstrowmap.Get((Object)("id")));
 }
};
_buildlist();
return "";
}
/**
 * Rebuilds the loop from every plugin in main's plugin list except games and hidden ones, ignoring
 * the current working copy. Unlike _checkchanged, it does not check whether a plugin is
 * configured.
 */
public String  _reset_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
Object _p = null;
anywheresoftware.b4a.objects.collections.Map _parameters = null;

_newlist.Clear();
{
final anywheresoftware.b4a.BA.IterableList group3 = _main._pluginlist;
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_p = group3.Get(index3);
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters = _main._getplugininfos(BA.ObjectToString(_p));
if (!BA.ObjectToBoolean(_parameters.Get((Object)("isGame"))) && !BA.ObjectToBoolean(_parameters.Get((Object)("hidden")))) { 
_newlist.Add(_p);
 };
 }
};
_buildlist();
return "";
}
/**
 * The only handler that writes to main's app list, replacing its contents with the working copy.
 * CheckApps is queued on main through CallSubDelayed rather than run inline. The message and the
 * redirect to the apps page are sent together by the final Flush.
 */
public String  _save_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
_main._applist.Clear();
_main._applist.AddAll(_newlist);
__c.CallSubDelayed(ba,(Object)(_main.getObject()),"CheckApps");
_ws.RunFunction("showMessageNoButton",__c.ArrayToList(new Object[]{(Object)(_lang._get("LoopUpdate")),(Object)(_lang._get("PleaseWait")),(Object)("info")}));
_ws.Eval("window.location = arguments[0]",__c.ArrayToList(new Object[]{(Object)("/pages/myApps.html")}));
_ws.Flush();
return "";
}
/**
 * Reaches through the WebSocket wrapper by reflection: it reads the "session" field, calls
 * getPolicy on it, and sets the maximum text message size to n.
 */
public String  _setmaxtextmessage(int _n) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
anywheresoftware.b4j.object.JavaObject _jo2 = null;
anywheresoftware.b4j.object.JavaObject _wrapper = null;

// Raise the max text message size of the underlying websocket session's policy
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _ws);
_wrapper = new anywheresoftware.b4j.object.JavaObject();
_jo2 = _jo.GetFieldJO("session");
_wrapper = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(_wrapper, _jo2.RunMethod("getPolicy",(Object[])(__c.Null)));
_wrapper.RunMethod("setMaxTextMessageSize",new Object[]{(Object)(_n)});
return "";
}
/**
 * Stores the socket for later events, then fills in the version and runs the critical check. The
 * title shows the offline marker when offline mode is on.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _websocket1) throws Exception{
Object _p = null;
anywheresoftware.b4a.objects.collections.Map _parameters = null;

_ws = _websocket1;
_ws.GetElementById("serverversion").SetText(BA.ObjectToString(__c.SmartStringFormatter("",(Object)(_main._version)))+"");
_functions._checkcritical(_ws);
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+BA.ObjectToString(__c.SmartStringFormatter("",(Object)(_lang._get("Offline"))))+"</small>");};
// Without a matrix connection, the user is pointed to the connection settings and returns early.
// In that case _newlist is not loaded and no list is rendered.
if (__c.Not(_matrix._isconnected)) { 
_ws.RunFunction("ShowMessage",__c.ArrayToList(new Object[]{(Object)(_lang._get("NotConnected")),(Object)(_lang._get("NotConnectedBody")),(Object)(_lang._get("Settings")),(Object)("/pages/hostsettings.html#matrixconnection")}));
if (true) return "";
 };
// The working copy starts from main's saved app list, with games and hidden apps filtered out.
_newlist.Clear();
{
final anywheresoftware.b4a.BA.IterableList group13 = _main._applist;
final int groupLen13 = group13.getSize()
;int index13 = 0;
;
for (; index13 < groupLen13;index13++){
_p = group13.Get(index13);
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters = _main._getplugininfos(BA.ObjectToString(_p));
if (!BA.ObjectToBoolean(_parameters.Get((Object)("isGame"))) && !BA.ObjectToBoolean(_parameters.Get((Object)("hidden")))) { 
_newlist.Add(_p);
 };
 }
};
// Raises the limit to 1048576, that is 1024 × 1024, before any list is rendered.
_setmaxtextmessage((int) (1048576));
_buildlist();
return "";
}
public String  _websocket_disconnected() throws Exception{
return "";
}
/**
 * Replaces the five characters that are special in HTML text and attribute values. For example,
 * Tom's "A&B" becomes Tom&#39;s &quot;A&amp;B&quot;.
 */
private static String escapeHtml(String s) {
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
private static String escapeJs(String s) {
StringBuilder out = new StringBuilder(s.length());
for (int i = 0; i < s.length(); i++) {
char c = s.charAt(i);
if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-' || c == '.') {
out.append(c);
} else {
out.append(String.format("\\u%04x", (int) c));
}
}
return out.toString();
}
/**
 * Records the sender and always reports the sub as not found, whatever name is passed.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
