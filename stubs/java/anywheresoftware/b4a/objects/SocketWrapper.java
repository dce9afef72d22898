// Replacement for the jNetwork library's Socket, ServerSocket and UDPSocket (own code, written from the host's callers).
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

/** TCP client socket. Connect raises {@code <prefix>_connected(boolean)}. */
public class SocketWrapper {
    private volatile Socket socket;
    private String eventName;

    public void Initialize(String eventName) {
        closeQuietly(socket);
        this.eventName = eventName.toLowerCase();
        socket = new Socket();
    }

    public boolean IsInitialized() {
        return socket != null;
    }

    /** Connects on a background thread; the result arrives as {@code <prefix>_connected(success)}. */
    public void Connect(final BA ba, final String host, final int port, final int timeoutMs) {
        // This stub's Connect takes the BA as an extra first argument, unlike jNetwork's
        // Socket.Connect(Host, Port, TimeOut), which takes only the host, port and timeout.
        final Socket s = socket;
        if (s == null)
            throw new RuntimeException("Object should first be initialized (Socket).");
        Thread t = new Thread(() -> {
            Exception error = null;
            try {
                s.connect(new InetSocketAddress(host, port), Math.max(0, timeoutMs));
            } catch (Exception e) {
                error = e;
                closeQuietly(s);
            }
            final Exception err = error;
            ba.post(() -> {
                if (err != null)
                    ba.setLastException(err);
                ba.raiseEvent2(this, false, eventName + "_connected", false, err == null);
            });
        }, "Socket-connect " + host + ":" + port);
        t.setDaemon(true);
        t.start();
    }

    public boolean getConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public String getRemoteAddress() {
        Socket s = socket;
        if (s == null || s.getInetAddress() == null)
            return "";
        return s.getInetAddress().getHostAddress();
    }

    public void Close() {
        closeQuietly(socket);
    }

    static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /** Server socket; the host only uses it to learn this machine's IP. */
    public static class ServerSocketWrapper {
        /**
         * Nothing in this stub ever opens a listening socket, so server stays null and Close only
         * clears it, unlike jNetwork's ServerSocket, which has Initialize and Listen and raises
         * NewConnection for each accepted client.
         */
        private java.net.ServerSocket server;

        /** A non-loopback IPv4 address of this machine (site-local preferred), else 127.0.0.1. */
        public String GetMyIP() {
            String other = null;
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isUp() || ni.isLoopback())
                        continue;
                    for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                        if (!(a instanceof Inet4Address) || a.isLoopbackAddress() || a.isLinkLocalAddress())
                            continue;
                        if (a.isSiteLocalAddress())
                            return a.getHostAddress();
                        if (other == null)
                            other = a.getHostAddress();
                    }
                }
            } catch (IOException e) {
                // fall through
            }
            return other != null ? other : "127.0.0.1";
        }

        public void Close() {
            closeQuietly(server);
            server = null;
        }
    }

    /** UDP socket; each received packet raises {@code <prefix>_packetarrived(UDPPacket)}. */
    public static class UDPSocket {
        private volatile DatagramSocket socket;
        private volatile Thread receiver;

        /** Binds to the port (0 = any free port) and starts receiving packets of up to receiveBufferSize bytes. */
        public void Initialize(final BA ba, String eventName, int port, int receiveBufferSize) throws IOException {
            // This stub's Initialize takes the BA as an extra first argument, unlike jNetwork's
            // UDPSocket.Initialize(EventName, Port, ReceiveBufferSize).
            Close();
            final String ev = eventName.toLowerCase() + "_packetarrived";
            final DatagramSocket s = new DatagramSocket(port);
            final int size = receiveBufferSize > 0 ? receiveBufferSize : 8192;
            socket = s;
            Thread t = new Thread(() -> {
                while (!s.isClosed()) {
                    DatagramPacket p = new DatagramPacket(new byte[size], size);
                    try {
                        s.receive(p);
                    } catch (IOException e) {
                        break;
                    }
                    final UDPPacket packet = new UDPPacket();
                    packet.setObject(p);
                    ba.post(() -> {
                        if (socket == s)
                            ba.raiseEvent2(this, false, ev, false, packet);
                    });
                }
            }, "UDPSocket " + port);
            t.setDaemon(true);
            receiver = t;
            t.start();
        }

        public boolean IsInitialized() {
            return socket != null;
        }

        /** Returns when the port is free: the JDK frees it only once the receiving thread has left receive(). */
        public void Close() {
            DatagramSocket s = socket;
            Thread t = receiver;
            socket = null;
            receiver = null;
            closeQuietly(s);
            if (t != null && t != Thread.currentThread()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /** A received datagram. */
        public static class UDPPacket extends AbsObjectWrapper<DatagramPacket> {
            /** The received bytes (exactly the packet's length). */
            public byte[] getData() {
                DatagramPacket p = getObject();
                // This stub returns a new array holding only the packet's received bytes, unlike
                // jNetwork's UDPPacket.Data, which returns the whole receive buffer and leaves it
                // to the caller to read Offset and Length; this stub also has no Offset, Length,
                // Host or Port getters.
                return Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength());
            }
        }
    }
}
