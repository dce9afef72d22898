/*
 * Serves a browser control page over a websocket. When a client connects, the page handler binds
 * the socket, fills the status fields and loads a notification example into the page editor. It
 * then fetches a remote message and starts a one-second timer that keeps the status cards current
 * until the client disconnects. Mode buttons set _mode, the shown endpoint URL and an example JSON
 * body. The execute button reads the editor text back from the page, checks that it parses as JSON
 * and hands it to the module that _mode selects. A terminal field accepts fixed text commands that
 * reset, reload, download or restart parts of the system; the socket, the element handles, _mode
 * and _isexecute are instance state shared by all these handlers.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.object.WebSocket;
import anywheresoftware.b4j.objects.collections.JSONParser;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Page handler whose event methods are found by name through htSubs. A page event such as
 * modeapp_click reaches the method _modeapp_click. callSub below adds no subs of its own.
 */
public class webinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static cache of this class's handler methods keyed by name. The first instance fills it
     * through loadHtSubs, and every later instance reuses that same map, so the class is scanned
     * only once.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * The first call gives this instance its own StandardBA. Any call then reruns the
     * class_globals step. A repeated call therefore replaces every element wrapper and the timer,
     * and resets _mode to notify and _isexecute to false.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new StandardBA("de.lannefen", "de.lannefen.webinterface", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            // Points this BA at the shared static map, whether it was just loaded or left by an
            // earlier instance.
            this.ba.htSubs = htSubs;
        }
        // The class_globals step creates the field objects. _initialize depends on it, because
        // _cardupdate is null until it has run.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", webinterface.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public Common __c = null;
    /**
     * Socket of the connected client. Until WebSocket_Connected replaces it, it holds the
     * unconnected instance made in _class_globals. Every page call in this class goes through it.
     */
    public WebSocket _ws = null;
    /**
     * Page element handles, matched by the websocket runtime to page ids named like the fields.
     * Elements without a field, such as url, title and serverversion, are reached through
     * GetElementById instead.
     */
    public WebSocket.JQueryElement _result = null;
    public WebSocket.JQueryElement _servertime = null;
    public WebSocket.JQueryElement _centertext = null;
    public WebSocket.JQueryElement _version = null;
    public WebSocket.JQueryElement _maindiv = null;
    public WebSocket.JQueryElement _customtext = null;
    public WebSocket.JQueryElement _textarea = null;
    public WebSocket.JQueryElement _modebasics = null;
    public WebSocket.JQueryElement _modeapp = null;
    public WebSocket.JQueryElement _modedraw = null;
    public WebSocket.JQueryElement _modesettings = null;
    /**
     * Selects the target module in the execute handler. Only basics, notify, draw and settings
     * dispatch anything; any other value runs no module. It starts as notify and is changed only
     * by the four mode click handlers.
     */
    public String _mode = "";
    public WebSocket.JQueryElement _btnshow = null;
    public WebSocket.JQueryElement _commandline = null;
    public WebSocket.JQueryElement _btnsend = null;
    public WebSocket.JQueryElement _gotobutton = null;
    public WebSocket.JQueryElement _updatearea = null;
    public WebSocket.JQueryElement _themecolor = null;
    public WebSocket.JQueryElement _appupdates = null;
    public WebSocket.JQueryElement _matrixconnected = null;
    public WebSocket.JQueryElement _premium = null;
    public WebSocket.JQueryElement _uptime = null;
    /**
     * Status refresh timer. _initialize binds it with event prefix CardUpdate and a 1000 ms
     * interval, so each tick calls _cardupdate_tick. It is enabled at the end of connection setup
     * and disabled on disconnect.
     */
    public Timer _cardupdate = null;
    public WebSocket.JQueryElement _prevapp = null;
    public WebSocket.JQueryElement _nextapp = null;
    public WebSocket.JQueryElement _terminal = null;
    /**
     * Busy flag of the execute handler. It is set at state 12 and cleared on the empty-text,
     * invalid-JSON and normal completion paths, so a click arriving while it is set stops at state
     * 9.
     */
    public boolean _isexecute = false;
    public dateutils _dateutils = null;
    public main _main = null;
    public notification _notification = null;
    public basics _basics = null;
    public matrix _matrix = null;
    public lang _lang = null;
    public settings _settings = null;
    public acn _acn = null;
    public alarmclock _alarmclock = null;
    public analytic _analytic = null;
    public animationhandler _animationhandler = null;
    public api_settings _api_settings = null;
    public changelogs _changelogs = null;
    public cloudconnection _cloudconnection = null;
    public compareobject _compareobject = null;
    public drawing _drawing = null;
    public fallingtext _fallingtext = null;
    public ffmeg _ffmeg = null;
    public fritzbox _fritzbox = null;
    public ftp _ftp = null;
    public functions _functions = null;
    public hassio _hassio = null;
    public httputils2service _httputils2service = null;
    public icondownloader _icondownloader = null;
    public logger _logger = null;
    public mqtt_broker _mqtt_broker = null;
    public mqtt_client _mqtt_client = null;
    public nodeserver _nodeserver = null;
    public notify2 _notify2 = null;
    public oauthhelper _oauthhelper = null;
    public periphery _periphery = null;
    public polling _polling = null;
    public pushover _pushover = null;
    public python _python = null;
    public pythonloader _pythonloader = null;
    public sinric _sinric = null;
    public sleepmode _sleepmode = null;
    public stopuhr _stopuhr = null;
    public telegrambot _telegrambot = null;
    public temporaryapp _temporaryapp = null;
    public timerapp _timerapp = null;
    public tts _tts = null;
    public weathermodule _weathermodule = null;
    public webserver _webserver = null;
    public webutils _webutils = null;
    public yeelightcontroller _yeelightcontroller = null;
    public b4xcollections _b4xcollections = null;

    /**
     * Asks main to pause the running app; the page params are not read.
     */
    public String _btnpause_click(Map params) throws Exception {
        main._pauseapp();
        return "";
    }

    /**
     * The resumable handler runs at once up to its first wait, so this method can return before a
     * basics response is shown.
     */
    public void _btnshow_click(Map params) throws Exception {
        new ResumableSub_btnshow_Click(this, params).resume(ba, null);
    }

    // Sends the command from the editor to the module matching the current mode
    public static class ResumableSub_btnshow_Click extends BA.ResumableSub {
        /**
         * Instance whose socket, mode and busy flag this state machine reads and writes.
         */
        webinterface parent;
        Map _params;

        public ResumableSub_btnshow_Click(webinterface parent, Map params) {
            this.parent = parent;
            _params = params;
        }

        /**
         * Locals are kept as fields so they survive the suspension at state 32 and are still there
         * when the handler resumes at state 40.
         */
        WebSocket.SimpleFuture _txt = null;
        String _command = "";
        JSONParser _j = null;
        String _r = "";
        String _res = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 6;
                                // Without a matrix connection, state 3 returns silently, leaving
                                // _isexecute untouched.
                                if (Common.Not(matrix._isconnected)) {
                                    state = 3;
                                }
                                continue;
                            case 3:
                                state = 6;
                                return;
                            case 6:
                                state = 7;
                                continue;
                            case 7:
                                state = 12;
                                // A previous execute is still running, so this click ends at state
                                // 9 and changes nothing.
                                if (this.parent._isexecute) {
                                    state = 9;
                                }
                                continue;
                            case 9:
                                state = 12;
                                return;
                            case 12:
                                {
                                    state = 13;
                                    // The flag is raised before the editor text is read; from here
                                    // on, the paths at states 15, 28 and 39 lower it again.
                                    this.parent._isexecute = true;
                                    // Calls the page's getText function and waits on the future
                                    // for the browser's reply. The text is trimmed, so input made
                                    // only of spaces or newlines counts as empty.
                                    _txt = this.parent._ws.RunFunctionWithResult("getText",
                                            (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                                            (java.util.List) Common.Null));
                                    _command = BA.ObjectToString(_txt.getValue());
                                    _command = _command.trim();
                                    continue;
                                }
                            case 13:
                                state = 30;
                                // Empty text goes to state 15, which reports the problem and
                                // clears the flag. Any other text goes through the JSON check at
                                // states 17 to 29.
                                if (_command.equals("")) {
                                    state = 15;
                                    continue;
                                }
                                state = 17;
                                continue;
                            case 15:
                                {
                                    state = 30;
                                    Object[] args = new Object[2];
                                    args[0] = lang._get("EmptyCommand");
                                    args[1] = lang._get("ValidCommand");
                                    this.parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                                    this.parent._isexecute = false;
                                    return;
                                }
                            case 17:
                                state = 18;
                                continue;
                            case 18:
                                state = 29;
                                // catchState 28 sends any exception thrown by the parser to the
                                // error message at state 28, through the catch at the end of
                                // resume.
                                catchState = 28;
                                state = 20;
                                continue;
                            case 20:
                                // validate that the command is JSON
                                state = 21;
                                catchState = 28;
                                _j = new JSONParser();
                                _j.Initialize(_command);
                                continue;
                            case 21:
                                state = 26;
                                // Text starting with [ is parsed as an array and anything else as
                                // an object. For example, [1,2] takes state 23 and {"a":1} takes
                                // state 25. The parse only proves validity; the trimmed text
                                // string is what gets dispatched.
                                if (_command.startsWith("[")) {
                                    state = 23;
                                    continue;
                                }
                                state = 25;
                                continue;
                            case 23:
                                state = 26;
                                _j.NextArray();
                                continue;
                            case 25:
                                state = 26;
                                _j.NextObject();
                                continue;
                            case 26:
                                state = 29;
                                continue;
                            case 28:
                                {
                                    state = 29;
                                    // Resets catchState so that later exceptions leave resume
                                    // instead of landing here again.
                                    catchState = 0;
                                    Object[] args = new Object[2];
                                    args[0] = lang._get("Error");
                                    args[1] = lang._get("ValidJson");
                                    this.parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                                    this.parent._isexecute = false;
                                    return;
                                }
                            case 29:
                                state = 30;
                                // Validation passed; catchState returns to 0 before the module
                                // call, so errors thrown by the modules propagate to the caller.
                                catchState = 0;
                                continue;
                            case 30:
                                state = 39;
                                // switchObjectToInt returns the position of _mode in the list:
                                // basics 0, notify 1, draw 2, settings 3. For example, draw yields
                                // 2 and goes to state 36. An unlisted mode keeps state 39, which
                                // only clears the flag.
                                switch (BA.switchObjectToInt(this.parent._mode, "basics", "notify", "draw", "settings")) {
                                    case 0:
                                        state = 32;
                                        continue;
                                    case 1:
                                        state = 34;
                                        continue;
                                    case 2:
                                        state = 36;
                                        continue;
                                    case 3:
                                        state = 38;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 32:
                                state = 39;
                                // basics._dojob is resumable. The handler suspends here on its
                                // complete event and resumes at state 40 with that result.
                                Common.WaitFor("complete", ba, this, basics._dojob(_command));
                                state = 40;
                                return;
                            case 34:
                                state = 39;
                                // The notify and draw branches run without showing any response on
                                // the page; only basics and settings report back.
                                notification._addtonotifylist(_command, true, false);
                                continue;
                            case 36:
                                state = 39;
                                drawing._setdraw(_command, 0, 0);
                                continue;
                            case 38:
                                state = 39;
                                // The settings module answers synchronously, and its reply is
                                // shown with the title Response.
                                _res = api_settings._dojob(_command);
                                this.parent._ws.RunFunction("ShowMessage",
                                        Common.ArrayToList(new Object[]{"Response", _res}));
                                continue;
                            case 39:
                                state = -1;
                                // Every dispatch branch meets here to release the busy flag and
                                // end the handler.
                                this.parent._isexecute = false;
                                continue;
                            case 40:
                                state = 39;
                                // Resumed from state 32: result[0] is the value basics._dojob
                                // completed with, read as a String.
                                _r = (String) result[0];
                                this.parent._ws.RunFunction("ShowMessage",
                                        Common.ArrayToList(new Object[]{"Response", _r}));
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    // catchState 0 means no catch step is active, so the exception leaves resume.
                    // Otherwise the machine jumps to the catch step and stores the exception with
                    // setLastException.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    public void _complete(String value) throws Exception {}

    // Refreshes the status cards
    public String _cardupdate_tick() throws Exception {
        // The connection card reflects matrix._isconnected at the moment of the tick.
        if (matrix._isconnected) {
            _matrixconnected.SetText(lang._get("CONNECTED"));
        } else {
            _matrixconnected.SetText(lang._get("DISCONNECTED"));
        }
        if (functions._ispremium) {
            _premium.SetText(lang._get("ACTIVE"));
        } else {
            _premium.SetText(lang._get("INACTIVE"));
        }
        // The uptime card shows one label, chosen in priority order. Sleep mode comes first, then
        // the name of an active notification, then the notification name while falling text is
        // processing, and otherwise the global app name.
        if (sleepmode._sleep_mode) {
            _uptime.SetText(lang._get("Sleeping..."));
        } else {
            if (notification._isactive()) {
                _uptime.SetText(notification._notifyname);
            } else {
                if (fallingtext._ispocessing) {
                    _uptime.SetText(notification._notifyname);
                } else {
                    _uptime.SetText(main._globalappname);
                }
            }
        }
        // Number of available updates shown as text, for example 3 becomes "3".
        _appupdates.SetText(BA.NumberToString(functions._availableupdates));
        // Pushes the queued element updates of this tick to the browser.
        _ws.Flush();
        return "";
    }

    /**
     * Creates fresh wrappers for the socket, every page element and the timer, and sets _mode to
     * notify and _isexecute to false. It runs inside innerInitialize, before _initialize binds the
     * timer.
     */
    public String _class_globals() throws Exception {
        _ws = new WebSocket();
        _result = new WebSocket.JQueryElement();
        _servertime = new WebSocket.JQueryElement();
        _centertext = new WebSocket.JQueryElement();
        _version = new WebSocket.JQueryElement();
        _maindiv = new WebSocket.JQueryElement();
        _customtext = new WebSocket.JQueryElement();
        _textarea = new WebSocket.JQueryElement();
        _modebasics = new WebSocket.JQueryElement();
        _modeapp = new WebSocket.JQueryElement();
        _modedraw = new WebSocket.JQueryElement();
        _modesettings = new WebSocket.JQueryElement();
        _mode = "notify";
        _btnshow = new WebSocket.JQueryElement();
        _commandline = new WebSocket.JQueryElement();
        _btnsend = new WebSocket.JQueryElement();
        _gotobutton = new WebSocket.JQueryElement();
        _updatearea = new WebSocket.JQueryElement();
        _themecolor = new WebSocket.JQueryElement();
        _appupdates = new WebSocket.JQueryElement();
        _matrixconnected = new WebSocket.JQueryElement();
        _premium = new WebSocket.JQueryElement();
        _uptime = new WebSocket.JQueryElement();
        _cardupdate = new Timer();
        _prevapp = new WebSocket.JQueryElement();
        _nextapp = new WebSocket.JQueryElement();
        _terminal = new WebSocket.JQueryElement();
        _isexecute = false;
        return "";
    }

    /**
     * Must run once before any handler. innerInitialize creates the BA and the fields, then the
     * timer is bound to this BA with a 1000 ms interval. The timer stays off until connection
     * setup enables it.
     */
    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        _cardupdate.Initialize(this.ba, "CardUpdate", 1000L);
        return "";
    }

    public String _modeapp_click(Map params) throws Exception {
        _ws.GetElementById("url").SetText(new StringBuilder().append("http://")
                .append(Common.SmartStringFormatter("", functions._myip)).append(":")
                .append(Common.SmartStringFormatter("", settings._get("WebserverPort")))
                .append("/api/v3/notify").toString());
        _mode = "notify";
        // The page's setText replaces the editor contents. The example body is valid JSON, so
        // executing it unchanged passes the parse check at states 20 to 25.
        _setapitext("{\n   \"name\":\"TestNotification\",\n   \"force\":true,\n   \"icon\":6,\n   \"moveIcon\":true, \n   \"repeat\":2,\n   \"soundfile\":1,\n   \"color\":[\n      0,\n      255,\n      0\n   ],\n   \"data\":\"Totally Awesome\"\n}\n\t");
        _btnshow.SetText(lang._get("Execute notification"));
        return "";
    }

    /**
     * Basics mode. The URL ends in /api/v3/basics and the example asks for the settings; all steps
     * run in one event, so their order does not matter to the page.
     */
    public String _modebasics_click(Map params) throws Exception {
        _mode = "basics";
        _setapitext("{\"get\":\"settings\"}");
        _ws.GetElementById("url").SetText(new StringBuilder().append("http://")
                .append(Common.SmartStringFormatter("", functions._myip)).append(":")
                .append(Common.SmartStringFormatter("", settings._get("WebserverPort")))
                .append("/api/v3/basics").toString());
        _btnshow.SetText(lang._get("Execute basics command"));
        return "";
    }

    /**
     * Draw mode. The URL ends in /api/v3/draw, and a multi-step drawing script is loaded as the
     * example body.
     */
    public String _modedraw_click(Map params) throws Exception {
        _ws.GetElementById("url").SetText(new StringBuilder().append("http://")
                .append(Common.SmartStringFormatter("", functions._myip)).append(":")
                .append(Common.SmartStringFormatter("", settings._get("WebserverPort")))
                .append("/api/v3/draw").toString());
        _mode = "draw";
        _setapitext("{\n   \"repeat\":2,\n   \"draw\":[\n      {\n         \"type\":\"fill\",\n         \"color\":[\n            50,\n            50,\n            50\n         ]\n      },\n      {\n         \"type\":\"text\",\n         \"string\":\"Hello\",\n         \"position\":[\n            4,\n            1\n         ],\n         \"color\":[\n            255,\n            0,\n            0\n         ]\n      },\n      {\n         \"type\":\"show\"\n      },\n      {\n         \"type\":\"wait\",\n         \"ms\":1000\n      },\n      {\n         \"type\":\"circle\",\n         \"radius\":3,\n         \"position\":[\n            5,\n            4\n         ],\n         \"color\":[\n            255,\n            0,\n            255\n         ]\n      },\n      {\n         \"type\":\"show\"\n      },\n      {\n         \"type\":\"wait\",\n         \"ms\":1000\n      },\n      {\n         \"type\":\"rect\",\n         \"size\":[5,5],\n         \"position\":[\n            24,\n            2\n         ],\n         \"color\":[\n            0,\n            0,\n            255\n         ]\n      },\n     \n       {\n         \"type\":\"show\"\n      },\n      {\n         \"type\":\"wait\",\n         \"ms\":1000\n      },\n       {\n         \"type\":\"clear\"\n      },\n      {\n         \"type\":\"line\",\n         \"start\":[\n            0,\n            0\n         ],\n         \"end\":[\n            31,\n            7\n         ],\n         \"color\":[\n            255,\n            255,\n            255\n         ]\n      },\n      {\n         \"type\":\"show\"\n      },\n      {\n         \"type\":\"wait\",\n         \"ms\":1000\n      },\n      {\n         \"type\":\"exit\"\n      }\n   ]\n}\n\t\n\t");
        _btnshow.SetText(lang._get("ExecuteDrawing"));
        return "";
    }

    /**
     * Settings mode. The URL ends in /api/v3/settings, and the example body changes a single
     * setting.
     */
    public String _modesettings_click(Map params) throws Exception {
        _mode = "settings";
        _ws.GetElementById("url").SetText(new StringBuilder().append("http://")
                .append(Common.SmartStringFormatter("", functions._myip)).append(":")
                .append(Common.SmartStringFormatter("", settings._get("WebserverPort")))
                .append("/api/v3/settings").toString());
        _setapitext("{\"Brightness\":5}");
        _btnshow.SetText(lang._get("ChangeSettings"));
        return "";
    }

    /**
     * Forwards the page's params map to periphery's buttonInput. CallSubDelayed2 queues the call,
     * so it runs after this event returns rather than inside it.
     */
    public String _nav_press(Map params) throws Exception {
        Common.CallSubDelayed2(this.ba, periphery.getObject(), "buttonInput", params);
        return "";
    }

    /**
     * Queues main's nextApp to run after this event returns.
     */
    public String _nextapp_click(Map params) throws Exception {
        Common.CallSubDelayed(this.ba, main.getObject(), "nextApp");
        return "";
    }

    /**
     * Queues main's previousApp to run after this event returns.
     */
    public String _prevapp_click(Map params) throws Exception {
        Common.CallSubDelayed(this.ba, main.getObject(), "previousApp");
        return "";
    }

    /**
     * Calls the page's setText with the given text and flushes at once. This lets the editor
     * update even when the call comes from the connect handler rather than a page event.
     */
    public String _setapitext(String text) throws Exception {
        _ws.RunFunction("setText", Common.ArrayToList(new String[]{text}));
        _ws.Flush();
        return "";
    }

    // Raises the maximum text message size of the underlying websocket session
    public String _setmaxtextmessage(int size) throws Exception {
        // Wraps the socket in a JavaObject to reach its session field by reflection, then calls
        // setMaxTextMessageSize on the session's policy. It is called right after _ws holds the
        // connected socket, whose session it changes.
        JavaObject socketObject = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _ws);
        JavaObject session = socketObject.GetFieldJO("session");
        ((JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),
                session.RunMethod("getPolicy", (Object[]) Common.Null)))
                .RunMethod("setMaxTextMessageSize", new Object[]{size});
        return "";
    }

    public void _terminalsend_click(Map params) throws Exception {
        // Starts the terminal state machine, which runs until its first wait or until the command
        // is done.
        new ResumableSub_terminalsend_click(this, params).resume(ba, null);
    }

    // Executes a command typed into the web terminal
    public static class ResumableSub_terminalsend_click extends BA.ResumableSub {
        webinterface parent;
        Map _params;

        public ResumableSub_terminalsend_click(webinterface parent, Map params) {
            this.parent = parent;
            _params = params;
        }

        /**
         * Fields hold each awaited result: _finish and _resp come from the app reload, _s from the
         * language download, _complete from zipping and _success from the file copy.
         */
        WebSocket.SimpleFuture _txt = null;
        String _command = "";
        boolean _knowncommand = false;
        boolean _finish = false;
        boolean _resp = false;
        boolean _s = false;
        boolean _complete = false;
        boolean _success = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        // Reads the terminal field and waits for its value, then trims and
                        // lowercases it; for example, "  Restart " becomes "restart". The field is
                        // then cleared and flushed, so the input empties before the command runs.
                        _txt = parent._terminal.GetVal();
                        _command = BA.ObjectToString(_txt.getValue());
                        _command = _command.trim().toLowerCase();
                        parent._terminal.SetVal("");
                        parent._ws.Flush();
                        // Assumed known until the default branch clears it; only known commands
                        // reach the log at state 64.
                        _knowncommand = true;
                        continue;
                    case 1:
                        state = 62;
                        // The position of the exact text in this list picks the step. For example,
                        // "reload apps" is position 1 and goes to state 5. Any text not listed,
                        // including partial matches such as "reload", goes to state 61.
                        switch (BA.switchObjectToInt(_command, "reset settings", "reload apps", "revoke cloudtoken",
                                "reload icons", "update apps", "restart", "refresh language", "zip enviroment",
                                "reset chatid", "delete premium.ax", "reset controller", "reboot controller")) {
                            case 0:
                                state = 3;
                                continue;
                            case 1:
                                state = 5;
                                continue;
                            case 2:
                                state = 7;
                                continue;
                            case 3:
                                state = 9;
                                continue;
                            case 4:
                                state = 11;
                                continue;
                            case 5:
                                state = 13;
                                continue;
                            case 6:
                                state = 15;
                                continue;
                            case 7:
                                state = 23;
                                continue;
                            case 8:
                                state = 37;
                                continue;
                            case 9:
                                state = 39;
                                continue;
                            case 10:
                                state = 45;
                                continue;
                            case 11:
                                state = 53;
                                continue;
                            default:
                                state = 61;
                                continue;
                        }
                    case 3:
                        {
                            state = 62;
                            // Settings are reset immediately, and the message asks for a restart.
                            settings._reset();
                            Object[] args = new Object[2];
                            args[0] = lang._get("Defaultsettings");
                            args[1] = lang._get("Restart");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 5:
                        {
                            state = 62;
                            Object[] args = new Object[2];
                            args[0] = lang._get("Reloading apps");
                            args[1] = lang._get("PleaseWait");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            // Suspends until main._checkapps completes. State 68 then stores its
                            // result and waits on main._updateall before state 69 shows the
                            // reloaded message.
                            Common.WaitFor("complete", ba, this, main._checkapps());
                            state = 68;
                            return;
                        }
                    case 7:
                        {
                            state = 62;
                            Object[] args = new Object[2];
                            args[0] = lang._get("Cloudtoken");
                            // The message body is the value returned by cloudconnection._renew.
                            args[1] = cloudconnection._renew();
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 9:
                        {
                            state = 62;
                            icondownloader._relaodprivateicons();
                            Object[] args = new Object[2];
                            args[0] = lang._get("Icons");
                            args[1] = lang._get("Reloaded...");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 11:
                        state = 62;
                        // Update apps starts main._updateall without waiting and shows no message.
                        main._updateall(true);
                        continue;
                    case 13:
                        {
                            state = 62;
                            Object[] args = new Object[2];
                            args[0] = "LANNEFEN";
                            args[1] = lang._get("Restarting");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            // The restart message is queued on the socket before the restart is
                            // triggered.
                            functions._restartawtrix();
                            continue;
                        }
                    case 15:
                        {
                            state = 16;
                            Object[] args = new Object[3];
                            String downloading = lang._get("Downloading");
                            // The %app% placeholder in the Downloading text is replaced by the
                            // configured language. For example, "Downloading %app%" with language
                            // de becomes "Downloading de".
                            args[0] = downloading.replace("%app%", BA.ObjectToString(settings._get("Language")));
                            args[1] = lang._get("PleaseWait");
                            args[2] = "info";
                            parent._ws.RunFunction("showMessageNoButton", Common.ArrayToList(args));
                            // Waits for the language download. State 70 stores its Boolean outcome
                            // in _s and returns to state 16, which picks the success or failure
                            // message.
                            Common.WaitFor("complete", ba, this,
                                    lang._downloadlanguage(BA.ObjectToString(settings._get("Language"))));
                            state = 70;
                            return;
                        }
                    case 16:
                        state = 21;
                        if (_s) {
                            state = 18;
                            continue;
                        }
                        state = 20;
                        continue;
                    case 18:
                        {
                            state = 21;
                            Object[] args = new Object[3];
                            args[0] = lang._get("Success");
                            args[1] = lang._get("RestartLanguage");
                            args[2] = "success";
                            // Success uses the page's swal function with type success; failure at
                            // state 20 uses showMessage with type error.
                            parent._ws.RunFunction("swal", Common.ArrayToList(args));
                            continue;
                        }
                    case 20:
                        {
                            state = 21;
                            Object[] args = new Object[3];
                            args[0] = lang._get("Oops");
                            args[1] = lang._get("WentWrong");
                            args[2] = "error";
                            parent._ws.RunFunction("showMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 21:
                        state = 62;
                        continue;
                    case 23:
                        {
                            state = 24;
                            Object[] args = new Object[2];
                            args[0] = lang._get("Enviroment");
                            args[1] = lang._get("DontClose");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            // Waits for the zip to finish. State 71 stores the outcome in
                            // _complete and continues at state 24, where failure skips the copy.
                            Common.WaitFor("complete", ba, this, functions._zipenviroment());
                            state = 71;
                            return;
                        }
                    case 24:
                        state = 35;
                        if (_complete) {
                            state = 26;
                            continue;
                        }
                        state = 34;
                        continue;
                    case 26:
                        {
                            // make the package downloadable from the web folder
                            state = 27;
                            // Waits at state 72 for the copy outcome. The temp file is deleted
                            // only after a successful copy, so on failure it stays in the temp
                            // folder.
                            String dirTemp = File.getDirTemp();
                            Common.WaitFor("complete", ba, this,
                                    File.CopyAsync(ba, dirTemp, "env_package.zip",
                                    File.Combine(File.getDirApp(), "www"), "env_package.zip"));
                            state = 72;
                            return;
                        }
                    case 27:
                        state = 32;
                        if (_success) {
                            state = 29;
                            continue;
                        }
                        state = 31;
                        continue;
                    case 29:
                        {
                            state = 32;
                            File.Delete(File.getDirTemp(), "env_package.zip");
                            Object[] args = new Object[2];
                            args[0] = lang._get("CompressingFinish");
                            // The message body is HTML with a relative link to the copied package.
                            args[1] = "<a href=\"../env_package.zip\">Download</a>";
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 31:
                        {
                            state = 32;
                            Object[] args = new Object[2];
                            args[0] = lang._get("Enviroment");
                            args[1] = lang._get("Failed");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 32:
                        state = 35;
                        continue;
                    case 34:
                        {
                            state = 35;
                            Object[] args = new Object[2];
                            args[0] = lang._get("Enviroment");
                            args[1] = lang._get("Failed");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 35:
                        state = 62;
                        continue;
                    case 37:
                        state = 62;
                        // Clears ChatID immediately; the confirmation text is fixed rather than
                        // taken from lang.
                        settings._put("ChatID", "");
                        parent._ws.RunFunction("ShowMessage",
                                Common.ArrayToList(new Object[]{"ChatID", "Successful! Restart LANNEFEN"}));
                        continue;
                    case 39:
                        state = 40;
                        continue;
                    case 40:
                        state = 43;
                        // premium.ax is deleted only if it exists, but state 43 shows the deleted
                        // message in both cases.
                        if (File.Exists(File.getDirApp(), "premium.ax")) {
                            state = 42;
                        }
                        continue;
                    case 42:
                        state = 43;
                        File.Delete(File.getDirApp(), "premium.ax");
                        continue;
                    case 43:
                        state = 62;
                        parent._ws.RunFunction("ShowMessage",
                                Common.ArrayToList(new Object[]{"Premium.ax", "deleted! Please restart LANNEFEN"}));
                        continue;
                    case 45:
                        state = 46;
                        continue;
                    case 46:
                        state = 51;
                        // A reset is forwarded to matrix only while it is connected; otherwise the
                        // not-connected message is shown and nothing is sent.
                        if (matrix._isconnected) {
                            state = 48;
                            continue;
                        }
                        state = 50;
                        continue;
                    case 48:
                        {
                            state = 51;
                            // CallSubDelayed queues resetESP, so it runs after this resume call
                            // returns.
                            Common.CallSubDelayed(parent.ba, matrix.getObject(), "resetESP");
                            Object[] args = new Object[2];
                            args[0] = lang._get("Controller");
                            args[1] = lang._get("ControllerReset");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 50:
                        {
                            state = 51;
                            Object[] args = new Object[2];
                            args[0] = lang._get("NotConnected");
                            args[1] = lang._get("NotConnectedBody");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 51:
                        state = 62;
                        continue;
                    case 53:
                        state = 54;
                        continue;
                    case 54:
                        state = 59;
                        // Reboot follows the same rule as reset: nothing is sent without a matrix
                        // connection.
                        if (matrix._isconnected) {
                            state = 56;
                            continue;
                        }
                        state = 58;
                        continue;
                    case 56:
                        {
                            state = 59;
                            Common.CallSubDelayed(parent.ba, matrix.getObject(), "rebootESP");
                            Object[] args = new Object[2];
                            args[0] = lang._get("Controller");
                            args[1] = lang._get("Restarting");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 58:
                        {
                            state = 59;
                            Object[] args = new Object[2];
                            args[0] = lang._get("NotConnected");
                            args[1] = lang._get("NotConnectedBody");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 59:
                        state = 62;
                        continue;
                    case 61:
                        {
                            state = 62;
                            // Marks the command unknown, so state 62 skips the log entry.
                            _knowncommand = false;
                            Object[] args = new Object[2];
                            args[0] = lang._get("UnkownCommand");
                            args[1] = lang._get("ValidCommand");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 62:
                        state = 67;
                        if (_knowncommand) {
                            state = 64;
                        }
                        continue;
                    case 64:
                        state = 67;
                        // The log line is the translated prefix, a space and the lowercased
                        // command, for example the prefix followed by " restart".
                        logger._write(new StringBuilder().append(lang._get("TerminalCommand")).append(" ").append(_command)
                                .toString());
                        continue;
                    case 67:
                        state = -1;
                        continue;
                    case 68:
                        state = 62;
                        // Resumed from state 5: result[0] is the Boolean from _checkapps.
                        // main._updateall(true) is awaited next, and the handler resumes at state
                        // 69.
                        _finish = (Boolean) result[0];
                        Common.WaitFor("complete", ba, this, main._updateall(true));
                        state = 69;
                        return;
                    case 69:
                        {
                            state = 62;
                            // The update outcome is stored, and the reloaded message follows.
                            _resp = (Boolean) result[0];
                            Object[] args = new Object[2];
                            args[0] = lang._get("Apps");
                            args[1] = lang._get("Reloaded...");
                            parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 70:
                        state = 16;
                        // Resumed from the language download: its Boolean outcome decides between
                        // states 18 and 20.
                        _s = (Boolean) result[0];
                        continue;
                    case 71:
                        state = 24;
                        // Resumed from the zip: its Boolean outcome decides between the copy at
                        // state 26 and the failure message at state 34.
                        _complete = (Boolean) result[0];
                        continue;
                    case 72:
                        state = 27;
                        // Resumed from the copy: its Boolean outcome decides between the download
                        // link at state 29 and the failure message at state 31.
                        _success = (Boolean) result[0];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    public String _theme_changed(Map params) throws Exception {
        // Persists the color that the page sends under the value key of the event params.
        functions._savethemecolor(BA.ObjectToString(params.Get("value")));
        return "";
    }

    public void _websocket_connected(WebSocket socket) throws Exception {
        // Runs when a browser connects. The resumable handler binds the socket and suspends only
        // while the server message downloads.
        new ResumableSub_WebSocket_Connected(this, socket).resume(ba, null);
    }

    // Sets up the page for a new client and shows a global server message once
    public static class ResumableSub_WebSocket_Connected extends BA.ResumableSub {
        webinterface parent;
        WebSocket _websocket1;

        public ResumableSub_WebSocket_Connected(webinterface parent, WebSocket socket) {
            this.parent = parent;
            _websocket1 = socket;
        }

        httpjob _j = null;
        String _servermsg = "";
        JSONParser _jp = null;
        Map _m = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        // The connected socket replaces the placeholder before anything else, so
                        // all later page calls reach this client. The message limit is then raised
                        // to 4194304, which is 4 × 1024 × 1024.
                        this.parent._ws = _websocket1;
                        this.parent._setmaxtextmessage(4194304);
                        continue;
                    case 1:
                        state = 4;
                        // In offline mode the page title gets the translated offline label in
                        // small text.
                        if (functions._offlinemode) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        this.parent._ws.GetElementById("title").SetHtml(new StringBuilder().append("LANNEFEN <small>")
                                .append(Common.SmartStringFormatter("", lang._get("Offline")))
                                .append("</small>").toString());
                        continue;
                    case 4:
                        state = 5;
                        // checkcritical receives the socket so it can act on the page. The version
                        // text, a first card refresh and a flush follow, so the client sees status
                        // before the first timer tick.
                        functions._checkcritical(this.parent._ws);
                        this.parent._ws.GetElementById("serverversion").SetText(new StringBuilder().append("")
                                .append(Common.SmartStringFormatter("", main._version)).append("")
                                .toString());
                        this.parent._ws.Flush();
                        this.parent._cardupdate_tick();
                        this.parent._version.SetText(main._version);
                        continue;
                    case 5:
                        state = 8;
                        // Without a matrix connection, a message with a Settings button and a link
                        // to the host settings page is shown; setup continues either way.
                        if (Common.Not(matrix._isconnected)) {
                            state = 7;
                        }
                        continue;
                    case 7:
                        {
                            state = 8;
                            Object[] args = new Object[4];
                            args[0] = lang._get("NotConnected");
                            args[1] = lang._get("NotConnectedBody");
                            args[2] = lang._get("Settings");
                            args[3] = "/pages/hostsettings.html#matrixconnection";
                            this.parent._ws.RunFunction("ShowMessage", Common.ArrayToList(args));
                            continue;
                        }
                    case 8:
                        state = 9;
                        // Calls the notify mode handler directly with a placeholder map, so the
                        // URL, editor and button start in notify mode.
                        this.parent._modeapp_click(Common.createMap(new Object[]{"", ""}));
                        this.parent._btnshow.SetText(lang._get("Execute notification"));
                        _j = new httpjob();
                        // Starts the global message download and suspends on its jobdone event.
                        // State 23 stores the finished job and continues at state 9.
                        _j._initialize(ba, "getMessage", this.parent);
                        _j._download("https://messages.example/message.txt");
                        Common.WaitFor("jobdone", ba, this, _j);
                        state = 23;
                        return;
                    case 9:
                        state = 22;
                        // A failed download skips to state 22, which still releases the job,
                        // enables the timer and flushes.
                        if (_j._success) {
                            state = 11;
                        }
                        continue;
                    case 11:
                        state = 12;
                        _servermsg = _j._getstring();
                        continue;
                    case 12:
                        state = 17;
                        // An empty response also goes straight to state 22 without any parsing.
                        if (_servermsg.equals("")) {
                            state = 14;
                        }
                        continue;
                    case 14:
                        state = 22;
                        continue;
                    case 17:
                        state = 18;
                        _jp = new JSONParser();
                        // The response is parsed as one JSON object whose title and text entries
                        // fill the popup.
                        _jp.Initialize(_servermsg);
                        _m = new Map();
                        _m = _jp.NextObject();
                        continue;
                    case 18:
                        // only show a message that differs from the last one shown
                        state = 21;
                        // Compares the whole raw text with the stored LastGlobalMessage. The same
                        // text as last time compares equal (0) and nothing is shown. Any change
                        // shows the popup and stores the new text, so each distinct message
                        // appears once.
                        if (Common.Not(_servermsg.compareTo(BA.ObjectToString(settings._get("LastGlobalMessage"))) == 0)) {
                            state = 20;
                        }
                        continue;
                    case 20:
                        state = 21;
                        this.parent._ws.RunFunction("showHtmlMessage",
                                Common.ArrayToList(new Object[]{_m.Get("title"), _m.Get("text"), "message.gif"}));
                        settings._put("LastGlobalMessage", _servermsg);
                        settings._save();
                        continue;
                    case 21:
                        state = 22;
                        continue;
                    case 22:
                        state = -1;
                        // Releases the job, then enables the timer so the cards refresh every
                        // second for this client.
                        _j._release();
                        this.parent._cardupdate.setEnabled(true);
                        this.parent._ws.Flush();
                        continue;
                    case 23:
                        state = 9;
                        _j = (httpjob) result[0];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    public void _jobdone(httpjob job) throws Exception {}

    public String _websocket_disconnected() throws Exception {
        // Stops the card timer when the client leaves, so ticks no longer write to the
        // disconnected socket.
        _cardupdate.setEnabled(false);
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        // Records the sender for the runtime, then reports SubNotFound, so this method handles no
        // sub itself.
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
