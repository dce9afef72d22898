/*
 * Holds the program's shared counters, flags and premium license state, along with small helpers
 * for text width, colors, file sizes, accents, uptime and restarts. The premium flow starts in the
 * initialize resumable sub. It first sets the host MAC in _orgmac and then, when not offline, runs
 * CheckPremiumKey, which either validates an activation stored encrypted in premium.ax or
 * activates the key. A clear valid or invalid answer from the server ends in _dopremiumstuff,
 * which starts or stops the paid services to match _ispremium. The asynchronous routines are
 * ResumableSub state machines: each waits for an event by name and is resumed with that event's
 * values, continuing from the stored state.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.object.WebSocket;
import anywheresoftware.b4j.objects.Shell;
import anywheresoftware.b4j.objects.collections.JSONParser;
import anywheresoftware.b4x.object.B4XEncryption;

import b4j.example.dateutils;

import butt.droid.awtRobot.AWTRobot;

import flm.b4a.archiver.ArchiverForB4A;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class functions {
public static functions mostCurrent = new functions();
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.functions", null);
static {
		// Registers this class's subs with ba so that events such as jobdone, complete or the
		// timer tick can be dispatched to them by name.
		ba.loadHtSubs(functions.class);
		// The SHELL and CREATE events are raised only when ba's class name ends in ShellBA.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.functions", ba);
		}
	}

	/**
	 * State machine behind _activatekey. State 0 posts the key and suspends, and state 38 receives
	 * the finished job. From state 1 on, the branches interpret the JSON reply. It returns true
	 * only when the reply's data.status is "active"; the error, missing-data, inactive and
	 * HTTP-failure branches return false. A successful activation writes premium.ax, and that file
	 * makes later checks validate instead of activate.
	 */
	public static class ResumableSub_activateKey extends BA.ResumableSub {
		public ResumableSub_activateKey(de.lannefen.functions parent,String _key) {
			this.parent = parent;
			this._key = _key;
		}
		de.lannefen.functions parent;
		String _key;
		de.lannefen.httpjob _j = null;
		anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
		anywheresoftware.b4a.objects.collections.Map _r = null;
		String _s = "";
		anywheresoftware.b4a.objects.collections.Map _root = null;
		String _status = "";
		String _id = "";
		byte[] _b = null;
		anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;

					case 0:
						this.state = 1;
						_j = new de.lannefen.httpjob();
						// The job is named premium and uses this class as its event target, so its
						// completion arrives as the jobdone event that the WaitFor below listens
						// for.
						_j._initialize(ba, "premium", de.lannefen.functions.getObject());
						_j._poststring("https://vendor.example/wp-json/woo-license-keys/v1/activate","store_code=STORE_CODE_PLACEHOLDER&license_key="+Common.SmartStringFormatter("",(Object)(_key))+"&sku=axPremiumLife");
						// WaitFor suspends the sub and the method returns. The state is set to 38
						// after the call, so the next resume begins there with the finished job in
						// result[0].
						Common.WaitFor("jobdone", ba, this, _j);
						this.state = 38;
						return;
					case 1:
						this.state = 37;
						// _success false means the HTTP request itself failed; state 36 handles
						// that case without parsing anything.
						if (_j._success) { 
							this.state = 3;
						}
						else {
							this.state = 36;
						}
						break;

					case 3:
						this.state = 4;
						_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
						_parser.Initialize(_j._getstring());
						_r = new anywheresoftware.b4a.objects.collections.Map();
						_r = _parser.NextObject();
						break;

					case 4:
						this.state = 19;
						// A reply without an error key skips straight to the data check at state
						// 19.
						if (_r.ContainsKey("error")) { 
							this.state = 6;
						}
						break;

					case 6:
						this.state = 7;
						break;

					case 7:
						this.state = 18;
						// Only a Boolean true counts as a rejection. Any other error value is just
						// logged in state 17, and the reply is still searched for data.
						if (_r.Get("error").equals(true)) { 
							this.state = 9;
						}
						else {
							this.state = 17;
						}
						break;

					case 9:
						this.state = 10;
						_premiumexpire = "";
						_ispremium = false;
						logger._write("Premium Key is invalid!");
						// The error list is turned into text so that the activation-limit case can
						// be recognized by substring; any other error gets the generic localized
						// message.
						_s = BA.ObjectToString(_r.Get("errors"));
						break;

					case 10:
						this.state = 15;
						if (_s.contains("activation limit")) { 
							this.state = 12;
						}
						else {
							this.state = 14;
						}
						break;

					case 12:
						this.state = 15;
						_premiumerror = lang._get("PremiumLimit");
						break;
					case 14:
						this.state = 15;
						_premiumerror = lang._get("WentWrong");
						break;
					case 15:
						this.state = 18;
						logger._write(_r.Get("errors"));
						// _ispremium was cleared just above, so _dopremiumstuff stops every
						// premium service here.
						_dopremiumstuff();
						_premiumchecked = true;
						_j._release();
						Common.ReturnFromResumableSub(this, false);
						return;
					case 17:
						this.state = 18;
						logger._write(_r.Get("message"));
						break;
					case 18:
						this.state = 19;
						_j._release();
						break;

					case 19:
						this.state = 22;
						// Without a data object there is no status to judge, so the check ends as
						// failed and _ispremium keeps its previous value.
						if (Common.Not(_r.ContainsKey("data"))) { 
							this.state = 21;
						}
						break;

					case 21:
						this.state = 22;
						logger._write("checking Premium Key failed!");
						_premiumerror = lang._get("WentWrong");
						_premiumchecked = true;
						_j._release();
						Common.ReturnFromResumableSub(this, false);
						return;
					case 22:
						this.state = 23;
						_root = new anywheresoftware.b4a.objects.collections.Map();
						// data is a nested JSON object; its raw map is wrapped so that status,
						// expire_date and activation_id can be read.
						_root = (anywheresoftware.b4a.objects.collections.Map)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (Map.MyMap) _r.Get("data")));
						_status = BA.ObjectToString(_root.Get("status"));
						break;

					case 23:
						this.state = 34;
						if (_status.equals("active")) { 
							this.state = 25;
						}
						else {
							this.state = 33;
						}
						break;

					case 25:
						this.state = 26;
						break;

					case 26:
						this.state = 31;
						// A null expire_date marks a key without expiry, which is shown with the
						// localized Lifetime text; otherwise the server's date string is kept as
						// it is.
						if (_root.Get("expire_date") == null) { 
							this.state = 28;
						}
						else {
							this.state = 30;
						}
						break;

					case 28:
						this.state = 31;
						_premiumexpire = lang._get("Lifetime");
						break;
					case 30:
						this.state = 31;
						_premiumexpire = BA.ObjectToString(_root.Get("expire_date"));
						break;
					case 31:
						this.state = 34;
						_ispremium = true;
						// The key is saved only after the server confirmed it active, so
						// _initialize and the timer tick later recheck this same key.
						settings._put("PremiumKey", _key);
						settings._save();
						_id = BA.ObjectToString(_root.Get("activation_id"));
						// the activation id is stored encrypted with the host MAC and the key as password
						_b = _cipher.Encrypt(_id.getBytes("utf-8"), _orgmac + _key);
						_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
						// premium.ax in the app folder is overwritten (append false). Its presence
						// alone is what CheckPremiumKey uses to choose validation over activation.
						_out = File.OpenOutput(File.getDirApp(),"premium.ax",false);
						_out.WriteBytes(_b, 0, _b.length);
						_out.Close();
						logger._write("Premium Key is valid!");
						// _ispremium is now true, so _dopremiumstuff starts each premium service
						// whose setting is on.
						_dopremiumstuff();
						_premiumchecked = true;
						_j._release();
						Common.ReturnFromResumableSub(this, true);
						return;
					case 33:
						this.state = 34;
						_premiumexpire = "";
						_ispremium = false;
						logger._write("Premium Key is invalid!");
						_premiumerror = lang._get("WentWrong");
						_dopremiumstuff();
						_premiumchecked = true;
						_j._release();
						Common.ReturnFromResumableSub(this, false);
						return;
					case 34:
						this.state = 37;
						break;
					case 36:
						this.state = 37;
						_ispremium = false;
						_premiumexpire = "";
						logger._write("checking Premium Key failed!");
						_premiumerror = lang._get("WentWrong");
						_premiumchecked = true;
						_j._release();
						Common.ReturnFromResumableSub(this, false);
						return;
					case 37:
						this.state = -1;
						break;

					case 38:
						this.state = 1;
						_j = (de.lannefen.httpjob) result[0];
						break;

					default:
						break;
			}
		}
	}
	}
	public static anywheresoftware.b4a.keywords.Common __c = null;
	/**
	 * Last text measured by _calctextlength, after any uppercasing. Together with _textlenght it
	 * forms a one-entry cache.
	 */
	public static String _textbuffer = "";
	public static int _textlenght = 0;
	public static int _availableupdates = 0;
	public static long _uptime = 0L;
	public static int _commandsfromcloud = 0;
	public static String _webtheme = "";
	public static boolean _mqttconnected = false;
	/**
	 * Incremented in this class only by _addrequestcount.
	 */
	public static int _apirequests = 0;
	public static boolean _ispremium = false;
	public static String _premiumexpire = "";
	public static boolean _hostupdateavailable = false;
	public static boolean _gameactive = false;
	public static boolean _issleeping = false;
	/**
	 * Plugin names whose installed version differs from the cloud list; _updates refills it.
	 */
	public static anywheresoftware.b4a.objects.collections.List _appupdates = null;
	public static boolean _audioactive = false;
	public static String _apikey = "";
	public static String _myip = "";
	/**
	 * _lastwitouthaccentstring holds the last input to _removeaccents, and _lastaccentstring holds
	 * its accent-free result.
	 */
	public static String _lastaccentstring = "";
	public static String _lastwitouthaccentstring = "";
	public static boolean _inmenu = false;
	public static boolean _offlinemode = false;
	/**
	 * Set once a premium check has ended, whatever the outcome, including the early exits for
	 * short keys and offline mode.
	 */
	public static boolean _premiumchecked = false;
	/**
	 * Encrypts and decrypts premium.ax, using _orgmac concatenated with the key as the password.
	 */
	public static anywheresoftware.b4x.object.B4XEncryption _cipher = null;
	/**
	 * Host MAC as dash-separated uppercase hex, set by _initialize before the first key check.
	 */
	public static String _orgmac = "";
	/**
	 * Localized text for the last premium failure, taken from lang.
	 */
	public static String _premiumerror = "";
	/**
	 * Timer whose tick handler, _premiumcheck_tick, rechecks the stored key.
	 */
	public static anywheresoftware.b4a.objects.Timer _premiumcheck = null;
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
return functions.class;
}
/**
 * Starts the activation state machine. resume runs synchronously up to the first WaitFor, and the
 * wrapper is then returned so the caller can wait for the boolean result.
 */
public static Common.ResumableSubWrapper  _activatekey(String _key) throws Exception{
de.lannefen.functions.ResumableSub_activateKey rsub = new de.lannefen.functions.ResumableSub_activateKey(null,_key);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Event target for WaitFor on jobdone. The finished job reaches the waiting state machine as
 * result[0], not through this empty body.
 */
public static void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
/**
 * Counts one API request. The returned string is always empty.
 */
public static String  _addrequestcount() throws Exception{
_apirequests = (int) (_apirequests+1);
return "";
}
/**
 * Returns the display width of s in the units of _main._charmap, summed per character; characters
 * missing from the map count 4. With UppercaseLetters on, s is uppercased first, so the cache
 * compares the uppercased text. Example: if the map gives 'A' a width of 5 and has no entry for
 * '!', "A!" yields 5 + 4 = 9.
 */
public static int  _calctextlength(String _s) throws Exception{
int _len = 0;
int _ii = 0;
_len = 0;
if (BA.ObjectToBoolean(_settings._get("UppercaseLetters"))) { 
_s = _s.toUpperCase();
 };
// the width is only recalculated when the text changed
if ((_textbuffer).equals(_s) == false) { 
{
final int step = 1;
final int limit = (int) (_s.length()-1);
_ii = (int) (0) ;
for (;(step > 0 && _ii <= limit) || (step < 0 && _ii >= limit) ;_ii = ((int)(0 + _ii + step))  ) {
// Characters are looked up by their code from Asc, so the map's keys are numeric character codes.
if (_main._charmap.ContainsKey((Object)(Common.Asc(_s.charAt(_ii))))) { 
_len = (int) (_len+BA.ObjectToNumber(_main._charmap.Get((Object)(Common.Asc(_s.charAt(_ii))))));
 }else {
_len = (int) (_len+4);
 };
 }
};
// Both cache fields are updated together, so the next call with the same text returns _textlenght
// without running the loop.
_textlenght = _len;
_textbuffer = _s;
return _len;
 }else {
return _textlenght;
 }
}
/**
 * Accepts a value such as "Basic <key>". After trimming, every "Basic " occurrence is removed and
 * the rest is compared with _apikey, ignoring case. A value that does not contain "Basic " is
 * always rejected.
 */
public static boolean  _checkapikey(String _key) throws Exception{
_key = _key.trim();
if (_key.contains("Basic ")) { 
return _key.replace("Basic ","").equalsIgnoreCase(_apikey);
 }else {
return false;
 }
}
/**
 * Shows the element with id critical on the page once the logger holds at least one critical
 * entry. Nothing here hides it again.
 */
public static String  _checkcritical(anywheresoftware.b4j.object.WebSocket _ws) throws Exception{
if (_logger._critical.getSize()>0) { 
_ws.GetElementById("critical").SetProp("hidden",(Object)(false));
 };
return "";
}
/**
 * Starts the CheckPremiumKey state machine and returns its wrapper, which completes with a
 * boolean.
 */
public static Common.ResumableSubWrapper  _checkpremiumkey(String _premkey) throws Exception{
de.lannefen.functions.ResumableSub_CheckPremiumKey rsub = new de.lannefen.functions.ResumableSub_CheckPremiumKey(null,_premkey);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

	/**
	 * Decides how the key is checked. A key shorter than 10 characters after trimming, or offline
	 * mode, returns false at once, with no request and no change to _ispremium. Otherwise the
	 * validate or activate sub is awaited and its boolean is returned. Every exit sets
	 * _premiumchecked.
	 */
	public static class ResumableSub_CheckPremiumKey extends BA.ResumableSub {
		public ResumableSub_CheckPremiumKey(de.lannefen.functions parent,String _premkey) {
			this.parent = parent;
			this._premkey = _premkey;
		}
		de.lannefen.functions parent;
		String _premkey;
		boolean _success = false;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;

					case 0:
						this.state = 1;
						_premkey = _premkey.trim();
						break;
					case 1:
						this.state = 4;
						if (_premkey.length() < 10) { 
							this.state = 3;
						}
						break;
					case 3:
						this.state = 4;
						_premiumchecked = true;
						Common.ReturnFromResumableSub(this, false);
						return;
					case 4:
						this.state = 7;
						if (_offlinemode) { 
							this.state = 6;
						}
						break;
					case 6:
						this.state = 7;
						_premiumchecked = true;
						Common.ReturnFromResumableSub(this, false);
						return;
					case 7:
						this.state = 12;
						// an existing activation is validated, otherwise the key gets activated
						if (File.Exists(File.getDirApp(), "premium.ax")) { 
							this.state = 9;
						}
						else {
							this.state = 11;
						}
						break;
					case 9:
						this.state = 12;
						// States 13 and 14 both copy the awaited boolean into _success and join
						// state 12, which returns it.
						Common.WaitFor("complete", ba, this, _validatekey(_premkey));
						this.state = 13;
						return;
					case 11:
						this.state = 12;
						Common.WaitFor("complete", ba, this, _activatekey(_premkey));
						this.state = 14;
						return;
					case 12:
						this.state = -1;
						_premiumchecked = true;
						Common.ReturnFromResumableSub(this, _success);
						return;
					case 13:
						this.state = 12;
						_success = (Boolean) result[0];
						break;
					case 14:
						this.state = 12;
						_success = (Boolean) result[0];
						break;
					default:
						break;
			}
		}
	}
	}
/**
 * Event target for WaitFor on complete. The awaited sub's result arrives in the waiting state
 * machine as result[0].
 */
public static void  _complete(boolean _success) throws Exception{
}
public static Common.ResumableSubWrapper  _checkversion() throws Exception{
de.lannefen.functions.ResumableSub_checkVersion rsub = new de.lannefen.functions.ResumableSub_checkVersion(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

	/**
	 * Compares the app's version with the version text published for its release channel. A
	 * version containing "nightly" is tested before "beta", so "1.2-Beta" selects beta and
	 * anything else selects stable. A downloaded string that differs in any way sets
	 * _hostupdateavailable and returns true. Equal strings or a failed download return false.
	 */
	public static class ResumableSub_checkVersion extends BA.ResumableSub {
		public ResumableSub_checkVersion(de.lannefen.functions parent) {
			this.parent = parent;
		}
		de.lannefen.functions parent;
		de.lannefen.httpjob _j = null;
		String _branch = "";
		String _remoteversion = "";
		String _localversion = "";

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;

					case 0:
						this.state = 1;
						_j = new de.lannefen.httpjob();
						_branch = "stable";
						break;
					case 1:
						this.state = 8;
						if (_main._version.toLowerCase().contains("nightly")) { 
							this.state = 3;
						}
						else if (_main._version.toLowerCase().contains("beta")) { 
							this.state = 5;
						}
						else {
							this.state = 7;
						}
						break;
					case 3:
						this.state = 8;
						_branch = "nightly";
						break;
					case 5:
						this.state = 8;
						_branch = "beta";
						break;
					case 7:
						this.state = 8;
						_branch = "stable";
						break;
					case 8:
						this.state = 9;
						_j._initialize(ba, "getAppList", de.lannefen.functions.getObject());
						// The channel name is used as a path segment of the download address.
						_j._download("https://vendor.example/lannefen/" + _branch + "/version");
						Common.WaitFor("jobdone", ba, this, _j);
						this.state = 26;
						return;
					case 9:
						this.state = 25;
						if (_j._success) { 
							this.state = 11;
						}
						else {
							this.state = 24;
						}
						break;
					case 11:
						this.state = 12;
						_remoteversion = _j._getstring();
						_j._release();
						_localversion = _main._version;
						break;
					case 12:
						this.state = 17;
						// Only equality is tested, so a remote version that differs at all marks
						// an update, whether it is newer or not.
						if (!_remoteversion.equals(_localversion)) { 
							this.state = 14;
						}
						else {
							this.state = 16;
						}
						break;
					case 14:
						this.state = 17;
						_hostupdateavailable = true;
						break;
					case 16:
						this.state = 17;
						_hostupdateavailable = false;
						break;
					case 17:
						this.state = 22;
						if (_hostupdateavailable) { 
							this.state = 19;
						}
						else {
							this.state = 21;
						}
						break;
					case 19:
						this.state = 22;
						Common.ReturnFromResumableSub(this, true);
						return;
					case 21:
						this.state = 22;
						_hostupdateavailable = false;
						Common.ReturnFromResumableSub(this, false);
						return;
					case 22:
						this.state = 25;
						break;
					case 24:
						this.state = 25;
						_hostupdateavailable = false;
						Common.ReturnFromResumableSub(this, false);
						return;
					case 25:
						this.state = -1;
						break;
					case 26:
						this.state = 9;
						_j = (de.lannefen.httpjob) result[0];
						break;
					default:
						break;
			}
		}
	}
	}
/**
 * Returns true while any blocking activity is on: a game, sleep, audio, the stopwatch, sleep mode,
 * the menu, a running timer or ACN. Each flag is read live, so the answer can change between
 * calls.
 */
public static boolean  _dontproceed() throws Exception{
if (_gameactive || _issleeping || _audioactive || _stopuhr._isactive || _sleepmode._sleep_mode || _inmenu || _timerapp._timerrunning || _acn._isactive) { 
return true;
 }else {
return false;
 }
}
/**
 * Brings the premium services in line with _ispremium and the settings. When premium and online,
 * each service is started or stopped according to its own setting; when offline, those services
 * are left untouched. When premium, the alarm clock follows AlarmEnabled even offline. When not
 * premium, every listed service is stopped regardless of settings.
 */
public static String  _dopremiumstuff() throws Exception{
if (_ispremium) { 
if (Common.Not(_offlinemode)) { 
_fritzbox._callmonitor(BA.ObjectToBoolean(_settings._get("FritzCaller")));
if (BA.ObjectToBoolean(_settings._get("MQTTBroker"))) { 
_mqtt_broker._start();
 }else {
_mqtt_broker._stop();
 };
if (BA.ObjectToBoolean(_settings._get("YeeLightActive"))) { 
// _preventonnect is kept in step with YeeLightActive: it is false when connecting and true when
// disconnecting.
_yeelightcontroller._preventonnect = false;
_yeelightcontroller._connect();
 }else {
_yeelightcontroller._preventonnect = true;
_yeelightcontroller._disconnect();
 };
if (BA.ObjectToBoolean(_settings._get("PushOver"))) { 
_pushover._initialize();
 }else {
_pushover._closeconnection();
 };
if (BA.ObjectToBoolean(_settings._get("CloudActive"))) { 
_cloudconnection._startcloudconnection();
 }else {
_cloudconnection._stopcloudconnection();
 };
if (BA.ObjectToBoolean(_settings._get("ACNActive"))) { 
_acn._start();
 }else {
_acn._stop();
 };
if (BA.ObjectToBoolean(_settings._get("SinricActive"))) { 
_sinric._start();
 }else {
_sinric._stop();
 };
if (BA.ObjectToBoolean(_settings._get("Telegram"))) { 
_telegrambot._start();
 }else {
_telegrambot._stop();
 };
 };
if (BA.ObjectToBoolean(_settings._get("AlarmEnabled"))) { 
_alarmclock._start();
 }else {
_alarmclock._stop();
 };
 }else {
_cloudconnection._stopcloudconnection();
_fritzbox._callmonitor(false);
_yeelightcontroller._disconnect();
_yeelightcontroller._preventonnect = true;
_pushover._closeconnection();
_alarmclock._stop();
_acn._stop();
_telegrambot._stop();
_sinric._stop();
_mqtt_broker._stop();
 };
return "";
}
/**
 * Calls this class's static varargs format through a JavaObject bound to the class, passing args
 * as the Object array. The result is Java's String.format output, so patterns such as %02x follow
 * Java's rules.
 */
public static String  _format(String _formatstring,Object[] _args) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(_jo, de.lannefen.functions.getObject());
if (true) return BA.ObjectToString(_jo.RunMethod("format",new Object[]{(Object)(_formatstring),(Object)(_args)}));
return "";
}
/**
 * Picks the unit from floor(log base 1024 of |size|) and divides by 1024 raised to that power,
 * keeping one or two decimals. Example: 1536 gives a log of about 1.057, so index 1 and 1536 /
 * 1024 = 1.5, which yields "1.5 KB". The unit table ends at index 8, YB.
 */
public static String  _formatfilesize(float _size) throws Exception{
int _i = 0;
double _mysize = 0;
String[] _unit = null;
_i = 0;
_unit = new String[]{" Byte"," KB"," MB"," GB"," TB"," PB"," EB"," ZB"," YB"};
// Zero is handled before the logarithm, which is not finite for 0.
if (_size==0) { 
if (true) return "0 Bytes";
 };
_size = (float) (Common.Abs(_size));
_i = (int) (Common.Floor(Common.Logarithm(_size,1024)));
_mysize = _size/Common.Power(1024,_i);
if (true) return Common.NumberFormat(_mysize,(int) (1),(int) (2))+_unit[_i];
return "";
}
/**
 * Formats the period from _uptime to now as days, hours, minutes and seconds via dateutils, for
 * example "1d 2H 3m 4s". _uptime must already hold the start time in DateTime ticks.
 */
public static String  _getuptime() throws Exception{
b4j.example.dateutils._period _aperiod = null;
_aperiod = dateutils._periodbetween(_uptime,DateTime.getNow());
if (true) return BA.NumberToString(_aperiod.Days)+"d "+BA.NumberToString(_aperiod.Hours)+"H "+BA.NumberToString(_aperiod.Minutes)+"m "+BA.NumberToString(_aperiod.Seconds)+"s";
return "";
}
/**
 * Splits a six-digit hex color into red, green and blue, each parsed in base 16. Any # is removed
 * and the text is trimmed first, so "#ff8000" gives [255, 128, 0]. Fewer than six digits make
 * substring throw, and characters after the sixth are ignored.
 */
public static int[]  _hex2rgb(String _hex) throws Exception{
int[] _ret = null;
_ret = new int[(int) (3)];
_hex = _hex.replace("#","").trim();
_ret[(int) (0)] = (int) (Bit.ParseInt(_hex.substring((int) (0),(int) (2)),(int) (16)));
_ret[(int) (1)] = (int) (Bit.ParseInt(_hex.substring((int) (2),(int) (4)),(int) (16)));
_ret[(int) (2)] = (int) (Bit.ParseInt(_hex.substring((int) (4),(int) (6)),(int) (16)));
if (true) return _ret;
return null;
}
/**
 * Starts the startup state machine and returns its wrapper, which completes with true.
 */
public static anywheresoftware.b4a.keywords.Common.ResumableSubWrapper  _initialize() throws Exception{
de.lannefen.functions.ResumableSub_initialize rsub = new de.lannefen.functions.ResumableSub_initialize(null);
rsub.resume(ba, null);
return (anywheresoftware.b4a.keywords.Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

	/**
	 * Startup sequence: set the host MAC in _orgmac, read offlineMode, check the stored premium
	 * key when online, then start the web server. _orgmac has to be set before the key check,
	 * because it forms part of the password for premium.ax.
	 */
	public static class ResumableSub_initialize extends BA.ResumableSub {
		public ResumableSub_initialize(de.lannefen.functions parent) {
			this.parent = parent;
		}
		de.lannefen.functions parent;
		anywheresoftware.b4j.objects.Shell _shel = null;
		boolean _success = false;
		int _exitcode = 0;
		String _stdout = "";
		String _stderr = "";
		String _s = "";
		anywheresoftware.b4j.object.JavaObject _jo = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;

					case 0:
						this.state = 1;
						break;
					case 1:
						this.state = 14;
						if (File.Exists(File.getDirApp(), "hostmac")) { 
							this.state = 3;
						}
						else {
							this.state = 13;
						}
						break;
					case 3:
						this.state = 4;
						_shel = new anywheresoftware.b4j.objects.Shell();
						// mount runs without arguments and with a 5000 ms timeout. Its results
						// come back through the sh_processcompleted event, whose four values are
						// unpacked from result in state 19.
						_shel.Initialize("sh", "mount", (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
						_shel.Run(ba, 5000L);
						Common.WaitFor("sh_processcompleted", ba, this, null);
						this.state = 19;
						return;
					case 4:
						this.state = 11;
						// If mount failed, or its output does not show the sysfs mount, _orgmac is
						// left unchanged.
						if (_success) { 
							this.state = 6;
						}
						break;
					case 6:
						this.state = 7;
						break;
					case 7:
						this.state = 10;
						// the host MAC file is only trusted when it is mounted from sysfs
						if (_stdout.contains("sysfs on /data/hostmac type sysfs")) { 
							this.state = 9;
						}
						break;
					case 9:
						this.state = 10;
						_s = File.ReadString(File.getDirApp(), "hostmac");
						// Colons become dashes and letters become uppercase, so
						// "aa:bb:cc:dd:ee:ff" turns into "AA-BB-CC-DD-EE-FF", the same shape
						// PrintAllInterfaces2 returns.
						_orgmac = _s.replace(":", "-").toUpperCase();
						break;
					case 10:
						this.state = 11;
						break;
					case 11:
						this.state = 14;
						break;
					case 13:
						this.state = 14;
						_jo = new anywheresoftware.b4j.object.JavaObject();
						_jo = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), de.lannefen.functions.getObject());
						// Without a hostmac file, the MAC comes from the local network interfaces
						// through PrintAllInterfaces2, called by reflection.
						_orgmac = BA.ObjectToString(_jo.RunMethod("PrintAllInterfaces2", (Object[]) Common.Null));
						break;
					case 14:
						this.state = 15;
						_offlinemode = BA.ObjectToBoolean(_settings._get("offlineMode"));
						break;
					case 15:
						this.state = 18;
						if (Common.Not(_offlinemode)) { 
							this.state = 17;
						}
						break;
					case 17:
						this.state = 18;
						// The key check is awaited, but its boolean is not used; what matters is
						// the premium fields it sets.
						Common.WaitFor("complete", ba, this, _checkpremiumkey(BA.ObjectToString(_settings._get("PremiumKey"))));
						this.state = 20;
						return;
					case 18:
						this.state = -1;
						// Both paths, checked and skipped, reach this state, so the web server
						// starts only after any premium check has finished.
						_webserver._initialize();
						Common.ReturnFromResumableSub(this, true);
						return;
					case 19:
						this.state = 4;
						_success = (Boolean) result[0];
						_exitcode = (Integer) result[1];
						_stdout = (String) result[2];
						_stderr = (String) result[3];
						break;
					case 20:
						this.state = 18;
						break;
					default:
						break;
			}
		}
	}
	}
/**
 * Event target for WaitFor on sh_processcompleted. The four values reach the waiting state machine
 * through result.
 */
public static void  _sh_processcompleted(boolean _success,int _exitcode,String _stdout,String _stderr) throws Exception{
}
/**
 * Example: xin 50 mapped from 0..100 to 0..200 gives 50 * 200 / 100 + 0 = 100, while xin 100
 * mapped to 0..510 gives 510, which is returned as 255. The cast truncates toward zero, and only
 * the upper end is capped.
 */
public static int  _mapping(int _xin,int _xinmin,int _xinmax,int _xoutmin,int _xoutmax) throws Exception{
int _q = 0;
// linear mapping of xin from the input range to the output range, capped at 255
_q = (int) (((_xin-_xinmin)*(_xoutmax-_xoutmin))/(double)(_xinmax-_xinmin)+_xoutmin);
if (_q>255) { 
return (int) (255);
 }else {
return _q;
 }
}
/**
 * Tick handler of _premiumcheck, which rechecks the key stored in settings. The wrapper is not
 * awaited, so the outcome shows only in the premium fields.
 */
public static String  _premiumcheck_tick() throws Exception{
_checkpremiumkey(BA.ObjectToString(_settings._get("PremiumKey")));
return "";
}
/**
 * Sets every shared field to its starting value, with blue as the default web theme, and creates
 * the cipher, the update list and the timer object that the other methods here use.
 */
public static String  _process_globals() throws Exception{
_textbuffer = "";
_textlenght = 0;
_availableupdates = 0;
_uptime = 0L;
_commandsfromcloud = 0;
_webtheme = "blue";
_mqttconnected = false;
_apirequests = 0;
_ispremium = false;
_premiumexpire = "";
_hostupdateavailable = false;
_gameactive = false;
_issleeping = false;
_appupdates = new anywheresoftware.b4a.objects.collections.List();
_audioactive = false;
_apikey = "";
_myip = "";
_lastaccentstring = "";
_lastwitouthaccentstring = "";
_inmenu = false;
_offlinemode = false;
_premiumchecked = false;
_cipher = new anywheresoftware.b4x.object.B4XEncryption();
_orgmac = "";
_premiumerror = "";
_premiumcheck = new anywheresoftware.b4a.objects.Timer();
return "";
}
/**
 * Strips accents using NFD normalization, which splits an accented letter into its base letter and
 * combining marks, then drops every character in the Combining Diacritical Marks block. "é"
 * becomes "e" followed by U+0301, and only "e" is kept.
 */
public static String  _removeaccents(String _st) throws Exception{
anywheresoftware.b4j.object.JavaObject _n = null;
String _nf = "";
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _i = 0;
// the result of the last call is cached
if (_lastwitouthaccentstring.equals(_st) == false) { 
// The input is recorded before the result is computed, and the result is stored in
// _lastaccentstring for the next call with the same text.
_lastwitouthaccentstring = _st;
_n = new anywheresoftware.b4j.object.JavaObject();
_n.InitializeStatic("java.text.Normalizer");
_nf = BA.ObjectToString(_n.RunMethod("normalize",new Object[]{(Object)(_st),(Object)("NFD")}));
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
{
final int step = 1;
final int limit = (int) (_nf.length()-1);
_i = (int) (0) ;
for (;(step > 0 && _i <= limit) || (step < 0 && _i >= limit) ;_i = ((int)(0 + _i + step))  ) {
// IsMatch needs the whole one-character string to match, so exactly the single combining marks are
// dropped.
if (Regex.IsMatch("\\p{InCombiningDiacriticalMarks}",BA.ObjectToString(_nf.charAt(_i))) == false) { 
_sb.Append(BA.ObjectToString(_nf.charAt(_i)));
 };
 }
};
_lastaccentstring = _sb.ToString();
return _lastaccentstring;
 }else {
return _lastaccentstring;
 }
}
/**
 * Builds java.io.File objects for both folder-and-name pairs and returns renameTo's result. A
 * rename that fails reports false rather than throwing.
 */
public static boolean  _renameto(String _frompath,String _fromname,String _topath,String _toname) throws Exception{
anywheresoftware.b4j.object.JavaObject _oldfile = null;
anywheresoftware.b4j.object.JavaObject _newfile = null;
_oldfile = new anywheresoftware.b4j.object.JavaObject();
_oldfile.InitializeNewInstance("java.io.File",new Object[]{(Object)(_frompath),(Object)(_fromname)});
_newfile = new anywheresoftware.b4j.object.JavaObject();
_newfile.InitializeNewInstance("java.io.File",new Object[]{(Object)(_topath),(Object)(_toname)});
if (true) return BA.ObjectToBoolean(_oldfile.RunMethod("renameTo",new Object[]{_newfile.getObject()}));
return false;
}
/**
 * Pauses the main loop, then restarts the program. On Windows and macOS, detected from os.name,
 * the jar relaunches itself through AWTRobot. Elsewhere, systemctl restart is run for the service
 * unit with a timeout of -1, which means no timeout.
 */
public static String  _restartawtrix() throws Exception{
String _osname = "";
anywheresoftware.b4j.objects.Shell _sh = null;
_main._pause(true);
_osname = Common.GetSystemProperty("os.name", "").toLowerCase();
if (_osname.contains("win")) { 
new AWTRobot().relaunchSelf("lannefen.jar", "");
 }else if (_osname.contains("mac")) { 
new AWTRobot().relaunchSelf("lannefen.jar", "");
 }else {
_sh = new anywheresoftware.b4j.objects.Shell();
_sh.Initialize("sh","systemctl",Common.ArrayToList(new Object[]{(Object)("restart"),(Object)("lannefen")}));
_sh.Run(ba,-1L);
 };
return "";
}
/**
 * Inverse of _hex2rgb, producing lowercase two-digit hex: (255, 128, 0) gives "#ff8000". A value
 * above 255 produces more than two digits.
 */
public static String  _rgb2hex(int _red,int _green,int _blue) throws Exception{
if (true) return _format("#%02x%02x%02x",new Object[]{_red,_green,_blue});
return "";
}
/**
 * Stores the color in _webtheme and saves it under WebTheme right away.
 */
public static String  _savethemecolor(String _thecolor) throws Exception{
_webtheme = _thecolor;
_settings._put("WebTheme",(Object)(_webtheme));
_settings._save();
return "";
}
/**
 * Pauses the main loop and stops the notification and drawing modules.
 */
public static String  _stopall() throws Exception{
_main._pause(true);
_notification._stop();
_drawing._stop();
return "";
}
public static String  _tostring(int _i) throws Exception{
if (true) return BA.NumberToString(_i);
return "";
}
public static Common.ResumableSubWrapper  _updates() throws Exception{
de.lannefen.functions.ResumableSub_updates rsub = new de.lannefen.functions.ResumableSub_updates(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

	/**
	 * Counts installed plugins whose version differs from the cloud's app list. For each app
	 * object in the downloaded JSON array, the plugin list is scanned. A plugin equal to the app's
	 * name whose AppVersion differs from the server version increments _availableupdates and is
	 * added to _appupdates. Every completed path returns true, including a failed download and an
	 * exception caught through catchState 25.
	 */
	public static class ResumableSub_updates extends BA.ResumableSub {
		public ResumableSub_updates(de.lannefen.functions parent) {
			this.parent = parent;
		}
		de.lannefen.functions parent;
		de.lannefen.httpjob _j = null;
		anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
		anywheresoftware.b4a.objects.collections.List _root = null;
		anywheresoftware.b4a.objects.collections.Map _colroot = null;
		String _name = "";
		String _serverversion = "";
		Object _item = null;
		anywheresoftware.b4a.objects.collections.Map _infos = null;
		BA.IterableList _applist;
		int _appindex;
		int _applen;
		BA.IterableList _plugins;
		int _pluginindex;
		int _pluginlen;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			while (true) {
				try {
					while (true) {
						switch (state) {
							case -1:
								Common.ReturnFromResumableSub(this, null);
								return;

							case 0:
								this.state = 1;
								break;
							case 1:
								this.state = 26;
								// From here on, an exception sends the machine to state 25 instead
								// of propagating.
								this.catchState = 25;
								this.state = 3;
								break;
							case 3:
								this.state = 4;
								this.catchState = 25;
								// The counter and list are reset before the request, so a failed
								// check leaves them empty.
								_availableupdates = 0;
								_appupdates.Initialize();
								_j = new de.lannefen.httpjob();
								_j._initialize(ba, "", de.lannefen.functions.getObject());
								_j._download(_main._cloudserver + "/app?type=getAppList");
								Common.WaitFor("jobdone", ba, this, _j);
								this.state = 27;
								return;
							case 4:
								this.state = 23;
								if (_j._success) { 
									this.state = 6;
								}
								break;
							case 6:
								this.state = 7;
								_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
								_parser.Initialize(_j._getstring());
								_root = new anywheresoftware.b4a.objects.collections.List();
								_root = _parser.NextArray();
								break;
							case 7:
								this.state = 22;
								_colroot = new anywheresoftware.b4a.objects.collections.Map();
								// The nested loops are spread over states: 28 tests the app index
								// and 30 the plugin index, while 29 and 31 increment them.
								_applist = _root;
								_appindex = 0;
								_applen = _applist.getSize();
								this.state = 28;
								break;
							case 9:
								this.state = 10;
								_name = BA.ObjectToString(_colroot.Get("name"));
								_serverversion = BA.ObjectToString(_colroot.Get("version"));
								break;
							case 10:
								this.state = 21;
								_plugins = _main._pluginlist;
								_pluginindex = 0;
								_pluginlen = _plugins.getSize();
								this.state = 30;
								break;
							case 12:
								this.state = 13;
								break;
							case 13:
								this.state = 20;
								if (_item.equals(_name)) { 
									this.state = 15;
								}
								break;
							case 15:
								this.state = 16;
								_infos = new anywheresoftware.b4a.objects.collections.Map();
								_infos = _main._getplugininfos(_name);
								break;
							case 16:
								this.state = 19;
								// Any difference counts, not only a higher version on the server.
								if (Common.Not(_infos.Get("AppVersion").equals(_serverversion))) { 
									this.state = 18;
								}
								break;
							case 18:
								this.state = 19;
								_availableupdates++;
								_appupdates.Add(_item);
								break;
							case 19:
								this.state = 20;
								break;
							case 20:
								this.state = 31;
								break;
							case 21:
								this.state = 29;
								break;
							case 22:
								this.state = 23;
								break;
							case 23:
								this.state = 26;
								_j._release();
								Common.ReturnFromResumableSub(this, true);
								return;
							case 25:
								this.state = 26;
								this.catchState = 0;
								// The handler still releases the job and returns true, so callers
								// cannot tell an error from a completed check by the result.
								_j._release();
								Common.Log("Error while get app updates");
								Common.Log(BA.ObjectToString(Common.LastException(ba)));
								Common.ReturnFromResumableSub(this, true);
								return;
							case 26:
								this.state = -1;
								this.catchState = 0;
								break;
							case 27:
								this.state = 4;
								_j = (de.lannefen.httpjob) result[0];
								break;
							case 28:
								this.state = 22;
								if (_appindex < _applen) { 
									this.state = 9;
									_colroot = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (Map.MyMap) _applist.Get(_appindex));
								}
								break;
							case 29:
								this.state = 28;
								_appindex++;
								break;
							case 30:
								this.state = 21;
								if (_pluginindex < _pluginlen) { 
									this.state = 12;
									_item = _plugins.Get(_pluginindex);
								}
								break;
							case 31:
								this.state = 30;
								_pluginindex++;
								break;
							default:
								break;
						}
					}
				} catch (Exception e) {
					// catchState 0 means no try region is active, so the exception propagates.
					// Otherwise the machine jumps to the handler state, and the exception is
					// stored for LastException.
					if (this.catchState == 0) {
						throw e;
					}
					this.state = this.catchState;
					ba.setLastException(e);
				}
			}
		}
	}
public static Common.ResumableSubWrapper  _validatekey(String _key) throws Exception{
de.lannefen.functions.ResumableSub_validateKey rsub = new de.lannefen.functions.ResumableSub_validateKey(null,_key);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

	/**
	 * Checks an existing activation. premium.ax is decrypted with _orgmac plus the key to recover
	 * the activation id, which is then posted together with the key. The reply is interpreted as
	 * in activation, but a valid answer writes nothing. A failed decryption ends in state 5 with
	 * false and the PremiumLimit message, with no request and no call to _dopremiumstuff.
	 */
	public static class ResumableSub_validateKey extends BA.ResumableSub {
		public ResumableSub_validateKey(de.lannefen.functions parent,String _key) {
			this.parent = parent;
			this._key = _key;
		}
		de.lannefen.functions parent;
		String _key;
		byte[] _ec = null;
		byte[] _b = null;
		String _id = "";
		de.lannefen.httpjob _j = null;
		anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
		anywheresoftware.b4a.objects.collections.Map _r = null;
		anywheresoftware.b4a.objects.collections.Map _root = null;
		String _status = "";

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			while (true) {
				try {
					while (true) {
						switch (state) {
							case -1:
								Common.ReturnFromResumableSub(this, null);
								return;

							case 0:
								this.state = 1;
								// The file is read before the try region starts, while catchState
								// is still 0, so a read error propagates out of the sub.
								_ec = Bit.InputStreamToBytes(File.OpenInput(File.getDirApp(), "premium.ax").getObject());
								break;
							case 1:
								this.state = 6;
								this.catchState = 5;
								this.state = 3;
								break;
							case 3:
								this.state = 6;
								this.catchState = 5;
								// decryption only succeeds on the host the key was activated on
								_b = _cipher.Decrypt(_ec, _orgmac + _key);
								_id = Common.BytesToString(_b, 0, _b.length, "utf-8");
								break;
							case 5:
								this.state = 6;
								this.catchState = 0;
								_premiumexpire = "";
								_ispremium = false;
								logger._write("Cannot activate premium. Invalid LANNEFEN!");
								_premiumerror = lang._get("PremiumLimit");
								Common.ReturnFromResumableSub(this, false);
								return;
							case 6:
								this.state = 7;
								this.catchState = 0;
								_j = new de.lannefen.httpjob();
								_j._initialize(ba, "premium", de.lannefen.functions.getObject());
								// The decrypted activation id is sent along with the key, so the
								// server checks that specific activation.
								_j._poststring("https://vendor.example/wp-json/woo-license-keys/v1/validate","store_code=STORE_CODE_PLACEHOLDER&license_key="+Common.SmartStringFormatter("",(Object)(_key))+"&activation_id="+Common.SmartStringFormatter("",(Object)(_id))+"&sku=axPremiumLife");
								Common.WaitFor("jobdone", ba, this, _j);
								this.state = 38;
								return;
							case 7:
								this.state = 37;
								if (_j._success) { 
									this.state = 9;
								}
								else {
									this.state = 36;
								}
								break;
							case 9:
								this.state = 10;
								_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
								_parser.Initialize(_j._getstring());
								_r = new anywheresoftware.b4a.objects.collections.Map();
								_r = _parser.NextObject();
								break;
							case 10:
								this.state = 19;
								if (_r.ContainsKey("error")) { 
									this.state = 12;
								}
								break;
							case 12:
								this.state = 13;
								break;
							case 13:
								this.state = 18;
								if (_r.Get("error").equals(true)) { 
									this.state = 15;
								}
								else {
									this.state = 17;
								}
								break;
							case 15:
								this.state = 18;
								_premiumexpire = "";
								_ispremium = false;
								logger._write("Premium Key is invalid!");
								// Unlike activation, every rejection here gets the generic
								// WentWrong message; the error text is not checked for the
								// activation limit.
								_premiumerror = lang._get("WentWrong");
								logger._write(_r.Get("errors"));
								_dopremiumstuff();
								_premiumchecked = true;
								_j._release();
								Common.ReturnFromResumableSub(this, false);
								return;
							case 17:
								this.state = 18;
								logger._write(_r.Get("message"));
								break;
							case 18:
								this.state = 19;
								break;
							case 19:
								this.state = 22;
								if (Common.Not(_r.ContainsKey("data"))) { 
									this.state = 21;
								}
								break;
							case 21:
								this.state = 22;
								logger._write("checking Premium Key failed!");
								_premiumchecked = true;
								_premiumerror = lang._get("WentWrong");
								_j._release();
								Common.ReturnFromResumableSub(this, false);
								return;
							case 22:
								this.state = 23;
								_root = new anywheresoftware.b4a.objects.collections.Map();
								_root = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (Map.MyMap) _r.Get("data"));
								_status = BA.ObjectToString(_root.Get("status"));
								break;
							case 23:
								this.state = 34;
								if (_status.equals("active")) { 
									this.state = 25;
								}
								else {
									this.state = 33;
								}
								break;
							case 25:
								this.state = 26;
								break;
							case 26:
								this.state = 31;
								if (_root.Get("expire_date") == null) { 
									this.state = 28;
								}
								else {
									this.state = 30;
								}
								break;
							case 28:
								this.state = 31;
								_premiumexpire = lang._get("Lifetime");
								break;
							case 30:
								this.state = 31;
								_premiumexpire = BA.ObjectToString(_root.Get("expire_date"));
								break;
							case 31:
								this.state = 34;
								_ispremium = true;
								_dopremiumstuff();
								_premiumchecked = true;
								_j._release();
								Common.ReturnFromResumableSub(this, true);
								return;
							case 33:
								this.state = 34;
								_premiumexpire = "";
								_ispremium = false;
								logger._write("Premium Key is invalid!");
								_dopremiumstuff();
								_premiumerror = lang._get("WentWrong");
								_premiumchecked = true;
								_j._release();
								Common.ReturnFromResumableSub(this, false);
								return;
							case 34:
								this.state = 37;
								break;
							case 36:
								this.state = 37;
								// On a failed request _dopremiumstuff is not called, so running
								// services keep their current state while _ispremium turns false.
								_ispremium = false;
								_premiumexpire = "";
								_premiumerror = lang._get("WentWrong");
								logger._write("checking Premium Key failed!");
								_premiumchecked = true;
								Common.ReturnFromResumableSub(this, false);
								return;
							case 37:
								this.state = -1;
								break;
							case 38:
								this.state = 7;
								_j = (de.lannefen.httpjob) result[0];
								break;
							default:
								break;
						}
					}
				} catch (Exception e) {
					if (this.catchState == 0) {
						throw e;
					}
					this.state = this.catchState;
					ba.setLastException(e);
				}
			}
		}
	}
public static Common.ResumableSubWrapper  _zipenviroment() throws Exception{
de.lannefen.functions.ResumableSub_zipEnviroment rsub = new de.lannefen.functions.ResumableSub_zipEnviroment(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

	/**
	 * Removes any previous env_package.zip from the www subfolder, then zips the app folder
	 * asynchronously into env_package.zip in the temp folder. It returns the archiver's
	 * completedWithoutError flag.
	 */
	public static class ResumableSub_zipEnviroment extends BA.ResumableSub {
		public ResumableSub_zipEnviroment(de.lannefen.functions parent) {
			this.parent = parent;
		}
		de.lannefen.functions parent;
		flm.b4a.archiver.ArchiverForB4A _archiver = null;
		boolean _completedwithouterror = false;
		int _nboffiles = 0;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{

			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;

					case 0:
						this.state = 1;
						break;
					case 1:
						this.state = 4;
						if (File.Exists(File.Combine(File.getDirApp(), "www"), "env_package.zip")) { 
							this.state = 3;
						}
						break;
					case 3:
						this.state = 4;
						File.Delete(File.Combine(File.getDirApp(), "www"), "env_package.zip");
						break;
					case 4:
						this.state = -1;
						_archiver = new flm.b4a.archiver.ArchiverForB4A();
						// The envzip prefix makes the archiver raise envzip_zipdone, which WaitFor
						// listens for; its two values arrive as result[0] and result[1].
						_archiver.AsyncZipFolder(ba, File.getDirApp(), File.getDirTemp(), "env_package.zip", "envzip");
						Common.WaitFor("envzip_zipdone", ba, this, null);
						this.state = 5;
						return;
					case 5:
						this.state = -1;
						_completedwithouterror = (Boolean) result[0];
						_nboffiles = (Integer) result[1];
						Common.ReturnFromResumableSub(this, _completedwithouterror);
						return;
					default:
						break;
			}
		}
	}
	}
/**
 * Event target for WaitFor on envzip_zipdone. The flag and file count reach the waiting state
 * machine through result.
 */
public static void  _envzip_zipdone(boolean _completedwithouterror,int _nboffiles) throws Exception{
}
/**
 * Target of _format's reflective call; the varargs parameter receives the Object array passed from
 * there.
 */
public static String format(String _formatstring, Object... _args) {
return String.format(_formatstring, _args);
}
// returns the hardware address of the first interface that has one, formatted as XX-XX-XX-XX-XX-XX
public static String PrintAllInterfaces2() throws Exception {
// Interfaces are visited in the order the operating system reports them.
Enumeration<NetworkInterface> _interfaces = NetworkInterface.getNetworkInterfaces();
while (_interfaces.hasMoreElements()) {
byte[] _hardwareaddress = _interfaces.nextElement().getHardwareAddress();
int _found = 0;
// getHardwareAddress returns null for interfaces without a hardware address, such as loopback, and
// those interfaces are skipped.
if (_hardwareaddress != null && _found == 0) {
StringBuilder _sb = new StringBuilder();
for (int _i = 0; _i < _hardwareaddress.length; _i++) {
// Each byte is printed as two uppercase hex digits. For a Byte, %X prints the unsigned eight-bit
// value, so a negative byte such as 0xAB comes out as AB. A dash follows every byte except the
// last.
_sb.append(String.format("%02X%s", Byte.valueOf(_hardwareaddress[_i]), _i < _hardwareaddress.length - 1 ? "-" : ""));
}
return _sb.toString();
}
}
// Reached only when no interface reports a hardware address.
return "";
}
}
