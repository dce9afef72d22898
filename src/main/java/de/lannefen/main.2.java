package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import com.ab.abplugin.ABPlugin;

public class main {
    public static Timer _apptimer;
    public static List _applist;
    public static List _pluginlist;
    public static int _activeapp;
    public static ABPlugin _plugin;
    public static Timer _ticktimer;
    public static String _version;
    public static int _pluginversion;
    public static List _savedlist;
    public static boolean _isticking;
    public static boolean _verbose;
    public static boolean _isswitching;
    public static int _pauseappid;
    public static boolean _apppaused;
    public static boolean _apphold;
    public static Timer _icontimer;
    public static int _holdedappid;
    public static boolean _appsloaded;
    public static String _globalappname;
    public static int _matrixwidth;
    public static int _matrixheight;
    public static boolean _animationplayed;
    public static Map _charmap;
    public static notification _notification;
    public static matrix _matrix;
    public static settings _settings;
    public static animationhandler _animationhandler;
    public static drawing _drawing;
    public static fallingtext _fallingtext;
    public static functions _functions;
    public static logger _logger;
    public static mqtt_client _mqtt_client;
    public static nodeserver _nodeserver;
    public static periphery _periphery;
    public static sleepmode _sleepmode;
    public static temporaryapp _temporaryapp;

       // State machine for changeApp: each case is one step, Sleep and WaitFor suspend and resume at the stored state.
       public static class ResumableSub_ChangeApp extends BA.ResumableSub {
       public ResumableSub_ChangeApp(de.lannefen.main parent,int _id,String _appname,boolean _back) {
           this.parent = parent;
           this._id = _id;
           this._appname = _appname;
           this._back = _back;
       }
       de.lannefen.main parent;
       int _id;
       String _appname;
       boolean _back;
       /**
        * Locals are fields so their values survive each suspension at Sleep or WaitFor.
        */
       int _dur = 0;
       anywheresoftware.b4a.objects.collections.Map _result = null;
       boolean _success = false;
       boolean _resp = false;
       boolean _enabled = false;

       @Override
       public void resume(BA ba, Object[] result) throws Exception{

    
           while (true) {
           try {
               switch (state) {
                   case -1:
    Common.ReturnFromResumableSub(this,null);
    return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 186;
// Every step up to 186 runs under the handler at 185. States 15 to 24 put handler 23 in place for
// stopping the old plugin, and state 24 restores 185.
this.catchState = 185;
this.state = 3;
if (true) break;

case 3:
this.state = 4;
this.catchState = 185;
if (true) break;

case 4:
//if
this.state = 7;
// A switch requested before apps are loaded is ignored but reported as successful.
if (parent._appsloaded== false) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 7:
this.state = 8;
parent._matrix._setnotify(parent._notification._reminder.getSize()>0);
parent._periphery._exitmenusquick();
parent._icontimer.setEnabled(false);
 if (true) break;

case 8:
//if
this.state = 11;
// While sleeping, the switch ends with false before anything of the current app is stopped.
if (parent._functions._issleeping) { 
this.state = 10;
}if (true) break;

case 10:
this.state = 11;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(false));
	return;}
if (true) break;

case 11:
this.state = 12;
// The outgoing app's drawing, animations and both timers stop before the plugin is told to stop,
// so no tick reaches it mid-switch.
parent._drawing._stop();
parent._animationhandler._stop();
parent._notification._stop();
parent._fallingtext._stop();
parent._apptimer.setEnabled(false);
parent._ticktimer.setEnabled(false);
 if (true) break;

case 12:
//if
this.state = 25;
if (Common.Not(parent._globalappname.equals(""))) { 
this.state = 14;
}if (true) break;

case 14:
this.state = 15;
if (true) break;

case 15:
this.state = 24;
this.catchState = 23;
this.state = 17;
if (true) break;

case 17:
this.state = 18;
this.catchState = 23;
if (true) break;

case 18:
//if
this.state = 21;
// Only names in the plugin list receive "stop". If that call throws, handler 23 logs an empty line
// and the switch continues.
if (parent._pluginlist.IndexOf((Object)(parent._globalappname))>-1) { 
this.state = 20;
}if (true) break;

case 20:
this.state = 21;
parent._plugin.RunPlugin(parent._globalappname,"stop",Common.createMap(new Object[] {(Object)(""),(Object)("")}));
 if (true) break;

case 21:
this.state = 24;
;
 if (true) break;

case 23:
this.state = 24;
this.catchState = 185;
Common.Log("");
 if (true) break;

case 24:
this.state = 25;
this.catchState = 185;
;
 if (true) break;

case 25:
//if
this.state = 72;
// An empty name selects by index. A given name (state 71) is used directly and leaves _activeapp
// unchanged.
if (_appname.equals("")) { 
this.state = 27;
}else {
this.state = 71;
}if (true) break;

case 27:
this.state = 28;
if (true) break;

case 28:
//if
this.state = 31;
// Queued notification apps come first. The next one starts and the index is left unused.
if (parent._notification._applistsize>0) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 31;
parent._notification._startnextapp();
parent._isswitching = false;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 31:
this.state = 32;
parent._isswitching = true;
if (true) break;

case 32:
//if
this.state = 35;
// Past the end, node and temporary apps are added again and the index restarts at 0. Below 0 it
// goes to the last entry. With 5 apps, id 5 becomes 0 and id -1 becomes 4.
if (_id>parent._applist.getSize()-1) { 
this.state = 34;
}if (true) break;

case 34:
this.state = 35;
parent._nodeserver._addnodes();
parent._temporaryapp._addapps();
_id = (int) (0);
 if (true) break;

case 35:
//if
this.state = 38;
if (_id<0) { 
this.state = 37;
}if (true) break;

case 37:
this.state = 38;
_id = (int) (parent._applist.getSize()-1);
 if (true) break;

case 38:
this.state = 39;
;
parent._activeapp = _id;
 if (true) break;

case 39:
//if
this.state = 42;
// With an empty list the matrix shows "NO APPS" and the switch returns false.
if (parent._applist.getSize()==0) { 
this.state = 41;
}if (true) break;

case 41:
this.state = 42;
parent._matrix._clear();
parent._matrix._drawtext("NO APPS",(int) (3),(int) (1),parent._matrix._rainbow(),false);
parent._matrix._show();
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(false));
	return;}
if (true) break;

case 42:
//if
this.state = 47;
// A paused app and then a held app override the requested index. Hold is checked last, so it wins
// when both are set.
if (parent._apppaused) { 
this.state = 44;
}if (true) break;

case 44:
this.state = 47;
parent._activeapp = parent._pauseappid;
 if (true) break;

case 47:
this.state = 48;
if (true) break;

case 48:
//if
this.state = 53;
if (parent._apphold) { 
this.state = 50;
}if (true) break;

case 50:
this.state = 53;
parent._activeapp = parent._holdedappid;
 if (true) break;

case 53:
this.state = 54;
;
parent._globalappname = BA.ObjectToString(parent._applist.Get(parent._activeapp));
_enabled = false;
// The plugin is asked whether it is enabled before it is started.
_enabled = BA.ObjectToBoolean(parent._plugin.RunPlugin(parent._globalappname,"getEnable",(anywheresoftware.b4a.objects.collections.Map)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(Common.Null)))));
 if (true) break;

case 54:
//if
this.state = 69;
if (_enabled==false) { 
this.state = 56;
}if (true) break;

case 56:
this.state = 57;
if (true) break;

case 57:
//if
this.state = 62;
if (parent._verbose) { 
this.state = 59;
}if (true) break;

case 59:
this.state = 62;
parent._logger._write(parent._globalappname+" is disabled");
 if (true) break;

case 62:
this.state = 63;
// The 50 ms pause makes a run of disabled apps yield between recursive calls. The recursion keeps
// the requested direction.
Common.Sleep(ba,this,(int) (50));
this.state = 187;
return;
// Resume point after the 50 ms Sleep.
case 187:
this.state = 63;
;
if (true) break;

case 63:
//if
this.state = 68;
if (Common.Not(_back)) { 
this.state = 65;
}else {
this.state = 67;
}if (true) break;

case 65:
this.state = 68;
parent._changeapp((int) (parent._activeapp+1),"",false);
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 67:
this.state = 68;
parent._changeapp((int) (parent._activeapp-1),"",true);
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 68:
this.state = 69;
;
 if (true) break;

case 69:
this.state = 72;
;
 if (true) break;

case 71:
this.state = 72;
parent._globalappname = _appname;
 if (true) break;

case 72:
//if
this.state = 85;
// In sleep mode SleepApp replaces any choice. If it is not in the plugin list, the first listed
// app is used instead. The warning is written only when SleepBrightness is above 0.
if (parent._sleepmode._checksleep()) { 
this.state = 74;
}if (true) break;

case 74:
this.state = 75;
if (true) break;

case 75:
//if
this.state = 84;
if (parent._pluginlist.IndexOf(parent._settings._get("SleepApp"))>-1) { 
this.state = 77;
}else {
this.state = 79;
}if (true) break;

case 77:
this.state = 84;
parent._globalappname = BA.ObjectToString(parent._settings._get("SleepApp"));
 if (true) break;

case 79:
this.state = 80;
if (true) break;

case 80:
//if
this.state = 83;
if (BA.ObjectToNumber(parent._settings._get("SleepBrightness"))>0) { 
this.state = 82;
}if (true) break;

case 82:
this.state = 83;
parent._logger._write("Sleepapp "+BA.ObjectToString(parent._settings._get("SleepApp"))+" does not exist. Use first app in loop. Set Sleep Brightness to 0 if you want to turn of the Matrix");
 if (true) break;

case 83:
this.state = 84;
parent._globalappname = BA.ObjectToString(parent._applist.Get((int) (0)));
 if (true) break;

case 84:
this.state = 85;
;
 if (true) break;

case 85:
this.state = 94;
this.catchState = 93;
this.state = 87;
if (true) break;

case 87:
this.state = 88;
this.catchState = 93;
// AppDuration goes into the start map with the matrix size, char map, colours and language the
// plugin needs.
_dur = (int) (BA.ObjectToNumber(parent._settings._get("AppDuration")));
_result = new anywheresoftware.b4a.objects.collections.Map();
_result = (anywheresoftware.b4a.objects.collections.Map)(AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(parent._plugin.RunPlugin(parent._globalappname,"start",Common.createMap(new Object[] {(Object)("AppDuration"),(Object)(_dur),(Object)("ServerVersion"),(Object)(parent._version),(Object)("MatrixWidth"),(Object)(parent._matrixwidth),(Object)("MatrixHeight"),(Object)(parent._matrixheight),(Object)("UppercaseLetters"),(Object)(parent._settings._get("UppercaseLetters")),(Object)("CharMap"),(Object)(parent._charmap.getObject()),(Object)("SystemColor"),(Object)(parent._matrix._textcolor),(Object)("verboseLog"),(Object)(parent._verbose),(Object)("MatrixInfo"),(Object)(parent._matrix._matrixmap.getObject()),(Object)("pluginversion"),(Object)(parent._pluginversion),(Object)("AppID"),(Object)(parent._activeapp),(Object)("Brightness"),(Object)(parent._settings._get("Brightness")),(Object)("MultiColor"),(Object)(true),(Object)("language"),(Object)(parent._settings._get("Language"))})))));
 if (true) break;

case 88:
//if
this.state = 91;
if (_result== null) { 
this.state = 90;
}if (true) break;

case 90:
this.state = 91;
parent._changeapp((int) (parent._activeapp+1),"",false);
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 91:
this.state = 94;
;
 if (true) break;

case 93:
this.state = 94;
this.catchState = 185;
// If "start" throws, a critical entry is written and the switch ends with false without reaching
// handler 185.
Common.Log("Error while accessing "+parent._globalappname);
parent._logger._writecritical("Error while accessing :"+parent._globalappname+"\n"+BA.ObjectToString(Common.LastException(ba)));
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(false));
	return;}
if (true) break;

case 94:
this.state = 97;
this.catchState = 185;
// forceDownload makes the switch wait for updatebyname to finish before it goes on.
if (BA.ObjectToBoolean(_result.Get((Object)("forceDownload")))) { 
this.state = 96;
}if (true) break;

case 96:
this.state = 97;
Common.WaitFor("complete", ba, this, parent._updatebyname(parent._globalappname,false));
this.state = 188;
return;
case 188:
this.state = 97;
_success = (Boolean) result[0];
;
 if (true) break;

case 97:
//if
this.state = 133;
// A plugin answering show=false is skipped. With one app the next app is that same app, so the 2 s
// pause keeps it from restarting in a tight loop.
if ((_result.Get((Object)("show"))).equals((Object)(false))) { 
this.state = 99;
}if (true) break;

case 99:
this.state = 100;
if (true) break;

case 100:
//if
this.state = 105;
if (parent._applist.getSize()==1) { 
this.state = 102;
}if (true) break;

case 102:
this.state = 105;
Common.Sleep(ba,this,(int) (2000));
this.state = 189;
return;
case 189:
this.state = 105;
;
 if (true) break;

case 105:
this.state = 106;
if (true) break;

case 106:
//if
this.state = 127;
if (_result.ContainsKey((Object)("isGame"))) { 
this.state = 108;
}else {
this.state = 120;
}if (true) break;

case 108:
this.state = 109;
if (true) break;

case 109:
//if
this.state = 118;
// The skip message is written when isGame is absent or false. A game answering show=false is
// skipped without a message.
if (Common.Not(BA.ObjectToBoolean(_result.Get((Object)("isGame"))))) { 
this.state = 111;
}if (true) break;

case 111:
this.state = 112;
if (true) break;

case 112:
//if
this.state = 117;
if (parent._verbose) { 
this.state = 114;
}if (true) break;

case 114:
this.state = 117;
parent._logger._write(parent._globalappname+" doesnt want to be displayed, start next app");
 if (true) break;

case 117:
this.state = 118;
if (true) break;

case 118:
this.state = 127;
if (true) break;

case 120:
this.state = 121;
if (true) break;

case 121:
//if
this.state = 126;
if (parent._verbose) { 
this.state = 123;
}if (true) break;

case 123:
this.state = 126;
parent._logger._write(parent._globalappname+" doesnt want to be displayed, start next app");
 if (true) break;

case 126:
this.state = 127;
if (true) break;

case 127:
//if
this.state = 132;
// This recursive call passes back=false, so only this one step moves backwards.
if (_back) { 
this.state = 129;
}else {
this.state = 131;
}if (true) break;

case 129:
this.state = 132;
parent._changeapp((int) (parent._activeapp-1),"",false);
 if (true) break;

case 131:
this.state = 132;
parent._changeapp((int) (parent._activeapp+1),"",false);
 if (true) break;

case 132:
this.state = 133;
;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 133:
//if
this.state = 142;
if (parent._sleepmode._sleep_mode) { 
this.state = 135;
}else {
this.state = 137;
}if (true) break;

case 135:
this.state = 142;
 if (true) break;

case 137:
this.state = 138;
if (true) break;

case 138:
//if
this.state = 141;
if (parent._verbose) { 
this.state = 140;
}if (true) break;

case 140:
this.state = 141;
parent._logger._write("Switch to "+parent._globalappname);
 if (true) break;

case 141:
this.state = 142;
;
 if (true) break;

case 142:
//if
this.state = 153;
// DisplayTime is in seconds, so 15 gives a 15000 ms app timer. A value of 0 or less falls back to
// AppDuration.
if (BA.ObjectToNumber(_result.Get((Object)("DisplayTime")))>0) { 
this.state = 144;
}else {
this.state = 152;
}if (true) break;

case 144:
this.state = 145;
parent._apptimer.setInterval((long) (BA.ObjectToNumber(_result.Get((Object)("DisplayTime")))*1000));
if (true) break;

case 145:
//if
this.state = 150;
if (parent._verbose) { 
this.state = 147;
}if (true) break;

case 147:
this.state = 150;
parent._logger._write("Set custom appduration to "+BA.ObjectToString(_result.Get((Object)("DisplayTime")))+"s");
 if (true) break;

case 150:
this.state = 153;
;
 if (true) break;

case 152:
this.state = 153;
parent._apptimer.setInterval((long) (BA.ObjectToNumber(parent._settings._get("AppDuration"))*1000));
 if (true) break;

case 153:
//if
this.state = 158;
// hold keeps the app timer off, so the app stays until a switch is started from elsewhere.
if (BA.ObjectToBoolean(_result.Get((Object)("hold")))) { 
this.state = 155;
}else {
this.state = 157;
}if (true) break;

case 155:
this.state = 158;
parent._apptimer.setEnabled(false);
 if (true) break;

case 157:
this.state = 158;
parent._apptimer.setEnabled(true);
 if (true) break;

case 158:
this.state = 159;
;
parent._plugin.RunPlugin(parent._globalappname,"running",Common.createMap(new Object[] {(Object)(""),(Object)("")}));
// Saved state and the animation flag belong to the previous app and are reset for the new one.
parent._savedlist.Clear();
parent._animationplayed = false;
if (true) break;

case 159:
//if
this.state = 162;
// _gameactive is overwritten only when the plugin reports isGame. Otherwise the previous value
// stays.
if (_result.ContainsKey((Object)("isGame"))) { 
this.state = 161;
}if (true) break;

case 161:
this.state = 162;
parent._functions._gameactive = BA.ObjectToBoolean(_result.Get((Object)("isGame")));
 if (true) break;

case 162:
this.state = 163;
;
parent._isticking = false;
// The active app is published as {"activeApp":"<name>"}.
parent._mqtt_client._send(true,"activeApp","{\"activeApp\":\""+Common.SmartStringFormatter("",(Object)(parent._globalappname))+"\"}");
if (true) break;

case 163:
//if
this.state = 172;
// For a CustomApp the notification module decides by index. If it declines, the next app is tried.
if (_result.ContainsKey((Object)("CustomApp"))) { 
this.state = 165;
}if (true) break;

case 165:
this.state = 166;
if (true) break;

case 166:
//if
this.state = 171;
if (parent._notification._callbyid(parent._activeapp)) { 
this.state = 168;
}else {
this.state = 170;
}if (true) break;

case 168:
this.state = 171;
Common.CallSubDelayed(ba,(Object)(parent._notification.getObject()),"switchFinish");
parent._isswitching = false;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 170:
this.state = 171;
parent._changeapp((int) (parent._activeapp+1),"",false);
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 171:
this.state = 172;
;
 if (true) break;

case 172:
//if
this.state = 183;
// The tick interval is in milliseconds with a floor of 40, so 10 becomes 40 and 100 stays 100.
// With no interval the tick timer stays off, as set in state 11.
if (BA.ObjectToNumber(_result.Get((Object)("interval")))>0) { 
this.state = 174;
}else {
this.state = 182;
}if (true) break;

case 174:
this.state = 175;
if (true) break;

case 175:
//if
this.state = 180;
if (BA.ObjectToNumber(_result.Get((Object)("interval")))<40) { 
this.state = 177;
}else {
this.state = 179;
}if (true) break;

case 177:
this.state = 180;
parent._changetick((int) (40));
 if (true) break;

case 179:
this.state = 180;
parent._changetick((int) (BA.ObjectToNumber(_result.Get((Object)("interval")))));
 if (true) break;

case 180:
this.state = 183;
;
// The tick timer starts only after the matrix has finished the switch transition.
Common.WaitFor("complete", ba, this, parent._matrix._switchapp(main.getObject(),"tickTimer_Tick"));
this.state = 190;
return;
case 190:
this.state = 183;
_resp = (Boolean) result[0];
parent._ticktimer.setEnabled(true);
 if (true) break;

case 182:
this.state = 183;
Common.WaitFor("complete", ba, this, parent._matrix._switchapp(main.getObject(),"tickTimer_Tick"));
this.state = 191;
return;
case 191:
this.state = 183;
_resp = (Boolean) result[0];
 if (true) break;

case 183:
this.state = 186;
;
// switchFinish is queued rather than called, so it runs after this sub has returned.
Common.CallSubDelayed(ba,(Object)(parent._notification.getObject()),"switchFinish");
parent._isswitching = false;
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(true));
	return;}
if (true) break;

case 185:
this.state = 186;
this.catchState = 0;
// Any error not handled earlier ends here. The entry records the requested name, id, current app
// and start result, and the switch returns false.
parent._logger._write("error while switching to the next app : \n        "+BA.ObjectToString(Common.LastException(ba))+"\n"+"Trace | Appname: "+_appname+" AppID: "+BA.NumberToString(_id)+" Globalname: "+parent._globalappname+" Map: "+BA.ObjectToString(_result));
if (true) {
	Common.ReturnFromResumableSub(this,(Object)(false));
	return;}
if (true) break;

case 186:
this.state = -1;
this.catchState = 0;
;
if (true) break;

            }
           } catch (Exception e) {
               // catchState 0 means no handler is active and the exception propagates. Otherwise
               // execution resumes at the handler state, with the exception available through
               // LastException.
               if (this.catchState == 0) {
                   throw e;
               }
               this.state = this.catchState;
               ba.setLastException(e);
           }
        }
    }
    }
}
