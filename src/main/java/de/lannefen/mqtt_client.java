package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4j.objects.MqttAsyncClientWrapper;
/**
 * Client of an outside MQTT broker (settings MQTTclient, MQTThost, MQTTport, MQTTuser, MQTTpass, MQTTssl, MQTTprefix).
 * The host publishes its state there: activeApp, appEnabled, appDisabled, powerState, matrixinfo and response
 * under MQTTprefix, and the raw topics of the device menu's MQTT entries and of the cloud's mqttgateway.
 */
public class mqtt_client {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.mqtt_client", null);

static {
ba.loadHtSubs(mqtt_client.class);
}

public static Class<?> getObject() {
return mqtt_client.class;
}

public static MqttAsyncClientWrapper _client = null;

public static String _process_globals() throws Exception {
_client = new MqttAsyncClientWrapper();
return "";
}

public static String _initialize() throws Exception {
// the outside broker is used only while the MQTTclient setting is on
if (BA.ObjectToBoolean(settings._get("MQTTclient"))) {
_connecttomqtt();
}
return "";
}

public static String _send(boolean _prefixed, String _topic, String _payload) throws Exception {
// nothing is sent while there is no connection; prefixed topics go below MQTTprefix
if (Common.Not(_client.getConnected())) {
return "";
}
if (_prefixed) {
// Topic powerState with MQTTprefix home goes to home/powerState.
_topic = BA.ObjectToString(settings._get("MQTTprefix")) + "/" + _topic;
}
try {
// A failed publish is logged, not passed on to the caller.
_client.Publish(_topic, _payload.getBytes("UTF8"));
} catch (Exception e) {
ba.setLastException(e);
logger._write("MQTT: cannot publish " + _topic + ": " + BA.ObjectToString(Common.LastException(ba)));
}
return "";
}

public static Common.ResumableSubWrapper _connecttomqtt() throws Exception {
ResumableSub_ConnectToMqtt rsub = new ResumableSub_ConnectToMqtt();
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

// Connects to MQTThost:MQTTport (ssl:// when MQTTssl is on) with MQTTuser/MQTTpass; completes with whether it
// connected and sets functions._mqttconnected.
public static class ResumableSub_ConnectToMqtt extends BA.ResumableSub {
boolean _success = false;
MqttAsyncClientWrapper.MqttConnectOptionsWrapper _mo = null;

@Override
public void resume(BA ba, Object[] result) throws Exception {
while (true) {
try {
switch (state) {
case -1:
Common.ReturnFromResumableSub(this, null);
return;
case 0:
// continue on this module's loop, where the connected event arrives
state = 1;
Common.Sleep(ba, this, 0);
return;
case 1:
state = 4;
// From here an exception while setting up or connecting jumps to case 3 and ends with false.
catchState = 3;
_client.Initialize(ba, "mqttclient", (BA.ObjectToBoolean(settings._get("MQTTssl")) ? "ssl://" : "tcp://")
+ BA.ObjectToString(settings._get("MQTThost")) + ":" + BA.ObjectToString(settings._get("MQTTport")),
BA.ObjectToString(settings._get("MQTTprefix")) + "_" + BA.NumberToString(DateTime.getNow()));
_mo = new MqttAsyncClientWrapper.MqttConnectOptionsWrapper();
_mo.Initialize(BA.ObjectToString(settings._get("MQTTuser")), BA.ObjectToString(settings._get("MQTTpass")));
_client.Connect2(_mo);
// Resumes in case 2 with the arguments of the mqttclient_connected event.
Common.WaitFor("mqttclient_connected", ba, this, null);
state = 2;
return;
case 2:
state = 4;
catchState = 0;
// result[0] is the success argument of mqttclient_connected.
_success = (Boolean) result[0];
continue;
case 3:
state = 4;
catchState = 0;
_success = false;
continue;
case 4:
state = -1;
functions._mqttconnected = _success;
if (_success) {
logger._write("Connected to MQTT broker " + BA.ObjectToString(settings._get("MQTThost")));
} else {
logger._writecritical("Cannot connect to MQTT broker " + BA.ObjectToString(settings._get("MQTThost")) + ":\n        "
+ BA.ObjectToString(Common.LastException(ba)));
}
Common.ReturnFromResumableSub(this, _success);
return;
default:
continue;
}
} catch (Exception e) {
// Outside the try region errors propagate. Inside it they continue at catchState.
if (catchState == 0) {
throw e;
}
state = catchState;
ba.setLastException(e);
}
}
}
}

/**
 * The event is taken by the Wait For in the connect sub, so this body stays empty.
 */
public static void _mqttclient_connected(boolean _success) throws Exception {
}

// the broker went away: the settings page and stats show it
public static String _mqttclient_disconnected() throws Exception {
functions._mqttconnected = false;
logger._write("MQTT connection lost");
return "";
}

public static String _disconnectfrommqtt() throws Exception {
// The flag is cleared here as well as in the disconnected event.
_client.Close();
functions._mqttconnected = false;
return "";
}
}
