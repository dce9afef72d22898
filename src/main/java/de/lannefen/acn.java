/*
 * Receives DMX pixel data over UDP and shows it on the matrix as a 256-pixel RGB565 frame. The
 * data arrives either as E1.31 on port 5568 or as Art-Net on port 6454, chosen by the ACNProtocol
 * setting. _start binds the socket and picks the header offsets. Each packet then fills one half
 * of the shared _bmp array from universe 1 or 2, and a frame is drawn only once both halves are
 * in. Every packet restarts a 5-second timer; when it fires, the active app is restored and, if
 * _record is set, the collected frames are written out as a JSON draw script.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class acn {
	public static acn mostCurrent = new acn();
    public static BA ba;
    static {
		// Registers this module with the B4X runtime; the SHELL and CREATE events are raised here
		// only when the BA class name ends in ShellBA.
		ba = new StandardBA("de.lannefen", "de.lannefen.acn", null);
		ba.loadHtSubs(acn.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "de.lannefen.acn", ba);
        }
        
    }
	
public static Class<?> getObject() {
		return acn.class;
	}

public static Common __c;
public static anywheresoftware.b4a.objects.SocketWrapper.UDPSocket _udpsocket = null;
/**
 * UDP port bound in _start: 5568 for e131, 6454 for artnet.
 */
public static int _acn_port = 0;
/**
 * True while packets keep arriving; _stop uses it to decide whether the active app must be
 * restored.
 */
public static boolean _isactive = false;
public static anywheresoftware.b4a.objects.Timer _t = null;
/**
 * Mark which halves of the current frame are filled; when both are true the frame is complete, and
 * both are reset after drawing or on timeout.
 */
public static boolean _universe1send = false;
public static boolean _universe2send = false;
/**
 * Byte offset of the first red channel in a packet: 126 for E1.31, 18 for Art-Net.
 */
public static int _channel_start = 0;
/**
 * Offset of the byte compared with 1 or 2 to tell the universes apart: 114 for E1.31 and 14 for
 * Art-Net, the low byte of the universe field in each format.
 */
public static int _universebyte = 0;
public static boolean _record = false;
public static anywheresoftware.b4a.objects.collections.List _recordlist = null;
/**
 * Delay in ms written as the wait after every recorded frame; _savedtick and _lasttick hold the
 * timestamps it is derived from.
 */
public static long _tick = 0L;
public static long _savedtick = 0L;
public static long _lasttick = 0L;
/**
 * Current frame of 256 RGB565 pixels: indices 0-127 come from universe 1 and 128-255 from universe
 * 2.
 */
public static short[] _bmp = null;
public static b4j.example.dateutils _dateutils = null;
public static de.lannefen.main _main = null;
public static de.lannefen.notification _notification = null;
public static de.lannefen.basics _basics = null;
public static de.lannefen.matrix _matrix = null;
public static de.lannefen.lang _lang = null;
public static de.lannefen.settings _settings = null;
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
public static de.lannefen.notify2 _notify2 = null;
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
/**
 * Reads one channel as a signed byte widened to short, so 200 arrives as -56 and is restored by
 * the &255 in _get565; an index past the packet end gives 0, so a short packet leaves the missing
 * pixels black.
 */
private static short _channelvalue(byte[] _data, int _index) {
return (_index >= 0 && _index < _data.length) ? (short) (_data[_index]) : (short) 0;
}
public static String  _addtolist(short[] _draw) throws Exception{
// Stores the array by reference, which is why the packet handler allocates a new _bmp for each
// frame.
acn._recordlist.Add((Object)(_draw));
return "";
}
// Packs 8-bit r, g, b values into a 16-bit RGB565 color
public static short  _get565(short _r,short _g,short _b) throws Exception{
// Worked example: r=255, g=128, b=0 gives (31<<11)|(32<<5)|0 = 64512, which becomes -1024 when
// cast to short with the bit pattern unchanged.
return (short) (Bit.Or(Bit.Or((short) (Bit.ShiftLeft(Bit.And((int) (31),Bit.ShiftRight((int) (_b&255),(int) (3))),(int) (0x0))),(short) (Bit.ShiftLeft(Bit.And((int) (63),Bit.ShiftRight((int) (_g&255),(int) (2))),(int) (0x5)))),(short) (Bit.ShiftLeft(Bit.And((int) (31),Bit.ShiftRight((int) (_r&255),(int) (3))),(int) (0xb)))));
}
/**
 * Creates the socket, timer and list objects; _start still has to Initialize them before use.
 */
public static String  _process_globals() throws Exception{
_udpsocket = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket();
_acn_port = 0;
_isactive = false;
_t = new anywheresoftware.b4a.objects.Timer();
_universe1send = false;
_universe2send = false;
_channel_start = 0;
_universebyte = 0;
_record = anywheresoftware.b4a.keywords.Common.False;
_recordlist = new anywheresoftware.b4a.objects.collections.List();
_tick = (long) (0);
_savedtick = 0L;
_lasttick = 0L;
_bmp = new short[(int) (256)];
return "";
}
/**
 * Builds one JSON document from _recordlist and writes it to draw.txt in the app directory,
 * replacing any earlier file.
 */
public static String  _saverecord() throws Exception{
StringBuilderWrapper _result = null;
anywheresoftware.b4a.BA.IterableList group2;
int index2;
int groupLen2;
Object _draw = null;
anywheresoftware.b4a.objects.collections.List _d = null;
JSONParser.JSONGenerator _jgen = null;
// Output shape is {"draw":[...elements..., {"type": "exit"}]}; every element ends in a comma, and
// the closing exit element keeps the array valid.
_result = new StringBuilderWrapper();
_result.Initialize();
_result.Append("{\"draw\":[");
group2 = _recordlist;
index2 = 0;
groupLen2 = group2.getSize();
while (index2 < groupLen2) {
_draw = (Object)(group2.Get(index2));
// Converts the short[] to a List so JSONGenerator emits it as a JSON array of signed numbers.
_d = new anywheresoftware.b4a.objects.collections.List();
_d.Initialize();
{
final int step5 = 1;
final int limit5 = (int) (((short[])_draw).length-1);
for (int i = (int) (0); (step5 > 0 && i <= limit5) || (step5 < 0 && i >= limit5); i = ((int)(0 + i + step5)) ) {
_d.Add((Object)(((short[])_draw)[i]));
 }
};
_jgen = new JSONParser.JSONGenerator();
_jgen.Initialize2(_d);
// Each frame becomes three elements: a 32x8 bmp at 0,0, then a show, then a wait.
_result.Append("{\n"+"\t\t\t\t"+"\"type\": \"bmp\",\n"+"\t\t\t\t"+"\"position\": [0,0],\n"+"\t\t\t\t"+"\"size\": [32,8],\n"+"\t\t\t\t"+"\"data\": ");
_result.Append(_jgen.ToString()).Append(__c.CRLF);
_result.Append("\t\t\t\t\t},");
// Every wait uses the single current _tick value, not a delay measured for that frame.
_result.Append("{\n"+"\t\t      "+"\"type\": \"show\"\n"+"\t\t    "+"},\n"+"\t\t    {\n"+"\t\t      "+"\"type\": \"wait\",\n"+"\t\t      "+"\"ms\": "+__c.SmartStringFormatter("",(Object)(_tick))+"\n"+"\t    },");
index2++;
 }
;
_result.Append("{\"type\": \"exit\"}]}");
anywheresoftware.b4a.objects.streams.File.WriteString(__c.File.getDirApp(),"draw.txt",_result.ToString());
return "";
}
/**
 * Can be called again to rebind, for example after a protocol change, because any open socket is
 * closed first.
 */
public static String  _start() throws Exception{
// Initialize empties any frames left over from an earlier recording.
_recordlist.Initialize();
if (_udpsocket.IsInitialized()) { 
_udpsocket.Close();
 };
// A value other than e131 or artnet matches neither case and keeps the port and offsets from the
// previous call.
switch (BA.switchObjectToInt(_settings._get("ACNProtocol"),(Object)("e131"),(Object)("artnet"))) {
case 0: {
_channel_start = (int) (126);
_acn_port = (int) (5568);
_universebyte = (int) (114);
 break; }
case 1: {
_channel_start = (int) (18);
_acn_port = (int) (6454);
_universebyte = (int) (14);
 break; }
}
;
_universe2send = anywheresoftware.b4a.keywords.Common.False;
_universe1send = anywheresoftware.b4a.keywords.Common.False;
// 5000 is the receive buffer size in bytes; packets are delivered through the UDP_PacketArrived
// event.
try { _udpsocket.Initialize(ba,"UDP",_acn_port,(int) (5000));
// Creates the timer without enabling it; the first packet enables it, and its timer_tick event
// fires 5000 ms after the last packet.
_t.Initialize(ba,"timer",(long) (5000));
 } 
       catch (Exception e7) {
			// If binding fails, the error is logged and neither the socket nor the timer is set
			// up.
			ba.setLastException(e7);_logger._writecritical("Error in E1.31: Port already in use");
 };
return "";
}
public static String  _stop() throws Exception{
_udpsocket.Close();
_t.setEnabled(__c.False);
// Restores the active app only when a stream was playing, so calling _stop while idle leaves the
// display alone.
if (_isactive) { 
_main._changeapp(_main._activeapp,"",__c.False);
_isactive = __c.False;
 };
_universe2send = __c.False;
_universe1send = __c.False;
return "";
}
/**
 * Clearing both universe flags here drops a frame that was only half received.
 */
public static String  _timer_tick() throws Exception{
if (_record) { 
// Saving comes before Clear because _saverecord reads _recordlist.
_saverecord();
_recordlist.Clear();
 };
_t.setEnabled(__c.False);
_isactive = __c.False;
_universe2send = __c.False;
_universe1send = __c.False;
_main._changeapp(_main._activeapp,"",__c.False);
return "";
}
/**
 * Each packet carries one universe, and the two halves of a frame may arrive in either order.
 */
public static String  _udp_packetarrived(anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _packet) throws Exception{
double _dtRecord = 0;
int _pixel = 0;
byte[] _data = null;
_dtRecord = 0;
_pixel = 0;
_data = _packet.getData();
if (_record) { 
// Timestamps alternate: one packet moves now into _lasttick and zeroes _savedtick, the next stores
// now in _savedtick. The difference is positive only on the second step, for example _lasttick
// 1000 and a packet at 1040 give _tick 40; on the first step it is negative and _tick is kept.
if (_savedtick>0) { 
_lasttick = __c.DateTime.getNow();
_savedtick = (long) (0);
 }else {
_savedtick = __c.DateTime.getNow();
 };
_dtRecord = _savedtick-_lasttick;
if (_dtRecord>0) { 
_tick = (long) (_dtRecord);};
 };
// Stops whatever else is running so the stream has the display to itself.
_functions._stopall();
_isactive = __c.True;
// Disabling and then enabling restarts the 5-second countdown, so the timeout fires only after 5 s
// without packets.
_t.setEnabled(__c.False);
_t.setEnabled(__c.True);
// Universe 1 carries pixels 0-127, universe 2 carries pixels 128-255
if (_universebyte < _data.length && _data[_universebyte]==1) { 
// A new array for each frame keeps frames already stored in _recordlist from being
// overwritten by this universe's pixels.
if (_universe2send==__c.False) {
_bmp = new short[(int) (256)];
 };
{
final int step24 = 1;
// Pixel p reads bytes _channel_start+3p, +1 and +2 as red, green and blue; in E1.31, pixel 2 uses
// bytes 132-134.
final int limit24 = (int) (127);
for (_pixel = (int) (0) ; (step24 > 0 && _pixel <= limit24) || (step24 < 0 && _pixel >= limit24); _pixel = ((int)(0 + _pixel + step24)) ) {
_bmp[_pixel] = (short) (_get565(_channelvalue(_data,(int) (_channel_start+(_pixel*3))),_channelvalue(_data,(int) (_channel_start+(_pixel*3)+1)),_channelvalue(_data,(int) (_channel_start+(_pixel*3)+2))));
 }
};
_universe1send = __c.True;
 }else if(_universebyte < _data.length && _data[_universebyte]==2) { 
// Mirrors the universe 1 branch: a new array is made only if universe 1 has not already filled
// this frame.
if (_universe1send==__c.False) {
_bmp = new short[(int) (256)];
 };
{
final int step31 = 1;
final int limit31 = (int) (255);
for (_pixel = (int) (128) ; (step31 > 0 && _pixel <= limit31) || (step31 < 0 && _pixel >= limit31); _pixel = ((int)(0 + _pixel + step31)) ) {
// The packet's pixel index restarts at 0 here, so pixel 130 reads bytes _channel_start+6 to
// _channel_start+8.
_bmp[_pixel] = (short) (_get565(_channelvalue(_data,(int) (_channel_start+((_pixel-128)*3))),_channelvalue(_data,(int) (_channel_start+((_pixel-128)*3)+1)),_channelvalue(_data,(int) (_channel_start+((_pixel-128)*3)+2))));
 }
};
_universe2send = __c.True;
 };
// Both flags are cleared after drawing so the next pair of packets starts a fresh frame.
if (_universe1send==__c.True && _universe2send==__c.True) { 
_matrix._clear();
if (_record) { 
// This array is not written to again, because the next frame allocates a new one.
_addtolist(_bmp);};
// Drawing uses main's matrix size, while the saved record always states 32x8.
_matrix._drawbmp((int) (0),(int) (0),_bmp,_main._matrixwidth,_main._matrixheight);
_matrix._show();
_universe2send = __c.False;
_universe1send = __c.False;
 };
return "";
}
}
