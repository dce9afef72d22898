/*
 * Keeps one websocket to the smart-home service and sends signed device events over it. _start
 * marks the link as wanted and _open builds the socket asynchronously. The socket's listener posts
 * websocket_connected, websocket_textmessage and websocket_closed to this module's loop. The
 * connected handler keeps at most one socket in _ws, and the closed handler clears it and arms the
 * 10 s timer, whose tick retries once. The send methods do nothing while _ws is null, and they
 * chain their sends through _lastsend. _init must run before _start so that the timer exists.
 */
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;

/**
 * Sinric Pro smart-home bridge: reports power, brightness and colour (settings SinricID, SinricSecret, sinricAppKey).
 * The host's code names no server address and no protocol for it; these follow the Sinric Pro service the settings
 * belong to: a websocket to ws://ws.sinric.pro with the headers appkey (sinricAppKey) and deviceids (SinricID), and
 * for each change an event message whose payload is signed with HMAC-SHA256 of SinricSecret (base64). Requests from
 * the server are only logged: no caller reads them.
 */
public class sinric {
public static BA ba = new StandardBA("de.lannefen", "de.lannefen.sinric", null);

static {
ba.loadHtSubs(sinric.class);
}

public static Class<?> getObject() {
return sinric.class;
}

/**
 * Used as a one-shot: the tick disables it first, so each arming gives a single retry 10 s later.
 */
public static Timer _reconnecttimer = null;
/**
 * Checked by the connected, closed and tick handlers, so events that arrive after _stop do not
 * bring the link back.
 */
public static boolean _active = false;
/**
 * Set only by _websocket_connected and cleared by _stop and the closed handler; null means not
 * connected.
 */
public static java.net.http.WebSocket _ws = null;
/**
 * Tail of the chain of sends, because java.net.http.WebSocket allows only one sendText outstanding
 * at a time.
 */
private static java.util.concurrent.CompletableFuture<?> _lastsend = java.util.concurrent.CompletableFuture.completedFuture(null);

public static String _process_globals() throws Exception {
_reconnecttimer = new Timer();
_active = false;
_ws = null;
return "";
}

public static String _init() throws Exception {
_reconnecttimer.Initialize(ba, "reconnect", (long) (10000));
return "";
}

public static String _start() throws Exception {
_active = true;
if (_ws == null) {
_connect();
}
return "";
}

public static String _stop() throws Exception {
_active = false;
_reconnecttimer.setEnabled(false);
if (_ws != null) {
// abort closes the socket at once. Clearing _ws first means that its later closed event fails the
// check at 865 and is ignored.
_ws.abort();
_ws = null;
}
return "";
}

public static String _connect() throws Exception {
// If any of the three settings is empty, nothing is armed, so there is no retry until the next
// start.
if (BA.ObjectToString(settings._get("sinricAppKey")).equals("") || BA.ObjectToString(settings._get("SinricID")).equals("")
        || BA.ObjectToString(settings._get("SinricSecret")).equals("")) {
logger._write("Sinric: app key, device ID and secret are needed. Not connected");
return "";
}
logger._write("Connecting to Sinric");
_open("ws://ws.sinric.pro", BA.ObjectToString(settings._get("sinricAppKey")), BA.ObjectToString(settings._get("SinricID")));
return "";
}

public static String _reconnect_tick() throws Exception {
_reconnecttimer.setEnabled(false);
// Skips the retry if the link was stopped or a socket came up in the meantime.
if (_active && _ws == null) {
_connect();
}
return "";
}

public static String _websocket_connected(java.net.http.WebSocket _socket) throws Exception {
// stopped meanwhile, or a second start's socket while one is open
if (Common.Not(_active) || _ws != null) {
_socket.abort();
return "";
}
_ws = _socket;
logger._write("Connected to Sinric");
return "";
}

/** The socket that closed, or null when a connection attempt failed. */
public static String _websocket_closed(java.net.http.WebSocket _socket, String _reason) throws Exception {
// Events from a socket other than _ws, such as one aborted at 855, are ignored. A null socket
// passes: for example, a failed attempt posts null, which arms the timer, and the tick connects
// again.
if (_socket != null && _socket != _ws) {
return "";
}
_ws = null;
logger._write("Sinric socket closed: " + _reason);
if (_active) {
_reconnecttimer.setEnabled(true);
}
return "";
}

public static String _websocket_textmessage(String _message) throws Exception {
if (main._verbose) {
logger._write("Message from Sinric: " + _message);
}
return "";
}

public static String _sendpowerstate(boolean _state) throws Exception {
// Sends the state as "On" or "Off".
_sendevent("setPowerState", Common.createMap(new Object[] {(Object) ("state"), (Object) (_state ? "On" : "Off")}));
return "";
}

public static String _sendbrightness(int _brightness) throws Exception {
_sendevent("setBrightness", Common.createMap(new Object[] {(Object) ("brightness"), (Object) (_brightness)}));
return "";
}

public static String _sendcolor(int[] _rgb) throws Exception {
if (_ws == null) {
return "";
}
// _rgb needs at least three entries, read as r, g and b; [255,0,0] gives {"r":255,"g":0,"b":0}.
Map _color = Common.createMap(new Object[] {(Object) ("r"), (Object) (_rgb[0]), (Object) ("g"), (Object) (_rgb[1]), (Object) ("b"), (Object) (_rgb[2])});
_sendevent("setColor", Common.createMap(new Object[] {(Object) ("color"), (Object) (_color.getObject())}));
return "";
}

/** Sends an event while connected; the payload's JSON text is what the signature covers. */
public static String _sendevent(String _action, Map _value) throws Exception {
Map _payload = null;
JSONParser.JSONGenerator _gen = null;
String _text = "";
if (_ws == null) {
return "";
}
// createdAt is in seconds: integer division turns 12345 ms into 12. Each event gets a fresh random
// UUID as replyToken.
_payload = Common.createMap(new Object[] {(Object) ("action"), (Object) (_action), (Object) ("cause"),
        (Object) (Common.createMap(new Object[] {(Object) ("type"), (Object) ("PHYSICAL_INTERACTION")}).getObject()),
        (Object) ("createdAt"), (Object) (DateTime.getNow() / 1000), (Object) ("deviceId"), settings._get("SinricID"),
        (Object) ("replyToken"), (Object) (java.util.UUID.randomUUID().toString()), (Object) ("type"), (Object) ("event"),
        (Object) ("value"), (Object) (_value.getObject())});
_gen = new JSONParser.JSONGenerator();
_gen.Initialize(_payload);
_text = _gen.ToString();
// The chained send uses the socket that was open when the event was built, even if _ws changes
// before it runs.
final java.net.http.WebSocket _socket = _ws;
// The same _text string is both signed and embedded, so the signed bytes are exactly the payload
// that is sent.
final String _msg = "{\"header\":{\"payloadVersion\":2,\"signatureVersion\":1},\"payload\":" + _text + ",\"signature\":{\"HMAC\":\""
        + _sign(_text, BA.ObjectToString(settings._get("SinricSecret"))) + "\"}}";
// handle discards a failure of the previous send, so later sends still run; thenCompose starts
// this send only after the previous one finishes.
_lastsend = _lastsend.handle((r, e) -> null).thenCompose(r -> _socket.sendText(_msg, true));
return "";
}

public static String _sign(String _text, String _secret) throws Exception {
// The HMAC-SHA256 key is the UTF-8 bytes of the secret, applied to the UTF-8 text, and the result
// is base64.
javax.crypto.Mac _mac = javax.crypto.Mac.getInstance("HmacSHA256");
_mac.init(new javax.crypto.spec.SecretKeySpec(_secret.getBytes("UTF8"), "HmacSHA256"));
return new StringUtils().EncodeBase64(_mac.doFinal(_text.getBytes("UTF8")));
}

// Inline Java: the websocket with the headers Sinric asks for; its events come to this module's loop.
private static void _open(String url, String appKey, String deviceIds) {
java.net.http.HttpClient.newHttpClient().newWebSocketBuilder()
        .header("appkey", appKey).header("deviceids", deviceIds).header("platform", "LANNEFEN").header("restoredevicestates", "false")
        .buildAsync(java.net.URI.create(url), new java.net.http.WebSocket.Listener() {
            // Collects the fragments of one text message; each socket gets its own listener and
            // buffer.
            private final StringBuilder text = new StringBuilder();

            @Override
            public void onOpen(java.net.http.WebSocket webSocket) {
                ba.postEvent(null, "websocket_connected", webSocket);
                // Without request(1), the socket delivers no further messages.
                webSocket.request(1);
            }

            @Override
            public java.util.concurrent.CompletionStage<?> onText(java.net.http.WebSocket webSocket, CharSequence data, boolean last) {
                text.append(data);
                // On the last fragment the whole message is posted, and the buffer is emptied for
                // the next one.
                if (last) {
                    ba.postEvent(null, "websocket_textmessage", text.toString());
                    text.setLength(0);
                }
                webSocket.request(1);
                return null;
            }

            @Override
            public java.util.concurrent.CompletionStage<?> onClose(java.net.http.WebSocket webSocket, int statusCode, String reason) {
                ba.postEvent(null, "websocket_closed", webSocket, reason);
                return null;
            }

            @Override
            public void onError(java.net.http.WebSocket webSocket, Throwable error) {
                // Errors and closes both go to the closed handler, so either one arms a reconnect
                // for the current socket.
                ba.postEvent(null, "websocket_closed", webSocket, String.valueOf(error));
            }
        }).whenComplete((ws, error) -> {
            // buildAsync failed and no socket exists, so null is posted; the cause is unwrapped
            // from the completion exception when one is present.
            if (error != null)
                ba.postEvent(null, "websocket_closed", null, String.valueOf(error.getCause() != null ? error.getCause() : error));
        });
}
}
