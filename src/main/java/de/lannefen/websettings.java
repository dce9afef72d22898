/*
 * Serves a settings web page over a WebSocket. When a browser connects, the form elements are
 * filled from the settings store; on save, their values are read back, written to the store and
 * pushed on to the matrix and MQTT code. _websocket_connected stores the socket that every other
 * method writes through, then calls _listsettings to fill the form. A save runs from _save_click
 * into the ResumableSub_SaveSettings state machine. That machine compares old and new values to
 * set the change flags, queues a four-byte packet for the matrix module, may wait for an MQTT
 * reconnect, and finally calls _listsettings again to redraw the form. The element fields, the
 * socket and the change flags are instance state shared by all of these calls.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.HttpSessionWrapper;
import anywheresoftware.b4j.object.WebSocket;
import anywheresoftware.b4j.serial.Serial;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Instances are set up through _initialize. The class also acts as a BA.SubDelegator, so the
 * runtime can ask callSub for a sub by name before using the reflected sub table.
 */
public class websettings extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Maps sub names to reflected methods. The first instance to initialise fills this static map,
     * and every later instance reuses it, so the class is scanned by reflection only once per
     * process.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * Creates the BA context only when this instance has none yet. It then runs _class_globals on
     * every call, so a second _initialize still replaces the socket and element objects and resets
     * the flags.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new StandardBA("de.lannefen", "de.lannefen.websettings", this);
            // The first instance loads the sub table into its own BA and keeps it in the static
            // field. Later instances skip the scan.
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            // Every instance's BA ends up pointing at the one shared map, whether it loaded the
            // map or not.
            this.ba.htSubs = htSubs;
        }
        // In shell mode the globals sub is called directly by reflection with a single null
        // argument. Otherwise raiseEvent2 finds "class_globals" by name in the sub table.
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", websettings.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public Common __c = null;
    /**
     * The socket of the current page connection; _websocket_connected replaces it. All reads and
     * writes of page elements go through it, and queued changes reach the browser on Flush.
     */
    public WebSocket _ws = null;
    /**
     * Each element field below is created empty in _class_globals. It is then read with GetVal or
     * GetProp, whose result arrives through getValue, and written with SetVal, SetProp or SetCSS.
     */
    public WebSocket.JQueryElement _content = null;
    public WebSocket.JQueryElement _version = null;
    public WebSocket.JQueryElement _bootanimation = null;
    public WebSocket.JQueryElement _animation = null;
    public WebSocket.JQueryElement _uppercaseletters = null;
    public WebSocket.JQueryElement _verboselog = null;
    public WebSocket.JQueryElement _textcolor = null;
    public WebSocket.JQueryElement _newkey = null;
    public WebSocket.JQueryElement _dot = null;
    public WebSocket.JQueryElement _brightness = null;
    public WebSocket.JQueryElement _appduration = null;
    public WebSocket.JQueryElement _scrollspeed = null;
    public WebSocket.JQueryElement _serverport = null;
    public WebSocket.JQueryElement _form1 = null;
    public WebSocket.JQueryElement _result = null;
    public WebSocket.JQueryElement _host = null;
    public WebSocket.JQueryElement _port = null;
    public WebSocket.JQueryElement _user = null;
    public WebSocket.JQueryElement _password = null;
    public WebSocket.JQueryElement _mqttclient = null;
    public WebSocket.JQueryElement _prefix = null;
    /**
     * Set by _checkmqtt when any MQTT field in the form differs from the stored setting. The save
     * reads it in state 137 to decide whether to disconnect and reconnect.
     */
    public boolean _mqqtshouldreconnect = false;
    public WebSocket.JQueryElement _webpw = null;
    public WebSocket.JQueryElement _weblogin = null;
    public WebSocket.JQueryElement _accents = null;
    public WebSocket.JQueryElement _offline = null;
    public WebSocket.JQueryElement _portlist = null;
    /**
     * Set during a save when the USB-matrix toggle or the USB port changed. The save resets it at
     * the start, and again when the port check in state 148 rolls USB mode back.
     */
    public boolean _conchanged = false;
    /**
     * Set during a save when the chosen language differs from the stored one. It triggers the
     * restart message in state 160.
     */
    public boolean _langchanged = false;
    public WebSocket.JQueryElement _wifi = null;
    public WebSocket.JQueryElement _usb = null;
    /**
     * Set during a save when offline mode was toggled, and used to choose the success message.
     * _listsettings resets it, which is why state 151 reads it before state 156 calls
     * _listsettings.
     */
    public boolean _offchanged = false;
    public WebSocket.JQueryElement _mqttssl = null;
    public WebSocket.JQueryElement _rainbow = null;
    public WebSocket.JQueryElement _tempcorrection = null;
    public WebSocket.JQueryElement _ldractive = null;
    public WebSocket.JQueryElement _resistor = null;
    public WebSocket.JQueryElement _minlux = null;
    public WebSocket.JQueryElement _maxlux = null;
    public WebSocket.JQueryElement _minbri = null;
    public WebSocket.JQueryElement _maxbri = null;
    public WebSocket.JQueryElement _language = null;
    public WebSocket.JQueryElement _ftpport = null;
    public WebSocket.JQueryElement _ftpactive = null;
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
     * Writes the map returned by settings._export to SettingsExport.txt in the www folder under
     * the app directory, then asks the browser to open it. The script receives the URL as
     * arguments[0], and the relative path "../SettingsExport.txt" is resolved against the page's
     * own address.
     */
    public String _btnexport_click(Map data) throws Exception {
        String exportDir = File.Combine(File.getDirApp(), "www");
        File.WriteMap(exportDir, "SettingsExport.txt", settings._export());
        _ws.Eval("window.open(arguments[0])", Common.ArrayToList(new Object[]{"../SettingsExport.txt"}));
        return "";
    }

    /**
     * Queues the localized restart message and flushes it, so the browser has received it before
     * the restart call starts.
     */
    public String _btnrestart_click(Map data) throws Exception {
        _ws.RunFunction("ShowMessage",
                Common.ArrayToList(new Object[]{lang._get("Restarting"), lang._get("RestartNote")}));
        _ws.Flush();
        functions._restartawtrix();
        return "";
    }

    /**
     * Compares each MQTT field of the form with its stored setting and sets _mqqtshouldreconnect
     * if any differ. It has to run before the save writes those settings, as state 31 does; called
     * afterwards, every comparison would see the form's own values and find no change.
     */
    public String _checkmqtt() throws Exception {
        _mqqtshouldreconnect = false;
        // A change to the client toggle only counts when the box is checked. Turning the client
        // off is handled by the block at the end instead.
        if (BA.ObjectToBoolean(_mqttclient.GetProp("checked").getValue())) {
            if (Common.Not(settings._get("MQTTclient").equals(_mqttclient.GetProp("checked").getValue()))) {
                _mqqtshouldreconnect = true;
            }
        }
        // The SSL box and the host, port, user, password and prefix fields are compared the same
        // way. For example, a host typed differently from the stored MQTThost sets the flag even
        // if nothing else changed.
        if (!settings._get("MQTTssl").equals(_mqttssl.GetProp("checked").getValue())) {
            _mqqtshouldreconnect = true;
        }
        if (!settings._get("MQTThost").equals(_host.GetVal().getValue())) {
            _mqqtshouldreconnect = true;
        }
        if (!settings._get("MQTTport").equals(_port.GetVal().getValue())) {
            _mqqtshouldreconnect = true;
        }
        if (!settings._get("MQTTuser").equals(_user.GetVal().getValue())) {
            _mqqtshouldreconnect = true;
        }
        if (!settings._get("MQTTpass").equals(_password.GetVal().getValue())) {
            _mqqtshouldreconnect = true;
        }
        if (!settings._get("MQTTprefix").equals(_prefix.GetVal().getValue())) {
            _mqqtshouldreconnect = true;
        }
        // An unchecked client box overrides everything above. It disconnects now, marks
        // functions._mqttconnected false, turns the status dot grey and clears the flag, so the
        // save does not try to reconnect.
        if (Common.Not(BA.ObjectToBoolean(_mqttclient.GetProp("checked").getValue()))) {
            mqtt_client._disconnectfrommqtt();
            functions._mqttconnected = false;
            _dot.SetCSS("background-color", "grey");
            _mqqtshouldreconnect = false;
        }
        return "";
    }

    /**
     * Gives every element field a fresh object and resets the four flags to false. innerInitialize
     * runs it on each _initialize. The socket created here is replaced as soon as
     * _websocket_connected runs.
     */
    public String _class_globals() throws Exception {
        _ws = new WebSocket();
        _content = new WebSocket.JQueryElement();
        _version = new WebSocket.JQueryElement();
        _bootanimation = new WebSocket.JQueryElement();
        _animation = new WebSocket.JQueryElement();
        _uppercaseletters = new WebSocket.JQueryElement();
        _verboselog = new WebSocket.JQueryElement();
        _textcolor = new WebSocket.JQueryElement();
        _newkey = new WebSocket.JQueryElement();
        _dot = new WebSocket.JQueryElement();
        _brightness = new WebSocket.JQueryElement();
        _appduration = new WebSocket.JQueryElement();
        _scrollspeed = new WebSocket.JQueryElement();
        _serverport = new WebSocket.JQueryElement();
        _form1 = new WebSocket.JQueryElement();
        _result = new WebSocket.JQueryElement();
        _host = new WebSocket.JQueryElement();
        _port = new WebSocket.JQueryElement();
        _user = new WebSocket.JQueryElement();
        _password = new WebSocket.JQueryElement();
        _mqttclient = new WebSocket.JQueryElement();
        _prefix = new WebSocket.JQueryElement();
        _mqqtshouldreconnect = false;
        _webpw = new WebSocket.JQueryElement();
        _weblogin = new WebSocket.JQueryElement();
        _accents = new WebSocket.JQueryElement();
        _offline = new WebSocket.JQueryElement();
        _portlist = new WebSocket.JQueryElement();
        _conchanged = false;
        _langchanged = false;
        _wifi = new WebSocket.JQueryElement();
        _usb = new WebSocket.JQueryElement();
        _port = new WebSocket.JQueryElement();
        _offchanged = false;
        _mqttssl = new WebSocket.JQueryElement();
        _animation = new WebSocket.JQueryElement();
        _rainbow = new WebSocket.JQueryElement();
        _tempcorrection = new WebSocket.JQueryElement();
        _ldractive = new WebSocket.JQueryElement();
        _resistor = new WebSocket.JQueryElement();
        _minlux = new WebSocket.JQueryElement();
        _maxlux = new WebSocket.JQueryElement();
        _minbri = new WebSocket.JQueryElement();
        _maxbri = new WebSocket.JQueryElement();
        _language = new WebSocket.JQueryElement();
        _ftpport = new WebSocket.JQueryElement();
        _ftpactive = new WebSocket.JQueryElement();
        return "";
    }

    /**
     * Public entry point that sets up the BA context and the globals. Like every sub here it
     * returns an empty string, which carries no data.
     */
    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        return "";
    }

    /**
     * Fills the whole form from the settings store. It runs on connect and again after each save.
     * Until functions._premiumchecked is true, it only shows a "please wait" message and returns,
     * leaving the content hidden.
     */
    public String _listsettings() throws Exception {
        if (!functions._premiumchecked) {
            _ws.RunFunction("showMessage",
                    Common.ArrayToList(new Object[]{lang._get("PleaseWait"), lang._get("StillLoading"), "error"}));
            return "";
        }
        // Reset here so that the value is not carried into the next save; the save has already
        // read it by the time it calls this method.
        _offchanged = false;
        // Clears the port options in the page before adding the current ones, so repeated calls do
        // not duplicate entries.
        _ws.RunFunction("emptyPort",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        // A failure while listing serial ports is logged and otherwise ignored. The rest of the
        // form still loads, with whatever port options were added before the failure.
        try {
            BA.IterableList ports = new Serial().ListPorts();
            int portCount = ports.getSize();
            for (int index = 0; index < portCount; index++) {
                String portName = BA.ObjectToString(ports.Get(index));
                _ws.RunFunction("addOption", Common.ArrayToList(new String[]{portName}));
            }
        } catch (Exception e) {
            ba.setLastException(e);
            Common.Log(BA.ObjectToString(Common.LastException(ba)));
        }
        // The language list holds file names, and the extension is stripped before each one is
        // offered. For example, "en.json" is shown as "en".
        _ws.RunFunction("emptyLanguage",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        BA.IterableList languages = lang._languagelist;
        int languageCount = languages.getSize();
        for (int index = 0; index < languageCount; index++) {
            String languageFile = BA.ObjectToString(languages.Get(index));
            _ws.RunFunction("addLanguage", Common.ArrayToList(new String[]{languageFile.replace(".json", "")}));
        }
        // The USB flag sets both radio buttons as a pair, so exactly one is checked. The
        // connection panel is shown only in USB mode.
        boolean usbActive = BA.ObjectToBoolean(settings._get("USBMatrix"));
        _wifi.SetProp("checked", Common.Not(usbActive));
        _usb.SetProp("checked", usbActive);
        if (usbActive) {
            _ws.GetElementById("connection").SetProp("hidden", false);
            _ws.Flush();
        } else {
            _ws.GetElementById("connection").SetProp("hidden", true);
            _ws.Flush();
        }
        // These checkboxes are only sent a value when the stored flag is true; a false setting
        // sends nothing for that box.
        if (BA.ObjectToBoolean(settings._get("RainbowText"))) {
            _rainbow.SetProp("checked", "checked");
        }
        if (BA.ObjectToBoolean(settings._get("MQTTclient"))) {
            _mqttclient.SetProp("checked", "checked");
        }
        if (BA.ObjectToBoolean(settings._get("BootAnimation"))) {
            _bootanimation.SetProp("checked", "checked");
        }
        if (BA.ObjectToBoolean(settings._get("MQTTssl"))) {
            _mqttssl.SetProp("checked", "checked");
        }
        if (BA.ObjectToBoolean(settings._get("UppercaseLetters"))) {
            _uppercaseletters.SetProp("checked", "checked");
        }
        if (BA.ObjectToBoolean(settings._get("VerboseLog"))) {
            _verboselog.SetProp("checked", "checked");
        }
        if (BA.ObjectToBoolean(settings._get("weblogin"))) {
            _weblogin.SetProp("checked", "checked");
        }
        if (BA.ObjectToBoolean(settings._get("RemoveAccents"))) {
            _accents.SetProp("checked", "checked");
        }
        if (BA.ObjectToBoolean(settings._get("offlineMode"))) {
            _offline.SetProp("checked", "checked");
        }
        _textcolor.SetVal(settings._get("TextColor"));
        // Brightness above 75 reveals the warning element. For example, 80 shows it and 75 does
        // not.
        _ws.GetElementById("brightness").SetVal(settings._get("Brightness"));
        if (BA.ObjectToNumber(settings._get("Brightness")) > 75.0) {
            _ws.GetElementById("warning").SetProp("hidden", false);
        }
        _ws.GetElementById("sleepbrightness").SetVal(settings._get("SleepBrightness"));
        _ws.GetElementById("appduration").SetVal(settings._get("AppDuration"));
        _ws.GetElementById("update").SetVal(settings._get("UpdateInterval"));
        _ws.GetElementById("scrollspeed").SetVal(settings._get("ScrollSpeed"));
        _ws.GetElementById("volume").SetVal(settings._get("Volume"));
        _ws.GetElementById("rainbowmulti").SetVal(settings._get("RainbowDivider"));
        // After a select's value is set, the selectpicker refresh redraws the styled widget so it
        // shows the new choice. The same refresh follows tempcorrection, portlist and language.
        _animation.SetVal(settings._get("Animation"));
        _ws.Eval("$(\"#animation\").selectpicker('refresh');",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        _serverport.SetVal(settings._get("WebserverPort"));
        _webpw.SetVal(settings._get("webpassword"));
        _host.SetVal(settings._get("MQTThost"));
        _port.SetVal(settings._get("MQTTport"));
        _user.SetVal(settings._get("MQTTuser"));
        _password.SetVal(settings._get("MQTTpass"));
        _prefix.SetVal(settings._get("MQTTprefix"));
        // The dot shows functions._mqttconnected as it is at listing time: green when connected,
        // grey otherwise. The save turns it red when a reconnect fails.
        if (functions._mqttconnected) {
            _dot.SetCSS("background-color", "green");
        } else {
            _dot.SetCSS("background-color", "grey");
        }
        // Unlike the boxes above, this one is set in both directions, with true or false.
        if (BA.ObjectToBoolean(settings._get("AutoBrightness"))) {
            _ldractive.SetProp("checked", true);
        } else {
            _ldractive.SetProp("checked", false);
        }
        if (BA.ObjectToBoolean(settings._get("FtpActive"))) {
            _ws.GetElementById("ftpactive").SetProp("checked", "checked");
        }
        _ws.GetElementById("ftpport").SetVal(settings._get("FtpPort"));
        _ws.GetElementById("ftppass").SetVal(settings._get("FtpPass"));
        // The raw number written here is immediately replaced by the matching option name from the
        // switch below.
        _tempcorrection.SetVal(settings._get("TempCorrection"));
        _maxbri.SetVal(settings._get("MaxBrightness"));
        _minbri.SetVal(settings._get("MinBrightness"));
        // The stored colour temperature index is shown by its name in the select box.
        switch ((int) BA.ObjectToNumber(settings._get("TempCorrection"))) {
            // The index is truncated to int, so a stored 4.0 becomes 4 and shows "Halogen". The
            // order of these names must match the name list in both switches of the save machine,
            // because both directions convert by position.
            case 0:
                _tempcorrection.SetVal("Standard");
                break;
            case 1:
                _tempcorrection.SetVal("Candle");
                break;
            case 2:
                _tempcorrection.SetVal("Tungsten40W");
                break;
            case 3:
                _tempcorrection.SetVal("Tungsten100W");
                break;
            case 4:
                _tempcorrection.SetVal("Halogen");
                break;
            case 5:
                _tempcorrection.SetVal("CarbonArc");
                break;
            case 6:
                _tempcorrection.SetVal("HighNoonSun");
                break;
            case 7:
                _tempcorrection.SetVal("DirectSunlight");
                break;
            case 8:
                _tempcorrection.SetVal("OvercastSky");
                break;
            case 9:
                _tempcorrection.SetVal("ClearBlueSky");
                break;
            case 10:
                _tempcorrection.SetVal("WarmFluorescent");
                break;
            case 11:
                _tempcorrection.SetVal("StandardFluorescent");
                break;
            case 12:
                _tempcorrection.SetVal("CoolWhiteFluorescent");
                break;
            case 13:
                _tempcorrection.SetVal("FullSpectrumFluorescent");
                break;
            case 14:
                _tempcorrection.SetVal("GrowLightFluorescent");
                break;
            case 15:
                _tempcorrection.SetVal("BlackLightFluorescent");
                break;
            case 16:
                _tempcorrection.SetVal("MercuryVapor");
                break;
            case 17:
                _tempcorrection.SetVal("SodiumVapor");
                break;
            case 18:
                _tempcorrection.SetVal("MetalHalide");
                break;
            case 19:
                _tempcorrection.SetVal("HighPressureSodium");
                break;
            case 20:
                _tempcorrection.SetVal("UncorrectedTemperature");
                break;
            // Any stored value outside 0 to 20, such as 25 or -1, is shown as "Standard", which
            // the save then stores as 0.
            default:
                _tempcorrection.SetVal("Standard");
                break;
        }
        _ws.Eval("$(\"#tempcorrection\").selectpicker('refresh');",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        // Loads the plugin scripts into the page. The flush after the third load sends these calls
        // before the page's form script load is queued.
        _ws.Eval("$.getScript(\"../plugins/bootstrap-colorpicker/js/bootstrap-colorpicker.js\")",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        _ws.Eval("$.getScript(\"../plugins/jquery-inputmask/jquery.inputmask.bundle.js\")",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        _ws.Eval("$.getScript(\"../plugins/jquery-spinner/js/jquery.spinner.js\")",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        _ws.Flush();
        _ws.Eval("$.getScript(\"../js/pages/forms/advanced-form-elements.js\")",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        // Language and port are set only after their option lists were rebuilt above, so the
        // stored value can match an existing option before the refresh.
        _language.SetVal(settings._get("Language"));
        _portlist.SetVal(settings._get("USBPort"));
        _ws.Eval("$(\"#portlist\").selectpicker('refresh');",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        _ws.Eval("$(\"#language\").selectpicker('refresh');",
                (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
        _ws.Flush();
        // The content is revealed only once every field has been filled and flushed. Then the
        // critical-state check runs against the same socket.
        _content.SetProp("hidden", false);
        functions._checkcritical(_ws);
        return "";
    }

    /**
     * Queues "nextApp" on the main module and returns at once, so the click handler never waits
     * for the app switch.
     */
    public String _nextapp_click(Map data) throws Exception {
        Common.CallSubDelayed(this.ba, main.getObject(), "nextApp");
        return "";
    }

    /**
     * Same as the next-app handler, but queues "previousApp".
     */
    public String _prevapp_click(Map data) throws Exception {
        Common.CallSubDelayed(this.ba, main.getObject(), "previousApp");
        return "";
    }

    /**
     * Disables the save button with pointer-events and shows an hourglass, flushed so the browser
     * updates before the save starts. States 148, 157 and 163 of the save put the normal icon and
     * style back.
     */
    public String _save_click(Map data) throws Exception {
        _ws.GetElementById("save").SetProp("style", " pointer-events: none; cursor: default;");
        _ws.GetElementById("save")
                .SetHtml("<i class=\"material-icons\" style=\"color:lightgreen;\">hourglass_empty</i>");
        _ws.Flush();
        _savesettings();
        return "";
    }

    /**
     * Starts a new save machine. Calling resume with a null result runs it straight through until
     * it either finishes or reaches the MQTT wait, and only then returns to the click handler.
     */
    public void _savesettings() throws Exception {
        new ResumableSub_SaveSettings(this).resume(ba, null);
    }

    /**
     * The save as a resumable state machine. Each case sets state before doing its work, so
     * continue moves on to the next step. catchState names the state that handles exceptions.
     * Returning from resume pauses the machine until the runtime calls resume again with the
     * awaited result.
     */
    public static class ResumableSub_SaveSettings extends BA.ResumableSub {
        websettings parent;

        public ResumableSub_SaveSettings(websettings parent) {
            this.parent = parent;
        }

        /**
         * Holds a setting's previous value for comparison. It is used first for USBMatrix and
         * later for offlineMode.
         */
        boolean _old = false;
        String _oldport = "";
        String _oldlang = "";
        boolean _mqt = false;
        boolean _matrixchanged = false;
        /**
         * Index of the colour-temperature option chosen in the form, from 0 to 20. It is 0 when
         * the name is unknown.
         */
        int _temp = 0;
        boolean _auto = false;
        /**
         * Single-byte arrays that become the first three bytes of the matrix packet.
         */
        byte[] _ldr = null;
        byte _correction = 0;
        byte[] _brimin = null;
        byte[] _brimax = null;
        b4xbytesbuilder _b = null;
        /**
         * Filled from result[0] when the MQTT reconnect completes, in state 165.
         */
        boolean _success = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // The outer loop wraps the cases in a try. An exception in any case lands in the catch
            // below, which switches to catchState and lets the loop carry on. The inner loop keeps
            // running cases until one returns.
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
                                // Any exception from here on is handled in state 163.
                                state = 164;
                                catchState = 163;
                                state = 3;
                                continue;
                            case 3:
                                state = 4;
                                catchState = 163;
                                // The flag is reset, the old value is kept, the new value is
                                // stored, and state 4 compares the two. For example, an old false
                                // with the USB box now checked differs, so state 6 sets
                                // _conchanged.
                                parent._conchanged = false;
                                _old = BA.ObjectToBoolean(settings._get("USBMatrix"));
                                settings._put("USBMatrix", parent._usb.GetProp("checked").getValue());
                                continue;
                            case 4:
                                state = 9;
                                if (Common.Not(_old == BA.ObjectToBoolean(settings._get("USBMatrix")))) {
                                    state = 6;
                                }
                                continue;
                            case 6:
                                state = 9;
                                parent._conchanged = true;
                                continue;
                            case 9:
                                state = 10;
                                // The port goes through the same keep, store and compare steps.
                                // Any different string, including a switch to "None", sets
                                // _conchanged in state 12.
                                _oldport = BA.ObjectToString(settings._get("USBPort"));
                                settings._put("USBPort", parent._portlist.GetVal().getValue());
                                continue;
                            case 10:
                                state = 15;
                                if (Common.Not(_oldport.equals(BA.ObjectToString(settings._get("USBPort"))))) {
                                    state = 12;
                                }
                                continue;
                            case 12:
                                state = 15;
                                parent._conchanged = true;
                                continue;
                            case 15:
                                state = 16;
                                parent._langchanged = false;
                                // The language goes through the same steps, and a difference sets
                                // _langchanged in state 18.
                                _oldlang = BA.ObjectToString(settings._get("Language"));
                                settings._put("Language", parent._language.GetVal().getValue());
                                continue;
                            case 16:
                                state = 21;
                                if (Common.Not(_oldlang.equals(BA.ObjectToString(settings._get("Language"))))) {
                                    state = 18;
                                }
                                continue;
                            case 18:
                                state = 21;
                                parent._langchanged = true;
                                continue;
                            case 21:
                                state = 22;
                                // The colour is stored as the raw field value. Numeric fields go
                                // through _toint, so an empty field falls back to that key's
                                // default instead of storing an empty string.
                                settings._put("TextColor", parent._textcolor.GetVal().getValue());
                                settings._put("Brightness",
                                        parent._toint(parent._ws.GetElementById("brightness").GetVal().getValue(),
                                        "Brightness"));
                                continue;
                            case 22:
                                state = 25;
                                // The same above-75 rule as _listsettings. The warning is revealed
                                // using the brightness value that was just stored.
                                if (BA.ObjectToNumber(settings._get("Brightness")) > 75.0) {
                                    state = 24;
                                }
                                continue;
                            case 24:
                                state = 25;
                                parent._ws.GetElementById("warning").SetProp("hidden", false);
                                continue;
                            case 25:
                                {
                                    state = 26;
                                    settings._put("RainbowDivider",
                                            parent._toint(parent._ws.GetElementById("rainbowmulti").GetVal()
                                            .getValue(), "RainbowDivider"));
                                    // The rainbow multiplier is pushed into the matrix module
                                    // directly from the stored value, not through the settings
                                    // packet.
                                    matrix._rainbowmultiplier = (int) BA.ObjectToNumber(settings._get("RainbowDivider"));
                                    settings._put("AppDuration",
                                            parent._toint(parent._ws.GetElementById("appduration").GetVal()
                                            .getValue(), "AppDuration"));
                                    settings._put("ScrollSpeed",
                                            parent._toint(parent._ws.GetElementById("scrollspeed").GetVal()
                                            .getValue(), "ScrollSpeed"));
                                    settings._put("UpdateInterval",
                                            parent._toint(parent._ws.GetElementById("update").GetVal()
                                            .getValue(), "UpdateInterval"));
                                    settings._put("Volume",
                                            parent._toint(parent._ws.GetElementById("volume").GetVal()
                                            .getValue(), "Volume"));
                                    settings._put("weblogin", parent._weblogin.GetProp("checked").getValue());
                                    // The session's "registered" attribute is set to the opposite
                                    // of the login box: checking weblogin stores false, and
                                    // unchecking it stores true.
                                    HttpSessionWrapper session = parent._ws.getSession();
                                    session.SetAttribute("registered",
                                            Common.Not(BA.ObjectToBoolean(parent._weblogin.GetProp("checked")
                                            .getValue())));
                                    settings._put("BootAnimation", parent._bootanimation.GetProp("checked").getValue());
                                    settings._put("UppercaseLetters",
                                            parent._uppercaseletters.GetProp("checked").getValue());
                                    settings._put("VerboseLog", parent._verboselog.GetProp("checked").getValue());
                                    settings._put("RemoveAccents", parent._accents.GetProp("checked").getValue());
                                    settings._put("RainbowText", parent._rainbow.GetProp("checked").getValue());
                                    // The previous offline flag is kept before the new value is
                                    // stored, so state 26 can detect a toggle.
                                    _old = BA.ObjectToBoolean(settings._get("offlineMode"));
                                    settings._put("offlineMode", parent._offline.GetProp("checked").getValue());
                                    continue;
                                }
                            case 26:
                                state = 31;
                                if (Common.Not(_old == BA.ObjectToBoolean(settings._get("offlineMode")))) {
                                    state = 28;
                                }
                                continue;
                            case 28:
                                state = 31;
                                parent._offchanged = true;
                                continue;
                            case 31:
                                state = 32;
                                // Runs before the MQTT keys below are written, so the comparison
                                // sees the old stored values against the form.
                                parent._checkmqtt();
                                settings._put("WebserverPort",
                                        parent._toint(parent._serverport.GetVal().getValue(), "WebserverPort"));
                                settings._put("webpassword", parent._webpw.GetVal().getValue());
                                _mqt = BA.ObjectToBoolean(parent._mqttclient.GetProp("checked").getValue());
                                settings._put("MQTTclient", _mqt);
                                settings._put("MQTTssl", parent._mqttssl.GetProp("checked").getValue());
                                settings._put("MQTThost", parent._host.GetVal().getValue());
                                settings._put("MQTTport", parent._toint(parent._port.GetVal().getValue(), "MQTTport"));
                                settings._put("MQTTuser", parent._user.GetVal().getValue());
                                settings._put("MQTTpass", parent._password.GetVal().getValue());
                                settings._put("MQTTprefix", parent._prefix.GetVal().getValue());
                                settings._put("Animation", parent._animation.GetVal().getValue());
                                // The change tracker and the index are reset before the two
                                // comparisons that can set them.
                                _matrixchanged = false;
                                _temp = 0;
                                continue;
                            case 32:
                                state = 77;
                                // switchObjectToInt returns the position of the selected name in
                                // this list. For example, "Halogen" gives 4, which leads to state
                                // 42 and _temp 4. A name not in the list goes to default, state
                                // 76, and gives 0.
                                switch (BA.switchObjectToInt(parent._tempcorrection.GetVal().getValue(),
                                        "Standard", "Candle", "Tungsten40W", "Tungsten100W", "Halogen", "CarbonArc",
                                        "HighNoonSun", "DirectSunlight", "OvercastSky", "ClearBlueSky",
                                        "WarmFluorescent", "StandardFluorescent", "CoolWhiteFluorescent",
                                        "FullSpectrumFluorescent", "GrowLightFluorescent", "BlackLightFluorescent",
                                        "MercuryVapor", "SodiumVapor", "MetalHalide", "HighPressureSodium",
                                        "UncorrectedTemperature")) {
                                    case 0:
                                        state = 34;
                                        continue;
                                    case 1:
                                        state = 36;
                                        continue;
                                    case 2:
                                        state = 38;
                                        continue;
                                    case 3:
                                        state = 40;
                                        continue;
                                    case 4:
                                        state = 42;
                                        continue;
                                    case 5:
                                        state = 44;
                                        continue;
                                    case 6:
                                        state = 46;
                                        continue;
                                    case 7:
                                        state = 48;
                                        continue;
                                    case 8:
                                        state = 50;
                                        continue;
                                    case 9:
                                        state = 52;
                                        continue;
                                    case 10:
                                        state = 54;
                                        continue;
                                    case 11:
                                        state = 56;
                                        continue;
                                    case 12:
                                        state = 58;
                                        continue;
                                    case 13:
                                        state = 60;
                                        continue;
                                    case 14:
                                        state = 62;
                                        continue;
                                    case 15:
                                        state = 64;
                                        continue;
                                    case 16:
                                        state = 66;
                                        continue;
                                    case 17:
                                        state = 68;
                                        continue;
                                    case 18:
                                        state = 70;
                                        continue;
                                    case 19:
                                        state = 72;
                                        continue;
                                    case 20:
                                        state = 74;
                                        continue;
                                    default:
                                        state = 76;
                                        continue;
                                }
                            case 34:
                                state = 77;
                                _temp = 0;
                                continue;
                            case 36:
                                state = 77;
                                _temp = 1;
                                continue;
                            case 38:
                                state = 77;
                                _temp = 2;
                                continue;
                            case 40:
                                state = 77;
                                _temp = 3;
                                continue;
                            case 42:
                                state = 77;
                                _temp = 4;
                                continue;
                            case 44:
                                state = 77;
                                _temp = 5;
                                continue;
                            case 46:
                                state = 77;
                                _temp = 6;
                                continue;
                            case 48:
                                state = 77;
                                _temp = 7;
                                continue;
                            case 50:
                                state = 77;
                                _temp = 8;
                                continue;
                            case 52:
                                state = 77;
                                _temp = 9;
                                continue;
                            case 54:
                                state = 77;
                                _temp = 10;
                                continue;
                            case 56:
                                state = 77;
                                _temp = 11;
                                continue;
                            case 58:
                                state = 77;
                                _temp = 12;
                                continue;
                            case 60:
                                state = 77;
                                _temp = 13;
                                continue;
                            case 62:
                                state = 77;
                                _temp = 14;
                                continue;
                            case 64:
                                state = 77;
                                _temp = 15;
                                continue;
                            case 66:
                                state = 77;
                                _temp = 16;
                                continue;
                            case 68:
                                state = 77;
                                _temp = 17;
                                continue;
                            case 70:
                                state = 77;
                                _temp = 18;
                                continue;
                            case 72:
                                state = 77;
                                _temp = 19;
                                continue;
                            case 74:
                                state = 77;
                                _temp = 20;
                                continue;
                            case 76:
                                state = 77;
                                _temp = 0;
                                continue;
                            case 77:
                                state = 80;
                                // The chosen index is compared with the stored one before the
                                // second switch overwrites it. For example, a stored 0 with
                                // "Halogen" chosen gives 4 against 0, so _matrixchanged becomes
                                // true.
                                if (Common.Not((double) _temp == BA.ObjectToNumber(settings._get("TempCorrection")))) {
                                    state = 79;
                                }
                                continue;
                            case 79:
                                state = 80;
                                _matrixchanged = true;
                                continue;
                            case 80:
                                state = 81;
                                _auto = BA.ObjectToBoolean(parent._ldractive.GetProp("checked").getValue());
                                continue;
                            case 81:
                                state = 84;
                                // Auto brightness is compared with the stored flag before state 84
                                // writes the new value, so a toggle sets _matrixchanged.
                                if (Common.Not(_auto == BA.ObjectToBoolean(settings._get("AutoBrightness")))) {
                                    state = 83;
                                }
                                continue;
                            case 83:
                                state = 84;
                                _matrixchanged = true;
                                continue;
                            case 84:
                                state = 85;
                                settings._put("AutoBrightness", parent._ldractive.GetProp("checked").getValue());
                                continue;
                            case 85:
                                state = 130;
                                // Repeats the name-to-index mapping, this time storing the index
                                // as TempCorrection. "Halogen" goes through state 95 and stores 4,
                                // and an unknown name stores 0 in state 129.
                                switch (BA.switchObjectToInt(parent._tempcorrection.GetVal().getValue(),
                                        "Standard", "Candle", "Tungsten40W", "Tungsten100W", "Halogen", "CarbonArc",
                                        "HighNoonSun", "DirectSunlight", "OvercastSky", "ClearBlueSky",
                                        "WarmFluorescent", "StandardFluorescent", "CoolWhiteFluorescent",
                                        "FullSpectrumFluorescent", "GrowLightFluorescent", "BlackLightFluorescent",
                                        "MercuryVapor", "SodiumVapor", "MetalHalide", "HighPressureSodium",
                                        "UncorrectedTemperature")) {
                                    case 0:
                                        state = 87;
                                        continue;
                                    case 1:
                                        state = 89;
                                        continue;
                                    case 2:
                                        state = 91;
                                        continue;
                                    case 3:
                                        state = 93;
                                        continue;
                                    case 4:
                                        state = 95;
                                        continue;
                                    case 5:
                                        state = 97;
                                        continue;
                                    case 6:
                                        state = 99;
                                        continue;
                                    case 7:
                                        state = 101;
                                        continue;
                                    case 8:
                                        state = 103;
                                        continue;
                                    case 9:
                                        state = 105;
                                        continue;
                                    case 10:
                                        state = 107;
                                        continue;
                                    case 11:
                                        state = 109;
                                        continue;
                                    case 12:
                                        state = 111;
                                        continue;
                                    case 13:
                                        state = 113;
                                        continue;
                                    case 14:
                                        state = 115;
                                        continue;
                                    case 15:
                                        state = 117;
                                        continue;
                                    case 16:
                                        state = 119;
                                        continue;
                                    case 17:
                                        state = 121;
                                        continue;
                                    case 18:
                                        state = 123;
                                        continue;
                                    case 19:
                                        state = 125;
                                        continue;
                                    case 20:
                                        state = 127;
                                        continue;
                                    default:
                                        state = 129;
                                        continue;
                                }
                            case 87:
                                state = 130;
                                settings._put("TempCorrection", 0);
                                continue;
                            case 89:
                                state = 130;
                                settings._put("TempCorrection", 1);
                                continue;
                            case 91:
                                state = 130;
                                settings._put("TempCorrection", 2);
                                continue;
                            case 93:
                                state = 130;
                                settings._put("TempCorrection", 3);
                                continue;
                            case 95:
                                state = 130;
                                settings._put("TempCorrection", 4);
                                continue;
                            case 97:
                                state = 130;
                                settings._put("TempCorrection", 5);
                                continue;
                            case 99:
                                state = 130;
                                settings._put("TempCorrection", 6);
                                continue;
                            case 101:
                                state = 130;
                                settings._put("TempCorrection", 7);
                                continue;
                            case 103:
                                state = 130;
                                settings._put("TempCorrection", 8);
                                continue;
                            case 105:
                                state = 130;
                                settings._put("TempCorrection", 9);
                                continue;
                            case 107:
                                state = 130;
                                settings._put("TempCorrection", 10);
                                continue;
                            case 109:
                                state = 130;
                                settings._put("TempCorrection", 11);
                                continue;
                            case 111:
                                state = 130;
                                settings._put("TempCorrection", 12);
                                continue;
                            case 113:
                                state = 130;
                                settings._put("TempCorrection", 13);
                                continue;
                            case 115:
                                state = 130;
                                settings._put("TempCorrection", 14);
                                continue;
                            case 117:
                                state = 130;
                                settings._put("TempCorrection", 15);
                                continue;
                            case 119:
                                state = 130;
                                settings._put("TempCorrection", 16);
                                continue;
                            case 121:
                                state = 130;
                                settings._put("TempCorrection", 17);
                                continue;
                            case 123:
                                state = 130;
                                settings._put("TempCorrection", 18);
                                continue;
                            case 125:
                                state = 130;
                                settings._put("TempCorrection", 19);
                                continue;
                            case 127:
                                state = 130;
                                settings._put("TempCorrection", 20);
                                continue;
                            case 129:
                                state = 130;
                                settings._put("TempCorrection", 0);
                                continue;
                            case 130:
                                state = 131;
                                settings._put("MinBrightness",
                                        parent._toint(parent._minbri.GetVal().getValue(), "MinBrightness"));
                                settings._put("MaxBrightness",
                                        parent._toint(parent._maxbri.GetVal().getValue(), "MaxBrightness"));
                                settings._put("FtpPass", parent._ws.GetElementById("ftppass").GetVal().getValue());
                                settings._put("FtpPort", parent._ws.GetElementById("ftpport").GetVal().getValue());
                                settings._put("FtpActive",
                                        parent._ws.GetElementById("ftpactive").GetProp("checked").getValue());
                                // The brightness bounds are cast to a single byte each. A value of
                                // 200 becomes the Java byte -56, which has the same bit pattern as
                                // 200. A value of 300 wraps to 44, because only the low eight bits
                                // are kept.
                                _ldr = new byte[0];
                                _correction = 0;
                                _brimin = new byte[]{(byte) (int) BA.ObjectToNumber(settings._get("MinBrightness"))};
                                _brimax = new byte[]{(byte) (int) BA.ObjectToNumber(settings._get("MaxBrightness"))};
                                continue;
                            case 131:
                                state = 136;
                                // The auto-brightness flag just stored becomes the first packet
                                // byte: 1 when on, 0 when off.
                                if (BA.ObjectToBoolean(settings._get("AutoBrightness"))) {
                                    state = 133;
                                    continue;
                                }
                                state = 135;
                                continue;
                            case 133:
                                state = 136;
                                _ldr = new byte[]{1};
                                continue;
                            case 135:
                                state = 136;
                                _ldr = new byte[]{0};
                                continue;
                            case 136:
                                // Matrix settings packet: auto brightness, min, max, colour correction.
                                state = 137;
                                // For example, auto brightness on, minimum 10, maximum 200 and
                                // "Halogen" give the bytes 1, 10, -56 and 4.
                                _correction = (byte) (int) BA.ObjectToNumber(settings._get("TempCorrection"));
                                _b = new b4xbytesbuilder();
                                _b._initialize(ba);
                                _b._append(_ldr);
                                _b._append(_brimin);
                                _b._append(_brimax);
                                _b._append(new byte[]{_correction});
                                // the device and the running app are changed on the main thread, which draws with the same command builder
                                Common.CallSubDelayed2(parent.ba, matrix.getObject(), "SettingsToMatrix", _b._toarray());
                                // Persisting the store is also queued rather than run now. States
                                // 148 and 160 instead call settings._save directly.
                                Common.CallSubDelayed(parent.ba, settings.getObject(), "saveSettings");
                                continue;
                            case 137:
                                state = 146;
                                // Reconnects only when _checkmqtt saw a changed MQTT field while
                                // the client box was checked.
                                if (parent._mqqtshouldreconnect) {
                                    state = 139;
                                }
                                continue;
                            case 139:
                                state = 140;
                                mqtt_client._disconnectfrommqtt();
                                // WaitFor registers this machine for the "complete" event of the
                                // connect call. Setting state to 165 before returning is what
                                // makes the next resume continue there.
                                Common.WaitFor("complete", ba, this, mqtt_client._connecttomqtt());
                                state = 165;
                                return;
                            case 140:
                                state = 145;
                                // The dot turns green when the reconnect reported success and red
                                // otherwise.
                                if (_success) {
                                    state = 142;
                                    continue;
                                }
                                state = 144;
                                continue;
                            case 142:
                                state = 145;
                                parent._dot.SetCSS("background-color", "green");
                                continue;
                            case 144:
                                state = 145;
                                parent._dot.SetCSS("background-color", "red");
                                continue;
                            case 145:
                                state = 146;
                                continue;
                            case 146:
                                state = 157;
                                // A "None" port together with USB mode on is rejected. Without a
                                // USB mode, the "None" port is accepted.
                                if (parent._portlist.GetVal().getValue().equals("None")) {
                                    if (BA.ObjectToBoolean(settings._get("USBMatrix"))) {
                                        state = 148;
                                        continue;
                                    }
                                }
                                state = 150;
                                continue;
                            case 148:
                                state = 157;
                                // USB mode is switched off and saved at once. The error is shown,
                                // the save button is restored, and the form is listed again, so it
                                // shows the WiFi option.
                                settings._put("USBMatrix", false);
                                settings._save();
                                parent._conchanged = false;
                                parent._ws.RunFunction("swal", Common.ArrayToList(
                                        new Object[]{lang._get("Error"), lang._get("NeedSelectPort"), "error"}));
                                parent._ws.GetElementById("save").SetHtml("<i class=\"material-icons\">save</i>");
                                parent._ws.GetElementById("save").SetProp("style", "");
                                parent._listsettings();
                                // Ends the save here. The success messages and the language step
                                // are skipped.
                                return;
                            case 150:
                                state = 151;
                                continue;
                            case 151:
                                state = 156;
                                // A changed offline mode gets the "SettingsSaved" message; any
                                // other save gets the "SavedNote" message.
                                if (parent._offchanged) {
                                    state = 153;
                                    continue;
                                }
                                state = 155;
                                continue;
                            case 153:
                                state = 156;
                                parent._ws.RunFunction("swal", Common.ArrayToList(
                                        new Object[]{lang._get("Success"), lang._get("SettingsSaved"), "success"}));
                                continue;
                            case 155:
                                state = 156;
                                parent._ws.RunFunction("swal", Common.ArrayToList(
                                        new Object[]{lang._get("Success"), lang._get("SavedNote"), "success"}));
                                continue;
                            case 156:
                                state = 157;
                                // Redraws the form with the new values. This also resets
                                // _offchanged, which state 151 has already read.
                                parent._listsettings();
                                continue;
                            case 157:
                                state = 158;
                                parent._ws.GetElementById("save").SetHtml("<i class=\"material-icons\">save</i>");
                                parent._ws.GetElementById("save").SetProp("style", "");
                                continue;
                            case 158:
                                state = 161;
                                // A changed language stores LastVersion as 1, saves at once and
                                // shows the restart-language message.
                                if (parent._langchanged) {
                                    state = 160;
                                }
                                continue;
                            case 160:
                                state = 161;
                                settings._put("LastVersion", 1);
                                settings._save();
                                parent._ws.RunFunction("swal", Common.ArrayToList(
                                        new Object[]{lang._get("Success"), lang._get("RestartLanguage"), "success"}));
                                continue;
                            case 161:
                                state = 164;
                                continue;
                            case 163:
                                state = 164;
                                // Clearing catchState makes any exception raised inside this
                                // handler leave resume instead of looping back here.
                                catchState = 0;
                                // The exception recorded by the catch below is logged as critical,
                                // and its object is shown in the error dialog.
                                logger._writecritical("Error while saving settings:" + "\n" + "        "
                                        + BA.ObjectToString(Common.LastException(ba)));
                                parent._ws.RunFunction("swal", Common.ArrayToList(new Object[]{
                                        lang._get("WentWrong"), Common.LastException(ba).getObject(), "error"}));
                                parent._ws.GetElementById("save").SetHtml("<i class=\"material-icons\">save</i>");
                                parent._ws.GetElementById("save").SetProp("style", "");
                                continue;
                            case 164:
                                state = -1;
                                catchState = 0;
                                // Sends every update still queued for the page. After this, state
                                // -1 ends the machine.
                                parent._ws.Flush();
                                continue;
                            case 165:
                                // Resumed after ConnectToMQTT completed.
                                state = 140;
                                // result holds the parameters of the awaited event, and the first
                                // one is the success flag.
                                _success = (Boolean) result[0];
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    // With no handler set, the exception leaves resume. Otherwise the machine
                    // jumps to the handler state and records the exception, so
                    // Common.LastException can read it in state 163.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Takes the success flag and does nothing with it.
     */
    public void _complete(boolean success) throws Exception {}

    /**
     * Reads the "value" entry of the event data as a string and passes it to
     * functions._savethemecolor.
     */
    public String _theme_changed(Map data) throws Exception {
        functions._savethemecolor(BA.ObjectToString(data.Get("value")));
        return "";
    }

    // Falls back to the default setting when the field is empty.
    public int _toint(Object value, String key) throws Exception {
        // The literal text "null" also counts as empty. For example, an empty AppDuration field
        // returns the default AppDuration, and "12.7" becomes 12 because the cast truncates.
        if (value == null || value.equals("") || value.equals("null")) {
            value = settings._defaulsettings.Get(key);
        }
        return (int) BA.ObjectToNumber(value);
    }

    /**
     * _ws must be assigned first, because every method here reads and writes the page through it.
     * The version text, the critical-state check and the offline title are flushed before the form
     * is listed.
     */
    public String _websocket_connected(WebSocket webSocket) throws Exception {
        _ws = webSocket;
        _ws.GetElementById("serverversion")
                .SetText("" + Common.SmartStringFormatter("", main._version) + "");
        functions._checkcritical(_ws);
        if (functions._offlinemode) {
            _ws.GetElementById("title").SetHtml(
                    "LANNEFEN <small>" + Common.SmartStringFormatter("", lang._get("Offline")) + "</small>");
        }
        _ws.Flush();
        // Stores this instance in the HTTP session under "file_upload_sender", where code that
        // reads that attribute can find this handler.
        _ws.getSession().SetAttribute("file_upload_sender", this);
        _listsettings();
        return "";
    }

    /**
     * Does nothing on disconnect; _ws keeps pointing at the closed socket until the next
     * connection replaces it.
     */
    public String _websocket_disconnected() throws Exception {
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
