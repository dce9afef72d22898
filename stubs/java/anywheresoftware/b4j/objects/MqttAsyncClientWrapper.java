// Replacement for the jMQTT library's client (own code, written from the host's callers): hands on to Eclipse Paho.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT client. Events: {@code <prefix>_connected(boolean success)}, {@code <prefix>_disconnected}
 * (connection lost), {@code <prefix>_messagearrived(String topic, byte[] payload)}.
 */
public class MqttAsyncClientWrapper {
    private volatile MqttAsyncClient client;
    private BA ba;
    private String eventName;

    public void Initialize(BA ba, String eventName, String serverURI, String clientId) throws MqttException {
        closeQuietly(client);
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
        final MqttAsyncClient c = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        c.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                raise(c, "_disconnected");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                raise(c, "_messagearrived", topic, message.getPayload());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client = c;
    }

    /** Connects with a clean session; the result arrives as {@code <prefix>_connected(success)}. */
    public void Connect() throws MqttException {
        Connect2(new MqttConnectOptionsWrapper());
    }

    /** Connects with these options (clean session; user name and password if given), result as Connect's. */
    public void Connect2(MqttConnectOptionsWrapper wrapper) throws MqttException {
        final MqttAsyncClient c = client();
        MqttConnectOptions options = wrapper.getObjectOrNull() == null ? new MqttConnectOptions() : wrapper.getObject();
        // Clean session is forced on here, overriding whatever the passed options hold; jMQTT's
        // MqttConnectOptions has a CleanSession setting that the real client honours.
        options.setCleanSession(true);
        options.setMaxInflight(1000);
        c.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                raise(c, "_connected", true);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable error) {
                if (client != c)
                    return;
                ba.post(() -> {
                    if (client != c)
                        return;
                    if (error instanceof Exception)
                        ba.setLastException((Exception) error);
                    ba.raiseEvent2(MqttAsyncClientWrapper.this, false, eventName + "_connected", false, false);
                });
            }
        });
    }

    public boolean getConnected() {
        MqttAsyncClient c = client;
        return c != null && c.isConnected();
    }

    public void Subscribe(String topic, int qos) throws MqttException {
        client().subscribe(topic, qos);
    }

    /** Publishes with QoS 1, not retained. */
    public void Publish(String topic, byte[] payload) throws MqttException {
        Publish2(topic, payload, 1, false);
    }

    public void Publish2(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        client().publish(topic, payload, qos, retained);
    }

    /** Disconnects (if connected) and releases the client. No event is raised. */
    public void Close() {
        MqttAsyncClient c = client;
        client = null;
        closeQuietly(c);
    }

    private MqttAsyncClient client() {
        MqttAsyncClient c = client;
        if (c == null)
            throw new RuntimeException("Object should first be initialized (MqttClient).");
        return c;
    }

    private void raise(MqttAsyncClient c, String event, Object... params) {
        if (client != c)
            return;
        ba.post(() -> {
            if (client == c)
                ba.raiseEvent2(this, false, eventName + event, false, params);
        });
    }

    private static void closeQuietly(MqttAsyncClient c) {
        if (c == null)
            return;
        try {
            if (c.isConnected())
                c.disconnectForcibly(0, 1000);
        } catch (Exception e) {
            // ignored
        }
        try {
            c.close(true);
        } catch (Exception e) {
            // ignored
        }
    }

    /** Connection options: user name and password (an empty user name connects without them). */
    public static class MqttConnectOptionsWrapper extends AbsObjectWrapper<MqttConnectOptions> {
        public void Initialize(String userName, String password) {
            MqttConnectOptions o = new MqttConnectOptions();
            if (userName != null && !userName.isEmpty()) {
                o.setUserName(userName);
                o.setPassword(password == null ? new char[0] : password.toCharArray());
            }
            setObject(o);
        }
    }
}
