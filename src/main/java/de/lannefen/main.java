/*
 * Runs a plugin-driven app loop on a pixel matrix. main creates every module's globals and raises
 * appstart, which merges command-line and environment options into settings, loads the loop order
 * from config/apploop.json, starts an FTP server and launches config to create the timers and the
 * plugin loader. CheckApps scans and updates the plugins and rebuilds _applist; ChangeApp then
 * starts one plugin and sets the app and tick timers, and tickTimer_Tick replays that plugin's
 * drawing commands. Timer ticks, nextApp and previousApp move _activeapp, while updatePlugins_Tick
 * schedules forced and periodic downloads. All state sits in static fields that every sub shares.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import com.ab.abplugin.ABPlugin;

import de.amberhome.locale.AHLocale;
import de.amberhome.locale.AHTimezone;

public class main {
	/**
	 * Single instance kept for the platform's module layout; every member used below is static, so
	 * the subs reach all state without it.
	 */
	public static main mostCurrent = new main();
/**
 * Module context passed to every resume, Sleep and WaitFor call and used to raise events by name;
 * timers and HTTP jobs created with it deliver their events back to subs of this class.
 */
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.main", null);

	static{
		// Registers this class's subs with ba, so events raised by name, such as appstart from
		// main, can be routed to them.
		ba.loadHtSubs(main.class);
		// Only raised when running inside the B4X shell runtime
        if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.main", ba);
		}
	}

	/**
	 * Returns the class itself. It is the event target given to HTTP jobs, the FTP server and
	 * matrix._switchapp, so their callbacks land on the static subs here.
	 */
	public static Class<?> getObject() {
		return main.class;
	}

	/**
	 * Entry point. Process globals must exist before appstart runs, because _appstart immediately
	 * calls Initialize on the lists and timers those globals allocate. Any Throwable from either
	 * step is printed and main returns. The finally line is logged whenever main exits, which
	 * after a normal start happens only once the message loop entered by _appstart ends.
	 */
	public static void main(String[] args) throws Exception {
		try {
			Common.LogDebug("Program started.");
			initializeProcessGlobals();
			ba.raiseEvent(null, "appstart", new Object[] {args});
		} catch (Throwable e) {
			BA.printException(e, true);
			return;
		} finally {
			Common.LogDebug("Program terminated (StartMessageLoop was not called).");
		}
	}

/**
 * Plain record of one function call's outcome; Initialize sets the empty and false defaults, and
 * toString uses the platform's generic type formatter.
 */
public static class _functionresponse{
public boolean IsInitialized;
public String function;
public boolean success;
public String msg;
public void Initialize() {
IsInitialized = true;
function = "";
success = false;
msg = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public static Common __c = null;
/**
 * Advances the loop. It is initialized in _config with the event name TimerNextApp, so each tick
 * runs _timernextapp_tick. ChangeApp resets its interval for each app, and the hold and pause
 * logic turn it off.
 */
public static Timer _apptimer = null;
/**
 * Ordered names of the plugins in the loop. _activeapp indexes it, and _addtoapplist, _deleteapp
 * and _refreshapplist persist it as a JSON array in config/apploop.json.
 */
public static List _applist = null;
/**
 * Every plugin name the loader reported in the last CheckApps, sorted and without duplicates;
 * _refreshapplist drops loop entries that are not found here.
 */
public static List _pluginlist = null;
/**
 * Index into _applist of the running app; ChangeApp wraps it into range before using it.
 */
public static int _activeapp = 0;
/**
 * Set once CheckApps has first enabled the app timer; nextApp and previousApp only toggle
 * _apptimer while it is true.
 */
public static boolean _apptimerrunning = false;
public static ABPlugin _plugin = null;
/**
 * Drives _ticktimer_tick. ChangeApp sets its interval from the plugin's interval, with at least 40
 * ms, and enables it only when that interval is positive.
 */
public static Timer _ticktimer = null;
/**
 * Base app duration in milliseconds, derived in _config from the AppDuration setting and used by
 * _resetapptimer.
 */
public static int _appduration = 0;
/**
 * Polls for updates every 2000 ms through _updateplugins_tick. It is only initialized when not in
 * offline mode, and CheckApps enables it on its first run.
 */
public static Timer _updatetimer = null;
/**
 * True until CheckApps finishes its first pass. While it is set, _pause does nothing,
 * _reloadplugins skips its own switch and DisplayReady does its boot work.
 */
public static boolean _firsttime = false;
public static String _version = "";
/**
 * Plugin API level this server accepts; _checkapp rejects any plugin whose infos report a
 * different pluginversion.
 */
public static int _pluginversion = 0;
/**
 * Set when neither config/apploop.json nor the legacy AppList file exists at start.
 */
public static boolean _noapploopfile = false;
/**
 * Plugins whose infos say they are not configured. _reloadplugins rebuilds it, and _refreshapplist
 * uses it to drop those plugins from the loop.
 */
public static List _appsneedsetup = null;
/**
 * Its keys are treated as Timer objects; _setupdatetimers disables each of them before clearing
 * the map.
 */
public static Map _timermap = null;
/**
 * Loop apps whose plugin reports no positive update interval, filled by _setupdatetimers.
 */
public static List _appswithoutupdate = null;
/**
 * Maps an app name to its forced update interval in seconds, at least 5. UpdateForceApp iterates
 * its keys, and after the first full update updateAll skips these apps.
 */
public static Map _forceupdates = null;
/**
 * Maps an app name to the DateTime.Now of its last forced update, in milliseconds; UpdateForceApp
 * compares it against the interval.
 */
public static Map _forceupdatetime = null;
/**
 * Start time of the last updateAll in milliseconds, used by _updateplugins_tick to schedule the
 * next one.
 */
public static long _lastupdateall = 0L;
/**
 * Copy of the last rendered command list. tickTimer_Tick compares against it to skip redraws, and
 * ChangeApp and _pause clear it so the next tick always draws.
 */
public static List _savedlist = null;
/**
 * True while updateAll runs, so _updateplugins_tick does not start a second pass on top of it.
 */
public static boolean _isallupdating = false;
/**
 * Set while tickTimer_Tick renders, including across its USB sleeps, so a tick that arrives
 * meanwhile returns at once.
 */
public static boolean _isticking = false;
public static Map _activeapps = null;
public static boolean _verbose = false;
/**
 * True while ChangeApp is picking and starting an app; nextApp and previousApp refuse to switch
 * while it is set.
 */
public static boolean _isswitching = false;
/**
 * Index that ChangeApp uses instead of the requested one while _apppaused is set; _getidbyname and
 * previousApp also write it.
 */
public static int _pauseappid = 0;
public static String _cloudserver = "";
/**
 * While true, ChangeApp keeps showing _pauseappid; _pauseapp toggles it.
 */
public static boolean _apppaused = false;
/**
 * While true, ChangeApp shows _holdedappid and TimerNextApp turns the app timer off; _holdapp
 * toggles it.
 */
public static boolean _apphold = false;
/**
 * True until the first updateAll completes; until then updateAll does not skip apps that have a
 * forced update interval.
 */
public static boolean _firsttimeupdate = false;
/**
 * Frame index for the boot icon animation. Each IconTimer tick advances it, and it wraps to 0 past
 * the last frame.
 */
public static int _animcount = 0;
public static Timer _icontimer = null;
/**
 * Frames of the boot icon animation, each a JSON array of pixel values that IconTimer_Tick parses.
 */
public static List _downloadicon = null;
/**
 * Progress count drawn as count/size during the first update. It starts at 1, updateAll increments
 * it after each configured app, and it is reset to 0 when updateAll ends.
 */
public static int _downloaded = 0;
public static int _holdedappid = 0;
public static List _sortedapps = null;
/**
 * Set by CheckApps after the first plugin scan; until then ChangeApp returns without switching.
 */
public static boolean _appsloaded = false;
/**
 * Name of the plugin currently started; every RunPlugin call for stop, tick and running uses it.
 */
public static String _globalappname = "";
/**
 * Matrix size passed to each plugin in the start parameters.
 */
public static int _matrixwidth = 0;
public static int _matrixheight = 0;
/**
 * Set when a tick runs an animation command. tickTimer_Tick then returns early until ChangeApp
 * clears it for the next app.
 */
public static boolean _animationplayed = false;
/**
 * Sent to every plugin as CharMap in the start parameters.
 */
public static Map _charmap = null;
public static boolean _trackmonitor = false;
public static AHTimezone _tz = null;
public static AHLocale _loc = null;
/**
 * Static references to the other modules. The resumable subs reach these and the fields above
 * through parent, which is always null; Java resolves static access through a reference by its
 * type, so no instance is needed.
 */
public static dateutils _dateutils = null;
public static notification _notification = null;
public static basics _basics = null;
public static matrix _matrix = null;
public static lang _lang = null;
public static settings _settings = null;
public static acn _acn = null;
public static alarmclock _alarmclock = null;
public static analytic _analytic = null;
public static animationhandler _animationhandler = null;
public static api_settings _api_settings = null;
public static changelogs _changelogs = null;
public static cloudconnection _cloudconnection = null;
public static compareobject _compareobject = null;
public static drawing _drawing = null;
public static fallingtext _fallingtext = null;
public static ffmeg _ffmeg = null;
public static fritzbox _fritzbox = null;
public static ftp _ftp = null;
public static functions _functions = null;
public static hassio _hassio = null;
public static httputils2service _httputils2service = null;
public static icondownloader _icondownloader = null;
public static logger _logger = null;
public static mqtt_broker _mqtt_broker = null;
public static mqtt_client _mqtt_client = null;
public static nodeserver _nodeserver = null;
public static notify2 _notify2 = null;
public static oauthhelper _oauthhelper = null;
public static periphery _periphery = null;
public static polling _polling = null;
public static pushover _pushover = null;
public static python _python = null;
public static pythonloader _pythonloader = null;
public static sinric _sinric = null;
public static sleepmode _sleepmode = null;
public static stopuhr _stopuhr = null;
public static telegrambot _telegrambot = null;
public static temporaryapp _temporaryapp = null;
public static timerapp _timerapp = null;
public static tts _tts = null;
public static weathermodule _weathermodule = null;
public static webserver _webserver = null;
public static webutils _webutils = null;
public static yeelightcontroller _yeelightcontroller = null;
public static b4xcollections _b4xcollections = null;
/**
 * Guards initializeProcessGlobals so the module globals are created only once.
 */
private static boolean processGlobalsRun;
/**
 * Adds a plugin to the loop only when its infos map has isconfigured true, then rewrites
 * apploop.json with the whole list as two-space indented JSON. An unconfigured plugin leaves both
 * the list and the file untouched.
 */
public static String  _addtoapplist(String _filename) throws Exception{
Map _jsonmap = null;
JSONParser.JSONGenerator _jsonmaker = null;
_jsonmap = new Map();
_jsonmap = _getplugininfos(_filename);
if (BA.ObjectToBoolean(_jsonmap.Get((Object)("isconfigured")))==Common.True) { 
_applist.Add((Object)(_filename));
_jsonmaker = new JSONParser.JSONGenerator();
_jsonmaker.Initialize2(_applist);
File.WriteString(File.Combine(File.getDirApp(),"config"),"apploop.json",_jsonmaker.ToPrettyString((int) (2)));
 };
return "";
}
/**
 * Starts the resumable sub at once and returns its wrapper, so a caller can Wait For its
 * completion, which carries true.
 */
public static Common.ResumableSubWrapper  _appdownloaded(String _appname,boolean _add) throws Exception{
ResumableSub_AppDownloaded rsub = new ResumableSub_AppDownloaded(null,_appname,_add);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Uses the resumable-sub pattern found throughout this class. Each case sets the next state before
 * acting, and break re-enters the switch. A Sleep or WaitFor records the case to resume at and
 * returns; the platform later calls resume again with the awaited result. Here the app's renderer
 * is stopped, a full CheckApps is awaited, the app is optionally appended to the loop, and
 * functions._updates runs last.
 */
public static class ResumableSub_AppDownloaded extends BA.ResumableSub {
main parent;
String _appname;
boolean _add;
public ResumableSub_AppDownloaded(main parent,String _appname,boolean _add) {
this.parent = parent;
this._appname = _appname;
this._add = _add;
}
boolean _finish = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this, null);
return;

case 0:
this.state = 1;
// Stops this plugin before CheckApps, which clears and rebuilds _pluginlist and may switch apps.
main._stoprenderer(_appname);
// wait until CheckApps has finished before touching the app list
Common.WaitFor("complete", ba, this, main._checkapps());
this.state = 5;
return;
case 5:
this.state = 1;
// result[0] carries CheckApps' completion value.
_finish = (Boolean) result[0];
if (true) break;

case 1:
this.state = 4;
if (_add) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
main._addtoapplist(_appname);
 if (true) break;

case 4:
this.state = -1;
functions._updates();
Common.ReturnFromResumableSub(this,(Object)(Common.True));
return;

            }
        }
    }
}
public static void  _complete(boolean _success) throws Exception{
}
/**
 * Crash handler. It writes the exception message and the extra text to
 * logs/Crashreport-month-day-hourminute.txt under the app directory, creating logs first. Each
 * date field comes from its own DateTime.Now read, and hour and minute are joined without a
 * separator.
 */
public static boolean  _application_error(B4AException _e,String _dev) throws Exception{
int _hour = 0;
int _minute = 0;
int _month = 0;
int _date = 0;
_hour = DateTime.GetHour(DateTime.getNow());
_minute = DateTime.GetMinute(DateTime.getNow());
_month = DateTime.GetMonth(DateTime.getNow());
_date = DateTime.GetDayOfMonth(DateTime.getNow());
File.MakeDir(File.getDirApp(),"logs");
Common.Log(_e.getMessage());
File.WriteString(File.getDirApp(),"/logs/"+"Crashreport-"+Common.SmartStringFormatter("2",(Object)(_month))+"-"+Common.SmartStringFormatter("2",(Object)(_date))+"-"+Common.SmartStringFormatter("2",(Object)(_hour))+""+Common.SmartStringFormatter("2",(Object)(_minute))+".txt",_e.getMessage()+"\n"+_dev);
return true;
}
/**
 * Start-up sequence. Settings are loaded and overridden first, so the logger, ports and language
 * use the final values. Then the modules are initialized, the loop list is loaded, the FTP server
 * starts, and _config is launched before the message loop takes over.
 */
public static String  _appstart(String[] _args) throws Exception{
boolean _b = false;
String[] _parts = null;
int _host_port = 0;
int _matrix_port = 0;
int _ftp_port = 0;
SocketWrapper.ServerSocketWrapper _sock = null;
JSONParser _apploop = null;
JSONParser.JSONGenerator _jsonmaker = null;
ftpserver _ftpserver = null;
// Makes Java networking prefer IPv6 addresses; it is set before any module opens sockets.
Common.SetSystemProperty("java.net.preferIPv6Addresses","true");
hassio._init();
settings._initialize();
// _b selects file logging when true and stdout when false; file logging is the default.
_b = Common.True;
if (_args.length>0) { 
{
// Scans every argument; arguments without = are ignored, as are unknown option names.
final int limit12 = (int) (_args.length-1);
for (int _i = 0 ; _i <= limit12; _i++) {
// command line options come as name=value
if (_args[_i].contains("=")) { 
// Example: --host-port=8080 splits into --host-port and 8080, and 8080 is stored as the
// WebserverPort string. The environment checks below run later and win over these values.
_parts = Regex.Split("=",_args[_i]);
if (_parts[0].equals("--host-port")) { 
settings._put("WebserverPort",_parts[1]);
 };
if (_parts[0].equals("--matrix-port")) { 
settings._put("ControllerPort",_parts[1]);
 };
if (_parts[0].equals("--ftp-port")) { 
settings._put("FtpPort",_parts[1]);
 };
// --logger=file keeps file logging and --logger=stdout switches to stdout; any other value leaves
// _b as it was.
if (_parts[0].equals("--logger")) { 
if (_parts[1].equals("file")) { 
_b = Common.True;
 };
if (_parts[1].equals("stdout")) { 
_b = Common.False;
 };
 };
 };
 }
};
 };
// LOGGER=stdout in the environment overrides any --logger argument; LOGGER=file or an unset
// variable leaves the argument's choice in place.
if (Common.GetEnvironmentVariable("LOGGER","file").equals("stdout")) { 
_b = Common.False;
 };
// -1 marks an unset variable. The text is parsed as a double and truncated, so HOST_PORT=8080
// stores the number 8080 and overrides --host-port, while an unset variable leaves the setting
// untouched.
_host_port = (int) (Double.parseDouble(Common.GetEnvironmentVariable("HOST_PORT",BA.NumberToString(-1))));
if (Common.Not(_host_port==-1)) { 
settings._put("WebserverPort",(Object)(_host_port));
 };
// The same rule maps MATRIX_PORT onto ControllerPort.
_matrix_port = (int) (Double.parseDouble(Common.GetEnvironmentVariable("MATRIX_PORT",BA.NumberToString(-1))));
if (Common.Not(_matrix_port==-1)) { 
settings._put("ControllerPort",(Object)(_matrix_port));
 };
// The same rule maps FTP_PORT onto FtpPort.
_ftp_port = (int) (Double.parseDouble(Common.GetEnvironmentVariable("FTP_PORT",BA.NumberToString(-1))));
if (Common.Not(_ftp_port==-1)) { 
settings._put("FtpPort",(Object)(_ftp_port));
 };
// Persists the merged ports before any module reads them.
settings._save();
// The logger must start before the log writes that follow; _b holds the final choice between file
// and stdout.
logger._initialize(_b);
lang._inizialize();
animationhandler._init();
// _loc is first set to the US locale and only later given its default initialization, so
// sinric._init runs while the US setting is in effect.
_tz.Initialize();
_loc.InitializeUS();
sinric._init();
_loc.Initialize();
// Applies the configured Language only after lang has been initialized.
lang._translate(BA.ObjectToString(settings._get("Language")));
icondownloader._initialize();
// Start time in milliseconds, kept for uptime reporting.
functions._uptime = DateTime.getNow();
Common.Log(" ");
Common.Log("LANNEFEN by Sample Maker");
Common.Log("starting version "+_version);
if (functions._offlinemode) { 
logger._write("OFFLINE MODE");};
Common.Log(" ");
Common.Log("Working directory:");
Common.Log(File.getDirApp());
Common.Log(" ");
// On first start, an absent Apps directory is created and seeded with Time.jar from the assets.
if (Common.Not(File.Exists(File.getDirApp(),"Apps"))) { 
File.MakeDir(File.getDirApp(),"Apps");
File.Copy(File.getDirAssets(),"Time.jar",File.Combine(File.getDirApp(),"Apps"),"Time.jar");
 };
settings._checkfiles();
// A server socket is opened only to query the local IP for functions._myip and the console URL,
// and is closed right away.
_sock = new SocketWrapper.ServerSocketWrapper();
functions._myip = _sock.GetMyIP();
_sock.Close();
// VerboseLog gates the extra log lines written throughout ChangeApp, the update subs and
// DisplayReady.
_verbose = BA.ObjectToBoolean(settings._get("VerboseLog"));
Common.Log("http://"+functions._myip+":"+BA.ObjectToString(settings._get("WebserverPort")));
Common.Log("starting...");
weathermodule._initialize();
// _process_globals allocated these lists and maps; they must be initialized here before any module
// or plugin event uses them.
_activeapps.Initialize();
_savedlist.Initialize();
_sortedapps.Initialize();
polling._init();
oauthhelper._initialize();
_pluginlist.Initialize();
_applist.Initialize();
nodeserver._initialize();
temporaryapp._initialize();
fritzbox._initialize();
// apploop.json holds a JSON array. NextArray reads it into _applist and replaces the empty list
// initialized above.
if (File.Exists(File.Combine(File.getDirApp(),"config"),"apploop.json")) { 
_apploop = new JSONParser();
_apploop.Initialize(File.ReadString(File.Combine(File.getDirApp(),"config"),"apploop.json"));
_applist = _apploop.NextArray();
 }else 
{ 
// migrate the old AppList file to apploop.json
if (File.Exists(File.getDirApp()+"/config","AppList")) { 
// Legacy migration: the AppList file is read line by line and written out as apploop.json.
_applist = File.ReadList(File.getDirApp()+"/config","AppList");
_jsonmaker = new JSONParser.JSONGenerator();
_jsonmaker.Initialize2(_applist);
File.WriteString(File.Combine(File.getDirApp(),"config"),"apploop.json",_jsonmaker.ToPrettyString((int) (2)));
 }else {
// No saved loop exists at all. The loop starts empty, and _checkapp fills it from the configured
// plugins.
_noapploopfile = Common.True;
 }}
;
// The legacy file is deleted whenever it exists, including right after the migration above has
// copied it.
if (File.Exists(File.Combine(File.getDirApp(),"config"),"AppList")) { 
File.Delete(File.Combine(File.getDirApp(),"config"),"AppList");
 };
_appsneedsetup.Initialize();
_timermap.Initialize();
_appswithoutupdate.Initialize();
_forceupdates.Initialize();
_forceupdatetime.Initialize();
notification._initialize();
periphery._initialize();
mqtt_client._initialize();
cloudconnection._initialize();
alarmclock._initialize();
telegrambot._initialize();
ftp._init();
analytic._initialize();
// FTP server rooted at the app directory, with fixed ports and the single user from FtpServerUser
// and FtpServerPass. Its events are raised to this class under the FTPServer prefix.
_ftpserver = new ftpserver();
_ftpserver._initialize(ba,getObject(),"FTPServer");
_ftpserver._setports((int) (51041),(int) (51042),(int) (51142));
_ftpserver._adduser(BA.ObjectToString(settings._get("FtpServerUser")),BA.ObjectToString(settings._get("FtpServerPass")));
_ftpserver._basedir = File.getDirApp();
_ftpserver._start();
// _config awaits functions._initialize, so this call returns at that first wait and the message
// loop can start. The timers and the plugin loader are set up once that wait completes.
_config();
// Blocks for the life of the program, dispatching timer, HTTP and plugin events; _appstart does
// not return before the loop ends.
Common.StartMessageLoop(ba);
return "";
}
/**
 * Starts a switch. _id is the wanted index, which is wrapped into range. A non-empty _appname
 * names the plugin directly and bypasses the index logic. _back sets the direction used when a
 * disabled app is skipped.
 */
public static Common.ResumableSubWrapper  _changeapp(int _id,String _appname,boolean _back) throws Exception{
ResumableSub_ChangeApp rsub = new ResumableSub_ChangeApp(null,_id,_appname,_back);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
       // State machine for changeApp: each case is one step, Sleep and WaitFor suspend and resume at the stored state.
       public static class ResumableSub_ChangeApp extends BA.ResumableSub {
       /**
        * parent is null here, as in every resumable sub of this class; it is only used to reach
        * static members.
        */
       public ResumableSub_ChangeApp(de.lannefen.main parent,int _id,String _appname,boolean _back) {
           this.parent = parent;
           this._id = _id;
           this._appname = _appname;
           this._back = _back;
       }
       de.lannefen.main parent;
       int _id;
       String _appname;
       boolean _back;
       int _dur = 0;
       anywheresoftware.b4a.objects.collections.Map _result = null;
       boolean _success = false;
       boolean _resp = false;
       boolean _enabled = false;

       @Override
       public void resume(BA ba, Object[] result) throws Exception{

    
           while (true) {
           try {
               switch (state) {
                   case -1:
    Common.ReturnFromResumableSub(this,null);
    return;

case 0:
this.state = 1;
if (true) break;

case 1:
// Opens the outer try. With catchState 185, any exception from here on that no inner handler
// catches logs the trace and completes with false.
this.state = 186;
this.catchState = 185;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 185;
if (true) break;

case 4:
//if
this.state = 7;
// Before CheckApps sets _appsloaded, switching is a no-op that still completes with true, so
// callers waiting on it continue.
if (parent._appsloaded== false) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 7:
this.state = 8;
// Turns the notify indicator on when reminders are pending, then leaves any open menu and stops
// the boot icon animation.
parent._matrix._setnotify(parent._notification._reminder.getSize()>0);
parent._periphery._exitmenusquick();
parent._icontimer.setEnabled(false);
 if (true) break;

case 8:
//if
this.state = 11;
// While the display is sleeping, the switch completes with false and the current app keeps
// running.
if (parent._functions._issleeping) { 
this.state = 10;
}if (true) break;

case 10:
this.state = 11;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(false));
	return;}
if (true) break;

case 11:
this.state = 12;
// Everything that draws and both timers are stopped before the new plugin starts, so neither the
// old app's ticks nor a timer event can interleave with the switch.
parent._drawing._stop();
parent._animationhandler._stop();
parent._notification._stop();
parent._fallingtext._stop();
parent._apptimer.setEnabled(false);
parent._ticktimer.setEnabled(false);
 if (true) break;

case 12:
//if
this.state = 25;
// The previous plugin is stopped only if it is still loaded. Case 23 logs an error there as an
// empty line, and the switch continues.
if (Common.Not(parent._globalappname.equals(""))) { 
this.state = 14;
}if (true) break;

case 14:
this.state = 15;
if (true) break;

case 15:
this.state = 24;
this.catchState = 23;
this.state = 17;
if (true) break;

case 17:
this.state = 18;
this.catchState = 23;
if (true) break;

case 18:
//if
this.state = 21;
if (parent._pluginlist.IndexOf((Object)(parent._globalappname))>-1) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
parent._plugin.RunPlugin(parent._globalappname,"stop",Common.createMap(new Object[] {(Object)(""),(Object)("")}));
 if (true) break;

case 21:
this.state = 24;
;
 if (true) break;

case 23:
this.state = 24;
this.catchState = 185;
Common.Log("");
 if (true) break;

case 24:
this.state = 25;
this.catchState = 185;
;
 if (true) break;

case 25:
//if
this.state = 72;
// With an empty name, cases 27 to 69 pick the index. Otherwise case 71 takes the name as given,
// and _activeapp keeps its value.
if (_appname.equals("")) { 
this.state = 27;
}else {
this.state = 71;
}if (true) break;

case 27:
this.state = 28;
if (true) break;

case 28:
//if
this.state = 31;
// Queued notification apps take precedence. The next one starts, and the switch ends with true
// without changing _activeapp.
if (parent._notification._applistsize>0) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 31;
parent._notification._startnextapp();
parent._isswitching = false;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 31:
this.state = 32;
// From here on, nextApp and previousApp refuse to switch until this flag is cleared at the end.
parent._isswitching = true;
if (true) break;

case 32:
//if
this.state = 35;
// Wraps forward: with 5 apps, id 5 becomes 0. Each wrap first calls nodeserver._addnodes and
// temporaryapp._addapps.
if (_id>parent._applist.getSize()-1) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 35;
parent._nodeserver._addnodes();
parent._temporaryapp._addapps();
_id = (int) (0);
 if (true) break;

case 35:
//if
this.state = 38;
// Wraps backward: previousApp at index 0 asks for -1, which becomes the last index, 4 for 5 apps.
if (_id<0) { 
this.state = 37;
}if (true) break;

case 37:
this.state = 38;
_id = (int) (parent._applist.getSize()-1);
 if (true) break;

case 38:
this.state = 39;
;
parent._activeapp = _id;
 if (true) break;

case 39:
//if
this.state = 42;
// An empty loop draws NO APPS in rainbow colours and completes with false.
if (parent._applist.getSize()==0) { 
this.state = 41;
}if (true) break;

case 41:
this.state = 42;
parent._matrix._clear();
parent._matrix._drawtext("NO APPS",(int) (3),(int) (1),parent._matrix._rainbow(),false);
parent._matrix._show();
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(false));
	return;}
if (true) break;

case 42:
//if
this.state = 47;
// Pause overrides the computed index with _pauseappid. Hold is checked afterwards, so a held app
// wins over a paused one.
if (parent._apppaused) { 
this.state = 44;
}if (true) break;

case 44:
this.state = 47;
parent._activeapp = parent._pauseappid;
 if (true) break;

case 47:
this.state = 48;
if (true) break;

case 48:
//if
this.state = 53;
if (parent._apphold) { 
this.state = 50;
}if (true) break;

case 50:
this.state = 53;
parent._activeapp = parent._holdedappid;
 if (true) break;

case 53:
this.state = 54;
;
// The name and the enabled flag come from the final index; getEnable is asked with a null
// parameter map.
parent._globalappname = BA.ObjectToString(parent._applist.Get(parent._activeapp));
_enabled = false;
_enabled = BA.ObjectToBoolean(parent._plugin.RunPlugin(parent._globalappname,"getEnable",(anywheresoftware.b4a.objects.collections.Map)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(Common.Null)))));
 if (true) break;

case 54:
//if
this.state = 69;
// For a disabled app, a 50 ms Sleep follows. Then a new, unawaited ChangeApp targets the neighbour
// in the _back direction, and this one completes with true. Each attempt returns at its own Sleep,
// so a run of disabled apps does not build a deep call stack.
if (_enabled==false) { 
this.state = 56;
}if (true) break;

case 56:
this.state = 57;
if (true) break;

case 57:
//if
this.state = 62;
if (parent._verbose) { 
this.state = 59;
}if (true) break;

case 59:
this.state = 62;
parent._logger._write(parent._globalappname+" is disabled");
 if (true) break;

case 62:
this.state = 63;
Common.Sleep(ba,this,(int) (50));
this.state = 187;
return;
case 187:
this.state = 63;
;
if (true) break;

case 63:
//if
this.state = 68;
if (Common.Not(_back)) { 
this.state = 65;
}else {
this.state = 67;
}if (true) break;

case 65:
this.state = 68;
parent._changeapp((int) (parent._activeapp+1),"",false);
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 67:
this.state = 68;
parent._changeapp((int) (parent._activeapp-1),"",true);
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 68:
this.state = 69;
;
 if (true) break;

case 69:
this.state = 72;
;
 if (true) break;

case 71:
this.state = 72;
parent._globalappname = _appname;
 if (true) break;

case 72:
//if
this.state = 85;
// Sleep mode replaces the chosen app with SleepApp when that plugin is loaded, otherwise with the
// first loop entry. The warning is written only when SleepBrightness is above 0.
if (parent._sleepmode._checksleep()) { 
this.state = 74;
}if (true) break;

case 74:
this.state = 75;
if (true) break;

case 75:
//if
this.state = 84;
if (parent._pluginlist.IndexOf(parent._settings._get("SleepApp"))>-1) { 
this.state = 77;
}else {
this.state = 79;
}if (true) break;

case 77:
this.state = 84;
parent._globalappname = BA.ObjectToString(parent._settings._get("SleepApp"));
 if (true) break;

case 79:
this.state = 80;
if (true) break;

case 80:
//if
this.state = 83;
if (BA.ObjectToNumber(parent._settings._get("SleepBrightness"))>0) { 
this.state = 82;
}if (true) break;

case 82:
this.state = 83;
parent._logger._write("Sleepapp "+BA.ObjectToString(parent._settings._get("SleepApp"))+" does not exist. Use first app in loop. Set Sleep Brightness to 0 if you want to turn of the Matrix");
 if (true) break;

case 83:
this.state = 84;
parent._globalappname = BA.ObjectToString(parent._applist.Get((int) (0)));
 if (true) break;

case 84:
this.state = 85;
;
 if (true) break;

case 85:
this.state = 94;
this.catchState = 93;
this.state = 87;
if (true) break;

case 87:
this.state = 88;
this.catchState = 93;
// Start parameters: the display duration in seconds, the matrix size, the glyph widths, the system
// colour, the language and the index, all read fresh from settings and globals.
_dur = (int) (BA.ObjectToNumber(parent._settings._get("AppDuration")));
_result = new anywheresoftware.b4a.objects.collections.Map();
_result = (anywheresoftware.b4a.objects.collections.Map)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(parent._plugin.RunPlugin(parent._globalappname,"start",Common.createMap(new Object[] {(Object)("AppDuration"),(Object)(_dur),(Object)("ServerVersion"),(Object)(parent._version),(Object)("MatrixWidth"),(Object)(parent._matrixwidth),(Object)("MatrixHeight"),(Object)(parent._matrixheight),(Object)("UppercaseLetters"),(Object)(parent._settings._get("UppercaseLetters")),(Object)("CharMap"),(Object)(parent._charmap.getObject()),(Object)("SystemColor"),(Object)(parent._matrix._textcolor),(Object)("verboseLog"),(Object)(parent._verbose),(Object)("MatrixInfo"),(Object)(parent._matrix._matrixmap.getObject()),(Object)("pluginversion"),(Object)(parent._pluginversion),(Object)("AppID"),(Object)(parent._activeapp),(Object)("Brightness"),(Object)(parent._settings._get("Brightness")),(Object)("MultiColor"),(Object)(true),(Object)("language"),(Object)(parent._settings._get("Language"))})))));
 if (true) break;

case 88:
//if
this.state = 91;
if (_result== null) { 
this.state = 90;
}if (true) break;

case 90:
this.state = 91;
parent._changeapp((int) (parent._activeapp+1),"",false);
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 91:
this.state = 94;
;
 if (true) break;

// An exception from the plugin's start is logged with its trace, and the switch completes with
// false.
case 93:
this.state = 94;
this.catchState = 185;
Common.Log("Error while accessing "+parent._globalappname);
parent._logger._writecritical("Error while accessing :"+parent._globalappname+"\n"+BA.ObjectToString(Common.LastException(ba)));
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(false));
	return;}
if (true) break;

case 94:
this.state = 97;
this.catchState = 185;
// forceDownload makes the switch wait for a full, non-hidden update of this plugin before deciding
// whether to show it.
if (BA.ObjectToBoolean(_result.Get((Object)("forceDownload")))) { 
this.state = 96;
}if (true) break;

case 96:
this.state = 97;
Common.WaitFor("complete", ba, this, parent._updatebyname(parent._globalappname,false));
this.state = 188;
return;
case 188:
this.state = 97;
_success = (Boolean) result[0];
;
 if (true) break;

case 97:
//if
this.state = 133;
// show equal to false skips the app. With only one app, the next-app step wraps back to the same
// app, so the 2 s Sleep spaces out those retries. When verbose, the skip message is logged unless
// the start result marks the app as a game.
if ((_result.Get((Object)("show"))).equals((Object)(false))) { 
this.state = 99;
}if (true) break;

case 99:
this.state = 100;
if (true) break;

case 100:
//if
this.state = 105;
if (parent._applist.getSize()==1) { 
this.state = 102;
}if (true) break;

case 102:
this.state = 105;
Common.Sleep(ba,this,(int) (2000));
this.state = 189;
return;
case 189:
this.state = 105;
;
 if (true) break;

case 105:
this.state = 106;
if (true) break;

case 106:
//if
this.state = 127;
if (_result.ContainsKey((Object)("isGame"))) { 
this.state = 108;
}else {
this.state = 120;
}if (true) break;

case 108:
this.state = 109;
if (true) break;

case 109:
//if
this.state = 118;
if (Common.Not(BA.ObjectToBoolean(_result.Get((Object)("isGame"))))) { 
this.state = 111;
}if (true) break;

case 111:
this.state = 112;
if (true) break;

case 112:
//if
this.state = 117;
if (parent._verbose) { 
this.state = 114;
}if (true) break;

case 114:
this.state = 117;
parent._logger._write(parent._globalappname+" doesnt want to be displayed, start next app");
 if (true) break;

case 117:
this.state = 118;
if (true) break;

case 118:
this.state = 127;
if (true) break;

case 120:
this.state = 121;
if (true) break;

case 121:
//if
this.state = 126;
if (parent._verbose) { 
this.state = 123;
}if (true) break;

case 123:
this.state = 126;
parent._logger._write(parent._globalappname+" doesnt want to be displayed, start next app");
 if (true) break;

case 126:
this.state = 127;
if (true) break;

case 127:
//if
this.state = 132;
// The skip goes one index back when _back is set and forward otherwise. The new switch is not
// awaited, and this one completes with true.
if (_back) { 
this.state = 129;
}else {
this.state = 131;
}if (true) break;

case 129:
this.state = 132;
parent._changeapp((int) (parent._activeapp-1),"",false);
 if (true) break;

case 131:
this.state = 132;
parent._changeapp((int) (parent._activeapp+1),"",false);
 if (true) break;

case 132:
this.state = 133;
;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 133:
//if
this.state = 142;
// The switch message is logged only outside sleep mode and only when verbose.
if (parent._sleepmode._sleep_mode) { 
this.state = 135;
}else {
this.state = 137;
}if (true) break;

case 135:
this.state = 142;
 if (true) break;

case 137:
this.state = 138;
if (true) break;

case 138:
//if
this.state = 141;
if (parent._verbose) { 
this.state = 140;
}if (true) break;

case 140:
this.state = 141;
parent._logger._write("Switch to "+parent._globalappname);
 if (true) break;

case 141:
this.state = 142;
;
 if (true) break;

case 142:
//if
this.state = 153;
// DisplayTime, in seconds, overrides the duration for this app only: DisplayTime 15 sets 15000 ms.
// A value of 0 or less falls back to AppDuration times 1000.
if (BA.ObjectToNumber(_result.Get((Object)("DisplayTime")))>0) { 
this.state = 144;
}else {
this.state = 152;
}if (true) break;

case 144:
this.state = 145;
parent._apptimer.setInterval((long) (BA.ObjectToNumber(_result.Get((Object)("DisplayTime")))*1000));
if (true) break;

case 145:
//if
this.state = 150;
if (parent._verbose) { 
this.state = 147;
}if (true) break;

case 147:
this.state = 150;
parent._logger._write("Set custom appduration to "+BA.ObjectToString(_result.Get((Object)("DisplayTime")))+"s");
 if (true) break;

case 150:
this.state = 153;
;
 if (true) break;

case 152:
this.state = 153;
parent._apptimer.setInterval((long) (BA.ObjectToNumber(parent._settings._get("AppDuration"))*1000));
 if (true) break;

case 153:
//if
this.state = 158;
// hold keeps the app on screen by leaving the app timer off. Otherwise the timer is re-enabled
// with the interval just set.
if (BA.ObjectToBoolean(_result.Get((Object)("hold")))) { 
this.state = 155;
}else {
this.state = 157;
}if (true) break;

case 155:
this.state = 158;
parent._apptimer.setEnabled(false);
 if (true) break;

case 157:
this.state = 158;
parent._apptimer.setEnabled(true);
 if (true) break;

case 158:
this.state = 159;
;
// Tells the plugin it is running. Clearing _savedlist forces the first tick to redraw, and
// clearing _animationplayed lets ticks run again.
parent._plugin.RunPlugin(parent._globalappname,"running",Common.createMap(new Object[] {(Object)(""),(Object)("")}));
parent._savedlist.Clear();
parent._animationplayed = false;
if (true) break;

case 159:
//if
this.state = 162;
if (_result.ContainsKey((Object)("isGame"))) { 
this.state = 161;
}if (true) break;

case 161:
this.state = 162;
// gameactive follows isGame only when the key is present; otherwise it keeps its previous value.
parent._functions._gameactive = BA.ObjectToBoolean(_result.Get((Object)("isGame")));
 if (true) break;

case 162:
this.state = 163;
;
parent._isticking = false;
// Publishes the active app; for the Time plugin the payload is {"activeApp":"Time"}.
parent._mqtt_client._send(true,"activeApp","{\"activeApp\":\""+Common.SmartStringFormatter("",(Object)(parent._globalappname))+"\"}");
if (true) break;

case 163:
//if
this.state = 172;
// A CustomApp result ends the switch early. If notification._callbyid returns true for the index,
// the switch finishes as usual but without setting up the tick timer. Otherwise the next app is
// started.
if (_result.ContainsKey((Object)("CustomApp"))) { 
this.state = 165;
}if (true) break;

case 165:
this.state = 166;
if (true) break;

case 166:
//if
this.state = 171;
if (parent._notification._callbyid(parent._activeapp)) { 
this.state = 168;
}else {
this.state = 170;
}if (true) break;

case 168:
this.state = 171;
Common.CallSubDelayed(ba,(Object)(parent._stopuhr.getObject()),"switchFinish");
parent._isswitching = false;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 170:
this.state = 171;
parent._changeapp((int) (parent._activeapp+1),"",false);
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 171:
this.state = 172;
;
 if (true) break;

case 172:
//if
this.state = 183;
// A positive interval sets the tick rate with a 40 ms floor: 25 becomes 40, while 100 stays 100.
// The matrix is then switched to deliver tickTimer_Tick, and the tick timer is enabled. With
// interval 0 the matrix is still switched, but the tick timer stays off, as set in case 11.
if (BA.ObjectToNumber(_result.Get((Object)("interval")))>0) { 
this.state = 174;
}else {
this.state = 182;
}if (true) break;

case 174:
this.state = 175;
if (true) break;

case 175:
//if
this.state = 180;
if (BA.ObjectToNumber(_result.Get((Object)("interval")))<40) { 
this.state = 177;
}else {
this.state = 179;
}if (true) break;

case 177:
this.state = 180;
parent._changetick((int) (40));
 if (true) break;

case 179:
this.state = 180;
parent._changetick((int) (BA.ObjectToNumber(_result.Get((Object)("interval")))));
 if (true) break;

case 180:
this.state = 183;
;
Common.WaitFor("complete", ba, this, parent._matrix._switchapp(main.getObject(),"tickTimer_Tick"));
this.state = 190;
return;
case 190:
this.state = 183;
_resp = (Boolean) result[0];
// The tick timer starts only after the matrix reports that the switch is complete.
parent._ticktimer.setEnabled(true);
 if (true) break;

case 182:
this.state = 183;
Common.WaitFor("complete", ba, this, parent._matrix._switchapp(main.getObject(),"tickTimer_Tick"));
this.state = 191;
return;
case 191:
this.state = 183;
_resp = (Boolean) result[0];
 if (true) break;

case 183:
this.state = 186;
;
// Normal end: stopuhr receives switchFinish through the message queue, the switching flag clears,
// and the switch completes with true.
Common.CallSubDelayed(ba,(Object)(parent._stopuhr.getObject()),"switchFinish");
parent._isswitching = false;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 185:
this.state = 186;
this.catchState = 0;
// Outer catch. It logs the failure with the requested name and id, the active name and the start
// result; that result is null when start was never reached.
parent._logger._write("error while switching to the next app : \n        "+BA.ObjectToString(Common.LastException(ba))+"\n"+"Trace | Appname: "+_appname+" AppID: "+BA.NumberToString(_id)+" Globalname: "+parent._globalappname+" Map: "+BA.ObjectToString(_result));
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(false));
	return;}
if (true) break;

case 186:
this.state = -1;
this.catchState = 0;
;
if (true) break;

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
	/**
	 * Resolves the name to an index, 0 when the name is unknown, and starts the switch without
	 * waiting. _getidbyname also stores the index in _pauseappid.
	 */
	public static String _changeappbyname(String _appname)throws Exception {
		_changeapp((int) (_getidbyname(_appname)),"",Common.False);
		return "";
	}
	/**
	 * Converts seconds to milliseconds: 10 sets 10000 ms. Only the interval is set.
	 */
	public static String  _changeappduration(int _duration)throws Exception {
		_apptimer.setInterval((long) ((_duration*1000)));
		return "";
	}
	/**
	 * A request of exactly 65 is replaced by the ScrollSpeed setting when that setting differs:
	 * with ScrollSpeed 50, a request of 65 gives 50. Any other value is used as given.
	 */
	public static String  _changetick(int _tick)throws Exception {
		if ((_tick==65) && (65!=BA.ObjectToNumber(_settings._get("ScrollSpeed")))) { 
			_ticktimer.setInterval(BA.ObjectToLongNumber(_settings._get("ScrollSpeed")));
		}else {
			_ticktimer.setInterval(_tick);
		};
		return "";
	}
	/**
	 * Sorts one plugin into the loop or into the setup list. Offline mode replaces the whole loop
	 * with Time. Empty or null names and hidden plugins change nothing, and a load error is only
	 * logged. A plugin without pluginversion, or with a different one, gets an update warning. A
	 * configured plugin is appended when absent; an unconfigured one goes to _appsneedsetup.
	 */
	public static String  _checkapp(String _appname)throws Exception {
		Map _infos = null;
		boolean _found = false;
		// in offline mode only the built-in Time app is available
		if (_functions._offlinemode) { 
			_applist.Clear();
			_applist.Add((Object)("Time"));
			return "";
		}
		if (Common.Not(_appname == null) && Common.Not(_appname.equals(""))) { 
			try {
				_infos = _getplugininfos(_appname);
				if (_infos.ContainsKey((Object)("hidden")) && BA.ObjectToBoolean(_infos.Get((Object)("hidden")))) { 
					return "";
				}
				if (_infos.ContainsKey((Object)("pluginversion"))) { 
					// plugin not compatible with this server
					if (Common.Not(_pluginversion==BA.ObjectToNumber(_infos.Get((Object)("pluginversion"))))) { 
						_logger._write(_appname+" needs an update to work with this server");
						return "";
					}
					if (BA.ObjectToBoolean(_infos.Get((Object)("isconfigured")))) { 
						_found = false;
						// Linear search for the name. Together with the IndexOf check below, it
						// makes sure a configured plugin that was missing ends up in _applist
						// exactly once.
						final BA.IterableList group = _applist;
						final int groupLen = group.getSize();
						for (int index = 0; index < groupLen; index++) {
							if (_appname.equals(BA.ObjectToString(group.Get(index)))) { 
								_found = true;
								break;
							}
						}
						if ((_found==Common.False) && (_noapploopfile)) { 
							_applist.Add((Object)(_appname));
						}
						if (_applist.IndexOf((Object)(_appname))==-1) { 
							_applist.Add((Object)(_appname));
						}
						return "";
					}
					_appsneedsetup.Add((Object)(_appname));
					_logger._write(_appname+" is not set up!");
					return "";
				}
				_logger._write(_appname+" needs an update to work with this server");
				return "";
			} 
			catch (Exception e) {
				ba.setLastException(e);
				// The log message names the plugin file as name.ax and includes the caught
				// exception.
				_logger._write(("Failed to load "+_appname+".ax :")+Common.CRLF+"        "+BA.ObjectToString(Common.LastException(ba)));
				return "";
			}
		}
		return "";
	}
	/**
	 * Rescans plugins and restarts the loop. Callers can Wait For the returned wrapper, which
	 * completes with true.
	 */
	public static Common.ResumableSubWrapper  _checkapps() throws Exception{
		ResumableSub_CheckApps rsub = new ResumableSub_CheckApps(null);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}
	/**
	 * Order of work: timers off and plugin list cleared; the loader scan deduplicated into
	 * _pluginlist; a 300 ms wait; a sort; a full updateAll that ignores forced intervals; then
	 * _reloadplugins to rebuild the loop. Only after all that is _appsloaded set, which lets
	 * ChangeApp run.
	 */
	public static class ResumableSub_CheckApps extends BA.ResumableSub {
		public ResumableSub_CheckApps(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		String _appname = "";
		boolean _success = false;
		BA.IterableList group4;
		int index4;
		int groupLen4;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;
					case 0:
						this.state = 1;
						// Both timers stop first, so no tick or app change touches the plugins
						// while they are rescanned.
						parent._ticktimer.setEnabled(Common.False);
						parent._apptimer.setEnabled(Common.False);
						parent._pluginlist.Clear();
						break;
					case 1:
						this.state = 10;
						// CheckForNewPlugins returns the plugin names; cases 21, 3, 4, 6 and 22
						// add each name only if it is not already present.
						group4 = parent._plugin.CheckForNewPlugins();
						index4 = 0;
						groupLen4 = group4.getSize();
						this.state = 21;
						break;
					case 3:
						this.state = 4;
						break;
					case 4:
						this.state = 9;
						if (parent._pluginlist.IndexOf((Object)(_appname))==-1) { 
							this.state = 6;
						}
						break;
					case 6:
						this.state = 9;
						parent._pluginlist.Add((Object)(_appname));
						break;
					case 9:
						this.state = 22;
						break;
					case 10:
						this.state = 11;
						// wait for the plugin classes
						Common.Sleep(ba,this,300);
						this.state = 23;
						return;
					case 11:
						this.state = 20;
						// First run only. _reloadplugins skipped its own switch because _firsttime
						// was still true, so this block clears the flag, starts the update timer
						// when online and the app timer, then awaits the switch to index 0. On
						// later runs _reloadplugins has already switched, and this block is
						// skipped.
						if (parent._firsttime) { 
							this.state = 13;
						}
						break;
					case 13:
						this.state = 14;
						parent._firsttime = Common.False;
						parent._logger._write("-----------------------------");
						parent._logger._write("Lannefen Ready - Start");
						parent._logger._write("-----------------------------");
						break;
					case 14:
						this.state = 19;
						if (Common.Not(parent._functions._offlinemode)) { 
							this.state = 16;
						}
						break;
					case 16:
						this.state = 19;
						parent._updatetimer.setEnabled(Common.True);
						break;
					case 19:
						this.state = 20;
						parent._apptimer.setEnabled(Common.True);
						parent._apptimerrunning = Common.True;
						Common.WaitFor("complete", ba, this, parent._changeapp((int) (0),"",Common.False));
						this.state = 25;
						return;
					case 20:
						this.state = -1;
						Common.ReturnFromResumableSub(this, true);
						return;
					case 21:
						this.state = 10;
						if (index4 < groupLen4) {
							this.state = 3;
							_appname = BA.ObjectToString(group4.Get(index4));
						}
						break;
					case 22:
						this.state = 21;
						index4 = index4 + 1;
						break;
					case 23:
						this.state = 11;
						parent._pluginlist.Sort(Common.True);
						// get list with oauth apps
						parent._oauthhelper._getoauthapps();
						// Passing true ignores forced intervals, so every configured plugin is
						// updated even if it has its own schedule.
						Common.WaitFor("complete", ba, this, parent._updateall(Common.True));
						this.state = 24;
						return;
					case 24:
						this.state = 11;
						_success = (Boolean) result[0];
						// get list with polling apps
						parent._polling._getpollapps();
						// Rebuilds _applist from the fresh plugin list and sets up forced update
						// intervals before the apps are marked as loaded.
						parent._reloadplugins();
						parent._appsloaded = Common.True;
						break;
					case 25:
						this.state = 20;
						_success = (Boolean) result[0];
						break;
					default:
						break;
				}
			}
		}
	}
	/**
	 * Starts the setup sub; no wrapper is returned, so callers cannot wait for it.
	 */
	public static void  _config() throws Exception{
		ResumableSub_config rsub = new ResumableSub_config(null);
		rsub.resume(ba, null);
	}
	/**
	 * Waits for functions._initialize, computes _appduration and creates the timers, all of them
	 * disabled. It then normalizes TextColor to hex and applies it to the matrix. Last, it
	 * initializes the plugin loader on the Apps directory and then the matrix.
	 */
	public static class ResumableSub_config extends BA.ResumableSub {
		public ResumableSub_config(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		String _color = "";
		String _hexcolor = "";
		String[] _col = null;
		int[] _col2 = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						this.state = 1;
						Common.WaitFor("complete", ba, this, parent._functions._initialize());
						this.state = 14;
						return;
					case 1:
						this.state = 6;
						// AppDuration is in seconds: 7 gives 7000 ms, and 1 or less falls back to
						// 1000 ms.
						if (BA.ObjectToNumber(parent._settings._get("AppDuration"))>1) { 
							this.state = 3;
						}else {
							this.state = 5;
						}
						break;
					case 3:
						this.state = 6;
						parent._appduration = (int) ((BA.ObjectToNumber(parent._settings._get("AppDuration"))*1000));
						break;
					case 5:
						this.state = 6;
						parent._appduration = (int) (1000);
						break;
					case 6:
						this.state = 9;
						if (parent._functions._offlinemode !=Common.True) { 
							this.state = 8;
						}
						break;
					case 8:
						this.state = 9;
						// The event name updatePlugins maps ticks to _updateplugins_tick; offline
						// mode never creates this timer.
						parent._updatetimer.Initialize(ba,"updatePlugins",(long) (2000));
						break;
					case 9:
						this.state = 10;
						// The TimerNextApp and tickTimer events map to _timernextapp_tick and
						// _ticktimer_tick. The tick timer starts at 5000 ms until ChangeApp sets
						// the app's rate.
						parent._apptimer.Initialize(ba,"TimerNextApp",(long) (parent._appduration));
						parent._ticktimer.Initialize(ba,"tickTimer",(long) (5000));
						_color = BA.ObjectToString(parent._settings._get("TextColor"));
						_hexcolor = "";
						break;
					case 10:
						this.state = 13;
						// an "r,g,b" color is converted to hex
						if (_color.contains(",")) { 
							this.state = 12;
						}
						break;
					case 12:
						this.state = 13;
						// Text in r,g,b form, such as 255,128,0, is parsed through doubles,
						// converted by functions._rgb2hex and saved back, so later starts skip
						// this branch.
						_col = Regex.Split(",",BA.ObjectToString(parent._settings._get("TextColor")));
						_hexcolor = parent._functions._rgb2hex((int)(Double.parseDouble(_col[(int) (0)])),(int)(Double.parseDouble(_col[(int) (1)])),(int)(Double.parseDouble(_col[(int) (2)])));
						parent._settings._put("TextColor",(Object)(_hexcolor));
						// save the new color
						parent._settings._save();
						break;
					case 13:
						this.state = -1;
						// The first three components from hex2rgb become the matrix text colour,
						// used whenever a draw command carries no color.
						_col2 = parent._functions._hex2rgb(BA.ObjectToString(parent._settings._get("TextColor")));
						parent._matrix._textcolor = new int[]{_col2[(int) (0)],_col2[(int) (1)],_col2[(int) (2)]};
						// The plugin loader is initialized only here, after the wait above, with
						// the event prefix plugin, so _plugin_foreignkeyfound receives its
						// warnings. The Apps directory is its source.
						parent._plugin.Initialize(ba,"plugin",File.Combine(File.getDirApp(),"Apps"),"LANNEFEN20");
						parent._matrix._initialize();
						break;
					case 14:
						this.state = 1;
						break;
					default:
						break;
				}
			}
		}
	}
	/**
	 * Removes every entry equal to the name and rewrites apploop.json. Walking from the end keeps
	 * indices valid after RemoveAt: removing A from [A, B, A] checks index 2, then 1, then 0, and
	 * leaves [B].
	 */
	public static String  _deleteapp(String _appname)throws Exception {
		int _a = 0;
		String _result = "";
		JSONParser.JSONGenerator _parser = null;
		for (_a = _applist.getSize()-1; _a >= 0; _a--) {
			if (BA.ObjectToString(_applist.Get((int) (_a))).equals(_appname)) { 
				_applist.RemoveAt((int) (_a));
			}
		}
		_parser = new JSONParser.JSONGenerator();
		_parser.Initialize2(_applist);
		_result = _parser.ToPrettyString((int) (2));
		File.WriteString(File.Combine(File.getDirApp(),"config"),"apploop.json",_result);
		return "";
	}
	/**
	 * Starts the boot display sub, which returns at its first wait.
	 */
	public static void  _displayready() throws Exception{
		ResumableSub_DisplayReady rsub = new ResumableSub_DisplayReady(null);
		rsub.resume(ba, null);
	}
	/**
	 * Does its work only while _firsttime is set. It clears the matrix and sets the volume, plays
	 * the boot animation if enabled, shows OFFLINE or the download-progress icon animation, and
	 * finally launches CheckApps without waiting for it.
	 */
	public static class ResumableSub_DisplayReady extends BA.ResumableSub {
		public ResumableSub_DisplayReady(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		String _anim = "";
		JSONParser _parser = null;
		Map _root = null;
		List _drawlist = null;
		boolean _resp = false;
		Map _icon = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
				try {
					while (true) {
						switch (state) {
							case -1:
								return;
							case 0:
								this.state = 1;
								break;
							case 1:
								this.state = 31;
								if (parent._firsttime) { 
									this.state = 3;
								}
								break;
							case 3:
								this.state = 4;
								// delete generated bitmap
								parent._matrix._clear();
								parent._matrix._volumemp3((int) (BA.ObjectToNumber(parent._settings._get("Volume"))));
								Common.Sleep(ba,this,50);
								this.state = 32;
								return;
							case 4:
								this.state = 20;
								// The BootAnimation setting gates the whole animation block,
								// including the boot.json rename.
								if (BA.ObjectToBoolean(parent._settings._get("BootAnimation"))) { 
									this.state = 6;
								}
								break;
							case 6:
								this.state = 7;
								break;
							case 7:
								this.state = 10;
								// an old boot.json is renamed to bootanimation.json
								if (File.Exists(File.Combine(File.getDirApp(),"config"),"boot.json")) { 
									this.state = 9;
								}
								break;
							case 9:
								this.state = 10;
								parent._functions._renameto(File.Combine(File.getDirApp(),"config"),"boot.json",File.Combine(File.getDirApp(),"config"),"bootanimation.json");
								break;
							case 10:
								this.state = 19;
								if (File.Exists(File.Combine(File.getDirApp(),"config"),"bootanimation.json")) { 
									this.state = 12;
								}
								break;
							case 12:
								this.state = 13;
								// The JSON object's draw list goes to drawing._singedraw after
								// sound 1 starts. A parse error is logged as critical, and boot
								// continues.
								_anim = File.ReadString(File.getDirApp()+"/config","bootanimation.json");
								break;
							case 13:
								this.state = 18;
								this.catchState = 17;
								this.state = 15;
								break;
							case 15:
								this.state = 18;
								this.catchState = 17;
								_parser = new JSONParser();
								_parser.Initialize(_anim);
								_root = new Map();
								_root = _parser.NextObject();
								_drawlist = new List();
								_drawlist.setObject((java.util.List)(_root.Get((Object)("draw"))));
								parent._logger._write("Show Bootanimation");
								parent._matrix._playmp3(1);
								Common.WaitFor("complete", ba, this, parent._drawing._singedraw(_drawlist));
								this.state = 33;
								return;
							case 17:
								this.state = 18;
								this.catchState = 0;
								parent._logger._writecritical("Error while loading bootanimation: "+Common.CRLF+"        "+BA.ObjectToString(Common.LastException(ba)));
								break;
							case 18:
								this.state = 19;
								this.catchState = 0;
								break;
							case 19:
								this.state = 20;
								break;
							case 20:
								this.state = 25;
								if (parent._functions._offlinemode==Common.True) { 
									this.state = 22;
								}else {
									this.state = 24;
								}
								break;
							case 22:
								this.state = 25;
								// Offline: Time.jar is copied from the assets every time, matching
								// the Time-only loop that _checkapp builds in offline mode, and
								// OFFLINE is drawn in green.
								File.Copy(File.getDirAssets(),"Time.jar",File.Combine(File.getDirApp(),"Apps"),"Time.jar");
								parent._matrix._drawtext("OFFLINE",(int) (0),(int) (0),new int[]{(int) (0),(int) (255),(int) (0)},Common.False);
								break;
							case 24:
								this.state = 25;
								// Online: an icon is fetched, and its data frames drive IconTimer
								// every 100 ms, showing progress while CheckApps updates the
								// plugins. updateAll disables that timer when it finishes.
								Common.WaitFor("complete", ba, this, parent._icondownloader._geticonmain((int) (506),"",Common.False));
								this.state = 34;
								return;
							case 25:
								this.state = 30;
								if (parent._verbose) { 
									this.state = 27;
								}
								break;
							case 27:
								this.state = 30;
								parent._logger._write("check Apps");
								break;
							case 30:
								this.state = 31;
								// check for plugins and update settings
								_checkapps();
								break;
							case 31:
								this.state = -1;
								break;
							case 32:
								this.state = 4;
								break;
							case 33:
								this.state = 18;
								_resp = (Boolean) result[0];
								break;
							case 34:
								this.state = 25;
								_icon = (Map) result[0];
								parent._animcount = (int) (0);
								parent._icontimer.Initialize(ba,"IconTimer",(long) (100));
								parent._downloadicon = new List();
								parent._downloadicon.setObject((java.util.List)(_icon.Get((Object)("data"))));
								Common.WaitFor("complete", ba, this, parent._matrix._switchapp(parent.getObject(),"IconTimer_Tick"));
								this.state = 35;
								return;
							case 35:
								this.state = 25;
								_resp = (Boolean) result[0];
								// start animation
								parent._icontimer.setEnabled(Common.True);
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
	/**
	 * Returns the first index whose entry equals the name exactly and records it in _pauseappid.
	 * An unknown name returns 0 and leaves _pauseappid unchanged.
	 */
	public static int  _getidbyname(String _appname)throws Exception {
		int _r = 0;
		final int limit1 = (int) (_applist.getSize()-1);
		for (_r = 0; _r <= limit1; _r++) {
			if (_appname.equals(BA.ObjectToString(_applist.Get(_r)))) { 
				// remember the id of the found app
				_pauseappid = _r;
				return _r;
			}
		}
		return 0;
	}
	/**
	 * Asks the plugin for its infos with a null parameter map. The map initialized first is
	 * replaced by the wrapped result, so callers get whatever the plugin returned.
	 */
	public static Map  _getplugininfos(String _appname)throws Exception {
		Map _infos = null;
		Map _param = null;
		_infos = new Map();
		_infos.Initialize();
		_param = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) Common.Null);
		_infos = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _plugin.RunPlugin(_appname,"infos",_param));
		return _infos;
	}
	/**
	 * Toggles hold. The first call records the active index and stops the app timer; the second
	 * restarts the timer. The returned text describes the new state.
	 */
	public static String  _holdapp() throws Exception{
		if ((_apphold==Common.False)) { 
			// remember the held app
			_holdedappid = _activeapp;
			_apphold = Common.True;
			_apptimer.setEnabled(Common.False);
			return "App hold";
		}
		_apptimer.setEnabled(Common.True);
		_apphold = Common.False;
		return "App released";
	}
	/**
	 * Runs one frame of the boot icon animation and returns a wrapper that completes with true.
	 */
	public static Common.ResumableSubWrapper  _icontimer_tick() throws Exception{
		ResumableSub_IconTimer_Tick rsub = new ResumableSub_IconTimer_Tick(null);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}
	// Shows the next downloaded icon together with the download progress.
	public static class ResumableSub_IconTimer_Tick extends BA.ResumableSub {
		/**
		 * Each tick wraps _animcount past the last frame to 0 and parses that frame's JSON array
		 * into a short array. It draws that array as an 8 by 8 bitmap at 0,0, with
		 * downloaded/total text at x 10, y 1. _animcount always advances, even after a parse
		 * error. With 3 frames, the ticks show frames 0, 1, 2, 0 and so on.
		 */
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
							// One short per JSON value; _drawbmp receives the array together with
							// an 8 by 8 size.
							icondata=new short[bmproot.getSize()];
							break;
						case 10:
							state = 13;
							step36 = 1;
							limit36 = (int) (bmproot.getSize()-1);
							bm = 0;
							state = 17;
							break;
						case 12:
							state = 18;
							icondata[bm]=(short)BA.ObjectToNumber(bmproot.Get(bm));
							break;
						case 13:
							state = 16;
							parent._matrix._clear();
							// Example: the text 3/12 means the progress counter is at 3 while the
							// loop has 12 entries.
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

	/**
	 * Manual next. It refuses while functions._dontproceed, a matrix lock or a switch in progress
	 * says so. Otherwise it clears pause, restarts the app timer countdown and awaits a switch to
	 * the following index.
	 */
	public static void  _nextapp() throws Exception{
		new ResumableSub_nextApp(null).resume(ba, null);
	}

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
						// When _dontproceed is true, the sub ends here with the timers untouched.
						if (parent._functions._dontproceed()) { 
						state = 3;}
						break;
					case 3:
						state = 4;
						return;
					case 4:
						state = 9;
						// The app timer is only touched once CheckApps has started it.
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
						parent._pauseappid = (int) (parent._activeapp+1);
						break;
					case 14:
						state = 17;
						if (parent._apptimerrunning) { 
						state = 16;}
						break;
					case 16:
						state = 17;
						// Disabling and then re-enabling restarts the timer's countdown, so the
						// new app gets a full duration.
						parent._apptimer.setEnabled(true);
						break;
					case 17:
						state = -1;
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

	/**
	 * No effect while the matrix is disconnected or before CheckApps' first run. Pausing stops
	 * every renderer and both timers and clears _savedlist, so the next tick after resuming
	 * redraws. Resuming enables both timers.
	 */
	public static String  _pause(boolean _pause) throws Exception{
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

	/**
	 * Toggles pause. The first call pins ChangeApp to the current index, and the second releases
	 * it; the text reports the new state.
	 */
	public static String  _pauseapp() throws Exception{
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

	/**
	 * Handles the loader's ForeignKeyFound event under the plugin prefix; it only logs two warning
	 * lines that name the plugin.
	 */
	public static String  _plugin_foreignkeyfound(String _plugin) throws Exception{
		_logger._write("Warning");
		_logger._write("App "+_plugin+" is not safe!");
		return "";
	}

	/**
	 * Manual previous. It uses the same guards as nextApp, but the switch runs with _back set, so
	 * disabled apps are skipped backwards. At index 0 it asks for -1, which ChangeApp wraps to the
	 * last app.
	 */
	public static void  _previousapp() throws Exception{
		new ResumableSub_previousApp(null).resume(ba, null);
	}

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
						// Both branches request _activeapp - 1; only the index-0 branch also
						// stores that value, -1, in _pauseappid.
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

/**
 * Creates every module's globals once, main's among them, in a fixed order. A checked exception
 * from any module stops start-up as a RuntimeException.
 */
public static void initializeProcessGlobals() {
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
/**
 * Default values, several of which start-up replaces: _config sets _appduration, apploop.json
 * replaces _applist, and _appstart initializes the collections created here.
 */
public static String _process_globals() throws Exception{
_apptimer = new Timer();
_applist = new List();
_pluginlist = new List();
_activeapp = 0;
_apptimerrunning = false;
_plugin = new ABPlugin();
_ticktimer = new Timer();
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
// Starts at 1, so the first progress text during the boot update reads 1/n.
_downloaded = (int) (1);
_holdedappid = 0;
_sortedapps = new List();
_appsloaded = anywheresoftware.b4a.keywords.Common.False;
_globalappname = "";
// Default matrix size reported to plugins.
_matrixwidth = (int) (32);
_matrixheight = (int) (8);
_animationplayed = false;
_charmap = new Map();
// character code -> glyph width in pixels
_charmap = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)(32),(Object)(3),(Object)(33),(Object)(2),(Object)(34),(Object)(4),(Object)(35),(Object)(4),(Object)(36),(Object)(4),(Object)(37),(Object)(4),(Object)(38),(Object)(4),(Object)(39),(Object)(2),(Object)(40),(Object)(3),(Object)(41),(Object)(3),(Object)(42),(Object)(4),(Object)(43),(Object)(4),(Object)(44),(Object)(3),(Object)(45),(Object)(4),(Object)(46),(Object)(2),(Object)(47),(Object)(4),(Object)(48),(Object)(4),(Object)(49),(Object)(4),(Object)(50),(Object)(4),(Object)(51),(Object)(4),(Object)(52),(Object)(4),(Object)(53),(Object)(4),(Object)(54),(Object)(4),(Object)(55),(Object)(4),(Object)(56),(Object)(4),(Object)(57),(Object)(4),(Object)(58),(Object)(2),(Object)(59),(Object)(3),(Object)(60),(Object)(4),(Object)(61),(Object)(4),(Object)(62),(Object)(4),(Object)(63),(Object)(4),(Object)(64),(Object)(4),(Object)(65),(Object)(4),(Object)(66),(Object)(4),(Object)(67),(Object)(4),(Object)(68),(Object)(4),(Object)(69),(Object)(4),(Object)(70),(Object)(4),(Object)(71),(Object)(4),(Object)(72),(Object)(4),(Object)(73),(Object)(2),(Object)(74),(Object)(4),(Object)(75),(Object)(4),(Object)(76),(Object)(4),(Object)(77),(Object)(6),(Object)(78),(Object)(5),(Object)(79),(Object)(4),(Object)(80),(Object)(4),(Object)(81),(Object)(5),(Object)(82),(Object)(4),(Object)(83),(Object)(4),(Object)(84),(Object)(4),(Object)(85),(Object)(4),(Object)(86),(Object)(4),(Object)(87),(Object)(6),(Object)(88),(Object)(4),(Object)(89),(Object)(4),(Object)(90),(Object)(4),(Object)(91),(Object)(4),(Object)(92),(Object)(4),(Object)(93),(Object)(4),(Object)(94),(Object)(4),(Object)(95),(Object)(4),(Object)(96),(Object)(3),(Object)(97),(Object)(4),(Object)(98),(Object)(4),(Object)(99),(Object)(4),(Object)(100),(Object)(4),(Object)(101),(Object)(4),(Object)(102),(Object)(4),(Object)(103),(Object)(4),(Object)(104),(Object)(4),(Object)(105),(Object)(2),(Object)(106),(Object)(4),(Object)(107),(Object)(4),(Object)(108),(Object)(4),(Object)(109),(Object)(4),(Object)(110),(Object)(4),(Object)(111),(Object)(4),(Object)(112),(Object)(4),(Object)(113),(Object)(4),(Object)(114),(Object)(4),(Object)(115),(Object)(4),(Object)(116),(Object)(4),(Object)(117),(Object)(4),(Object)(118),(Object)(4),(Object)(119),(Object)(4),(Object)(120),(Object)(4),(Object)(121),(Object)(4),(Object)(122),(Object)(4),(Object)(123),(Object)(4),(Object)(124),(Object)(2),(Object)(125),(Object)(4),(Object)(126),(Object)(4),(Object)(161),(Object)(2),(Object)(162),(Object)(4),(Object)(163),(Object)(4),(Object)(164),(Object)(4),(Object)(165),(Object)(4),(Object)(166),(Object)(2),(Object)(167),(Object)(4),(Object)(168),(Object)(4),(Object)(169),(Object)(4),(Object)(170),(Object)(4),(Object)(171),(Object)(3),(Object)(172),(Object)(4),(Object)(173),(Object)(3),(Object)(174),(Object)(4),(Object)(175),(Object)(4),(Object)(176),(Object)(4),(Object)(177),(Object)(4),(Object)(178),(Object)(4),(Object)(179),(Object)(4),(Object)(180),(Object)(3),(Object)(181),(Object)(4),(Object)(182),(Object)(4),(Object)(183),(Object)(4),(Object)(184),(Object)(4),(Object)(185),(Object)(2),(Object)(186),(Object)(4),(Object)(187),(Object)(3),(Object)(188),(Object)(4),(Object)(189),(Object)(4),(Object)(190),(Object)(4),(Object)(191),(Object)(4),(Object)(192),(Object)(4),(Object)(193),(Object)(4),(Object)(194),(Object)(4),(Object)(195),(Object)(4),(Object)(196),(Object)(4),(Object)(197),(Object)(4),(Object)(198),(Object)(4),(Object)(199),(Object)(4),(Object)(200),(Object)(4),(Object)(201),(Object)(4),(Object)(202),(Object)(4),(Object)(203),(Object)(4),(Object)(204),(Object)(4),(Object)(205),(Object)(4),(Object)(206),(Object)(4),(Object)(207),(Object)(4),(Object)(208),(Object)(4),(Object)(209),(Object)(4),(Object)(210),(Object)(4),(Object)(211),(Object)(4),(Object)(212),(Object)(4),(Object)(213),(Object)(4),(Object)(214),(Object)(4),(Object)(215),(Object)(4),(Object)(216),(Object)(4),(Object)(217),(Object)(4),(Object)(218),(Object)(4),(Object)(219),(Object)(4),(Object)(220),(Object)(4),(Object)(221),(Object)(4),(Object)(222),(Object)(4),(Object)(223),(Object)(4),(Object)(224),(Object)(4),(Object)(225),(Object)(4),(Object)(226),(Object)(4),(Object)(227),(Object)(4),(Object)(228),(Object)(4),(Object)(229),(Object)(4),(Object)(230),(Object)(4),(Object)(231),(Object)(4),(Object)(232),(Object)(4),(Object)(233),(Object)(4),(Object)(234),(Object)(4),(Object)(235),(Object)(4),(Object)(236),(Object)(3),(Object)(237),(Object)(3),(Object)(238),(Object)(4),(Object)(239),(Object)(4),(Object)(240),(Object)(4),(Object)(241),(Object)(4),(Object)(242),(Object)(4),(Object)(243),(Object)(4),(Object)(244),(Object)(4),(Object)(245),(Object)(4),(Object)(246),(Object)(4),(Object)(247),(Object)(4),(Object)(248),(Object)(4),(Object)(249),(Object)(4),(Object)(250),(Object)(4),(Object)(251),(Object)(4),(Object)(252),(Object)(4),(Object)(253),(Object)(4),(Object)(254),(Object)(4),(Object)(255),(Object)(4),(Object)(285),(Object)(2),(Object)(338),(Object)(4),(Object)(339),(Object)(4),(Object)(352),(Object)(4),(Object)(353),(Object)(4),(Object)(376),(Object)(4),(Object)(381),(Object)(4),(Object)(382),(Object)(4),(Object)(3748),(Object)(2),(Object)(5024),(Object)(2),(Object)(8226),(Object)(2),(Object)(8230),(Object)(4),(Object)(8364),(Object)(4),(Object)(65533),(Object)(4)});
_trackmonitor = anywheresoftware.b4a.keywords.Common.True;
// Created here and initialized in _appstart.
_tz = new AHTimezone();
_loc = new AHLocale();
return "";
}
/**
 * Prunes the loop in three backward passes and saves it: first apps still needing setup, then apps
 * whose plugin is not loaded, then apps whose infos mark them as games. The game pass runs last,
 * so only surviving entries are queried. Example: [A, B, C] with B unconfigured and C not loaded
 * leaves [A]. Any exception is logged, and the file is not written.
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
// Counting down from the last index to 0 keeps earlier indices valid when RemoveAt shifts later
// entries.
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
if (_pluginfoobjcet.ContainsKey((Object)("isGame"))) { 
if (BA.ObjectToBoolean(_pluginfoobjcet.Get((Object)("isGame")))) { 
_applist.RemoveAt(_i);
 };
 };
 }
};
_json = new JSONParser.JSONGenerator();
_json.Initialize2(_applist);
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"config"),"apploop.json",_json.ToPrettyString((int) (2)));
 } 
       catch (Exception e29) {
			ba.setLastException(e29);
_logger._writecritical("Error while refreshing applist");
anywheresoftware.b4a.keywords.Common.Log("Error while refreshing applist");
 };
return "";
}
/**
 * Rebuilds the loop. _checkapp refills the setup list for each loaded plugin, the loop is pruned
 * and saved, and forced update intervals are recomputed. After the first run, a switch to index 0
 * follows unless functions._dontproceed objects.
 */
public static String  _reloadplugins() throws Exception{
String _plugin = "";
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
if (_firsttime==anywheresoftware.b4a.keywords.Common.False) { 
if (_functions._dontproceed()==anywheresoftware.b4a.keywords.Common.True) { 
if (true) return "";};
// The app timer is turned off, then _pause(false) enables both timers before the switch; the
// switch itself is not awaited.
_apptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_pause(anywheresoftware.b4a.keywords.Common.False);
_changeapp((int) (0),"",anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Restarts the app timer with the base duration, dropping any per-app DisplayTime interval that
 * ChangeApp set.
 */
public static String  _resetapptimer() throws Exception{
_apptimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_apptimer.setInterval(_appduration);
_apptimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
	/**
	 * Recomputes forced update schedules from each loop app's getUpdateInterval. Positive values
	 * are clamped to at least 5 s, so 2 becomes 5, and they count from now, so the first forced
	 * update comes one interval later. A value of 0 or less puts the app in _appswithoutupdate.
	 */
	public static String _setupdatetimers() throws Exception{
String _appname = "";
boolean _checkupdate = false;
int _updateinterval = 0;
int _i1 = 0;
int _i = 0;
_appswithoutupdate.Clear();
_forceupdates.Clear();
_forceupdatetime.Clear();
// Stop all running update timers
{
final BA.IterableList group29 = _timermap.Keys();
final int groupLen29 = group29.getSize()
;int index29 = 0;
;
for (; index29 < groupLen29;index29++){
((Timer)(group29.Get(index29))).setEnabled(false);
 }
};
_timermap.Clear();
{
final int step34 = 1;
final int limit34 = (int) (_applist.getSize()-1);
_i1 = (int) (0) ;
for (;_i1 <= limit34 ;_i1 = _i1 + step34 ) {
_appname = BA.ObjectToString(_applist.Get(_i1));
_checkupdate = false;
// getUpdateInterval is asked with a null parameter map, and the result is truncated to whole
// seconds.
_updateinterval = (int) (BA.ObjectToNumber(_plugin.RunPlugin(_appname,"getUpdateInterval",((Map)(AbsObjectWrapper.ConvertToWrapper(new Map(),(Map.MyMap)(Common.Null)))))));
if (_updateinterval>0) { 
// The update interval is at least 5 seconds
if (_updateinterval<5) { 
_updateinterval = (int) (5);
 };
_logger._write("Set Updateinterval for "+_appname+" to "+BA.NumberToString(_updateinterval)+"s");
_forceupdates.Put((Object)(_appname),(Object)(_updateinterval));
_forceupdatetime.Put((Object)(_appname),(Object)(DateTime.getNow()));
 }else {
{
final int step48 = 1;
final int limit48 = (int) (_applist.getSize()-1);
_i = (int) (0) ;
// Adds the name once for each position where it appears in the loop.
for (;_i <= limit48 ;_i = _i + step48 ) {
if (BA.ObjectToString(_applist.Get(_i)).equals(_appname)) { 
_appswithoutupdate.Add((Object)(_appname));
 };
 }
};
 };
 }
};
return "";
}
/**
 * Sends stop to one plugin, or to every loaded plugin when the name is empty.
 */
public static String  _stoprenderer(String _appname) throws Exception{
String _p = "";
// An empty name stops every plugin
if ((_appname).equals("")) { 
{
final BA.IterableList group2 = _pluginlist;
final int groupLen2 = group2.getSize()
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_p = BA.ObjectToString(group2.Get(index2));
_plugin.RunPlugin(_p,"stop",Common.createMap(new Object[]{(Object)(""),(Object)("")}));
 }
};
 }else {
_plugin.RunPlugin(_appname,"stop",Common.createMap(new Object[]{(Object)(""),(Object)("")}));
 };
return "";
}
/**
 * Runs one render pass and returns a wrapper that completes with true.
 */
public static Common.ResumableSubWrapper  _ticktimer_tick() throws Exception{
ResumableSub_tickTimer_Tick rsub = new ResumableSub_tickTimer_Tick(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
/**
 * Asks the active plugin for its drawing commands and replays them on the matrix. It exits early
 * when a pass is already running or an animation is playing, when the loop is empty, and when the
 * command list is null or empty. With RainbowText off, it also exits when the list equals the last
 * one drawn. Otherwise it saves the list, clears the screen, runs each command by its type and
 * shows the frame once at the end.
 */
public static class ResumableSub_tickTimer_Tick extends BA.ResumableSub {
public ResumableSub_tickTimer_Tick(de.lannefen.main parent) {
this.parent = parent;
}
de.lannefen.main parent;
List _commandlist = null;
Map _item = null;
BA.IterableList group18;
int index18;
int groupLen18;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
// _isticking stays true across the Sleeps below, so a tick arriving during a USB wait returns
// here.
if (parent._isticking || parent._animationplayed) { 
this.state = 3;
;}if (true) break;

case 3:
this.state = 4;
Common.ReturnFromResumableSub(this,true);return;

case 4:
this.state = 9;
if (parent._applist.getSize()==0) { 
this.state = 6;
;}if (true) break;

case 6:
this.state = 9;
Common.ReturnFromResumableSub(this,true);return;

case 9:
this.state = 10;
_commandlist = new List();
// Ask the active app for its drawing commands
_commandlist = (List)(AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(parent._plugin.RunPlugin(parent._globalappname,"tick",((Map)(AbsObjectWrapper.ConvertToWrapper(new Map(),(Map.MyMap)(Common.Null))))))));
if (true) break;

case 10:
this.state = 15;
// A plugin that returns null gives an uninitialized wrapper, so nothing is drawn and the previous
// frame stays.
if (Common.Not(_commandlist.IsInitialized())) { 
this.state = 12;
;}if (true) break;

case 12:
this.state = 15;
Common.ReturnFromResumableSub(this,true);return;

case 15:
this.state = 16;
;
if (true) break;

case 16:
this.state = 21;
if (_commandlist.getSize()==0) { 
this.state = 18;
;}if (true) break;

case 18:
this.state = 21;
Common.ReturnFromResumableSub(this,true);return;

case 21:
this.state = 22;
;
if (true) break;

case 22:
// Unchanged content is only skipped when RainbowText is off
this.state = 29;
if (Common.Not(BA.ObjectToBoolean(parent._settings._get("RainbowText")))) { 
this.state = 24;
;}if (true) break;

case 24:
this.state = 25;
if (true) break;

case 25:
// Compare the new command list to the previous one
this.state = 28;
// compareobject._compare decides whether the two lists are equal; the redraw is skipped only when
// it reports true.
if ((parent._compareobject._compare(_commandlist.getObject(),parent._savedlist.getObject()))) { 
this.state = 27;
;}if (true) break;

case 27:
// The content is the same, no new rendering needed
this.state = 28;
parent._isticking = false;
Common.ReturnFromResumableSub(this,true);return;

case 28:
this.state = 29;
;
 if (true) break;

case 29:
this.state = 30;
// Save the most recent command list
parent._savedlist.Clear();
parent._savedlist.AddAll(_commandlist);
// Clear the screen
parent._matrix._clear();
parent._isticking = true;
 if (true) break;

case 30:
this.state = 121;
_item = new Map();
// Each entry must be a map with a type key. An entry with an unknown type falls through to case
// 120 and is skipped.
group18 = _commandlist;
index18 = 0;
groupLen18 = group18.getSize();
this.state = 122;
if (true) break;

case 32:
this.state = 33;
if (true) break;

case 33:
this.state = 120;
// The types, in order, map to cases 0 to 16. The color key is optional for text, line, rect,
// circle, pixel and fillCircle, which otherwise use the matrix text colour; fill always reads it.
switch (BA.switchObjectToInt(_item.Get("type"),"text","multicolor","line","rect","circle","pixel","bmp","fill","fillCircle","finish","animation","tickRate","sound","stopsound","loopsound","advertisesound","update")) {
case 0: {
this.state = 35;
if (true) break;
}
case 1: {
this.state = 43;
if (true) break;
}
case 2: {
this.state = 45;
if (true) break;
}
case 3: {
this.state = 58;
if (true) break;
}
case 4: {
this.state = 71;
if (true) break;
}
case 5: {
this.state = 79;
if (true) break;
}
case 6: {
this.state = 87;
if (true) break;
}
case 7: {
this.state = 95;
if (true) break;
}
case 8: {
this.state = 97;
if (true) break;
}
case 9: {
this.state = 105;
if (true) break;
}
case 10: {
this.state = 107;
if (true) break;
}
case 11: {
this.state = 109;
if (true) break;
}
case 12: {
this.state = 111;
if (true) break;
}
case 13: {
this.state = 113;
if (true) break;
}
case 14: {
this.state = 115;
if (true) break;
}
case 15: {
this.state = 117;
if (true) break;
}
case 16: {
this.state = 119;
if (true) break;
}
}
if (true) break;

case 35:
this.state = 36;
if (true) break;

case 36:
this.state = 41;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 38;
}else {
this.state = 40;
}if (true) break;

case 38:
this.state = 41;
// color must be an int array; the final false selects single-colour text.
parent._matrix._drawtext(BA.ObjectToString(_item.Get((Object)("text"))),(int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int[])(_item.Get((Object)("color"))),false);
 if (true) break;

case 40:
this.state = 41;
parent._matrix._drawtext(BA.ObjectToString(_item.Get((Object)("text"))),(int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),parent._matrix._textcolor,false);
 if (true) break;

case 41:
this.state = 120;
;
 if (true) break;

case 43:
// Multicolor text
this.state = 120;
// Multicolor text comes from the data key and is drawn with a null colour and the flag set to
// true.
parent._matrix._drawtext(BA.ObjectToString(_item.Get((Object)("data"))),(int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int[])(Common.Null),true);
 if (true) break;

case 45:
this.state = 46;
if (true) break;

case 46:
this.state = 51;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 48;
}else {
this.state = 50;
}if (true) break;

case 48:
this.state = 51;
parent._matrix._drawline((int)(BA.ObjectToNumber(_item.Get((Object)("x0")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y0")))),(int)(BA.ObjectToNumber(_item.Get((Object)("x1")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y1")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 50:
this.state = 51;
parent._matrix._drawline((int)(BA.ObjectToNumber(_item.Get((Object)("x0")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y0")))),(int)(BA.ObjectToNumber(_item.Get((Object)("x1")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y1")))),parent._matrix._textcolor);
 if (true) break;

case 51:
this.state = 56;
// On a USB-connected matrix, a 5 ms Sleep follows each line and each rect, and a 20 ms Sleep
// follows each bitmap; circles, pixels and fills get none.
if (parent._matrix._usb) { 
this.state = 53;
;}if (true) break;

case 53:
this.state = 56;
Common.Sleep(ba,this,(int) (5));
this.state = 124;
return;
case 124:
this.state = 56;
;
 if (true) break;

case 56:
this.state = 120;
;
 if (true) break;

case 58:
this.state = 59;
if (true) break;

case 59:
this.state = 64;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 61;
}else {
this.state = 63;
}if (true) break;

case 61:
this.state = 64;
parent._matrix._drawrect((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("w")))),(int)(BA.ObjectToNumber(_item.Get((Object)("h")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 63:
this.state = 64;
parent._matrix._drawrect((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("w")))),(int)(BA.ObjectToNumber(_item.Get((Object)("h")))),parent._matrix._textcolor);
 if (true) break;

case 64:
this.state = 69;
if (parent._matrix._usb) { 
this.state = 66;
;}if (true) break;

case 66:
this.state = 69;
Common.Sleep(ba,this,(int) (5));
this.state = 125;
return;
case 125:
this.state = 69;
;
 if (true) break;

case 69:
this.state = 120;
;
 if (true) break;

case 71:
this.state = 72;
if (true) break;

case 72:
this.state = 77;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 74;
}else {
this.state = 76;
}if (true) break;

case 74:
this.state = 77;
parent._matrix._drawcircle((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("r")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 76:
this.state = 77;
parent._matrix._drawcircle((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("r")))),parent._matrix._textcolor);
 if (true) break;

case 77:
this.state = 120;
;
 if (true) break;

case 79:
this.state = 80;
if (true) break;

case 80:
this.state = 85;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 82;
}else {
this.state = 84;
}if (true) break;

case 82:
this.state = 85;
parent._matrix._drawpixel((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 84:
this.state = 85;
parent._matrix._drawpixel((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),parent._matrix._textcolor);
 if (true) break;

case 85:
this.state = 120;
;
 if (true) break;

case 87:
this.state = 88;
// bmp must be a short array, with its width and height given as separate keys.
parent._matrix._drawbmp((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(short[])(_item.Get((Object)("bmp"))),(int)(BA.ObjectToNumber(_item.Get((Object)("width")))),(int)(BA.ObjectToNumber(_item.Get((Object)("height")))));
if (true) break;

case 88:
this.state = 93;
if (parent._matrix._usb) { 
this.state = 90;
;}if (true) break;

case 90:
// Wait until the image is loaded to the screen
this.state = 93;
Common.Sleep(ba,this,(int) (20));
this.state = 126;
return;
case 126:
this.state = 93;
;
 if (true) break;

case 93:
this.state = 120;
;
 if (true) break;

case 95:
this.state = 120;
parent._matrix._fill((int[])(_item.Get((Object)("color"))));
 if (true) break;

case 97:
this.state = 98;
if (true) break;

case 98:
this.state = 103;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 100;
}else {
this.state = 102;
}if (true) break;

case 100:
this.state = 103;
parent._matrix._fillcircle((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("r")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 102:
this.state = 103;
parent._matrix._fillcircle((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("r")))),parent._matrix._textcolor);
 if (true) break;

case 103:
this.state = 120;
;
 if (true) break;

case 105:
// The app is finished: switch to the next one
this.state = 120;
// finish ends the app: the game flag is cleared, the tick timer stops, the next app is requested
// without waiting and the app timer is re-enabled. The remaining commands and the final show still
// run in this pass.
parent._functions._gameactive = false;
parent._ticktimer.setEnabled(false);
parent._changeapp((int) (parent._activeapp+1),"",false);
parent._apptimer.setEnabled(true);
 if (true) break;

case 107:
this.state = 120;
// animation stops both timers, asks icondownloader for the animation with the given ID, and sets
// _animationplayed, so later ticks return early until ChangeApp clears it.
parent._apptimer.setEnabled(false);
parent._ticktimer.setEnabled(false);
parent._icondownloader._getanimation(BA.ObjectToString(_item.Get((Object)("ID"))),(int) (0),100);
parent._matrix._stopupdim = true;
parent._animationplayed = true;
 if (true) break;

case 109:
this.state = 120;
// tickRate goes straight to _changetick, so unlike ChangeApp there is no 40 ms floor here, though
// a value of 65 still maps to ScrollSpeed.
parent._changetick((int)(BA.ObjectToNumber(_item.Get((Object)("tickRate")))));
 if (true) break;

case 111:
this.state = 120;
// file is a track number; loopsound plays it once and then sets it to loop.
parent._matrix._playmp3((int)(BA.ObjectToNumber(_item.Get((Object)("file")))));
 if (true) break;

case 113:
this.state = 120;
parent._matrix._mp3stop();
 if (true) break;

case 115:
this.state = 120;
parent._matrix._playmp3((int)(BA.ObjectToNumber(_item.Get((Object)("file")))));
parent._matrix._loopmp3((int)(BA.ObjectToNumber(_item.Get((Object)("file")))));
 if (true) break;

case 117:
this.state = 120;
parent._matrix._advertisemp3((int)(BA.ObjectToNumber(_item.Get((Object)("file")))));
 if (true) break;

case 119:
// Trigger an update of the active app
this.state = 120;
// update re-sends settings to the active plugin and starts its update without waiting.
parent._updatesingleplugin(parent._globalappname);
 if (true) break;

case 120:
this.state = 123;
;
 if (true) break;

case 121:
this.state = -1;
;
// The frame is shown once after all commands, then the pass is marked finished.
parent._matrix._show();
parent._isticking = false;
Common.ReturnFromResumableSub(this,true);return;

case 122:
this.state = 121;
if (index18 < groupLen18) {
this.state = 32;
_item = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(),(Map.MyMap)(group18.Get(index18))));
}if (true) break;

case 123:
this.state = 122;
index18++;
if (true) break;

            }
        }
    }
}
/**
 * App timer handler; it starts the sub without returning a wrapper.
 */
public static void  _timernextapp_tick() throws Exception{
ResumableSub_TimerNextApp_Tick rsub = new ResumableSub_TimerNextApp_Tick(null);
rsub.resume(ba, null);
}
/**
 * Without hold, the tick awaits a switch to the next index. ChangeApp disables this timer during
 * the switch and re-enables it with the new app's interval, unless that app asks to hold.
 */
public static class ResumableSub_TimerNextApp_Tick extends BA.ResumableSub {
public ResumableSub_TimerNextApp_Tick(de.lannefen.main parent) {
this.parent = parent;
}
de.lannefen.main parent;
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
// While an app is held the app timer stops
this.state = 4;
if (parent._apphold) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
parent._apptimer.setEnabled(false);
if (true) return;
if (true) break;

case 4:
this.state = -1;
;
Common.WaitFor("complete", ba, this, parent._changeapp((int) (parent._activeapp+1),"",false));
this.state = 5;
return;
case 5:
this.state = -1;
_success = (Boolean) result[0];
;
 if (true) break;

            }
        }
    }
}
    /**
     * Starts a full update. With ignoreForced true it also updates apps that have their own forced
     * interval. It returns a wrapper that completes with true.
     */
    public static Common.ResumableSubWrapper _updateall(boolean ignoreForced) throws Exception {
        ResumableSub_updateAll wrapper = new ResumableSub_updateAll(null, ignoreForced);
        wrapper.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), wrapper);
    }

    /*
     * Updates every installed app: refreshes OAuth tokens, runs the downloads the
     * plugin asks for, passes the responses back and fetches the app icons.
     */
    public static class ResumableSub_updateAll extends BA.ResumableSub {
        /**
         * parent is null as elsewhere; the fields below hold the loop variables and the
         * per-download state kept across waits.
         */
        main parent;
        boolean _ignoreforced;

        public ResumableSub_updateAll(main parent, boolean ignoreForced) {
            this.parent = parent;
            this._ignoreforced = ignoreForced;
        }

        List _allsingelapps = null;
        String _app = "";
        Map _infos = null;
        String _token = "";
        int _downloadcount = 0;
        int _i = 0;
        Map _params = null;
        Map _download = null;
        httpjob _j = null;
        Map _header = null;
        String _headerkey = "";
        String _url = "";
        String _res = "";
        Map _result = null;
        Map _icon = null;
        List _iconlist = null;
        Map _newiconlist = null;
        Object _ico = null;
        BA.IterableList group10;
        int index10;
        int groupLen10;
        int step34;
        int limit34;
        BA.IterableList group68;
        int index68;
        int groupLen68;
        BA.IterableList group82;
        int index82;
        int groupLen82;
        BA.IterableList group117;
        int index117;
        int groupLen117;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 4;
                                // In offline mode the sub completes with true at once, without
                                // touching the flags or timestamps.
                                if (functions._offlinemode) {
                                    state = 3;
                                }
                                continue;
                            case 3:
                                state = 4;
                                Common.ReturnFromResumableSub(this, true);
                                return;
                            case 4:
                                state = 5;
                                // The timestamp is taken at the start, so the next periodic run is
                                // measured from when this one began.
                                _lastupdateall = DateTime.getNow();
                                _isallupdating = true;
                                continue;
                            case 5:
                                state = 10;
                                if (_verbose) {
                                    state = 7;
                                }
                                continue;
                            case 7:
                                state = 10;
                                logger._write("Updating all Apps...");
                                continue;
                            case 10:
                                state = 11;
                                // Iterates over a new list holding the current plugin names, so
                                // changes to _pluginlist during the waits below do not alter this
                                // pass.
                                _allsingelapps = new List();
                                _allsingelapps.Initialize();
                                _allsingelapps.AddAll(_pluginlist);
                                continue;
                            case 11:
                                // For Each app In allSingelApps
                                group10 = _allsingelapps;
                                index10 = 0;
                                groupLen10 = group10.getSize();
                                state = 143;
                                continue;
                            case 13:
                                state = 14;
                                _infos = new Map();
                                _infos = _getplugininfos(_app);
                                continue;
                            case 14:
                                state = 21;
                                if (_infos.ContainsKey("oauth")) {
                                    state = 16;
                                }
                                continue;
                            case 16:
                                state = 17;
                                continue;
                            case 17:
                                state = 20;
                                // With oauth true, the token is awaited and passed to the plugin
                                // through setToken before its infos are read again.
                                if (BA.ObjectToBoolean(_infos.Get("oauth"))) {
                                    state = 19;
                                }
                                continue;
                            case 19:
                                state = 20;
                                Common.WaitFor("complete", ba, this, oauthhelper._gettoken(_app));
                                state = 145;
                                return;
                            case 20:
                                state = 21;
                                continue;
                            case 21:
                                state = 22;
                                _infos = new Map();
                                _infos = _getplugininfos(_app);
                                continue;
                            case 22:
                                state = 25;
                                // Unconfigured apps are skipped before the try block and do not
                                // advance _downloaded.
                                if (Common.Not(BA.ObjectToBoolean(_infos.Get("isconfigured")))) {
                                    state = 24;
                                }
                                continue;
                            case 24:
                                // not configured: continue with the next app
                                state = 144;
                                continue;
                            case 25:
                                state = 34;
                                // An app with a forced interval is skipped only after the first
                                // full update and only when ignoreForced is false. The boot call
                                // from CheckApps passes true, so such apps are updated then too.
                                if (_forceupdates.ContainsKey(_app)) {
                                    if (!_firsttimeupdate && Common.Not(_ignoreforced)) {
                                        state = 27;
                                    }
                                }
                                continue;
                            case 27:
                                state = 28;
                                continue;
                            case 28:
                                state = 33;
                                if (_verbose) {
                                    state = 30;
                                }
                                continue;
                            case 30:
                                state = 33;
                                logger._write(_app + " is already updating forced. Ignore");
                                continue;
                            case 33:
                                // already updating forced: continue with the next app
                                state = 144;
                                continue;
                            case 34:
                                // Try
                                catchState = 124;
                                state = 36;
                                continue;
                            case 36:
                                state = 37;
                                catchState = 124;
                                continue;
                            case 37:
                                state = 40;
                                if (_app.equals(_globalappname)) {
                                    state = 39;
                                }
                                continue;
                            case 39:
                                state = 40;
                                continue;
                            case 40:
                                state = 41;
                                // downloadCount tells how many jobs to run; a value of 0 or less
                                // skips straight to the icon step.
                                _downloadcount = (int) BA.ObjectToNumber(_plugin.RunPlugin(_app, "downloadCount",
                                        (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) Common.Null)));
                                continue;
                            case 41:
                                state = 44;
                                if (_downloadcount > 0) {
                                    state = 43;
                                }
                                continue;
                            case 43:
                                state = 44;
                                logger._write("Updating " + _app.trim());
                                continue;
                            case 44:
                                state = 111;
                                if (_downloadcount > 0) {
                                    state = 46;
                                }
                                continue;
                            case 46:
                                state = 47;
                                continue;
                            case 47:
                                // For i = 1 To downloadCount
                                step34 = 1;
                                limit34 = _downloadcount;
                                _i = 1;
                                state = 146;
                                continue;
                            case 49:
                                state = 50;
                                _params = new Map();
                                _params.Initialize();
                                _params.Put("jobNr", _i);
                                _download = new Map();
                                // startDownload returns the job description. With a type key, it
                                // names the HTTP method and carries Link plus Text, Data,
                                // NameValues and Files, Dir and FileName, or Parameters. Without a
                                // type key, URL and Header describe a plain download.
                                _download = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _plugin.RunPlugin(_app, "startDownload", _params));
                                continue;
                            case 50:
                                state = 99;
                                if (_download.ContainsKey("type")) {
                                    state = 52;
                                    continue;
                                }
                                state = 88;
                                continue;
                            case 52:
                                state = 53;
                                _j = new httpjob();
                                _j._initialize(ba, _app, main.getObject());
                                continue;
                            case 53:
                                state = 76;
                                // The type names map, in order, to the httpjob calls in cases 55
                                // to 75.
                                switch (BA.switchObjectToInt(_download.Get("type"), "PostString", "PostBytes",
                                        "PutString", "PutBytes", "PatchString", "PatchBytes", "Head", "PostMultipart",
                                        "PostFile", "Download", "Download2")) {
                                    case 0:
                                        state = 55;
                                        continue;
                                    case 1:
                                        state = 57;
                                        continue;
                                    case 2:
                                        state = 59;
                                        continue;
                                    case 3:
                                        state = 61;
                                        continue;
                                    case 4:
                                        state = 63;
                                        continue;
                                    case 5:
                                        state = 65;
                                        continue;
                                    case 6:
                                        state = 67;
                                        continue;
                                    case 7:
                                        state = 69;
                                        continue;
                                    case 8:
                                        state = 71;
                                        continue;
                                    case 9:
                                        state = 73;
                                        continue;
                                    case 10:
                                        state = 75;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 55:
                                state = 76;
                                _j._poststring(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Text")));
                                continue;
                            case 57:
                                state = 76;
                                _j._postbytes(BA.ObjectToString(_download.Get("Link")),
                                        (byte[]) _download.Get("Data"));
                                continue;
                            case 59:
                                state = 76;
                                _j._putstring(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Text")));
                                continue;
                            case 61:
                                state = 76;
                                _j._putbytes(BA.ObjectToString(_download.Get("Link")),
                                        (byte[]) _download.Get("Data"));
                                continue;
                            case 63:
                                state = 76;
                                _j._patchstring(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Text")));
                                continue;
                            case 65:
                                state = 76;
                                _j._patchbytes(BA.ObjectToString(_download.Get("Link")),
                                        (byte[]) _download.Get("Data"));
                                continue;
                            case 67:
                                state = 76;
                                _j._head(BA.ObjectToString(_download.Get("Link")));
                                continue;
                            case 69:
                                state = 76;
                                _j._postmultipart(BA.ObjectToString(_download.Get("Link")),
                                        (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                                (Map.MyMap) _download.Get("NameValues")),
                                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                                                (java.util.List) _download.Get("Files")));
                                continue;
                            case 71:
                                state = 76;
                                _j._postfile(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Dir")),
                                        BA.ObjectToString(_download.Get("FileName")));
                                continue;
                            case 73:
                                state = 76;
                                _j._download(BA.ObjectToString(_download.Get("Link")));
                                continue;
                            case 75:
                                state = 76;
                                _j._download2(BA.ObjectToString(_download.Get("Link")),
                                        (String[]) _download.Get("Parameters"));
                                continue;
                            case 76:
                                state = 83;
                                // Headers and the content type are set on the request after the
                                // method call; as usual with HttpJob, the request already exists
                                // then and is submitted afterwards.
                                if (_download.ContainsKey("Header")) {
                                    state = 78;
                                }
                                continue;
                            case 78:
                                state = 79;
                                _header = new Map();
                                _header = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _download.Get("Header"));
                                continue;
                            case 79:
                                // For Each headerkey In header.Keys
                                group68 = _header.Keys();
                                index68 = 0;
                                groupLen68 = group68.getSize();
                                state = 148;
                                continue;
                            case 81:
                                state = 149;
                                _j._getrequest().SetHeader(_headerkey, BA.ObjectToString(_header.Get(_headerkey)));
                                continue;
                            case 82:
                                state = 83;
                                continue;
                            case 83:
                                state = 86;
                                if (_download.ContainsKey("ContentType")) {
                                    state = 85;
                                }
                                continue;
                            case 85:
                                state = 86;
                                _j._getrequest().SetContentType(BA.ObjectToString(_download.Get("ContentType")));
                                continue;
                            case 86:
                                state = 99;
                                continue;
                            case 88:
                                state = 89;
                                // Plain download path: a new job downloads URL, and each Header
                                // entry is set on its request.
                                _url = BA.ObjectToString(_download.Get("URL"));
                                _header = new Map();
                                _header = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _download.Get("Header"));
                                continue;
                            case 89:
                                state = 98;
                                if (_header.getSize() > 0) {
                                    state = 91;
                                    continue;
                                }
                                state = 97;
                                continue;
                            case 91:
                                state = 92;
                                _j = new httpjob();
                                _j._initialize(ba, _app, main.getObject());
                                _j._download(_url);
                                continue;
                            case 92:
                                // For Each headerkey In header.Keys
                                group82 = _header.Keys();
                                index82 = 0;
                                groupLen82 = group82.getSize();
                                state = 150;
                                continue;
                            case 94:
                                state = 151;
                                _j._getrequest().SetHeader(_headerkey, BA.ObjectToString(_header.Get(_headerkey)));
                                continue;
                            case 95:
                                state = 98;
                                continue;
                            case 97:
                                state = 98;
                                _j = new httpjob();
                                _j._initialize(ba, _app, main.getObject());
                                _j._download(_url);
                                continue;
                            case 98:
                                state = 99;
                                continue;
                            case 99:
                                // Wait For (j) JobDone(j As HttpJob)
                                Common.WaitFor("jobdone", ba, this, _j);
                                state = 152;
                                return;
                            case 100:
                                state = 109;
                                if (_j._success) {
                                    state = 102;
                                    continue;
                                }
                                state = 108;
                                continue;
                            case 102:
                                state = 103;
                                _res = _j._getstring();
                                continue;
                            case 103:
                                state = 106;
                                if (_verbose) {
                                    state = 105;
                                }
                                continue;
                            case 105:
                                state = 106;
                                // The verbose log shows at most the first 400 characters: a
                                // 1000-character response logs 400, and a 50-character one logs
                                // all 50.
                                logger._write("Response for " + _app + " :" + "\n"
                                        + _res.substring(0, (int) Common.Min(_res.length(), 400)));
                                continue;
                            case 106:
                                state = 109;
                                // On success the plugin gets the text and the input stream. On
                                // failure it gets only success false, and the error is logged.
                                _params.Put("response", _res);
                                _params.Put("InputStream", _j._getinputstream().getObject());
                                continue;
                            case 108:
                                state = 109;
                                logger._write("Error while downloading data " + BA.NumberToString(_i) + "  for " + _app);
                                logger._write(_j._errormessage);
                                continue;
                            case 109:
                                state = 147;
                                // httpResponse is called in both cases, then the job is released.
                                _plugin.RunPlugin(_app, "httpResponse", _params);
                                _j._release();
                                continue;
                            case 110:
                                state = 111;
                                continue;
                            case 111:
                                state = 112;
                                // After the jobs, getIcon may return icon, a single id, and
                                // iconList, several ids. Each is fetched through icondownloader
                                // and handed back with the icon and iconList calls.
                                _result = new Map();
                                _result = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _plugin.RunPlugin(_app, "getIcon",
                                                (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                                        (Map.MyMap) Common.Null)));
                                continue;
                            case 112:
                                state = 115;
                                if (_result.ContainsKey("icon")) {
                                    state = 114;
                                }
                                continue;
                            case 114:
                                state = 115;
                                Common.WaitFor("complete", ba, this,
                                        icondownloader._geticonmain(_result.Get("icon"), _app, false));
                                state = 153;
                                return;
                            case 115:
                                state = 122;
                                if (_result.ContainsKey("iconList")) {
                                    state = 117;
                                }
                                continue;
                            case 117:
                                state = 118;
                                _iconlist = new List();
                                _iconlist = (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                                        (java.util.List) _result.Get("iconList"));
                                // Maps each requested id to its fetched icon map, in list order.
                                _newiconlist = new Map();
                                _newiconlist.Initialize();
                                continue;
                            case 118:
                                // For Each ico In iconlist
                                group117 = _iconlist;
                                index117 = 0;
                                groupLen117 = group117.getSize();
                                state = 154;
                                continue;
                            case 120:
                                state = 155;
                                Common.WaitFor("complete", ba, this, icondownloader._geticonmain(_ico, _app, false));
                                state = 156;
                                return;
                            case 121:
                                state = 122;
                                _plugin.RunPlugin(_app, "iconList", _newiconlist);
                                continue;
                            case 122:
                                state = 129;
                                continue;
                            case 124:
                                // Catch
                                state = 125;
                                catchState = 0;
                                continue;
                            case 125:
                                state = 128;
                                if (_verbose) {
                                    state = 127;
                                }
                                continue;
                            case 127:
                                state = 128;
                                logger._writecritical("Update all error: :\n        "
                                        + BA.ObjectToString(Common.LastException(ba)));
                                continue;
                            case 128:
                                state = 129;
                                continue;
                            case 129:
                                state = 130;
                                catchState = 0;
                                // Counts each processed configured app for the boot progress text,
                                // whether it succeeded or hit a caught error.
                                _downloaded++;
                                continue;
                            case 130:
                                state = 135;
                                if (_verbose && _downloadcount > 0) {
                                    state = 132;
                                }
                                continue;
                            case 132:
                                state = 135;
                                logger._write("--->" + _app + " update complete");
                                continue;
                            case 135:
                                state = 144;
                                continue;
                            case 136:
                                state = 137;
                                // End of the pass: progress resets, the boot icon animation stops,
                                // and forced-interval skipping takes effect from now on.
                                // _updateplugins_tick may now start the next pass.
                                _downloaded = 0;
                                _icontimer.setEnabled(false);
                                _firsttimeupdate = false;
                                _isallupdating = false;
                                continue;
                            case 137:
                                state = 142;
                                if (_verbose) {
                                    state = 139;
                                }
                                continue;
                            case 139:
                                state = 142;
                                logger._write("All Updates complete");
                                continue;
                            case 142:
                                state = -1;
                                Common.ReturnFromResumableSub(this, true);
                                return;
                            case 143:
                                state = 136;
                                if (index10 < groupLen10) {
                                    state = 13;
                                    _app = BA.ObjectToString(group10.Get(index10));
                                }
                                continue;
                            case 144:
                                state = 143;
                                index10++;
                                continue;
                            case 145:
                                state = 20;
                                _token = (String) result[0];
                                _plugin.RunPlugin(_app, "setToken", Common.createMap(new Object[]{"token", _token}));
                                continue;
                            case 146:
                                state = 110;
                                if (step34 > 0 && _i <= limit34 || step34 < 0 && _i >= limit34) {
                                    state = 49;
                                }
                                continue;
                            case 147:
                                state = 146;
                                _i = _i + step34;
                                continue;
                            case 148:
                                state = 82;
                                if (index68 < groupLen68) {
                                    state = 81;
                                    _headerkey = BA.ObjectToString(group68.Get(index68));
                                }
                                continue;
                            case 149:
                                state = 148;
                                index68++;
                                continue;
                            case 150:
                                state = 95;
                                if (index82 < groupLen82) {
                                    state = 94;
                                    _headerkey = BA.ObjectToString(group82.Get(index82));
                                }
                                continue;
                            case 151:
                                state = 150;
                                index82++;
                                continue;
                            case 152:
                                state = 100;
                                _j = (httpjob) result[0];
                                _params.Put("success", _j._success);
                                continue;
                            case 153:
                                state = 115;
                                _icon = (Map) result[0];
                                _plugin.RunPlugin(_app, "icon", _icon);
                                continue;
                            case 154:
                                state = 121;
                                if (index117 < groupLen117) {
                                    state = 120;
                                    _ico = group117.Get(index117);
                                }
                                continue;
                            case 155:
                                state = 154;
                                index117++;
                                continue;
                            case 156:
                                state = 155;
                                _icon = (Map) result[0];
                                _newiconlist.Put(_ico, _icon.getObject());
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    public static void _jobdone(httpjob job) throws Exception {
    }
    /*
     * Runs all download jobs of one plugin, hands the responses back to it and
     * then fetches its icon and icon list.
     */
    public static Common.ResumableSubWrapper _updatebyname(String _app, boolean _hide) throws Exception {
        // Starts the update at once and returns a wrapper that completes with true; _hide
        // suppresses the Updating line and the response log.
        ResumableSub_updateByName rsub = new ResumableSub_updateByName(null, _app, _hide);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(
                new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * Updates one plugin whether or not it is configured and regardless of forced intervals,
     * restarting its forced-interval clock first. The steps are: the OAuth token; downloadCount
     * jobs, run one at a time, with responses passed back through httpResponse; then icon and
     * iconList. A hidden plugin keeps the logs quiet and passes its hidden flag to icondownloader.
     */
    public static class ResumableSub_updateByName extends BA.ResumableSub {
        public ResumableSub_updateByName(de.lannefen.main parent, String _app, boolean _hide) {
            this.parent = parent;
            this._app = _app;
            this._hide = _hide;
        }

        de.lannefen.main parent;
        String _app;
        boolean _hide;
        anywheresoftware.b4a.objects.collections.Map _infos = null;
        String _token = "";
        boolean _hidden = false;
        int _downloadcount = 0;
        int _i = 0;
        anywheresoftware.b4a.objects.collections.Map _params = null;
        anywheresoftware.b4a.objects.collections.Map _download = null;
        de.lannefen.httpjob _j = null;
        anywheresoftware.b4a.objects.collections.Map _header = null;
        String _headerkey = "";
        String _url = "";
        String _res = "";
        anywheresoftware.b4a.objects.collections.Map _result = null;
        anywheresoftware.b4a.objects.collections.Map _icon = null;
        anywheresoftware.b4a.objects.collections.List _iconlist = null;
        anywheresoftware.b4a.objects.collections.Map _newiconlist = null;
        Object _ico = null;

        // Loop cursors of the job loop and the three for-each loops.
        int step23;
        int limit23;
        BA.IterableList group57;
        int index57;
        int groupLen57;
        BA.IterableList group71;
        int index71;
        int groupLen71;
        BA.IterableList group105;
        int index105;
        int groupLen105;

        @Override
        public void resume(final BA ba1, final Object[] result) throws Exception {
            while (true)
                switch (state) {
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1: {
                        this.state = 4;
                        if (functions._offlinemode) {
                            this.state = 3;
                        }
                        break;
                    }
                    case 3: {
                        this.state = 4;
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    }
                    case 4: {
                        this.state = 5;
                        // Restarts this app's forced schedule, so UpdateForceApp waits a full
                        // interval after this update.
                        _forceupdatetime.Put(_app, DateTime.getNow());
                        _infos = new anywheresoftware.b4a.objects.collections.Map();
                        _infos = main._getplugininfos(_app);
                        break;
                    }
                    case 5: {
                        this.state = 12;
                        if (_infos.ContainsKey("oauth")) {
                            this.state = 7;
                        }
                        break;
                    }
                    case 7: {
                        this.state = 8;
                        break;
                    }
                    case 8: {
                        this.state = 11;
                        if (BA.ObjectToBoolean(_infos.Get("oauth"))) {
                            this.state = 10;
                        }
                        break;
                    }
                    case 10: {
                        this.state = 11;
                        Common.WaitFor("complete", ba1, this, oauthhelper._gettoken(_app));
                        this.state = 111;
                        return;
                    }
                    case 111: {
                        this.state = 11;
                        _token = (String) result[0];
                        _plugin.RunPlugin(_app, "setToken", Common.createMap(new Object[]{"token", _token}));
                        break;
                    }
                    case 11: {
                        this.state = 12;
                        break;
                    }
                    case 12: {
                        this.state = 13;
                        _hidden = false;
                        break;
                    }
                    case 13: {
                        this.state = 22;
                        if (_infos.ContainsKey("hidden")) {
                            this.state = 15;
                        }
                        break;
                    }
                    case 15: {
                        this.state = 16;
                        break;
                    }
                    case 16: {
                        this.state = 21;
                        // hidden false logs force update, and any other hidden value marks the app
                        // hidden. Without a hidden key, _hidden stays false and nothing is logged.
                        if (_infos.Get("hidden").equals((Object) false)) {
                            this.state = 18;
                        } else {
                            this.state = 20;
                        }
                        break;
                    }
                    case 18: {
                        this.state = 21;
                        logger._write("force update " + _app);
                        break;
                    }
                    case 20: {
                        this.state = 21;
                        _hidden = true;
                        break;
                    }
                    case 21: {
                        this.state = 22;
                        break;
                    }
                    case 22: {
                        this.state = 23;
                        _downloadcount = (int) (BA.ObjectToNumber(
                                _plugin.RunPlugin(_app, "downloadCount",
                                        (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) Common.Null))));
                        break;
                    }
                    case 23: {
                        this.state = 102;
                        // With no jobs, the sub goes straight to the icon step.
                        if (_downloadcount > 0) {
                            this.state = 25;
                        }
                        break;
                    }
                    case 25: {
                        this.state = 26;
                        break;
                    }
                    case 26: {
                        this.state = 31;
                        if (Common.Not(_hide)) {
                            this.state = 28;
                        }
                        break;
                    }
                    case 28: {
                        this.state = 31;
                        logger._write("Updating " + _app);
                        break;
                    }
                    case 31: {
                        this.state = 32;
                        break;
                    }
                    case 32: {
                        this.state = 101;
                        step23 = 1;
                        limit23 = _downloadcount;
                        _i = 1;
                        this.state = 112;
                        break;
                    }
                    case 34: {
                        this.state = 35;
                        _params = new anywheresoftware.b4a.objects.collections.Map();
                        _params.Initialize();
                        _params.Put("jobNr", _i);
                        _download = new anywheresoftware.b4a.objects.collections.Map();
                        _download = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) (_plugin.RunPlugin(
                                                _app,
                                                "startDownload", _params)));
                        break;
                    }
                    case 35: {
                        this.state = 84;
                        // Same job dispatch as updateAll: a type key chooses the HTTP method;
                        // otherwise URL and Header describe a plain download.
                        if (_download.ContainsKey("type")) {
                            this.state = 37;
                        } else {
                            this.state = 73;
                        }
                        break;
                    }
                    case 37: {
                        this.state = 38;
                        _j = new de.lannefen.httpjob();
                        _j._initialize(ba1, _app, main.getObject());
                        break;
                    }
                    case 38: {
                        this.state = 61;
                        switch (BA.switchObjectToInt(_download.Get("type"), "PostString", "PostBytes", "PutString",
                                "PutBytes", "PatchString", "PatchBytes", "Head", "PostMultipart", "PostFile",
                                "Download", "Download2")) {
                            case 0:
                                this.state = 40;
                                break;
                            case 1:
                                this.state = 42;
                                break;
                            case 2:
                                this.state = 44;
                                break;
                            case 3:
                                this.state = 46;
                                break;
                            case 4:
                                this.state = 48;
                                break;
                            case 5:
                                this.state = 50;
                                break;
                            case 6:
                                this.state = 52;
                                break;
                            case 7:
                                this.state = 54;
                                break;
                            case 8:
                                this.state = 56;
                                break;
                            case 9:
                                this.state = 58;
                                break;
                            case 10:
                                this.state = 60;
                                break;
                        }
                        break;
                    }
                    case 40: {
                        this.state = 61;
                        _j._poststring(BA.ObjectToString(_download.Get("Link")),
                                BA.ObjectToString(_download.Get("Text")));
                        break;
                    }
                    case 42: {
                        this.state = 61;
                        _j._postbytes(BA.ObjectToString(_download.Get("Link")), (byte[]) _download.Get("Data"));
                        break;
                    }
                    case 44: {
                        this.state = 61;
                        _j._putstring(BA.ObjectToString(_download.Get("Link")),
                                BA.ObjectToString(_download.Get("Text")));
                        break;
                    }
                    case 46: {
                        this.state = 61;
                        _j._putbytes(BA.ObjectToString(_download.Get("Link")), (byte[]) _download.Get("Data"));
                        break;
                    }
                    case 48: {
                        this.state = 61;
                        _j._patchstring(BA.ObjectToString(_download.Get("Link")),
                                (BA.ObjectToString(_download.Get("Text"))));
                        break;
                    }
                    case 50: {
                        this.state = 61;
                        _j._patchbytes(BA.ObjectToString(_download.Get("Link")), (byte[]) _download.Get("Data"));
                        break;
                    }
                    case 52: {
                        this.state = 61;
                        _j._head(BA.ObjectToString(_download.Get("Link")));
                        break;
                    }
                    case 54: {
                        this.state = 61;
                        _j._postmultipart(BA.ObjectToString(_download.Get("Link")),
                                (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                        .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                                (anywheresoftware.b4a.objects.collections.Map.MyMap) (_download
                                                        .Get("NameValues"))),
                                (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper
                                        .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),
                                                (java.util.List) (_download.Get("Files"))));
                        break;
                    }
                    case 56: {
                        this.state = 61;
                        _j._postfile(BA.ObjectToString(_download.Get("Link")),
                                BA.ObjectToString(_download.Get("Dir")),
                                BA.ObjectToString(_download.Get("FileName")));
                        break;
                    }
                    case 58: {
                        this.state = 61;
                        _j._download(BA.ObjectToString(_download.Get("Link")));
                        break;
                    }
                    case 60: {
                        this.state = 61;
                        _j._download2(BA.ObjectToString(_download.Get("Link")),
                                (String[]) _download.Get("Parameters"));
                        break;
                    }
                    case 61: {
                        this.state = 68;
                        if (_download.ContainsKey("Header")) {
                            this.state = 63;
                        }
                        break;
                    }
                    case 63: {
                        this.state = 64;
                        _header = new anywheresoftware.b4a.objects.collections.Map();
                        _header = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) (_download.Get("Header")));
                        break;
                    }
                    case 64: {
                        this.state = 67;
                        group57 = _header.Keys();
                        index57 = 0;
                        groupLen57 = group57.getSize();
                        this.state = 114;
                        break;
                    }
                    case 114: {
                        this.state = 67;
                        if (index57 < groupLen57) {
                            this.state = 66;
                            _headerkey = BA.ObjectToString(group57.Get(index57));
                        }
                        break;
                    }
                    case 66: {
                        this.state = 115;
                        _j._getrequest().SetHeader(_headerkey, (BA.ObjectToString(_header.Get(_headerkey))));
                        break;
                    }
                    case 115: {
                        this.state = 114;
                        index57++;
                        break;
                    }
                    case 67: {
                        this.state = 68;
                        break;
                    }
                    case 68: {
                        this.state = 71;
                        if (_download.ContainsKey("ContentType")) {
                            this.state = 70;
                        }
                        break;
                    }
                    case 70: {
                        this.state = 71;
                        _j._getrequest()
                                .SetContentType(BA.ObjectToString(_download.Get("ContentType")));
                        break;
                    }
                    case 71: {
                        this.state = 84;
                        break;
                    }
                    case 73: {
                        this.state = 74;
                        _url = BA.ObjectToString(_download.Get("URL"));
                        _header = new anywheresoftware.b4a.objects.collections.Map();
                        _header = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) (_download.Get("Header")));
                        break;
                    }
                    case 74: {
                        this.state = 83;
                        if (_header.getSize() > 0) {
                            this.state = 76;
                        } else {
                            this.state = 82;
                        }
                        break;
                    }
                    case 76: {
                        this.state = 77;
                        _j = new de.lannefen.httpjob();
                        _j._initialize(ba1, _app, main.getObject());
                        _j._download(_url);
                        break;
                    }
                    case 77: {
                        this.state = 80;
                        group71 = _header.Keys();
                        index71 = 0;
                        groupLen71 = group71.getSize();
                        this.state = 116;
                        break;
                    }
                    case 116: {
                        this.state = 80;
                        if (index71 < groupLen71) {
                            this.state = 79;
                            _headerkey = BA.ObjectToString(group71.Get(index71));
                        }
                        break;
                    }
                    case 79: {
                        this.state = 117;
                        _j._getrequest().SetHeader(_headerkey, (BA.ObjectToString(_header.Get(_headerkey))));
                        break;
                    }
                    case 117: {
                        this.state = 116;
                        index71++;
                        break;
                    }
                    case 80: {
                        this.state = 83;
                        break;
                    }
                    case 82: {
                        this.state = 83;
                        _j = new de.lannefen.httpjob();
                        _j._initialize(ba1, _app, main.getObject());
                        _j._download(_url);
                        break;
                    }
                    case 83: {
                        this.state = 84;
                        break;
                    }
                    case 84: {
                        this.state = 85;
                        // Resumes at case 118 with the finished job, whose success flag is copied
                        // into the parameters.
                        Common.WaitFor("jobdone", ba1, this, _j);
                        this.state = 118;
                        return;
                    }
                    case 118: {
                        this.state = 85;
                        _j = (de.lannefen.httpjob) result[0];
                        _params.Put("success", _j._success);
                        break;
                    }
                    case 85: {
                        this.state = 100;
                        if (_j._success) {
                            this.state = 87;
                        } else {
                            this.state = 99;
                        }
                        break;
                    }
                    case 87: {
                        this.state = 88;
                        _res = _j._getstring();
                        break;
                    }
                    case 88: {
                        this.state = 97;
                        // Response text is logged only when verbose, the app is not hidden and
                        // _hide is false, with at most 400 characters.
                        if (_verbose && Common.Not(_hidden)) {
                            this.state = 90;
                        }
                        break;
                    }
                    case 90: {
                        this.state = 91;
                        break;
                    }
                    case 91: {
                        this.state = 96;
                        if (Common.Not(_hide)) {
                            this.state = 93;
                        }
                        break;
                    }
                    case 93: {
                        this.state = 96;
                        logger._write("Response for " + _app + " :" + "\n"
                                + _res.substring((int) (0), (int) (Common.Min(_res.length(), 400))));
                        break;
                    }
                    case 96: {
                        this.state = 97;
                        break;
                    }
                    case 97: {
                        this.state = 100;
                        _params.Put("response", _res);
                        _params.Put("InputStream", _j._getinputstream().getObject());
                        break;
                    }
                    case 99: {
                        this.state = 100;
                        logger._write("Error while downloading data " + BA.NumberToString(_i) + " for " + _app);
                        logger._write(_j._errormessage);
                        break;
                    }
                    case 100: {
                        this.state = 113;
                        _plugin.RunPlugin(_app, "httpResponse", _params);
                        _j._release();
                        break;
                    }
                    case 113: {
                        this.state = 112;
                        _i = 0 + _i + step23;
                        break;
                    }
                    case 112: {
                        this.state = 101;
                        // Counts _i from 1 up to downloadCount inclusive.
                        if (step23 > 0 && _i <= limit23 || step23 < 0 && _i >= limit23) {
                            this.state = 34;
                        }
                        break;
                    }
                    case 101: {
                        this.state = 102;
                        break;
                    }
                    case 102: {
                        this.state = 103;
                        _result = new anywheresoftware.b4a.objects.collections.Map();
                        _result = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) (_plugin.RunPlugin(
                                                _app,
                                                "getIcon",
                                                (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                                        .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                                                (anywheresoftware.b4a.objects.collections.Map.MyMap) Common.Null))));
                        break;
                    }
                    case 103: {
                        this.state = 106;
                        if (_result.ContainsKey("icon")) {
                            this.state = 105;
                        }
                        break;
                    }
                    case 105: {
                        this.state = 106;
                        Common.WaitFor("complete", ba1, this, icondownloader._geticonmain(_result.Get("icon"), _app,
                                _hidden));
                        this.state = 119;
                        return;
                    }
                    case 119: {
                        this.state = 106;
                        _icon = (anywheresoftware.b4a.objects.collections.Map) result[0];
                        _plugin.RunPlugin(_app, "icon", _icon);
                        break;
                    }
                    case 106: {
                        this.state = 107;
                        // Without an iconList, the sub completes with true here. Otherwise each id
                        // is fetched in turn, and the collected map is sent with iconList.
                        if (!_result.ContainsKey("iconList")) {
                            this.state = -1;
                            Common.ReturnFromResumableSub(this, true);
                            return;
                        }
                        _iconlist = new anywheresoftware.b4a.objects.collections.List();
                        _iconlist = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),
                                        (java.util.List) (_result.Get("iconList")));
                        _newiconlist = new anywheresoftware.b4a.objects.collections.Map();
                        _newiconlist.Initialize();
                        break;
                    }
                    case 107: {
                        this.state = 110;
                        group105 = _iconlist;
                        index105 = 0;
                        groupLen105 = group105.getSize();
                        this.state = 120;
                        break;
                    }
                    case 120: {
                        this.state = 110;
                        if (index105 < groupLen105) {
                            this.state = 109;
                            _ico = group105.Get(index105);
                        }
                        break;
                    }
                    case 109: {
                        this.state = 121;
                        Common.WaitFor("complete", ba1, this, icondownloader._geticonmain(_ico, _app, _hidden));
                        this.state = 122;
                        return;
                    }
                    case 122: {
                        this.state = 121;
                        _icon = (anywheresoftware.b4a.objects.collections.Map) result[0];
                        _newiconlist.Put(_ico, _icon.getObject());
                        break;
                    }
                    case 121: {
                        this.state = 120;
                        index105++;
                        break;
                    }
                    case 110: {
                        this.state = -1;
                        _plugin.RunPlugin(_app, "iconList", _newiconlist);
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    }
                    default:
                        break;
                }
        }
    }

    /**
     * Runs the forced updates that are due; no wrapper is returned.
     */
    public static void _updateforceapp() throws Exception {
        new ResumableSub_UpdateForceApp(null).resume(ba, null);
    }
// Runs the plugin updates that are due, step by step, resuming after each awaited job or icon download.
public static class ResumableSub_UpdateForceApp extends BA.ResumableSub {
       /**
        * parent is null; the state fields carry one app's update across awaited jobs and icon
        * downloads.
        */
       main parent;
public ResumableSub_UpdateForceApp(main parent) {
         this.parent = parent;
      
     }
     String _app = "";
 Map _infos = null;
 String _token = "";
 int _downloadcount = 0;
 int _i = 0;
 Map _params = null;
 Map _download = null;
 httpjob _j = null;
 Map _header = null;
 String _headerkey = "";
 String _url = "";
 String _res = "";
 Map _result = null;
 Map _icon = null;
 List _iconlist = null;
 Map _newiconlist = null;
 Object _ico = null;
 BA.IterableList group4;
int index4;
int groupLen4;
int step18;
int limit18;
 BA.IterableList group52;
int index52;
int groupLen52;
 BA.IterableList group66;
int index66;
int groupLen66;
 BA.IterableList group101;
int index101;
int groupLen101;
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
if (parent._functions._offlinemode /*boolean*/ ) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
return;

case 4:
// iterate over all apps that have a forced update interval
this.state = 110;
this.group4 = parent._forceupdates.Keys();
this.index4 = 0;
this.groupLen4 = group4.getSize();
this.state = 111;
if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 109;
// An app is due when its last forced-update time plus its interval in milliseconds is before now.
// With a last time of 1,000,000 and an interval of 30, it becomes due after 1,030,000.
if (BA.ObjectToNumber(parent._forceupdatetime.Get((Object)(_app)))+BA.ObjectToNumber(parent._forceupdates.Get((Object)(_app)))*1000<DateTime.getNow()) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
this.state = 108;
// catchState 107 covers the whole app: any error is logged as critical, and the loop moves on to
// the next forced app.
this.catchState = 107;
this.state = 12;
if (true) break;

case 12:
this.state = 13;
this.catchState = 107;
// The timestamp is updated before the work, so a failing update is retried only one interval
// later.
parent._forceupdatetime.Put((Object)(_app),(Object)(DateTime.getNow()));
_infos = new Map();
_infos = _getplugininfos(_app);
if (true) break;

case 13:
this.state = 20;
if (_infos.ContainsKey((Object)("oauth"))) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 16;
if (true) break;

case 16:
this.state = 19;
if (BA.ObjectToBoolean(_infos.Get((Object)("oauth")))) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._oauthhelper._gettoken(_app));
this.state = 113;
return;
case 113:
this.state = 19;
_token = (String) result[0];
;
parent._plugin.RunPlugin(_app,"setToken",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("token"),(Object)(_token)}));
if (true) break;

case 19:
this.state = 20;
;
 if (true) break;

case 20:
this.state = 21;
_downloadcount = (int) (BA.ObjectToNumber(parent._plugin.RunPlugin(_app,"downloadCount",(Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null))))));
 if (true) break;

case 21:
this.state = 26;
// A positive count logs force update and runs the same job sequence as updateAll.
if (_downloadcount>0) { 
this.state = 23;
}if (true) break;

case 23:
this.state = 26;
parent._logger._write("force update "+_app);
 if (true) break;

case 26:
this.state = 27;
;
 if (true) break;

case 27:
this.state = 94;
if (_downloadcount>0) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 30;
if (true) break;

case 30:
// one download job per index requested by the plugin
this.state = 93;
step18 = 1;
limit18 = _downloadcount;
_i = 1 ;
this.state = 114;
if (true) break;

case 32:
this.state = 33;
_params = new Map();
_params.Initialize();
_params.Put((Object)("jobNr"),(Object)(_i));
_download = new Map();
_download = (Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) parent._plugin.RunPlugin(_app,"startDownload",_params)));
 if (true) break;

case 33:
this.state = 82;
if (_download.ContainsKey((Object)("type"))) { 
this.state = 35;
}else {
this.state = 71;
}if (true) break;

case 35:
this.state = 36;
_j = new httpjob();
_j._initialize(ba,_app,this.parent.getObject());
 if (true) break;

case 36:
this.state = 59;
// The type names map, in order, to cases 38 to 58.
switch (BA.switchObjectToInt(_download.Get((Object)("type")),BA.ObjectToString("PostString"),BA.ObjectToString("PostBytes"),BA.ObjectToString("PutString"),BA.ObjectToString("PutBytes"),BA.ObjectToString("PatchString"),BA.ObjectToString("PatchBytes"),BA.ObjectToString("Head"),BA.ObjectToString("PostMultipart"),BA.ObjectToString("PostFile"),BA.ObjectToString("Download"),BA.ObjectToString("Download2"))) {
case 0: {
this.state = 38;
break; }
case 1: {
this.state = 40;
break; }
case 2: {
this.state = 42;
break; }
case 3: {
this.state = 44;
break; }
case 4: {
this.state = 46;
break; }
case 5: {
this.state = 48;
break; }
case 6: {
this.state = 50;
break; }
case 7: {
this.state = 52;
break; }
case 8: {
this.state = 54;
break; }
case 9: {
this.state = 56;
break; }
case 10: {
this.state = 58;
break; }
}
;
 if (true) break;

case 38:
this.state = 59;
_j._poststring(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Text"))));
 if (true) break;

case 40:
this.state = 59;
_j._postbytes(BA.ObjectToString(_download.Get((Object)("Link"))),(byte[])(_download.Get((Object)("Data"))));
 if (true) break;

case 42:
this.state = 59;
_j._putstring(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Text"))));
 if (true) break;

case 44:
this.state = 59;
_j._putbytes(BA.ObjectToString(_download.Get((Object)("Link"))),(byte[])(_download.Get((Object)("Data"))));
 if (true) break;

case 46:
this.state = 59;
_j._patchstring(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Text"))));
 if (true) break;

case 48:
this.state = 59;
_j._patchbytes(BA.ObjectToString(_download.Get((Object)("Link"))),(byte[])(_download.Get((Object)("Data"))));
 if (true) break;

case 50:
this.state = 59;
_j._head(BA.ObjectToString(_download.Get((Object)("Link"))));
 if (true) break;

case 52:
this.state = 59;
_j._postmultipart(BA.ObjectToString(_download.Get((Object)("Link"))),(Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_download.Get((Object)("NameValues"))))),(List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_download.Get((Object)("Files"))))));
 if (true) break;

case 54:
this.state = 59;
_j._postfile(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Dir"))),BA.ObjectToString(_download.Get((Object)("FileName"))));
 if (true) break;

case 56:
this.state = 59;
_j._download(BA.ObjectToString(_download.Get((Object)("Link"))));
 if (true) break;

case 58:
this.state = 59;
_j._download2(BA.ObjectToString(_download.Get((Object)("Link"))),(String[])(_download.Get((Object)("Parameters"))));
 if (true) break;

case 59:
this.state = 66;
if (_download.ContainsKey((Object)("Header"))) { 
this.state = 61;
}if (true) break;

case 61:
this.state = 62;
_header = new Map();
_header = (Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_download.Get((Object)("Header")))));
 if (true) break;

case 62:
this.state = 65;
this.group52 = _header.Keys();
this.index52 = 0;
this.groupLen52 = group52.getSize();
this.state = 116;
if (true) break;

case 64:
this.state = 117;
_j._getrequest().SetHeader(_headerkey,BA.ObjectToString(_header.Get((Object)(_headerkey))));
if (true) break;

case 65:
this.state = 66;
;
 if (true) break;

case 66:
this.state = 69;
if (_download.ContainsKey((Object)("ContentType"))) { 
this.state = 68;
}if (true) break;

case 68:
this.state = 69;
_j._getrequest().SetContentType(BA.ObjectToString(_download.Get((Object)("ContentType"))));
 if (true) break;

case 69:
this.state = 82;
;
 if (true) break;

case 71:
// plain download of a URL, optionally with headers
this.state = 72;
_url = BA.ObjectToString(_download.Get((Object)("URL")));
_header = new Map();
_header = (Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_download.Get((Object)("Header")))));
 if (true) break;

case 72:
this.state = 81;
if (_header.getSize()>0) { 
this.state = 74;
}else {
this.state = 80;
}if (true) break;

case 74:
this.state = 75;
_j = new httpjob();
_j._initialize(ba,_app,this.parent.getObject());
_j._download(_url);
 if (true) break;

case 75:
this.state = 78;
this.group66 = _header.Keys();
this.index66 = 0;
this.groupLen66 = group66.getSize();
this.state = 118;
if (true) break;

case 77:
this.state = 119;
_j._getrequest().SetHeader(_headerkey,BA.ObjectToString(_header.Get((Object)(_headerkey))));
if (true) break;

case 78:
this.state = 81;
;
 if (true) break;

case 80:
this.state = 81;
_j = new httpjob();
_j._initialize(ba,_app,this.parent.getObject());
_j._download(_url);
 if (true) break;

case 81:
this.state = 82;
;
 if (true) break;

case 82:
this.state = 83;
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 120;
return;
case 120:
this.state = 83;
_j = (httpjob) result[0];
;
_params.Put((Object)("success"),(Object)(_j._success));
if (true) break;

case 83:
this.state = 92;
// Success passes the text and the input stream; failure logs the job number and the error message.
// Either way, httpResponse follows and the job is released.
if (_j._success) { 
this.state = 85;
}else {
this.state = 91;
}if (true) break;

case 85:
this.state = 86;
_res = _j._getstring();
 if (true) break;

case 86:
this.state = 89;
if (parent._verbose /*boolean*/ ) { 
this.state = 88;
}if (true) break;

case 88:
this.state = 89;
parent._logger._write("Response for "+_app+" :"+anywheresoftware.b4a.keywords.Common.CRLF+_res.substring((int) (0),(int) (anywheresoftware.b4a.keywords.Common.Min(_res.length(),(double)(400)))));
 if (true) break;

case 89:
this.state = 92;
_params.Put((Object)("response"),(Object)(_res));
_params.Put((Object)("InputStream"),(Object)(_j._getinputstream().getObject()));
 if (true) break;

case 91:
this.state = 92;
parent._logger._write("Error while downloading "+BA.NumberToString(_i)+"  data for "+_app);
parent._logger._write(_j._errormessage);
 if (true) break;

case 92:
this.state = 115;
parent._plugin.RunPlugin(_app,"httpResponse",_params);
_j._release();
 if (true) break;

case 93:
this.state = 94;
;
 if (true) break;

case 94:
this.state = 95;
;
_result = new Map();
_result = (Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) parent._plugin.RunPlugin(_app,"getIcon",(Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null))))));
if (true) break;

case 95:
this.state = 98;
if (_result.ContainsKey((Object)("icon"))) { 
this.state = 97;
}if (true) break;

case 97:
this.state = 98;
// Icons are fetched with hidden false, unlike updateByName, which passes the app's hidden flag.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._icondownloader._geticonmain(_result.Get((Object)("icon")),_app,anywheresoftware.b4a.keywords.Common.False));
this.state = 121;
return;
case 121:
this.state = 98;
_icon = (Map) result[0];
;
parent._plugin.RunPlugin(_app,"icon",_icon);
 if (true) break;

case 98:
this.state = 105;
if (_result.ContainsKey((Object)("iconList"))) { 
this.state = 100;
}if (true) break;

case 100:
this.state = 101;
_iconlist = new List();
_iconlist = (List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_result.Get((Object)("iconList")))));
_newiconlist = new Map();
_newiconlist.Initialize();
 if (true) break;

case 101:
this.state = 104;
this.group101 = _iconlist;
this.index101 = 0;
this.groupLen101 = group101.getSize();
this.state = 122;
if (true) break;

case 103:
this.state = 123;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._icondownloader._geticonmain(_ico,_app,anywheresoftware.b4a.keywords.Common.False));
this.state = 124;
return;
case 124:
this.state = 123;
_icon = (Map) result[0];
;
_newiconlist.Put(_ico,_icon.getObject());
if (true) break;

case 104:
this.state = 105;
;
parent._plugin.RunPlugin(_app,"iconList",_newiconlist);
 if (true) break;

case 105:
this.state = 108;
;
 if (true) break;

case 107:
this.state = 108;
this.catchState = 0;
parent._logger._writecritical("Error while updating "+_app+":"+anywheresoftware.b4a.keywords.Common.CRLF+"        "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 if (true) break;

case 108:
this.state = 109;
this.catchState = 0;
;
 if (true) break;

case 109:
this.state = 112;
;
 if (true) break;

case 110:
this.state = -1;
;
 if (true) break;

case 111:
this.state = 110;
if (this.index4 < this.groupLen4) {
this.state = 6;
this._app = BA.ObjectToString(group4.Get(index4));}
if (true) break;

case 112:
this.state = 111;
this.index4++;
if (true) break;

case 114:
this.state = 93;
if ((step18 > 0 && _i <= limit18) || (step18 < 0 && _i >= limit18)) this.state = 32;
if (true) break;

case 115:
this.state = 114;
_i = ((int)(0 + _i + step18));
;
 if (true) break;

case 116:
this.state = 65;
if (this.index52 < this.groupLen52) {
this.state = 64;
this._headerkey = BA.ObjectToString(group52.Get(index52));}
if (true) break;

case 117:
this.state = 116;
this.index52++;
if (true) break;

case 118:
this.state = 78;
if (this.index66 < this.groupLen66) {
this.state = 77;
this._headerkey = BA.ObjectToString(group66.Get(index66));}
if (true) break;

case 119:
this.state = 118;
this.index66++;
if (true) break;

case 122:
this.state = 104;
if (this.index101 < this.groupLen101) {
this.state = 103;
this._ico = group101.Get(index101);}
if (true) break;

case 123:
this.state = 122;
this.index101++;
if (true) break;
            }
        } catch (Exception e) {
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            ba.setLastException(e);
        }
    }
}
}
/**
 * Runs every 2000 ms while online. Forced updates start first, without waiting. A full update then
 * starts when none is running and UpdateInterval seconds have passed since the last one began.
 * With UpdateInterval 600 and a start at T, the next run starts on the first tick after T + 600000
 * ms.
 */
public static String  _updateplugins_tick() throws Exception{
_updateforceapp();
if (_isallupdating==anywheresoftware.b4a.keywords.Common.False && _lastupdateall+BA.ObjectToNumber(_settings._get("UpdateInterval"))*1000<DateTime.getNow()) { 
_updateall(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Pushes the plugin's settings with setSettings and starts its update without waiting; the update
 * logs its Updating line because _hide is false.
 */
public static String  _updatesingleplugin(String _app) throws Exception{
if (_verbose) { 
_logger._write("Set settings for "+_app);};
_plugin.RunPlugin(_app,"setSettings",(Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null))));
_updatebyname(_app,anywheresoftware.b4a.keywords.Common.False);
return "";
}
}
