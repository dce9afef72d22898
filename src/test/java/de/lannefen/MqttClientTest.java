/*
 * Checks that the host's MQTT client follows its settings. It first connects to a port where
 * nothing listens, then to a local MqttBroker started on that port. Once connected, it must
 * publish a REST-triggered topic and a raw topic picked in the device menu, which a Paho client
 * subscribed to every topic collects.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.MqttBroker;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import lannefen.device.Matrix;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

class MqttClientTest {
    @Test
    void theHostPublishesOnTheOutsideBrokerOfItsSettings() throws Exception {
        Matrix device = Host.device();
        int port;
        // Port 0 lets the OS pick a free port; closing the socket at once leaves the port empty
        // for the first connect and free for the broker.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // no broker there yet: the connect completes, unconnected
        Common.ResumableSubWrapper[] connect = new Common.ResumableSubWrapper[1];
        // Host state changes run on its main loop; the array lets the lambda hand back the
        // resumable sub.
        MainLoop.run(() -> {
            settings._put("MQTThost", "127.0.0.1");
            settings._put("MQTTport", port);
            connect[0] = mqtt_client._connecttomqtt();
        });
        // A refused connect still completes, so the wait ends and connected stays false.
        Matrix.waitUntil(() -> connect[0].getCompleted(), 30_000, "the failed connect completes");
        assertFalse(functions._mqttconnected);

        MqttBroker broker = new MqttBroker(); // the outside broker's stand-in
        broker.Initialize("outside", port);
        broker.Start();
        MqttClient listener = new MqttClient("tcp://127.0.0.1:" + port, "listener", new MemoryPersistence());
        List<String> got = new CopyOnWriteArrayList<>();
        try {
            listener.connect();
            // "#" matches every topic; the list is copy-on-write because Paho delivers messages on
            // its own thread while this thread reads them.
            listener.subscribe("#", 1, (topic, m) -> got.add(topic + " " + new String(m.getPayload())));
            MainLoop.run(() -> {
                settings._put("MQTTclient", true);
                mqtt_client._initialize();
            });
            Matrix.waitUntil(() -> functions._mqttconnected, 30_000, "connected to the outside broker");
            try (Page page = Page.open("/settings/ws")) {
                page.waitFor(0, m -> "dot".equals(m.optString("id")) && m.getJSONArray("params").toString().contains("green"));
            }
            // a prefixed topic: a REST job
            String r = Host.post("/api/v3/basics", "{\"enable\":\"Time\"}");
            assertTrue(r.contains("true"), r);
            Matrix.waitUntil(() -> got.contains("lannefen/appEnabled Time"), 10_000, "appEnabled published: " + got);
            // a raw topic: the device menu's MQTT entry
            Files.writeString(Path.of("config", "mqtt.json"), "[{\"name\":\"Lamp\",\"topic\":\"home/lamp\",\"payload\":\"on\"}]");
            // Pressing middle with the flag set brings up the menu at REMIND; four right presses
            // reach MQTT, whose entries come from the mqtt.json just written.
            device.press("middle", true);
            device.next(f -> f.text().contains("REMIND"), 10_000);
            for (int i = 0; i < 4; i++) {
                device.press("right", false);
            }
            device.waitFor(f -> f.text().contains("MQTT"), 10_000);
            device.press("middle", false);
            device.next(f -> f.text().contains("LAMP"), 10_000);
            device.press("middle", false);
            // The raw topic carries no lannefen prefix.
            Matrix.waitUntil(() -> got.contains("home/lamp on"), 10_000, "the menu entry published: " + got);
            device.press("middle", true);
        } finally {
            Files.deleteIfExists(Path.of("config", "mqtt.json"));
            listener.disconnect();
            listener.close();
            MainLoop.run(() -> {
                settings._put("MQTTclient", false);
                mqtt_client._disconnectfrommqtt();
            });
            // The broker stops only after the host client was told to disconnect.
            broker.Stop();
        }
    }
}
