package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import com.ab.abplugin.ABPlugin;

public class main {
	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.main", null);
	public static Timer _apptimer;
	public static List _applist;
	public static List _pluginlist;
	public static int _activeapp;
	public static ABPlugin _plugin=null;
	public static Timer _ticktimer;
	public static Map _timermap;
	public static List _appswithoutupdate;
	public static Map _forceupdates;
	public static Map _forceupdatetime;
	public static List _savedlist;
	public static boolean _isticking;
	public static boolean _apphold;
	public static String _globalappname;
	public static boolean _animationplayed;
	public static matrix _matrix=null;
	public static settings _settings=null;
	public static compareobject _compareobject=null;
	public static functions _functions=null;
	public static icondownloader _icondownloader=null;
	public static logger _logger=null;

	public static String _setupdatetimers() throws Exception{
String _appname = "";
boolean _checkupdate = false;
int _updateinterval = 0;
int _i1 = 0;
int _i = 0;
_appswithoutupdate.Clear();
_forceupdates.Clear();
_forceupdatetime.Clear();
// Stop all running update timers
{
// The keys of this map are the Timer objects themselves; each is disabled before the map is
// cleared, so none keeps firing once it is no longer tracked.
final BA.IterableList group29 = _timermap.Keys();
final int groupLen29 = group29.getSize()
;int index29 = 0;
;
for (; index29 < groupLen29;index29++){
((Timer)(group29.Get(index29))).setEnabled(false);
 }
};
_timermap.Clear();
{
final int step34 = 1;
final int limit34 = (int) (_applist.getSize()-1);
_i1 = (int) (0) ;
for (;_i1 <= limit34 ;_i1 = _i1 + step34 ) {
_appname = BA.ObjectToString(_applist.Get(_i1));
_checkupdate = false;
_updateinterval = (int) (BA.ObjectToNumber(_plugin.RunPlugin(_appname,"getUpdateInterval",((Map)(AbsObjectWrapper.ConvertToWrapper(new Map(),(Map.MyMap)(Common.Null)))))));
if (_updateinterval>0) { 
// The update interval is at least 5 seconds
if (_updateinterval<5) { 
// An interval of 2 seconds becomes 5 seconds, while 0 or a negative interval falls through to the
// else branch.
_updateinterval = (int) (5);
 };
_logger._write("Set Updateinterval for "+_appname+" to "+BA.NumberToString(_updateinterval)+"s");
_forceupdates.Put((Object)(_appname),(Object)(_updateinterval));
// Stores the moment the interval starts counting from.
_forceupdatetime.Put((Object)(_appname),(Object)(DateTime.getNow()));
 }else {
{
final int step48 = 1;
final int limit48 = (int) (_applist.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit48 ;_i = _i + step48 ) {
// The name is added once for each entry of the app list that equals it.
if (BA.ObjectToString(_applist.Get(_i)).equals(_appname)) { 
_appswithoutupdate.Add((Object)(_appname));
 };
 }
};
 };
 }
};
return "";
}
public static String  _stoprenderer(String _appname) throws Exception{
String _p = "";
// An empty name stops every plugin
if ((_appname).equals("")) { 
{
final BA.IterableList group2 = _pluginlist;
final int groupLen2 = group2.getSize()
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_p = BA.ObjectToString(group2.Get(index2));
// Every stop call gets a map with one empty key and value, never an empty map.
_plugin.RunPlugin(_p,"stop",Common.createMap(new Object[]{(Object)(""),(Object)("")}));
 }
};
 }else {
_plugin.RunPlugin(_appname,"stop",Common.createMap(new Object[]{(Object)(""),(Object)("")}));
 };
return "";
}
public static Common.ResumableSubWrapper  _ticktimer_tick() throws Exception{
// parent is null here and in the other resumable sub; every parent member used is static, so Java
// resolves it without dereferencing the null, and any non-static member added here would throw.
ResumableSub_tickTimer_Tick rsub = new ResumableSub_tickTimer_Tick(null);
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}
public static class ResumableSub_tickTimer_Tick extends BA.ResumableSub {
public ResumableSub_tickTimer_Tick(de.lannefen.main parent) {
this.parent = parent;
}
de.lannefen.main parent;
List _commandlist = null;
Map _item = null;
BA.IterableList group18;
int index18;
int groupLen18;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
Common.ReturnFromResumableSub(this,null);
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
// A USB sleep below yields mid-render with _isticking still true, so this guard stops a second
// tick from drawing over the first; after an animation command every tick returns here until
// _animationplayed is cleared.
if (parent._isticking || parent._animationplayed) { 
this.state = 3;
;}if (true) break;

case 3:
this.state = 4;
Common.ReturnFromResumableSub(this,true);return;

case 4:
this.state = 9;
if (parent._applist.getSize()==0) { 
this.state = 6;
;}if (true) break;

case 6:
this.state = 9;
Common.ReturnFromResumableSub(this,true);return;

case 9:
this.state = 10;
// Returning on an empty app list first means no plugin is asked to tick without an app.
_commandlist = new List();
// Ask the active app for its drawing commands
_commandlist = (List)(AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(parent._plugin.RunPlugin(parent._globalappname,"tick",((Map)(AbsObjectWrapper.ConvertToWrapper(new Map(),(Map.MyMap)(Common.Null))))))));
if (true) break;

case 10:
this.state = 15;
// A plugin that returns no list leaves the wrapper uninitialized, and nothing is drawn or saved
// for this tick.
if (Common.Not(_commandlist.IsInitialized())) { 
this.state = 12;
;}if (true) break;

case 12:
this.state = 15;
Common.ReturnFromResumableSub(this,true);return;

case 15:
this.state = 16;
;
if (true) break;

case 16:
this.state = 21;
if (_commandlist.getSize()==0) { 
this.state = 18;
;}if (true) break;

case 18:
this.state = 21;
Common.ReturnFromResumableSub(this,true);return;

case 21:
this.state = 22;
;
if (true) break;

case 22:
// Unchanged content is only skipped when RainbowText is off
this.state = 29;
// When RainbowText is set, even an unchanged list is cleared and redrawn.
if (Common.Not(BA.ObjectToBoolean(parent._settings._get("RainbowText")))) { 
this.state = 24;
;}if (true) break;

case 24:
this.state = 25;
if (true) break;

case 25:
// Compare the new command list to the previous one
this.state = 28;
if ((parent._compareobject._compare(_commandlist.getObject(),parent._savedlist.getObject()))) { 
this.state = 27;
;}if (true) break;

case 27:
// The content is the same, no new rendering needed
this.state = 28;
parent._isticking = false;
Common.ReturnFromResumableSub(this,true);return;

case 28:
this.state = 29;
;
 if (true) break;

case 29:
this.state = 30;
// Save the most recent command list
parent._savedlist.Clear();
// The copy is taken before drawing, so the next tick compares against what this tick drew.
parent._savedlist.AddAll(_commandlist);
// Clear the screen
parent._matrix._clear();
// Set only after the skip checks, so the early returns never leave the flag stuck true.
parent._isticking = true;
 if (true) break;

case 30:
this.state = 121;
_item = new Map();
group18 = _commandlist;
index18 = 0;
groupLen18 = group18.getSize();
this.state = 122;
if (true) break;

case 32:
this.state = 33;
if (true) break;

case 33:
this.state = 120;
// The index follows the order of these type names, so "text" is 0 and "update" is 16; an unknown
// or missing type matches nothing, and the item is skipped.
switch (BA.switchObjectToInt(_item.Get("type"),"text","multicolor","line","rect","circle","pixel","bmp","fill","fillCircle","finish","animation","tickRate","sound","stopsound","loopsound","advertisesound","update")) {
case 0: {
this.state = 35;
if (true) break;
}
case 1: {
this.state = 43;
if (true) break;
}
case 2: {
this.state = 45;
if (true) break;
}
case 3: {
this.state = 58;
if (true) break;
}
case 4: {
this.state = 71;
if (true) break;
}
case 5: {
this.state = 79;
if (true) break;
}
case 6: {
this.state = 87;
if (true) break;
}
case 7: {
this.state = 95;
if (true) break;
}
case 8: {
this.state = 97;
if (true) break;
}
case 9: {
this.state = 105;
if (true) break;
}
case 10: {
this.state = 107;
if (true) break;
}
case 11: {
this.state = 109;
if (true) break;
}
case 12: {
this.state = 111;
if (true) break;
}
case 13: {
this.state = 113;
if (true) break;
}
case 14: {
this.state = 115;
if (true) break;
}
case 15: {
this.state = 117;
if (true) break;
}
case 16: {
this.state = 119;
if (true) break;
}
}
if (true) break;

case 35:
this.state = 36;
if (true) break;

case 36:
this.state = 41;
// Without a "color" entry, items are drawn in the matrix text color; the same rule applies to
// lines, rectangles, circles, pixels and filled circles.
if (_item.ContainsKey((Object)("color"))) { 
this.state = 38;
}else {
this.state = 40;
}if (true) break;

case 38:
this.state = 41;
parent._matrix._drawtext(BA.ObjectToString(_item.Get((Object)("text"))),(int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int[])(_item.Get((Object)("color"))),false);
 if (true) break;

case 40:
this.state = 41;
parent._matrix._drawtext(BA.ObjectToString(_item.Get((Object)("text"))),(int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),parent._matrix._textcolor,false);
 if (true) break;

case 41:
this.state = 120;
;
 if (true) break;

case 43:
// Multicolor text
this.state = 120;
// Multicolor text reads "data" instead of "text" and passes no color, leaving colors to the data.
parent._matrix._drawtext(BA.ObjectToString(_item.Get((Object)("data"))),(int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int[])(Common.Null),true);
 if (true) break;

case 45:
this.state = 46;
if (true) break;

case 46:
this.state = 51;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 48;
}else {
this.state = 50;
}if (true) break;

case 48:
this.state = 51;
parent._matrix._drawline((int)(BA.ObjectToNumber(_item.Get((Object)("x0")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y0")))),(int)(BA.ObjectToNumber(_item.Get((Object)("x1")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y1")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 50:
this.state = 51;
parent._matrix._drawline((int)(BA.ObjectToNumber(_item.Get((Object)("x0")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y0")))),(int)(BA.ObjectToNumber(_item.Get((Object)("x1")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y1")))),parent._matrix._textcolor);
 if (true) break;

case 51:
this.state = 56;
if (parent._matrix._usb) { 
this.state = 53;
;}if (true) break;

case 53:
this.state = 56;
// Each USB sleep resumes at its own state and then continues with the next item, so the items are
// still drawn in list order.
Common.Sleep(ba,this,(int) (5));
this.state = 124;
return;
case 124:
this.state = 56;
;
 if (true) break;

case 56:
this.state = 120;
;
 if (true) break;

case 58:
this.state = 59;
if (true) break;

case 59:
this.state = 64;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 61;
}else {
this.state = 63;
}if (true) break;

case 61:
this.state = 64;
parent._matrix._drawrect((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("w")))),(int)(BA.ObjectToNumber(_item.Get((Object)("h")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 63:
this.state = 64;
parent._matrix._drawrect((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("w")))),(int)(BA.ObjectToNumber(_item.Get((Object)("h")))),parent._matrix._textcolor);
 if (true) break;

case 64:
this.state = 69;
if (parent._matrix._usb) { 
this.state = 66;
;}if (true) break;

case 66:
this.state = 69;
Common.Sleep(ba,this,(int) (5));
this.state = 125;
return;
case 125:
this.state = 69;
;
 if (true) break;

case 69:
this.state = 120;
;
 if (true) break;

case 71:
this.state = 72;
if (true) break;

case 72:
this.state = 77;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 74;
}else {
this.state = 76;
}if (true) break;

case 74:
this.state = 77;
parent._matrix._drawcircle((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("r")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 76:
this.state = 77;
parent._matrix._drawcircle((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("r")))),parent._matrix._textcolor);
 if (true) break;

case 77:
this.state = 120;
;
 if (true) break;

case 79:
this.state = 80;
if (true) break;

case 80:
this.state = 85;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 82;
}else {
this.state = 84;
}if (true) break;

case 82:
this.state = 85;
parent._matrix._drawpixel((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 84:
this.state = 85;
parent._matrix._drawpixel((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),parent._matrix._textcolor);
 if (true) break;

case 85:
this.state = 120;
;
 if (true) break;

case 87:
this.state = 88;
parent._matrix._drawbmp((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(short[])(_item.Get((Object)("bmp"))),(int)(BA.ObjectToNumber(_item.Get((Object)("width")))),(int)(BA.ObjectToNumber(_item.Get((Object)("height")))));
if (true) break;

case 88:
this.state = 93;
if (parent._matrix._usb) { 
this.state = 90;
;}if (true) break;

case 90:
// Wait until the image is loaded to the screen
this.state = 93;
Common.Sleep(ba,this,(int) (20));
this.state = 126;
return;
case 126:
this.state = 93;
;
 if (true) break;

case 93:
this.state = 120;
;
 if (true) break;

case 95:
this.state = 120;
parent._matrix._fill((int[])(_item.Get((Object)("color"))));
 if (true) break;

case 97:
this.state = 98;
if (true) break;

case 98:
this.state = 103;
if (_item.ContainsKey((Object)("color"))) { 
this.state = 100;
}else {
this.state = 102;
}if (true) break;

case 100:
this.state = 103;
parent._matrix._fillcircle((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("r")))),(int[])(_item.Get((Object)("color"))));
 if (true) break;

case 102:
this.state = 103;
parent._matrix._fillcircle((int)(BA.ObjectToNumber(_item.Get((Object)("x")))),(int)(BA.ObjectToNumber(_item.Get((Object)("y")))),(int)(BA.ObjectToNumber(_item.Get((Object)("r")))),parent._matrix._textcolor);
 if (true) break;

case 103:
this.state = 120;
;
 if (true) break;

case 105:
// The app is finished: switch to the next one
this.state = 120;
// The remaining items of this list are still drawn and shown after the switch, because the loop
// goes on.
parent._functions._gameactive = false;
parent._ticktimer.setEnabled(false);
parent._changeapp((int) (parent._activeapp+1),"",false);
parent._apptimer.setEnabled(true);
 if (true) break;

case 107:
this.state = 120;
// Both timers stay off while the animation runs, and _animationplayed blocks further ticks.
parent._apptimer.setEnabled(false);
parent._ticktimer.setEnabled(false);
parent._icondownloader._getanimation(BA.ObjectToString(_item.Get((Object)("ID"))),(int) (0),100);
parent._matrix._stopupdim = true;
parent._animationplayed = true;
 if (true) break;

case 109:
this.state = 120;
parent._changetick((int)(BA.ObjectToNumber(_item.Get((Object)("tickRate")))));
 if (true) break;

case 111:
this.state = 120;
parent._matrix._playmp3((int)(BA.ObjectToNumber(_item.Get((Object)("file")))));
 if (true) break;

case 113:
this.state = 120;
parent._matrix._mp3stop();
 if (true) break;

case 115:
this.state = 120;
parent._matrix._playmp3((int)(BA.ObjectToNumber(_item.Get((Object)("file")))));
// The file is started first and then set to loop.
parent._matrix._loopmp3((int)(BA.ObjectToNumber(_item.Get((Object)("file")))));
 if (true) break;

case 117:
this.state = 120;
parent._matrix._advertisemp3((int)(BA.ObjectToNumber(_item.Get((Object)("file")))));
 if (true) break;

case 119:
// Trigger an update of the active app
this.state = 120;
// This runs during drawing, before the screen is shown.
parent._updatesingleplugin(parent._globalappname);
 if (true) break;

case 120:
this.state = 123;
;
 if (true) break;

case 121:
this.state = -1;
;
// The screen is shown once, after every item is drawn, and only then is the next tick allowed.
parent._matrix._show();
parent._isticking = false;
Common.ReturnFromResumableSub(this,true);return;

case 122:
this.state = 121;
// The list is read into group18 once, so its size is fixed for the whole loop.
if (index18 < groupLen18) {
this.state = 32;
_item = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(),(Map.MyMap)(group18.Get(index18))));
}if (true) break;

case 123:
this.state = 122;
index18++;
if (true) break;

            }
        }
    }
}
public static void  _timernextapp_tick() throws Exception{
ResumableSub_TimerNextApp_Tick rsub = new ResumableSub_TimerNextApp_Tick(null);
rsub.resume(ba, null);
}
public static class ResumableSub_TimerNextApp_Tick extends BA.ResumableSub {
public ResumableSub_TimerNextApp_Tick(de.lannefen.main parent) {
this.parent = parent;
}
de.lannefen.main parent;
boolean _success = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
// While an app is held the app timer stops
this.state = 4;
if (parent._apphold) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
// The app is not switched, and the timer stays off until it is enabled again elsewhere.
parent._apptimer.setEnabled(false);
if (true) return;
if (true) break;

case 4:
this.state = -1;
;
// The next app is one past the active index; the tick waits for the "complete" of the switch
// before finishing.
Common.WaitFor("complete", ba, this, parent._changeapp((int) (parent._activeapp+1),"",false));
this.state = 5;
return;
case 5:
this.state = -1;
_success = (Boolean) result[0];
;
 if (true) break;

            }
        }
    }
}
}
