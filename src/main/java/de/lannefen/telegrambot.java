/*
 * Runs a Telegram bot that lets a single owner chat control the program. A one-second timer starts
 * a resumable poll that asks the Bot API getUpdates for at most one update past the stored offset.
 * Button presses (callback_query) go to _processquery as "action=value" strings. Plain messages go
 * to _processmesage, which maps slash commands to replies and inline keyboards and sends any other
 * text to the notification module. Replies are sent with fire-and-forget HTTP jobs that release
 * themselves when done. Setup order is _process_globals (creates the timer), then _initialize
 * (binds it to the polling event), then _start (loads the token and enables it).
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import butt.droid.awtRobot.AWTRobot;

/**
 * Module whose state is all static, so every method and resumable shares the same token, chat id,
 * offset and flags.
 */
public class telegrambot{
public static telegrambot mostCurrent = new telegrambot();
/**
 * BA context for this module; timer ticks, HttpJob completions and resumed Wait For / Sleep calls
 * are all dispatched through it.
 */
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.telegrambot", null);
public static anywheresoftware.b4a.keywords.Common __c;
/**
 * Bot token read from settings in _start and put into every API URL; while it is empty the poll
 * timer is never enabled.
 */
public static String _bottoken;
/**
 * Chat id of the most recent update, overwritten before the owner check and used as the target of
 * every send method.
 */
public static String _chatid;
/**
 * update_id of the last update received; polling asks for _off+1, so earlier updates are not
 * delivered again. From 0 the first request asks for offset 1.
 */
public static int _off;
/**
 * Created in _process_globals and bound to the "polling" event in _initialize, so polling_tick
 * fires once per second while enabled.
 */
public static Timer _polltimer;
/**
 * Updates are only executed when this is false; the poll still advances _off either way, and the
 * flag is cleared at the end of each successful poll.
 */
public static boolean _firststart;
/**
 * Set while _processmesage runs; a second message arriving in that time is dropped with a False
 * result.
 */
public static boolean _processing;
public static dateutils _dateutils;
/**
 * References to the program's other modules; this class uses main, settings, logger, matrix,
 * notification, functions and sinric.
 */
public static de.lannefen.main _main;
public static de.lannefen.notification _notification;
public static de.lannefen.basics _basics;
public static de.lannefen.matrix _matrix;
public static de.lannefen.lang _lang;
public static de.lannefen.settings _settings;
public static de.lannefen.acn _acn;
public static de.lannefen.alarmclock _alarmclock;
public static de.lannefen.analytic _analytic;
public static de.lannefen.animationhandler _animationhandler;
public static de.lannefen.api_settings _api_settings;
public static de.lannefen.changelogs _changelogs;
public static de.lannefen.cloudconnection _cloudconnection;
public static de.lannefen.compareobject _compareobject;
public static de.lannefen.drawing _drawing;
public static de.lannefen.fallingtext _fallingtext;
public static de.lannefen.ffmeg _ffmeg;
public static de.lannefen.fritzbox _fritzbox;
public static de.lannefen.ftp _ftp;
public static de.lannefen.functions _functions;
public static de.lannefen.hassio _hassio;
public static de.lannefen.httputils2service _httputils2service;
public static de.lannefen.icondownloader _icondownloader;
public static de.lannefen.logger _logger;
public static de.lannefen.mqtt_broker _mqtt_broker;
public static de.lannefen.mqtt_client _mqtt_client;
public static de.lannefen.nodeserver _nodeserver;
public static de.lannefen.notify2 _notify2;
public static de.lannefen.oauthhelper _oauthhelper;
public static de.lannefen.periphery _periphery;
public static de.lannefen.polling _polling;
public static de.lannefen.pushover _pushover;
public static de.lannefen.python _python;
public static de.lannefen.pythonloader _pythonloader;
public static de.lannefen.sinric _sinric;
public static de.lannefen.sleepmode _sleepmode;
public static de.lannefen.stopuhr _stopuhr;
public static de.lannefen.temporaryapp _temporaryapp;
public static de.lannefen.timerapp _timerapp;
public static de.lannefen.tts _tts;
public static de.lannefen.weathermodule _weathermodule;
public static de.lannefen.webserver _webserver;
public static de.lannefen.webutils _webutils;
public static de.lannefen.yeelightcontroller _yeelightcontroller;
public static de.lannefen.b4xcollections _b4xcollections;

static {
// Registers this class's subs with the BA context so events raised by name can find their handlers
// here.
ba.loadHtSubs(telegrambot.class);
// The SHELL and CREATE events are raised only when the context class name ends in "ShellBA";
// otherwise nothing is raised at load time.
if (ba.getClass().getName().endsWith("ShellBA")) {
ba.raiseEvent2(null, true, "SHELL", false);
ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.telegrambot", ba);
}
// Static defaults; the real timer object is created later in _process_globals, so _polltimer stays
// null until that runs.
__c = null;
_bottoken = "";
_chatid = "";
_off = 0;
_polltimer = null;
_firststart = false;
_processing = false;
_dateutils = null;
_main = null;
_notification = null;
_basics = null;
_matrix = null;
_lang = null;
_settings = null;
_acn = null;
_alarmclock = null;
_analytic = null;
_animationhandler = null;
_api_settings = null;
_changelogs = null;
_cloudconnection = null;
_compareobject = null;
_drawing = null;
_fallingtext = null;
_ffmeg = null;
_fritzbox = null;
_ftp = null;
_functions = null;
_hassio = null;
_httputils2service = null;
_icondownloader = null;
_logger = null;
_mqtt_broker = null;
_mqtt_client = null;
_nodeserver = null;
_notify2 = null;
_oauthhelper = null;
_periphery = null;
_polling = null;
_pushover = null;
_python = null;
_pythonloader = null;
_sinric = null;
_sleepmode = null;
_stopuhr = null;
_temporaryapp = null;
_timerapp = null;
_tts = null;
_weathermodule = null;
_webserver = null;
_webutils = null;
_yeelightcontroller = null;
_b4xcollections = null;
}

/**
 * Returns the class itself, passed to each HttpJob as its event target so that JobDone is raised
 * back into this module.
 */
public static Class<?> getObject() {
return telegrambot.class;
}

/**
 * Help text sent with parse_mode=Markdown, so the asterisks render as bold; "%0A" is the
 * URL-encoded newline that becomes a line break once the form body is decoded.
 */
public static String  _gethelp() throws Exception{
String _helpmsg = "";
_helpmsg = "I can help you to control your LANNEFEN.\n"+"You can control me by sending these commands: %0A"+"\n"+"*/joke* - Tell a joke "+"\n"+"*/myip* - Show the IP-address of the computer im running at "+"\n"+"*/settings* - Show all settings "+"\n"+"*/matrix* - Show all matrix informations"+"\n"+"*/reboot* - Reboot LANNEFEN "+"\n"+"*/enable* - Enable an app "+"\n"+"*/disable* - Disable an app "+"\n"+"*/power* - Turn me on or off "+"\n"+"*/app* - Switch to a specific app"+"\n"+"*/loop* - Pause or hold your apploop"+"\n"+"*/brightness* - Switch to a specific app"+"\n"+"*/log* - Show the logfile"+"\n"+"\n"+"*If you want to show any message, just send it to me.*";
return _helpmsg;
}
/**
 * Builds the reply_markup JSON for an inline keyboard with one button per row. Each input element
 * must be a map with "text" and "callback" keys. For example, [{text:"Clock",
 * callback:"goto=Clock"}] becomes
 * {"inline_keyboard":[[{"text":"Clock","callback_data":"goto=Clock"}]]}. An empty list yields
 * {"inline_keyboard":[]}.
 */
public static String  _getlongkeyboard(anywheresoftware.b4a.objects.collections.List _commands) throws Exception{
anywheresoftware.b4a.objects.collections.Map _mainobject = null;
anywheresoftware.b4a.objects.collections.List _keyboard = null;
anywheresoftware.b4a.objects.collections.Map _command = null;
anywheresoftware.b4a.objects.collections.Map _x = null;
anywheresoftware.b4a.objects.collections.List _kbrows = null;
anywheresoftware.b4a.objects.collections.List _kbrow = null;
anywheresoftware.b4a.objects.collections.Map _kbrow1a = null;
JSONParser.JSONGenerator _j = null;
_mainobject = new anywheresoftware.b4a.objects.collections.Map();
_mainobject.Initialize();
_keyboard = new anywheresoftware.b4a.objects.collections.List();
_keyboard.Initialize();
_kbrows = new anywheresoftware.b4a.objects.collections.List();
_kbrows.Initialize();
_command = new anywheresoftware.b4a.objects.collections.Map();
// every button gets its own row
{
final anywheresoftware.b4a.BA.IterableList group9 = _commands;
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
for (; index9 < groupLen9;index9++){
// Each list element is wrapped back into a Map; an element that is not a map fails the cast and
// the exception reaches the caller.
_x = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(group9.Get(index9)));
_kbrow = new anywheresoftware.b4a.objects.collections.List();
_kbrow.Initialize();
_kbrow1a = new anywheresoftware.b4a.objects.collections.Map();
_kbrow1a.Initialize();
// Telegram expects "callback_data", so the input key "callback" is renamed here; this value comes
// back as callback_query.data when the button is pressed.
_kbrow1a.Put((Object)("text"),_x.Get((Object)("text")));
_kbrow1a.Put((Object)("callback_data"),_x.Get((Object)("callback")));
_kbrow.Add((Object)(_kbrow1a.getObject()));
_kbrows.Add((Object)(_kbrow.getObject()));
 }
};
_mainobject.Put((Object)("inline_keyboard"),(Object)(_kbrows.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize(_mainobject);
return _j.ToString();
}
/**
 * Builds the same reply_markup JSON as _getlongkeyboard, but with all buttons in one row. For
 * example, the eight brightness buttons become {"inline_keyboard":[[b0,b5,...,b100]]}: an outer
 * list holding exactly one inner list.
 */
public static String  _getshortkeyboard(anywheresoftware.b4a.objects.collections.List _commands) throws Exception{
anywheresoftware.b4a.objects.collections.Map _mainobject = null;
anywheresoftware.b4a.objects.collections.List _keyboard = null;
anywheresoftware.b4a.objects.collections.Map _command = null;
anywheresoftware.b4a.objects.collections.Map _x = null;
anywheresoftware.b4a.objects.collections.List _kbrow = null;
anywheresoftware.b4a.objects.collections.Map _kbrow1a = null;
anywheresoftware.b4a.objects.collections.List _l = null;
JSONParser.JSONGenerator _j = null;
_mainobject = new anywheresoftware.b4a.objects.collections.Map();
_mainobject.Initialize();
_keyboard = new anywheresoftware.b4a.objects.collections.List();
_keyboard.Initialize();
_kbrow = new anywheresoftware.b4a.objects.collections.List();
_kbrow.Initialize();
_command = new anywheresoftware.b4a.objects.collections.Map();
// all buttons share a single row
{
final anywheresoftware.b4a.BA.IterableList group9 = _commands;
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
for (; index9 < groupLen9;index9++){
_x = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(group9.Get(index9)));
_kbrow1a = new anywheresoftware.b4a.objects.collections.Map();
_kbrow1a.Initialize();
_kbrow1a.Put((Object)("text"),_x.Get((Object)("text")));
_kbrow1a.Put((Object)("callback_data"),_x.Get((Object)("callback")));
_kbrow.Add((Object)(_kbrow1a.getObject()));
 }
};
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
// The single row is wrapped in an outer list because inline_keyboard is a list of rows.
_l.Add((Object)(_kbrow.getObject()));
_mainobject.Put((Object)("inline_keyboard"),(Object)(_l.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize(_mainobject);
return _j.ToString();
}
/**
 * Binds the timer to the "polling" event with a 1000 ms interval. The timer stays disabled until
 * _start. _process_globals must run first, or _polltimer is null here.
 */
public static String  _initialize() throws Exception{
_polltimer.Initialize(ba,"polling",(long) (1*1000));
return "";
}
/**
 * Each tick starts a new resumable instance with its own job and parse state; the instance runs
 * until its first Wait For and then returns control to the timer.
 */
public static void  _polling_tick() throws Exception{
ResumableSub_polling_tick rsub = new ResumableSub_polling_tick(null);
rsub.resume(ba, null);
}
/**
 * One poll of getUpdates, written as a state machine: state picks the step to run, and returning
 * from resume suspends until an HTTP job or an awaited sub completes. catchState names the state
 * an exception jumps to; 0 means rethrow.
 */
public static class ResumableSub_polling_tick extends BA.ResumableSub {
public ResumableSub_polling_tick(de.lannefen.telegrambot parent) {
this.parent = parent;
}
de.lannefen.telegrambot parent;
httpjob _job = null;
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
anywheresoftware.b4a.objects.collections.List _result = null;
anywheresoftware.b4a.objects.collections.Map _colresult = null;
anywheresoftware.b4a.objects.collections.Map _callback = null;
String _data = "";
anywheresoftware.b4a.objects.collections.Map _message = null;
anywheresoftware.b4a.objects.collections.Map _chat = null;
String _text = "";
int _i = 0;
anywheresoftware.b4a.BA.IterableList group17;
int index17;
int groupLen17;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

while (true) {
try {
switch (state) {
case -1:
return;

case 0:
//C
this.state = 1;
_job = new httpjob();
_job._initialize(ba,"getUpdates",telegrambot.getObject());
// download2 issues a GET with query parameters. For example, _off=500 sends offset=501 and
// limit=1, so Telegram returns at most the one update with the next id and treats all earlier ones
// as handled.
_job._download2("https://api.telegram.org/bot"+parent._bottoken+"/getUpdates",new String[]{"offset",BA.NumberToString(parent._off+1),"limit","1"});
// Suspends until this job's JobDone event arrives; resume continues at state 69, where result[0]
// holds the finished job.
Common.WaitFor("jobdone", ba, this, null);
this.state = 69;
return;

case 69:
//C
this.state = 1;
_job = (httpjob) result[0];
if (true) break;

case 1:
//if
this.state = 68;
// Only a successful getUpdates job is parsed; a failed job goes to the error path at state 57.
if (_job._success && _job._jobname.equals("getUpdates")) { 
this.state = 3;
}else {
this.state = 57;
}if (true) break;

case 3:
//C
this.state = 4;
if (true) break;

case 4:
//try
this.state = 50;
// Any exception during parsing or handling from here on jumps to state 49, which swallows it so
// the tick still reaches the cleanup in state 68.
this.catchState = 49;
this.state = 6;
if (true) break;

case 6:
//C
this.state = 7;
this.catchState = 49;
_parser = new JSONParser();
_parser.Initialize(_job._getstring());
_root = new anywheresoftware.b4a.objects.collections.Map();
_root = _parser.NextObject();
_result = new anywheresoftware.b4a.objects.collections.List();
// "result" is the array of updates; because of limit=1 it holds zero or one entry.
_result = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_root.Get((Object)("result"))));
if (true) break;

case 7:
//for
this.state = 47;
_colresult = new anywheresoftware.b4a.objects.collections.Map();
group17 = _result;
index17 = 0;
groupLen17 = group17.getSize();
this.state = 70;
if (true) break;

case 70:
//C
this.state = 47;
if (index17 < groupLen17) {
this.state = 9;
_colresult = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(group17.Get(index17)));}
if (true) break;

case 9:
//C
this.state = 10;
// _off advances before the update is handled, so an update that is ignored, rejected or throws is
// still not requested again. For example, update_id 501 makes the next request ask for 502.
parent._off = (int) BA.ObjectToNumber(_colresult.Get((Object)("update_id")));
if (true) break;

case 10:
//if
this.state = 46;
// A button press arrives as callback_query and any other update is read as a message; the two
// branches mirror each other.
if ((_colresult.ContainsKey((Object)("callback_query")))) { 
this.state = 12;
}else {
this.state = 29;
}if (true) break;

case 12:
//C
this.state = 13;
_callback = new anywheresoftware.b4a.objects.collections.Map();
_callback = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_colresult.Get((Object)("callback_query"))));
// data is the callback_data of the pressed button, for example "brightness=40", and is passed on
// to _processquery.
_data = BA.ObjectToString(_callback.Get((Object)("data")));
_message = new anywheresoftware.b4a.objects.collections.Map();
_message = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_callback.Get((Object)("message"))));
_chat = new anywheresoftware.b4a.objects.collections.Map();
_chat = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_message.Get((Object)("chat"))));
// The chat id is taken from the message the keyboard was attached to, so replies go to the chat
// where the button was pressed.
parent._chatid = BA.ObjectToString(_chat.Get((Object)("id")));
if (true) break;

case 13:
//if
this.state = 24;
// With no stored ChatID, the chat that sends the first update becomes the owner and is saved to
// settings right away.
if (parent._settings._get("ChatID").equals("")) { 
this.state = 15;
}else {
this.state = 17;
}if (true) break;

case 15:
//C
this.state = 24;
// the first chat that talks to the bot becomes the owner
parent._settings._put("ChatID",parent._chatid);
parent._settings._save();
if (true) break;

case 17:
//C
this.state = 18;
if (true) break;

case 18:
//if
this.state = 23;
// Updates from any chat other than the stored owner stop this tick here without being executed;
// _off has already moved past them.
if (Common.Not(parent._chatid.equals(BA.ObjectToString(parent._settings._get("ChatID"))))) { 
this.state = 20;
}if (true) break;

case 20:
//C
this.state = 23;
return;

case 23:
//C
this.state = 24;
if (true) break;

case 24:
//if
this.state = 27;
// Commands run only when _firststart is false; otherwise the update is consumed without being
// executed.
if (!parent._firststart) { 
this.state = 26;
}if (true) break;

case 26:
//C
this.state = 27;
// Waits for _processquery to raise "complete" before finishing the loop, so button actions from
// one poll run one after another.
Common.WaitFor("complete", ba, this, parent._processquery(_data));
this.state = 72;
return;

case 27:
//C
this.state = 46;
if (true) break;

case 29:
//C
this.state = 30;
_message = new anywheresoftware.b4a.objects.collections.Map();
// Same owner check as the callback branch, applied to the chat of an ordinary message.
_message = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_colresult.Get((Object)("message"))));
_chat = new anywheresoftware.b4a.objects.collections.Map();
_chat = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_message.Get((Object)("chat"))));
parent._chatid = BA.ObjectToString(_chat.Get((Object)("id")));
if (true) break;

case 30:
//if
this.state = 41;
if (parent._settings._get("ChatID").equals("")) { 
this.state = 32;
}else {
this.state = 34;
}if (true) break;

case 32:
//C
this.state = 41;
parent._settings._put("ChatID",parent._chatid);
parent._settings._save();
if (true) break;

case 34:
//C
this.state = 35;
if (true) break;

case 35:
//if
this.state = 40;
if (Common.Not(parent._chatid.equals(BA.ObjectToString(parent._settings._get("ChatID"))))) { 
this.state = 37;
}if (true) break;

case 37:
//C
this.state = 40;
return;

case 40:
//C
this.state = 41;
if (true) break;

case 41:
//C
this.state = 42;
// A message without a "text" field reaches _processmesage as the string form of a missing value
// and falls to the default case.
_text = BA.ObjectToString(_message.Get((Object)("text")));
if (true) break;

case 42:
//if
this.state = 45;
if (!parent._firststart) { 
this.state = 44;
}if (true) break;

case 44:
//C
this.state = 45;
// Waits for _processmesage to finish so the _processing flag is cleared before this tick ends.
Common.WaitFor("complete", ba, this, parent._processmesage(_text));
this.state = 73;
return;

case 45:
//C
this.state = 46;
if (true) break;

// State 46 leads to 71, which increments the index and returns to the loop test at state 70; with
// limit=1 the loop runs at most once.
case 46:
//C
this.state = 71;
if (true) break;

case 47:
//C
this.state = 50;
if (true) break;

// Catch handler for parsing and handling errors: the exception is dropped and control continues as
// if the loop had ended.
case 49:
//C
this.state = 50;
this.catchState = 0;
_i = (int) (0);
if (true) break;

case 50:
//if
this.state = 55;
this.catchState = 0;
// An empty response body ends the tick early, before the cleanup in state 68.
if (_job._getstring().equals("")) { 
this.state = 52;
}if (true) break;

case 52:
//C
this.state = 55;
return;

case 55:
//C
this.state = 68;
if (true) break;

case 57:
//C
this.state = 58;
if (true) break;

case 58:
//if
this.state = 67;
// Telegram answers 404 when the token in the URL is not valid, so polling is switched off instead
// of retried every second.
if (_job._errormessage.contains("404")) { 
this.state = 60;
}if (true) break;

case 60:
//C
this.state = 61;
if (true) break;

case 61:
//if
this.state = 66;
if (parent._main._verbose) { 
this.state = 63;
}if (true) break;

case 63:
//C
this.state = 66;
parent._logger._write("Could not find a valid BotToken for Telegram. Abort");
if (true) break;

case 66:
//C
this.state = 67;
// The timer is disabled whether or not verbose logging wrote the reason.
parent._polltimer.setEnabled(Common.False);
if (true) break;

case 67:
//C
this.state = 68;
if (true) break;

case 68:
//C
this.state = -1;
// Common exit for successful and failed polls: clears _firststart and releases the job's
// resources.
parent._firststart = Common.False;
_job._release();
if (true) break;

case 71:
//C
this.state = 70;
index17++;
if (true) break;

case 72:
//C
this.state = 27;
if (true) break;

case 73:
//C
this.state = 45;
if (true) break;
}
}
catch (Exception e) {
// Exceptions outside a try region (catchState 0) propagate; inside one, the machine jumps to the
// handler state and records the exception for LastException.
if (this.catchState == 0)
throw e;
this.state = this.catchState;
ba.setLastException(e);
}
}
}
}

/**
 * Empty handlers; jobdone and complete are awaited through Wait For in the resumable subs, which
 * receive these events themselves.
 */
public static void  _jobdone(httpjob _job) throws Exception{
}
public static void  _complete() throws Exception{
}
/**
 * Creates the timer object and resets the shared state; must run before _initialize, which calls
 * Initialize on the timer.
 */
public static String  _process_globals() throws Exception{
_bottoken = "";
_chatid = "";
_off = 0;
_polltimer = new Timer();
_firststart = Common.False;
_processing = Common.False;
return "";
}
/**
 * Runs the message handler and returns a wrapper that callers can Wait For via "complete". The
 * handler runs synchronously until its first Sleep or Wait For.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _processmesage(String _msg) throws Exception{
ResumableSub_processMesage rsub = new ResumableSub_processMesage(null,_msg);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Message handler state machine. Every path, including errors, ends in state 137, which clears
 * _processing and returns True; only the busy check returns False.
 */
public static class ResumableSub_processMesage extends BA.ResumableSub {
public ResumableSub_processMesage(de.lannefen.telegrambot parent,String _msg) {
this.parent = parent;
this._msg = _msg;
}
de.lannefen.telegrambot parent;
String _msg;
String _cmd = "";
anywheresoftware.b4a.objects.collections.List _keylist = null;
boolean _gotone = false;
String _app = "";
boolean _enabled = false;
StringBuilderWrapper _s = null;
anywheresoftware.b4a.BA.IterableList group17;
int index17;
int groupLen17;
Object _key = null;
StringBuilderWrapper _sb = null;
anywheresoftware.b4a.objects.collections.List _list1 = null;
int _startnr = 0;
int _finish = 0;
int _i = 0;
int loopStep;
int loopLimit;
httpjob _job = null;
JSONParser _j = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
String _typ = "";
String _joke = "";
String _setup = "";
String _delivery = "";
AWTRobot _awt = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

while (true) {
try {
switch (state) {
case -1:
{
Common.ReturnFromResumableSub(this,null);return;}
case 0:
//C
this.state = 1;
if (true) break;

case 1:
//try
this.state = 137;
this.catchState = 136;
this.state = 3;
if (true) break;

case 3:
//C
this.state = 4;
this.catchState = 136;
if (true) break;

case 4:
//if
this.state = 9;
// Re-entry guard: while a previous message is still being handled, the new one is dropped and
// False is returned without changing the flag.
if (parent._processing) { 
this.state = 6;
}if (true) break;

case 6:
//C
this.state = 9;
Common.ReturnFromResumableSub(this,Common.False);
return;

case 9:
//C
this.state = 10;
parent._processing = Common.True;
// Removes every slash, not just a leading one: "/help" becomes "help", and free text like "a/b"
// becomes "ab" before it reaches the matrix.
_cmd = _msg.replace("/","");
if (true) break;

case 10:
//select
this.state = 134;
// Exact, case-sensitive match against the command names, where the index selects the branch;
// "Help" or "/help now" falls to the default case and is shown as a notification.
switch (BA.switchObjectToInt(_cmd,"start","help","?","app","loop","brightness","myip","settings","matrix","log","joke","reboot","enable","disable","power")) {
case 0: {
this.state = 12;
if (true) break;
}
case 1: {
this.state = 14;
if (true) break;
}
case 2: {
this.state = 16;
if (true) break;
}
case 3: {
this.state = 18;
if (true) break;
}
case 4: {
this.state = 31;
if (true) break;
}
case 5: {
this.state = 44;
if (true) break;
}
case 6: {
this.state = 46;
if (true) break;
}
case 7: {
this.state = 48;
if (true) break;
}
case 8: {
this.state = 60;
if (true) break;
}
case 9: {
this.state = 66;
if (true) break;
}
case 10: {
this.state = 78;
if (true) break;
}
case 11: {
this.state = 99;
if (true) break;
}
case 12: {
this.state = 101;
if (true) break;
}
case 13: {
this.state = 116;
if (true) break;
}
case 14: {
this.state = 131;
if (true) break;
}
default: {
this.state = 133;
if (true) break;
}
}
if (true) break;

case 12:
//C
this.state = 134;
parent._sendsimplemessage("Awesome to see you here! type /help to see my current functions");
if (true) break;

case 14:
//C
this.state = 134;
parent._sendsimplemessage(parent._gethelp());
if (true) break;

case 16:
//C
this.state = 134;
parent._sendsimplemessage(parent._gethelp());
if (true) break;

case 18:
//C
this.state = 19;
_keylist = new anywheresoftware.b4a.objects.collections.List();
_keylist.Initialize();
_gotone = false;
if (true) break;

case 19:
//for
this.state = 26;
// Asks each plugin named in the main plugin list whether it is enabled, using getEnable with a
// null parameter map.
group17 = parent._main._pluginlist;
index17 = 0;
groupLen17 = group17.getSize();
this.state = 138;
if (true) break;

case 21:
//C
this.state = 22;
_enabled = BA.ObjectToBoolean(parent._main._plugin.RunPlugin(_app,"getEnable",(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null)))));
if (true) break;

case 22:
//if
this.state = 25;
if (_enabled) { 
this.state = 24;
}if (true) break;

case 24:
//C
this.state = 25;
// Only enabled apps get a "goto=<name>" button; the name is used as both the label and the
// callback value.
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)(_app),(Object)("callback"),(Object)("goto="+_app)}).getObject());
_gotone = anywheresoftware.b4a.keywords.Common.True;
if (true) break;

case 25:
//C
this.state = 139;
if (true) break;

case 26:
//if
this.state = 29;
// If no app is enabled, /app sends nothing at all, unlike /enable and /disable, which send a
// fallback text.
if (_gotone) { 
this.state = 28;
}if (true) break;

case 28:
//C
this.state = 29;
parent._sendlongkeyboard("Wich app do you want to show?",_keylist);
if (true) break;

case 29:
//C
this.state = 134;
if (true) break;

case 31:
//C
this.state = 32;
_keylist = new anywheresoftware.b4a.objects.collections.List();
_keylist.Initialize();
if (true) break;

case 32:
//if
this.state = 37;
if (parent._main._apppaused) { 
this.state = 34;
}else {
this.state = 36;
}if (true) break;

case 34:
//C
this.state = 37;
// The label reflects the current paused state, but both labels send the same "loop=pause"
// callback; the same holds for hold below.
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("Unpause"),(Object)("callback"),(Object)("loop=pause")}).getObject());
if (true) break;

case 36:
//C
this.state = 37;
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("Pause"),(Object)("callback"),(Object)("loop=pause")}).getObject());
if (true) break;

case 37:
//if
this.state = 42;
if (parent._main._apphold) { 
this.state = 39;
}else {
this.state = 41;
}if (true) break;

case 39:
//C
this.state = 42;
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("Unhold"),(Object)("callback"),(Object)("loop=hold")}).getObject());
if (true) break;

case 41:
//C
this.state = 42;
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("Hold"),(Object)("callback"),(Object)("loop=hold")}).getObject());
if (true) break;

case 42:
//C
this.state = 134;
parent._sendshortkeyboard("What do you want?",_keylist);
if (true) break;

case 44:
//C
this.state = 134;
_keylist = new anywheresoftware.b4a.objects.collections.List();
_keylist.Initialize();
// Eight fixed levels; the number after "brightness=" is stored as a string and parsed later in
// _processquery, for example "brightness=40" becomes 40.
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("0%"),(Object)("callback"),(Object)("brightness=0")}).getObject());
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("5%"),(Object)("callback"),(Object)("brightness=5")}).getObject());
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("10%"),(Object)("callback"),(Object)("brightness=10")}).getObject());
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("20%"),(Object)("callback"),(Object)("brightness=20")}).getObject());
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("40%"),(Object)("callback"),(Object)("brightness=40")}).getObject());
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("60%"),(Object)("callback"),(Object)("brightness=60")}).getObject());
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("80%"),(Object)("callback"),(Object)("brightness=80")}).getObject());
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("100%"),(Object)("callback"),(Object)("brightness=100")}).getObject());
parent._sendshortkeyboard("Wich brightness you want?",_keylist);
if (true) break;

case 46:
//C
this.state = 134;
// Reports the address from the functions module together with the configured webserver port,
// formatted as "ip:port".
parent._sendsimplemessage("You can find me at "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._functions._myip))+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._settings._get("WebserverPort")))+" ");
if (true) break;

case 48:
//C
this.state = 49;
parent._sendsimplemessage("Let me see...");
parent._sendaction("typing");
// Pauses one second after the typing indicator; resume continues at state 140, so the reply comes
// after the indicator.
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (1000));
this.state = 140;
return;

case 140:
//C
this.state = 49;
_s = new StringBuilderWrapper();
_s.Initialize();
if (true) break;

case 49:
//for
this.state = 58;
// Iterates over all keys of the settings key-value store, appending one bold "*key* = value" line
// per key.
group17 = parent._settings._kvs.Keys();
index17 = 0;
groupLen17 = group17.getSize();
this.state = 141;
if (true) break;

case 51:
//C
this.state = 52;
if (true) break;

case 52:
//if
this.state = 57;
// The LastGlobalMessage key is skipped: state 54 moves straight to 142, the loop increment, and
// bypasses the append in state 57.
if ((_key.equals((Object)("LastGlobalMessage")))) { 
this.state = 54;
}if (true) break;

case 54:
//C
this.state = 57;
this.state = 142;
if (true) break;

case 57:
//C
this.state = 142;
// "%0A" separates lines because the text is sent as form data, where it decodes to a newline.
_s.Append("*"+BA.ObjectToString(_key)+"*").Append(" = ").Append(BA.ObjectToString(parent._settings._kvs.Get(_key))).Append("%0A");
if (true) break;

case 58:
//C
this.state = 134;
parent._sendsimplemessage(_s.ToString());
if (true) break;

case 60:
//C
this.state = 61;
parent._sendsimplemessage("Let me see...");
parent._sendaction("typing");
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (1000));
this.state = 143;
return;

case 143:
//C
this.state = 61;
_s = new StringBuilderWrapper();
_s.Initialize();
if (true) break;

case 61:
//for
this.state = 64;
// Same listing format as /settings, taken from the matrix module's info map without any key
// filter.
group17 = parent._matrix._matrixinfos.Keys();
index17 = 0;
groupLen17 = group17.getSize();
this.state = 144;
if (true) break;

case 63:
//C
this.state = 145;
_s.Append("*"+BA.ObjectToString(_key)+"*").Append(" = ").Append(BA.ObjectToString(parent._matrix._matrixinfos.Get(_key))).Append("%0A");
if (true) break;

case 64:
//C
this.state = 134;
parent._sendsimplemessage(_s.ToString());
if (true) break;

case 66:
//C
this.state = 67;
parent._sendsimplemessage("Collect the last 30 log lines...");
parent._sendaction("typing");
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (1000));
this.state = 146;
return;

case 146:
//C
this.state = 67;
_sb = new StringBuilderWrapper();
_sb.Initialize();
_list1 = new anywheresoftware.b4a.objects.collections.List();
// Reads the current log file named by the logger module from the logs folder next to the
// application.
_list1 = File.ReadList(File.getDirApp()+"/logs/",parent._logger._currentlogfile);
if (true) break;

case 67:
//if
this.state = 72;
// startnr = size-1-30 when there are at least 31 lines, else 0; finish = size-1 inclusive. For
// example, 100 lines give 69..99 (31 lines), 10 lines give 0..9, and an empty file gives 0..-1, so
// nothing is appended.
if (_list1.getSize()-1>=30) { 
this.state = 69;
}else {
this.state = 71;
}if (true) break;

case 69:
//C
this.state = 72;
_startnr = (int) (_list1.getSize()-1-30);
if (true) break;

case 71:
//C
this.state = 72;
_startnr = (int) (0);
if (true) break;

case 72:
//C
this.state = 73;
_finish = (int) (_list1.getSize()-1);
if (true) break;

case 73:
//for
this.state = 76;
loopStep = 1;
loopLimit = _finish;
_i = _startnr ;
this.state = 147;
if (true) break;

case 147:
//C
this.state = 76;
// Generic For-loop test; with loopStep 1 it runs while _i <= finish.
if ((loopStep > 0 && _i <= loopLimit) || (loopStep < 0 && _i >= loopLimit)) this.state = 75;
if (true) break;

case 75:
//C
this.state = 148;
_sb.Append(BA.ObjectToString(_list1.Get(_i))).Append("%0A");
if (true) break;

case 148:
//C
this.state = 147;
_i = (int) (0 + _i + loopStep);
if (true) break;

case 76:
//C
this.state = 134;
parent._sendsimplemessage(_sb.ToString());
if (true) break;

case 78:
//C
this.state = 79;
parent._sendaction("typing");
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (200));
this.state = 149;
return;

case 149:
//C
this.state = 79;
_job = new httpjob();
_job._initialize(ba,"joke",telegrambot.getObject());
// Fetches a random joke with a GET request; the header is added to the request object before the
// job completes.
_job._download("https://sv443.net/jokeapi/v2/joke/Any");
_job._getrequest().SetHeader("joke_category","Programming");
// Passing the job as the sender means only this job's JobDone resumes the handler, at state 150.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 150;
return;

case 150:
//C
this.state = 79;
_job = (httpjob) result[0];
if (true) break;

case 79:
//if
this.state = 97;
if (_job._success && _job._jobname.equals("joke")) { 
this.state = 81;
}if (true) break;

case 81:
//C
this.state = 82;
if (true) break;

case 82:
//try
this.state = 96;
this.catchState = 95;
this.state = 84;
if (true) break;

case 84:
//C
this.state = 85;
this.catchState = 95;
_j = new JSONParser();
_j.Initialize(_job._getstring());
_root = new anywheresoftware.b4a.objects.collections.Map();
_root = _j.NextObject();
_typ = BA.ObjectToString(_root.Get((Object)("type")));
if (true) break;

case 85:
//if
this.state = 88;
if (_root.ContainsKey((Object)("nsfw"))) { 
this.state = 87;
}if (true) break;

case 87:
//C
this.state = 88;
if (true) break;

case 88:
//select
this.state = 93;
// Handles the two joke shapes: "single" carries one "joke" field, while "twopart" carries "setup"
// and "delivery". Any other type sends nothing.
switch (BA.switchObjectToInt(_typ,"single","twopart")) {
case 0: {
this.state = 90;
if (true) break;
}
case 1: {
this.state = 92;
if (true) break;
}
}
if (true) break;

case 90:
//C
this.state = 93;
_joke = BA.ObjectToString(_root.Get((Object)("joke")));
parent._sendsimplemessage(_joke);
if (true) break;

case 92:
//C
this.state = 93;
_setup = BA.ObjectToString(_root.Get((Object)("setup")));
parent._sendsimplemessage(_setup);
parent._sendaction("typing");
// Shows typing for three seconds between setup and punchline; resume continues at state 151.
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (3000));
this.state = 151;
return;

case 151:
//C
this.state = 93;
_delivery = BA.ObjectToString(_root.Get((Object)("delivery")));
parent._sendsimplemessage(_delivery);
if (true) break;

case 93:
//C
this.state = 96;
if (true) break;

// A malformed joke response is logged, and the handler returns to the outer catch target before
// continuing to release the job.
case 95:
//C
this.state = 96;
this.catchState = 136;
parent._logger._write("Error in telegram");
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
if (true) break;

case 96:
//C
this.state = 97;
this.catchState = 136;
_job._release();
if (true) break;

case 97:
//C
this.state = 134;
if (true) break;

case 99:
//C
this.state = 134;
parent._sendsimplemessage("Roger! See you soon... maybe ;-)");
// Waits two seconds so the goodbye message can go out, then hands the jar name to
// AWTRobot.relaunchSelf to restart the program.
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (2000));
this.state = 152;
return;

case 152:
//C
this.state = 134;
_awt = new AWTRobot();
_awt.relaunchSelf("lannefen.jar","");
if (true) break;

case 101:
//C
this.state = 102;
_keylist = new anywheresoftware.b4a.objects.collections.List();
_keylist.Initialize();
_gotone = false;
if (true) break;

case 102:
//for
this.state = 109;
group17 = parent._main._pluginlist;
index17 = 0;
groupLen17 = group17.getSize();
this.state = 153;
if (true) break;

case 104:
//C
this.state = 105;
_enabled = BA.ObjectToBoolean(parent._main._plugin.RunPlugin(_app,"getEnable",(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null)))));
if (true) break;

case 105:
//if
this.state = 108;
// The inverse of the /app filter: only apps that report not enabled get an "enable=<name>" button.
if (anywheresoftware.b4a.keywords.Common.Not(_enabled)) { 
this.state = 107;
}if (true) break;

case 107:
//C
this.state = 108;
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)(_app),(Object)("callback"),(Object)("enable="+_app)}).getObject());
_gotone = anywheresoftware.b4a.keywords.Common.True;
if (true) break;

case 108:
//C
this.state = 154;
if (true) break;

case 109:
//if
this.state = 114;
if (_gotone) { 
this.state = 111;
}else {
this.state = 113;
}if (true) break;

case 111:
//C
this.state = 114;
parent._sendlongkeyboard("Wich app do you want to enable?",_keylist);
if (true) break;

case 113:
//C
this.state = 114;
parent._sendsimplemessage("There is no App to enable.");
if (true) break;

case 114:
//C
this.state = 134;
if (true) break;

case 116:
//C
this.state = 117;
_keylist = new anywheresoftware.b4a.objects.collections.List();
_keylist.Initialize();
_gotone = false;
if (true) break;

case 117:
//for
this.state = 124;
group17 = parent._main._pluginlist;
index17 = 0;
groupLen17 = group17.getSize();
this.state = 155;
if (true) break;

case 119:
//C
this.state = 120;
_enabled = BA.ObjectToBoolean(parent._main._plugin.RunPlugin(_app,"getEnable",(anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null)))));
if (true) break;

case 120:
//if
this.state = 123;
// Only enabled apps are offered with a "disable=<name>" button.
if (_enabled) { 
this.state = 122;
}if (true) break;

case 122:
//C
this.state = 123;
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)(_app),(Object)("callback"),(Object)("disable="+_app)}).getObject());
_gotone = anywheresoftware.b4a.keywords.Common.True;
if (true) break;

case 123:
//C
this.state = 156;
if (true) break;

case 124:
//if
this.state = 129;
if (_gotone) { 
this.state = 126;
}else {
this.state = 128;
}if (true) break;

case 126:
//C
this.state = 129;
parent._sendlongkeyboard("Wich app do you want to disable?",_keylist);
if (true) break;

case 128:
//C
this.state = 129;
parent._sendsimplemessage("There is no App to disable.");
if (true) break;

case 129:
//C
this.state = 134;
if (true) break;

case 131:
//C
this.state = 134;
_keylist = new anywheresoftware.b4a.objects.collections.List();
_keylist.Initialize();
// The values "true" and "false" are turned into booleans by ObjectToBoolean in _processquery.
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("On"),(Object)("callback"),(Object)("power=true")}).getObject());
_keylist.Add(anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("text"),(Object)("Off"),(Object)("callback"),(Object)("power=false")}).getObject());
parent._sendlongkeyboard("On or Off?",_keylist);
if (true) break;

case 133:
//C
this.state = 134;
// any other text is shown on the matrix
parent._notification._addtonotifylist(("{\"force\":true,\"data\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_cmd))+"\",\"repeat\":1}"),anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.False);
if (true) break;

case 134:
//C
this.state = 137;
if (true) break;

case 136:
//C
this.state = 137;
// Outer catch handler: logs the exception and falls through to the same exit as a normal run.
this.catchState = 0;
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
if (true) break;

case 137:
//C
this.state = -1;
this.catchState = 0;
// Clearing _processing here, on both the normal and error paths, lets the next message through.
parent._processing = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;

case 138:
//C
this.state = 26;
// Loop test shared by /app: while items remain, the next plugin name is loaded and handling
// continues at state 21; otherwise state 26 decides whether to send.
if (index17 < groupLen17) {
this.state = 21;
_app = BA.ObjectToString(group17.Get(index17));}
if (true) break;

case 139:
//C
this.state = 138;
index17++;
if (true) break;

case 141:
//C
this.state = 58;
// Loop test for /settings; each key goes through the LastGlobalMessage filter at state 51.
if (index17 < groupLen17) {
this.state = 51;
_key = group17.Get(index17);}
if (true) break;

case 142:
//C
this.state = 141;
index17++;
if (true) break;

case 144:
//C
this.state = 64;
if (index17 < groupLen17) {
this.state = 63;
_key = group17.Get(index17);}
if (true) break;

case 145:
//C
this.state = 144;
index17++;
if (true) break;

case 153:
//C
this.state = 109;
if (index17 < groupLen17) {
this.state = 104;
_app = BA.ObjectToString(group17.Get(index17));}
if (true) break;

case 154:
//C
this.state = 153;
index17++;
if (true) break;

case 155:
//C
this.state = 124;
if (index17 < groupLen17) {
this.state = 119;
_app = BA.ObjectToString(group17.Get(index17));}
if (true) break;

case 156:
//C
this.state = 155;
index17++;
if (true) break;
}
}
catch (Exception e) {
if (this.catchState == 0)
throw e;
this.state = this.catchState;
ba.setLastException(e);
}
}
}
}

/**
 * Runs the button-callback handler and returns a wrapper that the poll awaits via "complete".
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _processquery(String _cmd) throws Exception{
ResumableSub_processQuery rsub = new ResumableSub_processQuery(null,_cmd);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Executes one button action and replies. Unknown actions, and values the handlers don't
 * recognize, send nothing or a generic reply. Errors are logged and the result is still True.
 */
public static class ResumableSub_processQuery extends BA.ResumableSub {
public ResumableSub_processQuery(de.lannefen.telegrambot parent,String _cmd) {
this.parent = parent;
this._cmd = _cmd;
}
de.lannefen.telegrambot parent;
String _cmd;
String[] _command = null;
boolean _success = false;
boolean _b = false;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

while (true) {
try {
switch (state) {
case -1:
{
Common.ReturnFromResumableSub(this,null);return;}
case 0:
//C
this.state = 1;
if (true) break;

case 1:
//try
this.state = 26;
this.catchState = 25;
this.state = 3;
if (true) break;

case 3:
//C
this.state = 4;
this.catchState = 25;
// callback data has the form "action=value"
_command = Regex.Split("=",_cmd);
if (true) break;

case 4:
//select
this.state = 23;
switch (BA.switchObjectToInt(_command[0],"brightness","goto","enable","disable","power","loop")) {
case 0: {
this.state = 6;
if (true) break;
}
case 1: {
this.state = 8;
if (true) break;
}
case 2: {
this.state = 10;
if (true) break;
}
case 3: {
this.state = 12;
if (true) break;
}
case 4: {
this.state = 14;
if (true) break;
}
case 5: {
this.state = 16;
if (true) break;
}
}
if (true) break;

case 6:
//C
this.state = 23;
// The brightness percentage is stored and saved as the raw string, then parsed as a double and
// truncated to int for the sinric module, for example "40" becomes 40.
parent._settings._put("Brightness",_command[1]);
parent._settings._savesettings();
parent._sinric._sendbrightness((int) Double.parseDouble(_command[1]));
if (true) break;

case 8:
//C
this.state = 23;
// Waits for main to switch to the app id looked up by name; the boolean result is stored, but
// "Showing ..." is sent either way.
Common.WaitFor("complete", ba, this, parent._main._changeapp(parent._main._getidbyname(_command[1]),"",false));
this.state = 27;
return;

case 27:
//C
this.state = 23;
_success = (Boolean) result[0];
parent._sendsimplemessage("Showing "+_command[1]);
if (true) break;

case 10:
//C
this.state = 23;
// Turns the named plugin on by passing a map with Enabled=true to its setEnabled entry point; the
// disable case passes false.
parent._main._plugin.RunPlugin(_command[1],"setEnabled",Common.createMap(new Object[]{(Object)("Enabled"),(Object)(true)}));
parent._sendsimplemessage("Ok, I\u00b4ve enabled "+_command[1]+" for you");
if (true) break;

case 12:
//C
this.state = 23;
parent._main._plugin.RunPlugin(_command[1],"setEnabled",Common.createMap(new Object[]{(Object)("Enabled"),(Object)(false)}));
parent._sendsimplemessage("Ok, I\u00b4ve disabled "+_command[1]+" for you");
if (true) break;

case 14:
//C
this.state = 23;
// ObjectToBoolean turns "true"/"false" into a boolean, which is passed to both the matrix and
// sinric.
_b = BA.ObjectToBoolean(_command[1]);
// setPower is queued to run later through the message loop, so the "Ok" reply can go out before
// the power change takes effect.
Common.CallSubDelayed2(ba,parent._matrix.getObject(),"setPower",_b);
parent._sinric._sendpowerstate(_b);
parent._sendsimplemessage("Ok");
if (true) break;

case 16:
//C
this.state = 17;
if (true) break;

case 17:
//select
this.state = 22;
// "pause" calls _pauseapp and "hold" calls _holdapp; any other value still replies "Done".
switch (BA.switchObjectToInt(_command[1],"pause","hold")) {
case 0: {
this.state = 19;
if (true) break;
}
case 1: {
this.state = 21;
if (true) break;
}
}
if (true) break;

case 19:
//C
this.state = 22;
parent._main._pauseapp();
if (true) break;

case 21:
//C
this.state = 22;
parent._main._holdapp();
if (true) break;

case 22:
//C
this.state = 23;
parent._sendsimplemessage("Done");
if (true) break;

case 23:
//C
this.state = 26;
if (true) break;

case 25:
//C
this.state = 26;
this.catchState = 0;
// Errors, such as a missing value after "=", are logged, and the handler still returns True.
Common.Log(BA.ObjectToString(Common.LastException(ba)));
if (true) break;

case 26:
//C
this.state = -1;
this.catchState = 0;
Common.ReturnFromResumableSub(this,Common.True);
return;
}
}
catch (Exception e) {
if (this.catchState == 0)
throw e;
this.state = this.catchState;
ba.setLastException(e);
}
}
}
}

/**
 * Clears the owner both in memory and in settings, so the next chat that sends an update claims
 * ownership during polling.
 */
public static String  _revokechatid() throws Exception{
_chatid = "";
_settings._put("ChatID","");
return "";
}
/**
 * Starts a chat action such as "typing" without waiting; callers continue at once while the job
 * runs.
 */
public static void  _sendaction(String _action) throws Exception{
ResumableSub_sendAction rsub = new ResumableSub_sendAction(null,_action);
rsub.resume(ba, null);
}
public static class ResumableSub_sendAction extends BA.ResumableSub {
public ResumableSub_sendAction(de.lannefen.telegrambot parent,String _action) {
this.parent = parent;
this._action = _action;
}
de.lannefen.telegrambot parent;
String _action;
httpjob _job = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
return;

case 0:
//C
this.state = -1;
_job = new httpjob();
_job._initialize(ba,"sendAction",telegrambot.getObject());
// The chat action is sent as a GET with chat_id and action in the query string to the current
// _chatid.
_job._download("https://api.telegram.org/bot"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._bottoken))+"/sendChatAction?chat_id="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._chatid))+"&action="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_action))+""+"");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, null);
this.state = 1;
return;
// Resumed on JobDone only to release the job; the response is not inspected.
case 1:
//C
this.state = -1;
_job = (httpjob) result[0];
_job._release();
if (true) break;
}
}
}
}

/**
 * Sends a message with a one-button-per-row inline keyboard; the caller does not wait for
 * delivery.
 */
public static void  _sendlongkeyboard(String _msg,anywheresoftware.b4a.objects.collections.List _keyboard) throws Exception{
ResumableSub_SendLongKeyboard rsub = new ResumableSub_SendLongKeyboard(null,_msg,_keyboard);
rsub.resume(ba, null);
}
public static class ResumableSub_SendLongKeyboard extends BA.ResumableSub {
public ResumableSub_SendLongKeyboard(de.lannefen.telegrambot parent,String _msg,anywheresoftware.b4a.objects.collections.List _keyboard) {
this.parent = parent;
this._msg = _msg;
this._keyboard = _keyboard;
}
de.lannefen.telegrambot parent;
String _msg;
anywheresoftware.b4a.objects.collections.List _keyboard;
httpjob _job = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
return;

case 0:
//C
this.state = -1;
_job = new httpjob();
_job._initialize(ba,"SendKeyboard",telegrambot.getObject());
// Chat id, Markdown mode and text go in the URL query string, while the keyboard JSON goes in the
// form body as reply_markup.
_job._poststring("https://api.telegram.org/bot"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._bottoken))+"/sendMessage?chat_id="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._chatid))+"&parse_mode=Markdown&text="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_msg))+"","reply_markup="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._getlongkeyboard(_keyboard)))+"");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, null);
this.state = 1;
return;
case 1:
//C
this.state = -1;
_job = (httpjob) result[0];
_job._release();
if (true) break;
}
}
}
}

/**
 * Same as _sendlongkeyboard but with all buttons in a single row, built by _getshortkeyboard.
 */
public static void  _sendshortkeyboard(String _msg,anywheresoftware.b4a.objects.collections.List _keyboard) throws Exception{
ResumableSub_SendShortKeyboard rsub = new ResumableSub_SendShortKeyboard(null,_msg,_keyboard);
rsub.resume(ba, null);
}
public static class ResumableSub_SendShortKeyboard extends BA.ResumableSub {
public ResumableSub_SendShortKeyboard(de.lannefen.telegrambot parent,String _msg,anywheresoftware.b4a.objects.collections.List _keyboard) {
this.parent = parent;
this._msg = _msg;
this._keyboard = _keyboard;
}
de.lannefen.telegrambot parent;
String _msg;
anywheresoftware.b4a.objects.collections.List _keyboard;
httpjob _job = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
return;

case 0:
//C
this.state = -1;
_job = new httpjob();
_job._initialize(ba,"SendKeyboard",telegrambot.getObject());
_job._poststring("https://api.telegram.org/bot"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._bottoken))+"/sendMessage?chat_id="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._chatid))+"&parse_mode=Markdown&text="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_msg))+"","reply_markup="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._getshortkeyboard(_keyboard)))+"");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, null);
this.state = 1;
return;
case 1:
//C
this.state = -1;
_job = (httpjob) result[0];
_job._release();
if (true) break;
}
}
}
}

/**
 * Sends a Markdown text message to _chatid without waiting; all command replies pass through here.
 */
public static void  _sendsimplemessage(String _msg) throws Exception{
ResumableSub_SendSimplemessage rsub = new ResumableSub_SendSimplemessage(null,_msg);
rsub.resume(ba, null);
}
public static class ResumableSub_SendSimplemessage extends BA.ResumableSub {
public ResumableSub_SendSimplemessage(de.lannefen.telegrambot parent,String _msg) {
this.parent = parent;
this._msg = _msg;
}
de.lannefen.telegrambot parent;
String _msg;
httpjob _job = null;

@Override
public void resume(anywheresoftware.b4a.BA ba, Object[] result) throws Exception{

while (true) {
switch (state) {
case -1:
return;

case 0:
//C
this.state = -1;
_job = new httpjob();
_job._initialize(ba,"SendSimplemessage",telegrambot.getObject());
// The text goes in the form body, so "%0A" sequences decode to line breaks and Markdown asterisks
// render as bold.
_job._poststring("https://api.telegram.org/bot"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._bottoken))+"/sendMessage?chat_id="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(parent._chatid))+"&parse_mode=Markdown","text="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_msg))+"");
_job._getrequest().SetHeader("Content-Length",BA.NumberToString(5000));
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, null);
this.state = 1;
return;
case 1:
//C
this.state = -1;
_job = (httpjob) result[0];
// Releases the job once JobDone arrives; delivery errors are not reported.
_job._release();
if (true) break;
}
}
}
}

/**
 * Loads the token from settings and enables the poll timer; with an empty token it returns and
 * polling stays off. _initialize must have bound the timer first.
 */
public static String  _start() throws Exception{
if (_main._verbose) { 
_logger._write("start Telegrambot");};
_bottoken = BA.ObjectToString(_settings._get("BotToken"));
if (_bottoken.equals("")) { 
if (_main._verbose) { 
_logger._write("Could not find a valid BotToken for Telegram. Abort");};
return "";
 };
_polltimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Disables the timer so no new polls start; a poll that is already waiting on its HTTP job still
 * finishes.
 */
public static String  _stop() throws Exception{
_polltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
}
