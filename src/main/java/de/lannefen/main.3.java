package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

import com.ab.abplugin.ABPlugin;

public class main {

	public static BA ba = new StandardBA("de.lannefen", "de.lannefen.main", null);
	public static Timer _apptimer;
	public static List _applist;
	public static List _pluginlist;
	public static int _activeapp;
	public static boolean _apptimerrunning;
	public static ABPlugin _plugin;
	public static Timer _ticktimer;
	public static int _appduration;
	public static Timer _updatetimer;
	public static boolean _firsttime;
	public static int _pluginversion;
	public static boolean _noapploopfile;
	public static List _appsneedsetup;
	public static boolean _verbose;
	public static int _pauseappid;
	public static boolean _apphold;
	public static int _animcount;
	public static Timer _icontimer;
	public static List _downloadicon;
	public static int _holdedappid;
	public static boolean _appsloaded;
	public static de.lannefen.matrix _matrix;
	public static de.lannefen.settings _settings;
	public static de.lannefen.drawing _drawing;
	public static de.lannefen.functions _functions;
	public static de.lannefen.icondownloader _icondownloader;
	public static de.lannefen.logger _logger;
	public static de.lannefen.oauthhelper _oauthhelper;
	public static de.lannefen.polling _polling;

	public static String _changeappbyname(String _appname)throws Exception {
		_changeapp((int) (_getidbyname(_appname)),"",Common.False);
		return "";
	}
	public static String  _changeappduration(int _duration)throws Exception {
		// Seconds to milliseconds, e.g. 15 gives 15000 ms; the int product overflows above 2147483
		// seconds.
		_apptimer.setInterval((long) ((_duration*1000)));
		return "";
	}
	public static String  _changetick(int _tick)throws Exception {
		// A tick of 65 stands for "use the configured ScrollSpeed": with ScrollSpeed 40 the timer
		// runs every 40 ms, and with ScrollSpeed 65 or any other tick the given value is used as
		// is.
		if ((_tick==65) && (65!=BA.ObjectToNumber(_settings._get("ScrollSpeed")))) { 
			_ticktimer.setInterval(BA.ObjectToLongNumber(_settings._get("ScrollSpeed")));
		}else {
			_ticktimer.setInterval(_tick);
		};
		return "";
	}
	public static String  _checkapp(String _appname)throws Exception {
		Map _infos = null;
		boolean _found = false;
		// in offline mode only the built-in Time app is available
		if (_functions._offlinemode) { 
			_applist.Clear();
			_applist.Add((Object)("Time"));
			return "";
		}
		if (Common.Not(_appname == null) && Common.Not(_appname.equals(""))) { 
			try {
				_infos = _getplugininfos(_appname);
				// Hidden apps are skipped silently, without a log line or a setup entry.
				if (_infos.ContainsKey((Object)("hidden")) && BA.ObjectToBoolean(_infos.Get((Object)("hidden")))) { 
					return "";
				}
				if (_infos.ContainsKey((Object)("pluginversion"))) { 
					// plugin not compatible with this server
					if (Common.Not(_pluginversion==BA.ObjectToNumber(_infos.Get((Object)("pluginversion"))))) { 
						_logger._write(_appname+" needs an update to work with this server");
						return "";
					}
					if (BA.ObjectToBoolean(_infos.Get((Object)("isconfigured")))) { 
						_found = false;
						final BA.IterableList group = _applist;
						final int groupLen = group.getSize();
						for (int index = 0; index < groupLen; index++) {
							if (_appname.equals(BA.ObjectToString(group.Get(index)))) { 
								_found = true;
								break;
							}
						}
						// Both checks add only a missing name, so after this block the name is in
						// _applist exactly once if it was absent before and is never duplicated.
						if ((_found==Common.False) && (_noapploopfile)) { 
							_applist.Add((Object)(_appname));
						}
						if (_applist.IndexOf((Object)(_appname))==-1) { 
							_applist.Add((Object)(_appname));
						}
						return "";
					}
					_appsneedsetup.Add((Object)(_appname));
					_logger._write(_appname+" is not set up!");
					return "";
				}
				// An app whose infos lack pluginversion is treated like one with a mismatched
				// version.
				_logger._write(_appname+" needs an update to work with this server");
				return "";
			} 
			catch (Exception e) {
				ba.setLastException(e);
				_logger._write(("Failed to load "+_appname+".ax :")+Common.CRLF+"        "+BA.ObjectToString(Common.LastException(ba)));
				return "";
			}
		}
		return "";
	}
	public static Common.ResumableSubWrapper  _checkapps() throws Exception{
		ResumableSub_CheckApps rsub = new ResumableSub_CheckApps(null);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}
	public static class ResumableSub_CheckApps extends BA.ResumableSub {
		/**
		 * The constructor is always called with a null parent here; every member read through
		 * parent is static, so Java resolves it without dereferencing the null.
		 */
		public ResumableSub_CheckApps(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		String _appname = "";
		boolean _success = false;
		BA.IterableList group4;
		int index4;
		int groupLen4;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
				switch (state) {
					case -1:
						Common.ReturnFromResumableSub(this, null);
						return;
					case 0:
						this.state = 1;
						// Both timers stay stopped while the plugin list is rebuilt, so no app
						// switch or tick runs on a half-built list.
						parent._ticktimer.setEnabled(Common.False);
						parent._apptimer.setEnabled(Common.False);
						parent._pluginlist.Clear();
						break;
					case 1:
						this.state = 10;
						group4 = parent._plugin.CheckForNewPlugins();
						index4 = 0;
						groupLen4 = group4.getSize();
						this.state = 21;
						break;
					case 3:
						this.state = 4;
						break;
					case 4:
						this.state = 9;
						// CheckForNewPlugins may repeat a name; only the first occurrence is kept.
						if (parent._pluginlist.IndexOf((Object)(_appname))==-1) { 
							this.state = 6;
						}
						break;
					case 6:
						this.state = 9;
						parent._pluginlist.Add((Object)(_appname));
						break;
					case 9:
						this.state = 22;
						break;
					case 10:
						this.state = 11;
						// wait for the plugin classes
						Common.Sleep(ba,this,300);
						this.state = 23;
						return;
					case 11:
						this.state = 20;
						// The banner, the update timer and the first app switch happen only on the
						// first run. On later runs this routine leaves the timers it stopped in
						// state 0 disabled.
						if (parent._firsttime) { 
							this.state = 13;
						}
						break;
					case 13:
						this.state = 14;
						parent._firsttime = Common.False;
						parent._logger._write("-----------------------------");
						parent._logger._write("Lannefen Ready - Start");
						parent._logger._write("-----------------------------");
						break;
					case 14:
						this.state = 19;
						if (Common.Not(parent._functions._offlinemode)) { 
							this.state = 16;
						}
						break;
					case 16:
						this.state = 19;
						// The update timer is started only when online, matching _config, which
						// initializes it only in that case.
						parent._updatetimer.setEnabled(Common.True);
						break;
					case 19:
						this.state = 20;
						parent._apptimer.setEnabled(Common.True);
						parent._apptimerrunning = Common.True;
						// Start from app 0 once the app timer is running.
						Common.WaitFor("complete", ba, this, parent._changeapp((int) (0),"",Common.False));
						this.state = 25;
						return;
					case 20:
						this.state = -1;
						Common.ReturnFromResumableSub(this, true);
						return;
					case 21:
						this.state = 10;
						if (index4 < groupLen4) {
							this.state = 3;
							_appname = BA.ObjectToString(group4.Get(index4));
						}
						break;
					case 22:
						this.state = 21;
						index4 = index4 + 1;
						break;
					case 23:
						this.state = 11;
						parent._pluginlist.Sort(Common.True);
						// get list with oauth apps
						parent._oauthhelper._getoauthapps();
						Common.WaitFor("complete", ba, this, parent._updateall(Common.True));
						this.state = 24;
						return;
					case 24:
						this.state = 11;
						_success = (Boolean) result[0];
						// get list with polling apps
						parent._polling._getpollapps();
						parent._reloadplugins();
						parent._appsloaded = Common.True;
						break;
					case 25:
						this.state = 20;
						_success = (Boolean) result[0];
						break;
					default:
						break;
				}
			}
		}
	}
	public static void  _config() throws Exception{
		ResumableSub_config rsub = new ResumableSub_config(null);
		rsub.resume(ba, null);
	}
	public static class ResumableSub_config extends BA.ResumableSub {
		public ResumableSub_config(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		String _color = "";
		String _hexcolor = "";
		String[] _col = null;
		int[] _col2 = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						this.state = 1;
						Common.WaitFor("complete", ba, this, parent._functions._initialize());
						this.state = 14;
						return;
					case 1:
						this.state = 6;
						// Durations of 1 second or less fall back to 1000 ms; e.g. AppDuration 10
						// gives 10000 ms.
						if (BA.ObjectToNumber(parent._settings._get("AppDuration"))>1) { 
							this.state = 3;
						}else {
							this.state = 5;
						}
						break;
					case 3:
						this.state = 6;
						parent._appduration = (int) ((BA.ObjectToNumber(parent._settings._get("AppDuration"))*1000));
						break;
					case 5:
						this.state = 6;
						parent._appduration = (int) (1000);
						break;
					case 6:
						this.state = 9;
						if (parent._functions._offlinemode !=Common.True) { 
							this.state = 8;
						}
						break;
					case 8:
						this.state = 9;
						parent._updatetimer.Initialize(ba,"updatePlugins",(long) (2000));
						break;
					case 9:
						this.state = 10;
						// The app timer's interval is the duration computed above in milliseconds;
						// the tick timer starts at 5000 ms until _changetick adjusts it.
						parent._apptimer.Initialize(ba,"TimerNextApp",(long) (parent._appduration));
						parent._ticktimer.Initialize(ba,"tickTimer",(long) (5000));
						_color = BA.ObjectToString(parent._settings._get("TextColor"));
						_hexcolor = "";
						break;
					case 10:
						this.state = 13;
						// an "r,g,b" color is converted to hex
						if (_color.contains(",")) { 
							this.state = 12;
						}
						break;
					case 12:
						this.state = 13;
						_col = Regex.Split(",",BA.ObjectToString(parent._settings._get("TextColor")));
						_hexcolor = parent._functions._rgb2hex((int)(Double.parseDouble(_col[(int) (0)])),(int)(Double.parseDouble(_col[(int) (1)])),(int)(Double.parseDouble(_col[(int) (2)])));
						parent._settings._put("TextColor",(Object)(_hexcolor));
						// save the new color
						parent._settings._save();
						break;
					case 13:
						this.state = -1;
						_col2 = parent._functions._hex2rgb(BA.ObjectToString(parent._settings._get("TextColor")));
						parent._matrix._textcolor = new int[]{_col2[(int) (0)],_col2[(int) (1)],_col2[(int) (2)]};
						// The plugin loader reads from the Apps folder next to the application and
						// must be set up before _checkapps asks it for plugins.
						parent._plugin.Initialize(ba,"plugin",File.Combine(File.getDirApp(),"Apps"),"LANNEFEN20");
						parent._matrix._initialize();
						break;
					case 14:
						this.state = 1;
						break;
					default:
						break;
				}
			}
		}
	}
	public static String  _deleteapp(String _appname)throws Exception {
		int _a = 0;
		String _result = "";
		JSONParser.JSONGenerator _parser = null;
		// Walk backwards so RemoveAt never shifts an index still to be visited; every copy of the
		// name is removed before the list is rewritten to apploop.json with 2-space indent.
		for (_a = _applist.getSize()-1; _a >= 0; _a--) {
			if (BA.ObjectToString(_applist.Get((int) (_a))).equals(_appname)) { 
				_applist.RemoveAt((int) (_a));
			}
		}
		_parser = new JSONParser.JSONGenerator();
		_parser.Initialize2(_applist);
		_result = _parser.ToPrettyString((int) (2));
		File.WriteString(File.Combine(File.getDirApp(),"config"),"apploop.json",_result);
		return "";
	}
	public static void  _displayready() throws Exception{
		ResumableSub_DisplayReady rsub = new ResumableSub_DisplayReady(null);
		rsub.resume(ba, null);
	}
	public static class ResumableSub_DisplayReady extends BA.ResumableSub {
		public ResumableSub_DisplayReady(de.lannefen.main parent) {
			this.parent = parent;
		}
		de.lannefen.main parent;
		String _anim = "";
		JSONParser _parser = null;
		Map _root = null;
		List _drawlist = null;
		boolean _resp = false;
		Map _icon = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception{
			while (true) {
				try {
					while (true) {
						switch (state) {
							case -1:
								return;
							case 0:
								this.state = 1;
								break;
							case 1:
								this.state = 31;
								if (parent._firsttime) { 
									this.state = 3;
								}
								break;
							case 3:
								this.state = 4;
								// delete generated bitmap
								parent._matrix._clear();
								parent._matrix._volumemp3((int) (BA.ObjectToNumber(parent._settings._get("Volume"))));
								// Short pause after clearing the matrix and setting the volume
								// before anything new is drawn.
								Common.Sleep(ba,this,50);
								this.state = 32;
								return;
							case 4:
								this.state = 20;
								if (BA.ObjectToBoolean(parent._settings._get("BootAnimation"))) { 
									this.state = 6;
								}
								break;
							case 6:
								this.state = 7;
								break;
							case 7:
								this.state = 10;
								// an old boot.json is renamed to bootanimation.json
								if (File.Exists(File.Combine(File.getDirApp(),"config"),"boot.json")) { 
									this.state = 9;
								}
								break;
							case 9:
								this.state = 10;
								parent._functions._renameto(File.Combine(File.getDirApp(),"config"),"boot.json",File.Combine(File.getDirApp(),"config"),"bootanimation.json");
								break;
							case 10:
								this.state = 19;
								if (File.Exists(File.Combine(File.getDirApp(),"config"),"bootanimation.json")) { 
									this.state = 12;
								}
								break;
							case 12:
								this.state = 13;
								_anim = File.ReadString(File.getDirApp()+"/config","bootanimation.json");
								break;
							case 13:
								this.state = 18;
								// From here until state 18, an error while parsing or drawing the
								// boot animation jumps to state 17 instead of ending the routine.
								this.catchState = 17;
								this.state = 15;
								break;
							case 15:
								this.state = 18;
								this.catchState = 17;
								_parser = new JSONParser();
								_parser.Initialize(_anim);
								_root = new Map();
								_root = _parser.NextObject();
								_drawlist = new List();
								_drawlist.setObject((java.util.List)(_root.Get((Object)("draw"))));
								parent._logger._write("Show Bootanimation");
								parent._matrix._playmp3(1);
								Common.WaitFor("complete", ba, this, parent._drawing._singedraw(_drawlist));
								this.state = 33;
								return;
							case 17:
								this.state = 18;
								this.catchState = 0;
								// A broken boot animation is only logged; startup goes on with the
								// offline or icon step.
								parent._logger._writecritical("Error while loading bootanimation: "+Common.CRLF+"        "+BA.ObjectToString(Common.LastException(ba)));
								break;
							case 18:
								this.state = 19;
								this.catchState = 0;
								break;
							case 19:
								this.state = 20;
								break;
							case 20:
								this.state = 25;
								if (parent._functions._offlinemode==Common.True) { 
									this.state = 22;
								}else {
									this.state = 24;
								}
								break;
							case 22:
								this.state = 25;
								// Copy the bundled Time app, the only app _checkapp allows in
								// offline mode.
								File.Copy(File.getDirAssets(),"Time.jar",File.Combine(File.getDirApp(),"Apps"),"Time.jar");
								parent._matrix._drawtext("OFFLINE",(int) (0),(int) (0),new int[]{(int) (0),(int) (255),(int) (0)},Common.False);
								break;
							case 24:
								this.state = 25;
								Common.WaitFor("complete", ba, this, parent._icondownloader._geticonmain((int) (506),"",Common.False));
								this.state = 34;
								return;
							case 25:
								this.state = 30;
								if (parent._verbose) { 
									this.state = 27;
								}
								break;
							case 27:
								this.state = 30;
								parent._logger._write("check Apps");
								break;
							case 30:
								this.state = 31;
								// check for plugins and update settings
								_checkapps();
								break;
							case 31:
								this.state = -1;
								break;
							case 32:
								this.state = 4;
								break;
							case 33:
								this.state = 18;
								_resp = (Boolean) result[0];
								break;
							case 34:
								this.state = 25;
								_icon = (Map) result[0];
								// The animation counter is reset and the timer set to 100 ms
								// before the icon timer is enabled in state 35.
								parent._animcount = (int) (0);
								parent._icontimer.Initialize(ba,"IconTimer",(long) (100));
								parent._downloadicon = new List();
								parent._downloadicon.setObject((java.util.List)(_icon.Get((Object)("data"))));
								Common.WaitFor("complete", ba, this, parent._matrix._switchapp(parent.getObject(),"IconTimer_Tick"));
								this.state = 35;
								return;
							case 35:
								this.state = 25;
								_resp = (Boolean) result[0];
								// start animation
								parent._icontimer.setEnabled(Common.True);
								break;
							default:
								break;
						}
					}
				} catch (Exception e) {
					// Outside the boot-animation block catchState is 0, so errors propagate to the
					// caller.
					if (this.catchState == 0) {
						throw e;
					}
					this.state = this.catchState;
					ba.setLastException(e);
				}
			}
		}
	}
	/**
	 * Returns 0 both for the first app and for an unknown name, so switching by an unknown name
	 * shows app 0. Only the first match counts, and it is also stored in _pauseappid as a side
	 * effect.
	 */
	public static int  _getidbyname(String _appname)throws Exception {
		int _r = 0;
		final int limit1 = (int) (_applist.getSize()-1);
		for (_r = 0; _r <= limit1; _r++) {
			if (_appname.equals(BA.ObjectToString(_applist.Get(_r)))) { 
				// remember the id of the found app
				_pauseappid = _r;
				return _r;
			}
		}
		return 0;
	}
	public static Map  _getplugininfos(String _appname)throws Exception {
		Map _infos = null;
		Map _param = null;
		_infos = new Map();
		_infos.Initialize();
		_param = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) Common.Null);
		// The map built above is replaced by the plugin's own "infos" result; a plugin that fails
		// here throws into the caller.
		_infos = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _plugin.RunPlugin(_appname,"infos",_param));
		return _infos;
	}
	public static String  _holdapp() throws Exception{
		// Each call toggles: the first stops the app timer and holds the current app, the next
		// restarts the timer.
		if ((_apphold==Common.False)) { 
			// remember the held app
			_holdedappid = _activeapp;
			_apphold = Common.True;
			_apptimer.setEnabled(Common.False);
			return "App hold";
		}
		_apptimer.setEnabled(Common.True);
		_apphold = Common.False;
		return "App released";
	}
	public static Common.ResumableSubWrapper  _icontimer_tick() throws Exception{
		ResumableSub_IconTimer_Tick rsub = new ResumableSub_IconTimer_Tick(null);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}
}
