// Stands in for a Yeelight lamp on the LAN: its JSON-RPC control port (TCP, one command per CRLF line), which the
// host reaches through the setting YeeLightIP (127.0.0.1) on port 55443.
package lannefen.servers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lamp: answers get_prop ("power" as on or off), set_power (switches it), start_cf and stop_cf, each with
 * {"id":..,"result":[..]}; keeps every command received. Program: {@code Lamp [port]} prints each command.
 */
public final class Lamp implements AutoCloseable {
    private final ServerSocket server;
    private final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile boolean on, print;
    private volatile int accepted;

    private Lamp(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "lamp " + port);
        t.setDaemon(true);
        t.start();
    }

    public static Lamp start(int port) throws IOException {
        return new Lamp(port);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                accepted++;
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "lamp client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank())
                    continue;
                JSONObject c = new JSONObject(line);
                JSONArray params = c.optJSONArray("params");
                String method = c.optString("method");
                // Any other method gets "ok" here, whereas a real lamp answers an unsupported
                // method with an error object.
                Object result = "ok";
                // A real lamp answers get_prop with one value per property named in params. This
                // stub gives only the power state, whatever params ask for.
                if (method.equals("get_prop"))
                    result = on ? "on" : "off";
                else if (method.equals("set_power"))
                    on = params.getString(0).equals("on");
                commands.add(c);
                if (print)
                    System.out.println("-- lamp: " + line + (method.equals("set_power") ? " (now " + (on ? "on" : "off") + ")" : ""));
                out.write((new JSONObject().put("id", c.opt("id")).put("result", new JSONArray().put(result)) + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the host closed the connection
        } finally {
            clients.remove(s);
        }
    }

    /** How many controllers are connected now. */
    public int connections() {
        return clients.size();
    }

    /** How many connections were accepted so far. */
    public int accepted() {
        return accepted;
    }

    public boolean on() {
        return on;
    }

    /** The first command received that matches, waiting up to ms. */
    public JSONObject await(Predicate<JSONObject> match, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            for (JSONObject c : commands)
                if (match.test(c))
                    return c;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the lamp got no such command within " + ms + " ms; got " + commands);
    }

    public List<JSONObject> commands() {
        return List.copyOf(commands);
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : clients)
            s.close();
    }

    public static void main(String[] args) throws Exception {
        Lamp lamp = start(args.length > 0 ? Integer.parseInt(args[0]) : 55443);
        lamp.print = true;
        System.out.println("-- Yeelight lamp stand-in on 127.0.0.1:" + lamp.server.getLocalPort());
        Thread.currentThread().join();
    }
}
