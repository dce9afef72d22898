/*
 * Static module with no behavior beyond runtime registration. At class load it registers its subs,
 * raises SHELL and CREATE in shell mode, and sets every module reference to null; its
 * _process_globals does nothing.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

import b4j.example.dateutils;

public class pythonloader {
	/**
	 * The single instance of this module.
	 */
	public static pythonloader mostCurrent = new pythonloader();
	/**
	 * Context created with a null target object, since all of this module's members are static.
	 */
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.pythonloader", null);
	public static Common __c;
	public static dateutils _dateutils;
	public static main _main;
	public static notification _notification;
	public static basics _basics;
	public static matrix _matrix;
	public static lang _lang;
	public static settings _settings;
	public static acn _acn;
	public static alarmclock _alarmclock;
	public static analytic _analytic;
	public static animationhandler _animationhandler;
	public static api_settings _api_settings;
	public static changelogs _changelogs;
	public static cloudconnection _cloudconnection;
	public static compareobject _compareobject;
	public static drawing _drawing;
	public static fallingtext _fallingtext;
	public static ffmeg _ffmeg;
	public static fritzbox _fritzbox;
	public static ftp _ftp;
	public static functions _functions;
	public static hassio _hassio;
	public static httputils2service _httputils2service;
	public static icondownloader _icondownloader;
	public static logger _logger;
	public static mqtt_broker _mqtt_broker;
	public static mqtt_client _mqtt_client;
	public static nodeserver _nodeserver;
	public static notify2 _notify2;
	public static oauthhelper _oauthhelper;
	public static periphery _periphery;
	public static polling _polling;
	public static pushover _pushover;
	public static python _python;
	public static sinric _sinric;
	public static sleepmode _sleepmode;
	public static stopuhr _stopuhr;
	public static telegrambot _telegrambot;
	public static temporaryapp _temporaryapp;
	public static timerapp _timerapp;
	public static tts _tts;
	public static weathermodule _weathermodule;
	public static webserver _webserver;
	public static webutils _webutils;
	public static yeelightcontroller _yeelightcontroller;
	public static b4xcollections _b4xcollections;

	static {
		// Registers the subs found on this class, here only _process_globals and getObject.
		ba.loadHtSubs(pythonloader.class);
		// Only a context whose class name ends in "ShellBA" raises these two events.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.pythonloader", ba);
		}
		// None of these references is given an object here.
		__c = null;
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
		_sinric = null;
		_sleepmode = null;
		_stopuhr = null;
		_telegrambot = null;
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
     * Returns the class object, not mostCurrent.
     */
    public static Class<?> getObject() {
		return pythonloader.class;
	}

/**
 * Does nothing and returns an empty string.
 */
public static String  _process_globals() throws Exception{
return "";
}
}
