/*
 * Serves a browser page that lists community icons over a websocket and lets the user preview one
 * on the matrix. getIconList posts a filter to the cloud server and receives a map of icon ids to
 * names. It sorts that map by numeric id, descending, and hands it to buildPage, which renders the
 * current page of 27 cards plus the pagination links. Search, paging and preview events from the
 * browser all work on the shared iconmap, currentpage, pagecount and StringBuilder.
 * websocket_connected must run first, because it stores the connection that every other method
 * writes through.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webicons extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * The sub-name table is static, so it is loaded by reflection once per class and then shared
     * by every instance.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Builds the StandardBA only on the first call. It then runs class_globals to create the
     * fields: by reflection in shell mode, or through raiseEvent2 otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webicons", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) {
			this.getClass().getMethod("_class_globals", de.lannefen.webicons.class).invoke(this, new Object[] {null});
        }
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _content = null;
public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _search = null;
public anywheresoftware.b4a.objects.Timer _icontimer = null;
public anywheresoftware.b4a.objects.collections.List _iconlist = null;
public int _animcount = 0;
/**
 * Holds the frame currently shown. It is drawn as 8 by 8 at the matrix origin.
 */
public short[] _icon = null;
public boolean _isanimated = false;
public int _totalicons = 0;
/**
 * Zero-based page index. It is kept in the range 0..pagecount by next_page and prev_page, but
 * show_page takes whatever the browser sends.
 */
public int _currentpage = 0;
/**
 * The highest page index, not the number of pages: the pagination loop runs from 0 to this value
 * inclusive.
 */
public int _pagecount = 0;
/**
 * Maps each icon id key to its display name, after sortmapkeys has reordered it by id.
 */
public anywheresoftware.b4a.objects.collections.Map _iconmap = null;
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
// escapes text that is placed into HTML markup or attributes
private static String escapeHtml(String s) {
// Passing null through avoids a NullPointerException from replace.
if (s == null) return s;
return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
}
/**
 * Rebuilds the whole icon grid and pagination into _sb from iconmap and currentpage, then replaces
 * the content element in a single SetHtml call.
 */
public String  _buildpage() throws Exception{
int _a = 0;
int _c = 0;
int _k = 0;
int _i = 0;
String _ikey = "";
_sb.Initialize();
// The heading shows totalicons, the count from the last fetch, not the number of cards on this
// page.
_sb.Append((""+"<H3> "+__c.SmartStringFormatter("",(Object)(_totalicons))+" Community Icons</H3>"));
_sb.Append((""+"<div class=\"flexbox-list icons\">"));
_a = 0;
_c = 0;
_ikey = "";
// 27 icons per page, starting at the first icon of the current page
{
final int step14 = 1;
final int limit14 = _iconmap.getSize();
_k = (int) ((_currentpage*27)) ;
// The second condition stops at the end of the map. For example, with 30 icons on page 1, k runs
// from 27 to 29 and then stops at 30.
for (;_k <= limit14 && _k!=_iconmap.getSize() ;_k = _k + step14 ) {
_ikey = BA.ObjectToString(_iconmap.GetKeyAt(_k));
_c = (int) (_c+1);
// c counts cards on this page. The 28th key breaks out before anything is appended, so at most 27
// cards are rendered.
if (_c==28) { 
if (true) break;
 };
// The name is escaped in both the title attribute and the header. A click on a card sends its id
// to icon_preview.
_sb.Append(("\n"+"\t\t\t<div class=\"list-item icon\" title=\" "+escapeHtml(__c.SmartStringFormatter("",_iconmap.Get((Object)(_ikey))))+"\">\n"+"\n"+"\t\t\t<div class=\"card\" onclick=\"lannefen_raiseEvent('icon_preview', {'id' : '"+__c.SmartStringFormatter("",(Object)(_ikey))+"'});\">\n"+"\t\t\t\t\n"+"\t\t\t    <div class=\"header bg-blue-grey\">\t\t     \n"+"\t\t\t            "+escapeHtml(__c.SmartStringFormatter("",_iconmap.Get((Object)(_ikey))))+"  \n"+"\t\t\t    </div>\n"+"\t\t\t    <div class=\"body\">\n"+"\t\t\t\t<div class=\"card-block text-center\">\n"+"\t\t\t\t\n"+"\t\t\t        <img src=\"https://cdn.example/icons/"+__c.SmartStringFormatter("",(Object)(_ikey))+"\" alt=\"ICON "+__c.SmartStringFormatter("",(Object)(_ikey))+"\" style='height: 100%; width: 100%; object-fit: contain' class=\"icon\"> \n"+"\t\t\t\t\t</div>\n"+"\t\t\t\t  </div>\n"+"\t\t\t\t    <div class=\"footer\">\n"+"\t\t\t\t\t<small>IconID "+__c.SmartStringFormatter("",(Object)(_ikey))+"</small>\n"+"\t\t\t\t\t </div>\n"+"\t\t\t    </div>\n"+"\t\t\t</div>\n"+"\t\t"));
 }
};
_sb.Append((""+"</div>"));
_sb.Append((""+"<div class=\"pagination\">"));
_sb.Append((""+"<a href=\"javascript: lannefen_raiseEvent('prev_page', {'page' : '0'});\">&laquo;</a>"));
{
final int step37 = 1;
final int limit37 = _pagecount;
_i = (int) (0) ;
// Inclusive loop. With 60 icons, pagecount is 60/27 truncated to 2, so links 1, 2 and 3 are
// written, and link 3 shows icons 54..59.
for (;_i <= limit37 ;_i = _i + step37 ) {
// Only the current page gets the active class. The link label is the index plus one.
if (_i==_currentpage) { 
_sb.Append((""+"<a href=\"javascript: lannefen_raiseEvent('show_page', {'page' : '"+__c.SmartStringFormatter("",(Object)(_i))+"'});\" class=\"active\">"+__c.SmartStringFormatter("",(Object)(_i+1))+"</a>"));
 }else {
_sb.Append((""+"<a href=\"javascript: lannefen_raiseEvent('show_page', {'page' : '"+__c.SmartStringFormatter("",(Object)(_i))+"'});\">"+__c.SmartStringFormatter("",(Object)(_i+1))+"</a>"));
 };
 }
};
_sb.Append((""+"<a href=\"javascript: lannefen_raiseEvent('next_page', {'page' : '0'});\">&raquo;</a>"));
_sb.Append((""+"</div>"));
_content.SetHtml(BA.ObjectToString(_sb));
// SetHtml changes are queued until Flush sends them to the browser.
_ws.Flush();
return "";
}
/**
 * Gives each object field a fresh wrapper and resets the counters. The map, list and builder still
 * need Initialize before use.
 */
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_content = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_search = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_icontimer = new anywheresoftware.b4a.objects.Timer();
_iconlist = new anywheresoftware.b4a.objects.collections.List();
_animcount = 0;
_icon = new short[(int) (0)];
;
_isanimated = false;
_totalicons = 0;
_currentpage = 0;
_pagecount = 0;
_iconmap = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
/**
 * Starts the resumable fetch. The call returns at its first wait, and the rest runs when jobdone
 * arrives.
 */
public void  _geticonlist(String _filter) throws Exception{
ResumableSub_getIconList rsub = new ResumableSub_getIconList(this,_filter);
rsub.resume(ba, null);
}
public static class ResumableSub_getIconList extends BA.ResumableSub {
public ResumableSub_getIconList(de.lannefen.webicons parent,String _filter) {
this.parent = parent;
this._filter = _filter;
}
de.lannefen.webicons parent;
String _filter;
de.lannefen.httpjob _j = null;
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _m = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case is a step of the fetch. break moves on to the next state, and return suspends
    // until WaitFor resumes with the result.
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
// From here on, any exception jumps to state 9 and shows the error message instead of propagating.
this.catchState = 9;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 9;
parent._content.SetHtml(("\n"+"        <div class=\"loader inner-div\">\n"+"          <div class=\"preloader pl-size-xl\">\n"+"                                    <div class=\"spinner-layer pl-blue-grey\">\n"+"                                        <div class=\"circle-clipper left\">\n"+"                                            <div class=\"circle\"></div>\n"+"                                        </div>\n"+"                                        <div class=\"circle-clipper right\">\n"+"                                            <div class=\"circle\"></div>\n"+"                                        </div>\n"+"\t\t\t\t\t\t\t\t\t\t\n"+"                                    </div>\n"+"\t\t\t\t\t\t\t\t\t\n"+"                                </div>\n"+"\t\t\t\t\t\t\t\t  <p>Please wait...</p>\n"+"        </div>\t\t\t\n"+"\t"));
// Flushing before the request lets the spinner appear while the server is still working.
parent._ws.Flush();
_j = new de.lannefen.httpjob();
parent._sb.Initialize();
_j._initialize(ba,"getIconList",parent);
// quotes and backslashes in the filter must not break the JSON body
String _escapedfilter = (_filter == null) ? null : _filter.replace("\\", "\\\\").replace("\"", "\\\"");
_j._poststring((parent._main._cloudserver+"/icon"),("{\"reqType\":\"getIconList\",\"filter\":\""+parent.__c.SmartStringFormatter("",(Object)(_escapedfilter))+"\"}"));
_j._getrequest().SetContentType("application/json");
// Suspends until the httpjob raises jobdone. The job comes back in result[0] in state 11.
parent.__c.WaitFor("jobdone", ba, this, null);
this.state = 11;
return;
case 11:
this.state = 4;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 4:
this.state = 7;
// If the job failed or belongs to another name, the page is left showing the spinner and nothing
// is parsed.
if ((_j._jobname).equals("getIconList") && _j._success) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_j._getstring());
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _jp.NextObject();
// False sorts the ids from highest to lowest.
parent._sortmapkeys(_m,parent.__c.False);
parent._iconmap = _m;
parent._totalicons = _m.getSize();
// The quotient is truncated. For example, 54 icons give 2 and 53 give 1.
parent._pagecount = (int) (parent._totalicons/(double)27);
parent._buildpage();
 if (true) break;

case 7:
this.state = 10;
;
if (true) break;

// Reached only through the catch below. It replaces the content with a reload notice and logs the
// stored exception.
case 9:
this.state = 10;
this.catchState = 0;
parent._content.SetHtml("<h3>Error. Please Reload</h3>");
parent.__c.Log(BA.ObjectToString(parent.__c.LastException(ba)));
 if (true) break;

case 10:
this.state = -1;
this.catchState = 0;
;
if (true) break;

            }
        }
        catch (Exception e) {
            // A catchState of 0 means no handler is active, so the exception goes to the caller.
            // Otherwise the loop resumes in the handler state.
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
 * Empty. getIconList gets the finished job through WaitFor("jobdone") instead.
 */
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
/**
 * Runs when a card is clicked, with the card's id in params.
 */
public void  _icon_preview(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
ResumableSub_icon_preview rsub = new ResumableSub_icon_preview(this,_params);
rsub.resume(ba, null);
}
public static class ResumableSub_icon_preview extends BA.ResumableSub {
public ResumableSub_icon_preview(de.lannefen.webicons parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webicons parent;
anywheresoftware.b4a.objects.collections.Map _params;
int _id = 0;
anywheresoftware.b4a.objects.collections.Map _returnicon = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
// When functions reports it cannot proceed, a red notification is shown and the preview ends
// without touching the matrix.
if (parent._functions._dontproceed()) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._ws.RunFunction("showNotification",parent.__c.ArrayToList(new Object[]{(Object)("bg-red"),(Object)("Cannot preview icon because Matrix is blocked"),(Object)("top"),(Object)("center"),(Object)("animated bounceIn"),(Object)("animated bounceOut")}));
if (true) return ;

case 4:
this.state = 5;
;
// Stops the drawing, animation and icon timer, and pauses main before clearing. This way no other
// output overwrites the preview.
parent._drawing._stop();
parent._animationhandler._stop();
parent._icontimer.setEnabled(parent.__c.False);
parent._main._pause(parent.__c.True);
parent._matrix._clear();
// The id arrives as text from the browser and is converted to a number. A non-numeric id makes
// ObjectToNumber throw.
_id = (int) (BA.ObjectToNumber(_params.Get((Object)("id"))));
parent._ws.RunFunction("showNotification",parent.__c.ArrayToList(new Object[]{(Object)("bg-amber"),(Object)("Preview Icon "+BA.NumberToString(_id)),(Object)("top"),(Object)("center"),(Object)("animated bounceIn"),(Object)("animated bounceOut")}));
// Waits for the complete event from geticonmain. Its map comes back in result[0] in state 15.
parent.__c.WaitFor("complete", ba, this, parent._icondownloader._geticonmain((Object)(_id),"IconsViewer",parent.__c.False));
this.state = 15;
return;
case 15:
this.state = 5;
_returnicon = (anywheresoftware.b4a.objects.collections.Map) result[0];
;
// Clears any frames left over from an earlier animated preview.
parent._iconlist.Initialize();
if (true) break;

case 5:
this.state = 14;
// A map containing noIcon ends the preview with the matrix already cleared.
if (parent.__c.Not(_returnicon.ContainsKey((Object)("noIcon")))) { 
this.state = 7;
}if (true) break;

case 7:
this.state = 8;
if (true) break;

case 8:
// an icon with a tick value is animated, otherwise it is a single frame
this.state = 13;
if (_returnicon.ContainsKey((Object)("tick"))) { 
this.state = 10;
}else {
this.state = 12;
}if (true) break;

case 10:
this.state = 13;
// Each element of data is one frame, stored as a JSON array string that icontimer_tick parses.
parent._iconlist = (anywheresoftware.b4a.objects.collections.List)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_returnicon.Get((Object)("data")))));
// The 1000 ms passed at Initialize is replaced at once by the icon's own tick value.
parent._icontimer.Initialize(ba,"iconTimer",(long) (1000));
parent._icontimer.setInterval(BA.ObjectToLongNumber(_returnicon.Get((Object)("tick"))));
parent._icontimer.setEnabled(parent.__c.True);
// Calling the tick directly shows the first frame without waiting one interval.
parent._icontimer_tick();
parent._isanimated = parent.__c.True;
 if (true) break;

case 12:
this.state = 13;
// A static icon's data is used directly as the frame array. This cast fails unless geticonmain
// returns a short array.
parent._icon = (short[])(_returnicon.Get((Object)("data")));
parent._isanimated = parent.__c.False;
parent._matrix._clear();
parent._matrix._drawbmp((int) (0),(int) (0),parent._icon,(int) (8),(int) (8));
parent._matrix._show();
 if (true) break;

case 13:
this.state = 14;
;
 if (true) break;

case 14:
this.state = -1;
;
 if (true) break;

            }
        }
    }
}
/**
 * Empty handler named after the event that icon_preview waits for.
 */
public void  _complete(anywheresoftware.b4a.objects.collections.Map _result) throws Exception{
}
/**
 * Draws frame animcount of iconlist and advances the counter. With 3 frames it shows 0, 1, 2, then
 * wraps to 0.
 */
public String  _icontimer_tick() throws Exception{
anywheresoftware.b4a.objects.collections.List _anim = null;
anywheresoftware.b4a.objects.collections.List _anim2 = null;
anywheresoftware.b4j.objects.collections.JSONParser _js1 = null;
short[] _frame = null;
int _i = 0;
try {
_anim = new anywheresoftware.b4a.objects.collections.List();
_anim2 = new anywheresoftware.b4a.objects.collections.List();
_js1 = new anywheresoftware.b4j.objects.collections.JSONParser();
_i = 0;
// restart the animation after the last frame
if (_animcount>_iconlist.getSize()-1) { 
_animcount = (int) (0);};
// The frame is stored as text and parsed into a list of numbers on every tick.
_js1.Initialize(BA.ObjectToString(_iconlist.Get(_animcount)));
_anim2 = _js1.NextArray();
_frame = new short[(int) (_anim2.getSize())];
;
{
final int step9 = 1;
// The frame size follows the parsed array length, not a fixed 64.
final int limit9 = (int) (_anim2.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit9 ;_i = _i + step9 ) {
_frame[_i] = (short)(BA.ObjectToNumber(_anim2.Get(_i)));
 }
};
_icon = _frame;
_matrix._clear();
_matrix._drawbmp((int) (0),(int) (0),_icon,(int) (8),(int) (8));
_matrix._show();
 } 
       catch (Exception e21) {
			ba.setLastException(e21);
// On any error the timer is stopped, so a broken frame is not retried every tick.
_icontimer.setEnabled(__c.False);
_logger._writecritical("Error in iconwatcher iconrenderer:"+"\n"+"        "+BA.ObjectToString(__c.LastException(ba)));
 };
// This runs after the try, so the counter also advances when a frame fails.
_animcount = (int) (_animcount+1);
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public String  _next_page(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Min keeps the index at or below pagecount. On the last page, the next link just redraws that
// page.
_currentpage = (int) (__c.Min(_pagecount,_currentpage+1));
_buildpage();
return "";
}
public String  _prev_page(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Max keeps the index at zero or above.
_currentpage = (int) (__c.Max(0,_currentpage-1));
_buildpage();
return "";
}
public String  _search_keyup(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
anywheresoftware.b4a.objects.collections.Map _emulate = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4j.object.WebSocket.SimpleFuture _sv = null;
String _ms = "";
// Reads the search box through a future. getValue waits for the browser's reply.
_sv = _ws.GetElementById("search").GetVal();
_ms = BA.ObjectToString(_sv.getValue());
// A single character triggers nothing. Two or more characters start a filtered fetch from page 0.
if (_ms.length()>1) { 
_currentpage = (int) (0);
_geticonlist(BA.ObjectToString(_sv.getValue()));
 };
// an empty search field lists all icons again
if (_ms.length()==0) { 
_currentpage = (int) (0);
_geticonlist("");
 };
return "";
}
public String  _show_page(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Trusts the page number sent by the link. An index past the last page renders an empty grid.
_currentpage = (int) (BA.ObjectToNumber(_params.Get((Object)("page"))));
_buildpage();
return "";
}
/**
 * Reorders m in place. Keys are converted to ints and sorted, values are copied into a map keyed
 * by int, then m is cleared and refilled with string keys in sorted order.
 */
public String  _sortmapkeys(anywheresoftware.b4a.objects.collections.Map _m,boolean _ascending) throws Exception{
anywheresoftware.b4a.objects.collections.Map _sorted = null;
anywheresoftware.b4a.objects.collections.List _l = null;
int _i = 0;
int _key = 0;
String _s = "";
String _k = "";
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
_sorted = new anywheresoftware.b4a.objects.collections.Map();
_sorted.Initialize();
// keys are sorted as numbers, not as text
{
final int step3 = 1;
final int limit3 = (int) (_m.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
// Every key must be numeric. A key such as "abc" makes ObjectToNumber throw.
_l.Add((Object)((int) (BA.ObjectToNumber(_m.GetKeyAt(_i)))));
 }
};
_l.Sort(_ascending);
{
final int step7 = 1;
final int limit7 = (int) (_l.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit7 ;_i = _i + step7 ) {
_key = (int) (BA.ObjectToNumber(_l.Get(_i)));
// The value is read back through the int's string form. A key like "07" becomes 7, is read as "7",
// and its value is lost.
_s = BA.ObjectToString(_m.Get((Object)(_tostr((Object)(_key)))));
_sorted.Put((Object)(_key),(Object)(_s));
 }
};
// Clearing and re-adding is what changes the insertion order that GetKeyAt and Keys follow.
_m.Clear();
{
final anywheresoftware.b4a.BA.IterableList group12 = _sorted.Keys();
final int groupLen12 = group12.getSize()
;int index12 = 0;
;
for (; index12 < groupLen12;index12++){
_k = BA.ObjectToString(group12.Get(index12));
_m.Put((Object)(_k),_sorted.Get((Object)(_toint((Object)(_k)))));
 }
};
return "";
}
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
// Saves the chosen theme colour sent by the browser.
_functions._savethemecolor(BA.ObjectToString(_params.Get((Object)("value"))));
return "";
}
public int  _toint(Object _s) throws Exception{
return (int) (BA.ObjectToNumber(_s));
}
public String  _tostr(Object _n) throws Exception{
return BA.ObjectToString(_n);
}
/**
 * Each new connection replaces ws, empties iconmap, and returns to page 0 before the first fetch.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _connection) throws Exception{
_ws = _connection;
_iconmap.Initialize();
_currentpage = (int) (0);
_functions._checkcritical(_ws);
_ws.GetElementById("serverversion").SetText((""+__c.SmartStringFormatter("",(Object)(_main._version))+""));
// In offline mode the title gets an Offline label from lang.
if (_functions._offlinemode) { 
_ws.GetElementById("title").SetHtml((""+"LANNEFEN <small>"+__c.SmartStringFormatter("",(Object)(_lang._get("Offline")))+"</small>"));
 };
_ws.Flush();
// An empty filter asks the server for all icons.
_geticonlist("");
return "";
}
public String  _websocket_disconnected() throws Exception{
// Stops any running animation. It calls main's pause with False, the opposite of the True set when
// a preview starts.
_icontimer.setEnabled(__c.False);
_main._pause(__c.False);
return "";
}
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
// Records the sender and reports every sub name as not found.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
