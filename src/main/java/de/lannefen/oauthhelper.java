/*
 * Keeps a map from plugin name to an oauthserver object and forwards login URL, token, validity,
 * logout and server start requests for a plugin to its entry. getOAuthApps brings the map in line
 * with main's plugin list. It drops entries whose plugin is gone, deleting their token first. It
 * creates entries for plugins whose info has oauth set to true and a non-empty oauthmap.
 * _process_globals creates the map object, and _initialize prepares it for the lookups the other
 * routines perform. getToken is asynchronous: it waits for accessTokenAvailable and yields the
 * token, or an empty string when the request fails or the app is unknown.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

public class oauthhelper {
    public static oauthhelper mostCurrent = new oauthhelper();

    public static BA ba;
    static {
        ba = new StandardBA("de.lannefen", "de.lannefen.oauthhelper", null);
        ba.loadHtSubs(oauthhelper.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.oauthhelper", ba);
        }
    }
    public static anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Keys are plugin names taken from main's plugin list; values are oauthserver instances.
     */
    public static anywheresoftware.b4a.objects.collections.Map _oauthmap = null;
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
    public static de.lannefen.nodeserver _nodeserver = null;
    public static de.lannefen.notify2 _notify2 = null;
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
return oauthhelper.class;
}
public static String  _deleteauthapps() throws Exception{
// The key list is taken once before the loop, so the loop sees the keys as they were at that
// moment.
BA.IterableList _keys = _oauthmap.Keys();
// walk backwards so removing an entry does not shift the keys still to visit
for (int _index = _keys.getSize() - 1; _index >= 0; _index--) {
String _key = BA.ObjectToString(_keys.Get(_index));
// drop oauth apps whose plugin is no longer installed
if (_main._pluginlist.IndexOf(_key) == -1) {
((de.lannefen.oauthserver) (_oauthmap.Get((Object)(_key))))._deletetoken();
_oauthmap.Remove((Object)(_key));
}
}
return "";
}
/**
 * Returns the app's oauthlink, or "" with a log line when the app is unknown; an empty result does
 * not tell the caller which case occurred.
 */
public static String  _getloginurl(String _app) throws Exception{
if (_oauthmap.ContainsKey((Object)(_app))) { 
return ((de.lannefen.oauthserver) (_oauthmap.Get((Object)(_app))))._oauthlink;
}
anywheresoftware.b4a.keywords.Common.Log("oAuth app not found in map");
return "";
}
public static String  _getoauthapps() throws Exception{
anywheresoftware.b4a.objects.collections.List _pluginlist = new anywheresoftware.b4a.objects.collections.List();
_pluginlist.Initialize();
// A copy of main's plugin list is iterated while stale entries are deleted from the map.
_pluginlist.AddAll(_main._pluginlist);
_deleteauthapps();
final int _count = _pluginlist.getSize();
for (int _index = 0; _index < _count; _index++) {
Object _appname = _pluginlist.Get(_index);
// An entry already in the map is not rebuilt, even if the plugin's oauth settings have since
// changed.
if (anywheresoftware.b4a.keywords.Common.Not(_oauthmap.ContainsKey(_appname))) { 
anywheresoftware.b4a.objects.collections.Map _pluginmap = _main._getplugininfos(BA.ObjectToString(_appname));
// Both conditions are needed: a plugin with {"oauth":false} or with no oauth key is skipped.
if ((_pluginmap.ContainsKey((Object)("oauth"))) && (BA.ObjectToBoolean(_pluginmap.Get((Object)("oauth"))))) { 
anywheresoftware.b4a.objects.collections.Map _appoauthmap = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_pluginmap.Get((Object)("oauthmap"))));
// A plugin whose oauthmap is empty gets no entry.
if (_appoauthmap.getSize()!=0) { 
de.lannefen.oauthserver _oauthapp = new de.lannefen.oauthserver();
// The arguments are, in order: plugin name, AuthorizeURL, TokenURL, ClientId, ClientSecret and
// Scope, each taken from the plugin's oauthmap.
_oauthapp._initialize(ba,BA.ObjectToString(_appname),BA.ObjectToString(_appoauthmap.Get((Object)("AuthorizeURL"))),BA.ObjectToString(_appoauthmap.Get((Object)("TokenURL"))),BA.ObjectToString(_appoauthmap.Get((Object)("ClientId"))),BA.ObjectToString(_appoauthmap.Get((Object)("ClientSecret"))),BA.ObjectToString(_appoauthmap.Get((Object)("Scope"))));
_oauthmap.Put(_appname,(Object)(_oauthapp));
 };
 };
 };
}
return "";
}
/**
 * Returns a wrapper right after the first wait begins; a caller must wait for its completion to
 * receive the token string.
 */
public static Common.ResumableSubWrapper  _gettoken(String _app) throws Exception{
ResumableSub_getToken rsub = new ResumableSub_getToken(null,_app);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * State 1 branches on whether the app is known; state 3 requests a token and waits; state 13 reads
 * the event values; states 6, 8 and 11 return the token or "".
 */
public static class ResumableSub_getToken extends BA.ResumableSub {
public ResumableSub_getToken(de.lannefen.oauthhelper parent,String _app) {
this.parent = parent;
this._app = _app;
}
de.lannefen.oauthhelper parent;
String _app;
de.lannefen.oauthserver _oauthapp = null;
boolean _success = false;
String _token = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
//if
this.state = 12;
if (parent._oauthmap.ContainsKey((Object)(_app))) { 
this.state = 3;
}else {
this.state = 11;
}
if (true) break;

case 3:
this.state = 4;
// The cast assumes every value in the map is an oauthserver, which getOAuthApps guarantees for the
// entries it adds.
_oauthapp = (de.lannefen.oauthserver) (parent._oauthmap.Get((Object)(_app)));
_oauthapp._getaccesstoken();
// resumes in state 13 once the server raises accessTokenAvailable
anywheresoftware.b4a.keywords.Common.WaitFor("accesstokenavailable", ba, this, null);
this.state = 13;
return;
case 13:
this.state = 4;
// The event arguments arrive in the order (success, token), matching _accesstokenavailable.
_success = (Boolean) result[0];
_token = (String) result[1];
if (true) break;

case 4:
//if
this.state = 9;
if (_success) { 
this.state = 6;
}else {
this.state = 8;
}
if (true) break;

case 6:
this.state = 9;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_token);
return;

case 8:
this.state = 9;
// A failed request yields "", the same result as an unknown app.
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,"");
return;

case 9:
this.state = 12;
 if (true) break;

case 11:
this.state = 12;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,"");
return;

case 12:
this.state = -1;
 if (true) break;
}
}
}
}
/**
 * Has no body; getToken reads this event's success and token values from result.
 */
public static void  _accesstokenavailable(boolean _success,String _token) throws Exception{
}
/**
 * An unknown app counts as not valid rather than raising an error.
 */
public static boolean  _getvalid(String _app) throws Exception{
if (_oauthmap.ContainsKey((Object)(_app))) { 
return ((de.lannefen.oauthserver) (_oauthmap.Get((Object)(_app))))._isvalid();
}
return anywheresoftware.b4a.keywords.Common.False;
}
/**
 * Must run before the routines that query or fill the map use it.
 */
public static String  _initialize() throws Exception{
_oauthmap.Initialize();
return "";
}
/**
 * Resets the app's token but keeps its entry, so a later login can reuse the same server object;
 * unknown apps are ignored.
 */
public static String  _logout(String _app) throws Exception{
if (_oauthmap.ContainsKey((Object)(_app))) { 
((de.lannefen.oauthserver) (_oauthmap.Get((Object)(_app))))._resettoken();
}
return "";
}
public static String  _process_globals() throws Exception{
// Creates only the wrapper object; _initialize still has to prepare it before use.
_oauthmap = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
/**
 * Starts the app's oauth server when the app is known; otherwise it only logs.
 */
public static String  _startserver(String _app) throws Exception{
if (_oauthmap.ContainsKey((Object)(_app))) { 
((de.lannefen.oauthserver) (_oauthmap.Get((Object)(_app))))._startoauthserver();
}else {
anywheresoftware.b4a.keywords.Common.Log("oAuth app not found in map");
}
return "";
}
}
