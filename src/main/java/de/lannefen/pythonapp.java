/*
 * Class-type module with no subs of its own. Each instance gets its own runtime context on first
 * initialization, and all instances share one sub lookup table. callSub records the sender and
 * never finds a sub, and _class_globals does nothing.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

import b4j.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class pythonapp extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Loaded once, from the first instance initialized, and then assigned to every later
     * instance's context.
     */
    public static HashMap<String, Method> htSubs;

private void innerInitialize(BA _ba) throws Exception {
    // The context is built only once per instance, so a second call keeps the existing one.
    if (this.ba == null) {
        this.ba = new StandardBA("de.lannefen", "de.lannefen.pythonapp", this);
        if (htSubs == null) {
            this.ba.loadHtSubs(getClass());
            htSubs = this.ba.htSubs;
        }
        this.ba.htSubs = htSubs;
    }
    // In shell mode _class_globals is invoked by reflection with a null argument; otherwise the
    // class_globals event is raised.
    if (BA.isShellModeRuntimeCheck(this.ba)) {
        getClass().getMethod("_class_globals", pythonapp.class).invoke(this, new Object[] {null});
    } else {
        this.ba.raiseEvent2(null, true, "class_globals", false);
    }
}

public Common __c = null;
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
 * Nothing to initialize, so it only returns the empty string.
 */
public String  _class_globals() throws Exception{
return "";
}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Stores the sender for the current call and then returns SubNotFound for every sub name.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
