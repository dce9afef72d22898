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
    public static List _pluginlist;
    public static ABPlugin _plugin;
    public static Map _forceupdates;
    public static long _lastupdateall;
    public static boolean _isallupdating;
    public static boolean _verbose;
    public static boolean _firsttimeupdate;
    public static Timer _icontimer;
    public static int _downloaded;
    public static String _globalappname;
    public static functions _functions;
    public static icondownloader _icondownloader;
    public static logger _logger;
    public static oauthhelper _oauthhelper;

    /**
     * This starts the sub right away; it runs until its first Wait For or its end. The returned
     * wrapper lets a caller wait for completion and read the boolean result.
     */
    public static Common.ResumableSubWrapper _updateall(boolean ignoreForced) throws Exception {
        ResumableSub_updateAll wrapper = new ResumableSub_updateAll(null, ignoreForced);
        wrapper.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), wrapper);
    }

    /*
     * Updates every installed app: refreshes OAuth tokens, runs the downloads the
     * plugin asks for, passes the responses back and fetches the app icons.
     */
    public static class ResumableSub_updateAll extends BA.ResumableSub {
        main parent;
        boolean _ignoreforced;

        public ResumableSub_updateAll(main parent, boolean ignoreForced) {
            this.parent = parent;
            this._ignoreforced = ignoreForced;
        }

        /**
         * Locals are kept as fields because resume returns at every Wait For and is entered again
         * later. The group, index, groupLen, step and limit fields keep loop positions across
         * those returns.
         */
        List _allsingelapps = null;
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
        BA.IterableList group10;
        int index10;
        int groupLen10;
        int step34;
        int limit34;
        BA.IterableList group68;
        int index68;
        int groupLen68;
        BA.IterableList group82;
        int index82;
        int groupLen82;
        BA.IterableList group117;
        int index117;
        int groupLen117;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            // Each Wait For saves the next state and returns from resume. The framework later
            // calls resume again with the event's values in result. The outer try lets an
            // exception from any state inside the Try region jump to catchState instead of ending
            // the sub.
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                Common.ReturnFromResumableSub(this, null);
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 4;
                                // When offline the sub returns true at once, without stamping
                                // _lastupdateall or setting _isallupdating.
                                if (functions._offlinemode) {
                                    state = 3;
                                }
                                continue;
                            case 3:
                                state = 4;
                                // This is the same return value as a completed run, so callers
                                // cannot tell an offline skip from a finished update.
                                Common.ReturnFromResumableSub(this, true);
                                return;
                            case 4:
                                state = 5;
                                // The timestamp and the busy flag are set before any plugin is
                                // called, so they already hold while the loop is suspended in a
                                // Wait For.
                                _lastupdateall = DateTime.getNow();
                                _isallupdating = true;
                                continue;
                            case 5:
                                state = 10;
                                if (_verbose) {
                                    state = 7;
                                }
                                continue;
                            case 7:
                                state = 10;
                                logger._write("Updating all Apps...");
                                continue;
                            case 10:
                                state = 11;
                                // The loop walks a copy of _pluginlist, and groupLen10 is fixed
                                // when the loop starts. Adding to or removing from _pluginlist
                                // while this sub is suspended does not change which apps this run
                                // visits.
                                _allsingelapps = new List();
                                _allsingelapps.Initialize();
                                _allsingelapps.AddAll(_pluginlist);
                                continue;
                            case 11:
                                // For Each app In allSingelApps
                                group10 = _allsingelapps;
                                index10 = 0;
                                groupLen10 = group10.getSize();
                                state = 143;
                                continue;
                            case 13:
                                state = 14;
                                _infos = new Map();
                                _infos = _getplugininfos(_app);
                                continue;
                            case 14:
                                state = 21;
                                if (_infos.ContainsKey("oauth")) {
                                    state = 16;
                                }
                                continue;
                            case 16:
                                state = 17;
                                continue;
                            case 17:
                                state = 20;
                                if (BA.ObjectToBoolean(_infos.Get("oauth"))) {
                                    state = 19;
                                }
                                continue;
                            case 19:
                                state = 20;
                                // The token string returns in result[0] at state 145. It is passed
                                // to the plugin with setToken before processing continues at state
                                // 20.
                                Common.WaitFor("complete", ba, this, oauthhelper._gettoken(_app));
                                state = 145;
                                return;
                            case 20:
                                state = 21;
                                continue;
                            case 21:
                                state = 22;
                                _infos = new Map();
                                // The infos are read again after the optional token refresh, so
                                // the isconfigured check sees the plugin's state after setToken.
                                _infos = _getplugininfos(_app);
                                continue;
                            case 22:
                                state = 25;
                                if (Common.Not(BA.ObjectToBoolean(_infos.Get("isconfigured")))) {
                                    state = 24;
                                }
                                continue;
                            case 24:
                                // not configured: continue with the next app
                                state = 144;
                                continue;
                            case 25:
                                state = 34;
                                // Apps already in _forceupdates are skipped, except during the
                                // first full update or when ignoreForced is true. This check runs
                                // before the Try, so a skipped app does not count toward
                                // _downloaded.
                                if (_forceupdates.ContainsKey(_app)) {
                                    if (!_firsttimeupdate && Common.Not(_ignoreforced)) {
                                        state = 27;
                                    }
                                }
                                continue;
                            case 27:
                                state = 28;
                                continue;
                            case 28:
                                state = 33;
                                if (_verbose) {
                                    state = 30;
                                }
                                continue;
                            case 30:
                                state = 33;
                                logger._write(_app + " is already updating forced. Ignore");
                                continue;
                            case 33:
                                // already updating forced: continue with the next app
                                state = 144;
                                continue;
                            case 34:
                                // Try
                                catchState = 124;
                                state = 36;
                                continue;
                            case 36:
                                state = 37;
                                catchState = 124;
                                continue;
                            case 37:
                                state = 40;
                                if (_app.equals(_globalappname)) {
                                    state = 39;
                                }
                                continue;
                            case 39:
                                state = 40;
                                continue;
                            case 40:
                                state = 41;
                                // downloadCount, getIcon and the icon hooks are called with a null
                                // map, because they take no input.
                                _downloadcount = (int) BA.ObjectToNumber(_plugin.RunPlugin(_app, "downloadCount",
                                        (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) Common.Null)));
                                continue;
                            case 41:
                                state = 44;
                                if (_downloadcount > 0) {
                                    state = 43;
                                }
                                continue;
                            case 43:
                                state = 44;
                                logger._write("Updating " + _app.trim());
                                continue;
                            case 44:
                                state = 111;
                                if (_downloadcount > 0) {
                                    state = 46;
                                }
                                continue;
                            case 46:
                                state = 47;
                                continue;
                            case 47:
                                // For i = 1 To downloadCount
                                step34 = 1;
                                limit34 = _downloadcount;
                                _i = 1;
                                state = 146;
                                continue;
                            case 49:
                                state = 50;
                                // A fresh _params map is made for each job and handed back to the
                                // plugin in httpResponse. It carries jobNr plus success, and on
                                // success also response and InputStream.
                                _params = new Map();
                                _params.Initialize();
                                _params.Put("jobNr", _i);
                                _download = new Map();
                                _download = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _plugin.RunPlugin(_app, "startDownload", _params));
                                continue;
                            case 50:
                                state = 99;
                                // With a "type" key the request is built from Link and the type's
                                // own keys. Without it, the job falls back to a plain download of
                                // "URL" with the headers in "Header".
                                if (_download.ContainsKey("type")) {
                                    state = 52;
                                    continue;
                                }
                                state = 88;
                                continue;
                            case 52:
                                state = 53;
                                _j = new httpjob();
                                _j._initialize(ba, _app, main.getObject());
                                continue;
                            case 53:
                                state = 76;
                                // The type is matched against these exact names. A value not in
                                // the list leaves state at 76, so no request method is called, but
                                // headers and content type are still applied.
                                switch (BA.switchObjectToInt(_download.Get("type"), "PostString", "PostBytes",
                                        "PutString", "PutBytes", "PatchString", "PatchBytes", "Head", "PostMultipart",
                                        "PostFile", "Download", "Download2")) {
                                    case 0:
                                        state = 55;
                                        continue;
                                    case 1:
                                        state = 57;
                                        continue;
                                    case 2:
                                        state = 59;
                                        continue;
                                    case 3:
                                        state = 61;
                                        continue;
                                    case 4:
                                        state = 63;
                                        continue;
                                    case 5:
                                        state = 65;
                                        continue;
                                    case 6:
                                        state = 67;
                                        continue;
                                    case 7:
                                        state = 69;
                                        continue;
                                    case 8:
                                        state = 71;
                                        continue;
                                    case 9:
                                        state = 73;
                                        continue;
                                    case 10:
                                        state = 75;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 55:
                                state = 76;
                                _j._poststring(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Text")));
                                continue;
                            case 57:
                                state = 76;
                                _j._postbytes(BA.ObjectToString(_download.Get("Link")),
                                        (byte[]) _download.Get("Data"));
                                continue;
                            case 59:
                                state = 76;
                                _j._putstring(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Text")));
                                continue;
                            case 61:
                                state = 76;
                                _j._putstring(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Data")));
                                continue;
                            case 63:
                                state = 76;
                                _j._patchstring(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Text")));
                                continue;
                            case 65:
                                state = 76;
                                _j._patchbytes(BA.ObjectToString(_download.Get("Link")),
                                        (byte[]) _download.Get("Data"));
                                continue;
                            case 67:
                                state = 76;
                                _j._head(BA.ObjectToString(_download.Get("Link")));
                                continue;
                            case 69:
                                state = 76;
                                _j._postmultipart(BA.ObjectToString(_download.Get("Link")),
                                        (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                                (Map.MyMap) _download.Get("NameValues")),
                                        (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                                                (java.util.List) _download.Get("Files")));
                                continue;
                            case 71:
                                state = 76;
                                _j._postfile(BA.ObjectToString(_download.Get("Link")),
                                        BA.ObjectToString(_download.Get("Dir")),
                                        BA.ObjectToString(_download.Get("FileName")));
                                continue;
                            case 73:
                                state = 76;
                                _j._download(BA.ObjectToString(_download.Get("Link")));
                                continue;
                            case 75:
                                state = 76;
                                _j._download2(BA.ObjectToString(_download.Get("Link")),
                                        (String[]) _download.Get("Parameters"));
                                continue;
                            case 76:
                                state = 83;
                                // Headers and content type are set after the method call, on the
                                // request that call prepared.
                                if (_download.ContainsKey("Header")) {
                                    state = 78;
                                }
                                continue;
                            case 78:
                                state = 79;
                                _header = new Map();
                                _header = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _download.Get("Header"));
                                continue;
                            case 79:
                                // For Each headerkey In header.Keys
                                group68 = _header.Keys();
                                index68 = 0;
                                groupLen68 = group68.getSize();
                                state = 148;
                                continue;
                            case 81:
                                state = 149;
                                _j._getrequest().SetHeader(_headerkey, BA.ObjectToString(_header.Get(_headerkey)));
                                continue;
                            case 82:
                                state = 83;
                                continue;
                            case 83:
                                state = 86;
                                if (_download.ContainsKey("ContentType")) {
                                    state = 85;
                                }
                                continue;
                            case 85:
                                state = 86;
                                _j._getrequest().SetContentType(BA.ObjectToString(_download.Get("ContentType")));
                                continue;
                            case 86:
                                state = 99;
                                continue;
                            case 88:
                                state = 89;
                                _url = BA.ObjectToString(_download.Get("URL"));
                                _header = new Map();
                                _header = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _download.Get("Header"));
                                continue;
                            case 89:
                                state = 98;
                                // Both branches start the same download of _url. Only the branch
                                // with headers copies them onto the request.
                                if (_header.getSize() > 0) {
                                    state = 91;
                                    continue;
                                }
                                state = 97;
                                continue;
                            case 91:
                                state = 92;
                                _j = new httpjob();
                                _j._initialize(ba, _app, main.getObject());
                                _j._download(_url);
                                continue;
                            case 92:
                                // For Each headerkey In header.Keys
                                group82 = _header.Keys();
                                index82 = 0;
                                groupLen82 = group82.getSize();
                                state = 150;
                                continue;
                            case 94:
                                state = 151;
                                _j._getrequest().SetHeader(_headerkey, BA.ObjectToString(_header.Get(_headerkey)));
                                continue;
                            case 95:
                                state = 98;
                                continue;
                            case 97:
                                state = 98;
                                _j = new httpjob();
                                _j._initialize(ba, _app, main.getObject());
                                _j._download(_url);
                                continue;
                            case 98:
                                state = 99;
                                continue;
                            case 99:
                                // Wait For (j) JobDone(j As HttpJob)
                                Common.WaitFor("jobdone", ba, this, _j);
                                state = 152;
                                return;
                            case 100:
                                state = 109;
                                if (_j._success) {
                                    state = 102;
                                    continue;
                                }
                                state = 108;
                                continue;
                            case 102:
                                state = 103;
                                _res = _j._getstring();
                                continue;
                            case 103:
                                state = 106;
                                if (_verbose) {
                                    state = 105;
                                }
                                continue;
                            case 105:
                                state = 106;
                                logger._write("Response for " + _app + " :" + "\n"
                                        + _res.substring(0, (int) Common.Min(_res.length(), 400)));
                                continue;
                            case 106:
                                state = 109;
                                // response and InputStream are added only on success. A failed job
                                // still reaches httpResponse, with only jobNr and success false.
                                _params.Put("response", _res);
                                _params.Put("InputStream", _j._getinputstream().getObject());
                                continue;
                            case 108:
                                state = 109;
                                logger._write("Error while downloading data " + BA.NumberToString(_i) + "  for " + _app);
                                logger._write(_j._errormessage);
                                continue;
                            case 109:
                                state = 147;
                                // The job is released after httpResponse, so the plugin receives
                                // the job's stream before the release.
                                _plugin.RunPlugin(_app, "httpResponse", _params);
                                _j._release();
                                continue;
                            case 110:
                                state = 111;
                                continue;
                            case 111:
                                state = 112;
                                _result = new Map();
                                // getIcon may return "icon", "iconList", both or neither. Each key
                                // present is handled in turn: the single icon first, then the
                                // list.
                                _result = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                        (Map.MyMap) _plugin.RunPlugin(_app, "getIcon",
                                                (Map) AbsObjectWrapper.ConvertToWrapper(new Map(),
                                                        (Map.MyMap) Common.Null)));
                                continue;
                            case 112:
                                state = 115;
                                if (_result.ContainsKey("icon")) {
                                    state = 114;
                                }
                                continue;
                            case 114:
                                state = 115;
                                // The downloaded icon map comes back in result[0] at state 153 and
                                // is passed to the plugin's "icon" hook.
                                Common.WaitFor("complete", ba, this,
                                        icondownloader._geticonmain(_result.Get("icon"), _app, false));
                                state = 153;
                                return;
                            case 115:
                                state = 122;
                                if (_result.ContainsKey("iconList")) {
                                    state = 117;
                                }
                                continue;
                            case 117:
                                state = 118;
                                _iconlist = new List();
                                _iconlist = (List) AbsObjectWrapper.ConvertToWrapper(new List(),
                                        (java.util.List) _result.Get("iconList"));
                                // The entries in newiconlist use each original iconList entry as
                                // the key, with its downloaded icon map as the value. The whole
                                // map is sent to the plugin once, after every entry has been
                                // fetched.
                                _newiconlist = new Map();
                                _newiconlist.Initialize();
                                continue;
                            case 118:
                                // For Each ico In iconlist
                                group117 = _iconlist;
                                index117 = 0;
                                groupLen117 = group117.getSize();
                                state = 154;
                                continue;
                            case 120:
                                state = 155;
                                Common.WaitFor("complete", ba, this, icondownloader._geticonmain(_ico, _app, false));
                                state = 156;
                                return;
                            case 121:
                                state = 122;
                                _plugin.RunPlugin(_app, "iconList", _newiconlist);
                                continue;
                            case 122:
                                state = 129;
                                continue;
                            case 124:
                                // Catch
                                state = 125;
                                // catchState is cleared before the catch body runs, so an
                                // exception thrown while handling one leaves resume instead of
                                // looping back here.
                                catchState = 0;
                                continue;
                            case 125:
                                state = 128;
                                if (_verbose) {
                                    state = 127;
                                }
                                continue;
                            case 127:
                                state = 128;
                                logger._writecritical("Update all error: :\n        "
                                        + BA.ObjectToString(Common.LastException(ba)));
                                continue;
                            case 128:
                                state = 129;
                                continue;
                            case 129:
                                state = 130;
                                catchState = 0;
                                // _downloaded counts only apps that got through the Try or its
                                // Catch, whether they succeeded or failed. Apps skipped as
                                // unconfigured or already force-updating jump to 144 and are not
                                // counted.
                                _downloaded++;
                                continue;
                            case 130:
                                state = 135;
                                if (_verbose && _downloadcount > 0) {
                                    state = 132;
                                }
                                continue;
                            case 132:
                                state = 135;
                                logger._write("--->" + _app + " update complete");
                                continue;
                            case 135:
                                state = 144;
                                continue;
                            case 136:
                                state = 137;
                                // The counter restarts at 0 for the next run. Its value covers
                                // only the run in progress.
                                _downloaded = 0;
                                // These steps run only after every app has been visited. Clearing
                                // _firsttimeupdate here makes later runs honour the forced-update
                                // skip, and _isallupdating drops back to false.
                                _icontimer.setEnabled(false);
                                _firsttimeupdate = false;
                                _isallupdating = false;
                                continue;
                            case 137:
                                state = 142;
                                if (_verbose) {
                                    state = 139;
                                }
                                continue;
                            case 139:
                                state = 142;
                                logger._write("All Updates complete");
                                continue;
                            case 142:
                                state = -1;
                                Common.ReturnFromResumableSub(this, true);
                                return;
                            case 143:
                                state = 136;
                                if (index10 < groupLen10) {
                                    state = 13;
                                    _app = BA.ObjectToString(group10.Get(index10));
                                }
                                continue;
                            case 144:
                                state = 143;
                                index10++;
                                continue;
                            case 145:
                                state = 20;
                                _token = (String) result[0];
                                _plugin.RunPlugin(_app, "setToken", Common.createMap(new Object[]{"token", _token}));
                                continue;
                            case 146:
                                state = 110;
                                // This is the general For condition. With step34 fixed at 1 it
                                // reduces to i <= downloadCount.
                                if (step34 > 0 && _i <= limit34 || step34 < 0 && _i >= limit34) {
                                    state = 49;
                                }
                                continue;
                            case 147:
                                state = 146;
                                _i = _i + step34;
                                continue;
                            case 148:
                                state = 82;
                                if (index68 < groupLen68) {
                                    state = 81;
                                    _headerkey = BA.ObjectToString(group68.Get(index68));
                                }
                                continue;
                            case 149:
                                state = 148;
                                index68++;
                                continue;
                            case 150:
                                state = 95;
                                if (index82 < groupLen82) {
                                    state = 94;
                                    _headerkey = BA.ObjectToString(group82.Get(index82));
                                }
                                continue;
                            case 151:
                                state = 150;
                                index82++;
                                continue;
                            case 152:
                                state = 100;
                                _j = (httpjob) result[0];
                                _params.Put("success", _j._success);
                                continue;
                            case 153:
                                state = 115;
                                _icon = (Map) result[0];
                                _plugin.RunPlugin(_app, "icon", _icon);
                                continue;
                            case 154:
                                state = 121;
                                if (index117 < groupLen117) {
                                    state = 120;
                                    _ico = group117.Get(index117);
                                }
                                continue;
                            case 155:
                                state = 154;
                                index117++;
                                continue;
                            case 156:
                                state = 155;
                                _icon = (Map) result[0];
                                // The key is the iconList entry exactly as the plugin returned it.
                                _newiconlist.Put(_ico, _icon.getObject());
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    // catchState 0 means the failing state was outside any Try, so the exception
                    // leaves resume and reaches the caller. Otherwise execution jumps to the catch
                    // state, and the exception is stored so Common.LastException can report it.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    public static void _jobdone(httpjob job) throws Exception {
    }
}
