/*
 * Decides whether the display should be in sleep mode and keeps the latest answer in _sleep_mode.
 * _checksleep gives priority to a flag set from outside through _externalsleep. Otherwise, when
 * the SleepMode setting is on, it compares either the matrix light reading with a lux threshold or
 * the current time of day with a start/end window taken from settings. Every path that can return
 * true requires functions._ispremium; without it the result is false. _process_globals puts both
 * flags back to false.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;

import b4j.example.dateutils;

public class sleepmode {
    public static sleepmode mostCurrent = new sleepmode();
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.sleepmode", null);

    static {
        // Registers this class's subs with the runtime so that events raised through ba can find
        // them by name.
        ba.loadHtSubs(sleepmode.class);
        // running inside the debug shell
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.sleepmode", ba);
        }
    }

    public static Class<?> getObject() {
        return sleepmode.class;
    }

    /**
     * Returns whether sleep mode applies right now and, on every path except the external
     * override, also stores that answer in _sleep_mode. It reads the settings on each call, so a
     * change to SleepStart, SleepEnd or SleepLux takes effect on the next call.
     */
    public static boolean _checksleep() throws Exception {
        int _hour = 0;
        int _min = 0;
        int _sec = 0;
        int _starttime = 0;
        int _endtime = 0;
        // The external override returns without writing _sleep_mode; _externalsleep has already
        // set it to the same value.
        if (_externalsleepmode && functions._ispremium) {
            return true;
        }
        if (BA.ObjectToBoolean(settings._get("SleepMode")) && functions._ispremium) {
            if (BA.ObjectToBoolean(settings._get("SleepAtDark"))) {
                // Strictly less than, so a lux reading equal to SleepLux counts as awake; with
                // SleepLux 10, a reading of 9 sleeps and 10 does not.
                if ((matrix._lux)<(BA.ObjectToNumber(settings._get("SleepLux")))) {
                    _sleep_mode = true;
                }
                else {
                    _sleep_mode = false;
                }
                return _sleep_mode;
            }
            else {
                String[] _starttimearr = null;
                String[] _endtimearr = null;
                // Settings are expected as "hours:minutes"; any seconds part is ignored, and a
                // value without ":" makes the index [1] below throw instead of returning.
                _starttimearr = Regex.Split(":",BA.ObjectToString(settings._get("SleepStart")));
                _endtimearr = Regex.Split(":",BA.ObjectToString(settings._get("SleepEnd")));
                int _now = 0;
                _hour = DateTime.GetHour(DateTime.getNow());
                _min = DateTime.GetMinute(DateTime.getNow());
                _sec = DateTime.GetSecond(DateTime.getNow());
                // all times as seconds since midnight
                _now = (int) (_hour*3600+_min*60+_sec);
                // Example: SleepStart "22:00" gives 22*3600 = 79200 and SleepEnd "06:30" gives
                // 6*3600 + 30*60 = 23400, which sends the check into the overnight branch.
                _starttime = (int) (Double.parseDouble(_starttimearr[0])*3600+Double.parseDouble(_starttimearr[1])*60);
                _endtime = (int) (Double.parseDouble(_endtimearr[0])*3600+Double.parseDouble(_endtimearr[1])*60);
                // Both bounds are inclusive. With start 79200 and end 23400, 23:15:00 (83700) is
                // at or after the start and sleeps, 05:00:00 (18000) is at or before the end and
                // sleeps, and 12:00:00 (43200) matches neither. Equal start and end also take the
                // overnight branch, where every time of day matches.
                if (_starttime<_endtime) {
                    if (_now>=_starttime && _now<=_endtime) {
                        _sleep_mode = true;
                    }
                    else {
                        _sleep_mode = false;
                    }
                }
                else {
                    // range spans midnight
                    if (_now>=_starttime || _now<=_endtime) {
                        _sleep_mode = true;
                    }
                    else {
                        _sleep_mode = false;
                    }
                }
                return _sleep_mode;
            }
        }
        else {
            // Clears the stored flag so readers of _sleep_mode do not keep an earlier true once
            // the feature is off or premium is missing.
            _sleep_mode = false;
            return false;
        }
    }
    /**
     * Sets both the override and the current state at once; passing false releases the override,
     * and the next _checksleep decides from settings again.
     */
    public static String  _externalsleep(boolean _b) throws Exception{
        _sleep_mode = _b;
        _externalsleepmode = _b;
        return "";
    }
    /**
     * Last result of _checksleep or value given to _externalsleep, kept for readers that do not
     * call _checksleep themselves.
     */
    public static boolean _sleep_mode = false;
    /**
     * When true, together with premium, _checksleep answers true before looking at any settings.
     */
    public static boolean _externalsleepmode = false;
    public static String  _process_globals() throws Exception{
        _sleep_mode = false;
        _externalsleepmode = false;
        return "";
    }

	/**
	 * These module references stay null; the methods here reach other modules through their static
	 * members directly, such as settings._get and matrix._lux.
	 */
	public static Common __c = null;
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

}
