package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;

import com.ab.abplugin.ABPlugin;

public class main {

    /**
     * Shared BA instance on which the routines below are resumed.
     */
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.main", null);

    public static ABPlugin _plugin;
    /**
     * Plugin name to the DateTime.getNow time of its last update attempt.
     */
    public static anywheresoftware.b4a.objects.collections.Map _forceupdatetime;
    /**
     * Gates logging of download responses.
     */
    public static boolean _verbose;
    public static de.lannefen.functions _functions;
    public static de.lannefen.icondownloader _icondownloader;
    public static de.lannefen.logger _logger;
    public static de.lannefen.oauthhelper _oauthhelper;

    /*
     * Runs all download jobs of one plugin, hands the responses back to it and
     * then fetches its icon and icon list.
     */
    public static Common.ResumableSubWrapper _updatebyname(String _app, boolean _hide) throws Exception {
        // No parent is needed because all state used here is static on main.
        ResumableSub_updateByName rsub = new ResumableSub_updateByName(null, _app, _hide);
        // Runs synchronously up to the first WaitFor or to the end. The wrapper lets a caller wait
        // for the complete event.
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(
                new Common.ResumableSubWrapper(), rsub);
    }

    /**
     * Each case is one step of updateByName. The state field picks the next step, and returning
     * from resume suspends the routine until a WaitFor resumes it. Locals live in fields so they
     * survive those suspensions.
     */
    public static class ResumableSub_updateByName extends BA.ResumableSub {
        public ResumableSub_updateByName(de.lannefen.main parent, String _app, boolean _hide) {
            this.parent = parent;
            this._app = _app;
            this._hide = _hide;
        }

        de.lannefen.main parent;
        String _app;
        boolean _hide;
        anywheresoftware.b4a.objects.collections.Map _infos = null;
        String _token = "";
        boolean _hidden = false;
        int _downloadcount = 0;
        int _i = 0;
        anywheresoftware.b4a.objects.collections.Map _params = null;
        anywheresoftware.b4a.objects.collections.Map _download = null;
        de.lannefen.httpjob _j = null;
        anywheresoftware.b4a.objects.collections.Map _header = null;
        String _headerkey = "";
        String _url = "";
        String _res = "";
        anywheresoftware.b4a.objects.collections.Map _result = null;
        anywheresoftware.b4a.objects.collections.Map _icon = null;
        anywheresoftware.b4a.objects.collections.List _iconlist = null;
        anywheresoftware.b4a.objects.collections.Map _newiconlist = null;
        Object _ico = null;

        // Loop cursors of the job loop and the three for-each loops.
        int step23;
        /**
         * Loop limit is the download count read when the job loop starts.
         */
        int limit23;
        BA.IterableList group57;
        int index57;
        int groupLen57;
        BA.IterableList group71;
        int index71;
        int groupLen71;
        BA.IterableList group105;
        int index105;
        int groupLen105;

        @Override
        public void resume(final BA ba1, final Object[] result) throws Exception {
            while (true)
                switch (state) {
                    // Only reached if resumed after finishing; it completes with null.
                    case -1:
                        Common.ReturnFromResumableSub(this, null);
                        return;
                    case 0:
                        this.state = 1;
                        break;
                    case 1: {
                        this.state = 4;
                        // Offline mode returns true at once, without stamping _forceupdatetime or
                        // calling the plugin. Callers get the same value as a normal run.
                        if (functions._offlinemode) {
                            this.state = 3;
                        }
                        break;
                    }
                    case 3: {
                        this.state = 4;
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    }
                    case 4: {
                        this.state = 5;
                        // Stamps the attempt time under the plugin name before any download
                        // starts, so the time is recorded even if the jobs later fail.
                        _forceupdatetime.Put(_app, DateTime.getNow());
                        _infos = new anywheresoftware.b4a.objects.collections.Map();
                        // The map created on the previous line is replaced by the plugin info map.
                        _infos = main._getplugininfos(_app);
                        break;
                    }
                    case 5: {
                        this.state = 12;
                        if (_infos.ContainsKey("oauth")) {
                            this.state = 7;
                        }
                        break;
                    }
                    case 7: {
                        this.state = 8;
                        break;
                    }
                    case 8: {
                        this.state = 11;
                        // A token is fetched only when the "oauth" key exists and its value is
                        // true. It is handed to the plugin before startDownload so the plugin can
                        // use it in its requests.
                        if (BA.ObjectToBoolean(_infos.Get("oauth"))) {
                            this.state = 10;
                        }
                        break;
                    }
                    case 10: {
                        this.state = 11;
                        // Suspends until the token helper raises complete; the routine resumes in
                        // case 111 with the token in result[0].
                        Common.WaitFor("complete", ba1, this, oauthhelper._gettoken(_app));
                        this.state = 111;
                        return;
                    }
                    case 111: {
                        this.state = 11;
                        // The token from the helper is passed to the plugin under the "token" key.
                        _token = (String) result[0];
                        _plugin.RunPlugin(_app, "setToken", Common.createMap(new Object[]{"token", _token}));
                        break;
                    }
                    case 11: {
                        this.state = 12;
                        break;
                    }
                    case 12: {
                        this.state = 13;
                        // _hidden comes from the plugin infos and is separate from the _hide
                        // argument. _hidden gates verbose logging and is passed to the icon
                        // downloader; _hide only silences log lines.
                        _hidden = false;
                        break;
                    }
                    case 13: {
                        this.state = 22;
                        if (_infos.ContainsKey("hidden")) {
                            this.state = 15;
                        }
                        break;
                    }
                    case 15: {
                        this.state = 16;
                        break;
                    }
                    case 16: {
                        this.state = 21;
                        // Only a value equal to Boolean false counts as "not hidden" and logs a
                        // forced update; any other value under "hidden", including true or the
                        // string "false", sets _hidden.
                        if (_infos.Get("hidden").equals((Object) false)) {
                            this.state = 18;
                        } else {
                            this.state = 20;
                        }
                        break;
                    }
                    case 18: {
                        this.state = 21;
                        logger._write("force update " + _app);
                        break;
                    }
                    case 20: {
                        this.state = 21;
                        _hidden = true;
                        break;
                    }
                    case 21: {
                        this.state = 22;
                        break;
                    }
                    case 22: {
                        this.state = 23;
                        // downloadCount gets an uninitialized map. Its result is truncated to int,
                        // and zero or less skips straight to the icon step.
                        _downloadcount = (int) (BA.ObjectToNumber(
                                _plugin.RunPlugin(_app, "downloadCount",
                                        (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) Common.Null))));
                        break;
                    }
                    case 23: {
                        this.state = 102;
                        // With no downloads, getIcon and iconList are still run.
                        if (_downloadcount > 0) {
                            this.state = 25;
                        }
                        break;
                    }
                    case 25: {
                        this.state = 26;
                        break;
                    }
                    case 26: {
                        this.state = 31;
                        if (Common.Not(_hide)) {
                            this.state = 28;
                        }
                        break;
                    }
                    case 28: {
                        this.state = 31;
                        logger._write("Updating " + _app);
                        break;
                    }
                    case 31: {
                        this.state = 32;
                        break;
                    }
                    case 32: {
                        this.state = 101;
                        // Runs jobNr from 1 to downloadCount inclusive; a count of 3 gives jobs 1,
                        // 2 and 3. The limit is fixed here, so the count is read once per update.
                        // step23 is always 1, so the step<0 branch never applies.
                        step23 = 1;
                        limit23 = _downloadcount;
                        _i = 1;
                        this.state = 112;
                        break;
                    }
                    case 34: {
                        this.state = 35;
                        _params = new anywheresoftware.b4a.objects.collections.Map();
                        _params.Initialize();
                        // jobNr is 1-based, matching the loop counter.
                        _params.Put("jobNr", _i);
                        _download = new anywheresoftware.b4a.objects.collections.Map();
                        // The plugin describes job _i as a map. With a "type" key the request is
                        // typed; without one it is a plain download of "URL", with optional
                        // "Header" entries.
                        _download = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) (_plugin.RunPlugin(
                                                _app,
                                                "startDownload", _params)));
                        break;
                    }
                    case 35: {
                        this.state = 84;
                        if (_download.ContainsKey("type")) {
                            this.state = 37;
                        } else {
                            this.state = 73;
                        }
                        break;
                    }
                    case 37: {
                        this.state = 38;
                        _j = new de.lannefen.httpjob();
                        // The job carries the plugin name and main as its target; WaitFor jobdone
                        // below relies on that target to resume this routine.
                        _j._initialize(ba1, _app, main.getObject());
                        break;
                    }
                    case 38: {
                        this.state = 61;
                        // The type string maps to its index in this list. Every type reads "Link";
                        // the others read "Text", "Data", "NameValues" with "Files", "Dir" with
                        // "FileName", or "Parameters".
                        switch (BA.switchObjectToInt(_download.Get("type"), "PostString", "PostBytes", "PutString",
                                "PutBytes", "PatchString", "PatchBytes", "Head", "PostMultipart", "PostFile",
                                "Download", "Download2")) {
                            case 0:
                                this.state = 40;
                                break;
                            case 1:
                                this.state = 42;
                                break;
                            case 2:
                                this.state = 44;
                                break;
                            case 3:
                                this.state = 46;
                                break;
                            case 4:
                                this.state = 48;
                                break;
                            case 5:
                                this.state = 50;
                                break;
                            case 6:
                                this.state = 52;
                                break;
                            case 7:
                                this.state = 54;
                                break;
                            case 8:
                                this.state = 56;
                                break;
                            case 9:
                                this.state = 58;
                                break;
                            case 10:
                                this.state = 60;
                                break;
                        }
                        break;
                    }
                    case 40: {
                        this.state = 61;
                        _j._poststring(BA.ObjectToString(_download.Get("Link")),
                                BA.ObjectToString(_download.Get("Text")));
                        break;
                    }
                    case 42: {
                        this.state = 61;
                        _j._postbytes(BA.ObjectToString(_download.Get("Link")), (byte[]) _download.Get("Data"));
                        break;
                    }
                    case 44: {
                        this.state = 61;
                        _j._putstring(BA.ObjectToString(_download.Get("Link")),
                                BA.ObjectToString(_download.Get("Text")));
                        break;
                    }
                    case 46: {
                        this.state = 61;
                        _j._putstring(BA.ObjectToString(_download.Get("Link")),
                                BA.ObjectToString(_download.Get("Data")));
                        break;
                    }
                    case 48: {
                        this.state = 61;
                        _j._patchstring(BA.ObjectToString(_download.Get("Link")),
                                (BA.ObjectToString(_download.Get("Text"))));
                        break;
                    }
                    case 50: {
                        this.state = 61;
                        _j._patchbytes(BA.ObjectToString(_download.Get("Link")), (byte[]) _download.Get("Data"));
                        break;
                    }
                    case 52: {
                        this.state = 61;
                        _j._head(BA.ObjectToString(_download.Get("Link")));
                        break;
                    }
                    case 54: {
                        this.state = 61;
                        _j._postmultipart(BA.ObjectToString(_download.Get("Link")),
                                (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                        .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                                (anywheresoftware.b4a.objects.collections.Map.MyMap) (_download
                                                        .Get("NameValues"))),
                                (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper
                                        .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),
                                                (java.util.List) (_download.Get("Files"))));
                        break;
                    }
                    case 56: {
                        this.state = 61;
                        _j._postfile(BA.ObjectToString(_download.Get("Link")),
                                BA.ObjectToString(_download.Get("Dir")),
                                BA.ObjectToString(_download.Get("FileName")));
                        break;
                    }
                    case 58: {
                        this.state = 61;
                        _j._download(BA.ObjectToString(_download.Get("Link")));
                        break;
                    }
                    case 60: {
                        this.state = 61;
                        _j._download2(BA.ObjectToString(_download.Get("Link")),
                                (String[]) _download.Get("Parameters"));
                        break;
                    }
                    case 61: {
                        this.state = 68;
                        // Headers and content type are applied after the request method has been
                        // called, on the request that call prepared.
                        if (_download.ContainsKey("Header")) {
                            this.state = 63;
                        }
                        break;
                    }
                    case 63: {
                        this.state = 64;
                        _header = new anywheresoftware.b4a.objects.collections.Map();
                        _header = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) (_download.Get("Header")));
                        break;
                    }
                    case 64: {
                        this.state = 67;
                        group57 = _header.Keys();
                        index57 = 0;
                        groupLen57 = group57.getSize();
                        this.state = 114;
                        break;
                    }
                    case 114: {
                        this.state = 67;
                        // Header keys are walked by index, and each value is sent as its string
                        // form.
                        if (index57 < groupLen57) {
                            this.state = 66;
                            _headerkey = BA.ObjectToString(group57.Get(index57));
                        }
                        break;
                    }
                    case 66: {
                        this.state = 115;
                        _j._getrequest().SetHeader(_headerkey, (BA.ObjectToString(_header.Get(_headerkey))));
                        break;
                    }
                    case 115: {
                        this.state = 114;
                        index57++;
                        break;
                    }
                    case 67: {
                        this.state = 68;
                        break;
                    }
                    case 68: {
                        this.state = 71;
                        if (_download.ContainsKey("ContentType")) {
                            this.state = 70;
                        }
                        break;
                    }
                    case 70: {
                        this.state = 71;
                        _j._getrequest()
                                .SetContentType(BA.ObjectToString(_download.Get("ContentType")));
                        break;
                    }
                    case 71: {
                        this.state = 84;
                        break;
                    }
                    case 73: {
                        this.state = 74;
                        // Header may be absent; its map is wrapped as given.
                        _url = BA.ObjectToString(_download.Get("URL"));
                        _header = new anywheresoftware.b4a.objects.collections.Map();
                        _header = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) (_download.Get("Header")));
                        break;
                    }
                    case 74: {
                        this.state = 83;
                        // Both branches start the same download of _url; only this one adds the
                        // headers.
                        if (_header.getSize() > 0) {
                            this.state = 76;
                        } else {
                            this.state = 82;
                        }
                        break;
                    }
                    case 76: {
                        this.state = 77;
                        _j = new de.lannefen.httpjob();
                        _j._initialize(ba1, _app, main.getObject());
                        _j._download(_url);
                        break;
                    }
                    case 77: {
                        this.state = 80;
                        group71 = _header.Keys();
                        index71 = 0;
                        groupLen71 = group71.getSize();
                        this.state = 116;
                        break;
                    }
                    case 116: {
                        this.state = 80;
                        if (index71 < groupLen71) {
                            this.state = 79;
                            _headerkey = BA.ObjectToString(group71.Get(index71));
                        }
                        break;
                    }
                    case 79: {
                        this.state = 117;
                        _j._getrequest().SetHeader(_headerkey, (BA.ObjectToString(_header.Get(_headerkey))));
                        break;
                    }
                    case 117: {
                        this.state = 116;
                        index71++;
                        break;
                    }
                    case 80: {
                        this.state = 83;
                        break;
                    }
                    case 82: {
                        this.state = 83;
                        _j = new de.lannefen.httpjob();
                        _j._initialize(ba1, _app, main.getObject());
                        _j._download(_url);
                        break;
                    }
                    case 83: {
                        this.state = 84;
                        break;
                    }
                    case 84: {
                        this.state = 85;
                        // Suspends until _j raises jobdone; the routine resumes in case 118 with
                        // the finished job.
                        Common.WaitFor("jobdone", ba1, this, _j);
                        this.state = 118;
                        return;
                    }
                    case 118: {
                        this.state = 85;
                        _j = (de.lannefen.httpjob) result[0];
                        // success is always set, so the plugin can tell a failed job from a
                        // missing response.
                        _params.Put("success", _j._success);
                        break;
                    }
                    case 85: {
                        this.state = 100;
                        if (_j._success) {
                            this.state = 87;
                        } else {
                            this.state = 99;
                        }
                        break;
                    }
                    case 87: {
                        this.state = 88;
                        _res = _j._getstring();
                        break;
                    }
                    case 88: {
                        this.state = 97;
                        if (_verbose && Common.Not(_hidden)) {
                            this.state = 90;
                        }
                        break;
                    }
                    case 90: {
                        this.state = 91;
                        break;
                    }
                    case 91: {
                        this.state = 96;
                        if (Common.Not(_hide)) {
                            this.state = 93;
                        }
                        break;
                    }
                    case 93: {
                        this.state = 96;
                        logger._write("Response for " + _app + " :" + "\n"
                                + _res.substring((int) (0), (int) (Common.Min(_res.length(), 400))));
                        break;
                    }
                    case 96: {
                        this.state = 97;
                        break;
                    }
                    case 97: {
                        this.state = 100;
                        // response and InputStream are added only on success. After a failure
                        // params holds just jobNr and success=false. params is rebuilt for each
                        // job, so no earlier response carries over.
                        _params.Put("response", _res);
                        _params.Put("InputStream", _j._getinputstream().getObject());
                        break;
                    }
                    case 99: {
                        this.state = 100;
                        logger._write("Error while downloading data " + BA.NumberToString(_i) + " for " + _app);
                        logger._write(_j._errormessage);
                        break;
                    }
                    case 100: {
                        this.state = 113;
                        // Every job reaches the plugin, whether it succeeded or failed. The job is
                        // released only after this call because the InputStream passed in params
                        // belongs to the job.
                        _plugin.RunPlugin(_app, "httpResponse", _params);
                        _j._release();
                        break;
                    }
                    case 113: {
                        this.state = 112;
                        // Advances to the next job number.
                        _i = 0 + _i + step23;
                        break;
                    }
                    case 112: {
                        this.state = 101;
                        if (step23 > 0 && _i <= limit23 || step23 < 0 && _i >= limit23) {
                            this.state = 34;
                        }
                        break;
                    }
                    case 101: {
                        this.state = 102;
                        break;
                    }
                    case 102: {
                        this.state = 103;
                        _result = new anywheresoftware.b4a.objects.collections.Map();
                        _result = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                        (anywheresoftware.b4a.objects.collections.Map.MyMap) (_plugin.RunPlugin(
                                                _app,
                                                "getIcon",
                                                (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper
                                                        .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),
                                                                (anywheresoftware.b4a.objects.collections.Map.MyMap) Common.Null))));
                        break;
                    }
                    case 103: {
                        this.state = 106;
                        // "icon" is optional. Without it the single-icon step is skipped and the
                        // iconList step still runs.
                        if (_result.ContainsKey("icon")) {
                            this.state = 105;
                        }
                        break;
                    }
                    case 105: {
                        this.state = 106;
                        // Suspends until the icon downloader completes; the routine resumes in
                        // case 119 with the icon map.
                        Common.WaitFor("complete", ba1, this, icondownloader._geticonmain(_result.Get("icon"), _app,
                                _hidden));
                        this.state = 119;
                        return;
                    }
                    case 119: {
                        this.state = 106;
                        // The downloader's result map goes to the plugin unchanged.
                        _icon = (anywheresoftware.b4a.objects.collections.Map) result[0];
                        _plugin.RunPlugin(_app, "icon", _icon);
                        break;
                    }
                    case 106: {
                        this.state = 107;
                        _iconlist = new anywheresoftware.b4a.objects.collections.List();
                        _iconlist = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper
                                .ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),
                                        (java.util.List) (_result.Get("iconList")));
                        _newiconlist = new anywheresoftware.b4a.objects.collections.Map();
                        _newiconlist.Initialize();
                        break;
                    }
                    case 107: {
                        this.state = 110;
                        // Icons are fetched one at a time, each awaited before the next starts.
                        // Results are keyed by the list entry itself, so duplicate entries
                        // collapse into one key and the later fetch wins.
                        group105 = _iconlist;
                        index105 = 0;
                        groupLen105 = group105.getSize();
                        this.state = 120;
                        break;
                    }
                    case 120: {
                        this.state = 110;
                        if (index105 < groupLen105) {
                            this.state = 109;
                            _ico = group105.Get(index105);
                        }
                        break;
                    }
                    case 109: {
                        this.state = 121;
                        Common.WaitFor("complete", ba1, this, icondownloader._geticonmain(_ico, _app, _hidden));
                        this.state = 122;
                        return;
                    }
                    case 122: {
                        this.state = 121;
                        _icon = (anywheresoftware.b4a.objects.collections.Map) result[0];
                        // The raw map behind the wrapper is stored, so the plugin receives plain
                        // maps.
                        _newiconlist.Put(_ico, _icon.getObject());
                        break;
                    }
                    case 121: {
                        this.state = 120;
                        index105++;
                        break;
                    }
                    case 110: {
                        this.state = -1;
                        // iconList is sent once, after all icons are fetched; an empty list sends
                        // an empty map. The routine then completes with true.
                        _plugin.RunPlugin(_app, "iconList", _newiconlist);
                        Common.ReturnFromResumableSub(this, true);
                        return;
                    }
                    default:
                        break;
                }
        }
    }

    /**
     * Starts the UpdateForceApp routine on ba and does not return it, so callers cannot wait for
     * it to finish.
     */
    public static void _updateforceapp() throws Exception {
        new ResumableSub_UpdateForceApp(null).resume(ba, null);
    }
}
