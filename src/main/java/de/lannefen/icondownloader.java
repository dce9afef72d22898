/*
 * Resolves pixel icons and animation data for display, using in-memory maps, private config files
 * and an HTTP icon and animation service. _process_globals creates the shared static maps and
 * _initialize fills them from asset files and from config/privateicons.txt and
 * config/privateanimations.txt, so both must run before any lookup. getIconMain and getIconThread
 * run the same lookup: numeric IDs use _iconcache or else POST to _link, string IDs read
 * _privateicons, and each failure yields a map holding _noicon. getAnimation tries private,
 * inline, cached and then remote animation text and hands the result to the animation handler,
 * while getAnimationList returns the raw list response. Each of these is a resumable state machine
 * that suspends at Wait For and resumes when the job's completion event fires.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

public class icondownloader {
/**
 * Single shared instance; all state below is static, so this object carries none of its own.
 */
public static icondownloader mostCurrent = new icondownloader();
/**
 * Runtime context used to register this class's subs, to dispatch events and to resume the state
 * machines below; created once when the class loads.
 */
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.icondownloader", null);

static {
// Registers this class's subs with ba so that events raised by name can reach them.
ba.loadHtSubs(icondownloader.class);
// The SHELL and CREATE events are raised only when ba is a ShellBA, handing this ba over as the
// CREATE argument.
if (ba.getClass().getName().endsWith("ShellBA")) {
ba.raiseEvent2(null, true, "SHELL", false);
ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.icondownloader", ba);
}
}

public static anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Numeric icon cache: the key is _functions._tostring of the ID truncated to int, and the value is
 * the raw response text as received, parsed again on every hit.
 */
public static anywheresoftware.b4a.objects.collections.Map _iconcache = null;
/**
 * Private icons keyed by the caller's String ID; values are JSON text in the same array-or-object
 * form that the icon service returns.
 */
public static anywheresoftware.b4a.objects.collections.Map _privateicons = null;
/**
 * Private animations keyed by name; each value is passed as text to _animationhandler._show
 * without being parsed.
 */
public static anywheresoftware.b4a.objects.collections.Map _privateanimations = null;
/**
 * Icon service endpoint, set in _initialize from main._cloudserver plus /icon; it stays empty
 * until then.
 */
public static String _link = "";
/**
 * Fallback bitmap put under the data key whenever an icon cannot be resolved; every fallback map
 * holds this same array instance, so writing into it would change every later fallback.
 */
public static short[] _noicon = null;
public static anywheresoftware.b4a.objects.collections.Map _animationlist = null;
/**
 * Animation cache, loaded from the AnimationCache asset, mapping a name to animation text.
 */
public static anywheresoftware.b4a.objects.collections.Map _animationcache = null;
/**
 * Module references; each is a static field, so reads such as parent._main._verbose resolve
 * statically and never dereference these null values.
 */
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
public static de.lannefen.logger _logger = null;
public static de.lannefen.mqtt_broker _mqtt_broker = null;
public static de.lannefen.mqtt_client _mqtt_client = null;
public static de.lannefen.nodeserver _nodeserver = null;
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

/**
 * Returns the class itself; it is passed as the event target when HTTP jobs are initialized, so
 * their completion events are routed to this module.
 */
public static Class<?> getObject() {
return icondownloader.class;
}
/**
 * Empty; job results and awaited sub results are consumed by the Wait For calls in the resumable
 * subs below.
 */
public static void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
public static void  _complete(boolean _success) throws Exception{
}
/**
 * Starts the animation lookup and runs it synchronously up to its first Wait For; every path that
 * completes ends with true, whether or not an animation was shown.
 */
public static Common.ResumableSubWrapper  _getanimation(String _name,int _repeat,int _speed) throws Exception{
ResumableSub_getAnimation rsub = new ResumableSub_getAnimation(null,_name,_repeat,_speed);
rsub.resume(ba, null);
// Wrapping the sub lets callers Wait For its completion and receive the value passed to
// ReturnFromResumableSub.
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * State machine for getAnimation; parent is always null because the factory passes null, and every
 * member reached through it is static.
 */
public static class ResumableSub_getAnimation extends BA.ResumableSub {
public ResumableSub_getAnimation(de.lannefen.icondownloader parent,String _name,int _repeat,int _speed) {
this.parent = parent;
this._name = _name;
this._repeat = _repeat;
this._speed = _speed;
}
de.lannefen.icondownloader parent;
String _name;
int _repeat;
int _speed;
/**
 * _j holds the request job across the suspension; _success receives the boolean result of the
 * awaited _changeapp call.
 */
de.lannefen.httpjob _j = null;
boolean _success = false;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    // Each resume loops through states until one suspends at a Wait For by returning, or finishes;
    // state -1 means the sub has already completed.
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
this.state = 10;
// Private animations win over everything else, including a cached animation with the same name.
if (parent._privateanimations.ContainsKey((Object)(_name))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//if
this.state = 9;
// Logging here depends only on main._verbose; animation lookups have no hidden-log flag.
if (parent._main._verbose) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
parent._logger._write("use private animation with name "+_name);
 if (true) break;

case 9:
this.state = 10;
;
parent._animationhandler._show(BA.ObjectToString(parent._privateanimations.Get((Object)(_name))),_repeat,_speed);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,true);return;};
 if (true) break;

case 10:
//if
this.state = 13;
;
//animation data passed directly instead of a name
if (_name.contains("data")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
// The test is a substring match, so any name that contains data, such as mydata, is also passed
// through unchanged as if it were animation data.
parent._animationhandler._show(_name,_repeat,_speed);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,true);return;};
 if (true) break;

case 13:
//if
this.state = 22;
;
// Reached only when the name is neither private nor inline; random is not special at this point,
// so a cache entry under that key would be shown before any random request is made.
if (parent._animationcache.ContainsKey((Object)(_name))) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 16;
if (true) break;

case 16:
//if
this.state = 21;
if (parent._main._verbose) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 21;
parent._logger._write("use cached animation with name "+_name);
 if (true) break;

case 21:
this.state = 22;
;
// Cached animation text is shown unchanged, just like private entries.
parent._animationhandler._show(BA.ObjectToString(parent._animationcache.Get((Object)(_name))),_repeat,_speed);
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,true);return;};
 if (true) break;

case 22:
this.state = 23;
;
// Remote fallback: one job per call, released in state 34 whichever way the request ends.
_j = new de.lannefen.httpjob();
_j._initialize(ba,"rndAni",parent.getObject());
if (true) break;

case 23:
//if
this.state = 28;
// Exact match only: random asks the server for a random animation and any other name asks for that
// specific one; both post to the same /animation endpoint of main._cloudserver.
if ((_name).equals("random")) { 
this.state = 25;
}else {
this.state = 27;
}if (true) break;

case 25:
this.state = 28;
_j._poststring(parent._main._cloudserver+"/animation",("{\"reqType\":\"rndAnimation\",\"name\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_name))+"\"}"));
 if (true) break;

case 27:
this.state = 28;
_j._poststring(parent._main._cloudserver+"/animation",("{\"reqType\":\"getAnimation\",\"name\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_name))+"\"}"));
 if (true) break;

case 28:
this.state = 29;
;
_j._getrequest().SetContentType("application/json");
// Suspends here; the runtime resumes at state 35 when this job's jobdone event fires.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 35;
return;
case 35:
this.state = 29;
// Event arguments arrive in result, and index 0 is the job that finished.
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 29:
//if
this.state = 34;
// An empty body counts as a failure, just like an HTTP error.
if (_j._success && anywheresoftware.b4a.keywords.Common.Not(_j._getstring().equals(""))) { 
this.state = 31;
}else {
this.state = 33;
}if (true) break;

case 31:
this.state = 34;
// Downloaded text goes straight to the handler; nothing in this class adds it to _animationcache.
parent._animationhandler._show(_j._getstring(),_repeat,_speed);
 if (true) break;

case 33:
this.state = 34;
//no animation available: switch to the next app
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._main._changeapp(parent._main._activeapp+1,"",anywheresoftware.b4a.keywords.Common.False)));
this.state = 36;
return;
case 36:
this.state = 34;
// The awaited _changeapp result is kept only in _success; the sub still ends with true.
_success = (Boolean) result[0];
;
 if (true) break;

case 34:
this.state = -1;
;
// Released on both outcomes; the earlier branches return before a job exists, so they have nothing
// to release.
_j._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,true);return;};
 if (true) break;
            }
        }
    }
}
/**
 * Asks the animation service for its list with an empty filter and completes with the raw response
 * text, or with the string Error when the job fails or the body is empty.
 */
public static Common.ResumableSubWrapper  _getanimationlist() throws Exception{
ResumableSub_getAnimationList rsub = new ResumableSub_getAnimationList(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * State machine for getAnimationList; as in the other subs, parent is null and only static members
 * are used.
 */
public static class ResumableSub_getAnimationList extends BA.ResumableSub {
public ResumableSub_getAnimationList(de.lannefen.icondownloader parent) {
this.parent = parent;
}
de.lannefen.icondownloader parent;
de.lannefen.httpjob _j = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"getAnimationList",parent.getObject());
_j._poststring(parent._main._cloudserver+"/animation","{\"reqType\":\"getAnimationList\",\"filter\":\"\"}");
_j._getrequest().SetContentType("application/json");
// Suspends; resumes at state 7 with the finished job in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 7;
return;
case 7:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
//if
this.state = 6;
// Callers must compare the result against the literal Error, since a non-empty response is
// returned unparsed.
if (_j._success && anywheresoftware.b4a.keywords.Common.Not(_j._getstring().equals(""))) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_j._getstring());return;};
 if (true) break;

case 5:
this.state = 6;
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,"Error");return;};
 if (true) break;

case 6:
this.state = -1;
;
if (true) break;
            }
        }
    }
}
/**
 * Resolves an icon by ID and completes with a Map: either data mapped to a short array built from
 * a JSON array, or the parsed JSON object as it stands; each failure completes with data set to
 * _noicon.
 */
public static Common.ResumableSubWrapper  _geticonmain(Object _id,String _name,boolean _hiddenlog) throws Exception{
ResumableSub_getIconMain rsub = new ResumableSub_getIconMain(null,_id,_name,_hiddenlog);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * State machine for getIconMain; catchState names the state that handles an exception, and 0 means
 * the exception is rethrown to the caller.
 */
public static class ResumableSub_getIconMain extends BA.ResumableSub {
public ResumableSub_getIconMain(de.lannefen.icondownloader parent,Object _id,String _name,boolean _hiddenlog) {
this.parent = parent;
this._id = _id;
this._name = _name;
this._hiddenlog = _hiddenlog;
}
de.lannefen.icondownloader parent;
Object _id;
String _name;
boolean _hiddenlog;
/**
 * _data holds the cached or private JSON text being parsed; _bmproot is the parsed list and _bmp
 * its short copy, indexed by _bm.
 */
String _data = "";
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.List _bmproot = null;
short[] _bmp = null;
int _bm = 0;
anywheresoftware.b4a.objects.collections.Map _icon = null;
anywheresoftware.b4a.objects.collections.Map _i = null;
de.lannefen.httpjob _j = null;
/**
 * _j2 is the retry job; _j3 receives whichever job completed the retry wait, and the retry branch
 * inspects _j3.
 */
de.lannefen.httpjob _j2 = null;
de.lannefen.httpjob _j3 = null;
anywheresoftware.b4a.objects.collections.Map _i1 = null;
/**
 * One step and limit pair per copy loop; step is always 1, so each loop counts _bm from 0 up to
 * size minus 1.
 */
int step1;
int limit1;
int step2;
int limit2;
int step3;
int limit3;
int step4;
int limit4;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
if (true) break;

// IsNumber is applied to the string form, so Integer 12 and String 12 both take the numeric path
// and a numeric string never reaches _privateicons; an ID that is neither, such as a Map, falls
// through to state 100 and gets _noicon.
case 1:
//if
this.state = 100;
//numeric IDs come from the cache or the icon server, string IDs are private icons
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_id))) { 
this.state = 3;
}else if((_id instanceof String)) { 
this.state = 77;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//if
this.state = 31;
if (parent._iconcache.ContainsKey((Object)(parent._functions._tostring((int) (BA.ObjectToNumber(_id)))))) { 
this.state = 6;
}else {
this.state = 24;
}if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
//if
this.state = 12;
// Logging needs global verbose mode and a caller that did not ask for a hidden log.
if (parent._main._verbose && anywheresoftware.b4a.keywords.Common.Not(_hiddenlog)) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 12;
parent._logger._write("use cached Icon with ID "+BA.ObjectToString(_id)+" for "+_name);
 if (true) break;

case 12:
this.state = 13;
;
// Cache hits are parsed again from text each time, so every caller gets a fresh array.
_data = BA.ObjectToString(parent._iconcache.Get((Object)(parent._functions._tostring((int) (BA.ObjectToNumber(_id))))));
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_data);
if (true) break;

case 13:
//if
this.state = 22;
// The shape of the text decides the result: a leading [ means a bare pixel array, and anything
// else is parsed as a JSON object and returned unchanged; nothing is trimmed, so text starting
// with a space takes the object branch.
if (_data.startsWith("[")) { 
this.state = 15;
}else {
this.state = 21;
}if (true) break;

case 15:
this.state = 16;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
// One short per array element; each number is cast with Java narrowing, so 63488 becomes -2048 and
// 1.9 becomes 1.
_bmp = new short[_bmproot.getSize()];
;
if (true) break;

case 16:
//for
this.state = 19;
// For an empty array the limit is -1 and the body never runs, which leaves a zero-length bitmap
// under data.
step1 = 1;
limit1 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 101;
if (true) break;

case 101:
this.state = 19;
// Loop test; the step is fixed at 1, so only the first clause ever decides.
if ((step1 > 0 && _bm <= limit1) || (step1 < 0 && _bm >= limit1)) this.state = 18;
if (true) break;

case 102:
this.state = 101;
_bm = ((int)(0 + _bm + step1)) ;
if (true) break;

case 18:
this.state = 102;
_bmp[_bm] = (short) (BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 19:
this.state = 22;
;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(_bmp));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 21:
this.state = 22;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_data);
_i = new anywheresoftware.b4a.objects.collections.Map();
// The object is returned as parsed, so its keys are whatever the stored JSON holds; a data key is
// not guaranteed.
_i = _parser.NextObject();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_i);return;};
 if (true) break;

case 22:
this.state = 31;
;
 if (true) break;

case 24:
this.state = 25;
;
if (true) break;

case 25:
//if
this.state = 30;
if (parent._main._verbose && anywheresoftware.b4a.keywords.Common.Not(_hiddenlog)) { 
this.state = 27;
}if (true) break;

case 27:
this.state = 30;
parent._logger._write("downloading Icon with ID "+BA.ObjectToString(_id)+" for "+_name);
 if (true) break;

case 30:
this.state = 31;
;
 if (true) break;

case 31:
this.state = 32;
;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"getIcon",parent.getObject());
// The ID goes into the JSON body in its string form, so Integer 12 and String 12 send the same
// request.
_j._poststring(parent._link,("{\"reqType\":\"getIcon\",\"ID\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_id)+"\"}"));
_j._getrequest().SetContentType("application/json");
// Suspends; resumes at state 103 with the finished job in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 103;
return;
case 103:
this.state = 32;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 32:
//if
this.state = 75;
// A failed request or an empty body leads to the single retry in state 52 rather than straight to
// _noicon.
if (_j._success && anywheresoftware.b4a.keywords.Common.Not(_j._getstring().equals(""))) { 
this.state = 34;
}else {
this.state = 52;
}if (true) break;

case 34:
this.state = 35;
;
if (true) break;

case 35:
//try
this.state = 50;
// From here until state 50, any exception while parsing jumps to state 49 instead of escaping the
// sub.
this.catchState = 49;
this.state = 37;
if (true) break;

case 37:
this.state = 38;
this.catchState = 49;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j._getstring());
if (true) break;

case 38:
//if
this.state = 47;
if (_j._getstring().startsWith("[")) { 
this.state = 40;
}else {
this.state = 46;
}if (true) break;

case 40:
this.state = 41;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
;
if (true) break;

case 41:
//for
this.state = 44;
step2 = 1;
limit2 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 104;
if (true) break;

case 104:
this.state = 44;
if ((step2 > 0 && _bm <= limit2) || (step2 < 0 && _bm >= limit2)) this.state = 43;
if (true) break;

case 105:
this.state = 104;
_bm = ((int)(0 + _bm + step2)) ;
if (true) break;

case 43:
this.state = 105;
_bmp[_bm] = (short) (BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 44:
this.state = 47;
;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(_bmp));
// The whole response text is cached under the key the lookup uses.
parent._iconcache.Put(parent._functions._tostring((int) (BA.ObjectToNumber(_id))),(Object)(_j._getstring()));
// The job is released only after its body has been read for both the bitmap and the cache entry.
_j._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 46:
this.state = 47;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j._getstring());
_i = new anywheresoftware.b4a.objects.collections.Map();
_i = _parser.NextObject();
// The object branch caches the body too, so a later hit parses it back into the same map shape.
parent._iconcache.Put(parent._functions._tostring((int) (BA.ObjectToNumber(_id))),(Object)(_j._getstring()));
_j._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_i);return;};
 if (true) break;

case 47:
this.state = 50;
;
 if (true) break;

case 49:
this.state = 50;
this.catchState = 0;
// Logs the job's error message and the recorded exception, then completes with the fallback;
// nothing is cached on this path, so the next call downloads again.
parent._logger._writecritical("Error while parsing icon information:\n"+_j._errormessage);
_j._release();
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 50:
this.state = 75;
this.catchState = 0;
;
 if (true) break;

case 52:
this.state = 53;
;
//first request failed: try once more with a second job
_j2 = new de.lannefen.httpjob();
// The retry uses its own job name, but the wait below is still on that job's jobdone event.
_j2._initialize(ba,"getIcon2",parent.getObject());
_j2._poststring(parent._link,("{\"reqType\":\"getIcon\",\"ID\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_id)+"\"}"));
_j2._getrequest().SetContentType("application/json");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j2));
this.state = 106;
return;
case 106:
this.state = 53;
// The completed retry job lands in _j3, while _j still holds the first job.
_j3 = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 53:
//if
this.state = 74;
if (_j3._success && anywheresoftware.b4a.keywords.Common.Not(_j3._getstring().equals(""))) { 
this.state = 55;
}else {
this.state = 73;
}if (true) break;

case 55:
this.state = 56;
// On the retry the body is stored only after parsing succeeded.
 if (true) break;

case 56:
//try
this.state = 71;
// Parse failures on the retry have their own handler in state 70, which reports _j3's error.
this.catchState = 70;
this.state = 58;
if (true) break;

case 58:
this.state = 59;
this.catchState = 70;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j3._getstring());
if (true) break;

case 59:
//if
this.state = 68;
if (_j3._getstring().startsWith("[")) { 
this.state = 61;
}else {
this.state = 67;
}if (true) break;

case 61:
this.state = 62;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
;
if (true) break;

case 62:
//for
this.state = 65;
step3 = 1;
limit3 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 107;
if (true) break;

case 107:
this.state = 65;
if ((step3 > 0 && _bm <= limit3) || (step3 < 0 && _bm >= limit3)) this.state = 64;
if (true) break;

case 108:
this.state = 107;
_bm = ((int)(0 + _bm + step3)) ;
if (true) break;

case 64:
this.state = 108;
_bmp[_bm] = (short) (BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 65:
this.state = 68;
;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(_bmp));
parent._iconcache.Put(parent._functions._tostring((int) (BA.ObjectToNumber(_id))),(Object)(_j3._getstring()));
_j3._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 67:
this.state = 68;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j3._getstring());
_i1 = new anywheresoftware.b4a.objects.collections.Map();
_i1 = _parser.NextObject();
parent._iconcache.Put(parent._functions._tostring((int) (BA.ObjectToNumber(_id))),(Object)(_j3._getstring()));
_j3._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_i1);return;};
 if (true) break;

case 68:
this.state = 71;
;
 if (true) break;

case 70:
this.state = 71;
this.catchState = 0;
parent._logger._writecritical("Error while parsing icon information:\n"+_j3._errormessage);
_j3._release();
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 71:
this.state = 74;
this.catchState = 0;
;
 if (true) break;

case 73:
this.state = 74;
// Both attempts failed: the second job's error is logged and the fallback is returned.
anywheresoftware.b4a.keywords.Common.Log("Error while downloading icon with ID "+BA.ObjectToString(_id));
anywheresoftware.b4a.keywords.Common.Log(_j3._errormessage);
_j._release();
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 74:
this.state = 75;
;
 if (true) break;

case 75:
this.state = 100;
;
 if (true) break;

case 77:
this.state = 78;
;
if (true) break;

case 78:
//if
this.state = 99;
// Only non-numeric String IDs get here; a missing key yields the fallback in state 98 without any
// network request.
if (parent._privateicons.ContainsKey(_id)) { 
this.state = 80;
}else {
this.state = 98;
}if (true) break;

case 80:
this.state = 81;
if (true) break;

case 81:
//if
this.state = 86;
if (parent._main._verbose && anywheresoftware.b4a.keywords.Common.Not(_hiddenlog)) { 
this.state = 83;
}if (true) break;

case 83:
this.state = 86;
parent._logger._write("use private Icon with name "+BA.ObjectToString(_id)+" for "+_name);
 if (true) break;

case 86:
this.state = 87;
;
// Private entries are parsed with the same array-or-object rule as cached ones and are never
// written to _iconcache.
_data = BA.ObjectToString(parent._privateicons.Get(_id));
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_data);
if (true) break;

case 87:
//if
this.state = 96;
if (_data.startsWith("[")) { 
this.state = 89;
}else {
this.state = 95;
}if (true) break;

case 89:
this.state = 90;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
;
if (true) break;

case 90:
//for
this.state = 93;
step4 = 1;
limit4 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 109;
if (true) break;

case 109:
this.state = 93;
if ((step4 > 0 && _bm <= limit4) || (step4 < 0 && _bm >= limit4)) this.state = 92;
if (true) break;

case 110:
this.state = 109;
_bm = ((int)(0 + _bm + step4)) ;
if (true) break;

case 92:
this.state = 110;
_bmp[_bm] = (short) (BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 93:
this.state = 96;
;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(_bmp));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 95:
this.state = 96;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_data);
_i = new anywheresoftware.b4a.objects.collections.Map();
_i = _parser.NextObject();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_i);return;};
 if (true) break;

case 96:
this.state = 99;
;
 if (true) break;

case 98:
this.state = 99;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 99:
this.state = 100;
;
 if (true) break;

case 100:
this.state = -1;
;
// Reached only for IDs that are neither numeric nor a String; every other branch returns before
// falling through here.
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;
            }
        }
        catch (Exception e) {
			// With catchState 0 the exception leaves the sub; inside a try region the loop jumps
			// to the handler state and stores the exception so LastException can report it.
			if (this.catchState == 0)
				throw e;

            this.state = this.catchState;
            ba.setLastException(e);
        }
    }
}
}
/**
 * Same lookup as _geticonmain, step for step, with its own state machine class; results, cache use
 * and fallbacks match.
 */
public static Common.ResumableSubWrapper  _geticonthread(Object _id,String _name,boolean _hiddenlog) throws Exception{
ResumableSub_getIconThread rsub = new ResumableSub_getIconThread(null,_id,_name,_hiddenlog);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * State machine for getIconThread; its states mirror ResumableSub_getIconMain number for number,
 * so a change to one lookup has to be repeated in the other to keep them alike.
 */
public static class ResumableSub_getIconThread extends BA.ResumableSub {
public ResumableSub_getIconThread(de.lannefen.icondownloader parent,Object _id,String _name,boolean _hiddenlog) {
this.parent = parent;
this._id = _id;
this._name = _name;
this._hiddenlog = _hiddenlog;
}
de.lannefen.icondownloader parent;
Object _id;
String _name;
boolean _hiddenlog;
String _data = "";
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.List _bmproot = null;
short[] _bmp = null;
int _bm = 0;
anywheresoftware.b4a.objects.collections.Map _icon = null;
anywheresoftware.b4a.objects.collections.Map _i = null;
de.lannefen.httpjob _j = null;
de.lannefen.httpjob _j2 = null;
de.lannefen.httpjob _j3 = null;
anywheresoftware.b4a.objects.collections.Map _i1 = null;
int step1;
int limit1;
int step2;
int limit2;
int step3;
int limit3;
int step4;
int limit4;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
//if
this.state = 100;
//numeric IDs come from the cache or the icon server, string IDs are private icons
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_id))) { 
this.state = 3;
}else if((_id instanceof String)) { 
this.state = 77;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
//if
this.state = 31;
// Same truncated-integer key as the main lookup, so both subs share cache entries.
if (parent._iconcache.ContainsKey((Object)(parent._functions._tostring((int) (BA.ObjectToNumber(_id)))))) { 
this.state = 6;
}else {
this.state = 24;
}if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
//if
this.state = 12;
if (parent._main._verbose && anywheresoftware.b4a.keywords.Common.Not(_hiddenlog)) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 12;
parent._logger._write("use cached Icon with ID "+BA.ObjectToString(_id)+" for "+_name);
 if (true) break;

case 12:
this.state = 13;
;
_data = BA.ObjectToString(parent._iconcache.Get((Object)(parent._functions._tostring((int) (BA.ObjectToNumber(_id))))));
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_data);
if (true) break;

case 13:
//if
this.state = 22;
// The shape of the cached text decides the result here too: a leading [ builds a bitmap, anything
// else is returned as a parsed object.
if (_data.startsWith("[")) { 
this.state = 15;
}else {
this.state = 21;
}if (true) break;

case 15:
this.state = 16;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
;
if (true) break;

case 16:
//for
this.state = 19;
step1 = 1;
limit1 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 101;
if (true) break;

case 101:
this.state = 19;
if ((step1 > 0 && _bm <= limit1) || (step1 < 0 && _bm >= limit1)) this.state = 18;
if (true) break;

case 102:
this.state = 101;
_bm = ((int)(0 + _bm + step1)) ;
if (true) break;

case 18:
this.state = 102;
// Java narrowing applies here as well, so large values wrap into negative shorts.
_bmp[_bm] = (short) (BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 19:
this.state = 22;
;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(_bmp));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 21:
this.state = 22;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_data);
_i = new anywheresoftware.b4a.objects.collections.Map();
_i = _parser.NextObject();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_i);return;};
 if (true) break;

case 22:
this.state = 31;
;
 if (true) break;

case 24:
this.state = 25;
;
if (true) break;

case 25:
//if
this.state = 30;
if (parent._main._verbose && anywheresoftware.b4a.keywords.Common.Not(_hiddenlog)) { 
this.state = 27;
}if (true) break;

case 27:
this.state = 30;
parent._logger._write("downloading Icon with ID "+BA.ObjectToString(_id)+" for "+_name);
 if (true) break;

case 30:
this.state = 31;
;
 if (true) break;

case 31:
this.state = 32;
;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"getIcon",parent.getObject());
// Same POST body as the main lookup; both write to _iconcache, so a download by either one serves
// later hits of both.
_j._poststring(parent._link,("{\"reqType\":\"getIcon\",\"ID\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_id)+"\"}"));
_j._getrequest().SetContentType("application/json");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 103;
return;
case 103:
this.state = 32;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 32:
//if
this.state = 75;
if (_j._success && anywheresoftware.b4a.keywords.Common.Not(_j._getstring().equals(""))) { 
this.state = 34;
}else {
this.state = 52;
}if (true) break;

case 34:
this.state = 35;
;
if (true) break;

case 35:
//try
this.state = 50;
// Parse failures of the first response go to state 49, which logs them and returns the fallback.
this.catchState = 49;
this.state = 37;
if (true) break;

case 37:
this.state = 38;
this.catchState = 49;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j._getstring());
if (true) break;

case 38:
//if
this.state = 47;
if (_j._getstring().startsWith("[")) { 
this.state = 40;
}else {
this.state = 46;
}if (true) break;

case 40:
this.state = 41;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
;
if (true) break;

case 41:
//for
this.state = 44;
step2 = 1;
limit2 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 104;
if (true) break;

case 104:
this.state = 44;
if ((step2 > 0 && _bm <= limit2) || (step2 < 0 && _bm >= limit2)) this.state = 43;
if (true) break;

case 105:
this.state = 104;
_bm = ((int)(0 + _bm + step2)) ;
if (true) break;

case 43:
this.state = 105;
_bmp[_bm] = (short) (BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 44:
this.state = 47;
;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(_bmp));
// Cached only once the array has been fully copied; a parse failure leaves the cache untouched.
parent._iconcache.Put(parent._functions._tostring((int) (BA.ObjectToNumber(_id))),(Object)(_j._getstring()));
_j._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 46:
this.state = 47;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j._getstring());
_i = new anywheresoftware.b4a.objects.collections.Map();
_i = _parser.NextObject();
parent._iconcache.Put(parent._functions._tostring((int) (BA.ObjectToNumber(_id))),(Object)(_j._getstring()));
_j._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_i);return;};
 if (true) break;

case 47:
this.state = 50;
;
 if (true) break;

case 49:
this.state = 50;
this.catchState = 0;
parent._logger._writecritical("Error while parsing icon information:\n"+_j._errormessage);
_j._release();
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 50:
this.state = 75;
this.catchState = 0;
;
 if (true) break;

case 52:
this.state = 53;
;
//first request failed: try once more with a second job
_j2 = new de.lannefen.httpjob();
// The retry job's result again arrives in _j3 when the wait resumes at state 106.
_j2._initialize(ba,"getIcon2",parent.getObject());
_j2._poststring(parent._link,("{\"reqType\":\"getIcon\",\"ID\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_id)+"\"}"));
_j2._getrequest().SetContentType("application/json");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j2));
this.state = 106;
return;
case 106:
this.state = 53;
_j3 = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 53:
//if
this.state = 74;
if (_j3._success && anywheresoftware.b4a.keywords.Common.Not(_j3._getstring().equals(""))) { 
this.state = 55;
}else {
this.state = 73;
}if (true) break;

case 55:
this.state = 56;
 if (true) break;

case 56:
//try
this.state = 71;
// Retry parse failures are handled in state 70.
this.catchState = 70;
this.state = 58;
if (true) break;

case 58:
this.state = 59;
this.catchState = 70;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j3._getstring());
if (true) break;

case 59:
//if
this.state = 68;
if (_j3._getstring().startsWith("[")) { 
this.state = 61;
}else {
this.state = 67;
}if (true) break;

case 61:
this.state = 62;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
;
if (true) break;

case 62:
//for
this.state = 65;
step3 = 1;
limit3 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 107;
if (true) break;

case 107:
this.state = 65;
if ((step3 > 0 && _bm <= limit3) || (step3 < 0 && _bm >= limit3)) this.state = 64;
if (true) break;

case 108:
this.state = 107;
_bm = ((int)(0 + _bm + step3)) ;
if (true) break;

case 64:
this.state = 108;
_bmp[_bm] = (short) (BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 65:
this.state = 68;
;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(_bmp));
parent._iconcache.Put(parent._functions._tostring((int) (BA.ObjectToNumber(_id))),(Object)(_j3._getstring()));
_j3._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 67:
this.state = 68;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j3._getstring());
_i1 = new anywheresoftware.b4a.objects.collections.Map();
_i1 = _parser.NextObject();
parent._iconcache.Put(parent._functions._tostring((int) (BA.ObjectToNumber(_id))),(Object)(_j3._getstring()));
_j3._release();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_i1);return;};
 if (true) break;

case 68:
this.state = 71;
;
 if (true) break;

case 70:
this.state = 71;
this.catchState = 0;
parent._logger._writecritical("Error while parsing icon information:\n"+_j3._errormessage);
_j3._release();
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 71:
this.state = 74;
this.catchState = 0;
;
 if (true) break;

case 73:
this.state = 74;
anywheresoftware.b4a.keywords.Common.Log("Error while downloading icon with ID "+BA.ObjectToString(_id));
anywheresoftware.b4a.keywords.Common.Log(_j3._errormessage);
_j._release();
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 74:
this.state = 75;
;
 if (true) break;

case 75:
this.state = 100;
;
 if (true) break;

case 77:
this.state = 78;
;
if (true) break;

case 78:
//if
this.state = 99;
// String IDs missing from _privateicons complete with the fallback in state 98.
if (parent._privateicons.ContainsKey(_id)) { 
this.state = 80;
}else {
this.state = 98;
}if (true) break;

case 80:
this.state = 81;
if (true) break;

case 81:
//if
this.state = 86;
if (parent._main._verbose && anywheresoftware.b4a.keywords.Common.Not(_hiddenlog)) { 
this.state = 83;
}if (true) break;

case 83:
this.state = 86;
parent._logger._write("use private Icon with name "+BA.ObjectToString(_id)+" for "+_name);
 if (true) break;

case 86:
this.state = 87;
;
_data = BA.ObjectToString(parent._privateicons.Get(_id));
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_data);
if (true) break;

case 87:
//if
this.state = 96;
if (_data.startsWith("[")) { 
this.state = 89;
}else {
this.state = 95;
}if (true) break;

case 89:
this.state = 90;
_bmproot = new anywheresoftware.b4a.objects.collections.List();
_bmproot = _parser.NextArray();
_bmp = new short[_bmproot.getSize()];
;
if (true) break;

case 90:
//for
this.state = 93;
step4 = 1;
limit4 = (int) (_bmproot.getSize()-1);
_bm = (int) (0) ;
this.state = 109;
if (true) break;

case 109:
this.state = 93;
if ((step4 > 0 && _bm <= limit4) || (step4 < 0 && _bm >= limit4)) this.state = 92;
if (true) break;

case 110:
this.state = 109;
_bm = ((int)(0 + _bm + step4)) ;
if (true) break;

case 92:
this.state = 110;
_bmp[_bm] = (short) (BA.ObjectToNumber(_bmproot.Get(_bm)));
 if (true) break;

case 93:
this.state = 96;
;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(_bmp));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 95:
this.state = 96;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_data);
_i = new anywheresoftware.b4a.objects.collections.Map();
_i = _parser.NextObject();
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_i);return;};
 if (true) break;

case 96:
this.state = 99;
;
 if (true) break;

case 98:
this.state = 99;
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;

case 99:
this.state = 100;
;
 if (true) break;

case 100:
this.state = -1;
;
// Fallback for IDs that are neither numeric nor a String.
_icon = new anywheresoftware.b4a.objects.collections.Map();
_icon.Initialize();
_icon.Put((Object)("data"),(Object)(parent._noicon));
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_icon);return;};
 if (true) break;
            }
        }
        catch (Exception e) {
			// Same exception routing as in getIconMain: rethrow outside a try region, otherwise
			// jump to the handler state.
			if (this.catchState == 0)
				throw e;

            this.state = this.catchState;
            ba.setLastException(e);
        }
    }
}
}
/**
 * Loads the caches and private maps; requires _process_globals first, since the Initialize calls
 * here act on the maps it creates, and main._cloudserver must already be set.
 */
public static String  _initialize() throws Exception{
_iconcache.Initialize();
_animationcache.Initialize();
_privateanimations.Initialize();
_privateicons.Initialize();
_animationlist.Initialize();
// Captured once, so a later change to main._cloudserver does not update _link, although
// getAnimation reads _cloudserver on each call.
_link = de.lannefen.main._cloudserver+"/icon";
// The maps read from the assets replace the maps initialized just above.
_iconcache = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"IconCache");
_animationcache = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"AnimationCache");
//missing private icon/animation files are created empty
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","privateicons.txt")) { 
_privateicons = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","privateicons.txt");
 }else {
// Writes the current, still empty map, so the file exists for later edits and for
// _relaodprivateicons.
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","privateicons.txt",_privateicons);
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","privateanimations.txt")) { 
_privateanimations = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","privateanimations.txt");
 }else {
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","privateanimations.txt",_privateanimations);
 };
return "";
}
/**
 * Creates the shared maps and the fallback bitmap; must run before _initialize and before any
 * lookup.
 */
public static String  _process_globals() throws Exception{
_iconcache = new anywheresoftware.b4a.objects.collections.Map();
_privateicons = new anywheresoftware.b4a.objects.collections.Map();
_privateanimations = new anywheresoftware.b4a.objects.collections.Map();
_link = "";
// Fixed fallback bitmap; values above 32767 wrap on the short cast, so each 63488 is stored as
// -2048.
_noicon = new short[]{(short)(0),(short)(0),(short)(0),(short)(63488),(short)(63488),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(63488),(short)(0),(short)(0),(short)(63488),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(63488),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(63488),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(63488),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(63488),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0),(short)(0)};
_animationlist = new anywheresoftware.b4a.objects.collections.Map();
_animationcache = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
/**
 * Reads both private files again and replaces the maps so later lookups see the edits; the caches
 * and _link are left as they are. Running _initialize first ensures both files exist.
 */
public static String  _relaodprivateicons() throws Exception{
_privateicons = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","privateicons.txt");
_privateanimations = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","privateanimations.txt");
return "";
}
}
