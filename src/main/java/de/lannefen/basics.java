/*
 * Parses one JSON command object and answers it with a string, mostly JSON, by acting on the
 * display, apps, timers, media and lights through other modules' static members. _dojob starts a
 * resumable state machine whose resume method checks the top-level keys in a fixed order and
 * returns from the first branch that answers, so a command with several keys is handled by the
 * earliest one that answers. A few branches suspend with WaitFor on other resumable subs and
 * continue when those finish. Any exception during parsing and dispatch is caught, logged and
 * turned into a failure answer. _isinappsfolder limits which stored app settings file an
 * appSetting request may read.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

public class basics extends Object {

    /**
     * Shared instance of the module. It holds no instance state, because every member used in this
     * file is static.
     */
    public static basics mostCurrent = new basics();
    /**
     * Runtime context for this module, created with the package name and the full class name. It
     * is passed to CallSubDelayed, WaitFor and LastException below, and it drives resumption of
     * the doJob state machine.
     */
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.basics", null);
    /**
     * Keyword helper reference. The static block sets it to null, and the code here calls Common's
     * static methods directly instead.
     */
    public static Common __c;
    /**
     * References to the other modules of the program, one per module. The static block resets each
     * one to null. Within this file none of them is read: other modules are reached through their
     * classes' static members, such as main._verbose or matrix.getObject().
     */
    public static dateutils _dateutils;
    public static main _main;
    public static notification _notification;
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
    public static pythonloader _pythonloader;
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
        // Registers this class's subs with the runtime so they can be found by name, for example
        // as targets of delayed calls. Under a runtime whose class name ends in ShellBA, the SHELL
        // and CREATE events are raised next so that runtime can set up this module before any
        // command runs.
        ba.loadHtSubs(basics.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.basics", ba);
        }
        // Each module reference starts as null, and nothing in this file assigns them afterwards.
        __c = null;
        _dateutils = null;
        _main = null;
        _notification = null;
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
        _pythonloader = null;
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
     * Returns the class itself. Code passes this form to CallSubDelayed to target a module, as
     * this file does with matrix.getObject() and stopuhr.getObject().
     */
    public static Class<?> getObject() {
        return basics.class;
    }

    // Handles a JSON command of the basics API and resolves with a JSON answer.
    public static Common.ResumableSubWrapper _dojob(String _cmd) throws Exception {
        // The state machine gets no parent instance because every member it touches is static.
        // _cmd is the raw JSON text, and it must hold one object at the top level.
        ResumableSub_doJob rsub = new ResumableSub_doJob(null, _cmd);
        // Runs the command synchronously until the first return or the first WaitFor. In the
        // WaitFor branches, the rest runs later when the awaited sub completes. Some branches
        // answer with plain text, such as Stopwatch active or the contents of the log file, rather
        // than JSON.
        rsub.resume(ba, null);
        // Wraps the running sub so callers can Wait For its result. The value given to
        // ReturnFromResumableSub becomes that result, or null when the machine ends in state -1
        // without an answer.
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * Holds all locals of doJob as fields so they survive across suspensions. state selects the
     * next block to run, and catchState names the block that handles an exception, with 0 meaning
     * rethrow. States from 260 upward drive the loops and the resumptions after WaitFor.
     */
    public static class ResumableSub_doJob extends BA.ResumableSub {
        public ResumableSub_doJob(de.lannefen.basics parent, String _cmd) {
            this.parent = parent;
            this._cmd = _cmd;
        }

        de.lannefen.basics parent;
        String _cmd;
        /**
         * Parser and parsed top-level object of the command. Every branch below reads its keys
         * from _root.
         */
        anywheresoftware.b4j.objects.collections.JSONParser _j = null;
        anywheresoftware.b4a.objects.collections.Map _root = null;
        anywheresoftware.b4a.randomaccessfile.B4XSerializator _bc = null;
        /**
         * _app first holds the appSetting name. The switchTo loop later reuses it for the name of
         * the current app.
         */
        String _app = "";
        anywheresoftware.b4a.objects.collections.Map _m = null;
        anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jg = null;
        anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _js = null;
        /**
         * _li collects the appList answer. _newlist is a copy of main._applist that sets the loop
         * bound there, and it is replaced by the incoming list in the appList set branch.
         */
        anywheresoftware.b4a.objects.collections.List _li = null;
        anywheresoftware.b4a.objects.collections.List _newlist = null;
        int _i = 0;
        /**
         * Current custom app entry while temporaryapp._applist is listed. The cast assumes every
         * element is a _temporaryapp record.
         */
        de.lannefen.temporaryapp._temporaryapp _capp = null;
        String _key = "";
        b4j.example.dateutils._period _p = null;
        boolean _success = false;
        /**
         * Values for the yeelight request: an effect name and a repeat count. Both are reset
         * before the array is checked.
         */
        String _requestapp = "";
        String _yeelighteffect = "";
        int _yeelightrepeat = 0;
        anywheresoftware.b4a.objects.collections.List _effect = null;
        /**
         * Bounds of the counting loop over native apps: step 1 and the last index. An empty list
         * gives a limit of -1, so the loop body never runs.
         */
        int loopStep;
        int loopLimit;
        /**
         * Iteration state for three for-each loops, over custom apps, settings keys and installed
         * app names. Each loop keeps its collection, the current index and the size read once at
         * loop start.
         */
        BA.IterableList customApps;
        int customAppIndex;
        int customAppCount;
        BA.IterableList settingKeys;
        int settingIndex;
        int settingCount;
        BA.IterableList apps;
        int appIndex;
        int appCount;

        /**
         * Called once by _dojob, and again by the runtime each time an awaited sub completes;
         * result then holds that sub's return values. The outer loop restarts dispatch after an
         * exception has been mapped to catchState.
         */
        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                try {
                    // Each case runs one block, sets state to its successor and breaks, so this
                    // loop keeps stepping until a case returns. Blocks that only set the next
                    // state join branches back together.
                    while (true) {
                        switch (state) {
                            // Final state. It ends the sub with no value and is reached only
                            // through state 259.
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;

                            case 0:
                                this.state = 1;
                                if (true) break;

                            // Logs receipt of the command only when verbose output is on. Either
                            // way, control continues at state 6.
                            case 1:
                                this.state = 6;
                                if (main._verbose) {
                                    this.state = 3;
                                }
                                if (true) break;

                            case 3:
                                this.state = 6;
                                logger._write("Receive basics API command");
                                if (true) break;

                            case 6:
                                this.state = 7;
                                if (true) break;

                            // Enters the guarded region, where any exception sends control to
                            // state 258. The first assignment to state is overwritten at once, so
                            // the region starts at state 9.
                            case 7:
                                this.state = 259;
                                this.catchState = 258;
                                this.state = 9;
                                if (true) break;

                            case 9:
                                // NextObject needs a JSON object at the top level. Text such as
                                // [1], or invalid JSON, throws here and is answered by the catch
                                // block in state 258.
                                this.state = 10;
                                this.catchState = 258;
                                _j = new anywheresoftware.b4j.objects.collections.JSONParser();
                                _j.Initialize(_cmd);
                                _root = new anywheresoftware.b4a.objects.collections.Map();
                                _root = _j.NextObject();
                                if (true) break;

                            case 10:
                                this.state = 15;
                                // An empty object such as {} has no key to act on and gets the
                                // plain failure answer.
                                if (_root.getSize() == 0) {
                                    this.state = 12;
                                }
                                if (true) break;

                            case 12:
                                this.state = 15;
                                Common.ReturnFromResumableSub(this, "{\"success\":false}");
                                return;

                            case 15:
                                this.state = 16;
                                if (true) break;

                            case 16:
                                this.state = 26;
                                // power acts only when it changes the state: true while sleeping
                                // wakes the display, and false while awake puts it to sleep. A
                                // request that matches the current state gets no answer here and
                                // falls through to the later keys.
                                if (_root.ContainsKey((Object) ("power"))) {
                                    this.state = 18;
                                }
                                if (true) break;

                            case 18:
                                this.state = 19;
                                if (true) break;

                            case 19:
                                this.state = 22;
                                // equals compares against a boxed Boolean, so only a JSON boolean
                                // matches. The string "true" does not.
                                if ((_root.Get((Object) ("power"))).equals((Object) (true)) && functions._issleeping) {
                                    this.state = 21;
                                }
                                if (true) break;

                            case 21:
                                this.state = 22;
                                // setPower runs later through the message queue, so the answer
                                // returns before the power change happens. sinric._sendpowerstate
                                // is given the new state at once.
                                Common.CallSubDelayed2(ba, matrix.getObject(), "setPower", (Object) (true));
                                sinric._sendpowerstate(true);
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 22:
                                this.state = 25;
                                if ((_root.Get((Object) ("power"))).equals((Object) (false)) && Common.Not(functions._issleeping)) {
                                    this.state = 24;
                                }
                                if (true) break;

                            case 24:
                                this.state = 25;
                                Common.CallSubDelayed2(ba, matrix.getObject(), "setPower", (Object) (false));
                                sinric._sendpowerstate(false);
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 25:
                                this.state = 26;
                                if (true) break;

                            case 26:
                                this.state = 29;
                                if (_root.ContainsKey((Object) ("test"))) {
                                    this.state = 28;
                                }
                                if (true) break;

                            case 28:
                                this.state = 29;
                                // Shows the value of test as falling text in the current matrix
                                // text colour. The remaining arguments are fixed at false and 100.
                                fallingtext._showmessage(BA.ObjectToString(_root.Get((Object) ("test"))), matrix._textcolor, false, 100);
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 29:
                                this.state = 44;
                                if (_root.ContainsKey((Object) ("stopwatch"))) {
                                    this.state = 31;
                                }
                                if (true) break;

                            case 31:
                                this.state = 32;
                                if (true) break;

                            case 32:
                                this.state = 43;
                                // stopwatch false stops the watch. Any other value, including true
                                // or a number, starts it.
                                if ((_root.Get((Object) ("stopwatch"))).equals((Object) (false))) {
                                    this.state = 34;
                                } else {
                                    this.state = 36;
                                }
                                if (true) break;

                            case 34:
                                this.state = 43;
                                Common.CallSubDelayed(ba, stopuhr.getObject(), "stopStopuhr");
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 36:
                                this.state = 37;
                                if (true) break;

                            case 37:
                                this.state = 42;
                                // The start call gets the icon value when one is given, and -1
                                // otherwise.
                                if (_root.ContainsKey((Object) ("icon"))) {
                                    this.state = 39;
                                } else {
                                    this.state = 41;
                                }
                                if (true) break;

                            case 39:
                                this.state = 42;
                                Common.CallSubDelayed2(ba, stopuhr.getObject(), "startStopuhr", _root.Get((Object) ("icon")));
                                if (true) break;

                            case 41:
                                this.state = 42;
                                Common.CallSubDelayed2(ba, stopuhr.getObject(), "startStopuhr", (Object) (-1));
                                if (true) break;

                            case 42:
                                this.state = 43;
                                if (true) break;

                            case 43:
                                this.state = 44;
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 44:
                                this.state = 53;
                                // appSetting names a stored app. The answer is that app's file
                                // Apps/<name>.ax under the application directory, returned as
                                // JSON.
                                if (_root.ContainsKey((Object) ("appSetting"))) {
                                    this.state = 46;
                                }
                                if (true) break;

                            case 46:
                                this.state = 47;
                                _bc = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
                                _app = BA.ObjectToString(_root.Get((Object) ("appSetting")));
                                if (true) break;

                            case 47:
                                this.state = 52;
                                // The name must resolve inside the Apps folder, and the file must
                                // exist. For app clock, the file read is Apps/clock.ax. A name
                                // such as ../x resolves outside the folder and is answered as
                                // missing.
                                if (_isinappsfolder(_app) && Common.File.Exists(Common.File.Combine(Common.File.getDirApp(), "Apps"), _app + ".ax")) {
                                    this.state = 49;
                                } else {
                                    this.state = 51;
                                }
                                if (true) break;

                            case 49:
                                this.state = 52;
                                _m = new anywheresoftware.b4a.objects.collections.Map();
                                // The file bytes are decoded by B4XSerializator and must hold a
                                // serialized map. Any other content makes the cast fail, and the
                                // catch block answers.
                                _m = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap) (_bc.ConvertBytesToObject(Common.File.ReadBytes(Common.File.Combine(Common.File.getDirApp(), "Apps"), _app + ".ax"))));
                                // Appname is added so the answer names the app it came from. Put
                                // replaces any Appname entry already stored in the file.
                                _m.Put((Object) ("Appname"), (Object) (_app));
                                _jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
                                _jg.Initialize(_m);
                                // Pretty printing with an indent of 2 is used for every structured
                                // answer in this method.
                                Common.ReturnFromResumableSub(this, _jg.ToPrettyString((int) (2)));
                                return;

                            case 51:
                                this.state = 52;
                                // The same answer covers a missing file and a name that resolves
                                // outside the Apps folder.
                                Common.ReturnFromResumableSub(this, "{\"appSetting\":\"App does not exist\"}");
                                return;

                            case 52:
                                this.state = 53;
                                if (true) break;

                            case 53:
                                this.state = 93;
                                if (_root.ContainsKey((Object) ("get"))) {
                                    this.state = 55;
                                }
                                if (true) break;

                            case 55:
                                this.state = 56;
                                _js = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
                                if (true) break;

                            case 56:
                                this.state = 92;
                                // switchObjectToInt returns the position of the get value among
                                // the listed names, or -1 when none matches; the default case
                                // answers that as unknown command. For get version the result is
                                // 4, and control goes to state 77.
                                switch (BA.switchObjectToInt(_root.Get((Object) ("get")), "installedApps", "active", "appList", "settings", "version", "powerState", "log", "uptime", "matrixInfo")) {
                                    case 0:
                                        this.state = 58;
                                        break;
                                    case 1:
                                        this.state = 60;
                                        break;
                                    case 2:
                                        this.state = 62;
                                        break;
                                    case 3:
                                        this.state = 71;
                                        break;
                                    case 4:
                                        this.state = 77;
                                        break;
                                    case 5:
                                        this.state = 79;
                                        break;
                                    case 6:
                                        this.state = 81;
                                        break;
                                    case 7:
                                        this.state = 87;
                                        break;
                                    case 8:
                                        this.state = 89;
                                        break;
                                    default:
                                        this.state = 91;
                                        break;
                                }
                                if (true) break;

                            case 58:
                                this.state = 92;
                                // installedApps answers with main._pluginlist serialized as a JSON
                                // array.
                                _js.Initialize2(main._pluginlist);
                                Common.ReturnFromResumableSub(this, _js.ToPrettyString((int) (2)));
                                return;

                            case 60:
                                this.state = 92;
                                // The active flag is formatted into a quoted string, so the answer
                                // looks like {"active":"true"} rather than holding a JSON boolean.
                                Common.ReturnFromResumableSub(this, "{\"active\":\"" + Common.SmartStringFormatter("", (Object) (matrix._isconnected)) + "\"}");
                                return;

                            case 62:
                                this.state = 63;
                                // Builds one map per native app, then one per custom app. Native
                                // entries carry their index as LoopID, and custom entries carry
                                // their lifetime.
                                _li = new anywheresoftware.b4a.objects.collections.List();
                                _li.Initialize();
                                _newlist = new anywheresoftware.b4a.objects.collections.List();
                                _newlist.Initialize();
                                _newlist.AddAll(main._applist);
                                if (true) break;

                            case 63:
                                this.state = 66;
                                loopStep = 1;
                                // With main._applist holding [time, date], the limit is 1, so _i
                                // takes 0 and 1 and entries with LoopID 0 and 1 are written.
                                loopLimit = (_newlist.getSize() - 1);
                                _i = 0;
                                this.state = 260;
                                if (true) break;

                            case 65:
                                this.state = 261;
                                _m = new anywheresoftware.b4a.objects.collections.Map();
                                _m.Initialize();
                                _m.Put((Object) ("Type"), (Object) ("Native App"));
                                // The name is read from main._applist itself, while the loop bound
                                // comes from the copy made in state 62.
                                _m.Put((Object) ("Name"), main._applist.Get(_i));
                                _m.Put((Object) ("LoopID"), (Object) (_i));
                                _li.Add(_m.getObject());
                                if (true) break;

                            case 66:
                                this.state = 69;
                                // Custom apps come from temporaryapp._applist and are walked by
                                // states 262 and 263.
                                customApps = temporaryapp._applist;
                                customAppIndex = 0;
                                customAppCount = customApps.getSize();
                                this.state = 262;
                                if (true) break;

                            case 68:
                                this.state = 263;
                                _m = new anywheresoftware.b4a.objects.collections.Map();
                                _m.Initialize();
                                _m.Put((Object) ("Type"), (Object) ("Custom App"));
                                _m.Put((Object) ("Name"), (Object) (_capp.name));
                                _m.Put((Object) ("Lifetime"), (Object) (_capp.lifetime));
                                _li.Add(_m.getObject());
                                if (true) break;

                            case 69:
                                this.state = 92;
                                _js = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
                                _js.Initialize2(_li);
                                Common.ReturnFromResumableSub(this, _js.ToPrettyString((int) (2)));
                                return;

                            case 71:
                                this.state = 72;
                                _m = new anywheresoftware.b4a.objects.collections.Map();
                                _m.Initialize();
                                if (true) break;

                            case 72:
                                this.state = 75;
                                // Copies every key of settings._kvs into a fresh map, so the
                                // removals below change only the answer and not the stored
                                // settings.
                                settingKeys = settings._kvs.Keys();
                                settingIndex = 0;
                                settingCount = settingKeys.getSize();
                                this.state = 264;
                                if (true) break;

                            case 74:
                                this.state = 265;
                                _m.Put((Object) (_key), (Object) (settings._kvs.Get((Object) (_key))));
                                if (true) break;

                            case 75:
                                this.state = 92;
                                // secrets are not handed out
                                _m.Remove((Object) ("webpassword"));
                                _m.Remove((Object) ("MQTTpass"));
                                _m.Remove((Object) ("CloudToken"));
                                _m.Remove((Object) ("PremiumKey"));
                                _m.Remove((Object) ("BotToken"));
                                _m.Remove((Object) ("LastGlobalMessage"));
                                // Initialize takes a map and produces a JSON object. Initialize2,
                                // used in the list branches, takes a list and produces an array.
                                _js.Initialize(_m);
                                Common.ReturnFromResumableSub(this, _js.ToPrettyString((int) (2)));
                                return;

                            case 77:
                                this.state = 92;
                                Common.ReturnFromResumableSub(this, "{\"version\":\"" + Common.SmartStringFormatter("", (Object) (main._version)) + "\"}");
                                return;

                            case 79:
                                this.state = 92;
                                // Power state is the inverse of functions._issleeping, so a
                                // sleeping display reports {"powerState":"false"}.
                                Common.ReturnFromResumableSub(this, "{\"powerState\":\"" + Common.SmartStringFormatter("", (Object) (Common.Not(functions._issleeping))) + "\"}");
                                return;

                            case 81:
                                this.state = 82;
                                if (true) break;

                            case 82:
                                this.state = 85;
                                // When the current log file does not exist, no answer is given
                                // here. Control passes through state 92 and continues with the
                                // later key checks, so the reply comes from a later branch, ending
                                // with {"success":false} from state 255 if nothing else answers.
                                if (Common.File.Exists(Common.File.getDirApp() + "/logs", logger._currentlogfile)) {
                                    this.state = 84;
                                }
                                if (true) break;

                            case 84:
                                this.state = 85;
                                // Returns the whole log file as raw text, not JSON.
                                Common.ReturnFromResumableSub(this, Common.File.ReadString(Common.File.getDirApp() + "/logs", logger._currentlogfile));
                                return;

                            case 85:
                                this.state = 92;
                                if (true) break;

                            case 87:
                                this.state = 92;
                                // The period runs from functions._uptime to now. A gap of 90061
                                // seconds gives 1 Days, 1 Hours, 1 Minutes, 1 Seconds.
                                _p = dateutils._periodbetween(functions._uptime, Common.DateTime.getNow());
                                Common.ReturnFromResumableSub(this, "{\"uptime\":\"" + BA.NumberToString(_p.Days) + " Days, " + BA.NumberToString(_p.Hours) + " Hours, " + BA.NumberToString(_p.Minutes) + " Minutes, " + BA.NumberToString(_p.Seconds) + " Seconds" + "\"}");
                                return;

                            case 89:
                                this.state = 92;
                                // Answers with matrix._matrixmap serialized as a JSON object.
                                _js.Initialize(matrix._matrixmap);
                                Common.ReturnFromResumableSub(this, _js.ToPrettyString((int) (2)));
                                return;

                            case 91:
                                this.state = 92;
                                // An unknown get value ends the command here, so no later key is
                                // checked.
                                Common.ReturnFromResumableSub(this, (Object) ("{\"success\":false,\"exeption\":\"unknown command\"}"));
                                return;

                            case 92:
                                this.state = 93;
                                if (true) break;

                            case 93:
                                this.state = 104;
                                // appList sets the list of running apps. A JSON array replaces
                                // main._applist, the string reset restores it from
                                // main._pluginlist, and anything else is rejected.
                                if (_root.ContainsKey((Object) ("appList"))) {
                                    this.state = 95;
                                }
                                if (true) break;

                            case 95:
                                this.state = 96;
                                if (true) break;

                            case 96:
                                this.state = 103;
                                // A parsed JSON array arrives as a java.util.List, which is what
                                // this test detects.
                                if (_root.Get((Object) ("appList")) instanceof java.util.List) {
                                    this.state = 98;
                                } else if ((_root.Get((Object) ("appList"))).equals((Object) ("reset"))) {
                                    this.state = 100;
                                } else {
                                    this.state = 102;
                                }
                                if (true) break;

                            case 98:
                                this.state = 103;
                                _newlist = new anywheresoftware.b4a.objects.collections.List();
                                _newlist = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (_root.Get((Object) ("appList"))));
                                // The list is cleared and refilled in place, so holders of
                                // main._applist see the new content. _refreshapplist runs before
                                // the change to app id 0.
                                main._applist.Clear();
                                main._applist.AddAll(_newlist);
                                main._refreshapplist();
                                // Suspends until main._changeapp completes. The runtime then calls
                                // resume with its Boolean result, and state 266 continues.
                                Common.WaitFor("complete", ba, this, main._changeapp((int) (0), "", false));
                                this.state = 266;
                                return;

                            case 266:
                                this.state = 103;
                                // result[0] carries the Boolean returned by _changeapp.
                                _success = (Boolean) result[0];
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 100:
                                this.state = 103;
                                main._applist.Clear();
                                main._applist.AddAll(main._pluginlist);
                                main._refreshapplist();
                                Common.WaitFor("complete", ba, this, main._changeapp((int) (0), "", false));
                                this.state = 267;
                                return;

                            case 267:
                                this.state = 103;
                                _success = (Boolean) result[0];
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 102:
                                this.state = 103;
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":\"AppList must be a array of strings\"}");
                                return;

                            case 103:
                                this.state = 104;
                                if (true) break;

                            case 104:
                                this.state = 113;
                                if (_root.ContainsKey((Object) ("sleepMode"))) {
                                    this.state = 106;
                                }
                                if (true) break;

                            case 106:
                                this.state = 107;
                                if (true) break;

                            case 107:
                                this.state = 112;
                                // sleepMode is acted on only when functions._ispremium is set.
                                // Otherwise the answer says premium is needed.
                                if (functions._ispremium) {
                                    this.state = 109;
                                } else {
                                    this.state = 111;
                                }
                                if (true) break;

                            case 109:
                                this.state = 112;
                                // The sleepMode value is converted with ObjectToBoolean before it
                                // is passed to sleepmode._externalsleep.
                                sleepmode._externalsleep(BA.ObjectToBoolean(_root.Get((Object) ("sleepMode"))));
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 111:
                                this.state = 112;
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":\"You need premium to do that\"}");
                                return;

                            case 112:
                                this.state = 113;
                                if (true) break;

                            case 113:
                                this.state = 134;
                                if (_root.ContainsKey((Object) ("timer"))) {
                                    this.state = 115;
                                }
                                if (true) break;

                            case 115:
                                this.state = 116;
                                if (true) break;

                            case 116:
                                this.state = 121;
                                // A running stopwatch blocks timer commands and answers with the
                                // plain text Stopwatch active. The app and switchTo keys use the
                                // same check.
                                if (stopuhr._isactive) {
                                    this.state = 118;
                                }
                                if (true) break;

                            case 118:
                                this.state = 121;
                                Common.ReturnFromResumableSub(this, "Stopwatch active");
                                return;

                            case 121:
                                this.state = 122;
                                if (true) break;

                            case 122:
                                this.state = 133;
                                // timer stop ends the timer. Any other value hands the whole
                                // command object to timerapp._settimer. A false return from
                                // _settimer is answered as a time format error.
                                if ((_root.Get((Object) ("timer"))).equals((Object) ("stop"))) {
                                    this.state = 124;
                                } else {
                                    this.state = 126;
                                }
                                if (true) break;

                            case 124:
                                this.state = 133;
                                timerapp._stoptimer();
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 126:
                                this.state = 127;
                                if (true) break;

                            case 127:
                                this.state = 132;
                                if (Common.Not(timerapp._settimer(_root))) {
                                    this.state = 129;
                                } else {
                                    this.state = 131;
                                }
                                if (true) break;

                            case 129:
                                this.state = 132;
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":\"false timeformat\"}");
                                return;

                            case 131:
                                this.state = 132;
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 132:
                                this.state = 133;
                                if (true) break;

                            case 133:
                                this.state = 134;
                                if (true) break;

                            case 134:
                                this.state = 139;
                                // Gate for the remaining keys. When functions._dontproceed returns
                                // true, any command not already answered gets the blocked failure.
                                // The keys power, test, stopwatch, appSetting, get, appList,
                                // sleepMode and timer are all checked before this gate.
                                if (functions._dontproceed()) {
                                    this.state = 136;
                                }
                                if (true) break;

                            case 136:
                                this.state = 139;
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exception\":\"LANNEFEN is blocked\"}");
                                return;

                            case 139:
                                this.state = 140;
                                if (true) break;

                            case 140:
                                this.state = 149;
                                if (_root.ContainsKey((Object) ("showAnimation"))) {
                                    this.state = 142;
                                }
                                if (true) break;

                            case 142:
                                this.state = 143;
                                if (true) break;

                            case 143:
                                this.state = 148;
                                // random and a named animation take the same path. The matrix is
                                // dimmed first, and then the animation is fetched with the
                                // arguments 0 and 100.
                                if ((_root.Get((Object) ("showAnimation"))).equals((Object) ("random"))) {
                                    this.state = 145;
                                } else {
                                    this.state = 147;
                                }
                                if (true) break;

                            case 145:
                                this.state = 148;
                                // Waits for matrix._dimdown before loading the animation. State
                                // 268 resumes and starts the second wait.
                                Common.WaitFor("complete", ba, this, matrix._dimdown());
                                this.state = 268;
                                return;

                            case 268:
                                this.state = 148;
                                Common.WaitFor("complete", ba, this, icondownloader._getanimation("random", (int) (0), (int) (100)));
                                this.state = 269;
                                return;

                            case 269:
                                this.state = 148;
                                // result[0] carries the Boolean returned by _getanimation.
                                _success = (Boolean) result[0];
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 147:
                                this.state = 148;
                                Common.WaitFor("complete", ba, this, matrix._dimdown());
                                this.state = 270;
                                return;

                            case 270:
                                this.state = 148;
                                Common.WaitFor("complete", ba, this, icondownloader._getanimation(BA.ObjectToString(_root.Get((Object) ("showAnimation"))), (int) (0), (int) (100)));
                                this.state = 271;
                                return;

                            case 271:
                                this.state = 148;
                                _success = (Boolean) result[0];
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 148:
                                this.state = 149;
                                if (true) break;

                            case 149:
                                this.state = 171;
                                if (_root.ContainsKey((Object) ("app"))) {
                                    this.state = 151;
                                }
                                if (true) break;

                            case 151:
                                this.state = 152;
                                if (true) break;

                            case 152:
                                this.state = 157;
                                if (stopuhr._isactive) {
                                    this.state = 154;
                                }
                                if (true) break;

                            case 154:
                                this.state = 157;
                                Common.ReturnFromResumableSub(this, "Stopwatch active");
                                return;

                            case 157:
                                this.state = 158;
                                if (true) break;

                            case 158:
                                this.state = 161;
                                // pause and hold answer with whatever main._pauseapp and
                                // main._holdapp return. next and back queue nextApp and
                                // previousApp and answer at once, before the switch runs. Any
                                // other app value is answered as unknown command, so later keys
                                // are not checked.
                                if ((_root.Get((Object) ("app"))).equals((Object) ("pause"))) {
                                    this.state = 160;
                                }
                                if (true) break;

                            case 160:
                                this.state = 161;
                                Common.ReturnFromResumableSub(this, main._pauseapp());
                                return;

                            case 161:
                                this.state = 164;
                                if ((_root.Get((Object) ("app"))).equals((Object) ("hold"))) {
                                    this.state = 163;
                                }
                                if (true) break;

                            case 163:
                                this.state = 164;
                                Common.ReturnFromResumableSub(this, main._holdapp());
                                return;

                            case 164:
                                this.state = 167;
                                if ((_root.Get((Object) ("app"))).equals((Object) ("next"))) {
                                    this.state = 166;
                                }
                                if (true) break;

                            case 166:
                                this.state = 167;
                                Common.CallSubDelayed(ba, main.getObject(), "nextApp");
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 167:
                                this.state = 170;
                                if ((_root.Get((Object) ("app"))).equals((Object) ("back"))) {
                                    this.state = 169;
                                }
                                if (true) break;

                            case 169:
                                this.state = 170;
                                Common.CallSubDelayed(ba, main.getObject(), "previousApp");
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 170:
                                this.state = 171;
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":\"unknown command\"}");
                                return;

                            case 171:
                                this.state = 186;
                                if (_root.ContainsKey((Object) ("enable"))) {
                                    this.state = 173;
                                }
                                if (true) break;

                            case 173:
                                this.state = 174;
                                if (true) break;

                            case 174:
                                this.state = 185;
                                // IndexOf looks for the exact value in main._applist, and -1 means
                                // no app has that name. A match runs the plugin's setEnabled with
                                // Enabled true and passes appEnabled and the name to
                                // mqtt_client._send.
                                if (main._applist.IndexOf(_root.Get((Object) ("enable"))) > -1) {
                                    this.state = 176;
                                } else {
                                    this.state = 178;
                                }
                                if (true) break;

                            case 176:
                                this.state = 185;
                                main._plugin.RunPlugin(BA.ObjectToString(_root.Get((Object) ("enable"))), "setEnabled", Common.createMap(new Object[] {(Object) ("Enabled"), (Object) (true)}));
                                mqtt_client._send(true, "appEnabled", BA.ObjectToString(_root.Get((Object) ("enable"))));
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 178:
                                this.state = 179;
                                if (true) break;

                            case 179:
                                this.state = 184;
                                if (main._verbose) {
                                    this.state = 181;
                                }
                                if (true) break;

                            case 181:
                                this.state = 184;
                                logger._write("App " + BA.ObjectToString(_root.Get((Object) ("enable"))) + " doesnt exist");
                                if (true) break;

                            case 184:
                                this.state = 185;
                                // This failure answer is plain text, such as App clock doesnt
                                // exist. The disable branch answers the same case as JSON.
                                Common.ReturnFromResumableSub(this, "App " + BA.ObjectToString(_root.Get((Object) ("enable"))) + " doesnt exist");
                                return;

                            case 185:
                                this.state = 186;
                                if (true) break;

                            case 186:
                                this.state = 201;
                                if (_root.ContainsKey((Object) ("disable"))) {
                                    this.state = 188;
                                }
                                if (true) break;

                            case 188:
                                this.state = 189;
                                if (true) break;

                            case 189:
                                this.state = 200;
                                // Mirrors enable, with Enabled false and appDisabled passed to
                                // mqtt_client._send.
                                if (main._applist.IndexOf(_root.Get((Object) ("disable"))) > -1) {
                                    this.state = 191;
                                } else {
                                    this.state = 193;
                                }
                                if (true) break;

                            case 191:
                                this.state = 200;
                                main._plugin.RunPlugin(BA.ObjectToString(_root.Get((Object) ("disable"))), "setEnabled", Common.createMap(new Object[] {(Object) ("Enabled"), (Object) (false)}));
                                mqtt_client._send(true, "appDisabled", BA.ObjectToString(_root.Get((Object) ("disable"))));
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 193:
                                this.state = 194;
                                if (true) break;

                            case 194:
                                this.state = 199;
                                if (main._verbose) {
                                    this.state = 196;
                                }
                                if (true) break;

                            case 196:
                                this.state = 199;
                                logger._write("App " + BA.ObjectToString(_root.Get((Object) ("disable"))) + " doesnt exist");
                                if (true) break;

                            case 199:
                                this.state = 200;
                                // The app name is formatted into the exception text of the JSON
                                // answer.
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":\"App " + Common.SmartStringFormatter("", _root.Get((Object) ("disable"))) + " doesnt exist\"}");
                                return;

                            case 200:
                                this.state = 201;
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":\"unknown command\"}");
                                return;

                            case 201:
                                this.state = 218;
                                if (_root.ContainsKey((Object) ("switchTo"))) {
                                    this.state = 203;
                                }
                                if (true) break;

                            case 203:
                                this.state = 204;
                                if (true) break;

                            case 204:
                                this.state = 209;
                                if (stopuhr._isactive) {
                                    this.state = 206;
                                }
                                if (true) break;

                            case 206:
                                this.state = 209;
                                Common.ReturnFromResumableSub(this, "Stopwatch active");
                                return;

                            case 209:
                                this.state = 210;
                                if (true) break;

                            case 210:
                                this.state = 217;
                                // Walks main._applist through states 272, 212 to 216 and 273,
                                // comparing each name with the request. The first match switches
                                // the app and ends the loop.
                                apps = main._applist;
                                appIndex = 0;
                                appCount = apps.getSize();
                                this.state = 272;
                                if (true) break;

                            case 212:
                                this.state = 213;
                                _requestapp = BA.ObjectToString(_root.Get((Object) ("switchTo")));
                                if (true) break;

                            case 213:
                                this.state = 216;
                                // The request loses its surrounding and inner spaces and is
                                // compared case-insensitively with the trimmed app name. So
                                // Weather App matches weatherapp, but not weather app.
                                if ((_requestapp.trim().replace(" ", "")).equalsIgnoreCase(_app.trim())) {
                                    this.state = 215;
                                }
                                if (true) break;

                            case 215:
                                this.state = 216;
                                // Switches to the id that main._getidbyname gives for the matched
                                // name and waits for the change. State 274 then answers success.
                                Common.WaitFor("complete", ba, this, main._changeapp(main._getidbyname(_app), "", false));
                                this.state = 274;
                                return;

                            case 274:
                                this.state = 216;
                                _success = (Boolean) result[0];
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 216:
                                this.state = 273;
                                if (true) break;

                            case 273:
                                this.state = 272;
                                appIndex++;
                                if (true) break;

                            case 217:
                                this.state = 218;
                                // Reached when the loop ends with no match, including when
                                // main._applist is empty.
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":\"App not found\"}");
                                return;

                            case 218:
                                this.state = 221;
                                if (_root.ContainsKey((Object) ("soundfile"))) {
                                    this.state = 220;
                                }
                                if (true) break;

                            case 220:
                                this.state = 221;
                                // playMp3 is queued on the matrix module with the soundfile value
                                // unchanged. The answer does not wait for playback.
                                Common.CallSubDelayed2(ba, matrix.getObject(), "playMp3", _root.Get((Object) ("soundfile")));
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 221:
                                this.state = 230;
                                if (_root.ContainsKey((Object) ("player"))) {
                                    this.state = 223;
                                }
                                if (true) break;

                            case 223:
                                this.state = 224;
                                if (true) break;

                            case 224:
                                this.state = 229;
                                // player stop halts ffmeg, and any other value is passed as text
                                // to ffmeg._play. Both answer success.
                                if ((_root.Get((Object) ("player"))).equals((Object) ("stop"))) {
                                    this.state = 226;
                                } else {
                                    this.state = 228;
                                }
                                if (true) break;

                            case 226:
                                this.state = 229;
                                ffmeg._stop();
                                if (true) break;

                            case 228:
                                this.state = 229;
                                ffmeg._play(BA.ObjectToString(_root.Get((Object) ("player"))));
                                if (true) break;

                            case 229:
                                this.state = 230;
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 230:
                                this.state = 256;
                                // yeelight is the last key tried. A command whose keys all fall
                                // through ends in state 255 with the plain failure answer.
                                if (_root.ContainsKey((Object) ("yeelight"))) {
                                    this.state = 232;
                                } else {
                                    this.state = 255;
                                }
                                if (true) break;

                            case 232:
                                this.state = 233;
                                _yeelighteffect = "";
                                _yeelightrepeat = (int) (0);
                                if (true) break;

                            case 233:
                                this.state = 253;
                                // yeelight must be a JSON array. For ["pulse", 3], the effect is
                                // pulse and the repeat is 3, and setColorFlow is queued with the
                                // repeat first.
                                if (_root.Get((Object) ("yeelight")) instanceof java.util.List) {
                                    this.state = 235;
                                } else {
                                    this.state = 252;
                                }
                                if (true) break;

                            case 235:
                                this.state = 236;
                                _effect = new anywheresoftware.b4a.objects.collections.List();
                                _effect = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List) (_root.Get((Object) ("yeelight"))));
                                if (true) break;

                            case 236:
                                this.state = 250;
                                // Only a two-element array is checked further. An array of any
                                // other length skips the checks and queues setColorFlow with
                                // repeat 0 and an empty effect.
                                if (_effect.getSize() == 2) {
                                    this.state = 238;
                                }
                                if (true) break;

                            case 238:
                                this.state = 239;
                                if (true) break;

                            case 239:
                                this.state = 244;
                                // The first element must be a string naming the effect. A number
                                // or another array there gives the plain failure answer.
                                if (_effect.Get((int) (0)) instanceof String) {
                                    this.state = 241;
                                } else {
                                    this.state = 243;
                                }
                                if (true) break;

                            case 241:
                                this.state = 244;
                                _yeelighteffect = BA.ObjectToString(_effect.Get((int) (0)));
                                if (true) break;

                            case 243:
                                this.state = 244;
                                _yeelightrepeat = (int) (0);
                                Common.ReturnFromResumableSub(this, "{\"success\":false}");
                                return;

                            case 244:
                                this.state = 249;
                                // The repeat must be an Integer. A fractional value such as 2.5
                                // arrives as a Double and fails.
                                if (_effect.Get((int) (1)) instanceof Integer) {
                                    this.state = 246;
                                } else {
                                    this.state = 248;
                                }
                                if (true) break;

                            case 246:
                                this.state = 249;
                                _yeelightrepeat = (int) (BA.ObjectToNumber(_effect.Get((int) (1))));
                                if (true) break;

                            case 248:
                                this.state = 249;
                                _yeelightrepeat = (int) (0);
                                Common.ReturnFromResumableSub(this, "{\"success\":false}");
                                return;

                            case 249:
                                this.state = 250;
                                if (true) break;

                            case 250:
                                this.state = 253;
                                Common.CallSubDelayed3(ba, yeelightcontroller.getObject(), "setColorFlow", (Object) (_yeelightrepeat), (Object) (_yeelighteffect));
                                Common.ReturnFromResumableSub(this, "{\"success\":true}");
                                return;

                            case 252:
                                this.state = 253;
                                _yeelightrepeat = (int) (0);
                                Common.ReturnFromResumableSub(this, "{\"success\":false}");
                                return;

                            case 253:
                                this.state = 256;
                                if (true) break;

                            case 255:
                                this.state = 256;
                                _yeelightrepeat = (int) (0);
                                Common.ReturnFromResumableSub(this, "{\"success\":false}");
                                return;

                            case 256:
                                this.state = 259;
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":\"unknown command\"}");
                                return;

                            case 258:
                                this.state = 259;
                                this.catchState = 0;
                                // catchState is cleared first, so an exception while logging or
                                // building this answer is rethrown instead of looping back here.
                                logger._writecritical("Error while reading Basics Command:\n        " + BA.ObjectToString(Common.LastException(ba)));
                                // JSONObject.quote wraps the exception text in quotes and escapes
                                // it, so quotes or line breaks in the message still give valid
                                // JSON.
                                Common.ReturnFromResumableSub(this, "{\"success\":false,\"exeption\":" + org.json.JSONObject.quote(Common.SmartStringFormatter("", Common.LastException(ba).getObject())) + "}");
                                return;

                            case 259:
                                // End of the guarded region. catchState returns to 0, and the next
                                // step leaves through state -1.
                                this.state = -1;
                                this.catchState = 0;
                                if (true) break;

                            case 260:
                                this.state = 66;
                                // The loop test is written for either step sign. With step 1, the
                                // loop continues while _i is at most loopLimit, then leaves for
                                // state 66.
                                if ((loopStep > 0 && _i <= loopLimit) || (loopStep < 0 && _i >= loopLimit)) this.state = 65;
                                if (true) break;

                            case 261:
                                this.state = 260;
                                // Advances _i by the step and returns to the test.
                                _i = ((int) (0 + _i + loopStep));
                                if (true) break;

                            case 262:
                                this.state = 69;
                                // Each pass loads the next custom app before its body in state 68
                                // runs. When the index reaches the count, control goes to state 69
                                // and the list is answered.
                                if (customAppIndex < customAppCount) {
                                    this.state = 68;
                                    _capp = (de.lannefen.temporaryapp._temporaryapp) customApps.Get(customAppIndex);
                                }
                                if (true) break;

                            case 263:
                                this.state = 262;
                                customAppIndex++;
                                if (true) break;

                            case 264:
                                this.state = 75;
                                // Loads the next settings key into _key for state 74. After the
                                // last key, state 75 strips entries and answers.
                                if (settingIndex < settingCount) {
                                    this.state = 74;
                                    _key = BA.ObjectToString(settingKeys.Get(settingIndex));
                                }
                                if (true) break;

                            case 265:
                                this.state = 264;
                                settingIndex++;
                                if (true) break;

                            case 272:
                                this.state = 217;
                                // Loads the next app name into _app for the comparison in state
                                // 213. When every name has been tried, state 217 answers App not
                                // found.
                                if (appIndex < appCount) {
                                    this.state = 212;
                                    _app = BA.ObjectToString(apps.Get(appIndex));
                                }
                                if (true) break;

                            default:
                                if (true) break;
                        }
                    }
                } catch (Exception e) {
                    // With catchState 0 (outside the guarded region, or once state 258 has
                    // started), the exception leaves resume. Otherwise control jumps to the
                    // handler, and LastException holds the exception for state 258.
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
     * Empty sub, so calling it has no effect.
     */
    public static void _complete(boolean _success) throws Exception {
    }

    private static boolean _isinappsfolder(String _app) throws java.io.IOException {
        // Both paths are made canonical, which resolves . and .. segments and symbolic links,
        // before they are compared. getCanonicalFile can throw IOException, and inside doJob that
        // exception lands in the catch block.
        java.io.File dir = new java.io.File(Common.File.Combine(Common.File.getDirApp(), "Apps")).getCanonicalFile();
        java.io.File target = new java.io.File(dir, _app + ".ax").getCanonicalFile();
        // startsWith compares whole path elements, so a sibling folder Apps2 does not count as
        // inside Apps. The equality test also rejects a target that resolves to the Apps folder
        // itself.
        return target.toPath().startsWith(dir.toPath()) && !target.equals(dir);
    }

    public static String _process_globals() throws Exception {
        // Holds no process globals and returns an empty string.
        return "";
    }
}
