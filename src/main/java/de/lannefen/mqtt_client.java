package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.keywords.Common;
/**
 * Client of an outside MQTT broker (settings MQTTclient, MQTThost, MQTTport, MQTTuser, MQTTpass, MQTTssl, MQTTprefix).
 */
public class mqtt_client {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.mqtt_client", null);

static {
ba.loadHtSubs(mqtt_client.class);
}

public static Class<?> getObject() {
return mqtt_client.class;
}

public static String _process_globals() throws Exception {
return "";
}

public static String _initialize() throws Exception {
return "";
}

public static String _send(boolean _prefixed, String _topic, String _payload) throws Exception {
return "";
}

public static Common.ResumableSubWrapper _connecttomqtt() throws Exception {
ResumableSub_ConnectToMqtt rsub = new ResumableSub_ConnectToMqtt();
rsub.resume(ba, null);
return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
}

public static class ResumableSub_ConnectToMqtt extends BA.ResumableSub {
@Override
public void resume(BA ba, Object[] result) throws Exception {
Common.ReturnFromResumableSub(this, false);
}
}

public static String _disconnectfrommqtt() throws Exception {
return "";
}
}
