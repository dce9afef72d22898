/*
 * Static module whose only active code is the class initializer. The initializer creates the BA,
 * loads the method table and, in the debugger shell, raises the SHELL and CREATE events.
 * `_process_globals`, `_start` and `_stop` return an empty string without touching any state. None
 * of the static references declared here are assigned in this class.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class mqtt_broker {
    /**
     * Created when the class loads, so it is non-null before any static method runs.
     */
    public static mqtt_broker mostCurrent = new mqtt_broker();
    /**
     * Static fields and blocks initialize in textual order, so `ba` is already built when the
     * static block below uses it.
     */
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.mqtt_broker", null);
    static {
        ba.loadHtSubs(mqtt_broker.class);
        // running inside the debugger shell
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.mqtt_broker", ba);
        }
    }
    /**
     * None of these references are assigned anywhere in this class; they remain null here.
     */
    public static anywheresoftware.b4a.keywords.Common __c = null;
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
 * Returns the class object itself rather than an instance.
 */
public static Class<?> getObject() {
return mqtt_broker.class;
}
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Returns at once; no broker state is created or changed.
 */
public static String  _start() throws Exception{
return "";
}
/**
 * Returns at once, like `_start`.
 */
public static String  _stop() throws Exception{
return "";
}
}
