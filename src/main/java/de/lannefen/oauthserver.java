/*
 * Runs an OAuth2 authorization-code flow for one named app and keeps the resulting token on disk.
 * Initialize stores the client settings, builds the authorization link with a random state value,
 * and reloads any saved token. StartOAuthServer polls the cloud server each second for the code
 * that matches that state. The code is then exchanged at the token URL, and the JSON reply is
 * parsed into the shared _ti record, saved and announced. Each outcome reaches the oauthhelper
 * module as a delayed AccessTokenAvailable call, whether it succeeds, fails or times out.
 */
package de.lannefen;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class oauthserver extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded by the first instance and reused by every later one.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Must run before any field is set, because class_globals resets every field to its default.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.oauthserver", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode class_globals is invoked by reflection; otherwise it is raised as a B4X
        // event.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", de.lannefen.oauthserver.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public String _mclientid = "";
    public String _tokenfolder = "";
    public String _mscope = "";
    public String _tokenfile = "";
    public String _mclientsecret = "";
    public String _mauthorizeurl = "";
    public String _mtokenurl = "";
    public String _mappname = "";
    /**
     * Random state value used twice: in the authorization link and in each poll to the cloud
     * server. A new one is made on every Initialize.
     */
    public String _uuid = "";
    public anywheresoftware.b4a.objects.Timer _gettokentimer = null;
    /**
     * Counts polls since StartOAuthServer reset it to 0.
     */
    public int _asked = 0;
    public anywheresoftware.b4a.objects.StringUtils _su = null;
    public String _oauthlink = "";
    /**
     * The one token record read, refreshed, saved and reported by all token methods.
     */
    public de.lannefen.oauthserver._tokeninformation _ti = null;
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
public static class _tokeninformation{
public boolean IsInitialized;
public String AccessToken;
public String RefreshToken;
/**
 * Absolute expiry time in milliseconds, on the same clock as DateTime.Now.
 */
public long AccessExpiry;
/**
 * Stays true across expiry; only a reset or failed exchange clears it.
 */
public boolean Valid;
public void Initialize() {
IsInitialized = true;
AccessToken = "";
RefreshToken = "";
AccessExpiry = 0L;
Valid = false;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public String  _buildlink(String _s,anywheresoftware.b4a.objects.collections.Map _pars) throws Exception{
String _ac = "";
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _i = 0;
String _ps = "";
_ac = "";
_su = new anywheresoftware.b4a.objects.StringUtils();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_sb.Append(_s);
// With an empty map no "?" is added and s comes back unchanged, which is also why the trailing-"&"
// removal sits inside this branch.
if (_pars.getSize()>0) { 
_sb.Append("?");
{
final int step794 = 1;
final int limit794 = (int) (_pars.Keys().getSize()-1);
_i = (int) (0) ;
for (;_i <= limit794 ;_i = _i + step794 ) {
_ps = "";
_ps = BA.ObjectToString(_pars.Keys().Get(_i));
_sb.Append(_su.EncodeUrl(_ps,"utf8")).Append("=").Append(_su.EncodeUrl(BA.ObjectToString(_pars.Get((Object)(_ps))),"utf8"));
_sb.Append("&");
 }
};
 // drop the trailing "&"
_sb.Remove((int) (_sb.getLength()-1),_sb.getLength());
 };
return _sb.ToString();
}
/**
 * Creates a fresh Timer, StringUtils and token record, so a saved token exists only after
 * Initialize loads it.
 */
public String  _class_globals() throws Exception{
_mclientid = "";
_tokenfolder = "";
_mscope = "";
_tokenfile = "";
_mclientsecret = "";
_mauthorizeurl = "";
_mtokenurl = "";
_mappname = "";
_uuid = "";
_gettokentimer = new anywheresoftware.b4a.objects.Timer();
_asked = 0;
_su = new anywheresoftware.b4a.objects.StringUtils();
_oauthlink = "";
_ti = new _tokeninformation();
return "";
}
public String  _deletetoken() throws Exception{
// Same folder as _tokenfolder, spelled out directly.
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/Apps",_tokenfile);
return "";
}
/**
 * Always answers through _raiseevent, either directly or after an asynchronous refresh.
 */
public String  _getaccesstoken() throws Exception{
// An invalid record reports failure at once, without trying the refresh token.
if (_ti.Valid==__c.False) { 
_raiseevent(__c.False);
 }else 
{ if (_ti.AccessExpiry<__c.DateTime.getNow()) { 
// Expired but valid: the refresh finishes later and raises its own event.
_gettokenfromrefresh();
 }else {
_raiseevent(__c.True);
 }};
return "";
}
// Builds a random GUID-style string of uppercase hex digits (8-4-4-4-12)
public String  _getguid() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
int _c = 0;
int _r = 0;
int _i = 0;
int _l = 0;
int _t = 0;
java.security.SecureRandom _rnd = new java.security.SecureRandom();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
{
final Object[] group796 = new Object[]{(Object)(8),(Object)(4),(Object)(4),(Object)(4),(Object)(12)};
final int groupLen796 = group796.length
;int index796 = 0 ;
for (;index796 < groupLen796 ;index796++){
_c = (int)(BA.ObjectToNumber(group796[index796]));
// A dash goes before every group but the first, giving 32 hex digits and 4 dashes, 36 characters
// in all.
if (_sb.getLength()>0) { 
_sb.Append("-");};
{
final int step798 = 1;
final int limit798 = _c;
_l = (int) (1) ;
for (;_l <= limit798 ;_l = _l + step798 ) {
_r = _rnd.nextInt(16);
_t = 0;
// Values 0 to 9 map to ASCII 48 to 57 ("0" to "9"); 10 to 15 map to 65 to 70 ("A" to "F"), e.g. 12
// + 55 = 67 is "C".
if (_r<10) { 
_t = (int) (_r+48);}
else {
_t = (int) (_r+55);};
_sb.Append(BA.ObjectToString(__c.Chr(_t)));
 }
};
 }
};
return _sb.ToString();
}
/**
 * Must match the redirect_uri sent in both the authorization link and the token requests.
 */
public String  _getredirecturi() throws Exception{
return _main._cloudserver+"/oauth";
}
public void  _gettokenfromauthorizationcode(String _code) throws Exception{
ResumableSub_GetTokenFromAuthorizationCode rsub = new ResumableSub_GetTokenFromAuthorizationCode(this,_code);
rsub.resume(ba, null);
}
/**
 * State machine: state 0 sends the request, state 7 resumes with the finished job, and state 6
 * releases the job on both outcomes.
 */
public static class ResumableSub_GetTokenFromAuthorizationCode extends BA.ResumableSub {
public ResumableSub_GetTokenFromAuthorizationCode(de.lannefen.oauthserver parent,String _code) {
this.parent = parent;
this._code = _code;
}
de.lannefen.oauthserver parent;
String _code;
de.lannefen.httpjob _j = null;
String _text = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.Log("Getting access token from authorization code...");
_j = new de.lannefen.httpjob();
_j._initialize(ba,"GetAccessToken",parent);
// The client id and secret go both in the form body and in the Basic header built below.
_j._poststring(parent._mtokenurl,"&client_id="+parent.__c.SmartStringFormatter("",(Object)(parent._mclientid))+"&client_secret="+parent.__c.SmartStringFormatter("",(Object)(parent._mclientsecret))+"&grant_type=authorization_code&code="+parent.__c.SmartStringFormatter("",(Object)(_code))+"&redirect_uri="+parent.__c.SmartStringFormatter("",(Object)(parent._getredirecturi()))+"");
 // HTTP Basic authentication with client id and secret
_text = parent._mclientid+":"+parent._mclientsecret;
_text = parent._su.EncodeBase64(_text.getBytes("utf-8"));
_j._getrequest().SetHeader("Authorization","Basic "+_text);
_j._getrequest().SetHeader("Content-Type","application/x-www-form-urlencoded");
// Suspends this sub until the job's jobdone event; resume is then called with the job as
// result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 7;
return;
case 7:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 6;
if (_j._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent._tokeninformationfromresponse(_j._getstring());
 if (true) break;

case 5:
this.state = 6;
// A failed exchange clears the validity flag on disk before reporting failure.
parent._resettoken();
parent._raiseevent(parent.__c.False);
 if (true) break;

case 6:
this.state = -1;
_j._release();
 if (true) break;
            }
        }
    }
}
public void  _jobdone(de.lannefen.httpjob _j) throws Exception{
}
public void  _gettokenfromrefresh() throws Exception{
ResumableSub_GetTokenFromRefresh rsub = new ResumableSub_GetTokenFromRefresh(this);
rsub.resume(ba, null);
}
/**
 * Same flow as the authorization-code exchange, but uses the stored refresh token and sends no
 * Basic header.
 */
public static class ResumableSub_GetTokenFromRefresh extends BA.ResumableSub {
public ResumableSub_GetTokenFromRefresh(de.lannefen.oauthserver parent) {
this.parent = parent;
}
de.lannefen.oauthserver parent;
de.lannefen.httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.Log("Getting access token from refresh token...");
_j = new de.lannefen.httpjob();
_j._initialize(ba,"",parent);
_j._poststring(parent._mtokenurl,"&client_id="+parent.__c.SmartStringFormatter("",(Object)(parent._mclientid))+"&client_secret="+parent.__c.SmartStringFormatter("",(Object)(parent._mclientsecret))+"&grant_type=refresh_token&refresh_token="+parent.__c.SmartStringFormatter("",(Object)(parent._ti.RefreshToken))+"&redirect_uri="+parent.__c.SmartStringFormatter("",(Object)(parent._getredirecturi()))+"");
_j._getrequest().SetHeader("Content-Type","application/x-www-form-urlencoded");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 7;
return;
case 7:
this.state = 1;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 1:
this.state = 6;
if (_j._success) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 6;
parent._tokeninformationfromresponse(_j._getstring());
 if (true) break;

case 5:
this.state = 6;
// Unlike the code exchange, a failed refresh leaves Valid and the saved file untouched, so a later
// GetAccessToken will try the refresh again.
parent._raiseevent(parent.__c.False);
 if (true) break;

case 6:
this.state = -1;
_j._release();
 if (true) break;
            }
        }
    }
}
/**
 * The secret is stored last, after the other settings, but before the saved token is loaded or
 * refreshed.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,String _appname,String _authurl,String _tokenurl,String _clientid,String _secret,String _scope) throws Exception{
innerInitialize(_ba);
String _s = "";
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _raf = null;
_s = "";
_mappname = _appname;
anywheresoftware.b4a.keywords.Common.Log("oAuth2 app "+_appname+" initialized");
_mclientid = _clientid;
_mauthorizeurl = _authurl;
_mscope = _scope;
_uuid = _getguid();
_mtokenurl = _tokenurl;
_tokenfolder = anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/Apps";
_tokenfile = _mappname+"Token.dat";
_mclientsecret = _secret;
 // load a previously saved token, if any
if (anywheresoftware.b4a.keywords.Common.File.Exists(_tokenfolder,_tokenfile)) { 
_raf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
// Opened read-only; the record is read as a serialized B4X object starting at position 0.
_raf.Initialize(_tokenfolder,_tokenfile,__c.True);
_ti = (_tokeninformation)(_raf.ReadB4XObject(_raf.CurrentPosition));
_raf.Close();
// Reports the loaded token at once, or refreshes it first if AccessExpiry has passed.
_getaccesstoken();
 };
// The state parameter carries _uuid, which TokenTimer_tick later sends to fetch the matching code.
_oauthlink = _buildlink(_authurl,__c.createMap(new Object[] {(Object)("client_id"),(Object)(_mclientid),(Object)("redirect_uri"),(Object)(_getredirecturi()),(Object)("response_type"),(Object)("code"),(Object)("scope"),(Object)(_mscope),(Object)("state"),(Object)(_uuid)}));
return "";
}
/**
 * Reports only the stored flag; an expired token with Valid true still returns true.
 */
public boolean  _isvalid() throws Exception{
return _ti.Valid;
}
public String  _raiseevent(boolean _success) throws Exception{
// Delayed, so the helper runs after the current sub returns; on failure the token argument is
// whatever _ti still holds, possibly "".
__c.CallSubDelayed3(ba,_oauthhelper.getObject(),"AccessTokenAvailable",(Object)(_success),(Object)(_ti.AccessToken));
return "";
}
/**
 * The file is deleted and then rewritten, so the saved record keeps its tokens but has Valid
 * false.
 */
public String  _resettoken() throws Exception{
_ti.Valid = __c.False;
_deletetoken();
_savetoken();
_main._updatebyname(_mappname,__c.True);
return "";
}
/**
 * Writes at position 0 of the token file, opened for writing.
 */
public String  _savetoken() throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _raf = null;
_raf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_raf.Initialize(_tokenfolder,_tokenfile,__c.False);
_raf.WriteB4XObject((Object)(_ti),_raf.CurrentPosition);
_raf.Close();
return "";
}
public String  _startoauthserver() throws Exception{
anywheresoftware.b4j.object.JavaObject _obj = null;
_obj = new anywheresoftware.b4j.object.JavaObject();
// Resetting the counter lets a new login get a full polling window.
_asked = (int) (0);
anywheresoftware.b4a.keywords.Common.Log("Start oAuth Server...");
_gettokentimer.Initialize(ba,"TokenTimer",(long) (1000));
_gettokentimer.setEnabled(__c.True);
// Runs the first poll immediately instead of waiting one second for the timer.
_tokentimer_tick();
// Logs the calling thread's description via a static Thread.currentThread call.
_obj.InitializeStatic("java.lang.Thread");
__c.Log(BA.ObjectToString(_obj.RunMethod("currentThread",(Object[])(__c.Null))));
return "";
}
public void  _tokeninformationfromresponse(String _s) throws Exception{
ResumableSub_TokenInformationFromResponse rsub = new ResumableSub_TokenInformationFromResponse(this,_s);
rsub.resume(ba, null);
}
/**
 * Parses the token reply into _ti; on the first success it also waits for the main module before
 * reloading plugins.
 */
public static class ResumableSub_TokenInformationFromResponse extends BA.ResumableSub {
public ResumableSub_TokenInformationFromResponse(de.lannefen.oauthserver parent,String _s) {
this.parent = parent;
this._s = _s;
}
de.lannefen.oauthserver parent;
String _s;
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
boolean _resp = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_s);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _jp.NextObject();
 // expires_in is given in seconds
parent._ti.AccessExpiry = (long) (parent.__c.DateTime.getNow()+(BA.ObjectToNumber(_m.Get((Object)("expires_in")))*1000));
parent._ti.AccessToken = BA.ObjectToString(_m.Get((Object)("access_token")));
if (true) break;

case 1:
this.state = 6;
// Refresh replies may omit refresh_token, in which case the existing one is kept.
if (_m.ContainsKey((Object)("refresh_token"))) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 6;
parent._ti.RefreshToken = BA.ObjectToString(_m.Get((Object)("refresh_token")));
 if (true) break;

case 6:
this.state = 7;
;
if (true) break;

case 7:
this.state = 10;
// Only a record that was not yet valid triggers the main module update and plugin reload.
if (parent._ti.Valid==parent.__c.False) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
parent._ti.Valid = parent.__c.True;
// Valid is already true during this wait, so IsValid reports true while the update runs.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, (Object)(parent._main._updatebyname(parent._mappname,parent.__c.False)));
this.state = 11;
return;
case 11:
this.state = 10;
_resp = (Boolean) result[0];
;
parent._main._reloadplugins();
 if (true) break;

case 10:
this.state = -1;
;
// Reached on both paths, so every successful reply is saved and reported.
parent._ti.Valid = parent.__c.True;
parent._savetoken();
parent._raiseevent(parent.__c.True);
 if (true) break;
            }
        }
    }
}
public void  _complete(boolean _resp) throws Exception{
}
public void  _tokentimer_tick() throws Exception{
ResumableSub_TokenTimer_tick rsub = new ResumableSub_TokenTimer_tick(this);
rsub.resume(ba, null);
}
// Polls the cloud server for the authorization code; gives up after 120 attempts
public static class ResumableSub_TokenTimer_tick extends BA.ResumableSub {
public ResumableSub_TokenTimer_tick(de.lannefen.oauthserver parent) {
this.parent = parent;
}
de.lannefen.oauthserver parent;
de.lannefen.httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// Counted before the limit test, so ticks 1 to 119 each send a request and tick 120 times out.
parent._asked = (int) (parent._asked+1);
anywheresoftware.b4a.keywords.Common.Log("Waiting for "+parent._mappname+" Token");
 if (true) break;

case 1:
this.state = 10;
if (parent._asked<120) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
_j = new de.lannefen.httpjob();
_j._initialize(ba,"token",parent);
// A successful download returns the authorization code as the response body.
_j._download(parent._main._cloudserver+"/oauth/get?state="+parent._uuid+"");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, (Object)(_j));
this.state = 11;
return;
case 11:
this.state = 4;
_j = (de.lannefen.httpjob) result[0];
;
if (true) break;

case 4:
this.state = 7;
if (_j._success) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
// Stops further polling before the code is exchanged; a failed download just waits for the next
// tick.
parent._gettokentimer.setEnabled(parent.__c.False);
anywheresoftware.b4a.keywords.Common.Log("got token for "+parent._mappname);
parent._gettokenfromauthorizationcode(_j._getstring());
 if (true) break;

case 7:
this.state = 10;
;
 if (true) break;

case 9:
this.state = 10;
parent._gettokentimer.setEnabled(parent.__c.False);
parent._logger._write("authentification timeout");
// Timeout marks the stored token invalid before reporting failure.
parent._resettoken();
parent._raiseevent(parent.__c.False);
 if (true) break;

case 10:
this.state = -1;
;
if (true) break;
            }
        }
    }
}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Only StartOAuthServer can be called by name; any other name returns SubNotFound.
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "STARTOAUTHSERVER"))
	return _startoauthserver();
return BA.SubDelegator.SubNotFound;
}
}
