/*
 * Serves a browser page, over a websocket, that lists community animations from the cloud server
 * and previews one on the matrix. On connect it resets paging, fills header elements and starts
 * getIconList. That sub shows a spinner, posts the search filter as JSON, stores the numerically
 * sorted reply in _iconmap and calls _buildpage. _buildpage renders one page of at most ten cards
 * plus page links from the shared fields _iconmap, _totalicons, _pagecount and _currentpage. The
 * paging, search and preview subs react to browser events by changing that state and rendering
 * again, and _iconmap must be initialized (done on connect) before _buildpage runs.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.WebSocket;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class webanimations extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Sub lookup table shared by all instances; the first instance fills it through loadHtSubs and
     * later instances reuse it.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * Creates the BA only once per instance, but resets the class globals on every call, so
     * re-initializing discards the ws, map and paging state.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (this.ba == null) {
            this.ba = new StandardBA("de.lannefen", "de.lannefen.webanimations", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", webanimations.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

	public anywheresoftware.b4a.keywords.Common __c = null;
	public anywheresoftware.b4j.object.WebSocket _ws = null;
	public anywheresoftware.b4j.object.WebSocket.JQueryElement _content = null;
	public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
	public anywheresoftware.b4j.object.WebSocket.JQueryElement _search = null;
	public anywheresoftware.b4a.objects.Timer _icontimer = null;
	public anywheresoftware.b4a.objects.collections.List _iconlist = null;
	public int _animcount = 0;
	public short[] _icon = null;
	public boolean _isanimated = false;
	/**
	 * Entry count of the last fetched map, shown in the page heading.
	 */
	public int _totalicons = 0;
	/**
	 * Zero-based index of the shown page; page p starts at entry p*10.
	 */
	public int _currentpage = 0;
	/**
	 * Highest page index, computed as the truncated quotient of _totalicons by 10. For example, 25
	 * entries give 2, and pages 0, 1 and 2 hold 10, 10 and 5 cards.
	 */
	public int _pagecount = 0;
	/**
	 * Fetched animations after sorting: each key fixes the order and each value is the text shown
	 * on the card, used in the image path and sent back as the preview id.
	 */
	public anywheresoftware.b4a.objects.collections.Map _iconmap = null;
	public b4j.example.dateutils _dateutils = null;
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
 * Starts the resumable preview; control returns here at the first wait, and the rest runs when the
 * awaited event resumes it.
 */
public void  _animation_preview(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
ResumableSub_animation_preview rsub = new ResumableSub_animation_preview(this,_params);
rsub.resume(ba, null);
}
    public static class ResumableSub_animation_preview extends BA.ResumableSub {
        public ResumableSub_animation_preview(webanimations parent,anywheresoftware.b4a.objects.collections.Map _params) {
            this.parent = parent;
            this._params = _params;
        }
        webanimations parent;
        anywheresoftware.b4a.objects.collections.Map _params;
        /**
         * Receives the Boolean that the animation download yields when its wait completes.
         */
        boolean _returnicon = false;

        @Override
        public void resume(final BA ba, final Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        // dim the matrix first and wait until that is done
                        this.state = 1;
                        parent.__c.WaitFor("complete", ba, this, (Object)(parent._matrix._dimdown()));
                        // The pending wait resumes in case 5, which forwards to the blocked check
                        // in case 1.
                        this.state = 5;
                        return;
                    case 1:
                        this.state = 4;
                        // If the matrix is reported blocked, case 3 shows a red notification and
                        // returns without a pending wait, so nothing further runs.
                        if (parent._functions._dontproceed()) { 
                            this.state = 3;
                        }
                        break;
                    case 3:
                        this.state = 4;
                        parent._ws.RunFunction("showNotification",Common.ArrayToList(new Object[]{(Object)("bg-red"),(Object)("Cannot preview icon because Matrix is blocked"),(Object)("top"),(Object)("center"),(Object)("animated bounceIn"),(Object)("animated bounceOut")}));
                        return;
                    case 4:
                        this.state = -1;
                        // Stops the other output sources, disables the icon timer, pauses the main
                        // loop and clears the matrix before the previewed animation is fetched.
                        parent._drawing._stop();
                        parent._animationhandler._stop();
                        parent._icontimer.setEnabled(parent.__c.False);
                        parent._main._pause(parent.__c.True);
                        parent._matrix._clear();
                        parent._ws.RunFunction("showNotification",Common.ArrayToList(new Object[]{(Object)("bg-amber"),(Object)("Preview Animation "+BA.ObjectToString(_params.Get((Object)("id")))),(Object)("top"),(Object)("center"),(Object)("animated bounceIn"),(Object)("animated bounceOut")}));
                        parent.__c.WaitFor("complete", ba, this, (Object)(parent._icondownloader._getanimation(BA.ObjectToString(_params.Get((Object)("id"))),(int) (5),(int) (100))));
                        this.state = 6;
                        return;
                    case 5:
                        this.state = 1;
                        break;
                    case 6:
                        this.state = -1;
                        this._returnicon = (Boolean) result[0];
                        break;
                    default:
                        break;
                }
            }
        }
    }
public void  _complete() throws Exception{
}
    public String  _buildpage() throws Exception{
int _start = 0;
int _end = 0;
String _id = "";
int _febz = 0;
int _i = 0;
// Re-initializing the shared builder clears whatever the previous render or fetch left in it.
_sb.Initialize();
_sb.Append("<H3> "+__c.SmartStringFormatter("",(Object)(_totalicons))+" Community Animations</H3>");
_sb.Append(("<div class=\"flexbox-list animations\">"));
_febz = (int) (0);
// Example: page 2 of 25 entries starts at index 20, and the loop runs to _end inclusive.
_start = (int) (_currentpage*10);
_end = _iconmap.getSize();
// at most 10 animations per page
{
final int step22 = 1;
final int limit22 = _end;
for (_i = _start ; (step22 > 0 && _i <= limit22) || (step22 < 0 && _i >= limit22) ; _i = ((int)(0 + _i + step22))  ) {
// The loop bound equals the size, so this break stops before GetKeyAt is asked for an index past
// the last entry.
if (_i==_iconmap.getSize()) { 
if (true) break;
};
_id = BA.ObjectToString(_iconmap.GetKeyAt(_i));
_febz = (int) (_febz+1);
// _febz counts the cards added; when it reaches 11, ten cards are already on the page.
if ((_febz==11)) { 
if (true) break;};
final String _nametext = __c.SmartStringFormatter("",_iconmap.Get((Object)(_id)));
// The onclick value is HTML-decoded by the browser before the JavaScript runs, so the name is
// escaped for the JS string first and for HTML second.
final String _namehtml = escapeHtml(_nametext);
final String _namejs = escapeHtml(escapeJs(_nametext));
_sb.Append(("\n\t\t\t<div class=\"list-item icon\" title=\" "+_namehtml+"\">\n\n\t\t\t<div class=\"card\">\n\t\t\t\t\n\t\t\t    <div class=\"header bg-blue-grey\">\t\t     \n\t\t\t            "+_namehtml+"  \n\t\t\t    </div>\n\t\t\t    <div class=\"body\">\n\t\t\t\t<div class=\"card-block text-center\" onclick=\"lannefen_raiseEvent('animation_preview', {'id' : '"+_namejs+"'});\">\n\t\t\t\t\n\t\t\t        <img src=\"https://animations-host.example/animations/"+_namehtml+"\" alt=\"Animation "+_namehtml+"\" style='height: 100%; width: 100%; object-fit: contain' class=\"icon\"> \n\t\t\t\t\t</div>\n\t\t\t\t  </div>\n\t\t\n\t\t\t\t\n\t\t\t    </div>\n\t\t\t</div>\n\t\t"));
 }
};
_sb.Append("</div>");
_sb.Append(("<div class=\"pagination\">"));
// The prev and next links send page 0, but their handlers ignore the parameter and step from
// _currentpage.
_sb.Append(("<a href=\"javascript: lannefen_raiseEvent(\'prev_page\', {\'page\' : \'0\'});\">&laquo;</a>"));
{
final int step36 = 1;
final int limit36 = _pagecount;
// Emits links for indexes 0 through _pagecount inclusive, labelled one higher, and marks the
// current one active.
for (_i = (int) (0) ; (step36 > 0 && _i <= limit36) || (step36 < 0 && _i >= limit36) ; _i = ((int)(0 + _i + step36))  ) {
if ((_i==_currentpage)) { 
_sb.Append("<a href=\"javascript: lannefen_raiseEvent(\'show_page\', {\'page\' : \'"+__c.SmartStringFormatter("",(Object)(_i))+"\'});\" class=\"active\">"+__c.SmartStringFormatter("",(Object)(_i+1))+"</a>");
 }else {
_sb.Append("<a href=\"javascript: lannefen_raiseEvent(\'show_page\', {\'page\' : \'"+__c.SmartStringFormatter("",(Object)(_i))+"\'});\">"+__c.SmartStringFormatter("",(Object)(_i+1))+"</a>");
 };
 }
};
_sb.Append(("<a href=\"javascript: lannefen_raiseEvent(\'next_page\', {\'page\' : \'0\'});\">&raquo;</a>"));
_sb.Append(("</div>"));
// The HTML is placed in the content element and reaches the browser only after Flush.
_content.SetHtml(BA.ObjectToString(_sb));
_ws.Flush();
return "";
}
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_content = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_search = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_icontimer = new anywheresoftware.b4a.objects.Timer();
_iconlist = new anywheresoftware.b4a.objects.collections.List();
_animcount = 0;
_icon = new short[(int) (0)];
_isanimated = false;
_totalicons = 0;
_currentpage = 0;
_pagecount = 0;
// The map is created here but initialized only in _websocket_connected.
_iconmap = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
public void  _geticonlist(String _filter) throws Exception{
ResumableSub_getIconList rsub = new ResumableSub_getIconList(this,_filter);
rsub.resume(ba, null);
}
public static class ResumableSub_getIconList extends BA.ResumableSub {
public ResumableSub_getIconList(webanimations parent,String _filter) {
this.parent = parent;
this._filter = _filter;
}
webanimations parent;
String _filter;
httpjob _j = null;
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _m = null;

@Override
public void resume(final BA ba, final Object[] result) throws Exception {

    while (true) {
        try {
        switch (state) {
            case -1:
                return;
            case 0:
                this.state = 1;
                if (true) break;
            case 1:
                // errors from here on are handled in state 9
                this.state = 10;
                // From here on, exceptions jump to state 9 through the catch block at the bottom
                // of the loop.
                this.catchState = 9;
                this.state = 3;
                if (true) break;
            case 3:
                this.state = 4;
                this.catchState = 9;
// The spinner is flushed before the request so the user sees it while the job is pending.
parent._content.SetHtml(("\n        <div class=\"loader inner-div\">\n          <div class=\"preloader pl-size-xl\">\n                                    <div class=\"spinner-layer pl-blue-grey\">\n                                        <div class=\"circle-clipper left\">\n                                            <div class=\"circle\"></div>\n                                        </div>\n                                        <div class=\"circle-clipper right\">\n                                            <div class=\"circle\"></div>\n                                        </div>\n\t\t\t\t\t\t\t\t\t\t\n                                    </div>\n\t\t\t\t\t\t\t\t\t\n                                </div>\n\t\t\t\t\t\t\t\t  <p>Please wait...</p>\n        </div>\t\t\t\n\t"));
parent._ws.Flush();
_j = new httpjob();
parent._sb.Initialize();
_j._initialize(ba,"getAnimationList",parent);
// Backslashes are doubled before quotes are escaped, so the added escapes are not escaped again.
// For example, a"b is sent as a\"b inside the JSON filter string.
_j._poststring(parent._main._cloudserver+"/animation","{\"all\":true,\"reqType\":\"getAnimationList\",\"filter\":\""+parent.__c.SmartStringFormatter("",(Object)(_filter)).replace("\\","\\\\").replace("\"","\\\"")+"\"}");
_j._getrequest().SetContentType("application/json");
// Resumes in state 11 with the finished job as result[0].
parent.__c.WaitFor("jobdone", ba, this, null);
this.state = 11;
return;
case 11:
this.state = 4;
_j = (httpjob) result[0];
if (true) break;

case 4:
this.state = 7;
// A failed job, or one with another name, skips parsing and ends through states 7 and 10, leaving
// the spinner in place.
if ((_j._jobname).equals("getAnimationList") && _j._success) { 
this.state = 6;
};
if (true) break;

case 6:
this.state = 7;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_j._getstring());
_m = new anywheresoftware.b4a.objects.collections.Map();
// The reply must be a JSON object; its keys become the map keys.
_m = _jp.NextObject();
// Sorts in place in descending key order, since the flag passed is False.
parent._sortmapkeys(_m,parent.__c.False);
parent._iconmap = _m;
parent._totalicons = _m.getSize();
parent._pagecount = (int) ((parent._totalicons / (double)10));
parent._buildpage();
 if (true) break;

case 7:
this.state = 10;
 if (true) break;

case 9:
this.state = 10;
this.catchState = 0;
// Reached for any exception in states 3 to 6; clearing catchState first lets an exception here
// propagate instead of looping.
parent._content.SetHtml("<h3>Error. Please Reload</h3>");
parent.__c.Log(BA.ObjectToString(parent.__c.LastException(ba)));
 if (true) break;

case 10:
this.state = -1;
this.catchState = 0;
if (true) break;

default:
if (true) break;
            }
        } 
        catch (Exception e) {
            // With no handler state set, the exception propagates. Otherwise the loop continues at
            // the handler, and LastException returns the stored error.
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
public void  _jobdone(httpjob _j) throws Exception{
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _next_page(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Clamped so that next never passes the highest page index.
_currentpage = (int) (__c.Min(_pagecount,_currentpage+1));
_buildpage();
return "";
}
public String  _prev_page(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Clamped so that prev never goes below page 0.
_currentpage = (int) (__c.Max(0,_currentpage-1));
_buildpage();
return "";
}
public String  _search_keyup(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4j.object.WebSocket.SimpleFuture _val = null;
String _text = "";
_val = _ws.GetElementById("search").GetVal();
_text = BA.ObjectToString(_val.getValue());
// A fetch starts only for more than one character or an empty box; a single character leaves the
// list unchanged. Either fetch resets to page 0.
if (_text.length()>1) { 
_currentpage = (int) (0);
_geticonlist(BA.ObjectToString(_val.getValue()));
 };
if (_text.length()==0) { 
_currentpage = (int) (0);
_geticonlist("");
 };
return "";
}
public String  _show_page(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Taken from the browser as is, with no range check against _pagecount.
_currentpage = (int) (BA.ObjectToNumber(_params.Get((Object)("page"))));
_buildpage();
return "";
}
// sorts the map in place by the numeric value of its keys
public String  _sortmapkeys(anywheresoftware.b4a.objects.collections.Map _m,boolean _ascending) throws Exception{
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4a.objects.collections.Map _ret = null;
int _i = 0;
int _index = 0;
int _key = 0;
String _value = "";
String _keys = "";
_lst = new anywheresoftware.b4a.objects.collections.List();
_lst.Initialize();
_ret = new anywheresoftware.b4a.objects.collections.Map();
_ret.Initialize();
{
final int step5 = 1;
final int limit5 = (int) (_m.getSize()-1);
for (_i = (int) (0) ; (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5) ; _i = ((int)(0 + _i + step5))  ) {
_lst.Add((Object)((int) (BA.ObjectToNumber(_m.GetKeyAt(_i)))));
 }
};
_lst.Sort(_ascending);
{
final int step8 = 1;
final int limit8 = (int) (_lst.getSize()-1);
for (_index = (int) (0) ; (step8 > 0 && _index <= limit8) || (step8 < 0 && _index >= limit8) ; _index = ((int)(0 + _index + step8))  ) {
_key = (int) (BA.ObjectToNumber(_lst.Get(_index)));
// The original map has string keys, so the int key is turned back into a string for the lookup.
_value = BA.ObjectToString(_m.Get((Object)(_tostr((Object)(_key)))));
_ret.Put((Object)(_key),(Object)(_value));
 }
};
// Refilling the same map object in sorted order relies on the Map keeping insertion order, which
// GetKeyAt in _buildpage depends on.
_m.Clear();
{
final anywheresoftware.b4a.BA.IterableList group16 = _ret.Keys();
final int groupLen16 = group16.getSize()
;int index16 = 0;
;
for (; index16 < groupLen16;index16++){
_keys = BA.ObjectToString(group16.Get(index16));
// _ret is keyed by int, so the string key is converted back to an int to fetch its value.
_m.Put((Object)(_keys),_ret.Get((Object)(_toint((Object)(_keys)))));
 }
};
return "";
}
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
String _theme = "";
_theme = BA.ObjectToString(_params.Get((Object)("value")));
// Passes the value the browser sent under "value" to the theme save, without checking it.
_functions._savethemecolor(_theme);
return "";
}
private static String escapeHtml(String s) {
if (s == null) return "";
// The ampersand is replaced first. Replacing it later would turn the entities added by the other
// replacements into "&amp;lt;" and the like.
return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
}
private static String escapeJs(String s) {
if (s == null) return "";
// Backslash goes first for the same reason as the ampersand in escapeHtml. U+2028 and U+2029 are
// escaped because some JavaScript engines treat them as line terminators inside string literals.
return s.replace("\\","\\\\").replace("'","\\'").replace("\"","\\\"").replace("\n","\\n").replace("\r","\\r").replace("\u2028","\\u2028").replace("\u2029","\\u2029");
}
public int  _toint(Object _i) throws Exception{
return (int) (BA.ObjectToNumber(_i));
}
public String  _tostr(Object _s) throws Exception{
return BA.ObjectToString(_s);
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _ws1) throws Exception{
// Every later sub talks to the browser through this stored socket.
_ws = _ws1;
// The map is initialized before anything can render, because _buildpage reads its size.
_iconmap.Initialize();
_currentpage = (int) (0);
_functions._checkcritical(_ws);
_ws.GetElementById("serverversion").SetText((""+__c.SmartStringFormatter("",(Object)(_main._version))+""));
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml(("LANNEFEN <small>"+__c.SmartStringFormatter("",(Object)(_lang._get("Offline")))+"</small>"));
 };
// Header updates are flushed before the list fetch replaces the content with the spinner.
_ws.Flush();
_geticonlist("");
return "";
}
public String  _websocket_disconnected() throws Exception{
// On disconnect, the icon timer is stopped, the main loop is unpaused and nextApp is queued on
// main.
_icontimer.setEnabled(__c.False);
_main._pause(__c.False);
__c.CallSubDelayed(ba,(Object)(main.getObject()),"nextApp");
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
	// Records the sender and returns SubNotFound, so no sub is dispatched through this delegate.
	BA.senderHolder.set(sender);
	return BA.SubDelegator.SubNotFound;
}
}
