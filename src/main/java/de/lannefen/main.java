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
	public static main mostCurrent = new main();
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.main", null);

	static{
		ba.loadHtSubs(main.class);
		// Only raised when running inside the B4X shell runtime
        if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.main", ba);
		}
	}

	public static Class<?> getObject() {
		return main.class;
	}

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
public static Timer _apptimer = null;
public static List _applist = null;
public static List _pluginlist = null;
public static int _activeapp = 0;
public static boolean _apptimerrunning = false;
public static ABPlugin _plugin = null;
public static Timer _ticktimer = null;
public static int _appduration = 0;
public static Timer _updatetimer = null;
public static boolean _firsttime = false;
public static String _version = "";
public static int _pluginversion = 0;
public static boolean _noapploopfile = false;
public static List _appsneedsetup = null;
public static Map _timermap = null;
public static List _appswithoutupdate = null;
public static Map _forceupdates = null;
public static Map _forceupdatetime = null;
public static long _lastupdateall = 0L;
public static List _savedlist = null;
public static boolean _isallupdating = false;
public static boolean _isticking = false;
public static Map _activeapps = null;
public static boolean _verbose = false;
public static boolean _isswitching = false;
public static int _pauseappid = 0;
public static String _cloudserver = "";
public static boolean _apppaused = false;
public static boolean _apphold = false;
public static boolean _firsttimeupdate = false;
public static int _animcount = 0;
public static Timer _icontimer = null;
public static List _downloadicon = null;
public static int _downloaded = 0;
public static int _holdedappid = 0;
public static List _sortedapps = null;
public static boolean _appsloaded = false;
public static String _globalappname = "";
public static int _matrixwidth = 0;
public static int _matrixheight = 0;
public static boolean _animationplayed = false;
public static Map _charmap = null;
public static boolean _trackmonitor = false;
public static AHTimezone _tz = null;
public static AHLocale _loc = null;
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
private static boolean processGlobalsRun;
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
public static Common.ResumableSubWrapper  _appdownloaded(String _appname,boolean _add) throws Exception{
ResumableSub_AppDownloaded rsub = new ResumableSub_AppDownloaded(null,_appname,_add);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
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
main._stoprenderer(_appname);
// wait until CheckApps has finished before touching the app list
Common.WaitFor("complete", ba, this, main._checkapps());
this.state = 5;
return;
case 5:
this.state = 1;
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
Common.SetSystemProperty("java.net.preferIPv6Addresses","true");
hassio._init();
settings._initialize();
_b = Common.True;
if (_args.length>0) { 
{
final int limit12 = (int) (_args.length-1);
for (int _i = 0 ; _i <= limit12; _i++) {
// command line options come as name=value
if (_args[_i].contains("=")) { 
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
if (Common.GetEnvironmentVariable("LOGGER","file").equals("stdout")) { 
_b = Common.False;
 };
_host_port = (int) (Double.parseDouble(Common.GetEnvironmentVariable("HOST_PORT",BA.NumberToString(-1))));
if (Common.Not(_host_port==-1)) { 
settings._put("WebserverPort",(Object)(_host_port));
 };
_matrix_port = (int) (Double.parseDouble(Common.GetEnvironmentVariable("MATRIX_PORT",BA.NumberToString(-1))));
if (Common.Not(_matrix_port==-1)) { 
settings._put("ControllerPort",(Object)(_matrix_port));
 };
_ftp_port = (int) (Double.parseDouble(Common.GetEnvironmentVariable("FTP_PORT",BA.NumberToString(-1))));
if (Common.Not(_ftp_port==-1)) { 
settings._put("FtpPort",(Object)(_ftp_port));
 };
settings._save();
logger._initialize(_b);
lang._inizialize();
animationhandler._init();
_tz.Initialize();
_loc.InitializeUS();
sinric._init();
_loc.Initialize();
lang._translate(BA.ObjectToString(settings._get("Language")));
icondownloader._initialize();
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
if (Common.Not(File.Exists(File.getDirApp(),"Apps"))) { 
File.MakeDir(File.getDirApp(),"Apps");
File.Copy(File.getDirAssets(),"Time.jar",File.Combine(File.getDirApp(),"Apps"),"Time.jar");
 };
settings._checkfiles();
_sock = new SocketWrapper.ServerSocketWrapper();
functions._myip = _sock.GetMyIP();
_sock.Close();
_verbose = BA.ObjectToBoolean(settings._get("VerboseLog"));
Common.Log("http://"+functions._myip+":"+BA.ObjectToString(settings._get("WebserverPort")));
Common.Log("starting...");
weathermodule._initialize();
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
if (File.Exists(File.Combine(File.getDirApp(),"config"),"apploop.json")) { 
_apploop = new JSONParser();
_apploop.Initialize(File.ReadString(File.Combine(File.getDirApp(),"config"),"apploop.json"));
_applist = _apploop.NextArray();
 }else 
{ 
// migrate the old AppList file to apploop.json
if (File.Exists(File.getDirApp()+"/config","AppList")) { 
_applist = File.ReadList(File.getDirApp()+"/config","AppList");
_jsonmaker = new JSONParser.JSONGenerator();
_jsonmaker.Initialize2(_applist);
File.WriteString(File.Combine(File.getDirApp(),"config"),"apploop.json",_jsonmaker.ToPrettyString((int) (2)));
 }else {
_noapploopfile = Common.True;
 }}
;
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
_ftpserver = new ftpserver();
_ftpserver._initialize(ba,getObject(),"FTPServer");
_ftpserver._setports((int) (51041),(int) (51042),(int) (51142));
_ftpserver._adduser("Test","test");
_ftpserver._basedir = File.getDirApp();
_ftpserver._start();
_config();
Common.StartMessageLoop(ba);
return "";
}
public static Common.ResumableSubWrapper  _changeapp(int _id,String _appname,boolean _back) throws Exception{
ResumableSub_ChangeApp rsub = new ResumableSub_ChangeApp(null,_id,_appname,_back);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_ChangeApp extends BA.ResumableSub {
main parent;
int _id;
String _appname;
boolean _back;
public ResumableSub_ChangeApp(main parent,int _id,String _appname,boolean _back) {
this.parent = parent;
this._id = _id;
this._appname = _appname;
this._back = _back;
}
boolean _enabled = false;
int _dur = 0;
Map _result = null;
boolean _success = false;
boolean _resp = false;
}
}
