// Stands in for the device's firmware update page (the controller's OTA web server): HTTP POST /update on port 80.
package lannefen.device;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Takes a firmware upload as the controllers page posts it (multipart/form-data, file part "firmware.bin"),
 * keeps the file and answers as the controller does before it reboots. {@code Matrix} starts it on port 80
 * of its IP; tests read {@link #firmware()}.
 */
public final class Ota implements AutoCloseable {
    private final HttpServer server;
    private volatile byte[] firmware;

    private Ota(HttpServer server) {
        this.server = server;
    }

    public static Ota start(String ip, int port) throws IOException {
        Ota ota = new Ota(HttpServer.create(new InetSocketAddress(ip, port), 0));
        ota.server.createContext("/update", x -> {
            byte[] body = x.getRequestBody().readAllBytes(), answer;
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            int b = type.indexOf("boundary=");
            byte[] file = b < 0 ? null : part(body, ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1));
            if ("POST".equals(x.getRequestMethod()) && file != null) {
                ota.firmware = file;
                System.out.println("-- firmware update received: " + file.length + " bytes, rebooting");
                answer = "Update Success! Rebooting...".getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(200, answer.length);
            } else {
                answer = "Update Failed".getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(400, answer.length);
            }
            x.getResponseBody().write(answer);
            x.close();
        });
        ota.server.start();
        return ota;
    }

    /** The content of the part with a file name, or null. */
    private static byte[] part(byte[] body, byte[] boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1), sep = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String p : text.split(java.util.regex.Pattern.quote(sep))) {
            int end = p.indexOf("\r\n\r\n");
            if (end > 0 && p.substring(0, end).contains("filename=") && p.endsWith("\r\n")) {
                int from = text.indexOf(p) + end + 4;
                return Arrays.copyOfRange(body, from, text.indexOf(p) + p.length() - 2);
            }
        }
        return null;
    }

    /** The last firmware uploaded, or null. */
    public byte[] firmware() {
        return firmware;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
