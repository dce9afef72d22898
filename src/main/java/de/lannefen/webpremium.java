/*
 * Runs a browser settings page over a WebSocket and the premium license check behind it. When a
 * page connects, websocket_connected keeps the socket and calls setvalues, which copies stored
 * settings into the page controls and then calls checkpremium to show or hide the premium section.
 * savesettings reads the controls back into the settings store. A key typed into the prompt goes
 * new_key → CheckPremiumKey1, which either validates an existing activation file with validateKey1
 * or registers the key with activateKey1; removal goes through deactivateKey1. These resumable
 * routines share the flags _ispremium, _premiumexpire and _premiumchecked on the functions module,
 * queue doPremiumStuff there, and keep the activation id in premium.ax, encrypted with the device
 * MAC joined to the key.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

public class webpremium extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared method table for every instance. The first instance fills it by reflection through
     * loadHtSubs, and later instances only attach the existing table to their own BA.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Builds the runtime object only on the first call and reuses it after that. It then always
     * runs class_globals, so calling it again replaces every element wrapper and the cipher with
     * fresh empty objects.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webpremium", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode the globals routine is invoked by reflection; otherwise it is raised as
        // the "class_globals" event. Either way _class_globals runs before _initialize continues.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", de.lannefen.webpremium.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    /**
     * Dispatches nothing itself. It records the sender in the runtime's holder and returns
     * SubNotFound for every name.
     */
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
/**
 * Socket of the most recently connected page. websocket_connected replaces it, so every later UI
 * call, including those from resumed routines, goes to the newest connection.
 */
public anywheresoftware.b4j.object.WebSocket _ws = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _content1 = null;
public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
/**
 * Wrappers for the page controls. setvalues writes them from the settings store and savesettings
 * reads them back, so a control added here needs a matching step in both methods to round-trip.
 */
public anywheresoftware.b4j.object.WebSocket.JQueryElement _acnactive = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _e131 = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _artnet = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _removepremium = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sinricactive = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _finishsentence = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _yeelightenabled = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _yeelightip = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _cloud = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _fritzcaller = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _fritzip = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepactive = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepstart = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepend = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepapp = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _pushoveractive = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _pomail = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _popass = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _editor = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmduration = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmtime = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmenabled = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmfile = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmvolume = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _alarmicon = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _nosleepswitch = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepbrightness = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepluxform = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleepatdark = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _sleeplux = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _bottoken = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _chatid = null;
public anywheresoftware.b4j.object.WebSocket.JQueryElement _telegram = null;
/**
 * Encrypts and decrypts the activation id in premium.ax. Every call uses _functions._orgmac + key
 * as the password, so the file can only be read back with the same MAC and the same key.
 */
public anywheresoftware.b4x.object.B4XEncryption _cipher = null;
/**
 * References to other modules. The premium code keeps its shared state in _functions, persists
 * through _settings, takes user-facing text from _lang and logs through _logger.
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

/**
 * Result record that each premium routine returns through its "complete" wait: a success flag plus
 * a localized message for the page.
 */
public static class _check{
public boolean IsInitialized;
public boolean success;
public String message;
/**
 * Sets the defaults (not successful, empty message). The routines in this class create _check with
 * new and assign both fields directly without calling this.
 */
public void Initialize() {
IsInitialized = true;
success = false;
message = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Creates the activation state machine and runs it right away up to its first suspension, the HTTP
 * post. It returns a wrapper that the caller waits on with "complete"; the _check arrives as that
 * event's result.
 */
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper _activatekey1(String _key) throws Exception{
ResumableSub_activateKey1 rsub = new ResumableSub_activateKey1(this,_key);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * Activation state machine. Its locals are fields so they survive each suspension, and state picks
 * the step to run on every resume. A successful activation stores the key, writes premium.ax and
 * returns success true.
 */
public static class ResumableSub_activateKey1 extends BA.ResumableSub {
public ResumableSub_activateKey1(de.lannefen.webpremium parent,String _key) {
this.parent = parent;
this._key = _key;
}
de.lannefen.webpremium parent;
String _key;
de.lannefen.httpjob _j = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _r = null;
de.lannefen.webpremium._check _c = null;
String _s = "";
anywheresoftware.b4a.objects.collections.Map _root = null;
String _status = "";
String _id = "";
byte[] _b = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each loop pass runs one state. "if (true) break" leaves the switch and loops to the state
    // just assigned, while "return" suspends until resume is called again with the awaited event's
    // values in result.
    while (true) {
        switch (state) {
            // Reached only when no branch has already returned a _check, and then the caller
            // receives null.
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
// Job named "premium" with this class as its target. The wait below resumes this routine with the
// finished job.
_j = new de.lannefen.httpjob();
_j._initialize(ba,"premium",parent);
// Form-encoded body. The key is URL-encoded so characters such as & or + cannot split or change
// the fields; for example the key "ab+c&d" is sent as "ab%2Bc%26d".
_j._poststring("https://licenses.example/wp-json/woo-license-keys/v1/activate",("store_code=YOUR_STORE_CODE&license_key="+URLEncoder.encode(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_key)),"UTF-8")+"&sku=axPremiumLife"));
// Suspends until the job finishes. The next resume enters state 38, where result[0] is the
// finished job.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 38;
return;
case 38:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
if (true) break;

case 1:
this.state = 37;
// A job that reports failure skips response parsing and goes to state 36, which clears the premium
// flags.
if (_j._success) { 
this.state = 3;
}else {
this.state = 36;
}if (true) break;

case 3:
this.state = 4;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j._getstring());
_r = new anywheresoftware.b4a.objects.collections.Map();
_r = _parser.NextObject();
if (true) break;

case 4:
this.state = 19;
// A response with an "error" entry goes through states 6–18. Only error == true ends the routine
// there; any other error value only logs "message" and falls through to the "data" check in state
// 19.
if (_r.ContainsKey((Object)("error"))) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 18;
// Compares against the Boolean True, so a JSON true takes the invalid-key path (state 9) and false
// or any other value goes to state 17.
if (_r.Get((Object)("error")).equals((Object)(anywheresoftware.b4a.keywords.Common.True))) { 
this.state = 9;
}else {
this.state = 17;
}if (true) break;

case 9:
this.state = 10;
// Invalid key: the premium state is cleared before doPremiumStuff is queued, so that routine sees
// the non-premium state when it runs.
parent._functions._premiumexpire = "";
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._logger._write("Premium Key is invalid!");
parent._logger._write(_r.Get((Object)("errors")));
// CallSubDelayed only queues the call. doPremiumStuff runs after the current event finishes, not
// at this point.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"doPremiumStuff");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_s = BA.ObjectToString(_r.Get((Object)("errors")));
if (true) break;

case 10:
this.state = 15;
// Picks the message from the server's errors text. A text containing "activation limit", such as
// "Key reached its activation limit", gets the localized PremiumLimit text; anything else gets
// WentWrong followed by the raw errors on a new line.
if (_s.contains("activation limit")) { 
this.state = 12;
}else {
this.state = 14;
}if (true) break;

case 12:
this.state = 15;
_c.message = parent._lang._get("PremiumLimit");
 if (true) break;

case 14:
this.state = 15;
_c.message = parent._lang._get("WentWrong")+"\n"+BA.ObjectToString(_r.Get((Object)("errors")));
 if (true) break;

case 15:
this.state = 18;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 17:
this.state = 18;
parent._logger._write(_r.Get((Object)("message")));
 if (true) break;

case 18:
this.state = 19;
_j._release();
 if (true) break;

case 19:
this.state = 22;
// A response without "data" counts as a failed check. This also catches the error-is-false case
// from state 17 when no data is present.
if (anywheresoftware.b4a.keywords.Common.Not(_r.ContainsKey((Object)("data")))) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
parent._logger._write("checking Premium Key failed!");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("WentWrong")+"\n"+BA.ObjectToString(_r.Get((Object)("errors")));
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 22:
this.state = 23;
// "data" is a nested JSON object. It is wrapped as a Map so "status", "expire_date" and
// "activation_id" can be read from it.
_root = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_r.Get((Object)("data"))));
_status = BA.ObjectToString(_root.Get((Object)("status")));
 if (true) break;

case 23:
this.state = 34;
// Only the exact, case-sensitive status "active" grants premium. Any other status, for example
// "inactive", goes to state 33.
if (_status.equals("active")) { 
this.state = 25;
}else {
this.state = 33;
}if (true) break;

case 25:
this.state = 26;
if (true) break;

case 26:
this.state = 31;
// A missing or null expire_date is shown as the localized "Lifetime" text. Otherwise the server's
// date string is stored unchanged for display.
if (_root.Get((Object)("expire_date"))== null) { 
this.state = 28;
}else {
this.state = 30;
}if (true) break;

case 28:
this.state = 31;
parent._functions._premiumexpire = parent._lang._get("Lifetime");
 if (true) break;

case 30:
this.state = 31;
parent._functions._premiumexpire = BA.ObjectToString(_root.Get((Object)("expire_date")));
 if (true) break;

case 31:
this.state = 34;
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.True;
// The key is saved to settings before premium.ax is written. If writing the file throws, the saved
// key remains.
parent._settings._put("PremiumKey",(Object)(_key));
parent._settings._save();
_id = BA.ObjectToString(_root.Get((Object)("activation_id")));
// the activation id is stored encrypted with the device MAC and the key
_b = parent._cipher.Encrypt((byte[])(_id.getBytes("utf-8")),parent._functions._orgmac+_key);
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// Append is false, so any older premium.ax is overwritten, and the file afterwards holds only the
// encrypted id of this activation.
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax",anywheresoftware.b4a.keywords.Common.False);
_out.WriteBytes(_b,(int) (0),_b.length);
_out.Close();
parent._logger._write("Premium Key is valid!");
// Queued after _ispremium and _premiumexpire are set, so doPremiumStuff sees the new values when
// it runs.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"doPremiumStuff");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.True;
_c.message = parent._lang._get("WentWrong");
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 33:
this.state = 34;
// Non-active status: the same clearing and queuing as the invalid-key path, returned with the
// generic WentWrong text.
parent._functions._premiumexpire = "";
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._logger._write("Premium Key is invalid!");
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"doPremiumStuff");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("WentWrong");
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 34:
this.state = 37;
 if (true) break;

case 36:
this.state = 37;
// Transport failure: the premium state is cleared and the check is marked done, so setvalues stops
// showing its "still loading" notice.
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._functions._premiumexpire = "";
parent._logger._write("checking Premium Key failed!");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("WentWrong");
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 37:
this.state = -1;
if (true) break;
}
}
}
}
/**
 * Reloads the whole page in the browser. The Null list means the script gets no arguments, and
 * Flush sends the queued command.
 */
public String  _alert_close(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
_ws.Eval("window.location.reload();",(anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(anywheresoftware.b4a.keywords.Common.Null)));
_ws.Flush();
return "";
}
/**
 * Shows or hides the premium controls from _functions._ispremium. Only the premium branch fills in
 * the cloud token and flushes itself; the other branch's commands go out with the socket's next
 * Flush.
 */
public String  _checkpremium() throws Exception{
if (_functions._ispremium) { 
_removepremium.SetCSS("display","block");
_ws.GetElementById("premiumsection").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
_ws.GetElementById("keybutton").SetProp("hidden","true");
_ws.GetElementById("cloudtoken").SetText(_cloudconnection._cloudtoken);
_ws.Flush();
 }else {
// Non-premium: the remove link and the premium section are hidden and the key button is shown, the
// reverse of the branch above.
_removepremium.SetCSS("display","none");
_ws.GetElementById("premiumsection").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
_ws.GetElementById("keybutton").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
 };
return "";
}
/**
 * Starts the key check and returns a wrapper to wait on with "complete". The result is a _check
 * from one of the paths below.
 */
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper _checkpremiumkey1(String _premkey) throws Exception{
ResumableSub_CheckPremiumKey1 rsub = new ResumableSub_CheckPremiumKey1(this,_premkey);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * Entry point for a typed key. It trims the key, rejects keys that are too short or entered while
 * offline, then validates if premium.ax exists and activates otherwise. It marks _premiumchecked
 * on the paths that reach state 3, 6 or 18.
 */
public static class ResumableSub_CheckPremiumKey1 extends BA.ResumableSub {
public ResumableSub_CheckPremiumKey1(de.lannefen.webpremium parent,String _premkey) {
this.parent = parent;
this._premkey = _premkey;
}
de.lannefen.webpremium parent;
String _premkey;
de.lannefen.webpremium._check _c = null;
byte[] _ec = null;
de.lannefen.webpremium._check _success = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
// Trimmed so whitespace from pasting does not count. This value is also the one sent to the server
// and used in the cipher password.
_premkey = _premkey.trim();
if (true) break;

case 1:
this.state = 4;
// Keys under 10 characters after trimming are rejected without any network call. "123456789" (9
// characters) fails here, while a 10-character key continues.
if (_premkey.length()<10) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("InvalidKey");
// The InvalidKey result is returned only after a 300 ms pause; state 19 resumes and returns it.
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,300);
this.state = 19;
return;
case 19:
this.state = 4;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 4:
this.state = 7;
// In offline mode the server is not contacted and the Offline message is returned after the same
// 300 ms pause.
if (parent._functions._offlinemode) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("Offline");
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,300);
this.state = 20;
return;
case 20:
this.state = 7;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 7:
// an existing activation file is validated, otherwise the key gets activated
this.state = 18;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax")) { 
this.state = 9;
}else {
this.state = 17;
}if (true) break;

case 9:
this.state = 10;
// Reads the whole activation file into memory. This read is outside the protected region, so a
// read failure is not routed to state 14.
_ec = anywheresoftware.b4a.keywords.Common.Bit.InputStreamToBytes(anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax").getObject());
if (true) break;

case 10:
this.state = 15;
// Marks the decrypt step as protected. An exception there is caught below and continues at state
// 14 instead of leaving the routine.
this.catchState = 14;
this.state = 12;
if (true) break;

case 12:
this.state = 15;
this.catchState = 14;
// The decrypted bytes are not kept. The call only proves the file was written with this MAC and
// this key: a different key or a different device throws and leads to state 14.
parent._cipher.Decrypt(_ec,parent._functions._orgmac+_premkey);
 if (true) break;

case 14:
this.state = 15;
this.catchState = 0;
// Decrypt failure: premium is cleared, and after 300 ms the file is deleted, so the next attempt
// with any key takes the activation path.
parent._functions._premiumexpire = "";
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._logger._write("Cannot activate premium. Invalid LANNEFEN!");
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,300);
this.state = 21;
return;
case 21:
this.state = 15;
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("InvalidLannefen");
// Deleting premium.ax here means File.Exists in state 7 is false next time, which sends the next
// check to activateKey1.
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax");
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 15:
this.state = 18;
this.catchState = 0;
// The file decrypted, so validateKey1 checks the activation with the server. It reads and decrypts
// the file again to get the activation id.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._validatekey1(_premkey));
this.state = 22;
return;
case 22:
this.state = 18;
_success = (de.lannefen.webpremium._check) result[0];
 if (true) break;

case 17:
this.state = 18;
// No activation file on this device, so the key is activated, which creates premium.ax on success.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._activatekey1(_premkey));
this.state = 23;
return;
case 23:
this.state = 18;
_success = (de.lannefen.webpremium._check) result[0];
 if (true) break;

case 18:
this.state = -1;
// Common exit for both waits. It marks the check done and passes on whichever _check validateKey1
// or activateKey1 produced.
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_success);
return;
    }
} 
       catch (Exception e) {
            // With catchState 0 the exception leaves the routine. Otherwise the exception is
            // recorded and the loop continues in the catch state.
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
public void  _complete(de.lannefen.webpremium._check _success) throws Exception{
}
/**
 * Replaces every field wrapper with a new empty one. _ws is replaced again when a page connects,
 * and the module references are not touched here.
 */
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_content1 = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_acnactive = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_e131 = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_artnet = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_removepremium = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sinricactive = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_finishsentence = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_yeelightenabled = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_yeelightip = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_cloud = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_fritzcaller = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_fritzip = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepactive = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepstart = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepend = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepapp = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_pushoveractive = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_pomail = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_popass = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_editor = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmduration = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmtime = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmenabled = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmfile = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmvolume = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_alarmicon = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_nosleepswitch = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepbrightness = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepluxform = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleepatdark = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_sleeplux = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_bottoken = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_chatid = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_telegram = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_cipher = new anywheresoftware.b4x.object.B4XEncryption();
return "";
}
/**
 * Starts deactivation and returns a wrapper. The routine's result is a Boolean and not a _check.
 */
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper _deactivatekey1() throws Exception{
ResumableSub_deactivateKey1 rsub = new ResumableSub_deactivateKey1(this);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * Deactivation state machine. It decrypts the stored activation id with the saved key, tells the
 * server to deactivate it, and on success deletes premium.ax and clears the saved key.
 */
public static class ResumableSub_deactivateKey1 extends BA.ResumableSub {
public ResumableSub_deactivateKey1(de.lannefen.webpremium parent) {
this.parent = parent;
}
de.lannefen.webpremium parent;
String _key = "";
byte[] _ec = null;
byte[] _b = null;
String _id = "";
de.lannefen.httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
// The key comes from settings and not from the page, so it must be the same key that encrypted
// premium.ax for the decrypt below to succeed.
_key = BA.ObjectToString(parent._settings._get("PremiumKey"));
if (true) break;

case 1:
this.state = 6;
this.catchState = 5;
this.state = 3;
if (true) break;

case 3:
this.state = 6;
this.catchState = 5;
// The read, decrypt and UTF-8 conversion are all protected. A missing file or a key/MAC mismatch
// leads to state 5, which returns False after 300 ms without contacting the server.
_ec = anywheresoftware.b4a.keywords.Common.Bit.InputStreamToBytes(anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax").getObject());
_b = parent._cipher.Decrypt(_ec,parent._functions._orgmac+_key);
_id = anywheresoftware.b4a.keywords.Common.BytesToString(_b,(int) (0),_b.length,"utf-8");
 if (true) break;

case 5:
this.state = 6;
this.catchState = 0;
// Even when the id cannot be recovered, the local premium state is cleared before returning False.
parent._functions._premiumexpire = "";
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._logger._write("Cannot deactivate premium. Invalid LANNEFEN!");
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,300);
this.state = 17;
return;
case 17:
this.state = 6;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);
return;

case 6:
this.state = 7;
this.catchState = 0;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"premium",parent);
// Sends both the key and the decrypted activation id, each URL-encoded, so the server can remove
// this one activation.
_j._poststring("https://licenses.example/wp-json/woo-license-keys/v1/deactivate",("store_code=YOUR_STORE_CODE&license_key="+URLEncoder.encode(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_key)),"UTF-8")+"&activation_id="+URLEncoder.encode(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_id)),"UTF-8")+"&sku=axPremiumLife"));
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 18;
return;
case 18:
this.state = 7;
_j = (de.lannefen.httpjob) result[0];
if (true) break;

case 7:
this.state = 16;
// Only the job's success flag is checked; the response body is not parsed before the local
// activation is removed.
if (_j._success) { 
this.state = 9;
}else {
this.state = 15;
}if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
this.state = 13;
// The existence check avoids calling Delete on a file that is already gone.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax")) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax");
 if (true) break;

case 13:
this.state = 16;
parent._functions._premiumexpire = "";
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"doPremiumStuff");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
// The saved key is blanked and persisted, so later code reading PremiumKey from settings gets an
// empty string.
parent._settings._put("PremiumKey","");
parent._settings._save();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.True);
return;

case 15:
this.state = 16;
// Transport failure: premium.ax and the saved key are kept, so the same activation can be
// deactivated again later. The routine returns False after 300 ms.
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,300);
this.state = 19;
return;
case 19:
this.state = 16;
_j._release();
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,anywheresoftware.b4a.keywords.Common.False);
return;

case 16:
this.state = -1;
if (true) break;
    }
} 
       catch (Exception e) {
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
 * Must run before any other method. It sets up the runtime and globals, then initializes the
 * string builder.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
_sb.Initialize();
return "";
}
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
/**
 * newkey_click passes "new_key" as the prompt's third argument; the text the user typed arrives
 * here under "value".
 */
public void  _new_key(anywheresoftware.b4a.objects.collections.Map _params) throws Exception{
new ResumableSub_new_key(this,_params).resume(ba, null);
}
public static class ResumableSub_new_key extends BA.ResumableSub {
public ResumableSub_new_key(de.lannefen.webpremium parent,anywheresoftware.b4a.objects.collections.Map _params) {
this.parent = parent;
this._params = _params;
}
de.lannefen.webpremium parent;
anywheresoftware.b4a.objects.collections.Map _params;
String _key = "";
de.lannefen.webpremium._check _s = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_key = BA.ObjectToString(_params.Get((Object)("value")));
// Shows a message without buttons while the check runs. The showMessage call below replaces it
// with the outcome.
parent._ws.RunFunction("showMessageNoButton",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("PleaseWait")),(Object)(""),(Object)("info")}));
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._checkpremiumkey1(_key));
this.state = 7;
return;
case 7:
this.state = 1;
_s = (de.lannefen.webpremium._check) result[0];
if (true) break;

case 1:
this.state = 6;
// Success: the success message is shown, the key button is hidden, the premium section is
// refreshed and a settings save is queued. Failure shows the _check message as an error.
if (_s.success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent._ws.RunFunction("showMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Awesome")),(Object)(parent._lang._get("PremiumMember")),(Object)("success")}));
parent._ws.GetElementById("keybutton").SetProp("hidden","true");
parent._checkpremium();
// Queued with CallSubDelayed, so the save on the settings module runs after this handler finishes.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._settings.getObject()),"save");
 if (true) break;

case 5:
this.state = 6;
parent._ws.RunFunction("showMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Oops")),(Object)(_s.message),(Object)("error")}));
 if (true) break;

case 6:
this.state = -1;
// A single Flush at the end sends the queued commands of either branch to the browser.
parent._ws.Flush();
if (true) return ;
}
}
}
}
/**
 * Opens the browser prompt for a key. Its handler name "new_key" routes the answer to _new_key.
 */
public String  _newkey_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
_ws.RunFunction("showPromptMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_lang._get("Premium")),(Object)(_lang._get("EnterKey")),(Object)("new_key")}));
_ws.Flush();
return "";
}
/**
 * Removes premium from this device: it checks the flag, updates the local state and form first,
 * and then waits for the server deactivation.
 */
public void  _removepremium_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
new ResumableSub_removepremium_Click(this,_data).resume(ba, null);
}
public static class ResumableSub_removepremium_Click extends BA.ResumableSub {
public ResumableSub_removepremium_Click(de.lannefen.webpremium parent,anywheresoftware.b4a.objects.collections.Map _data) {
this.parent = parent;
this._data = _data;
}
de.lannefen.webpremium parent;
anywheresoftware.b4a.objects.collections.Map _data;
boolean _success = false;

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
// Without premium the page gets an error and nothing is changed or sent to the server.
if (anywheresoftware.b4a.keywords.Common.Not(parent._functions._ispremium)) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._ws.RunFunction("showMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("Error")),(Object)(parent._lang._get("NoPremium")),(Object)("error")}));
parent._ws.Flush();
return;

case 4:
this.state = -1;
parent._ws.RunFunction("showMessageNoButton",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("PleaseWait")),(Object)(""),(Object)("info")}));
// _ispremium is cleared before the server call, so the setvalues call below already hides the
// premium section while deactivation runs.
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"doPremiumStuff");
parent._settings._savesettings();
parent._setvalues();
// Waits for deactivateKey1. Its Boolean result lands in _success when state 5 resumes.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._deactivatekey1());
this.state = 5;
return;
case 5:
this.state = -1;
_success = (Boolean) result[0];
parent._ws.RunFunction("showMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(parent._lang._get("RemovePremium")),(Object)(parent._lang._get("PremiumRemovedNote")),(Object)("success")}));
parent._ws.Flush();
if (true) return ;
}
}
}
}
/**
 * revokeChatID is only queued, so the setvalues call right after runs before it.
 */
public String  _resetchat_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(_telegrambot.getObject()),"revokeChatID");
_setvalues();
return "";
}
/**
 * Only acts when CloudActive is true. It renews the token, refreshes the form, and shows the new
 * token substituted for "%token%" in the NewToken text.
 */
public String  _revoke_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("CloudActive"))) { 
_cloudconnection._renew();
_setvalues();
_ws.RunFunction("showMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_lang._get("RevokeKey")),(Object)(_lang._get("NewToken").replace("%token%",_cloudconnection._cloudtoken)),(Object)("success")}));
_ws.Flush();
 };
return "";
}
/**
 * Ignored when premium is not active. Otherwise the save button is disabled and shows an hourglass
 * before the save starts.
 */
public String  _save_click(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
if (_functions._ispremium==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";};
// pointer-events none stops further clicks until savesettings restores the empty style.
_ws.GetElementById("save").SetProp("style"," pointer-events: none; cursor: default;");
_ws.GetElementById("save").SetHtml("<i class=\"material-icons\" style=\"color:lightgreen;\">hourglass_empty</i>");
_ws.Flush();
_savesettings();
return "";
}
/**
 * Copies every control on the page into the settings store and persists it. Before that it writes
 * the editor text to config/fritzbox.json and removes the older "fritzbox" file.
 */
public String  _savesettings() throws Exception{
anywheresoftware.b4j.object.WebSocket.SimpleFuture _fb = null;
String _sfile = "";
String _appname = "";
String _err = "";
// Asks the page's getText function for the editor content. getValue waits for the browser's
// answer, so this handler blocks until the reply arrives.
_fb = _ws.RunFunctionWithResult("getText",(anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(anywheresoftware.b4a.keywords.Common.Null)));
_sfile = BA.ObjectToString(_fb.getValue());
// The editor text is written as it arrives from the browser; setvalues later sends this same file
// back to the page through setText.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"config"),"fritzbox.json",_sfile);
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"config"),"fritzbox")) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"config"),"fritzbox");
 };
// Checkbox states are read from the "checked" property and stored as the page reports them.
_settings._put("FritzCaller",_fritzcaller.GetProp("checked").getValue());
_fritzbox._loadphonebook();
_settings._put("ACNActive",_acnactive.GetProp("checked").getValue());
// The Art-Net radio wins; e1.31 is stored only if that radio is checked instead. If neither is
// checked, ACNProtocol keeps its previous value.
if (_artnet.GetProp("checked").getValue().equals((Object)(anywheresoftware.b4a.keywords.Common.True))) { 
_settings._put("ACNProtocol","artnet");
 }else if(_e131.GetProp("checked").getValue().equals((Object)(anywheresoftware.b4a.keywords.Common.True))) { 
_settings._put("ACNProtocol","e131");
 };
_settings._put("ChatID",_chatid.GetVal().getValue());
_settings._put("BotToken",_bottoken.GetVal().getValue());
// Numeric fields go through _toint, so a page value such as "40" is stored as the integer 40.
_settings._put("SleepBrightness",_toint(_sleepbrightness.GetVal().getValue()));
_settings._put("noSleepSwitch",_nosleepswitch.GetProp("checked").getValue());
_settings._put("CloudActive",_cloud.GetProp("checked").getValue());
_settings._put("SinricActive",_sinricactive.GetProp("checked").getValue());
_settings._put("Telegram",_telegram.GetProp("checked").getValue());
_settings._put("SleepMode",_sleepactive.GetProp("checked").getValue());
_settings._put("YeeLightActive",_yeelightenabled.GetProp("checked").getValue());
_settings._put("PushOver",_pushoveractive.GetProp("checked").getValue());
_settings._put("YeeLightIP",_yeelightip.GetVal().getValue());
_settings._put("FritzBoxIP",_fritzip.GetVal().getValue());
_settings._put("SleepStart",_sleepstart.GetVal().getValue());
_settings._put("SleepEnd",_sleepend.GetVal().getValue());
// Reads SleepMode as it was just put from the form a few lines above, so the plugin check follows
// the page and not the old setting.
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("SleepMode"))) { 
_appname = BA.ObjectToString(_sleepapp.GetVal().getValue());
// the sleep app has to be an installed plugin
if (_main._pluginlist.IndexOf((Object)(_appname))==-1) { 
_err = _lang._get("SleepAppError");
_ws.RunFunction("swal",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_lang._get("Error")),(Object)(_err.replace("%app%",_appname)),(Object)("error")}));
_ws.GetElementById("save").SetHtml("<i class=\"material-icons\">save</i>");
_ws.GetElementById("save").SetProp("style","");
_ws.Flush();
// An unknown sleep app turns SleepMode off in the store, restores the button and returns before
// the remaining fields are copied and before _settings._save() is called.
_settings._put("SleepMode",anywheresoftware.b4a.keywords.Common.False);
if (true) return "";
 };
_settings._put("SleepApp",_sleepapp.GetVal().getValue());
 };
_settings._put("sinricAppKey",_ws.GetElementById("sinricappkey").GetVal().getValue());
_settings._put("SinricID",_ws.GetElementById("sinricid").GetVal().getValue());
_settings._put("SinricSecret",_ws.GetElementById("sinricsecret").GetVal().getValue());
_settings._put("SleepAtDark",_sleepatdark.GetProp("checked").getValue());
_settings._put("SleepLux",_sleeplux.GetVal().getValue());
_settings._put("AlarmIcon",_toint(_alarmicon.GetVal().getValue()));
_settings._put("AlarmTime",_alarmtime.GetVal().getValue());
_settings._put("AlarmDuration",_toint(_alarmduration.GetVal().getValue()));
_settings._put("AlarmFile",_toint(_alarmfile.GetVal().getValue()));
_settings._put("AlarmEnabled",_alarmenabled.GetProp("checked").getValue());
_settings._put("POMail",_pomail.GetVal().getValue());
_settings._put("POPass",_popass.GetVal().getValue());
// doPremiumStuff is queued, setvalues re-fills the form from the store, and only then is the store
// saved and the success notice shown.
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(_functions.getObject()),"doPremiumStuff");
_setvalues();
_settings._save();
_ws.RunFunction("swal",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("Whuup!"),(Object)("Settings have been saved"),(Object)("success")}));
_ws.GetElementById("save").SetHtml("<i class=\"material-icons\">save</i>");
_ws.GetElementById("save").SetProp("style","");
_ws.Flush();
return "";
}
/**
 * Fills the form from the settings store. It does nothing but show a notice until the premium
 * check has finished, and it ends with checkpremium.
 */
public String  _setvalues() throws Exception{
// Until a premium routine sets _premiumchecked, the page only gets a "still loading" notice and no
// values.
if (_functions._premiumchecked==anywheresoftware.b4a.keywords.Common.False) { 
_ws.RunFunction("showMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_lang._get("PleaseWait")),(Object)(_lang._get("StillLoading")),(Object)("error")}));
if (true) return "";
 };
// Checkboxes are only ever set to checked here, never cleared; a false setting leaves the control
// in whatever state the page already has.
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("ACNActive"))) { 
_acnactive.SetProp("checked","checked");};
// Only the exact value "e131" selects that radio; any other stored value selects Art-Net.
if ((_settings._get("ACNProtocol")).equals((Object)("e131"))) { 
_e131.SetProp("checked","checked");}
else {
_artnet.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("FritzCaller"))) { 
_fritzcaller.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("SleepMode"))) { 
_sleepactive.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("PushOver"))) { 
_pushoveractive.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("AlarmEnabled"))) { 
_alarmenabled.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("SinricActive"))) { 
_sinricactive.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("YeeLightActive"))) { 
_yeelightenabled.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("noSleepSwitch"))) { 
_nosleepswitch.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("CloudActive"))) { 
_cloud.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("SleepAtDark"))) { 
_sleepatdark.SetProp("checked","checked");};
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("Telegram"))) { 
_telegram.SetProp("checked","checked");};
_bottoken.SetVal(_settings._get("BotToken"));
_chatid.SetVal(_settings._get("ChatID"));
// Same visibility rule as sleepatdark_change. Dark-triggered sleep shows the lux form and hides
// the time-based sleep and wake forms, and the reverse when it is off.
if (anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_settings._get("SleepAtDark"))) { 
_ws.GetElementById("sleepluxform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
_ws.GetElementById("sleepatform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
_ws.GetElementById("wakeupform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
 }else {
_ws.GetElementById("sleepluxform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
_ws.GetElementById("sleepatform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
_ws.GetElementById("wakeupform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
 };
_sleepbrightness.SetVal(_settings._get("SleepBrightness"));
_yeelightip.SetVal(_settings._get("YeeLightIP"));
_pomail.SetVal(_settings._get("POMail"));
_popass.SetVal(_settings._get("POPass"));
_fritzip.SetVal(_settings._get("FritzBoxIP"));
_alarmicon.SetVal(_settings._get("AlarmIcon"));
_sleepstart.SetVal(_settings._get("SleepStart"));
_sleepend.SetVal(_settings._get("SleepEnd"));
_sleepapp.SetVal(_settings._get("SleepApp"));
_sleeplux.SetVal(_settings._get("SleepLux"));
_ws.GetElementById("sinricappkey").SetVal(_settings._get("sinricAppKey"));
_ws.GetElementById("sinricid").SetVal(_settings._get("SinricID"));
_ws.GetElementById("sinricsecret").SetVal(_settings._get("SinricSecret"));
_alarmtime.SetVal(_settings._get("AlarmTime"));
_alarmduration.SetVal(_settings._get("AlarmDuration"));
_alarmfile.SetVal(_settings._get("AlarmFile"));
// The editor is filled only if config/fritzbox.json exists, which savesettings creates.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"config"),"fritzbox.json")) { 
_ws.RunFunction("setText",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"config"),"fritzbox.json"))}));
 };
// Runs last so the premium section reflects _ispremium after the other controls have been filled.
_checkpremium();
return "";
}
/**
 * Live version of the visibility switch in setvalues, driven by the checkbox's current state
 * instead of the stored setting.
 */
public String  _sleepatdark_change(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
if (BA.ObjectToBoolean(_sleepatdark.GetProp("checked").getValue())) { 
_ws.GetElementById("sleepluxform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
_ws.GetElementById("sleepatform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
_ws.GetElementById("wakeupform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
 }else {
_ws.GetElementById("sleepluxform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
_ws.GetElementById("sleepatform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
_ws.GetElementById("wakeupform").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
 };
return "";
}
/**
 * Passes the chosen theme value from the page to _functions to be saved.
 */
public String  _theme_changed(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
_functions._savethemecolor(BA.ObjectToString(_data.Get((Object)("value"))));
return "";
}
/**
 * Converts through BA.ObjectToNumber and truncates toward zero, so "7.9" becomes 7.
 */
public int  _toint(Object _number) throws Exception{
return (int) (BA.ObjectToNumber(_number));
}
/**
 * Starts validation of an existing activation and returns a wrapper that yields a _check.
 */
public anywheresoftware.b4a.keywords.Common.ResumableSubWrapper _validatekey1(String _key) throws Exception{
ResumableSub_validateKey1 rsub = new ResumableSub_validateKey1(this,_key);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.keywords.Common.ResumableSubWrapper(), rsub);
}
/**
 * Validation state machine. It decrypts the activation id from premium.ax, asks the server to
 * validate the key and id, and sets the premium state from the reply.
 */
public static class ResumableSub_validateKey1 extends BA.ResumableSub {
public ResumableSub_validateKey1(de.lannefen.webpremium parent,String _key) {
this.parent = parent;
this._key = _key;
}
de.lannefen.webpremium parent;
String _key;
byte[] _ec = null;
byte[] _b = null;
String _id = "";
de.lannefen.webpremium._check _c = null;
de.lannefen.httpjob _j = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _r = null;
String _s = "";
anywheresoftware.b4a.objects.collections.Map _root = null;
String _status = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
// This read sits outside the protected region (catchState is still 0), so a missing or unreadable
// premium.ax propagates to the caller instead of reaching the "Invalid LANNEFEN" branch in state 5.
_ec = anywheresoftware.b4a.keywords.Common.Bit.InputStreamToBytes(anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax").getObject());
if (true) break;

case 1:
// Only the decrypt and conversion below are protected; a failure there continues at state 5.
this.state = 6;
this.catchState = 5;
this.state = 3;
if (true) break;

case 3:
this.state = 6;
this.catchState = 5;
// The decrypted bytes are the activation id that activateKey1 stored. A wrong key or a different
// MAC throws here.
_b = parent._cipher.Decrypt(_ec,parent._functions._orgmac+_key);
_id = anywheresoftware.b4a.keywords.Common.BytesToString(_b,(int) (0),_b.length,"utf-8");
 if (true) break;

case 5:
this.state = 6;
this.catchState = 0;
// Decrypt failure: premium is cleared and the file is deleted, so the next check activates the key
// again. The result is returned after 300 ms.
parent._functions._premiumexpire = "";
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._logger._write("Cannot activate premium. Invalid LANNEFEN!");
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("InvalidLannefen");
// The file is deleted before the pause, so it is already gone when the caller receives the result.
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax");
anywheresoftware.b4a.keywords.Common.Sleep(ba,this,300);
this.state = 46;
return;
case 46:
this.state = 6;
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 6:
this.state = 7;
this.catchState = 0;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"premium",parent);
// Sends the key and the decrypted activation id, both URL-encoded, to the validation endpoint.
_j._poststring("https://licenses.example/wp-json/woo-license-keys/v1/validate",("store_code=YOUR_STORE_CODE&license_key="+URLEncoder.encode(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_key)),"UTF-8")+"&activation_id="+URLEncoder.encode(anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_id)),"UTF-8")+"&sku=axPremiumLife"));
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 47;
return;
case 47:
this.state = 7;
_j = (de.lannefen.httpjob) result[0];
if (true) break;

case 7:
this.state = 45;
// A job that reports failure goes to state 44, which clears premium and returns WentWrong without
// reading a body.
if (_j._success) { 
this.state = 9;
}else {
this.state = 44;
}if (true) break;

case 9:
this.state = 10;
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_j._getstring());
_r = new anywheresoftware.b4a.objects.collections.Map();
_r = _parser.NextObject();
if (true) break;

case 10:
this.state = 27;
// A response with an "error" entry is handled in states 12–26. Only error == true ends the
// routine; otherwise the "message" is logged and the "data" check follows.
if (_r.ContainsKey((Object)("error"))) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
if (true) break;

case 13:
this.state = 26;
if (_r.Get((Object)("error")).equals((Object)(anywheresoftware.b4a.keywords.Common.True))) { 
this.state = 15;
}else {
this.state = 25;
}if (true) break;

case 15:
this.state = 16;
parent._functions._premiumexpire = "";
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._logger._write("Premium Key is invalid!");
parent._logger._write(_r.Get((Object)("errors")));
_s = BA.ObjectToString(_r.Get((Object)("errors")));
 if (true) break;

case 16:
this.state = 23;
// When the server's errors text contains "Invalid activation", the stored id is useless, so the
// file is removed and the next CheckPremiumKey1 takes the activation path.
if (_s.contains("Invalid activation")) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
if (true) break;

case 19:
this.state = 22;
// The file is deleted only if it still exists.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax")) { 
this.state = 21;
}if (true) break;

case 21:
this.state = 22;
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"premium.ax");
 if (true) break;

case 22:
this.state = 23;
if (true) break;

case 23:
this.state = 26;
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"doPremiumStuff");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
parent._settings._put("PremiumKey",(Object)(_key));
parent._settings._save();
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("WentWrong");
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 25:
this.state = 26;
parent._logger._write(_r.Get((Object)("message")));
 if (true) break;

case 26:
this.state = 27;
 if (true) break;

case 27:
this.state = 30;
// A response without "data" is a failed check, returned with the WentWrong text.
if (anywheresoftware.b4a.keywords.Common.Not(_r.ContainsKey((Object)("data")))) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 30;
parent._logger._write("checking Premium Key failed!");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("WentWrong");
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 30:
this.state = 31;
_root = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_r.Get((Object)("data"))));
_status = BA.ObjectToString(_root.Get((Object)("status")));
 if (true) break;

case 31:
this.state = 42;
// Only the exact status "active" grants premium; every other status goes to state 41.
if (_status.equals("active")) { 
this.state = 33;
}else {
this.state = 41;
}if (true) break;

case 33:
this.state = 34;
if (true) break;

case 34:
this.state = 39;
// A missing or null expire_date is shown as "Lifetime"; otherwise the server's date string is kept
// as text.
if (_root.Get((Object)("expire_date"))== null) { 
this.state = 36;
}else {
this.state = 38;
}if (true) break;

case 36:
this.state = 39;
parent._functions._premiumexpire = parent._lang._get("Lifetime");
 if (true) break;

case 38:
this.state = 39;
parent._functions._premiumexpire = BA.ObjectToString(_root.Get((Object)("expire_date")));
 if (true) break;

case 39:
this.state = 42;
// Success: the flag is set and the key is saved before doPremiumStuff is queued, so it runs
// against the confirmed state.
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.True;
parent._settings._put("PremiumKey",(Object)(_key));
parent._settings._save();
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"doPremiumStuff");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.True;
// A successful validation returns an empty message; new_key shows its own success text in that
// case.
_c.message = "";
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 41:
this.state = 42;
parent._functions._premiumexpire = "";
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._logger._write("Premium Key is invalid!");
anywheresoftware.b4a.keywords.Common.CallSubDelayed(ba,(Object)(parent._functions.getObject()),"doPremiumStuff");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_j._release();
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("WentWrong");
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 42:
this.state = 45;
 if (true) break;

case 44:
this.state = 45;
// On transport failure premium.ax is left in place, so the next check tries validation again
// instead of activating.
parent._functions._ispremium = anywheresoftware.b4a.keywords.Common.False;
parent._functions._premiumexpire = "";
parent._logger._write("checking Premium Key failed!");
parent._functions._premiumchecked = anywheresoftware.b4a.keywords.Common.True;
_c = new de.lannefen.webpremium._check();
_c.success = anywheresoftware.b4a.keywords.Common.False;
_c.message = parent._lang._get("WentWrong");
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(this,_c);
return;

case 45:
this.state = -1;
if (true) break;
    }
} 
       catch (Exception e) {
            // With catchState 0 the exception propagates to whoever resumed the routine. Otherwise
            // it is recorded and the loop continues in the catch state.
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
 * Keeps the new connection for all later calls, updates the title and version text, lets
 * _functions run its checks on the socket, flushes, and then fills the form.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _conn) throws Exception{
_ws = _conn;
if (_functions._offlinemode) { 
// In offline mode the page title gets the localized Offline label in a small tag.
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_lang._get("Offline")))+"</small>");};
_ws.GetElementById("serverversion").SetText(""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_main._version))+"");
// _checkcritical gets the socket itself; its output is sent by the Flush that follows.
_functions._checkcritical(_ws);
_ws.Flush();
_setvalues();
return "";
}
/**
 * Nothing is cleared on disconnect. _ws keeps pointing at the closed connection until another page
 * connects.
 */
public String  _websocket_disconnected() throws Exception{
return "";
}
}
