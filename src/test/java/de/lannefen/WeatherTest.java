/*
 * Acts as an MQTT weather node on the host's broker. The test publishes readings from two node
 * names, garden and roof, plus one payload that is not JSON. It waits until
 * weathermodule._weatherdata holds them, then reads the rows table sent over the weather page's
 * websocket. It expects merged keys, later values winning, HTML escaped, and the bad payload
 * logged.
 */
package de.lannefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WeatherTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void weatherNodesDataShowsOnTheWeatherPage() throws Exception {
        MqttClient node = new MqttClient("tcp://127.0.0.1:" + Host.MATRIX_PORT, "weathernode", new MemoryPersistence());
        // the host subscribes once its own client is connected to its broker
        long end = System.currentTimeMillis() + 20_000;
        // One deadline, `end`, covers both waits. Until the host holds temp, each try connects if
        // needed and republishes every 200 ms, since the broker or the host's subscription may not
        // be ready yet.
        while (!weathermodule._weatherdata.ContainsKey("temp") && System.currentTimeMillis() < end) {
            try {
                if (!node.isConnected()) {
                    node.connect();
                }
                // QoS 1 and not retained; repeats are harmless because the same key is
                // overwritten.
                node.publish("awtrixnode/weather/garden", "{\"temp\":21.5,\"hum\":40}".getBytes(), 1, false);
            } catch (MqttException notYet) {
                // the host's broker is not up (yet)
            }
            Thread.sleep(200);
        }
        // Expected to leave "Invalid weather data: not json" in the log, which is checked at the
        // end.
        node.publish("awtrixnode/weather/garden", "not json".getBytes(), 1, false);
        // Repeats hum with 45 to replace garden's 40, and sends wind as markup that the page must
        // escape.
        node.publish("awtrixnode/weather/roof", "{\"hum\":45,\"wind\":\"<b>12</b>\"}".getBytes(), 1, false);
        node.disconnect();
        node.close();
        // Uses what is left of the 20 s; if that runs out, the loop just ends and the assertions
        // below fail.
        while (!weathermodule._weatherdata.ContainsKey("wind") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(Host.get("/pages/weather.html").body().contains("/weather/ws"));
        try (Page page = Page.open("/weather/ws")) {
            // The first message with id "weather" carries the whole table as its first param.
            String rows = page.waitFor(0, m -> "weather".equals(m.optString("id"))).getJSONArray("params").getString(0);
            // the values of all nodes, a later value replacing the earlier one, shown as text
            assertTrue(rows.contains("<td>temp</td><td>21.5</td>"), rows);
            assertTrue(rows.contains("<td>hum</td><td>45</td>"), rows);
            assertTrue(rows.contains("<td>wind</td><td>&lt;b&gt;12&lt;/b&gt;</td>"), rows);
            // Three rows give four pieces on "<tr>", less one gives 3. That means temp, hum and
            // wind, with no second hum row.
            assertEquals(3, rows.split("<tr>").length - 1, rows);
            // A separate "lastupdate" message follows on the same socket.
            page.waitFor(0, m -> "lastupdate".equals(m.optString("id")));
        }
        String log = Files.readString(Path.of("logs", logger._currentlogfile));
        assertTrue(log.contains("Invalid weather data: not json"), log);
    }
}
