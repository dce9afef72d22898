/*
 * Serves the app store page over a websocket. On connect it checks offline mode and the matrix
 * connection, then fetches the app list from the cloud server as JSON, keeps each entry in
 * _applist keyed by its name, and renders the entries as HTML cards into the storecontent element.
 * _buildlist writes the update cards (via _buildupdates) and the store cards into the shared
 * buffer _sb, sends them in one SetHtml call, then binds click handlers by element id through
 * Eval. Browser events show confirmation dialogs, and download_app and update_app then write the
 * jar into the Apps folder, wait for _main._checkapps and reload the list through _getapps.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Implements SubDelegator, but callSub below never dispatches a sub; subs are found through the
 * reflected htSubs table.
 */
public class webappstore extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances: the first instance fills it from this class's methods, and every
     * later instance reuses the same table instead of scanning by reflection again.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Creates the BA context only while ba is still null, so a repeated call keeps the existing
     * context but still resets the fields by running class_globals. Outside shell mode it does
     * this by raising the class_globals event.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webappstore", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webappstore.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Session of the page currently connected; replaced on every connect, and every RunFunction,
     * Eval, SetHtml and Flush in this class goes through it.
     */
    public anywheresoftware.b4j.object.WebSocket _ws = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _appsstore = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _search = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _version = null;
    /**
     * Base URL of the store endpoint, set in _initialize to _main._cloudserver plus "/app"; each
     * request adds a "type" query parameter, e.g. "<server>/app?type=getAppList".
     */
    public String _link = "";
    /**
     * App entries keyed by app name, each value the raw map of one JSON object; getApps clears and
     * refills it, and _buildlist and _buildupdates only read it.
     */
    public anywheresoftware.b4a.objects.collections.Map _applist = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _headline = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _storecontent = null;
    /**
     * HTML buffer shared by _buildlist and _buildupdates; _buildlist resets it and _buildupdates
     * only appends, so the update section lands at the top of the same page content.
     */
    public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
    /**
     * Module references; of these only _main, _functions, _lang, _logger and _matrix are used in
     * this class.
     */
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
// checks that the jar file of an app resolves to a location inside the given folder
private static boolean isInsideFolder(String dir, String name) throws java.io.IOException {
java.io.File base = new java.io.File(dir).getCanonicalFile();
java.io.File file = new java.io.File(base, name + ".jar").getCanonicalFile();
return file.getPath().startsWith(base.getPath() + java.io.File.separator);
}
// escapes a value so it can be placed in the page HTML as text or inside a quoted attribute
private static String escapeHtml(String value) {
// The ampersand is replaced first; otherwise the "&lt;" produced for "<" would become "&amp;lt;".
// Example: Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
}
// escapes a value so it can be placed inside a quoted JavaScript string literal
private static String escapeJs(String value) {
// Backslashes go first so the backslashes added before quotes are not doubled again; e.g. it's
// becomes it\'s, not it\\'s. Both quote kinds are escaped because results land inside
// single-quoted JS strings and double-quoted jQuery selectors.
return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
}
/**
 * Renders the whole store in three passes: build HTML for update cards and non-plugin apps
 * matching _search, push it to the page, then bind click handlers for the store cards and the
 * update cards. An empty _search shows every non-plugin app.
 */
public String  _buildlist(String _search) throws Exception{
String _ecreator = "";
anywheresoftware.b4a.objects.collections.Map _app = null;
String _appname = "";
boolean _isplugin = false;
anywheresoftware.b4a.objects.collections.List _col = null;
String _a = "";
int _downloads = 0;
String _version = "";
String _description = "";
String[] _tags = null;
String _tagstring = "";
int _i = 0;
int _logo = 0;
String _event = "";
String _changelog = "";
// Starts the buffer from scratch, so each call replaces the previous render instead of adding to
// it.
_sb.Initialize();
// Called before the list opens so the update section sits above the store cards in the same HTML.
_buildupdates();
_sb.Append(("<div class=\"flexbox-list apps\">"));
_ecreator = "";
_app = new anywheresoftware.b4a.objects.collections.Map();
_appname = "";
_tagstring = "";
{
final anywheresoftware.b4a.BA.IterableList group17 = _applist.Values();
final int groupLen17 = group17.getSize()
;int index17 = 0;
;
for (; index17 < groupLen17;index17++){
// Values are stored as raw maps, so each one is wrapped again before its keys can be read.
_app = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group17.Get(index17));
_appname = BA.ObjectToString(_app.Get((Object)("name")));
_isplugin = false;
_col = new anywheresoftware.b4a.objects.collections.List();
_col.Initialize();
// The plugin list is copied into a fresh List for each app; the match below is exact and
// case-sensitive against the "name" value.
_col.AddAll(_main._pluginlist);
// apps that are installed as plugins are not offered in the store
{
final anywheresoftware.b4a.BA.IterableList group23 = _col;
final int groupLen23 = group23.getSize()
;int index23 = 0;
;
for (; index23 < groupLen23;index23++){
// There is no early exit, so the whole plugin list is scanned even after a match.
if (group23.Get(index23).equals(_appname)) { 
_isplugin = __c.True;
 };
 }
};
if (_isplugin==__c.False) { 
_ecreator = BA.ObjectToString(_app.Get((Object)("creator")));
_description = BA.ObjectToString(_app.Get((Object)("description")));
// Tags are a comma-separated string; when the first element is the text "null" the app is treated
// as having no tags.
_tags = __c.Regex.Split(",",BA.ObjectToString(_app.Get((Object)("tags"))));
_tagstring = "";
if (_tags.length>0 && __c.Not(_tags[(int) (0)].equals("null"))) { 
_tagstring = "<b>Tags:</b> ";
{
final int step37 = 1;
final int limit37 = (int) (_tags.length-1);
for (_i = (int) (0) ; (step37 > 0 && _i <= limit37) || (step37 < 0 && _i >= limit37); _i = ((int)(0 + _i + step37)) ) {
_tagstring = _tagstring+_tags[_i]+", ";
 }
};
// Drops the trailing ", " from the loop; for tags "a,b" the text "<b>Tags:</b> a, b, " becomes
// "<b>Tags:</b> a, b".
_tagstring = _tagstring.substring((int) (0),(int) (_tagstring.length()-2));
 };
// filter by name, description and tags
if (_search.length()>0) { 
// Case-insensitive substring test on name, description and tag text joined without separators;
// e.g. search "clock" matches an app named "AlarmClock". A non-matching app is skipped before any
// HTML is written.
if (__c.Not(((_appname+_description+_tagstring).toLowerCase()).contains(_search.toLowerCase()))) { 
 if (true) continue;
 };
 };
// The downloads value is converted to a number and truncated to int for the tooltip text.
_downloads = (int)(BA.ObjectToNumber(_app.Get((Object)("downloads"))));
_version = BA.ObjectToString(_app.Get((Object)("version")));
_logo = 0;
// The icon number becomes the last path segment of the image URL; apps without an "icon" key get
// 6.
if (_app.ContainsKey((Object)("icon"))) { 
_logo = (int)(BA.ObjectToNumber(_app.Get((Object)("icon"))));
 }else {
_logo = (int) (6);
 };
// The card id is the lower-cased app name, which the binding pass below rebuilds to find the card.
// Name, version, description and creator are HTML-escaped; the download count and the translated
// "CreatedBy" label are inserted as they are.
_sb.Append(("\n"+"\t\t<div class=\"list-item \">\n"+"\t\t<div class=\"card app\" data-toggle=\"tooltip\" data-placement=\"top\" title=\""+__c.SmartStringFormatter("",(Object)(_downloads))+" downloads\" id=\""+escapeHtml(__c.SmartStringFormatter("",(Object)(_appname.toLowerCase())))+"\">\t\n"+"\t\t    <div class=\"header bg-blue-grey\">\n"+"\t\t        <h2>\n"+"\t\t        "+escapeHtml(__c.SmartStringFormatter("",(Object)(_appname)))+"\n"+"\t\t        </h2>\n"+"\t\t        <ul class=\"header-dropdown m-r--5\">\n"+"\t\t            <li class=\"dropdown\">\n"+"\t\t                v"+escapeHtml(__c.SmartStringFormatter("",(Object)(_version)))+"\n"+"\t\t            </li>\n"+"\t\t        </ul>\n"+"\t\t    </div>\n"+"\t\t    <div class=\"body\">\n"+"\t\t\t <div class=\"media\">\n"+"                <div class=\"media-left media-top\">\n"+"                    <a href=\"javascript:void(0);\">\n"+"                        <img class=\"media-object\" src=\"https://icons.example/icons/"+__c.SmartStringFormatter("",(Object)(_logo))+"\" width=\"100\" height=100\">\n"+"                    </a>\n"+"                </div>\n"+"                <div class=\"media-body\">\n"+"                    "+escapeHtml(__c.SmartStringFormatter("",(Object)(_description)))+"\n"+"                </div>\n"+"            </div>\n"+"\t\t       <div class=\"footer text-center\">\n"+"\t\t             "+__c.SmartStringFormatter("",(Object)(_lang._get ("CreatedBy")))+" <strong>"+escapeHtml(__c.SmartStringFormatter("",(Object)(_ecreator)))+"</strong> \n"+"\t\t        </div>\n"+"\t\t\t  </div>\n"+"\t\t\t   \n"+"\t\t    </div>\n"+"\t\t</div>\n"+"\t\t"));
 };
 }
};
_sb.Append("</div></div></div>");
// The content is replaced in one SetHtml, and Flush sends it before the Eval calls below, so the
// cards exist in the page when the handlers are bound to them.
_storecontent.SetHtml(_sb.ToString());
_ws.Flush();
// bind the click handlers of the store cards
{
// Repeats the plugin filter so handlers go only to apps that can have a card. The search filter is
// not repeated; for filtered-out apps the selector matches no element, and jQuery binding on an
// empty selection does nothing.
final anywheresoftware.b4a.BA.IterableList group87 = _applist.Values();
final int groupLen87 = group87.getSize()
;int index87 = 0;
;
for (; index87 < groupLen87;index87++){
_app = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group87.Get(index87));
_appname = BA.ObjectToString(_app.Get((Object)("name")));
_isplugin = false;
_col = new anywheresoftware.b4a.objects.collections.List();
_col.Initialize();
_col.AddAll(_main._pluginlist);
{
final anywheresoftware.b4a.BA.IterableList group93 = _col;
final int groupLen93 = group93.getSize()
;int index93 = 0;
;
for (; index93 < groupLen93;index93++){
if (group93.Get(index93).equals(_appname)) { 
_isplugin = __c.True;
 };
 }
};
if (_isplugin==__c.False) { 
// Holds the tail of a jQuery expression: it starts by closing the selector string and parenthesis
// opened in the next line. The callerID keeps the original case of the name, while the id is
// lower-cased.
_event = ("\").on(\"click\",function(){\n"+"                         lannefen_raiseEvent(\"card_click\", {'callerID' : '"+escapeJs(__c.SmartStringFormatter("",(Object)(_appname)))+"'});\n"+"                      });");
// For app "Weather" the evaluated script is $("#weather").on("click",function(){
// lannefen_raiseEvent("card_click", {'callerID' : 'Weather'}); }).
_ws.Eval(("$(\"#"+escapeJs(__c.SmartStringFormatter("",(Object)(_appname.toLowerCase())))+_event),(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
 };
 }
};
// bind the click handlers of the update cards
_a = "";
{
// Each entry is a name that is looked up as a key in _applist; the card ids come from the same
// lower-cased naming used in _buildupdates.
final anywheresoftware.b4a.BA.IterableList group103 = _functions._appupdates;
final int groupLen103 = group103.getSize()
;int index103 = 0;
;
for (; index103 < groupLen103;index103++){
_a = BA.ObjectToString(group103.Get(index103));
_app = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _applist.Get((Object)(_a)));
_appname = BA.ObjectToString(_app.Get((Object)("name")));
_changelog = BA.ObjectToString(_app.Get((Object)("changelog")));
// The update handler passes changelog, name and version, all escaped for the JS string, so
// _update_click receives them in its params map.
_event = ("\").on(\"click\",function(){\n"+"                         lannefen_raiseEvent(\"update_click\", {'changelog': '"+escapeJs(__c.SmartStringFormatter("",(Object)(_changelog)))+"', 'callerID' : '"+escapeJs(__c.SmartStringFormatter("",(Object)(_appname)))+"','version': '"+escapeJs(__c.SmartStringFormatter("",_app.Get((Object)("version"))))+"'});\n"+"                      });");
_ws.Eval(("$(\"#"+escapeJs(__c.SmartStringFormatter("",(Object)(_appname.toLowerCase())))+_event),(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
 }
};
// The scripts are loaded after the cards and handlers are queued, and the final Flush sends the
// bindings and script loads together.
_ws.Eval("$.getScript(\"../plugins/sweetalert/sweetalert.min.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Eval("$.getScript(\"../js/pages/ui/tooltips-popovers.js\")",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) __c.Null));
_ws.Flush();
return "";
}
/**
 * Appends an "available updates" heading and a green-headed card for each name in
 * _functions._appupdates. When that list is empty nothing is appended. The card markup matches the
 * store cards apart from the header colour.
 */
public String  _buildupdates() throws Exception{
String _a = "";
anywheresoftware.b4a.objects.collections.Map _app = null;
String _appname = "";
String _ecreator = "";
String _description = "";
String[] _tags = null;
String _tagstring = "";
int _i = 0;
int _downloads = 0;
String _version = "";
int _logo = 0;
_a = "";
_app = new anywheresoftware.b4a.objects.collections.Map();
_appname = "";
_ecreator = "";
_description = "";
_tagstring = "";
_downloads = 0;
_version = "";
_logo = 0;
// The section is written only when at least one update exists; the closing tags at the end of this
// block belong to it, so an empty list leaves _sb untouched.
if (_functions._appupdates.getSize()>0) { 
_sb.Append(("<h3>"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_lang._get ("AvailableUpdates")))+"</h3>"));
_sb.Append(("<div class=\"flexbox-list apps\">"));
_a = "";
{
final anywheresoftware.b4a.BA.IterableList group7 = _functions._appupdates;
final int groupLen7 = group7.getSize()
;int index7 = 0;
;
for (; index7 < groupLen7;index7++){
_a = BA.ObjectToString(group7.Get(index7));
// Each update name must be a key in _applist, since the card data comes from that entry.
_app = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _applist.Get((Object)(_a)));
_appname = BA.ObjectToString(_app.Get((Object)("name")));
_ecreator = BA.ObjectToString(_app.Get((Object)("creator")));
_description = BA.ObjectToString(_app.Get((Object)("description")));
_tags = __c.Regex.Split(",",BA.ObjectToString(_app.Get((Object)("tags"))));
if (_tags.length>0 && __c.Not(_tags[(int) (0)].equals("null"))) { 
_tagstring = "<b>Tags:</b> ";
{
final int step23 = 1;
final int limit23 = (int) (_tags.length-1);
for (_i = (int) (0) ; (step23 > 0 && _i <= limit23) || (step23 < 0 && _i >= limit23); _i = ((int)(0 + _i + step23)) ) {
_tagstring = _tagstring+_tags[_i]+", ";
 }
};
_tagstring = _tagstring.substring((int) (0),(int) (_tagstring.length()-2));
 };
_downloads = (int)(BA.ObjectToNumber(_app.Get((Object)("downloads"))));
_version = BA.ObjectToString(_app.Get((Object)("version")));
_logo = 0;
if (_app.ContainsKey((Object)("icon"))) { 
_logo = (int)(BA.ObjectToNumber(_app.Get((Object)("icon"))));
 }else {
_logo = (int) (6);
 };
_sb.Append(("\n"+"\t\t<div class=\"list-item \">\n"+"\t\t<div class=\"card app\" data-toggle=\"tooltip\" data-placement=\"top\" title=\""+__c.SmartStringFormatter("",(Object)(_downloads))+" downloads\" id=\""+escapeHtml(__c.SmartStringFormatter("",(Object)(_appname.toLowerCase())))+"\">\t\n"+"\t\t    <div class=\"header bg-green\">\n"+"\t\t        <h2>\n"+"\t\t        "+escapeHtml(__c.SmartStringFormatter("",(Object)(_appname)))+"\n"+"\t\t        </h2>\n"+"\t\t        <ul class=\"header-dropdown m-r--5\">\n"+"\t\t            <li class=\"dropdown\">\n"+"\t\t                v"+escapeHtml(__c.SmartStringFormatter("",(Object)(_version)))+"\n"+"\t\t            </li>\n"+"\t\t        </ul>\n"+"\t\t    </div>\n"+"\t\t    <div class=\"body\">\n"+"\t\t\t <div class=\"media\">\n"+"                <div class=\"media-left media-top\">\n"+"                    <a href=\"javascript:void(0);\">\n"+"                        <img class=\"media-object\" src=\"https://icons.example/icons/"+__c.SmartStringFormatter("",(Object)(_logo))+"\" width=\"100\" height=100\">\n"+"                    </a>\n"+"                </div>\n"+"                <div class=\"media-body\">\n"+"                    "+escapeHtml(__c.SmartStringFormatter("",(Object)(_description)))+"\n"+"                </div>\n"+"            </div>\n"+"\t\t       <div class=\"footer text-center\">\n"+"\t\t            "+__c.SmartStringFormatter("",(Object)(_lang._get ("CreatedBy")))+" <strong>"+escapeHtml(__c.SmartStringFormatter("",(Object)(_ecreator)))+"</strong> \n"+"\t\t        </div>\n"+"\t\t\t  </div>\n"+"\t\t\t   \n"+"\t\t    </div>\n"+"\t\t</div>\n"+"\t\t"));
_ws.Flush();
 }
};
// Closes the update list, and the line breaks add space before the store list that _buildlist
// appends next.
_sb.Append("</div></div></div><br><br><br><br><br>");
 };
return "";
}
/**
 * Builds the download prompt by putting the clicked app name into the translated "DownloadMessage"
 * text, then asks the page to show it with the name and the No/Download button labels.
 */
public String  _card_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
String _m = "";
_m = _lang._get ("DownloadMessage").replace("%app%",BA.ObjectToString(_params.Get((Object)("callerID"))));
_ws.RunFunction("genDownloadMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_m),_params.Get((Object)("callerID")),_lang._get ("No"),_lang._get ("Download")}));
return "";
}
/**
 * Replaces the websocket, element handles, map and buffer with new objects; called from
 * innerInitialize, so it runs before _initialize sets up _applist.
 */
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_appsstore = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_search = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_version = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_link = "";
_applist = new anywheresoftware.b4a.objects.collections.Map();
_headline = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_storecontent = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
return "";
}
public void  _download_app(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// The state machine starts at once and runs until its first wait; this method returns at that
// point, not when the download is done.
ResumableSub_download_app rsub = new ResumableSub_download_app(this,_params);rsub.resume(ba, null);
}
// state machine of the resumable sub; each state runs until the next Wait For
public static class ResumableSub_download_app extends BA.ResumableSub {
/**
 * Holds the owner instance, to reach its websocket and modules, and the browser params whose "app"
 * entry names the app to fetch.
 */
public ResumableSub_download_app(de.lannefen.webappstore parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webappstore parent;
anywheresoftware.b4a.objects.collections.Map _params;
String _target = "";
boolean _error = false;
de.lannefen.httpjob _jar = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
boolean _finish = false;

@Override
public void resume(BA _ba, Object[] result) throws Exception{

        while (true) {
        try {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
// catchState 35 covers the whole body, so any exception outside the inner write block ends in the
// generic error dialog at state 35.
this.state = 36;
this.catchState = 35;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 35;
_target = BA.ObjectToString(_params.Get((Object)("app")));
// The name is checked before any network or file work; a name whose jar would fall outside Apps,
// such as "../x", gets the error dialog and the machine stops without waiting.
if (!isInsideFolder(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target)) {
parent._logger._write("Invalid app name: "+_target);
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get ("Error")),(Object)(parent._lang._get ("ErrorDownload"))}));
parent._ws.Flush();
this.state = -1;
return;
}
parent._ws.RunFunction("showMessageNoButton",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get ("Downloading").replace("%app%",_target)),(Object)(parent._lang._get ("PleaseWait")),(Object)("info")}));
_error = parent.__c.False;
_jar = new de.lannefen.httpjob();
_jar._initialize(_ba,"download",parent);
// POSTs with a null body to the downloadApp request; the WaitFor for jobdone resumes the machine
// in state 37 with the finished job in result[0].
_jar._poststring((""+parent._link+"?type=downloadApp&name="+_target+""),BA.ObjectToString(parent.__c.Null));
parent.__c.WaitFor("jobdone", _ba, this, (Object)(_jar));
this.state = 37;
return;
case 37:
this.state = 4;
_jar = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 4:
this.state = 15;
// On success the file is written inside its own try (catchState 11); on failure state 14 only logs
// and flags the error.
if (_jar._success) { 
this.state = 6;
}else {
this.state = 14;
}if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 12;
this.catchState = 11;
this.state = 9;
if (true) break;

case 9:
this.state = 12;
this.catchState = 11;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// Opens Apps/<name>.jar with append false, so an existing jar is overwritten, and Copy2 streams
// the response body into it.
_out = parent.__c.File.OpenOutput(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar",parent.__c.False);
parent.__c.File.Copy2((java.io.InputStream)(_jar._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
 if (true) break;

case 11:
this.state = 12;
// Write errors are handled here, and catchState goes back to 35 so later steps are again covered
// by the outer handler.
this.catchState = 35;
parent._logger._write("Could not create "+_target+".jar please check write permissions. Exception: ");
parent._logger._write(parent.__c.LastException(_ba).getObject());
_error = parent.__c.True;
 if (true) break;
if (true) break;

case 12:
this.state = 15;
this.catchState = 35;
;
 if (true) break;

case 14:
this.state = 15;
parent._logger._write("Could not download "+_target+".jar");
_error = parent.__c.True;
 if (true) break;

case 15:
this.state = 16;
// The job is released on both the success and failure paths, after the response stream has been
// copied.
_jar._release();
if (true) break;

case 16:
this.state = 33;
if (_error) { 
this.state = 18;
}else {
this.state = 32;
}if (true) break;

case 18:
this.state = 19;
parent._logger._write(((_target)+" download failed!"));
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get ("Error")),(Object)(parent._lang._get ("ErrorDownload"))}));
if (true) break;

case 19:
this.state = 24;
// After a failure, any .ax and .jar files left for this name in Apps are deleted so no partial
// download remains.
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".ax")) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 24;
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".ax");
 if (true) break;

case 24:
this.state = 25;
;
if (true) break;

case 25:
this.state = 30;
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar")) { 
this.state = 27;
}if (true) break;

case 27:
this.state = 30;
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar");
 if (true) break;

case 30:
this.state = 33;
parent._ws.Flush();
// The failure path ends here: checkapps, the list reload and the success dialog below are not
// reached.
if (true) return ;
 if (true) break;

case 32:
this.state = 33;
parent._logger._write(_target+" downloaded!");
 if (true) break;

case 33:
this.state = 36;
;
// On success the machine waits for _main._checkapps to complete before reloading the list; the
// boolean it returns is kept in _finish.
parent.__c.WaitFor("complete", _ba, this, (Object)(parent._main._checkapps()));
this.state = 38;
return;
case 38:
this.state = 36;
_finish = (Boolean) result[0];
;
// Reloads the store so it reflects the new install, and the search box is cleared because the
// rebuilt list is unfiltered.
parent._getapps();
parent._ws.RunFunction("genDownloadSuccessMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get ("DownloadSuccess").replace("%app%",_target)),(Object)(_target),(Object)(parent._lang._get ("MyApps")),(Object)(parent._lang._get ("OK")),(Object)(parent._lang._get ("MyApps")),(Object)(parent._lang._get ("Whoop"))}));
parent._search.SetVal("");
parent._ws.Flush();
 if (true) break;

case 35:
this.state = 36;
this.catchState = 0;
// Reached for any exception not caught by the inner write block; it logs at critical level and
// shows the error dialog.
parent._logger._writecritical("There was an error while downloading, please try again:"+parent.__c.CRLF+BA.ObjectToString(parent.__c.LastException(_ba)));
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get ("Error")),(Object)(parent._lang._get ("ErrorDownload"))}));
 if (true) break;

case 36:
this.state = -1;
this.catchState = 0;
;
if (true) break;
}
        } catch (Exception e) {
            // With catchState 0 there is no handler, so the exception propagates; otherwise the
            // machine jumps to the handler state and stores the exception for LastException.
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            _ba.setLastException(e);
        }
}
}
}
/**
 * Empty; the finished job is taken inside the resumable subs through their WaitFor on jobdone.
 */
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
/**
 * Empty; the boolean results of complete events are read inside the resumable subs through
 * WaitFor.
 */
public void  _complete(boolean _finish) throws Exception{
}
/**
 * Returns a wrapper so callers can wait for completion; the machine finishes with True on every
 * path, including a failed request or parse error.
 */
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _getapps() throws Exception{
ResumableSub_getApps rsub = new ResumableSub_getApps(this);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_getApps extends BA.ResumableSub {
public ResumableSub_getApps(de.lannefen.webappstore parent) {
this.parent = parent;
}
de.lannefen.webappstore parent;
boolean _resp = false;
de.lannefen.httpjob _j = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.List _root = null;
anywheresoftware.b4a.objects.collections.Map _colroot = null;
String _name = "";
anywheresoftware.b4a.BA.IterableList group10;
int index10;
int groupLen10;

@Override
public void resume(BA _ba, Object[] result) throws Exception{

        while (true) {
        try {
            switch (state) {
                case -1:
{
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);return;}
case 0:
this.state = 1;
// The list is cleared before any waiting, so while the refresh runs _search_keyup sees an empty
// map and does nothing.
parent._applist.Clear();
// Waits for _functions._updates to complete before requesting the list; its boolean result is kept
// but does not change the flow.
parent.__c.WaitFor("complete", _ba, this, (Object)(parent._functions._updates()));
this.state = 27;
return;
case 27:
this.state = 1;
_resp = (Boolean) result[0];
;
if (true) break;

case 1:
this.state = 6;
if (parent._main._verbose) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
parent._logger._write("downloading applist from server");
 if (true) break;

case 6:
this.state = 7;
_j = new de.lannefen.httpjob();
_j._initialize(_ba,"getAppList",parent);
// POSTs with a null body to the getAppList request and resumes in state 28 with the finished job.
_j._poststring((""+parent._link+"?type=getAppList"),BA.ObjectToString(parent.__c.Null));
parent.__c.WaitFor("jobdone", _ba, this, (Object)(_j));
this.state = 28;
return;
case 28:
this.state = 7;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 7:
this.state = 26;
// catchState 25 covers parsing and rendering, so a malformed response shows the error note instead
// of stopping the page.
this.catchState = 25;
this.state = 9;
if (true) break;

case 9:
this.state = 10;
this.catchState = 25;
if (true) break;

case 10:
this.state = 23;
if ((_j._jobname).equals("getAppList")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
if (true) break;

case 13:
this.state = 22;
if (_j._success) { 
this.state = 15;
}else {
this.state = 21;
}if (true) break;

case 15:
this.state = 16;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j._getstring());
_root = new anywheresoftware.b4a.objects.collections.List();
// The response must be a JSON array of objects; NextArray throws otherwise, which leads to state
// 25.
_root = _parser.NextArray();
if (true) break;

case 16:
this.state = 19;
_colroot = new anywheresoftware.b4a.objects.collections.Map();
group10 = _root;
index10 = 0;
groupLen10 = group10.getSize();
this.state = 29;
if (true) break;

case 18:
this.state = 30;
_name = BA.ObjectToString(_colroot.Get((Object)("name")));
// Entries are keyed by their "name" value, so a later entry with the same name replaces an earlier
// one.
parent._applist.Put((Object)(_name),_colroot.getObject());
 if (true) break;
if (true) break;

case 29:
this.state = 19;
// States 29, 18 and 30 form the loop over the parsed array: 29 tests the index and wraps the next
// element, 18 stores it, and 30 advances the index.
if (index10 < groupLen10) {
this.state = 18;
_colroot = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group10.Get(index10));}
if (true) break;

case 30:
this.state = 29;
index10++;
if (true) break;
if (true) break;

case 19:
this.state = 22;
_j._release();
// Renders the full unfiltered list once all entries are stored.
parent._buildlist("");
 if (true) break;

case 21:
this.state = 22;
parent._logger._write(("request failed:"+parent.__c.CRLF+_j._errormessage));
// A failed request replaces the store content with the translated error note instead of the
// loading text.
parent._storecontent.SetHtml(("<div class=\"col-md-12 \">\n\t<h3 style=\"text-align:center\">"+parent.__c.SmartStringFormatter("",(Object)(parent._lang._get ("ErrorNote")))+"</h3>\n\t<br>\n\t</div>"));
 if (true) break;

case 22:
this.state = 23;
;
 if (true) break;

case 23:
this.state = 26;
;
 if (true) break;

case 25:
this.state = 26;
this.catchState = 0;
// Parse or render errors are written with Log, not the logger module, before the error note is
// shown.
parent.__c.Log("Could not download Applist");
parent.__c.Log(BA.ObjectToString(parent.__c.LastException(_ba)));
parent._storecontent.SetHtml(("<div class=\"col-md-12 \">\n\t<h3 style=\"text-align:center\">"+parent.__c.SmartStringFormatter("",(Object)(parent._lang._get ("ErrorNote")))+"</h3>\n\t<br>\n\t</div>"));
 if (true) break;

case 26:
this.state = -1;
this.catchState = 0;
;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,parent.__c.True);return;
}
        } catch (Exception e) {
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            _ba.setLastException(e);
        }
}
}
}
/**
 * Runs innerInitialize first, because it replaces _applist with a new map that must then be
 * initialized here before getApps can clear and fill it.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_applist.Initialize();
_link = _main._cloudserver+"/app";
return "";
}
/**
 * Rebuilds the list when the search text is longer than two characters or empty; e.g. "we" leaves
 * the list as it is, "wea" filters it, and clearing the box shows every app. Nothing happens while
 * _applist is empty.
 */
public String  _search_keyup(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4j.object.WebSocket.SimpleFuture _search = null;
String _a = "";
_a = "";
if (_applist.getSize()>0) { 
// The value is requested from the browser by id, and the future's getValue returns it; the local
// _search hides the field of the same name.
_search = _ws.GetElementById("search").GetVal();
_a = BA.ObjectToString(_search.getValue());
if (_a.length()>2) { 
_buildlist(BA.ObjectToString(_search.getValue()));};
if (_a.length()==0) { 
_buildlist("");};
 };
return "";
}
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Passes the browser's "value" entry on to _functions._savethemecolor unchanged.
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
return "";
}
public void  _udpatelist_click(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Waits for _functions._updates, then queues getApps with CallSubDelayed, so the reload runs later
// from the message queue rather than inside this sub.
ResumableSub_udpatelist_click rsub = new ResumableSub_udpatelist_click(this,_params);rsub.resume(ba, null);
}
public static class ResumableSub_udpatelist_click extends BA.ResumableSub {
public ResumableSub_udpatelist_click(de.lannefen.webappstore parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webappstore parent;
anywheresoftware.b4a.objects.collections.Map _params;
boolean _success = false;

@Override
public void resume(BA _ba, Object[] result) throws Exception{

        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = -1;
parent.__c.WaitFor("complete", _ba, this, (Object)(parent._functions._updates()));
this.state = 1;
return;
case 1:
this.state = -1;
_success = (Boolean) result[0];
;
parent.__c.CallSubDelayed(_ba,parent,"getApps");
if (true) break;

            }
        }
    }
}
public void  _update_app(final anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
ResumableSub_update_app rsub = new ResumableSub_update_app(this,_params);rsub.resume(ba, null);
}
public static class ResumableSub_update_app extends BA.ResumableSub {
public ResumableSub_update_app(de.lannefen.webappstore parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webappstore parent;
anywheresoftware.b4a.objects.collections.Map _params;
String _target = "";
boolean _error = false;
de.lannefen.httpjob _jar = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
boolean _success = false;
boolean _finish = false;

@Override
public void resume(BA _ba, Object[] result) throws Exception{

        while (true) {
        try {
            // Unlike download_app there is no outer handler: catchState is 0 outside the write
            // block, so any other exception propagates.
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
_target = BA.ObjectToString(_params.Get((Object)("app")));
// The same path check as in download_app; an invalid name ends the machine before any file is
// touched.
if (!isInsideFolder(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target)) {
parent._logger._write("Invalid app name: "+_target);
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get ("Error")),(Object)(parent._lang._get ("ErrorDownload"))}));
parent._ws.Flush();
this.state = -1;
return;
}
_error = parent.__c.False;
_jar = new de.lannefen.httpjob();
parent._ws.RunFunction("showMessageNoButton",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get ("Updating").replace("%app%",_target)),(Object)(parent._lang._get ("PleaseWait")),(Object)("info")}));
if (true) break;

case 1:
this.state = 6;
// The existing jar is deleted before the download starts, so after any failure below this app has
// no jar in Apps.
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar");
 if (true) break;

case 6:
this.state = 7;
// Pauses 2000 ms before the download request and resumes in state 31.
parent.__c.Sleep(_ba,this,(int) (2000));
this.state = 31;
return;
case 31:
this.state = 7;
;
_jar._initialize(_ba,"download",parent);
_jar._poststring((""+parent._link+"?type=downloadApp&name="+_target+""),BA.ObjectToString(parent.__c.Null));
parent.__c.WaitFor("jobdone", _ba, this, (Object)(_jar));
this.state = 32;
return;
case 32:
this.state = 7;
_jar = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 7:
this.state = 18;
if (_jar._success) { 
this.state = 9;
}else {
this.state = 17;
}if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
this.state = 15;
this.catchState = 14;
this.state = 12;
if (true) break;

case 12:
this.state = 15;
this.catchState = 14;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// Writes the new jar over Apps/<name>.jar with append false, streaming the response body.
_out = parent.__c.File.OpenOutput(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar",parent.__c.False);
parent.__c.File.Copy2((java.io.InputStream)(_jar._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
 if (true) break;

case 14:
this.state = 15;
this.catchState = 0;
// Write errors are logged at critical level with the exception text, and the error flag sends the
// machine to the failure path.
parent._logger._writecritical(("Could not create "+_target+".jar please check write permissions:"+parent.__c.CRLF+("        ")+BA.ObjectToString(parent.__c.LastException(_ba))+""));
_error = parent.__c.True;
 if (true) break;
if (true) break;

case 15:
this.state = 18;
this.catchState = 0;
;
 if (true) break;

case 17:
this.state = 18;
parent._logger._write("Could not download "+_target+".jar");
_error = parent.__c.True;
 if (true) break;

case 18:
this.state = 19;
_jar._release();
if (true) break;

case 19:
this.state = 30;
if (_error) { 
this.state = 21;
}else {
this.state = 29;
}if (true) break;

case 21:
this.state = 22;
parent._logger._write(((_target)+" download failed!"));
parent._ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get ("Error")),(Object)(parent._lang._get ("ErrorDownload"))}));
if (true) break;

case 22:
this.state = 27;
// On failure any jar written for this name is deleted again, so no partial file remains.
if (parent.__c.File.Exists(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar")) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 27;
parent.__c.File.Delete(parent.__c.File.Combine(parent.__c.File.getDirApp(),"Apps"),_target+".jar");
 if (true) break;

case 27:
this.state = 30;
 if (true) break;

case 29:
this.state = 30;
parent._logger._write(_target+" downloaded!");
// On success it waits for _functions._updates before showing the success dialog.
parent.__c.WaitFor("complete", _ba, this, (Object)(parent._functions._updates()));
this.state = 33;
return;
case 33:
this.state = 30;
_success = (Boolean) result[0];
;
parent._ws.RunFunction("swal",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Whoop!"),(Object)(parent._lang._get ("UpdateSuccess").replace("%app%",_target)),(Object)("success")}));
 if (true) break;

case 30:
this.state = -1;
;
// Both success and failure reach this state, so checkapps, the list reload and clearing the search
// box always run after an update attempt.
parent.__c.WaitFor("complete", _ba, this, (Object)(parent._main._checkapps()));
this.state = 34;
return;
case 34:
this.state = -1;
_finish = (Boolean) result[0];
;
parent._getapps();
parent._search.SetVal("");
parent._ws.Flush();
if (true) break;

            }
        } catch (Exception e) {
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            _ba.setLastException(e);
        }
        }
    }
}
public String  _update_click(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
String _m = "";
// Fills %app% and %version% in the translated prompt from the values the update card passed.
_m = _lang._get ("UpdateMessage").replace("%app%",BA.ObjectToString(_params.Get((Object)("callerID")))).replace("%version%",BA.ObjectToString(_params.Get((Object)("version"))));
// A changelog equal to the text "null" is treated as missing; otherwise it is appended below the
// prompt after a "Changelog:" line.
if (BA.ObjectToString(_params.Get((Object)("changelog"))).equals("null")) { 
_ws.RunFunction("genUpdateMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_m),_params.Get((Object)("callerID")),_lang._get ("No"),_lang._get ("Update")}));
 }else {
_ws.RunFunction("genUpdateMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_m+__c.CRLF+__c.CRLF+"Changelog:"+__c.CRLF+BA.ObjectToString(_params.Get((Object)("changelog")))),_params.Get((Object)("callerID")),_lang._get ("No"),_lang._get ("Update")}));
 };
return "";
}
/**
 * Stores the new session and resets the buffer and content, then stops early with a dialog when
 * offline or when the matrix connection is down. Only when both checks pass does it show the
 * loading text and start getApps, without waiting for it.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _session) throws Exception{
_ws = _session;
_sb.Initialize();
_storecontent.SetHtml("");
_functions._checkcritical(_ws);
if (_functions._offlinemode) { 
// The dialog gets title, body, button label and the settings page link, and the return below keeps
// the store from loading.
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_lang._get ("Offline")),(Object)(_lang._get ("OfflineNote")),(Object)(_lang._get ("GoOnline")),(Object)("/pages/hostsettings.html#matrixconnection")}));
_ws.GetElementById("title").SetHtml(("LANNEFEN <small>"+__c.SmartStringFormatter("",(Object)(_lang._get ("Offline")))+"</small>"));
_ws.Flush();
if (true) return "";
 };
if (__c.Not(_matrix._isconnected)) { 
_ws.RunFunction("ShowMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_lang._get ("NotConnected")),(Object)(_lang._get ("NotConnectedBody")),(Object)(_lang._get ("Settings")),(Object)("/pages/hostsettings.html#matrixconnection")}));
_ws.Flush();
if (true) return "";
 };
_storecontent.SetHtml(("<div class=\"col-md-12 \">\n\t<h3 style=\"text-align:center\">"+__c.SmartStringFormatter("",(Object)(_lang._get ("Loading")))+"</h3>\n\t<br>\n\t</div>"));
_getapps();
return "";
}
public String  _websocket_disconnected() throws Exception{
// Closes the stored session; a later connect replaces _ws with the new session.
_ws.Close();
return "";
}
/**
 * Only records the sender and always returns SubNotFound, so no sub is dispatched through this
 * method.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
