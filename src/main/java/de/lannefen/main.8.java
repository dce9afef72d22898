package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import com.ab.abplugin.ABPlugin;

public class main {

public static BA ba = new StandardBA("de.lannefen", "de.lannefen.main", null);
	
	public static ABPlugin _plugin = null;
	public static Map _forceupdates = null;
	public static Map _forceupdatetime = null;
	public static long _lastupdateall = 0L;
	public static boolean _isallupdating = false;
	public static boolean _verbose = false;
public static de.lannefen.settings _settings = null;
public static de.lannefen.functions _functions = null;
public static de.lannefen.icondownloader _icondownloader = null;
public static de.lannefen.logger _logger = null;
public static de.lannefen.oauthhelper _oauthhelper = null;

// Runs the plugin updates that are due, step by step, resuming after each awaited job or icon download.
public static class ResumableSub_UpdateForceApp extends BA.ResumableSub {
       main parent;
public ResumableSub_UpdateForceApp(main parent) {
         this.parent = parent;
      
     }
     String _app = "";
 Map _infos = null;
 String _token = "";
 int _downloadcount = 0;
 int _i = 0;
 Map _params = null;
 Map _download = null;
 httpjob _j = null;
 Map _header = null;
 String _headerkey = "";
 String _url = "";
 String _res = "";
 Map _result = null;
 Map _icon = null;
 List _iconlist = null;
 Map _newiconlist = null;
 Object _ico = null;
 BA.IterableList group4;
int index4;
int groupLen4;
int step18;
int limit18;
 BA.IterableList group52;
int index52;
int groupLen52;
 BA.IterableList group66;
int index66;
int groupLen66;
 BA.IterableList group101;
int index101;
int groupLen101;
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 4;
// In offline mode the whole pass ends before any app is checked.
if (parent._functions._offlinemode /*boolean*/ ) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
return;

case 4:
// iterate over all apps that have a forced update interval
this.state = 110;
this.group4 = parent._forceupdates.Keys();
this.index4 = 0;
this.groupLen4 = group4.getSize();
this.state = 111;
if (true) break;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 109;
// An app is due once its last forced run plus its interval (seconds, times 1000 for ms) is earlier
// than now. For example, last run 1,000,000 ms with interval 60 is due after 1,060,000 ms.
if (BA.ObjectToNumber(parent._forceupdatetime.Get((Object)(_app)))+BA.ObjectToNumber(parent._forceupdates.Get((Object)(_app)))*1000<DateTime.getNow()) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
if (true) break;

case 10:
this.state = 108;
// Any exception from here to state 105 lands in state 107. It is logged there and the loop moves
// on to the next app instead of stopping.
this.catchState = 107;
this.state = 12;
if (true) break;

case 12:
this.state = 13;
this.catchState = 107;
// The timestamp is stored before any work, so an app whose update throws still waits a full
// interval before it is tried again.
parent._forceupdatetime.Put((Object)(_app),(Object)(DateTime.getNow()));
_infos = new Map();
_infos = _getplugininfos(_app);
if (true) break;

case 13:
this.state = 20;
if (_infos.ContainsKey((Object)("oauth"))) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 16;
if (true) break;

case 16:
this.state = 19;
if (BA.ObjectToBoolean(_infos.Get((Object)("oauth")))) { 
this.state = 18;
}if (true) break;

case 18:
this.state = 19;
// Suspends until the token is ready. Resuming at state 113 hands the token over before any
// download is asked for.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._oauthhelper._gettoken(_app));
this.state = 113;
return;
case 113:
this.state = 19;
_token = (String) result[0];
;
parent._plugin.RunPlugin(_app,"setToken",anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("token"),(Object)(_token)}));
if (true) break;

case 19:
this.state = 20;
;
 if (true) break;

case 20:
this.state = 21;
_downloadcount = (int) (BA.ObjectToNumber(parent._plugin.RunPlugin(_app,"downloadCount",(Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null))))));
 if (true) break;

case 21:
this.state = 26;
// Zero or a negative count skips the log line and all downloads, and the icon request still runs.
if (_downloadcount>0) { 
this.state = 23;
}if (true) break;

case 23:
this.state = 26;
parent._logger._write("force update "+_app);
 if (true) break;

case 26:
this.state = 27;
;
 if (true) break;

case 27:
this.state = 94;
if (_downloadcount>0) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 30;
if (true) break;

case 30:
// one download job per index requested by the plugin
this.state = 93;
step18 = 1;
limit18 = _downloadcount;
// Job numbers run from 1 to downloadCount inclusive. The plugin receives each one as jobNr.
_i = 1 ;
this.state = 114;
if (true) break;

case 32:
this.state = 33;
_params = new Map();
_params.Initialize();
_params.Put((Object)("jobNr"),(Object)(_i));
_download = new Map();
_download = (Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) parent._plugin.RunPlugin(_app,"startDownload",_params)));
 if (true) break;

case 33:
this.state = 82;
// A "type" key selects a specific HTTP method. Without it, the map must carry a "URL" for a plain
// GET download.
if (_download.ContainsKey((Object)("type"))) { 
this.state = 35;
}else {
this.state = 71;
}if (true) break;

case 35:
this.state = 36;
_j = new httpjob();
_j._initialize(ba,_app,this.parent.getObject());
 if (true) break;

case 36:
this.state = 59;
// The type string must match one of these names exactly.
switch (BA.switchObjectToInt(_download.Get((Object)("type")),BA.ObjectToString("PostString"),BA.ObjectToString("PostBytes"),BA.ObjectToString("PutString"),BA.ObjectToString("PutBytes"),BA.ObjectToString("PatchString"),BA.ObjectToString("PatchBytes"),BA.ObjectToString("Head"),BA.ObjectToString("PostMultipart"),BA.ObjectToString("PostFile"),BA.ObjectToString("Download"),BA.ObjectToString("Download2"))) {
case 0: {
this.state = 38;
break; }
case 1: {
this.state = 40;
break; }
case 2: {
this.state = 42;
break; }
case 3: {
this.state = 44;
break; }
case 4: {
this.state = 46;
break; }
case 5: {
this.state = 48;
break; }
case 6: {
this.state = 50;
break; }
case 7: {
this.state = 52;
break; }
case 8: {
this.state = 54;
break; }
case 9: {
this.state = 56;
break; }
case 10: {
this.state = 58;
break; }
}
;
 if (true) break;

case 38:
this.state = 59;
_j._poststring(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Text"))));
 if (true) break;

case 40:
this.state = 59;
_j._postbytes(BA.ObjectToString(_download.Get((Object)("Link"))),(byte[])(_download.Get((Object)("Data"))));
 if (true) break;

case 42:
this.state = 59;
_j._putstring(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Text"))));
 if (true) break;

case 44:
this.state = 59;
_j._putstring(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Data"))));
 if (true) break;

case 46:
this.state = 59;
_j._patchstring(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Text"))));
 if (true) break;

case 48:
this.state = 59;
_j._patchbytes(BA.ObjectToString(_download.Get((Object)("Link"))),(byte[])(_download.Get((Object)("Data"))));
 if (true) break;

case 50:
this.state = 59;
_j._head(BA.ObjectToString(_download.Get((Object)("Link"))));
 if (true) break;

case 52:
this.state = 59;
_j._postmultipart(BA.ObjectToString(_download.Get((Object)("Link"))),(Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_download.Get((Object)("NameValues"))))),(List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_download.Get((Object)("Files"))))));
 if (true) break;

case 54:
this.state = 59;
_j._postfile(BA.ObjectToString(_download.Get((Object)("Link"))),BA.ObjectToString(_download.Get((Object)("Dir"))),BA.ObjectToString(_download.Get((Object)("FileName"))));
 if (true) break;

case 56:
this.state = 59;
_j._download(BA.ObjectToString(_download.Get((Object)("Link"))));
 if (true) break;

case 58:
this.state = 59;
_j._download2(BA.ObjectToString(_download.Get((Object)("Link"))),(String[])(_download.Get((Object)("Parameters"))));
 if (true) break;

case 59:
this.state = 66;
if (_download.ContainsKey((Object)("Header"))) { 
this.state = 61;
}if (true) break;

case 61:
this.state = 62;
_header = new Map();
_header = (Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_download.Get((Object)("Header")))));
 if (true) break;

case 62:
this.state = 65;
this.group52 = _header.Keys();
this.index52 = 0;
this.groupLen52 = group52.getSize();
this.state = 116;
if (true) break;

case 64:
this.state = 117;
// Headers are set only after the request method call, because that call builds the request object
// that getrequest returns.
_j._getrequest().SetHeader(_headerkey,BA.ObjectToString(_header.Get((Object)(_headerkey))));
if (true) break;

case 65:
this.state = 66;
;
 if (true) break;

case 66:
this.state = 69;
if (_download.ContainsKey((Object)("ContentType"))) { 
this.state = 68;
}if (true) break;

case 68:
this.state = 69;
// The content type is applied last, after the headers, on the same request.
_j._getrequest().SetContentType(BA.ObjectToString(_download.Get((Object)("ContentType"))));
 if (true) break;

case 69:
this.state = 82;
;
 if (true) break;

case 71:
// plain download of a URL, optionally with headers
this.state = 72;
_url = BA.ObjectToString(_download.Get((Object)("URL")));
_header = new Map();
_header = (Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_download.Get((Object)("Header")))));
 if (true) break;

case 72:
this.state = 81;
if (_header.getSize()>0) { 
this.state = 74;
}else {
this.state = 80;
}if (true) break;

case 74:
this.state = 75;
_j = new httpjob();
_j._initialize(ba,_app,this.parent.getObject());
_j._download(_url);
 if (true) break;

case 75:
this.state = 78;
this.group66 = _header.Keys();
this.index66 = 0;
this.groupLen66 = group66.getSize();
this.state = 118;
if (true) break;

case 77:
this.state = 119;
_j._getrequest().SetHeader(_headerkey,BA.ObjectToString(_header.Get((Object)(_headerkey))));
if (true) break;

case 78:
this.state = 81;
;
 if (true) break;

case 80:
this.state = 81;
_j = new httpjob();
_j._initialize(ba,_app,this.parent.getObject());
_j._download(_url);
 if (true) break;

case 81:
this.state = 82;
;
 if (true) break;

case 82:
this.state = 83;
// Execution resumes here only when the job finishes, whether it succeeded or failed. Every branch
// above has created and started _j by now.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 120;
return;
case 120:
this.state = 83;
_j = (httpjob) result[0];
;
// The plugin always learns the outcome, even when no response body follows.
_params.Put((Object)("success"),(Object)(_j._success));
if (true) break;

case 83:
this.state = 92;
if (_j._success) { 
this.state = 85;
}else {
this.state = 91;
}if (true) break;

case 85:
this.state = 86;
_res = _j._getstring();
 if (true) break;

case 86:
this.state = 89;
if (parent._verbose /*boolean*/ ) { 
this.state = 88;
}if (true) break;

case 88:
this.state = 89;
// Verbose logging keeps at most 400 characters. Min keeps substring in range for shorter
// responses.
parent._logger._write("Response for "+_app+" :"+anywheresoftware.b4a.keywords.Common.CRLF+_res.substring((int) (0),(int) (anywheresoftware.b4a.keywords.Common.Min(_res.length(),(double)(400)))));
 if (true) break;

case 89:
this.state = 92;
_params.Put((Object)("response"),(Object)(_res));
// The raw stream is passed alongside the string so the plugin can read binary data.
_params.Put((Object)("InputStream"),(Object)(_j._getinputstream().getObject()));
 if (true) break;

case 91:
this.state = 92;
parent._logger._write("Error while downloading "+BA.NumberToString(_i)+"  data for "+_app);
parent._logger._write(_j._errormessage);
 if (true) break;

case 92:
this.state = 115;
// httpResponse is called for failed jobs too, with success false and no response keys.
parent._plugin.RunPlugin(_app,"httpResponse",_params);
// The job is released only after the plugin has handled the response, so the stream stays readable
// during that call.
_j._release();
 if (true) break;

case 93:
this.state = 94;
;
 if (true) break;

case 94:
this.state = 95;
;
_result = new Map();
_result = (Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) parent._plugin.RunPlugin(_app,"getIcon",(Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null))))));
if (true) break;

case 95:
this.state = 98;
// Each optional key is handled on its own, so a plugin may return a single icon, an icon list,
// both or neither.
if (_result.ContainsKey((Object)("icon"))) { 
this.state = 97;
}if (true) break;

case 97:
this.state = 98;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._icondownloader._geticonmain(_result.Get((Object)("icon")),_app,anywheresoftware.b4a.keywords.Common.False));
this.state = 121;
return;
case 121:
this.state = 98;
_icon = (Map) result[0];
;
parent._plugin.RunPlugin(_app,"icon",_icon);
 if (true) break;

case 98:
this.state = 105;
if (_result.ContainsKey((Object)("iconList"))) { 
this.state = 100;
}if (true) break;

case 100:
this.state = 101;
_iconlist = new List();
_iconlist = (List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_result.Get((Object)("iconList")))));
_newiconlist = new Map();
_newiconlist.Initialize();
 if (true) break;

case 101:
this.state = 104;
this.group101 = _iconlist;
this.index101 = 0;
this.groupLen101 = group101.getSize();
this.state = 122;
if (true) break;

case 103:
this.state = 123;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, parent._icondownloader._geticonmain(_ico,_app,anywheresoftware.b4a.keywords.Common.False));
this.state = 124;
return;
case 124:
this.state = 123;
_icon = (Map) result[0];
;
// Downloaded icons are keyed by the value the plugin sent, so it can match each result to its
// request.
_newiconlist.Put(_ico,_icon.getObject());
if (true) break;

case 104:
this.state = 105;
;
// The map is sent once, after every icon in the list has been fetched one at a time.
parent._plugin.RunPlugin(_app,"iconList",_newiconlist);
 if (true) break;

case 105:
this.state = 108;
;
 if (true) break;

case 107:
this.state = 108;
// Resetting catchState means errors after this app's block are no longer caught as per-app
// failures.
this.catchState = 0;
parent._logger._writecritical("Error while updating "+_app+":"+anywheresoftware.b4a.keywords.Common.CRLF+"        "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 if (true) break;

case 108:
this.state = 109;
this.catchState = 0;
;
 if (true) break;

case 109:
this.state = 112;
;
 if (true) break;

case 110:
this.state = -1;
;
 if (true) break;

case 111:
this.state = 110;
if (this.index4 < this.groupLen4) {
this.state = 6;
this._app = BA.ObjectToString(group4.Get(index4));}
if (true) break;

case 112:
this.state = 111;
this.index4++;
if (true) break;

case 114:
this.state = 93;
// The step is always 1, so this reduces to i <= downloadCount.
if ((step18 > 0 && _i <= limit18) || (step18 < 0 && _i >= limit18)) this.state = 32;
if (true) break;

case 115:
this.state = 114;
_i = ((int)(0 + _i + step18));
;
 if (true) break;

case 116:
this.state = 65;
if (this.index52 < this.groupLen52) {
this.state = 64;
this._headerkey = BA.ObjectToString(group52.Get(index52));}
if (true) break;

case 117:
this.state = 116;
this.index52++;
if (true) break;

case 118:
this.state = 78;
if (this.index66 < this.groupLen66) {
this.state = 77;
this._headerkey = BA.ObjectToString(group66.Get(index66));}
if (true) break;

case 119:
this.state = 118;
this.index66++;
if (true) break;

case 122:
this.state = 104;
if (this.index101 < this.groupLen101) {
this.state = 103;
this._ico = group101.Get(index101);}
if (true) break;

case 123:
this.state = 122;
this.index101++;
if (true) break;
            }
        } catch (Exception e) {
            // With catchState 0 there is no handler and the exception escapes resume. Otherwise
            // the stored exception is what LastException reports in state 107.
            if (this.catchState == 0)
                throw e;
            this.state = this.catchState;
            ba.setLastException(e);
        }
    }
}
}
/**
 * Runs forced updates first on every tick. A full update starts only if none is running and
 * UpdateInterval seconds have passed since the last one.
 */
public static String  _updateplugins_tick() throws Exception{
_updateforceapp();
if (_isallupdating==anywheresoftware.b4a.keywords.Common.False && _lastupdateall+BA.ObjectToNumber(_settings._get("UpdateInterval"))*1000<DateTime.getNow()) { 
_updateall(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
public static String  _updatesingleplugin(String _app) throws Exception{
if (_verbose) { 
_logger._write("Set settings for "+_app);};
// Settings are pushed to the plugin before its data is refreshed, so the update uses the current
// values.
_plugin.RunPlugin(_app,"setSettings",(Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null))));
_updatebyname(_app,anywheresoftware.b4a.keywords.Common.False);
return "";
}
}
