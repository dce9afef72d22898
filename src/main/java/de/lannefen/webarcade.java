/*
 * Serves a browser game controller over a WebSocket. On connect it fills a select element with the
 * plugins whose info map marks them as games, and a choice either shows that game's instructions
 * or starts it. Starting sends GameStart true to the chosen plugin, switches the main app to it,
 * and swaps the page from the selection card to the controller buttons. Button presses and
 * releases go to the plugin named by main._globalappname as button/dir maps. A disconnect sends
 * GameStart false to the chosen game, and _game is the state these handlers share.
 */
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class webarcade extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so it is shared by every instance: the first instance to initialize loads the sub
     * lookup table from this class, and later instances reuse it.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates the BA context only when this instance has none, then runs class_globals so every
     * field below is set before _initialize goes on.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.webarcade", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            // Assigned on each new context, so every instance points at the one shared table.
            ba.htSubs = htSubs;
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", de.lannefen.webarcade.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * The socket created in _class_globals is replaced by the live one in _websocket_connected,
     * and every page call goes through it.
     */
    public anywheresoftware.b4j.object.WebSocket _ws = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _buttona = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _buttonb = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _buttonx = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _buttony = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _stopgame = null;
    /**
     * Names of plugins found to be games; _listgames clears and refills it on each connect.
     */
    public anywheresoftware.b4a.objects.collections.List _gameslist = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _gameselect = null;
    public anywheresoftware.b4j.object.WebSocket.JQueryElement _controller = null;
    /**
     * Name of the plugin chosen in the select element; it stays empty until a choice is made, and
     * _websocket_disconnected checks that before signaling.
     */
    public String _game = "";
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
/**
 * Forwards a press to the plugin in main._globalappname, not to _game, copying the received button
 * value and adding dir true; data {button: A} becomes {button: A, dir: true}.
 */
public String  _button_down(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
main._plugin.RunPlugin(main._globalappname,"controller",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("button"),_data.Get((Object)("button")),(Object)("dir"),(Object)(anywheresoftware.b4a.keywords.Common.True)}));
return "";
}
/**
 * Same as _button_down but with dir false, so the plugin can pair each release with its press.
 */
public String  _button_up(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
main._plugin.RunPlugin(main._globalappname,"controller",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("button"),_data.Get((Object)("button")),(Object)("dir"),(Object)(anywheresoftware.b4a.keywords.Common.False)}));
return "";
}
/**
 * Runs from innerInitialize before _initialize touches any field; all page elements start as fresh
 * wrappers and _game starts empty.
 */
public String  _class_globals() throws Exception{
_ws = new anywheresoftware.b4j.object.WebSocket();
_buttona = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_buttonb = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_buttonx = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_buttony = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_stopgame = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_gameslist = new anywheresoftware.b4a.objects.collections.List();
_gameselect = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_controller = new anywheresoftware.b4j.object.WebSocket.JQueryElement();
_game = "";
return "";
}
/**
 * Reads the selected option value into _game and asks main for that plugin's info map, which
 * decides the branch below.
 */
public String  _gameselect_change(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
anywheresoftware.b4a.objects.collections.Map _extra = null;
_game = BA.ObjectToString(_gameselect.GetVal().getValue());
_extra = new anywheresoftware.b4a.objects.collections.Map();
_extra = main._getplugininfos(_game);
// Games with instructions show them first; others start right away
if (_extra.ContainsKey((Object)("howToPLay"))) { 
// Hands the instruction text to the page function genHowToMessage as a one-element list; the game
// is not started in this branch.
_ws.RunFunction("genHowToMessage",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_extra.Get((Object)("howToPLay"))}));
_ws.Flush();
 }else {
// The Map wraps Null, because _start_game does not read its argument.
_start_game((anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(anywheresoftware.b4a.keywords.Common.Null)));
 };
return "";
}
/**
 * innerInitialize must come first, since _class_globals creates _gameslist before it can be
 * initialized here.
 */
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
_gameslist.Initialize();
return "";
}
/**
 * Rebuilds _gameslist and the select's option HTML together from main._pluginlist, starting with
 * an empty-valued prompt option.
 */
public String  _listgames() throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4a.BA.IterableList plugins;
int count;
Object _p = null;
anywheresoftware.b4a.objects.collections.Map _extra = null;
_gameslist.Clear();
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_sb.Append(("\n"+"\t<option value=\"\">-- Select Game --</option>\n"+"\t"));
plugins = main._pluginlist;
count = plugins.getSize();
for (int index = 0; index < count; index++) {
_p = plugins.Get(index);
_extra = new anywheresoftware.b4a.objects.collections.Map();
_extra = main._getplugininfos(BA.ObjectToString(_p));
// Only plugins whose info has isGame set to true are listed; a missing key or false skips the
// plugin. For plugins [clock, snake] where only snake has isGame true, the select gets the prompt
// plus one option, snake.
if (_extra.ContainsKey((Object)("isGame")) && anywheresoftware.b4a.keywords.Common.True==BA.ObjectToBoolean(_extra.Get((Object)("isGame")))) { 
_gameslist.Add(_p);
// The plugin name serves as both the option value, read back by _gameselect_change, and its
// visible label.
_sb.Append(("<option value=\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_p)+"\">"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_p)+"</option>"));
}
}
// Replaces all earlier options in one call.
_gameselect.SetHtml(_sb.ToString());
return "";
}
/**
 * Signals GameStart true to _game and has main switch to it, then asks the page for fullscreen,
 * hides the card element and shows the controller and stop button.
 */
public String  _start_game(anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
main._plugin.RunPlugin(_game,"controller",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("GameStart"),(Object)(anywheresoftware.b4a.keywords.Common.True)}));
main._changeapp((int) (0),_game,anywheresoftware.b4a.keywords.Common.False);
_ws.RunFunction("enterFullscreen",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{}));
_ws.GetElementById("card").SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
_controller.SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
_stopgame.SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.False));
return "";
}
public String  _websocket_connected(anywheresoftware.b4j.object.WebSocket _wsonline) throws Exception{
_ws = _wsonline;
if (functions._offlinemode) { 
_ws.GetElementById("title").SetHtml("LANNEFEN <small>"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(lang._get("Offline")))+"</small>");};
functions._checkcritical(_ws);
_ws.GetElementById("serverversion").SetText((""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(main._version))+""));
// The stop button stays hidden until _start_game shows it.
_stopgame.SetProp("hidden",(Object)(anywheresoftware.b4a.keywords.Common.True));
_ws.Flush();
_ws.Flush();
// Filled on every connect, so plugins added since the last visit appear.
_listgames();
return "";
}
/**
 * Tells the chosen game that play ended; with no game chosen, nothing is sent.
 */
public String  _websocket_disconnected() throws Exception{
if (_game.length()>0) { 
main._plugin.RunPlugin(_game,"controller",anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("GameStart"),(Object)(anywheresoftware.b4a.keywords.Common.False)}));};
return "";
}
/**
 * Matches no sub by name: it records the sender and returns SubNotFound for every call.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
