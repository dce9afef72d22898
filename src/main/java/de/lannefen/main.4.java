package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import com.ab.abplugin.ABPlugin;

import de.amberhome.locale.AHLocale;
import de.amberhome.locale.AHTimezone;

public class main {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.main", null);
	public static Timer _apptimer;
	public static List _applist;
	public static List _pluginlist;
	public static int _activeapp;
	public static boolean _apptimerrunning;
	public static ABPlugin _plugin;
	public static Timer _ticktimer;
	public static int _appduration;
	public static Timer _updatetimer;
	public static boolean _firsttime;
	public static String _version;
	public static int _pluginversion;
	public static boolean _noapploopfile;
	public static List _appsneedsetup;
	public static Map _timermap;
	public static List _appswithoutupdate;
	public static Map _forceupdates;
	public static Map _forceupdatetime;
	public static long _lastupdateall;
	public static List _savedlist;
	public static boolean _isallupdating;
	public static boolean _isticking;
	public static Map _activeapps;
	public static boolean _verbose;
	public static boolean _isswitching;
	public static int _pauseappid;
	public static String _cloudserver;
	public static boolean _apppaused;
	public static boolean _apphold;
	public static boolean _firsttimeupdate;
	public static int _animcount;
	public static Timer _icontimer;
	public static List _downloadicon;
	public static int _downloaded;
	public static int _holdedappid;
	public static List _sortedapps;
	public static boolean _appsloaded;
	public static String _globalappname;
	public static int _matrixwidth;
	public static int _matrixheight;
	public static boolean _animationplayed;
	public static Map _charmap;
	public static boolean _trackmonitor;
	public static AHTimezone _tz;
	public static AHLocale _loc;
	public static notification _notification;
	public static matrix _matrix;
	public static animationhandler _animationhandler;
	public static drawing _drawing;
	public static functions _functions;
	public static logger _logger;
	private static boolean processGlobalsRun;

	// Shows the next downloaded icon together with the download progress.
	public static class ResumableSub_IconTimer_Tick extends BA.ResumableSub {
		public ResumableSub_IconTimer_Tick(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		JSONParser parse;
		List bmproot;
		short[] icondata;
		int bm;
		int step36;
		int limit36;

		/**
		 * Each call shows one entry of _downloadicon and advances _animcount, wrapping to 0 past
		 * the last entry. A parse or draw failure jumps to the catch state and is logged, and the
		 * counter still advances, so one bad entry does not stall the cycle.
		 */
		@Override
		public void resume(BA ba, Object[] result) throws Exception {

			while (true) {
				try {
					switch (state) {
						case -1:
							Common.ReturnFromResumableSub(this, null);
							return;
						case 0:
							state = 1;
							break;
						case 1:
							state = 16;
							catchState = 15;
							state = 3;
							break;
						case 3:
							state = 4;
							catchState = 15;
							parse = new JSONParser();
							break;
						case 4:
							state = 9;
							// With an empty _downloadicon the bound is -1, so the counter resets
							// to 0 and the Get below fails into the logged catch path.
							if (parent._animcount>parent._downloadicon.getSize()-1) { 
							state = 6;}
							break;
						case 6:
							state = 9;
							parent._animcount = 0;
							break;
						case 9:
							state = 10;
							/**
							 * convert and display
							 */
							parse.Initialize(BA.ObjectToString(parent._downloadicon.Get(parent._animcount)));
							bmproot = new List();
							bmproot=parse.NextArray();
							icondata=new short[bmproot.getSize()];
							break;
						case 10:
							state = 13;
							step36 = 1;
							// The copy loop runs bm from 0 to size-1 inclusive. For an empty array
							// the limit is -1 and nothing is copied.
							limit36 = (int) (bmproot.getSize()-1);
							bm = 0;
							state = 17;
							break;
						case 12:
							state = 18;
							// Each JSON number is narrowed to a 16-bit short, so values outside
							// the short range wrap.
							icondata[bm]=(short)BA.ObjectToNumber(bmproot.Get(bm));
							break;
						case 13:
							state = 16;
							parent._matrix._clear();
							// The progress text starts at x=10, right of the 8x8 bitmap drawn at
							// 0,0. Because _downloaded starts at 1, the first frame reads e.g.
							// "1/12" for twelve apps.
							parent._matrix._drawtext(BA.NumberToString(parent._downloaded)+"/"+BA.NumberToString(parent._applist.getSize()), 10, 1, parent._matrix._rainbow(),false);
							parent._matrix._drawbmp(0, 0, icondata, 8, 8);
							parent._matrix._show();
							break;
						case 15:
							state = 16;
							catchState = 0;
							parent._logger._writecritical("Could not parse Icon in APP API (IconTimer) :\n        "+BA.ObjectToString(Common.LastException(ba)));
							break;
						case 16:
							state = -1;
							catchState = 0;
							parent._animcount = (int) (parent._animcount+1);
							Common.ReturnFromResumableSub(this, true);
							return;
						case 17:
							state = 13;
							if ((step36 > 0 && bm <= limit36) || (step36 < 0 && bm >= limit36)) {
								state = 12;
							}
							break;
						case 18:
							state = 17;
							bm = bm + step36;
							break;
					}
				} catch (Exception e) {
					if (catchState == 0) 
						throw e;
					
					state = catchState;
					ba.setLastException(e);}
			}
		}
	}

	public static void  _nextapp() throws Exception{
		new ResumableSub_nextApp(null).resume(ba, null);
	}

	/**
	 * parent is always null here because _nextapp passes null. Every parent.x access reads a
	 * static field, which Java resolves by type without dereferencing, so no NullPointerException
	 * occurs.
	 */
	public static class ResumableSub_nextApp extends BA.ResumableSub {
		public ResumableSub_nextApp(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		boolean _success;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {

			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						break;
					case 1:
						state = 4;
						if (parent._functions._dontproceed()) { 
						state = 3;}
						break;
					case 3:
						state = 4;
						return;
					case 4:
						state = 9;
						if (parent._apptimerrunning) { 
						state = 6;}
						break;
					case 6:
						state = 9;
						parent._apptimer.setEnabled(false);
						break;
					case 9:
						state = 10;
						parent._ticktimer.setEnabled(false);
						parent._notification._stop();
						break;
					case 10:
						state = 13;
						if (parent._matrix._lock || parent._isswitching) { 
						state = 12;}
						break;
					case 12:
						state = 13;
						parent._logger._write("Cannot switch app while already switching");
						return;
					case 13:
						state = 14;
						parent._apppaused = false;
						// Clears any switching pause and points _pauseappid at the index being
						// switched to.
						parent._pauseappid = (int) (parent._activeapp+1);
						break;
					case 14:
						state = 17;
						if (parent._apptimerrunning) { 
						state = 16;}
						break;
					case 16:
						state = 17;
						// Re-enabled only when the app loop was running before, so a stopped loop
						// stays stopped across the switch.
						parent._apptimer.setEnabled(true);
						break;
					case 17:
						state = -1;
						// The index is passed as one past _activeapp, without any bound check
						// here.
						Common.WaitFor("complete", ba, this, parent._changeapp(parent._activeapp+1, "",false));
						this.state = 18;
						return;
					case 18:
						state = -1;
						this._success = (Boolean) result[0];
						;
						break;
				}
			}
		}
	}

	public static String  _pause(boolean _pause) throws Exception{
		// Has no effect while the matrix is not connected or during the first start. Pausing stops
		// all drawing sources and both timers and clears _savedlist. Resuming re-enables both
		// timers regardless of _apptimerrunning.
		if (Common.Not(_matrix._isconnected)) {
			return "";
		}
		if (_firsttime) {
			return "";
		}
		if (_pause) {
			_notification._stop();
			_drawing._stop();
			_animationhandler._stop();
			_apptimer.setEnabled(false);
			_ticktimer.setEnabled(false);
			_savedlist.Clear();
		}
		else {
			_apptimer.setEnabled(true);
			_ticktimer.setEnabled(true);
		}
		return "";
	}

	public static String  _pauseapp() throws Exception{
		// Toggles the pause. Pausing records the current app in _pauseappid; resuming leaves it
		// unchanged. The returned text is a status message for the caller.
		if (_apppaused==false) {
			_pauseappid = _activeapp;
			_apppaused = true;
			return "App switching paused";
		}
		else {
			_apppaused = false;
			return "App switching resumed";
		}
	}

	public static String  _plugin_foreignkeyfound(String _plugin) throws Exception{
		_logger._write("Warning");
		_logger._write("App "+_plugin+" is not safe!");
		return "";
	}

	public static void  _previousapp() throws Exception{
		new ResumableSub_previousApp(null).resume(ba, null);
	}

	/**
	 * Same null-parent pattern as ResumableSub_nextApp. Most fields here are read directly as
	 * statics.
	 */
	public static class ResumableSub_previousApp extends BA.ResumableSub {
		public ResumableSub_previousApp(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		boolean _success;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {

			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						state = 1;
						break;
					case 1:
						state = 6;
						if (parent._functions._dontproceed()) { 
						state = 3;}
						break;
					case 3:
						state = 6;
						return;
					case 6:
						state = 7;
						break;
					case 7:
						state = 12;
						if (_apptimerrunning) { 
						state = 9;}
						break;
					case 9:
						state = 12;
						_apptimer.setEnabled(false);
						break;
					case 12:
						state = 13;
						_ticktimer.setEnabled(false);
						_notification._stop();
						break;
					case 13:
						state = 16;
						if (parent._matrix._lock || _isswitching) { 
						state = 15;}
						break;
					case 15:
						state = 16;
						parent._logger._write("Cannot switch app while already switching");
						return;
					case 16:
						state = 17;
						_apppaused = false;
						break;
					case 17:
						state = 20;
						if (_apptimerrunning) { 
						state = 19;}
						break;
					case 19:
						state = 20;
						_apptimer.setEnabled(true);
						break;
					case 20:
						state = 25;
						// At _activeapp 0 the target index is -1, and _pauseappid is set to that
						// same -1. Above 0, _pauseappid is left unchanged.
						if (_activeapp>0) { 
						state = 22;}
						else {
						state = 24;}
						break;
					case 22:
						state = 25;
						Common.WaitFor("complete", ba, this, _changeapp(_activeapp-1, "",true));
						this.state = 26;
						return;
					case 24:
						state = 25;
						_pauseappid = (int) (_activeapp-1);
						Common.WaitFor("complete", ba, this, _changeapp(_activeapp-1, "",true));
						this.state = 27;
						return;
					case 25:
						state = -1;
						;
						break;
					case 26:
						state = 25;
						this._success = (Boolean) result[0];
						;
						break;
					case 27:
						state = 25;
						this._success = (Boolean) result[0];
						;
						break;
				}
			}
		}
	}

public static void initializeProcessGlobals() {
             // The flag is set before any initializer runs, so a re-entrant call during
             // initialization returns at once. Checked exceptions are rethrown unchecked because
             // this method declares none.
             if (main.processGlobalsRun == false) {
	             main.processGlobalsRun = true;
				try {
		
						dateutils._process_globals();
main._process_globals();
notification._process_globals();
basics._process_globals();
matrix._process_globals();
lang._process_globals();
settings._process_globals();
acn._process_globals();
alarmclock._process_globals();
analytic._process_globals();
animationhandler._process_globals();
api_settings._process_globals();
changelogs._process_globals();
cloudconnection._process_globals();
compareobject._process_globals();
drawing._process_globals();
fallingtext._process_globals();
ffmeg._process_globals();
fritzbox._process_globals();
ftp._process_globals();
functions._process_globals();
hassio._process_globals();
httputils2service._process_globals();
icondownloader._process_globals();
logger._process_globals();
mqtt_broker._process_globals();
mqtt_client._process_globals();
nodeserver._process_globals();
notify2._process_globals();
oauthhelper._process_globals();
periphery._process_globals();
polling._process_globals();
pushover._process_globals();
python._process_globals();
pythonloader._process_globals();
sinric._process_globals();
sleepmode._process_globals();
stopuhr._process_globals();
telegrambot._process_globals();
temporaryapp._process_globals();
timerapp._process_globals();
tts._process_globals();
weathermodule._process_globals();
webserver._process_globals();
webutils._process_globals();
yeelightcontroller._process_globals();
b4xcollections._process_globals();
		
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
public static String _process_globals() throws Exception{
_apptimer = new Timer();
_applist = new List();
_pluginlist = new List();
_activeapp = 0;
_apptimerrunning = false;
_plugin = new ABPlugin();
_ticktimer = new Timer();
// Milliseconds per app; _resetapptimer uses it as the app timer interval.
_appduration = (int) (5000);
_updatetimer = new Timer();
_firsttime = anywheresoftware.b4a.keywords.Common.True;
_version = "Nightly 2039";
_pluginversion = (int) (1);
_noapploopfile = anywheresoftware.b4a.keywords.Common.False;
_appsneedsetup = new List();
_timermap = new Map();
_appswithoutupdate = new List();
_forceupdates = new Map();
_forceupdatetime = new Map();
_lastupdateall = (long) (0);
_savedlist = new List();
_isallupdating = false;
_isticking = false;
_activeapps = new Map();
_verbose = false;
_isswitching = false;
_pauseappid = 0;
_cloudserver = "https://server.example";
_apppaused = anywheresoftware.b4a.keywords.Common.False;
_apphold = anywheresoftware.b4a.keywords.Common.False;
_firsttimeupdate = anywheresoftware.b4a.keywords.Common.True;
_animcount = (int) (0);
_icontimer = new Timer();
_downloadicon = new List();
// Starts at 1, so the first icon progress frame already counts one download.
_downloaded = (int) (1);
_holdedappid = 0;
_sortedapps = new List();
_appsloaded = anywheresoftware.b4a.keywords.Common.False;
_globalappname = "";
// The matrix is 32 pixels wide and 8 high.
_matrixwidth = (int) (32);
_matrixheight = (int) (8);
_animationplayed = false;
// This empty map is replaced on the next line.
_charmap = new Map();
// character code -> glyph width in pixels
_charmap = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)(32),(Object)(3),(Object)(33),(Object)(2),(Object)(34),(Object)(4),(Object)(35),(Object)(4),(Object)(36),(Object)(4),(Object)(37),(Object)(4),(Object)(38),(Object)(4),(Object)(39),(Object)(2),(Object)(40),(Object)(3),(Object)(41),(Object)(3),(Object)(42),(Object)(4),(Object)(43),(Object)(4),(Object)(44),(Object)(3),(Object)(45),(Object)(4),(Object)(46),(Object)(2),(Object)(47),(Object)(4),(Object)(48),(Object)(4),(Object)(49),(Object)(4),(Object)(50),(Object)(4),(Object)(51),(Object)(4),(Object)(52),(Object)(4),(Object)(53),(Object)(4),(Object)(54),(Object)(4),(Object)(55),(Object)(4),(Object)(56),(Object)(4),(Object)(57),(Object)(4),(Object)(58),(Object)(2),(Object)(59),(Object)(3),(Object)(60),(Object)(4),(Object)(61),(Object)(4),(Object)(62),(Object)(4),(Object)(63),(Object)(4),(Object)(64),(Object)(4),(Object)(65),(Object)(4),(Object)(66),(Object)(4),(Object)(67),(Object)(4),(Object)(68),(Object)(4),(Object)(69),(Object)(4),(Object)(70),(Object)(4),(Object)(71),(Object)(4),(Object)(72),(Object)(4),(Object)(73),(Object)(2),(Object)(74),(Object)(4),(Object)(75),(Object)(4),(Object)(76),(Object)(4),(Object)(77),(Object)(6),(Object)(78),(Object)(5),(Object)(79),(Object)(4),(Object)(80),(Object)(4),(Object)(81),(Object)(5),(Object)(82),(Object)(4),(Object)(83),(Object)(4),(Object)(84),(Object)(4),(Object)(85),(Object)(4),(Object)(86),(Object)(4),(Object)(87),(Object)(6),(Object)(88),(Object)(4),(Object)(89),(Object)(4),(Object)(90),(Object)(4),(Object)(91),(Object)(4),(Object)(92),(Object)(4),(Object)(93),(Object)(4),(Object)(94),(Object)(4),(Object)(95),(Object)(4),(Object)(96),(Object)(3),(Object)(97),(Object)(4),(Object)(98),(Object)(4),(Object)(99),(Object)(4),(Object)(100),(Object)(4),(Object)(101),(Object)(4),(Object)(102),(Object)(4),(Object)(103),(Object)(4),(Object)(104),(Object)(4),(Object)(105),(Object)(2),(Object)(106),(Object)(4),(Object)(107),(Object)(4),(Object)(108),(Object)(4),(Object)(109),(Object)(4),(Object)(110),(Object)(4),(Object)(111),(Object)(4),(Object)(112),(Object)(4),(Object)(113),(Object)(4),(Object)(114),(Object)(4),(Object)(115),(Object)(4),(Object)(116),(Object)(4),(Object)(117),(Object)(4),(Object)(118),(Object)(4),(Object)(119),(Object)(4),(Object)(120),(Object)(4),(Object)(121),(Object)(4),(Object)(122),(Object)(4),(Object)(123),(Object)(4),(Object)(124),(Object)(2),(Object)(125),(Object)(4),(Object)(126),(Object)(4),(Object)(161),(Object)(2),(Object)(162),(Object)(4),(Object)(163),(Object)(4),(Object)(164),(Object)(4),(Object)(165),(Object)(4),(Object)(166),(Object)(2),(Object)(167),(Object)(4),(Object)(168),(Object)(4),(Object)(169),(Object)(4),(Object)(170),(Object)(4),(Object)(171),(Object)(3),(Object)(172),(Object)(4),(Object)(173),(Object)(3),(Object)(174),(Object)(4),(Object)(175),(Object)(4),(Object)(176),(Object)(4),(Object)(177),(Object)(4),(Object)(178),(Object)(4),(Object)(179),(Object)(4),(Object)(180),(Object)(3),(Object)(181),(Object)(4),(Object)(182),(Object)(4),(Object)(183),(Object)(4),(Object)(184),(Object)(4),(Object)(185),(Object)(2),(Object)(186),(Object)(4),(Object)(187),(Object)(3),(Object)(188),(Object)(4),(Object)(189),(Object)(4),(Object)(190),(Object)(4),(Object)(191),(Object)(4),(Object)(192),(Object)(4),(Object)(193),(Object)(4),(Object)(194),(Object)(4),(Object)(195),(Object)(4),(Object)(196),(Object)(4),(Object)(197),(Object)(4),(Object)(198),(Object)(4),(Object)(199),(Object)(4),(Object)(200),(Object)(4),(Object)(201),(Object)(4),(Object)(202),(Object)(4),(Object)(203),(Object)(4),(Object)(204),(Object)(4),(Object)(205),(Object)(4),(Object)(206),(Object)(4),(Object)(207),(Object)(4),(Object)(208),(Object)(4),(Object)(209),(Object)(4),(Object)(210),(Object)(4),(Object)(211),(Object)(4),(Object)(212),(Object)(4),(Object)(213),(Object)(4),(Object)(214),(Object)(4),(Object)(215),(Object)(4),(Object)(216),(Object)(4),(Object)(217),(Object)(4),(Object)(218),(Object)(4),(Object)(219),(Object)(4),(Object)(220),(Object)(4),(Object)(221),(Object)(4),(Object)(222),(Object)(4),(Object)(223),(Object)(4),(Object)(224),(Object)(4),(Object)(225),(Object)(4),(Object)(226),(Object)(4),(Object)(227),(Object)(4),(Object)(228),(Object)(4),(Object)(229),(Object)(4),(Object)(230),(Object)(4),(Object)(231),(Object)(4),(Object)(232),(Object)(4),(Object)(233),(Object)(4),(Object)(234),(Object)(4),(Object)(235),(Object)(4),(Object)(236),(Object)(3),(Object)(237),(Object)(3),(Object)(238),(Object)(4),(Object)(239),(Object)(4),(Object)(240),(Object)(4),(Object)(241),(Object)(4),(Object)(242),(Object)(4),(Object)(243),(Object)(4),(Object)(244),(Object)(4),(Object)(245),(Object)(4),(Object)(246),(Object)(4),(Object)(247),(Object)(4),(Object)(248),(Object)(4),(Object)(249),(Object)(4),(Object)(250),(Object)(4),(Object)(251),(Object)(4),(Object)(252),(Object)(4),(Object)(253),(Object)(4),(Object)(254),(Object)(4),(Object)(255),(Object)(4),(Object)(285),(Object)(2),(Object)(338),(Object)(4),(Object)(339),(Object)(4),(Object)(352),(Object)(4),(Object)(353),(Object)(4),(Object)(376),(Object)(4),(Object)(381),(Object)(4),(Object)(382),(Object)(4),(Object)(3748),(Object)(2),(Object)(5024),(Object)(2),(Object)(8226),(Object)(2),(Object)(8230),(Object)(4),(Object)(8364),(Object)(4),(Object)(65533),(Object)(4)});
_trackmonitor = anywheresoftware.b4a.keywords.Common.True;
_tz = new AHTimezone();
_loc = new AHLocale();
return "";
}
/**
 * Filters _applist in place and saves it as config/apploop.json under the app directory,
 * pretty-printed with a 2-space indent. Any failure is logged and not rethrown; a failure before
 * the write leaves the file as it was.
 */
public static String  _refreshapplist() throws Exception{
int _i = 0;
String _plugin = "";
Map _pluginfoobjcet = null;
JSONParser.JSONGenerator _json = null;
try { 
// drop apps that still need setup
{
final int step3 = -1;
final int limit3 = (int) (0);
// Iterates from the last index down to 0 so RemoveAt does not shift elements not yet visited. An
// empty list skips the loop.
for (_i = (int) (_applist.getSize()-1) ; (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
_plugin = BA.ObjectToString(_applist.Get(_i));
if (_appsneedsetup.IndexOf((Object)(_plugin))>-1) { 
anywheresoftware.b4a.keywords.Common.Log("remove "+BA.ObjectToString(_applist.Get(_i)));
_applist.RemoveAt(_i);
 };
 }
};
// drop apps whose plugin is no longer loaded
{
final int step7 = -1;
final int limit7 = (int) (0);
for (_i = (int) (_applist.getSize()-1) ; (step7 > 0 && _i <= limit7) || (step7 < 0 && _i >= limit7); _i = ((int)(0 + _i + step7)) ) {
_plugin = BA.ObjectToString(_applist.Get(_i));
if (_pluginlist.IndexOf((Object)(_plugin))==-1) { 
anywheresoftware.b4a.keywords.Common.Log("remove "+BA.ObjectToString(_applist.Get(_i)));
_applist.RemoveAt(_i);
 };
 }
};
// games are not part of the app loop
{
final int step11 = -1;
final int limit11 = (int) (0);
for (_i = (int) (_applist.getSize()-1) ; (step11 > 0 && _i <= limit11) || (step11 < 0 && _i >= limit11); _i = ((int)(0 + _i + step11)) ) {
_plugin = BA.ObjectToString(_applist.Get(_i));
_pluginfoobjcet = new Map();
_pluginfoobjcet = _getplugininfos(_plugin);
// Only apps whose info holds isGame set to true are removed; a missing key keeps the app. Unlike
// the two filters above, this one removes without logging.
if (_pluginfoobjcet.ContainsKey((Object)("isGame"))) { 
if (BA.ObjectToBoolean(_pluginfoobjcet.Get((Object)("isGame")))) { 
_applist.RemoveAt(_i);
 };
 };
 }
};
_json = new JSONParser.JSONGenerator();
_json.Initialize2(_applist);
// Written after all three filters, so the file holds only apps that passed every one. An empty
// list is written as an empty JSON array.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"config"),"apploop.json",_json.ToPrettyString((int) (2)));
 } 
       catch (Exception e29) {
			ba.setLastException(e29);
_logger._writecritical("Error while refreshing applist");
anywheresoftware.b4a.keywords.Common.Log("Error while refreshing applist");
 };
return "";
}
public static String  _reloadplugins() throws Exception{
String _plugin = "";
// Emptied before the _checkapp pass, and _refreshapplist reads it right after. The order checkapp,
// refresh, then update timers must hold.
_appsneedsetup.Clear();
{
final BA.IterableList group3 = _pluginlist;
final int groupLen3 = group3.getSize()
;int index3 = 0;
;
for (; index3 < groupLen3;index3++){
_plugin = BA.ObjectToString(group3.Get(index3));
_checkapp(_plugin);
 }
};
_refreshapplist();
_setupdatetimers();
// On the first start only the lists and timers are rebuilt. Later reloads also restart the loop at
// app 0, unless _dontproceed is true.
if (_firsttime==anywheresoftware.b4a.keywords.Common.False) { 
if (_functions._dontproceed()==anywheresoftware.b4a.keywords.Common.True) { 
if (true) return "";};
_apptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// _pause(false) re-enables both timers right after the app timer was disabled, restarting its
// countdown before the switch to app 0.
_pause(anywheresoftware.b4a.keywords.Common.False);
_changeapp((int) (0),"",anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
public static String  _resetapptimer() throws Exception{
// Disabling, setting the interval, then enabling restarts the countdown with the current
// _appduration, e.g. a full 5000 ms with the default.
_apptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_apptimer.setInterval(_appduration);
_apptimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
}
