/*
 * Shows an audio level meter on the LED matrix while a browser page is connected over a WebSocket.
 * _new_sound stores the latest map of levels. A timer ticking every 50 ms redraws up to 32 columns
 * from that map's x list. The timer runs only between connect and disconnect. Connecting also
 * pauses main, sets functions._audioactive and shows MUSIC, and disconnecting stops the timer and
 * undoes the pause and the flag.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webaudio extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Same pattern as the other web classes: one BA context per instance, a shared sub table, then
     * class_globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webaudio", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webaudio.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public anywheresoftware.b4j.object.WebSocket _ws = null;
    /**
     * Its event prefix getvalue ties its ticks to _getvalue_tick.
     */
    public anywheresoftware.b4a.objects.Timer _t = null;
    /**
     * Latest levels from _new_sound; only an x key holding a list of numbers is read.
     */
    public anywheresoftware.b4a.objects.collections.Map _valuemap = null;
    public anywheresoftware.b4a.objects.collections.List _meterlist = null;
    public b4j.example.dateutils _dateutils = null;
    public de.lannefen.main _main = null;
    public de.lannefen.notification _notification = null;
    public de.lannefen.basics _basics = null;
    public de.lannefen.matrix _matrix = null;
    public de.lannefen.lang _lang = null;
    public de.lannefen.settings _settings = null;
    public de.lannefen.acn _acn = null;
    public de.lannefen.alarmclock _alarmclock = null;
    public de.lannefen.analytic _analytic = null;
    public de.lannefen.animationhandler _animationhandler = null;
    public de.lannefen.api_settings _api_settings = null;
    public de.lannefen.changelogs _changelogs = null;
    public de.lannefen.cloudconnection _cloudconnection = null;
    public de.lannefen.compareobject _compareobject = null;
    public de.lannefen.drawing _drawing = null;
    public de.lannefen.fallingtext _fallingtext = null;
    public de.lannefen.ffmeg _ffmeg = null;
    public de.lannefen.fritzbox _fritzbox = null;
    public de.lannefen.ftp _ftp = null;
    public de.lannefen.functions _functions = null;
    public de.lannefen.hassio _hassio = null;
    public de.lannefen.httputils2service _httputils2service = null;
    public de.lannefen.icondownloader _icondownloader = null;
    public de.lannefen.logger _logger = null;
    public de.lannefen.mqtt_broker _mqtt_broker = null;
    public de.lannefen.mqtt_client _mqtt_client = null;
    public de.lannefen.nodeserver _nodeserver = null;
    public de.lannefen.notify2 _notify2 = null;
    public de.lannefen.oauthhelper _oauthhelper = null;
    public de.lannefen.periphery _periphery = null;
    public de.lannefen.polling _polling = null;
    public de.lannefen.pushover _pushover = null;
    public de.lannefen.python _python = null;
    public de.lannefen.pythonloader _pythonloader = null;
    public de.lannefen.sinric _sinric = null;
    public de.lannefen.sleepmode _sleepmode = null;
    public de.lannefen.stopuhr _stopuhr = null;
    public de.lannefen.telegrambot _telegrambot = null;
    public de.lannefen.temporaryapp _temporaryapp = null;
    public de.lannefen.timerapp _timerapp = null;
    public de.lannefen.tts _tts = null;
    public de.lannefen.weathermodule _weathermodule = null;
    public de.lannefen.webserver _webserver = null;
    public de.lannefen.webutils _webutils = null;
    public de.lannefen.yeelightcontroller _yeelightcontroller = null;
    public de.lannefen.b4xcollections _b4xcollections = null;
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_t = new anywheresoftware.b4a.objects.Timer();
_valuemap = new anywheresoftware.b4a.objects.collections.Map();
_meterlist = new anywheresoftware.b4a.objects.collections.List();
return "";
}
/**
 * Clears the matrix on every tick, then draws each level as a bar; without an x key the cleared
 * matrix is not shown, so whatever was last shown stays.
 */
public String  _getvalue_tick() throws Exception{
int _index = 0;
_index = 0;
matrix._clear();
_meterlist.Initialize();
if (_valuemap.ContainsKey((Object)("x"))) { 
_meterlist = (anywheresoftware.b4a.objects.collections.List) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_valuemap.Get((Object)("x"))));
// One level bar per column, at most 32 columns
{
final int step2 = 1;
// Last column index is the smaller of 31 and size minus 1: 5 levels give 4, 40 give 31, and an
// empty list gives -1, so nothing is drawn.
final int limit2 = (int) (anywheresoftware.b4a.keywords.Common.Min(31,_meterlist.getSize()-1));
for (_index = (int) (0); (step2 > 0 && _index <= limit2) || (step2 < 0 && _index >= limit2); _index = ((int)(0 + _index + step2))) {
// Row 7 is the base, so level 3 in column 0 draws a red line from (0,7) to (0,4), and the next
// call recolors (0,4) blue as the peak.
matrix._drawline(_index,(int) (7),_index,(int) (7-BA.ObjectToNumber(_meterlist.Get(_index))),new int[]{(int) (255),(int) (0),(int) (0)});
matrix._drawpixel(_index,(int) (7-BA.ObjectToNumber(_meterlist.Get(_index))),new int[]{(int) (0),(int) (0),(int) (255)});
 }
};
// Sends the frame only when data was drawn.
matrix._show();
 };
return "";
}
/**
 * _valuemap starts empty, so ticks before the first _new_sound find no x key; the timer is created
 * here but not enabled until a socket connects.
 */
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
_valuemap.Initialize();
_t.Initialize(this.ba,"getvalue",(long) (50));
return "";
}
/**
 * Replaces the whole map reference; the next tick draws from it.
 */
public String  _new_sound(anywheresoftware.b4a.objects.collections.Map _value) throws Exception{
_valuemap = _value;
return "";
}
/**
 * Since each tick shows only when x data exists, MUSIC stays on the matrix until the first levels
 * arrive.
 */
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _wsonline) throws Exception{
_ws = _wsonline;
if (functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(lang._get("Offline")))+"</small>");};
functions._checkcritical(_ws);
_ws.GetElementById("serverversion").SetText((""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(main._version))+""));
_meterlist.Initialize();
_t.setEnabled(anywheresoftware.b4a.keywords.Common.True);
main._pause(anywheresoftware.b4a.keywords.Common.True);
functions._audioactive = anywheresoftware.b4a.keywords.Common.True;
matrix._clear();
matrix._drawtext("MUSIC",(int) (6),(int) (1),new int[]{(int) (0),(int) (0),(int) (255)},anywheresoftware.b4a.keywords.Common.False);
matrix._show();
return "";
}
/**
 * Reverses the connect steps, so main resumes and the meter stops redrawing.
 */
public String  _websocket_disconnected() throws Exception{
_t.setEnabled(anywheresoftware.b4a.keywords.Common.False);
main._pause(anywheresoftware.b4a.keywords.Common.False);
functions._audioactive = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Returns SubNotFound for every name after recording the sender.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
