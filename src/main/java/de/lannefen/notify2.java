/*
 * Takes a JSON notification string, removes its name, force and soundfile keys, and fills in
 * scrollSpeed from the ScrollSpeed setting when it is absent. When an icon is present, it waits
 * for the icon downloader to deliver the icon and rewrites every value in the icon's data grid as
 * an octal string. The finished map is encoded back to JSON and written to the app directory
 * twice: as serialized bytes in notify.dat and as indented text in notify.txt. It is then handed
 * to the matrix module's notify routine. The work runs as a resumable state machine so that the
 * output is built only after the icon download completes.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class notify2 {
    /**
     * One shared instance; everything the file uses is static, so this object holds no state of
     * its own.
     */
    public static notify2 mostCurrent = new notify2();

    public static BA ba;
    static {
        // The BA is bound to this class, and loadHtSubs registers its routines so that events such
        // as complete can be dispatched to them by name.
        ba = new StandardBA("de.lannefen", "de.lannefen.notify2", null);
        ba.loadHtSubs(notify2.class);
        // Only when the BA's runtime class name ends with ShellBA are the SHELL and CREATE events
        // raised.
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.notify2", ba);
        }
    }
    /**
     * Static references to the program's other modules; this file reads _settings, _icondownloader
     * and _matrix through them.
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
    public static de.lannefen.mqtt_broker _mqtt_broker = null;
    public static de.lannefen.mqtt_client _mqtt_client = null;
    public static de.lannefen.nodeserver _nodeserver = null;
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
public static Class<?> getObject() {
return notify2.class;
}
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Runs the state machine up to its first wait and then returns, so the caller never waits for the
 * icon download or for the matrix call.
 */
public static void  _send(String _data) throws Exception{
ResumableSub_send rsub = new ResumableSub_send(null,_data);
rsub.resume(ba, null);
}
/**
 * Locals are kept as fields so they survive the return at the WaitFor; the state field selects the
 * next block, and -1 ends the routine.
 */
public static class ResumableSub_send extends BA.ResumableSub {
public ResumableSub_send(de.lannefen.notify2 parent,String _data) {
this.parent = parent;
this._data = _data;
}
/**
 * Passed as null by _send; parent._icondownloader and parent._matrix still resolve because they
 * are static fields reached through the type.
 */
de.lannefen.notify2 parent;
String _data;
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
anywheresoftware.b4a.objects.collections.Map _icon = null;
anywheresoftware.b4a.objects.collections.List _dat = null;
int _row = 0;
anywheresoftware.b4a.objects.collections.List _coldata = null;
int _col = 0;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jg = null;
anywheresoftware.b4a.randomaccessfile.B4XSerializator _serializer = null;
byte[] _bytes = null;
/**
 * Bounds of the outer row loop (step1, limit1) and the inner column loop (step6, limit6).
 */
int step1;
int limit1;
int step6;
int limit6;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state and breaks back to this loop; the method returns only to wait
    // or to finish.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_data);
_root = new anywheresoftware.b4a.objects.collections.Map();
// NextObject expects the top-level JSON value to be an object.
_root = _jp.NextObject();
_root.Remove((Object)("name"));
_root.Remove((Object)("force"));
_root.Remove((Object)("soundfile"));
if (true) break;

case 1:
//if
this.state = 6;
// Example: {"text":"hi"} becomes {"text":"hi","scrollSpeed":<ScrollSpeed setting>}; an existing
// scrollSpeed is left untouched.
if (anywheresoftware.b4a.keywords.Common.Not(_root.ContainsKey((Object)("scrollSpeed")))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
_root.Put((Object)("scrollSpeed"),(Object)(_settings._get("ScrollSpeed")));
 if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
//if
this.state = 18;
// Without an icon key, the download and conversion are skipped and control goes straight to output
// in state 18.
if (_root.ContainsKey((Object)("icon"))) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
// resumes in state 19 once the icon download raises "complete"
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._icondownloader._geticonthread(_root.Get((Object)("icon")),"notification",anywheresoftware.b4a.keywords.Common.True));
this.state = 19;
return;
case 19:
this.state = 10;
// result[0] is the map carried by the complete event; its data entry is read as a list of rows.
_icon = (anywheresoftware.b4a.objects.collections.Map) result[0];
_dat = new anywheresoftware.b4a.objects.collections.List();
_dat = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_icon.Get((Object)("data"))));
if (true) break;

case 10:
//for
this.state = 17;
step1 = 1;
// With empty data, limit1 is -1, so the test in state 20 fails at once and control moves to state
// 17 with nothing converted.
limit1 = (int) (_dat.getSize()-1);
_row = (int) (0) ;
this.state = 20;
if (true) break;

case 12:
this.state = 13;
_coldata = new anywheresoftware.b4a.objects.collections.List();
// Each row is itself a list of column values.
_coldata = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_dat.Get(_row)));
if (true) break;

case 13:
//for
this.state = 16;
step6 = 1;
limit6 = (int) (_coldata.getSize()-1);
_col = (int) (0) ;
this.state = 22;
if (true) break;

case 15:
this.state = 23;
// replace each value of the icon data with its octal string
_coldata.Set(_col,(Object)(anywheresoftware.b4a.keywords.Common.Bit.ToOctalString((int)(BA.ObjectToNumber(_coldata.Get(_col))))));
 if (true) break;

case 16:
this.state = 21;
// The converted row is stored back at its position in the grid.
_dat.Set(_row,(Object)(_coldata.getObject()));
 if (true) break;

case 17:
this.state = 18;
// The converted grid goes back into the icon and the icon back into root, so the JSON output
// carries the strings.
_icon.Put((Object)("data"),(Object)(_dat.getObject()));
_root.Put((Object)("icon"),(Object)(_icon.getObject()));
 if (true) break;

case 18:
this.state = -1;
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize(_root);
_serializer = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
// The JSON text, not the map, is serialized, so notify.dat holds a serialized string.
_bytes = _serializer.ConvertObjectToBytes(_jg.ToString());
anywheresoftware.b4a.keywords.Common.File.WriteBytes(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"notify.dat",_bytes);
// Indentation of 1 gives one space per nesting level in notify.txt.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"notify.txt",_jg.ToPrettyString((int) (1)));
// The matrix receives the compact form of the same JSON.
parent._matrix._notify(_jg.ToString());
 if (true) break;

case 20:
//if
this.state = 17;
// With step1 = 1 this visits rows 0 through limit1 inclusive and then leaves for state 17.
if (step1 > 0 && _row <= limit1 || step1 < 0 && _row >= limit1) this.state = 12;
if (true) break;

case 21:
this.state = 20;
// Advances to the next row after state 16 has stored the current one.
_row = _row + step1 ;
if (true) break;

case 22:
//if
this.state = 16;
// When the columns are exhausted, state 16 writes the row back.
if (step6 > 0 && _col <= limit6 || step6 < 0 && _col >= limit6) this.state = 15;
if (true) break;

case 23:
this.state = 22;
// Advances to the next column within the current row.
_col = _col + step6 ;
if (true) break;
}
}
}
}
/**
 * Has no body; the map from the complete event is read instead by the waiting send routine through
 * result[0].
 */
public static void  _complete(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
}
}
