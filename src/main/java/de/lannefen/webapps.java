/*
 * Serves a browser page over a WebSocket that lists the installed apps as cards and edits each
 * app's settings, which are stored as serialized maps in Apps/<name>.ax. _websocket_connected
 * keeps the socket, counts apps that are not yet ordered and calls _listplugins, which renders the
 * cards and binds their clicks. Browser events come back as the handler methods here: enable,
 * disable, delete, open settings, save, export and OAuth login or logout. _setup_app records the
 * chosen app in _setupname and _shownapp, and _save and _header_click later read the form fields
 * back through those names. Steps that must wait, such as a pause or another sub finishing, run as
 * ResumableSub state machines whose resume is re-entered by the runtime.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;
import anywheresoftware.b4j.object.WebSocket;

import b4j.example.dateutils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Implements SubDelegator so that callSub can route a sub called by name without reflection. Every
 * field below is public, and the other modules read and call them directly.
 */
public class webapps extends B4AClass.ImplB4AClass implements BA.SubDelegator{
/**
 * Static, so the sub table built by reflection is loaded once for the class and then reused by
 * every later instance.
 */
public static HashMap<String, Method> htSubs;
/**
 * Runs on every _initialize call, but creates the StandardBA only the first time, because ba is
 * null only then. It always ends by running class_globals, which resets the fields.
 */
private void innerInitialize(BA _ba) throws Exception {
if (ba == null) {
ba = new StandardBA("de.lannefen", "de.lannefen.webapps", this);
// Only the first instance ever created finds htSubs null, so it alone pays for loadHtSubs. Each
// instance after that is handed the same cached table on the next line.
if (htSubs == null) {
ba.loadHtSubs(this.getClass());
htSubs = ba.htSubs;
}
ba.htSubs = htSubs;
}
// In shell mode, _class_globals is invoked directly by reflection. Otherwise it goes through
// raiseEvent2, which reaches the same method through the sub table.
if (BA.isShellModeRuntimeCheck(ba))
this.getClass().getMethod("_class_globals", webapps.class).invoke(this, new Object[] {null});
else
ba.raiseEvent2(null, true, "class_globals", false);
}

public Common __c = null;
/**
 * The page's socket. _websocket_connected replaces this with the live connection, and every
 * RunFunction, Eval and GetElementById call here goes through it.
 */
public WebSocket _ws = null;
public WebSocket.JQueryElement _appsdiv = null;
public StringUtils _su = null;
public WebSocket.JQueryElement _content = null;
/**
 * Name of the app whose settings page is open. _save, _header_click and the OAuth handlers build
 * the Apps/<name>.ax path from it, so _setup_app must run before any of them.
 */
public String _setupname = "";
public WebSocket.JQueryElement _version = null;
public WebSocket.JQueryElement _form1 = null;
public B4XSerializator _bc = null;
public WebSocket.JQueryElement _cards = null;
public WebSocket.JQueryElement _header = null;
public StringBuilderWrapper _sb = null;
/**
 * Set together with _setupname in _setup_app. _save passes it back to _setup_app so that the page
 * redraws from the values just stored.
 */
public String _shownapp = "";
public WebSocket.JQueryElement _prevapp = null;
public WebSocket.JQueryElement _nextapp = null;
/**
 * Shown, with the number of unordered apps as its text, by _websocket_connected whenever that
 * number is above zero.
 */
public WebSocket.JQueryElement _sortappbutton = null;
public dateutils _dateutils = null;
public main _main = null;
public notification _notification = null;
public basics _basics = null;
public matrix _matrix = null;
public lang _lang = null;
public settings _settings = null;
public acn _acn = null;
public alarmclock _alarmclock = null;
public analytic _analytic = null;
public animationhandler _animationhandler = null;
public api_settings _api_settings = null;
public changelogs _changelogs = null;
public cloudconnection _cloudconnection = null;
public compareobject _compareobject = null;
public drawing _drawing = null;
public fallingtext _fallingtext = null;
public ffmeg _ffmeg = null;
public fritzbox _fritzbox = null;
public ftp _ftp = null;
public functions _functions = null;
public hassio _hassio = null;
public httputils2service _httputils2service = null;
public icondownloader _icondownloader = null;
public logger _logger = null;
public mqtt_broker _mqtt_broker = null;
public mqtt_client _mqtt_client = null;
public nodeserver _nodeserver = null;
public notify2 _notify2 = null;
public oauthhelper _oauthhelper = null;
public periphery _periphery = null;
public polling _polling = null;
public pushover _pushover = null;
public python _python = null;
public pythonloader _pythonloader = null;
public sinric _sinric = null;
public sleepmode _sleepmode = null;
public stopuhr _stopuhr = null;
public telegrambot _telegrambot = null;
public temporaryapp _temporaryapp = null;
public timerapp _timerapp = null;
public tts _tts = null;
public weathermodule _weathermodule = null;
public webserver _webserver = null;
public webutils _webutils = null;
public yeelightcontroller _yeelightcontroller = null;
public b4xcollections _b4xcollections = null;

/**
 * Gives each UI field a fresh, unbound wrapper and empties both name strings, so an instance
 * starts without a selected app. It returns an empty string, as do the other String-returning
 * handlers here.
 */
public String  _class_globals() throws Exception{
_ws = new WebSocket();
_appsdiv = new WebSocket.JQueryElement();
_su = new StringUtils();
_content = new WebSocket.JQueryElement();
_setupname = "";
_version = new WebSocket.JQueryElement();
_form1 = new WebSocket.JQueryElement();
_bc = new B4XSerializator();
_cards = new WebSocket.JQueryElement();
_header = new WebSocket.JQueryElement();
_content = new WebSocket.JQueryElement();
_sb = new StringBuilderWrapper();
_shownapp = "";
_prevapp = new WebSocket.JQueryElement();
_nextapp = new WebSocket.JQueryElement();
_sortappbutton = new WebSocket.JQueryElement();
return "";
}
/**
 * Resolves both paths canonically, which removes "..", "." and symlinks, and accepts a name only
 * if it points strictly below the folder. With dir ".../Apps", the name "Clock" gives
 * ".../Apps/Clock" and returns true. The name "../x" leaves the folder and returns false, and an
 * empty name resolves to the folder itself and also returns false. An IOException from
 * canonicalization is passed on to the caller.
 */
private boolean isInsideFolder(String _dir, String _name) throws IOException {
File base = new File(_dir).getCanonicalFile();
File target = new File(base, _name).getCanonicalFile();
return !target.equals(base) && target.toPath().startsWith(base.toPath());
}
/**
 * Raised by the save icon of the general card, which _setup_app binds to the id btnsavesetting1.
 * The parameters are ignored and the whole form is saved.
 */
public String  _btnsavesetting1_click(Map _params) throws Exception{
_save();
return "";
}
/**
 * Same as the first handler, but raised by the save icon of the app-specific card (id
 * btnsavesetting2).
 */
public String  _btnsavesetting2_click(Map _params) throws Exception{
_save();
return "";
}
/**
 * Returns a custom settings table for a few app names, and an empty string for every other app.
 * _setup_app treats the empty string as "render the generic fields". switchObjectToInt gives 0 for
 * "Animations" and -1 for anything else, and -1 falls through to the final return.
 */
public String  _checkspecials(String _app,Map _si) throws Exception{
int _i = 0;
String _currentkey = "";
String _checkboxstatus = "";
String _checkboxinput = "";
StringBuilderWrapper _sb1 = null;
_sb1 = new StringBuilderWrapper();
_sb1.Initialize();
switch (BA.switchObjectToInt(_app,"Animations")) {
case 0: {
_sb1.Append("\n\t\t\t<div class=\"table-responsive\">\n  <table class=\"table\">");
{
final int step5 = 1;
// The upper bound is size minus one, so a map with no keys gives -1 and the loop body never runs.
// The table is then emitted empty.
final int limit5 = (int) (_si.Keys().getSize()-1);
// The step is fixed at 1, so the condition comes down to i <= limit. The second half of it can
// never be true.
for (_i = (int) (0) ; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5) ; _i = ((int)(0 + _i + step5)) ) {
_currentkey = BA.ObjectToString(_si.Keys().Get(_i));
// the general settings are shown in their own card
if ((_currentkey.equals("EndTime") || _currentkey.equals("StartTime") || _currentkey.equals("UpdateInterval") || _currentkey.equals("DisplayTime") || _currentkey.equals("Enabled") || _currentkey.equals("CustomColor"))) { 
continue;
 };
// A value counts as a switch when it equals Boolean true or false, or the strings "true" or
// "false". Keys with any other value get no row in this table.
if ((_si.Get((Object)(_currentkey)).equals((Object)(__c.False)) || _si.Get((Object)(_currentkey)).equals((Object)(__c.True)) || _si.Get((Object)(_currentkey)).equals((Object)("true")) || _si.Get((Object)(_currentkey)).equals((Object)("false")))) { 
_checkboxstatus = "";
if (BA.ObjectToBoolean(_si.Get((Object)(_currentkey)))) { 
_checkboxstatus = "checked";
 };
// The checkbox id is the key lower-cased and trimmed. This is the id that _save later finds with
// GetElementById when it reads the "checked" property back.
_checkboxinput = "\n\n\t\t\t\t\t <div class=\"switch\">\n                            <label><input type=\"checkbox\" id=\""+__c.SmartStringFormatter("",(Object)(_currentkey.toLowerCase().trim()))+"\" "+__c.SmartStringFormatter("",(Object)(_checkboxstatus))+"><span\n                             class=\"lever switch-col-blue\"></span></label>\n                    </div>\n\t\t\t\t\t\t";
_sb1.Append("<tr>\n\t\t\t\t\t<td>"+__c.SmartStringFormatter("",(Object)(_currentkey))+"</td>\n   \t\t\t\t    <td>"+__c.SmartStringFormatter("",(Object)(_checkboxinput))+"</td>\n    \t\t\t\t<td><img class=\"media-object\" src=\"https://assets.example/animations/"+__c.SmartStringFormatter("",(Object)(_currentkey))+"\" width=\"160\" height=40\"></td>\n  \t\t\t\t<tr>");
 }
}
};
_sb1.Append("\n  </table>\n</div>");
return _sb1.ToString();
}
}
return "";
}
/**
 * Starts the deletion coroutine. The first resume runs up to the 1.5-second Sleep and returns, and
 * the runtime calls resume again with state 1 to do the rest.
 */
public void  _delete_app(Map _params) throws Exception{
ResumableSub_delete_app rsub = new ResumableSub_delete_app(this,_params);
rsub.resume(ba, null);
}
/**
 * The state field selects the step: 0 validates the name, posts a please-wait message and sleeps.
 * 1 stops the app, removes it from the list, deletes its files and refreshes the page. -1 means
 * finished.
 */
public static class ResumableSub_delete_app extends BA.ResumableSub {
public ResumableSub_delete_app(webapps parent,Map _params) {
this.parent = parent;
this._params = _params;
}
webapps parent;
Map _params;
String _app = "";
int _i = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// The app name comes from the event parameters the browser sends.
_app = BA.ObjectToString(_params.Get((Object)("app")));
// Both the plain name and the derived compiled-class name must resolve inside Apps. For
// "Weather.py", the second name is "Weather$py.class". If either check fails, the coroutine ends
// at once with no message and no deletion.
if (!parent.isInsideFolder(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app) || !parent.isInsideFolder(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app.replace(".py","")+"$py.class")) { 
this.state = -1;
return;
 };
parent._ws.RunFunction("showMessageNoButton",parent.__c.ArrayToList(new Object[]{(Object)(parent._lang._get("Deleting").replace("%app%",_app)),(Object)(parent._lang._get("PleaseWait")),(Object)("info")}));
// Sleep schedules the next resume after 1500 ms. The return ends this call with state already set
// to 1, so deletion begins only after the pause.
parent.__c.Sleep(ba,this,1500);
return;

case 1:
this.state = -1;
parent._sb.Initialize();
// The renderer is stopped before the app's files are removed.
parent._main._stoprenderer(_app);
{
final int step9 = 1;
// Scans main's plugin list for the first entry equal to the name. The break matters, because
// RemoveAt shifts the later indices and the loop would otherwise step past an element.
final int limit9 = (int) (parent._main._pluginlist.getSize()-1);
for (_i = (int) (0) ; (step9 > 0 && _i <= limit9) || (step9 < 0 && _i >= limit9) ; _i = ((int)(0 + _i + step9)) ) {
if ((parent._main._pluginlist.Get(_i).equals((Object)(_app)))) { 
parent._main._pluginlist.RemoveAt(_i);
break;
 };
 }
};
// Each possible file is deleted only if it exists, so an app that has only some of them still
// deletes cleanly. The files are the .ax settings, the .jar, the bare name and the compiled class.
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app+".ax")) { 
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app+".ax");
 };
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app+".jar")) { 
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app+".jar");
 };
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app)) { 
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app);
 };
// compiled class left behind by python apps
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app.replace(".py","")+"$py.class")) { 
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_app.replace(".py","")+"$py.class");
 };
// deleteApp in main is called at once. CheckApps is queued with CallSubDelayed, so it runs only
// after this handler returns and after the list has been redrawn.
parent.__c.CallSubNew2(ba,(Object)(parent._main.getObject()),"deleteApp",(Object)(_app));
parent._listplugins();
parent.__c.CallSubDelayed(ba,(Object)(parent._main.getObject()),"CheckApps");
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{(Object)(parent._lang._get("Deleted").replace("%app%",_app)),(Object)(""),(Object)("success")}));
parent._ws.Flush();
break;

default:
break;
            }
        }
    }
}
/**
 * Only asks the browser to confirm. It passes the localized question with %app% replaced, the app
 * name and the labels of the two buttons to genDeleteMessage. Files are removed only by
 * _delete_app.
 */
public String  _delete_click(Map _params) throws Exception{
String _app = "";
_app = BA.ObjectToString(_params.Get((Object)("app")));
_ws.RunFunction("genDeleteMessage",__c.ArrayToList(new Object[]{(Object)(_lang._get("DeleteMessage").replace("%app%",_app)),(Object)(_app),(Object)(_lang._get("No")),(Object)(_lang._get("Delete")),(Object)("info")}));
return "";
}
/**
 * Starts the disable coroutine, which first runs up to the WaitFor on main's app change.
 */
public void  _disable_app(Map _params) throws Exception{
ResumableSub_disable_app rsub = new ResumableSub_disable_app(this,_params);
rsub.resume(ba, null);
}
/**
 * States: 0 reads the app name, and 1 jumps to 3, which logs, only when main is verbose. 6
 * disables the app and starts an app change, and 7 runs once that change completes and shows the
 * result.
 */
public static class ResumableSub_disable_app extends BA.ResumableSub {
public ResumableSub_disable_app(webapps parent,Map _params) {
this.parent = parent;
this._params = _params;
}
webapps parent;
Map _params;
String _app = "";
boolean _success = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_app = BA.ObjectToString(_params.Get((Object)("app")));
break;

case 1:
this.state = 6;
if (parent._main._verbose) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
parent._logger._write("disable "+_app);
break;

case 6:
this.state = -1;
// The plugin receives setEnabled with Enabled=false, and an "appDisabled" message is then sent
// over MQTT. Because _listplugins runs before the WaitFor, the card already shows the disabled
// state while the app change is still running.
parent._main._plugin.RunPlugin(_app,"setEnabled",parent.__c.createMap(new Object[] {(Object)("Enabled"),(Object)(parent.__c.False)}));
parent._mqtt_client._send(parent.__c.True,"appDisabled",_app);
parent._listplugins();
// WaitFor registers this coroutine on the "complete" event of the resumable returned by
// _changeapp, and the return on the next lines suspends it. State 7 is already set when the event
// arrives.
parent.__c.WaitFor("complete", ba, this, parent._main._changeapp(0,"",parent.__c.False));
this.state = 7;
return;
case 7:
this.state = -1;
// result[0] holds the boolean that the awaited sub completed with.
_success = (Boolean) result[0];
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{(Object)(parent._lang._get("Success")),(Object)(parent._lang._get("Disabled").replace("%app%",_app)),(Object)("success")}));
parent._ws.Flush();
break;

default:
break;
            }
        }
    }
}
public void  _complete(boolean _success) throws Exception{
}
/**
 * Mirror of _disable_app. It starts a coroutine that enables the app and waits for main's app
 * change.
 */
public void  _enable_app(Map _params) throws Exception{
ResumableSub_enable_app rsub = new ResumableSub_enable_app(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_enable_app extends BA.ResumableSub {
public ResumableSub_enable_app(webapps parent,Map _params) {
this.parent = parent;
this._params = _params;
}
webapps parent;
Map _params;
String _app = "";
boolean _success = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_app = BA.ObjectToString(_params.Get((Object)("app")));
break;

case 1:
this.state = 6;
if (parent._main._verbose) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
parent._logger._write("enable "+_app);
break;

case 6:
this.state = -1;
// Same as the disable path, but with Enabled=true and the MQTT topic "appEnabled".
parent._main._plugin.RunPlugin(_app,"setEnabled",parent.__c.createMap(new Object[] {(Object)("Enabled"),(Object)(parent.__c.True)}));
parent._mqtt_client._send(parent.__c.True,"appEnabled",_app);
parent._listplugins();
parent.__c.WaitFor("complete", ba, this, parent._main._changeapp(0,"",parent.__c.False));
this.state = 7;
return;
case 7:
this.state = -1;
_success = (Boolean) result[0];
parent._ws.RunFunction("showMessage",parent.__c.ArrayToList(new Object[]{(Object)(parent._lang._get("Success")),(Object)(parent._lang._get("Enabled").replace("%app%",_app)),(Object)("success")}));
parent._ws.Flush();
break;

default:
break;
            }
        }
    }
}
/**
 * Dispatches on the clicked element's id in "target". btnsort leaves for the sort page,
 * btnExportSetup exports the current app's settings, and btnSaveSetup saves them. Any other target
 * does nothing.
 */
public String  _header_click(Map _params) throws Exception{
String _target = "";
Map _si = null;
boolean _refreshapp = false;
int _i = 0;
String _key = "";
String _value = "";
_target = BA.ObjectToString(_params.Get((Object)("target")));
if ((_target.equals("btnsort"))) { 
// Navigates with window.location, so the socket page is left and nothing after this line is
// needed.
_ws.Eval("window.location = arguments[0]",__c.ArrayToList(new Object[]{(Object)("sortApps.html")}));
return "";
 };
if ((_target.equals("btnExportSetup"))) { 
if (_main._verbose) { 
_logger._write("export "+_setupname);};
// The export file name, made from _setupname, must resolve inside the www folder. If it does not,
// the export is skipped without any message.
if (!isInsideFolder(__c.File.Combine(__c.File.getDirApp(),"www"),_setupname+"Export.txt")) { 
return "";
 };
// Reads the stored .ax bytes and deserializes them with B4XSerializator back into the settings
// map.
_si = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _bc.ConvertBytesToObject(__c.File.ReadBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_setupname+".ax")));
__c.File.WriteMap(__c.File.Combine(__c.File.getDirApp(),"www"),_setupname+"Export.txt",_si);
_ws.Eval("window.open(arguments[0])",__c.ArrayToList(new Object[]{(Object)("../"+_setupname+"Export.txt")}));
 };
if ((_target.equals("btnSaveSetup"))) { 
if (_main._verbose) { 
_logger._write("save settings for "+_setupname);};
// Unlike _save, this path keeps no list of failed keys and does not redraw the setup page
// afterwards.
_si = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _bc.ConvertBytesToObject(__c.File.ReadBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_setupname+".ax")));
_refreshapp = __c.True;
{
final int step1020 = 1;
final int limit1020 = (int) (_si.Keys().getSize()-1);
for (_i = (int) (0) ; (step1020 > 0 && _i <= limit1020) || (step1020 < 0 && _i >= limit1020) ; _i = ((int)(0 + _i + step1020)) ) {
_key = BA.ObjectToString(_si.Keys().Get(_i));
// Enabled is never read from the form. It keeps its stored value, because it is changed only
// through the enable and disable handlers.
if (_key.equals("Enabled") == false) { 
if ((_si.Get((Object)(_key)).equals((Object)(__c.True)) || _si.Get((Object)(_key)).equals((Object)(__c.False)) || _si.Get((Object)(_key)).equals((Object)("true")) || _si.Get((Object)(_key)).equals((Object)("false")))) { 
// getValue waits for the browser's answer. An element that is missing comes back as the string
// "null", and the stored value is then left untouched.
_value = BA.ObjectToString(_ws.GetElementById(_key.toLowerCase()).GetProp("checked").getValue());
if ((_value.equals("null")) == false) { 
// Keeps the stored type. A value saved as the string "false" gets the string form of the checkbox
// state, for example "true". A Boolean value gets a Boolean.
_si.Put((Object)(_key),_si.Get((Object)(_key)) instanceof String ? (Object)(_value) : (Object)(BA.ObjectToBoolean(_value)));};
continue;
 };
// Text fields are read by the lower-cased key and stored trimmed. Any empty field clears
// _refreshapp, so the map is still written but _updatesingleplugin is skipped.
_value = BA.ObjectToString(_ws.GetElementById(_key.toLowerCase()).GetVal().getValue());
if ((_value.equals("null")) == false) { 
_si.Put((Object)(_key),(Object)(_value.trim()));};
if ((_value.equals(""))) { 
_refreshapp = __c.False;};
 };
 }
};
// The whole map is serialized back over the same .ax file, replacing it.
__c.File.WriteBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_setupname+".ax",_bc.ConvertObjectToBytes((Object)(_si.getObject())));
if (_refreshapp) { 
_main._updatesingleplugin(_setupname);};
_matrix._clear();
// Draws the text "Saving" on the matrix with the green RGB triple {0,255,0}. _clear runs first and
// _show afterwards.
_matrix._drawtext("Saving",(int) (6),(int) (1),new int[]{(int) (0),(int) (255),(int) (0)},__c.False);
_matrix._show();
// Queued, so the plugins reload only after this event handler has returned.
__c.CallSubDelayed(ba,(Object)(_main.getObject()),"reloadPlugins");
 };
return "";
}
/**
 * Must be called before any other member. It creates ba and the fields, and then readies the
 * builder that _listplugins and _setup_app reuse.
 */
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
_sb.Initialize();
return "";
}
/**
 * Renders one card per entry of main's plugin list, in list order, into _content, and then binds
 * the click handlers for each app. Offline mode keeps only the "Time" card.
 */
public String  _listplugins() throws Exception{
String _app = "";
String _appstate = "";
String _text = "";
String _img = "";
String _imgstate = "";
Map _p = null;
String _ribbon = "";
String _version = "";
List _tags = null;
String _taglist = "";
int _i2 = 0;
int _coverico = 0;
String _switchscript = "";
String _setupscript = "";
String _deletescript = "";
String _cardclickscript = "";
// Initialize empties the shared builder, so no HTML from an earlier render or from _setup_app
// carries over.
_sb.Initialize();
_sb.Append("<div class=\"flexbox-list apps\">");
final BA.IterableList group5 = _main._pluginlist;
final int groupLen5 = group5.getSize();
for (int index5 = 0; index5 < groupLen5; index5++){
_app = BA.ObjectToString(group5.Get(index5));
// Outside offline mode, every app is listed. In offline mode, only "Time" is.
if (_functions._offlinemode==__c.False || _app.equals("Time")) { 
_appstate = "";
_text = _lang._get("Disable");
_img = "visibility_off";
_imgstate = "disable_app";
// Asks the plugin for getEnable with a null map. When the answer is false, the card is marked
// "disabled" and its eye icon raises enable_app instead of disable_app.
if (BA.ObjectToBoolean(_main._plugin.RunPlugin(_app,"getEnable",(Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) __c.Null)))==BA.ObjectToBoolean(("false"))) { 
_text = _lang._get("Enable");
_appstate = "disabled";
_img = "visibility";
_imgstate = "enable_app";
 };
_p = _main._getplugininfos(_app);
_ribbon = "";
// A missing or false "isconfigured" adds a ribbon with the localized needSetup text.
if (__c.Not(BA.ObjectToBoolean(_p.Get((Object)("isconfigured"))))) { 
_ribbon = "<div class=\"ribbon\"><span>"+__c.SmartStringFormatter("",(Object)(_lang._get("needSetup")))+"</span></div>";};
if (_p.ContainsKey((Object)("interactive"))) { 
};
_version = "";
if (__c.Not(_p== null)) { 
// The footer version is "v" followed by AppVersion, for example "v1.2". _coverico stays 6 unless
// the infos contain CoverIcon.
_version = "v"+BA.ObjectToString(_p.Get((Object)("AppVersion")));
_tags = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _p.Get((Object)("tags")));
_coverico = (int) (6);
if (_p.ContainsKey((Object)("CoverIcon"))) { 
_coverico = (int)(BA.ObjectToNumber(_p.Get((Object)("CoverIcon"))));};
_taglist = "";
if (_tags.IsInitialized() && _tags.getSize()>0) { 
_taglist = "<b>Tags:</b> ";
{
final int step34 = 1;
final int limit34 = (int) (_tags.getSize()-1);
for (_i2 = (int) (0) ; (step34 > 0 && _i2 <= limit34) || (step34 < 0 && _i2 >= limit34) ; _i2 = ((int)(0 + _i2 + step34)) ) {
_taglist = _taglist+BA.ObjectToString(_tags.Get(_i2))+", ";
 }
};
_taglist = _taglist.substring((int) (0),_taglist.length()-2);
 };
// The header links raise delete_click, the current enable or disable event, and setup_app. The
// body is wrapped in a link that raises switch_click, and its id is the lower-cased app name,
// which card_click is bound to below.
_sb.Append("\n\t\t<div class=\"list-item \">\n\t\t<div class=\"card app "+__c.SmartStringFormatter("",(Object)(_appstate))+"\">\n\t\t\n\t\t    <div class=\"header bg-blue-grey\">\n\t\t        <h2>\n\t\t         "+__c.SmartStringFormatter("",(Object)(_app))+" <a  href=\"javascript: lannefen_raiseEvent('delete_click', {'app' : '"+__c.SmartStringFormatter("",(Object)(_app))+"'});\"><i style=\"margin-left:5px;\"  class=\"material-icons pull-right\" data-toggle=\"tooltip\" data-placement=\"top\" title=\""+__c.SmartStringFormatter("",(Object)(_lang._get("Delete")))+"\">delete</i></a> &nbsp; <a href=\"javascript: lannefen_raiseEvent('"+__c.SmartStringFormatter("",(Object)(_imgstate))+"', {'app' : '"+__c.SmartStringFormatter("",(Object)(_app))+"'});\"><i  style=\"margin-left:5px;\" class=\"material-icons pull-right\" data-toggle=\"tooltip\" data-placement=\"top\" title=\""+__c.SmartStringFormatter("",(Object)(_text))+"\">"+__c.SmartStringFormatter("",(Object)(_img))+"</i></a><a href=\"javascript: lannefen_raiseEvent('setup_app', {'app' : '"+__c.SmartStringFormatter("",(Object)(_app))+"'});\" data-toggle=\"tooltip\" data-placement=\"top\" title=\""+__c.SmartStringFormatter("",(Object)(_lang._get("Settings")))+"\"><i class=\"material-icons pull-right\">settings</i></a>\n\t\t        </h2>\n\t\t    </div>\n\t\t\t<a style=\"text-decoration: none;\" href=\"javascript: lannefen_raiseEvent('switch_click', {'app' : '"+__c.SmartStringFormatter("",(Object)(_app))+"'});\">\n\t\t    <div class=\"body\" id=\""+__c.SmartStringFormatter("",(Object)(_app.toLowerCase()))+"\">\n\t\t\t"+__c.SmartStringFormatter("",(Object)(_ribbon))+"\n\t\t\t <div class=\"media\">\t\t \n                <div class=\"media-left media-top\">\n                         <img class=\"media-object\" src=\"https://assets.example/icons/"+__c.SmartStringFormatter("",(Object)(_coverico))+"\" width=\"100\" height=100\">\n                </div>\n                <div class=\"media-body\" >\n                     "+__c.SmartStringFormatter("",_p.Get((Object)("description")))+"\n                </div>\n            </div>\n\t\t\t  </a>\n\t\t       <div class=\"footer text-center push-down\">\n\t\t             <strong>"+__c.SmartStringFormatter("",(Object)(_version))+"</strong>\n\t\t\t\t\t \n\t\t        </div>\n\t\t\t  </div>\n\t\t\t   \n\t\t    </div>\n\t\t</div>\n\t\t");
 };
 };
 }
_sb.Append("</div></div></div>\n\t   \n\t");
// The cards are set in one SetHtml call before the scripts below are queued, so the browser runs
// the bindings after the elements exist.
_content.SetHtml(_sb.ToString());
// bind the click handlers of the rendered cards
final BA.IterableList group83 = _main._pluginlist;
final int groupLen83 = group83.getSize();
for (int index83 = 0; index83 < groupLen83; index83++){
_app = BA.ObjectToString(group83.Get(index83));
// The enable state is read from the plugin a second time, so each script uses the same Enable or
// Disable label as its card.
_text = _lang._get("Disable");
if (BA.ObjectToBoolean(_main._plugin.RunPlugin(_app,"getEnable",(Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) __c.Null)))==BA.ObjectToBoolean(("false"))) { 
_text = _lang._get("Enable");
 };
// Binds ids formed from the label and the app name, such as "DisableClock", "setupClock" and
// "deleteClock" for an app named Clock. Each binding raises an event with the app as callerID.
_switchscript = "$( \"#"+__c.SmartStringFormatter("",(Object)(_text+_app))+"\" ).click(function() {\n\t\t  lannefen_raiseEvent('status_click', {'callerID' : '"+__c.SmartStringFormatter("",(Object)(_app))+"', 'text': '"+__c.SmartStringFormatter("",(Object)(_text))+"'});\n\t\t});";
// Eval is given a null list, so the script receives no arguments.
_ws.Eval(_switchscript,(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_setupscript = "$( \"#"+__c.SmartStringFormatter("",(Object)("setup"+_app))+"\" ).click(function() {\n\t\t  lannefen_raiseEvent('setup_click', {'callerID' : '"+__c.SmartStringFormatter("",(Object)(_app))+"'});\n\t\t});";
_ws.Eval(_setupscript,(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_deletescript = "$( \"#"+__c.SmartStringFormatter("",(Object)("delete"+_app))+"\" ).click(function() {\n\t\t  lannefen_raiseEvent('delete_click', {'callerID' : '"+__c.SmartStringFormatter("",(Object)(_app))+"'});\n\t\t});";
_ws.Eval(_deletescript,(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_cardclickscript = "$(\"#"+__c.SmartStringFormatter("",(Object)(_app.toLowerCase()))+"\").on(\"click\",function(){\n                         lannefen_raiseEvent(\"card_click\", {'callerID' : '"+__c.SmartStringFormatter("",(Object)(_app))+"'});\n                      });";
_ws.Eval(_cardclickscript,(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
 }
// Sends everything queued on the socket in this render, the HTML and all scripts, in one flush.
_ws.Flush();
return "";
}
/**
 * Leaves the switch to main through a delayed nextApp call, so it happens after this event.
 */
public String  _nextapp_click(Map _params) throws Exception{
__c.CallSubDelayed(ba,(Object)(_main.getObject()),"nextApp");
return "";
}
/**
 * Starts the OAuth login coroutine for the app in _setupname.
 */
public void  _oauth_click(Map _params) throws Exception{
ResumableSub_oauth_Click rsub = new ResumableSub_oauth_Click(this,_params);
rsub.resume(ba, null);
}
/**
 * State 0 opens the login URL, starts the helper's server and disables the button, then sleeps 3
 * seconds. State 1 relabels the button with the localized RelaodPage text and flushes.
 */
public static class ResumableSub_oauth_Click extends BA.ResumableSub {
public ResumableSub_oauth_Click(webapps parent,Map _params) {
this.parent = parent;
this._params = _params;
}
webapps parent;
Map _params;
String _url = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
_url = parent._oauthhelper._getloginurl(parent._setupname);
// The popup's window name is _setupname, so repeated clicks reuse one 500 by 500 window. The URL
// is passed as arguments[0] rather than pasted into the script.
parent._ws.Eval("window.open(arguments[0],\""+parent.__c.SmartStringFormatter("",(Object)(parent._setupname))+"\",\"height=500,width=500\")",parent.__c.ArrayToList(new Object[]{(Object)(_url)}));
// startServer is queued, so it runs after this step has suspended on the Sleep.
parent.__c.CallSubDelayed2(ba,(Object)(parent._oauthhelper.getObject()),"startServer",(Object)(parent._setupname));
parent._ws.GetElementById("btnoauth").SetText(parent._lang._get("PleaseWait"));
parent._ws.GetElementById("btnoauth").SetProp("disabled",(Object)(parent.__c.True));
parent.__c.Sleep(ba,this,3000);
this.state = 1;
return;
case 1:
this.state = -1;
parent._ws.GetElementById("btnoauth").SetText(parent._lang._get("RelaodPage"));
parent._ws.Flush();
break;

default:
break;
            }
        }
    }
}
/**
 * Starts the logout coroutine for the app in _setupname.
 */
public void  _oauthlogout_click(Map _params) throws Exception{
ResumableSub_oauthLogout_click rsub = new ResumableSub_oauthLogout_click(this,_params);
rsub.resume(ba, null);
}
/**
 * Same two steps as the login coroutine, except that the first step queues the helper's logout for
 * the app instead of opening a window.
 */
public static class ResumableSub_oauthLogout_click extends BA.ResumableSub {
public ResumableSub_oauthLogout_click(webapps parent,Map _params) {
this.parent = parent;
this._params = _params;
}
webapps parent;
Map _params;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
parent.__c.CallSubDelayed2(ba,(Object)(parent._oauthhelper.getObject()),"logout",(Object)(parent._setupname));
parent._ws.GetElementById("btnoauth").SetText(parent._lang._get("PleaseWait"));
parent._ws.GetElementById("btnoauth").SetProp("disabled",(Object)(parent.__c.True));
parent.__c.Sleep(ba,this,3000);
this.state = 1;
return;
case 1:
this.state = -1;
parent._ws.GetElementById("btnoauth").SetText(parent._lang._get("RelaodPage"));
parent._ws.Flush();
break;

default:
break;
            }
        }
    }
}
/**
 * Delegates to main's previousApp through a delayed call.
 */
public String  _prevapp_click(Map _params) throws Exception{
__c.CallSubDelayed(ba,(Object)(_main.getObject()),"previousApp");
return "";
}
/**
 * Reads every stored key back from the page, drops the keys that cannot be read, writes the .ax
 * file, reloads the plugins and redraws the setup page. It is reached from both save icons and,
 * through callSub, by the name "SAVE".
 */
public String  _save() throws Exception{
Map _si = null;
List _badlist = null;
boolean _refreshapp = false;
int _i = 0;
String _currentkey = "";
WebSocket.JQueryElement _element = null;
WebSocket.SimpleFuture _checked = null;
String _value = "";
if (_main._verbose) { 
_logger._write("save settings for "+_setupname);};
_si = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _bc.ConvertBytesToObject(__c.File.ReadBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_setupname+".ax")));
// keys whose field cannot be read from the page are dropped
_badlist = new List();
_badlist.Initialize();
_refreshapp = __c.True;
{
final int step56 = 1;
final int limit56 = (int) (_si.Keys().getSize()-1);
for (_i = (int) (0) ; (step56 > 0 && _i <= limit56) || (step56 < 0 && _i >= limit56) ; _i = ((int)(0 + _i + step56)) ) {
_currentkey = BA.ObjectToString(_si.Keys().Get(_i));
try {
// Enabled is skipped and keeps its stored value.
if (_currentkey.equals("Enabled") == false) { 
_element = _ws.GetElementById(_currentkey.toLowerCase());
if ((_si.Get((Object)(_currentkey)).equals((Object)(__c.True)) || _si.Get((Object)(_currentkey)).equals((Object)(__c.False)) || _si.Get((Object)(_currentkey)).equals((Object)("true")) || _si.Get((Object)(_currentkey)).equals((Object)("false")))) { 
_checked = _element.GetProp("checked");
// A checkbox whose "checked" value comes back null is treated as unreadable, and its key is queued
// for removal.
if (_checked.getValue()== null) { 
_badlist.Add((Object)(_currentkey));
 }else {
// Keeps the stored type. A string flag such as "false" is stored as the string form of the new
// state, and a Boolean flag as a Boolean.
_si.Put((Object)(_currentkey),_si.Get((Object)(_currentkey)) instanceof String ? (Object)(BA.ObjectToString(_checked.getValue())) : (Object)(BA.ObjectToBoolean(_checked.getValue())));
 };
 }else {
_value = BA.ObjectToString(_element.GetVal().getValue());
// For text fields, the string "null" means the element was not found, and the old value then
// stays. A field that is present but empty is stored as "" and stops the single-plugin refresh.
if ((_value.equals("null")) == false) { 
_si.Put((Object)(_currentkey),(Object)(_value.trim()));};
if ((_value.equals(""))) { 
_refreshapp = __c.False;};
 };
 };
 } 
       catch (Exception e63) {
			// Records the exception so that LastException reflects it, as it would after a B4X
			// Try/Catch.
			ba.setLastException(e63);
_badlist.Add((Object)(_currentkey));
 };
 }
};
{
// Example: with keys A, B and C where B failed, B is removed here and the file keeps A and C.
final int step65 = 1;
final int limit65 = (int) (_badlist.getSize()-1);
for (_i = (int) (0) ; (step65 > 0 && _i <= limit65) || (step65 < 0 && _i >= limit65) ; _i = ((int)(0 + _i + step65)) ) {
_si.Remove(_badlist.Get(_i));
 }
};
__c.File.WriteBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_setupname+".ax",_bc.ConvertObjectToBytes((Object)(_si.getObject())));
if (_refreshapp) { 
_main._updatesingleplugin(_setupname);};
_matrix._clear();
_matrix._drawtext("Saving",(int) (6),(int) (1),new int[]{(int) (0),(int) (255),(int) (0)},__c.False);
_matrix._show();
__c.CallSubDelayed(ba,(Object)(_main.getObject()),"reloadPlugins");
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{(Object)(_lang._get("Saved")),(Object)(_lang._get("SavedNote")),(Object)("success")}));
_ws.Flush();
// Redraws the page of _shownapp, so the form shows the values just written. This re-reads the file
// and applies the same filtering as before.
_setup_app(__c.createMap(new Object[] {(Object)("app"),(Object)(_shownapp)}));
return "";
}
/**
 * Builds the settings page of one app. In order it adds a header with Save and Export, a general
 * card, a card of app-specific fields, a setup information card and an OAuth card. It then loads
 * the helper scripts and binds the save icons.
 */
public String  _setup_app(Map _params) throws Exception{
String _app = "";
Map _p = null;
Map _si = null;
String _checkspcustoms = "";
BA.IterableList _ib = null;
String _currentkey = "";
String _checkboxstatus = "";
int _i = 0;
String _setupinfos = "";
String _logouttext = "";
String _logintext = "";
String _btnsavesetting1 = "";
String _btnsavesetting2 = "";
_app = BA.ObjectToString(_params.Get((Object)("app")));
// The name must resolve inside Apps. If it does not, nothing is shown and neither _setupname nor
// _shownapp changes.
if (!isInsideFolder(__c.File.Combine(__c.File.getDirApp(),"Apps"),_app)) { 
return "";
 };
_shownapp = _app;
_ws.Flush();
_p = _main._getplugininfos(_app);
_sb.Initialize();
_setupname = _app;
// The header buttons get the ids btnSaveSetup and btnExportSetup, which are the values
// _header_click checks in its "target" parameter.
_header.SetHtml("\n\t\t <h2>"+__c.SmartStringFormatter("",(Object)(_setupname))+"\n                            <small>"+__c.SmartStringFormatter("",(Object)(_lang._get("appSetup")))+"</small>\n                        </h2>\n\t\t\t\t\t\t<ul class=\"header-dropdown m-r--5\">\n                            <li class=\"dropdown\">\n                               <button Type=\"button\" id=\""+__c.SmartStringFormatter("","btnSaveSetup")+"\" class=\"btn btn-success \">\n\t\t\t\t\tSave\n\t\t</button>\n\t\t\n\t\t<button Type=\"button\" id=\""+__c.SmartStringFormatter("","btnExportSetup")+"\" class=\"btn btn-info \">\n\t\t\t\t\tExport\n\t\t</button> \n                            </li>\n                        </ul>\n\t\t");
_si = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _bc.ConvertBytesToObject(__c.File.ReadBytes(__c.File.Combine(__c.File.getDirApp(),"Apps"),_app+".ax")));
// A missing CustomColor is filled with the localized notAvailable text for display only. The file
// is not written here, so _save reads the map without it.
if ((_si.ContainsKey((Object)("CustomColor"))==__c.False)) { 
_si.Put((Object)("CustomColor"),(Object)(_lang._get("notAvailable")));};
_sb.Append("\n\t\t\t<div class=\"col-md-12 \">\n\t\t\t<h3 style=\"text-align:center\">"+__c.SmartStringFormatter("",(Object)(_lang._get("SetupFor")))+" "+__c.SmartStringFormatter("",(Object)(_app))+"</h3>\n\t\t\t<br>\n\t\t\t</div>");
// The general card needs a "hidden" key whose value is false and an isGame value of false. An app
// with a "hidden" key whose check fails, and with no "oauth" key, gets the Game notice instead.
if (_p.ContainsKey((Object)("hidden"))) { 
if (_p.Get((Object)("hidden")).equals((Object)(__c.False)) && _p.Get((Object)("isGame")).equals((Object)(__c.False))) { 
_sb.Append("\n\t\n                  <div class=\"col-md-6 \">\n                    <div class=\"card\">\n                        <div class=\"header\">\n                            <h2>\n                                "+__c.SmartStringFormatter("",(Object)(_lang._get("General")))+"\n                            </h2>\n\t\t\t\t\t\t\t <ul class=\"header-dropdown m-r--5\">\n\t\t\t\t\t\t\t  <li class=\"pull-right\"><a href=\"javascript:void(0);\" id=\"btnsavesetting1\"><i\n                                class=\"material-icons\">save</i></a></li>\n                        </ul>\n                        </div>\n                        <div class=\"body\">\n                            <div class=\"row clearfix\">\n                                    <div class=\"col-md-6\">\n                                <h5>\n                                        "+__c.SmartStringFormatter("",(Object)(_lang._get("DisplayTime")))+"\n                                 </h5>       \n                                        <small>"+__c.SmartStringFormatter("",(Object)(_lang._get("DisplayTimeNote")))+"</small>\n                                \n                                    <div class=\"input-group spinner\" data-trigger=\"spinner\">\n                                        <div class=\"form-line\">\n                                            <input Type=\"text\" class=\"form-control text-center\" id=\"displaytime\" value=\""+__c.SmartStringFormatter("",_si.Get((Object)("DisplayTime")))+"\" data-rule=\"custom\">\n                                        </div>\n                                        <span class=\"input-group-addon\">\n                                            <a class=\"spin-up\" data-spin=\"up\"><i\n                                                    class=\"glyphicon glyphicon-chevron-up\"></i></a>\n                                            <a class=\"spin-down\" data-spin=\"down\"><i\n                                                    class=\"glyphicon glyphicon-chevron-down\"></i></a>\n                                        </span>\n                                    </div>\n                                <h5>\n                                    "+__c.SmartStringFormatter("",(Object)(_lang._get("UpdateInterval")))+"\t\n                                </h5>\n\t\t\t\t\t\t\t\t\t<small>"+__c.SmartStringFormatter("",(Object)(_lang._get("UpdateIntervalNote")))+"</small>\n\n                                    <div class=\"input-group spinner\" data-trigger=\"spinner\">\n                                        <div class=\"form-line\">\n                                            <input Type=\"text\" class=\"form-control text-center\" id=\"updateinterval\" value=\""+__c.SmartStringFormatter("",_si.Get((Object)("UpdateInterval")))+"\" data-rule=\"custom\">\n                                        </div>\n                                        <span class=\"input-group-addon\">\n                                            <a href=\"javascript:;\" class=\"spin-up\" data-spin=\"up\"><i\n                                                    class=\"glyphicon glyphicon-chevron-up\"></i></a>\n                                            <a href=\"javascript:;\" class=\"spin-down\" data-spin=\"down\"><i\n                                                    class=\"glyphicon glyphicon-chevron-down\"></i></a>\n                                        </span>\n                                    </div>\n                                        <h5>"+__c.SmartStringFormatter("",(Object)(_lang._get("CustomColor")))+"</h5>\n\t\t\t\t\t\t\t\t\t\t<small>"+__c.SmartStringFormatter("",(Object)(_lang._get("CustomColorNote")))+"</small>\n                                        <div class=\"input-group\">\n                                            <span class=\"input-group-addon\">\n                                                <i class=\"material-icons\" style='color: "+__c.SmartStringFormatter("",_si.Get((Object)("CustomColor")))+"'>color_lens</i>\n                                            </span>\n                                            <div class=\"form-line\">\n                                                <input type=\"text\" class=\"form-control\" id=\"customcolor\" value=\""+__c.SmartStringFormatter("",_si.Get((Object)("CustomColor")))+"\" placeholder=\"Ex: 0\">\n                                            </div>\n                                        </div>                            \n                                </div>\n                                    <div class=\"col-md-6 masked-input\">\n                                        <h5>"+__c.SmartStringFormatter("",(Object)(_lang._get("StartTime")))+"</h5>\n\t\t\t\t\t\t\t\t\t\t<small>"+__c.SmartStringFormatter("",(Object)(_lang._get("StartTimeNote")))+"</small>\n                                        <div class=\"input-group\">\n                                            <span class=\"input-group-addon\">\n                                                <i class=\"material-icons\">access_time</i>\n                                            </span>\n                                            <div class=\"form-line\">\n                                                <input type=\"text\" class=\"form-control time24\" id=\"starttime\" value=\""+__c.SmartStringFormatter("",_si.Get((Object)("StartTime")))+"\" placeholder=\"Ex: 07:15\">\n                                            </div>\n                                        </div>\n                                    </div>\n                                    <div class=\"col-md-6 masked-input\">\n                                        <h5>"+__c.SmartStringFormatter("",(Object)(_lang._get("EndTime")))+"</h5>\n\t\t\t\t\t\t\t\t\t\t<small>"+__c.SmartStringFormatter("",(Object)(_lang._get("EndTimeNote")))+"</small>\n                                        <div class=\"input-group\">\n                                            <span class=\"input-group-addon\">\n                                                <i class=\"material-icons\">access_time</i>\n                                            </span>\n                                            <div class=\"form-line\">\n                                                <input type=\"text\" class=\"form-control time24\" id=\"endtime\" value=\""+__c.SmartStringFormatter("",_si.Get((Object)("EndTime")))+"\" placeholder=\"Ex: 22:30\">\n                                            </div>\n                                        </div>\n                                    </div>\n\t\t\t\t\t\t\t\t\t\n                                </div>\n                            </div>\n                        </div>\n                    </div>\n             \t");
 }else if(__c.Not(_p.ContainsKey((Object)("oauth")))){
_ws.RunFunction("showMessage",__c.ArrayToList(new Object[]{(Object)(_lang._get("Game")),(Object)(_lang._get("GameNote")),(Object)("info")}));
 };
 };
// OAuth apps marked hidden get a general card holding only the CustomColor field.
if (BA.ObjectToBoolean(_p.Get((Object)("oauth"))) && BA.ObjectToBoolean(_p.Get((Object)("hidden")))) { 
_sb.Append("\n                  <div class=\"col-md-6 \">\n                    <div class=\"card\">\n                        <div class=\"header\">\n                            <h2>\n                                "+__c.SmartStringFormatter("",(Object)(_lang._get("General")))+"\n                            </h2>\n\t\t\t\t\t\t\t <ul class=\"header-dropdown m-r--5\">\n\t\t\t\t\t\t\t  <li class=\"pull-right\"><a href=\"javascript:void(0);\" id=\"btnsavesetting1\"><i\n                                class=\"material-icons\">save</i></a></li>\n                        </ul>\n                        </div>\n                        <div class=\"body\">\n                            <div class=\"row clearfix\">\n                                    <div class=\"col-md-6\">\n \n                                        <h5>"+__c.SmartStringFormatter("",(Object)(_lang._get("CustomColor")))+"</h5>\n\t\t\t\t\t\t\t\t\t\t<small>"+__c.SmartStringFormatter("",(Object)(_lang._get("CustomColorNote")))+"</small>\n                                        <div class=\"input-group\">\n                                            <span class=\"input-group-addon\">\n                                                <i class=\"material-icons\" style='color: "+__c.SmartStringFormatter("",_si.Get((Object)("CustomColor")))+"'>color_lens</i>\n                                            </span>\n                                            <div class=\"form-line\">\n                                                <input type=\"text\" class=\"form-control\" id=\"customcolor\" value=\""+__c.SmartStringFormatter("",_si.Get((Object)("CustomColor")))+"\" placeholder=\"Ex: 0\">\n                                            </div>\n                                        </div>\n                                </div>\n                                </div>\n                            </div>                   \n                        </div>\n                    </div>\n             \t");
 };
// The app card appears only with more than six keys. The six general keys (EndTime, StartTime,
// UpdateInterval, DisplayTime, Enabled and CustomColor) are not listed in it, so eight stored
// keys, including all six, give two app fields.
if (_si.getSize()>6) { 
_sb.Append("\n\t\t               <div class=\"col-md-6 \">\n                <div class=\"card\">\n                    <div class=\"header\">\n                        <h2>\n                            "+__c.SmartStringFormatter("",(Object)(_lang._get("AppSettings")))+"\n                        </h2>\n\t\t\t\t\t\t  <ul class=\"header-dropdown m-r--5\">\n\t\t\t\t\t\t\t\t<li class=\"pull-right\"><a href=\"javascript:void(0);\" id=\"btnsavesetting2\"><i\n                                class=\"material-icons\">save</i></a></li>\n                        </ul>\n                    </div>\n                    <div class=\"body\">\n                        <div class=\"row clearfix\">\n\t\t");
_checkspcustoms = "";
// A non-empty CustomSetup string from the infos is used as it is. Otherwise _checkspecials is
// tried, and only if that also returns "" are the generic fields built below.
if (_p.ContainsKey((Object)("CustomSetup"))) { 
_checkspcustoms = BA.ObjectToString(_p.Get((Object)("CustomSetup")));
if ((_checkspcustoms.equals(""))) { 
_checkspcustoms = _checkspecials(_setupname,_si);};
 }else {
_checkspcustoms = _checkspecials(_setupname,_si);
 };
if (_checkspcustoms.equals("")) { 
_ib = _si.Keys();
{
final int step129 = 1;
final int limit129 = (int) (_ib.getSize()-1);
for (_i = (int) (0) ; (step129 > 0 && _i <= limit129) || (step129 < 0 && _i >= limit129) ; _i = ((int)(0 + _i + step129)) ) {
_currentkey = BA.ObjectToString(_ib.Get(_i));
// the general settings are shown in their own card
if ((_currentkey.equals("EndTime") || _currentkey.equals("StartTime") || _currentkey.equals("UpdateInterval") || _currentkey.equals("DisplayTime") || _currentkey.equals("Enabled") || _currentkey.equals("CustomColor"))) { 
continue;
 };
// Flag values (Boolean or "true"/"false") become switches in a col-md-3 cell. Any other value
// becomes a text input in a col-md-6 cell. Both get the lower-cased, trimmed key as their id,
// which is what _save reads back.
if ((_si.Get((Object)(_currentkey)).equals((Object)(__c.False)) || _si.Get((Object)(_currentkey)).equals((Object)(__c.True)) || _si.Get((Object)(_currentkey)).equals((Object)("true")) || _si.Get((Object)(_currentkey)).equals((Object)("false")))) { 
_checkboxstatus = "";
if (BA.ObjectToBoolean(_si.Get((Object)(_currentkey)))) { 
_checkboxstatus = "checked";};
_sb.Append("\n\t\t\t<div class=\"col-md-3\">\n\t\t\t\t\t<label for=\""+__c.SmartStringFormatter("",(Object)(_currentkey.toLowerCase()))+"\">"+__c.SmartStringFormatter("",(Object)(_currentkey))+"</label>\n \n\t\t\t\t\t <div class=\"switch\">\n                            <label><input type=\"checkbox\" id=\""+__c.SmartStringFormatter("",(Object)(_currentkey.toLowerCase().trim()))+"\" "+__c.SmartStringFormatter("",(Object)(_checkboxstatus))+"><span\n                             class=\"lever switch-col-blue\"></span></label>\n                    </div>\n\t\t\t\t\t</div>\n\t\t\t\t\t\t");
 }else {
_sb.Append("\n\t\t\t<div class=\"col-md-6\">\n\t\t\t\t                 <div class=\"input-group-prepend\">\n\t\t\t\t                     <span class=\"input-group-text\">"+__c.SmartStringFormatter("",(Object)(_currentkey))+"</span>\n\t\t\t\t                 </div>\n\t\t\t\t                 <input Type=\"string\" value=\""+__c.SmartStringFormatter("",_si.Get((Object)(_currentkey)))+"\" id="+__c.SmartStringFormatter("",(Object)(_currentkey.toLowerCase().trim()))+" class=\"form-control\">\n\t\t\t</div>\n\t\t");
 };
 }
};
 }else {
_sb.Append(_checkspcustoms);
 };
_sb.Append("</div></div></div></div>");
 };
_setupinfos = BA.ObjectToString(_p.Get((Object)("setupInfos")));
// The information card appears only when the text is longer than one character.
if (_setupinfos.length()>1) { 
_sb.Append("\n\t\t      <div class=\"col-md-6 \">\n                <div class=\"card\">\n                    <div class=\"header\">\n                        <h2>\n                            "+__c.SmartStringFormatter("",(Object)(_lang._get("SetupInformation")))+"\n                        </h2>\n\t\t\t\t\t\t \n                    </div>\n                    <div class=\"body\">\n                        <div class=\"row clearfix\">\n\t\t\t\t\t\t\t"+__c.SmartStringFormatter("",(Object)(_setupinfos))+"\n\t\t\t\t\t\t\t</br>\n\t\t</div></div></div></div>\n\t\t");
 };
// Only apps whose infos contain "oauth" get the authentication card. If the oauth value is true,
// the helper's validity check chooses a logout button (oauthLogout_click) or a login button
// (oauth_click), both with the id btnoauth.
if (_p.ContainsKey((Object)("oauth"))) { 
_logouttext = _lang._get("Logout");
if (BA.ObjectToBoolean(_p.Get((Object)("oauth")))) { 
if (_oauthhelper._getvalid(_setupname)) { 
_sb.Append("\n\t\t      <div class=\"col-md-6 \">\n                <div class=\"card\">\n                    <div class=\"header\">\n                        <h2>\n                            "+__c.SmartStringFormatter("",(Object)(_lang._get("Authentification")))+"\n                        </h2>\n\t\t\t\t\t\t \n                    </div>\n                    <div class=\"body\">\n                        <div class=\"row clearfix text-center\">\n\t\t\t\t\t\t\t<button type=\"button\" id=\"btnoauth\" onclick=\"lannefen_raiseEvent('oauthLogout_click', {'id' : '"+__c.SmartStringFormatter("",(Object)(_setupname))+"'});\"\n                                class=\"btn btn-danger waves-effect\">"+__c.SmartStringFormatter("",(Object)(_logouttext))+"</button>\n\t\t</div></div></div></div>\n\t\t");
 }else {
_logintext = _lang._get("Login");
_sb.Append("\n\t\t      <div class=\"col-md-6 \">\n                <div class=\"card\">\n                    <div class=\"header\">\n                        <h2>\n                             "+__c.SmartStringFormatter("",(Object)(_lang._get("Authentification")))+"\n                        </h2>\n\t\t\t\t\t\t \n                    </div>\n                    <div class=\"body\">\n                        <div class=\"row clearfix text-center\">\n\t\t\t\t\t\t\t<button type=\"button\" id=\"btnoauth\" onclick=\"lannefen_raiseEvent('oauth_click', {'id' : '"+__c.SmartStringFormatter("",(Object)(_setupname))+"'});\"\n                                class=\"btn btn-success waves-effect\">"+__c.SmartStringFormatter("",(Object)(_logintext))+"</button>\n\t\t</div></div></div></div>\n\t\t");
 };
 };
 };
// The content area is replaced only when the builder holds something. An empty result leaves the
// previous content in place.
if (_sb.ToString().length()>0) { 
_content.SetHtml(_sb.ToString());
 };
// Loads the input-mask and spinner plugins and Settings.js into the page with jQuery getScript.
_ws.Eval("$.getScript(\"../plugins/jquery-inputmask/jquery.inputmask.bundle.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Eval("$.getScript(\"../plugins/jquery-spinner/js/jquery.spinner.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Eval("$.getScript(\"../js/Settings.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
// Binds the two save icons to the events btnsavesetting1_Click and btnsavesetting2_Click, which
// reach the two handlers at the top of the class. The binding is queued after the new HTML so the
// icons exist when it runs.
_btnsavesetting1 = "$( \"#btnsavesetting1\" ).click(function() {\n  lannefen_raiseEvent('btnsavesetting1_Click', null);\n});";
_ws.Eval(_btnsavesetting1,(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_btnsavesetting2 = "$( \"#btnsavesetting2\" ).click(function() {\n\t  lannefen_raiseEvent('btnsavesetting2_Click', null);\n\t});";
_ws.Eval(_btnsavesetting2,(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Flush();
return "";
}
/**
 * Hands the chosen app to main's changeAppByName through a delayed call.
 */
public String  _switch_click(Map _params) throws Exception{
String _app = "";
_app = BA.ObjectToString(_params.Get((Object)("app")));
__c.CallSubDelayed2(ba,(Object)(_main.getObject()),"changeAppByName",(Object)(_app));
return "";
}
/**
 * Passes the "value" parameter from the browser to _savethemecolor.
 */
public String  _theme_changed(Map _params) throws Exception{
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
return "";
}
/**
 * Called when a browser connects. It keeps the socket, fills in the version and title, and then
 * either warns that the matrix is not connected or counts the unordered apps and renders the list.
 */
public String  _websocket_connected(WebSocket _websocket1) throws Exception{
List _l = null;
int _i = 0;
String _app = "";
Map _p = null;
int _count = 0;
_ws = _websocket1;
_ws.GetElementById("serverversion").SetText(""+__c.SmartStringFormatter("",(Object)(_main._version))+"");
_functions._checkcritical(_ws);
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+__c.SmartStringFormatter("",(Object)(_lang._get("Offline")))+"</small>");};
// Without a matrix connection, only a message with a link to the matrix connection settings is
// shown. The function returns before the app count and the list are built.
if (__c.Not(_matrix._isconnected)) { 
_ws.RunFunction("ShowMessage",__c.ArrayToList(new Object[]{(Object)(_lang._get("NotConnected")),(Object)(_lang._get("NotConnectedBody")),(Object)(_lang._get("Settings")),(Object)("/pages/hostsettings.html#matrixconnection")}));
return "";
 };
_l = new List();
_l.Initialize();
{
// Copies main's app order into a local list, so the IndexOf checks below run on a copy.
final int step5 = 1;
final int limit5 = (int) (_main._applist.getSize()-1);
for (_i = (int) (0) ; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5) ; _i = ((int)(0 + _i + step5)) ) {
_l.Add(_main._applist.Get(_i));
 }
};
// count configured, visible apps that are not yet in the app order
_count = (int) (0);
final BA.IterableList group13 = _main._pluginlist;
final int groupLen13 = group13.getSize();
for (int index13 = 0;index13 < groupLen13 ;index13++){
_app = BA.ObjectToString(group13.Get(index13));
if (__c.Not(_l.IndexOf((Object)(_app))>-1)) { 
_p = _main._getplugininfos(_app);
if (BA.ObjectToBoolean(_p.Get((Object)("isconfigured"))) && __c.Not(BA.ObjectToBoolean(_p.Get((Object)("hidden"))))) { 
_count = _count+1;};
 };
 }
// With a count of zero, the button's hidden property is not changed here.
if (_count>0) { 
_sortappbutton.SetProp("hidden",(Object)(__c.False));
_sortappbutton.SetText(BA.NumberToString(_count));
 };
_ws.Flush();
// _listplugins flushes again at its end, so the list is sent in a second batch after the header
// updates.
_listplugins();
return "";
}
/**
 * Nothing needs to happen when the browser disconnects.
 */
public String  _websocket_disconnected() throws Exception{
return "";
}
/**
 * Sub calls by name arrive here. Only "SAVE" is handled directly; any other name returns
 * SubNotFound, which tells the caller this delegator did not handle it.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Stores the sender so that code reached from this call can read it through the Sender keyword.
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "SAVE"))
	return _save();
return BA.SubDelegator.SubNotFound;
}
}
