package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.object.ServerWrapper;

import b4j.example.dateutils;

public class webserver {

	public static webserver mostCurrent = new webserver();
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.webserver", null);
	static {
		ba.loadHtSubs(webserver.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.webserver", ba);
		}

	}
	public static Common __c = null;
	public static ServerWrapper _web = null;
	public static dateutils _dateutils = null;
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
	public static de.lannefen.webutils _webutils = null;
	public static de.lannefen.yeelightcontroller _yeelightcontroller = null;
	public static de.lannefen.b4xcollections _b4xcollections = null;

	public static Class<?> getObject() {
		return webserver.class;
	}
	public static String  _initialize() throws Exception{
anywheresoftware.b4a.objects.collections.Map _errorpages = null;
_setlogginglevel("OFF");
if (_main._verbose) { 
_logger._write("start webserver");};
_web.Initialize(ba,"web");
if (anywheresoftware.b4a.keywords.Common.IsNumber(BA.ObjectToString(_settings._get("WebserverPort")))) { 
_web.setPort((int)(BA.ObjectToNumber(_settings._get("WebserverPort"))));
 }else {
_web.setPort((int) (7000));
 };
_web.setLogsRetainDays((int) (0));
_web.setLogsFileFolder(anywheresoftware.b4a.keywords.Common.File.getDirTemp());
_web.setStaticFilesFolder(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"www"));
_web.AddWebSocket("/ws",BA.ObjectToString("webinterface"));
_web.AddWebSocket("/settings/ws",BA.ObjectToString("webSettings"));
_web.AddWebSocket("/logs/ws",BA.ObjectToString("webLogs"));
_web.AddWebSocket("/critical/ws",BA.ObjectToString("criticalLogs"));
_web.AddWebSocket("/awtrixer/ws",BA.ObjectToString("webAwtrixer"));
_web.AddWebSocket("/about/ws",BA.ObjectToString("webchangelog"));
_web.AddWebSocket("/map/ws",BA.ObjectToString("webMap"));
_web.AddWebSocket("/matrixstats/ws",BA.ObjectToString("webMatrixStats"));
_web.AddWebSocket("/myapps/ws",BA.ObjectToString("webApps"));
_web.AddWebSocket("/login/ws",BA.ObjectToString("login"));
_web.AddWebSocket("/stats/ws",BA.ObjectToString("webStats"));
_web.AddWebSocket("/premium/ws",BA.ObjectToString("webPremium"));
_web.AddWebSocket("/matrixlog/ws",BA.ObjectToString("matrixlog"));
_web.AddWebSocket("/arcade/ws",BA.ObjectToString("webArcade"));
_web.AddWebSocket("/icons/ws",BA.ObjectToString("webIcons"));
_web.AddWebSocket("/animations/ws",BA.ObjectToString("webAnimations"));
_web.AddWebSocket("/audio/ws",BA.ObjectToString("webAudio"));
_web.AddWebSocket("/applist/ws",BA.ObjectToString("webApplist"));
_web.AddWebSocket("/appstore/ws",BA.ObjectToString("webAppstore"));
_web.AddWebSocket("/weather/ws",BA.ObjectToString("webWeather"));
_web.AddHandler("/api/v3/special/*",BA.ObjectToString("apiSpecial"),anywheresoftware.b4a.keywords.Common.False);
_web.AddHandler("/api/v3/basics",BA.ObjectToString("apiBasics"),anywheresoftware.b4a.keywords.Common.False);
_web.AddHandler("/api/v3/notify",BA.ObjectToString("apiNotify"),anywheresoftware.b4a.keywords.Common.False);
_web.AddHandler("/api/v3/customapp",BA.ObjectToString("apiCustomApp"),anywheresoftware.b4a.keywords.Common.False);
_web.AddHandler("/api/v3/temporaryapp",BA.ObjectToString("apiTemporaryApp"),anywheresoftware.b4a.keywords.Common.False);
_web.AddHandler("/api/v3/settings",BA.ObjectToString("apiSettings"),anywheresoftware.b4a.keywords.Common.False);
_web.AddHandler("/api/v3/draw",BA.ObjectToString("apiDraw"),anywheresoftware.b4a.keywords.Common.False);
_web.AddHandler("/signinHelper",BA.ObjectToString("SigninHelper"),anywheresoftware.b4a.keywords.Common.False);
_web.AddHandler("/login_example/members/membersHandler",BA.ObjectToString("MembersHandler"),anywheresoftware.b4a.keywords.Common.False);
_web.AddFilter("/pages/*",BA.ObjectToString("MembersFilter"),anywheresoftware.b4a.keywords.Common.False);
_errorpages = new anywheresoftware.b4a.objects.collections.Map();
_errorpages.Initialize();
_errorpages.Put((Object)(404),(Object)("/pages/404.html"));
_web.SetCustomErrorPages(_errorpages);
_web.setGzipEnabled(anywheresoftware.b4a.keywords.Common.False);
ServerWrapper.LogWaitingMessages = anywheresoftware.b4a.keywords.Common.False;
_web.Start();
return "";
}
public static String  _process_globals() throws Exception{
_web = new anywheresoftware.b4j.object.ServerWrapper();
return "";
}
public static String  _setlogginglevel(String _level) throws Exception{
anywheresoftware.b4j.object.JavaObject _sl = null;
anywheresoftware.b4j.object.JavaObject _props = null;
if (_level.length()==0) { 
if (true) return "";};
// Create a Jetty StdErrLog with the requested level
_sl = new anywheresoftware.b4j.object.JavaObject();
_props = new anywheresoftware.b4j.object.JavaObject();
_props.InitializeNewInstance("java.util.Properties",(Object[]) anywheresoftware.b4a.keywords.Common.Null);
_props.RunMethod("setProperty",new Object[]{(Object)("org.eclipse.jetty.LEVEL"),(Object)(_level.toUpperCase())});
_sl.InitializeNewInstance("org.eclipse.jetty.util.log.StdErrLog",new Object[]{(Object)("JettyLog"),_props.getObject()});
return "";
}
}
