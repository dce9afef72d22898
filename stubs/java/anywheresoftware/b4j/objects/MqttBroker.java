// Replacement for the jMqttBroker2 library's broker (own code, written from the host's callers): hands on to an embedded Moquette server.
package anywheresoftware.b4j.objects;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Embedded MQTT broker on 0.0.0.0:port, anonymous clients allowed, no persistence. Start after Stop
 * starts a fresh server. Raises no events.
 */
public class MqttBroker {
    private int port;
    private boolean debugLog;
    private Server server;

    public void Initialize(String eventName, int port) {
        this.port = port;
    }

    /** true: Moquette logs at DEBUG; false: only warnings (when log4j/reload4j is the slf4j backend). */
    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public synchronized void Start() throws IOException {
        if (server != null)
            return;
        setLogLevel(debugLog ? "DEBUG" : "WARN");
        Properties p = new Properties();
        p.setProperty("host", "0.0.0.0");
        p.setProperty("port", Integer.toString(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", new File(System.getProperty("java.io.tmpdir"), "moquette-" + port).getPath());
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.mqtt.message_size", Integer.toString(1024 * 1024));
        Server s = new Server();
        try {
            s.startServer(new MemoryConfig(p));
        } catch (IOException | RuntimeException e) {
            try {
                s.stopServer();
            } catch (Exception ignored) {
                // ignored
            }
            throw e;
        }
        server = s;
    }

    public synchronized void Stop() {
        if (server == null)
            return;
        server.stopServer();
        server = null;
    }

    /** Sets the io.moquette and io.netty logger levels if log4j 1.x (reload4j) is on the class path. */
    private static void setLogLevel(String level) {
        try {
            Class<?> logger = Class.forName("org.apache.log4j.Logger");
            Class<?> levelClass = Class.forName("org.apache.log4j.Level");
            Object lvl = levelClass.getMethod("toLevel", String.class).invoke(null, level);
            for (String name : new String[] {"io.moquette", "io.netty"}) {
                Object l = logger.getMethod("getLogger", String.class).invoke(null, name);
                logger.getMethod("setLevel", levelClass).invoke(l, lvl);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // another logging backend: leave it as configured
        }
    }
}
