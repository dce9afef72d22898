/*
 * Keeps a Pushover Open Client session alive. It logs in with the mail and password held in
 * settings, registers this device, and stores the secret and device id it gets back in
 * config/PushOver.bin, which it reads again on later starts. _initialize is the entry point and
 * chooses between logging in and downloading pending messages. The successful paths end in
 * downloadMessages, which acknowledges queued messages and then opens the websocket. Once
 * connected, the socket sends a login line, and each "!" frame starts downloadMessage, which shows
 * the first message through the notification module and acknowledges all of them. State shared
 * across these steps lives in the static fields _pushsocket and _poinfos.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.collections.JSONParser;

import anywheresoftware.b4j.objects.WebSocketClientWrapper;

public class pushover {
	public static pushover mostCurrent = new pushover();
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.pushover", null);
	static {
		// Registers this class's subs with ba by name, so events raised on ba can reach them; the
		// SHELL and CREATE events are raised only when ba is a ShellBA.
		ba.loadHtSubs(pushover.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.pushover", ba);
		}
	}
	public static Class<?> getObject() {
		return pushover.class;
	}
	public static anywheresoftware.b4a.keywords.Common __c = null;
	/**
	 * Single websocket shared by _connect, _closeconnection, _initialize and the pushover_* event
	 * subs; it is created in _process_globals, and its Connected flag keeps _initialize and
	 * _connect from starting a second session.
	 */
	public static WebSocketClientWrapper _pushsocket = null;
	/**
	 * Record written whole to config/PushOver.bin by _saveinfos and read back in _initialize; this
	 * code fills only secret and Deviceid, from the login and device registration replies.
	 */
	public static class _pushoverlogin{
		public boolean IsInitialized;
		public String email;
		public String password;
		public String secret;
		public String Deviceid;
		/**
		 * _process_globals does not call this, so the record it creates keeps null fields until
		 * login or the saved file fills them.
		 */
		public void Initialize() {
			IsInitialized = true;
			email = "";
			password = "";
			secret = "";
			Deviceid = "";
		}
		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
	/**
	 * Current credentials; replaced by the object read from disk in _initialize, and written back
	 * after each successful login or registration.
	 */
	public static _pushoverlogin _poinfos = null;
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
	public static de.lannefen.oauthhelper _oauthhelper = null;
	public static de.lannefen.periphery _periphery = null;
	public static de.lannefen.polling _polling = null;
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
public static String  _closeconnection() throws Exception{
// Closes only when connected, so a second call neither closes again nor logs "Pushover disabled"
// again.
if (_pushsocket.getConnected()) { 
_pushsocket.Close();
_logger._write("Pushover disabled");
 };
return "";
}
public static String  _connect() throws Exception{
// Does nothing while already connected; once the socket connects, pushover_connected sends the
// login line.
if (anywheresoftware.b4a.keywords.Common.Not(_pushsocket.getConnected())) { 
_logger._write("Starting PushOver client");
_pushsocket.Connect("wss://client.pushover.net/push");
 };
return "";
}
// Acknowledges all messages up to the given id via update_highest_message
public static Common.ResumableSubWrapper  _deletemessage(long _msgid) throws Exception{
// Runs the state machine only up to its first WaitFor and then returns, so the caller gets the
// wrapper before the HTTP reply arrives and must wait for complete to read the True or False
// result.
ResumableSub_deleteMessage rsub = new ResumableSub_deleteMessage(null,_msgid);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Each case is one step. A step that waits sets state to the case that continues it and returns,
 * and resume is called again with result[0] holding the finished job. parent is always null here;
 * parent.x reads static fields, which Java allows through a null reference.
 */
public static class ResumableSub_deleteMessage extends BA.ResumableSub {
public ResumableSub_deleteMessage(de.lannefen.pushover parent,long _msgid) {
this.parent = parent;
this._msgid = _msgid;
}
de.lannefen.pushover parent;
long _msgid;
de.lannefen.httpjob _job = null;
de.lannefen.httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"deleteMessages",pushover.getObject());
// Multipart POST carrying the stored secret and the message id as form fields, with a null list
// passed as the third argument.
_job._postmultipart("https://api.pushover.net/1/devices/"+parent._poinfos.Deviceid /*String*/ +"/update_highest_message.json",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {"secret",parent._poinfos.secret /*String*/ ,"message",_msgid}),(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) anywheresoftware.b4a.keywords.Common.Null));
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 7;
return;
case 7:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 6;
// On success it logs the reply body and returns True; on failure it logs the error and returns
// False. Both branches end through ReturnFromResumableSub, which wakes the caller waiting for
// complete.
if (_j._success /*boolean*/ ) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
anywheresoftware.b4a.keywords.Common.Log(_j._getstring());
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);return;};
 if (true) break;

case 5:
this.state = 6;
parent._logger /*de.lannefen.logger*/ ._write("Error from Pushover: "+_j._errormessage /*String*/ );
if (true) {
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);return;};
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
 * Empty body; the finished job is delivered to the WaitFor calls in the resumable subs, which read
 * it as result[0].
 */
public static void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
public static void  _downloadmessage() throws Exception{
// Returns nothing to the caller; the state machine keeps running on its own after each wait.
new ResumableSub_downloadMessage(null).resume(ba, null);
}
public static class ResumableSub_downloadMessage extends BA.ResumableSub {
public ResumableSub_downloadMessage(de.lannefen.pushover parent) {
this.parent = parent;
}
de.lannefen.pushover parent;
de.lannefen.httpjob _job = null;
de.lannefen.httpjob _j = null;
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
anywheresoftware.b4a.objects.collections.List _messages = null;
anywheresoftware.b4a.objects.collections.Map _colmessages = null;
String _title = "";
String _message = "";
String _msg = "";
anywheresoftware.b4a.objects.collections.Map _m = null;
boolean _success = false;
BA.IterableList group22;
int index22;
int groupLen22;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"downloadMessages",pushover.getObject());
// GET with secret and device_id as query parameters, so both must already be set in _poinfos.
_job._download2("https://api.pushover.net/1/messages.json",new String[]{"secret",parent._poinfos.secret /*String*/ ,"device_id",parent._poinfos.Deviceid /*String*/ });
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 20;
return;
case 20:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 19;
if (_j._success /*boolean*/ ) { 
this.state = 3;
}else {
this.state = 18;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_root = new anywheresoftware.b4a.objects.collections.Map();
// The reply is read as one JSON object whose messages key holds the list of message maps used
// below.
_root = _parser.NextObject();
_messages = new anywheresoftware.b4a.objects.collections.List();
_messages = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_root.Get((Object)("messages"))));
if (true) break;

case 4:
this.state = 13;
// An empty list skips straight to state 13, whose loop then runs zero times, so nothing is shown
// or acknowledged.
if (_messages.getSize()>0) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
_colmessages = new anywheresoftware.b4a.objects.collections.Map();
// Only the first message is shown, even when several arrive; the loop in state 13 still
// acknowledges every one.
_colmessages = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_messages.Get((int) (0))));
_title = BA.ObjectToString(_colmessages.Get((Object)("title")));
_message = BA.ObjectToString(_colmessages.Get((Object)("message")));
if (true) break;

case 7:
this.state = 12;
// switchObjectToInt gives 0 only for a title equal to "notify". That body goes to addtonotifylist
// as is, with False; any other title, such as "Door", wraps the body in a JSON payload and passes
// True.
switch (BA.switchObjectToInt(_title,"notify")) {
case 0: {
this.state = 9;
;
break; }
default: {
this.state = 11;
;
break; }
}
;
if (true) break;

case 9:
this.state = 12;
parent._notification /*de.lannefen.notification*/ ._addtonotifylist(_message,anywheresoftware.b4a.keywords.Common.False,anywheresoftware.b4a.keywords.Common.False);
 if (true) break;

case 11:
this.state = 12;
// The message text is embedded in a JSON string, so it is escaped first
_msg = "{\"moveIcon\":true,\"icon\":1218,\"force\":true,\"data\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_message)).replace("\\","\\\\").replace("\"","\\\"").replace("\n","\\n").replace("\r","\\r")+"\",\"repeat\":2}";
// For the body Door "A" followed by a newline, data becomes Door \"A\"\n, so the payload stays one
// valid JSON object with the fixed icon value and repeat 2.
parent._notification /*de.lannefen.notification*/ ._addtonotifylist(_msg,anywheresoftware.b4a.keywords.Common.True,anywheresoftware.b4a.keywords.Common.False);
 if (true) break;

case 12:
this.state = 13;
;
 if (true) break;

case 13:
this.state = 16;
;
_m = new anywheresoftware.b4a.objects.collections.Map();
// Sequential loop: index22 runs from 0 to groupLen22-1, and each pass waits for its deletemessage
// to complete before state 22 advances the index. With ids 5, 6 and 7, the three POSTs go out one
// after another.
group22 = _messages;
index22 = 0;
groupLen22 = group22.getSize();
this.state = 21;
if (true) break;

case 21:
this.state = 16;
if (index22 < groupLen22) {
this.state = 15;
_m = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(group22.Get(index22)));}
if (true) break;

case 22:
this.state = 21;
index22++;
if (true) break;

case 15:
this.state = 22;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(_deletemessage(BA.ObjectToLongNumber(_m.Get((Object)("id"))))));
this.state = 23;
return;
case 23:
this.state = 22;
// The result is stored but not tested, so a failed acknowledgement does not stop the loop.
_success = (Boolean) result[0];
;
 if (true) break;

case 16:
this.state = 19;
;
 if (true) break;

case 18:
// A failed download ends here without logging and without acknowledging anything.
this.state = 19;
;
 if (true) break;

case 19:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
public static void  _complete(boolean _success) throws Exception{
}
public static void  _downloadmessages() throws Exception{
// Called at startup, after registration, or when the device name is already taken. Unlike
// downloadMessage it shows none of the messages; it only acknowledges them and then connects.
new ResumableSub_downloadMessages(null).resume(ba, null);
}
public static class ResumableSub_downloadMessages extends BA.ResumableSub {
public ResumableSub_downloadMessages(de.lannefen.pushover parent) {
this.parent = parent;
}
de.lannefen.pushover parent;
de.lannefen.httpjob _job = null;
de.lannefen.httpjob _j = null;
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
anywheresoftware.b4a.objects.collections.List _messages = null;
anywheresoftware.b4a.objects.collections.Map _colmessages = null;
long _id = 0;
boolean _success = false;
BA.IterableList group10;
int index10;
int groupLen10;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"downloadMessages",pushover.getObject());
_job._download2("https://api.pushover.net/1/messages.json",new String[]{"secret",parent._poinfos.secret /*String*/ ,"device_id",parent._poinfos.Deviceid /*String*/ });
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 15;
return;
case 15:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 14;
if (_j._success /*boolean*/ ) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_root = new anywheresoftware.b4a.objects.collections.Map();
_root = _parser.NextObject();
_messages = new anywheresoftware.b4a.objects.collections.List();
_messages = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_root.Get((Object)("messages"))));
if (true) break;

case 4:
this.state = 7;
_colmessages = new anywheresoftware.b4a.objects.collections.Map();
// Same one-at-a-time pattern as in downloadMessage: each deletemessage is awaited through complete
// before index10 moves on.
group10 = _messages;
index10 = 0;
groupLen10 = group10.getSize();
this.state = 16;
if (true) break;

case 16:
this.state = 7;
if (index10 < groupLen10) {
this.state = 6;
_colmessages = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(group10.Get(index10)));}
if (true) break;

case 17:
this.state = 16;
index10++;
if (true) break;

case 6:
this.state = 17;
_id = BA.ObjectToLongNumber(_colmessages.Get((Object)("id")));
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(_deletemessage(_id)));
this.state = 18;
return;
case 18:
this.state = 17;
_success = (Boolean) result[0];
;
 if (true) break;

case 7:
this.state = 14;
// All pending messages are acknowledged; now open the push socket
_connect();
 if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
this.state = 13;
// Only a failure whose error text contains "status":0 leads to logging and _reset, which deletes
// the saved file and logs in again. Any other failure logs nothing and leaves the socket closed.
if (_j._errormessage /*String*/ .contains("\"status\":0")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
parent._logger /*de.lannefen.logger*/ ._write("Error from Pushover: "+_j._errormessage /*String*/ );
parent._logger /*de.lannefen.logger*/ ._write("Revert saved settings. Please wait");
_reset();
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
 * Does nothing while the socket is connected. With a saved file it reuses the stored device and
 * downloads; without one it logs in.
 */
public static String  _initialize() throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _opfile = null;
if (anywheresoftware.b4a.keywords.Common.Not(_pushsocket.getConnected())) { 
// The "pushover" prefix routes socket events to pushover_connected, pushover_closed and
// pushover_binarymessage.
_pushsocket.Initialize(ba,"pushover");
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","PushOver.bin")) { 
_opfile = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
// Opened read-only; the record is read from the current position, which is the start of the file.
_opfile.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","PushOver.bin",anywheresoftware.b4a.keywords.Common.True);
_poinfos = (_pushoverlogin) (_opfile.ReadB4XObject(_opfile.CurrentPosition));
_opfile.Close();
// A saved record with a null Deviceid cannot be used for the download. _reset deletes the file,
// waits one second and calls _initialize again, which then takes the login branch.
if (_poinfos.Deviceid== null) { 
_reset();
if (true) return "";
 };
_downloadmessages();
 }else {
_logintoservice();
 };
 };
return "";
}
public static void  _logintoservice() throws Exception{
new ResumableSub_loginToService(null).resume(ba, null);
}
public static class ResumableSub_loginToService extends BA.ResumableSub {
public ResumableSub_loginToService(de.lannefen.pushover parent) {
this.parent = parent;
}
de.lannefen.pushover parent;
de.lannefen.httpjob _job = null;
de.lannefen.httpjob _j = null;
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
int _status = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"login",pushover.getObject());
// Posts the mail and password stored in settings under POMail and POPass.
_job._postmultipart("https://api.pushover.net/1/users/login.json",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {"email",parent._settings._getstring("POMail"),"password",parent._settings._getstring("POPass")}),(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) anywheresoftware.b4a.keywords.Common.Null));
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 11;
return;
case 11:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 10;
if (_j._success /*boolean*/ ) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_root = new anywheresoftware.b4a.objects.collections.Map();
_root = _parser.NextObject();
_status = (int) (BA.ObjectToNumber(_root.Get((Object)("status"))));
if (true) break;

case 4:
this.state = 7;
// Only status 1 counts as success; any other status ends the sub silently, even after HTTP
// success.
if (_status==1) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
// The secret and id are saved before registering, so a restart after this point finds the file; a
// successful registerDevice then replaces Deviceid with the registered device's id.
parent._poinfos.secret /*String*/  = BA.ObjectToString(_root.Get((Object)("secret")));
parent._poinfos.Deviceid /*String*/  = BA.ObjectToString(_root.Get((Object)("id")));
_saveinfos();
_registerdevice();
 if (true) break;

case 7:
this.state = 10;
;
 if (true) break;

case 9:
this.state = 10;
parent._logger /*de.lannefen.logger*/ ._write("Error from Pushover: "+_j._errormessage /*String*/ );
 if (true) break;

case 10:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
public static String  _process_globals() throws Exception{
// Both objects must exist before _initialize, which reads _pushsocket.getConnected first.
_pushsocket = new WebSocketClientWrapper();
_poinfos = new _pushoverlogin();
return "";
}
public static String  _pushover_binarymessage(byte[] _data) throws Exception{
String _msg = "";
// Frames are decoded as UTF-8, and any frame other than a single "!" is ignored.
_msg = anywheresoftware.b4a.keywords.Common.BytesToString(_data,(int) (0),_data.length,"UTF-8");
// A "!" frame from the push server triggers a message download
if (_msg.equals("!")) { 
_downloadmessage();};
return "";
}
public static String  _pushover_closed(String _reason) throws Exception{
// Logged only when the verbose flag in main is set; nothing here reconnects the socket.
if (_main._verbose /*boolean*/ ) { 
_logger._write("Pushover socket closed: "+_reason);};
return "";
}
public static String  _pushover_connected() throws Exception{
String _msg = "";
_logger._write("Pushover connected");
// With Deviceid abc and secret xyz this sends login:abc:xyz and a newline, so both values must be
// loaded or obtained before _connect is called.
_msg = "login:"+_poinfos.Deviceid /*String*/ +":"+_poinfos.secret /*String*/ +"\n";
_pushsocket.SendText(_msg);
return "";
}
public static void  _registerdevice() throws Exception{
new ResumableSub_registerDevice(null).resume(ba, null);
}
public static class ResumableSub_registerDevice extends BA.ResumableSub {
public ResumableSub_registerDevice(de.lannefen.pushover parent) {
this.parent = parent;
}
de.lannefen.pushover parent;
de.lannefen.httpjob _job = null;
de.lannefen.httpjob _j = null;
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
int _status = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_job = new de.lannefen.httpjob();
_job._initialize(ba,"registerDevice",pushover.getObject());
// Registers under the name held in settings as MQTTprefix, with os "O", using the secret obtained
// at login.
_job._postmultipart("https://api.pushover.net/1/devices.json",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {"secret",parent._poinfos.secret /*String*/ ,"name",parent._settings._get("MQTTprefix"),"os","O"}),(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) anywheresoftware.b4a.keywords.Common.Null));
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_job));
this.state = 15;
return;
case 15:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 14;
if (_j._success /*boolean*/ ) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
_parser = new JSONParser();
_parser.Initialize(_j._getstring());
_root = new anywheresoftware.b4a.objects.collections.Map();
_root = _parser.NextObject();
_status = (int) (BA.ObjectToNumber(_root.Get((Object)("status"))));
if (true) break;

case 4:
this.state = 7;
if (_status==1) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
// The new device id is saved before downloadMessages runs, so that download and the socket login
// use it.
parent._poinfos.Deviceid /*String*/  = BA.ObjectToString(_root.Get((Object)("id")));
_saveinfos();
_downloadmessages();
 if (true) break;

case 7:
this.state = 14;
;
 if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
this.state = 13;
// When the name is already taken, downloadMessages still runs with the Deviceid already held.
// Control then falls into state 13, so the error is logged on every failure, including this one.
if (_j._errormessage /*String*/ .contains("has already been taken")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
_downloadmessages();
 if (true) break;

case 13:
this.state = 14;
;
parent._logger /*de.lannefen.logger*/ ._write("Error from Pushover: "+_j._errormessage /*String*/ );
 if (true) break;

case 14:
this.state = -1;
;
if (true) break;

            }
        }
    }
}
public static void  _reset() throws Exception{
new ResumableSub_reset(null).resume(ba, null);
}
public static class ResumableSub_reset extends BA.ResumableSub {
public ResumableSub_reset(de.lannefen.pushover parent) {
this.parent = parent;
}
de.lannefen.pushover parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
// Logs the boolean result of deleting the saved file.
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","PushOver.bin")));
// After 1000 ms, _initialize runs again; with the file gone it takes the login branch, as long as
// the socket is not connected.
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,(int) (1000));
this.state = 1;
return;
case 1:
this.state = -1;
;
_initialize();
if (true) break;

            }
        }
    }
}
public static String  _saveinfos() throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _opfile = null;
_opfile = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
// Opened with read-only False so the file can be written; the record goes to the current position,
// the start of the fresh handle.
_opfile.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/config","PushOver.bin",anywheresoftware.b4a.keywords.Common.False);
_opfile.WriteB4XObject(_poinfos,_opfile.CurrentPosition);
_opfile.Close();
return "";
}
}
