// Stands in for a FRITZ!Box's call monitor on the LAN: TCP port 1012 at the setting FritzBoxIP (127.0.0.1), one line
// per call event, as the box sends them once #96*5* switched the monitor on.
package lannefen.servers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call monitor: sends "date;RING;id;caller;called;line;" when a call comes in, then
 * "date;DISCONNECT;id;0;" when it ends, to every connected listener.
 * Program: {@code CallMonitor}, then typed lines "ring NUMBER" (NUMBER may be empty: a withheld number).
 */
public final class CallMonitor implements AutoCloseable {
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private int next;

    private CallMonitor(ServerSocket server) {
        this.server = server;
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    Thread r = new Thread(() -> { // the host sends nothing: its end of the connection is watched
                        try (s) {
                            while (s.getInputStream().read() >= 0) {
                            }
                        } catch (IOException e) {
                            // gone
                        }
                        clients.remove(s);
                    }, "call monitor listener");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "call monitor");
        t.setDaemon(true);
        t.start();
    }

    /** Listens on 127.0.0.1:1012, waiting up to 60 s if another run still holds it. */
    public static CallMonitor start() throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                return new CallMonitor(new ServerSocket(1012, 5, InetAddress.getLoopbackAddress()));
            } catch (BindException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(500);
            }
        }
    }

    /** How many listeners are connected. */
    public int connections() {
        return clients.size();
    }

    /** An incoming call from caller to called, then its end. */
    public synchronized void ring(String caller, String called) {
        String date = new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date());
        int id = next++ % 10;
        // A real box sends DISCONNECT only when the call ends, with its length in seconds. Here it
        // follows the RING at once, with length 0.
        send(date + ";RING;" + id + ";" + caller + ";" + called + ";SIP0;\r\n" + date + ";DISCONNECT;" + id + ";0;\r\n");
    }

    private void send(String lines) {
        for (Socket s : clients)
            try {
                s.getOutputStream().write(lines.getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().flush();
            } catch (IOException e) {
                clients.remove(s);
            }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : clients)
            s.close();
    }

    public static void main(String[] args) throws Exception {
        CallMonitor box = start();
        System.out.println("-- FRITZ!Box call monitor stand-in on 127.0.0.1:1012; type: ring NUMBER");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            if (w[0].equals("ring")) {
                box.ring(w.length > 1 ? w[1] : "", "987654");
                System.out.println("-- rang " + box.connections() + " listener(s)");
            }
        }
    }
}
